// Stand-in for Paper's World: flat, stone below y 64 and air above; effects are printed or recorded.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.block.Block;
import org.bukkit.inventory.ItemStack;

public final class World {

    private static final int GROUND = 64;

    private final UUID uid = UUID.randomUUID();
    private final Server server;
    private final Map<String, Material> placed = new HashMap<>();
    private final Map<String, List<ItemStack>> contents = new HashMap<>();
    // Every sound, particle and lightning effect, in order, for tests to read.
    private final List<String> effects = new ArrayList<>();

    public World(Server server) {
        this.server = server;
    }

    public UUID getUID() {
        return uid;
    }

    public Server getServer() {
        return server;
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    public Material typeAt(int x, int y, int z) {
        return placed.getOrDefault(key(x, y, z), y < GROUND ? Material.STONE : Material.AIR);
    }

    // A block whose type changes loses the items it held, as its block entity goes with it.
    public void setTypeAt(int x, int y, int z, Material material) {
        if (typeAt(x, y, z) != material) {
            contents.remove(key(x, y, z));
        }
        placed.put(key(x, y, z), material);
    }

    // The items a block such as a chest holds; the list is the block's own.
    public List<ItemStack> contentsAt(int x, int y, int z) {
        return contents.computeIfAbsent(key(x, y, z), ignored -> new ArrayList<>());
    }

    private static String key(int x, int y, int z) {
        return x + "," + y + "," + z;
    }

    public List<String> getEffects() {
        return effects;
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        print("sound " + sound + " at " + point(location));
    }

    public void strikeLightningEffect(Location location) {
        print("lightning at " + point(location));
    }

    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra) {
        effects.add("particle " + particle + " at " + point(location));
    }

    /**
     * The data is ignored here; Paper throws when it does not match the particle's data type.
     */
    public <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra, T data) {
        spawnParticle(particle, location, count, offsetX, offsetY, offsetZ, extra);
    }

    private void print(String effect) {
        effects.add(effect);
        System.out.println(effect);
    }

    private static String point(Location location) {
        return location.getX() + " " + location.getY() + " " + location.getZ();
    }
}
