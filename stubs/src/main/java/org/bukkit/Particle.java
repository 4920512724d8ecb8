// Stand-in for Paper's Particle: only the constants that the plugin names.
package org.bukkit;

public enum Particle {
    ENCHANT, ELECTRIC_SPARK, CRIT, BLOCK, FLAME, END_ROD, SOUL, REVERSE_PORTAL, LAVA
}
