/*
 * Handles /stats, which shows a CorePlayer's statistics to the player who ran it. With no argument
 * or their own name, it shows their own statistics. Otherwise it looks up the named player in
 * PlayerRegistry and refuses if that name is not found.
 */
package net.lorrovan.command2;

import java.util.ArrayList;
import java.util.List;

import net.lorrovan.command.CommandResult;
import net.lorrovan.command.CoreCommand;
import net.lorrovan.player.CorePlayer;
import net.lorrovan.player.PlayerRegistry;
import net.lorrovan.gdk.util.PluginUtils;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class StatsCommand extends CoreCommand {

	public StatsCommand(Plugin plugin) {
		super("stats", plugin);
		setDescription("Displays the statistics of a player.");
		setUsage("/stats");
		setRequiresMinArgs(false);
		setLimitedArgs(true);
		setMaxArgs(1);
		setSupportsConsole(true);
		setSupportsPlayers(true);
	}
	
	@Override
	protected List<String> getOptions(int arg) {
		// Only the first argument gets suggestions, built from every player in PlayerRegistry.
		// Other positions return null.
		if (arg == 1) {
			List<String> playerNames = new ArrayList<String>();
			for (CorePlayer corePlayer : PlayerRegistry.getInstance().getPlayers()) {
				playerNames.add(corePlayer.getName());
			}
			return playerNames;
		}
		return null;
	}

	@Override
	protected CommandResult handlePlayer(Player player, String[] args) {
		CorePlayer corePlayer = PlayerRegistry.getInstance().getPlayer(player.getName());
		
		if (args.length == 0) {
			corePlayer.sendStatistics(player);
		} else if (args.length >= 1) {
			// The sender's own name matches case-insensitively, so "/stats STEVE" run by Steve
			// skips the target lookup.
			if (args[0].equalsIgnoreCase(player.getName())) {
				corePlayer.sendStatistics(player);
			} else {
				CorePlayer target = PlayerRegistry.getInstance().getPlayer(args[0]);
				// A null target means the name is not in the registry. CUSTOM is returned because
				// the reply has already been sent.
				if (target == null) {
					player.sendMessage(PluginUtils.getPrefix() + ChatColor.RED + "Sorry, you can only check stats of those online!");
					return CommandResult.CUSTOM;
				}
				target.sendStatistics(player);
			}
		}
		return CommandResult.SUCCESS;
	}

}
