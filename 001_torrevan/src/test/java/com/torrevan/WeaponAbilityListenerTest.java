/*
 * Each test loads the plugin into a fresh server, joins Alex, spawns the Zombie and hands out the
 * six weapons through the plugin's own give command, so hotbar slots follow the give order.
 * Actions run as console lines: hold picks a slot; attack, fall, shoot and throw act; and tick
 * advances the clock that temporary blocks revert on. Assertions read block types, potion effects,
 * received chat and the world's list of recorded effects. One test sleeps on the wall clock,
 * because the spark's wait does not follow ticks.
 */
package com.torrevan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.standin.Console;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// The six abilities and their temporary blocks, typed as console lines; Alex holds the six weapons in hotbar slots 0 to 5, a Zombie stands at 3 64 0.
final class WeaponAbilityListenerTest {

    @TempDir
    Path root;

    private Server server;
    private Player alex;
    private LivingEntity zombie;

    @BeforeEach
    void start() throws Exception {
        server = new Server(root.toFile());
        server.load(new File("target/classes"));
        alex = server.join("Alex");
        zombie = server.spawn("Zombie", new Location(server.getWorld(), 3, 64, 0));
        for (String id : List.of("aurelia_sword", "emberfall_axe", "verdantis_spear", "ironhold_mace", "stormveil_bow", "corrupted_trident")) {
            run("kingdomweapon give Alex " + id);
        }
    }

    private void run(String... lines) {
        for (String line : lines) {
            Console.run(server, line);
        }
    }

    private Material block(int x, int y, int z) {
        return server.getWorld().getBlockAt(x, y, z).getType();
    }

    /**
     * Matches type and amplifier exactly; amplifier 0 is level I, and 1 is level II.
     */
    private static boolean has(LivingEntity entity, PotionEffectType type, int amplifier) {
        return entity.getActivePotionEffects().stream().anyMatch(effect -> effect.type() == type && effect.amplifier() == amplifier);
    }

    /**
     * Counts recorded effects by their leading words, such as "lightning" or "sound
     * ENTITY_PLAYER_ATTACK_SWEEP"; effects pile up over the whole test.
     */
    private long effects(String prefix) {
        return server.getWorld().getEffects().stream().filter(effect -> effect.startsWith(prefix)).count();
    }

    @Test
    void athenasGuardShieldsSlowsAndGlassesForFortyTicks() {
        run("attack Alex Zombie");
        assertTrue(has(alex, PotionEffectType.RESISTANCE, 0));
        assertTrue(has(zombie, PotionEffectType.SLOWNESS, 1));
        assertEquals(Material.LIGHT_BLUE_STAINED_GLASS, block(3, 64, 0));
        assertEquals(List.of("Athena's Guard holds the line."), alex.getReceived());
        // The glass still stands after 39 ticks and is gone on the 40th, which pins the delay to
        // exactly 40.
        run("tick 39");
        assertEquals(Material.LIGHT_BLUE_STAINED_GLASS, block(3, 64, 0));
        run("tick 1");
        assertEquals(Material.AIR, block(3, 64, 0));
    }

    @Test
    void zeusSparkStrikesOnceBurnsAndWaitsOneSecond() throws Exception {
        run("hold Alex 1", "attack Alex Zombie");
        assertEquals(1, effects("lightning"));
        // 9 from the melee hit, 3 from the spark, which does not strike again.
        assertEquals(8.0, zombie.getHealth());
        // Fire covers the target's block and its four side neighbours in a plus shape.
        for (int[] fire : new int[][] {{3, 0}, {3, -1}, {3, 1}, {4, 0}, {2, 0}}) {
            assertEquals(Material.FIRE, block(fire[0], 64, fire[1]));
        }
        run("tick 80");
        assertEquals(Material.AIR, block(4, 64, 0));

        // Eighty ticks have passed, yet no second lightning comes: the one-second wait runs on the
        // wall clock, hence the 1050 ms sleep.
        run("attack Alex Zombie");
        assertEquals(1, effects("lightning"));
        Thread.sleep(1_050);
        run("attack Alex Zombie");
        assertEquals(2, effects("lightning"));
    }

    @Test
    void bonusDamageGuardsTheTargetUntilTheNextTick() {
        // Right after the spark's bonus hit, a sword hit in the same tick gives no Resistance; one
        // tick later it does.
        run("hold Alex 1", "attack Alex Zombie", "hold Alex 0", "attack Alex Zombie");
        assertFalse(has(alex, PotionEffectType.RESISTANCE, 0));
        run("tick 1", "attack Alex Zombie");
        assertTrue(has(alex, PotionEffectType.RESISTANCE, 0));
    }

