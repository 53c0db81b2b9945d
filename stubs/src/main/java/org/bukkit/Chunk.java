// Stand-in for the Bukkit 1.8 API: a 16x16 column of a world.
package org.bukkit;

public interface Chunk {
    int getX();

    int getZ();

    World getWorld();

    boolean isLoaded();

    boolean load();

    boolean unload();
}
