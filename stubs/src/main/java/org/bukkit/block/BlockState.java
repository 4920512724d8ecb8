// Stand-in for Paper's BlockState: a snapshot of a block's type and the items it holds.
package org.bukkit.block;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public final class BlockState {

    private final Block block;
    private final Material type;
    private final List<ItemStack> contents;

    public BlockState(Block block) {
        this.block = block;
        this.type = block.getType();
        this.contents = List.copyOf(block.getWorld().contentsAt(block.getX(), block.getY(), block.getZ()));
    }

    // Puts the snapshot back; unless forced, only onto a block that still has the snapshot's type.
    public boolean update(boolean force, boolean applyPhysics) {
        if (!force && block.getType() != type) {
            return false;
        }
        // applyPhysics is ignored, unlike Paper, which applies physics when it is true.
        block.setType(type, applyPhysics);
        List<ItemStack> held = block.getWorld().contentsAt(block.getX(), block.getY(), block.getZ());
        held.clear();
        held.addAll(contents);
        return true;
    }
}
