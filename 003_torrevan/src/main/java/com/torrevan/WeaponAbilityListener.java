/*
 * Listens for player melee hits, bow shots and trident throws, and triggers a special effect for
 * each recognised weapon id. Bow shots and trident launches write the weapon id into the
 * projectile's persistent data, and onProjectileHit reads it back on impact, so the effect follows
 * the weapon that fired the projectile rather than what the player holds later. Melee hits read
 * the id from the main hand at the moment of the hit. Every ability method first calls ready,
 * which checks and updates the shared cooldowns map, then applies effects using seconds for tick
 * durations and tell for an action-bar message.
 */
package com.torrevan;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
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
     * Per-player map from ability key to the epoch-millisecond time when that ability may fire
     * again; inner maps are created on a player's first ability use.
     */
    private final Map<UUID, Map<String, Long>> cooldowns = new HashMap<>();

    public WeaponAbilityListener(JavaPlugin plugin, WeaponRegistry weaponRegistry) {
        this.plugin = plugin;
        this.weaponRegistry = weaponRegistry;
        // Key under which projectiles carry the weapon id string; the same key is used for writing
        // at launch and reading at impact.
        this.projectileWeaponKey = new NamespacedKey(plugin, "projectile_weapon_id");
    }

    @EventHandler(ignoreCancelled = true)
    public void onMeleeDamage(EntityDamageByEntityEvent event) {
        // Only hits dealt directly by a player on a living entity count; when an arrow hits, the
        // damager is the arrow entity, so ranged hits never reach the melee abilities.
        if (!(event.getDamager() instanceof Player player) || !(event.getEntity() instanceof LivingEntity target)) {
            return;
        }
        weaponRegistry.weaponId(player.getInventory().getItemInMainHand()).ifPresent(weapon ->
                activateMeleeAbility(weapon, player, target));
    }

    @EventHandler(ignoreCancelled = true)
    public void onBowShoot(EntityShootBowEvent event) {
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }
        weaponRegistry.weaponId(event.getBow()).ifPresent(weapon -> {
            // Tagging the projectile itself lets the hit handler identify the weapon even if the
            // player has switched items before impact.
            event.getProjectile().getPersistentDataContainer().set(
                    projectileWeaponKey,
                    PersistentDataType.STRING,
                    weapon
            );
            // Only this id gets a launch sound; other registered bows are just tagged.
            if (weapon.equals("stormveil_bow")) {
                player.getWorld().playSound(player.getLocation(), Sound.ENTITY_ARROW_SHOOT, 0.9f, 1.4f);
            }
        });
    }

    @EventHandler(ignoreCancelled = true)
    public void onProjectileLaunch(ProjectileLaunchEvent event) {
        // Tridents are thrown rather than shot from a bow, so their tag is set here, with the id
        // read from the thrower's main hand at launch.
        if (!(event.getEntity() instanceof Trident trident) || !(trident.getShooter() instanceof Player player)) {
            return;
        }
        weaponRegistry.weaponId(player.getInventory().getItemInMainHand()).ifPresent(weapon ->
                trident.getPersistentDataContainer().set(projectileWeaponKey, PersistentDataType.STRING, weapon));
    }

    @EventHandler(ignoreCancelled = true)
    public void onProjectileHit(ProjectileHitEvent event) {
        Projectile projectile = event.getEntity();
        // Projectiles without the tag yield null and are ignored by the guard below.
        String weapon = projectile.getPersistentDataContainer().get(projectileWeaponKey, PersistentDataType.STRING);
        // Block hits have no hit entity, so they return here without triggering or consuming a
        // cooldown.
        if (weapon == null || !(projectile.getShooter() instanceof Player player) || !(event.getHitEntity() instanceof LivingEntity target)) {
            return;
        }
        // Tagged ids other than these two produce no effect on impact.
        if (weapon.equals("stormveil_bow")) {
            activateStormveilBow(player, target, projectile);
        } else if (weapon.equals("corrupted_trident")) {
            activateErebusTrident(player, target, projectile);
        }
    }

    private void activateMeleeAbility(String weapon, Player player, LivingEntity target) {
        // Ids without a case fall into the empty default and do nothing; the spear case ignores
        // the target and only buffs the player.
        switch (weapon) {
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
        target.getWorld().spawnParticle(Particle.ENCHANT, target.getLocation().add(0.0, 1.0, 0.0), 20, 0.45, 0.5, 0.45, 0.02);
        tell(player, "Athena's Guard holds the line.");
    }

    private void activateZeusAxe(Player player, LivingEntity target) {
        if (!ready(player, "zeus_axe", 14)) {
            return;
        }
        Location location = target.getLocation();
        // The lightning effect uses the unshifted location; the later add moves the same object up
        // one block, so the particles must come after this strike.
        target.getWorld().strikeLightningEffect(location);
        target.damage(3.0, player);
        target.getWorld().spawnParticle(Particle.ELECTRIC_SPARK, location.add(0.0, 1.0, 0.0), 32, 0.45, 0.8, 0.45, 0.04);
        tell(player, "Zeus' Spark strikes.");
    }

    private void activateAresSpear(Player player) {
        if (!ready(player, "ares_spear", 12)) {
            return;
        }
        player.addPotionEffect(new PotionEffect(PotionEffectType.STRENGTH, seconds(5), 0));
        player.getWorld().spawnParticle(Particle.CRIT, player.getLocation().add(0.0, 1.0, 0.0), 18, 0.4, 0.5, 0.4, 0.05);
        player.getWorld().playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 0.9f, 0.8f);
        tell(player, "Ares' Wrath awakens.");
    }

    private void activateHephaestusMace(Player player, LivingEntity target) {
        if (!ready(player, "hephaestus_mace", 8)) {
            return;
        }
        // Math.max keeps a longer existing burn: a target with 120 fire ticks left keeps 120
        // instead of dropping to 80.
        target.setFireTicks(Math.max(target.getFireTicks(), seconds(4)));
        target.getWorld().spawnParticle(Particle.FLAME, target.getLocation().add(0.0, 1.0, 0.0), 24, 0.35, 0.45, 0.35, 0.03);
        target.getWorld().playSound(target.getLocation(), Sound.ITEM_FIRECHARGE_USE, 0.8f, 0.9f);
        tell(player, "Hephaestus' Forge burns your target.");
    }

    private void activateStormveilBow(Player player, LivingEntity target, Entity projectile) {
        if (!ready(player, "artemis_bow", 9)) {
            return;
        }
        target.addPotionEffect(new PotionEffect(PotionEffectType.GLOWING, seconds(6), 0));
        target.damage(2.0, player);
        // Particles spawn at the projectile's impact position, not at the target's feet.
        target.getWorld().spawnParticle(Particle.END_ROD, projectile.getLocation(), 18, 0.25, 0.25, 0.25, 0.02);
        target.getWorld().playSound(target.getLocation(), Sound.ENTITY_ARROW_HIT_PLAYER, 0.8f, 1.5f);
        tell(player, "Artemis' Mark reveals your prey.");
    }

    private void activateErebusTrident(Player player, LivingEntity target, Entity projectile) {
        if (!ready(player, "erebus_trident", 16)) {
            return;
        }
        // The departure point is captured before the teleport so the first particles and sound
        // appear where the player stood.
        Location previous = player.getLocation();
        Location destination = target.getLocation();
        // Copying yaw and pitch keeps the player's facing after the teleport, taking only the
        // position from the target.
        destination.setYaw(player.getLocation().getYaw());
        destination.setPitch(player.getLocation().getPitch());
        player.getWorld().spawnParticle(Particle.SOUL, previous.add(0.0, 1.0, 0.0), 28, 0.45, 0.55, 0.45, 0.04);
        player.getWorld().playSound(player.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 0.8f, 0.7f);
        player.teleport(destination);
        player.getWorld().spawnParticle(Particle.REVERSE_PORTAL, player.getLocation().add(0.0, 1.0, 0.0), 36, 0.5, 0.7, 0.5, 0.04);
        player.getWorld().playSound(player.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 0.8f, 1.2f);
        tell(player, "Erebus' Rift pulls you through shadow.");
    }

    // Returns true and starts the cooldown if the ability is not cooling down.
    private boolean ready(Player player, String ability, int seconds) {
        long now = System.currentTimeMillis();
        Map<String, Long> playerCooldowns = cooldowns.computeIfAbsent(player.getUniqueId(), ignored -> new HashMap<>());
        long readyAt = playerCooldowns.getOrDefault(ability, 0L);
        // Example: a 10-second cooldown started at 5000 ms sets readyAt to 15000; a call at 14999
        // returns false, while a call at 15000 returns true. A rejected call leaves readyAt
        // unchanged, and an ability never used defaults to 0, so it is ready.
        if (readyAt > now) {
            return false;
        }
        // Multiplying by 1000L keeps the arithmetic in long, matching the epoch-millisecond values
        // stored in the map.
        playerCooldowns.put(ability, now + seconds * 1000L);
        return true;
    }

    // Converts seconds to server ticks.
    private int seconds(int seconds) {
        // Uses 20 ticks per second, so seconds(4) gives 80 ticks.
        return seconds * 20;
    }

    private void tell(Player player, String message) {
        player.sendActionBar(Component.text(message, NamedTextColor.GOLD));
    }
}
