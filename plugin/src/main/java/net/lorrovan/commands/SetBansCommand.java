/*
 * Lets an admin-ranked sender, from console or in game, overwrite a player's stored ban count.
 * preCheck parses the count first, then resolves the name to a UUID through Mojang and writes the
 * count through DatabaseManager.
 */
package net.lorrovan.commands;

import java.util.UUID;

import net.lorrovan.command.CommandResult;
import net.lorrovan.command.CoreCommand;
import net.lorrovan.command.RankedCommand;
import net.lorrovan.database.DatabaseManager;
import net.lorrovan.rank.Rank;
import net.lorrovan.rank.RankManager;
import net.lorrovan.commons.player.PlayerUtils;

import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;

/**
 * This is the command used to set a specific player's ban count.
 * <p>
 * Usage: /setbans [player-name] [int]
 */
public class SetBansCommand extends CoreCommand implements RankedCommand {
    /**
     * Constructs a {@link SetBansCommand}.
     *
     * @param plugin The {@link Plugin} associated with this {@link CoreCommand}.
     */
    public SetBansCommand(Plugin plugin) {
        super("setbans", plugin);
        setDescription("Sets a player's ban count.");
        setUsage("/setbans <username> <int>");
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
        int banCount;

        try {
            // parseInt accepts a sign, so "-2" passes as -2, while "5x" or "2.0" returns
            // INVALID_ARGUMENTS before any lookup or write.
            banCount = Integer.parseInt(arguments[1]);
        } catch (NumberFormatException exception) {
            return CommandResult.INVALID_ARGUMENTS;
        }

        // The UUID comes from Mojang by name, and nothing here checks whether the target is online
        // or known to the local player registry.
        UUID target = PlayerUtils.fetchUuidFromMojang(playerName);
        DatabaseManager.getInstance().setBanCount(target, banCount);
        // This confirmation follows any count that parsed, since the result of setBanCount is not
        // checked.
        sender.sendMessage("Player " + playerName + " ban count has been set to " + banCount);
        return CommandResult.SUCCESS;
    }
}
