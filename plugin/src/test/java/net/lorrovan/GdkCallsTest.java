/*
 * Calls the GDK library directly on the server thread and checks what players see, the lines the
 * harness records and the timing of scheduled tasks. sync() runs a call on the server thread and
 * returns its value; on() and logged() wrap it, and logged() also collects the server output the
 * call produced. The harness records what each player receives, including markers such as "(closed
 * inventory)", plugin messages and sounds, and count() and await() check those records.
 * Profile-lookup tests point the system property mojang.profiles.url at a local HttpServer and
 * restore the previous URL in finally. The task tests measure wall-clock times, so they sleep or
 * poll.
 */
package net.lorrovan;

import static net.lorrovan.ServerHarness.sync;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.lorrovan.coins.display.CoinBreakdownDisplay;
import net.lorrovan.command.CommandManager;
import net.lorrovan.commons.player.ColorUtils;
import net.lorrovan.commons.player.GdkUtils;
import net.lorrovan.commons.player.PlayerUtils;
import net.lorrovan.commons.punishment.BanInfraction;
import net.lorrovan.commons.punishment.Infraction;
import net.lorrovan.commons.punishment.MuteHistory;
import net.lorrovan.commons.punishment.MuteInfraction;
import net.lorrovan.database.ConnectionCredentials;
import net.lorrovan.database.DatabaseManager;
import net.lorrovan.database.SqlDatabase;
import net.lorrovan.player.CorePlayer;
import net.lorrovan.player.PlayerRegistry;
import net.lorrovan.player.PlayerStats;
import net.lorrovan.task.CountdownTask;
import net.lorrovan.task.PeriodicTask;
import net.lorrovan.task.PluginTask;
import net.lorrovan.task.TimedTask;
import net.lorrovan.task.RepeatingTask;
import net.lorrovan.task.coin.CoinBreakdown;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.DyeColor;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_8_R3.CraftServer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.SimplePluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The GDK's library calls, part 2: players, tasks, the coin breakdown, colours, commands and punishments. */
class GdkCallsTest {
    /**
     * The random suffix keeps database rows and plug-in names made in this run apart from those of
     * earlier runs.
     */
    private static final String RUN = String.format("%06d", new Random().nextInt(1_000_000));

    @BeforeAll
    static void boot() {
        // The harness server is obtained first, so the Bukkit calls that follow have a running
        // server.
        ServerHarness.server();
        // Bukkit refuses to send plugin messages on an outgoing channel that is not registered,
        // and both send-to-server tests use this channel.
        Bukkit.getMessenger().registerOutgoingPluginChannel(plugin(), "BungeeCord");
    }

    private static Plugin plugin() { return Bukkit.getPluginManager().getPlugin("BukRadio"); }

    /**
     * getPlayerExact returns null if the join did not bring the player online.
     */
    private static Player join(String name) {
        ServerHarness.run("join " + name);
        return Bukkit.getPlayerExact(name);
    }

    private static void quit(String... names) { for (String n : names) ServerHarness.run("quit " + n); }

    /**
     * Only whole-line matches count, so a longer line that contains the text is not counted.
     */
    private static long count(String player, String line) { return ServerHarness.received(player).stream().filter(line::equals).count(); }

