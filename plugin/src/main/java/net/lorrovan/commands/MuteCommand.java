/*
 * Registers a mute command for players that requires the staff rank and takes one or two
 * arguments. Its forms are given as help lines. Whatever the arguments, preCheck only sends a
 * fixed message and returns CUSTOM.
 */
package net.lorrovan.commands;

import java.util.Arrays;

import net.lorrovan.command.CommandResult;
import net.lorrovan.command.CoreCommand;
import net.lorrovan.command.RankedCommand;
import net.lorrovan.rank.Rank;
import net.lorrovan.rank.RankManager;
import net.lorrovan.commons.player.GdkUtils;

import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;

public class MuteCommand extends CoreCommand implements RankedCommand {

    public MuteCommand(Plugin plugin) {
        super("mute", plugin);
        setDescription("Sets a player's nick name on ExampleNet.");
        // HelpCommand lists these lines under the command name when the command has no usage
        // string.
        setHelpLines(Arrays.asList("/mute <player> <reason>", "/mute list", "/mute pardon <player>", "/mute history <player>"));

        setRequiresMinArgs(true);
        setMinArgs(1);

        setLimitedArgs(true);
        setMaxArgs(2);

        setSupportsConsole(false);
        setSupportsPlayers(true);
        setOpBypass(false);
    }

    @Override
    public Rank getRank() {
        return RankManager.getInstance().getStaffRank();
    }

    @Override
    public CommandResult preCheck(CommandSender sender, String[] args) {

        // Every call ends here, so nothing is recorded for the player named in the arguments.
        sender.sendMessage(GdkUtils.prefix() + "Sorry, but this is not yet implemented...");
        return CommandResult.CUSTOM;
    }
}
