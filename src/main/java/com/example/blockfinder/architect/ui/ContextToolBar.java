/*
 * Builds and draws a horizontal strip of pill buttons whose contents depend on the active tool
 * and, for the select tool, on whether a selection exists. Each call to render rebuilds the item
 * list from the managers passed in, measures every pill, centres the bar, assigns positions and
 * then paints. mouseClicked and renderDeferredTooltip hit-test against the positions left by the
 * latest render, so they act on what was last drawn. Button lambdas change ToolManager,
 * CadSelectionManager or BlockOrientationManager state, play a tick sound, and report back through
 * HostCallbacks toasts or flyout requests.
 */
package com.example.blockfinder.architect.ui;

import com.example.blockfinder.architect.engine.StudioSoundEngine;
import com.example.blockfinder.architect.history.HistoryManager;
import com.example.blockfinder.architect.model.VoxelVolume;
import com.example.blockfinder.architect.selection.CadSelectionManager;
import com.example.blockfinder.architect.tools.BlockOrientationManager;
import com.example.blockfinder.architect.tools.PrimitiveGenerator;
import com.example.blockfinder.architect.tools.ToolManager;
import com.example.blockfinder.architect.tools.VoxelTool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Context pill bar showing options for the active tool.
 */
public class ContextToolBar {
    /**
     * Bar height in GUI pixels. Pills are 14 tall and placed at barY + 1, which leaves one pixel
     * above and below. Flyout anchors sit 2 pixels below barY + BAR_HEIGHT.
     */
    public static final int BAR_HEIGHT = 16;

    /**
     * Scale for label text. Layout in rebuild and centring in render both multiply font.width by
     * it, so a label 50 pixels wide at full size takes ceil(38.0) = 38 pixels.
     */
    private static final float TEXT_SCALE = 0.76F;

    /**
     * Implemented by the owning screen. The bar never draws toasts or flyouts itself; it only
     * passes a message and ARGB colour, or an anchor point in screen coordinates just under the
     * bar.
     */
    public interface HostCallbacks {
        void onShowToast(String message, int color);
        void onOpenColorModeFlyout(int anchorX, int anchorY);
        void onOpenSelectModeFlyout(int anchorX, int anchorY);
        void onOpenPrimitiveFlyout(int anchorX, int anchorY);

        /** Called after the primitive type was cycled. */
        void onPrimitiveTypeChanged();
    }

    /**
     * One entry in the bar. Dividers and titles are label-only, so clicks pass over them; buttons
     * carry up to two click handlers, and either one may be null.
     */
    private static class PillItem {
        final String label;
        final List<Component> tooltip;
        final boolean active;
        /**
         * Zero means no custom colour. A non-zero value overrides the text colour and, for an
         * active pill, the outline colour.
         */
        final int customColor;
        final boolean isDivider;
        final boolean isLabelOnly;
        final Runnable onLeftClick;
        final Runnable onRightClick;

        /**
         * Layout box, filled in by the last pass of rebuild; zero until then.
         */
        int x, y, w, h;

        PillItem(String label, List<Component> tooltip, boolean active, int customColor,
                 boolean isDivider, boolean isLabelOnly, Runnable onLeftClick, Runnable onRightClick) {
            this.label = label;
            this.tooltip = tooltip;
            this.active = active;
            this.customColor = customColor;
            this.isDivider = isDivider;
            this.isLabelOnly = isLabelOnly;
            this.onLeftClick = onLeftClick;
            this.onRightClick = onRightClick;
        }

        /**
         * Flagged both divider and label-only, so clicks and tooltips skip it and layout gives it
         * a width of 1.
         */
        static PillItem divider() {
            return new PillItem("", Collections.emptyList(), false, 0, true, true, null, null);
        }

        /**
         * Label-only heading in a fixed light blue, with an empty tooltip, so the tooltip loop
         * skips it.
         */
        static PillItem title(String label) {
            return new PillItem(label, Collections.emptyList(), false, 0xFF93C5FD, false, true, null, null);
        }

        static PillItem button(String label, List<Component> tooltip, boolean active, int customColor,
                             Runnable onLeftClick, Runnable onRightClick) {
            return new PillItem(label, tooltip, active, customColor, false, false, onLeftClick, onRightClick);
        }
    }

    /**
     * Cleared and refilled on every render; clicks and tooltips read the list as the last render
     * left it.
     */
    private final List<PillItem> items = new ArrayList<>();
    private int barX, barY;
    /**
     * barH stays at BAR_HEIGHT. barW is 0 until the first rebuild, which keeps isHovered false
     * before anything is drawn.
     */
    private int barW, barH = BAR_HEIGHT;

