// Stand-in for Minecraft's ChatComponent (not the game): the chat lines, newest last, each with the
// GUI tick it came in; the HUD shows those of the last 10 seconds.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class ChatComponent {
    private static final int SHOWN_TICKS = 200;
    private static final int MAX_LINES = 10;

    private final Minecraft minecraft;
    private final List<Component> messages = new ArrayList<>();
    private final List<Integer> addedTimes = new ArrayList<>();

    public ChatComponent(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void addMessage(Component message) {
        messages.add(message);
        addedTimes.add(minecraft.gui.getGuiTicks());
        System.out.println("[CHAT] " + message.getString());
    }

    public List<Component> getMessages() {
        return messages;
    }

    /** The recent lines above the hotbar, newest at the bottom, fading out in their last second. */
    public void render(GuiGraphics g, int tickCount, int mouseX, int mouseY) {
        int bottom = g.guiHeight() - 40;
        for (int i = messages.size() - 1, row = 0; i >= 0 && row < MAX_LINES; i--, row++) {
            int age = tickCount - addedTimes.get(i);
            if (age >= SHOWN_TICKS) break;
            int alpha = Math.min(255, (SHOWN_TICKS - age) * 255 / 20);
            int y = bottom - row * 9;
            g.fill(0, y - 9, 320, y, alpha / 2 << 24);
            g.drawString(minecraft.font, messages.get(i).getString(), 2, y - 8, alpha << 24 | 0xFFFFFF, true);
        }
    }
}
