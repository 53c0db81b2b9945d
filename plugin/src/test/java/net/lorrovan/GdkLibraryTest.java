/*
 * Exercises the GDK helpers that other plug-ins call, against the one test server that
 * ServerHarness boots: location strings, world creation and reloading, void chunk generation,
 * chunk refreshing and bulk loading, fireworks and the ghost team. Every call that touches the
 * world goes through sync, which queues it as a main-thread task and waits for its result, so
 * asserts made afterwards see its effects. Results are read from the server's shared output list.
 * count looks at everything a player has received since boot, so expected counts add up across the
 * steps of a test, while logged keeps only what one call printed. Each test uses its own world and
 * player names.
 */
package net.lorrovan;

import static net.lorrovan.ServerHarness.sync;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import net.lorrovan.chunk.NullChunkGenerator;
import net.lorrovan.commons.player.WorldUtils;
import net.lorrovan.commons.player.helpers.FireworkDisplay;
import net.lorrovan.commons.player.helpers.SilentFireworkEntity;
import net.lorrovan.utility.support.GhostFactory;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.FireworkEffect;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.entity.Firework;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scoreboard.Team;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The GDK's library calls for other plug-ins (worlds, chunks, fireworks, ghosts), run on the server's main thread. */
class GdkLibraryTest {
    /**
     * A red star burst, shared by both firework tests.
     */
    private static final FireworkEffect EFFECT = FireworkEffect.builder().with(FireworkEffect.Type.STAR).withColor(Color.RED).build();

    /**
     * Boots the shared server once before any test; ServerHarness.server hands back the same
     * instance on every later call.
     */
    @BeforeAll
    static void boot() { ServerHarness.server(); }

    /**
     * Looks up the plug-in under test by its registered name; the chunk listener and each
     * GhostFactory use it as their owner.
     */
    private static Plugin plugin() { return Bukkit.getPluginManager().getPlugin("BukRadio"); }

    /**
     * The console line "join" brings the player online, after which getPlayerExact finds them by
     * their exact name.
     */
    private static Player join(String name) {
        ServerHarness.run("join " + name);
        return Bukkit.getPlayerExact(name);
    }

    /**
     * Counts every line the player has received since boot that contains part, so the values are
     * running totals: a second matching event raises 1 to 2 rather than starting again at 1.
     */
    private static long count(String player, String part) { return ServerHarness.received(player).stream().filter(l -> l.contains(part)).count(); }

    /**
     * Polls the condition on the main thread every 50 ms for up to 5 seconds, then checks it once
     * more so that a condition still false at the deadline fails the test; used for effects of the
     * once-a-second ghost update.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 5000; !sync(condition) && System.currentTimeMillis() < end; ) Thread.sleep(50);
        assertTrue(sync(condition));
    }

    private static boolean noFirework(World world) { return world.getEntities().stream().noneMatch(e -> e instanceof Firework); }

    private static List<String> logged(Callable<?> call) throws Exception {
        int from = ServerHarness.server().getOutput().size();
        sync(call);
        List<String> out = ServerHarness.server().getOutput();
        return out.subList(from, out.size());
    }

    /**
     * The block form floors each coordinate, so 10.7 gives 10 and -0.5 gives -1, while the full
     * form adds yaw and pitch. Reading with false leaves the yaw at 0 even when the string holds
     * one. A string with only three parts is read quietly when no rotation is asked for, but logs
     * two warnings under the GDK prefix when rotation is expected.
     */
    @Test
    void locationsBecomeStringsAndBack() throws Exception {
        World world = Bukkit.getWorld("world");
        Location loc = new Location(world, 10.7, 64, -0.5, 90F, -15.5F);
        assertEquals("10,64,-1", WorldUtils.serializeLocation(loc, false));
        assertEquals("10,64,-1,90.0,-15.5", WorldUtils.serializeLocation(loc));
        Location back = WorldUtils.deserializeLocation(world, "10,64,-3,90.0,-15.5");
        assertEquals(Arrays.asList(10.0, 64.0, -3.0, 90F, -15.5F), Arrays.asList(back.getX(), back.getY(), back.getZ(), back.getYaw(), back.getPitch()));
        assertSame(world, back.getWorld());
        assertEquals(0F, WorldUtils.deserializeLocation(world, "1,2,3,45.0,10.0", false).getYaw());
        assertTrue(logged(() -> WorldUtils.deserializeLocation(world, "1,2,3", false)).stream().noneMatch(l -> l.contains("Acme-GDK")));
        List<String> warned = logged(() -> WorldUtils.deserializeLocation(world, "1,2,3"));
        assertEquals(2, warned.stream().filter(l -> l.startsWith("[WARNING] [Acme-GDK] ")).count(), warned::toString);
    }

