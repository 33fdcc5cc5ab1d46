package com.example.blockfinder;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

/**
 * The named palettes shipped with the mod in assets/blockfinder/palettes.json, read once from the
 * class path. The palette picker and the Palette Studio both list them.
 */
public final class PaletteLibrary {
    private static final String PATH = "/assets/blockfinder/palettes.json";
    /** Height of one listed palette; its icons are 16 px with a pixel above and below. */
    public static final int ROW_H = 20;
    private static final int NAME_W = 110;
    private static final int ICON_STEP = 17;

    private static List<Palette> palettes;

    /** One entry of the data file: a translation key for the name and block ids. */
    private record Entry(String name, List<String> blocks) {
    }

    public static final class Palette {
        private final String nameKey;
        public final List<Block> blocks;
        private final List<ItemStack> icons = new ArrayList<>();

        private Palette(String nameKey, List<Block> blocks) {
            this.nameKey = nameKey;
            this.blocks = blocks;
            for (Block b : blocks) icons.add(new ItemStack(b));
        }

        public String name() {
            return I18n.get(nameKey);
        }

        /** The name on the left, then as many block icons as fit; those left over are counted as "+N". */
        public void render(GuiGraphics g, Font font, int x, int y, int w, boolean hovered) {
            g.fill(x, y, x + w, y + ROW_H - 2, hovered ? 0xFF2A3140 : 0xCC12151C);
            g.renderOutline(x, y, w, ROW_H - 2, hovered ? 0xFF06B6D4 : 0xFF2F3440);
            g.drawString(font, font.plainSubstrByWidth(name(), NAME_W - 8), x + 4, y + 5, 0xFFE5E7EB, false);
            int room = Math.max(1, (w - NAME_W - 2) / ICON_STEP);
            // When the icons overflow, the last place holds the count instead of an icon.
            int shown = icons.size() > room ? room - 1 : icons.size();
            for (int i = 0; i < shown; i++) {
                g.renderFakeItem(icons.get(i), x + NAME_W + i * ICON_STEP, y + 1);
            }
            if (shown < icons.size()) {
                g.drawString(font, "+" + (icons.size() - shown), x + NAME_W + shown * ICON_STEP + 1, y + 5, 0xFF848E9F, false);
            }
        }
    }

    private PaletteLibrary() {
    }

    public static synchronized List<Palette> all() {
        if (palettes == null) palettes = load();
        return palettes;
    }

    /**
     * Palettes whose name or one of whose block names holds the trimmed query, ignoring case; a
     * blank query keeps them all.
     */
    public static List<Palette> search(String query) {
        String q = query.trim().toLowerCase(Locale.ROOT);
        List<Palette> out = new ArrayList<>();
        for (Palette p : all()) {
            boolean hit = p.name().toLowerCase(Locale.ROOT).contains(q);
            for (int i = 0; !hit && i < p.blocks.size(); i++) {
                hit = p.blocks.get(i).getName().getString().toLowerCase(Locale.ROOT).contains(q);
            }
            if (hit) out.add(p);
        }
        return out;
    }

    /**
     * The file ships inside the mod, so an id the registry lacks is a slip in the file; it fails
     * loudly rather than leaving a palette short of a block.
     */
    private static List<Palette> load() {
        try (Reader in = new InputStreamReader(PaletteLibrary.class.getResourceAsStream(PATH), StandardCharsets.UTF_8)) {
            List<Palette> out = new ArrayList<>();
            for (Entry e : new Gson().fromJson(in, Entry[].class)) {
                List<Block> blocks = new ArrayList<>();
                for (String id : e.blocks()) {
                    blocks.add(BuiltInRegistries.BLOCK.getOptional(new ResourceLocation(id))
                            .orElseThrow(() -> new IllegalStateException("Unknown block " + id + " in " + PATH)));
                }
                out.add(new Palette(e.name(), List.copyOf(blocks)));
            }
            return List.copyOf(out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
