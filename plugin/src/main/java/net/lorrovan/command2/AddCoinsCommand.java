/*
 * Queues a coin grant for a player who may be offline. The name in args[0] is resolved to a UUID,
 * args[1] is parsed as an int, and a pending transaction is written through the SqlDatabase
 * singleton. The sender is then told the coins will apply when that player logs in. handleCommand
 * reads args[0] and args[1] without a length check; it relies on the exactly-two-argument limits
 * set in the constructor.
 */
package net.lorrovan.command2;

import java.util.UUID;

import net.lorrovan.command.CommandResult;
import net.lorrovan.command.CoreCommand;
import net.lorrovan.command.RankedCommand;
import net.lorrovan.database.SqlDatabase;
import net.lorrovan.rank.Rank;
import net.lorrovan.rank.RankRegistry;
import net.lorrovan.gdk.util.PlayerUtils;
import net.lorrovan.gdk.util.PluginUtils;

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
        setAllowsOpOverride(false);
    }

    @Override
    public Rank getRank() {
        // This admin rank is the one CommandHandler.hasRank checks against. HelpCommand uses that
        // check to hide this command from senders below it.
        return RankRegistry.getInstance().getAdminRank();
    }

    @Override
    public CommandResult handleCommand(CommandSender sender, String[] args) {
        UUID uuid = PlayerUtils.lookupUuid(args[0]);
        if (uuid == null) {
            sender.sendMessage(PluginUtils.getPrefix() + ChatColor.RED + "That player does not exist!");
            return CommandResult.CUSTOM;
        }
        int coins = 0;
        try {
            // Negative text such as "-5" parses and is passed on unchanged. Non-numeric text, or a
            // number outside int range such as "3000000000", throws and ends in INVALID_ARGUMENTS
            // before any database call.
            coins = Integer.valueOf(args[1]);
        } catch (NumberFormatException exc) {
            return CommandResult.INVALID_ARGUMENTS;
        }
        // The amount goes in the third argument with the second and fourth left at 0 and a
        // trailing -1D. AddTokensCommand uses the same shape but puts its amount in the fourth
        // slot.
        SqlDatabase.getInstance().addUserTransaction(uuid, 0, coins, 0, -1D);
        sender.sendMessage(PluginUtils.getPrefix() + "Created a transaction for " + args[0] + " for " + coins + " coins and will update when they log in!");
        return CommandResult.SUCCESS;
    }
}