    /**
     * The three flags passed to createWorld show up as monsters allowed, animals not, and
     * auto-save on, and the spawn chunk is loaded at once (block coordinates shifted right by 4
     * give the chunk). After an unload, every load or reload yields a new World object: a plain
     * reload leaves no generator, while reloadWorldWithGenerator and regenerateVoidWorld install a
     * NullChunkGenerator.
     */
    @Test
    void worldsAreCreatedLoadedUnloadedAndReloaded() throws Exception {
        String name = "i8calls";
        assertFalse(WorldUtils.worldExists(name));
        World made = sync(() -> WorldUtils.createWorld(name, null, true, false, true));
        assertTrue(WorldUtils.worldExists(name));
        assertEquals(new File(Bukkit.getWorldContainer(), name), made.getWorldFolder());
        assertTrue(made.getWorldFolder().isDirectory());
        assertEquals(Arrays.asList(true, false, true), Arrays.asList(made.getAllowMonsters(), made.getAllowAnimals(), made.isAutoSave()));
        assertTrue(made.isChunkLoaded(made.getSpawnLocation().getBlockX() >> 4, made.getSpawnLocation().getBlockZ() >> 4));
        // Loading a loaded world gives it back with the flags and auto-save turned off.
        assertSame(made, sync(() -> WorldUtils.loadWorld(name)));
        assertEquals(Arrays.asList(false, false, false), Arrays.asList(made.getAllowMonsters(), made.getAllowAnimals(), made.isAutoSave()));

        assertTrue(sync(() -> WorldUtils.unloadWorld(name)));
        assertFalse(WorldUtils.worldExists(name));
        World loaded = sync(() -> WorldUtils.loadWorld(name));
        assertNotSame(made, loaded);
        sync(() -> { WorldUtils.reloadWorld(name); return null; });
        World reloaded = Bukkit.getWorld(name);
        assertNotSame(loaded, reloaded);
        assertNull(reloaded.getGenerator());
        sync(() -> { WorldUtils.reloadWorldWithGenerator(reloaded, new NullChunkGenerator()); return null; });
        World withGenerator = Bukkit.getWorld(name);
        assertNotSame(reloaded, withGenerator);
        assertTrue(withGenerator.getGenerator() instanceof NullChunkGenerator);
        sync(() -> { WorldUtils.reloadWorld(withGenerator); return null; });
        assertNull(Bukkit.getWorld(name).getGenerator());
        sync(() -> { WorldUtils.regenerateVoidWorld(name); return null; });
        assertTrue(Bukkit.getWorld(name).getGenerator() instanceof NullChunkGenerator);
        assertTrue(sync(() -> WorldUtils.unloadWorld(Bukkit.getWorld(name))));
    }

    /**
     * A void world spawns at 0,64,0 with chunk 0,0 loaded. Its generator returns 256 × 256 = 65536
     * zero bytes, and it returns the very same array object for chunk 3,4 and for chunk -7,9.
     */
    @Test
    void voidWorldGeneratesEmptyChunks() throws Exception {
        World world = sync(() -> WorldUtils.createVoidWorld("i8void"));
        assertTrue(world.getGenerator() instanceof NullChunkGenerator);
        assertEquals(new Location(world, 0, 64, 0), world.getSpawnLocation());
        assertTrue(world.isChunkLoaded(0, 0));
        byte[] blocks = world.getGenerator().generate(world, new Random(), 3, 4);
        assertArrayEquals(new byte[256 * 256], blocks);
        assertSame(blocks, world.getGenerator().generate(world, new Random(), -7, 9));
        assertTrue(sync(() -> WorldUtils.unloadWorld(world)));
    }

    /**
     * Block x 160008 shifted right by 4 is chunk 10000, and block z -160008 is chunk -10001
     * because the shift rounds toward negative infinity. The chunk starts unloaded; each call
     * loads it if needed and the player receives it again, so the resent line count goes from 1 to
     * 2.
     */
    @Test
    void refreshChunkAtLoadsAndResendsTheChunk() throws Exception {
        Player player = join("I8Refresh");
        World world = player.getWorld();
        Location far = new Location(world, 160008, 70, -160008);
        assertFalse(world.isChunkLoaded(10000, -10001));
        sync(() -> { WorldUtils.refreshChunkAt(world, far); return null; });
        assertTrue(world.isChunkLoaded(10000, -10001));
        assertEquals(1, count("I8Refresh", "(chunk 10000,-10001 resent)"));
        sync(() -> { WorldUtils.refreshChunkAt(world, far); return null; });
        assertEquals(2, count("I8Refresh", "(chunk 10000,-10001 resent)"));
        ServerHarness.run("quit I8Refresh");
    }

