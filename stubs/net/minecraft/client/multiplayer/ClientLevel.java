// Stand-in for Minecraft's ClientLevel (not the game): the level as a map of non-air block
// states, with a game clock that each tick advances.
package net.minecraft.client.multiplayer;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class ClientLevel extends Level {
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private long gameTime;

    /** Positions compare by value, so a mutable one looks up as it is; setBlock copies the key it keeps. */
    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState s = blocks.get(pos);
        return s != null ? s : Blocks.AIR.defaultBlockState();
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        BlockPos key = pos.immutable();
        BlockState old = state.isAir() ? blocks.remove(key) : blocks.put(key, state);
        return old != state && !(old == null && state.isAir());
    }

    /** Every non-air block, by cell. */
    public Map<BlockPos, BlockState> blocks() {
        return Collections.unmodifiableMap(blocks);
    }

    @Override
    public long getGameTime() {
        return gameTime;
    }

    public void tick() {
        gameTime++;
    }
}
