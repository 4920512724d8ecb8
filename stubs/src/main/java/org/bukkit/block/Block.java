// Stand-in for Paper's Block: a position whose type the world keeps.
package org.bukkit.block;

import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public final class Block {

    // Air kinds, fire and cobweb can be walked through; every other block is solid.
    private static final Set<Material> PASSABLE = Set.of(Material.AIR, Material.CAVE_AIR, Material.VOID_AIR, Material.FIRE, Material.COBWEB);

    private final World world;
    private final int x;
    private final int y;
    private final int z;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Material getType() {
        return world.typeAt(x, y, z);
    }

    /**
     * The applyPhysics flag is ignored here, whereas in Paper true also runs physics updates on
     * neighbouring blocks.
     */
    public void setType(Material material, boolean applyPhysics) {
        world.setTypeAt(x, y, z, material);
    }

    public BlockState getState() {
        return new BlockState(this);
    }

    public Block getRelative(BlockFace face) {
        return world.getBlockAt(x + face.x, y + face.y, z + face.z);
    }

    public boolean isPassable() {
        return PASSABLE.contains(getType());
    }

    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    public World getWorld() {
        return world;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }
}