    /**
     * The loop polls every 20 ms until the condition holds or the time runs out. The final assert
     * makes a timeout fail the test instead of returning quietly.
     */
    private static void await(BooleanSupplier condition, long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) Thread.sleep(20);
        assertTrue(condition.getAsBoolean());
    }

    /**
     * sync() expects a call that returns a value, so the Runnable is wrapped in one that returns
     * null.
     */
    private static void on(Runnable call) throws Exception { sync(() -> { call.run(); return null; }); }

    private static List<String> logged(Runnable call) throws Exception {
        int from = ServerHarness.server().getOutput().size();
        on(call);
        // The output list keeps growing, and subList is a view of it, so the new lines are copied
        // before anything else is logged.
        return new ArrayList<>(ServerHarness.server().getOutput().subList(from, ServerHarness.server().getOutput().size()));
    }

    // --- PlayerUtils ---

    @Test
    void getUuidTriesOnlineThenDatabaseThenMojang() throws Exception {
        // The online player's name shares the prefix "I9UuidOnl" with the lookup made below.
        Player online = join("I9UuidOnline");
        UUID stored = UUID.randomUUID();
        String inDb = "I9Db" + RUN, unknown = "I9Mj" + RUN;
        // loadUser with a bare CorePlayer subclass creates the stored row for inDb, so the name is
        // found in the database without ever joining.
        on(() -> DatabaseManager.getInstance().loadUser(stored, new CorePlayer(stored, inDb) {}));
        // Bukkit.getPlayer matches a name prefix, so the online player wins before the other two steps.
        assertEquals(online.getUniqueId(), sync(() -> PlayerUtils.getUuid("I9UuidOnl")));
        assertEquals(stored, sync(() -> PlayerUtils.getUuid(inDb)));
        // MySQL's default mode refuses an aggregate beside a plain column without GROUP BY.
        String mode = sync(() -> sqlMode("CONCAT('ONLY_FULL_GROUP_BY,', @@SESSION.sql_mode)"));
        try {
            // The same database lookup is repeated with ONLY_FULL_GROUP_BY added to the session
            // mode, and the finally block restores the old mode even if this fails.
            assertEquals(stored, sync(() -> PlayerUtils.getUuid(inDb)));
        } finally {
            sync(() -> sqlMode("'" + mode + "'"));
        }
        // A name that is neither online nor stored falls through to the profile service. The
        // service the tests use answers with the offline uuid for that name.
        assertEquals(CraftServer.offlineUuid(unknown), sync(() -> PlayerUtils.getUuid(unknown)));
        assertEquals(CraftServer.offlineUuid(unknown), PlayerUtils.fetchUuidFromMojang(unknown));
        // A name containing spaces gets no profile, so the lookup returns null.
        assertNull(PlayerUtils.fetchUuidFromMojang("no such name"));
        quit("I9UuidOnline");
    }

    /** Sets the plug-in connection's sql_mode to the expression and returns the mode it had. */
    private static String sqlMode(String expression) throws Exception {
        // Closing the Statement in try-with-resources also closes the ResultSet opened on it.
        try (java.sql.Statement st = DatabaseManager.getInstance().getConnection().createStatement()) {
            java.sql.ResultSet rs = st.executeQuery("SELECT @@SESSION.sql_mode");
            rs.next();
            // The old mode is read before the SET, so the caller can restore it later.
            String old = rs.getString(1);
            st.execute("SET SESSION sql_mode=" + expression);
            return old;
        }
    }

    @Test
    void aNameTypedInAnotherCaseFindsTheProfileOfItsOwnSpelling() throws Exception {
        // Mojang answers with the name as registered, here in upper case.
        String standIn = System.getProperty("mojang.profiles.url");
        // Port 0 lets the system choose a free loopback port, which is read back when the property
        // is set.
        HttpServer mojang = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mojang.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            // Every request gets the same single profile spelled I9CASED. The lookup for "i9cased"
            // must therefore match names without regard to case.
            byte[] answer = "[{\"id\":\"0123456789abcdef0123456789abcdef\",\"name\":\"I9CASED\"}]".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        mojang.start();
        System.setProperty("mojang.profiles.url", "http://127.0.0.1:" + mojang.getAddress().getPort() + "/");
        try {
            // The 32 hex digits of the id become a uuid once split 8-4-4-4-12.
            assertEquals(UUID.fromString("01234567-89ab-cdef-0123-456789abcdef"), PlayerUtils.fetchUuidFromMojang("i9cased"));
        } finally {
            System.setProperty("mojang.profiles.url", standIn);
            mojang.stop(0);
        }
    }

    @Test
    void fetchUuidsAsksAtMost100NamesARequest() throws Exception {
        // Counts the names of each request on their way to the profile stand-in.
        List<Integer> batches = new CopyOnWriteArrayList<>();
        String standIn = System.getProperty("mojang.profiles.url");
        HttpServer counter = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        counter.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            // The body is a list of names, so the number of comma-separated parts is the number of
            // names: 99 commas give 100.
            batches.add(new String(body, StandardCharsets.UTF_8).split(",").length);
            // The request goes on to the URL the property held before, and its answer is relayed,
            // so the lookups still resolve.
            HttpURLConnection c = (HttpURLConnection) new URL(standIn).openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write(body);
            byte[] answer = c.getInputStream().readAllBytes();
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        counter.start();
        System.setProperty("mojang.profiles.url", "http://127.0.0.1:" + counter.getAddress().getPort() + "/");
        try {
            List<String> names = IntStream.range(0, 250).mapToObj(i -> "I9Batch" + i).collect(Collectors.toList());
            Map<String, UUID> found = PlayerUtils.fetchUuids(names);
            // 250 names are sent as 100, 100 and a remainder of 50.
            assertEquals(Arrays.asList(100, 100, 50), batches);
            assertEquals(names.stream().collect(Collectors.toMap(n -> n, CraftServer::offlineUuid)), found);
            // Exactly 100 names fit in one request, which adds a single 100 to the list.
            assertEquals(100, PlayerUtils.fetchUuids(names.subList(0, 100)).size());
            assertEquals(Arrays.asList(100, 100, 50, 100), batches);
        } finally {
            System.setProperty("mojang.profiles.url", standIn);
            counter.stop(0);
        }
    }

    @Test
    void shuffleTailShufflesCharacters10And11() {
        Set<String> seen = new HashSet<>();
        // From 16 characters the result keeps 12. The first ten stay in place, and only the two at
        // indices 10 and 11 may change order.
        for (int i = 0; i < 64; i++) seen.add(PlayerUtils.shuffleTail("0123456789ABCDEF"));
        assertEquals(new HashSet<>(Arrays.asList("0123456789AB", "0123456789BA")), seen);
    }

    /** Runs the call, then gives who sees whom among players named I9SeeX ("AB": A sees B). */
    private static String sees(Runnable call, Player... players) throws Exception {
        on(call);
        StringBuilder s = new StringBuilder();
        // "I9See" has five characters, so index 5 is the player's letter. Pairs follow the order
        // the players were passed in.
        for (Player x : players) for (Player y : players) if (x != y && x.canSee(y)) s.append(x.getName().charAt(5)).append(y.getName().charAt(5)).append(' ');
        return s.toString().trim();
    }

    @Test
    void showAndHideChangeWhoSeesWhom() throws Exception {
        Player a = join("I9SeeA"), b = join("I9SeeB"), c = join("I9SeeC");
        String all = "AB AC BA BC CA CB";
        // hideFromAllPlayers(a) removes BA and CA, while a itself still sees b and c.
        assertEquals("AB AC BC CB", sees(() -> PlayerUtils.hideFromAllPlayers(a), a, b, c));
        assertEquals(all, sees(() -> PlayerUtils.showToAllPlayers(a), a, b, c));
        // Here it is a who loses sight of b and c, while b and c still see a.
        assertEquals("BA BC CA CB", sees(() -> PlayerUtils.hidePlayers(Arrays.asList(a), Arrays.asList(b, c)), a, b, c));
        assertEquals(all, sees(() -> PlayerUtils.showPlayers(Arrays.asList(a), Arrays.asList(b, c)), a, b, c));
        // Only BA and CA remain, so b and c are hidden from every player, each other included.
        assertEquals("BA CA", sees(() -> PlayerUtils.hidePlayersFrom(b, c), a, b, c));
        assertEquals(all, sees(() -> PlayerUtils.showPlayersTo(b, c), a, b, c));
        assertEquals("", sees(PlayerUtils::hideAllPlayers, a, b, c));
        assertEquals(all, sees(PlayerUtils::showAllPlayers, a, b, c));
        quit("I9SeeA", "I9SeeB", "I9SeeC");
    }

    /**
     * mess changes each field that state() reads and also opens a chest, so that a reset can be
     * seen closing the inventory.
     */
    private static void mess(Player p) {
        p.setGameMode(GameMode.CREATIVE);
        p.setLevel(7);
        p.setMaxHealth(40);
        p.setFoodLevel(2);
        p.setWalkSpeed(0.6F);
        p.setAllowFlight(true);
        p.setFlying(true);
        p.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 200, 1));
        p.getInventory().setItem(3, new ItemStack(Material.JUKEBOX, 1));
        p.getInventory().setHelmet(new ItemStack(Material.LEVER, 1));
        p.getInventory().setHeldItemSlot(4);
        p.openInventory(Bukkit.createInventory(null, 9, "I9Chest"));
    }

    private static List<Object> state(Player p) {
        return Arrays.asList(p.getGameMode(), p.getLevel(), p.getMaxHealth(), p.getHealth(), p.getFoodLevel(), p.getWalkSpeed(), p.getAllowFlight(), p.isFlying(),
                p.getActivePotionEffects().size(), p.getInventory().getItem(3), p.getInventory().getHelmet(), p.getInventory().getHeldItemSlot());
    }

    @Test
    void resetPlayerAndInventoryClears() throws Exception {
        Player p = join("I9Reset");
        // The one-argument reset restores the defaults listed here, but the game mode stays
        // CREATIVE.
        assertEquals(Arrays.asList(GameMode.CREATIVE, 0, 20.0, 20.0, 20, 0.2F, false, false, 0, null, null, 0),
                sync(() -> { mess(p); PlayerUtils.resetPlayer(p); return state(p); }));
        assertEquals(1, count("I9Reset", "(closed inventory)"));
        assertEquals(Arrays.asList(GameMode.CREATIVE, true, true, 0.1F), sync(() -> {
            mess(p);
            // With true, flight stays allowed and on, and the fly speed is set to 0.1.
            PlayerUtils.resetPlayer(p, true);
            return Arrays.asList(p.getGameMode(), p.getAllowFlight(), p.isFlying(), p.getFlySpeed());
        }));
        assertEquals(GameMode.ADVENTURE, sync(() -> { mess(p); PlayerUtils.resetPlayer(p, GameMode.ADVENTURE, false); return p.getGameMode(); }));
        // clearInventory keeps the armour; clearInventoryAndArmor takes it too.
        assertEquals(Arrays.asList(null, Material.LEVER, 0), sync(() -> {
            mess(p);
            PlayerUtils.clearInventory(p);
            return Arrays.asList(p.getInventory().getItem(3), p.getInventory().getHelmet().getType(), p.getInventory().getHeldItemSlot());
        }));
        assertNull(sync(() -> { PlayerUtils.clearInventoryAndArmor(p); return p.getInventory().getHelmet(); }));
        // mess was called four times, at each reset and before clearInventory, and each of those
        // chests was closed once. clearInventoryAndArmor ran with no chest open, so it added
        // nothing.
        assertEquals(4, count("I9Reset", "(closed inventory)"));
        quit("I9Reset");
    }

    @Test
    void freezeAndUnfreeze() throws Exception {
        Player p = join("I9Freeze");
        // Freezing sets walk speed to 0, adds a jump effect of amplifier 128 and sets food to 3.
        assertEquals(Arrays.asList(0F, 128, 3), sync(() -> {
            PlayerUtils.freezePlayer(p);
            PotionEffect jump = p.getActivePotionEffects().stream().filter(e -> e.getType() == PotionEffectType.JUMP).findFirst().get();
            return Arrays.asList(p.getWalkSpeed(), jump.getAmplifier(), p.getFoodLevel());
        }));
        // Unfreezing restores walk speed 0.2, removes the jump effect and sets food to 20.
        assertEquals(Arrays.asList(0.2F, false, 20), sync(() -> {
            PlayerUtils.unfreezePlayer(p);
            return Arrays.asList(p.getWalkSpeed(), p.hasPotionEffect(PotionEffectType.JUMP), p.getFoodLevel());
        }));
        quit("I9Freeze");
    }

    @Test
    void sendToServerSendsConnectAndTheServerName() throws Exception {
        Player p = join("I9Send");
        on(() -> PlayerUtils.sendToServer(plugin(), p, "I9Hub"));
        // The message carries two length-prefixed strings: 2 + 7 for "Connect" and 2 + 5 for
        // "I9Hub", making 16 bytes.
        assertEquals(1, count("I9Send", "(plugin message BungeeCord, 16 bytes: \\x00\\x07Connect\\x00\\x05I9Hub)"));
        quit("I9Send");
    }

    @Test
    void sendAllToServerSendsOnePlayerARunAndEnds() throws Exception {
        Player a = join("I9AllA"), b = join("I9AllB");
        // The same layout with "I9Lobby": 2 + 7 + 2 + 7 = 18 bytes.
        String line = "(plugin message BungeeCord, 18 bytes: \\x00\\x07Connect\\x00\\x07I9Lobby)";
        // Task ids count up, so the queue task takes the id after a task made just before it.
        int id = sync(() -> {
            int before = Bukkit.getScheduler().scheduleSyncDelayedTask(plugin(), () -> {});
            PlayerUtils.sendAllToServer(plugin(), "I9Lobby");
            return before + 1;
        });
        assertTrue(Bukkit.getScheduler().isQueued(id));
        await(() -> count("I9AllA", line) + count("I9AllB", line) > 0, 3000);
        // Right after the first message, only one of the two players has been sent.
        assertEquals(1, count("I9AllA", line) + count("I9AllB", line));
        await(() -> count("I9AllA", line) == 1 && count("I9AllB", line) == 1, 3000);
        // The queue task stops itself once both players have been sent.
        await(() -> !Bukkit.getScheduler().isQueued(id), 5000);
        quit("I9AllA", "I9AllB");
    }

    // --- Tasks ---

    @Test
    void pluginTaskRunsOnceOnTheNextTick() throws Exception {
        AtomicInteger once = new AtomicInteger(), twice = new AtomicInteger();
        assertEquals(0, (int) sync(() -> {
            PluginTask a = new PluginTask(plugin()) { @Override public void run() { once.incrementAndGet(); } };
            PluginTask b = new PluginTask(plugin(), true) { @Override public void run() { twice.incrementAndGet(); } };
            // Each task is scheduled twice. a is made without the flag and runs once; b is made
            // with true and runs both times.
            for (PluginTask t : new PluginTask[] {a, a, b, b}) t.schedule();
            // Nothing has run while the scheduling call is still on the server thread, so the sum
            // is 0.
            return once.get() + twice.get();
        }));
        // An empty call on the server thread lets the queued runs happen before the counts are
        // read.
        on(() -> {});
        assertEquals(Arrays.asList(1, 2), Arrays.asList(once.get(), twice.get()));
    }

    /** Hook names of a repeating task and their times (ms since it was made). */
    private static final class Events {
        final long start = System.currentTimeMillis();
        final List<String> names = new CopyOnWriteArrayList<>();
        final List<Long> at = new CopyOnWriteArrayList<>();

        /**
         * The time is added before the name, so at has an entry for every index of names even
         * while another thread reads them.
         */
        void add(String name) { at.add(System.currentTimeMillis() - start); names.add(name); }

        List<Long> times(String name) { return IntStream.range(0, names.size()).filter(i -> names.get(i).equals(name)).mapToObj(at::get).collect(Collectors.toList()); }
    }

    /** Runs a task with delay 0.4 s and interval 0.2 s through pause, resume and cancel, and checks its events. */
    private static void lifecycle(Events ev, Runnable schedule, Runnable pause, Runnable resume, Runnable cancel) throws Exception {
        on(schedule);
        // With a 400 ms delay and a 200 ms interval, 1100 ms leaves room for several ticks before
        // the pause.
        Thread.sleep(1100);
        on(pause);
        int ticks = ev.times("tick").size();
        // The pause lasts 500 ms, longer than the interval, which the check after resume relies
        // on.
        Thread.sleep(500);
        assertEquals(ticks, ev.times("tick").size(), "no tick while paused");
        on(resume);
        Thread.sleep(300);
        on(cancel);
        Thread.sleep(200);
        String trace = ev.names + " " + ev.at;
        // The hooks must fire in exactly this order, with at least one tick on each side of the
        // pause.
        assertTrue(String.join(" ", ev.names).matches("start delay (tick )+pause resume (tick )+cancel"), trace);
        assertTrue(ev.times("delay").get(0) >= 400, trace);
        List<Long> t = ev.times("tick");
        // Gaps between ticks before the pause must be at least the 200 ms interval, less 10 ms of
        // slack.
        for (int i = 1; i < ticks; i++) assertTrue(t.get(i) - t.get(i - 1) >= 190, trace);
        // An interval passed during the pause, so a tick comes at once on resume.
        assertTrue(t.get(ticks) - ev.times("resume").get(0) < 190, trace);
    }

    @Test
    void periodicTaskHooksAndIntervalByTheClock() throws Exception {
        Events ev = new Events();
        // Delay and interval are given in seconds: 0.4 and 0.2.
        PeriodicTask task = new PeriodicTask(plugin(), 0.4, 0.2) {
            @Override protected void onStart() { ev.add("start"); }
            @Override protected void onDelayElapsed() { ev.add("delay"); }
            @Override protected void onPause() { ev.add("pause"); }
            @Override protected void onResume() { ev.add("resume"); }
            @Override protected void onCancel() { ev.add("cancel"); }
            @Override protected void tick() { ev.add("tick"); }
        };
        lifecycle(ev, task::schedule, task::pause, task::resume, task::cancel);
    }

    @Test
    void repeatingTaskHooksAndIntervalByTheClock() throws Exception {
        Events ev = new Events();
        RepeatingTask task = new RepeatingTask(plugin(), 0.4, 0.2) {
            @Override protected void onFirstRun() { ev.add("start"); }
            @Override protected void onDelayElapsed() { ev.add("delay"); }
            @Override protected void onPause() { ev.add("pause"); }
            @Override protected void onResume() { ev.add("resume"); }
            @Override protected void onCancel() { ev.add("cancel"); }
            @Override protected void execute() { ev.add("tick"); }
        };
        lifecycle(ev, task::schedule, task::pause, task::resume, task::cancel);
    }

    @Test
    void aTaskScheduledTwiceRunsAsOneAndOneCancelEndsIt() throws Exception {
        AtomicInteger[] cancels = {new AtomicInteger(), new AtomicInteger(), new AtomicInteger()};
        RepeatingTask once = new RepeatingTask(plugin(), 0, 0.05) {
            @Override protected void onCancel() { cancels[0].incrementAndGet(); }
            @Override protected void execute() {}
        };
        RepeatingTask again = new RepeatingTask(plugin(), true, 0, 0.05) {
            @Override protected void onCancel() { cancels[1].incrementAndGet(); }
            @Override protected void execute() {}
        };
        PeriodicTask periodic = new PeriodicTask(plugin(), true, 0, 0.05) {
            @Override protected void onCancel() { cancels[2].incrementAndGet(); }
            @Override protected void tick() {}
        };
        // once is scheduled twice in one call. again and periodic carry the true flag and are
        // scheduled again 200 ms later, while already running.
        on(() -> { once.schedule(); once.schedule(); again.schedule(); periodic.schedule(); });
        Thread.sleep(200);
        on(() -> { again.schedule(); periodic.schedule(); });
        Thread.sleep(200);
        on(() -> { once.cancel(); again.cancel(); periodic.cancel(); });
        // The 300 ms wait gives any extra running copy time to fire a second onCancel.
        Thread.sleep(300);
        assertEquals("[1, 1, 1]", Arrays.toString(cancels), "onCancel once, then no entry is left running");
    }

    @Test
    void countdownTicksTheTimeLeftThenFinishes() throws Exception {
        List<String> ev = new CopyOnWriteArrayList<>();
        CountdownTask task = sync(() -> {
            // The arguments are delay 0, interval 0.25 s, duration 0.625 s, and false, which is
            // the one-shot form.
            CountdownTask t = new CountdownTask(plugin(), 0, 0.25, 0.625, false) {
                @Override protected void onTick(double left) { ev.add(String.valueOf(left)); }
                @Override protected void onFinish() { ev.add("finish"); }
                @Override protected void onCancel() { ev.add("cancel"); }
            };
            t.schedule();
            return t;
        });
        await(() -> ev.contains("cancel"), 3000);
        // The time left may end below zero: 0.625 counts 0.625, 0.375, 0.125, then finishes at -0.125.
        assertEquals(Arrays.asList("0.625", "0.375", "0.125", "finish", "cancel"), ev);
        // The final remaining value is 0.125 − 0.25 = −0.125.
        assertEquals(Arrays.asList(true, -0.125), Arrays.asList(task.isFinished(), task.getRemaining()));
        // The four-argument countdown repeats: after finishing it counts down again.
        List<String> again = new CopyOnWriteArrayList<>();
        CountdownTask repeating = sync(() -> {
            // Here 0.5 counts down as 0.5, 0.25, then finishes at 0 and starts over at 0.5.
            CountdownTask t = new CountdownTask(plugin(), 0, 0.25, 0.5) {
                @Override protected void onTick(double left) { again.add(String.valueOf(left)); }
                @Override protected void onFinish() { again.add("finish"); }
                @Override protected void onCancel() { again.add("cancel"); }
            };
            t.schedule();
            return t;
        });
        await(() -> again.size() >= 5, 3000);
        on(repeating::cancel);
        assertEquals(Arrays.asList("0.5", "0.25", "finish", "0.5", "0.25"), again.subList(0, 5));
        // A repeating countdown that is cancelled part way through is not finished.
        assertFalse(repeating.isFinished());
    }

    @Test
    void timedTaskIsACountdownRunByStart() throws Exception {
        List<String> ev = new CopyOnWriteArrayList<>();
        TimedTask task = new TimedTask(plugin(), 0, 0.25, 0.5) {
            @Override protected void onTick(double left) { ev.add(String.valueOf(left)); }
            @Override protected void onFinish() { ev.add("finish"); }
        };
        // start runs the task, and with duration 0.5 and interval 0.25 it ticks twice before
        // finishing.
        on(task::start);
        await(() -> ev.contains("finish"), 3000);
        assertEquals(Arrays.asList("0.5", "0.25", "finish"), ev);
        assertEquals(0.5, task.getDuration());
    }

    @Test
    void coinBreakdownShowsOneMoreLineEachSecond() throws Exception {
        String name = "I9Coins";
        join(name);
        CorePlayer profile = PlayerRegistry.getInstance().getPlayer(name);
        PlayerStats stats = profile.getStats();
        for (Object[] b : new Object[][] {{"Win", 10, false}, {"Win", 5, true}, {"Win", -3, false}, {"Kill", 4, false}, {"Fine", -2, false}})
            stats.addBooster((String) b[0], (int) b[1], (boolean) b[2]);
        stats.setBaseBoost(1);
        stats.setRankBoost(0);
        // With base 1, rank 0 and event 0.5, the display reads x1.5.
        stats.setEventBoost(0.5);
        long start = System.currentTimeMillis();
        on(() -> new CoinBreakdown(plugin(), profile));
        String header = "-=-*-=- Coin Breakdown -=-*-=-";
        // Eight displays are expected, each framed by a header and a footer, one per second, so at
        // least 8000 ms must pass.
        await(() -> count(name, header) == 8 && count(name, "-=-*-=- -=-*-=- -=-*-=- -=-*-=-") == 8, 12000);
        assertTrue(System.currentTimeMillis() - start >= 8000);
        List<String> got = ServerHarness.received(name);
        List<List<String>> shown = new ArrayList<>();
        for (int i = got.indexOf(header); i >= 0 && i < got.size(); i++) {
            if (!got.get(i).equals(header)) continue;
            // The eight lines after a header are that display's rows. Runs of spaces are
            // collapsed, so padding does not affect the comparison.
            shown.add(got.subList(i + 1, i + 9).stream().map(l -> l.replaceAll(" +", " ")).collect(Collectors.toList()));
            // The sound line directly follows each display's eight rows.
            assertEquals("(sound ORB_PICKUP 50.0 0.0)", got.get(i + 9));
        }
        assertEquals(8, shown.size());
        // "x3" counts the -3 entry too; a booster worth nothing ("Fine") gets no row; total = (int) (19 * 1.5).
        List<String> last = shown.get(7);
        assertEquals(new HashSet<>(Arrays.asList("Win x3-» 15 coins", "Kill-» 4 coins")), new HashSet<>(last.subList(0, 2)));
        assertEquals(Arrays.asList(" ", " ", " ", "Coin Modifier-» x1.5", " ", "Total-» 28 coins"), last.subList(2, 8));
        // Display k shows rows 0 to k of the final display and a blank " " in each later row.
        for (int k = 0; k < 8; k++) for (int i = 0; i < 8; i++) assertEquals(i <= k ? last.get(i) : " ", shown.get(k).get(i), "breakdown " + k);
        quit(name);
    }

    @Test
    void coinBreakdownDisplayTakesNineReasons() throws Exception {
        String name = "I9Reasons";
        join(name);
        CorePlayer profile = PlayerRegistry.getInstance().getPlayer(name);
        // Nine reasons of 1 coin each are added, one more than the eight rows a display holds.
        for (int i = 1; i <= 9; i++) profile.getBalance().addTransaction("R" + i, 1, false);
        int from = ServerHarness.received(name).size();
        TimedTask display = sync(() -> new CoinBreakdownDisplay(plugin(), profile));
        // Ten lines are the header plus nine more, enough to see the first row.
        await(() -> ServerHarness.received(name).size() >= from + 10, 3000);
        on(display::cancel);
        List<String> first = ServerHarness.received(name).subList(from, from + 10);
        assertEquals("-=-*-=- Coin Breakdown -=-*-=-", first.get(0));
        assertTrue(first.get(1).matches("R\\d-» +1 coins"), first::toString);
        quit(name);
    }

    @Test
    void sqlDatabaseFindsAStoredUuidByName() throws Exception {
        String name = "I9Sql" + RUN;
        join(name);
        quit(name);
        SqlDatabase db = SqlDatabase.getInstance();
        // A separate SqlDatabase connection to the test database is opened for these lookups and
        // closed in finally.
        sync(() -> { db.connect(new ConnectionCredentials("localhost:3306", "lorrovan_test", "user", "pass123")); return null; });
        try {
            // A player who joined is stored under the offline uuid of the name.
            assertEquals(CraftServer.offlineUuid(name), sync(() -> db.getUserUuid(name)));
            assertNull(sync(() -> db.getUserUuid("I9Nobody" + RUN)));
        } finally {
            sync(() -> { db.closeConnection(); return null; });
        }
    }

    // --- ColorUtils, GdkUtils, CommandManager ---

    @Test
    void colourFamiliesConversionsAndRandomPicks() throws Exception {
        assertTrue(ColorUtils.isSameFamily(ChatColor.GREEN, ChatColor.DARK_GREEN) && ColorUtils.isSameFamily(ChatColor.DARK_GRAY, ChatColor.BLACK));
        assertFalse(ColorUtils.isSameFamily(ChatColor.GREEN, ChatColor.RED));
        // Comparing white with itself returns false and logs a warning rather than throwing.
        assertTrue(logged(() -> assertFalse(ColorUtils.isSameFamily(ChatColor.WHITE, ChatColor.WHITE))).contains("[WARNING] Could not check color '\u00a7f' against stored colors!"));
        // The pairs checked: AQUA gives LIGHT_BLUE, DARK_BLUE gives WHITE as a dye and NAVY as a
        // colour, and BOLD, which is a format, gives WHITE.
        assertEquals(Arrays.asList(DyeColor.LIGHT_BLUE, DyeColor.WHITE, Color.TEAL, Color.NAVY, Color.WHITE), Arrays.asList(ColorUtils.toDyeColor(ChatColor.AQUA),
                ColorUtils.toDyeColor(ChatColor.DARK_BLUE), ColorUtils.toBukkitColor(ChatColor.DARK_AQUA), ColorUtils.toBukkitColor(ChatColor.DARK_BLUE), ColorUtils.toBukkitColor(ChatColor.BOLD)));
        // The first 16 ChatColor values are the colours. Excluding the first 15 leaves WHITE, or
        // RESET.
        List<ChatColor> colours = Arrays.asList(ChatColor.values()).subList(0, 16), grays = Arrays.asList(ChatColor.BLACK, ChatColor.GRAY, ChatColor.DARK_GRAY);
        for (int i = 0; i < 200; i++) {
            assertFalse(ColorUtils.randomChatColor().isFormat());
            assertTrue(Arrays.asList(ChatColor.WHITE, ChatColor.RESET).contains(ColorUtils.randomChatColorExcluding(colours.subList(0, 15))));
            // A colour distinct from DARK_GRAY is never one of the three grays.
            assertFalse(grays.contains(ColorUtils.randomDistinctColor(ChatColor.DARK_GRAY)));
            ChatColor base = ColorUtils.randomBaseColor();
            assertTrue(colours.contains(base) && !Arrays.asList(ChatColor.BLACK, ChatColor.WHITE, ChatColor.DARK_BLUE).contains(base));
        }
        assertEquals(20, ColorUtils.randomColors(20).size());
        // Twenty picks of unique colours hold only 15 different values.
        assertEquals(15, new HashSet<>(ColorUtils.randomUniqueColors(20)).size());
        assertTrue(ColorUtils.randomUniqueColorsWithin(5, 3).size() <= 3);
    }

    /**
     * plugin.yml names this class as main. The jar holds only plugin.yml, so the class comes from
     * the test's own class path.
     */
    public static final class I9Plugin extends JavaPlugin {}

    @Test
    void gdkPrefixAndWhetherAPluginIsEnabled() throws Exception {
        assertEquals("GDK ♦ ", ChatColor.stripColor(GdkUtils.prefix()));
        // The prefix ends with the gold code, so text following it is gold.
        assertTrue(GdkUtils.prefix().endsWith(ChatColor.GOLD.toString()));
        File folder = Files.createTempDirectory(ServerHarness.server().getFolder().toPath(), "i9plugins").toFile();
        // A second plug-in, loaded but not yet enabled.
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(new File(folder, "I9Plugin.jar").toPath()))) {
            zip.putNextEntry(new ZipEntry("plugin.yml"));
            zip.write(("name: I9Plugin" + RUN + "\nversion: '1'\nmain: " + I9Plugin.class.getName() + "\n").getBytes(StandardCharsets.UTF_8));
        }
        // The folder holds just the one jar, so index 0 is that plug-in, loaded but not yet
        // enabled.
        Plugin other = sync(() -> ((SimplePluginManager) Bukkit.getPluginManager()).loadPlugins(folder)[0]);
        assertFalse(GdkUtils.isPluginEnabled(other.getName()));
        on(() -> Bukkit.getPluginManager().enablePlugin(other));
        assertTrue(GdkUtils.isPluginEnabled(other.getName()) && GdkUtils.isPluginEnabled("BukRadio"));
        on(() -> Bukkit.getPluginManager().disablePlugin(other));
        // A disabled plug-in and a plug-in name that is not loaded both count as not enabled.
        assertFalse(GdkUtils.isPluginEnabled(other.getName()) || GdkUtils.isPluginEnabled("I9NoSuchPlugin"));
    }

    @Test
    void verboseBroadcastsEveryCheckAndCommandsAreFoundByNameAndAlias() throws Exception {
        // The alias resolves to the very same command object as its name.
        assertSame(CommandManager.getCommand("msg"), CommandManager.getCommand("tell"));
        assertTrue(CommandManager.hasCommand("tell") && !CommandManager.hasCommand("i9nosuchcommand"));
        join("I9VerbA");
        join("I9VerbB");
        // Verbose is switched off in finally, so a failure here does not leave it on for other
        // tests.
        CommandManager.setVerbose(true);
        try {
            ServerHarness.run("as I9VerbA msg");
        } finally {
            CommandManager.setVerbose(false);
        }
        // Both players receive the check trace, not only the sender.
        for (String p : new String[] {"I9VerbA", "I9VerbB"})
            assertTrue(ServerHarness.received(p).containsAll(Arrays.asList("Processing command 'msg'...", "Check #1.1 (inner-check):", "Check #8:", "CommandResult (final outcome): INSUFFICIENT_ARGUMENTS")), p);
        // The sender still gets the normal error line exactly once.
        assertEquals(1, count("I9VerbA", "GDK \u2666 Insufficient arguments!"));
        ServerHarness.run("as I9VerbA msg");
        // The second run with verbose off adds no trace line for I9VerbB.
        assertEquals(1, count("I9VerbB", "Processing command 'msg'..."), "nothing broadcast once verbose is off");
        quit("I9VerbA", "I9VerbB");
    }

    // --- Punishments ---

    @Test
    void banExpiresAfterItsLengthInEachUnit() {
        Timestamp start = Timestamp.valueOf("2020-01-01 00:00:00");
        String[] lengths = {"30s", "5m", "2h", "2D", "3w"};
        // Each length in milliseconds: 30 × 1000, 5 × 60000, 2 × 3600000, 2 × 86400000 and 3 ×
        // 604800000.
        long[] millis = {30_000L, 300_000L, 7_200_000L, 172_800_000L, 1_814_400_000L};
        for (int i = 0; i < lengths.length; i++) {
            BanInfraction ban = new BanInfraction("I9Banned", "I9Mod", "Spam", start, lengths[i]);
            assertEquals(start.getTime() + millis[i], ban.getExpiration().getTime(), lengths[i]);
            // Every start is long past, so each ban has already expired.
            assertTrue(ban.isValid() && ban.isExpired() && !ban.isPermanent(), lengths[i]);
        }
        assertFalse(new BanInfraction("I9Banned", "I9Mod", "Spam", new Timestamp(System.currentTimeMillis()), "1h").isExpired());
    }

    @Test
    void banPermanentInvalidAndPardoned() throws Exception {
        // "-1" marks a permanent ban, and the padded name is trimmed.
        BanInfraction ban = new BanInfraction(" I9Banned ", "I9Mod", "Spam", new Timestamp(0), "-1");
        assertTrue(ban.isPermanent() && ban.isValid() && !ban.isExpired() && !ban.isPardoned());
        assertEquals("I9Banned", ban.getPunished());
        // An unknown unit such as "x" makes the ban invalid and logs the message instead of
        // throwing.
        assertTrue(logged(() -> assertFalse(new BanInfraction("I9Banned", "I9Mod", "Spam", new Timestamp(0), "5x").isValid()))
                .contains("[INFO] [Acme-GDK] An error occurred whilst constructing a BanInfraction! The length '5x' is invalid!"));
        ban.pardon("I9Admin");
        assertTrue(ban.isPardoned() && ban.getPardoner().equals("I9Admin"));
        // An empty pardoner name is rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> ban.pardon(""));
    }

    @Test
    void muteHistoryBlocksASecondActiveMuteAndSortsByDiscipliner() {
        long now = System.currentTimeMillis();
        MuteHistory history = new MuteHistory(" I9Muted ");
        // The owner is trimmed and lower-cased.
        assertEquals("i9muted", history.getOwner());
        MuteInfraction active = new MuteInfraction("I9Muted", "I9ModB", "Spam", now + 60_000);
        history.addMute(new MuteInfraction("I9Muted", "I9ModA", "Caps", now - 1000));
        history.addMute(active);
        // While the I9ModB mute is active, this second active mute is not added, so the mute count
        // stays 2.
        history.addMute(new MuteInfraction("I9Muted", "I9ModA", "Spam", now + 60_000));
        assertSame(active, history.getActiveMute());
        // Counting by discipliner ignores case: "i9moda" and "I9MODB" both match.
        assertEquals(Arrays.asList(2, 1, 1, 0), Arrays.asList(history.getMuteCount(), history.countMutesBy("i9moda"), history.countMutesBy("I9MODB"), history.countMutesBy("I9ModC")));
        history.removeMutesBy("I9ModB");
        // Removing I9ModB's mutes removes the active one, while the expired mute by I9ModA
        // remains.
        assertTrue(history.hasMutes() && !history.hasActiveMute() && !history.hasMutesBy("I9ModB"));
        history.addWarning(new Infraction("I9Muted", "I9ModA", "Language"));
        history.addWarning(new Infraction("I9Muted", "I9ModB", "Language"));
        history.removeWarningsBy("i9modb");
        assertEquals(Arrays.asList(1, 1, 0), Arrays.asList(history.getWarningCount(), history.countWarningsBy("I9ModA"), history.countWarningsBy("I9ModB")));
        BanInfraction ban = new BanInfraction("I9Muted", "I9ModA", "Hacks", new Timestamp(now), "1d");
        history.addBan(ban);
        assertTrue(history.hasBans() && history.hasBansBy("I9MODA") && !history.hasBansBy("I9ModB"));
        // Removing the only ban brings the ban count back to 0.
        history.removeBan(ban);
        assertEquals(0, history.getBanCount());
        // A pardoned mute is no longer the active one, here and in the 001 history.
        MuteInfraction pardoned = new MuteInfraction("I9Muted", "I9ModA", "Caps", now + 60_000);
        history.addMute(pardoned);
        pardoned.pardon("I9Admin");
        assertNull(history.getActiveMute());
        net.lorrovan.infraction.MuteHistory twin = new net.lorrovan.infraction.MuteHistory("I9Muted");
        net.lorrovan.infraction.MuteInfraction twinMute = new net.lorrovan.infraction.MuteInfraction("I9Muted", "I9ModA", "Caps", now + 60_000);
        twin.addMute(twinMute);
        twinMute.pardon("I9Admin");
        assertFalse(twin.isMuted());
    }
}
