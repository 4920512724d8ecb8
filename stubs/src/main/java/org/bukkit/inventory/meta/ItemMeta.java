// Stand-in for Paper's ItemMeta: name, lore, model data, tags and attribute modifiers of an item.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.persistence.PersistentDataContainer;

public final class ItemMeta {

    private final PersistentDataContainer container = new PersistentDataContainer();
    private final List<Modifier> modifiers = new ArrayList<>();
    private Component displayName;
    private List<Component> lore = List.of();
    private int customModelData;

    public record Modifier(Attribute attribute, AttributeModifier modifier) {
    }

    public Component displayName() {
        return displayName;
    }

    public void displayName(Component displayName) {
        this.displayName = displayName;
    }

    /**
     * Gives an empty list when no lore is set, where Paper returns null for an item without lore.
     */
    public List<Component> lore() {
        return lore;
    }

    public void lore(List<Component> lore) {
        this.lore = List.copyOf(lore);
    }

    public int getCustomModelData() {
        return customModelData;
    }

    /**
     * Passing null throws a NullPointerException on unboxing here, whereas in Paper null clears
     * the model data.
     */
    public void setCustomModelData(Integer customModelData) {
        this.customModelData = customModelData;
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return container;
    }

    public boolean addAttributeModifier(Attribute attribute, AttributeModifier modifier) {
        return modifiers.add(new Modifier(attribute, modifier));
    }

    public List<Modifier> getAttributeModifiers() {
        return modifiers;
    }
}
