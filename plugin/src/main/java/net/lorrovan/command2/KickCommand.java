/*
 * Kicks an online player with a reason. It is limited to staff and to player senders, since
 * console support is off. The sender and target CorePlayers are taken from PlayerRegistry by name,
 * and the sender's rank priority must be strictly above the target's. The Bukkit Player is then
 * found by the target's UUID, and its name must match args[0] ignoring case. The reason is shown
 * to the target in chat, then used as the kick message.
 */
package net.lorrovan.command2;

import net.lorrovan.command.CommandResult;
import net.lorrovan.command.CoreCommand;
import net.lorrovan.command.RankedCommand;
import net.lorrovan.player.CorePlayer;
import net.lorrovan.player.PlayerRegistry;
import net.lorrovan.rank.Rank;
import net.lorrovan.rank.RankRegistry;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class KickCommand extends CoreCommand implements RankedCommand {

    public KickCommand(Plugin plugin) {
        super("kick", plugin);
        setDescription("Kicks the player from the server.");
        setUsage("/kick <player> <reason>");
        setRequiresMinArgs(true);
        setMinArgs(2);
        setLimitedArgs(false);
        setSupportsConsole(false);
        setSupportsPlayers(true);
        setAllowsOpOverride(false);
    }

    @Override
    public Rank getRank() {
        return (RankRegistry.getInstance().getStaffRank());
    }

    @Override
    public CommandResult handleCommand(CommandSender sender, String[] args) {
        CorePlayer sendingPlayer = PlayerRegistry.getInstance().getPlayer(sender.getName());
        // A target with no registered CorePlayer is reported as not being on the server.
        CorePlayer targettedPlayer = PlayerRegistry.getInstance().getPlayer(args[0]);
        if (targettedPlayer == null) {
            sender.sendMessage(ChatColor.GREEN + "BH" + ChatColor.DARK_GRAY + " \u2666 " + ChatColor.GOLD + "Could not kick " + args[0] + " because they're not on the server!");
            return CommandResult.CUSTOM;
        }
        // The same strict rule as BanCommand applies: equal priorities cannot kick each other.
        if (sendingPlayer.getRank().getPriority() <= targettedPlayer.getRank().getPriority()) {
            sender.sendMessage(ChatColor.GREEN + "BH" + ChatColor.DARK_GRAY + " \u2666 " + ChatColor.RED + "You don't have the authority to kick this player!");
            return CommandResult.CUSTOM;
        }
        if (args.length >= 1) {
            // The lookup uses the registry's UUID rather than the typed name, so a name-prefix
            // match cannot select a different player. The equalsIgnoreCase check then confirms the
            // typed name.
            Player kickedPlayer = Bukkit.getPlayer(targettedPlayer.getUniqueId());
            if (kickedPlayer != null) {
                if (kickedPlayer.getName().equalsIgnoreCase(args[0])) {
                    StringBuilder reason = new StringBuilder();
                    // The reason starts at args[1]. With a two-argument minimum it has at least
                    // one word, e.g. "/kick Alex spamming chat" gives "spamming chat".
                    for (int i = 1; i < args.length; i++) {
                        reason.append(args[i] + " ");
                    }
                    // Both chat lines go out before kickPlayer, while the target is still
                    // connected to receive them.
                    kickedPlayer.sendMessage(ChatColor.GREEN + "BH" + ChatColor.DARK_GRAY + " \u2666 " + ChatColor.GOLD + "You have been kicked from the game!");
                    kickedPlayer.sendMessage(ChatColor.GREEN + "BH" + ChatColor.DARK_GRAY + " \u2666 " + ChatColor.GOLD + "Reason: " + reason.toString().trim());
                    kickedPlayer.kickPlayer("You have been kicked from the game! Reason: " + reason.toString().trim());
                    sender.sendMessage(ChatColor.GREEN + "BH" + ChatColor.DARK_GRAY + " \u2666 " + ChatColor.GOLD + "You have kicked " + kickedPlayer.getName() + "!");
                    return CommandResult.SUCCESS;
                }
            }
        }
        // Reached when no online Player has the target's UUID, or when its name differs from
        // args[0].
        sender.sendMessage(ChatColor.GREEN + "BH" + ChatColor.DARK_GRAY + " \u2666 " + ChatColor.GOLD + "Could not kick " + args[0] + " because they're not on the server!");
        return CommandResult.CUSTOM;
    }
}
