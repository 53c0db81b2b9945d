// Stand-in for the Bukkit 1.8 API: the options a world is created with.
package org.bukkit;

import org.bukkit.generator.ChunkGenerator;

/**
 * This stub keeps only name, seed, generator and structure options; Bukkit's WorldCreator also
 * takes an environment, a world type and generator settings.
 */
public class WorldCreator {
    private final String name;
    private long seed = new java.util.Random().nextLong();
    private ChunkGenerator generator;
    private boolean generateStructures = true;

    public WorldCreator(String name) {
        if (name == null) throw new IllegalArgumentException("World name cannot be null");
        this.name = name;
    }

    public static WorldCreator name(String name) { return new WorldCreator(name); }

    public String name() { return name; }

    public long seed() { return seed; }

    public WorldCreator seed(long seed) {
        this.seed = seed;
        return this;
    }

    public ChunkGenerator generator() { return generator; }

    public WorldCreator generator(ChunkGenerator generator) {
        this.generator = generator;
        return this;
    }

    public boolean generateStructures() { return generateStructures; }

    public WorldCreator generateStructures(boolean generate) {
        this.generateStructures = generate;
        return this;
    }

    public World createWorld() { return Bukkit.createWorld(this); }
}
