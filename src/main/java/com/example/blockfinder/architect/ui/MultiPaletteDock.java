/*
 * Draws a bottom dock of five block palettes and handles its mouse and keyboard input: a row of
 * palette slots, a horizontal strip of the active palette's blocks, and an optional popup grid
 * (the drawer) with a text filter. render, mouseClicked and mouseScrolled each start by calling
 * computeLayout, which sizes everything from the current screen dimensions and stores the geometry
 * in fields that the drawing and hit-test code then share. Each of these handlers repeats the same
 * coordinate formulas, so a layout change has to be made in every one of them. Hovered elements
 * don't draw their tooltips at once; render stores them in pendingTooltip, and the caller draws
 * them afterwards through renderDeferredTooltip. Opening the full block picker is passed to a
 * caller-supplied callback with the slot index, and per-block random-place weights are read and
 * changed through WorldEditExporter.
 */
package com.example.blockfinder.architect.ui;

import com.example.blockfinder.WorldEditExporter;
import com.example.blockfinder.architect.engine.StudioSoundEngine;
import com.example.blockfinder.architect.tools.BlockOrientationManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.lwjgl.glfw.GLFW;

/**
 * Bottom dock: 5 palette slots plus a horizontal strip with the active palette's blocks.
 *
 * Interaction:
 * - Left click a filled slot to activate it; clicking an empty or already active slot,
 *   or right clicking any slot, opens the picker.
 * - Left click a block chip to select it; right click it to raise its random-place weight.
 * - Shift + mouse wheel over a chip changes its weight; the plain wheel scrolls the strip
 *   or cycles the selection.
 * - The ▲/▼ button opens the Block Drawer: a search-filtered grid over the active
 *   palette's blocks. The ↻ button in the drawer opens the picker.
 */
public class MultiPaletteDock {

    /**
     * Height of the dock. Chips sit at dockY + 2 with CHIP_SIZE 20, which leaves a 4-pixel band at
     * the bottom where the strip scrollbar is drawn at dockY + dockH - 3.
     */
    public static final int CAPSULE_HEIGHT = 26;
    /**
     * With five slots, the slot zone is 5 * 18 + 4 * 2 = 98 pixels wide; computeLayout uses this
     * as slotsZoneW.
     */
    public static final int SLOT_SIZE = 18;
    public static final int SLOT_GAP = 2;
    public static final int CHIP_SIZE = 20;
    public static final int CHIP_GAP = 2;
    /**
     * Width of each ◀/▶ arrow. When the strip scrolls, each arrow plus a 2-pixel gap takes 13
     * pixels off that side of the clip region.
     */
    private static final int NAV_BTN_W = 11;
    private static final int DRAWER_BTN_W = 28;
    /**
     * Drawer cell edge. A 16-pixel item icon is centred with (22 - 16) / 2 = 3 pixels of margin,
     * and a row step is 22 + 2 = 24 pixels.
     */
    private static final int DRAWER_CELL = 22;
    private static final int DRAWER_CELL_GAP = 2;

    /** One palette slot in the dock with its blocks and the selected block. */
    public static class PaletteSlot {
        /**
         * May be null. Both the slot tooltip and the drawer header then show the localized default
         * title instead.
         */
        public String label;
        public final List<Block> blocks = new ArrayList<>();
        /**
         * Can go stale when blocks is replaced or shrinks; getSelectedBlock resets an out-of-range
         * value to 0 when it is read.
         */
        public int selectedBlockIndex = 0;

        /**
         * Copies the elements of initialBlocks into this slot's own list. A null or empty argument
         * leaves the slot empty.
         */
        public PaletteSlot(String label, List<Block> initialBlocks) {
            this.label = label;
            if (initialBlocks != null && !initialBlocks.isEmpty()) {
                this.blocks.addAll(initialBlocks);
            }
        }

        public boolean isEmpty() {
            return blocks.isEmpty();
        }

        /**
         * Returns stone for an empty slot, so callers always get a block. As a side effect, an
         * out-of-range index is repaired to 0 before the lookup.
         */
        public Block getSelectedBlock() {
            if (blocks.isEmpty()) return Blocks.STONE;
            if (selectedBlockIndex < 0 || selectedBlockIndex >= blocks.size()) {
                selectedBlockIndex = 0;
            }
            return blocks.get(selectedBlockIndex);
        }
    }

    /**
     * The constructor fills every element, so slot lookups never see null.
     */
    private final PaletteSlot[] slots = new PaletteSlot[5];
    /**
     * Holds one ItemStack per block for icon drawing, so the strip, slots and drawer don't build
     * new stacks each frame. Entries are never removed, so the map grows with each distinct block
     * shown.
     */
    private final Map<Block, ItemStack> stackCache = new HashMap<>();
    /**
     * Index into slots. Each assignment in this class is either range-checked or comes from a loop
     * over slots, so it stays between 0 and 4.
     */
    private int activeSlotIndex = 0;
    /**
     * Horizontal scroll of the strip in pixels. computeLayout clamps it to 0..stripMaxScroll, and
     * forces it to 0 when the chips fit.
     */
    private int blockScrollOffset = 0;
    /**
     * Receives the index of the slot whose picker should open. It may be null, and each call site
     * checks for that before calling.
     */
    private Consumer<Integer> onOpenPickerCallback;

    // Block Drawer state. The drawer shows the active palette; picking a block in it sets the
    // active slot's selectedBlockIndex.
    private boolean drawerOpen = false;
    /**
     * charTyped caps this at 24 characters. An empty value means no filter.
     */
    private String drawerSearch = "";
    /**
     * Index of the first visible drawer row. Typing, backspace and opening or closing the drawer
     * reset it to 0, and computeLayout clamps it to the current row count.
     */
    private int drawerScrollRow = 0;

    private ItemStack getStack(Block block) {
        // Lazily builds the icon stack for a block; later calls for the same block return the
        // cached instance.
        return stackCache.computeIfAbsent(block, ItemStack::new);
    }

    // Layout (recomputed each frame for adaptive width)
    private int dockX, dockY, dockW, dockH;
    /**
     * Pixel bounds of the visible strip area and the top of its chips, written by computeLayout
     * and read by render, the click and scroll hit tests, and ensureSelectedVisible.
     */
    private int stripClipLeft, stripClipRight, stripChipY;
    private boolean stripNeedsScroll = false;
    /**
     * Largest allowed blockScrollOffset; it is 0 whenever stripNeedsScroll is false.
     */
    private int stripMaxScroll = 0;
    private int drawerBtnX, drawerBtnY;

    // Drawer panel geometry
    private int drX, drY, drW, drH;
    /**
     * Drawer grid size. computeLayout rewrites these only while the drawer is open, so the initial
     * 8 columns by 4 rows hold only until the first layout with the drawer open.
     */
    private int drCols = 8;
    private int drVisibleRows = 4;
    private int drGridStartX, drGridStartY;
    private int drSearchX, drSearchY, drSearchW, drSearchH;
    private int drSwapX, drSwapY;
    private int drCloseX, drCloseY;

    /**
     * Set during render by whichever hovered element is drawn last: slots, then chips, then the
     * drawer button, then drawer contents. A hover inside the open drawer therefore wins over
     * anything under it.
     */
    private List<Component> pendingTooltip = null;

    public MultiPaletteDock() {
        // Every slot starts unlabeled and empty.
        for (int i = 0; i < slots.length; i++) {
            slots[i] = new PaletteSlot(null, null);
        }
    }

    public void setOnOpenPicker(Consumer<Integer> callback) {
        this.onOpenPickerCallback = callback;
    }

