/*
 * Drives the radio menu. Right-clicking with the named jukebox opens a nine-slot "Radio Stations"
 * inventory holding up to eight stations and a mute toggle in the last slot. Clicks in that
 * inventory are cancelled and either toggle listening or move the player to the station named by
 * the "Genre: " line in the clicked item's lore. Station and player state lives in the
 * StationManager and PlayerRegistry singletons, and stations are looked up by lowercased name.
 * Joining registers a PlayerData and may hand out a radio; quitting or being kicked removes it.
 */
package net.lorrovan.bukradio.listener;

import net.lorrovan.bukradio.BukRadio;
import net.lorrovan.bukradio.item.RadioItems;
import net.lorrovan.bukradio.player.PlayerData;
import net.lorrovan.bukradio.player.PlayerRegistry;
import net.lorrovan.bukradio.station.Station;
import net.lorrovan.bukradio.station.StationManager;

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

/**
 * Listens for clicks and other actions related to the Inventory menu.
 */
public class RadioListener implements Listener {

    //Essentials
    private BukRadio plugin;

    public RadioListener(BukRadio plugin){
        this.plugin = plugin;
        // Registers itself on construction, so creating the object is all that is needed.
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event){
        Player p = event.getPlayer();
        // Left clicks are ignored; right-clicking air or a block both open the menu.
        if (event.getAction().equals(Action.RIGHT_CLICK_AIR) || event.getAction().equals(Action.RIGHT_CLICK_BLOCK)){
            ItemStack is = p.getItemInHand();
            // The radio is recognised only by being a jukebox whose display name matches the radio
            // item's name, ignoring case.
            if (is.getType() == Material.JUKEBOX && is.hasItemMeta() && is.getItemMeta().hasDisplayName() && is.getItemMeta().getDisplayName().equalsIgnoreCase(RadioItems.getRadioItem().getItemMeta().getDisplayName())) {
                // onInventoryClick recognises the menu by this exact title, so the two strings
                // must stay the same.
                Inventory inv = event.getPlayer().getServer().createInventory(null, 9, "Radio Stations");

                StationManager sManager = StationManager.getInstance();

                int stationCount = 0;
                // With no stations loaded, the player gets a message and no menu opens.
                if (sManager.getStations().keySet().size() <= 0){
                    p.sendMessage(RadioItems.prefix() + ChatColor.RED + "Sorry, there are no stations currently playing! Please check back another time.");
                    return; //No stations loaded.
                }
                for (String name : sManager.getStations().keySet()) {
                    // Slots 0 to 7 hold stations and slot 8 holds the toggle, so with ten stations
                    // only the first eight in map iteration order appear.
                    if (stationCount == 8) break; // stations past the eighth get no slot
                    inv.setItem(stationCount, RadioItems.getStationItem(name, stationCount));
                    stationCount++;
                }
                inv.setItem(8, RadioItems.getToggleMuteItem());
                p.openInventory(inv);
            }
        }
    }

