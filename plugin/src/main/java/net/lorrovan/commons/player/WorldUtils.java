package net.lorrovan.commons.player;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.lorrovan.chunk.NullChunkGenerator;
import net.lorrovan.commons.player.helpers.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.generator.ChunkGenerator;

public class WorldUtils {

    /**
     * Create a comma-separated representation of the given location.
     * @param loc The location to make a String representation of.
     * @param toRot Whether to also take location rotation into account or just be acceptable with how accurate it is.
     * @return A String representation of the given location.
     */

    public static String serializeLocation(Location loc, boolean toRot) {
        // Block coordinates floor the position: x 10.7 becomes 10 and x -0.5 becomes -1.
        int x = loc.getBlockX();
        int y = loc.getBlockY();
        int z = loc.getBlockZ();

        if (toRot) {
            float yaw = loc.getYaw();
            float pitch = loc.getPitch();
            // Yaw and pitch keep their float form, for example "10,64,-3,90.0,-15.5".
            return x + "," + y + "," + z + "," + yaw + "," + pitch;
        } else {
            return x + "," + y + "," + z;
        }
    }

    /**
     * Convert a serialized block-location name back to an accuarate {@link Location}.<br><br>
     * Should be used iff the serialized location String is derived from {@link #serializeLocation(Location, boolean)}.
     * @param world The world the location is in.
     * @param serialized The serialized String representation taken from {@link #serializeLocation(Location, boolean)}.
     * @param rotationsIncluded Whether this serialized location does (or should) include (mainly for the latter case) rotational yawing and pitching.
     * @return The retrieved location, ideally if <code>rotationsIncluded</code> equals true, the rotational yaw, pitch values are retrieved from the supplied String.
     */

    public static Location deserializeLocation(World world, String serialized, boolean rotationsIncluded) {
        // Needs at least three comma-separated numbers. Fewer parts throw
        // ArrayIndexOutOfBoundsException, and non-numeric parts throw NumberFormatException.
        String[] arr = serialized.split(",");
        // Block coordinates come back as whole numbers, so "10,64,-3" gives x 10.0, the block's
        // corner rather than its centre.
        double x = Double.parseDouble(arr[0].trim());
        double y = Double.parseDouble(arr[1].trim());
        double z = Double.parseDouble(arr[2].trim());

        if (rotationsIncluded) {
            // Rotation needs five parts. With fewer, two warnings are logged and the location is
            // returned without rotation, so the default overload warns on every three-part string.
            if (arr.length >= 5) {
                float yaw = Float.parseFloat(arr[3].trim());
                float pitch = Float.parseFloat(arr[4].trim());
                return new Location(world, x, y, z, yaw, pitch);
            } else {
                Logger.warn("Acme-GDK", "Couldn't retrieve an as accurate location as requested for the args [world=" + world.getName() + ", serializedLocation=" + serialized + "]");
                Logger.warn("Acme-GDK", "This means that you either accidentally flagged the boolean parameter 'extras' to true, or didn't supply a string representing a serialized location with 4 or more parts (parts are split by commas).");
            }
        }

        return new Location(world, x, y, z);
    }

    /**
     * Convert a serialized block-location name back to an accuarate {@link Location}.<br><br>
     * Should be used iff the serialized location String is derived from {@link #serializeLocation(Location, boolean)}.
     *
     * @param world      The world the location is in.
     * @param serialized The serialized String representation taken from {@link #serializeLocation(Location, boolean)}.
     * @return The retrieved location, with the rotational yaw, pitch values retrieved from the supplied String if present.
     */

    public static Location deserializeLocation(World world, String serialized) { return deserializeLocation(world, serialized, true); }

    /**
     * Refreshes or loads in the chunk at the given location.
     * @param world The world the given location is in.
     * @param loc The location the chunk is expected to be at.
     */

    public static void refreshChunkAt(World world, Location loc) {
        // A loaded chunk is resent to clients; an unloaded one is loaded instead.
        Chunk chunk = world.getChunkAt(loc);
        if (world.isChunkLoaded(chunk))
            world.refreshChunk(chunk.getX(), chunk.getZ());
        else
            world.loadChunk(chunk.getX(), chunk.getZ());
    }

    /**
     * Create a comma-separated representation of the given block location.
     * @param loc The location to make a String representation of.
     * @param toRot Whether to also take location rotation into account or just be acceptable with how accurate it is.
     * @return A String representation of the given location.
     */

    public static String serializeBlockLocation(Location loc, boolean toRot) {
        // Produces the same output as serializeLocation(Location, boolean).
        int x = loc.getBlockX();
        int y = loc.getBlockY();
        int z = loc.getBlockZ();

        if (toRot) {
            float yaw = loc.getYaw();
            float pitch = loc.getPitch();
            return x + "," + y + "," + z + "," + yaw + "," + pitch;
        } else {
            return x + "," + y + "," + z;
        }
    }


