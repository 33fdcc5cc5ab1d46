/*
 * Runs the 3D voxel editor as a full-screen Minecraft screen. It lays out capsule toolbars, a tool
 * dock and gizmos, draws an orbitable diorama of the voxels each frame, and routes mouse, scroll
 * and key input to the tool, selection, history and palette managers. One static VoxelVolume is
 * edited in place and outlives each screen instance. The camera fields feed both the raycast and
 * the renderer. Input goes first to an open modal, then to flyouts, the palette drawer and HUD
 * widgets, and reaches the viewport only if none of them claims it.
 */
package com.example.blockfinder.architect;

import com.example.blockfinder.architect.engine.ArchitectRenderer;
import com.example.blockfinder.architect.engine.PlacementAnimator;
import com.example.blockfinder.architect.engine.RaycastEngine;
import com.example.blockfinder.architect.engine.StudioSoundEngine;
import com.example.blockfinder.architect.engine.VoxelHitResult;
import com.example.blockfinder.architect.history.HistoryManager;
import com.example.blockfinder.architect.model.VoxelVolume;
import com.example.blockfinder.architect.selection.CadSelectionManager;
import com.example.blockfinder.architect.storage.ArchitectProjectManager;
import com.example.blockfinder.architect.tools.BlockOrientationManager;
import com.example.blockfinder.architect.tools.PrimitiveGenerator;
import com.example.blockfinder.architect.tools.ToolManager;
import com.example.blockfinder.architect.tools.VoxelTool;
import com.example.blockfinder.architect.ui.ArchitectModal;
import com.example.blockfinder.architect.ui.CadIconButton;
import com.example.blockfinder.architect.ui.ConfirmationModal;
import com.example.blockfinder.architect.ui.ContextToolBar;
import com.example.blockfinder.architect.ui.CursorHudOverlay;
import com.example.blockfinder.architect.ui.MicroToastOverlay;
import com.example.blockfinder.architect.ui.MultiPaletteDock;
import com.example.blockfinder.architect.ui.PalettePickerModal;
import com.example.blockfinder.architect.ui.ProjectManagerModal;
import com.example.blockfinder.architect.ui.ToolFlyoutMenu;
import com.example.blockfinder.architect.ui.ViewCubeGizmo;
import com.example.blockfinder.architect.ui.WorldExportModal;
import com.example.blockfinder.architect.ui.WorldImportModal;
import com.example.blockfinder.screen.BlockFinderScreen;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Matrix4f;
import org.lwjgl.glfw.GLFW;

/**
 * Each instance gets its own tool, history, palette and camera state, while all instances share
 * the static volume. Reopening the screen therefore keeps the voxels but starts with a new
 * HistoryManager.
 */
public class ArchitectStudioScreen extends Screen {

    /**
     * The top capsules span y 3 to 21. The context bar at CONTEXT_BAR_Y = 23 sits two pixels below
     * them, and the view cube is placed at y 25.
     */
    private static final int TOP_CAPSULE_Y = 3;
    private static final int TOP_CAPSULE_H = 18;

    private static final int CONTEXT_BAR_Y = 23;
    /**
     * Height of the bottom status strip. isPointerOverHud treats every row from height -
     * STATUS_BAR_H down as HUD, and the left dock and palette dock are laid out above it.
     */
    private static final int STATUS_BAR_H = 11;

    /**
     * Top-to-bottom order of the left dock. initUiComponents draws group dividers after indices 0,
     * 5 and 7 and assumes four groups, so reordering or adding tools means updating those indices
     * and numGroups as well.
     */
    private static final VoxelTool[] DOCK_TOOL_ORDER = {
            VoxelTool.SELECT,
            VoxelTool.PENCIL,
            VoxelTool.LINE,
            VoxelTool.BOX_FILL,
            VoxelTool.PRIMITIVE,
            VoxelTool.EXTRUDE,
            VoxelTool.BRUSH,
            VoxelTool.SPRAY,
            VoxelTool.ERASER
    };

    /**
     * Because this field is static, the edited voxels are shared by every instance of the screen
     * and survive it closing. The canvas starts at 16×16×16, and cycleCanvasSize resizes it in
     * place.
     */
    private static VoxelVolume volume = new VoxelVolume(16, 16, 16);

    private final ToolManager toolManager = new ToolManager();
    /**
     * Undo stack for edits to the volume. It is cleared when a project is loaded and when a resize
     * that drops voxels is confirmed.
     */
    private final HistoryManager historyManager = new HistoryManager();
    private final MultiPaletteDock paletteDock = new MultiPaletteDock();
    private final CadSelectionManager selectionManager = new CadSelectionManager();
    private final ToolFlyoutMenu flyoutMenu = new ToolFlyoutMenu();
    private final ContextToolBar contextToolBar = new ContextToolBar();
    private final ViewCubeGizmo viewCubeGizmo = new ViewCubeGizmo();
    private final MicroToastOverlay microToast = new MicroToastOverlay();
    private final CursorHudOverlay cursorHud = new CursorHudOverlay();

    /**
     * Cell of the last pencil placement, with -1 meaning none. Pencil drags skip a cell equal to
     * this one, so hovering over one cell does not place into it repeatedly. Every left release
     * resets these to -1.
     */
    private int lastPlacedX = -1;
    private int lastPlacedY = -1;
    private int lastPlacedZ = -1;
    /**
     * Time in milliseconds of the last click or drag placement. Pencil drags wait at least 75 ms
     * after it before placing again.
     */
    private long lastDragPlaceTime = 0;

    /**
     * Camera state: yaw and pitch in degrees, a zoom multiplier, and pan in screen pixels. The
     * view-cube reset in startCameraLerp uses the same pan (0, -12) and zoom 1 as these defaults.
     */
    private float dioramaYaw = -45f;
    private float dioramaPitch = 30f;
    private float dioramaZoom = 1f;
    private float dioramaPanX = 0f;
    private float dioramaPanY = -12f;

    /**
     * Animation toward a view-cube target. startCameraLerp captures the start values, and they are
     * blended to the targets over LERP_DURATION_MS. Any manual orbit, pan or zoom sets
     * cameraLerping to false, so the next frame does not overwrite the user's input.
     */
    private boolean cameraLerping = false;
    private long lerpStartMs = 0;
    private static final long LERP_DURATION_MS = 180;
    private float lerpStartYaw, lerpStartPitch;
    private float lerpStartPanX, lerpStartPanY;
    private float lerpStartZoom;
    private float lerpTargetYaw, lerpTargetPitch;
    private float lerpTargetPanX, lerpTargetPanY;
    private float lerpTargetZoom;

    /**
     * Per-button press state. The start positions decide click versus drag: right and middle
     * releases act as clicks only if the pointer stayed within 3 or 4 pixels of where it went
     * down.
     */
    private boolean isLeftDown = false;
    private double leftStartX = 0, leftStartY = 0;
    private boolean hasLeftDragged = false;

    private boolean isRightDown = false;
    private double rightStartX = 0, rightStartY = 0;
    private boolean hasRightDragged = false;

    private boolean isMiddleDown = false;
    private double middleStartX = 0, middleStartY = 0;
    private boolean hasMiddleDragged = false;

    /**
     * lastMouseX/Y hold the previous pointer position, so each orbit or pan step applies only the
     * movement since the last event.
     */
    private boolean isOrbiting = false;
    private boolean isPanning = false;
    private double lastMouseX = 0, lastMouseY = 0;

    /**
     * gridElevationY is the Y of the grid plane handed to the raycast, kept within 0..sizeY-1.
     * activeLayerY is the Y-slicer: -1 means off, otherwise the labels read Y <= activeLayerY.
     */
    private boolean showGrid = true;
    private int gridElevationY = 0;
    private int activeLayerY = -1;
    private boolean blockWireframe = false;

    private boolean zenMode = false;

    /**
     * Raycast result under the pointer. It is recomputed each render frame and reused by the
     * click, drag and release handlers, so input acts on the hit from the most recent frame.
     */
    private VoxelHitResult currentHit = VoxelHitResult.miss();

    /**
     * Bounds of the four HUD capsules as {x, y, width, height}. initUiComponents fills them, and
     * both the capsule painter and isPointerOverHud read them. A zero width means unset and never
     * matches a hit test.
     */
    private final int[] rectTopLeft = new int[4];
    private final int[] rectTopScene = new int[4];
    private final int[] rectTopRight = new int[4];
    private final int[] rectLeftDock = new int[4];

    /**
     * Pixel positions of the thin separator lines. The first list holds Y values inside the left
     * dock and the second holds X values inside the top-left capsule. Both are rebuilt with the
     * layout.
     */
    private final List<Integer> leftDockDividersY = new ArrayList<>();
    private final List<Integer> topLeftDividersX = new ArrayList<>();

    /**
     * Brand position and strings, chosen by screen width in initUiComponents. render draws them at
     * 0.76 scale, the same factor used to reserve the label's width.
     */
    private int brandLabelX = 0;
    private String brandLabelText = "";
    private String brandVersionText = "";

    /**
     * Dock buttons are keyed by tool so updateToolActiveStates can highlight the active one.
     * allCadButtons holds every registered HUD button, for zen visibility toggling and the tooltip
     * pass.
     */
    private final Map<VoxelTool, CadIconButton> toolButtonMap = new EnumMap<>(VoxelTool.class);
    private final List<CadIconButton> allCadButtons = new ArrayList<>();

    /**
     * These are kept as fields so handlers and updateModeButtons can change labels and highlights
     * after creation. Each one is replaced on every layout rebuild.
     */
    private CadIconButton btnProjects;
    private CadIconButton btnImportWorld;
    private CadIconButton btnExportWorld;
    private CadIconButton btnUndo;
    private CadIconButton btnRedo;
    private CadIconButton btnClear;
    private CadIconButton btnGrid;
    private CadIconButton btnBlockWireframe;
    private CadIconButton btnDim;
    private CadIconButton btnGridY;
    private CadIconButton btnSliceY;
    private CadIconButton btnMute;
    private CadIconButton btnPaletteStudio;
    private CadIconButton btnZen;

    /**
     * Game time of the last auto-save check, compared against the level's game time in tick.
     */
    private long lastAutoSaveTick = 0;

    /**
     * The open modal dialog, or null. While it is set, it receives all input and is drawn over
     * everything. Each modal's close callback sets this back to null.
     */
    private ArchitectModal activeModal = null;

    /**
     * Callbacks the context toolbar uses to reach this screen: toasts, the three flyouts it can
     * open, and a dock refresh so the primitive button's glyph follows a type change.
     */
    private final ContextToolBar.HostCallbacks contextCallbacks = new ContextToolBar.HostCallbacks() {
        @Override
        public void onShowToast(String message, int accentColor) {
            microToast.show(message, accentColor);
        }

        @Override
        public void onOpenColorModeFlyout(int anchorX, int anchorY) {
            toggleColorModeFlyout(anchorX, anchorY);
        }

        @Override
        public void onOpenSelectModeFlyout(int anchorX, int anchorY) {
            toggleSelectFlyout(anchorX, anchorY);
        }

        @Override
        public void onOpenPrimitiveFlyout(int anchorX, int anchorY) {
            togglePrimitiveFlyout(anchorX, anchorY);
        }

        @Override
        public void onPrimitiveTypeChanged() {
            updateToolActiveStates();
        }
    };

    public ArchitectStudioScreen() {
        super(Component.translatable("gui.architect.title"));
    }

    @Override
    protected void init() {
        super.init();
        // init runs on first open and again on every resize. Since volume is static, it may have
        // changed size since this instance last laid out. So the grid elevation is clamped into
        // 0..sizeY-1, and the slicer is pulled down to the top layer if it now lies above the
        // canvas.
        if (volume != null) {
            gridElevationY = Math.max(0, Math.min(volume.getSizeY() - 1, gridElevationY));
            if (activeLayerY >= volume.getSizeY()) {
                activeLayerY = volume.getSizeY() - 1;
            }
        }
        // The picker callback is re-bound on each init. The dock calls openPalettePickerModal with
        // the index of the slot to edit.
        paletteDock.setOnOpenPicker(this::openPalettePickerModal);
        // Rebuilds every widget for the current width and height.
        initUiComponents();
        // A modal that is open during a resize is kept and re-laid out for the new size.
        if (activeModal != null) {
            activeModal.init(width, height, font);
        }
    }