    @EventHandler
    public void onInventoryClick(final InventoryClickEvent event){
        // Assumes the clicker is a Player.
        final Player pClicker = (Player) event.getWhoClicked();

        // Any inventory with this title, compared case-insensitively, is handled as the radio
        // menu.
        String name = event.getInventory().getTitle();

        if (name.equalsIgnoreCase("Radio Stations")) {

            if (event.getCurrentItem() != null && event.getCurrentItem().getType() != Material.AIR) {

                //Toggle listen
                ItemStack is = event.getCurrentItem();

                // The toggle item is recognised by "Toggle Mute" anywhere in its display name.
                if (is.hasItemMeta() && is.getItemMeta().hasDisplayName() && is.getItemMeta().getDisplayName().contains("Toggle Mute")) {
                    PlayerData pd = PlayerRegistry.getInstance().findPlayer(pClicker.getName());
                    if (pd != null) {
                        if (pd.isListening()) {
                            pClicker.sendMessage(RadioItems.prefix() + ChatColor.BLUE + "You have toggled BukRadio " + ChatColor.RED + ChatColor.UNDERLINE + "OFF" + ChatColor.RESET + ChatColor.BLUE + ".");
                            // An empty station name means no station has been chosen, so toggling
                            // only flips the listening flag.
                            if (!pd.getStationName().equalsIgnoreCase("")) {
                                Station station = StationManager.getInstance().getStations().get(pd.getStationName().toLowerCase());
                                if (station != null) {
                                    station.removeListener(pClicker);
                                    pd.setStationName(station.getName()); // kept, so toggling ON rejoins it
                                }
                            }
                            pd.setListening(false);
                        } else {
                            pClicker.sendMessage(RadioItems.prefix() + ChatColor.BLUE + "You have toggled BukRadio " + ChatColor.GREEN + ChatColor.UNDERLINE + "ON" + ChatColor.RESET + ChatColor.BLUE + ".");
                            // Turning back on rejoins the remembered station if it still exists
                            // after a reload.
                            if (!pd.getStationName().equalsIgnoreCase("")){
                                Station station = StationManager.getInstance().getStations().get(pd.getStationName().toLowerCase());
                                if (station != null){
                                    station.addListener(pClicker);
                                }
                            }
                            pd.setListening(true);
                        }
                    }
                    event.setCancelled(true);
                    return;
                }


                //Get the Genre
                String genreName = "";
                // The genre is all that follows "Genre: " in its lore line, so "Genre: Hip Hop"
                // gives "Hip Hop". An item without lore, such as one in the player's own
                // inventory, names no genre.
                if (is.getItemMeta().hasLore()) {
                    for (String lore : event.getCurrentItem().getItemMeta().getLore()) {
                        if (lore.contains("Genre: ")) {
                            genreName = lore.substring(lore.indexOf("Genre: ") + "Genre: ".length()); //No need to change the case just yet. We can check both with ignore case.
                            break;
                        }
                    }
                }

                PlayerData pd = PlayerRegistry.getInstance().findPlayer(pClicker.getName());

                if (pd != null){
                    // Clicking the station the player already has produces a message and nothing
                    // else.
                    if (pd.getStationName().equalsIgnoreCase(genreName)){
                        pClicker.sendMessage(RadioItems.prefix() + ChatColor.RED + "You are already listening to this station!");
                        event.setCancelled(true);
                        return;
                    }
                    // Keys are lowercased and trimmed to match the station map. from is null when
                    // the player has no current station, so nothing is left.
                    Station from = StationManager.getInstance().getStations().get(pd.getStationName().toLowerCase().trim());
                    Station to = StationManager.getInstance().getStations().get(genreName.toLowerCase().trim());

                    // The player leaves the old station before joining the new one; if the genre
                    // matches no station, the player stays where they are.
                    if (from != null && to != null){
                        from.removeListener(pClicker);
                    }

                    if (to != null){
                        // Joining a station does not change the listening flag; only the toggle
                        // sets it.
                        to.addListener(pClicker);
                        pClicker.sendMessage(RadioItems.prefix() + ChatColor.LIGHT_PURPLE + "You are now listening to " + pd.getStationName() + ".");

                        Station station = StationManager.getInstance().getStations().get(pd.getStationName().toLowerCase());

                        if (station != null){
                            // Reports the title of the song the station is currently playing.
                            pClicker.sendMessage(RadioItems.prefix() + ChatColor.AQUA + "Currently playing " + station.getCurrentSong().getTitle() + ".");
                        }

                        //Jingle
                        pClicker.playSound(pClicker.getLocation(), Sound.CHICKEN_EGG_POP, 10, 2F);

                    }
                }
                // Every click in the menu is cancelled so that no item can be taken out, including
                // clicks whose genre matches no station.
                event.setCancelled(true);
            } else if (event.getCurrentItem() == null || event.getCurrentItem().getType() == Material.AIR){
                // Clicks on empty slots are cancelled as well.
                event.setCancelled(true);
            }
        }

    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event){
        Player player = event.getPlayer();
        //Register Player data
        PlayerData radioPlayer = new PlayerData(player.getUniqueId());
        PlayerRegistry.getInstance().addPlayer(radioPlayer);

        // Controlled by global-settings.radio-on-join, which is true by default.
        if (plugin.getRadioLoader().isRadioOnJoin()) {
            PlayerInventory inv = player.getInventory();
            // Players who already carry a radio don't get another, so rejoining never stacks
            // radios.
            if (!inv.containsAtLeast(RadioItems.getRadioItem(), 1)) {
                inv.addItem(RadioItems.getRadioItem());
                player.updateInventory();
            }
        }

    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event){
        removePlayerData(event.getPlayer());
    }

    @EventHandler
    public void onPlayerKick(PlayerKickEvent event){
        removePlayerData(event.getPlayer());
    }

    /**
     * Removes the player's entry from the registry by name.
     */
    private void removePlayerData(Player player){
        PlayerRegistry.getInstance().removePlayer(player.getName());
    }

    private void removeUser(Player p) {
        PlayerRegistry.getInstance().removePlayer(p.getName());
    }
}