    /** Sets the location table entries of the given in-region chunk positions (x, z pairs) to a non-zero value. */
    private static void region(File folder, String name, int... chunks) throws Exception {
        folder.mkdirs();
        try (RandomAccessFile file = new RandomAccessFile(new File(folder, name), "rw")) {
            // The 8192 bytes are two 4096-byte halves, and the seek below only reaches the first,
            // whose 1024 four-byte entries cover a 32 × 32 grid of chunks.
            file.setLength(8192);
            for (int i = 0; i < chunks.length; i += 2) {
                // Entry index is x + z × 32, so for example chunk 5,7 sits at byte 4 × (5 + 224) =
                // 916.
                file.seek(4L * (chunks[i] + chunks[i + 1] * 32));
                // 2 << 8 | 1 is 513, the non-zero value written for each marked pair.
                file.writeInt(2 << 8 | 1);
            }
        }
    }

    /**
     * Region r.-1.2 places local chunk 3,4 at x = -1 × 32 + 3 = -29 and z = 2 × 32 + 4 = 68. The
     * .bak file's chunk 1,1 and the unmarked neighbours 6,7 and -28,68 are never loaded. Each of
     * the two .mca files yields 1024 candidates, 2048 in all, and for r.-1.2 one chunk loads while
     * the other 1023 fail.
     */
    @Test
    void loadAllChunksLoadsEveryStoredChunkAndFiresItsEvent() throws Exception {
        String name = "i8regions";
        File regions = new File(Bukkit.getWorldContainer(), name + "/region");
        region(regions, "r.0.0.mca", 0, 0, 5, 7);
        region(regions, "r.-1.2.mca", 3, 4);
        region(regions, "r.0.0.mca.bak", 1, 1);
        // The listener adds to this set on the main thread while the assertions read it on the
        // test thread, hence a concurrent set.
        Set<String> heard = ConcurrentHashMap.newKeySet();
        Bukkit.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void onLoad(ChunkLoadEvent e) {
                if (e.getWorld().getName().equals(name)) heard.add(e.getChunk().getX() + "," + e.getChunk().getZ());
            }
        }, plugin());
        World world = sync(() -> WorldUtils.loadWorld(name));
        List<String> log = logged(() -> { WorldUtils.loadAllChunks(world, true); return null; });
        assertTrue(heard.containsAll(Arrays.asList("0,0", "5,7", "-29,68")), heard::toString);
        assertFalse(heard.contains("1,1") || heard.contains("6,7") || heard.contains("-28,68"), heard::toString);
        assertTrue(world.isChunkLoaded(5, 7) && world.isChunkLoaded(-29, 68));
        for (String line : new String[] {"Found 2048 chunk candidates in 2 files", "Actually loaded 2 chunk(s) from r.0.0.mca.", "Actually loaded 1 chunk(s) from r.-1.2.mca.",
                "Failed to load 1023 chunk(s) from r.-1.2.mca."})
            assertTrue(log.stream().anyMatch(l -> l.contains(line)), line + " in " + log);
        assertTrue(sync(() -> WorldUtils.unloadWorld(world)));
        // A world that has no region folder yet has nothing to load.
        World fresh = sync(() -> WorldUtils.loadWorld("i8noregions"));
        assertTrue(logged(() -> { WorldUtils.loadAllChunks(fresh, true); return null; }).stream().anyMatch(l -> l.contains("Found 0 chunk candidates in 0 files")));
        assertTrue(sync(() -> WorldUtils.unloadWorld(fresh)));
    }

    /**
     * Both players stand at the spawn where the firework is shown. Each receives exactly one line
     * ending in status=17), and no firework entity is left in the world afterwards.
     */
    @Test
    void showFireworkBroadcastsItsEffectAndRemovesIt() throws Exception {
        World world = Bukkit.createWorld(new WorldCreator("i8show"));
        Player a = join("I8ShowA"), b = join("I8ShowB");
        for (Player p : new Player[] {a, b}) p.teleport(world.getSpawnLocation());
        sync(() -> { new FireworkDisplay().showFirework(world.getSpawnLocation(), EFFECT); return null; });
        assertEquals(1, count("I8ShowA", "status=17)"));
        assertEquals(1, count("I8ShowB", "status=17)"));
        assertTrue(sync(() -> noFirework(world)));
        ServerHarness.run("quit I8ShowA");
        ServerHarness.run("quit I8ShowB");
    }

    /**
     * Counts are cumulative. The first spawn names only A, giving A 1 and B 0; the second names
     * nobody and reaches both players, raising the totals to 2 and 1.
     */
    @Test
    void silentFireworkReachesTheGivenPlayersOrAllOnItsFirstTickAndDies() throws Exception {
        World world = Bukkit.createWorld(new WorldCreator("i8silent"));
        Player a = join("I8SilentA"), b = join("I8SilentB");
        for (Player p : new Player[] {a, b}) p.teleport(world.getSpawnLocation());
        Location at = world.getSpawnLocation();
        // Nothing is sent until the entity's first tick.
        assertEquals(0L, (long) sync(() -> {
            SilentFireworkEntity.spawnFirework(at, EFFECT, a);
            return count("I8SilentA", "status=17)");
        }));
        // The task after the spawn runs a tick later.
        assertTrue(sync(() -> noFirework(world)));
        assertEquals(Arrays.asList(1L, 0L), Arrays.asList(count("I8SilentA", "status=17)"), count("I8SilentB", "status=17)")));
        sync(() -> { SilentFireworkEntity.spawnFirework(at, EFFECT); return null; });
        assertTrue(sync(() -> noFirework(world)));
        assertEquals(Arrays.asList(2L, 1L), Arrays.asList(count("I8SilentA", "status=17)"), count("I8SilentB", "status=17)")));
        ServerHarness.run("quit I8SilentA");
        ServerHarness.run("quit I8SilentB");
    }

    /**
     * addToTeam puts A in the Ghosts team and makes them invisible without making them a ghost,
     * while setGhost turns ghost state and invisibility on or off together. Once closed, the
     * factory throws IllegalStateException, which sync rethrows from the main thread.
     */
    @Test
    void ghostFactoryKeepsTheGhostTeam() throws Exception {
        Player a = join("I8GhostA");
        // Creating the factory registers the Ghosts team on the main scoreboard, which is why the
        // team is fetched from there right after.
        GhostFactory ghosts = sync(() -> new GhostFactory(plugin()));
        Team team = Bukkit.getScoreboardManager().getMainScoreboard().getTeam("Ghosts");
        assertTrue(team.canSeeFriendlyInvisibles());
        // The once-a-second update takes invisibility from a member who is no ghost, so this is checked at once.
        assertTrue(sync(() -> { ghosts.addToTeam(a); return team.hasPlayer(a) && a.hasPotionEffect(PotionEffectType.INVISIBILITY) && !ghosts.isGhost(a); }));
        sync(() -> { ghosts.setGhost(a, true); return null; });
        assertTrue(sync(() -> ghosts.isGhost(a) && a.hasPotionEffect(PotionEffectType.INVISIBILITY)));
        assertArrayEquals(new OfflinePlayer[] {a}, sync(ghosts::getGhosts));
        sync(() -> { ghosts.setGhost(a, false); return null; });
        assertFalse(sync(() -> ghosts.isGhost(a) || a.hasPotionEffect(PotionEffectType.INVISIBILITY)));
        assertTrue(sync(() -> ghosts.isInTeam(a)));
        assertEquals(0, sync(ghosts::getGhosts).length);
        sync(() -> { ghosts.removeFromTeam(a); return null; });
        assertFalse(team.hasPlayer(a));
        // close is called twice to show that a second close is accepted; the team is gone
        // afterwards.
        sync(() -> { ghosts.close(); ghosts.close(); return null; });
        assertNull(Bukkit.getScoreboardManager().getMainScoreboard().getTeam("Ghosts"));
        assertThrows(IllegalStateException.class, () -> sync(() -> ghosts.isGhost(a)));
        assertThrows(IllegalStateException.class, () -> sync(ghosts::getGhosts));
        ServerHarness.run("quit I8GhostA");
    }

    /**
     * Both players become ghosts, then A loses invisibility by hand and B goes offline. The
     * periodic update has to give A invisibility back and drop B from the team, so await polls for
     * both instead of asserting at once.
     */
    @Test
    void ghostUpdateReappliesGhostsAndDropsOfflineMembers() throws Exception {
        Player a = join("I8UpdateA"), b = join("I8UpdateB");
        GhostFactory ghosts = sync(() -> new GhostFactory(plugin()));
        sync(() -> { ghosts.setGhost(a, true); ghosts.setGhost(b, true); a.removePotionEffect(PotionEffectType.INVISIBILITY); return null; });
        ServerHarness.run("quit I8UpdateB");
        await(() -> a.hasPotionEffect(PotionEffectType.INVISIBILITY));
        await(() -> !ghosts.getScoreboard().getTeam("Ghosts").hasPlayer(b));
        assertArrayEquals(new OfflinePlayer[] {a}, sync(ghosts::getGhosts));
        sync(() -> { ghosts.close(); return null; });
        ServerHarness.run("quit I8UpdateA");
    }
}
