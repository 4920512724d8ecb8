/*
 * A config.yml with two weapons is written before the plugin starts, so the registry reads these
 * entries. A separate WeaponRegistry is then built on the plugin and reloaded.
 */
package com.torrevan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.attribute.Attribute;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// The rules that give, list and reload rest on, read from a config.yml written before the plugin starts.
final class WeaponRegistryTest {

    @TempDir
    Path root;

    private WeaponRegistry registry;

    @BeforeEach
    void start() throws Exception {
        Path config = root.resolve("plugins/TorreVan/config.yml");
        Files.createDirectories(config.getParent());
        // Plain_Stick sets only a kingdom; blunt names its material in lower case and has
        // non-positive stats.
        Files.writeString(config, """
                weapons:
                  Plain_Stick:
                    kingdom: Nowhere
                  blunt:
                    material: stone
                    attack-damage: 0
                    attack-speed: -1
                """);
        TorreVanPlugin plugin = (TorreVanPlugin) new Server(root.toFile()).load(new File("target/classes"));
        registry = new WeaponRegistry(plugin);
        registry.reload();
    }

    @Test
    void idsMatchInAnyCasingAndAMissingMaterialFallsBackToStick() {
        // A mixed-case lookup finds the entry. Its id is lower-cased while the display name keeps
        // the key's casing, and it gets empty lore and STICK material.
        KingdomWeapon stick = registry.find("PLAIN_stick").orElseThrow();
        assertEquals("plain_stick", stick.id());
        assertEquals(Material.STICK, stick.material());
        assertEquals("Plain_Stick", stick.displayName());
        assertEquals(List.of(), stick.lore());
        assertEquals(Material.STONE, registry.find("Blunt").orElseThrow().material());
        assertTrue(registry.find("other").isEmpty());
        // A null id gives an empty result rather than an exception.
        assertTrue(registry.find(null).isEmpty());
    }

    @Test
    void onlyTaggedItemsAreWeaponsAndNonPositiveValuesAddNoModifier() {
        ItemStack blunt = registry.createItem(registry.find("blunt").orElseThrow());
        assertEquals("blunt", registry.weaponId(blunt).orElseThrow());
        // Damage 0 and speed -1 add no modifiers at all.
        assertEquals(List.of(), blunt.getItemMeta().getAttributeModifiers());

        ItemStack stick = registry.createItem(registry.find("plain_stick").orElseThrow());
        assertEquals(Attribute.ATTACK_DAMAGE, stick.getItemMeta().getAttributeModifiers().get(0).attribute());
        // Without attack-damage the stick still gets a damage modifier of amount 0, so its damage
        // counts as 1 after the player's base of 1.
        assertEquals(1.0 - 1.0, stick.getItemMeta().getAttributeModifiers().get(0).modifier().amount());

        ItemStack withoutMeta = new ItemStack(Material.GOLDEN_SWORD);
        ItemStack withoutTag = new ItemStack(Material.GOLDEN_SWORD);
        withoutTag.setItemMeta(withoutTag.getItemMeta());
        // An item with no meta, meta but no tag, or null is not a weapon.
        assertTrue(registry.weaponId(withoutMeta).isEmpty());
        assertTrue(registry.weaponId(withoutTag).isEmpty());
        assertTrue(registry.weaponId(null).isEmpty());
    }
}
