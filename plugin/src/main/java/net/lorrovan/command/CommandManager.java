/*
 * Holds the server's command map, registers commands into it, and decides the outcome of every
 * CoreCommand call through runChecks. runChecks runs six checks in a fixed order: minimum args,
 * maximum args, permission, rank, console support and player support. Each failing check
 * overwrites the shared result, so the last failing one wins. The command body runs through
 * resolveResult only when no check set a result. A null outcome becomes ERROR, and a verbose
 * command then gets one chat message per result, while the static verbose flag only controls the
 * step-by-step trace broadcast.
 */
package net.lorrovan.command;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.List;

import net.lorrovan.commons.player.GdkUtils;
import net.lorrovan.commons.player.helpers.Logger;
import net.lorrovan.player.CorePlayer;
import net.lorrovan.player.PlayerRegistry;

import org.apache.commons.lang.StringUtils;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginIdentifiableCommand;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.craftbukkit.v1_8_R3.CraftServer;
import org.bukkit.entity.Player;

/**
 * Command manager that registers commands and runs the argument, permission,
 * rank and sender checks before a command executes.
 *
 */
public final class CommandManager {
	/**
	 * Set once in the static initializer and left null if the server is not a CraftServer or the
	 * reflective read throws; registerCommand then only warns instead of registering.
	 */
	private static CommandMap commandMap;
	/**
	 * Global debug switch that defaults to false; while true, every step of runChecks is broadcast
	 * to all online players.
	 */
	private static boolean verbose;
	
