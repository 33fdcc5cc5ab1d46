// Stand-in for Minecraft's GameRenderer (not the game): finds the block the player looks at, and
// renders a frame: the open screen, or else the level from the player's eye, the mods' level stage
// and the HUD.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Matrix4f;

public class GameRenderer {
    private static final double REACH = 5.0;
    /** The face a ray enters a cell through, by axis and by whether it steps up or down that axis. */
    private static final Direction[][] ENTRY_FACE = {{Direction.WEST, Direction.EAST}, {Direction.DOWN, Direction.UP}, {Direction.NORTH, Direction.SOUTH}};

    private final Minecraft minecraft;

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** Walks the look ray cell by cell up to the reach and stores the first block in hitResult. */
    public void pick(float partialTick) {
        if (minecraft.level == null || minecraft.player == null) return;
        Vec3 eye = minecraft.player.getEyePosition();
        Vec3 look = minecraft.player.getLookAngle();
        double[] from = {eye.x, eye.y, eye.z}, dir = {look.x, look.y, look.z};
        int[] cell = new int[3], step = new int[3];
        double[] next = new double[3], delta = new double[3];
        for (int a = 0; a < 3; a++) {
            cell[a] = (int) Math.floor(from[a]);
            step[a] = dir[a] > 0 ? 1 : -1;
            delta[a] = dir[a] == 0 ? Double.POSITIVE_INFINITY : Math.abs(1 / dir[a]);
            next[a] = dir[a] == 0 ? Double.POSITIVE_INFINITY : (dir[a] > 0 ? cell[a] + 1 - from[a] : from[a] - cell[a]) * delta[a];
        }
        Direction face = Direction.UP;
        for (double t = 0; t <= REACH; ) {
            BlockPos pos = new BlockPos(cell[0], cell[1], cell[2]);
            if (!minecraft.level.getBlockState(pos).isAir()) {
                minecraft.hitResult = new BlockHitResult(eye.add(look.scale(t)), face, pos, false);
                return;
            }
            int a = next[0] <= next[1] && next[0] <= next[2] ? 0 : next[1] <= next[2] ? 1 : 2;
            t = next[a];
            next[a] += delta[a];
            cell[a] += step[a];
            face = ENTRY_FACE[a][step[a] > 0 ? 0 : 1];
        }
        Vec3 end = eye.add(look.scale(REACH));
        minecraft.hitResult = BlockHitResult.miss(end, face, BlockPos.containing(end.x, end.y, end.z));
    }

    /** One frame into the main render target; mouseX and mouseY are in GUI units. */
    public void render(float partialTick, int mouseX, int mouseY) {
        Window window = minecraft.getWindow();
        MultiBufferSource.BufferSource buffers = minecraft.renderBuffers().bufferSource();
        RenderSystem.disableScissor();
        if (minecraft.screen != null || minecraft.level == null || minecraft.player == null) {
            RenderSystem.clearColor(0.08f, 0.09f, 0.11f, 1f);
            RenderSystem.clear(16640, Minecraft.ON_OSX);
            if (minecraft.screen != null) {
                GuiGraphics g = new GuiGraphics(minecraft, buffers);
                minecraft.screen.render(g, mouseX, mouseY, partialTick);
                g.flush();
            }
            return;
        }
        pick(partialTick);
        RenderSystem.clearColor(0.53f, 0.72f, 1f, 1f);
        RenderSystem.clear(16640, Minecraft.ON_OSX);
        Camera camera = new Camera(minecraft.player.getEyePosition(), minecraft.player.getXRot(), minecraft.player.getYRot());
        Matrix4f projection = new Matrix4f().setPerspective((float) Math.toRadians(70), window.getWidth() / (float) window.getHeight(),
                BufferUploader.NEAR, 256f);
        RenderSystem.setProjectionMatrix(projection);
        PoseStack pose = new PoseStack();
        pose.mulPose(Axis.XP.rotationDegrees(camera.getXRot()));
        pose.mulPose(Axis.YP.rotationDegrees(camera.getYRot() + 180f));
        minecraft.levelRenderer.renderLevel(pose, camera, buffers);
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS, pose, partialTick, camera));
        buffers.endBatch();

        GuiGraphics g = new GuiGraphics(minecraft, buffers);
        minecraft.gui.render(g, partialTick);
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(g));
        g.flush();
    }
}
