package net.lorrovan.bukradio.listener;

import java.util.List;

import net.lorrovan.bukradio.BukRadio;
import net.lorrovan.bukradio.station.RadioStation;
import net.lorrovan.bukradio.station.StationRegistry;
import net.lorrovan.bukradio.user.RadioUser;
import net.lorrovan.bukradio.user.UserRegistry;
import net.lorrovan.bukradio.util.RadioItems;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class RadioListener implements Listener {

    private BukRadio plugin;

    public RadioListener(BukRadio plugin) {
        this.plugin = plugin;
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        Player p = event.getPlayer();
        if (event.getAction().equals(Action.RIGHT_CLICK_AIR) || event.getAction().equals(Action.RIGHT_CLICK_BLOCK)) {
            ItemStack is = p.getItemInHand();
            // Only a jukebox whose display name matches the menu item's, ignoring case, opens the
            // menu. The name is read from a freshly built menu item each time.
            if (is.getType() == Material.JUKEBOX && is.hasItemMeta() && is.getItemMeta().hasDisplayName() && is.getItemMeta().getDisplayName().equalsIgnoreCase(RadioItems.createMenuItem().getItemMeta().getDisplayName())) {
                Inventory chest = event.getPlayer().getServer().createInventory(null, 9, "Radio Stations");
                StationRegistry radioHandler = StationRegistry.getInstance();
                int index = 0;
                // With no stations the menu is not opened at all.
                if(radioHandler.getStations().keySet().size() <= 0 ) {
                    p.sendMessage(RadioItems.getHeader() + ChatColor.RED +"Sorry, there are no stations currently playing! Please check back another time.");
                    return;
                }
                // Stations fill slots from 0 in the map's iteration order. Each item's index is
                // also passed to createStationItem.
                for(String stationName : radioHandler.getStations().keySet()) {
                    chest.setItem(index, RadioItems.createStationItem(stationName, index));
                    index++;
                }
                // Slot 8 is written after the station loop, so it always ends up holding the mute
                // item.
                chest.setItem(8, RadioItems.createMuteItem());
                p.openInventory(chest);
            }
        }
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        Player p = (Player) event.getWhoClicked();
        // The menu is recognised only by its title, ignoring case. Every click in it ends
        // cancelled, so items cannot be taken out.
        if(event.getInventory().getTitle().equalsIgnoreCase("Radio Stations")) {
            if(event.getCurrentItem() == null || event.getCurrentItem().getType() == Material.AIR) {
                event.setCancelled(true);
                return;
            }
            ItemStack item = event.getCurrentItem();
            // Matching uses contains, so colour codes or other text around "Toggle Mute" still
            // match.
            if(item.hasItemMeta() && item.getItemMeta().hasDisplayName() && item.getItemMeta().getDisplayName().contains("Toggle Mute")) {
                RadioUser user = UserRegistry.getInstance().getUser(p.getName());
                if(user != null) {
                    if (user.isListening()) {
                        p.sendMessage(RadioItems.getHeader() + ChatColor.BLUE + "You have toggled BukRadio " + ChatColor.RED + ChatColor.UNDERLINE + "OFF" + ChatColor.RESET + ChatColor.BLUE + ".");
                        // An empty station string means the user has no station, so there is no
                        // player to detach from.
                        if(!user.getStation().equalsIgnoreCase("")) {
                            RadioStation station = StationRegistry.getInstance().getStations().get(user.getStation().toLowerCase());
                            if(station != null) {
                                station.removeListener(p);
                            }
                        }
                        // The flag is set after removeListener, which also sets it false. This
                        // holds even when no station was found.
                        user.setListening(false);
                    } else {
                        p.sendMessage(RadioItems.getHeader() + ChatColor.BLUE + "You have toggled BukRadio " + ChatColor.GREEN + ChatColor.UNDERLINE + "ON" + ChatColor.RESET + ChatColor.BLUE + ".");
                        if(!user.getStation().equalsIgnoreCase("")) {
                            RadioStation station = StationRegistry.getInstance().getStations().get(user.getStation().toLowerCase());
                            if(station != null) {
                                station.addListener(p);
                            }
                        }
                        user.setListening(true);
                    }
                }
                event.setCancelled(true);
                return;
            }
            // the station name is the second word of the item's "Genre: " lore line
            String station = "";
            List<String> lore = event.getCurrentItem().getItemMeta().getLore();
            if(lore != null) {
                for(String line : lore) {
                    if(line.contains("Genre: ")) {
                        // For example, "Genre: Jazz" splits on single spaces into ["Genre:",
                        // "Jazz"], giving "Jazz".
                        String[] parts = line.split(" ");
                        station = parts[1];
                        break;
                    }
                }
            }

            RadioUser corePlayer = UserRegistry.getInstance().getUser(p.getName());
            if(corePlayer != null) {
                // When no Genre line was found, station stays "". That equals the station of a
                // user who has none.
                if (corePlayer.getStation().equalsIgnoreCase(station)) {
                    p.sendMessage(RadioItems.getHeader() + ChatColor.RED + "You are already listening to this station!");
                    event.setCancelled(true);
                    return;
                }
                // Registry keys are looked up in lower case. The names are also trimmed before
                // lookup.
                RadioStation oldStation = StationRegistry.getInstance().getStations().get(corePlayer.getStation().toLowerCase().trim());
                RadioStation newStation = StationRegistry.getInstance().getStations().get(station.toLowerCase().trim());
                // Removing first matters: removeListener clears the user's station and listening
                // flag, and addListener then sets them to the new station.
                if(oldStation != null) {
                    oldStation.removeListener(p);
                }
                if(newStation != null) {
                    newStation.addListener(p);
                    // addListener has just stored the new station name on the user, so this
                    // already reports the new station.
                    p.sendMessage(RadioItems.getHeader() + ChatColor.LIGHT_PURPLE + "You are now listening to " + corePlayer.getStation() + ".");
                    // getCurrentSong is null while the station has no song player. The title call
                    // relies on a song being present.
                    RadioStation cr = StationRegistry.getInstance().getStations().get(corePlayer.getStation().toLowerCase());
                    if(cr != null) {
                        p.sendMessage(RadioItems.getHeader() + ChatColor.AQUA + "Currently playing " + cr.getCurrentSong().getTitle() + ".");
                    }
                    // Volume 10, pitch 2.
                    p.playSound(p.getLocation(), Sound.CHICKEN_EGG_POP, 10, 2);
                }
            }

            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player p = event.getPlayer();
        // The user is keyed by the name read from the online player at join.
        RadioUser user = new RadioUser(p.getUniqueId());
        UserRegistry.getInstance().addUser(user);
        if(plugin.getSettings().isJoinItemEnabled()) {
            PlayerInventory inven = p.getInventory();
            // The menu item is only given if the inventory doesn't already hold one.
            if (!inven.containsAtLeast(RadioItems.createMenuItem(), 1)) {
                inven.addItem(RadioItems.createMenuItem());
                p.updateInventory();
            }
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event){
        // Quit and kick both drop the user. Removing a name that isn't registered does nothing.
        removeUser(event.getPlayer());
    }

    @EventHandler
    public void onPlayerKick(PlayerKickEvent event){
        removeUser(event.getPlayer());
    }

    private void removeUser(Player p) {
        UserRegistry.getInstance().removeUser(p.getName());
    }



}