    /**
     * Opens the palette picker for one dock slot. The drawer and flyout are closed first so only
     * the modal is interactive. On confirm, the chosen name and block list replace that slot's
     * palette.
     */
    private void openPalettePickerModal(int slotIndex) {
        paletteDock.setDrawerOpen(false);
        flyoutMenu.close();
        activeModal = new PalettePickerModal(
                slotIndex,
                (slot, name, blocks) -> paletteDock.setSlotPalette(slot, name, blocks),
                () -> activeModal = null
        );
        activeModal.init(width, height, font);
    }

    /**
     * Opens the project manager on the shared volume. Its first callback resets editing state: it
     * drops the selection, undo history and placement animations, resets grid and slicer, and
     * rebuilds the UI so the size button shows the volume's current size.
     */
    private void openProjectManagerModal() {
        paletteDock.setDrawerOpen(false);
        flyoutMenu.close();
        activeModal = new ProjectManagerModal(volume, () -> {
            selectionManager.clearSelection(volume, historyManager);
            historyManager.clear();
            PlacementAnimator.clear();
            gridElevationY = 0;
            activeLayerY = -1;
            initUiComponents();
        }, () -> activeModal = null);
        activeModal.init(width, height, font);
    }

    /**
     * Opens the world import modal with the volume and history manager. Its second callback clears
     * the selection, resets grid and slicer, and refreshes the mode labels without a full rebuild.
     */
    private void openWorldImportModal() {
        paletteDock.setDrawerOpen(false);
        flyoutMenu.close();
        activeModal = new WorldImportModal(volume, historyManager, () -> activeModal = null, () -> {
            selectionManager.clearSelection(volume, historyManager);
            gridElevationY = 0;
            activeLayerY = -1;
            updateModeButtons();
        });
        activeModal.init(width, height, font);
    }

    /**
     * The export modal needs only the volume and a close callback.
     */
    private void openWorldExportModal() {
        paletteDock.setDrawerOpen(false);
        flyoutMenu.close();
        activeModal = new WorldExportModal(volume, () -> activeModal = null);
        activeModal.init(width, height, font);
    }

    /**
     * Shared setup for every HUD button. It applies flat capsule styling and defers tooltips to
     * render's tooltip pass. Visibility is matched to zen mode, so buttons rebuilt during zen stay
     * hidden. The button is registered in allCadButtons and the widget list, then returned so it
     * can be assigned inline.
     */
    private CadIconButton registerCapsuleButton(CadIconButton btn) {
        btn.setFlatInCapsule(true);
        btn.setDeferTooltip(true);
        btn.visible = !zenMode;
        allCadButtons.add(btn);
        addRenderableWidget(btn);
        return btn;
    }

    /**
     * Flips zen mode. Every capsule button is hidden, and on entering, the flyout and drawer are
     * closed so nothing hidden stays interactive. render then draws only the viewport, toast and a
     * small exit pill. The tick is pitched lower on entering than on exiting.
     */
    private void toggleZenMode() {
        zenMode = !zenMode;
        if (zenMode) {
            flyoutMenu.close();
            paletteDock.setDrawerOpen(false);
        }
        for (CadIconButton btn : allCadButtons) {
            btn.visible = !zenMode;
        }
        StudioSoundEngine.playTick(zenMode ? 0.9f : 1.3f, 0.22f);
        microToast.show(I18n.get(zenMode ? "architect.zen.entered" : "architect.zen.exited"), 0xFF06B6D4);
    }

    /**
     * Label for the slicer button. With the slicer off, compact layouts show only the knife and
     * wider ones add "All". When on, both show the layer number, e.g. 🔪7.
     */
    private String getSliceLabel(boolean compact) {
        if (activeLayerY < 0) {
            return compact ? "🔪" : "🔪All";
        }
        return "🔪" + activeLayerY;
    }

    /**
     * The tooltip lines are built fresh on each hover, so they reflect the current slicer layer.
     * The § codes set Minecraft's formatting color for each line.
     */
    private List<Component> getSliceTooltip() {
        List<Component> lines = new ArrayList<>();
        lines.add(Component.literal("§6" + I18n.get("architect.slicer.title")));
        lines.add(Component.literal("§7" + I18n.get("architect.slicer.active",
                activeLayerY < 0 ? I18n.get("architect.slicer.all") : ("Y <= " + activeLayerY))));
        lines.add(Component.literal("§e" + I18n.get("architect.slicer.scroll_hint")));
        lines.add(Component.literal("§7" + I18n.get("architect.slicer.click_hint")));
        return lines;
    }

    /**
     * Refreshes labels and highlights after mode state changes. Each button is null-checked
     * because these fields stay null until initUiComponents first runs. compact uses the same
     * 600-pixel threshold as the layout.
     */
    private void updateModeButtons() {
        boolean compact = width < 600;
        if (btnGridY != null) {
            btnGridY.setMessage(Component.literal("Y:" + gridElevationY));
        }
        if (btnSliceY != null) {
            btnSliceY.setMessage(Component.literal(getSliceLabel(compact)));
            btnSliceY.setActiveState(activeLayerY >= 0);
        }
        if (btnBlockWireframe != null) {
            btnBlockWireframe.setMessage(Component.literal(blockWireframe ? "▦" : "⬜"));
            btnBlockWireframe.setActiveState(blockWireframe);
        }
        if (btnDim != null) {
            btnDim.setMessage(Component.literal(volume.getSizeX() + "³"));
        }
        if (btnMute != null) {
            btnMute.setMessage(Component.literal(StudioSoundEngine.isMuted() ? "🔇" : "🔊"));
            btnMute.setActiveState(!StudioSoundEngine.isMuted());
        }
    }

    /**
     * Highlights only the active tool's dock button. It also keeps the PRIMITIVE button's glyph in
     * step with the chosen primitive type, since that button shows the type's icon rather than a
     * fixed glyph.
     */
    private void updateToolActiveStates() {
        VoxelTool active = toolManager.getActiveTool();
        for (Map.Entry<VoxelTool, CadIconButton> entry : toolButtonMap.entrySet()) {
            entry.getValue().setActiveState(entry.getKey() == active);
            if (entry.getKey() == VoxelTool.PRIMITIVE) {
                entry.getValue().setMessage(Component.literal(toolManager.getPrimitiveType().icon));
            }
        }
    }

    /**
     * Opens the selection-mode flyout beside the anchor. If any flyout is already open, this only
     * closes it, so a second click on a submenu button dismisses the menu. Each option marks the
     * current mode. Choosing one sets the mode, plays a tick, shows a toast and closes the menu.
     */
    private void toggleSelectFlyout(int anchorX, int anchorY) {
        if (flyoutMenu.isOpen()) {
            flyoutMenu.close();
            return;
        }
        List<ToolFlyoutMenu.FlyoutOption> options = new ArrayList<>();
        for (CadSelectionManager.SelectMode mode : CadSelectionManager.SelectMode.values()) {
            options.add(new ToolFlyoutMenu.FlyoutOption(
                    mode.name().toLowerCase(),
                    mode.icon,
                    mode.getLabel(),
                    selectionManager.getSelectMode() == mode,
                    () -> {
                        selectionManager.setSelectMode(mode);
                        StudioSoundEngine.playTick(1.2f, 0.22f);
                        microToast.show(mode.icon + " " + mode.getLabel(), 0xFF06B6D4);
                        flyoutMenu.close();
                    }
            ));
        }
        flyoutMenu.open(anchorX, anchorY, I18n.get("architect.cad.selection_mode"), options);
    }

    /**
     * Same toggle pattern for brush scope. SURFACE gets its own icon and every other scope gets
     * the brush icon. Each label joins the scope's name and description.
     */
    private void toggleBrushScopeFlyout(int anchorX, int anchorY) {
        if (flyoutMenu.isOpen()) {
            flyoutMenu.close();
            return;
        }
        List<ToolFlyoutMenu.FlyoutOption> options = new ArrayList<>();
        for (ToolManager.BrushScope scope : ToolManager.BrushScope.values()) {
            String icon = scope == ToolManager.BrushScope.SURFACE ? "▤" : "🖌";
            options.add(new ToolFlyoutMenu.FlyoutOption(
                    scope.name().toLowerCase(),
                    icon,
                    scope.getLabel() + " — " + scope.getDesc(),
                    toolManager.getBrushScope() == scope,
                    () -> {
                        toolManager.setBrushScope(scope);
                        StudioSoundEngine.playTick(1.2f, 0.22f);
                        microToast.show(icon + " " + scope.getLabel(), 0xFF06B6D4);
                        flyoutMenu.close();
                    }
            ));
        }
        flyoutMenu.open(anchorX, anchorY, I18n.get("architect.brush.scope.title"), options);
    }

    /**
     * Same toggle pattern for spray modes, using each mode's own icon and label.
     */
    private void toggleSprayModeFlyout(int anchorX, int anchorY) {
        if (flyoutMenu.isOpen()) {
            flyoutMenu.close();
            return;
        }
        List<ToolFlyoutMenu.FlyoutOption> options = new ArrayList<>();
        for (ToolManager.SprayMode mode : ToolManager.SprayMode.values()) {
            options.add(new ToolFlyoutMenu.FlyoutOption(
                    mode.name().toLowerCase(),
                    mode.icon,
                    mode.getLabel(),
                    toolManager.getSprayMode() == mode,
                    () -> {
                        toolManager.setSprayMode(mode);
                        StudioSoundEngine.playTick(1.22f, 0.22f);
                        microToast.show(mode.icon + " " + mode.getLabel(), 0xFF06B6D4);
                        flyoutMenu.close();
                    }
            ));
        }
        flyoutMenu.open(anchorX, anchorY, I18n.get("architect.spray.mode.title"), options);
    }

    /**
     * Same toggle pattern for primitive types. Choosing a type also refreshes the dock so the
     * PRIMITIVE button shows the new type's icon.
     */
    private void togglePrimitiveFlyout(int anchorX, int anchorY) {
        if (flyoutMenu.isOpen()) {
            flyoutMenu.close();
            return;
        }
        List<ToolFlyoutMenu.FlyoutOption> options = new ArrayList<>();
        for (PrimitiveGenerator.PrimitiveType type : PrimitiveGenerator.PrimitiveType.values()) {
            options.add(new ToolFlyoutMenu.FlyoutOption(
                    type.name().toLowerCase(),
                    type.icon,
                    type.getLabel(),
                    toolManager.getPrimitiveType() == type,
                    () -> {
                        toolManager.setPrimitiveType(type);
                        updateToolActiveStates();
                        StudioSoundEngine.playTick(1.25f, 0.22f);
                        microToast.show(type.icon + " " + type.getLabel(), 0xFF06B6D4);
                        flyoutMenu.close();
                    }
            ));
        }
        flyoutMenu.open(anchorX, anchorY, I18n.get("architect.primitive.title"), options);
    }

    /**
     * Same toggle pattern for brush color modes. The switch gives RANDOM, GRADIENT and NATURAL
     * their own icons and any other mode the palette icon. The result is copied into icon for the
     * lambda.
     */
    private void toggleColorModeFlyout(int anchorX, int anchorY) {
        if (flyoutMenu.isOpen()) {
            flyoutMenu.close();
            return;
        }
        List<ToolFlyoutMenu.FlyoutOption> options = new ArrayList<>();
        for (ToolManager.BrushColorMode mode : ToolManager.BrushColorMode.values()) {
            String s;
            switch (mode) {
                case RANDOM:
                    s = "🎲";
                    break;
                case GRADIENT:
                    s = "🌈";
                    break;
                case NATURAL:
                    s = "🌿";
                    break;
                default:
                    s = "🎨";
                    break;
            }
            String icon = s;
            options.add(new ToolFlyoutMenu.FlyoutOption(
                    mode.name(),
                    icon,
                    mode.getLabel(),
                    toolManager.getBrushColorMode() == mode,
                    () -> {
                        toolManager.setBrushColorMode(mode);
                        StudioSoundEngine.playTick(1.25f, 0.22f);
                        microToast.show(icon + " " + mode.getLabel(), 0xFF06B6D4);
                        flyoutMenu.close();
                    }
            ));
        }
        flyoutMenu.open(anchorX, anchorY, I18n.get("architect.brush.colormode.title"), options);
    }

