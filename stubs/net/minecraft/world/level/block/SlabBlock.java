// Stand-in for Minecraft's SlabBlock (not the game): bottom, top or double.
package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.block.state.properties.SlabType;

public class SlabBlock extends Block {
    public SlabBlock(Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(BlockStateProperties.SLAB_TYPE, SlabType.BOTTOM));
    }

    @Override
    protected List<Property<?>> stateProperties() {
        return List.of(BlockStateProperties.SLAB_TYPE);
    }

    /** Only a double slab fills its cell. */
    @Override
    public boolean useShapeForLightOcclusion(BlockState state) {
        return state.getValue(BlockStateProperties.SLAB_TYPE) != SlabType.DOUBLE;
    }
}
