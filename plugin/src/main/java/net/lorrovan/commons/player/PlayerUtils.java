package net.lorrovan.commons.player;

import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;

import net.lorrovan.database.DatabaseManager;
import net.lorrovan.commons.player.helpers.Logger;
import net.lorrovan.commons.player.helpers.UuidFetcher;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

/**
 * Static helpers for UUID lookup, player visibility, resetting, proxy transfer and freezing.
 * Methods that touch players or call Bukkit are written for use on the server thread.
 */
public class PlayerUtils {

    /**
     * Gets a UUID based on the given account name.
     * Will follow the formula included in the method to lookup the UUID. If no UUID has been found then null will be returned.
     *
     * @param name Account name
     * @return UUID for the given account.
     */
   public static UUID getUuid(String name) {
        // Lookup order is cheapest first: online player, then the database, then a blocking HTTP
        // call to Mojang. The first non-null result wins.
        Player player = Bukkit.getPlayer(name);
        if(player != null) {return player.getUniqueId();}

        UUID uuid = DatabaseManager.getInstance().getUuidByName(name);
        if(uuid != null) {return uuid;}

        uuid = fetchUuidFromMojang(name);
        if(uuid != null) {return uuid;}

        return null;
    }

    /**
     * Easily fetch a multiple UUID from Mojang based on a list of names.
     * This will be done by using the class {@link UuidFetcher}.
     *
     * @param names List of names to fetch the UUID from
     * @return Map with the <String, UUID> as Name - UUID, or null if the lookup failed
     */
    public static Map<String, UUID> fetchUuids(List<String> names) {
        // fetch() may throw checked exceptions undeclared, so the catch is on Exception. Failures
        // are logged and yield null rather than an empty map.
        UuidFetcher fetcher = new UuidFetcher(names);

        Map<String, UUID> response = null;
        try {
            response = fetcher.fetch();
        } catch (Exception e) {
            Logger.logError("Lorrovan-Commons", "Exception while running UUIDFetcher");
            e.printStackTrace();
        }

        return response;
    }

    /**
     * Easily fetch a single UUID from Mojang based on an name.
     * This will be done by using the class {@link UuidFetcher}.
     *
     * @param name Name to fetch the UUID for
     * @return Returns the UUID of the accounts if it is found, if not it will return null.
     */
    public static UUID fetchUuidFromMojang(String name) {
        UuidFetcher fetcher = new UuidFetcher(Arrays.asList(name));

        Map<String, UUID> response = null;
        try {
            response = fetcher.fetch();
        } catch (Exception e) {
            Logger.logError("Lorrovan-Commons", "Exception while running UUIDFetcher");
            e.printStackTrace();
        }
        // Response keys are the names as returned in each profile, whose case may differ from the
        // name asked for, so the one profile is taken whatever its key. Unknown names are absent.
        if(response == null || response.isEmpty()) {return null;}

        return response.values().iterator().next();
    }

    /**
     * Keeps the first 10 characters and appends the shuffled characters at positions 10 and 11.
     *
     * @param uuid UUID to shuffle
     * @return Edited UUID, since not everything is shuffled
     */
    public static String shuffleTail(String uuid) {
        // The input must be at least 13 characters or substring throws. The loop takes only
        // indices 10 and 11, so the result is always 12 characters, e.g. "0123456789ABC" gives
        // "0123456789AB" or "0123456789BA".
        String head = uuid.substring(0, 10);
        String tail = uuid.substring(10, 13);

        ArrayList<String> chars = new ArrayList<String>();
        for(int index = 0; index < tail.length() - 1; index++) {
            chars.add(tail.substring(index, index + 1));
        }
        Collections.shuffle(chars);

        String shuffled = head;
        for(String c : chars) {shuffled += c;}

        return shuffled;
    }

    /*
     *
     * Visibility between players
     * (hide & show)
     *
     */

    /**
     * Enables seeing of all players from all players.
     */
    public static void showAllPlayers() {
        for(Player to : Bukkit.getOnlinePlayers()) {
            for(Player from : Bukkit.getOnlinePlayers()) {
                // Every visibility method skips pairs whose names match ignoring case, so a player
                // is never shown or hidden to itself.
                if(from.getName().equalsIgnoreCase(to.getName())) {
                    continue;
                }
                to.showPlayer(from);
            }
        }
    }

    /**
     * Will enable seeing of players between the two given player lists.
     *
     * @param list1 List with players that should be able to see all players in {@code list2}
     * @param list2 List with players to be shown to all players in {@code list1}
     */
    public static void showPlayers(Collection<Player> list1, Collection<Player> list2) {
        for(Player to : list1) {
            for(Player from : list2) {
                if(from.getName().equalsIgnoreCase(to.getName())) {
                    continue;
                }
                to.showPlayer(from);
            }
        }
    }

    /**
     * Makes each given player visible to every online player.
     */
    public static void showPlayersTo(Player... players) {
        for(Player to : Bukkit.getOnlinePlayers()) {
            for(Player from : players) {
                if(from.getName().equalsIgnoreCase(to.getName())) {
                    continue;
                }
                to.showPlayer(from);
            }
        }
    }

    /**
     * Shows a single player to all players of the server.
     *
     * @param player Player to become visible
     */
    public static void showToAllPlayers(Player player) {
        for(Player to : Bukkit.getOnlinePlayers()) {
            if(player.getName().equalsIgnoreCase(to.getName())) {
                continue;
            }
            to.showPlayer(player);
        }
    }