    /**
     * Replaces the slot's contents and makes it the active slot, resetting selection, strip
     * scroll, drawer scroll and search. An out-of-range index does nothing. The drawer's open
     * state is left as it is.
     */
    public void setSlotPalette(int index, String name, List<Block> newBlocks) {
        if (index < 0 || index >= slots.length) return;
        PaletteSlot slot = slots[index];
        slot.label = name;
        slot.blocks.clear();
        if (newBlocks != null) {
            slot.blocks.addAll(newBlocks);
        }
        slot.selectedBlockIndex = 0;
        activeSlotIndex = index;
        blockScrollOffset = 0;
        drawerScrollRow = 0;
        drawerSearch = "";
    }

    public PaletteSlot getSlot(int index) {
        // Returns the live slot object, so changes a caller makes to it show up in the dock;
        // out-of-range indices give null.
        if (index >= 0 && index < slots.length) return slots[index];
        return null;
    }

    public int getActiveSlotIndex() {
        return activeSlotIndex;
    }

    public void selectSlot(int index) {
        // Activation also clears the strip scroll and drawer filter. An empty target slot closes
        // the drawer and opens the picker, but only when a callback is registered.
        if (index >= 0 && index < slots.length) {
            activeSlotIndex = index;
            blockScrollOffset = 0;
            drawerScrollRow = 0;
            drawerSearch = "";
            if (slots[index].isEmpty() && onOpenPickerCallback != null) {
                drawerOpen = false;
                onOpenPickerCallback.accept(index);
            }
        }
    }

    public boolean isDrawerOpen() {
        return drawerOpen;
    }

    public void setDrawerOpen(boolean open) {
        // Acts only on an actual change. The row scroll restarts at 0 both ways, and the search
        // text is cleared only when closing.
        if (drawerOpen != open) {
            drawerOpen = open;
            drawerScrollRow = 0;
            if (!open) drawerSearch = "";
        }
    }

    public void toggleDrawer() {
        // An empty active slot with the drawer closed opens the picker instead; it neither toggles
        // the drawer nor plays a sound. Closing an open drawer still works when the slot is empty.
        PaletteSlot active = slots[activeSlotIndex];
        if (active.isEmpty() && !drawerOpen) {
            // Nothing to display — open the picker instead of an empty drawer.
            if (onOpenPickerCallback != null) {
                onOpenPickerCallback.accept(activeSlotIndex);
            }
            return;
        }
        setDrawerOpen(!drawerOpen);
        // Opening plays the tick at a higher pitch (1.3) than closing (0.95).
        StudioSoundEngine.playTick(drawerOpen ? 1.3f : 0.95f, 0.22f);
    }

    public BlockState getActiveBlockState() {
        // Takes the selected block's default state (stone for an empty slot) and passes it through
        // the shared orientation manager, so the current rotation settings apply.
        BlockState base = slots[activeSlotIndex].getSelectedBlock().defaultBlockState();
        return BlockOrientationManager.getInstance().applyOrientation(base);
    }

    /**
     * Falls back in three steps. First come the active slot's blocks in slot order. If that slot
     * is empty, it uses every slot's oriented states, skipping any already in the list, with a
     * linear contains check per entry. If all slots are empty, it returns a fixed stone-family
     * list that does not go through the orientation manager.
     */
    public List<BlockState> getActiveSlotBlockStates() {
        PaletteSlot active = slots[activeSlotIndex];
        BlockOrientationManager orient = BlockOrientationManager.getInstance();
        if (!active.blocks.isEmpty()) {
            List<BlockState> list = new ArrayList<>();
            for (Block b : active.blocks) {
                list.add(orient.applyOrientation(b.defaultBlockState()));
            }
            return list;
        }

        List<BlockState> combined = new ArrayList<>();
        for (PaletteSlot s : slots) {
            for (Block b : s.blocks) {
                BlockState bs = orient.applyOrientation(b.defaultBlockState());
                if (!combined.contains(bs)) {
                    combined.add(bs);
                }
            }
        }
        if (!combined.isEmpty()) return combined;

        return List.of(
            Blocks.STONE.defaultBlockState(),
            Blocks.COBBLESTONE.defaultBlockState(),
            Blocks.STONE_BRICKS.defaultBlockState(),
            Blocks.CRACKED_STONE_BRICKS.defaultBlockState(),
            Blocks.MOSSY_STONE_BRICKS.defaultBlockState(),
            Blocks.POLISHED_ANDESITE.defaultBlockState()
        );
    }

    public List<Block> getActiveSlotBlocks() {
        // Returns the slot's own mutable list, not a copy, so callers editing it change the
        // palette directly.
        return slots[activeSlotIndex].blocks;
    }

    public void setActiveSlotBlock(Block block) {
        // Selects the block if the active slot already holds it; otherwise appends it and selects
        // the new last entry. Either way the strip then scrolls to show it.
        PaletteSlot slot = slots[activeSlotIndex];
        int existing = slot.blocks.indexOf(block);
        if (existing >= 0) {
            slot.selectedBlockIndex = existing;
        } else {
            slot.blocks.add(block);
            slot.selectedBlockIndex = slot.blocks.size() - 1;
        }
        ensureSelectedVisible();
    }

    /**
     * Scrolls the strip just far enough to show the selected chip, using the geometry from the
     * last computeLayout. For example, with index 10, chipStep 22 and a clip width of 150,
     * chipLeft is 220 and chipRight is 240; from offset 0 the right edge overflows, so the offset
     * becomes min(stripMaxScroll, 240 - 150 = 90).
     */
    private void ensureSelectedVisible() {
        PaletteSlot active = slots[activeSlotIndex];
        // When the chips all fit there is nothing to scroll, and computeLayout keeps the offset at
        // 0 anyway.
        if (active.isEmpty() || !stripNeedsScroll) return;
        int visibleW = Math.max(CHIP_SIZE, stripClipRight - stripClipLeft);
        int chipStep = CHIP_SIZE + CHIP_GAP;
        int chipLeft = active.selectedBlockIndex * chipStep;
        int chipRight = chipLeft + CHIP_SIZE;
        if (chipLeft < blockScrollOffset) {
            blockScrollOffset = Math.max(0, chipLeft);
        } else if (chipRight > blockScrollOffset + visibleW) {
            blockScrollOffset = Math.min(stripMaxScroll, chipRight - visibleW);
        }
    }

    public boolean isPointerOverDock(double mouseX, double mouseY) {
        // dockW is 0 until computeLayout first runs, so before that nothing counts as over the
        // dock. The bounds are half-open: the right and bottom edges lie outside.
        return dockW > 0
                && mouseX >= dockX
                && mouseX < dockX + dockW
                && mouseY >= dockY
                && mouseY < dockY + dockH;
    }

    public boolean isPointerOverDrawer(double mouseX, double mouseY) {
        // Stays false while the drawer is closed, even though the drawer geometry fields keep
        // their last values.
        return drawerOpen
                && drW > 0
                && mouseX >= drX
                && mouseX < drX + drW
                && mouseY >= drY
                && mouseY < drY + drH;
    }

    public boolean isPointerOver(double mouseX, double mouseY) {
        return isPointerOverDock(mouseX, mouseY) || isPointerOverDrawer(mouseX, mouseY);
    }

