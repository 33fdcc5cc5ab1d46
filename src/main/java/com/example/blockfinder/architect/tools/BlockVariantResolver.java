/*
 * Maps a block to its stair, slab or full-block counterpart by classifying it from its class or
 * default-state properties, then trying name patterns in the block's own registry namespace. Each
 * public finder handles null and air first, then stores the result of a private uncached resolver
 * in its own concurrent map. Empty Optionals are stored too, so misses are not retried. The
 * resolvers share extractStems, which turns a registry path into candidate stems, and
 * lookupRegistered, which probes the block registry. Entries stay until clearCache is called.
 */
package com.example.blockfinder.architect.tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/**
 * Resolves block shape variants (stairs, slabs, full blocks).
 *
 * <h2>Variant resolution (queried block → target type)</h2>
 * <ul>
 *   <li>{@link #findStair}: Direct if the block already is a stair (by class or by state
 *       properties); otherwise name substitution {@code {stem}_stairs} in the same namespace.</li>
 *   <li>{@link #findSlab}: Same pattern with {@code {stem}_slab}.</li>
 *   <li>{@link #findFullBlockForSlab}: Slab → full block via suffix-strip and candidate
 *       names ({@code _planks}, {@code s}, {@code _block}, bare stem).</li>
 *   <li>{@link #findFullBlock}: Normalizes any shape variant (slab or stairs) to its
 *       full-block base; other blocks are returned unchanged.</li>
 * </ul>
 *
 * <p>All four public resolution methods are backed by a {@link ConcurrentHashMap}
 * cache keyed on {@link Block}, so registry lookups happen once per block type until
 * {@link #clearCache()} is called.</p>
 */
public final class BlockVariantResolver {

    /**
     * Static-only utility; no instances are created.
     */
    private BlockVariantResolver() {}

    // ── Resolution cache ──────────────────────────────────────────────────────
    // All four maps are ConcurrentHashMap for thread-safe computeIfAbsent without
    // explicit locking.
    private static final Map<Block, Optional<Block>> STAIR_CACHE          = new ConcurrentHashMap<>();
    private static final Map<Block, Optional<Block>> SLAB_CACHE           = new ConcurrentHashMap<>();
    /**
     * FULL_FOR_SLAB_CACHE holds only slab-to-full answers, while FULL_FOR_ANY_CACHE also maps
     * blocks that are neither slab nor stair to themselves.
     */
    private static final Map<Block, Optional<Block>> FULL_FOR_SLAB_CACHE  = new ConcurrentHashMap<>();
    private static final Map<Block, Optional<Block>> FULL_FOR_ANY_CACHE   = new ConcurrentHashMap<>();

    /** Clears all resolution caches. */
    public static void clearCache() {
        // Each map is cleared separately, so a lookup running at the same moment can refill an
        // entry just after its map is cleared.
        STAIR_CACHE.clear();
        SLAB_CACHE.clear();
        FULL_FOR_SLAB_CACHE.clear();
        FULL_FOR_ANY_CACHE.clear();
    }

    // ── Public API (all O(1) after warm-up) ───────────────────────────────────

    public static Block findStair(Block block) {
        // Null and air return before the cache is touched; ConcurrentHashMap rejects null keys,
        // and air is never looked up.
        if (block == null || block == Blocks.AIR) return null;
        return STAIR_CACHE.computeIfAbsent(block, BlockVariantResolver::resolveStairUncached).orElse(null);
    }

    public static Block findSlab(Block block) {
        if (block == null || block == Blocks.AIR) return null;
        return SLAB_CACHE.computeIfAbsent(block, BlockVariantResolver::resolveSlabUncached).orElse(null);
    }

    public static Block findFullBlockForSlab(Block slabBlock) {
        if (slabBlock == null || slabBlock == Blocks.AIR) return null;
        return FULL_FOR_SLAB_CACHE.computeIfAbsent(slabBlock, BlockVariantResolver::resolveFullForSlabUncached).orElse(null);
    }

    public static Block findFullBlock(Block block) {
        // Unlike the other finders, this returns its input rather than null, both for null or air
        // here and, through orElse(block), for a slab or stair with no resolvable base.
        if (block == null || block == Blocks.AIR) return block;
        return FULL_FOR_ANY_CACHE.computeIfAbsent(block, BlockVariantResolver::resolveFullForAnyUncached).orElse(block);
    }

    public static boolean isStairBlock(Block block) {
        if (block == null) return false;
        if (block instanceof StairBlock) return true;
        // Blocks that do not extend StairBlock still count as stairs when their default state
        // carries all three stair properties.
        BlockState def = block.defaultBlockState();
        return def.hasProperty(BlockStateProperties.HORIZONTAL_FACING)
            && def.hasProperty(BlockStateProperties.HALF)
            && def.hasProperty(BlockStateProperties.STAIRS_SHAPE);
    }

    public static boolean isSlabBlock(Block block) {
        if (block == null) return false;
        if (block instanceof SlabBlock) return true;
        // Blocks that do not extend SlabBlock count as slabs when their default state has a slab
        // type property.
        return block.defaultBlockState().hasProperty(BlockStateProperties.SLAB_TYPE);
    }

