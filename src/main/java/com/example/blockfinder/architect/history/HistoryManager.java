package com.example.blockfinder.architect.history;

import com.example.blockfinder.architect.model.VoxelVolume;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.world.level.block.state.BlockState;

/**
 * Undo and redo stacks of named voxel actions. pushAction only records: the caller has already
 * written the cells. Undo writes each delta's old state back, redo its new state.
 */
public class HistoryManager {
    private final Deque<VoxelAction> undoStack = new ArrayDeque<>();
    private final Deque<VoxelAction> redoStack = new ArrayDeque<>();

    public static class VoxelAction {
        private final String name;
        private final List<Delta> deltas = new ArrayList<>();

        public VoxelAction(String name) {
            this.name = name;
        }

        /** A delta that changes nothing is dropped, so an action that changes no cell stays empty. */
        public void addDelta(int x, int y, int z, BlockState oldState, BlockState newState) {
            if (normalize(oldState) != normalize(newState)) {
                deltas.add(new Delta(x, y, z, oldState, newState));
            }
        }

        public boolean isEmpty() {
            return deltas.isEmpty();
        }

        private static BlockState normalize(BlockState s) {
            return s == null || s.isAir() ? null : s;
        }
    }

    private record Delta(int x, int y, int z, BlockState oldState, BlockState newState) {
    }

    public void clear() {
        undoStack.clear();
        redoStack.clear();
    }

    public void pushAction(VoxelAction action) {
        if (action.isEmpty()) return;
        undoStack.push(action);
        redoStack.clear();
    }

    /** The name of the step undo would revert, or an empty string. */
    public String peekUndoName() {
        return undoStack.isEmpty() ? "" : undoStack.peek().name;
    }

    public String peekRedoName() {
        return redoStack.isEmpty() ? "" : redoStack.peek().name;
    }

    public boolean undo(VoxelVolume volume) {
        if (undoStack.isEmpty()) return false;
        VoxelAction action = undoStack.pop();
        // Reverse order, so a cell written twice in one action ends at its first old state.
        for (int i = action.deltas.size() - 1; i >= 0; i--) {
            Delta d = action.deltas.get(i);
            volume.setBlock(d.x, d.y, d.z, d.oldState);
        }
        redoStack.push(action);
        return true;
    }

    public boolean redo(VoxelVolume volume) {
        if (redoStack.isEmpty()) return false;
        VoxelAction action = redoStack.pop();
        for (Delta d : action.deltas) {
            volume.setBlock(d.x, d.y, d.z, d.newState);
        }
        undoStack.push(action);
        return true;
    }
}
