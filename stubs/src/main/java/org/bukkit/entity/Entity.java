// Stand-in for Paper's Entity: a named thing in the world with a location and tags.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.persistence.PersistentDataContainer;

public class Entity {

    private final UUID uniqueId = UUID.randomUUID();
    private final PersistentDataContainer container = new PersistentDataContainer();
    private final String name;
    private Location location;

    public Entity(String name, Location location) {
        this.name = name;
        this.location = location.clone();
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public String getName() {
        return name;
    }

    // A fresh copy on each call, so changing it never moves the entity.
    public Location getLocation() {
        return location.clone();
    }

    public World getWorld() {
        return location.getWorld();
    }

    public boolean teleport(Location destination) {
        location = destination.clone();
        return true;
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return container;
    }
}