    /**
     * Create a comma-separated representation of the given location (with rotational yaw and pitch).
     * @param loc The location to make a String representation of.
     * @return A String representation of the given location.
     */

    public static String serializeLocation(Location loc) { return serializeBlockLocation(loc, true); }

    /**
     * Check whether a world with the given name exists on the server.
     * @param name The name of the world trying to be verified.
     * @return Whether a Bukkit-world instance exists with that name.
     */

    public static boolean worldExists(String name) { return Bukkit.getWorld(name) != null; }

    /**
     * Loads (or creates) the world with the given world name.
     * @param worldName The name of the world to load.
     * @return The given world instance.
     */

    public static World loadWorld(String worldName) { return loadWorldWithGenerator(worldName, null, false, false); }

    /**
     * Like above, but also load with the supplied chunk generator.
     * @param worldName The name of the world to load.
     * @param gen The custom chunk generator attached to the given world name, can be null.
     * @return The given world instance.
     */

    public static World loadWorldWithGenerator(String worldName, ChunkGenerator gen) { return loadWorldWithGenerator(worldName, gen, false, false); }

    /**
     * Should only really be used if you're writing more {@link #loadWorldWithGenerator(String, ChunkGenerator)}-oriented methods.
     * @param worldName Same as above.
     * @param gen Same as above.
     * @param spawnMobs The world spawn flags.
     * @param spawnAnimals The world spawn flags.
     * @return Same as above.
     */

    public static World loadWorldWithGenerator(String worldName, ChunkGenerator gen, boolean spawnMobs, boolean spawnAnimals) {
        // Auto-save is always off for worlds loaded through this path.
        return createWorld(worldName, gen, spawnMobs, spawnAnimals, false);
    }

    /**
     * Should only really be used if you're writing more {@link #loadWorldWithGenerator(String, ChunkGenerator)}-oriented methods.
     * @param worldName Same as above.
     * @param gen Same as above.
     * @param spawnMobs The world spawn flags.
     * @param spawnAnimals The world spawn flags.
     * @param autoSave Whether the world should auto-save.
     * @return Same as above.
     */

    public static World createWorld(String worldName, ChunkGenerator gen, boolean spawnMobs, boolean spawnAnimals, boolean autoSave) {
        World world = null;

        // createWorld loads the world from disk or generates it, and returns the loaded instance
        // if it is already loaded. A null generator means the server default.
        if (gen != null)
            world = Bukkit.getServer().createWorld(new WorldCreator(worldName).generator(gen));
        else
            world = Bukkit.getServer().createWorld(new WorldCreator(worldName));

        // Flags and auto-save are applied on every call, overriding whatever an already loaded
        // world had.
        world.setSpawnFlags(spawnMobs, spawnAnimals);
        world.setAutoSave(autoSave);

        // Load the spawn location chunk.
        world.loadChunk(world.getSpawnLocation().getChunk());

        return world;
    }


    /**
     * Create a 'void' world using a {@link NullChunkGenerator}.
     * @param worldName The world name for which the void world will be created on.
     * @return The world instance, can be used for anything also.
     */

    public static World createVoidWorld(String worldName) { return loadWorldWithGenerator(worldName, new NullChunkGenerator()); }

    /**
     * Unloads the world under the given world name.
     * @param worldName The same as below but world-name oriented.
     * @return Whether the world was unloaded.
     */

    public static boolean unloadWorld(String worldName) { return unloadWorld(Bukkit.getWorld(worldName)); }


    /**
     * Unloads the world under the given world object, without saving it.
     * @param world The world to be unloaded from the server.
     * @return Whether the world was unloaded.
     */

    public static boolean unloadWorld(World world) { return Bukkit.unloadWorld(world, false); }


    /**
     * Unloads and then reloads the world under the given world name.
     * @param name The same message as for below but with a little different parameter handling.
     */

    public static void reloadWorld(String name) { reloadWorld(Bukkit.getWorld(name)); }

    /**
     * Unloads and then reloads the world under the given world object.
     * @param world The world to be unloaded and then reloaded.
     */

    public static void reloadWorld(World world) { reloadWorldWithGenerator(world, (ChunkGenerator) null); }

    /**
     * Unloads and then reloads the world with the given name with the given custom chunk generator.
     * @param world The world to be unloaded and then reloaded.
     * @param generator The custom generator used to generate chunks.
     */

    public static void reloadWorldWithGenerator(World world, ChunkGenerator generator) {
        // The name is read before unloading so the world can be loaded again by name.
        String worldName = world.getName();
        // Unloading discards unsaved changes. The result is not checked, so the load below always
        // runs, with spawn flags and auto-save turned off.
        unloadWorld(world);
        loadWorldWithGenerator(worldName, generator);
    }


