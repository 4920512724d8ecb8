/*
 * Each test gets a fresh temporary root, a server that loads the plugin from target/classes, and a
 * sender that stores every reply as plain text. Log records are captured only while the plugin
 * loads, so log holds just what enabling it writes. run clears the replies before each command and
 * returns a copy, so an assertion sees only that command's answers.
 */
package com.torrevan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.attribute.Attribute;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Start, give, list, reload, tab completion and the command's error paths, through the plugin as the stand-in server loads it.
final class KingdomWeaponCommandTest {

    private static final String USAGE = "Usage: /kingdomweapon give <player> <weapon> | list | reload";

    @TempDir
    Path root;

    private final List<String> console = new ArrayList<>();
    /**
     * Serializing to plain text drops the colors, so replies compare by their words alone.
     */
    private final CommandSender sender = message -> console.add(PlainTextComponentSerializer.plainText().serialize(message));
    private final List<String> log = new ArrayList<>();
    private Server server;
    private TorreVanPlugin plugin;

    @BeforeEach
    void start() throws Exception {
        Logger logger = Logger.getLogger("TorreVan");
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                log.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        logger.addHandler(handler);
        server = new Server(root.toFile());
        // load throws when target/classes holds no plugin.yml, so the plugin must be built before
        // these tests run.
        plugin = (TorreVanPlugin) server.load(new File("target/classes"));
        // Logger.getLogger returns the same logger for the name every time, so a handler left
        // attached would go on collecting messages in every later test.
        logger.removeHandler(handler);
    }

    private List<String> run(String line) {
        console.clear();
        server.dispatch(sender, line);
        // A copy, so the next run's clear doesn't empty a list a test still holds.
        return List.copyOf(console);
    }

    @Test
    void startSavesTheDefaultConfigAndLoadsSixWeapons() {
        assertEquals(List.of("Loaded 6 kingdom weapons."), log);
        // The plugin's folder is plugins/<name> under the server root, and the default config is
        // written there on first start.
        assertTrue(Files.exists(root.resolve("plugins/TorreVan/config.yml")));
        assertTrue(server.dispatch(sender, "kingdomweapon list"));
    }

    @Test
    void givePutsTheWeaponItemIntoThePlayersInventory() {
        Player alex = server.join("Alex");
        // A lower-case player name and an upper-case weapon id still resolve.
        assertEquals(List.of("Gave aurelia_sword to Alex."), run("kingdomweapon give alex AURELIA_SWORD"));

        ItemStack item = alex.getInventory().getItemInMainHand();
        ItemMeta meta = item.getItemMeta();
        assertEquals(Material.GOLDEN_SWORD, item.getType());
        assertEquals("Aurelia's Dawnblade", PlainTextComponentSerializer.plainText().serialize(meta.displayName()));
        assertEquals(1, meta.lore().size());
        assertEquals(1001, meta.getCustomModelData());
        // A second registry built on the same plugin still reads the tag, so the tag is not tied
        // to the registry that made the item.
        assertEquals("aurelia_sword", new WeaponRegistry(plugin).weaponId(item).orElseThrow());
        assertEquals(Attribute.ATTACK_DAMAGE, meta.getAttributeModifiers().get(0).attribute());
        // Modifiers hold the configured value minus the player's base: damage 7 becomes 6 and
        // speed 1.6 becomes -2.4. Speed is checked within 1e-9 because 1.6 - 4.0 is not exact in
        // binary.
        assertEquals(7.0 - 1.0, meta.getAttributeModifiers().get(0).modifier().amount());
        assertEquals(Attribute.ATTACK_SPEED, meta.getAttributeModifiers().get(1).attribute());
        assertEquals(1.6 - 4.0, meta.getAttributeModifiers().get(1).modifier().amount(), 1e-9);
    }

    @Test
    void listShowsOneLinePerWeapon() {
        List<String> lines = run("kingdomweapon list");
        assertEquals(6, lines.size());
        assertEquals("aurelia_sword - Aurelia (GOLDEN_SWORD)", lines.get(0));
        assertTrue(lines.get(5).startsWith("corrupted_trident"));
    }

    @Test
    void reloadShowsConfigEdits() throws Exception {
        Path config = root.resolve("plugins/TorreVan/config.yml");
        // The edits disable aurelia_sword, give the MACE weapon an unknown material and cut out
        // the emberfall_axe entry; the replacements depend on the default file's exact spacing.
        String text = Files.readString(config)
                .replace("  aurelia_sword:\n", "  aurelia_sword:\n    enabled: false\n")
                .replace("material: MACE", "material: NOT_A_BLOCK");
        Files.writeString(config, text.substring(0, text.indexOf("  emberfall_axe:")) + text.substring(text.indexOf("  verdantis_spear:")));

        // Six weapons minus the three edited ones leaves three: an unknown material drops the
        // weapon, unlike a missing one, which WeaponRegistryTest shows falls back to STICK.
        assertEquals(List.of("Reloaded 3 kingdom weapons."), run("kingdomweapon reload"));
        assertEquals(List.of("verdantis_spear", "stormveil_bow", "corrupted_trident"),
                run("kingdomweapon list").stream().map(line -> line.split(" ")[0]).toList());
    }

    @Test
    void tabCompletesSubCommandsPlayersAndWeaponIds() {
        server.join("Alex");
        server.join("Bea");
        // The trailing space makes an empty last word, and every option starts with it.
        assertEquals(List.of("give", "list", "reload"), server.tabComplete(sender, "kingdomweapon "));
        assertEquals(List.of("reload"), server.tabComplete(sender, "kingdomweapon RE"));
        assertEquals(List.of("Alex", "Bea"), server.tabComplete(sender, "kingdomweapon give "));
        // The prefix "st" leaves only stormveil_bow of the six ids.
        assertEquals(List.of("stormveil_bow"), server.tabComplete(sender, "kingdomweapon give Bea st"));
        // list takes no argument, so its second word has no options.
        assertEquals(List.of(), server.tabComplete(sender, "kingdomweapon list "));
    }

    @Test
    void badArgumentsGetAReasonAndTheUsage() {
        Player alex = server.join("Alex");
        assertEquals(List.of("Unknown weapon: nothing", USAGE), run("kingdomweapon give Alex nothing"));
        assertEquals(List.of("Player not online: Nobody", USAGE), run("kingdomweapon give Nobody aurelia_sword"));
        assertEquals(List.of("Missing player or weapon.", USAGE), run("kingdomweapon give Alex"));
        assertEquals(List.of("Missing sub-command.", USAGE), run("kingdomweapon"));
        assertEquals(List.of("Unknown sub-command: take", USAGE), run("kingdomweapon take"));
        // None of the failed gives put anything in the first slot.
        assertNull(alex.getInventory().getContents()[0]);
    }
}
