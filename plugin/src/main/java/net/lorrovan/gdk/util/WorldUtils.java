/*
 * Helpers for the worlds of a Bukkit server. Locations are turned into comma-separated strings of
 * the form x,y,z or x,y,z,yaw,pitch and read back by position. World creation overloads all
 * delegate to one method that sets spawn flags and autosave and loads the spawn chunk. A reload
 * unloads a world without saving and creates it again under the same name. A separate routine
 * scans a world's region files and loads each chunk they can hold, firing a load event for each
 * chunk that loads.
 */
package net.lorrovan.gdk.util;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.lorrovan.generator.NullChunkGenerator;
import net.lorrovan.utility.support.ConsoleLogger;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.generator.ChunkGenerator;

public class WorldUtils {

    /**
     * Serialize a Location. This does not store information about a Location's current world.
     * @param location The Location to serialize.
     * @param extras Whether or not to include pitch and yaw.
     * @return The serialized location string.
     */
    public static String serializeLocation(Location location, boolean extras) {
        // Block coordinates are floored integers, so x 10.7 becomes 10 and x -0.5 becomes -1; the
        // fractional position is lost.
        int x = location.getBlockX(),
                y = location.getBlockY(),
                z = location.getBlockZ();

        if(extras) {
            float yaw = location.getYaw(),
                    pitch = location.getPitch();
            // Yaw and pitch go in the fourth and fifth places, which is where deserializeLocation
            // reads them.
            return x + "," + y + "," + z + "," + yaw + "," + pitch;
        } else {
            return x + "," + y + "," + z;
        }
    }

    /**
     * Deserialize a Location string.
     * @param world The Location's world instance.
     * @param serializedLocation The Location to deserialize.
     * @param extras Whether or not pitch and yaw are to be used.
     * @return The Location deserialized.
     */
    public static Location deserializeLocation(World world, String serializedLocation, boolean extras) {
        // At least three comma-separated parts are needed for x, y and z. trim() lets input like
        // "1, 64, -3" parse, and a non-numeric part makes parseDouble throw NumberFormatException.
        String[] parts = serializedLocation.split(",");

        double x = Double.parseDouble(parts[0].trim()),
                y = Double.parseDouble(parts[1].trim()),
                z = Double.parseDouble(parts[2].trim());

        if(extras) {
            // Yaw and pitch are the fourth and fifth parts
            if(parts.length >= 5) {
                float yaw = Float.parseFloat(parts[3].trim()),
                        pitch = Float.parseFloat(parts[4].trim());
                return new Location(world, x, y, z, yaw, pitch);
            } else {
                // When extras is requested but fewer than five parts exist, the method only logs
                // and falls through to a Location without yaw and pitch.
                ConsoleLogger.warn("Lorrovan-GDK", "Couldn't retrieve an as accurate location as requested for the " +
                        "args [world=" + world.getName() + ", serializedLocation=" + serializedLocation + "]");
                ConsoleLogger.warn("Lorrovan-GDK", "This means that you either accidentally flagged the boolean " +
                        "parameter 'extras' to true, or didn't supply a string representing a serialized " +
                        "location with 4 or more parts (parts are split by commas).");
            }
        }
        // Also reached when extras is false; any parts after the third are ignored.
        return new Location(world, x, y, z);
    }

    /**
     * See deserializeLocation(World,String,boolean)
     * @param world The World.
     * @param serializedLocation The serialized Location string.
     * @return The deserialized Location.
     */
    public static Location deserializeLocation(World world, String serializedLocation) {
        // Defaults extras to true, so a plain "x,y,z" string still works but logs the two
        // warnings.
        return deserializeLocation(world, serializedLocation, true);
    }

    /**
     * Refresh the chunk at a Location.
     * @param world The world instance the location is at.
     * @param loc The Location to refresh at.
     */
    public static void refreshChunkAt(World world, Location loc) {
        // Only one branch runs: a loaded chunk is resent with refreshChunk, and an unloaded one is
        // loaded instead.
        Chunk chunk = world.getChunkAt(loc);
        if(world.isChunkLoaded(chunk)) {
            world.refreshChunk(chunk.getX(), chunk.getZ());
        } else {
            world.loadChunk(chunk.getX(), chunk.getZ());
        }
    }

