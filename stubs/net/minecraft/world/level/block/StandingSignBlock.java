// Stand-in for Minecraft's standing signs and banners (not the game): a 16-step rotation, drawn
// by a block-entity renderer rather than a block model.
package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;

public class StandingSignBlock extends Block {
    public StandingSignBlock(Properties properties) {
        super(properties.noOcclusion());
    }

    @Override
    protected List<Property<?>> stateProperties() {
        return List.of(BlockStateProperties.ROTATION_16);
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }
}