    /**
     * A 'world-reloading' method, except it creates a void world again.
     * @param name Same message as below but with different parameters.
     */

    public static void regenerateVoidWorld(String name) { regenerateVoidWorld(Bukkit.getWorld(name)); }

    /**
     * Just like {@link #reloadWorld(World)}, this unloads and reloads the world under the given world name, except with a 'void' chunk generator.
     * @param world The world to unload and reload.
     */

    public static void regenerateVoidWorld(World world) {
        // Unloads without saving, then loads the same name with a NullChunkGenerator, spawn flags
        // and auto-save off.
        unloadWorld(world);
        createVoidWorld(world.getName());
    }

    /**
     * Loads all chunks from the region files of a given world - takes a long time depending on the world size -
     * also produces a lot of console output when the boolean parameter is used.
     * @param world The world to have all of its chunks loaded.
     * @param shouldSpam Whether to log the loading progress to the console.
     */

    public static void loadAllChunks(World world, boolean shouldSpam) {
        if (world == null) {
            Logger.warn("Acme-GDK", "Couldn't load all chunks to a world because the world was null!");
            return;
        }

        if (shouldSpam) Logger.info("Acme-GDK", "Loading all chunks for: " + world.getName());
        // Region files are named r.<x>.<z>.mca. The coordinates may be negative, hence the '-' in
        // both groups.
        Pattern regionFilePattern = Pattern.compile("r\\.([0-9-]+)\\.([0-9-]+)\\.mca");
        File worldFile = new File(Bukkit.getWorldContainer(), world.getName());
        File regionFolder = new File(worldFile, "region");
        FilenameFilter filter = new RegionFileFilter(regionFilePattern);
        File[] mcaFiles = regionFolder.listFiles(filter);
        // No region folder yet means there is nothing to load
        if (mcaFiles == null) {
            mcaFiles = new File[0];
        }

        if (shouldSpam) {
            // Each region file holds 32 x 32 = 1024 chunks, so 3 files report 3072 candidates.
            Logger.info("Acme-GDK", "Found " + (mcaFiles.length * 1024) + " chunk candidates in " + mcaFiles.length + " files to check for loading ...");
            Logger.info("Acme-GDK", "Loading chunks from region files for world:  " + world.getName() + "...");
        }

        // Only read when logging, so 0 stands in otherwise.
        final long startTime = shouldSpam ? System.currentTimeMillis() : 0;
        for (File mcaFile : mcaFiles) {
            // The filter only returns a boolean, so the name is matched again here to read the
            // coordinate groups.
            final Matcher m = regionFilePattern.matcher(mcaFile.getName());
            if (!m.matches()) {
                if (shouldSpam) Logger.warn("Acme-GDK", "FilenameFilter accepted unmatched filename: " + mcaFile.getName());
                continue;
            }

            final int rX = Integer.parseInt(m.group(1));
            final int rZ = Integer.parseInt(m.group(2));

            int loaded = 0;
            int skipped = 0;

            // Each region file holds 32x32 chunks.
            for (int iChunkX = 0; iChunkX < 32; iChunkX++) {
                for (int iChunkZ = 0; iChunkZ < 32; iChunkZ++) {
                    // Shifting left by 5 multiplies by 32. Region file r.-1.2.mca covers chunks x
                    // -32 to -1 and z 64 to 95.
                    final int cX = (rX << 5) + iChunkX;
                    final int cZ = (rZ << 5) + iChunkZ;
                    // Passing false loads only chunks that already exist. Ungenerated ones return
                    // false and are counted as skipped.
                    if (world.loadChunk(cX, cZ, false)) {
                        Chunk c = world.getChunkAt(cX, cZ);
                        if (c == null) {
                            if (shouldSpam) Logger.warn("Acme-GDK", "The chunk @ x=" + cX + ", z=" + cZ + " didn't actually load!");
                        }

                        // Raised directly with newChunk false, so ChunkLoadEvent listeners hear
                        // about each chunk counted as loaded.
                        ChunkLoadEvent event = new ChunkLoadEvent(c, false);
                        Bukkit.getPluginManager().callEvent(event);
                        loaded++;

                    } else {
                        skipped++;
                    }
                }
            }

            if (shouldSpam) {
                Logger.info("Acme-GDK", "Actually loaded " + loaded + " chunk(s) from " + mcaFile.getName() + ".");
                Logger.info("Acme-GDK", "Failed to load " + skipped + " chunk(s) from " + mcaFile.getName() + ".");
            }
        }

        if (shouldSpam) {
            // Elapsed milliseconds, divided by 1000 to give seconds for the log.
            double timeTook = System.currentTimeMillis() - startTime;
            double seconds = timeTook / 1000d;
            Logger.info("Acme-GDK", "Loading of chunk files complete! Took " + seconds + "s (" + timeTook + "ms)");
        }
    }

}
