package net.lorrovan.commands;

import java.util.ArrayList;
import java.util.List;

import net.lorrovan.command.CommandResult;
import net.lorrovan.command.CoreCommand;
import net.lorrovan.player.CorePlayer;
import net.lorrovan.player.PlayerRegistry;
import net.lorrovan.commons.player.GdkUtils;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * This is the command used to view a player's statistics, whether that be the players own or someone else's.
 * <p>
 * It is accessible by both player and console.
 * <p>
 * Usage: /stats, /stats [player-name]
 */
public class StatsCommand extends CoreCommand {
    /**
     * Constructs a {@link StatsCommand}.
     *
     * @param plugin The {@link Plugin} associated with this {@link CoreCommand}.
     */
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
    protected List<String> getListAt(int index) {
        if (index == 1) {
            List<String> list = new ArrayList<>();

            for (CorePlayer player : PlayerRegistry.getInstance().getPlayers())
                list.add(player.getName());

            return list;
        } else return null;
    }

    @Override
    protected CommandResult executePlayer(Player player, String[] arguments) {
        CorePlayer corePlayer = PlayerRegistry.getInstance().getPlayer(player.getName());

        if (arguments.length == 0) {
            corePlayer.showStatistics(player);
        } else if (arguments.length >= 1) {
            if (arguments[0].equalsIgnoreCase(player.getName())) {
                corePlayer.showStatistics(player);
            } else {
                CorePlayer target = PlayerRegistry.getInstance().getPlayer(arguments[0]);

                if (target == null) {
                    player.sendMessage(GdkUtils.prefix() + ChatColor.RED + "Sorry, you can only check stats of those online!");
                    return CommandResult.CUSTOM;
                } else {
                    target.showStatistics(player);
                }
            }
        }

        return CommandResult.SUCCESS;
    }
}