    /**
     * Turn a Location to a string of block positions x,y,z.
     * @param loc The Location to serialize.
     * @param extras Whether or not to store pitch and yaw.
     * @return The serialized Location.
     */
    public static String serializeBlockPosition(Location loc, boolean extras) {
        // Produces the same format as serializeLocation, with floored coordinates and optional yaw
        // and pitch.
        int x = loc.getBlockX(),
                y = loc.getBlockY(),
                z = loc.getBlockZ();
        if(extras) {
            float yaw = loc.getYaw(),
                    pitch = loc.getPitch();
            return x + "," + y + "," + z + "," + yaw + "," + pitch;
        } else {
            return x + "," + y + "," + z;
        }
    }

    /**
     * See serializeBlockPosition(Location,boolean)
     * @param loc The Location.
     * @return The serialized Location.
     */
    public static String serializeLocation(Location loc) {
        // Delegates to serializeBlockPosition with extras on, so its output matches
        // serializeLocation(loc, true).
        return serializeBlockPosition(loc, true);
    }

    public static boolean isWorldLoaded(String name) {
        // A null result from getWorld means no world by that name is currently loaded.
        return Bukkit.getWorld(name) != null;
    }

    public static World createWorld(String name) {
        // A null generator makes the main overload use a plain WorldCreator, and monsters, animals
        // and autosave are all turned off.
        return createWorld(name, null, false, false);
    }

    public static World createWorld(String name, ChunkGenerator chunkGenerator) {
        return createWorld(name, chunkGenerator, false, false);
    }

    public static World createWorld(String name, ChunkGenerator chunkGenerator, boolean allowMonsters,
                                    boolean allowAnimals) {
        return createWorld(name, chunkGenerator, allowMonsters, allowAnimals, false);
    }

    /**
     * Every createWorld overload ends here; autosave defaults to false unless this overload is
     * called directly.
     */
    public static World createWorld(String name, ChunkGenerator chunkGenerator, boolean allowMonsters,
                                    boolean allowAnimals, boolean autoSave) {
        World world;
        if(chunkGenerator != null) {
            world= Bukkit.getServer().createWorld(new WorldCreator(name).generator(chunkGenerator));
        } else {
            world = Bukkit.getServer().createWorld(new WorldCreator(name));
        }
        world.setSpawnFlags(allowMonsters, allowAnimals);
        world.setAutoSave(autoSave);
        // Loading the spawn chunk makes at least that area ready before the world is returned.
        world.loadChunk(world.getSpawnLocation().getChunk());
        return world;
    }

    public static World createVoidWorld(String name) {
        return createWorld(name, new NullChunkGenerator());
    }

    public static boolean unloadWorld(String name) {
        return unloadWorld(Bukkit.getWorld(name));
    }

    public static boolean unloadWorld(World world) {
        // Passes save=false, so changes since the last save are dropped; the return value is
        // whatever Bukkit reports for the unload.
        return Bukkit.unloadWorld(world, false);
    }

    public static void reloadWorld(String name) {
        reloadWorld(Bukkit.getWorld(name));
    }

    public static void reloadWorld(World world) {
        reloadWorld(world, (ChunkGenerator) null);
    }

    public static void reloadWorld(World world, ChunkGenerator chunkGenerator) {
        // The name is read before the unload because the world is then created again under that
        // name, with monsters, animals and autosave off.
        String name = world.getName();
        unloadWorld(world);
        createWorld(name, chunkGenerator);
    }

    public static void reloadVoidWorld(String name) {
        reloadVoidWorld(Bukkit.getWorld(name));
    }

    public static void reloadVoidWorld(World world) {
        // The name is read from the same World object after unloading and used to create a void
        // world under it.
        unloadWorld(world);
        createVoidWorld(world.getName());
    }

