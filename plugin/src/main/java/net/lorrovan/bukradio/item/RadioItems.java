/*
 * Builds the inventory items and the chat prefix used by the radio menu. Each builder makes a new
 * ItemStack, edits its ItemMeta (a colored display name and two lore lines), then writes the meta
 * back with setItemMeta; without that last step the name and lore would not show. The builders
 * keep no state, so every call returns a separate stack. The short-named methods at the end only
 * delegate to the builders.
 */
package net.lorrovan.bukradio.item;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.WordUtils;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class RadioItems {

    public static ItemStack createStationItem( final String genre, final int stationNo ){
        ItemStack itemStack;
        // The station number picks the disc. For example, stationNo 2 gives RECORD_5, and any
        // number below 0 or above 5 falls to RECORD_9, so stations from 6 up look the same.
        switch( stationNo ){
            case 0:
                itemStack = new ItemStack( Material.RECORD_3 );
                break;
            case 1:
                itemStack = new ItemStack( Material.RECORD_4 );
                break;
            case 2:
                itemStack = new ItemStack( Material.RECORD_5 );
                break;
            case 3:
                itemStack = new ItemStack( Material.RECORD_6 );
                break;
            case 4:
                itemStack = new ItemStack( Material.RECORD_7 );
                break;
            case 5:
                itemStack = new ItemStack( Material.RECORD_8 );
                break;
            default:
                itemStack = new ItemStack( Material.RECORD_9 );
                break;
        }
        ItemMeta itemMeta = itemStack.getItemMeta();
        // The shown number is one-based: stationNo 0 is displayed as "Station 1".
        itemMeta.setDisplayName( ChatColor.BLUE + "Station " + ( stationNo + 1 ) );
        List<String> lore = new ArrayList<>();
        // WordUtils.capitalize upper-cases the first letter of each space-separated word, so "hip
        // hop" becomes "Hip Hop"; the next line uses the genre unchanged.
        lore.add( ChatColor.WHITE + "Genre: " + WordUtils.capitalize( genre ) );
        lore.add( ChatColor.DARK_RED + "Click on me to listen to the hottest " + genre + " songs!" );
        itemMeta.setLore( lore );
        itemStack.setItemMeta( itemMeta );
        return itemStack;
    }

    public static ItemStack createMuteItem(){
        ItemStack itemStack = new ItemStack( Material.LEVER, 1 );
        ItemMeta itemMeta = itemStack.getItemMeta();
        itemMeta.setDisplayName( ChatColor.GOLD + "Toggle Mute" );
        List<String> lore = new ArrayList<>();
        lore.add( ChatColor.WHITE + "Click to mute/unmute the radio." );
        lore.add( ChatColor.DARK_RED + "DJ Unknown in the House!" );
        itemMeta.setLore( lore );
        itemStack.setItemMeta( itemMeta );
        return itemStack;
    }

    public static ItemStack createCoreRadioItem(){
        final ItemStack itemStack = new ItemStack( Material.JUKEBOX, 1 );
        final ItemMeta itemMeta = itemStack.getItemMeta();
        itemMeta.setDisplayName( ChatColor.LIGHT_PURPLE + "Core Radio " + ChatColor.DARK_PURPLE + "(Right-Click)" );
        final List<String> lore = new ArrayList<>();
        lore.add( ChatColor.WHITE + "Listen to some of your favorite Core Stations!" );
        lore.add( ChatColor.YELLOW + "Click on me to view the stations!" );
        itemMeta.setLore( lore );
        itemStack.setItemMeta( itemMeta );
        return itemStack;
    }

    public static String getTitlePrefix(){
        // The empty string makes the expression string concatenation, since two ChatColor values
        // cannot be added directly. The trailing AQUA colors whatever text a caller appends.
        return ChatColor.LIGHT_PURPLE + "" + ChatColor.BOLD + "BukRadio" + ChatColor.RESET + ChatColor.WHITE + " \u2666 " + ChatColor.AQUA;
    }

    // Names the radio classes call, for the builders above.
    public static String prefix(){ return getTitlePrefix(); }
    public static ItemStack getRadioItem(){ return createCoreRadioItem(); }
    public static ItemStack getStationItem( final String genre, final int stationNo ){ return createStationItem( genre, stationNo ); }
    public static ItemStack getToggleMuteItem(){ return createMuteItem(); }

}
