// Stand-in for Minecraft's client (not the game): the one instance that holds the window, the
// level, the player, the open screen, the input handlers and the renderers, runs a client tick and
// does what the mouse buttons do in the level (break, place and pick a block).
package net.minecraft.client;

import java.io.File;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.TickEvent;

public class Minecraft {
    public static final boolean ON_OSX = false;
    private static Minecraft instance;

    public final File gameDirectory;
    public final Font font = new Font();
    public final Gui gui;
    public ClientLevel level;
    public LocalPlayer player;
    public HitResult hitResult;
    public Screen screen;
    public final MouseHandler mouseHandler = new MouseHandler(this);
    public final KeyboardHandler keyboardHandler = new KeyboardHandler(this);
    public final GameRenderer gameRenderer = new GameRenderer(this);
    public final LevelRenderer levelRenderer = new LevelRenderer();

    private final Window window;
    private final RenderTarget mainRenderTarget;
    private final SoundManager soundManager = new SoundManager();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final RenderBuffers renderBuffers = new RenderBuffers();

    public Minecraft(File gameDirectory, Window window) {
        this.gameDirectory = gameDirectory;
        this.window = window;
        this.mainRenderTarget = new RenderTarget(window.getWidth(), window.getHeight());
        instance = this;
        this.gui = new Gui(this);
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /**
     * Closes the open screen (calling its removed) and opens the next; null returns to the game,
     * which takes the pointer back.
     */
    public void setScreen(Screen next) {
        if (screen != null) {
            screen.removed();
        }
        screen = next;
        if (next != null) {
            mouseHandler.releaseMouse();
            next.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        } else {
            mouseHandler.grabMouse();
        }
    }

    /** One client tick: the tick events around the screen, the HUD and the level. */
    public void tick() {
        NeoForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (screen != null) {
            screen.tick();
        }
        gui.tick();
        if (level != null) {
            level.tick();
        }
        NeoForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    public Window getWindow() {
        return window;
    }

    public RenderTarget getMainRenderTarget() {
        return mainRenderTarget;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public BlockRenderDispatcher getBlockRenderer() {
        return blockRenderer;
    }

    public ItemRenderer getItemRenderer() {
        return itemRenderer;
    }

    public RenderBuffers renderBuffers() {
        return renderBuffers;
    }

    /** The attack button: breaks the block looked at; in survival the player keeps it. */
    public void startAttack() {
        BlockHitResult hit = interact(0);
        if (hit == null) return;
        BlockState state = level.getBlockState(hit.getBlockPos());
        level.setBlock(hit.getBlockPos(), Blocks.AIR.defaultBlockState(), 3);
        if (!player.isCreative()) player.getInventory().add(new ItemStack(state.getBlock()));
    }

    /** The use button: places the held block against the face looked at; survival uses one up. */
    public void startUseItem() {
        BlockHitResult hit = interact(1);
        if (hit == null) return;
        ItemStack held = player.getMainHandItem();
        if (!(held.getItem() instanceof BlockItem item)) return;
        BlockPos target = hit.getBlockPos().relative(hit.getDirection());
        BlockPos feet = player.blockPosition();
        if (!level.getBlockState(target).isAir() || target.equals(feet) || target.equals(feet.above())) return;
        BlockState state = item.getBlock().defaultBlockState();
        if (state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
            state = state.setValue(BlockStateProperties.HORIZONTAL_FACING, player.getDirection());
        }
        level.setBlock(target, state, 3);
        if (!player.isCreative()) held.shrink(1);
    }

    /** The pick button: creative puts the block looked at in the hand, survival selects its hotbar slot. */
    public void pickBlock() {
        BlockHitResult hit = interact(2);
        if (hit == null) return;
        ItemStack stack = new ItemStack(level.getBlockState(hit.getBlockPos()).getBlock());
        Inventory inventory = player.getInventory();
        if (player.isCreative()) {
            inventory.setPickedItem(stack);
            return;
        }
        int slot = inventory.findSlotMatchingItem(stack);
        if (Inventory.isHotbarSlot(slot)) {
            inventory.selected = slot;
        }
    }

    /** Posts the button to the mods first; the block hit, or null when cancelled or nothing is hit. */
    private BlockHitResult interact(int button) {
        if (level == null || player == null) return null;
        gameRenderer.pick(1f);
        if (NeoForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(button)).isCanceled()) return null;
        return hitResult instanceof BlockHitResult hit && hit.getType() == HitResult.Type.BLOCK ? hit : null;
    }
}