    /**
     * Rebuilds the whole HUD from scratch for the current size. It clears the widget lists and
     * divider positions, places the top-left, top-right and scene capsules and the left tool dock,
     * and records each capsule's bounds for painting and hit testing. It is called on init, after
     * the project callback and after canvas resizes.
     */
    private void initUiComponents() {
        toolButtonMap.clear();
        allCadButtons.clear();
        leftDockDividersY.clear();
        topLeftDividersX.clear();
        clearWidgets();

        // compact (under 600 px) narrows the slicer button. wide (720 px or more) gives text
        // labels to the project, import, export and palette buttons and shows the full brand. From
        // 500 px up to 720 px, a short brand with version text is used.
        boolean compact = width < 600;
        boolean wide = width >= 720;

        int btnH = 16;
        int btnY = 4;

        int tlX = 4;
        int curX = tlX + 4;

        // curX walks rightward through the top-left capsule. Brand width is reserved at draw scale
        // plus padding; for example, a 60-pixel label at 0.76 reserves 45 pixels.
        brandLabelX = curX;
        if (wide) {
            brandLabelText = "3D ARCHITECT";
            brandVersionText = "v2.16.5";
            curX += (int)(font.width(brandLabelText) * 0.76f) + (int)(font.width(brandVersionText) * 0.72f) + 7;
        } else if (width >= 500) {
            brandLabelText = "3D";
            brandVersionText = "v2.16.5";
            curX += (int)(font.width(brandLabelText) * 0.76f) + (int)(font.width(brandVersionText) * 0.72f) + 6;
        } else {
            brandLabelText = "3D";
            brandVersionText = "";
            curX += (int)(font.width(brandLabelText) * 0.76f) + 4;
        }
        // A divider follows the brand, then four pixels of padding before the first button.
        topLeftDividersX.add(curX);
        curX += 4;

        int iconW = 16;
        // Each button's x comes from curX. curX then advances by the button's real width plus a
        // one-pixel gap, so buttons of either width pack tightly.
        btnProjects = registerCapsuleButton(new CadIconButton(curX, btnY, wide ? 44 : iconW, btnH,
                wide ? "📁 " + I18n.get("architect.gui.projects") : "📁",
                Component.literal(I18n.get("architect.gui.projects_tooltip")),
                b -> openProjectManagerModal()));
        curX += btnProjects.getWidth() + 1;

        btnImportWorld = registerCapsuleButton(new CadIconButton(curX, btnY, wide ? 40 : iconW, btnH,
                wide ? "📥 " + I18n.get("architect.gui.import_world") : "📥",
                Component.literal(I18n.get("architect.gui.import_world_tooltip")),
                b -> openWorldImportModal()));
        curX += btnImportWorld.getWidth() + 1;

        btnExportWorld = registerCapsuleButton(new CadIconButton(curX, btnY, wide ? 44 : iconW, btnH,
                wide ? "⚡ " + I18n.get("architect.gui.export_world") : "⚡",
                Component.literal(I18n.get("architect.gui.export_world_tooltip")),
                b -> openWorldExportModal()));
        // A wider 3-pixel gap ends the file group before its divider.
        curX += btnExportWorld.getWidth() + 3;
        topLeftDividersX.add(curX);
        curX += 4;

        btnUndo = registerCapsuleButton(new CadIconButton(curX, btnY, iconW, btnH, "\u2b8c",
                Component.literal(I18n.get("architect.gui.undo_tooltip")), b -> performUndo()));
        curX += iconW + 1;

        btnRedo = registerCapsuleButton(new CadIconButton(curX, btnY, iconW, btnH, "\u2b8e",
                Component.literal(I18n.get("architect.gui.redo_tooltip")), b -> performRedo()));
        curX += iconW + 1;

        btnClear = registerCapsuleButton(new CadIconButton(curX, btnY, iconW, btnH, "🗑",
                Component.literal(I18n.get("architect.gui.clear_tooltip")), b -> requestClearCanvas()));
        btnClear.setCustomTextColor(0xFFEF4444);
        curX += iconW + 3;

        // The top-left capsule runs from its left edge to just past the last button, so its width
        // follows whatever buttons were placed.
        rectTopLeft[0] = tlX;
        rectTopLeft[1] = TOP_CAPSULE_Y;
        rectTopLeft[2] = curX - tlX;
        rectTopLeft[3] = TOP_CAPSULE_H;

        // The top-right capsule is anchored to the right edge. For example, wide gives trW = 56 +
        // 16 + 7 = 79 and trX = width - 83. Its buttons start three pixels inside.
        int palBtnW = wide ? 56 : 18;
        int zenBtnW = 16;
        int trW = palBtnW + zenBtnW + 7;
        int trX = width - trW - 4;

        btnPaletteStudio = registerCapsuleButton(new CadIconButton(trX + 3, btnY, palBtnW, btnH,
                wide ? "🎨 " + I18n.get("architect.gui.palette_studio") : "🎨",
                Component.literal(I18n.get("architect.gui.palette_studio_tooltip")),
                b -> Minecraft.getInstance().setScreen(new BlockFinderScreen())));
        btnPaletteStudio.setCustomTextColor(0xFFFF9900);

        btnZen = registerCapsuleButton(new CadIconButton(trX + 3 + palBtnW + 1, btnY, zenBtnW, btnH, "👁",
                Component.literal(I18n.get("architect.zen.tooltip")),
                b -> toggleZenMode()));

        rectTopRight[0] = trX;
        rectTopRight[1] = TOP_CAPSULE_Y;
        rectTopRight[2] = trW;
        rectTopRight[3] = TOP_CAPSULE_H;

        // The scene capsule's width is the sum of its buttons, gaps and padding: 3 + 16 + 1 + 16 +
        // 1 + 22 + 1 + 24 + 1 + 28 + 1 + 16 + 3 = 133, or 123 when compact. It sits just left of
        // the top-right capsule but is pushed right so it never overlaps the top-left one.
        int dimW = 22;
        int gridYW = 24;
        int sliceW = compact ? 18 : 28;
        int sceneW = 3 + iconW + 1 + iconW + 1 + dimW + 1 + gridYW + 1 + sliceW + 1 + iconW + 3;
        int sceneX = Math.max(rectTopLeft[0] + rectTopLeft[2] + 4, trX - sceneW - 4);

        int sx = sceneX + 3;
        // The grid toggle flips showGrid and sets its own highlight directly instead of going
        // through updateModeButtons.
        btnGrid = registerCapsuleButton(new CadIconButton(sx, btnY, iconW, btnH, "⊞",
                Component.literal(I18n.get("architect.gui.grid_tooltip")), b -> {
            showGrid = !showGrid;
            btnGrid.setActiveState(showGrid);
            microToast.show(I18n.get(showGrid ? "architect.toast.grid_on" : "architect.toast.grid_off"), 0xFF06B6D4);
        }));
        btnGrid.setActiveState(showGrid);
        sx += iconW + 1;

        btnBlockWireframe = registerCapsuleButton(new CadIconButton(sx, btnY, iconW, btnH, blockWireframe ? "▦" : "⬜",
                Component.literal(I18n.get("architect.gui.wireframe_tooltip")), b -> {
            blockWireframe = !blockWireframe;
            updateModeButtons();
            microToast.show(I18n.get(blockWireframe ? "architect.toast.wire_on" : "architect.toast.wire_off"), 0xFF06B6D4);
        }));
        btnBlockWireframe.setActiveState(blockWireframe);
        sx += iconW + 1;

        // The size label shows the edge length, e.g. 16³. Clicking cycles 16, 24, 32.
        btnDim = registerCapsuleButton(new CadIconButton(sx, btnY, dimW, btnH, volume.getSizeX() + "³",
                Component.literal(I18n.get("architect.gui.canvas_size_tooltip")), b -> cycleCanvasSize()));
        sx += dimW + 1;

        // Left click raises the grid plane by one and right click lowers it, clamped to
        // 0..sizeY-1.
        btnGridY = registerCapsuleButton(new CadIconButton(sx, btnY, gridYW, btnH, "Y:" + gridElevationY,
                Component.literal(I18n.get("architect.gui.grid_y_tooltip")), b -> {
            gridElevationY = Math.min(volume.getSizeY() - 1, gridElevationY + 1);
            updateModeButtons();
            microToast.show("Y:" + gridElevationY, 0xFF06B6D4);
        }));
        btnGridY.setOnRightClick(b -> {
            gridElevationY = Math.max(0, gridElevationY - 1);
            updateModeButtons();
            microToast.show("Y:" + gridElevationY, 0xFF06B6D4);
        });
        sx += gridYW + 1;

        // Left click steps the slicer up and right click steps it down, both through
        // adjustYSlicer. The tooltip is supplied on demand so it tracks the current layer.
        btnSliceY = registerCapsuleButton(new CadIconButton(sx, btnY, sliceW, btnH, getSliceLabel(compact),
                Component.literal("Y-Slicer"), b -> adjustYSlicer(1)));
        btnSliceY.setOnRightClick(b -> adjustYSlicer(-1));
        btnSliceY.setDynamicTooltip(this::getSliceTooltip);
        btnSliceY.setActiveState(activeLayerY >= 0);
        sx += sliceW + 1;

        // Mute toggles the shared sound engine. A highlighted button means sound is on.
        btnMute = registerCapsuleButton(new CadIconButton(sx, btnY, iconW, btnH, StudioSoundEngine.isMuted() ? "🔇" : "🔊",
                Component.literal(I18n.get("architect.audio.tooltip")), b -> {
            StudioSoundEngine.toggleMuted();
            updateModeButtons();
            microToast.show(I18n.get(StudioSoundEngine.isMuted() ? "architect.audio.muted" : "architect.audio.enabled"), 0xFF06B6D4);
        }));
        btnMute.setActiveState(!StudioSoundEngine.isMuted());

        rectTopScene[0] = sceneX;
        rectTopScene[1] = TOP_CAPSULE_Y;
        rectTopScene[2] = sceneW;
        rectTopScene[3] = TOP_CAPSULE_H;

        // Screens shorter than 245 px use 14-pixel tool buttons. totalDockH is padding plus all
        // buttons, plus a 2-pixel gap between tools in the same group and a 5-pixel divider
        // between groups. With 16-pixel buttons that is 6 + 144 + 10 + 15 = 175.
        int toolBtnSize = height < 245 ? 14 : 16;
        int toolGap = 2;
        int groupDivH = 5;
        int numGroups = 4;
        int totalDockH = 6 + DOCK_TOOL_ORDER.length * toolBtnSize + (DOCK_TOOL_ORDER.length - numGroups) * toolGap
                + (numGroups - 1) * groupDivH;
        int dockW = toolBtnSize + 6;
        int dockX = 4;
        // The dock is centred vertically but clamped between y 25 and the lowest y that keeps it
        // four pixels above the status bar. For example, height 240 gives a total of 157, centre
        // 41 and max 68, so dockY is 41. When the two bounds cross, the minimum wins.
        int minDockY = 25;
        int maxDockY = height - STATUS_BAR_H - totalDockH - 4;
        int dockY = Math.max(minDockY, Math.min(maxDockY, (height - totalDockH) / 2));

        rectLeftDock[0] = dockX;
        rectLeftDock[1] = dockY;
        rectLeftDock[2] = dockW;
        rectLeftDock[3] = totalDockH;

        // Buttons start 3 pixels inside the dock. The primitive button shows the current type's
        // icon, and each tooltip appends the tool's default hotkey.
        int curY = dockY + 3;
        for (int i = 0; i < DOCK_TOOL_ORDER.length; i++) {
            VoxelTool tool = DOCK_TOOL_ORDER[i];
            String glyph = tool == VoxelTool.PRIMITIVE ? toolManager.getPrimitiveType().icon : tool.getGlyph();
            Component tooltip = Component.literal(I18n.get(tool.getTranslationKey()) + " [" + tool.getDefaultHotkey() + "]");

            // Clicking the already-active SELECT, PRIMITIVE, BRUSH or SPRAY button toggles its
            // option flyout to the right of the button. Switching from SELECT to any other tool
            // first commits the selection through the history manager. The flyout is then closed
            // and the tool changed.
            CadIconButton btn = new CadIconButton(dockX + 3, curY, toolBtnSize, toolBtnSize, glyph, tooltip, b -> {
                if (tool == VoxelTool.SELECT) {
                    if (toolManager.getActiveTool() == VoxelTool.SELECT) {
                        toggleSelectFlyout(b.getX() + b.getWidth() + 4, b.getY());
                    } else {
                        toolManager.setActiveTool(VoxelTool.SELECT);
                        updateToolActiveStates();
                        flyoutMenu.close();
                    }
                } else if (tool == VoxelTool.PRIMITIVE) {
                    if (toolManager.getActiveTool() == VoxelTool.PRIMITIVE) {
                        togglePrimitiveFlyout(b.getX() + b.getWidth() + 4, b.getY());
                    } else {
                        if (toolManager.getActiveTool() == VoxelTool.SELECT) {
                            selectionManager.commit(volume, historyManager);
                        }
                        flyoutMenu.close();
                        toolManager.setActiveTool(VoxelTool.PRIMITIVE);
                        updateToolActiveStates();
                    }
                } else if (tool == VoxelTool.BRUSH) {
                    if (toolManager.getActiveTool() == VoxelTool.BRUSH) {
                        toggleBrushScopeFlyout(b.getX() + b.getWidth() + 4, b.getY());
                    } else {
                        if (toolManager.getActiveTool() == VoxelTool.SELECT) {
                            selectionManager.commit(volume, historyManager);
                        }
                        flyoutMenu.close();
                        toolManager.setActiveTool(VoxelTool.BRUSH);
                        updateToolActiveStates();
                    }
                } else if (tool == VoxelTool.SPRAY) {
                    if (toolManager.getActiveTool() == VoxelTool.SPRAY) {
                        toggleSprayModeFlyout(b.getX() + b.getWidth() + 4, b.getY());
                    } else {
                        if (toolManager.getActiveTool() == VoxelTool.SELECT) {
                            selectionManager.commit(volume, historyManager);
                        }
                        flyoutMenu.close();
                        toolManager.setActiveTool(VoxelTool.SPRAY);
                        updateToolActiveStates();
                    }
                } else {
                    if (toolManager.getActiveTool() == VoxelTool.SELECT) {
                        selectionManager.commit(volume, historyManager);
                    }
                    flyoutMenu.close();
                    toolManager.setActiveTool(tool);
                    updateToolActiveStates();
                }
            });

            // Tools with options are marked as having a submenu and open it on right click,
            // whether or not the tool is active. The eraser gets the same red text as the clear
            // button.
            if (tool == VoxelTool.SELECT) {
                btn.setHasSubMenu(true);
                btn.setOnRightClick(b -> toggleSelectFlyout(b.getX() + b.getWidth() + 4, b.getY()));
            } else if (tool == VoxelTool.PRIMITIVE) {
                btn.setHasSubMenu(true);
                btn.setOnRightClick(b -> togglePrimitiveFlyout(b.getX() + b.getWidth() + 4, b.getY()));
            } else if (tool == VoxelTool.BRUSH) {
                btn.setHasSubMenu(true);
                btn.setOnRightClick(b -> toggleBrushScopeFlyout(b.getX() + b.getWidth() + 4, b.getY()));
            } else if (tool == VoxelTool.SPRAY) {
                btn.setHasSubMenu(true);
                btn.setOnRightClick(b -> toggleSprayModeFlyout(b.getX() + b.getWidth() + 4, b.getY()));
            } else if (tool == VoxelTool.ERASER) {
                btn.setCustomTextColor(0xFFEF4444);
            }

            btn.setActiveState(toolManager.getActiveTool() == tool);
            registerCapsuleButton(btn);
            toolButtonMap.put(tool, btn);

            curY += toolBtnSize;
            // Group dividers follow SELECT, EXTRUDE and SPRAY
            if (i == 0 || i == 5 || i == 7) {
                // Each divider line sits two pixels below the button above it, in the middle of
                // the 5-pixel group gap. The last tool gets no trailing gap.
                leftDockDividersY.add(curY + 2);
                curY += groupDivH;
            } else if (i < DOCK_TOOL_ORDER.length - 1) {
                curY += toolGap;
            }
        }

        // The view cube is pinned to the right edge, four pixels below the top capsules.
        viewCubeGizmo.setPosition(width - ViewCubeGizmo.SIZE - 5, TOP_CAPSULE_Y + TOP_CAPSULE_H + 4);
    }

