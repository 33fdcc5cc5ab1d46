// Stand-in for Minecraft's SoundEvents (not the game): the sounds the project plays.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final Holder.Reference<SoundEvent> UI_BUTTON_CLICK = new Holder.Reference<>(register("ui.button.click"));
    public static final SoundEvent PLAYER_LEVELUP = register("entity.player.levelup");
    public static final SoundEvent UI_TOAST_CHALLENGE_COMPLETE = register("ui.toast.challenge_complete");
    public static final SoundEvent DISPENSER_DISPENSE = register("block.dispenser.dispense");
    public static final SoundEvent STONE_BREAK = register("block.stone.break");
    public static final SoundEvent WOOD_BREAK = register("block.wood.break");
    public static final SoundEvent GRASS_BREAK = register("block.grass.break");
    public static final SoundEvent GLASS_BREAK = register("block.glass.break");
    public static final SoundEvent WOOL_BREAK = register("block.wool.break");

    private SoundEvents() {
    }

    /**
     * Only creates the event; Minecraft also registers each one in the sound event registry.
     */
    private static SoundEvent register(String id) {
        return SoundEvent.createVariableRangeEvent(new ResourceLocation("minecraft", id));
    }
}
