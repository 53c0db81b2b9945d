/*
 * Builds the Bukkit inventory items for a radio menu: a music disc for each station, a lever that
 * toggles mute, and a jukebox that opens the station list. It also builds a chat prefix string.
 * Each factory creates an ItemStack, reads its ItemMeta, sets a colored display name and two lore
 * lines, then writes the meta back. The class holds no state.
 */
package net.lorrovan.bukradio.util;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.WordUtils;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class RadioItems {

    public static ItemStack createStationItem(String name, int i) {
        ItemStack is;

        // Indexes 0 to 5 map to RECORD_3 through RECORD_8. Any other value, including negative
        // ones, falls through to RECORD_9, so every station after the sixth shows the same disc.
        switch (i) {
            case 0:
                is = new ItemStack(Material.RECORD_3);
                break;
            case 1:
                is = new ItemStack(Material.RECORD_4);
                break;

            case 2:
                is = new ItemStack(Material.RECORD_5);
                break;

            case 3:
                is = new ItemStack(Material.RECORD_6);
                break;

            case 4:
                is = new ItemStack(Material.RECORD_7);
                break;

            case 5:
                is = new ItemStack(Material.RECORD_8);
                break;

            default:
                is = new ItemStack(Material.RECORD_9);
        }

        ItemMeta im = is.getItemMeta();

        // The name uses a one-based number, so i = 2 gives "Station 3". The genre appears only in
        // the lore.
        im.setDisplayName(ChatColor.BLUE + "Station " + (i + 1));

        List<String> loreList = new ArrayList<>();

        // capitalize upper-cases the first letter of each space-separated word, so "hip hop"
        // becomes "Hip Hop". The next line uses the name as given.
        loreList.add(ChatColor.WHITE + "Genre: " + WordUtils.capitalize(name));
        loreList.add(ChatColor.DARK_RED + "Click on me to listen to the hottest " + name + " songs!");

        im.setLore(loreList);

        // The meta edits reach the stack only through this call, so it must come after them.
        is.setItemMeta(im);

        return is;

    }

    public static ItemStack createMuteItem() {
        ItemStack is = new ItemStack(Material.LEVER, 1);

        ItemMeta im = is.getItemMeta();
        im.setDisplayName(ChatColor.GOLD + "Toggle Mute");
        List<String> loreList = new ArrayList<>();

        loreList.add(ChatColor.WHITE + "Click to mute/unmute the radio.");
        loreList.add(ChatColor.DARK_RED + "DJ Unknown in the House!");

        im.setLore(loreList);

        is.setItemMeta(im);

        return is;
    }

    public static ItemStack createMenuItem() {
        ItemStack is = new ItemStack(Material.JUKEBOX, 1);

        ItemMeta im = is.getItemMeta();
        im.setDisplayName(ChatColor.LIGHT_PURPLE + "BukRadio " + ChatColor.DARK_PURPLE + "(Right-Click)");
        List<String> loreList = new ArrayList<>();

        loreList.add(ChatColor.WHITE + "Listen to some of your favorite BukRadio Stations!");
        loreList.add(ChatColor.YELLOW + "Click on me to view the stations!");

        im.setLore(loreList);

        is.setItemMeta(im);

        return is;
    }

    public static String getHeader() {
        // The header ends with AQUA, so any text appended after it shows in aqua. The empty string
        // makes the first + a string concatenation, since two ChatColor values cannot be added.
        return ChatColor.LIGHT_PURPLE + "" + ChatColor.BOLD + "BukRadio" + ChatColor.RESET + ChatColor.WHITE + " \u2666 " + ChatColor.AQUA;
    }


}