    /**
     * While a selection is lifted, undo only cancels the lift and leaves history alone. Otherwise
     * the action name is peeked before the selection is cleared, and the toast appears only if
     * undo reports success.
     */
    private void performUndo() {
        if (selectionManager.isLifted()) {
            selectionManager.cancel(volume);
            StudioSoundEngine.playTick(0.85f, 0.25f);
            microToast.show("\u2b8c " + I18n.get("architect.toast.selection_cancelled"), 0xFFF59E0B);
            return;
        }
        String actionName = historyManager.peekUndoName();
        selectionManager.clearSelection(volume, historyManager);
        if (historyManager.undo(volume)) {
            StudioSoundEngine.playTick(0.88f, 0.28f);
            microToast.show("\u2b8c " + I18n.get("architect.toast.undone", actionName), 0xFF06B6D4);
        }
    }

    /**
     * Redo commits a lifted selection rather than cancelling it. It then clears the selection and
     * redoes, with the same peek-then-toast pattern as undo.
     */
    private void performRedo() {
        if (selectionManager.isLifted()) {
            selectionManager.commit(volume, historyManager);
        }
        String actionName = historyManager.peekRedoName();
        selectionManager.clearSelection(volume, historyManager);
        if (historyManager.redo(volume)) {
            StudioSoundEngine.playTick(1.22f, 0.28f);
            microToast.show("\u2b8e " + I18n.get("architect.toast.redone", actionName), 0xFF06B6D4);
        }
    }

    /**
     * Asks for confirmation before clearing, and does nothing on an empty canvas. On confirm,
     * every voxel's current state is recorded as a delta to air in one "Clear All" action. That
     * action is pushed before volume.clear so the whole wipe undoes in one step.
     */
    private void requestClearCanvas() {
        if (volume.getVoxelCount() == 0) {
            return;
        }
        paletteDock.setDrawerOpen(false);
        flyoutMenu.close();
        activeModal = new ConfirmationModal(
                I18n.get("architect.gui.confirm_clear_title"),
                I18n.get("architect.gui.confirm_clear_msg", volume.getVoxelCount()),
                I18n.get("architect.gui.confirm_clear_btn"),
                I18n.get("architect.gui.cancel_btn"),
                true,
                () -> {
                    HistoryManager.VoxelAction clearAction = new HistoryManager.VoxelAction("Clear All");
                    for (VoxelVolume.VoxelEntry v : volume.getAllVoxels()) {
                        clearAction.addDelta(v.x, v.y, v.z, v.state, Blocks.AIR.defaultBlockState());
                    }
                    historyManager.pushAction(clearAction);
                    volume.clear();
                    PlacementAnimator.clear();
                    selectionManager.clearSelection(volume, historyManager);
                    StudioSoundEngine.playBreak(Blocks.STONE.defaultBlockState(), true);
                    activeModal = null;
                },
                () -> activeModal = null
        );
        activeModal.init(width, height, font);
    }

    /**
     * Cycles the canvas edge 16 → 24 → 32 → 16; any other size goes to 16. If voxels would fall
     * outside the new cube, a confirmation is shown, and accepting it also clears undo history and
     * placement animations. A resize that loses nothing keeps history. Both paths clamp grid and
     * slicer into the new height and rebuild the UI.
     */
    private void cycleCanvasSize() {
        if (selectionManager.isLifted()) {
            selectionManager.commit(volume, historyManager);
        }
        int cur = volume.getSizeX();
        int next = cur == 16 ? 24 : (cur == 24 ? 32 : 16);
        int outside = volume.countVoxelsOutside(next, next, next);
        if (outside > 0) {
            paletteDock.setDrawerOpen(false);
            flyoutMenu.close();
            activeModal = new ConfirmationModal(
                    I18n.get("architect.gui.confirm_resize_title"),
                    I18n.get("architect.gui.confirm_resize_msg", outside),
                    I18n.get("architect.gui.confirm_resize_btn"),
                    I18n.get("architect.gui.cancel_btn"),
                    true,
                    () -> {
                        selectionManager.clearSelection(volume, historyManager);
                        historyManager.clear();
                        PlacementAnimator.clear();
                        volume.resize(next, next, next);
                        gridElevationY = Math.min(gridElevationY, volume.getSizeY() - 1);
                        if (activeLayerY >= volume.getSizeY()) {
                            activeLayerY = volume.getSizeY() - 1;
                        }
                        initUiComponents();
                        activeModal = null;
                    },
                    () -> activeModal = null
            );
            activeModal.init(width, height, font);
        } else {
            selectionManager.clearSelection(volume, historyManager);
            volume.resize(next, next, next);
            gridElevationY = Math.min(gridElevationY, volume.getSizeY() - 1);
            if (activeLayerY >= volume.getSizeY()) {
                activeLayerY = volume.getSizeY() - 1;
            }
            initUiComponents();
            microToast.show(next + "³", 0xFF06B6D4);
        }
    }

    /**
     * Steps the slicer layer. Stepping up from off starts at the grid elevation, and stepping past
     * the top layer turns it off. Stepping down from off starts at the top layer, and going below
     * 0 gives -1, which is off. For example, size 16 at grid 4 goes off → 4 → 5 … 15 → off. The
     * tick pitch is 1.0 + layer / sizeY × 0.45, so layer 8 of 16 plays at 1.225 and off plays at
     * 0.9.
     */
    private void adjustYSlicer(int delta) {
        if (delta > 0) {
            if (activeLayerY < 0) {
                activeLayerY = gridElevationY;
            } else if (activeLayerY + 1 >= volume.getSizeY()) {
                activeLayerY = -1;
            } else {
                activeLayerY++;
            }
        } else if (delta < 0) {
            if (activeLayerY < 0) {
                activeLayerY = volume.getSizeY() - 1;
            } else {
                activeLayerY--;
            }
        }
        updateModeButtons();
        StudioSoundEngine.playTick(activeLayerY < 0 ? 0.9f : 1.0f + ((float) activeLayerY / Math.max(1, volume.getSizeY())) * 0.45f, 0.2f);
        microToast.show("🔪 " + I18n.get("architect.slicer.toast",
                activeLayerY < 0 ? I18n.get("architect.slicer.all") : ("Y <= " + activeLayerY)), 0xFF06B6D4);
    }

    /**
     * Starts an animated move to a view-cube orientation; the gizmo receives this as a callback.
     * The start values are the current camera, the pitch target is clamped to ±85, and
     * resetPanZoom returns pan and zoom to their defaults.
     */
    private void startCameraLerp(float targetYaw, float targetPitch, boolean resetPanZoom, String viewLabel) {
        lerpStartYaw = dioramaYaw;
        lerpStartPitch = dioramaPitch;
        lerpStartPanX = dioramaPanX;
        lerpStartPanY = dioramaPanY;
        lerpStartZoom = dioramaZoom;

        // Shortest angular path to the target yaw
        float diff = (((targetYaw - dioramaYaw + 540f) % 360f + 360f) % 360f) - 180f;
        // diff is the signed yaw change in -180..180. For example, going from -45 to 180 gives
        // ((765 % 360) + 360) % 360 - 180 = 45 - 180 = -135, so the target becomes -180 instead of
        // sweeping 225 degrees the other way. Yaw is not wrapped into 0..360.
        lerpTargetYaw = dioramaYaw + diff;
        lerpTargetPitch = Math.max(-85f, Math.min(85f, targetPitch));
        lerpTargetPanX = resetPanZoom ? 0f : dioramaPanX;
        lerpTargetPanY = resetPanZoom ? -12f : dioramaPanY;
        lerpTargetZoom = resetPanZoom ? 1f : dioramaZoom;

        lerpStartMs = System.currentTimeMillis();
        cameraLerping = true;
        StudioSoundEngine.playTick(1.25f, 0.22f);
        microToast.show("🧭 " + viewLabel, 0xFF06B6D4);
    }

    /**
     * Advances the camera animation at the start of every frame. t is wall-clock progress over 180
     * ms, and eased is a cubic ease-out that starts fast and slows at the end. Halfway through, t
     * = 0.5 gives 1 - 0.125 = 0.875 of the distance. At t = 1 each value lands exactly on its
     * target and the animation stops.
     */
    private void updateCameraLerp() {
        if (!cameraLerping) return;
        long elapsed = System.currentTimeMillis() - lerpStartMs;
        float t = Math.min(1f, elapsed / (float) LERP_DURATION_MS);
        float eased = 1f - (float) Math.pow(1f - t, 3);

        dioramaYaw = lerpStartYaw + (lerpTargetYaw - lerpStartYaw) * eased;
        dioramaPitch = lerpStartPitch + (lerpTargetPitch - lerpStartPitch) * eased;
        dioramaPanX = lerpStartPanX + (lerpTargetPanX - lerpStartPanX) * eased;
        dioramaPanY = lerpStartPanY + (lerpTargetPanY - lerpStartPanY) * eased;
        dioramaZoom = lerpStartZoom + (lerpTargetZoom - lerpStartZoom) * eased;

        if (t >= 1f) {
            cameraLerping = false;
        }
    }

