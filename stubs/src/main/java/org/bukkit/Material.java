// Stand-in for Paper's Material: only the constants that the plugin, its config.yml and the tests name.
package org.bukkit;

import java.util.Locale;

import org.bukkit.block.data.BlockData;

public enum Material {
    AIR, CAVE_AIR, VOID_AIR, STONE, FIRE, COBWEB, LIGHT_BLUE_STAINED_GLASS, MAGMA_BLOCK, BLACK_CARPET, REDSTONE_BLOCK,
    CHEST, STICK, GOLDEN_SWORD, NETHERITE_AXE, IRON_SWORD, MACE, BOW, TRIDENT;

    // Matches a name in any casing; an unknown name gives null.
    public static Material matchMaterial(String name) {
        // Unlike Paper, a "minecraft:" prefix gives null here.
        try {
            return valueOf(name.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException unknown) {
            return null;
        }
    }

    public BlockData createBlockData() {
        return new BlockData(this);
    }
}
