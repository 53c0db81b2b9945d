package net.lorrovan.command;

import net.lorrovan.rank.Rank;

/**
 * This interface provides an implementable {@link Rank} method, which
 * indicates that a {@link net.lorrovan.player.CorePlayer}'s {@link Rank}
 * must be greater or equal to the one specified in {@link #getRank()}.<br>
 * <br>
 * This interface was specifically designed for use with implementations of
 * the {@link CoreCommand} methods.<br>
 *
 * @see CoreCommand
 * @see net.lorrovan.player.CorePlayer
 * @see net.lorrovan.rank.Rank
 */
public interface RankedCommand {
	
	/**
	 * This method should return the minimum {@link Rank} required for the
	 * {@link CoreCommand} that this interface is implemented into.
	 *
	 * @return {@link Rank} which is the lowest authorised rank.
	 */
	public Rank getRank();

}
