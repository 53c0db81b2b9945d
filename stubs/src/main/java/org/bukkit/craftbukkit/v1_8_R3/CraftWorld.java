// Stand-in for CraftBukkit v1_8_R3: a world: its name, folder, spawn, generator, loaded chunks (and those in its region files) and entities.
package org.bukkit.craftbukkit.v1_8_R3;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.v1_8_R3.EntityFireworks;
import net.minecraft.server.v1_8_R3.WorldServer;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Firework;
import org.bukkit.entity.Player;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.generator.ChunkGenerator;

/**
 * Keeps a world's chunks, spawn and flags in memory: loadChunk treats a chunk as new when it is
 * neither in the generated set nor marked in its region file, generates it through the
 * ChunkGenerator if there is one, and fires ChunkLoadEvent, while nothing is ever written back to
 * disk as CraftBukkit's world does.
 */
public class CraftWorld implements World {
    private final String name;
    private final UUID uid;
    private final File folder;
    private final ChunkGenerator generator;
    private final WorldServer world = new WorldServer(this);
    private final Random random;
    private final Map<Long, CraftChunk> chunks = new ConcurrentHashMap<>();
    private final Set<Long> generated = ConcurrentHashMap.newKeySet();
    private Location spawn;
    private boolean allowMonsters = true, allowAnimals = true, autoSave = true;

    public CraftWorld(String name, File folder, ChunkGenerator generator, long seed) {
        this.name = name;
        // CraftBukkit reads the world UUID from uid.dat in the world folder and makes a random one
        // when that file is missing; here it is derived from the name alone.
        this.uid = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
        this.folder = folder;
        this.generator = generator;
        this.random = new Random(seed);
        Location fixed = generator == null ? null : generator.getFixedSpawnLocation(this, random);
        this.spawn = fixed != null ? fixed : new Location(this, 0, 64, 0);
        folder.mkdirs();
    }

    public WorldServer getHandle() { return world; }

    @Override
    public String getName() { return name; }

    @Override
    public UUID getUID() { return uid; }

    @Override
    public Location getSpawnLocation() { return spawn.clone(); }

    @Override
    public boolean setSpawnLocation(int x, int y, int z) {
        spawn = new Location(this, x, y, z);
        return true;
    }

    private static long key(int x, int z) { return (long) x << 32 | (z & 0xFFFFFFFFL); }

    /** Loads (and if new, generates) the chunk. */
    @Override
    public Chunk getChunkAt(int x, int z) {
        loadChunk(x, z, true);
        return chunks.get(key(x, z));
    }

    @Override
    public Chunk getChunkAt(Location location) { return getChunkAt(location.getBlockX() >> 4, location.getBlockZ() >> 4); }

    @Override
    public boolean isChunkLoaded(Chunk chunk) { return chunks.get(key(chunk.getX(), chunk.getZ())) == chunk; }

    @Override
    public boolean isChunkLoaded(int x, int z) { return chunks.containsKey(key(x, z)); }

    @Override
    public Chunk[] getLoadedChunks() { return chunks.values().toArray(new Chunk[0]); }

    @Override
    public void loadChunk(Chunk chunk) { loadChunk(chunk.getX(), chunk.getZ(), true); }

    @Override
    public void loadChunk(int x, int z) { loadChunk(x, z, true); }

    /** Loading a chunk not yet loaded fires ChunkLoadEvent (newChunk when it was generated now). */
    @Override
    public boolean loadChunk(int x, int z, boolean generate) {
        long key = key(x, z);
        if (chunks.containsKey(key)) return true;
        boolean isNew = !generated.contains(key) && !inRegionFile(x, z);
        if (isNew && !generate) return false;
        CraftChunk chunk = new CraftChunk(this, x, z);
        if (isNew) {
            generated.add(key);
            if (generator != null) chunk.blocks = generator.generate(this, new Random(random.nextLong()), x, z);
        }
        chunks.put(key, chunk);
        Bukkit.getPluginManager().callEvent(new ChunkLoadEvent(chunk, isNew));
        return true;
    }

    /** A chunk is stored when its entry in the 4 KiB location table of region/r.<x>.<z>.mca is not zero. */
    private boolean inRegionFile(int x, int z) {
        File file = new File(folder, "region/r." + (x >> 5) + "." + (z >> 5) + ".mca");
        if (!file.isFile()) return false;
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            long at = 4L * ((x & 31) + (z & 31) * 32);
            if (in.length() < at + 4) return false;
            in.seek(at);
            return in.readInt() != 0;
        } catch (IOException ex) {
            return false;
        }
    }

    @Override
    public boolean unloadChunk(int x, int z) { return chunks.remove(key(x, z)) != null; }

    /** Resends a loaded chunk to the players of this world; true when it is loaded. */
    @Override
    public boolean refreshChunk(int x, int z) {
        if (!isChunkLoaded(x, z)) return false;
        for (Player p : getPlayers()) System.out.println("[" + p.getName() + "] (chunk " + x + "," + z + " resent)");
        return true;
    }

    @Override
    public List<Player> getPlayers() {
        List<Player> list = new ArrayList<>();
        for (Player p : Bukkit.getOnlinePlayers()) if (p.getWorld() == this) list.add(p);
        return list;
    }

    @Override
    public List<Entity> getEntities() {
        List<Entity> list = new ArrayList<>();
        for (net.minecraft.server.v1_8_R3.Entity e : world.entityList) list.add(e.getBukkitEntity());
        list.addAll(getPlayers());
        return list;
    }

    /** Spawns fireworks (the one entity the plug-in spawns). */
    @Override
    public <T extends Entity> T spawn(Location location, Class<T> clazz) {
        // Only fireworks can be spawned here; CraftBukkit's spawn accepts most entity classes.
        if (clazz != Firework.class) throw new IllegalArgumentException("Cannot spawn an entity for " + clazz.getName());
        EntityFireworks firework = new EntityFireworks(world);
        firework.setPosition(location.getX(), location.getY(), location.getZ());
        world.addEntity(firework);
        return clazz.cast(firework.getBukkitEntity());
    }

    @Override
    public void setSpawnFlags(boolean allowMonsters, boolean allowAnimals) {
        this.allowMonsters = allowMonsters;
        this.allowAnimals = allowAnimals;
    }

    @Override
    public boolean getAllowMonsters() { return allowMonsters; }

    @Override
    public boolean getAllowAnimals() { return allowAnimals; }

    @Override
    public boolean isAutoSave() { return autoSave; }

    @Override
    public void setAutoSave(boolean value) { this.autoSave = value; }

    @Override
    public ChunkGenerator getGenerator() { return generator; }

    @Override
    public File getWorldFolder() { return folder; }

    /** Nothing of a world is stored on disk here. */
    @Override
    public void save() {}

    @Override
    public String toString() { return "CraftWorld{name=" + name + '}'; }
}
