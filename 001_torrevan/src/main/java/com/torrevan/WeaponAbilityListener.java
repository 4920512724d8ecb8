/*
 * Turns combat events into weapon abilities. Melee hits read the weapon id from the attacker's
 * main-hand item, while bows and thrown tridents copy that id onto the projectile's persistent
 * data so the later hit event can find it. Abilities apply potion effects, extra damage, particles
 * and sounds, and place blocks that a delayed task puts back. Three pieces of state span calls:
 * per-player cooldown deadlines, entities currently taking this listener's own damage, and
 * positions of blocks currently swapped out. Every handler skips cancelled events.
 */
package com.torrevan;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.Trident;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public final class WeaponAbilityListener implements Listener {

    private final JavaPlugin plugin;
    private final WeaponRegistry weaponRegistry;
    private final NamespacedKey projectileWeaponKey;
    /**
     * Per player, maps an ability key to the epoch-millisecond time before which ready refuses it;
     * inner maps are created on first use.
     */
    private final Map<UUID, Map<String, Long>> cooldowns = new HashMap<>();
    /**
     * Ids of entities being hit by damageWithoutRetrigger; while an id is present, onMeleeDamage
     * ignores hits on that entity.
     */
    private final Set<UUID> pluginDamageTargets = new HashSet<>();
    /**
     * blockKey strings for blocks currently holding a temporary material; each entry stays until
     * its restore task runs.
     */
    private final Set<String> temporaryBlocks = new HashSet<>();

    public WeaponAbilityListener(JavaPlugin plugin, WeaponRegistry weaponRegistry) {
        this.plugin = plugin;
        this.weaponRegistry = weaponRegistry;
        // Separate from the registry's item key; this key tags projectile entities with the id of
        // the weapon that fired them.
        this.projectileWeaponKey = new NamespacedKey(plugin, "projectile_weapon_id");
    }

    @EventHandler(ignoreCancelled = true)
    public void onMeleeDamage(EntityDamageByEntityEvent event) {
        // Only player-on-living-entity hits qualify here; arrow and trident hits name the
        // projectile as damager, so ranged weapons go through the projectile handlers instead.
        if (!(event.getDamager() instanceof Player player) || !(event.getEntity() instanceof LivingEntity target)) {
            return;
        }
        // damage() called with the player as source fires this event again, and without this check
        // each bonus hit would start another ability.
        if (pluginDamageTargets.contains(target.getUniqueId())) {
            return;
        }

        // The id comes straight from the item's data, so an id with no melee ability still reaches
        // activateMeleeAbility, whose default case does nothing.
        weaponRegistry.weaponId(player.getInventory().getItemInMainHand()).ifPresent(id -> activateMeleeAbility(id, player, target));
    }

    @EventHandler(ignoreCancelled = true)
    public void onBowShoot(EntityShootBowEvent event) {
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }

        weaponRegistry.weaponId(event.getBow()).ifPresent(id -> {
            // The hit event only carries the projectile, so tagging it here is what lets
            // onProjectileHit know which weapon fired it.
            event.getProjectile().getPersistentDataContainer().set(projectileWeaponKey, PersistentDataType.STRING, id);
            if (id.equals("stormveil_bow")) {
                player.getWorld().playSound(player.getLocation(), Sound.ENTITY_ARROW_SHOOT, 0.9f, 1.4f);
            }
        });
    }

    @EventHandler(ignoreCancelled = true)
    public void onProjectileLaunch(ProjectileLaunchEvent event) {
        // Tridents do not go through the bow event, so at launch the tag is copied from the
        // thrower's main-hand item.
        if (!(event.getEntity() instanceof Trident trident) || !(trident.getShooter() instanceof Player player)) {
            return;
        }

        weaponRegistry.weaponId(player.getInventory().getItemInMainHand())
                .ifPresent(id -> trident.getPersistentDataContainer().set(projectileWeaponKey, PersistentDataType.STRING, id));
    }

    @EventHandler(ignoreCancelled = true)
    public void onProjectileHit(ProjectileHitEvent event) {
        Projectile projectile = event.getEntity();

        // Untagged projectiles give null and are ignored, so ordinary arrows and tridents pass
        // through untouched.
        String weaponId = projectile.getPersistentDataContainer().get(projectileWeaponKey, PersistentDataType.STRING);
        if (weaponId == null || !(projectile.getShooter() instanceof Player player)) {
            return;
        }

        // A stormveil_bow hit on a block or a non-living entity falls past both checks and does
        // nothing.
        if (weaponId.equals("stormveil_bow") && event.getHitEntity() instanceof LivingEntity target) {
            activateStormveilBow(player, target, projectile);
            return;
        }

        // The trident ability runs on any hit, whether it lands on a block or an entity.
        if (weaponId.equals("corrupted_trident")) {
            activateErebusTrident(player, projectile);
        }
    }

    private void activateMeleeAbility(String weaponId, Player player, LivingEntity target) {
        // Only these four ids have melee abilities; any other tagged item, including a bow or
        // trident used to hit, does nothing.
        switch (weaponId) {
            case "aurelia_sword" -> activateAthenaSword(player, target);
            case "emberfall_axe" -> activateZeusAxe(player, target);
            case "verdantis_spear" -> activateAresSpear(player);
            case "ironhold_mace" -> activateHephaestusMace(player, target);
            default -> {
            }
        }
    }

    private void activateAthenaSword(Player player, LivingEntity target) {
        // Durations go through seconds, so 4 becomes 80 ticks; amplifier 0 is the first level and
        // 1 on the target's slowness is the second.
        player.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, seconds(4), 0));
        target.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, seconds(3), 1));
        target.getWorld().spawnParticle(Particle.ENCHANT, target.getLocation().add(0, 1.0, 0), 20, 0.45, 0.5, 0.45, 0.02);
        // The glass appears only if the target's surface block is plain air, and it is put back
        // after 40 ticks.
        setTemporaryBlock(surfaceAirBlock(target.getLocation()), Material.LIGHT_BLUE_STAINED_GLASS, seconds(2), true);
        tell(player, "Athena's Guard holds the line.");
    }

    private void activateZeusAxe(Player player, LivingEntity target) {
        // Allowed once per second per player under its own key, so rapid hits within that second
        // add no lightning or extra damage.
        if (!ready(player, "zeus_axe_visual", 1)) {
            return;
        }

        Location location = target.getLocation();
        target.getWorld().strikeLightningEffect(location);
        // The extra 3 damage is credited to the player but guarded, so its own damage event does
        // not come back into this method.
        damageWithoutRetrigger(target, 3.0, player);
        // Location.add changes this location object, so the fire patch below takes a fresh
        // target.getLocation() rather than reusing it.
        target.getWorld().spawnParticle(Particle.ELECTRIC_SPARK, location.add(0, 1.0, 0), 32, 0.45, 0.8, 0.45, 0.04);
        placeFirePatch(target.getLocation(), 4);
        tell(player, "Zeus' Spark strikes.");
    }

    private void activateAresSpear(Player player) {
        player.addPotionEffect(new PotionEffect(PotionEffectType.STRENGTH, seconds(5), 0));
        player.getWorld().spawnParticle(Particle.CRIT, player.getLocation().add(0, 1.0, 0), 18, 0.4, 0.5, 0.4, 0.05);
        player.getWorld().spawnParticle(Particle.BLOCK, surfaceLocation(player.getLocation()), 35, 1.4, 0.1, 1.4, 0.06, Material.REDSTONE_BLOCK.createBlockData());
        player.getWorld().playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 0.9f, 0.8f);
        tell(player, "Ares' Wrath awakens.");
    }

    private void activateHephaestusMace(Player player, LivingEntity target) {
        // Math.max keeps a longer burn already on the target instead of cutting it down to 80
        // ticks.
        target.setFireTicks(Math.max(target.getFireTicks(), seconds(4)));
        target.getWorld().spawnParticle(Particle.FLAME, target.getLocation().add(0, 1.0, 0), 24, 0.35, 0.45, 0.35, 0.03);
        placeFirePatch(target.getLocation(), 3);
        // Runs after placeFirePatch on purpose: setTemporaryBlock refuses a block whose lower
        // neighbour is already temporary, so placing this magma first would stop the centre fire.
        // onlyIfAir is false because the block under the surface is solid.
        setTemporaryBlock(surfaceAirBlock(target.getLocation()).getRelative(BlockFace.DOWN), Material.MAGMA_BLOCK, seconds(4), false);
        // Fall distance is read at hit time, so a strike made while falling sends a wider
        // shockwave.
        createMaceImpact(target.getLocation(), player.getFallDistance());
        target.getWorld().playSound(target.getLocation(), Sound.ITEM_FIRECHARGE_USE, 0.8f, 0.9f);
        tell(player, "Hephaestus' Forge cracks the ground.");
    }

    private void activateStormveilBow(Player player, LivingEntity target, Entity projectile) {
        target.addPotionEffect(new PotionEffect(PotionEffectType.GLOWING, seconds(6), 0));
        // The extra 2 damage is guarded the same way as the axe's, so it starts no melee ability.
        damageWithoutRetrigger(target, 2.0, player);
        target.getWorld().spawnParticle(Particle.END_ROD, projectile.getLocation(), 18, 0.25, 0.25, 0.25, 0.02);
        setTemporaryBlock(surfaceAirBlock(target.getLocation()), Material.COBWEB, seconds(3), true);
        target.getWorld().playSound(target.getLocation(), Sound.ENTITY_ARROW_HIT_PLAYER, 0.8f, 1.5f);
        tell(player, "Artemis' Mark reveals your prey.");
    }

    private void activateErebusTrident(Player player, Entity projectile) {
        // player.getLocation() returns a copy, so previous.add below moves only the departure
        // particle point, not the player.
        Location previous = player.getLocation();
        // The landing spot is the centre of the surface air block at the impact point, and copying
        // yaw and pitch keeps the player's view from snapping.
        Location target = surfaceAirBlock(projectile.getLocation()).getLocation().add(0.5, 0.0, 0.5);
        target.setYaw(player.getLocation().getYaw());
        target.setPitch(player.getLocation().getPitch());

        player.getWorld().spawnParticle(Particle.SOUL, previous.add(0, 1.0, 0), 28, 0.45, 0.55, 0.45, 0.04);
        player.getWorld().playSound(player.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 0.8f, 0.7f);
        player.teleport(target);
        player.getWorld().spawnParticle(Particle.REVERSE_PORTAL, player.getLocation().add(0, 1.0, 0), 36, 0.5, 0.7, 0.5, 0.04);
        // This finds the same block the player was just sent to, so while it is still air the
        // carpet lands at their feet for 60 ticks.
        setTemporaryBlock(surfaceAirBlock(projectile.getLocation()), Material.BLACK_CARPET, seconds(3), true);
        player.getWorld().playSound(player.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 0.8f, 1.2f);
        tell(player, "Erebus' Rift pulls you through shadow.");
    }

    /**
     * The four neighbours keep the centre's height and are not searched again, so a solid
     * neighbour fails the air check and gets no fire.
     */
    private void placeFirePatch(Location location, int seconds) {
        Block center = surfaceAirBlock(location);
        setTemporaryBlock(center, Material.FIRE, seconds(seconds), true);
        setTemporaryBlock(center.getRelative(BlockFace.NORTH), Material.FIRE, seconds(seconds), true);
        setTemporaryBlock(center.getRelative(BlockFace.SOUTH), Material.FIRE, seconds(seconds), true);
        setTemporaryBlock(center.getRelative(BlockFace.EAST), Material.FIRE, seconds(seconds), true);
        setTemporaryBlock(center.getRelative(BlockFace.WEST), Material.FIRE, seconds(seconds), true);
    }

    private void damageWithoutRetrigger(LivingEntity target, double damage, Player player) {
        // The id goes in before damage(), because that call fires the damage event at once and
        // would reach onMeleeDamage; removal is scheduled for the next tick even if damage()
        // throws.
        pluginDamageTargets.add(target.getUniqueId());
        try {
            target.damage(damage, player);
        } finally {
            plugin.getServer().getScheduler().runTask(plugin, () -> pluginDamageTargets.remove(target.getUniqueId()));
        }
    }

    private void createMaceImpact(Location center, float fallDistance) {
        // Sets the ring count: fall distance 0 gives radius 10 and one ring, and 12 blocks of fall
        // give radius 30.
        int radius = maceImpactRadius(fallDistance);
        Location surface = surfaceLocation(center);
        // Volume grows with radius: radius 30 gives 0.8 + 0.5 = 1.3, and the cap of 2.0 applies
        // from radius 72 upward.
        surface.getWorld().playSound(surface, Sound.ENTITY_GENERIC_EXPLODE, Math.min(2.0f, 0.8f + radius / 60.0f), 0.7f);

        // Rings sit every 10 blocks up to the radius, each delayed by half its radius in ticks;
        // radius 30 fires rings 10, 20 and 30 after 5, 10 and 15 ticks, so the wave moves outward.
        // The radius is at least 10, so at least one ring runs.
        for (int ring = 10; ring <= radius; ring += 10) {
            final int ringRadius = ring;
            plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                spawnShockwaveRing(surface, ringRadius);
                scorchImpactRing(surface, ringRadius);
            }, ring / 2L);
        }
    }

    private int maceImpactRadius(float fallDistance) {
        if (fallDistance <= 0.0f) {
            return 10;
        }
        // Each 5 blocks of fall adds 10 to the radius, rounded up: 12 blocks gives ceil(2.4) = 3
        // steps, radius 30, and 600 blocks would give 1200, capped to 100.
        int tenBlockSteps = (int) Math.ceil(fallDistance / 5.0f);
        return Math.min(100, Math.max(10, tenBlockSteps * 10));
    }

    private void spawnShockwaveRing(Location center, int radius) {
        // 36 points 10 degrees apart, each moved to the surface so the particles follow the
        // terrain height.
        int points = 36;
        for (int point = 0; point < points; point++) {
            double angle = (Math.PI * 2 * point) / points;
            double x = Math.cos(angle) * radius;
            double z = Math.sin(angle) * radius;
            Location location = surfaceLocation(center.clone().add(x, 0, z));
            center.getWorld().spawnParticle(Particle.BLOCK, location, 4, 0.2, 0.05, 0.2, 0.02, Material.MAGMA_BLOCK.createBlockData());
            center.getWorld().spawnParticle(Particle.LAVA, location, 1, 0.1, 0.05, 0.1, 0.0);
        }
    }

    private void scorchImpactRing(Location center, int radius) {
        int points = 12;
        for (int point = 0; point < points; point++) {
            double angle = (Math.PI * 2 * point) / points;
            // Twelve spots 30 degrees apart, rounded to whole blocks; at radius 10 the first lands
            // at offset (10, 0) and the second at (9, 5).
            int x = (int) Math.round(Math.cos(angle) * radius);
            int z = (int) Math.round(Math.sin(angle) * radius);
            Block block = surfaceAirBlock(center.clone().add(x, 0, z));
            // Fire must come before the magma under it, because setTemporaryBlock refuses a block
            // that stands on a temporary one; the magma lasts 100 ticks, 20 longer than the fire.
            setTemporaryBlock(block, Material.FIRE, seconds(4), true);
            setTemporaryBlock(block.getRelative(BlockFace.DOWN), Material.MAGMA_BLOCK, seconds(5), false);
        }
    }

    private Location surfaceLocation(Location location) {
        return surfaceAirBlock(location).getLocation().add(0.5, 0.1, 0.5);
    }

    // Walks down to the first passable block resting on solid ground, or up out of solid blocks, up to 12 steps each way.
    private Block surfaceAirBlock(Location location) {
        Block current = location.getBlock();
        // Going down stops at the first passable block with a solid block under it. After 12
        // passable steps with no ground, the upward loop does nothing and that lowest block is
        // returned.
        for (int i = 0; i < 12 && current.isPassable(); i++) {
            Block below = current.getRelative(BlockFace.DOWN);
            if (!below.isPassable()) {
                return current;
            }
            current = below;
        }
        // When the start block is solid, this climbs to the first passable block; if it is still
        // solid after 12 steps, that solid block is returned, and the air check rejects it when
        // onlyIfAir is set.
        for (int i = 0; i < 12 && !current.isPassable(); i++) {
            current = current.getRelative(BlockFace.UP);
        }
        return current;
    }

    private void setTemporaryBlock(Block block, Material material, int ticks, boolean onlyIfAir) {
        // A block that already has the target material is skipped, so its current state is never
        // saved as the one to put back.
        if (block == null || block.getType() == material) {
            return;
        }

        String key = blockKey(block);
        // Refusing a block that is already temporary, or that stands on one, keeps a single
        // restore task per position; fire placed over magma from an earlier call is therefore
        // refused.
        if (temporaryBlocks.contains(key) || temporaryBlocks.contains(blockKey(block.getRelative(BlockFace.DOWN)))) {
            return;
        }

        if (onlyIfAir && block.getType() != Material.AIR && block.getType() != Material.CAVE_AIR && block.getType() != Material.VOID_AIR) {
            return;
        }

        // The state is saved before setType so the restore task can put back the exact block,
        // including its data.
        BlockState original = block.getState();
        temporaryBlocks.add(key);
        block.setType(material, false);
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            // The block is put back only if it still holds the placed material, so a change made
            // in the meantime is kept; the key is released either way.
            if (block.getType() == material) {
                original.update(true, false);
            }
            temporaryBlocks.remove(key);
        }, ticks);
    }

    private String blockKey(Block block) {
        // The world UUID is part of the key, so the same coordinates in different worlds stay
        // distinct.
        return block.getWorld().getUID() + ":" + block.getX() + ":" + block.getY() + ":" + block.getZ();
    }

    private boolean ready(Player player, String key, int seconds) {
        long now = System.currentTimeMillis();
        Map<String, Long> playerCooldowns = cooldowns.computeIfAbsent(player.getUniqueId(), ignored -> new HashMap<>());
        long nextUse = playerCooldowns.getOrDefault(key, 0L);
        // A use at time t stores t + 1000 for one second; a call at t + 999 is refused and one at
        // t + 1000 passes, because only a strictly later deadline blocks.
        if (nextUse > now) {
            return false;
        }
        playerCooldowns.put(key, now + (seconds * 1000L));
        return true;
    }

    private int seconds(int seconds) {
        // Server ticks run at 20 per second, so 4 seconds gives 80 ticks.
        return seconds * 20;
    }

    private void tell(Player player, String message) {
        player.sendActionBar(Component.text(message, NamedTextColor.GOLD));
    }
}
