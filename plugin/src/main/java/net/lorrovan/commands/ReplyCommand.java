/*
 * Sends a private message to the player named in the sender's stored previous name, in the same
 * two-line format as MessageCommand. It then points both players' previous names at each other so
 * either can keep replying. Only players can use it, with at least one argument. A missing sender
 * profile is only logged, and a missing or offline partner ends with a red message and CUSTOM.
 */
package net.lorrovan.commands;

import java.util.Arrays;

import net.lorrovan.command.CommandResult;
import net.lorrovan.command.CoreCommand;
import net.lorrovan.player.CorePlayer;
import net.lorrovan.player.PlayerRegistry;
import net.lorrovan.commons.player.GdkUtils;
import net.lorrovan.commons.player.helpers.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * Answers the player whose name is stored as the sender's previous name by MessageCommand or by
 * an earlier reply.
 */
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
    public CommandResult executePlayer(Player player, String[] args) {
        if (args.length >= 1) {
            final CorePlayer senderProfile = PlayerRegistry.getInstance().getPlayer(player.getName());
            if (senderProfile == null) {
                Logger.error( "Example-Commons", "An error occurred whilst dispatching the command 'reply'.");
                Logger.warn("Example-Commons", "Could not retrieve CorePlayer corresponding with the name " + player.getName());
                return CommandResult.CUSTOM;
            }

            // No argument names the target here, unlike in MessageCommand, so the message starts
            // at args[0].
            int start = 0;

            final Player target = Bukkit.getPlayer(senderProfile.getPreviousName());

            // Also refused when the previous name points back to the sender.
            if (target == null || target.getName().equalsIgnoreCase(player.getName())) {
                player.sendMessage(GdkUtils.prefix() + ChatColor.RED + "You have no one to reply to.");
                return CommandResult.CUSTOM;
            }

            // The partner must still have a registry profile; otherwise the sender is told they
            // are not present.
            final CorePlayer targetProfile = PlayerRegistry.getInstance().getPlayer(target.getName());
            if (targetProfile == null) {
                player.sendMessage(GdkUtils.prefix() + ChatColor.RED + target.getName() + " is not present on the server.");
                return CommandResult.CUSTOM;
            }

            StringBuilder builder = new StringBuilder();
            // Example: "/r see you soon" sends "see you soon".
            for (int i = start; i < args.length; i++) {
                builder.append(args[i] + " ");
            }
            player.sendMessage(senderProfile.getRank().getColor() + "You" + ChatColor.WHITE + " -» " + targetProfile.getRank().getColor() + target.getName() + ChatColor.WHITE + " : " + ChatColor.ITALIC + builder.toString().trim());
            target.sendMessage(senderProfile.getRank().getColor() + senderProfile.getUsername() + ChatColor.WHITE + " -» " + targetProfile.getRank().getColor() + "You" + ChatColor.WHITE + " : " + ChatColor.ITALIC + builder.toString().trim());

            // Both sides are overwritten after every reply, so the partner's next /reply reaches
            // this sender even if a third player messaged the partner in between.
            targetProfile.setPreviousName(player.getName());
            senderProfile.setPreviousName(target.getName());

            return CommandResult.SUCCESS;
        } return CommandResult.CUSTOM;
    }
}
