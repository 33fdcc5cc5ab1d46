/*
 * Draws a flat tool button with a centred glyph and sends left and right clicks to separate
 * callbacks. Hover is computed from raw mouse coordinates by isPhysicallyHovered, rather than from
 * vanilla hover or focus, and it drives the background, border, text colour and tooltip.
 * setIconGlyph and the setMessage override keep the drawn glyph and the widget message in step.
 * Tooltips come from one of three sources. They are drawn inside renderWidget, or, when
 * deferTooltip is set, left to the caller to draw later through renderDeferredTooltip so they sit
 * above neighbouring widgets.
 */
package com.example.blockfinder.architect.ui;

import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/**
 * Flat CAD-style button widget.
 *
 * Supports three colour states:
 *   - Inactive/idle:  semi-transparent dark tile
 *   - Hovered:        lightened tile
 *   - Active (selected): blue accent tint (#3B82F6)
 *
 * Optional "has sub-menu" triangle drawn at bottom-right when hasSubMenu=true.
 */
public class CadIconButton extends AbstractWidget {

    public interface OnPress { void onPress(CadIconButton button); }

    private final OnPress onPress;
    /**
     * When null, right clicks are not consumed and pass on to other handlers.
     */
    private OnPress  onRightClick;
    private String   iconGlyph;
    private Component tooltipComponent;
    /**
     * When null or empty, and no dynamic supplier is set, the single tooltipComponent is used
     * instead.
     */
    private List<Component> multiLineTooltip = null;
    /** Optional supplier evaluated each frame to generate tooltip lines dynamically. */
    private Supplier<List<Component>> dynamicTooltipSupplier = null;

    private boolean activeState    = false;  // colour-active (selected tool)
    private boolean hasSubMenu     = false;  // draw sub-menu triangle at bottom-right
    /**
     * In flat mode the idle state draws no background or outline at all, so whatever is behind the
     * button shows through.
     */
    private boolean flatInCapsule = false; // no opaque background; only active/hover tints are drawn
    /** When true, {@link #renderWidget} skips its own tooltip — caller draws it on top. */
    private boolean deferTooltip = false;
    /** If non-zero, overrides the default idle icon text colour. Active state still uses its own accent. */
    private int      customTextColor = 0;

    public CadIconButton(int x, int y, int width, int height,
                         String iconGlyph, Component tooltip, OnPress onPress) {
        super(x, y, width, height, Component.literal(iconGlyph));
        this.iconGlyph        = iconGlyph;
        this.tooltipComponent = tooltip;
        this.onPress          = onPress;
    }

    // ── Setters ──────────────────────────────────────────────────────────────

    public void setTooltipComponent(Component tooltip) {
        this.tooltipComponent = tooltip;
        // Clearing the list lets the new single component show, because the list takes priority
        // over it in renderTooltipNow.
        this.multiLineTooltip = null;
    }

    public void setTooltip(Component... lines) {
        // Arrays.asList gives a fixed-size list backed by the varargs array.
        this.multiLineTooltip = Arrays.asList(lines);
    }

    public void setTooltip(List<Component> lines) {
        this.multiLineTooltip = lines;
    }

    public void setDynamicTooltip(Supplier<List<Component>> supplier) {
        // While set, the supplier replaces both static tooltip forms; setting null restores them.
        this.dynamicTooltipSupplier = supplier;
    }

    public void setOnRightClick(OnPress onRightClick) {
        this.onRightClick = onRightClick;
    }

    public void setIconGlyph(String glyph) {
        this.iconGlyph = glyph;
        // This calls super.setMessage directly, since the override would reassign iconGlyph from
        // the message text again.
        super.setMessage(Component.literal(glyph));
    }

    @Override
    public void setMessage(Component message) {
        super.setMessage(message);
        this.iconGlyph = message.getString(); // keep the drawn glyph in sync with the message
    }

