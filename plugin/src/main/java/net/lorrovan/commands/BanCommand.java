/*
 * Bans a player by name, either for a duration ending in s, m, d or w or permanently with -1. The
 * sender's rank level must be above the target's. The reason is every argument after the duration
 * plus the sender's name in brackets. It is stored through DatabaseManager.addBan and shown to the
 * target if they are online and get kicked. The confirmation is sent and CUSTOM returned whether
 * or not addBan succeeded.
 */
package net.lorrovan.commands;

import java.util.Arrays;
import java.util.List;

import net.lorrovan.command.CommandResult;
import net.lorrovan.command.CoreCommand;
import net.lorrovan.command.RankedCommand;
import net.lorrovan.database.DatabaseManager;
import net.lorrovan.player.CorePlayer;
import net.lorrovan.player.PlayerRegistry;
import net.lorrovan.rank.Rank;
import net.lorrovan.rank.RankManager;
import net.lorrovan.commons.player.GdkUtils;
import net.lorrovan.commons.player.PlayerUtils;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class BanCommand extends CoreCommand implements RankedCommand {

    public BanCommand(Plugin plugin) {
        super("ban", plugin);
        setDescription("Bans a player.");
        setUsage("/ban <playername> <length> <reason> where length is 1s/1m/1d/1w or -1 for permanent");

        setRequiresMinArgs(true);
        setMinArgs(3);

        setLimitedArgs(false);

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
        // Fewer than three arguments skip all of this and give INVALID_ARGUMENTS.
        if (args.length >= 3) {
            if (isValidDuration(args[1])) {
                // The sender is looked up by name, so a console sender gets through only if the
                // registry returns a profile for that name.
                CorePlayer senderProfile = PlayerRegistry.getInstance().getPlayer(sender.getName());
                if (senderProfile == null) {
                    sender.sendMessage(GdkUtils.prefix() + ChatColor.RED + "Couldn't retrieve a BasePlayer instance corresponding with the name " + sender.getName());
                    return CommandResult.CUSTOM;
                }
                CorePlayer targetProfile = PlayerRegistry.getInstance().getPlayer(args[0]);
                if (targetProfile == null) {
                    sender.sendMessage(GdkUtils.prefix() + ChatColor.RED + "Unable to ban player " + args[0] + ", as they do not exist!");
                    return CommandResult.CUSTOM;
                }
                // A strictly higher level is required: a level 5 sender cannot ban another level 5
                // player, only level 4 or below.
                if (senderProfile.getRank().getLevel() <= targetProfile.getRank().getLevel()) {
                    sender.sendMessage(GdkUtils.prefix() + ChatColor.RED + "You don't have the authority to ban this player!");
                    return CommandResult.CUSTOM;
                }
                StringBuilder builder = new StringBuilder();
                // Example: "/ban Steve 7d griefing at spawn" run by Alex builds "griefing at spawn
                // [Alex]" once trimmed.
                for (int i = 2; i < args.length; i++) {
                    builder.append(args[i] + " ");
                }
                builder.append("[" + sender.getName() + "]");
                // The target is kicked only when addBan returns true and they are online. The
                // UUID comes from Mojang by name, not from the local profile.
                if (DatabaseManager.getInstance().addBan(PlayerUtils.fetchUuidFromMojang(args[0]), args[1], builder.toString().trim())) {
                    // Bukkit.getPlayer(String) can match a name prefix, so the name is compared
                    // again below and only an exact match, ignoring case, is kicked.
                    final Player target = Bukkit.getPlayer(
                            args[0].trim());
                    if (target != null && target.getName().equalsIgnoreCase(args[0])) {
                        target.kickPlayer(GdkUtils.prefix() + "You have been banned! Reason: " + builder.toString().trim());
                    }
                }
                sender.sendMessage(GdkUtils.prefix() + args[0] + " has been banned");
                return CommandResult.CUSTOM;
            } else {
                // After this message the method still falls through to INVALID_ARGUMENTS.
                sender.sendMessage("Invalid ban time. use: /ban [playername] [bantime] where bantime: 1s/1m/1d/1w [reason]");
            }
        }
        return CommandResult.INVALID_ARGUMENTS;
    }

    /**
     * Accepts "-1" or any string whose last character is s, m, d or w in either case; "7d" and
     * "2W" pass, "10x" and "10" fail. Only the final character is compared.
     */
    private boolean isValidDuration(String duration) {
        if (duration.equals("-1")) return true;
        String suffix = duration.substring(duration.length() - 1, duration.length());
        final List<String> validElements = Arrays.asList("s", "S", "m", "M", "d", "D", "w", "W");
        return validElements.contains(suffix);
    }
}
