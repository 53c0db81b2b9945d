// Stand-in for the Bukkit 1.8 API: a plug-in's terrain generator for a world.
package org.bukkit.generator;

import java.util.Random;

import org.bukkit.Location;
import org.bukkit.World;

public abstract class ChunkGenerator {
    /** Block ids of one chunk, index (x * 16 + z) * 128 + y; null lets the server generate nothing. */
    @Deprecated
    public byte[] generate(World world, Random random, int x, int z) { return null; }

    public boolean canSpawn(World world, int x, int z) { return true; }

    public Location getFixedSpawnLocation(World world, Random random) { return null; }
}
