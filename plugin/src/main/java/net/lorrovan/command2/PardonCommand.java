/*
 * Lifts a ban; the command is admin-ranked and has the alias "unban". handleCommand resolves
 * args[0] to a UUID with PlayerUtils.fetchUuid, clears the ban flag through SqlDatabase.setBanned,
 * and confirms to the sender. handlePlayer is overridden separately and only plays two sounds at
 * the player's location.
 */
package net.lorrovan.command2;

import java.util.Arrays;

import net.lorrovan.command.CommandResult;
import net.lorrovan.command.CoreCommand;
import net.lorrovan.command.RankedCommand;
import net.lorrovan.database.SqlDatabase;
import net.lorrovan.rank.Rank;
import net.lorrovan.rank.RankRegistry;
import net.lorrovan.gdk.util.PlayerUtils;
import net.lorrovan.gdk.util.PluginUtils;

import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class PardonCommand extends CoreCommand implements RankedCommand {

    public PardonCommand(Plugin plugin) {
        super("pardon", plugin);
        setAliases(Arrays.asList("unban"));
        setDescription("Pardons a banned player. This will not decrease their ban count.");
        setUsage("/pardon <username>");
        setRequiresMinArgs(true);
        setMinArgs(1);
        setLimitedArgs(true);
        setMaxArgs(1);
        setSupportsConsole(true);
        setSupportsPlayers(true);
        setAllowsOpOverride(false);
    }

    @Override
    public Rank getRank() {
        // Pardoning needs the admin rank, while banning needs only the staff rank.
        return RankRegistry.getInstance().getAdminRank();
    }

    @Override
    public CommandResult handleCommand(CommandSender sender, String[] args) {
        // Only the banned flag is set to false, which matches the description's note that the ban
        // count is left as is. The confirmation below follows without a check of the outcome.
        SqlDatabase.getInstance().setBanned(PlayerUtils.fetchUuid(args[0]), false);
        sender.sendMessage(PluginUtils.getPrefix() + "Player " + args[0] + " has been pardonned! They may now connect to the server...");
        return CommandResult.SUCCESS;
    }

    @Override
    public CommandResult handlePlayer(Player player, String[] args) {
        // The pling and level-up sounds play at full volume and normal pitch. The method returns
        // SUCCESS without reading args.
        player.playSound(player.getLocation(), Sound.NOTE_PLING, 1F, 1F);
        player.playSound(player.getLocation(), Sound.LEVEL_UP, 1F, 1F);
        return CommandResult.SUCCESS;
    }
}
