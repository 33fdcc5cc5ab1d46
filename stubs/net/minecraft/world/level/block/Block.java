// Stand-in for Minecraft's Block (not the game): a registered block kind with its states, a flat
// colour for the stand-in's drawing, its sounds and whether it fills its cell.
package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;

public class Block implements ItemLike {
    private final Properties properties;
    protected final StateDefinition stateDefinition;
    private BlockState defaultState;
    private Item item;

    public Block(Properties properties) {
        this.properties = properties;
        this.stateDefinition = new StateDefinition(this, stateProperties());
        this.defaultState = stateDefinition.any();
    }

    /** The state properties of this kind of block; none for a plain cube. */
    protected List<Property<?>> stateProperties() {
        return List.of();
    }

    protected final void registerDefaultState(BlockState state) {
        this.defaultState = state;
    }

    public final BlockState defaultBlockState() {
        return defaultState;
    }

    public StateDefinition getStateDefinition() {
        return stateDefinition;
    }

    public String getDescriptionId() {
        return "block." + BuiltInRegistries.BLOCK.getKey(this).toString().replace(':', '.');
    }

    public MutableComponent getName() {
        return Component.translatable(getDescriptionId());
    }

    @Override
    public Item asItem() {
        // The game's block caches the item registered for it; this stub instead makes its own
        // BlockItem on the first call and keeps it.
        if (item == null) {
            item = new BlockItem(this);
        }
        return item;
    }

    /** The flat 0xRRGGBB colour the stand-in draws this block with. */
    public int getColor() {
        return properties.color;
    }

    public SoundType getSoundType() {
        return properties.sound;
    }

    public boolean isAir() {
        return properties.air;
    }

    public boolean canOcclude() {
        return properties.occludes;
    }

    public RenderShape getRenderShape(BlockState state) {
        return properties.air ? RenderShape.INVISIBLE : RenderShape.MODEL;
    }

    public boolean useShapeForLightOcclusion(BlockState state) {
        return false;
    }

    /** True when the state is an opaque full cube. */
    public boolean isSolidRender(BlockState state) {
        // The game tests whether the state's occlusion shape is a full block; this stub decides
        // from these two flags alone.
        return canOcclude() && !useShapeForLightOcclusion(state);
    }

    /** Turns every facing, axis and 16-step rotation the state has. */
    public BlockState rotate(BlockState state, Rotation rotation) {
        // The game's base block returns the state unchanged and leaves turning to its subclasses;
        // this stub turns facing, axis and 16-step rotation here for every block.
        BlockState s = state;
        if (s.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
            s = s.setValue(BlockStateProperties.HORIZONTAL_FACING, rotation.rotate(s.getValue(BlockStateProperties.HORIZONTAL_FACING)));
        }
        if (s.hasProperty(BlockStateProperties.FACING)) {
            s = s.setValue(BlockStateProperties.FACING, rotation.rotate(s.getValue(BlockStateProperties.FACING)));
        }
        if (s.hasProperty(BlockStateProperties.AXIS) && (rotation == Rotation.CLOCKWISE_90 || rotation == Rotation.COUNTERCLOCKWISE_90)) {
            Direction.Axis axis = s.getValue(BlockStateProperties.AXIS);
            if (axis != Direction.Axis.Y) {
                s = s.setValue(BlockStateProperties.AXIS, axis == Direction.Axis.X ? Direction.Axis.Z : Direction.Axis.X);
            }
        }
        if (s.hasProperty(BlockStateProperties.ROTATION_16)) {
            s = s.setValue(BlockStateProperties.ROTATION_16, rotation.rotate(s.getValue(BlockStateProperties.ROTATION_16), 16));
        }
        return s;
    }

    @Override
    public String toString() {
        return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}";
    }

    public static class Properties {
        private int color = 0x7F7F7F;
        private SoundType sound = SoundType.STONE;
        private boolean occludes = true;
        private boolean air;

        public static Properties of() {
            return new Properties();
        }

        /** A new copy of the block's properties: StandingSignBlock changes those it is given. */
        public static Properties ofFullCopy(Block block) {
            Properties from = block.properties, copy = new Properties();
            copy.color = from.color;
            copy.sound = from.sound;
            copy.occludes = from.occludes;
            copy.air = from.air;
            return copy;
        }

        public Properties color(int rgb) {
            this.color = rgb;
            return this;
        }

        public Properties sound(SoundType sound) {
            this.sound = sound;
            return this;
        }

        public Properties noOcclusion() {
            this.occludes = false;
            return this;
        }

        public Properties air() {
            this.air = true;
            this.occludes = false;
            return this;
        }
    }
}