    // ── Uncached resolution implementations ───────────────────────────────────

    private static Optional<Block> resolveStairUncached(Block block) {
        // A block that is already a stair resolves to itself, so findStair on a stair returns that
        // stair.
        if (isStairBlock(block)) return Optional.of(block);
        ResourceLocation key = BuiltInRegistries.BLOCK.getKey(block);
        if (key == null) return Optional.empty();
        String ns = key.getNamespace();
        String path = key.getPath();
        // Stems are tried in order and the first hit wins; for example "stone_bricks" yields
        // "stone_brick" then "stone_bricks", so "stone_brick_stairs" is tried before
        // "stone_bricks_stairs".
        for (String stem : extractStems(path)) {
            Block found = lookupRegistered(ns, stem + "_stairs");
            // The shape check rejects a block that has the expected name but is not actually a
            // stair.
            if (found != null && isStairBlock(found)) return Optional.of(found);
        }
        return Optional.empty();
    }

    private static Optional<Block> resolveSlabUncached(Block block) {
        if (isSlabBlock(block)) return Optional.of(block);
        ResourceLocation key = BuiltInRegistries.BLOCK.getKey(block);
        if (key == null) return Optional.empty();
        String ns = key.getNamespace();
        String path = key.getPath();
        for (String stem : extractStems(path)) {
            Block found = lookupRegistered(ns, stem + "_slab");
            if (found != null && isSlabBlock(found)) return Optional.of(found);
        }
        return Optional.empty();
    }

    private static Optional<Block> resolveFullForSlabUncached(Block slabBlock) {
        // Full blocks and stairs give empty here, so findFullBlockForSlab returns null for them.
        if (!isSlabBlock(slabBlock)) return Optional.empty();
        ResourceLocation key = BuiltInRegistries.BLOCK.getKey(slabBlock);
        if (key == null) return Optional.empty();
        String ns = key.getNamespace();
        String path = key.getPath();
        // The length guard keeps the stem non-empty; a path of exactly "_slab" yields nothing.
        if (path.endsWith("_slab") && path.length() > 5) {
            String stem = path.substring(0, path.length() - 5);
            return resolveFullBlockFromStem(ns, stem);
        }
        return Optional.empty();
    }

    private static Optional<Block> resolveFullForAnyUncached(Block block) {
        if (isSlabBlock(block)) {
            return resolveFullForSlabUncached(block);
        }
        if (isStairBlock(block)) {
            ResourceLocation key = BuiltInRegistries.BLOCK.getKey(block);
            if (key == null) return Optional.empty();
            String path = key.getPath();
            if (path.endsWith("_stairs") && path.length() > 7) {
                return resolveFullBlockFromStem(key.getNamespace(), path.substring(0, path.length() - 7));
            }
            return Optional.empty();
        }
        // This present Optional is cached, so later calls return the same block without
        // re-checking its shape.
        return Optional.of(block);  // already a full block
    }

    private static Optional<Block> resolveFullBlockFromStem(String ns, String stem) {
        // Candidate order decides the result; for stem "oak" the lookups are "oak_planks", "oaks",
        // "oak_block", "oak", and the first registered block that is neither slab nor stair is
        // returned.
        String[] candidates = {
            stem + "_planks",
            stem + "s",
            stem + "_block",
            stem
        };
        for (String candidatePath : candidates) {
            Block found = lookupRegistered(ns, candidatePath);
            if (found != null && !isSlabBlock(found) && !isStairBlock(found)) {
                return Optional.of(found);
            }
        }
        return Optional.empty();
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    private static List<String> extractStems(String path) {
        // Several suffix checks can add stems for one path, and the full path is always added last
        // as a fallback. The "_bricks" and "_tiles" cases drop only the trailing "s", so
        // "stone_bricks" gives "stone_brick", and plain "bricks" gives "brick".
        List<String> stems = new ArrayList<>(4);
        if (path.endsWith("_slab")   && path.length() > 5)  stems.add(path.substring(0, path.length() - 5));
        if (path.endsWith("_stairs") && path.length() > 7)  stems.add(path.substring(0, path.length() - 7));
        if (path.endsWith("_planks") && path.length() > 7)  stems.add(path.substring(0, path.length() - 7));
        if (path.endsWith("_block")  && path.length() > 6)  stems.add(path.substring(0, path.length() - 6));
        if (path.endsWith("_bricks") && path.length() > 7)  stems.add(path.substring(0, path.length() - 1));
        else if (path.equals("bricks"))                      stems.add("brick");
        if (path.endsWith("_tiles")  && path.length() > 6)  stems.add(path.substring(0, path.length() - 1));
        stems.add(path);
        return stems;
    }

    private static Block lookupRegistered(String namespace, String path) {
        // tryParse returns null for text that is not a valid resource location, and that is
        // treated as not found.
        ResourceLocation rl = ResourceLocation.tryParse(namespace + ":" + path);
        if (rl == null) return null;
        Optional<Block> opt = BuiltInRegistries.BLOCK.getOptional(rl);
        // Air is treated as absent, so no lookup ever resolves to air.
        if (opt.isPresent() && opt.get() != Blocks.AIR) return opt.get();
        return null;
    }
}
