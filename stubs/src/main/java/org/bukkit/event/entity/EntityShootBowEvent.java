// Stand-in for Paper's EntityShootBowEvent: an entity shoots a projectile from a bow.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

public final class EntityShootBowEvent extends Event {

    private final LivingEntity entity;
    private final ItemStack bow;
    private final Entity projectile;

    public EntityShootBowEvent(LivingEntity entity, ItemStack bow, Entity projectile) {
        this.entity = entity;
        this.bow = bow;
        this.projectile = projectile;
    }

    public LivingEntity getEntity() {
        return entity;
    }

    public ItemStack getBow() {
        return bow;
    }

    /**
     * Paper's event also lets a handler swap the projectile with setProjectile, which this stub
     * lacks.
     */
    public Entity getProjectile() {
        return projectile;
    }
}
