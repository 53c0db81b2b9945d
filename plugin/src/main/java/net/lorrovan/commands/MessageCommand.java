/*
 * Sends a private message between two online players and records each as the other's previous
 * name, which ReplyCommand uses to answer. Both players need PlayerRegistry profiles. A missing
 * target, a message to oneself or a missing target profile each end with a red message, a bass
 * note sound and CUSTOM. A missing sender profile is only logged.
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
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class MessageCommand extends CoreCommand {

    public MessageCommand(Plugin plugin) {
        super("msg", plugin);
        setAliases(Arrays.asList("t", "m", "message", "whisper", "psst", "tell"));
        setDescription("Message a player on the server.");
        setUsage("/msg <player> <message>");

        setRequiresMinArgs(true);
        setMinArgs(2);

        setLimitedArgs(false);

        setSupportsConsole(false);
        setSupportsPlayers(true);
        setOpBypass(false);
    }

    @Override
    public CommandResult executePlayer(Player player, String[] args) {
        final CorePlayer senderProfile = PlayerRegistry.getInstance().getPlayer(player.getName());
        // This failure is only logged to the console; the player gets no chat reply.
        if (senderProfile == null) {
            Logger.error( "Example-Commons", "An error occurred during the dispatch of the /msg command!");
            Logger.warn("Example-Commons", "Player: " + player + " couldn't be matched to a CorePlayer (no CorePlayer has the same name)!");
            return CommandResult.CUSTOM;
        }

        int start = 0;

        // The post-increment reads args[0] as the target and leaves start at 1, where the message
        // text begins.
        final Player target = Bukkit.getPlayer(args[start ++]);
        if (target == null) {
            player.sendMessage(GdkUtils.prefix() + ChatColor.RED + args[0] + " is not present on the server.");
            player.playSound(player.getLocation(), Sound.NOTE_BASS, 1, 1);
            return CommandResult.CUSTOM;
        }

        // Names are compared ignoring case, so a player cannot message themselves under any
        // capitalisation.
        if (target.getName().equalsIgnoreCase(player.getName())) {
            player.sendMessage(GdkUtils.prefix() + ChatColor.RED + "You want to message yourself?!?! Madness!!");
            player.playSound(player.getLocation(), Sound.NOTE_BASS, 1, 1);
            return CommandResult.CUSTOM;
        }

        // The profile is fetched by the resolved player's name, not the typed one, so a prefix
        // that Bukkit.getPlayer matched still finds the right profile.
        final CorePlayer targetProfile = PlayerRegistry.getInstance().getPlayer(target.getName());
        if (targetProfile == null) {
            player.sendMessage(GdkUtils.prefix() + ChatColor.RED + args[0] + " is not present on the server.");
            player.playSound(player.getLocation(), Sound.NOTE_BASS, 1, 1);
            return CommandResult.CUSTOM;
        }

        StringBuilder builder = new StringBuilder();
        // Example: "/msg Alex hi there" sends "hi there" once the trailing space is trimmed.
        for (int i = start; i < args.length; i++) {
            builder.append(args[i] + " ");
        }
        // The sender sees "You -» Alex" and the target sees the sender's username followed by "-»
        // You", each name in its owner's rank colour.
        player.sendMessage(senderProfile.getRank().getColor() + "You" + ChatColor.WHITE + " -» " + targetProfile.getRank().getColor() + target.getName() + ChatColor.WHITE + " : " + ChatColor.ITALIC + builder.toString().trim());
        target.sendMessage(senderProfile.getRank().getColor() + senderProfile.getUsername() + ChatColor.WHITE + " -» " + targetProfile.getRank().getColor() + "You" + ChatColor.WHITE + " : " + ChatColor.ITALIC + builder.toString().trim());

        // Each side's previous name is set to the other's name. ReplyCommand reads
        // getPreviousName() to find who to answer.
        targetProfile.setPreviousName(player.getName());
        senderProfile.setPreviousName(target.getName());
        return CommandResult.SUCCESS;
    }
}
