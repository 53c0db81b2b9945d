/*
 * Sends a private message from one player to another. The command has six aliases and runs only
 * for player senders, through handlePlayer. It resolves the sender's CorePlayer, the target Player
 * from args[0] and the target's CorePlayer. A missing target or a message to oneself gets a red
 * notice and a bass note. The remaining arguments are joined and shown to both players in rank
 * colours. Finally each player's previous name is set to the other's, which is what ReplyCommand
 * reads to choose a reply target.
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
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class MsgCommand extends CoreCommand {

    public MsgCommand(Plugin plugin) {
        super("msg", plugin);
        setAliases(Arrays.asList("t", "m", "message", "whisper", "psst", "tell"));
        setDescription("Message a player on the server.");
        setUsage("/msg <player> <message>");
        setRequiresMinArgs(true);
        setMinArgs(2);
        setLimitedArgs(false);
        setSupportsConsole(false);
        setSupportsPlayers(true);
        setAllowsOpOverride(false);
    }

    @Override
    public CommandResult handlePlayer(Player player, String[] args) {
        // The sender's CorePlayer supplies the rank colour and username. Without one, the failure
        // is only logged to the console and the player gets no message.
        CorePlayer playerObj = PlayerRegistry.getInstance().getPlayer(player.getName());
        if (playerObj == null) {
            ConsoleLogger.error("Nexus-Commons", "An error occurred during the dispatch of the /msg command!");
            ConsoleLogger.warn("Nexus-Commons", "Player: " + player + " couldn't be matched to a CorePlayer (no CorePlayer has the same name)!");
            return CommandResult.CUSTOM;
        }
        int msgLength = 0;
        Player target = null;
        // Bukkit.getPlayer(String) can match a name prefix, and no exact-name check follows. A
        // partial name therefore addresses whichever player it matches.
        target = Bukkit.getPlayer(args[0]);
        // msgLength counts the leading arguments taken up by the target name. At 1, the message
        // text starts at args[1].
        msgLength++;
        if (target == null) {
            player.sendMessage(PluginUtils.getPrefix() + ChatColor.RED + args[0] + " is not present on the server.");
            player.playSound(player.getLocation(), Sound.NOTE_BASS, 1F, 1F);
            return CommandResult.CUSTOM;
        }
        // The names are compared ignoring case, so "/msg STEVE hi" sent by Steve is refused as a
        // message to oneself.
        if (target.getName().equalsIgnoreCase(player.getName())) {
            player.sendMessage(PluginUtils.getPrefix() + ChatColor.RED + "You want to message yourself?!?! Madness!!");
            player.playSound(player.getLocation(), Sound.NOTE_BASS, 1F, 1F);
            return CommandResult.CUSTOM;
        }
        // The target's CorePlayer is needed for its rank colour; without one the target is treated
        // as absent.
        CorePlayer targetObj = PlayerRegistry.getInstance().getPlayer(target.getName());
        if (targetObj == null) {
            player.sendMessage(PluginUtils.getPrefix() + ChatColor.RED + args[0] + " is not present on the server.");
            player.playSound(player.getLocation(), Sound.NOTE_BASS, 1F, 1F);
            return CommandResult.CUSTOM;
        }
        StringBuilder msg = new StringBuilder();
        // For "/msg Alex see you soon", arguments 1 to 3 are joined into "see you soon".
        for (int i = msgLength; i < args.length; i++) {
            msg.append(args[i] + " ");
        }
        // The sender sees "You -» Alex : text" and the target sees "SenderName -» You : text".
        // Each side's name is drawn in its own rank colour.
        player.sendMessage(playerObj.getRank().getColor() + "You" + ChatColor.WHITE + " -\u00BB " + targetObj.getRank().getColor() + target.getName() + ChatColor.WHITE + " : " + ChatColor.ITALIC + msg.toString().trim());
        target.sendMessage(playerObj.getRank().getColor() + playerObj.getUsername() + ChatColor.WHITE + " -\u00BB " + targetObj.getRank().getColor() + "You" + ChatColor.WHITE + " : " + ChatColor.ITALIC + msg.toString().trim());
        // Both previous names are set, so either player can answer with /reply.
        targetObj.setPreviousName(player.getName());
        playerObj.setPreviousName(target.getName());
        return CommandResult.SUCCESS;
    }
}
