/*
 * Help command, also reachable as "?", open to every sender because it is not a RankedCommand.
 * With no arguments it prints two usage hints. With "commands", "bugs" or "rules" as the first
 * argument, in any case, it hands off to a private helper. Any other argument returns SUCCESS with
 * no output. listCommands filters every command from CommandHandler down to those the sender may
 * run, then lays each out as one or more lines in a PagedMessage and sends the requested page.
 */
package net.lorrovan.command2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import net.lorrovan.command.CommandHandler;
import net.lorrovan.command.CommandResult;
import net.lorrovan.command.CoreCommand;
import net.lorrovan.command.RankedCommand;
import net.lorrovan.player.CorePlayer;
import net.lorrovan.player.PlayerRegistry;
import net.lorrovan.utility.support.ConsoleLogger;
import net.lorrovan.utility.support.PagedMessage;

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
    public CommandResult handleCommand(CommandSender sender, String[] args) {
        if (args.length == 0) {
            sender.sendMessage(ChatColor.WHITE + "\u25BA " + ChatColor.GOLD + "/help [page]" + ChatColor.GRAY + " (Shows a specific help page)");
            sender.sendMessage(ChatColor.WHITE + "\u25BA " + ChatColor.GOLD + "/help commands [page]" + ChatColor.GRAY + " (Display available commands)");
            CorePlayer senderProfile = PlayerRegistry.getInstance().getPlayer(sender.getName());
            if (senderProfile != null && senderProfile.getRank().isStaff()) {
            }
        } else if (args.length >= 1) {
            // The argument is lower-cased before the switch, so "/help Commands" and "/help
            // COMMANDS" both reach listCommands.
            String firstArg = args[0].toLowerCase();
            switch (firstArg) {
                case "commands":
                    return listCommands(sender, args);
                case "bugs":
                    return showBugReport(sender);
                case "rules":
                    return showRules(sender);
            }
        }
        // Reached after the no-argument hints and for unrecognised subcommands, which get no
        // message.
        return CommandResult.SUCCESS;
    }

    private CommandResult listCommands(CommandSender sender, String[] args) {
        // PagedMessage collects every line first; the page is chosen and sent only after all
        // commands are added.
        PagedMessage paginator = new PagedMessage();
        paginator.setHeaderParts(ChatColor.GREEN + "" + ChatColor.BOLD + "---", ChatColor.GOLD + " Commands ", ChatColor.GREEN + "" + ChatColor.BOLD + "---");
        List<CoreCommand> allowedCommands = new ArrayList<>();
        Collection<Command> commands = CommandHandler.getCommands();
        // A null collection is logged to the console and returns CUSTOM without sending anything
        // to the sender.
        if (commands == null) {
            ConsoleLogger.error("Nexus-Commons", "An error occurred while executing '/commands'!");
            ConsoleLogger.error("Nexus-Commons", "Could not retrieve commands from CommandManager (collection was null)!");
            return CommandResult.CUSTOM;
        }
        // Four filters run in order. A command is skipped if it has a non-empty permission the
        // sender lacks, if it is not a CoreCommand, or if it is a RankedCommand that
        // CommandHandler.hasRank rejects. The contains check then keeps a command that appears
        // more than once in the collection from being listed twice.
        for (Command command : commands) {
            if (command.getPermission() != null && !command.getPermission().isEmpty() && !sender.hasPermission(command.getPermission())) {
                continue;
            }
            if (!(command instanceof CoreCommand)) {
                continue;
            }
            CoreCommand coreCommand = (CoreCommand) command;
            if (coreCommand instanceof RankedCommand && !CommandHandler.hasRank(sender, coreCommand)) {
                continue;
            }
            if (allowedCommands.contains(coreCommand)) {
                continue;
            }
            allowedCommands.add(coreCommand);
        }
        // There are two layouts. A non-empty getUsage gives one line of name, usage and optional
        // aliases. Otherwise a non-empty usage list gives a header line of name and aliases, then
        // one gray line per non-empty entry. A command with neither adds no lines.
        for (CoreCommand command : allowedCommands) {
            if (command.getUsage() != null && !command.getUsage().isEmpty()) {
                String aliases = "";
                if (command.getAliases() != null && !command.getAliases().isEmpty()) {
                    aliases = " (Aliases: " + ChatColor.GRAY + StringUtils.join(command.getAliases(), ", ") + ")";
                }
                paginator.addLine(ChatColor.WHITE + "\u25BA " + ChatColor.GOLD + command.getName()
                        + " " + ChatColor.GRAY + command.getUsage() + aliases);
            } else if (command.getUsageList() != null && !command.getUsageList().isEmpty()) {
                String aliases = "";
                if (command.getAliases() != null && !command.getAliases().isEmpty()) {
                    aliases = " (Aliases: " + ChatColor.GRAY + StringUtils.join(command.getAliases(), ", ") + ")";
                }
                paginator.addLine(ChatColor.WHITE + "\u25BA " + ChatColor.GOLD + command.getName() + aliases);
                for (String usage : command.getUsageList()) {
                    if (usage == null || usage.isEmpty()) {
                        continue;
                    }
                    paginator.addLine(ChatColor.GRAY + usage);
                }
            }
        }
        // "/help commands" sends page 1 and "/help commands 3" sends page 3. "/help commands x"
        // returns INVALID_ARGUMENTS. Zero or negative numbers are handed to sendPage unchanged.
        if (args.length == 1) {
            paginator.sendPage(sender, 1);
        } else if (args.length >= 2) {
            int page = 0;
            try {
                page = Integer.valueOf(args[1]);
            } catch (NumberFormatException exc) {
                return CommandResult.INVALID_ARGUMENTS;
            }
            paginator.sendPage(sender, page);
        }
        return CommandResult.SUCCESS;
    }

    /**
     * Sends a single fixed line and returns SUCCESS.
     */
    private CommandResult showRules(CommandSender sender) {
        sender.sendMessage(ChatColor.GREEN + "" + ChatColor.BOLD + "Coming Soon!");
        return CommandResult.SUCCESS;
    }

    /**
     * Sends a fixed heading and three numbered steps pointing to the community forum. No player
     * state is read.
     */
    private CommandResult showBugReport(CommandSender sender) {
        sender.sendMessage(ChatColor.GREEN + "" + ChatColor.UNDERLINE + "Steps to reporting a bug:");
        sender.sendMessage(ChatColor.GOLD + "Step 1. " + ChatColor.GRAY + "Signup at: http://www.blockhaven.example/community/");
        sender.sendMessage(ChatColor.GOLD + "Step 2. " + ChatColor.GRAY + "Navigate to the 'bug report' section here: http://www.blockhaven.example/community/forums/bug-reports.149/");
        sender.sendMessage(ChatColor.GOLD + "Step 3. " + ChatColor.GRAY + "Create a thread and include any and all relevent info/details (screenshot(s) & video(s) if needed) about the bug and post it. Please be sure to track the thread in order to be updated on the issue.");
        return CommandResult.SUCCESS;
    }

}
