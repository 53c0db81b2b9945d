/*
 * Handles the addcoins command for staff, from the console or in game, with exactly two arguments.
 * It turns a player name into a UUID, parses a whole-number amount and records a transaction for
 * that UUID with the amount in the coins position, then confirms to the sender.
 */
package net.lorrovan.commands;

import java.util.UUID;

import net.lorrovan.command.CommandResult;
import net.lorrovan.command.CoreCommand;
import net.lorrovan.command.RankedCommand;
import net.lorrovan.database.DatabaseManager;
import net.lorrovan.rank.Rank;
import net.lorrovan.rank.RankManager;
import net.lorrovan.commons.player.GdkUtils;
import net.lorrovan.commons.player.PlayerUtils;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;

public class AddCoinsCommand extends CoreCommand implements RankedCommand {

    public AddCoinsCommand(Plugin plugin) {
        super("addcoins", plugin);
        setDescription("Adds coins to the player.");
        setUsage("/addcoins <player> <amount>");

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
        // The sender must reach the staff rank that RankManager supplies.
        return RankManager.getInstance().getStaffRank();
    }

    @Override
    public CommandResult preCheck(CommandSender sender, String[] args) {
        // An unknown name stops here with a red message and CUSTOM, and no transaction is
        // recorded.
        final UUID uuid = PlayerUtils.getUuid(args[0]);
        if (uuid == null) {
            sender.sendMessage(GdkUtils.prefix() + ChatColor.RED + "That player does not exist!");
            return CommandResult.CUSTOM;
        }

        int amount;

        try {
            // Any int parses, negatives included, so "-5" passes through unchanged; "5k" or a
            // number past the int range throws and gives INVALID_ARGUMENTS.
            amount = Integer.valueOf(args[1]);
        } catch (NumberFormatException ex) {
            return CommandResult.INVALID_ARGUMENTS;
        }

        // The amount goes in the third argument, the coins position; AddTokensCommand puts it in
        // the fourth. Both commands pass the other values unchanged.
        DatabaseManager.getInstance().addUserTransaction(uuid, 0, amount, 0, -1.0);
        sender.sendMessage(GdkUtils.prefix() + "Created a transaction for " + args[0] + " for " + amount + " coins and will update when they log in!");
        return CommandResult.SUCCESS;
    }
}