    /**
     * Must run before any hit test or drawing that reads the geometry fields; render, mouseClicked
     * and mouseScrolled each call it first, so input always matches the current screen size. It
     * also clamps blockScrollOffset and drawerScrollRow.
     */
    private void computeLayout(int screenWidth, int screenHeight, int statusBarHeight) {
        PaletteSlot active = slots[activeSlotIndex];

        final int slotsZoneW = 5 * SLOT_SIZE + 4 * SLOT_GAP;
        final int padX = 5;
        final int sepSpace = 7;
        // Leaves 68 pixels of screen margin, with a 180-pixel floor. On a 480-pixel-wide screen
        // this gives 412.
        final int maxDockW = Math.max(180, screenWidth - 68);
        // Strip area = max dock width minus padding, slot zone, separator, drawer button and a 4px gap.
        final int maxStripAreaW = Math.max(48,
                maxDockW - padX * 2 - slotsZoneW - sepSpace - DRAWER_BTN_W - 4);

        int numBlocks = active.blocks.size();
        int desiredStripW;
        if (numBlocks == 0) {
            // An empty slot gets room for the select prompt: 110 pixels, or less if the strip area
            // is narrower.
            desiredStripW = Math.min(maxStripAreaW, CHIP_SIZE + 90);
        } else {
            // Exact chip-row width without a trailing gap. For example, 8 blocks take 8 * 20 + 7 *
            // 2 = 174 pixels.
            int rawChipsW = numBlocks * CHIP_SIZE + Math.max(0, numBlocks - 1) * CHIP_GAP;
            desiredStripW = Math.min(maxStripAreaW, rawChipsW);
        }

        // The dock hugs its contents. With 8 blocks: 10 + 98 + 7 + 174 + 4 + 28 = 321, within 412.
        // The fixed parts add up to 147, so this branch is taken only when maxDockW is below 195
        // and the 48-pixel floor on maxStripAreaW applied.
        int totalW = padX * 2 + slotsZoneW + sepSpace + desiredStripW + 4 + DRAWER_BTN_W;
        if (totalW > maxDockW) {
            totalW = maxDockW;
            desiredStripW = maxStripAreaW;
        }

        this.dockW = totalW;
        this.dockH = CAPSULE_HEIGHT;

        int centeredX = (screenWidth - dockW) / 2;
        // Centred, then clamped: the min keeps a 4-pixel right margin, and the outer max applied
        // after it keeps the left edge at x 30 or more.
        this.dockX = Math.max(30, Math.min(screenWidth - dockW - 4, centeredX));
        // The dock sits 3 pixels above the status bar.
        this.dockY = screenHeight - statusBarHeight - dockH - 3;

        // The strip begins 110 pixels into the dock, after the padding, the slot zone and the
        // separator space.
        int stripStartX = dockX + padX + slotsZoneW + sepSpace;
        int stripEndX = stripStartX + desiredStripW;

        this.stripChipY = dockY + 2;

        int rawChipsW = numBlocks * CHIP_SIZE + Math.max(0, numBlocks - 1) * CHIP_GAP;
        // Scrolling is needed only when the full chip row is wider than the strip area; an empty
        // slot never scrolls.
        this.stripNeedsScroll = numBlocks > 0 && rawChipsW > desiredStripW;

        // The ◀/▶ arrows live INSIDE the dock, immediately left/right of the clip region, so the
        // block ribbon can keep its full width while still being scrollable when blocks overflow.
        if (stripNeedsScroll) {
            // The arrows take 13 pixels from each end. For example, a 265-pixel strip leaves a
            // 239-pixel clip region.
            stripClipLeft = stripStartX + NAV_BTN_W + 2;
            stripClipRight = stripEndX - NAV_BTN_W - 2;
            int visibleW = Math.max(CHIP_SIZE, stripClipRight - stripClipLeft);
            // Example: 20 blocks make a row of 20 * 20 + 19 * 2 = 438 pixels; with a 239-pixel
            // clip, the offset can reach 199.
            this.stripMaxScroll = Math.max(0, rawChipsW - visibleW);
            // Re-clamps a scroll kept from an earlier frame, so removing blocks or resizing the
            // screen can't leave the strip scrolled past its end.
            this.blockScrollOffset = Math.max(0, Math.min(stripMaxScroll, blockScrollOffset));
        } else {
            stripClipLeft = stripStartX;
            stripClipRight = stripEndX;
            this.stripMaxScroll = 0;
            this.blockScrollOffset = 0;
        }

        // The ▲/▼ button sits 4 pixels right of the strip, matching the 4-pixel gap counted in
        // totalW.
        this.drawerBtnX = stripEndX + 4;
        this.drawerBtnY = dockY + 3;

        if (drawerOpen) {
            // The drawer is at most 340 pixels wide and at least 176, even on narrow screens.
            int maxDrawerW = Math.max(176, Math.min(340, screenWidth - 68));
            int cellStep = DRAWER_CELL + DRAWER_CELL_GAP;
            // 18 pixels go to side padding and the scrollbar. On a wide screen, (340 - 18) / 24 =
            // 13 is capped to 12 columns, giving drW = 12 * 24 - 2 + 18 = 304.
            this.drCols = Math.max(6, Math.min(12, (maxDrawerW - 18) / cellStep));
            this.drW = drCols * cellStep - DRAWER_CELL_GAP + 18;

            List<Integer> filtered = getFilteredIndices(active);
            // At least one row, so a filter with no matches still gets a grid area for its
            // no-match message.
            int totalRows = Math.max(1, (int) Math.ceil((double) filtered.size() / drCols));
            int headerH = 20;
            int maxDrawerH = Math.max(headerH + DRAWER_CELL + 10, screenHeight - statusBarHeight - dockH - 54);
            // At most five rows are shown. For example, a screen 270 high with a 12-pixel status
            // bar gives maxDrawerH = 270 - 12 - 26 - 54 = 178, and (178 - 28) / 24 = 6 rows,
            // capped to 5.
            int maxRows = Math.max(1, Math.min(5, (maxDrawerH - headerH - 8) / cellStep));
            this.drVisibleRows = Math.max(1, Math.min(maxRows, totalRows));
            // Five rows give 20 + 5 * 24 - 2 + 8 = 146 pixels of height.
            this.drH = headerH + drVisibleRows * cellStep - DRAWER_CELL_GAP + 8;

            int idealDrX = (screenWidth - drW) / 2;
            this.drX = Math.max(30, Math.min(screenWidth - drW - 4, idealDrX));
            // The drawer sits 4 pixels above the dock, but never higher than y 42.
            this.drY = Math.max(42, dockY - drH - 4);

            this.drGridStartX = drX + 6;
            this.drGridStartY = drY + headerH + 2;

            // Header controls are laid out from the right: close 16 pixels from the edge, swap 16
            // pixels left of close, then the search box 4 pixels left of swap.
            this.drCloseX = drX + drW - 16;
            this.drCloseY = drY + 3;
            this.drSwapX = drCloseX - 16;
            this.drSwapY = drY + 3;
            // The search box takes a third of the drawer width, kept between 54 and 92 pixels; a
            // 304-wide drawer gives 92.
            this.drSearchW = Math.min(92, Math.max(54, drW / 3));
            this.drSearchH = 13;
            this.drSearchX = drSwapX - drSearchW - 4;
            this.drSearchY = drY + 3;

            int maxRowScroll = Math.max(0, totalRows - drVisibleRows);
            // Keeps the row scroll valid after the filter or the block list shrinks.
            this.drawerScrollRow = Math.max(0, Math.min(maxRowScroll, drawerScrollRow));
        }
    }

    /**
     * Returns positions in slot.blocks rather than the blocks themselves, so drawer clicks can set
     * selectedBlockIndex directly. It matches the trimmed, lowercased query against the display
     * name or the registry path; an empty query keeps every index in order.
     */
    private List<Integer> getFilteredIndices(PaletteSlot slot) {
        List<Integer> out = new ArrayList<>();
        String q = drawerSearch.trim().toLowerCase(Locale.ROOT);
        for (int i = 0; i < slot.blocks.size(); i++) {
            Block b = slot.blocks.get(i);
            if (q.isEmpty()) {
                out.add(i);
            } else {
                String disp = b.getName().getString().toLowerCase(Locale.ROOT);
                ResourceLocation id = BuiltInRegistries.BLOCK.getKey(b);
                // Without a registry key, only the display name is matched.
                String idStr = id != null ? id.getPath().toLowerCase(Locale.ROOT) : "";
                if (disp.contains(q) || idStr.contains(q)) {
                    out.add(i);
                }
            }
        }
        return out;
    }