    public void setActiveState(boolean active)  { this.activeState  = active; }
    public boolean isActiveState()              { return activeState; }
    public void setHasSubMenu(boolean hasSubMenu){ this.hasSubMenu   = hasSubMenu; }
    /** Draws without an opaque background; only active/hover tints and outlines. */
    public void setFlatInCapsule(boolean flat)  { this.flatInCapsule = flat; }
    public void setDeferTooltip(boolean defer)   { this.deferTooltip = defer; }
    public void setCustomTextColor(int c)       { this.customTextColor = c; }

    // ── Hover helper independent of vanilla focus/hover state ─────────────────
    public boolean isPhysicallyHovered(double mouseX, double mouseY) {
        // Bounds are half-open: with x=10 and width=20 the button is hovered for 10 ≤ mouseX < 30.
        // An invisible button is never hovered.
        return this.visible && mouseX >= this.getX() && mouseX < this.getX() + this.width 
                            && mouseY >= this.getY() && mouseY < this.getY() + this.height;
    }

    /**
     * The button never reports focus, so vanilla focus tracking cannot mark it focused.
     */
    @Override
    public boolean isFocused() { return false; }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // A disabled or hidden button returns false so the click can reach other widgets.
        if (!this.active || !this.visible) return false;
        if (isPhysicallyHovered(mouseX, mouseY)) {
            // Button 0 is the left mouse button and 1 the right. Any other button, or a missing
            // callback, returns false. Returning true marks the click as handled.
            if (button == 0 && this.onPress != null) {
                this.playDownSound(Minecraft.getInstance().getSoundManager());
                this.onPress.onPress(this);
                return true;
            } else if (button == 1 && this.onRightClick != null) {
                this.playDownSound(Minecraft.getInstance().getSoundManager());
                this.onRightClick.onPress(this);
                return true;
            }
        }
        return false;
    }

    // ── Rendering ─────────────────────────────────────────────────────────────

    @Override
    public void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        boolean physicallyHovered = this.isPhysicallyHovered(mouseX, mouseY);

        if (this.flatInCapsule) {
            if (activeState) {
                // Flat mode shows only two states: a translucent accent fill with outline when
                // active, or a dark fill with grey outline when hovered.
                guiGraphics.fill(getX(), getY(), getX() + width, getY() + height, 0x443B82F6);
                guiGraphics.renderOutline(getX(), getY(), width, height, 0xFF3B82F6);
            } else if (physicallyHovered) {
                guiGraphics.fill(getX(), getY(), getX() + width, getY() + height, 0xEA222836);
                guiGraphics.renderOutline(getX(), getY(), width, height, 0xFF4B5568);
            }
        } else {
            // Background fill
            int bgColor;
            // Active wins over hover, so a selected button keeps its accent while the mouse is
            // over it.
            if (activeState)          bgColor = 0x443B82F6;
            else if (physicallyHovered) bgColor = 0xFF2D323E;
            else                      bgColor = 0xF01E2129;
            guiGraphics.fill(getX(), getY(), getX() + width, getY() + height, bgColor);

            // 1-px border
            int borderColor;
            if (activeState)          borderColor = 0xFF3B82F6;
            else if (physicallyHovered) borderColor = 0xFF4B5568;
            else                      borderColor = 0xFF2F3440;
            guiGraphics.renderOutline(getX(), getY(), width, height, borderColor);
        }

        // Active accent: 2px left stripe
        if (activeState) {
            // The stripe is drawn after the border, so it covers the border's left edge.
            guiGraphics.fill(getX(), getY(), getX() + 2, getY() + height, 0xFF3B82F6);
        }

        // Icon glyph — scale down to fit when the glyph is wider than the button
        String icon = (iconGlyph != null)
                ? iconGlyph
                : getMessage().getString();
        Font font = Minecraft.getInstance().font;
        int textColor;
        // Text colour priority is active accent first, then the custom colour, then the hover or
        // idle grey.
        if (activeState)               textColor = 0xFF93C5FD;
        else if (customTextColor != 0) textColor = customTextColor;
        else                           textColor = physicallyHovered ? 0xFFE2E8F0 : 0xFF848E9F;
        // Scale factor is clamped to at least 0.65
        int rawW = font.width(icon);
        // Example: for width 16 and a glyph 20 px wide, 20 > 13, so scale = max(0.65, 12/20 = 0.6)
        // = 0.65, scaledW = 13 and the text starts 1.5 px in. A 14 px glyph gives 12/14 ≈ 0.857.
        float scale = rawW > width - 3
            ? Math.max(0.65f, (float)(width - 4) / rawW)
            : 1.0f;
        float scaledW = rawW * scale;
        float textX = getX() + (width - scaledW) / 2.0f;
        // 8f is the text height used for vertical centring, scaled with the glyph.
        float textY = getY() + (height - 8f * scale) / 2.0f;
        // Scaled text goes through the pose stack because drawString takes int coordinates; push
        // and pop keep the scale from leaking into later drawing. The unscaled path truncates the
        // float position.
        if (scale < 0.99f) {
            guiGraphics.pose().pushPose();
            guiGraphics.pose().translate(textX, textY, 0);
            guiGraphics.pose().scale(scale, scale, 1f);
            guiGraphics.drawString(font, icon, 0, 0, textColor, false);
            guiGraphics.pose().popPose();
        } else {
            guiGraphics.drawString(font, icon,
                    (int) textX, (int) textY, textColor, false);
        }

        // Sub-menu triangle at bottom-right
        if (hasSubMenu) {
            int triColor = activeState ? 0xFF06B6D4 : 0xFF7A8599;
            // Example: with x=0, y=0 and a 20×20 button, rx=18 and by=18, giving 3, 2 and 1 pixel
            // rows at y 18, 17 and 16 that form a corner triangle.
            int rx = getX() + width  - 2;
            int by = getY() + height - 2;
            // Tiny 3-px triangle
            guiGraphics.fill(rx-2, by,   rx+1, by+1, triColor);
            guiGraphics.fill(rx-1, by-1, rx+1, by,   triColor);
            guiGraphics.fill(rx,   by-2, rx+1, by-1, triColor);
        }

        // With deferTooltip set, no tooltip appears unless the caller invokes
        // renderDeferredTooltip after drawing the other widgets.
        if (!deferTooltip && physicallyHovered) {
            renderTooltipNow(guiGraphics, font, mouseX, mouseY);
        }
    }

    /**
     * Draws a tooltip on top of other widgets. Returns true if a tooltip was drawn.
     */
    public boolean renderDeferredTooltip(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // The hover check happens here, so a caller can call this on every button each frame and
        // stop at the first one that returns true.
        if (!this.isPhysicallyHovered(mouseX, mouseY)) return false;
        Font font = Minecraft.getInstance().font;
        return renderTooltipNow(guiGraphics, font, mouseX, mouseY);
    }

    private boolean renderTooltipNow(GuiGraphics guiGraphics, Font font, int mouseX, int mouseY) {
        // Priority is supplier, then list, then single component. If a supplier is set but returns
        // null or an empty list, this returns false without consulting the static tooltips.
        if (dynamicTooltipSupplier != null) {
            List<Component> lines = dynamicTooltipSupplier.get();
            if (lines != null && !lines.isEmpty()) {
                guiGraphics.renderComponentTooltip(font, lines, mouseX, mouseY);
                return true;
            }
        } else if (multiLineTooltip != null && !multiLineTooltip.isEmpty()) {
            guiGraphics.renderComponentTooltip(font, multiLineTooltip, mouseX, mouseY);
            return true;
        } else if (tooltipComponent != null) {
            guiGraphics.renderTooltip(font, tooltipComponent, mouseX, mouseY);
            return true;
        }
        return false;
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        // mouseClicked is overridden without calling super, so this runs only when onClick is
        // invoked directly, and it plays no sound.
        if (onPress != null) onPress.onPress(this);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput narrationElementOutput) {
        // Narration uses the widget message, which holds the glyph.
        this.defaultButtonNarrationText(narrationElementOutput);
    }
}
