// Stand-in for CraftBukkit v1_8_R3: the stand-in Minecraft server (plug-ins, players, worlds, 20 ticks a second, console lines).
package org.bukkit.craftbukkit.v1_8_R3;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.command.Command;
import org.bukkit.command.CommandException;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.craftbukkit.v1_8_R3.command.CraftConsoleCommandSender;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_8_R3.inventory.CraftInventory;
import org.bukkit.craftbukkit.v1_8_R3.inventory.CraftItemFactory;
import org.bukkit.craftbukkit.v1_8_R3.scheduler.CraftScheduler;
import org.bukkit.craftbukkit.v1_8_R3.scoreboard.CraftScoreboardManager;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemFactory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.SimplePluginManager;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.plugin.messaging.StandardMessenger;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

public final class CraftServer implements Server {
    private static CraftServer instance;

    private final File folder;
    private final SimpleCommandMap commandMap = new SimpleCommandMap(this);
    private final SimplePluginManager pluginManager = new SimplePluginManager(this, commandMap);
    private final CraftScheduler scheduler = new CraftScheduler();
    private final StandardMessenger messenger = new StandardMessenger();
    private final CraftScoreboardManager scoreboardManager = new CraftScoreboardManager();
    private final CraftConsoleCommandSender console = new CraftConsoleCommandSender();
    private final Logger logger = Logger.getLogger("Minecraft");
    private final Map<String, CraftWorld> worlds = Collections.synchronizedMap(new LinkedHashMap<>());
    private final List<CraftPlayer> players = new CopyOnWriteArrayList<>();
    private final Map<UUID, String> known = new ConcurrentHashMap<>();
    private final Set<UUID> ops = ConcurrentHashMap.newKeySet();
    private final List<String> output = Collections.synchronizedList(new ArrayList<>());
    private final BlockingQueue<FutureTask<?>> work = new LinkedBlockingQueue<>();
    private final CountDownLatch stopped = new CountDownLatch(1);
    private volatile boolean running = true;
    private Thread mainThread;

    private CraftServer(File folder) {
        this.folder = folder;
        System.setOut(new PrintStream(new Tee(System.out), true, StandardCharsets.UTF_8));
        System.setErr(new PrintStream(new Tee(System.err), true, StandardCharsets.UTF_8));
        logger.setUseParentHandlers(false);
        for (Handler h : logger.getHandlers()) logger.removeHandler(h);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord r) {
                String source = "Minecraft".equals(r.getLoggerName()) || r.getLoggerName() == null ? "" : "[" + r.getLoggerName() + "] ";
                System.out.println("[" + r.getLevel().getName() + "] " + source + new SimpleFormatter().formatMessage(r));
                if (r.getThrown() != null) r.getThrown().printStackTrace(System.out);
            }

            @Override
            public void flush() {}

