/*
 * Answers /help and its alias ? with a short index, and sends the subcommands commands, bugs and
 * rules to their own replies. The commands subcommand takes the registered commands from
 * CommandManager and filters them by permission and rank. It renders each one as lines in a
 * PagedMessage and sends the requested page. The other two subcommands send fixed text.
 */
package net.lorrovan.commands;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import net.lorrovan.command.CommandManager;
import net.lorrovan.command.CommandResult;
import net.lorrovan.command.CoreCommand;
import net.lorrovan.command.RankedCommand;
import net.lorrovan.player.CorePlayer;
import net.lorrovan.player.PlayerRegistry;
import net.lorrovan.utility.support.PagedMessage;
import net.lorrovan.commons.player.helpers.Logger;

import org.apache.commons.lang.StringUtils;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;

public class HelpCommand extends CoreCommand {

    public HelpCommand(Plugin plugin) {
        super("help", plugin);
        setDescription("View a list of available commands.");
        setAliases(Arrays.asList("?"));
        setUsage("/help [page number]");

        setSupportsConsole(true);
        setSupportsPlayers(true);

        setRequiresMinArgs(false);
        setLimitedArgs(false);
    }

    @Override
    public CommandResult preCheck(CommandSender sender, String[] args) {
        // With no arguments only the two index lines are sent, and the method returns SUCCESS.
        if (args.length == 0) {
            sender.sendMessage(ChatColor.WHITE + "\u25ba " + ChatColor.GOLD + "/help [page]" + ChatColor.GRAY + " (Shows a specific help page)");
            sender.sendMessage(ChatColor.WHITE + "\u25ba " + ChatColor.GOLD + "/help commands [page]" + ChatColor.GRAY + " (Display available commands)");

            CorePlayer senderProfile = PlayerRegistry.getInstance().getPlayer(sender.getName());
            if (senderProfile != null) {
                if (senderProfile.getRank().isStaff()) {

                }
            }
        } else if (args.length >= 1) {
            // Matching ignores case. Any other first argument, such as a bare page number, matches
            // no case and returns SUCCESS with no output.
            switch(args[0].toLowerCase()) {
                case "commands" :
                    return listCommands(sender, args);
                case "bugs" :
                    return showBugReport(sender);
                case "rules" :
                    return showRules(sender);
            }

        }
        return CommandResult.SUCCESS;
    }

    private CommandResult listCommands(CommandSender sender, String[] args) {
        PagedMessage helpPage = new PagedMessage();
        helpPage.setHeaderParts(ChatColor.GREEN + "" + ChatColor.BOLD + "---", ChatColor.GOLD + " Commands ", ChatColor.GREEN + "" + ChatColor.BOLD + "---");

        List<CoreCommand> commands = new ArrayList<>();
        final Collection<Command> collection = CommandManager.getCommands();

        // A null collection logs two errors and ends with CUSTOM, so the sender receives nothing.
        if (collection == null) {
            Logger.error("Example-Commons", "An error occurred while executing '/commands'!");
            Logger.error( "Example-Commons", "Could not retrieve commands from CommandManager (collection was null)!");
            return CommandResult.CUSTOM;
        }

        for (Command command : collection) {
            // A command with no permission, or an empty one, is visible to everyone; otherwise the
            // sender must hold that permission.
            if (command.getPermission() != null && !command.getPermission().isEmpty()) {
                if (!sender.hasPermission(command.getPermission())) {
                    continue;
                }
            }

            // Only CoreCommand instances can be listed, since their usage, aliases and help lines
            // come from that type.
            if (!(command instanceof CoreCommand)) {
                continue;
            } else {
                CoreCommand core = (CoreCommand) command;
                if (core instanceof RankedCommand) {
                    // Ranked commands are also left out when CommandManager.hasSufficientRank
                    // refuses the sender.
                    if (!CommandManager.hasSufficientRank(sender, core)) {
                        continue;
                    }
                }

                // A command already collected is skipped, so it is listed once even if the
                // collection holds it more than once.
                if (commands.contains(core)) {
                    continue;
                }
                commands.add(core);
            }
        }

        for (CoreCommand core : commands) {
            // A command with a usage string becomes one line. One with only help lines becomes a
            // name line followed by its non-empty help lines. One with neither is left out.
            // Example: kick renders as "► kick /kick <player> <reason>".
            if (core.getUsage() != null && !core.getUsage().isEmpty()) {
                String aliasText = "";
                if (core.getAliases() != null && !core.getAliases().isEmpty()) {
                    // The aliases are joined with ", ", so msg gets " (Aliases: t, m, message,
                    // whisper, psst, tell)".
                    aliasText = " (Aliases: " + ChatColor.GRAY + StringUtils.join(
                            core.getAliases(), ", ") + ")";
                }
                helpPage.addLine(ChatColor.WHITE + "\u25ba " + ChatColor.GOLD +
                        core.getName() + " " + ChatColor.GRAY + core.getUsage()
                        + aliasText);
            } else if (core.getHelpLines() != null && !core.getHelpLines().isEmpty()) {
                String aliasText = "";
                if (core.getAliases() != null && !core.getAliases().isEmpty()) {
                    aliasText = " (Aliases: " + ChatColor.GRAY + StringUtils.join(
                            core.getAliases(), ", ") + ")";
                }
                // There is no usage string here, so the name line carries only the aliases, and
                // the help lines below describe the forms.
                helpPage.addLine(ChatColor.WHITE + "\u25ba " + ChatColor.GOLD
                        + core.getName() + aliasText);
                for (String line : core.getHelpLines()) {
                    if (line != null && !line.isEmpty()) {
                        helpPage.addLine(ChatColor.GRAY + line);
                    }
                }
            }
        }

        // "/help commands" shows page 1 and "/help commands N" shows page N. A non-numeric N
        // returns INVALID_ARGUMENTS, and range handling is left to PagedMessage.sendPage.
        if (args.length == 1) {
            helpPage.sendPage(sender, 1);
        } else if (args.length >= 2) {
            int pageValue;
            try {
                pageValue = Integer.valueOf(args[1]);
            } catch (NumberFormatException ex) {
                return CommandResult.INVALID_ARGUMENTS;
            }
            helpPage.sendPage(sender, pageValue);
        }
        return CommandResult.SUCCESS;
    }

    private CommandResult showRules(CommandSender sender) {
        // Sends one fixed line and succeeds.
        sender.sendMessage(ChatColor.GREEN + "" + ChatColor.BOLD + "Coming Soon!");
        return CommandResult.SUCCESS;
    }

    private CommandResult showBugReport(CommandSender sender) {
        // Sends three numbered steps that point the sender to the community forum's bug report
        // section.
        sender.sendMessage(ChatColor.GREEN + "" + ChatColor.UNDERLINE + "Steps to reporting a bug:");
        sender.sendMessage(ChatColor.GOLD + "Step 1. " + ChatColor.GRAY + "Signup at: http://www.network.example/community/");
        sender.sendMessage(ChatColor.GOLD + "Step 2. " + ChatColor.GRAY + "Navigate to the 'bug report' section here: http://www.network.example/community/forums/bug-reports.149/");
        sender.sendMessage(ChatColor.GOLD + "Step 3. " + ChatColor.GRAY + "Create a thread and include any and all relevent info/details (screenshot(s) & video(s) if needed) about the bug and post it. Please be sure to track the thread in order to be updated on the issue.");
        return CommandResult.SUCCESS;
    }

}
