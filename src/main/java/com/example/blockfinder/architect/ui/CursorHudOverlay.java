/*
 * Draws a small pill-shaped readout next to the mouse cursor that describes the edit in progress,
 * such as marquee size, box or primitive dimensions, push/pull depth or line length. The render
 * method checks the tool and selection state in a fixed order and lets the first matching state
 * fill a list of coloured text segments. It then measures those segments at the shared text scale,
 * places the pill so it stays on screen, and draws a shadow, background, outline and the segments
 * with thin separators. Nothing is drawn when no state matches.
 */
package com.example.blockfinder.architect.ui;

import com.example.blockfinder.architect.engine.VoxelHitResult;
import com.example.blockfinder.architect.model.VoxelVolume;
import com.example.blockfinder.architect.selection.CadSelectionManager;
import com.example.blockfinder.architect.tools.PrimitiveGenerator;
import com.example.blockfinder.architect.tools.ToolManager;
import com.example.blockfinder.architect.tools.VoxelTool;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.language.I18n;

public class CursorHudOverlay {
    /**
     * Used both to measure segment widths and to scale the drawn text, so the pill width matches
     * what is actually rendered.
     */
    private static final float TEXT_SCALE = 0.74f;

    /**
     * One label in the pill, with the full ARGB colour its text is drawn in.
     */
    private static class Segment {
        final String text;
        final int color;
        Segment(String text, int color) { this.text = text; this.color = color; }
    }

    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, int screenWidth, int screenHeight,
                       Font font, ToolManager toolManager, CadSelectionManager selectionManager,
                       VoxelHitResult currentHit, VoxelVolume volume) {
        // A selection manager or hit result may be null, because each branch checks the one it
        // needs.
        if (toolManager == null || volume == null) return;

        List<Segment> segs = new ArrayList<>();
        // Branches below may replace this; the last assignment decides the outline colour.
        int borderColor = 0xFF06B6D4; // default teal

        // ── Dynamic data based on active state ────────────────────────────────
        if (toolManager.getActiveTool() == VoxelTool.SELECT && selectionManager != null && selectionManager.isMarquee3DDragging()) {
            int[] mb = selectionManager.getMarquee3DBounds();
            if (mb != null) {
                // Bounds are read as inclusive pairs, with indices 0 to 2 against 3 to 5; for
                // example {2,0,5,4,3,5} gives 3×4×1.
                int w = mb[3]-mb[0]+1, h = mb[4]-mb[1]+1, d = mb[5]-mb[2]+1;
                segs.add(new Segment("📦 "+w+"×"+h+"×"+d, 0xFFF59E0B));
                borderColor = 0xFFF59E0B;
            }
        } else if (toolManager.getBoxStage() != ToolManager.BoxStage.IDLE) {
            int[] b = toolManager.getActiveBoxBounds(volume);
            if (b != null) {
                int w=b[3]-b[0]+1, h=b[4]-b[1]+1, d=b[5]-b[2]+1;
                boolean isPrim = toolManager.isBoxStageIsPrimitive();
                String prefix = isPrim ? toolManager.getPrimitiveType().icon+" " :
                                toolManager.isBoxStageIsSpray() ? "⁖ " : "■ ";

                // While the base is being laid out, only width by depth is shown, since height is
                // not chosen yet.
                if (toolManager.getBoxStage() == ToolManager.BoxStage.BASE_FOOTPRINT) {
                    segs.add(new Segment(prefix+w+"×"+d, 0xFF06B6D4));
                    if (isPrim && toolManager.getPrimitiveType() == PrimitiveGenerator.PrimitiveType.GABLE_ROOF) {
                        segs.add(new Segment("↻ "+(toolManager.isPrimitiveRidgeAlongX()?"X":"Z"), 0xFFF59E0B));
                    }
                    segs.add(new Segment(I18n.get("architect.cursor.click_lock_base"), 0xFF848E9F));
                } else {
                    int dy = toolManager.getExtrudeTargetY()-toolManager.getFirstPointY();
                    // For example, a first point at Y 10 and a target at 13 gives "↕ +3 (h)"; a
                    // negative dy prints its own minus sign, and zero shows "↕ Y:1".
                    String dyStr = (dy==0)?"↕ Y:1":"↕ "+(dy>0?"+"+dy:dy+"")+" ("+h+")";
                    segs.add(new Segment(prefix+w+"×"+h+"×"+d, 0xFF06B6D4));
                    segs.add(new Segment(dyStr, 0xFF93C5FD));

                    if (isPrim) {
                        String ridgeSuffix = (toolManager.getPrimitiveType()==PrimitiveGenerator.PrimitiveType.GABLE_ROOF) ?
                            " · "+(toolManager.isPrimitiveRidgeAlongX()?"X":"Z") : "";
                        if (toolManager.isPrimitiveSmoothStairs()) {
                            PrimitiveGenerator.SlopeRegime slope = toolManager.getActivePrimitiveSlope(volume);
                            segs.add(new Segment("["+slope.getLabel()+ridgeSuffix+"]", 0xFF22C55E));
                        } else {
                            segs.add(new Segment("["+I18n.get("architect.primitive.mode.pure")+ridgeSuffix+"]", 0xFFE2E8F0));
                        }
                        boolean pHollow = toolManager.isEffectivePrimitiveHollow();
                        segs.add(new Segment(pHollow ? "["+I18n.get("architect.context.hollow")+"]" : "["+I18n.get("architect.context.solid")+"]",
                                pHollow ? 0xFF848E9F : 0xFFF59E0B));
                    } else if (toolManager.isBoxStageIsSpray()) {
                        segs.add(new Segment("["+I18n.get("architect.cursor.surface_only")+"]", 0xFFF59E0B));
                        borderColor = 0xFFF59E0B;
                    } else {
                        boolean hollow = toolManager.isEffectiveHollow();
                        segs.add(new Segment(hollow ? "["+I18n.get("architect.context.hollow")+"]" : "["+I18n.get("architect.context.solid")+"]",
                                hollow ? 0xFFF59E0B : 0xFF848E9F));
                    }
                    // Checked after the mode labels, so snapping overrides any amber border set
                    // for spray.
                    if (toolManager.isSnapActive()) {
                        segs.add(new Segment("🧲 Y:"+toolManager.getSnapSourceY(), 0xFFFFD54F));
                        borderColor = 0xFFFFD54F;
                    }
                }
            }
        } else if (toolManager.isPushPullActive()) {
            int depth = toolManager.getPushPullDepth();
            // The sign of the depth picks extend or carve; zero keeps the default teal border.
            if (depth > 0) {
                segs.add(new Segment("⇪ +"+depth, 0xFF06B6D4));
                segs.add(new Segment(I18n.get("architect.cursor.pushpull_extend"), 0xFFE2E8F0));
                borderColor = 0xFF06B6D4;
            } else if (depth < 0) {
                segs.add(new Segment("⇪ "+depth, 0xFFEF4444));
                segs.add(new Segment(I18n.get("architect.cursor.pushpull_carve"), 0xFFEF4444));
                borderColor = 0xFFEF4444;
            } else {
                segs.add(new Segment("⇪ 0", 0xFF848E9F));
                segs.add(new Segment(I18n.get("architect.cursor.pushpull_neutral"), 0xFF848E9F));
            }
        } else if (toolManager.getActiveTool() == VoxelTool.LINE && toolManager.hasFirstPoint() && currentHit != null && currentHit.isHit()) {
            // With masking to existing blocks on a voxel hit, the hit block is the target;
            // otherwise it is the cell where a block would be placed. The height offset applies to
            // Y only.
            int tx = (toolManager.isMaskExistingOnly() && currentHit.type == VoxelHitResult.HitType.VOXEL) ? currentHit.hitX : currentHit.placeX;
            int ty = ((toolManager.isMaskExistingOnly() && currentHit.type == VoxelHitResult.HitType.VOXEL) ? currentHit.hitY : currentHit.placeY) + toolManager.getBoxHeightOffset();
            int tz = (toolManager.isMaskExistingOnly() && currentHit.type == VoxelHitResult.HitType.VOXEL) ? currentHit.hitZ : currentHit.placeZ;
            int dx=Math.abs(tx-toolManager.getFirstPointX());
            int dy=Math.abs(ty-toolManager.getFirstPointY());
            int dz=Math.abs(tz-toolManager.getFirstPointZ());
            // Length is the largest axis delta plus one, counting both endpoints; for example,
            // first (0,0,0) and target (3,1,5) give 6 and Δ(3,1,5).
            int len=Math.max(dx,Math.max(dy,dz))+1;
            segs.add(new Segment("╱ "+len, 0xFF06B6D4));
            segs.add(new Segment("Δ("+dx+","+dy+","+dz+")", 0xFF848E9F));
        }

        if (segs.isEmpty()) return;

        // Width is both paddings plus each scaled text width, rounded up, plus a separator between
        // neighbours; two segments of 20 and 30 scaled pixels give 10+50+6=66.
        int padX=5, sepW=6, totalW=padX*2;
        for (int i=0; i<segs.size(); i++) {
            totalW += (int)Math.ceil(font.width(segs.get(i).text)*TEXT_SCALE);
            if (i<segs.size()-1) totalW+=sepW;
        }

        int pillH=14;
        int px=mouseX+12, py=mouseY+12;
        // If the pill would overflow to the right or bottom, it flips to the other side of the
        // cursor, held at least 6 pixels from the edge.
        if (px+totalW>screenWidth-6) px=Math.max(6, mouseX-totalW-10);
        if (py+pillH>screenHeight-16) py=Math.max(6, mouseY-pillH-10);

        // A semi-transparent shadow one pixel down and right, drawn first so the background covers
        // all but its edge.
        guiGraphics.fill(px+1, py+1, px+totalW+1, py+pillH+1, 0x66000000);
        guiGraphics.fill(px, py, px+totalW, py+pillH, 0xE6141821); // ~90% opaque background
        guiGraphics.renderOutline(px, py, totalW, pillH, borderColor);

        int curX=px+padX;
        for (int i=0; i<segs.size(); i++) {
            Segment seg=segs.get(i);
            guiGraphics.pose().pushPose();
            // Translating before scaling keeps the pill position in unscaled pixels, while the
            // text drawn at the origin shrinks.
            guiGraphics.pose().translate(curX, py+3.5f, 0f);
            guiGraphics.pose().scale(TEXT_SCALE, TEXT_SCALE, 1f);
            guiGraphics.drawString(font, seg.text, 0, 0, seg.color, false);
            guiGraphics.pose().popPose();
            // Advances by the same rounded width used for totalW, so the last segment ends at the
            // right padding.
            curX+=(int)Math.ceil(font.width(seg.text)*TEXT_SCALE);
            // The separator is a one-pixel line two pixels after the text, inside the six-pixel
            // gap.
            if (i<segs.size()-1) { guiGraphics.fill(curX+2,py+3,curX+3,py+pillH-3,0xFF2B3140); curX+=sepW; }
        }
    }
}
