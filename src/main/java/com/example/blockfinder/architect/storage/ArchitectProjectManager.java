package com.example.blockfinder.architect.storage;

import com.example.blockfinder.architect.hologram.WorldImportManager;
import com.example.blockfinder.architect.model.VoxelVolume;
import com.google.gson.Gson;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Saved canvases: one JSON file per project, named after it, in the architect_projects folder of
 * the game directory. A file holds the canvas size and, for each voxel, its position, block id and
 * state properties by name, so stair facing, slab type and the like come back on load.
 */
public final class ArchitectProjectManager {
    public static final String AUTOSAVE_NAME = "autosave";
    private static final String EXT = ".json";
    private static final Gson GSON = new Gson();
    // Letters, digits, spaces, '-' and '_' with no space at either end: no separator or dot can
    // lead out of the folder, and no character is refused by a common file system. The Windows
    // device names are refused too, since they cannot be file names there.
    private static final Pattern SAFE_NAME = Pattern.compile(
            "(?i)(?!(con|prn|aux|nul|com\\d|lpt\\d)$)[\\p{L}\\p{N}_-]([\\p{L}\\p{N} _-]*[\\p{L}\\p{N}_-])?");

    private static class Project {
        int sizeX, sizeY, sizeZ;
        List<Voxel> voxels = new ArrayList<>();
    }

    private static class Voxel {
        int x, y, z;
        String block;
        Map<String, String> properties;
    }

    private ArchitectProjectManager() {
    }

    private static Path getProjectDir() {
        return Minecraft.getInstance().gameDirectory.toPath().resolve("architect_projects");
    }

    public static boolean isValidName(String name) {
        return SAFE_NAME.matcher(name).matches();
    }

    /** Writes the volume under the name, replacing a project saved under it before. */
    public static void save(String name, VoxelVolume volume) throws IOException {
        Project project = new Project();
        project.sizeX = volume.getSizeX();
        project.sizeY = volume.getSizeY();
        project.sizeZ = volume.getSizeZ();
        for (VoxelVolume.VoxelEntry e : volume.getAllVoxels()) {
            Voxel v = new Voxel();
            v.x = e.x;
            v.y = e.y;
            v.z = e.z;
            v.block = BuiltInRegistries.BLOCK.getKey(e.state.getBlock()).toString();
            if (!e.state.getValues().isEmpty()) {
                v.properties = new LinkedHashMap<>();
                for (Map.Entry<Property<?>, Comparable<?>> p : e.state.getValues().entrySet()) {
                    v.properties.put(p.getKey().getName(), valueName(p.getKey(), p.getValue()));
                }
            }
            project.voxels.add(v);
        }
        Files.createDirectories(getProjectDir());
        Files.writeString(file(name), GSON.toJson(project));
    }

    /**
     * Replaces the volume's size and contents with the saved project. The whole file is read
     * before the volume is touched, so a file that cannot be read leaves the canvas as it was.
     * A block id this game does not know loads as air; an unknown property keeps its default.
     */
    public static void load(String name, VoxelVolume volume) throws IOException {
        String json = Files.readString(file(name));
        Project project;
        List<BlockState> states = new ArrayList<>();
        try {
            project = GSON.fromJson(json, Project.class);
            for (Voxel v : project.voxels) {
                states.add(toState(v));
            }
        } catch (RuntimeException e) {
            // Malformed JSON, a missing list or a voxel without a block id.
            throw new IOException("Not a project file: " + name, e);
        }
        if (!validSize(project.sizeX) || !validSize(project.sizeY) || !validSize(project.sizeZ)) {
            throw new IOException("Project without a usable size: " + name);
        }
        volume.clear();
        volume.resize(project.sizeX, project.sizeY, project.sizeZ);
        for (int i = 0; i < states.size(); i++) {
            Voxel v = project.voxels.get(i);
            volume.setBlock(v.x, v.y, v.z, states.get(i));
        }
    }

    /** Saved project names, sorted without regard to case; none while the folder is missing. */
    public static List<String> listProjects() {
        try (Stream<Path> files = Files.list(getProjectDir())) {
            return files.map(f -> f.getFileName().toString())
                    .filter(n -> n.endsWith(EXT))
                    .map(n -> n.substring(0, n.length() - EXT.length()))
                    .sorted(String.CASE_INSENSITIVE_ORDER)
                    .toList();
        } catch (IOException e) {
            return List.of();
        }
    }

    public static void delete(String name) throws IOException {
        Files.deleteIfExists(file(name));
    }

    /** Keeps the canvas in the one autosave project, overwritten each time. */
    public static void autoSave(VoxelVolume volume) {
        try {
            save(AUTOSAVE_NAME, volume);
        } catch (IOException e) {
            // Runs from the studio's tick and close, where there is no one to tell; the next
            // autosave tries again.
        }
    }

    /**
     * No canvas the studio makes is larger than an import, so a bigger size is a damaged file;
     * allocated as asked it would exhaust memory or overflow the cell count.
     */
    private static boolean validSize(int size) {
        return size >= 1 && size <= WorldImportManager.MAX_DIM;
    }

    private static Path file(String name) {
        return getProjectDir().resolve(name + EXT);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String valueName(Property<T> property, Comparable<?> value) {
        return property.getName((T) value);
    }

    private static BlockState toState(Voxel v) {
        ResourceLocation id = ResourceLocation.tryParse(v.block);
        Block block = id == null ? null : BuiltInRegistries.BLOCK.getOptional(id).orElse(null);
        if (block == null) {
            return null;
        }
        BlockState state = block.defaultBlockState();
        if (v.properties != null) {
            for (Map.Entry<String, String> p : v.properties.entrySet()) {
                Property<?> property = block.getStateDefinition().getProperty(p.getKey());
                if (property != null) {
                    state = withValue(state, property, p.getValue());
                }
            }
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property, String value) {
        return property.getValue(value).map(v -> state.setValue(property, v)).orElse(state);
    }
}