    /**
     * barY starts at 23 but rebuild overwrites it with the topY passed to render.
     */
    public ContextToolBar() {
        this.barX = 0;
        this.barY = 23;
        this.barW = 0;
    }

    public int getBarX() { return barX; }
    public int getBarY() { return barY; }
    public int getBarW() { return barW; }
    public int getBarH() { return barH; }

    /**
     * Half-open bounds on both axes, so a point at barX + barW is outside. The barW > 0 test gives
     * false before any layout.
     */
    public boolean isHovered(double mouseX, double mouseY) {
        return barW > 0 && mouseX >= barX && mouseX < barX + barW
            && mouseY >= barY && mouseY < barY + barH;
    }

    /**
     * Fills items for the active tool, then measures and positions them. The lambdas created here
     * read barX, barY and barW from fields when clicked, so they use the layout from the latest
     * render, not the values at creation time.
     */
    private void rebuild(int screenWidth, int topY, Font font, ToolManager toolManager,
                         CadSelectionManager selectionManager, VoxelVolume volume,
                         HistoryManager historyManager,
                         BlockState activeBlockState, List<BlockState> activePaletteStates,
                         HostCallbacks callbacks) {
        items.clear();
        this.barY = topY;
        // Below 580 pixels of screen width most pills drop their text and keep only the icon, e.g.
        // "🖌" instead of "🖌 " plus the brush name.
        boolean compact = screenWidth < 580;

        VoxelTool tool = toolManager.getActiveTool();
        // One case per tool. Tools that reach default add no items, and render then returns before
        // drawing anything.
        switch (tool) {
            case SELECT -> {
                // With a selection, the bar shows editing actions on it; the break at the end
                // leaves the switch so the select-mode list below is not added as well.
                if (selectionManager.hasSelection()) {
                    // Selection-mode pill. Both mouse buttons open the same flyout, anchored at
                    // the bar's left edge 2 pixels below it.
                    items.add(PillItem.button(selectionManager.getSelectMode().icon,
                        List.of(
                            Component.literal("§6" + I18n.get("architect.cad.selection_mode")),
                            Component.literal("§b" + selectionManager.getSelectMode().getLabel())),
                        true, 0,
                        () -> callbacks.onOpenSelectModeFlyout(barX, barY + barH + 2),
                        () -> callbacks.onOpenSelectModeFlyout(barX, barY + barH + 2)));
                    items.add(PillItem.divider());
                    // Six nudge buttons, each moving the selection one block along a single axis
                    // through addMoveBtn.
                    addMoveBtn("X-", -1, 0, 0, selectionManager, volume);
                    addMoveBtn("X+", 1, 0, 0, selectionManager, volume);
                    addMoveBtn("Y+", 0, 1, 0, selectionManager, volume);
                    addMoveBtn("Y-", 0, -1, 0, selectionManager, volume);
                    addMoveBtn("Z-", 0, 0, -1, selectionManager, volume);
                    addMoveBtn("Z+", 0, 0, 1, selectionManager, volume);
                    items.add(PillItem.divider());
                    // Rotate and flip act on the selection in place through selectionManager with
                    // the volume, then give sound feedback.
                    items.add(PillItem.button("↻90",
                        List.of(Component.literal(I18n.get("architect.context.rotate_sel"))),
                        false, 0, () -> { selectionManager.rotateY(true, volume); StudioSoundEngine.playTick(1.25f, 0.25f); }, null));
                    items.add(PillItem.button("⇄X",
                        List.of(Component.literal(I18n.get("architect.context.flip_x"))),
                        false, 0, () -> { selectionManager.flip(Direction.Axis.X, volume); StudioSoundEngine.playTick(1.15f, 0.25f); }, null));
                    items.add(PillItem.button("⇅Z",
                        List.of(Component.literal(I18n.get("architect.context.flip_z"))),
                        false, 0, () -> { selectionManager.flip(Direction.Axis.Z, volume); StudioSoundEngine.playTick(1.15f, 0.25f); }, null));
                    items.add(PillItem.divider());
                    // Fixed from barY now, which rebuild has already set to topY. barW is not
                    // known yet, so the flyout x is worked out inside the lambda at click time.
                    int flyoutY = barY + BAR_HEIGHT + 2;
                    // Left click paints the selection's surface with the brush colour mode and
                    // palette and shows a toast only when at least one block changed. Right click
                    // opens the colour-mode flyout at max(30, barX + barW / 2 - 40): for barX 200
                    // and barW 300 that is 310, and for barX 28 and barW 40 the clamp gives 30.
                    items.add(PillItem.button(compact ? "🎨" : "🎨 " + I18n.get("architect.context.paint_sel"),
                        List.of(Component.literal("§6" + I18n.get("architect.context.paint_sel_title")),
                            Component.literal("§b" + I18n.get("architect.color.mode.active",
                                toolManager.getBrushColorMode().getLabel())),
                            Component.literal("§e" + I18n.get("architect.context.paint_sel_hint"))),
                        false, 0xFFF59E0B,
                        () -> {
                            int changed = selectionManager.paintSelectedSurface(
                                toolManager, activeBlockState, activePaletteStates, volume, historyManager);
                            if (changed > 0) {
                                callbacks.onShowToast(
                                    "🎨 " + I18n.get("architect.context.paint_sel_toast", changed),
                                    0xFFF59E0B);
                            }
                        },
                        () -> callbacks.onOpenColorModeFlyout(
                            Math.max(30, barX + barW / 2 - 40), flyoutY)));
                    items.add(PillItem.button(compact ? "⧉" : I18n.get("architect.cad.duplicate"),
                        List.of(Component.literal(I18n.get("architect.cad.duplicate") + " [Ctrl+D]")),
                        false, 0, () -> { selectionManager.duplicate(volume, historyManager); StudioSoundEngine.playTick(1.3f, 0.28f); }, null));
                    // Commit is always drawn active, with a green outline from its custom colour.
                    items.add(PillItem.button(compact ? "✓" : I18n.get("architect.cad.commit"),
                        List.of(Component.literal(I18n.get("architect.cad.commit") + " [Enter]")),
                        true, 0xFF22C55E, () -> selectionManager.commit(volume, historyManager), null));
                    items.add(PillItem.button("🗑",
                        List.of(Component.literal(I18n.get("architect.cad.delete") + " [Del]")),
                        false, 0xFFEF4444, () -> selectionManager.deleteSelected(volume, historyManager), null));
                    items.add(PillItem.button("✕",
                        List.of(Component.literal(I18n.get("architect.gui.cancel_btn") + " [Esc]")),
                        false, 0xFF848E9F, () -> { selectionManager.clearSelection(volume, historyManager); StudioSoundEngine.playTick(0.9f, 0.22f); }, null));
                    break;
                }
                // Without a selection, the bar shows a title and then one pill per select mode, in
                // enum order, with the current mode highlighted.
                items.add(PillItem.title(compact ? "↖" : "↖ " + I18n.get("architect.tool.select")));
                items.add(PillItem.divider());
                for (CadSelectionManager.SelectMode m : CadSelectionManager.SelectMode.values()) {
                    boolean isAct = selectionManager.getSelectMode() == m;
                    String lbl = compact ? m.icon : m.icon + " " + m.getLabel();
                    // Clicking a mode sets it, ticks and toasts it. The bar redraws with the new
                    // highlight on the next render.
                    items.add(PillItem.button(lbl, List.of(Component.literal("§b" + m.getLabel())), isAct, 0,
                        () -> { selectionManager.setSelectMode(m); StudioSoundEngine.playTick(1.2f, 0.22f); callbacks.onShowToast(m.icon + " " + m.getLabel(), 0xFF06B6D4); }, null));
                }
            }
            // Pencil shows block orientation, then colour mode and the mask toggle.
            case PENCIL -> {
                items.add(PillItem.title(compact ? "✏" : "✏ " + I18n.get("architect.tool.pencil")));
                items.add(PillItem.divider());
                addOrientationControl(compact, activeBlockState, callbacks);
                items.add(PillItem.divider());
                addColorModeControl(compact, toolManager, callbacks);
                addMaskControl(compact, toolManager, callbacks);
            }
            case LINE -> {
                items.add(PillItem.title(compact ? "╱" : "╱ " + I18n.get("architect.tool.line")));
                items.add(PillItem.divider());
                addColorModeControl(compact, toolManager, callbacks);
                addMaskControl(compact, toolManager, callbacks);
            }
            case BOX_FILL -> {
                items.add(PillItem.title(compact ? "■" : "■ " + I18n.get("architect.tool.box")));
                items.add(PillItem.divider());
                // Label and highlight come from isEffectiveHollow, while the click flips
                // isBoxHollow and the toast reports isBoxHollow.
                boolean hollow = toolManager.isEffectiveHollow();
                items.add(PillItem.button(hollow
                        ? (compact ? "🔲" : "🔲 " + I18n.get("architect.context.hollow"))
                        : (compact ? "🧱" : "🧱 " + I18n.get("architect.context.solid")),
                    List.of(
                        Component.literal("§6" + I18n.get("architect.context.box_mode_title")),
                        Component.literal("§7" + I18n.get("architect.context.box_mode_hint")),
                        Component.literal("§e" + I18n.get("architect.context.box_shift_hint"))),
                    hollow, 0,
                    () -> {
                        // Toggled before the toast reads the flag back, so the toast names the new
                        // state.
                        toolManager.setBoxHollow(!toolManager.isBoxHollow());
                        StudioSoundEngine.playTick(1.2f, 0.22f);
                        callbacks.onShowToast(toolManager.isBoxHollow()
                            ? "🔲 " + I18n.get("architect.context.hollow")
                            : "🧱 " + I18n.get("architect.context.solid"), 0xFF06B6D4);
                    }, null));
                items.add(PillItem.divider());
                addColorModeControl(compact, toolManager, callbacks);
                addMaskControl(compact, toolManager, callbacks);
            }
            case PRIMITIVE -> {
                // Read once at build time for the label. The click handler reads the type again
                // after cycling, so the toast shows the new type.
                PrimitiveGenerator.PrimitiveType pType = toolManager.getPrimitiveType();
                int primFlyoutY = barY + BAR_HEIGHT + 2;
                items.add(PillItem.button(pType.icon + (compact ? "" : " " + pType.getLabel()),
                    List.of(
                        Component.literal("§6" + I18n.get("architect.primitive.title")),
                        Component.literal("§b" + pType.getLabel()),
                        Component.literal("§e" + I18n.get("architect.primitive.type_hint"))),
                    true, 0,
                    () -> {
                        // Cycles first, so the host callback and the toast both see the new type.
                        toolManager.cyclePrimitiveType();
                        callbacks.onPrimitiveTypeChanged();
                        PrimitiveGenerator.PrimitiveType next = toolManager.getPrimitiveType();
                        StudioSoundEngine.playTick(1.25f, 0.22f);
                        callbacks.onShowToast(next.icon + " " + next.getLabel(), 0xFF06B6D4);
                    },
                    () -> callbacks.onOpenPrimitiveFlyout(Math.max(30, barX), primFlyoutY)));
                items.add(PillItem.divider());
                boolean smooth = toolManager.isPrimitiveSmoothStairs();
                items.add(PillItem.button(smooth
                        ? (compact ? "📐" : "📐 " + I18n.get("architect.primitive.mode.smooth"))
                        : (compact ? "🧱" : "🧱 " + I18n.get("architect.primitive.mode.pure")),
                    List.of(
                        Component.literal("§6" + I18n.get("architect.primitive.mode.title")),
                        Component.literal("§7" + I18n.get(smooth
                            ? "architect.primitive.mode.smooth_desc"
                            : "architect.primitive.mode.pure_desc")),
                        Component.literal("§e" + I18n.get("architect.primitive.mode.hint"))),
                    smooth, 0,
                    () -> {
                        toolManager.togglePrimitiveSmoothStairs();
                        boolean s = toolManager.isPrimitiveSmoothStairs();
                        StudioSoundEngine.playTick(s ? 1.32f : 1.05f, 0.22f);
                        callbacks.onShowToast(s
                            ? "📐 " + I18n.get("architect.primitive.mode.smooth")
                            : "🧱 " + I18n.get("architect.primitive.mode.pure"), 0xFF06B6D4);
                    }, null));
                // Ridge axis pill appears only for the gable roof type. Its label shows X when the
                // ridge runs along X, otherwise Z.
                if (pType == PrimitiveGenerator.PrimitiveType.GABLE_ROOF) {
                    String axisStr = toolManager.isPrimitiveRidgeAlongX() ? "X" : "Z";
                    items.add(PillItem.button(compact ? "↻" + axisStr
                            : "↻ " + I18n.get("architect.primitive.ridge_btn", axisStr),
                        List.of(
                            Component.literal("§6" + I18n.get("architect.primitive.ridge_title")),
                            Component.literal("§e" + I18n.get("architect.primitive.ridge_hint"))),
                        false, 0,
                        () -> {
                            toolManager.togglePrimitiveRidgeAxis();
                            String nextAxis = toolManager.isPrimitiveRidgeAlongX() ? "X" : "Z";
                            StudioSoundEngine.playTick(1.28f, 0.22f);
                            callbacks.onShowToast("↻ " + I18n.get("architect.primitive.ridge_toast", nextAxis), 0xFF06B6D4);
                        }, null));
                }
                // Same split as the box tool: display follows isEffectivePrimitiveHollow, while
                // the click toggles the primitive hollow flag and the toast reports
                // isPrimitiveHollow.
                boolean pHollow = toolManager.isEffectivePrimitiveHollow();
                items.add(PillItem.button(pHollow
                        ? (compact ? "🔲" : "🔲 " + I18n.get("architect.context.hollow"))
                        : (compact ? "🧱" : "🧱 " + I18n.get("architect.context.solid")),
                    List.of(
                        Component.literal("§6" + I18n.get("architect.primitive.shell_title")),
                        Component.literal("§e" + I18n.get("architect.context.box_shift_hint"))),
                    pHollow, 0,
                    () -> {
                        toolManager.togglePrimitiveHollow();
                        StudioSoundEngine.playTick(1.2f, 0.22f);
                        callbacks.onShowToast(toolManager.isPrimitiveHollow()
                            ? "🔲 " + I18n.get("architect.context.hollow")
                            : "🧱 " + I18n.get("architect.context.solid"), 0xFF06B6D4);
                    }, null));
                items.add(PillItem.divider());
                addColorModeControl(compact, toolManager, callbacks);
            }
            case EXTRUDE -> {
                items.add(PillItem.title(compact ? "⇪" : "⇪ " + I18n.get("architect.context.pushpull_title")));
                items.add(PillItem.divider());
                // The colour-mode control is only offered when push/pull takes its material from
                // the palette. With surface material the bar ends after this toggle.
                boolean usePal = toolManager.isPushPullUsePalette();
                items.add(PillItem.button(usePal
                        ? (compact ? "🎨" : "🎨 " + I18n.get("architect.context.pushpull_palette"))
                        : (compact ? "🧱" : "🧱 " + I18n.get("architect.context.pushpull_surface")),
                    List.of(
                        Component.literal("§6" + I18n.get("architect.context.pushpull_mat_title")),
                        Component.literal("§7" + I18n.get("architect.context.pushpull_mat_hint"))),
                    usePal, 0,
                    () -> {
                        toolManager.togglePushPullUsePalette();
                        StudioSoundEngine.playTick(1.2f, 0.22f);
                        callbacks.onShowToast(toolManager.isPushPullUsePalette()
                            ? "🎨 " + I18n.get("architect.context.pushpull_palette")
                            : "🧱 " + I18n.get("architect.context.pushpull_surface"), 0xFF06B6D4);
                    }, null));
                if (usePal) {
                    items.add(PillItem.divider());
                    addColorModeControl(compact, toolManager, callbacks);
                }
            }
            case BRUSH -> {
                items.add(PillItem.title(compact ? "🖌" : "🖌 " + I18n.get("architect.tool.brush")));
                items.add(PillItem.divider());
                // Scope pill is highlighted for SURFACE scope, and the radius control is left out
                // in that scope.
                boolean isSurface = toolManager.getBrushScope() == ToolManager.BrushScope.SURFACE;
                items.add(PillItem.button((isSurface ? "▤ " : "🖌 ") + toolManager.getBrushScope().getLabel(),
                    List.of(
                        Component.literal("§6" + I18n.get("architect.brush.scope.title")),
                        Component.literal("§7" + toolManager.getBrushScope().getDesc()),
                        Component.literal(I18n.get("architect.brush.scope.hotkey"))),
                    isSurface, 0,
                    () -> {
                        toolManager.cycleBrushScope();
                        StudioSoundEngine.playTick(1.2f, 0.22f);
                        callbacks.onShowToast(toolManager.getBrushScope().getLabel(), 0xFF06B6D4);
                    }, null));
                if (!isSurface) addRadiusControl(compact, toolManager, callbacks);
                items.add(PillItem.divider());
                addColorModeControl(compact, toolManager, callbacks);
                addMaskControl(compact, toolManager, callbacks);
            }
            case SPRAY -> {
                items.add(PillItem.title(compact ? "⁖" : "⁖ " + I18n.get("architect.tool.spray")));
                items.add(PillItem.divider());
                // Spray mode pill is highlighted in BOX mode, and the radius control is left out
                // in that mode.
                boolean isBox = toolManager.getSprayMode() == ToolManager.SprayMode.BOX;
                items.add(PillItem.button(toolManager.getSprayMode().icon + (compact ? "" : " " + toolManager.getSprayMode().getLabel()),
                    List.of(
                        Component.literal("§6" + I18n.get("architect.spray.mode.title")),
                        Component.literal("§e" + I18n.get("architect.spray.mode.hint"))),
                    isBox, 0,
                    () -> {
                        toolManager.cycleSprayMode();
                        StudioSoundEngine.playTick(1.22f, 0.22f);
                        callbacks.onShowToast(toolManager.getSprayMode().icon + " " + toolManager.getSprayMode().getLabel(), 0xFF06B6D4);
                    }, null));
                if (!isBox) addRadiusControl(compact, toolManager, callbacks);
                items.add(PillItem.divider());
                addColorModeControl(compact, toolManager, callbacks);
            }
            // Eraser offers only the radius control.
            case ERASER -> {
                items.add(PillItem.title(compact ? "✕" : "✕ " + I18n.get("architect.tool.eraser")));
                items.add(PillItem.divider());
                addRadiusControl(compact, toolManager, callbacks);
            }
            default -> { }
        }

        // Layout: 4 pixels of padding at each end and 2 between items, with none after the last. A
        // title 40 pixels wide gives ceil(30.4) + 4 = 35, a divider 1, and a button 10 pixels wide
        // gives ceil(7.6) + 8 = 16, clamped to 14 only if smaller; the total is 8 + 35 + 2 + 1 + 2
        // + 16 = 64.
        int padX = 4, gap = 2;
        int totalW = padX * 2;
        for (int i = 0; i < items.size(); i++) {
            PillItem it = items.get(i);
            if (it.isDivider) it.w = 1;
            else {
                int tw = (int) Math.ceil(font.width(it.label) * TEXT_SCALE);
                // The 14-pixel minimum keeps single-icon pills at least as wide as they are tall.
                it.w = Math.max(14, tw + (it.isLabelOnly ? 4 : 8));
            }
            it.h = 14;
            totalW += it.w + (i < items.size() - 1 ? gap : 0);
        }
        this.barW = totalW;

        // Centres the bar, then keeps its right edge within screenWidth - 46 and its left edge at
        // 28 or more. With screen 600 and barW 500, idealX is 50 and ends at 550, inside 554. With
        // screen 400 and barW 380, idealX 10 would end at 390 past 354, so it becomes max(28, -26)
        // = 28.
        int maxRight = screenWidth - 46;
        int idealX = (screenWidth - barW) / 2;
        if (idealX + barW > maxRight) idealX = Math.max(28, maxRight - barW);
        this.barX = Math.max(28, idealX);

        // Places items left to right from the padded start, one pixel below the bar's top.
        int curX = barX + padX;
        for (PillItem it : items) {
            it.x = curX;
            it.y = barY + 1;
            curX += it.w + gap;
        }
    }

