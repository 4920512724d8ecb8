// Stand-in for the Paper server's console: loads the plugin jars given, then runs one command a line.
package org.bukkit.standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.attribute.Attribute;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.Trident;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.PluginManager;

public final class Console {

    private static final CommandSender CONSOLE = message -> System.out.println(plain(message));

    private Console() {
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "%4$s [%3$s] %5$s%n");
        Server server = new Server(new File("."));
        for (String jar : args) {
            server.load(new File(jar));
        }
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        for (String line = input.readLine(); line != null; line = input.readLine()) {
            try {
                if (!run(server, line)) {
                    return;
                }
            } catch (RuntimeException failure) {
                System.out.println("Error: " + failure.getMessage());
            }
        }
    }

    // Runs one console line; false for stop.
    public static boolean run(Server server, String line) {
        String[] words = line.trim().split("\\s+");
        switch (words[0]) {
            case "" -> {
            }
            case "stop" -> {
                return false;
            }
            case "join" -> System.out.println(server.join(words[1]).getName() + " joined the game.");
            case "spawn" -> server.spawn(words[1], location(server, words, 2));
            case "hold" -> player(server, words[1]).getInventory().setHeldItemSlot(Integer.parseInt(words[2]));
            case "fall" -> player(server, words[1]).setFallDistance(Float.parseFloat(words[2]));
            case "attack" -> {
                Player player = player(server, words[1]);
                // Damage is the player's base 1 plus the held item's attack damage modifiers, so a
                // modifier of 6 gives 7; unlike the game, crits, enchantments and attack cooldown
                // are not applied.
                entity(server, words[2]).damage(1 + attackDamage(player.getInventory().getItemInMainHand()), player);
            }
            case "shoot", "throw" -> launch(server, player(server, words[1]), words);
            case "tick" -> server.getScheduler().tick(Integer.parseInt(words[1]));
            case "show" -> show(entity(server, words[1]));
            case "block" -> System.out.println(location(server, words, 1).getBlock().getType());
            case "tab" -> System.out.println(server.tabComplete(CONSOLE, line.stripLeading().substring(3)));
            default -> {
                if (!server.dispatch(CONSOLE, line)) {
                    System.out.println("Unknown command: " + words[0]);
                }
            }
        }
        return true;
    }

    // A shot needs a held bow and fires the shoot event; a throw needs a held trident. The projectile
    // lands on the entity named, or at x y z.
    private static void launch(Server server, Player player, String[] words) {
        boolean shot = words[0].equals("shoot");
        ItemStack held = player.getInventory().getItemInMainHand();
        // Only the main hand counts here, though in the game a bow or trident held in the off hand
        // can also be used.
        if (held.getType() != (shot ? Material.BOW : Material.TRIDENT)) {
            System.out.println(player.getName() + " holds no " + (shot ? "bow." : "trident."));
            return;
        }
        Projectile projectile = shot ? new Arrow(player) : new Trident(player);
        PluginManager events = server.getPluginManager();
        if (shot) {
            EntityShootBowEvent shootEvent = new EntityShootBowEvent(player, held, projectile);
            events.callEvent(shootEvent);
            if (shootEvent.isCancelled()) {
                return;
            }
        }
        ProjectileLaunchEvent launchEvent = new ProjectileLaunchEvent(projectile);
        events.callEvent(launchEvent);
        if (launchEvent.isCancelled()) {
            return;
        }
        LivingEntity target = words.length == 3 ? entity(server, words[2]) : null;
        // The projectile lands at once on the target's position, with no flight and no chance to
        // miss as in the game.
        projectile.teleport(target != null ? target.getLocation() : location(server, words, 2));
        System.out.println(projectile.getName() + " lands at " + projectile.getLocation());
        events.callEvent(new ProjectileHitEvent(projectile, target));
    }

    private static void show(LivingEntity entity) {
        System.out.println(entity.getName() + ": health " + entity.getHealth() + ", fire ticks " + entity.getFireTicks() + ", at " + entity.getLocation());
        entity.getActivePotionEffects().forEach(effect -> System.out.println("  effect " + effect.type() + " amplifier " + effect.amplifier() + " for " + effect.duration() + " ticks"));
        if (entity instanceof Player player) {
            ItemStack[] contents = player.getInventory().getContents();
            for (int slot = 0; slot < contents.length; slot++) {
                if (contents[slot] != null) {
                    System.out.println("  slot " + slot + ": " + describe(contents[slot]));
                }
            }
        }
    }

    private static String describe(ItemStack item) {
        if (!item.hasItemMeta()) {
            return item.getType().toString();
        }
        ItemMeta meta = item.getItemMeta();
        return item.getType() + " \"" + plain(meta.displayName()) + "\" lore " + meta.lore().stream().map(Console::plain).toList()
                + ", model " + meta.getCustomModelData() + ", tags " + meta.getPersistentDataContainer()
                + meta.getAttributeModifiers().stream().map(m -> ", " + m.attribute() + " " + m.modifier().amount()).collect(Collectors.joining());
    }

    // The sum of the item's attack damage modifiers.
    private static double attackDamage(ItemStack item) {
        return !item.hasItemMeta() ? 0 : item.getItemMeta().getAttributeModifiers().stream()
                .filter(m -> m.attribute() == Attribute.ATTACK_DAMAGE).mapToDouble(m -> m.modifier().amount()).sum();
    }

    private static Location location(Server server, String[] words, int from) {
        double[] xyz = Arrays.stream(words, from, from + 3).mapToDouble(Double::parseDouble).toArray();
        return new Location(server.getWorld(), xyz[0], xyz[1], xyz[2]);
    }

    private static LivingEntity entity(Server server, String name) {
        LivingEntity entity = server.getEntity(name);
        if (entity == null) {
            throw new IllegalArgumentException("No entity named " + name + ".");
        }
        return entity;
    }

    private static Player player(Server server, String name) {
        if (!(entity(server, name) instanceof Player player)) {
            throw new IllegalArgumentException(name + " is no player.");
        }
        return player;
    }

    private static String plain(Component component) {
        return component == null ? "" : PlainTextComponentSerializer.plainText().serialize(component);
    }
}
