/*
 * One configured weapon: id, kingdom, display name, lore, item material, model data, attack damage
 * and speed.
 */
package com.torrevan;

import java.util.List;

import org.bukkit.Material;

public record KingdomWeapon(
        String id,
        String kingdom,
        String displayName,
        List<String> lore,
        Material material,
        int customModelData,
        double attackDamage,
        double attackSpeed
) {
}