    /**
     * Hit test against an {x, y, w, h} rect, inclusive of the left and top edges and exclusive of
     * the right and bottom. A zero width, as before the first layout, never matches.
     */
    private static boolean insideRect(double mx, double my, int[] r) {
        return r[2] > 0 && mx >= r[0] && mx < r[0] + r[2] && my >= r[1] && my < r[1] + r[3];
    }

    /**
     * The pill's 56×14 bounds at (width - 61, 4) must match the ones render uses to draw it.
     */
    private boolean isPointerOverZenExitPill(double mx, double my) {
        if (!zenMode) {
            return false;
        }
        int pw = 56;
        int ph = 14;
        int px = width - pw - 5;
        int py = 4;
        return mx >= px && mx < px + pw && my >= py && my < py + ph;
    }

    /**
     * Decides whether the pointer is over the HUD, so that raycasts, viewport clicks and pencil
     * drags ignore it. In zen mode only the exit pill counts. Otherwise the status bar, the four
     * capsules, the context bar, view cube, palette dock and an open flyout all count.
     */
    private boolean isPointerOverHud(double mx, double my) {
        if (zenMode) {
            return isPointerOverZenExitPill(mx, my);
        }
        if (my >= height - STATUS_BAR_H) {
            return true;
        }
        if (insideRect(mx, my, rectTopLeft)) {
            return true;
        }
        if (insideRect(mx, my, rectTopScene)) {
            return true;
        }
        if (insideRect(mx, my, rectTopRight)) {
            return true;
        }
        if (insideRect(mx, my, rectLeftDock)) {
            return true;
        }
        if (contextToolBar.isHovered(mx, my)) {
            return true;
        }
        if (viewCubeGizmo.isHovered(mx, my)) {
            return true;
        }
        if (paletteDock.isPointerOver(mx, my)) {
            return true;
        }
        if (flyoutMenu.isOpen() && flyoutMenu.isHovered(mx, my)) {
            return true;
        }
        return false;
    }

    // Both background signatures are kept so neither variant draws the default backdrop
    public void renderBackground(GuiGraphics guiGraphics) {
    }

    public void renderBackground(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
    }

    /**
     * Draws one frame in layers, each painted over the ones before. The order is: camera
     * animation, background, raycast and stage preview, the 3D viewport and marquee, HUD capsules
     * and widgets, the toast, the cursor HUD, the flyout, at most one tooltip, and finally any
     * modal.
     */
    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        updateCameraLerp();

        guiGraphics.fill(0, 0, width, height, 0xFF14161C);

        int viewportCenterX = width / 2;
        int viewportCenterY = height / 2;
        // The scale fits the largest canvas edge into about 100 pixels before zoom. A 16 canvas
        // gives 6.25 pixels per voxel and a 32 canvas gives 3.125. finishScreenMarquee repeats
        // this formula, so the two must stay in step.
        int maxDim = Math.max(volume.getSizeX(), Math.max(volume.getSizeY(), volume.getSizeZ()));
        float baseScale = (100f / maxDim) * dioramaZoom;

        // While a modal, flyout or drawer is open, or the pointer is over HUD, no raycast runs and
        // the hit is a miss. The viewport then shows no hover cell, and clicks cannot act through
        // the UI.
        boolean pointerBlocked = activeModal != null
                || flyoutMenu.isOpen()
                || paletteDock.isDrawerOpen()
                || isPointerOverHud(mouseX, mouseY);
        // The inverse model-view is built every frame, even when the pointer is blocked, because
        // the stage-preview update below also uses it.
        Matrix4f invModelView = RaycastEngine.buildInverseModelView(viewportCenterX, viewportCenterY, dioramaYaw, dioramaPitch, baseScale, dioramaPanX, dioramaPanY, volume);
        if (!pointerBlocked) {
            currentHit = RaycastEngine.raycastWithInverse(mouseX, mouseY, invModelView, gridElevationY, volume, activeLayerY);
        } else {
            currentHit = VoxelHitResult.miss();
        }

        // Multi-stage tools refresh their live preview from the pointer only while no overlay is
        // open. A blocked pointer gives them a miss, and Shift and Alt are passed along.
        if (activeModal == null && !flyoutMenu.isOpen() && !paletteDock.isDrawerOpen() && toolManager.hasActiveStagePreview()) {
            toolManager.updateActiveStage(
                    mouseX,
                    mouseY,
                    invModelView,
                    baseScale,
                    pointerBlocked ? VoxelHitResult.miss() : currentHit,
                    hasShiftDown(),
                    hasAltDown(),
                    volume
            );
        }

        // The active slot's block and full palette are fetched once and shared by the viewport
        // renderer and the context toolbar.
        BlockState activeBrushState = paletteDock.getActiveBlockState();
        List<BlockState> activePaletteStates = paletteDock.getActiveSlotBlockStates();
        ArchitectRenderer.renderViewport(guiGraphics, volume, toolManager, selectionManager, currentHit,
                viewportCenterX, viewportCenterY, dioramaYaw, dioramaPitch, dioramaZoom, dioramaPanX, dioramaPanY,
                showGrid, gridElevationY, activeBrushState, blockWireframe, activeLayerY, activePaletteStates
        );

        // During a screen-space marquee, the drag rectangle is drawn over the viewport with a
        // translucent fill and an opaque border. It is cyan in VISIBLE_2D mode and amber in other
        // modes.
        if (selectionManager.isMarquee2DDragging()) {
            double[] rect = selectionManager.getMarquee2DRect();
            if (rect != null) {
                int rx1 = (int) rect[0];
                int ry1 = (int) rect[1];
                int rx2 = (int) rect[2];
                int ry2 = (int) rect[3];
                int fillColor = selectionManager.getSelectMode() == CadSelectionManager.SelectMode.VISIBLE_2D
                        ? 0x3300E5FF : 0x33FFCC00;
                int borderColor = selectionManager.getSelectMode() == CadSelectionManager.SelectMode.VISIBLE_2D
                        ? 0xFF00E5FF : 0xFFFFCC00;
                guiGraphics.fill(rx1, ry1, rx2, ry2, fillColor);
                guiGraphics.renderOutline(rx1, ry1, rx2 - rx1, ry2 - ry1, borderColor);
            }
        }

        // Buffered viewport drawing is flushed first so it reaches the screen before the depth
        // clear.
        guiGraphics.flush();
        // Clear depth so the HUD draws on top of the 3D viewport
        RenderSystem.clear(256, Minecraft.ON_OSX);

        // Widgets get the real pointer only when nothing overlays them. -9999 puts the pointer far
        // off-screen, so no button shows hover under a modal, flyout or open drawer.
        int mX = (activeModal == null && !flyoutMenu.isOpen() && !paletteDock.isDrawerOpen()) ? mouseX : -9999;
        int mY = (activeModal == null && !flyoutMenu.isOpen() && !paletteDock.isDrawerOpen()) ? mouseY : -9999;

        // Outside zen mode the order is: capsule backgrounds, brand text, dividers, widgets,
        // context bar, view cube, status bar, then the palette dock.
        if (!zenMode) {
            renderGlassCapsule(guiGraphics, rectTopLeft);
            renderGlassCapsule(guiGraphics, rectTopScene);
            renderGlassCapsule(guiGraphics, rectTopRight);
            renderGlassCapsule(guiGraphics, rectLeftDock);

            // Brand and version are drawn together at 0.76 scale from y 9. The version starts one
            // unscaled label width to the right, in the accent color.
            guiGraphics.pose().pushPose();
            guiGraphics.pose().translate(brandLabelX, 9.0f, 0);
            guiGraphics.pose().scale(0.76f, 0.76f, 1.0f);
            guiGraphics.drawString(font, brandLabelText, 0, 0, 0xFFE2E8F0, false);
            if (!brandVersionText.isEmpty()) {
                int bw = font.width(brandLabelText);
                guiGraphics.drawString(font, " " + brandVersionText, bw, 0, 0xFF06B6D4, false);
            }
            guiGraphics.pose().popPose();

            for (int dx : topLeftDividersX) {
                guiGraphics.fill(dx, TOP_CAPSULE_Y + 3, dx + 1, TOP_CAPSULE_Y + TOP_CAPSULE_H - 3, 0xFF2B3140);
            }
            for (int dy : leftDockDividersY) {
                guiGraphics.fill(rectLeftDock[0] + 3, dy, rectLeftDock[0] + rectLeftDock[2] - 3, dy + 1, 0xFF2B3140);
            }

            // super.render draws the registered capsule and dock buttons with the masked pointer.
            super.render(guiGraphics, mX, mY, partialTick);

            contextToolBar.render(guiGraphics, width, CONTEXT_BAR_Y, mX, mY, font, toolManager, selectionManager, volume, historyManager, activeBrushState, activePaletteStates, contextCallbacks);
            viewCubeGizmo.render(guiGraphics, dioramaYaw, dioramaPitch, mX, mY, font);
            renderStatusBar(guiGraphics, height - STATUS_BAR_H);

            // The palette dock still gets the real pointer while its own drawer is open. Only a
            // modal or flyout masks it.
            int dockMouseX = (activeModal == null && !flyoutMenu.isOpen()) ? mouseX : -9999;
            int dockMouseY = (activeModal == null && !flyoutMenu.isOpen()) ? mouseY : -9999;
            paletteDock.render(guiGraphics, width, height, STATUS_BAR_H, dockMouseX, dockMouseY);
        } else {
            // Zen mode draws only a small exit pill in the top right, highlighted on hover. It
            // uses the same bounds as isPointerOverZenExitPill.
            int pw = 56;
            int ph = 14;
            int px = width - pw - 5;
            int py = 4;
            boolean zenHov = isPointerOverZenExitPill(mouseX, mouseY);
            guiGraphics.fill(px, py, px + pw, py + ph, zenHov ? 0xEA222836 : 0xAA161922);
            guiGraphics.renderOutline(px, py, pw, ph, zenHov ? 0xFF06B6D4 : 0xFF2F3440);
            guiGraphics.pose().pushPose();
            guiGraphics.pose().translate(px + 5, py + 4, 0);
            guiGraphics.pose().scale(0.72f, 0.72f, 1.0f);
            guiGraphics.drawString(font, "[H] " + I18n.get("architect.zen.show_ui"), 0, 0,
                    zenHov ? 0xFF06B6D4 : 0xFF848E9F, false);
            guiGraphics.pose().popPose();
        }

        // The toast sits lower while the capsules and context bar are shown, and nearer the top in
        // zen mode.
        microToast.render(guiGraphics, width, zenMode ? 22 : 43, font);

        // The cursor HUD next to the pointer is shown only when nothing overlays the viewport.
        if (activeModal == null && !flyoutMenu.isOpen() && !paletteDock.isDrawerOpen()) {
            cursorHud.render(guiGraphics, mouseX, mouseY, width, height, font, toolManager, selectionManager, currentHit, volume);
        }

        if (flyoutMenu.isOpen() && activeModal == null) {
            flyoutMenu.render(guiGraphics, mouseX, mouseY, font);
        }

        // At most one tooltip is drawn per frame, after the other HUD layers. The palette dock has
        // first claim, then the context bar, the view cube, and the buttons in registration order,
        // stopping at the first that draws. With the drawer open, only the dock is asked.
        if (activeModal == null && !flyoutMenu.isOpen() && !zenMode) {
            if (paletteDock.isDrawerOpen()) {
                paletteDock.renderDeferredTooltip(guiGraphics, mouseX, mouseY, font);
            } else {
                boolean shown = paletteDock.renderDeferredTooltip(guiGraphics, mouseX, mouseY, font);
                if (!shown) {
                    shown = contextToolBar.renderDeferredTooltip(guiGraphics, mouseX, mouseY, font);
                }
                if (!shown) {
                    shown = viewCubeGizmo.renderDeferredTooltip(guiGraphics, mouseX, mouseY, font);
                }
                if (!shown) {
                    for (CadIconButton btn : allCadButtons) {
                        if (btn.renderDeferredTooltip(guiGraphics, mouseX, mouseY)) {
                            break;
                        }
                    }
                }
            }
        }

