// Stand-in for Paper's Projectile: an entity with the one who shot or threw it.
package org.bukkit.entity;

import org.bukkit.Location;

public class Projectile extends Entity {

    private final LivingEntity shooter;

    public Projectile(String name, LivingEntity shooter, Location location) {
        super(name, location);
        this.shooter = shooter;
    }

    public LivingEntity getShooter() {
        return shooter;
    }
}
