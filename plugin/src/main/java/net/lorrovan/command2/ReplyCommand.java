/*
 * Answers the last conversation partner. It is player-only, with the aliases "r" and "re". The
 * target is whichever player's name is stored as the sender's previous name, which both MsgCommand
 * and this command set. The flow mirrors MsgCommand: check the sender's CorePlayer, the online
 * target and its CorePlayer, join the arguments, show the text to both players in rank colours,
 * then point each player's previous name at the other.
 */
package net.lorrovan.command2;

import java.util.Arrays;

import net.lorrovan.command.CommandResult;
import net.lorrovan.command.CoreCommand;
import net.lorrovan.player.CorePlayer;
import net.lorrovan.player.PlayerRegistry;
import net.lorrovan.gdk.util.PluginUtils;
import net.lorrovan.utility.support.ConsoleLogger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class ReplyCommand extends CoreCommand {

    public ReplyCommand(Plugin plugin) {
        super("reply", plugin);
        setAliases(Arrays.asList("r", "re"));
        setDescription("Reply to the person who last messaged you.");
        setUsage("/reply <message>");
        setRequiresMinArgs(true);
        setMinArgs(1);
        setLimitedArgs(false);
        setSupportsConsole(false);
        setSupportsPlayers(true);
    }

    @Override
    public CommandResult handlePlayer(Player player, String[] args) {
        // This guard repeats the one-argument minimum set in the constructor.
        if (args.length >= 1) {
            CorePlayer playerObj = PlayerRegistry.getInstance().getPlayer(player.getName());
            if (playerObj == null) {
                ConsoleLogger.error("Nexus-Commons", "An error occurred whilst dispatching the command 'reply'.");
                ConsoleLogger.warn("Nexus-Commons", "Could not retrieve CorePlayer corresponding with the name " + player.getName());
                return CommandResult.CUSTOM;
            }
            // msgLength stays 0 because no argument names the target, so every argument is message
            // text.
            int msgLength = 0;
            Player target = null;
            // If the stored player has gone offline, getPlayer returns null and the sender is told
            // there is no one to reply to.
            target = Bukkit.getPlayer(playerObj.getPreviousName());
            if (target == null || target.getName().equalsIgnoreCase(player.getName())) {
                player.sendMessage(PluginUtils.getPrefix() + ChatColor.RED + "You have no one to reply to.");
                return CommandResult.CUSTOM;
            }
            // The target's CorePlayer gives the rank colour; without one the target is reported as
            // not present.
            CorePlayer targetObj = PlayerRegistry.getInstance().getPlayer(target.getName());
            if (targetObj == null) {
                player.sendMessage(PluginUtils.getPrefix() + ChatColor.RED + target.getName() + " is not present on the server.");
                return CommandResult.CUSTOM;
            }
            StringBuilder msg = new StringBuilder();
            // "/r ok thanks" gives the message "ok thanks".
            for (int i = msgLength; i < args.length; i++) {
                msg.append(args[i] + " ");
            }
            player.sendMessage(playerObj.getRank().getColor() + "You" + ChatColor.WHITE + " -\u00BB " + targetObj.getRank().getColor() + target.getName() + ChatColor.WHITE + " : " + ChatColor.ITALIC + msg.toString().trim());
            target.sendMessage(playerObj.getRank().getColor() + playerObj.getUsername() + ChatColor.WHITE + " -\u00BB " + targetObj.getRank().getColor() + "You" + ChatColor.WHITE + " : " + ChatColor.ITALIC + msg.toString().trim());
            // Both previous names are rewritten, so the pair can keep replying to each other. A
            // /msg from a third player replaces the stored name.
            targetObj.setPreviousName(player.getName());
            playerObj.setPreviousName(target.getName());
            return CommandResult.SUCCESS;
        }
        return CommandResult.CUSTOM;
    }
}