        // The modal is drawn last so it covers everything, tooltips included.
        if (activeModal != null) {
            activeModal.render(guiGraphics, mouseX, mouseY, width, height, font);
        }
    }

    /**
     * Paints a capsule as a one-pixel offset shadow, a translucent body and an outline. Rects
     * without a size are skipped.
     */
    private void renderGlassCapsule(GuiGraphics g, int[] r) {
        if (r[2] <= 0 || r[3] <= 0) return;
        g.fill(r[0] + 1, r[1] + 1, r[0] + r[2] + 1, r[1] + r[3] + 1, 0x55000000);
        g.fill(r[0], r[1], r[0] + r[2], r[1] + r[3], 0xDC161922);
        g.renderOutline(r[0], r[1], r[2], r[3], 0xFF2F3440);
    }

    /**
     * Draws the bottom strip at 0.72 scale: telemetry right-aligned in the accent color, and a
     * context hint on the left.
     */
    private void renderStatusBar(GuiGraphics guiGraphics, int statusY) {
        guiGraphics.fill(0, statusY, width, height, 0xE6101217);
        guiGraphics.fill(0, statusY, width, statusY + 1, 0xFF2F3440);

        float textScale = 0.72f;

        // The coordinate text shows the hit voxel and face on a voxel hit. Any other hit type
        // shows the placement X and Z, and a miss shows an idle message.
        String coordText;
        if (currentHit.isHit()) {
            if (currentHit.type == VoxelHitResult.HitType.VOXEL) {
                coordText = I18n.get("architect.status.voxel_hit", currentHit.hitX, currentHit.hitY, currentHit.hitZ, currentHit.hitFace.getName().toUpperCase());
            } else {
                coordText = I18n.get("architect.status.ground", currentHit.placeX, currentHit.placeZ);
            }
        } else {
            coordText = I18n.get("architect.status.canvas_idle");
        }

        // Badges are appended while the slicer is on or mask-existing-only mode is active.
        String sliceBadge = activeLayerY >= 0 ? (" | Y<=" + activeLayerY) : "";
        String maskBadge = toolManager.isMaskExistingOnly() ? " | MASK" : "";
        String rightTelemetry = I18n.get("architect.status.telemetry", coordText, volume.getVoxelCount(), volume.getSizeX()) + sliceBadge + maskBadge;

        // The width is measured unscaled and then multiplied by the scale, so the text ends five
        // pixels from the right edge.
        int rightW = (int) Math.ceil(font.width(rightTelemetry) * textScale);
        int rightX = width - rightW - 5;

        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(rightX, statusY + 2.5f, 0);
        guiGraphics.pose().scale(textScale, textScale, 1.0f);
        guiGraphics.drawString(font, rightTelemetry, 0, 0, 0xFF06B6D4, false);
        guiGraphics.pose().popPose();

        // The hint is the first match in priority order: primitive stages, box stages, push-pull,
        // then the active tool, with a pending first point checked just before the default.
        // Primitive stages are tested first so they are not reported as plain box stages.
        String leftHint;
        if (toolManager.isBoxStageIsPrimitive() && toolManager.getBoxStage() == ToolManager.BoxStage.BASE_FOOTPRINT) {
            leftHint = I18n.get("architect.status.primitive_stage_base");
        } else if (toolManager.isBoxStageIsPrimitive() && toolManager.getBoxStage() == ToolManager.BoxStage.EXTRUDE_HEIGHT) {
            leftHint = I18n.get("architect.status.primitive_stage_extrude");
        } else if (toolManager.getBoxStage() == ToolManager.BoxStage.BASE_FOOTPRINT) {
            leftHint = I18n.get("architect.status.box_stage_base");
        } else if (toolManager.getBoxStage() == ToolManager.BoxStage.EXTRUDE_HEIGHT) {
            leftHint = I18n.get("architect.status.box_stage_extrude");
        } else if (toolManager.isPushPullActive()) {
            leftHint = I18n.get("architect.status.pushpull_active");
        } else if (toolManager.getActiveTool() == VoxelTool.PRIMITIVE) {
            leftHint = I18n.get("architect.status.primitive_idle");
        } else if (toolManager.getActiveTool() == VoxelTool.SELECT) {
            if (selectionManager.hasSelection()) {
                leftHint = I18n.get("architect.status.select_active", selectionManager.getSelectionTelemetry());
            } else {
                leftHint = I18n.get("architect.status.select_idle", selectionManager.getSelectMode().getLabel());
            }
        } else if (toolManager.getActiveTool() == VoxelTool.PENCIL) {
            leftHint = I18n.get("architect.status.pencil");
        } else if (toolManager.getActiveTool() == VoxelTool.BRUSH) {
            leftHint = I18n.get("architect.status.brush");
        } else if (toolManager.hasFirstPoint()) {
            leftHint = I18n.get("architect.status.box_drawing", toolManager.getBoxHeightOffset());
        } else {
            leftHint = I18n.get("architect.status.default");
        }

        // The left hint is clipped to end at least 14 pixels before the telemetry, with the limit
        // converted to unscaled font units. For example, rightX 300 gives 286 / 0.72 = 397. A
        // clipped hint keeps 8 fewer units and gains an ellipsis, and at least 20 screen pixels
        // are always allowed.
        int maxLeftScreenW = Math.max(20, rightX - 14);
        int maxLeftUnscaled = (int) (maxLeftScreenW / textScale);
        if (font.width(leftHint) > maxLeftUnscaled) {
            leftHint = font.plainSubstrByWidth(leftHint, Math.max(8, maxLeftUnscaled - 8)) + "…";
        }

        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(5, statusY + 2.5f, 0);
        guiGraphics.pose().scale(textScale, textScale, 1.0f);
        guiGraphics.drawString(font, leftHint, 0, 0, 0xFF848E9F, false);
        guiGraphics.pose().popPose();
    }

    /**
     * Passes a press through the layers in priority order and returns true once one claims it. The
     * order is: modal, zen exit pill, open flyout, palette drawer and dock, context bar, view
     * cube, widgets, then any other HUD area. Only what falls through reaches the viewport: middle
     * pans, right orbits or later acts as a secondary click, and left uses the active tool.
     */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (activeModal != null) {
            return activeModal.mouseClicked(mouseX, mouseY, button);
        }

        if (zenMode && isPointerOverZenExitPill(mouseX, mouseY)) {
            toggleZenMode();
            return true;
        }

        // A click outside an open flyout continues down the chain unless the flyout reports
        // handling it.
        if (flyoutMenu.isOpen() && flyoutMenu.mouseClicked(mouseX, mouseY, button)) {
            return true;
        }

        if (!zenMode) {
            // An open drawer takes every click, wherever it lands.
            if (paletteDock.isDrawerOpen()) {
                return paletteDock.mouseClicked(mouseX, mouseY, button, width, height, STATUS_BAR_H);
            }
            if (paletteDock.isPointerOverDock(mouseX, mouseY)) {
                return paletteDock.mouseClicked(mouseX, mouseY, button, width, height, STATUS_BAR_H);
            }

            if (contextToolBar.mouseClicked(mouseX, mouseY, button)) {
                return true;
            }

            if (viewCubeGizmo.mouseClicked(mouseX, mouseY, button, dioramaYaw, dioramaPitch, this::startCameraLerp)) {
                return true;
            }

            if (super.mouseClicked(mouseX, mouseY, button)) {
                return true;
            }
            // Clicks on empty capsule background still count as handled so they never reach the
            // viewport.
            if (isPointerOverHud(mouseX, mouseY)) {
                return true;
            }
        }

        // The press point is recorded so the first drag event measures from here.
        lastMouseX = mouseX;
        lastMouseY = mouseY;

        // A middle press starts a pan. The release decides whether it was a click, which triggers
        // the eyedropper. Any manual camera input stops a running animation.
        if (button == 2) {
            cameraLerping = false;
            isMiddleDown = true;
            middleStartX = mouseX;
            middleStartY = mouseY;
            hasMiddleDragged = false;
            isPanning = true;
            return true;
        }

        // A right press starts orbiting. If the pointer barely moves before release, the tool's
        // secondary action runs instead.
        if (button == 1) {
            cameraLerping = false;
            isRightDown = true;
            rightStartX = mouseX;
            rightStartY = mouseY;
            hasRightDragged = false;
            isOrbiting = true;
            return true;
        }

        if (button == 0) {
            // Alt + left orbits the camera, except while a multi-stage preview is active; in that
            // case the click goes to the tool.
            if (hasAltDown() && !toolManager.hasActiveStagePreview()) {
                cameraLerping = false;
                isOrbiting = true;
                isLeftDown = true;
                return true;
            }

            isLeftDown = true;
            leftStartX = mouseX;
            leftStartY = mouseY;
            hasLeftDragged = false;

            // SELECT starts a marquee. BOX_3D anchors a box at the hit voxel, or at the placement
            // cell on a ground hit, or at the origin on a miss. Every other mode starts a
            // screen-space rectangle.
            if (toolManager.getActiveTool() == VoxelTool.SELECT) {
                if (selectionManager.getSelectMode() == CadSelectionManager.SelectMode.BOX_3D) {
                    int tx = currentHit.isHit() && currentHit.type == VoxelHitResult.HitType.VOXEL ? currentHit.hitX : (currentHit.isHit() ? currentHit.placeX : 0);
                    int ty = currentHit.isHit() && currentHit.type == VoxelHitResult.HitType.VOXEL ? currentHit.hitY : (currentHit.isHit() ? currentHit.placeY : 0);
                    int tz = currentHit.isHit() && currentHit.type == VoxelHitResult.HitType.VOXEL ? currentHit.hitZ : (currentHit.isHit() ? currentHit.placeZ : 0);
                    selectionManager.start3DMarquee(tx, ty, tz, hasShiftDown(), volume, historyManager);
                    return true;
                }
                selectionManager.start2DMarquee(mouseX, mouseY, hasShiftDown(), volume, historyManager);
                return true;
            }

            // Other tools act on a hit, or on any click while a multi-stage preview is active, so
            // a stage can advance even off the canvas. A hit records the placement cell and time,
            // so a pencil drag that follows at once does not place there again.
            if (toolManager.hasActiveStagePreview() || currentHit.isHit()) {
                BlockState activeState = paletteDock.getActiveBlockState();
                List<BlockState> activePalette = paletteDock.getActiveSlotBlockStates();
                toolManager.handlePrimaryClick(currentHit, mouseX, mouseY, hasShiftDown(), activeState, activePalette, volume, historyManager);
                if (currentHit.isHit()) {
                    lastPlacedX = currentHit.placeX;
                    lastPlacedY = currentHit.placeY;
                    lastPlacedZ = currentHit.placeZ;
                    lastDragPlaceTime = System.currentTimeMillis();
                }
            }
            return true;
        }

        return false;
    }

    /**
     * Ends a screen-space marquee. Under the 3-pixel threshold, it selects the voxel under the
     * pointer, passing Shift for both flags. If nothing is hit and Shift is up, the selection is
     * cleared instead, and the marquee is cancelled. Longer drags are resolved by the selection
     * manager with a model-view built from the current camera.
     */
    private void finishScreenMarquee() {
        if (!selectionManager.isMarquee2DDragging()) {
            return;
        }
        double[] rect = selectionManager.getMarquee2DRect();
        // A tiny drag counts as a single click
        if (rect != null && Math.hypot(rect[2] - rect[0], rect[3] - rect[1]) < 3.0) {
            if (currentHit.isHit() && currentHit.type == VoxelHitResult.HitType.VOXEL) {
                BlockState hitState = volume.getBlock(currentHit.hitX, currentHit.hitY, currentHit.hitZ);
                selectionManager.selectSingle(currentHit.hitX, currentHit.hitY, currentHit.hitZ, hitState, hasShiftDown(), hasShiftDown(), volume, historyManager);
            } else if (!hasShiftDown()) {
                selectionManager.clearSelection(volume, historyManager);
            }
            selectionManager.cancelMarquee();
            return;
        }

        // The scale matches render. Points are centred on (sizeX/2, 0, sizeZ/2), rotated by yaw
        // and then pitch, scaled with Y flipped for screen space, and moved to the viewport centre
        // plus pan at depth 300.
        int viewportCenterX = width / 2;
        int viewportCenterY = height / 2;
        int maxDim = Math.max(volume.getSizeX(), Math.max(volume.getSizeY(), volume.getSizeZ()));
        float baseScale = (100f / maxDim) * dioramaZoom;
        float cx = volume.getSizeX() / 2f;
        float cy = 0.0f;
        float cz = volume.getSizeZ() / 2f;
        Matrix4f modelView = new Matrix4f();
        modelView.translate(viewportCenterX + dioramaPanX, viewportCenterY + dioramaPanY, 300f);
        modelView.scale(baseScale, -baseScale, baseScale);
        modelView.rotate(Axis.XP.rotationDegrees(dioramaPitch));
        modelView.rotate(Axis.YP.rotationDegrees(dioramaYaw));
        modelView.translate(-cx, -cy, -cz);
        selectionManager.finish2DMarquee(modelView, viewportCenterX, viewportCenterY, dioramaYaw, dioramaPitch, baseScale, dioramaPanX, dioramaPanY, gridElevationY, volume);
    }

    /**
     * Each release ends what its press began. Left finishes whichever marquee is active and resets
     * the drag and pencil bookkeeping. Right runs the secondary action only if it was not a drag,
     * not over HUD and not in SELECT. Middle samples a block under the same click rule. Base
     * handling still runs afterwards.
     */
    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (activeModal != null) {
            return activeModal.mouseReleased(mouseX, mouseY, button);
        }

        // Computed once here, before any state resets, for the right and middle click rules.
        boolean overHud = isPointerOverHud(mouseX, mouseY);
        if (button == 0) {
            if (isLeftDown) {
                if (toolManager.getActiveTool() == VoxelTool.SELECT) {
                    if (selectionManager.isMarquee3DDragging()) {
                        selectionManager.finish3DMarquee(volume);
                    } else if (selectionManager.isMarquee2DDragging()) {
                        finishScreenMarquee();
                    }
                }
                isLeftDown = false;
                hasLeftDragged = false;
                lastPlacedX = -1;
                lastPlacedY = -1;
                lastPlacedZ = -1;
            }
            // The Alt orbit started by a left press is ended here only if Alt is still held.
            if (hasAltDown()) {
                isOrbiting = false;
            }
        }
        if (button == 1 && isRightDown) {
            if (toolManager.getActiveTool() != VoxelTool.SELECT && !hasRightDragged && !overHud) {
                toolManager.handleSecondaryClick(currentHit, volume, historyManager);
            }
            isRightDown = false;
            hasRightDragged = false;
            isOrbiting = false;
        }
        if (button == 2 && isMiddleDown) {
            // Eyedropper: only a voxel hit counts. The sampled state's Block, not the full state,
            // becomes the active slot's block.
            if (!hasMiddleDragged && !overHud && currentHit.isHit() && currentHit.type == VoxelHitResult.HitType.VOXEL) {
                Block sampled = volume.getBlock(currentHit.hitX, currentHit.hitY, currentHit.hitZ).getBlock();
                paletteDock.setActiveSlotBlock(sampled);
                StudioSoundEngine.playTick(1.4f, 0.24f);
                microToast.show("💧 " + sampled.getName().getString(), 0xFF06B6D4);
            }
            isMiddleDown = false;
            hasMiddleDragged = false;
            isPanning = false;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    /**
     * Drags are handled in this order: Alt-left orbit, SELECT marquee updates, throttled pencil
     * painting, right-button orbit, then middle-button pan. Orbit turns 0.75 degrees per pixel
     * with pitch held within ±85. Pan moves one screen pixel per pixel.
     */
    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (activeModal != null) {
            return activeModal.mouseDragged(mouseX, mouseY, button, dragX, dragY);
        }

        if (isLeftDown) {
            // Alt is re-checked on every drag event, so releasing Alt mid-drag hands later events
            // to the tool branches below.
            if (hasAltDown() && !toolManager.hasActiveStagePreview()) {
                cameraLerping = false;
                dioramaYaw += (float) (mouseX - lastMouseX) * 0.75f;
                dioramaPitch += (float) (mouseY - lastMouseY) * 0.75f;
                dioramaPitch = Math.max(-85f, Math.min(85f, dioramaPitch));
                lastMouseX = mouseX;
                lastMouseY = mouseY;
                return true;
            }

            if (toolManager.getActiveTool() == VoxelTool.SELECT) {
                if (selectionManager.isMarquee3DDragging()) {
                    // A 3D marquee follows the pointer only while it hits something. On a miss,
                    // the box keeps its last corner.
                    if (currentHit.isHit()) {
                        int tx = currentHit.type == VoxelHitResult.HitType.VOXEL ? currentHit.hitX : currentHit.placeX;
                        int ty = currentHit.type == VoxelHitResult.HitType.VOXEL ? currentHit.hitY : currentHit.placeY;
                        int tz = currentHit.type == VoxelHitResult.HitType.VOXEL ? currentHit.hitZ : currentHit.placeZ;
                        selectionManager.update3DMarquee(tx, ty, tz);
                    }
                    lastMouseX = mouseX;
                    lastMouseY = mouseY;
                    return true;
                } else if (selectionManager.isMarquee2DDragging()) {
                    selectionManager.update2DMarquee(mouseX, mouseY);
                    lastMouseX = mouseX;
                    lastMouseY = mouseY;
                    return true;
                }
            }

            // Pencil painting places into each new cell crossed, at most once per 75 ms and never
            // over HUD. For example, a cell entered 40 ms after the last placement is skipped. It
            // is placed on a later drag event once 75 ms have passed, because skipped cells do not
            // update lastPlaced.
            if (toolManager.getActiveTool() == VoxelTool.PENCIL && currentHit.isHit() && !isPointerOverHud(mouseX, mouseY)) {
                if (currentHit.placeX != lastPlacedX || currentHit.placeY != lastPlacedY || currentHit.placeZ != lastPlacedZ) {
                    long now = System.currentTimeMillis();
                    if (now - lastDragPlaceTime >= 75) {
                        BlockState activeState = paletteDock.getActiveBlockState();
                        List<BlockState> activePalette = paletteDock.getActiveSlotBlockStates();
                        // This overload takes no pointer position or Shift state, unlike the one
                        // used on press.
                        toolManager.handlePrimaryClick(currentHit, activeState, activePalette, volume, historyManager);
                        lastPlacedX = currentHit.placeX;
                        lastPlacedY = currentHit.placeY;
                        lastPlacedZ = currentHit.placeZ;
                        lastDragPlaceTime = now;
                    }
                }
            }
        }

        // The 3-pixel threshold separates a right click from an orbit drag. Orbiting itself starts
        // on the first drag event either way.
        if (isRightDown) {
            if (Math.hypot(mouseX - rightStartX, mouseY - rightStartY) > 3.0) {
                hasRightDragged = true;
            }
            cameraLerping = false;
            dioramaYaw += (float) (mouseX - lastMouseX) * 0.75f;
            dioramaPitch += (float) (mouseY - lastMouseY) * 0.75f;
            dioramaPitch = Math.max(-85f, Math.min(85f, dioramaPitch));
            lastMouseX = mouseX;
            lastMouseY = mouseY;
            return true;
        }

        // Middle drags use a 4-pixel threshold to tell a pan from an eyedropper click.
        if (isMiddleDown) {
            if (Math.hypot(mouseX - middleStartX, mouseY - middleStartY) > 4.0) {
                hasMiddleDragged = true;
            }
            cameraLerping = false;
            dioramaPanX += (float) (mouseX - lastMouseX);
            dioramaPanY += (float) (mouseY - lastMouseY);
            lastMouseX = mouseX;
            lastMouseY = mouseY;
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    // Two-axis scroll signature funnels into the single-delta handler
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Vertical scroll wins. Horizontal scroll is used only when there is no vertical movement.
        double effectiveDelta = scrollY != 0.0 ? scrollY : scrollX;
        return mouseScrolled(mouseX, mouseY, effectiveDelta);
    }

    /**
     * Scroll goes to a modal first, then to the palette dock outside zen mode, then by modifier.
     * Ctrl resizes the tool radius, Alt steps the slicer, Shift adjusts ridge, height or
     * orientation, and plain scroll zooms. Only the sign of delta is used.
     */
    public boolean mouseScrolled(double mouseX, double mouseY, double delta) {
        if (activeModal != null) {
            return activeModal.mouseScrolled(mouseX, mouseY, delta);
        }
        if (!zenMode && paletteDock.mouseScrolled(mouseX, mouseY, delta, width, height, STATUS_BAR_H)) {
            return true;
        }

        // A zero delta is swallowed with no effect.
        int dir = delta > 0 ? 1 : (delta < 0 ? -1 : 0);
        if (dir == 0) {
            return true;
        }

        if (hasControlDown()) {
            if (toolManager.adjustActiveRadius(dir)) {
                int d = toolManager.getActiveRadiusDiameter();
                // The tick pitch rises 0.1 per radius step. The toast shows the diameter, e.g.
                // 5×5.
                StudioSoundEngine.playTick(0.95f + toolManager.getActiveRadius() * 0.1f, 0.22f);
                microToast.show("● " + I18n.get("architect.context.radius_toast", d + "×" + d), 0xFF06B6D4);
            }
            return true;
        }

        if (hasAltDown()) {
            adjustYSlicer(dir);
            return true;
        }

        if (hasShiftDown()) {
            // With PRIMITIVE active and outside the height stage, Shift scroll flips the ridge
            // axis. With a first point pending, it changes the box height, with the tick pitch
            // rising 0.02 per block up to +0.4. Otherwise it rotates the active block's
            // orientation one step in the scroll direction.
            if (toolManager.getActiveTool() == VoxelTool.PRIMITIVE && toolManager.getBoxStage() != ToolManager.BoxStage.EXTRUDE_HEIGHT) {
                toolManager.togglePrimitiveRidgeAxis();
                String axisStr = toolManager.isPrimitiveRidgeAlongX() ? "X" : "Z";
                StudioSoundEngine.playTick(1.28f, 0.22f);
                microToast.show("↻ " + I18n.get("architect.primitive.ridge_toast", axisStr), 0xFF06B6D4);
            } else if (toolManager.hasFirstPoint()) {
                toolManager.adjustHeight(dir);
                StudioSoundEngine.playTick(1.1f + Math.min(0.4f, Math.abs(toolManager.getBoxHeightOffset()) * 0.02f), 0.2f);
                microToast.show("↕ Y: " + (toolManager.getBoxHeightOffset() >= 0 ? "+" : "") + toolManager.getBoxHeightOffset(), 0xFF06B6D4);
            } else {
                BlockState sample = paletteDock.getActiveBlockState();
                BlockOrientationManager orient = BlockOrientationManager.getInstance();
                orient.rotateStep(dir, sample, true);
                StudioSoundEngine.playTick(dir > 0 ? 1.38f : 1.18f, 0.22f);
                microToast.show("↻ " + orient.getOrientationDisplay(paletteDock.getActiveBlockState()), 0xFF06B6D4);
            }
            return true;
        }

        // Zoom steps by a factor of 1.12 within 0.35..3.5. For example, eleven steps in from 1.0
        // give about 3.48, and the next step is capped at 3.5.
        cameraLerping = false;
        if (delta > 0) {
            dioramaZoom = Math.min(3.5f, dioramaZoom * 1.12f);
        } else {
            dioramaZoom = Math.max(0.35f, dioramaZoom / 1.12f);
        }
        return true;
    }

    /**
     * Keys are checked in a fixed order and the first match returns. The order is: modal, drawer,
     * Tab, zen, undo/redo, SELECT editing keys, palette slots, box height, slicer, mask, grid
     * elevation, orientation and primitive options, color mode, then tool hotkeys and Escape. As a
     * result some keys depend on the tool; for example, PageUp moves a selection in SELECT but
     * raises the grid otherwise.
     */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (activeModal != null) {
            return activeModal.keyPressed(keyCode, scanCode, modifiers);
        }

        // Non-letter keys the drawer does not use, such as Tab and digits, continue past this
        // block.
        if (paletteDock.isDrawerOpen()) {
            if (paletteDock.keyPressed(keyCode)) {
                return true;
            }
            // Letter keys are swallowed while the drawer is open
            if (keyCode >= GLFW.GLFW_KEY_A && keyCode <= GLFW.GLFW_KEY_Z) {
                return true;
            }
        }

        if (keyCode == GLFW.GLFW_KEY_TAB && !zenMode) {
            paletteDock.toggleDrawer();
            return true;
        }

        // H toggles zen mode unless Ctrl is held.
        if (keyCode == GLFW.GLFW_KEY_H && !hasControlDown()) {
            toggleZenMode();
            return true;
        }

        // Ctrl+Z undoes; Ctrl+Shift+Z and Ctrl+Y redo.
        if (hasControlDown()) {
            if (keyCode == GLFW.GLFW_KEY_Z) {
                if (hasShiftDown()) {
                    performRedo();
                } else {
                    performUndo();
                }
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_Y) {
                performRedo();
                return true;
            }
        }

        // SELECT-only keys: Ctrl+D duplicates, Ctrl+A selects all, and Enter commits. Arrows move
        // the selection one cell on X and Z, PageUp/PageDown move it on Y, and R rotates it about
        // Y. Delete or Backspace removes it, and Escape cancels when there is a selection.
        if (toolManager.getActiveTool() == VoxelTool.SELECT) {
            if (hasControlDown()) {
                if (keyCode == GLFW.GLFW_KEY_D) {
                    selectionManager.duplicate(volume, historyManager);
                    StudioSoundEngine.playTick(1.3f, 0.25f);
                    return true;
                }
                if (keyCode == GLFW.GLFW_KEY_A) {
                    selectionManager.selectAll(volume, historyManager);
                    StudioSoundEngine.playTick(1.25f, 0.22f);
                    return true;
                }
            }

            if (keyCode == GLFW.GLFW_KEY_ENTER) {
                selectionManager.commit(volume, historyManager);
                return true;
            }

            // Left and Right map to -X and +X; Up and Down map to -Z and +Z.
            if (keyCode == GLFW.GLFW_KEY_LEFT) {
                selectionManager.translate(-1, 0, 0, volume);
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_RIGHT) {
                selectionManager.translate(1, 0, 0, volume);
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_UP) {
                selectionManager.translate(0, 0, -1, volume);
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_DOWN) {
                selectionManager.translate(0, 0, 1, volume);
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_PAGE_UP) {
                selectionManager.translate(0, 1, 0, volume);
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_PAGE_DOWN) {
                selectionManager.translate(0, -1, 0, volume);
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_R) {
                selectionManager.rotateY(true, volume);
                StudioSoundEngine.playTick(1.25f, 0.22f);
                return true;
            }

            if (keyCode == GLFW.GLFW_KEY_DELETE || keyCode == GLFW.GLFW_KEY_BACKSPACE) {
                selectionManager.deleteSelected(volume, historyManager);
                return true;
            }

            if (keyCode == GLFW.GLFW_KEY_ESCAPE && selectionManager.hasSelection()) {
                selectionManager.cancel(volume);
                StudioSoundEngine.playTick(0.85f, 0.22f);
                return true;
            }
        }

        // Keys 1 to 5 pick palette slots 0 to 4.
        if (keyCode >= GLFW.GLFW_KEY_1 && keyCode <= GLFW.GLFW_KEY_5) {
            paletteDock.selectSlot(keyCode - GLFW.GLFW_KEY_1);
            StudioSoundEngine.playTick(1.2f, 0.2f);
            return true;
        }

        // While a first point is set, E and Q raise or lower the pending box by one. This takes E
        // before its EXTRUDE hotkey is reached.
        if (toolManager.hasFirstPoint()) {
            if (keyCode == GLFW.GLFW_KEY_E) {
                toolManager.adjustHeight(1);
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_Q) {
                toolManager.adjustHeight(-1);
                return true;
            }
        }

        // [ and ] step the slicer. Backslash toggles it between off and the current grid
        // elevation.
        if (keyCode == GLFW.GLFW_KEY_LEFT_BRACKET) {
            adjustYSlicer(-1);
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_RIGHT_BRACKET) {
            adjustYSlicer(1);
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_BACKSLASH) {
            activeLayerY = activeLayerY < 0 ? gridElevationY : -1;
            updateModeButtons();
            microToast.show("🔪 " + I18n.get("architect.slicer.toast", activeLayerY < 0 ? I18n.get("architect.slicer.all") : ("Y <= " + activeLayerY)), 0xFF06B6D4);
            return true;
        }
        // M toggles mask-existing-only mode; the toast is green when it is on.
        if (keyCode == GLFW.GLFW_KEY_M) {
            toolManager.toggleMaskExistingOnly();
            StudioSoundEngine.playTick(toolManager.isMaskExistingOnly() ? 1.35f : 0.95f, 0.22f);
            microToast.show("🎭 " + I18n.get(toolManager.isMaskExistingOnly() ? "architect.context.mask_on" : "architect.context.mask_off"), toolManager.isMaskExistingOnly() ? 0xFF22C55E : 0xFF848E9F);
            return true;
        }

        // Outside SELECT, PageUp and PageDown move the grid plane within 0..sizeY-1.
        if (keyCode == GLFW.GLFW_KEY_PAGE_UP) {
            gridElevationY = Math.min(volume.getSizeY() - 1, gridElevationY + 1);
            updateModeButtons();
            microToast.show("Y:" + gridElevationY, 0xFF06B6D4);
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_PAGE_DOWN) {
            gridElevationY = Math.max(0, gridElevationY - 1);
            updateModeButtons();
            microToast.show("Y:" + gridElevationY, 0xFF06B6D4);
            return true;
        }

        // R flips the primitive ridge axis when PRIMITIVE is active; otherwise it rotates the
        // active block's orientation one step.
        if (keyCode == GLFW.GLFW_KEY_R) {
            if (toolManager.getActiveTool() == VoxelTool.PRIMITIVE) {
                toolManager.togglePrimitiveRidgeAxis();
                String axisStr = toolManager.isPrimitiveRidgeAlongX() ? "X" : "Z";
                StudioSoundEngine.playTick(1.28f, 0.22f);
                microToast.show("↻ " + I18n.get("architect.primitive.ridge_toast", axisStr), 0xFF06B6D4);
                return true;
            }
            BlockOrientationManager orient = BlockOrientationManager.getInstance();
            orient.rotateStep(1, paletteDock.getActiveBlockState(), false);
            StudioSoundEngine.playTick(1.35f, 0.22f);
            microToast.show("↻ " + orient.getOrientationDisplay(paletteDock.getActiveBlockState()), 0xFF06B6D4);
            return true;
        }
        // T toggles smooth stairs when PRIMITIVE is active; otherwise it flips the active block's
        // half.
        if (keyCode == GLFW.GLFW_KEY_T) {
            if (toolManager.getActiveTool() == VoxelTool.PRIMITIVE) {
                toolManager.togglePrimitiveSmoothStairs();
                boolean smooth = toolManager.isPrimitiveSmoothStairs();
                StudioSoundEngine.playTick(smooth ? 1.32f : 1.05f, 0.22f);
                microToast.show(
                        smooth ? ("📐 " + I18n.get("architect.primitive.mode.smooth")) : ("🧱 " + I18n.get("architect.primitive.mode.pure")),
                        0xFF06B6D4);
                return true;
            }
            BlockOrientationManager orient = BlockOrientationManager.getInstance();
            orient.toggleHalf(paletteDock.getActiveBlockState());
            StudioSoundEngine.playTick(1.15f, 0.22f);
            microToast.show("↕ " + orient.getOrientationDisplay(paletteDock.getActiveBlockState()), 0xFF06B6D4);
            return true;
        }

        // C cycles the brush color mode whatever tool is active.
        if (keyCode == GLFW.GLFW_KEY_C) {
            toolManager.cycleBrushColorMode();
            StudioSoundEngine.playTick(1.25f, 0.22f);
            microToast.show(toolManager.getBrushColorMode().getLabel(), 0xFF06B6D4);
            return true;
        }

        // Switching tools by hotkey from SELECT first commits the selection and closes the flyout,
        // as the dock buttons do. V, which stays in SELECT, is not in this list.
        if (toolManager.getActiveTool() == VoxelTool.SELECT) {
            if (keyCode == GLFW.GLFW_KEY_P || keyCode == GLFW.GLFW_KEY_B || keyCode == GLFW.GLFW_KEY_F || keyCode == GLFW.GLFW_KEY_G || keyCode == GLFW.GLFW_KEY_L || keyCode == GLFW.GLFW_KEY_E || keyCode == GLFW.GLFW_KEY_S || keyCode == GLFW.GLFW_KEY_X) {
                selectionManager.commit(volume, historyManager);
                flyoutMenu.close();
            }
        }

        switch (keyCode) {
            case GLFW.GLFW_KEY_P:
                toolManager.setActiveTool(VoxelTool.PENCIL);
                updateToolActiveStates();
                return true;
            case GLFW.GLFW_KEY_L:
                toolManager.setActiveTool(VoxelTool.LINE);
                updateToolActiveStates();
                return true;
            // Pressing the key of the already-active tool cycles that tool's option: B cycles
            // brush scope, S cycles spray mode and G cycles primitive type. Otherwise the key
            // selects the tool.
            case GLFW.GLFW_KEY_B:
                if (toolManager.getActiveTool() == VoxelTool.BRUSH) {
                    toolManager.cycleBrushScope();
                    microToast.show(toolManager.getBrushScope().getLabel(), 0xFF06B6D4);
                } else {
                    toolManager.setActiveTool(VoxelTool.BRUSH);
                    updateToolActiveStates();
                }
                return true;
            case GLFW.GLFW_KEY_F:
                toolManager.setActiveTool(VoxelTool.BOX_FILL);
                updateToolActiveStates();
                return true;
            case GLFW.GLFW_KEY_E:
                toolManager.setActiveTool(VoxelTool.EXTRUDE);
                updateToolActiveStates();
                return true;
            case GLFW.GLFW_KEY_V:
                toolManager.setActiveTool(VoxelTool.SELECT);
                updateToolActiveStates();
                return true;
            case GLFW.GLFW_KEY_O:
                blockWireframe = !blockWireframe;
                updateModeButtons();
                microToast.show(I18n.get(blockWireframe ? "architect.toast.wire_on" : "architect.toast.wire_off"), 0xFF06B6D4);
                return true;
            case GLFW.GLFW_KEY_S:
                if (toolManager.getActiveTool() == VoxelTool.SPRAY) {
                    toolManager.cycleSprayMode();
                    microToast.show(toolManager.getSprayMode().icon + " " + toolManager.getSprayMode().getLabel(), 0xFF06B6D4);
                } else {
                    toolManager.setActiveTool(VoxelTool.SPRAY);
                    updateToolActiveStates();
                }
                return true;
            case GLFW.GLFW_KEY_G:
                if (toolManager.getActiveTool() == VoxelTool.PRIMITIVE) {
                    toolManager.cyclePrimitiveType();
                    updateToolActiveStates();
                    PrimitiveGenerator.PrimitiveType next = toolManager.getPrimitiveType();
                    StudioSoundEngine.playTick(1.25f, 0.22f);
                    microToast.show(next.icon + " " + next.getLabel(), 0xFF06B6D4);
                } else {
                    toolManager.setActiveTool(VoxelTool.PRIMITIVE);
                    updateToolActiveStates();
                    PrimitiveGenerator.PrimitiveType cur = toolManager.getPrimitiveType();
                    microToast.show(cur.icon + " " + cur.getLabel(), 0xFF06B6D4);
                }
                return true;
            case GLFW.GLFW_KEY_X:
                toolManager.setActiveTool(VoxelTool.ERASER);
                updateToolActiveStates();
                return true;
            // Escape first closes a flyout, then cancels a pending multi-point tool, then leaves
            // zen mode. If none applies, it falls through to the base Screen handling.
            case GLFW.GLFW_KEY_ESCAPE:
                if (flyoutMenu.isOpen()) {
                    flyoutMenu.close();
                    return true;
                }
                if (toolManager.hasFirstPoint()) {
                    toolManager.cancelMultiPoint();
                    StudioSoundEngine.playTick(0.85f, 0.22f);
                    return true;
                }
                if (zenMode) {
                    toggleZenMode();
                    return true;
                }
                break;
            default:
                break;
        }

        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    /**
     * Auto-saves every 1200 game ticks, one minute at the standard 20 per second, while a level is
     * loaded and the canvas is not empty. Since lastAutoSaveTick starts at 0, the first tick saves
     * at once if game time already exceeds 1200.
     */
    @Override
    public void tick() {
        super.tick();
        if (minecraft == null || minecraft.level == null) {
            return;
        }
        long time = minecraft.level.getGameTime();
        if (time - lastAutoSaveTick > 1200L) {
            lastAutoSaveTick = time;
            if (volume != null && volume.getVoxelCount() > 0) {
                ArchitectProjectManager.autoSave(volume);
            }
        }
    }

    /**
     * Saves a non-empty volume whenever this screen is closed or replaced, for example by the
     * palette studio screen.
     */
    @Override
    public void removed() {
        super.removed();
        if (volume != null && volume.getVoxelCount() > 0) {
            ArchitectProjectManager.autoSave(volume);
        }
    }

    /**
     * Typed characters go to a modal first, then to the open drawer, then to the base handling.
     */
    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (activeModal != null) {
            return activeModal.charTyped(codePoint, modifiers);
        }
        if (paletteDock.isDrawerOpen() && paletteDock.charTyped(codePoint)) {
            return true;
        }
        return super.charTyped(codePoint, modifiers);
    }

    /**
     * Returning false keeps the game from pausing in single-player, so level game time keeps
     * advancing for the auto-save check in tick.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
