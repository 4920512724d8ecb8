// Stand-in for Paper's PotionEffect: a type, a duration in ticks and an amplifier (0 is level I).
package org.bukkit.potion;

public record PotionEffect(PotionEffectType type, int duration, int amplifier) {
}
