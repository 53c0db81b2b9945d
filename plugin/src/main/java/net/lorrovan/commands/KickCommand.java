/*
 * Kicks an online player, with a reason made from every argument after the name; only players can
 * run it. The target must have a PlayerRegistry profile and the sender's rank level must be above
 * theirs. The online player is then found by the profile's UUID. The target sees the reason in
 * chat before the kick message carries it again, and the sender gets a confirmation.
 */
package net.lorrovan.commands;

import net.lorrovan.command.CommandResult;
import net.lorrovan.command.CoreCommand;
import net.lorrovan.command.RankedCommand;
import net.lorrovan.player.CorePlayer;
import net.lorrovan.player.PlayerRegistry;
import net.lorrovan.rank.Rank;
import net.lorrovan.rank.RankManager;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class KickCommand extends CoreCommand implements RankedCommand {

    public KickCommand(Plugin plugin) {
        super("kick", plugin);
        setDescription("Kicks the player from the server.");
        setUsage("/kick <player> <reason>");

        setRequiresMinArgs(true);
        setMinArgs(2);

        setLimitedArgs(false);

        setSupportsConsole(false);
        setSupportsPlayers(true);
        setOpBypass(false);
    }

    @Override
    public Rank getRank() {
        return RankManager.getInstance().getStaffRank();
    }

    @Override
    public CommandResult preCheck(CommandSender sender, String[] args) {
        // Both profiles come from the registry by name. A missing target profile is reported as
        // not being on the server.
        CorePlayer senderProfile = PlayerRegistry.getInstance().getPlayer(sender.getName());
        CorePlayer targetProfile = PlayerRegistry.getInstance().getPlayer(args[0]);

        if (targetProfile == null) {
            sender.sendMessage(ChatColor.GREEN + "EXNT" + ChatColor.DARK_GRAY + " ♦ " + ChatColor.GOLD + "Could not kick " + args[0] + " because they're not on the server!");
            return CommandResult.CUSTOM;
        }

        // The comparison is strict, so a sender cannot kick a player of the same level.
        if (senderProfile.getRank().getLevel() <= targetProfile.getRank().getLevel()) {
            sender.sendMessage(ChatColor.GREEN + "EXNT" + ChatColor.DARK_GRAY + " ♦ " + ChatColor.RED + "You don't have the authority to kick this player!");
            return CommandResult.CUSTOM;
        }

        if (args.length >= 1) {
            // The player is found by the profile's UUID, and the name check below kicks only when
            // their name equals args[0], ignoring case.
            Player player = Bukkit.getPlayer(targetProfile.getUuid());

            if (player != null && player.getName().equalsIgnoreCase(args[0])) {
                StringBuilder builder = new StringBuilder();
                // Example: "/kick Steve spamming chat" gives the reason "spamming chat".
                for (int i = 1; i < args.length; i++) {
                    builder.append(args[i] + " ");
                }
                player.sendMessage(ChatColor.GREEN + "EXNT" + ChatColor.DARK_GRAY + " ♦ " + ChatColor.GOLD + "You have been kicked from the game!");
                player.sendMessage(ChatColor.GREEN + "EXNT" + ChatColor.DARK_GRAY + " ♦ " + ChatColor.GOLD + "Reason: " + builder.toString().trim());
                player.kickPlayer("You have been kicked from the game! Reason: " + builder.toString().trim());
                sender.sendMessage(ChatColor.GREEN + "EXNT" + ChatColor.DARK_GRAY + " ♦ " + ChatColor.GOLD + "You have kicked " + player.getName() + "!");
                return CommandResult.SUCCESS;
            }
        }
        // Reached when no online player matched; it sends the same message as a missing profile.
        sender.sendMessage(ChatColor.GREEN + "EXNT" + ChatColor.DARK_GRAY + " ♦ " + ChatColor.GOLD + "Could not kick " + args[0] + " because they're not on the server!");
        return CommandResult.CUSTOM;
    }
}
