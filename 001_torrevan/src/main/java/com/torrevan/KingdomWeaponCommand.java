/*
 * Handles the weapon command and its tab completion over a shared WeaponRegistry. onCommand sends
 * the lower-cased first word to give, list or reload, and anything else to usage, which prints a
 * red reason and then a gray usage line. reload asks the plugin to reload, then reads the count
 * from this command's own registry, so both must hold the same instance. Completion filters
 * sub-commands, player names or weapon ids by a case-insensitive prefix.
 */
package com.torrevan;

import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.stream.Stream;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public final class KingdomWeaponCommand implements CommandExecutor, TabCompleter {

    /**
     * Feeds tab completion only; onCommand's switch names the same three words itself, so a new
     * sub-command goes in both places.
     */
    private static final List<String> SUB_COMMANDS = List.of("give", "list", "reload");

    private final TorreVanPlugin plugin;
    private final WeaponRegistry weaponRegistry;

    public KingdomWeaponCommand(TorreVanPlugin plugin, WeaponRegistry weaponRegistry) {
        this.plugin = plugin;
        this.weaponRegistry = weaponRegistry;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Every path answers the sender itself, so the server never adds its own usage line.
        String subCommand = args.length == 0 ? "" : args[0].toLowerCase(Locale.ROOT);
        switch (subCommand) {
            case "give" -> give(sender, label, args);
            case "list" -> list(sender);
            case "reload" -> {
                plugin.reloadWeapons();
                sender.sendMessage(Component.text("Reloaded " + weaponRegistry.weapons().size() + " kingdom weapons.", NamedTextColor.GREEN));
            }
            // The unknown word is echoed as typed, before lower-casing, e.g. "Unknown sub-command:
            // take".
            default -> usage(sender, label, args.length == 0 ? "Missing sub-command." : "Unknown sub-command: " + args[0]);
        }
        return true;
    }

    private void give(CommandSender sender, String label, String[] args) {
        // args[0] is "give", so the player and weapon need three words in all; any words after the
        // weapon are ignored.
        if (args.length < 3) {
            usage(sender, label, "Missing player or weapon.");
            return;
        }
        Player player = plugin.getServer().getPlayerExact(args[1]);
        if (player == null) {
            usage(sender, label, "Player not online: " + args[1]);
            return;
        }
        // An empty Optional covers any id the registry doesn't hold; WeaponRegistryTest shows ids
        // match in any casing.
        Optional<KingdomWeapon> weapon = weaponRegistry.find(args[2]);
        if (weapon.isEmpty()) {
            usage(sender, label, "Unknown weapon: " + args[2]);
            return;
        }
        player.getInventory().addItem(weaponRegistry.createItem(weapon.get()));
        // Reports the registry's id and the player's own name, so "give alex AURELIA_SWORD"
        // answers "Gave aurelia_sword to Alex."
        sender.sendMessage(Component.text("Gave " + weapon.get().id() + " to " + player.getName() + ".", NamedTextColor.GREEN));
    }

    private void list(CommandSender sender) {
        if (weaponRegistry.weapons().isEmpty()) {
            sender.sendMessage(Component.text("No kingdom weapons are loaded.", NamedTextColor.YELLOW));
            return;
        }
        for (KingdomWeapon weapon : weaponRegistry.weapons()) {
            // One gold line per weapon in registry order, e.g. "aurelia_sword - Aurelia
            // (GOLDEN_SWORD)"; the material prints as its enum name.
            sender.sendMessage(Component.text(weapon.id() + " - " + weapon.kingdom() + " (" + weapon.material() + ")", NamedTextColor.GOLD));
        }
    }

    private void usage(CommandSender sender, String label, String problem) {
        sender.sendMessage(Component.text(problem, NamedTextColor.RED));
        sender.sendMessage(Component.text("Usage: /" + label + " give <player> <weapon> | list | reload", NamedTextColor.GRAY));
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Only the word being typed is completed: sub-commands first, then for give a player and a weapon id.
        boolean give = args.length > 1 && args[0].equalsIgnoreCase("give");
        // args.length counts the word being typed, because a trailing space adds an empty word:
        // "kingdomweapon give " has length 2 and lists players.
        Stream<String> options = switch (args.length) {
            case 1 -> SUB_COMMANDS.stream();
            case 2 -> give ? plugin.getServer().getOnlinePlayers().stream().map(Player::getName) : Stream.empty();
            case 3 -> give ? weaponRegistry.weapons().stream().map(KingdomWeapon::id) : Stream.empty();
            default -> Stream.empty();
        };
        String typed = args.length == 0 ? "" : args[args.length - 1].toLowerCase(Locale.ROOT);
        // Both sides are lower-cased, so "RE" matches "reload", while suggestions keep their own
        // casing, such as "Alex".
        return options.filter(option -> option.toLowerCase(Locale.ROOT).startsWith(typed)).toList();
    }
}
