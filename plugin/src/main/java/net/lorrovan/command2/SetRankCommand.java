/*
 * Changes the rank of a player that PlayerRegistry finds by name, once both arguments are
 * non-empty and the rank name resolves through RankRegistry. The constructor limits the command to
 * exactly two arguments, and getRank gates it on the admin rank. On success the sender gets a
 * confirmation plus the previous and current rank names. When the target is not found, a player
 * sender hears a bass note and the method returns INVALID_ARGUMENTS without sending a message of
 * its own.
 */
package net.lorrovan.command2;

import net.lorrovan.command.CommandResult;
import net.lorrovan.command.CoreCommand;
import net.lorrovan.command.RankedCommand;
import net.lorrovan.player.CorePlayer;
import net.lorrovan.player.PlayerRegistry;
import net.lorrovan.rank.Rank;
import net.lorrovan.rank.RankRegistry;
import net.lorrovan.gdk.util.PluginUtils;
import net.lorrovan.utility.support.ConsoleLogger;

import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * Admin-only command that replaces a loaded player's rank and reports the old and new rank names
 * to the sender.
 */
public class SetRankCommand extends CoreCommand implements RankedCommand {
	
	public SetRankCommand(Plugin plugin) {
		super("setrank", plugin);
		setDescription("Sets a player's rank on ExampleCraft.");
		setUsage("/setrank <username> <rank>");
		setRequiresMinArgs(true);
		setMinArgs(2);
		setLimitedArgs(true);
		setMaxArgs(2);
		setSupportsConsole(true);
		setSupportsPlayers(true);
		setAllowsOpOverride(false);
	}
	
	@Override
	public Rank getRank() {
		return RankRegistry.getInstance().getAdminRank();
	}

	@Override
	public CommandResult handleCommand(CommandSender sender, String[] args) {
		// Indexing args[0] and args[1] relies on the two-argument limits set in the constructor.
		// The checks below only guard the content of those arguments.
		String targetName = args[0];
		if (targetName == null || targetName.isEmpty())
			return CommandResult.INVALID_ARGUMENTS;
		
		String rankName = args[1];
		if (rankName == null || rankName.isEmpty())
			return CommandResult.INVALID_ARGUMENTS;
		
		// An unknown rank name is logged to the console and answered with INVALID_ARGUMENTS;
		// nothing is changed.
		Rank rank = RankRegistry.getInstance().getRankByName(rankName);
		if (rank == null) {
			ConsoleLogger.logError("Example-Commons", "An error occurred whilst setting a player's rank via command! The outcome was null!");
			return CommandResult.INVALID_ARGUMENTS;
		}
		
		// A name that the registry does not hold goes to the else branch, and nothing is changed.
		CorePlayer corePlayer = PlayerRegistry.getInstance().getPlayer(targetName);
		if (corePlayer != null) {
			sender.sendMessage(PluginUtils.getPrefix() + "Successfully set " + ChatColor.GRAY + corePlayer.getUsername() + "'s " + ChatColor.GOLD + "rank!");
			// Must run before setRank, or both lines would show the new rank.
			sender.sendMessage(PluginUtils.getPrefix() + "Previous rank: " + ChatColor.GRAY + corePlayer.getRank().getName());
			corePlayer.setRank(rank);
			// The rank name is read back from corePlayer, so this line shows whatever setRank
			// stored.
			sender.sendMessage(PluginUtils.getPrefix() + "Current rank: " + ChatColor.GRAY + corePlayer.getRank().getName());
			// Only a player sender hears a sound, so the console gets the text alone.
			if (sender instanceof Player) {
				Player toPlayer = (Player) sender;
				toPlayer.playSound(toPlayer.getLocation(), Sound.NOTE_PLING, 1.0F, 1.0F);
			}
		} else {
			if (sender instanceof Player) {
				Player toPlayer = (Player) sender;
				toPlayer.playSound(toPlayer.getLocation(), Sound.NOTE_BASS, 1.0F, 1.0F);
			}
			// Unlike an unknown rank name, a missing target is not logged to the console.
			return CommandResult.INVALID_ARGUMENTS;
		}
		return CommandResult.SUCCESS;
	}
	
}
