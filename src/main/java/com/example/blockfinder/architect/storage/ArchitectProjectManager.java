package com.example.blockfinder.architect.storage;

import com.example.blockfinder.architect.model.VoxelVolume;

// Placeholder: issue 6 writes the storage.
public class ArchitectProjectManager {
    public static void autoSave(VoxelVolume volume) { }
}
