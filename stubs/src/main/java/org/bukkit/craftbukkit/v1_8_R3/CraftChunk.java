// Stand-in for CraftBukkit v1_8_R3: a chunk of a world (its generated block ids, if a generator made any).
package org.bukkit.craftbukkit.v1_8_R3;

import org.bukkit.Chunk;
import org.bukkit.World;

public class CraftChunk implements Chunk {
    private final CraftWorld world;
    private final int x, z;
    byte[] blocks;

    CraftChunk(CraftWorld world, int x, int z) {
        this.world = world;
        this.x = x;
        this.z = z;
    }

    @Override
    public int getX() { return x; }

    @Override
    public int getZ() { return z; }

    @Override
    public World getWorld() { return world; }

    @Override
    public boolean isLoaded() { return world.isChunkLoaded(this); }

    @Override
    public boolean load() { return world.loadChunk(x, z, true); }

    @Override
    public boolean unload() { return world.unloadChunk(x, z); }

    @Override
    public String toString() { return "CraftChunk{x=" + x + "z=" + z + "}"; }
}
