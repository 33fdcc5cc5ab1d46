package com.example.blockfinder.screen;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

// Placeholder: issue 5 writes the Palette Studio.
public class BlockFinderScreen extends Screen {
    public BlockFinderScreen() {
        super(Component.translatable("gui.blockfinder.palette_studio.title"));
    }
}