    /**
     * Hide all players from other players.
     */
    public static void hideAllPlayers() {
        for(Player to : Bukkit.getOnlinePlayers()) {
            for(Player from : Bukkit.getOnlinePlayers()) {
                if(from.getName().equalsIgnoreCase(to.getName())) {
                    continue;
                }
                to.hidePlayer(from);
            }
        }
    }

    /**
     * Will enable hiding of players between the two given player lists.
     *
     * @param list1 List with players that should no longer see the players in {@code list2}
     * @param list2 List with players to be hidden from all players in {@code list1}
     */
    public static void hidePlayers(Collection<Player> list1, Collection<Player> list2) {
        for(Player to : list1) {
            for(Player from : list2) {
                if(from.getName().equalsIgnoreCase(to.getName())) {
                    continue;
                }
                to.hidePlayer(from);
            }
        }
    }

    /**
     * Hides each given player from every online player.
     */
    public static void hidePlayersFrom(Player... players) {
        for(Player to : Bukkit.getOnlinePlayers()) {
            for(Player from : players) {
                if(from.getName().equalsIgnoreCase(to.getName())) {
                    continue;
                }
                to.hidePlayer(from);
            }
        }
    }

    /**
     * Hides a single player from all the players on the given server.
     *
     * @param player Player to be hidden.
     */
    public static void hideFromAllPlayers(Player player) {
        for(Player to : Bukkit.getOnlinePlayers()) {
            if(player.getName().equalsIgnoreCase(to.getName())) {
                continue;
            }
            to.hidePlayer(player);
        }
    }

    /*
     *
     * Resetting the player
     * to a normal state
     *
     */

    public static void resetPlayer(Player player) {
        // A null game mode leaves the current one unchanged.
        resetPlayer(player, null, false);
    }

    public static void resetPlayer(Player player, boolean allowFlight) {
        resetPlayer(player, null, allowFlight);
    }

    public static void resetPlayer(Player player, GameMode gameMode, boolean allowFlight) {
        // Skipped when null, so callers can reset everything else without changing the mode.
        if(gameMode != null) {
            player.setGameMode(gameMode);
        }

        clearInventoryAndArmor(player);
        player.setLevel(0);
        player.setExp(0);
        // Max health is set before health so that 20 is always within range.
        player.setMaxHealth(20);
        player.setHealth(20);
        player.setFireTicks(0);
        player.setFoodLevel(20);
        player.setSaturation(20);
        player.setExhaustion(0);
        player.setLastDamageCause(null);
        player.setFallDistance(0f);
        player.setSneaking(false);
        player.setSprinting(false);
        player.setVelocity(new Vector(0, 0, 0));
        player.setWalkSpeed(0.2f);

        // Allow Flight
        if(allowFlight) {
            // Bukkit rejects setFlying(true) unless flight is allowed, so allowance comes first.
            // When disabling, flying is stopped before the allowance is removed.
            player.setAllowFlight(true);
            player.setFlying(true);
            player.setFlySpeed(0.1f);
        } else {
            player.setFlying(false);
            player.setAllowFlight(false);
        }

        // Potion Effects
        for (PotionEffect effect : player.getActivePotionEffects()) {
            player.removePotionEffect(effect.getType());
        }
    }

    public static void clearInventory(Player player) {
        player.closeInventory();
        player.getInventory().clear();
        player.getInventory().setHeldItemSlot(0);
        player.updateInventory();
    }

    public static void clearInventoryAndArmor(Player player) {
        clearInventory(player);
        // Armor is cleared separately because clearInventory only clears the inventory contents.
        // The second update sends the armor change to the client.
        player.getInventory().setArmorContents(null);
        player.updateInventory();
    }

    /*
     *
     * Send player to server on proxy
     *
     */

    public static void sendToServer(Plugin plugin, Player player, String server) {
        // BungeeCord plugin message: the "Connect" subchannel followed by the target server name.
        // The plugin must have registered the "BungeeCord" outgoing channel.
        ByteArrayDataOutput output = ByteStreams.newDataOutput();
        output.writeUTF("Connect");
        output.writeUTF(server);
        player.sendPluginMessage(plugin, "BungeeCord", output.toByteArray());
    }

    /**
     * Will send all players that are currently online on the server to the new server which is given as a parameter.
     * This will be queued, so that each player will be sent individually.
     *
     * @param plugin Plugin to send the message through
     * @param server Server to send to all players to
     */
    public static void sendAllToServer(Plugin plugin, String server) {
        // Snapshot of who is online now. Players joining later are not sent, and players who leave
        // stay queued.
        Queue<Player> players = new LinkedList<>();
        for(Player all : Bukkit.getOnlinePlayers()) {
            players.add(all);
        }

        // One player per run of the task, so the proxy gets the connect requests spread out rather
        // than all at once.
        new SendQueueTask(plugin, 0.0, 1.0, players, server).schedule();
    }

    /*
     *
     * Freeze
     * (and unfreeze) player
     *
     */

    public static void freezePlayer(Player player) {
        player.setWalkSpeed(0);
        // Duration 1000000 ticks is about 13.9 hours at 20 ticks per second. The effect is removed
        // by unfreezePlayer.
        player.addPotionEffect(new PotionEffect(PotionEffectType.JUMP, 1000000, 128, true));
        // Food level 3 is below the level needed to sprint.
        player.setFoodLevel(3);
    }

    public static void unfreezePlayer(Player player) {
        // 0.2 is the Bukkit default walk speed. Any jump effect is removed, not only the one
        // freezePlayer added.
        player.setWalkSpeed(0.2f);
        player.removePotionEffect(PotionEffectType.JUMP);
        player.setFoodLevel(20);
    }
}