    /**
     * Draws in stacking order: dock background, slots, strip, drawer button, then the drawer on
     * top. The hover flags for the dock are switched off while the drawer is open, because the
     * drawer takes all clicks.
     */
    public void render(GuiGraphics guiGraphics, int screenWidth, int screenHeight, int statusBarHeight, int mouseX, int mouseY) {
        computeLayout(screenWidth, screenHeight, statusBarHeight);
        // Cleared each frame so a tooltip disappears once nothing is hovered.
        pendingTooltip = null;

        Font font = Minecraft.getInstance().font;
        PaletteSlot activeSlot = slots[activeSlotIndex];

        // Dock background with a slight drop shadow.
        guiGraphics.fill(dockX + 1, dockY + 1, dockX + dockW + 1, dockY + dockH + 1, 0x55000000);
        // Drawn over the shadow, which is the same rectangle offset by 1 pixel.
        guiGraphics.fill(dockX, dockY, dockX + dockW, dockY + dockH, 0xDC161922);
        guiGraphics.renderOutline(dockX, dockY, dockW, dockH, 0xFF2F3440);

        // --- Render 5 slots ---
        int slotStartX = dockX + 5;
        // Must match the slot hit-test in mouseClicked, which repeats dockX + 5 and dockY + 4.
        int slotY = dockY + 4;
        for (int i = 0; i < slots.length; i++) {
            PaletteSlot slot = slots[i];
            int sx = slotStartX + i * (SLOT_SIZE + SLOT_GAP);
            boolean isActive = (i == activeSlotIndex);
            // While the drawer is open, dock elements show no hover state or tooltip.
            boolean hovered = !drawerOpen
                    && mouseX >= sx && mouseX < sx + SLOT_SIZE
                    && mouseY >= slotY && mouseY < slotY + SLOT_SIZE;

            int bg = isActive ? 0x443B82F6 : (hovered ? 0xEA222836 : 0xCC12151C);
            int border = isActive ? 0xFF3B82F6 : (hovered ? 0xFF4B5568 : 0xFF2F3440);

            guiGraphics.fill(sx, slotY, sx + SLOT_SIZE, slotY + SLOT_SIZE, bg);
            guiGraphics.renderOutline(sx, slotY, SLOT_SIZE, SLOT_SIZE, border);

            if (slot.isEmpty()) {
                // An empty slot shows its 1-based number, or a plus sign while hovered to suggest
                // picking a palette.
                String lbl = hovered ? "+" : String.valueOf(i + 1);
                int c = hovered ? 0xFF06B6D4 : 0xFF535D6E;
                int tw = font.width(lbl);
                guiGraphics.drawString(font, lbl, sx + (SLOT_SIZE - tw) / 2, slotY + 5, c, false);
            } else {
                // Selected block icon, scaled down to fit the slot
                guiGraphics.pose().pushPose();
                guiGraphics.pose().translate(sx + 2, slotY + 2, 0);
                // Shrinks the 16-pixel icon to 14 pixels so it fits inside the 18-pixel slot with
                // a 2-pixel inset.
                guiGraphics.pose().scale(0.875f, 0.875f, 1.0f);
                guiGraphics.renderFakeItem(getStack(slot.getSelectedBlock()), 0, 0);
                guiGraphics.pose().popPose();

                // Slot index marker
                guiGraphics.pose().pushPose();
                // A depth of 200 lifts the number above the item icon drawn just before.
                guiGraphics.pose().translate(sx + 1.5f, slotY + 1.0f, 200.0f);
                guiGraphics.pose().scale(0.58f, 0.58f, 1.0f);
                guiGraphics.drawString(font, String.valueOf(i + 1), 0, 0,
                        isActive ? 0xFF93C5FD : 0xFFE2E8F0, true);
                guiGraphics.pose().popPose();
            }

            if (hovered) {
                List<Component> tip = new ArrayList<>();
                if (slot.isEmpty()) {
                    // The § sequences are the game's inline colour codes for tooltip lines.
                    tip.add(Component.literal("§7[" + (i + 1) + "] " + I18n.get("architect.palette.dock_empty_slot")));
                    tip.add(Component.literal("§e" + I18n.get("architect.palette.slot_pick_hint")));
                } else {
                    String title = slot.label != null && !slot.label.isEmpty()
                            ? slot.label
                            : I18n.get("architect.palette.dock_default_title");
                    tip.add(Component.literal("§b[" + (i + 1) + "] " + title + " §7(" + slot.blocks.size() + ")"));
                    tip.add(Component.literal("§e" + I18n.get("architect.palette.slot_swap_hint")));
                }
                pendingTooltip = tip;
            }
        }

        // Separator
        int sepX = slotStartX + 5 * SLOT_SIZE + 8 + 3;
        // The separator sits at slotStartX + 90 + 11, i.e. dockX + 106, inside the 7-pixel space
        // before the strip starts at dockX + 110.
        guiGraphics.fill(sepX, dockY + 4, sepX + 1, dockY + dockH - 4, 0xFF2B3140);

        // --- Block strip ---
        if (activeSlot.isEmpty()) {
            // An empty slot shows a prompt instead of chips; clicking this area opens the picker.
            guiGraphics.pose().pushPose();
            guiGraphics.pose().translate(stripClipLeft + 4, dockY + 9f, 0);
            guiGraphics.pose().scale(0.72f, 0.72f, 1.0f);
            guiGraphics.drawString(font, I18n.get("architect.palette.dock_select_prompt"), 0, 0, 0xFF848E9F, false);
            guiGraphics.pose().popPose();
        } else {
            // ◀/▶ overflow arrows are drawn INSIDE the dock, just left/right of the clip region.
            if (stripNeedsScroll) {
                // The arrow buttons sit outside the clip region, in the 13 pixels computeLayout
                // reserved.
                int btnLeftX = stripClipLeft - NAV_BTN_W - 2;
                int btnRightX = stripClipRight + 2;

                // Left arrow
                boolean canL = blockScrollOffset > 0;
                // The left arrow is drawn in the dimmed style when the strip is already at offset
                // 0.
                boolean hovL = !drawerOpen
                        && mouseX >= btnLeftX && mouseX < btnLeftX + NAV_BTN_W
                        && mouseY >= stripChipY && mouseY < stripChipY + CHIP_SIZE;
                guiGraphics.fill(btnLeftX, stripChipY, btnLeftX + NAV_BTN_W, stripChipY + CHIP_SIZE,
                        canL ? (hovL ? 0xEA222836 : 0xCC1B202C) : 0xAA10131A);
                guiGraphics.renderOutline(btnLeftX, stripChipY, NAV_BTN_W, CHIP_SIZE,
                        canL ? (hovL ? 0xFF06B6D4 : 0xFF2F3440) : 0xFF1D212A);
                guiGraphics.pose().pushPose();
                guiGraphics.pose().translate(btnLeftX + 2.5f, stripChipY + 6.5f, 0);
                guiGraphics.pose().scale(0.72f, 0.72f, 1.0f);
                guiGraphics.drawString(font, "◀", 0, 0, canL ? (hovL ? 0xFFFFFFFF : 0xFF94A3B8) : 0xFF3E4552, false);
                guiGraphics.pose().popPose();

                // Right arrow
                boolean canR = blockScrollOffset < stripMaxScroll;
                // The right arrow is dimmed once the offset reaches stripMaxScroll.
                boolean hovR = !drawerOpen
                        && mouseX >= btnRightX && mouseX < btnRightX + NAV_BTN_W
                        && mouseY >= stripChipY && mouseY < stripChipY + CHIP_SIZE;
                guiGraphics.fill(btnRightX, stripChipY, btnRightX + NAV_BTN_W, stripChipY + CHIP_SIZE,
                        canR ? (hovR ? 0xEA222836 : 0xCC1B202C) : 0xAA10131A);
                guiGraphics.renderOutline(btnRightX, stripChipY, NAV_BTN_W, CHIP_SIZE,
                        canR ? (hovR ? 0xFF06B6D4 : 0xFF2F3440) : 0xFF1D212A);
                guiGraphics.pose().pushPose();
                guiGraphics.pose().translate(btnRightX + 2.5f, stripChipY + 6.5f, 0);
                guiGraphics.pose().scale(0.72f, 0.72f, 1.0f);
                guiGraphics.drawString(font, "▶", 0, 0, canR ? (hovR ? 0xFFFFFFFF : 0xFF94A3B8) : 0xFF3E4552, false);
                guiGraphics.pose().popPose();
            }

            // Chip b sits at stripClipLeft + b * 22 minus the scroll. For example, with offset 66
            // chip 3 starts exactly at the clip edge.
            int contentStartX = stripClipLeft - blockScrollOffset;
            // The scissor cuts off partly visible chips at the clip edges.
            guiGraphics.enableScissor(stripClipLeft, dockY + 1, stripClipRight, dockY + dockH - 1);

            for (int b = 0; b < activeSlot.blocks.size(); b++) {
                Block blk = activeSlot.blocks.get(b);
                int bx = contentStartX + b * (CHIP_SIZE + CHIP_GAP);
                // Chips wholly outside the clip region are skipped.
                if (bx + CHIP_SIZE < stripClipLeft || bx > stripClipRight) continue;

                boolean isSelected = (b == activeSlot.selectedBlockIndex);
                // The hover test uses only the visible part of a chip, so the clipped-off part
                // under an arrow doesn't count.
                boolean hovered = !drawerOpen
                        && mouseX >= Math.max(bx, stripClipLeft)
                        && mouseX < Math.min(bx + CHIP_SIZE, stripClipRight)
                        && mouseY >= stripChipY && mouseY < stripChipY + CHIP_SIZE;
                renderBlockChip(guiGraphics, font, blk, bx, stripChipY, CHIP_SIZE, isSelected, hovered);
                if (hovered) pendingTooltip = buildBlockTooltip(blk);
            }

            guiGraphics.disableScissor();

            // Scrollbar
            if (stripNeedsScroll && stripMaxScroll > 0) {
                // Drawn only when there is room to scroll; this also keeps the thumb formula from
                // dividing by a zero stripMaxScroll.
                int trackW = Math.max(10, stripClipRight - stripClipLeft);
                int trackY = dockY + dockH - 3;
                guiGraphics.fill(stripClipLeft, trackY, stripClipRight, trackY + 2, 0xFF1D222E);
                // Counts a gap after every chip, so it is 2 pixels more than the width used in
                // computeLayout.
                int totalW = activeSlot.blocks.size() * (CHIP_SIZE + CHIP_GAP);
                // The thumb is as wide as the visible fraction of the track, and at least 14
                // pixels. For example, a 239-pixel track over 440 pixels of content gives 239 *
                // 239 / 440 = 129.
                int thumbW = Math.max(14, (int) (trackW * ((float) trackW / Math.max(trackW, totalW))));
                // The thumb moves by the fraction of the scroll used: at offset 0 it sits at the
                // left, and at stripMaxScroll it touches the right end.
                int thumbX = stripClipLeft + (int) ((float) blockScrollOffset / stripMaxScroll * (trackW - thumbW));
                guiGraphics.fill(thumbX, trackY, thumbX + thumbW, trackY + 2, 0xFF06B6D4);
            }
        }

        // --- Drawer toggle button (▲ / ▼) ---
        boolean drBtnHov = !drawerOpen
                && mouseX >= drawerBtnX && mouseX < drawerBtnX + DRAWER_BTN_W
                && mouseY >= drawerBtnY && mouseY < drawerBtnY + CHIP_SIZE;
        // While the drawer is open, the button is drawn in the highlighted style but shows no
        // hover.
        int drBtnBg = drawerOpen ? 0x443B82F6 : (drBtnHov ? 0xEA222836 : 0xCC1B202C);
        int drBtnBorder = drawerOpen ? 0xFF06B6D4 : (drBtnHov ? 0xFF4B5568 : 0xFF2F3440);
        guiGraphics.fill(drawerBtnX, drawerBtnY, drawerBtnX + DRAWER_BTN_W, drawerBtnY + CHIP_SIZE, drBtnBg);
        guiGraphics.renderOutline(drawerBtnX, drawerBtnY, DRAWER_BTN_W, CHIP_SIZE, drBtnBorder);

        // The label is the arrow followed by the block count, for example "▲ 12"; an empty slot
        // shows only the arrow.
        String drLabel = (drawerOpen ? "▼" : "▲") + (activeSlot.isEmpty() ? "" : " " + activeSlot.blocks.size());
        float drScale = 0.72f;
        float drTw = font.width(drLabel) * drScale;
        guiGraphics.pose().pushPose();
        // Centred using the width after scaling to 0.72.
        guiGraphics.pose().translate(drawerBtnX + (DRAWER_BTN_W - drTw) / 2f, drawerBtnY + 7f, 0);
        guiGraphics.pose().scale(drScale, drScale, 1.0f);
        guiGraphics.drawString(font, drLabel, 0, 0, drawerOpen ? 0xFF06B6D4 : (drBtnHov ? 0xFFE2E8F0 : 0xFF848E9F), false);
        guiGraphics.pose().popPose();

        if (drBtnHov) {
            pendingTooltip = List.of(
                    Component.literal("§b" + I18n.get("architect.palette.drawer_title")),
                    Component.literal("§7" + I18n.get("architect.palette.drawer_hint"))
            );
        }

        // --- Block Drawer popup ---
        if (drawerOpen) {
            // Drawn last so the popup covers the dock, and so its hover tooltips replace any set
            // above.
            renderDrawer(guiGraphics, font, activeSlot, mouseX, mouseY);
        }
    }

