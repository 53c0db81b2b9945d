/*
 * Handles /setbans. It takes a username and an integer, resolves the name to a UUID through
 * PlayerUtils, and stores that integer as the player's ban count in SqlDatabase. It then confirms
 * the new count to the sender.
 */
package net.lorrovan.command2;

import net.lorrovan.command.CommandResult;
import net.lorrovan.command.CoreCommand;
import net.lorrovan.command.RankedCommand;
import net.lorrovan.database.SqlDatabase;
import net.lorrovan.rank.Rank;
import net.lorrovan.rank.RankRegistry;
import net.lorrovan.gdk.util.PlayerUtils;

import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;

public class SetBansCommand extends CoreCommand implements RankedCommand {

	public SetBansCommand(Plugin plugin) {
		super("setbans", plugin);
		setDescription("Sets a player's ban count.");
		setUsage("/setbans <username> <int>");
		// Minimum and maximum are both 2, so handleCommand reads args[0] and args[1] directly.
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
		String username = args[0];
		int times = 0;
		// A count such as "five" returns INVALID_ARGUMENTS before anything is written. A value
		// like "-3" parses and is stored as given.
		try {
			times = Integer.parseInt(args[1]);
		} catch (NumberFormatException exc) {
			return CommandResult.INVALID_ARGUMENTS;
		}
		
		SqlDatabase.getInstance().setBanCount(PlayerUtils.fetchUuid(username), times);
		sender.sendMessage("Player " + args[0] + " ban count has been set to " + times);
		return CommandResult.SUCCESS;
	}

}
