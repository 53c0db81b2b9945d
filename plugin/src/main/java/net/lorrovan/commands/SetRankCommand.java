/*
 * Lets an admin-ranked sender, from console or in game, change the rank of a player that
 * PlayerRegistry knows by name. preCheck checks both arguments, resolves the rank name through
 * RankManager and then looks up the player profile. Only when both are found does it call setRank
 * and report the old and new rank names. In game, the sender hears a bass note when the player is
 * unknown and a pling on success.
 */
package net.lorrovan.commands;

import net.lorrovan.command.CommandResult;
import net.lorrovan.command.CoreCommand;
import net.lorrovan.command.RankedCommand;
import net.lorrovan.player.CorePlayer;
import net.lorrovan.player.PlayerRegistry;
import net.lorrovan.rank.Rank;
import net.lorrovan.rank.RankManager;
import net.lorrovan.commons.player.GdkUtils;
import net.lorrovan.commons.player.helpers.Logger;

import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * This is the command used to set a specific player's rank.
 * <p>
 * Usage: /setrank [player-name] [rank-name]
 */
public class SetRankCommand extends CoreCommand implements RankedCommand {
    /**
     * Constructs a {@link SetRankCommand}.
     *
     * @param plugin The {@link Plugin} associated with this {@link CoreCommand}.
     */
    public SetRankCommand(Plugin plugin) {
        super("setrank", plugin);
        setDescription("Sets a player's rank on SampleCraft.");
        setUsage("/setrank <username> <rank>");
        setRequiresMinArgs(true);
        setMinArgs(2);
        setLimitedArgs(true);
        setMaxArgs(2);
        setSupportsConsole(true);
        setSupportsPlayers(true);
        setOpBypass(false);
    }

    @Override
    public Rank getRank() {
        return RankManager.getInstance().getAdminRank();
    }

    @Override
    public CommandResult preCheck(CommandSender sender, String[] arguments) {
        String playerName = arguments[0];

        // An empty name or rank gives INVALID_ARGUMENTS before any lookup is made.
        if (playerName == null || playerName.isEmpty())
            return CommandResult.INVALID_ARGUMENTS;

        String rankName = arguments[1];

        if (rankName == null || rankName.isEmpty())
            return CommandResult.INVALID_ARGUMENTS;

        Rank rank = RankManager.getInstance().getRankByName(rankName);

        // An unknown rank name is only logged and then returned as INVALID_ARGUMENTS, with no
        // message sent to the sender from this method.
        if (rank == null) {
            Logger.log("Acme-Commons", "An error occurred whilst setting a player's rank via command! The outcome was null!");
            return CommandResult.INVALID_ARGUMENTS;
        }

        CorePlayer player = PlayerRegistry.getInstance().getPlayer(playerName);

        // A player missing from the registry gets no text from this method, only the bass note
        // when the sender is in game.
        if (player == null) {
            if (sender instanceof Player) {
                Player senderPlayer = (Player) sender;

                senderPlayer.playSound(senderPlayer.getLocation(), Sound.NOTE_BASS, 1, 1);
            }
            return CommandResult.INVALID_ARGUMENTS;
        } else {
            sender.sendMessage(GdkUtils.prefix() + "Successfully set " + ChatColor.GRAY + player.getUsername() + "'s " + ChatColor.GOLD + "rank!");
            // The order matters: the previous rank is read before setRank and the current rank
            // after it, so the two lines show the rank before and after the change.
            sender.sendMessage(GdkUtils.prefix() + "Previous rank: " + ChatColor.GRAY + player.getRank().getName());
            player.setRank(rank);
            sender.sendMessage(GdkUtils.prefix() + "Current rank: " + ChatColor.GRAY + player.getRank().getName());

            if (sender instanceof Player) {
                Player senderPlayer = (Player) sender;

                senderPlayer.playSound(senderPlayer.getLocation(), Sound.NOTE_PLING, 1, 1);
            }
        }

        return CommandResult.SUCCESS;
    }
}