    /**
     * Reads the drawer geometry that computeLayout set earlier in the same render call, and draws
     * the same visible window of filtered indices that mouseClicked and mouseScrolled test
     * against.
     */
    private void renderDrawer(GuiGraphics guiGraphics, Font font, PaletteSlot activeSlot, int mouseX, int mouseY) {
        // Popup shadow + background above the dock
        guiGraphics.fill(drX + 2, drY + 2, drX + drW + 2, drY + drH + 2, 0x77000000);
        guiGraphics.fill(drX, drY, drX + drW, drY + drH, 0xEC141821);
        guiGraphics.renderOutline(drX, drY, drW, drH, 0xFF06B6D4);

        // Header: palette title + count
        String palName = activeSlot.label != null && !activeSlot.label.isEmpty()
                ? activeSlot.label
                : I18n.get("architect.palette.dock_default_title");
        // The title may use the space from the drawer's left padding up to 4 pixels before the
        // search box, and at least 24 pixels.
        int maxTitleW = Math.max(24, drSearchX - (drX + 6) - 4);
        String headerText = palName + " (" + activeSlot.blocks.size() + ")";
        // The width is measured at the 0.74 text scale. plainSubstrByWidth works in unscaled
        // pixels, so the limit is divided by 0.74, minus 6 for the ellipsis; a 100-pixel limit
        // keeps about 129 unscaled pixels.
        if ((int) (font.width(headerText) * 0.74f) > maxTitleW) {
            headerText = font.plainSubstrByWidth(headerText, (int) (maxTitleW / 0.74f) - 6) + "…";
        }
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(drX + 6, drY + 6f, 0);
        guiGraphics.pose().scale(0.74f, 0.74f, 1.0f);
        guiGraphics.drawString(font, headerText, 0, 0, 0xFF06B6D4, false);
        guiGraphics.pose().popPose();

        guiGraphics.fill(drSearchX, drSearchY, drSearchX + drSearchW, drSearchY + drSearchH, 0xFF0E1117);
        guiGraphics.renderOutline(drSearchX, drSearchY, drSearchW, drSearchH,
                drawerSearch.isEmpty() ? 0xFF2F3440 : 0xFF06B6D4);
        // Shows the localized placeholder when the search is empty; otherwise the query with a
        // trailing underscore as a cursor.
        String searchDisp = drawerSearch.isEmpty()
                ? I18n.get("architect.palette.drawer_search")
                : drawerSearch + "_";
        int searchColor = drawerSearch.isEmpty() ? 0xFF535D6E : 0xFFE2E8F0;
        // The scissor keeps a long query inside the box.
        guiGraphics.enableScissor(drSearchX + 2, drSearchY, drSearchX + drSearchW - 2, drSearchY + drSearchH);
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(drSearchX + 3, drSearchY + 3.5f, 0);
        guiGraphics.pose().scale(0.7f, 0.7f, 1.0f);
        guiGraphics.drawString(font, searchDisp, 0, 0, searchColor, false);
        guiGraphics.pose().popPose();
        guiGraphics.disableScissor();

        // ↻ Full-picker shortcut button
        boolean swapHov = mouseX >= drSwapX && mouseX < drSwapX + 14
                && mouseY >= drSwapY && mouseY < drSwapY + 13;
        // A 14 by 13 button; mouseClicked tests the same rectangle.
        guiGraphics.fill(drSwapX, drSwapY, drSwapX + 14, drSwapY + 13, swapHov ? 0xEA222836 : 0xFF1D222E);
        guiGraphics.renderOutline(drSwapX, drSwapY, 14, 13, swapHov ? 0xFF06B6D4 : 0xFF2F3440);
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(drSwapX + 4, drSwapY + 3.5f, 0);
        guiGraphics.pose().scale(0.75f, 0.75f, 1.0f);
        guiGraphics.drawString(font, "↻", 0, 0, swapHov ? 0xFFFFFFFF : 0xFF848E9F, false);
        guiGraphics.pose().popPose();
        if (swapHov) {
            pendingTooltip = List.of(
                    Component.literal("§e" + I18n.get("architect.palette.drawer_swap"))
            );
        }

        // ✕ Close button
        boolean closeHov = mouseX >= drCloseX && mouseX < drCloseX + 13
                && mouseY >= drCloseY && mouseY < drCloseY + 13;
        // A 13 by 13 button, with the same bounds tested in mouseClicked.
        guiGraphics.fill(drCloseX, drCloseY, drCloseX + 13, drCloseY + 13, closeHov ? 0x44EF4444 : 0xFF1D222E);
        guiGraphics.renderOutline(drCloseX, drCloseY, 13, 13, closeHov ? 0xFFEF4444 : 0xFF2F3440);
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(drCloseX + 3.8f, drCloseY + 3.5f, 0);
        guiGraphics.pose().scale(0.72f, 0.72f, 1.0f);
        guiGraphics.drawString(font, "✕", 0, 0, closeHov ? 0xFFFFFFFF : 0xFF848E9F, false);
        guiGraphics.pose().popPose();

        // Divider under the header, just above the grid that starts at drY + 22.
        guiGraphics.fill(drX + 4, drY + 18, drX + drW - 4, drY + 19, 0xFF2B3140);

        // Block grid
        List<Integer> filtered = getFilteredIndices(activeSlot);
        // No matches: shows a message and returns early, so no grid or scrollbar is drawn.
        if (filtered.isEmpty()) {
            guiGraphics.pose().pushPose();
            guiGraphics.pose().translate(drX + 10, drGridStartY + 8, 0);
            guiGraphics.pose().scale(0.75f, 0.75f, 1.0f);
            guiGraphics.drawString(font, I18n.get("architect.palette.drawer_no_match"), 0, 0, 0xFF848E9F, false);
            guiGraphics.pose().popPose();
            return;
        }

        int cellStep = DRAWER_CELL + DRAWER_CELL_GAP;
        // Skips whole rows. For example, row scroll 2 with 12 columns starts at the 25th filtered
        // entry.
        int startIdx = drawerScrollRow * drCols;
        int maxVisibleItems = drVisibleRows * drCols;
        for (int i = 0; i < maxVisibleItems && startIdx + i < filtered.size(); i++) {
            // Maps the grid position back to the slot's own index, so the selection highlight
            // compares against selectedBlockIndex.
            int origIdx = filtered.get(startIdx + i);
            Block blk = activeSlot.blocks.get(origIdx);
            int col = i % drCols;
            int row = i / drCols;
            int cx = drGridStartX + col * cellStep;
            int cy = drGridStartY + row * cellStep;

            boolean isSelected = origIdx == activeSlot.selectedBlockIndex;
            boolean hovered = mouseX >= cx && mouseX < cx + DRAWER_CELL
                    && mouseY >= cy && mouseY < cy + DRAWER_CELL;
            renderBlockChip(guiGraphics, font, blk, cx, cy, DRAWER_CELL, isSelected, hovered);
            if (hovered) pendingTooltip = buildBlockTooltip(blk);
        }

        // Drawer scrollbar
        int totalRows = (int) Math.ceil((double) filtered.size() / drCols);
        // The scrollbar appears only when there are more filtered rows than visible rows.
        if (totalRows > drVisibleRows) {
            int sbX = drX + drW - 6;
            int sbY = drGridStartY;
            int sbH = drVisibleRows * cellStep - DRAWER_CELL_GAP;
            guiGraphics.fill(sbX, sbY, sbX + 3, sbY + sbH, 0xFF1D222E);
            // The thumb height is the visible fraction of the rows, at least 12 pixels.
            int thumbH = Math.max(12, (int) (sbH * ((float) drVisibleRows / totalRows)));
            // The floor of 1 keeps the division defined; in this branch totalRows is already
            // larger than the visible rows.
            int maxRowScroll = Math.max(1, totalRows - drVisibleRows);
            int thumbY = sbY + (int) ((float) drawerScrollRow / maxRowScroll * (sbH - thumbH));
            guiGraphics.fill(sbX, thumbY, sbX + 3, thumbY + thumbH, 0xFF06B6D4);
        }
    }

