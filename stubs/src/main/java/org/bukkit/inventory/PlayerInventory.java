// Stand-in for Paper's PlayerInventory: 36 slots, the first nine the hotbar, one of them held.
package org.bukkit.inventory;

import java.util.Arrays;

import org.bukkit.Material;

public final class PlayerInventory {

    private final ItemStack[] contents = new ItemStack[36];
    private int heldItemSlot;

    // Each item takes the first empty slot; an item that finds none is not kept.
    public void addItem(ItemStack... items) {
        for (ItemStack item : items) {
            int slot = Arrays.asList(contents).indexOf(null);
            if (slot >= 0) {
                // Unlike Paper, items never stack and leftovers are not returned.
                contents[slot] = item;
            }
        }
    }

    public ItemStack getItemInMainHand() {
        ItemStack held = contents[heldItemSlot];
        return held != null ? held : new ItemStack(Material.AIR);
    }

    public void setHeldItemSlot(int slot) {
        if (slot < 0 || slot > 8) {
            throw new IllegalArgumentException("Slot must be between 0 and 8: " + slot);
        }
        heldItemSlot = slot;
    }

    public ItemStack[] getContents() {
        return contents.clone();
    }
}
