// Stand-in for Minecraft's in-game Gui (not the game): chat and the message above the hotbar.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.network.chat.Component;

public class Gui {
    private final Minecraft minecraft;
    private final ChatComponent chat = new ChatComponent();
    private Component overlayMessage;
    private int overlayMessageTime;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public ChatComponent getChat() {
        return chat;
    }

    public void setOverlayMessage(Component message, boolean animate) {
        overlayMessage = message;
        overlayMessageTime = 60;
    }

    public Component getOverlayMessage() {
        return overlayMessageTime > 0 ? overlayMessage : null;
    }

    public void tick() {
        if (overlayMessageTime > 0) overlayMessageTime--;
    }

    /** Draws the in-game HUD; TODO drawing. */
    public void render(GuiGraphics g, float partialTick) {
    }
}
