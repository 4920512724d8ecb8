/*
 * Enables the plugin by writing the default config if absent, loading weapons from it, giving the
 * kingdomweapon command its executor and tab completer, and registering the ability listener on
 * the same registry. reloadWeapons re-reads the file first, because the registry reads the
 * plugin's cached config.
 */
package com.torrevan;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

public final class TorreVanPlugin extends JavaPlugin {

    private WeaponRegistry weaponRegistry;

    @Override
    public void onEnable() {
        saveDefaultConfig();

        weaponRegistry = new WeaponRegistry(this);
        weaponRegistry.reload();

        KingdomWeaponCommand command = new KingdomWeaponCommand(this, weaponRegistry);
        PluginCommand kingdomWeapon = getCommand("kingdomweapon");
        if (kingdomWeapon != null) {
            kingdomWeapon.setExecutor(command);
            kingdomWeapon.setTabCompleter(command);
        }

        getServer().getPluginManager().registerEvents(new WeaponAbilityListener(this, weaponRegistry), this);
        getLogger().info("Loaded " + weaponRegistry.weapons().size() + " kingdom weapons.");
    }

    public void reloadWeapons() {
        reloadConfig();
        weaponRegistry.reload();
    }
}