    /**
     * Adds one nudge button; its label also fills the tooltip text.
     */
    private void addMoveBtn(String label, int dx, int dy, int dz, CadSelectionManager sel, VoxelVolume vol) {
        items.add(PillItem.button(label,
            List.of(Component.literal(I18n.get("architect.context.move_sel", label))),
            false, 0, () -> { sel.translate(dx, dy, dz, vol); StudioSoundEngine.playTick(1.1f, 0.2f); }, null));
    }

    /**
     * Orientation pill for the held block, using the shared BlockOrientationManager instance. Left
     * click rotates one step and right click toggles the half. Each handler reads the display text
     * again after the change, so the toast shows the new orientation.
     */
    private void addOrientationControl(boolean compact, BlockState activeBlockState, HostCallbacks callbacks) {
        BlockOrientationManager orient = BlockOrientationManager.getInstance();
        String disp = orient.getOrientationDisplay(activeBlockState);
        String lbl = compact ? "↻ " + disp : "📐 " + disp;
        List<Component> tip = List.of(
            Component.literal("§6" + I18n.get("architect.gui.orientation_title")),
            Component.literal(I18n.get("architect.color.mode.active", disp)),
            Component.literal("§e" + I18n.get("architect.context.orient_scroll_hint")),
            Component.literal(I18n.get("architect.orientation.tooltip_rotate")),
            Component.literal(I18n.get("architect.orientation.tooltip_flip"))
        );
        items.add(PillItem.button(lbl, tip, false, 0,
            () -> { orient.rotateStep(1, activeBlockState, false); StudioSoundEngine.playTick(1.35f, 0.22f); callbacks.onShowToast("↻ " + orient.getOrientationDisplay(activeBlockState), 0xFF06B6D4); },
            () -> { orient.toggleHalf(activeBlockState); StudioSoundEngine.playTick(1.15f, 0.22f); callbacks.onShowToast("↕ " + orient.getOrientationDisplay(activeBlockState), 0xFF06B6D4); }));
    }

