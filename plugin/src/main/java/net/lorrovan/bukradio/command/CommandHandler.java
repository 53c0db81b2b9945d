/*
 * Handles the /br command: the constructor registers this object as the executor for br. onCommand
 * dispatches on the argument count and the first word to private helpers that print help or plugin
 * info, reload the configuration and stations, or hand a radio item to a player. Every path
 * returns true, so Bukkit never falls back to printing the command's usage text. Unknown or
 * malformed input shows the help list instead.
 */
package net.lorrovan.bukradio.command;

import net.lorrovan.bukradio.BukRadio;
import net.lorrovan.bukradio.util.RadioItems;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.PluginDescriptionFile;

public class CommandHandler implements CommandExecutor {

    private BukRadio plugin;

    public CommandHandler(BukRadio plugin) {
        this.plugin = plugin;
        // getCommand finds only commands declared in the plugin description, so br must be listed
        // there for this registration to work.
        plugin.getCommand("br").setExecutor(this);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        String commandName = command.getName();
        // /br
        if (commandName.equalsIgnoreCase("br")) {
            // /br <args>
            if (args.length == 1) {
                // Words are compared ignoring case, so /br V and /br version behave the same.
                if (args[0].equalsIgnoreCase("version") ||
                        args[0].equalsIgnoreCase("versiondump") ||
                        args[0].equalsIgnoreCase("v") ||
                        args[0].equalsIgnoreCase("vd"))
                    {
                    return sendVersion(sender);
                } else if (args[0].equalsIgnoreCase("reload") ||
                        args[0].equalsIgnoreCase("r")) {
                    return reloadPlugin(sender);
                } else if (args[0].equalsIgnoreCase("get") ||
                        args[0].equalsIgnoreCase("radio")) {
                    // Passing null makes giveRadio use the sender's own name.
                    return giveRadio(sender, null);
                }
                // /br <args> <args>
            } else if (args.length == 2) {
                if (args[0].equalsIgnoreCase("give")) {
                    return giveRadio(sender, args[1]);
                }
            }
            // Reached for no arguments, for more than two, and for any unmatched word, including
            // give with no player name.
            sendHelp(sender);
        }
        return true;
    }

    /**
     * Sends the help page.
     */
    private boolean sendHelp(CommandSender sender) {
        sender.sendMessage(ChatColor.GREEN + "" + ChatColor.BOLD + "---" + ChatColor.GOLD + " BukRadio Commands " + ChatColor.GREEN + "" + ChatColor.BOLD + "---");
        sender.sendMessage(ChatColor.WHITE + "► " + ChatColor.GOLD + "/br version|versiondump|v|vd" + ChatColor.GRAY + " (Display the info about this plugin)");
        sender.sendMessage(ChatColor.WHITE + "► " + ChatColor.GOLD + "/br give <player>" + ChatColor.GRAY + " (Give #player a BukRadio)");
        sender.sendMessage(ChatColor.WHITE + "► " + ChatColor.GOLD + "/br get|radio" + ChatColor.GRAY + " (Get a BukRadio)");
        sender.sendMessage(ChatColor.WHITE + "► " + ChatColor.GOLD + "/br reload" + ChatColor.GRAY + " (Reloads plugin configuration)");
        sender.sendMessage(ChatColor.WHITE + "► " + ChatColor.GOLD + "<> = required, | = or, # = variable");
        return true;
    }

    /**
     * Set product key
     */
    private boolean setProductKey(CommandSender sender, String key) {
        // The key is written into the configuration and saved to disk at once.
        plugin.getConfig().set("product-key", key);
        plugin.saveConfig();

        sender.sendMessage(RadioItems.getHeader() + "Set the product key as: " + key);
        sender.sendMessage(RadioItems.getHeader() + "The server must be restarted for this to take effect!");
        return true;
    }

    /**
     * Display the version number and other information about the plugin
     */
    private boolean sendVersion(CommandSender sender) {
        PluginDescriptionFile pdf = plugin.getDescription();
        // Only the first listed author is shown.
        sender.sendMessage(RadioItems.getHeader() + "BukRadio v" + pdf.getVersion() + " by " + pdf.getAuthors().get(0) + " (" + pdf.getWebsite() + ")");
        return true;
    }

    /**
     * Reload the plugin.
     */
    private boolean reloadPlugin(CommandSender sender) {
        // The configuration file is reread from disk first, and the station loader's reload then
        // reruns the settings pass and the station pass.
        plugin.reloadConfig();

        PluginDescriptionFile pdf = plugin.getDescription();
        sender.sendMessage(RadioItems.getHeader() + "Reloading BukRadio v" + pdf.getVersion());
        sender.sendMessage(RadioItems.getHeader() + "Author: " + ChatColor.BLUE + pdf.getAuthors().get(0));
        sender.sendMessage(RadioItems.getHeader() + "Website: " + ChatColor.YELLOW + pdf.getWebsite());

        plugin.getRadioLoader().reload();
        return true;
    }

    /**
     * Give a BukRadio item to the player.
     */
    private boolean giveRadio(CommandSender sender, String targetName) {
        // With no name given, a player sender targets themselves, while a console sender keeps a
        // null name and ends in the error message at the bottom.
        if (targetName == null && sender instanceof Player) {
            Player p = (Player) sender;
            if (p != null) {
                targetName = p.getName();
            }
        }

        if (targetName != null) {
            // Only online players are found, so an offline name leads to the not-online message.
            Player target = Bukkit.getPlayer(targetName);
            if (target != null) {
                PlayerInventory inven = target.getInventory();
                // A player who already holds at least one matching radio gets nothing, and no
                // message goes to either side.
                if (!inven.containsAtLeast(RadioItems.createMenuItem(), 1)) {
                    inven.addItem(RadioItems.createMenuItem());
                    // updateInventory resends the inventory to the client so the new item shows at
                    // once.
                    target.updateInventory();

                    sender.sendMessage(RadioItems.getHeader() + "Added a BukRadio to " + targetName + "'s inventory!");
                    target.sendMessage(RadioItems.getHeader() + "A BukRadio has appeared in your inventory!");
                }
            } else {
                sender.sendMessage(RadioItems.getHeader() + ChatColor.RED + targetName + " is not online!");
            }
        } else {
            sender.sendMessage(RadioItems.getHeader() + ChatColor.RED + "Unable to give you a radio, as you are not a player!");
        }
        return true;
    }

}
