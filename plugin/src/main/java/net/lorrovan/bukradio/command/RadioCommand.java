/*
 * Handles /br. onCommand picks a handler from the argument count and the first word, matched
 * case-insensitively against aliases: version, reload or give. Any input it doesn't recognise
 * falls through to the help text. Reload re-reads config.yml before the RadioLoader rebuilds
 * settings and stations. Giving a radio resolves the target either from the argument or from the
 * sender.
 */
package net.lorrovan.bukradio.command;

import net.lorrovan.bukradio.BukRadio;
import net.lorrovan.bukradio.item.RadioItems;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.PluginDescriptionFile;

/**
 * Command handler for the plugin '/br'
 */
public class RadioCommand implements CommandExecutor {

    //Essentials
    private BukRadio plugin;

    /**
     * Assumes "br" is declared in plugin.yml, because getCommand returns null for an undeclared
     * command.
     */
    public RadioCommand(BukRadio plugin) {
        this.plugin = plugin;
        plugin.getCommand("br").setExecutor(this);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // getName is the declared command name, so this also matches when the command is run
        // through an alias.
        if (command.getName().equalsIgnoreCase("br")){
            // For example, "/br v" calls sendVersion and "/br give Steve" calls giveRadio with
            // "Steve". A bare "/br give" has only one argument, so it falls through to the help
            // text.
            if (args.length == 1){
                if (args[0].equalsIgnoreCase("version") || args[0].equalsIgnoreCase("versiondump") || args[0].equalsIgnoreCase("v") || args[0].equalsIgnoreCase("vd")){
                    return sendVersion(sender);
                } else if (args[0].equalsIgnoreCase("reload") || args[0].equalsIgnoreCase("r")){
                    return reloadPlugin(sender);
                } else if (args[0].equalsIgnoreCase("get") || args[0].equalsIgnoreCase("radio")){
                    return giveRadio(sender, null);
                }
            } else if (args.length == 2){
                if (args[0].equalsIgnoreCase("give")){
                    return giveRadio(sender, args[1]);
                }
            }
            sendHelp(sender);
        }
        // Returning true tells Bukkit the command was handled, so the plugin.yml usage line is
        // never printed, even on bad input.
        return true;
    }

    private boolean sendHelp(CommandSender sender){
        sender.sendMessage(ChatColor.GREEN + "" + ChatColor.BOLD + "---" + ChatColor.GOLD + " BukRadio Commands " + ChatColor.GREEN + "" + ChatColor.BOLD + "---");
        sender.sendMessage(ChatColor.WHITE + "► " + ChatColor.GOLD + "/br version|versiondump|v|vd" + ChatColor.GRAY + " (Display the info about this plugin)");
        sender.sendMessage(ChatColor.WHITE + "► " + ChatColor.GOLD + "/br give <player>" + ChatColor.GRAY + " (Give #player a BukRadio)");
        sender.sendMessage(ChatColor.WHITE + "► " + ChatColor.GOLD + "/br get|radio" + ChatColor.GRAY + " (Get a BukRadio)");
        sender.sendMessage(ChatColor.WHITE + "► " + ChatColor.GOLD + "/br reload" + ChatColor.GRAY + " (Reloads plugin configuration)");
        sender.sendMessage(ChatColor.WHITE + "► " + ChatColor.GOLD + "<> = required, | = or, # = variable");
        return true;
    }

    private boolean setProductKey(CommandSender sender, String key){
        plugin.getConfig().set("product-key", key);
        plugin.saveConfig();
        sender.sendMessage(RadioItems.prefix() + "Set the product key as: " + key);
        sender.sendMessage(RadioItems.prefix() + "The server must be restarted for this to take effect!");
        return true;
    }

    private boolean sendVersion(CommandSender sender){
        PluginDescriptionFile desc = plugin.getDescription();
        // Uses the first author listed in plugin.yml, so the description must list at least one
        // author, or get(0) fails.
        sender.sendMessage(RadioItems.prefix() + "BukRadio v" + desc.getVersion() + " by " + desc.getAuthors().get(0) +  " (" + desc.getWebsite() + ")");
        return true;
    }

    private boolean reloadPlugin(CommandSender sender){
        // reloadConfig runs first so that loadSettings, which fetches getConfig again, sees the
        // freshly read file instead of the old object.
        plugin.reloadConfig();
        PluginDescriptionFile desc = plugin.getDescription();
        sender.sendMessage(RadioItems.prefix() + "Reloading BukRadio v" + desc.getVersion());
        sender.sendMessage(RadioItems.prefix() + "Author: " + ChatColor.BLUE + desc.getAuthors().get(0));
        sender.sendMessage(RadioItems.prefix() + "Website: " + ChatColor.YELLOW + desc.getWebsite());
        // Stops and clears the current stations, then rebuilds them from the songs directory.
        plugin.getRadioLoader().reload();
        return true;
    }

    /**
     * A null who means "give it to the sender". When the console sends it, who stays null and the
     * not-a-player message is sent.
     */
    private boolean giveRadio(CommandSender sender, String who){
        if (who == null){
            if (sender instanceof Player){
                Player p = (Player) sender;
                if (p != null){
                    who = p.getName();
                }
            }
        }

        if (who != null){
            // Looks up an online player by the given name. A null result means nobody matched, and
            // the sender is told the player is not online.
            Player giveTo = Bukkit.getPlayer(who);
            if (giveTo != null){
                PlayerInventory inv = giveTo.getInventory();
                // A player who already holds a radio gets nothing, and neither side receives a
                // message.
                if (!inv.containsAtLeast(RadioItems.getRadioItem(), 1)){
                    inv.addItem(RadioItems.getRadioItem());
                    giveTo.updateInventory();
                    sender.sendMessage(RadioItems.prefix() + "Added a BukRadio to " + who + "'s inventory!");
                    giveTo.sendMessage(RadioItems.prefix() + "A BukRadio has appeared in your inventory!");
                }
            } else {
                sender.sendMessage(RadioItems.prefix() + ChatColor.RED + who + " is not online!");
            }
        } else { //Sender unspecified and is not a Player
            sender.sendMessage(RadioItems.prefix() + ChatColor.RED + "Unable to give you a radio, as you are not a player!");
        }
        return true;
    }


}