    /**
     * Colour-mode pill with an icon per mode; SINGLE and any mode not listed fall back to the
     * palette icon. The pill is highlighted for any mode other than SINGLE.
     */
    private void addColorModeControl(boolean compact, ToolManager toolManager, HostCallbacks callbacks) {
        ToolManager.BrushColorMode mode = toolManager.getBrushColorMode();
        String icon = switch (mode) {
            case RANDOM -> "🎲";
            case GRADIENT -> "🌈";
            case NATURAL -> "🌿";
            default -> "🎨";
        };
        String lbl = compact ? icon : icon + " " + mode.getLabel();
        List<Component> tip = List.of(
            Component.literal("§6" + I18n.get("architect.brush.colormode.title")),
            Component.literal(I18n.get("architect.color.mode.active", mode.getLabel())),
            Component.literal("§7" + mode.getDesc()),
            Component.literal(I18n.get("architect.color.mode.tooltip_cycle")),
            Component.literal(I18n.get("architect.color.mode.tooltip_menu"))
        );
        // Fixed at build time, while the flyout x in the right-click handler is read when clicked,
        // after layout has set barW.
        int anchorY = barY + BAR_HEIGHT + 2;
        // Left click cycles the mode and toasts the new label; right click opens the flyout.
        items.add(PillItem.button(lbl, tip, mode != ToolManager.BrushColorMode.SINGLE, 0,
            () -> { toolManager.cycleBrushColorMode(); StudioSoundEngine.playTick(1.25f, 0.22f); callbacks.onShowToast(toolManager.getBrushColorMode().getLabel(), 0xFF06B6D4); },
            () -> callbacks.onOpenColorModeFlyout(Math.max(30, barX + barW / 2 - 40), anchorY)));
    }

