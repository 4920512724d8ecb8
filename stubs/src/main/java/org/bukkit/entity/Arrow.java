// Stand-in for Paper's Arrow.
package org.bukkit.entity;

public final class Arrow extends Projectile {

    public Arrow(LivingEntity shooter) {
        super("Arrow", shooter, shooter.getLocation());
    }
}