    /**
     * Shared by the strip (size 20) and the drawer grid (size 22): a background and outline
     * coloured by selection and hover, the centred item icon, and a weight badge.
     */
    private void renderBlockChip(GuiGraphics guiGraphics, Font font, Block blk, int x, int y, int size, boolean isSelected, boolean hovered) {
        int bg = isSelected ? 0xFF1C2D44 : (hovered ? 0xFF2A3140 : 0xCC12151C);
        int border = isSelected ? 0xFF06B6D4 : (hovered ? 0xFF4B5568 : 0xFF2F3440);
        guiGraphics.fill(x, y, x + size, y + size, bg);
        guiGraphics.renderOutline(x, y, size, size, border);

        // Centres the 16-pixel icon: a 2-pixel inset for strip chips, 3 for drawer cells.
        int iconOffset = (size - 16) / 2;
        guiGraphics.renderFakeItem(getStack(blk), x + iconOffset, y + iconOffset);

        int weight = WorldEditExporter.getWeight(blk);
        String weightBadge = weight + "x";
        // The badge reads "<weight>x". It is coloured cyan when selected, orange when the weight
        // is above 1, and grey otherwise.
        int badgeColor = isSelected ? 0xFF00FFFF : (weight > 1 ? 0xFFFFAA00 : 0xFF8C95A5);

        guiGraphics.pose().pushPose();
        int textW = (int) (font.width(weightBadge) * 0.6f);
        // Right-aligned in the bottom corner using the scaled text width; depth 200 keeps it above
        // the icon.
        guiGraphics.pose().translate(x + size - textW - 1.5f, y + size - 5.5f, 200.0f);
        guiGraphics.pose().scale(0.6f, 0.6f, 1.0f);
        guiGraphics.drawString(font, weightBadge, 0, 0, badgeColor, true);
        guiGraphics.pose().popPose();
    }