            @Override
            public void close() {}
        });
    }

    /** Boots the one server of this JVM in the folder: default world, Mojang profile stand-in, plugins/*.jar enabled. */
    public static synchronized CraftServer boot(File folder) {
        if (instance != null) throw new IllegalStateException("A server already runs in this JVM");
        CraftServer server = instance = new CraftServer(folder.getAbsoluteFile().toPath().normalize().toFile());
        Bukkit.setServer(server);
        server.mainThread = new Thread(server::loop, "Server thread");
        server.mainThread.setDaemon(true);
        server.mainThread.start();
        server.onMain(server::start);
        return server;
    }

    private void start() {
        logger.info("Starting the stand-in server in " + folder);
        try {
            logger.info("Mojang profile stand-in at " + standin.mojang.ProfileServer.start());
        } catch (IOException ex) {
            logger.warning("Mojang profile stand-in did not start: " + ex);
        }
        createWorld(new WorldCreator("world"));
        File pluginFolder = new File(folder, "plugins");
        pluginFolder.mkdirs();
        // Every plug-in is enabled after the default world exists; CraftBukkit enables load:
        // STARTUP plug-ins before loading worlds and the POSTWORLD ones after.
        for (Plugin plugin : pluginManager.loadPlugins(pluginFolder)) pluginManager.enablePlugin(plugin);
        logger.info("Done");
    }

    /** Ticks 20 times a second; console lines run between ticks. */
    private void loop() {
        long next = System.nanoTime(), tick = 0;
        while (running) {
            try {
                long wait = next - System.nanoTime();
                FutureTask<?> task = wait > 0 ? work.poll(wait, TimeUnit.NANOSECONDS) : work.poll();
                if (task != null) {
                    task.run();
                    continue;
                }
                if (wait > 0) continue;
                // When the loop falls more than a second behind, the schedule is pulled up so that
                // at most about 20 ticks are made up at once, and no "Can't keep up!" warning is
                // logged as the vanilla server does.
                next = Math.max(next + 50_000_000L, System.nanoTime() - 1_000_000_000L);
                scheduler.mainThreadHeartbeat(++tick);
                for (CraftWorld w : getWorldsSnapshot()) w.getHandle().tickEntities();
            } catch (Throwable ex) {
                ex.printStackTrace(System.out);
            }
        }
        logger.info("Stopping server");
        pluginManager.disablePlugins();
        for (CraftPlayer p : players) {
            System.out.println("[" + p.getName() + "] (kicked: Server closed)");
            players.remove(p);
        }
        scheduler.shutdown();
        for (FutureTask<?> task; (task = work.poll()) != null; ) task.cancel(false);
        logger.info("Server stopped");
        stopped.countDown();
    }

    /** Runs the work on the main thread and waits for it (at once when already on it). */
    private void onMain(Runnable runnable) {
        FutureTask<Void> task = new FutureTask<>(runnable, null);
        if (Thread.currentThread() == mainThread) {
            task.run();
        } else {
            if (!running) return;
            work.add(task);
        }
        try {
            task.get();
        } catch (CancellationException ignored) {
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        } catch (ExecutionException ex) {
            ex.getCause().printStackTrace(System.out);
        }
    }

    /** Runs one console line as the console reader does and returns the lines printed meanwhile. */
    public List<String> runLine(String line) {
        int from = output.size();
        String trimmed = line.trim();
        String[] words = trimmed.split(" +");
        if (words[0].equalsIgnoreCase("wait") && words.length > 1) {
            try {
                Thread.sleep((long) (Double.parseDouble(words[1]) * 1000));
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
        } else if (trimmed.equalsIgnoreCase("stop")) {
            stop();
        } else if (!trimmed.isEmpty()) {
            onMain(() -> handleLine(trimmed, words));
        }
        synchronized (output) {
            return new ArrayList<>(output.subList(Math.min(from, output.size()), output.size()));
        }
    }

    private void handleLine(String line, String[] words) {
        String rest = words.length > 2 ? line.substring(line.indexOf(words[2], words[0].length() + words[1].length() + 1)) : "";
        switch (words[0].toLowerCase()) {
            case "join":
                if (words.length < 2) break;
                join(words[1], words.length > 2 ? words[2] : "127.0.0.1");
                return;
            case "quit":
                if (online(words) != null) disconnect(online(words), ChatColor.YELLOW + online(words).getName() + " left the game");
                return;
            case "as":
                if (online(words) != null && !rest.isEmpty()) dispatchCommand(online(words), rest.startsWith("/") ? rest.substring(1) : rest);
                return;
            case "use":
                if (online(words) == null) return;
                ItemStack held = online(words).getItemInHand();
                pluginManager.callEvent(new PlayerInteractEvent(online(words), Action.RIGHT_CLICK_AIR, held.getType() == org.bukkit.Material.AIR ? null : held));
                return;
            case "click":
                if (online(words) == null || words.length < 3 || !words[2].matches("\\d+")) break;
                pluginManager.callEvent(new InventoryClickEvent(online(words).getOpenInventory(), Integer.parseInt(words[2])));
                return;
            case "inventory":
                if (online(words) != null) printInventory(online(words));
                return;
            default:
                dispatchCommand(console, line.startsWith("/") ? line.substring(1) : line);
                return;
        }
        System.out.println("Usage: join <name> [ip] | quit <name> | as <name> <command> | use <name> | click <name> <slot> | inventory <name> | wait <seconds> | stop");
    }

    private CraftPlayer online(String[] words) {
        CraftPlayer p = words.length < 2 ? null : (CraftPlayer) getPlayerExact(words[1]);
        if (p == null) System.out.println("No player " + (words.length < 2 ? "" : words[1] + " ") + "is online");
        return p;
    }

    private void printInventory(Player p) {
        System.out.println(p.getName() + "'s inventory:");
        ItemStack[] items = p.getInventory().getContents();
        boolean empty = true;
        for (int i = 0; i < items.length; i++) {
            if (items[i] == null) continue;
            empty = false;
            String name = items[i].hasItemMeta() && items[i].getItemMeta().hasDisplayName() ? " \"" + ChatColor.stripColor(items[i].getItemMeta().getDisplayName()) + "\"" : "";
            System.out.println("  " + i + ": " + items[i].getType() + " x" + items[i].getAmount() + name);
        }
        if (empty) System.out.println("  (empty)");
    }

    /** PlayerLoginEvent; when allowed the player is added at the default world's spawn and PlayerJoinEvent fires. */
    private void join(String name, String ip) {
        if (getPlayerExact(name) != null) {
            System.out.println(name + " is already online");
            return;
        }
        CraftPlayer player = new CraftPlayer(this, name, ip, getWorlds().get(0).getSpawnLocation());
        PlayerLoginEvent login = new PlayerLoginEvent(player, "localhost", player.getAddress().getAddress());
        pluginManager.callEvent(login);
        if (login.getResult() != PlayerLoginEvent.Result.ALLOWED) {
            System.out.println(name + " could not join: " + ChatColor.stripColor(login.getKickMessage()));
            return;
        }
        players.add(player);
        known.put(player.getUniqueId(), name);
        PlayerJoinEvent event = new PlayerJoinEvent(player, ChatColor.YELLOW + name + " joined the game");
        pluginManager.callEvent(event);
        if (event.getJoinMessage() != null) broadcastMessage(event.getJoinMessage());
    }

    /** Fires PlayerQuitEvent and removes the player. */
    public void disconnect(CraftPlayer player, String leaveMessage) {
        PlayerQuitEvent event = new PlayerQuitEvent(player, leaveMessage);
        pluginManager.callEvent(event);
        players.remove(player);
        if (event.getQuitMessage() != null) broadcastMessage(event.getQuitMessage());
    }

    /** Ends the tick loop: plug-ins are disabled, then the server stops; waits unless called on the main thread. */
    public void stop() {
        shutdown();
        if (Thread.currentThread() != mainThread) awaitStop();
    }

    public void awaitStop() {
        try {
            stopped.await();
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }

    public boolean isRunning() { return running; }

    /** Every line printed (stdout and stderr) since the server was made. */
    public List<String> getOutput() {
        synchronized (output) {
            return new ArrayList<>(output);
        }
    }

    public File getFolder() { return folder; }

    public static UUID offlineUuid(String name) { return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)); }

    public boolean isOp(UUID id) { return ops.contains(id); }

    /**
     * Operators are kept in memory only; CraftBukkit saves them to ops.json in the server folder.
     */
    public void setOp(UUID id, boolean op) {
        if (op) ops.add(id);
        else ops.remove(id);
    }

    /**
     * Only players who joined since boot count; CraftBukkit checks for a saved player data file.
     */
    public boolean hasPlayedBefore(UUID id) { return known.containsKey(id); }

    @Override
    public String getName() { return "CraftBukkit"; }

    @Override
    public String getVersion() { return "stand-in (MC: 1.8.8)"; }

    @Override
    public String getBukkitVersion() { return "1.8.8-R0.1-SNAPSHOT"; }

    /**
     * A copy taken now, so later joins and quits do not show in it; CraftBukkit returns an
     * unmodifiable live view of its player list.
     */
    @Override
    public Collection<? extends Player> getOnlinePlayers() { return Collections.unmodifiableList(new ArrayList<>(players)); }

    /** The exact name (any case) first, else the shortest name starting with it. */
    @Override
    public Player getPlayer(String name) {
        Player found = getPlayerExact(name);
        if (found != null) return found;
        String prefix = name.toLowerCase();
        for (Player p : players)
            if (p.getName().toLowerCase().startsWith(prefix) && (found == null || p.getName().length() < found.getName().length())) found = p;
        return found;
    }

    @Override
    public Player getPlayerExact(String name) {
        for (Player p : players) if (p.getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    @Override
    public Player getPlayer(UUID id) {
        for (Player p : players) if (p.getUniqueId().equals(id)) return p;
        return null;
    }

    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        Player online = getPlayerExact(name);
        // A player who is not online gets a new CraftOfflinePlayer with the offline-mode UUID on
        // every call; CraftBukkit caches offline players and, in online mode, looks the UUID up
        // from the profile.
        return online != null ? online : new CraftOfflinePlayer(this, name, offlineUuid(name));
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        Player online = getPlayer(id);
        return online != null ? online : new CraftOfflinePlayer(this, known.get(id), id);
    }

    /** To every player and the console; returns the number of players. */
    @Override
    public int broadcastMessage(String message) {
        // Sent to every player without a permission check, and the count leaves the console out;
        // CraftBukkit sends only to senders with bukkit.broadcast.user and counts every recipient,
        // the console included.
        for (Player p : players) p.sendMessage(message);
        console.sendMessage(message);
        return players.size();
    }

    @Override
    public PluginManager getPluginManager() { return pluginManager; }

    @Override
    public BukkitScheduler getScheduler() { return scheduler; }

    @Override
    public Messenger getMessenger() { return messenger; }

    private List<CraftWorld> getWorldsSnapshot() {
        synchronized (worlds) {
            return new ArrayList<>(worlds.values());
        }
    }

    @Override
    public List<World> getWorlds() { return new ArrayList<>(getWorldsSnapshot()); }

    @Override
    public World getWorld(String name) { return worlds.get(name.toLowerCase()); }

    @Override
    public World getWorld(UUID uid) {
        for (CraftWorld w : getWorldsSnapshot()) if (w.getUID().equals(uid)) return w;
        return null;
    }

    /** The loaded world of that name, or a new one in the server folder. */
    @Override
    public World createWorld(WorldCreator creator) {
        World existing = getWorld(creator.name());
        if (existing != null) return existing;
        // No WorldInitEvent or WorldLoadEvent is called for the new world, while CraftBukkit calls
        // both.
        CraftWorld world = new CraftWorld(creator.name(), new File(getWorldContainer(), creator.name()), creator.generator(), creator.seed());
        worlds.put(creator.name().toLowerCase(), world);
        return world;
    }

    @Override
    public boolean unloadWorld(String name, boolean save) { return unloadWorld(getWorld(name), save); }

    /** The default world and worlds with players in them stay. */
    @Override
    public boolean unloadWorld(World world, boolean save) {
        // No WorldUnloadEvent is called here, so no plug-in can cancel the unload as it can in
        // CraftBukkit.
        if (world == null || world == getWorlds().get(0) || !world.getPlayers().isEmpty()) return false;
        if (save) world.save();
        return worlds.remove(world.getName().toLowerCase()) != null;
    }

    @Override
    public File getWorldContainer() { return folder; }

    /** Asks the main thread to stop after its current work. */
    @Override
    public void shutdown() { running = false; }

    @Override
    public ConsoleCommandSender getConsoleSender() { return console; }

    /** Unknown commands and failing ones are reported to the sender. */
    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        try {
            if (commandMap.dispatch(sender, commandLine)) return true;
        } catch (CommandException ex) {
            sender.sendMessage(ChatColor.RED + "An internal error occurred while attempting to perform this command");
            ex.printStackTrace(System.out);
            return false;
        }
        sender.sendMessage("Unknown command. Type \"/help\" for help.");
        return false;
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        Command command = commandMap.getCommand(name);
        return command instanceof PluginCommand ? (PluginCommand) command : null;
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size) { return createInventory(owner, size, "Chest"); }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        if (size % 9 != 0) throw new IllegalArgumentException("Chests must have a size that is a multiple of 9!");
        return new CraftInventory(owner, size, title);
    }

    @Override
    public ItemFactory getItemFactory() { return CraftItemFactory.instance(); }

    @Override
    public ScoreboardManager getScoreboardManager() { return scoreboardManager; }

    @Override
    public Logger getLogger() { return logger; }

    /** Passes bytes on and keeps each finished line in the output list. */
    private final class Tee extends OutputStream {
        private final PrintStream target;
        private final ByteArrayOutputStream line = new ByteArrayOutputStream();

        Tee(PrintStream target) { this.target = target; }

        @Override
        public synchronized void write(int b) { write(new byte[] {(byte) b}, 0, 1); }

        @Override
        public synchronized void write(byte[] b, int off, int len) {
            target.write(b, off, len);
            for (int i = off; i < off + len; i++) {
                if (b[i] != '\n') {
                    line.write(b[i]);
                    continue;
                }
                output.add(line.toString(StandardCharsets.UTF_8).replace("\r", ""));
                line.reset();
            }
        }

        @Override
        public void flush() { target.flush(); }
    }
}
