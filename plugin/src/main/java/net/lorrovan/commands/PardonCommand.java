/*
 * Lifts a ban by player name for staff, from the console or in game, also under the alias unban.
 * The name is turned into a UUID and passed to DatabaseManager.setBanned with false. The
 * confirmation is sent whatever the result. The player-side method plays two sounds and returns
 * SUCCESS.
 */
package net.lorrovan.commands;

import java.util.Arrays;

import net.lorrovan.command.CommandResult;
import net.lorrovan.command.CoreCommand;
import net.lorrovan.command.RankedCommand;
import net.lorrovan.database.DatabaseManager;
import net.lorrovan.rank.Rank;
import net.lorrovan.rank.RankManager;
import net.lorrovan.commons.player.GdkUtils;
import net.lorrovan.commons.player.PlayerUtils;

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
        setOpBypass(false);
    }

    @Override
    public Rank getRank() {
        return RankManager.getInstance().getStaffRank();
    }

    @Override
    public CommandResult preCheck(CommandSender sender, String[] args) {
        // The UUID comes from fetchUuidFromMojang, the same lookup BanCommand uses when it adds a
        // ban.
        DatabaseManager.getInstance().setBanned(PlayerUtils.fetchUuidFromMojang(args[0]), false);
        sender.sendMessage(GdkUtils.prefix() + "Player " + args[0] + " has been pardonned! They may now connect to the server...");
        return CommandResult.SUCCESS;
    }

    @Override
    public CommandResult executePlayer(Player player, String[] args) {
        // Both sounds play at the player's own location, a pling followed by a level-up.
        player.playSound(player.getLocation(), Sound.NOTE_PLING, 1, 1);
        player.playSound(player.getLocation(), Sound.LEVEL_UP, 1, 1);
        return CommandResult.SUCCESS;
    }
}
