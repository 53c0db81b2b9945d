/*
 * Builds a player's coin summary once from their booster stats and multiplier, then replays it as
 * a countdown. Each tick resends the whole menu with one more row revealed. buildLines fills the
 * eight-slot lines array, and onTick copies a growing prefix of it. sendBreakdown then frames that
 * copy with a header and footer and plays a sound.
 */
package net.lorrovan.task.coin;

import java.util.List;

import net.lorrovan.player.CoinEntry;
import net.lorrovan.player.CorePlayer;
import net.lorrovan.player.PlayerStats;
import net.lorrovan.task.CountdownTask;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * Represents a collection of coin values formed into a breakdown menu.
 */

public class CoinBreakdown extends CountdownTask {

	private CorePlayer profile;
	private String[] lines;

	/**
	 * Defaults used by the two-argument constructor; the six-argument constructor replaces all
	 * four.
	 */
	private ChatColor headerColor = ChatColor.BLUE;
	private ChatColor titleColor = ChatColor.YELLOW;
	private ChatColor valueColor = ChatColor.YELLOW;
	private ChatColor labelColor = ChatColor.BLUE;

	public CoinBreakdown(Plugin plugin, CorePlayer profile) {
		super(plugin, 0.0, 1.0, 8.0, false);
		this.profile = profile;
		lines = new String[8];

		// The lines are built before schedule, so the array is filled before any tick reads it.
		buildLines();
		schedule();
	}

	public CoinBreakdown(Plugin plugin, CorePlayer profile, ChatColor header,
		ChatColor title, ChatColor listValues, ChatColor listTitles) {
		super(plugin, 0.0, 1.0, 8.0, false);
		this.profile = profile;
		lines = new String[8];
		headerColor = header;
		titleColor = title;
		valueColor = listValues;
		labelColor = listTitles;

		buildLines();
		schedule();
	}

	@Override
	protected void onTick(double remaining) {
		// Shows lines 0 through count, and later slots stay null. If getTotalTime() is 8 and
		// remaining is 6, count is 2 and three lines are shown.
		int count = (int) (getTotalTime() - remaining);
		String[] linesToDrop = new String[8];

		for (int index = 0; index < count + 1; index++)
			linesToDrop[index] = lines[index];

		sendBreakdown(linesToDrop);
	}

	/**
	 * Does nothing if no online player has the profile's username. Null slots are sent as a single
	 * space, so the menu keeps eight body rows while rows are still hidden.
	 */
	private void sendBreakdown(String... messages) {
		Player player = Bukkit.getPlayer(profile.getUsername());
		if (player == null) return;

		player.sendMessage(
			this.headerColor + "-=-*-=-" +
				" " + this.titleColor + ChatColor.BOLD + "Coin Breakdown" + ChatColor.RESET +
				this.headerColor + " " + "-=-*-=-"
		);

		for (int i = 0; i < messages.length; i++) {
			String message = " ";
			if (messages[i] != null)
				message = messages[i];
			player.sendMessage(message);
		}

		player.playSound(player.getLocation(), Sound.ORB_PICKUP, 50, 0);
		player.sendMessage(this.headerColor +
			"-=-*-=- -=-*-=- -=-*-=- -=-*-=-");
	}

	/**
	 * For each booster key, sums the coins of applicable entries only, while the xN suffix counts
	 * every entry. Boosters summing to zero take no slot and add nothing to the total.
	 */
	private void buildLines() {
		PlayerStats stats = profile.getStats();
		int applicableCoins = 0;
		int loopNumber = 0;
		for (String booster : stats.getBoosters().keySet()) {

			List<CoinEntry> entries = stats.getBoosters().get(booster);
			int boosterAmount = entries.size();
			int value = 0;

			for (CoinEntry entry : entries) {
				if (entry.isApplicable())
					value = value + entry.getCoins();
			}

			if (value != 0) {
				String amount = "";
				if (boosterAmount != 1)
					amount = " x" + boosterAmount;

				String title = this.labelColor + booster + amount
					+ ChatColor.WHITE + "-»";
				String coinValue = this.valueColor + ""
					+ value + " coins";

				// Booster rows fill slots 0 to 4, and slots 5 to 7 are written after the loop;
				// boosters past the fifth get no row but still count toward the total. The
				// 20-character padding also counts the colour codes.
				if (loopNumber < 5)
					lines[loopNumber] = String.format("%-20s %s",
						title, coinValue);

				loopNumber++;
				applicableCoins = applicableCoins + value;
			}
		}

		// The product is truncated by the int cast: 101 coins at a multiplier of 1.25 gives 126.
		int addedPlayerCoins = (int) (applicableCoins * profile.getStats().getTotalMultiplier());

		lines[5] = String.format("%-20s %s", this.labelColor + "Coin Modifier"
			+ ChatColor.WHITE + "-»", this.valueColor + "x"
			+ stats.getTotalMultiplier());

		// Blank spacer between the modifier row and the total.
		lines[6] = " ";

		lines[7] = String.format(
			"%-20s %s",
			this.valueColor + "" + ChatColor.BOLD + "Total"
				+ ChatColor.WHITE + "-»",
			ChatColor.BOLD + "" + this.valueColor
				+ addedPlayerCoins + " coins");
	}
}
