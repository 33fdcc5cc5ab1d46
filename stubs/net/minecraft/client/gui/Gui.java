// Stand-in for Minecraft's in-game Gui (not the game): the HUD drawn over the level (crosshair,
// hotbar, chat and the message above the hotbar).
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class Gui {
    private final Minecraft minecraft;
    private final ChatComponent chat;
    private Component overlayMessage;
    private int overlayMessageTime;
    private int tickCount;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
        this.chat = new ChatComponent(minecraft);
    }

    public ChatComponent getChat() {
        return chat;
    }

    /**
     * The animate flag is ignored in this stub; in Minecraft it makes the overlay message cycle
     * through colours while it is shown.
     */
    public void setOverlayMessage(Component message, boolean animate) {
        overlayMessage = message;
        overlayMessageTime = 60;
    }

    public int getGuiTicks() {
        return tickCount;
    }

    public void tick() {
        tickCount++;
        if (overlayMessageTime > 0) overlayMessageTime--;
    }

    /** Draws the in-game HUD. */
    public void render(GuiGraphics g, float partialTick) {
        int w = g.guiWidth(), h = g.guiHeight();
        int cx = w / 2, cy = h / 2;
        g.fill(cx - 4, cy, cx + 5, cy + 1, 0xE0FFFFFF);
        g.fill(cx, cy - 4, cx + 1, cy + 5, 0xE0FFFFFF);

        if (minecraft.player != null) {
            Inventory inv = minecraft.player.getInventory();
            int x0 = cx - 91, y0 = h - 22;
            g.fill(x0, y0, x0 + 182, y0 + 22, 0x90000000);
            g.renderOutline(x0, y0, 182, 22, 0xFF5A5A5A);
            for (int i = 0; i < Inventory.getSelectionSize(); i++) {
                int sx = x0 + 1 + i * 20;
                g.renderOutline(sx + 1, y0 + 1, 18, 20, 0x40FFFFFF);
                ItemStack stack = inv.getItem(i);
                g.renderFakeItem(stack, sx + 2, y0 + 3);
                if (stack.getCount() > 1) {
                    String n = String.valueOf(stack.getCount());
                    g.drawString(minecraft.font, n, sx + 19 - minecraft.font.width(n), y0 + 12, 0xFFFFFFFF, true);
                }
            }
            int sel = x0 - 1 + inv.selected * 20;
            g.renderOutline(sel, y0 - 1, 24, 24, 0xFFFFFFFF);
            g.renderOutline(sel + 1, y0, 22, 22, 0xFF808080);
        }

        chat.render(g, tickCount, 0, 0);

        if (overlayMessageTime > 0 && overlayMessage != null) {
            int alpha = Math.min(255, (int) ((overlayMessageTime - partialTick) * 255f / 20f));
            if (alpha > 8) g.drawCenteredString(minecraft.font, overlayMessage.getString(), cx, h - 72, alpha << 24 | 0xFFFFFF);
        }
    }
}
