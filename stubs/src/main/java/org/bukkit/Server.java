// Stand-in for the Bukkit 1.8 API: the server as plug-ins see it.
package org.bukkit;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemFactory;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

/**
 * This stub declares only a part of Bukkit's Server methods and does not extend
 * PluginMessageRecipient, so plug-in code calling any other server method will not compile against
 * it.
 */
public interface Server {
    String getName();

    String getVersion();

    String getBukkitVersion();

    Collection<? extends Player> getOnlinePlayers();

    Player getPlayer(String name);

    Player getPlayerExact(String name);

    Player getPlayer(UUID id);

    OfflinePlayer getOfflinePlayer(String name);

    OfflinePlayer getOfflinePlayer(UUID id);

    int broadcastMessage(String message);

    PluginManager getPluginManager();

    BukkitScheduler getScheduler();

    Messenger getMessenger();

    List<World> getWorlds();

    World getWorld(String name);

    World getWorld(UUID uid);

    World createWorld(WorldCreator creator);

    boolean unloadWorld(String name, boolean save);

    boolean unloadWorld(World world, boolean save);

    File getWorldContainer();

    void shutdown();

    ConsoleCommandSender getConsoleSender();

    boolean dispatchCommand(CommandSender sender, String commandLine);

    PluginCommand getPluginCommand(String name);

    Inventory createInventory(InventoryHolder owner, int size);

    Inventory createInventory(InventoryHolder owner, int size, String title);

    ItemFactory getItemFactory();

    ScoreboardManager getScoreboardManager();

    java.util.logging.Logger getLogger();
}
