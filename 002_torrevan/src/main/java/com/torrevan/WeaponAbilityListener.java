/*
 * Turns registered custom weapons into abilities on a Bukkit server. Melee hits look up the weapon
 * in the attacker's main hand and run the matching ability. Bow shots and trident throws stamp the
 * weapon id onto the projectile's persistent data, so the later hit event can still tell which
 * weapon fired it. Every ability first passes a per-player, per-ability cooldown check in `ready`,
 * then applies effects, particles, sounds and temporary blocks that `setTemporaryBlock` reverts
 * through the scheduler.
 */
package com.torrevan;

import java.util.HashMap;
import java.util.Map;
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
    /**
     * Key under which a projectile carries the id of the weapon that launched it; the launch
     * handlers write it and `onProjectileHit` reads it.
     */
    private final NamespacedKey projectileWeaponKey;
    /**
     * Player UUID to ability name to the wall-clock millisecond at which that ability may fire
     * again. Ability names are separate strings from weapon ids.
     */
    private final Map<UUID, Map<String, Long>> cooldowns = new HashMap<>();

    public WeaponAbilityListener(JavaPlugin plugin, WeaponRegistry weaponRegistry) {
        this.plugin = plugin;
        this.weaponRegistry = weaponRegistry;
        this.projectileWeaponKey = new NamespacedKey(plugin, "projectile_weapon_id");
    }

    @EventHandler(ignoreCancelled = true)
    public void onMeleeDamage(EntityDamageByEntityEvent event) {
        // Only a player hitting a living entity counts here. For arrows and tridents the damager
        // is the projectile entity rather than the player, so ranged hits never reach the melee
        // abilities.
        if (!(event.getDamager() instanceof Player player) || !(event.getEntity() instanceof LivingEntity target)) {
            return;
        }
        weaponRegistry.weaponId(player.getInventory().getItemInMainHand())
            .ifPresent(weaponId -> activateMeleeAbility(weaponId, player, target));
    }

    @EventHandler(ignoreCancelled = true)
    public void onBowShoot(EntityShootBowEvent event) {
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }
        // Unregistered bows leave the projectile unstamped, so its hit is ignored later.
        weaponRegistry.weaponId(event.getBow()).ifPresent(weaponId -> {
            event.getProjectile().getPersistentDataContainer().set(
                projectileWeaponKey, PersistentDataType.STRING, weaponId
            );
            // Only this one bow id gets the extra launch sound.
            if (weaponId.equals("stormveil_bow")) {
                player.getWorld().playSound(player.getLocation(), Sound.ENTITY_ARROW_SHOOT, 0.9F, 1.4F);
            }
        });
    }

    @EventHandler(ignoreCancelled = true)
    public void onProjectileLaunch(ProjectileLaunchEvent event) {
        // A trident launch event carries no item, so the weapon id is read from the thrower's main
        // hand at launch time.
        if (!(event.getEntity() instanceof Trident trident) || !(trident.getShooter() instanceof Player player)) {
            return;
        }
        weaponRegistry.weaponId(player.getInventory().getItemInMainHand()).ifPresent(weaponId ->
            trident.getPersistentDataContainer().set(projectileWeaponKey, PersistentDataType.STRING, weaponId)
        );
    }

    @EventHandler(ignoreCancelled = true)
    public void onProjectileHit(ProjectileHitEvent event) {
        Projectile projectile = event.getEntity();
        String weaponId = projectile.getPersistentDataContainer().get(
            projectileWeaponKey, PersistentDataType.STRING
        );
        // Skips unstamped projectiles, non-player shooters, and hits on blocks or non-living
        // entities.
        if (weaponId == null
                || !(projectile.getShooter() instanceof Player player)
                || !(event.getHitEntity() instanceof LivingEntity target)) {
            return;
        }
        if (weaponId.equals("stormveil_bow")) {
            activateStormveilBow(player, target, projectile);
        } else if (weaponId.equals("corrupted_trident")) {
            activateErebusTrident(player, target, projectile);
        }
    }

    /**
     * Unknown ids, including the bow and trident ids when those items are swung in melee, fall to
     * the empty default and do nothing.
     */
    private void activateMeleeAbility(String weaponId, Player player, LivingEntity target) {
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
        if (!ready(player, "athena_sword", 10)) {
            return;
        }
        player.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, seconds(4), 0));
        target.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, seconds(3), 1));
        target.getWorld().spawnParticle(Particle.ENCHANT, target.getLocation().add(0, 1, 0), 20, 0.45, 0.5, 0.45, 0.02);
        setTemporaryBlock(target.getLocation().getBlock(), Material.LIGHT_BLUE_STAINED_GLASS, seconds(2), true);
        tell(player, "Athena's Guard holds the line.");
    }

    /**
     * The lightning is visual only; the 3.0 extra damage is dealt separately and credited to the
     * player.
     */
    private void activateZeusAxe(Player player, LivingEntity target) {
        if (!ready(player, "zeus_axe", 14)) {
            return;
        }
        Location location = target.getLocation();
        target.getWorld().strikeLightningEffect(location);
        target.damage(3.0, player);
        // `Location.add` mutates `location`, so the fire patch below fetches a fresh location
        // instead of reusing the raised one.
        target.getWorld().spawnParticle(Particle.ELECTRIC_SPARK, location.add(0, 1, 0), 32, 0.45, 0.8, 0.45, 0.04);
        placeFirePatch(target.getLocation(), 4);
        tell(player, "Zeus' Spark strikes.");
    }

    private void activateAresSpear(Player player) {
        if (!ready(player, "ares_spear", 12)) {
            return;
        }
        player.addPotionEffect(new PotionEffect(PotionEffectType.STRENGTH, seconds(5), 0));
        player.getWorld().spawnParticle(Particle.CRIT, player.getLocation().add(0, 1, 0), 18, 0.4, 0.5, 0.4, 0.05);
        player.getWorld().spawnParticle(
            Particle.BLOCK,
            player.getLocation().getBlock().getRelative(BlockFace.DOWN).getLocation().add(0.5, 1.0, 0.5),
            35,
            1.4,
            0.1,
            1.4,
            0.06,
            Material.REDSTONE_BLOCK.createBlockData()
        );
        player.getWorld().playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 0.9F, 0.8F);
        tell(player, "Ares' Wrath awakens.");
    }

    private void activateHephaestusMace(Player player, LivingEntity target) {
        if (!ready(player, "hephaestus_mace", 8)) {
            return;
        }
        // Taking the max keeps a longer existing burn; `seconds(4)` is 80 ticks.
        target.setFireTicks(Math.max(target.getFireTicks(), seconds(4)));
        target.getWorld().spawnParticle(Particle.FLAME, target.getLocation().add(0, 1, 0), 24, 0.35, 0.45, 0.35, 0.03);
        // `requireAirLike` is false, so the solid block under the target becomes magma for 4s.
        setTemporaryBlock(target.getLocation().getBlock().getRelative(BlockFace.DOWN), Material.MAGMA_BLOCK, seconds(4), false);
        placeFirePatch(target.getLocation(), 3);
        // The attacker's fall distance sets the size of the shockwave.
        createMaceImpact(target.getLocation(), player.getFallDistance());
        target.getWorld().playSound(target.getLocation(), Sound.ITEM_FIRECHARGE_USE, 0.8F, 0.9F);
        tell(player, "Hephaestus' Forge cracks the ground.");
    }

    /**
     * Cooldown is tracked under "artemis_bow", not the bow's weapon id.
     */
    private void activateStormveilBow(Player player, LivingEntity target, Entity projectile) {
        if (!ready(player, "artemis_bow", 9)) {
            return;
        }
        target.addPotionEffect(new PotionEffect(PotionEffectType.GLOWING, seconds(6), 0));
        target.damage(2.0, player);
        target.getWorld().spawnParticle(Particle.END_ROD, projectile.getLocation(), 18, 0.25, 0.25, 0.25, 0.02);
        setTemporaryBlock(target.getLocation().getBlock(), Material.COBWEB, seconds(3), true);
        target.getWorld().playSound(target.getLocation(), Sound.ENTITY_ARROW_HIT_PLAYER, 0.8F, 1.5F);
        tell(player, "Artemis' Mark reveals your prey.");
    }

    private void activateErebusTrident(Player player, LivingEntity target, Entity projectile) {
        if (!ready(player, "erebus_trident", 16)) {
            return;
        }
        Location from = player.getLocation();
        Location destination = target.getLocation();
        // Copying yaw and pitch keeps the player facing the same way after teleporting to the
        // target.
        destination.setYaw(player.getLocation().getYaw());
        destination.setPitch(player.getLocation().getPitch());
        player.getWorld().spawnParticle(Particle.SOUL, from.add(0, 1, 0), 28, 0.45, 0.55, 0.45, 0.04);
        player.getWorld().playSound(player.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 0.8F, 0.7F);
        player.teleport(destination);
        player.getWorld().spawnParticle(Particle.REVERSE_PORTAL, player.getLocation().add(0, 1, 0), 36, 0.5, 0.7, 0.5, 0.04);
        // The concrete goes into the block where the trident landed, only if that cell is
        // air-like.
        setTemporaryBlock(projectile.getLocation().getBlock(), Material.BLACK_CONCRETE, seconds(3), true);
        player.getWorld().playSound(player.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 0.8F, 1.2F);
        tell(player, "Erebus' Rift pulls you through shadow.");
    }

    /**
     * Sets fire in a plus shape of five blocks, the center and its four horizontal neighbours.
     * Each cell lights only if it is air-like.
     */
    private void placeFirePatch(Location center, int durationSeconds) {
        Block origin = center.getBlock();
        setTemporaryBlock(origin, Material.FIRE, seconds(durationSeconds), true);
        setTemporaryBlock(origin.getRelative(BlockFace.NORTH), Material.FIRE, seconds(durationSeconds), true);
        setTemporaryBlock(origin.getRelative(BlockFace.SOUTH), Material.FIRE, seconds(durationSeconds), true);
        setTemporaryBlock(origin.getRelative(BlockFace.EAST), Material.FIRE, seconds(durationSeconds), true);
        setTemporaryBlock(origin.getRelative(BlockFace.WEST), Material.FIRE, seconds(durationSeconds), true);
    }

    private void createMaceImpact(Location impactLocation, float fallDistance) {
        int radius = maceImpactRadius(fallDistance);
        Location center = impactLocation.clone();
        // Volume grows with radius: radius 10 gives about 0.97, while radius 100 would give about
        // 2.47 and is capped at 2.0.
        center.getWorld().playSound(center, Sound.ENTITY_GENERIC_EXPLODE, Math.min(2.0F, 0.8F + radius / 60F), 0.7F);
        // Draws one ring every 10 blocks from 10 up to the radius, e.g. radius 30 gives rings at
        // 10, 20 and 30.
        for (int ring = 10; ring <= radius; ring += 10) {
            spawnShockwaveRing(center, ring);
            scorchImpactRing(center, ring);
        }
    }

    /**
     * Each started 5 blocks of fall adds a 10-block ring, clamped to 10..100. A fall of 12 gives
     * ceil(2.4)=3, so 30; a fall of 0.5 gives 10; a fall of 600 caps at 100.
     */
    private int maceImpactRadius(float fallDistance) {
        if (fallDistance <= 0) {
            return 10;
        }
        int rings = (int) Math.ceil(fallDistance / 5.0F);
        return Math.min(100, Math.max(10, rings * 10));
    }

    /**
     * 36 points spaced 10 degrees apart on a horizontal circle, lifted 0.15 above the center so
     * particles sit just over the ground.
     */
    private void spawnShockwaveRing(Location center, int radius) {
        int points = 36;
        for (int i = 0; i < points; i++) {
            double angle = (Math.PI * 2 * i) / points;
            double x = Math.cos(angle) * radius;
            double z = Math.sin(angle) * radius;
            Location particleLocation = center.clone().add(x, 0.15, z);
            center.getWorld().spawnParticle(
                Particle.BLOCK,
                particleLocation,
                4,
                0.2,
                0.05,
                0.2,
                0.02,
                Material.MAGMA_BLOCK.createBlockData()
            );
            center.getWorld().spawnParticle(Particle.LAVA, particleLocation, 1, 0.1, 0.05, 0.1, 0.0);
        }
    }

    /**
     * 12 points spaced 30 degrees apart, rounded to whole-block offsets one block below the
     * center. At radius 10 and 30 degrees: cos gives 8.66, rounded to 9, and sin gives 5, so the
     * offset is (9, -1, 5).
     */
    private void scorchImpactRing(Location center, int radius) {
        int points = 12;
        for (int i = 0; i < points; i++) {
            double angle = (Math.PI * 2 * i) / points;
            int x = (int) Math.round(Math.cos(angle) * radius);
            int z = (int) Math.round(Math.sin(angle) * radius);
            Block block = center.clone().add(x, -1, z).getBlock();
            Block above = block.getRelative(BlockFace.UP);
            // Magma replaces any block type; the fire above is placed only if that cell is
            // air-like.
            setTemporaryBlock(block, Material.MAGMA_BLOCK, seconds(5), false);
            setTemporaryBlock(above, Material.FIRE, seconds(4), true);
        }
    }

    // Places the material for a while, then restores the original block if it was not changed meanwhile.
    private void setTemporaryBlock(Block block, Material material, int ticks, boolean requireAirLike) {
        // Skipping blocks already of this material stops overlapping calls from snapshotting a
        // temporary block as the original.
        if (block == null || block.getType() == material) {
            return;
        }
        if (requireAirLike
            && block.getType() != Material.AIR
            && block.getType() != Material.CAVE_AIR
            && block.getType() != Material.VOID_AIR) {
            return;
        }
        // The snapshot is taken before the change so the scheduled task can put the old block
        // back.
        BlockState original = block.getState();
        // Placed with physics off, so neighbours are not updated by the swap.
        block.setType(material, false);
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            // Restores only if the temporary material is still there, so a block changed by
            // something else in the meantime is kept. `update(true, false)` forces the old type
            // back without physics.
            if (block.getType() == material) {
                original.update(true, false);
            }
        }, ticks);
    }

    /**
     * Returns true and starts the cooldown, or returns false while it runs. A missing entry reads
     * as 0, so the first use always passes. Example: a 10s cooldown at now=1000 stores 11000, and
     * calls before then fail.
     */
    private boolean ready(Player player, String ability, int cooldownSeconds) {
        long now = System.currentTimeMillis();
        Map<String, Long> playerCooldowns = cooldowns.computeIfAbsent(player.getUniqueId(), ignored -> new HashMap<>());
        long readyAt = playerCooldowns.getOrDefault(ability, 0L);
        if (readyAt > now) {
            return false;
        }
        playerCooldowns.put(ability, now + cooldownSeconds * 1000L);
        return true;
    }

    /**
     * Converts seconds to server ticks at 20 per second, e.g. 3 becomes 60.
     */
    private int seconds(int seconds) {
        return seconds * 20;
    }

    /**
     * Messages go to the action bar in gold rather than to chat.
     */
    private void tell(Player player, String message) {
        player.sendActionBar(Component.text(message, NamedTextColor.GOLD));
    }
}
