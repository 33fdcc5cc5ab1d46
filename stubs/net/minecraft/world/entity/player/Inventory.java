// Stand-in for Minecraft's player Inventory (not the game): 36 slots, the first 9 the hotbar,
// and the selected hotbar slot.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    public static final int INVENTORY_SIZE = 36;
    public final List<ItemStack> items = new ArrayList<>(Collections.nCopies(INVENTORY_SIZE, ItemStack.EMPTY));
    public int selected;

    public static int getSelectionSize() {
        return 9;
    }

    public static boolean isHotbarSlot(int slot) {
        return slot >= 0 && slot < 9;
    }

    public ItemStack getItem(int slot) {
        return items.get(slot);
    }

    public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
    }

    public ItemStack getSelected() {
        return items.get(selected);
    }

    /** The first slot holding the same item, or -1. */
    public int findSlotMatchingItem(ItemStack stack) {
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).isEmpty() && items.get(i).getItem() == stack.getItem()) return i;
        }
        return -1;
    }

    public int getFreeSlot() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isEmpty()) return i;
        }
        return -1;
    }

    /**
     * The creative pick: selects the hotbar slot holding the item, or else puts the item into the
     * selected slot (an empty hotbar slot first), moving what was there into the main inventory.
     */
    public void setPickedItem(ItemStack stack) {
        int slot = findSlotMatchingItem(stack);
        if (isHotbarSlot(slot)) {
            selected = slot;
            return;
        }
        if (slot >= 0) {
            ItemStack held = items.get(selected);
            items.set(selected, items.get(slot));
            items.set(slot, held);
            return;
        }
        for (int i = 0; i < 9; i++) {
            if (items.get(i).isEmpty()) {
                selected = i;
                break;
            }
        }
        ItemStack held = items.get(selected);
        if (!held.isEmpty()) {
            int free = getFreeSlot();
            if (free >= 0) items.set(free, held);
        }
        items.set(selected, stack);
    }

    /** Adds the stack to a matching stack with room, else to a free slot; false when full. */
    public boolean add(ItemStack stack) {
        for (ItemStack s : items) {
            if (!s.isEmpty() && s.getItem() == stack.getItem() && s.getCount() + stack.getCount() <= s.getMaxStackSize()) {
                s.grow(stack.getCount());
                return true;
            }
        }
        int free = getFreeSlot();
        if (free < 0) return false;
        items.set(free, stack);
        return true;
    }

    public int countItem(Item item) {
        int n = 0;
        for (ItemStack s : items) {
            if (s.is(item)) n += s.getCount();
        }
        return n;
    }
}
