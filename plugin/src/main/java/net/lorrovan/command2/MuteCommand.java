/*
 * Registers "mute" as a staff-only, player-only command. Its usage list has four forms and it
 * accepts one or two arguments. handleCommand sends one fixed prefixed message and returns CUSTOM
 * whatever the arguments.
 */
package net.lorrovan.command2;

import java.util.Arrays;

import net.lorrovan.command.CommandResult;
import net.lorrovan.command.CoreCommand;
import net.lorrovan.command.RankedCommand;
import net.lorrovan.rank.Rank;
import net.lorrovan.rank.RankRegistry;
import net.lorrovan.gdk.util.PluginUtils;

import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;

public class MuteCommand extends CoreCommand implements RankedCommand {

    public MuteCommand(Plugin plugin) {
        super("mute", plugin);
        setDescription("Sets a player's nick name on BlockHaven.");
        // With a usage list instead of a single usage, HelpCommand shows a header line for this
        // command and then the four forms on their own lines.
        setUsageList(Arrays.asList("/mute <player> <reason>", "/mute list", "/mute pardon <player>", "/mute history <player>"));
        setRequiresMinArgs(true);
        setMinArgs(1);
        setLimitedArgs(true);
        setMaxArgs(2);
        setSupportsConsole(false);
        setSupportsPlayers(true);
        setAllowsOpOverride(false);
    }

    @Override
    public Rank getRank() {
        // The staff rank gates this command, the same rank as ban and kick.
        return RankRegistry.getInstance().getStaffRank();
    }

    @Override
    public CommandResult handleCommand(CommandSender sender, String[] args) {
        // The reply is the same for every argument combination, and no player or database state is
        // touched.
        sender.sendMessage(PluginUtils.getPrefix() + "Sorry, but this is not yet implemented...");
        return CommandResult.CUSTOM;
    }

}
