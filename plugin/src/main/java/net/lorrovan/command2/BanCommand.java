/*
 * Bans a player for a typed length with a free-text reason. handleCommand first checks the form of
 * the length with isValidDuration, then requires a CorePlayer for both sender and target, with the
 * sender's rank priority strictly above the target's. It then builds the reason with the sender's
 * name appended and stores the ban through SqlDatabase.addBan. Only when addBan returns true is an
 * online player with exactly that name kicked. The length string is passed to the database as
 * typed; this class checks only its last character.
 */
package net.lorrovan.command2;

import java.util.Arrays;

import net.lorrovan.command.CommandResult;
import net.lorrovan.command.CoreCommand;
import net.lorrovan.command.RankedCommand;
import net.lorrovan.database.SqlDatabase;
import net.lorrovan.player.CorePlayer;
import net.lorrovan.player.PlayerRegistry;
import net.lorrovan.rank.Rank;
import net.lorrovan.rank.RankRegistry;
import net.lorrovan.gdk.util.PlayerUtils;
import net.lorrovan.gdk.util.PluginUtils;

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
        setAllowsOpOverride(false);
    }

    @Override
    public Rank getRank() {
        // Gated at the staff rank rather than the admin rank used by the coin, token and pardon
        // commands.
        return RankRegistry.getInstance().getStaffRank();
    }

    @Override
    public CommandResult handleCommand(CommandSender sender, String[] args) {
        if (args.length >= 3) {
            if (isValidDuration(args[1])) {
                // The sender is looked up by name. Any sender without a registered CorePlayer
                // stops here, console included, because the rank comparison below needs the
                // sender's priority.
                CorePlayer sendingPlayer = PlayerRegistry.getInstance().getPlayer(sender.getName());
                if (sendingPlayer == null) {
                    sender.sendMessage(PluginUtils.getPrefix() + ChatColor.RED + "Couldn't retrieve a BasePlayer instance corresponding with the name " + sender.getName());
                    return CommandResult.CUSTOM;
                }
                CorePlayer targetPlayer = PlayerRegistry.getInstance().getPlayer(args[0]);
                if (targetPlayer == null) {
                    sender.sendMessage(PluginUtils.getPrefix() + ChatColor.RED + "Unable to ban player " + args[0] + ", as they do not exist!");
                    return CommandResult.CUSTOM;
                }
                // Ties are refused. With sender priority 5 and target priority 5, 5 <= 5 blocks
                // the ban, so staff cannot ban someone of equal rank.
                if (sendingPlayer.getRank().getPriority() <= targetPlayer.getRank().getPriority()) {
                    sender.sendMessage(PluginUtils.getPrefix() + ChatColor.RED + "You don't have the authority to ban this player!");
                    return CommandResult.CUSTOM;
                }
                StringBuilder banReasonBuilder = new StringBuilder();
                // The reason starts at index 2, with a space after each word, and the sender's
                // name is appended in brackets. For example "/ban Steve 1d spam bots" sent by Mod
                // stores "spam bots [Mod]" after trim.
                for (int i = 2; i < args.length; i++) {
                    banReasonBuilder.append(args[i] + " ");
                }
                banReasonBuilder.append("[" + sender.getName() + "]");
                // The UUID comes from PlayerUtils.fetchUuid on args[0], and the kick is tied to
                // addBan returning true. The kick message repeats the same trimmed reason.
                if (SqlDatabase.getInstance().addBan(PlayerUtils.fetchUuid(args[0]), args[1], banReasonBuilder.toString().trim())) {
                    Player player = Bukkit.getPlayer(args[0].trim());
                    // Bukkit.getPlayer(String) can match a name prefix, so the exact-name check
                    // keeps a partial match from kicking someone else.
                    // An offline player stays banned without a kick.
                    if (player != null && player.getName().equalsIgnoreCase(args[0])) {
                        player.kickPlayer(PluginUtils.getPrefix() + "You have been banned! Reason: " + banReasonBuilder.toString().trim());
                    }
                }
                sender.sendMessage(PluginUtils.getPrefix() + args[0] + " has been banned");
                return CommandResult.CUSTOM;
            } else {
                // Sends a format hint for a bad length, then falls through to return
                // INVALID_ARGUMENTS.
                sender.sendMessage("Invalid ban time. use: /ban [playername] [bantime] where bantime: 1s/1m/1d/1w [reason]");
            }
        }
        return CommandResult.INVALID_ARGUMENTS;
    }

    // Accepts -1 (permanent) or a length ending in one of the units s, m, d or w
    private boolean isValidDuration(String time) {
        if (time.equals("-1")) {
            return true;
        }
        // Only the final character is examined, against s, m, d or w in either case. So "30m" and
        // "2W" pass while "10h" fails.
        String endChar = time.substring(time.length() - 1, time.length());
        return Arrays.asList("s", "S", "m", "M", "d", "D", "w", "W").contains(endChar);
    }
}