    /**
     * Mask toggle. In compact mode the label does not change with state, so the highlight and the
     * green custom colour are the only sign that the mask is on.
     */
    private void addMaskControl(boolean compact, ToolManager toolManager, HostCallbacks callbacks) {
        boolean masked = toolManager.isMaskExistingOnly();
        String lbl = compact ? "🎭"
            : (masked ? "🎭 " + I18n.get("architect.context.mask_on") : "🎭 " + I18n.get("architect.context.mask_off"));
        List<Component> tip = List.of(
            Component.literal("§6" + I18n.get("architect.context.mask_title")),
            Component.literal("§7" + I18n.get(masked ? "architect.context.mask_desc_on" : "architect.context.mask_desc_off"))
        );
        items.add(PillItem.button(lbl, tip, masked, masked ? 0xFF22C55E : 0,
            () -> {
                toolManager.toggleMaskExistingOnly();
                // Pitch and toast colour follow the state after the toggle: higher pitch and green
                // when on, lower pitch and grey when off.
                StudioSoundEngine.playTick(toolManager.isMaskExistingOnly() ? 1.35f : 0.95f, 0.22f);
                callbacks.onShowToast("🎭 " + I18n.get(toolManager.isMaskExistingOnly() ? "architect.context.mask_on" : "architect.context.mask_off"),
                    toolManager.isMaskExistingOnly() ? 0xFF22C55E : 0xFF848E9F);
            }, null));
    }