    @Test
    void aresWrathStrengthensWithTheSweepSound() {
        run("hold Alex 2", "attack Alex Zombie");
        assertTrue(has(alex, PotionEffectType.STRENGTH, 0));
        assertEquals(1, effects("sound ENTITY_PLAYER_ATTACK_SWEEP"));
        assertEquals(List.of("Ares' Wrath awakens."), alex.getReceived());
    }

    @Test
    void hephaestusForgeBurnsAndSendsOneRingPerTenBlocksOfFall() {
        run("hold Alex 3", "fall Alex 12", "attack Alex Zombie");
        // The target burns for 80 ticks, with magma under it and fire on it and beside it.
        assertEquals(80, zombie.getFireTicks());
        assertEquals(Material.MAGMA_BLOCK, block(3, 63, 0));
        assertEquals(Material.FIRE, block(3, 64, 0));
        assertEquals(Material.FIRE, block(4, 64, 0));

        // A fall of 12 gives radius 30: rings at 10, 20 and 30 blocks, on ticks 5, 10 and 15.
        run("tick 4");
        // Nothing appears on tick 4; the 10-block ring, at x 3 + 10 = 13, lands on tick 5.
        assertEquals(Material.STONE, block(13, 63, 0));
        run("tick 1");
        assertEquals(Material.MAGMA_BLOCK, block(13, 63, 0));
        assertEquals(Material.FIRE, block(13, 64, 0));
        assertEquals(Material.STONE, block(23, 63, 0));
        // Ten more ticks reach tick 15, by which time both the 20 and 30 rings are down.
        run("tick 10");
        assertEquals(Material.MAGMA_BLOCK, block(23, 63, 0));
        assertEquals(Material.MAGMA_BLOCK, block(33, 63, 0));
        // Nothing lies at 43, beyond the radius of 30, and after 200 ticks every magma block has
        // reverted to stone.
        run("tick 200");
        assertEquals(Material.STONE, block(43, 63, 0));
        for (int x : new int[] {3, 13, 23, 33}) {
            assertEquals(Material.STONE, block(x, 63, 0));
        }
    }

    @Test
    void maceRadiusIsTenWithoutAFallAndAtMostAHundred() {
        // Tick 10 would have brought a ring at 20, so stone at 23 shows the radius stops at 10.
        run("hold Alex 3", "attack Alex Zombie", "tick 10");
        assertEquals(Material.MAGMA_BLOCK, block(13, 63, 0));
        assertEquals(Material.STONE, block(23, 63, 0));

        // tick 300 first clears the earlier blocks. Ring k falls on tick 5k, so the 100-block ring
        // lands on tick 50 and none follows at 110.
        run("tick 300", "fall Alex 100", "attack Alex Zombie", "tick 49");
        assertEquals(Material.STONE, block(103, 63, 0));
        run("tick 1");
        assertEquals(Material.MAGMA_BLOCK, block(103, 63, 0));
        run("tick 5");
        assertEquals(Material.STONE, block(113, 63, 0));
    }

    @Test
    void artemisMarkTagsTheShotAndWebsALivingTarget() {
        // A shot at a block plays the arrow sound but sends no message.
        run("hold Alex 4", "shoot Alex 8 63 8");
        assertEquals(1, effects("sound ENTITY_ARROW_SHOOT"));
        assertEquals(List.of(), alex.getReceived());

        run("shoot Alex Zombie");
        assertTrue(has(zombie, PotionEffectType.GLOWING, 0));
        // The arrow leaves the Zombie at 18 health, and a cobweb at its feet lasts 60 ticks.
        assertEquals(18.0, zombie.getHealth());
        assertEquals(Material.COBWEB, block(3, 64, 0));
        assertEquals(List.of("Artemis' Mark reveals your prey."), alex.getReceived());
        run("tick 60");
        assertEquals(Material.AIR, block(3, 64, 0));
    }

