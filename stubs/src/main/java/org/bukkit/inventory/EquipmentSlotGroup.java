// Stand-in for Paper's EquipmentSlotGroup: only the main hand.
package org.bukkit.inventory;

public enum EquipmentSlotGroup {
    MAINHAND
}