    /**
     * Size pill shown as d×d from the active diameter and highlighted when d is above 1. Left
     * click grows and right click shrinks by one radius step.
     */
    private void addRadiusControl(boolean compact, ToolManager toolManager, HostCallbacks callbacks) {
        int d = toolManager.getActiveRadiusDiameter();
        String sizeStr = d + "×" + d;
        String lbl = compact ? "●" + d : "● " + sizeStr;
        List<Component> tip = List.of(
            Component.literal("§6" + I18n.get("architect.context.radius_title", sizeStr)),
            Component.literal("§e" + I18n.get("architect.context.radius_hint"))
        );
        items.add(PillItem.button(lbl, tip, d > 1, 0,
            () -> {
                // When adjustActiveRadius returns false, the click gives no sound or toast. Pitch
                // rises 0.1 per radius step, so a radius of 3 gives 0.95 + 0.3 = 1.25.
                if (toolManager.adjustActiveRadius(1)) {
                    int nd = toolManager.getActiveRadiusDiameter();
                    StudioSoundEngine.playTick(0.95f + toolManager.getActiveRadius() * 0.1f, 0.22f);
                    callbacks.onShowToast("● " + I18n.get("architect.context.radius_toast", nd + "×" + nd), 0xFF06B6D4);
                }
            },
            () -> {
                if (toolManager.adjustActiveRadius(-1)) {
                    int nd = toolManager.getActiveRadiusDiameter();
                    StudioSoundEngine.playTick(0.95f + toolManager.getActiveRadius() * 0.1f, 0.22f);
                    callbacks.onShowToast("● " + I18n.get("architect.context.radius_toast", nd + "×" + nd), 0xFF06B6D4);
                }
            }));
    }

