/*
 * Reads weapon definitions from the config's weapons section and makes item stacks tagged with
 * each weapon's id. reload rebuilds the map in config order, keyed by lower-cased id; find and
 * weapons serve lookups, createItem builds the tagged item, and weaponId reads the tag back from
 * any item. Lookups return nothing until reload has run.
 */
package com.torrevan;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.EquipmentSlotGroup;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;

public final class WeaponRegistry {

    private final JavaPlugin plugin;
    private final MiniMessage miniMessage = MiniMessage.miniMessage();
    private final NamespacedKey weaponIdKey;
    /**
     * Kept in insertion order so weapons() follows config order; weapons() returns the live values
     * view, which changes on the next reload.
     */
    private final Map<String, KingdomWeapon> weapons = new LinkedHashMap<>();

    public WeaponRegistry(JavaPlugin plugin) {
        this.plugin = plugin;
        this.weaponIdKey = new NamespacedKey(plugin, "weapon_id");
    }

    public void reload() {
        // Clearing first means a missing section, or entries that are all invalid, leave no
        // weapons instead of the previous set.
        weapons.clear();
        ConfigurationSection section = plugin.getConfig().getConfigurationSection("weapons");
        if (section == null) {
            plugin.getLogger().warning("No weapons section found in config.yml.");
            return;
        }

        for (String rawId : section.getKeys(false)) {
            ConfigurationSection config = section.getConfigurationSection(rawId);
            // Entries that are not sections, or that set enabled to false, are skipped; enabled
            // defaults to true.
            if (config == null || !config.getBoolean("enabled", true)) {
                continue;
            }

            // A missing material key falls back to STICK, while a name matchMaterial does not know
            // skips the entry.
            Material material = Material.matchMaterial(config.getString("material", "STICK"));
            if (material == null) {
                plugin.getLogger().warning("Skipping weapon '" + rawId + "' because its material is invalid.");
                continue;
            }

            // Ids are lower-cased so that find and the item tag agree whatever case the config
            // uses; two keys differing only by case end up as whichever comes later.
            String id = rawId.toLowerCase(Locale.ROOT);
            weapons.put(id, new KingdomWeapon(
                    id,
                    config.getString("kingdom", "Unknown"),
                    config.getString("display-name", rawId),
                    config.getStringList("lore"),
                    material,
                    config.getInt("custom-model-data", 0),
                    config.getDouble("attack-damage", 1.0),
                    config.getDouble("attack-speed", 1.0)
            ));
        }
    }

    public Collection<KingdomWeapon> weapons() {
        return weapons.values();
    }

    public Optional<KingdomWeapon> find(String id) {
        if (id == null) {
            return Optional.empty();
        }
        return Optional.ofNullable(weapons.get(id.toLowerCase(Locale.ROOT)));
    }

    public Optional<String> weaponId(ItemStack item) {
        if (item == null || !item.hasItemMeta()) {
            return Optional.empty();
        }
        // Items without the tag give an empty Optional; the id is not checked against the loaded
        // weapons.
        return Optional.ofNullable(item.getItemMeta().getPersistentDataContainer().get(weaponIdKey, PersistentDataType.STRING));
    }

    public ItemStack createItem(KingdomWeapon weapon) {
        ItemStack item = new ItemStack(weapon.material());
        ItemMeta meta = item.getItemMeta();
        // When the material gives no meta, the bare stack is returned without name, tag or
        // modifiers.
        if (meta == null) {
            return item;
        }

        meta.displayName(miniMessage.deserialize(weapon.displayName()));
        meta.lore(weapon.lore().stream().map(miniMessage::deserialize).toList());
        meta.setCustomModelData(weapon.customModelData());
        meta.getPersistentDataContainer().set(weaponIdKey, PersistentDataType.STRING, weapon.id());

        // The configured value is the total, so 1 is subtracted for damage and 4 for speed,
        // matching the player's base attributes. For example, attack-damage 7 becomes +6 and
        // attack-speed 1.6 becomes -2.4. Values of zero or less add no modifier, and the id in
        // each modifier key keeps weapons apart.
        if (weapon.attackDamage() > 0) {
            meta.addAttributeModifier(
                    Attribute.ATTACK_DAMAGE,
                    new AttributeModifier(new NamespacedKey(plugin, weapon.id() + "_damage"), weapon.attackDamage() - 1.0, AttributeModifier.Operation.ADD_NUMBER, EquipmentSlotGroup.MAINHAND)
            );
        }

        if (weapon.attackSpeed() > 0) {
            meta.addAttributeModifier(
                    Attribute.ATTACK_SPEED,
                    new AttributeModifier(new NamespacedKey(plugin, weapon.id() + "_speed"), weapon.attackSpeed() - 4.0, AttributeModifier.Operation.ADD_NUMBER, EquipmentSlotGroup.MAINHAND)
            );
        }

        item.setItemMeta(meta);
        return item;
    }
}