    private List<Component> buildBlockTooltip(Block blk) {
        // The weight is read fresh each time, so the tooltip reflects changes from right clicks
        // and Shift+wheel.
        int weight = WorldEditExporter.getWeight(blk);
        List<Component> lines = new ArrayList<>();
        lines.add(Component.literal("§f" + blk.getName().getString()));
        lines.add(Component.literal("§b" + I18n.get("architect.palette.weight_label", weight)));
        lines.add(Component.literal("§7" + I18n.get("architect.palette.weight_hint")));
        return lines;
    }

    /**
     * Call this after render in the same frame; it draws whatever render stored and returns false
     * when nothing was hovered.
     */
    public boolean renderDeferredTooltip(GuiGraphics guiGraphics, int mouseX, int mouseY, Font font) {
        if (pendingTooltip == null || pendingTooltip.isEmpty()) return false;
        guiGraphics.renderComponentTooltip(font, pendingTooltip, mouseX, mouseY);
        return true;
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button, int screenWidth, int screenHeight, int statusBarHeight) {
        // Rebuilds the layout first so hit tests match what is on screen at this size. A true
        // return means the dock handled the click and it should go no further.
        computeLayout(screenWidth, screenHeight, statusBarHeight);
        PaletteSlot activeSlot = slots[activeSlotIndex];

        // --- Drawer popup is modal ---
        if (drawerOpen) {
            // An outside click closes the drawer directly, not through setDrawerOpen, so
            // drawerScrollRow stays as it was, and the click is consumed.
            if (!isPointerOverDrawer(mouseX, mouseY)) {
                // Click outside the popup closes it (the click is consumed).
                drawerOpen = false;
                drawerSearch = "";
                StudioSoundEngine.playTick(0.9f, 0.2f);
                return true;
            }
            // ✕ close button
            if (mouseX >= drCloseX && mouseX < drCloseX + 13 && mouseY >= drCloseY && mouseY < drCloseY + 13) {
                // Uses the close rectangle drawn in renderDrawer.
                setDrawerOpen(false);
                StudioSoundEngine.playTick(0.9f, 0.2f);
                return true;
            }
            // ↻ full picker shortcut
            if (mouseX >= drSwapX && mouseX < drSwapX + 14 && mouseY >= drSwapY && mouseY < drSwapY + 13) {
                // Closes the drawer before handing off to the picker for the active slot.
                setDrawerOpen(false);
                if (onOpenPickerCallback != null) {
                    onOpenPickerCallback.accept(activeSlotIndex);
                }
                return true;
            }
            // Right click on the search resets the filter
            if (button == 1
                    && mouseX >= drSearchX && mouseX < drSearchX + drSearchW
                    && mouseY >= drSearchY && mouseY < drSearchY + drSearchH) {
                // Left clicks on the search box fall through to the grid test and are then
                // consumed.
                drawerSearch = "";
                drawerScrollRow = 0;
                return true;
            }
            // Block cell click: left click selects the block (the drawer stays open while
            // Shift is held), right click raises its weight.
            List<Integer> filtered = getFilteredIndices(activeSlot);
            // Repeats renderDrawer's cell layout over the same window of filtered indices; the two
            // must stay in sync.
            int cellStep = DRAWER_CELL + DRAWER_CELL_GAP;
            int startIdx = drawerScrollRow * drCols;
            int maxVisible = drVisibleRows * drCols;
            for (int i = 0; i < maxVisible && startIdx + i < filtered.size(); i++) {
                int origIdx = filtered.get(startIdx + i);
                int col = i % drCols;
                int row = i / drCols;
                int cx = drGridStartX + col * cellStep;
                int cy = drGridStartY + row * cellStep;
                if (mouseX >= cx && mouseX < cx + DRAWER_CELL && mouseY >= cy && mouseY < cy + DRAWER_CELL) {
                    Block blk = activeSlot.blocks.get(origIdx);
                    if (button == 0) {
                        // The strip geometry was just refreshed at the top of this method, so
                        // ensureSelectedVisible scrolls the strip to the chosen block.
                        activeSlot.selectedBlockIndex = origIdx;
                        ensureSelectedVisible();
                        StudioSoundEngine.playTick(1.3f, 0.24f);
                        // Holding Shift keeps the drawer open so several blocks can be tried in a
                        // row.
                        if (!Screen.hasShiftDown()) {
                            setDrawerOpen(false);
                        }
                    } else if (button == 1) {
                        // A right click on a cell raises that block's weight by one step without
                        // changing the selection.
                        WorldEditExporter.incrementWeight(blk);
                        StudioSoundEngine.playTick(1.15f, 0.22f);
                    }
                    return true;
                }
            }
            // Any other click inside the popup is consumed.
            return true;
        }

        // Outside the dock the click is left unhandled, so the rest of the screen can use it.
        if (!isPointerOverDock(mouseX, mouseY)) return false;

        // Open Drawer button
        if (mouseX >= drawerBtnX && mouseX < drawerBtnX + DRAWER_BTN_W
                && mouseY >= drawerBtnY && mouseY < drawerBtnY + CHIP_SIZE) {
            // Through toggleDrawer, an empty slot opens the picker instead of the drawer.
            toggleDrawer();
            return true;
        }

        // Palette slots
        int slotStartX = dockX + 5;
        // Same slot positions as in render.
        int slotY = dockY + 4;
        for (int i = 0; i < slots.length; i++) {
            int sx = slotStartX + i * (SLOT_SIZE + SLOT_GAP);
            if (mouseX >= sx && mouseX < sx + SLOT_SIZE && mouseY >= slotY && mouseY < slotY + SLOT_SIZE) {
                PaletteSlot slot = slots[i];
                if (button == 1) {
                    // A right click activates the slot and opens its picker, whether or not it is
                    // filled.
                    activeSlotIndex = i;
                    blockScrollOffset = 0;
                    if (onOpenPickerCallback != null) onOpenPickerCallback.accept(i);
                    return true;
                }
                // A left click on a different filled slot only switches to it.
                if (!slot.isEmpty() && i != activeSlotIndex) {
                    activeSlotIndex = i;
                    blockScrollOffset = 0;
                    StudioSoundEngine.playTick(1.2f, 0.22f);
                    return true;
                }
                // A left click on an empty slot, or on the slot that is already active, opens the
                // picker.
                activeSlotIndex = i;
                blockScrollOffset = 0;
                if (onOpenPickerCallback != null) onOpenPickerCallback.accept(i);
                return true;
            }
        }

        if (!activeSlot.isEmpty()) {
            // Scroll arrows (◀/▶ drawn just left/right of the clip region); each click scrolls three chips.
            if (stripNeedsScroll) {
                // Each arrow click scrolls three chip steps, 66 pixels, clamped to
                // 0..stripMaxScroll.
                int btnLeftX = stripClipLeft - NAV_BTN_W - 2;
                int btnRightX = stripClipRight + 2;
                if (mouseX >= btnLeftX && mouseX < btnLeftX + NAV_BTN_W && mouseY >= stripChipY && mouseY < stripChipY + CHIP_SIZE) {
                    blockScrollOffset = Math.max(0, blockScrollOffset - (CHIP_SIZE + CHIP_GAP) * 3);
                    StudioSoundEngine.playTick(1.1f, 0.18f);
                    return true;
                }
                if (mouseX >= btnRightX && mouseX < btnRightX + NAV_BTN_W && mouseY >= stripChipY && mouseY < stripChipY + CHIP_SIZE) {
                    blockScrollOffset = Math.min(stripMaxScroll, blockScrollOffset + (CHIP_SIZE + CHIP_GAP) * 3);
                    StudioSoundEngine.playTick(1.1f, 0.18f);
                    return true;
                }
            }

            // Same chip positions and clipped hit bounds as render uses.
            int contentStartX = stripClipLeft - blockScrollOffset;
            for (int b = 0; b < activeSlot.blocks.size(); b++) {
                int bx = contentStartX + b * (CHIP_SIZE + CHIP_GAP);
                if (bx + CHIP_SIZE < stripClipLeft || bx > stripClipRight) continue;
                if (mouseX >= Math.max(bx, stripClipLeft) && mouseX < Math.min(bx + CHIP_SIZE, stripClipRight)
                        && mouseY >= stripChipY && mouseY < stripChipY + CHIP_SIZE) {
                    Block blk = activeSlot.blocks.get(b);
                    if (button == 0) {
                        // No scroll fix-up is needed here, since the clicked chip is already at
                        // least partly visible.
                        activeSlot.selectedBlockIndex = b;
                        StudioSoundEngine.playTick(1.3f, 0.22f);
                    } else if (button == 1) {
                        WorldEditExporter.incrementWeight(blk);
                        StudioSoundEngine.playTick(1.15f, 0.22f);
                    }
                    return true;
                }
            }
        } else {
            // For an empty slot, a click across the strip width opens the picker; the right edge
            // is inclusive here.
            if (mouseX >= stripClipLeft && mouseX <= stripClipRight) {
                if (onOpenPickerCallback != null) {
                    onOpenPickerCallback.accept(activeSlotIndex);
                }
                return true;
            }
        }

        // The dock capsule itself (padding, separators, empty-strip gaps) still consumes the click.
        return true;
    }

