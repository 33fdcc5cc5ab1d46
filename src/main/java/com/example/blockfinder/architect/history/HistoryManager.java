package com.example.blockfinder.architect.history;

import com.example.blockfinder.architect.model.VoxelVolume;

import net.minecraft.world.level.block.state.BlockState;

// Placeholder: issue 3 writes the history.
public class HistoryManager {
    public static class VoxelAction {
        public VoxelAction(String name) { }
        public void addDelta(int x, int y, int z, BlockState oldState, BlockState newState) { }
        public boolean isEmpty() { return true; }
    }

    public void clear() { }
    public void pushAction(VoxelAction action) { }
    public String peekUndoName() { return ""; }
    public boolean undo(VoxelVolume volume) { return false; }
    public String peekRedoName() { return ""; }
    public boolean redo(VoxelVolume volume) { return false; }
}
