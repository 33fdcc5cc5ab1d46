// Stand-in for Minecraft's RotatedPillarBlock (not the game): logs and pillars along an axis.
package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;

public class RotatedPillarBlock extends Block {
    public RotatedPillarBlock(Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(BlockStateProperties.AXIS, Direction.Axis.Y));
    }

    @Override
    protected List<Property<?>> stateProperties() {
        return List.of(BlockStateProperties.AXIS);
    }
}
