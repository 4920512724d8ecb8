// Stand-in for Paper's Sound: only the constants that the plugin names.
package org.bukkit;

public enum Sound {
    ENTITY_ARROW_SHOOT, ENTITY_ARROW_HIT_PLAYER, ENTITY_PLAYER_ATTACK_SWEEP, ENTITY_ENDERMAN_TELEPORT,
    ENTITY_GENERIC_EXPLODE, ITEM_FIRECHARGE_USE
}
