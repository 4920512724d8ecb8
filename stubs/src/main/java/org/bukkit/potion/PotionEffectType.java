// Stand-in for Paper's PotionEffectType: only the effects the plugin gives.
package org.bukkit.potion;

public enum PotionEffectType {
    RESISTANCE, SLOWNESS, STRENGTH, GLOWING
}