    /**
     * Rebuilds first, so labels, highlights and handler targets always match the state passed in
     * this frame. Call it before mouseClicked or renderDeferredTooltip so they see current
     * positions.
     */
    public void render(GuiGraphics guiGraphics, int screenWidth, int topY, int mouseX, int mouseY, Font font,
                       ToolManager toolManager, CadSelectionManager selectionManager, VoxelVolume volume,
                       HistoryManager historyManager,
                       BlockState activeBlockState, List<BlockState> activePaletteStates,
                       HostCallbacks callbacks) {
        rebuild(screenWidth, topY, font, toolManager, selectionManager, volume, historyManager,
            activeBlockState, activePaletteStates, callbacks);
        if (items.isEmpty()) return;

        // Draws the shadow offset one pixel down and right, then the body over it, then the
        // outline.
        guiGraphics.fill(barX + 1, barY + 1, barX + barW + 1, barY + barH + 1, 0x55000000);
        guiGraphics.fill(barX, barY, barX + barW, barY + barH, 0xDC161922);
        guiGraphics.renderOutline(barX, barY, barW, barH, 0xFF2F3440);

        for (PillItem it : items) {
            if (it.isDivider) {
                // Divider line is inset 3 pixels from the top and bottom of the bar.
                guiGraphics.fill(it.x, barY + 3, it.x + 1, barY + barH - 3, 0xFF2B3140);
                continue;
            }
            // Only clickable pills react to hover, and an active pill keeps its active style even
            // while hovered.
            boolean hov = !it.isLabelOnly && mouseX >= it.x && mouseX < it.x + it.w
                && mouseY >= it.y && mouseY < it.y + it.h;
            if (!it.isLabelOnly) {
                if (it.active) {
                    guiGraphics.fill(it.x, it.y, it.x + it.w, it.y + it.h, 0x443B82F6);
                    guiGraphics.renderOutline(it.x, it.y, it.w, it.h, it.customColor != 0 ? it.customColor : 0xFF3B82F6);
                } else if (hov) {
                    guiGraphics.fill(it.x, it.y, it.x + it.w, it.y + it.h, 0xEA222836);
                    guiGraphics.renderOutline(it.x, it.y, it.w, it.h, 0xFF4B5568);
                }
            }
            // Text colour order: custom colour first, then active blue, then hover white, then
            // idle grey.
            int color = it.customColor != 0 ? it.customColor
                : (it.active ? 0xFF93C5FD : (hov ? 0xFFE2E8F0 : 0xFF848E9F));
            // Centres the scaled label, taking its height as 8 × TEXT_SCALE. For a 14-pixel pill
            // that puts the text (14 - 6.08) / 2 = 3.96 pixels below the pill top.
            float tw = font.width(it.label) * TEXT_SCALE;
            float tx = it.x + (it.w - tw) / 2f;
            float ty = it.y + (it.h - 8 * TEXT_SCALE) / 2f;
            // Push and pop keep the translate and scale from leaking into later draws.
            guiGraphics.pose().pushPose();
            guiGraphics.pose().translate(tx, ty, 0f);
            guiGraphics.pose().scale(TEXT_SCALE, TEXT_SCALE, 1f);
            guiGraphics.drawString(font, it.label, 0, 0, color, false);
            guiGraphics.pose().popPose();
        }
    }