    @Test
    void erebusRiftPullsThePlayerToTheLandingSurface() {
        Location facing = alex.getLocation();
        // A set facing shows that the pull keeps yaw and pitch.
        facing.setYaw(90);
        facing.setPitch(20);
        alex.teleport(facing);

        run("hold Alex 5", "throw Alex 10 63 10");
        Location landed = alex.getLocation();
        // The player lands centred on the block at 10.5 and 10.5, standing at y 64 on the ground
        // below.
        assertEquals("10.5 64.0 10.5 yaw 90.0 pitch 20.0", landed.toString());
        assertEquals(Material.BLACK_CARPET, block(10, 64, 10));
        // The carpet lasts exactly 60 ticks.
        run("tick 59");
        assertEquals(Material.BLACK_CARPET, block(10, 64, 10));
        run("tick 1");
        assertEquals(Material.AIR, block(10, 64, 10));

        run("throw Alex Zombie");
        // Thrown at the Zombie, the pull lands on the Zombie's block instead.
        assertEquals("3.5 64.0 0.5 yaw 90.0 pitch 20.0", alex.getLocation().toString());
    }

    @Test
    void temporaryBlocksSkipNonAirAndRestoreOnlyWhatTheyPlaced() {
        // A block changed meanwhile is kept, and its key is released: the next glass goes on top of it.
        run("attack Alex Zombie");
        server.getWorld().getBlockAt(3, 64, 0).setType(Material.STONE, false);
        // When the glass timer runs out the stone stays, and since that square is now taken, the
        // new glass goes one block higher.
        run("tick 40", "attack Alex Zombie");
        assertEquals(Material.STONE, block(3, 64, 0));
        assertEquals(Material.LIGHT_BLUE_STAINED_GLASS, block(3, 65, 0));

        // Magma never takes the place of the glass still standing there, so that glass goes back to air.
        zombie.teleport(new Location(server.getWorld(), 3, 66, 0));
        run("hold Alex 3", "attack Alex Zombie");
        assertEquals(Material.LIGHT_BLUE_STAINED_GLASS, block(3, 65, 0));
        run("tick 200");
        assertEquals(Material.AIR, block(3, 65, 0));

        // Fire is no air, so no glass replaces it.
        zombie.teleport(new Location(server.getWorld(), 6, 64, 0));
        server.getWorld().getBlockAt(6, 64, 0).setType(Material.FIRE, false);
        run("hold Alex 0", "attack Alex Zombie");
        assertEquals(Material.FIRE, block(6, 64, 0));

        // Magma already in the ground is left alone and holds no key, so the fire patch burns on it.
        zombie.teleport(new Location(server.getWorld(), 9, 64, 0));
        server.getWorld().getBlockAt(9, 63, 0).setType(Material.MAGMA_BLOCK, false);
        run("hold Alex 3", "attack Alex Zombie");
        assertEquals(Material.FIRE, block(9, 64, 0));
        run("tick 100");
        assertEquals(Material.MAGMA_BLOCK, block(9, 63, 0));

        // A chest that magma stands in for comes back with what it held.
        server.getWorld().getBlockAt(40, 63, 0).setType(Material.CHEST, false);
        // contentsAt returns the block's own list, so adding to it puts the stick in the chest.
        server.getWorld().contentsAt(40, 63, 0).add(new ItemStack(Material.STICK));
        zombie.teleport(new Location(server.getWorld(), 40, 64, 0));
        run("attack Alex Zombie");
        assertEquals(Material.MAGMA_BLOCK, block(40, 63, 0));
        run("tick 80");
        // setTypeAt clears a block's items when its type changes, so the stick coming back means
        // the contents were kept aside and put back.
        assertEquals(Material.CHEST, block(40, 63, 0));
        assertEquals(List.of(Material.STICK), server.getWorld().contentsAt(40, 63, 0).stream().map(ItemStack::getType).toList());
    }

    @Test
    void surfaceBlocksAreFoundBelowAFloatingTargetAndAboveABuriedOne() {
        zombie.teleport(new Location(server.getWorld(), 3, 70, 0));
        // The Zombie floats at 70, yet the glass goes on the first air above the ground, not at
        // the Zombie's height.
        run("attack Alex Zombie");
        assertEquals(Material.LIGHT_BLUE_STAINED_GLASS, block(3, 64, 0));
        run("tick 40");
        zombie.teleport(new Location(server.getWorld(), 3, 60, 0));
        run("attack Alex Zombie");
        assertEquals(Material.LIGHT_BLUE_STAINED_GLASS, block(3, 64, 0));
        // Buried at 60, the Zombie still gets its glass at 64, and the stone at the Zombie's own
        // block is left alone.
        assertEquals(Material.STONE, block(3, 60, 0));
    }
}
