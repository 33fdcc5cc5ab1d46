// Stand-in for Minecraft's Level (not the game): block states by cell and the game clock.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Level implements BlockGetter {
    @Override
    public abstract BlockState getBlockState(BlockPos pos);

    /** Writes a state; flags are accepted for the game's signature and ignored. */
    public abstract boolean setBlock(BlockPos pos, BlockState state, int flags);

    public abstract long getGameTime();
}