	static {
		try {
			if (Bukkit.getServer() instanceof CraftServer) {
				// The commandMap field is private on CraftServer, so it is made accessible just
				// for this read and locked again afterwards; any exception is printed and
				// commandMap stays null.
				Field f = CraftServer.class.getDeclaredField("commandMap");
				f.setAccessible(true);
				commandMap = (CommandMap) f.get(Bukkit.getServer());
				f.setAccessible(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private CommandManager() {}
	
	public static boolean isVerbose() {
		return verbose;
	}
	
	public static void setVerbose(boolean verbose) {
		CommandManager.verbose = verbose;
	}
	
	/**
	 * Delegates to getCommand, so it relies on commandMap having been set by the static
	 * initializer.
	 */
	public static boolean hasCommand(String name) {
		return getCommand(name) != null;
	}
	
	public static Command getCommand(String name) {
		return commandMap.getCommand(name);
	}
	
	/**
	 * Returns the map's own command collection only for a SimpleCommandMap and null for any other
	 * map type, so callers must check for null.
	 */
	public static Collection<Command> getCommands() {
		if (commandMap instanceof SimpleCommandMap)
			return ((SimpleCommandMap) commandMap).getCommands();
		
		return null;
	}
	
	/**
	 * A command that reports itself as already registered is skipped without any log line. The
	 * "registered" message is logged before the null check, so it appears even when registration
	 * then fails with the warning.
	 */
	public static void registerCommand(Command c) {
		if (!c.isRegistered()) {
			String msg = "";
			if (c instanceof PluginIdentifiableCommand)
				msg = "Plugin '" + ((PluginIdentifiableCommand) c).getPlugin().getName() + "' registered command '" + c.getName() + "'!";
			else
				msg = "Registered command '" + c.getName() + "'!";
			
			Logger.info("Example-GDK", msg);
			
			// The fallback prefix "core" is passed to the map's register call, whatever plugin
			// owns the command.
			if (commandMap != null)
				commandMap.register("core", c);
			else
				Logger.warning("Example-GDK", "Couldn't register command '" + c.getName() + "' because the CommandManager's CommandMap was null!");
		}
	}
	
	/**
	 * Checks in order: the console always passes, an op passes only when the command enables op
	 * bypass, and a null or empty permission passes everyone. Otherwise the sender must hold the
	 * node; for example, a non-op player without "x.y" on a command needing "x.y" gets false.
	 */
	public static boolean hasPermission(CommandSender sender, CoreCommand cmd) {
		if (sender instanceof ConsoleCommandSender)
			return true;
		
		if (sender.isOp() && cmd.isOpBypass())
			return true;
		
		String permission = cmd.getPermission();
		if (permission == null || permission.isEmpty()) {
			// No permission specified; the command is open to every sender.
		} else if (!sender.hasPermission(permission))
			return false;
		
		return true;
	}
	
	/**
	 * Commands that don't implement RankedCommand pass, and so does the console. Senders missing
	 * from the player registry are denied.
	 */
	public static boolean hasSufficientRank(CommandSender sender, CoreCommand cmd) {
		if (cmd instanceof RankedCommand) {
			RankedCommand rCmd = (RankedCommand) cmd;
			
			if (sender instanceof ConsoleCommandSender)
				return true;
			
			if (PlayerRegistry.getInstance().hasPlayer(sender.getName())) {
				CorePlayer player = PlayerRegistry.getInstance().getPlayer(sender.getName());
				
				if (rCmd.getRank() == null) {
					Logger.warning("Example-GDK", cmd + " did not specify a lowest permitted rank as it was null!");
				}
				
				// Passes when the player's rank compares at or above the required level, so an
				// equal rank (compareLevel 0) is enough. Op bypass is only consulted after the
				// rank falls short.
				if (player.getRank().compareLevel(rCmd.getRank()) >= 0)
					return true;
				else {
					if (cmd.isOpBypass() && sender.isOp())
						return true;
					
					return false;
				}
			} else {
				// Senders missing from the player registry are denied.
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * The trace labels a check "PASSED" when its failure condition is true, that is, when the
	 * check sets a result. Every check runs even after an earlier one has failed. Each later
	 * failure replaces the result, so the sender sees only the last failure.
	 */
	public static void runChecks(CommandSender sender, CoreCommand cmd, String[] args) {
		broadcast("");
		broadcast(ChatColor.AQUA + "Processing command '" + cmd.getName() + "'...");
		CommandResult result = null;
		
		broadcast("");
		broadcast(ChatColor.GRAY + "Check #1:");
		broadcast(ChatColor.BLUE + "" + ChatColor.BOLD + "#######################");
		broadcast(ChatColor.WHITE + "Statement: " + ChatColor.GRAY + "if(command.requiresMinArgs())...");
		if (cmd.isRequiresMinArgs()) {
			broadcast(ChatColor.WHITE + "Flow: " + ChatColor.GREEN + "PASSED");
			broadcast(ChatColor.WHITE + "Required Args: " + ChatColor.GRAY + cmd.getMinArgs());
			broadcast(ChatColor.WHITE + "Provided Args: " + ChatColor.GRAY + args.length);
			
			broadcast("");
			broadcast(ChatColor.GRAY + "Check #1.1 (inner-check):");
			broadcast(ChatColor.BLUE + "" + ChatColor.BOLD + "#######################");
			broadcast(ChatColor.WHITE + "Statement: " + ChatColor.GRAY + "if(args.length < command.getMinArgs())...");
			// Only evaluated when the minimum check is enabled; with minArgs 2 and one argument, 1
			// < 2 gives INSUFFICIENT_ARGUMENTS.
			if (args.length < cmd.getMinArgs()) {
				result = CommandResult.INSUFFICIENT_ARGUMENTS;
				broadcast(ChatColor.WHITE + "Flow: " + ChatColor.GREEN + "PASSED");
			} else
				broadcast(ChatColor.WHITE + "Flow: " + ChatColor.RED + "FAILED");
			
			broadcast(ChatColor.GOLD + "CommandResult: " + ChatColor.YELLOW + ChatColor.ITALIC + result);
			broadcast(ChatColor.BLUE + "" + ChatColor.BOLD + "#######################");
			broadcast("");
		} else
			broadcast(ChatColor.WHITE + "Flow: " + ChatColor.RED + "FAILED");
		
		broadcast(ChatColor.GOLD + "CommandResult: " + ChatColor.YELLOW + ChatColor.ITALIC + result);
		broadcast(ChatColor.BLUE + "" + ChatColor.BOLD + "#######################");
		broadcast("");
		broadcast(ChatColor.GRAY + "Check #2:");
		broadcast(ChatColor.BLUE + "" + ChatColor.BOLD + "#######################");
		broadcast(ChatColor.WHITE + "Statement: " + ChatColor.GRAY + "if(command.hasLimitedArgs())...");
		if (cmd.isLimitedArgs()) {
			broadcast(ChatColor.WHITE + "Flow: " + ChatColor.GREEN + "PASSED");
			broadcast(ChatColor.WHITE + "Required Args: " + ChatColor.GRAY + cmd.getMaxArgs());
			broadcast(ChatColor.WHITE + "Provided Args: " + ChatColor.GRAY + args.length);
			
			broadcast("");
			broadcast(ChatColor.GRAY + "Check #2.1 (inner-check):");
			broadcast(ChatColor.BLUE + "" + ChatColor.BOLD + "#######################");
			broadcast(ChatColor.WHITE + "Statement: " + ChatColor.GRAY + "if(args.length > command.getMaxArgs())...");
			// With maxArgs 1 and three arguments, 3 > 1 gives TOO_MANY_ARGUMENTS. Equal counts
			// pass, since the test is strictly greater.
			if (args.length > cmd.getMaxArgs()) {
				broadcast(ChatColor.WHITE + "Flow: " + ChatColor.GREEN + "PASSED");
				result = CommandResult.TOO_MANY_ARGUMENTS;
			} else
				broadcast(ChatColor.WHITE + "Flow: " + ChatColor.RED + "FAILED");
			
			broadcast(ChatColor.GOLD + "CommandResult: " + ChatColor.YELLOW + ChatColor.ITALIC + result);
			broadcast(ChatColor.BLUE + "" + ChatColor.BOLD + "#######################");
			broadcast("");
		} else
			broadcast(ChatColor.WHITE + "Flow: " + ChatColor.RED + "FAILED");
		
		broadcast(ChatColor.GOLD + "" + "CommandResult: " + ChatColor.YELLOW + ChatColor.ITALIC + result);
		broadcast(ChatColor.BLUE + "" + ChatColor.BOLD + "#######################");
		broadcast("");
		broadcast(ChatColor.GRAY + "Check #3:");
		broadcast(ChatColor.BLUE + "" + ChatColor.BOLD + "#######################");
		broadcast(ChatColor.WHITE + "Statement: " + ChatColor.GRAY + "if(!CommandManager.hasPermission(sender, command))...");
		// A permission failure replaces any argument result. A player lacking both enough
		// arguments and the permission is told only about the permission and gets no usage lines.
		if (!CommandManager.hasPermission(sender, cmd)) {
			broadcast(ChatColor.WHITE + "Flow: " + ChatColor.GREEN + "PASSED");
			broadcast(ChatColor.WHITE + "Permission-Is-Null: " + (cmd.getPermission() == null ? (ChatColor.GREEN + "TRUE") : (ChatColor.RED + "FALSE")));
			broadcast(ChatColor.WHITE + "Permission-Is-Empty: " + (cmd.getPermission().isEmpty() ? (ChatColor.GREEN + "TRUE") : (ChatColor.RED + "FALSE")));
			
			if (cmd.getPermission() != null) {
				if (cmd.getPermission().isEmpty())
					broadcast(ChatColor.WHITE + "Permission: " + ChatColor.GRAY + "None specified!");
				else
					broadcast(ChatColor.WHITE + "Permission: " + ChatColor.GRAY + cmd.getPermission());
			}
			
			result = CommandResult.INSUFFICIENT_PERMISSIONS;
		} else
			broadcast(ChatColor.WHITE + "Flow: " + ChatColor.RED + "FAILED");
		
		broadcast(ChatColor.GOLD + "CommandResult: " + ChatColor.YELLOW + ChatColor.ITALIC + result);
		broadcast(ChatColor.BLUE + "" + ChatColor.BOLD + "#######################");
		broadcast("");
		broadcast(ChatColor.GRAY + "Check #4:");
		broadcast(ChatColor.BLUE + "" + ChatColor.BOLD + "#######################");
		broadcast(ChatColor.WHITE + "Statement: " + ChatColor.GRAY + "if(!CommandManager.hasSufficientRank(sender, command))...");
		if (!CommandManager.hasSufficientRank(sender, cmd)) {
			broadcast(ChatColor.WHITE + "Flow: " + ChatColor.GREEN + "PASSED");
			result = CommandResult.INSUFFICIENT_RANK;
		} else
			broadcast(ChatColor.WHITE + "Flow: " + ChatColor.RED + "FAILED");
		
		broadcast(ChatColor.GOLD + "CommandResult: " + ChatColor.YELLOW + ChatColor.ITALIC + result);
		broadcast(ChatColor.BLUE + "" + ChatColor.BOLD + "#######################");
		broadcast("");
		broadcast(ChatColor.GRAY + "Check #5:");
		broadcast(ChatColor.BLUE + "" + ChatColor.BOLD + "#######################");
		broadcast(ChatColor.WHITE + "Satement: " + ChatColor.GRAY + "if(sender instanceof ConsoleCommandSender && !command.supportsConsole())...");
		// Senders that are neither the console nor a player pass this check and check 6.
		// resolveResult then returns null for them, which becomes ERROR below.
		if (sender instanceof ConsoleCommandSender && !cmd.isSupportsConsole()) {
			broadcast(ChatColor.WHITE + "Flow: " + ChatColor.GREEN + "PASSED");
			result = CommandResult.UNSUPPORTED_SENDER;
		} else
			broadcast(ChatColor.WHITE + "Flow: " + ChatColor.RED + "FAILED");
		
		broadcast(ChatColor.GOLD + "CommandResult: " + ChatColor.YELLOW + ChatColor.ITALIC + result);
		broadcast(ChatColor.BLUE + "" + ChatColor.BOLD + "#######################");
		broadcast("");
		broadcast(ChatColor.GRAY + "Check #6:");
		broadcast(ChatColor.BLUE + "" + ChatColor.BOLD + "#######################");
		broadcast(ChatColor.WHITE + "Statement: " + ChatColor.GRAY + "if(sender instanceof Player && !command.supportsPlayers())...");
		if (sender instanceof Player && !cmd.isSupportsPlayers()) {
			broadcast(ChatColor.WHITE + "Flow: " + ChatColor.GREEN + "PASSED");
			result = CommandResult.UNSUPPORTED_SENDER;
		} else
			broadcast(ChatColor.WHITE + "Flow: " + ChatColor.RED + "FAILED");
		
		broadcast(ChatColor.GOLD + "CommandResult: " + ChatColor.YELLOW + ChatColor.ITALIC + result);
		broadcast(ChatColor.BLUE + "" + ChatColor.BOLD + "#######################");
		broadcast("");
		broadcast(ChatColor.GRAY + "Check #7:");
		broadcast(ChatColor.BLUE + "" + ChatColor.BOLD + "#######################");
		broadcast(ChatColor.WHITE + "Statement: " + ChatColor.GRAY + "if(result == null)...");
		// The command body runs only when every check left the result null. resolveResult calls
		// preCheck, then the sender-specific execute method, and a non-null execute result
		// overrides preCheck's.
		if (result == null) {
			broadcast(ChatColor.WHITE + "Flow: " + ChatColor.GREEN + "PASSED");
			result = cmd.resolveResult(sender, args);
		} else
			broadcast(ChatColor.WHITE + "Flow: " + ChatColor.RED + "FAILED");
		
		broadcast(ChatColor.GOLD + "CommandResult: " + ChatColor.YELLOW + ChatColor.ITALIC + result);
		broadcast(ChatColor.BLUE + "" + ChatColor.BOLD + "#######################");
		broadcast("");
		broadcast(ChatColor.GRAY + "Check #8:");
		broadcast(ChatColor.BLUE + "" + ChatColor.BOLD + "#######################");
		broadcast(ChatColor.WHITE + "Statement: " + ChatColor.GRAY + "if(command.isVerbose())...");
		// The default preCheck and execute methods return null, so a command that overrides
		// neither ends here as ERROR.
		if (result == null)
			result = CommandResult.ERROR;
		
		// When the command is not verbose, nothing is sent and the command must report its own
		// outcome. SUCCESS and CUSTOM fall to the default case and send nothing either way.
		if (cmd.isVerbose()) {
			broadcast(ChatColor.WHITE + "Flow: " + ChatColor.GREEN + "PASSED");
			switch (result) {
				case ERROR:
					sender.sendMessage(GdkUtils.prefix() + ChatColor.RED + "An error occurred whilst executing that command! Please contact the staff specifying how to reproduce this error!");
					Logger.warning("Example-GDK", "An error occured when " + sender.getName() + " attempted to execute /" + cmd.getName() + " " + StringUtils.join(args, " "));
					break;
				case INSUFFICIENT_ARGUMENTS:
					sender.sendMessage(GdkUtils.prefix() + ChatColor.RED + "Insufficient arguments!");
					sendUsage(sender, cmd);
					break;
				case TOO_MANY_ARGUMENTS:
					sender.sendMessage(GdkUtils.prefix() + ChatColor.RED + "Too many arguments!");
					sendUsage(sender, cmd);
					break;
				case INSUFFICIENT_PERMISSIONS:
					sender.sendMessage(GdkUtils.prefix() + ChatColor.RED + "You do not have the authority to do that!");
					break;
				case INSUFFICIENT_RANK:
					sender.sendMessage(GdkUtils.prefix() + ChatColor.RED + "You do not have the authority to do that!");
					break;
				case INVALID_ARGUMENTS:
					sender.sendMessage(GdkUtils.prefix() + ChatColor.RED + "Invalid arguments!");
					sendUsage(sender, cmd);
					break;
				case UNSUPPORTED_SENDER:
					sender.sendMessage(GdkUtils.prefix() + ChatColor.RED + "Unsupported sender! This command does not support your sender type!");
					break;
				default:
					break;
			}
		} else
			broadcast(ChatColor.WHITE + "Flow: " + ChatColor.RED + "FAILED");
		
		broadcast(ChatColor.GOLD + "CommandResult (final outcome): " + ChatColor.YELLOW + ChatColor.ITALIC + result);
		broadcast(ChatColor.BLUE + "" + ChatColor.BOLD + "#######################");
		broadcast("");
	}
	
	/**
	 * Sends the usage string and then each help line, each with the shared prefix. Null or empty
	 * usage, list or entries are skipped, so a command with neither sends nothing.
	 */
	private static void sendUsage(CommandSender sender, CoreCommand command) {
		if (command.getUsage() != null && !command.getUsage().isEmpty())
			sender.sendMessage(GdkUtils.prefix() + command.getUsage());
		
		if (command.getHelpLines() != null && !command.getHelpLines().isEmpty()) {
			for (String s : command.getHelpLines()) {
				if (s != null && !s.isEmpty())
					sender.sendMessage(GdkUtils.prefix() + s);
			}
		}
	}
	
	/*
	 * Debug output; broadcast only while verbose mode is enabled.
	 */
	private static void broadcast(String s) {
		// Bukkit.broadcastMessage reaches every online player, not just the sender.
		if (verbose)
			Bukkit.broadcastMessage(s);
	}
}
