// Stand-in for Paper's Trident.
package org.bukkit.entity;

public final class Trident extends Projectile {

    public Trident(LivingEntity shooter) {
        super("Trident", shooter, shooter.getLocation());
    }
}