    /**
     * Checks the drawer first, then the dock; outside both it returns false. A positive delta
     * means wheel up.
     */
    public boolean mouseScrolled(double mouseX, double mouseY, double delta, int screenWidth, int screenHeight, int statusBarHeight) {
        computeLayout(screenWidth, screenHeight, statusBarHeight);
        PaletteSlot activeSlot = slots[activeSlotIndex];

        // Drawer popup scroll (rows) / Shift+scroll weight adjust
        if (isPointerOverDrawer(mouseX, mouseY)) {
            // A wheel over the drawer is always consumed, even when there is nothing to scroll.
            if (activeSlot.isEmpty()) return true;
            List<Integer> filtered = getFilteredIndices(activeSlot);
            // With Shift held, the wheel changes the weight of the hovered cell, up to raise and
            // down to lower. It is still consumed when no cell is under the pointer.
            if (Screen.hasShiftDown()) {
                int cellStep = DRAWER_CELL + DRAWER_CELL_GAP;
                int startIdx = drawerScrollRow * drCols;
                int maxVisible = drVisibleRows * drCols;
                for (int i = 0; i < maxVisible && startIdx + i < filtered.size(); i++) {
                    int origIdx = filtered.get(startIdx + i);
                    int cx = drGridStartX + (i % drCols) * cellStep;
                    int cy = drGridStartY + (i / drCols) * cellStep;
                    if (mouseX >= cx && mouseX < cx + DRAWER_CELL && mouseY >= cy && mouseY < cy + DRAWER_CELL) {
                        Block blk = activeSlot.blocks.get(origIdx);
                        if (delta > 0) WorldEditExporter.incrementWeight(blk);
                        else if (delta < 0) WorldEditExporter.decrementWeight(blk);
                        StudioSoundEngine.playTick(1.15f, 0.20f);
                        return true;
                    }
                }
                return true;
            }
            // Moves one row per event using only the sign of delta: up moves toward the top, and a
            // zero delta counts as down.
            int totalRows = (int) Math.ceil((double) filtered.size() / drCols);
            int maxRowScroll = Math.max(0, totalRows - drVisibleRows);
            drawerScrollRow = Math.max(0, Math.min(maxRowScroll, drawerScrollRow + (delta > 0 ? -1 : 1)));
            return true;
        }

        // Reached when the pointer is off the drawer. Because drawerOpen isn't checked, the strip
        // under an open drawer can still scroll.
        if (!isPointerOverDock(mouseX, mouseY)) return false;

        // An empty slot consumes the wheel without doing anything.
        if (activeSlot.isEmpty()) return true;

        if (Screen.hasShiftDown()) {
            // Weight change on the hovered strip chip, with the same clipped hit bounds as clicks
            // use.
            int contentStartX = stripClipLeft - blockScrollOffset;
            for (int b = 0; b < activeSlot.blocks.size(); b++) {
                int bx = contentStartX + b * (CHIP_SIZE + CHIP_GAP);
                if (bx + CHIP_SIZE < stripClipLeft || bx > stripClipRight) continue;
                if (mouseX >= Math.max(bx, stripClipLeft) && mouseX < Math.min(bx + CHIP_SIZE, stripClipRight)
                        && mouseY >= stripChipY && mouseY < stripChipY + CHIP_SIZE) {
                    Block blk = activeSlot.blocks.get(b);
                    if (delta > 0) WorldEditExporter.incrementWeight(blk);
                    else if (delta < 0) WorldEditExporter.decrementWeight(blk);
                    StudioSoundEngine.playTick(1.15f, 0.20f);
                    return true;
                }
            }
            return true; // Swallow scroll
        } else {
            if (stripNeedsScroll) {
                // When the chips overflow, the wheel scrolls the strip two chip steps per unit of
                // delta: a delta of 1 moves 44 pixels left, clamped to the valid range.
                blockScrollOffset = Math.max(0, Math.min(stripMaxScroll, blockScrollOffset + (int) (-delta * (CHIP_SIZE + CHIP_GAP) * 2)));
            } else {
                int cur = activeSlot.selectedBlockIndex;
                // Otherwise the wheel cycles the selection with wrap-around: up picks the previous
                // block and down the next. With 5 blocks, up from index 0 lands on 4; a zero delta
                // counts as down.
                activeSlot.selectedBlockIndex = delta > 0
                        ? (cur - 1 + activeSlot.blocks.size()) % activeSlot.blocks.size()
                        : (cur + 1) % activeSlot.blocks.size();
                StudioSoundEngine.playTick(1.25f, 0.18f);
            }
            return true;
        }
    }

    /** Handle keys while the drawer is open. Returns true if the key was consumed. */
    public boolean keyPressed(int keyCode) {
        // Keys are handled only while the drawer is open.
        if (!drawerOpen) return false;
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            // The first Escape clears a non-empty search; a second Escape closes the drawer.
            if (!drawerSearch.isEmpty()) {
                drawerSearch = "";
                drawerScrollRow = 0;
            } else {
                setDrawerOpen(false);
            }
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_BACKSPACE) {
            if (!drawerSearch.isEmpty()) {
                // Removes the last character and goes back to the first row, since the match list
                // changes.
                drawerSearch = drawerSearch.substring(0, drawerSearch.length() - 1);
                drawerScrollRow = 0;
            }
            return true;
        }
        // Tab closes the drawer; keys not handled here return false.
        if (keyCode == GLFW.GLFW_KEY_TAB) {
            setDrawerOpen(false);
            return true;
        }
        return false;
    }

    /** Type into the drawer search field. Returns true if the char was consumed. */
    public boolean charTyped(char codePoint) {
        if (!drawerOpen) return false;
        // Accepts characters from space upward, except DEL, until the query reaches 24 characters.
        // Each accepted character resets the row scroll, because the match list may shrink.
        if (codePoint >= 32 && codePoint != 127 && drawerSearch.length() < 24) {
            drawerSearch += codePoint;
            drawerScrollRow = 0;
            return true;
        }
        return false;
    }
}