    /**
     * Draws the tooltip of the first labelled item under the mouse and returns true if one was
     * drawn. Titles and dividers are skipped because their tooltip lists are empty.
     */
    public boolean renderDeferredTooltip(GuiGraphics guiGraphics, int mouseX, int mouseY, Font font) {
        if (!isHovered(mouseX, mouseY)) return false;
        for (PillItem it : items) {
            if (it.isDivider || it.tooltip.isEmpty()) continue;
            if (mouseX >= it.x && mouseX < it.x + it.w && mouseY >= it.y && mouseY < it.y + it.h) {
                guiGraphics.renderComponentTooltip(font, it.tooltip, mouseX, mouseY);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false only when the point is outside the bar. Inside it always returns true, even
     * over padding, gaps, titles, dividers or with buttons other than 0 and 1, so clicks over the
     * bar never pass through.
     */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (!isHovered(mouseX, mouseY)) return false;
        for (PillItem it : items) {
            if (it.isDivider || it.isLabelOnly) continue;
            if (mouseX >= it.x && mouseX < it.x + it.w && mouseY >= it.y && mouseY < it.y + it.h) {
                // Only button 0 (left) and button 1 (right) trigger handlers. A pill without a
                // handler for the pressed button does nothing, and the loop goes on to end at the
                // return below.
                if (button == 0 && it.onLeftClick != null) { it.onLeftClick.run(); return true; }
                if (button == 1 && it.onRightClick != null) { it.onRightClick.run(); return true; }
            }
        }
        return true;
    }
}
