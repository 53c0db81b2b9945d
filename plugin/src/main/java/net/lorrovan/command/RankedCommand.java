package net.lorrovan.command;

import net.lorrovan.rank.Rank;

/**
 * Command interface that adds a rank check to the command manager's
 * processing.
 *
 */
public interface RankedCommand {
	/**
	 * Gets the command's lowest permitted rank.
	 * 
	 * @return Lowest permitted rank.
	 */
	Rank getRank();
}
