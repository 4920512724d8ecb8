// Stand-in for Paper's Attribute: the two that weapons modify.
package org.bukkit.attribute;

public enum Attribute {
    ATTACK_DAMAGE, ATTACK_SPEED
}
