// Stand-in for Minecraft's Blocks (not the game): the blocks the project names and those the
// palettes and the generated world use, under their real ids and with their real state properties.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Blocks {
    public static final Block AIR = register("air", new Block(Block.Properties.of().air()));
    public static final Block STONE = register("stone", new Block(Block.Properties.of().color(0x7D7D7D)));
    public static final Block GRANITE = register("granite", new Block(Block.Properties.of().color(0x9A6B58)));
    public static final Block POLISHED_GRANITE = register("polished_granite", new Block(Block.Properties.of().color(0xA0705C)));
    public static final Block DIORITE = register("diorite", new Block(Block.Properties.of().color(0xBDBDBF)));
    public static final Block POLISHED_DIORITE = register("polished_diorite", new Block(Block.Properties.of().color(0xC4C4C6)));
    public static final Block ANDESITE = register("andesite", new Block(Block.Properties.of().color(0x888889)));
    public static final Block POLISHED_ANDESITE = register("polished_andesite", new Block(Block.Properties.of().color(0x84888A)));
    public static final Block COBBLESTONE = register("cobblestone", new Block(Block.Properties.of().color(0x7A7A7A)));
    public static final Block MOSSY_COBBLESTONE = register("mossy_cobblestone", new Block(Block.Properties.of().color(0x6E7A62)));
    public static final Block STONE_BRICKS = register("stone_bricks", new Block(Block.Properties.of().color(0x7A797A)));
    public static final Block MOSSY_STONE_BRICKS = register("mossy_stone_bricks", new Block(Block.Properties.of().color(0x737A68)));
    public static final Block CRACKED_STONE_BRICKS = register("cracked_stone_bricks", new Block(Block.Properties.of().color(0x767576)));
    public static final Block CHISELED_STONE_BRICKS = register("chiseled_stone_bricks", new Block(Block.Properties.of().color(0x787778)));
    public static final Block SMOOTH_STONE = register("smooth_stone", new Block(Block.Properties.of().color(0x9E9E9E)));
    public static final Block BRICKS = register("bricks", new Block(Block.Properties.of().color(0x966153)));
    public static final Block SANDSTONE = register("sandstone", new Block(Block.Properties.of().color(0xD8CB9B)));
    public static final Block SMOOTH_SANDSTONE = register("smooth_sandstone", new Block(Block.Properties.of().color(0xDCCFA0)));
    /**
     * Deepslate bricks and tiles keep the default stone sound here; the game gives them their own
     * deepslate sound types.
     */
    public static final Block DEEPSLATE_BRICKS = register("deepslate_bricks", new Block(Block.Properties.of().color(0x464649)));
    public static final Block DEEPSLATE_TILES = register("deepslate_tiles", new Block(Block.Properties.of().color(0x363638)));
    public static final Block QUARTZ_BLOCK = register("quartz_block", new Block(Block.Properties.of().color(0xEBE5DE)));
    public static final Block WHITE_CONCRETE = register("white_concrete", new Block(Block.Properties.of().color(0xCFD5D6)));
    public static final Block GRAY_CONCRETE = register("gray_concrete", new Block(Block.Properties.of().color(0x36393D)));
    public static final Block TERRACOTTA = register("terracotta", new Block(Block.Properties.of().color(0x985E43)));
    /**
     * A plain block here, without the snowy property the game's grass block has.
     */
    public static final Block GRASS_BLOCK = register("grass_block", new Block(Block.Properties.of().color(0x5D9B3A).sound(SoundType.GRASS)));
    /**
     * Dirt, gravel and sand all sound as grass here, where the game uses the gravel sound for dirt
     * and gravel and the sand sound for sand; gravel and sand also fall in the game but are plain
     * blocks here.
     */
    public static final Block DIRT = register("dirt", new Block(Block.Properties.of().color(0x866043).sound(SoundType.GRASS)));
    public static final Block GRAVEL = register("gravel", new Block(Block.Properties.of().color(0x837F7E).sound(SoundType.GRASS)));
    public static final Block SAND = register("sand", new Block(Block.Properties.of().color(0xDBCFA3).sound(SoundType.GRASS)));
    public static final Block OAK_PLANKS = register("oak_planks", new Block(Block.Properties.of().color(0xA2834F).sound(SoundType.WOOD)));
    public static final Block SPRUCE_PLANKS = register("spruce_planks", new Block(Block.Properties.of().color(0x735531).sound(SoundType.WOOD)));
    public static final Block BIRCH_PLANKS = register("birch_planks", new Block(Block.Properties.of().color(0xC0AF79).sound(SoundType.WOOD)));
    public static final Block DARK_OAK_PLANKS = register("dark_oak_planks", new Block(Block.Properties.of().color(0x432B14).sound(SoundType.WOOD)));
    public static final Block BOOKSHELF = register("bookshelf", new Block(Block.Properties.of().color(0x6B5636).sound(SoundType.WOOD)));
    public static final Block WHITE_WOOL = register("white_wool", new Block(Block.Properties.of().color(0xE9ECEC).sound(SoundType.WOOL)));
    public static final Block RED_WOOL = register("red_wool", new Block(Block.Properties.of().color(0xA12722).sound(SoundType.WOOL)));
    public static final Block GLASS = register("glass", new Block(Block.Properties.of().color(0xC0DCE4).sound(SoundType.GLASS).noOcclusion()));
    public static final Block WHITE_STAINED_GLASS = register("white_stained_glass", new Block(Block.Properties.of().color(0xFFFFFF).sound(SoundType.GLASS).noOcclusion()));
    public static final Block RED_STAINED_GLASS = register("red_stained_glass", new Block(Block.Properties.of().color(0x993333).sound(SoundType.GLASS).noOcclusion()));
    public static final Block YELLOW_STAINED_GLASS = register("yellow_stained_glass", new Block(Block.Properties.of().color(0xE5E533).sound(SoundType.GLASS).noOcclusion()));
    public static final Block CYAN_STAINED_GLASS = register("cyan_stained_glass", new Block(Block.Properties.of().color(0x4C7F99).sound(SoundType.GLASS).noOcclusion()));
    public static final Block LIGHT_BLUE_STAINED_GLASS = register("light_blue_stained_glass", new Block(Block.Properties.of().color(0x6699D8).sound(SoundType.GLASS).noOcclusion()));
    /**
     * A plain block here; the game's leaves carry distance, persistent and waterlogged properties.
     */
    public static final Block OAK_LEAVES = register("oak_leaves", new Block(Block.Properties.of().color(0x4A7A2C).sound(SoundType.GRASS).noOcclusion()));
    public static final Block OAK_LOG = register("oak_log", new RotatedPillarBlock(Block.Properties.of().color(0x6D5533).sound(SoundType.WOOD)));
    public static final Block SPRUCE_LOG = register("spruce_log", new RotatedPillarBlock(Block.Properties.of().color(0x3A2714).sound(SoundType.WOOD)));
    public static final Block BIRCH_LOG = register("birch_log", new RotatedPillarBlock(Block.Properties.of().color(0xD8D7D2).sound(SoundType.WOOD)));
    public static final Block DARK_OAK_LOG = register("dark_oak_log", new RotatedPillarBlock(Block.Properties.of().color(0x3C2E1A).sound(SoundType.WOOD)));
    public static final Block STONE_STAIRS = register("stone_stairs", new StairBlock(Block.Properties.ofFullCopy(STONE)));
    public static final Block COBBLESTONE_STAIRS = register("cobblestone_stairs", new StairBlock(Block.Properties.ofFullCopy(COBBLESTONE)));
    public static final Block MOSSY_COBBLESTONE_STAIRS = register("mossy_cobblestone_stairs", new StairBlock(Block.Properties.ofFullCopy(MOSSY_COBBLESTONE)));
    public static final Block STONE_BRICK_STAIRS = register("stone_brick_stairs", new StairBlock(Block.Properties.ofFullCopy(STONE_BRICKS)));
    public static final Block MOSSY_STONE_BRICK_STAIRS = register("mossy_stone_brick_stairs", new StairBlock(Block.Properties.ofFullCopy(MOSSY_STONE_BRICKS)));
    public static final Block BRICK_STAIRS = register("brick_stairs", new StairBlock(Block.Properties.ofFullCopy(BRICKS)));
    public static final Block SANDSTONE_STAIRS = register("sandstone_stairs", new StairBlock(Block.Properties.ofFullCopy(SANDSTONE)));
    public static final Block POLISHED_ANDESITE_STAIRS = register("polished_andesite_stairs", new StairBlock(Block.Properties.ofFullCopy(POLISHED_ANDESITE)));
    public static final Block GRANITE_STAIRS = register("granite_stairs", new StairBlock(Block.Properties.ofFullCopy(GRANITE)));
    public static final Block DEEPSLATE_BRICK_STAIRS = register("deepslate_brick_stairs", new StairBlock(Block.Properties.ofFullCopy(DEEPSLATE_BRICKS)));
    public static final Block DEEPSLATE_TILE_STAIRS = register("deepslate_tile_stairs", new StairBlock(Block.Properties.ofFullCopy(DEEPSLATE_TILES)));
    public static final Block QUARTZ_STAIRS = register("quartz_stairs", new StairBlock(Block.Properties.ofFullCopy(QUARTZ_BLOCK)));
    public static final Block OAK_STAIRS = register("oak_stairs", new StairBlock(Block.Properties.ofFullCopy(OAK_PLANKS)));
    public static final Block SPRUCE_STAIRS = register("spruce_stairs", new StairBlock(Block.Properties.ofFullCopy(SPRUCE_PLANKS)));
    public static final Block BIRCH_STAIRS = register("birch_stairs", new StairBlock(Block.Properties.ofFullCopy(BIRCH_PLANKS)));
    public static final Block DARK_OAK_STAIRS = register("dark_oak_stairs", new StairBlock(Block.Properties.ofFullCopy(DARK_OAK_PLANKS)));
    public static final Block STONE_SLAB = register("stone_slab", new SlabBlock(Block.Properties.ofFullCopy(STONE)));
    public static final Block SMOOTH_STONE_SLAB = register("smooth_stone_slab", new SlabBlock(Block.Properties.ofFullCopy(SMOOTH_STONE)));
    public static final Block COBBLESTONE_SLAB = register("cobblestone_slab", new SlabBlock(Block.Properties.ofFullCopy(COBBLESTONE)));
    public static final Block MOSSY_COBBLESTONE_SLAB = register("mossy_cobblestone_slab", new SlabBlock(Block.Properties.ofFullCopy(MOSSY_COBBLESTONE)));
    public static final Block STONE_BRICK_SLAB = register("stone_brick_slab", new SlabBlock(Block.Properties.ofFullCopy(STONE_BRICKS)));
    public static final Block MOSSY_STONE_BRICK_SLAB = register("mossy_stone_brick_slab", new SlabBlock(Block.Properties.ofFullCopy(MOSSY_STONE_BRICKS)));
    public static final Block BRICK_SLAB = register("brick_slab", new SlabBlock(Block.Properties.ofFullCopy(BRICKS)));
    public static final Block SANDSTONE_SLAB = register("sandstone_slab", new SlabBlock(Block.Properties.ofFullCopy(SANDSTONE)));
    public static final Block POLISHED_ANDESITE_SLAB = register("polished_andesite_slab", new SlabBlock(Block.Properties.ofFullCopy(POLISHED_ANDESITE)));
    public static final Block GRANITE_SLAB = register("granite_slab", new SlabBlock(Block.Properties.ofFullCopy(GRANITE)));
    public static final Block DEEPSLATE_BRICK_SLAB = register("deepslate_brick_slab", new SlabBlock(Block.Properties.ofFullCopy(DEEPSLATE_BRICKS)));
    public static final Block DEEPSLATE_TILE_SLAB = register("deepslate_tile_slab", new SlabBlock(Block.Properties.ofFullCopy(DEEPSLATE_TILES)));
    public static final Block QUARTZ_SLAB = register("quartz_slab", new SlabBlock(Block.Properties.ofFullCopy(QUARTZ_BLOCK)));
    public static final Block OAK_SLAB = register("oak_slab", new SlabBlock(Block.Properties.ofFullCopy(OAK_PLANKS)));
    public static final Block SPRUCE_SLAB = register("spruce_slab", new SlabBlock(Block.Properties.ofFullCopy(SPRUCE_PLANKS)));
    public static final Block BIRCH_SLAB = register("birch_slab", new SlabBlock(Block.Properties.ofFullCopy(BIRCH_PLANKS)));
    public static final Block DARK_OAK_SLAB = register("dark_oak_slab", new SlabBlock(Block.Properties.ofFullCopy(DARK_OAK_PLANKS)));
    /**
     * The game's standing sign also takes a wood type; here it is built from properties alone.
     */
    public static final Block OAK_SIGN = register("oak_sign", new StandingSignBlock(Block.Properties.of().color(0xA2834F).sound(SoundType.WOOD)));
    /**
     * The game makes a banner a BannerBlock with a dye colour; here it reuses the sign class and
     * so shares its 16-step rotation property.
     */
    public static final Block WHITE_BANNER = register("white_banner", new StandingSignBlock(Block.Properties.of().color(0xE9ECEC).sound(SoundType.WOOL)));

    private Blocks() {
    }

    private static <T extends Block> T register(String id, T block) {
        return BuiltInRegistries.BLOCK.register(new ResourceLocation("minecraft", id), block);
    }

    /** Loads this class, which registers every block. */
    public static void bootstrap() {
    }
}
