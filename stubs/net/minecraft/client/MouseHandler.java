// Stand-in for Minecraft's MouseHandler (not the game): the window's pointer, as GLFW buttons.
// With a screen open it goes to the screen in GUI units; with none the pointer is grabbed, turns the
// player, and its buttons break, place and pick blocks.
package net.minecraft.client;

import net.minecraft.world.entity.player.Inventory;

import org.lwjgl.glfw.GLFW;

public class MouseHandler {
    private static final float DEGREES_PER_PIXEL = 0.15f;

    private final Minecraft minecraft;
    private double xpos;
    private double ypos;
    private int activeButton = -1;
    /** Read by the window's thread, which hides and recentres a grabbed pointer. */
    private volatile boolean mouseGrabbed;

    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    private double scale() {
        return minecraft.getWindow().getGuiScale();
    }

    public void onPress(int button, int action, int mods) {
        double x = xpos / scale(), y = ypos / scale();
        if (minecraft.screen != null) {
            if (action == GLFW.GLFW_PRESS) {
                activeButton = button;
                minecraft.screen.mouseClicked(x, y, button);
            } else {
                activeButton = -1;
                minecraft.screen.mouseReleased(x, y, button);
            }
            return;
        }
        if (action != GLFW.GLFW_PRESS) return;
        if (!mouseGrabbed) {
            // The click that takes the pointer back does nothing else.
            grabMouse();
        } else if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            minecraft.startAttack();
        } else if (button == GLFW.GLFW_MOUSE_BUTTON_RIGHT) {
            minecraft.startUseItem();
        } else if (button == GLFW.GLFW_MOUSE_BUTTON_MIDDLE) {
            minecraft.pickBlock();
        }
    }

    /** The pointer is at (x, y) in pixels; with a button held over a screen that is a drag. */
    public void onMove(double x, double y) {
        if (minecraft.screen != null && activeButton >= 0) {
            minecraft.screen.mouseDragged(x / scale(), y / scale(), activeButton, (x - xpos) / scale(), (y - ypos) / scale());
        }
        xpos = x;
        ypos = y;
    }

    /** A grabbed pointer moved by (dx, dy) pixels. */
    public void turnPlayer(double dx, double dy) {
        if (!mouseGrabbed || minecraft.screen != null || minecraft.player == null) return;
        minecraft.player.setYRot(minecraft.player.getYRot() + (float) dx * DEGREES_PER_PIXEL);
        minecraft.player.setXRot(minecraft.player.getXRot() + (float) dy * DEGREES_PER_PIXEL);
    }

    /** Positive delta is a scroll up; with no screen it moves the hotbar selection. */
    public void onScroll(double delta) {
        if (minecraft.screen != null) {
            minecraft.screen.mouseScrolled(xpos / scale(), ypos / scale(), 0, delta);
        } else if (minecraft.player != null && delta != 0) {
            Inventory inventory = minecraft.player.getInventory();
            inventory.selected = Math.floorMod(inventory.selected - (int) Math.signum(delta), Inventory.getSelectionSize());
        }
    }

    public double xpos() {
        return xpos;
    }

    public double ypos() {
        return ypos;
    }

    public void grabMouse() {
        mouseGrabbed = true;
    }

    public void releaseMouse() {
        mouseGrabbed = false;
    }

    public boolean isMouseGrabbed() {
        return mouseGrabbed;
    }
}