    /**
     * Loads all the chunks in a world to memory.
     * @param world The world to load from.
     * @param verbose Whether to log information.
     */
    public static void loadAllChunks(World world, boolean verbose) {
        // Returns at once on a null world, logging a warning whatever verbose is set to.
        if (world == null) {
            ConsoleLogger.warn("Lorrovan-GDK", "Couldn't load all chunks to a world because the world was null!");
            return;
        }

        if (verbose) {
            ConsoleLogger.info("Lorrovan-GDK", "Loading all chunks for: " + world.getName());
        }

        // Region file names look like r.<x>.<z>.mca; the two groups capture the region
        // coordinates, which may be negative.
        final Pattern regionPattern = Pattern.compile("r\\.([0-9-]+)\\.([0-9-]+)\\.mca");
        // The region folder is looked up under the server's world container, using the world's
        // name as the folder name.
        File worldDir = new File(Bukkit.getWorldContainer(), world.getName());
        File regionDir = new File(worldDir, "region");
        File[] regionFiles = regionDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return regionPattern.matcher(name).matches();
            }
        });
        // No region folder yet means there is nothing to load
        if (regionFiles == null) {
            // listFiles also returns null on an I/O error; with an empty array the loop does
            // nothing and the verbose log reports zero candidates.
            regionFiles = new File[0];
        }

        long epoch = 0;
        if (verbose) {
            // Each region file covers 32 by 32 chunks, so every file adds 1024 candidates; most
            // may not exist on disk.
            ConsoleLogger.info("Lorrovan-GDK", "Found " + (regionFiles.length * 1024) + " chunk candidates in " + regionFiles.length + " files to check for loading ...");
            ConsoleLogger.info("Lorrovan-GDK", "Loading chunks from region files for world: " + " " + world.getName() + "...");
            epoch = System.currentTimeMillis();
        }

        for (File regionFile : regionFiles) {
            Matcher matcher = regionPattern.matcher(regionFile.getName());
            // The filter already checks the name, but a fresh matcher is needed here to read the
            // captured groups.
            if (!matcher.matches()) {
                if (verbose) {
                    ConsoleLogger.warn("Lorrovan-GDK", "FilenameFilter accepted unmatched filename: " + regionFile.getName());
                }
            } else {
                int mcaX = Integer.parseInt(matcher.group(1));
                int mcaZ = Integer.parseInt(matcher.group(2));

                int loadedCount = 0;
                int failedCount = 0;
                for (int cx = 0; cx < 32; cx++) {
                    for (int cz = 0; cz < 32; cz++) {
                        // Shifting left by 5 multiplies by 32 and keeps the sign: region -1 with
                        // cx 3 gives -32 + 3 = -29.
                        int globalX = (mcaX << 5) + cx;
                        int globalZ = (mcaZ << 5) + cz;
                        // Generation is off, so only chunks already stored can load; a false
                        // return is counted as a failure rather than making a new chunk.
                        boolean loaded = world.loadChunk(globalX, globalZ, false);
                        if (loaded) {
                            Chunk chunk = world.getChunkAt(globalX, globalZ);
                            if (chunk == null && verbose) {
                                ConsoleLogger.warn("Lorrovan-GDK", "The chunk @ x=" + globalX + ", z=" + globalZ + " didn't actually load!");
                            }
                            // A ChunkLoadEvent with the new-chunk flag false is fired through the
                            // plugin manager for each chunk that loads, so listeners are notified
                            // of it, and the chunk is counted as loaded.
                            ChunkLoadEvent event = new ChunkLoadEvent(chunk, false);
                            Bukkit.getPluginManager().callEvent(event);
                            loadedCount++;
                        } else {
                            failedCount++;
                        }
                    }
                }

                if (verbose) {
                    ConsoleLogger.info("Lorrovan-GDK", "Actually loaded " + loadedCount + " chunk(s) from " + regionFile.getName() + ".");
                    ConsoleLogger.info("Lorrovan-GDK", "Failed to load " + failedCount + " chunk(s) from " + regionFile.getName() + ".");
                }
            }
        }

        if (verbose) {
            long current = System.currentTimeMillis();
            // epoch is set whenever verbose is true, so this difference is the elapsed time.
            // Dividing a double gives fractional seconds, so 1530 ms prints as 1.53s.
            double ms = current - epoch;
            double seconds = ms / 1000;
            ConsoleLogger.info("Lorrovan-GDK", "Loading of chunk files complete! Took " + seconds + "s (" + ms + "ms)");
        }
    }
}
