// Stand-in for the Bukkit 1.8 API: a world.
package org.bukkit;

import java.io.File;
import java.util.List;
import java.util.UUID;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.generator.ChunkGenerator;

/**
 * Unlike Bukkit's World, this stub extends neither PluginMessageRecipient nor Metadatable and
 * declares only a part of its methods.
 */
public interface World {
    String getName();

    UUID getUID();

    Location getSpawnLocation();

    boolean setSpawnLocation(int x, int y, int z);

    Chunk getChunkAt(int x, int z);

    Chunk getChunkAt(Location location);

    boolean isChunkLoaded(Chunk chunk);

    boolean isChunkLoaded(int x, int z);

    Chunk[] getLoadedChunks();

    void loadChunk(Chunk chunk);

    void loadChunk(int x, int z);

    boolean loadChunk(int x, int z, boolean generate);

    boolean unloadChunk(int x, int z);

    boolean refreshChunk(int x, int z);

    List<Player> getPlayers();

    List<Entity> getEntities();

    <T extends Entity> T spawn(Location location, Class<T> clazz) throws IllegalArgumentException;

    void setSpawnFlags(boolean allowMonsters, boolean allowAnimals);

    boolean getAllowMonsters();

    boolean getAllowAnimals();

    boolean isAutoSave();

    void setAutoSave(boolean value);

    ChunkGenerator getGenerator();

    File getWorldFolder();

    void save();
}
