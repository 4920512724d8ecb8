// Stand-in for Paper's LivingEntity: health, potion effects and fire ticks.
package org.bukkit.entity;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class LivingEntity extends Entity {

    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    private double health = 20.0;
    private int fireTicks;

    public LivingEntity(String name, Location location) {
        super(name, location);
    }

    // Damage from an entity goes through EntityDamageByEntityEvent first; a cancelled event does no harm.
    public void damage(double amount, Entity source) {
        EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(source, this, amount);
        getWorld().getServer().getPluginManager().callEvent(event);
        if (!event.isCancelled()) {
            // Unlike Paper, no armor, invulnerability ticks or death apply; health just drops.
            health = Math.max(0.0, health - event.getDamage());
        }
    }

    public double getHealth() {
        return health;
    }

    // An effect replaces any earlier effect of the same type.
    public boolean addPotionEffect(PotionEffect effect) {
        effects.put(effect.type(), effect);
        return true;
    }

    public Collection<PotionEffect> getActivePotionEffects() {
        return effects.values();
    }

    public int getFireTicks() {
        return fireTicks;
    }

    public void setFireTicks(int fireTicks) {
        this.fireTicks = fireTicks;
    }
}
