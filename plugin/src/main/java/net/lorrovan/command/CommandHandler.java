/*
 * Wraps the server's command map and the checks run before a CoreCommand executes. A static
 * initializer reads the map once, by reflection, when the class loads; hasCommand, getCommand,
 * getCommands and registerCommand all go through that shared reference. processCommand runs a
 * fixed chain of argument, permission, rank and sender-type checks against one local result, calls
 * the command's evaluate only if none of them set it, and then tells verbose commands' senders why
 * they failed. The static debug flag, set through setDebug, makes processCommand broadcast a
 * step-by-step trace of that chain.
 */
package net.lorrovan.command;

import java.lang.reflect.Field;
import java.util.Collection;

import net.lorrovan.player.CorePlayer;
import net.lorrovan.player.PlayerRegistry;
import net.lorrovan.gdk.util.PluginUtils;
import net.lorrovan.utility.support.ConsoleLogger;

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
 * A CommandHandler is used for the main operations of and privilage checks supplied by {@link CoreCommand}s.
 * This class is not and cannot be instantiated for it's design as a class with static operations.
 * 
 * @see CoreCommand
 */
public final class CommandHandler {
	
    /**
     * Set only by the static initializer and null until then; it stays null if the server is not a
     * CraftServer or the reflective read throws, in which case registerCommand logs an error
     * instead of registering.
     */
    private static CommandMap commandMap;
    /**
     * Global to every caller; when true, each processCommand call broadcasts its trace to every
     * online player through debugLog.
     */
    private static boolean debug = false;

    /**
     * No instances are made; every member is static.
     */
    private CommandHandler() {

    }
    
    static {
    	
    	try {
    		
    		// The instanceof guard keeps the CraftServer field lookup from running on any other
    		// Server implementation, which leaves commandMap null.
    		if (Bukkit.getServer() instanceof CraftServer) {
                
    			final Field field = CraftServer.class.getDeclaredField("commandMap");
                
    			// setAccessible lifts Java access checks for this read only; switching it back
    			// afterwards affects just this Field object, not the reference already stored in
    			// commandMap.
    			field.setAccessible(true);
                commandMap = (CommandMap) field.get(Bukkit.getServer());
                field.setAccessible(false);
            
    		}
    		
        } catch (final Exception exc) {
            
        	// The exception is printed and swallowed, so class loading still completes, possibly
        	// with commandMap left null.
        	exc.printStackTrace();
        
        }
    	
    }
    
    /**
     * Returns whether debug messages of command processing are broadcast.
     * 
     * @return boolean - Whether or not this CommandHandler is debugging.
     */
    public static boolean isDebug() {
    	
		return debug;
		
	}

    /**
     * Sets whether debug messages of command processing are broadcast.
     * 
     * @param debug - Whether or not this CommandHandler is debugging.
     */
	public static void setDebug(boolean debug) {
		
		CommandHandler.debug = debug;
		
	}
 
	/**
	 * Checks and returns a boolean value as to whether or not a command by the given name exists.
	 * 
	 * @param name - {@link String} to check.
	 * @return boolean - whether or not the command exists.
	 */
    public static boolean hasCommand(final String name) {
        
    	// True exactly when the map lookup below finds something; it depends on commandMap having
    	// been set by the static initializer.
    	return getCommand(name) != null;
    
    }
    
	/**
	 * Returns a {@link Command} object found from the given name.
	 * 
	 * @param name - name used to identify the command.
	 * @return {@link Command} found, returns null if none was found.
	 */
    public static Command getCommand(final String name) {

    	return commandMap.getCommand(name);
    	
    }
    
	/**
	 * Returns a {@link Collection} of all the {@link Command}s registered to the server's command map.
	 * 
	 * @return {@link Collection} of type {@link Command}, or null if the command map is not a {@link SimpleCommandMap}.
	 */
    public static Collection<Command> getCommands() {

    	// getCommands is reached through the SimpleCommandMap type, so any other CommandMap, or a
    	// null one (instanceof is false for null), yields null.
    	if (commandMap instanceof SimpleCommandMap) {
    		
            SimpleCommandMap scm = (SimpleCommandMap) commandMap;
    		
            return scm.getCommands();
    		
    	}
    	
    	return null;
    	
    }

    /**
     * Registers the given {@link Command} to the server's command map.
     * 
     * @param command {@link Command} to register.
     */
    public static void registerCommand(final Command command) {
    	
        // A command object that is already registered is skipped with no log line, so repeated
        // calls register and log it once.
        if (!command.isRegistered()) {
        	
            String registrationMessage = "";
            
            // Plugin-owned commands name their owning plugin in the log line.
            if (command instanceof PluginIdentifiableCommand) {
            	
                registrationMessage = "Plugin '" + ((PluginIdentifiableCommand)command).getPlugin().getName() + "' registered command '" + command.getName() + "'!";
            
            } else {
            	
            	registrationMessage = "Registered command '" + command.getName() + "'!";
            	
            }
            
            // The info line is written before the null check, so it appears even when the error
            // below follows.
            ConsoleLogger.info("Lorrovan-GDK", registrationMessage);
            if (commandMap != null) {
                
            	// "core" is the fallback prefix; with Bukkit's SimpleCommandMap the command is
            	// also reachable as "core:<name>".
            	commandMap.register("core", command);
            
            } else {
                
            	ConsoleLogger.error("Lorrovan-GDK", "Couldn't register command '" + command.getName() + "' because the CommandManager's CommandMap was null!");
            
            }
        
        }
    
    }
    
    /**
     * Checks if the given CommandSender has permission to run the given CoreCommand.
     * 
     * @param sender CommandSender to check.
     * @param command CoreCommand to check.
     * @return boolean - Whether or not the CommandSender has sufficient permission.
     */
    public static boolean hasPermission(final CommandSender sender, final CoreCommand command) {
        
    	// Console always passes. An op passes only when the command allows op override. Otherwise
    	// a null or empty permission string means no restriction. Example: permission "x.y" and a
    	// non-op player lacking it gives false; the same player as an op, with override allowed,
    	// gives true.
    	if (sender instanceof ConsoleCommandSender) {
    		
            return true;
    	
    	}
    	
        if (sender.isOp() && command.allowsOpOverride()) {
        	
            return true;
        
        }
        
        final String permission = command.getPermission();
        
        if (permission != null && !permission.isEmpty() && !sender.hasPermission(permission)) {
        	
            return false;
        
        }
        
        return true;
    
    }
    
    
    
    /**
     * Checks if the given CommandSender has a sufficient rank to run the given CoreCommand.
     * 
     * @param sender CommandSender to check.
     * @param command CoreCommand to check.
     * @return boolean - Whether or not the CommandSender has sufficient rank.
     */
    public static boolean hasRank(final CommandSender sender, final CoreCommand command) {
    	
    	// Only RankedCommand instances are rank-checked; every other command passes.
    	if (!(command instanceof RankedCommand)) { 
    		
    		/* Only ranked commands carry a rank requirement. */
    		
    		return true;
     		
    	}
    	
    	final RankedCommand rankedCommand = (RankedCommand) command;
    	
    	// The console passes before any PlayerRegistry lookup, since it has no registry entry.
    	if (sender instanceof ConsoleCommandSender) { 
    		
    		return true;
    		
    	}
    	
    	// Senders not found in PlayerRegistry by name fall through to false; the op override below
    	// is reached only for registered players.
    	if (PlayerRegistry.getInstance().containsPlayer(sender.getName())) {
    		
    		CorePlayer player = PlayerRegistry.getInstance().getPlayer(sender.getName());
    		
    		// A null required rank is only logged; the comparison on the next line still runs with
    		// it.
    		if (rankedCommand.getRank() == null) {
                
                ConsoleLogger.error("Lorrovan-GDK", command + " did not specify a lowest permitted rank as it was null!");
            
            }
    		
    		// A non-negative comparePriority result between the player's rank and the required
    		// rank admits the sender.
    		if (player.getRank().comparePriority(rankedCommand.getRank()) >= 0) {
    			
    			return true;
    			
    		}
    		
    		
    		// The op override is consulted only after the rank comparison has failed.
    		if (command.allowsOpOverride() && sender.isOp()) { return true; }
    		
    	}
    	
    	return false;
    	
    }
    
    /**
     * Processes the given CoreCommand for the given CommandSender <code>sender</code>.
     * 
     * @param sender CommandSender to run the CoreCommand.
     * @param command CoreCommand to run.
     * @param args Runtime arguments for the command.
     */
	public static void processCommand(CommandSender sender, CoreCommand command, String[] args) {
		
		// Every check below runs, with no early return, and each one that trips overwrites result,
		// so the last failing check decides. Example: a console sender giving too few arguments to
		// a command without console support ends with UNSUPPORTED_SENDER, not
		// INSUFFICIENT_ARGUMENTS.
		debugLog("");
		debugLog(ChatColor.AQUA + "Processing command '" + command.getName() + "'...");
		// Null means no check has failed so far; check 7 uses that to decide whether evaluate
		// runs.
		CommandResult result = null;
		
		debugLog("");
		debugLog(ChatColor.GRAY + "Check #1:");
		debugLog(ChatColor.BLUE + "" + ChatColor.BOLD + "#######################");
		debugLog(ChatColor.WHITE + "Statement: " + ChatColor.GRAY + "if(command.requiresMinArgs())...");
		
		// The minimum is enforced only when the command opts in. Example: a minimum of 2 with args
		// ["a"] gives 1 < 2, so INSUFFICIENT_ARGUMENTS.
		if (command.isRequiresMinArgs()) {
			
	    	debugLog(ChatColor.WHITE + "Flow: " + ChatColor.GREEN + "PASSED");
	    	debugLog(ChatColor.WHITE + "Required Args: " + ChatColor.GRAY + command.getMinArgs());
	    	debugLog(ChatColor.WHITE + "Provided Args: " + ChatColor.GRAY + args.length);
	    	debugLog("");
			debugLog(ChatColor.GRAY + "Check #1.1 (inner-check):");
			debugLog(ChatColor.BLUE + "" + ChatColor.BOLD + "#######################");
			debugLog(ChatColor.WHITE + "Statement: " + ChatColor.GRAY + "if(args.length < command.getMinArgs())...");
			
			if (args.length < command.getMinArgs()) {
				
		    	result = CommandResult.INSUFFICIENT_ARGUMENTS;
		    	// In the trace, PASSED means the if-condition held, which here means the command
		    	// failed the check.
		    	debugLog(ChatColor.WHITE + "Flow: " + ChatColor.GREEN + "PASSED");
		    	
			} else {
				
				debugLog(ChatColor.WHITE + "Flow: " + ChatColor.RED + "FAILED");
				
			}
			
			debugLog(ChatColor.GOLD + "CommandResult: " + ChatColor.YELLOW + ChatColor.ITALIC + result);
	    	debugLog(ChatColor.BLUE + "" + ChatColor.BOLD + "#######################");
	    	debugLog("");
			
		} else {
			
			debugLog(ChatColor.WHITE + "Flow: " + ChatColor.RED + "FAILED");
			
		}
		
    	debugLog(ChatColor.GOLD + "CommandResult: " + ChatColor.YELLOW + ChatColor.ITALIC + result);
    	debugLog(ChatColor.BLUE + "" + ChatColor.BOLD + "#######################");
    	debugLog("");
    	
    	debugLog(ChatColor.GRAY + "Check #2:");
		debugLog(ChatColor.BLUE + "" + ChatColor.BOLD + "#######################");
		debugLog(ChatColor.WHITE + "Statement: " + ChatColor.GRAY + "if(command.hasLimitedArgs())...");
		
		// The maximum is enforced only when the command opts in. Example: a maximum of 1 with args
		// ["a","b"] gives 2 > 1, so TOO_MANY_ARGUMENTS.
		if (command.hasLimitedArgs()) {
			
	    	debugLog(ChatColor.WHITE + "Flow: " + ChatColor.GREEN + "PASSED");
	    	debugLog(ChatColor.WHITE + "Required Args: " + ChatColor.GRAY + command.getMaxArgs());
	    	debugLog(ChatColor.WHITE + "Provided Args: " + ChatColor.GRAY + args.length);
	    	debugLog("");
	    	debugLog(ChatColor.GRAY + "Check #2.1 (inner-check):");
			debugLog(ChatColor.BLUE + "" + ChatColor.BOLD + "#######################");
			debugLog(ChatColor.WHITE + "Statement: " + ChatColor.GRAY + "if(args.length > command.getMaxArgs())...");
			
	    	if (args.length > command.getMaxArgs()) {
	    		
		    	debugLog(ChatColor.WHITE + "Flow: " + ChatColor.GREEN + "PASSED");
		    	result = CommandResult.TOO_MANY_ARGUMENTS;
		    	
	    	} else {
	    		
				debugLog(ChatColor.WHITE + "Flow: " + ChatColor.RED + "FAILED");
				
	    	}
	    	
	    	debugLog(ChatColor.GOLD + "CommandResult: " + ChatColor.YELLOW + ChatColor.ITALIC + result);
	    	debugLog(ChatColor.BLUE + "" + ChatColor.BOLD + "#######################");
	    	debugLog("");
	    	
		} else {
			
			debugLog(ChatColor.WHITE + "Flow: " + ChatColor.RED + "FAILED");
			
		}
		
    	debugLog(ChatColor.GOLD + "" + "CommandResult: " + ChatColor.YELLOW + ChatColor.ITALIC + result);
    	debugLog(ChatColor.BLUE + "" + ChatColor.BOLD + "#######################");
    	debugLog("");
    	
    	debugLog(ChatColor.GRAY + "Check #3:");
		debugLog(ChatColor.BLUE + "" + ChatColor.BOLD + "#######################");
		debugLog(ChatColor.WHITE + "Statement: " + ChatColor.GRAY + "if(!CommandManager.hasPermission(sender, command))...");
    	
    	// A permission failure replaces any argument result set above.
    	if (!hasPermission(sender, command)) {
    		
	    	debugLog(ChatColor.WHITE + "Flow: " + ChatColor.GREEN + "PASSED");
	    	debugLog(ChatColor.WHITE + "Permission-Is-Null: " + (command.getPermission() == null ? ChatColor.GREEN + "TRUE" : ChatColor.RED + "FALSE"));
	    	debugLog(ChatColor.WHITE + "Permission-Is-Empty: " + (command.getPermission().isEmpty() ? ChatColor.GREEN + "TRUE" : ChatColor.RED + "FALSE"));
	    	
    		// The permission value is shown only when it is non-null.
    		if (command.getPermission() != null) {
    			
		    	if (command.getPermission().isEmpty()) {
		    		
			    	debugLog(ChatColor.WHITE + "Permission: " + ChatColor.GRAY + "None specified!");
			    	
		    	} else {
		    		
			    	debugLog(ChatColor.WHITE + "Permission: " + ChatColor.GRAY + command.getPermission());
			    	
		    	}
    			
    		}
    		
    		result = CommandResult.INSUFFICIENT_PERMISSIONS;
    		
    	} else {
    		
	    	debugLog(ChatColor.WHITE + "Flow: " + ChatColor.RED + "FAILED");
    		
    	}

    	debugLog(ChatColor.GOLD + "CommandResult: " + ChatColor.YELLOW + ChatColor.ITALIC + result);
    	debugLog(ChatColor.BLUE + "" + ChatColor.BOLD + "#######################");
    	debugLog("");
    	
    	debugLog(ChatColor.GRAY + "Check #4:");
		debugLog(ChatColor.BLUE + "" + ChatColor.BOLD + "#######################");
		debugLog(ChatColor.WHITE + "Statement: " + ChatColor.GRAY + "if(!CommandManager.hasSufficientRank(sender, command))...");
		
    	// hasRank is called even when an earlier check has already failed, so its registry lookup
    	// and error logging still happen.
    	if (!hasRank(sender, command)) {
    		
	    	debugLog(ChatColor.WHITE + "Flow: " + ChatColor.GREEN + "PASSED");
    		result = CommandResult.INSUFFICIENT_RANK;
    	
    	} else {
    		
	    	debugLog(ChatColor.WHITE + "Flow: " + ChatColor.RED + "FAILED");
    		
    	}

    	debugLog(ChatColor.GOLD + "CommandResult: " + ChatColor.YELLOW + ChatColor.ITALIC + result);
    	debugLog(ChatColor.BLUE + "" + ChatColor.BOLD + "#######################");
    	debugLog("");
    	
    	debugLog(ChatColor.GRAY + "Check #5:");
		debugLog(ChatColor.BLUE + "" + ChatColor.BOLD + "#######################");
		debugLog(ChatColor.WHITE + "Satement: " + ChatColor.GRAY + "if(sender instanceof ConsoleCommandSender && !command.supportsConsole())...");
    	
		// Console senders are rejected when the command does not support the console.
		if (sender instanceof ConsoleCommandSender && !command.supportsConsole()) {
    		
    		result = CommandResult.UNSUPPORTED_SENDER;
	    	debugLog(ChatColor.WHITE + "Flow: " + ChatColor.GREEN + "PASSED");
    		
    	} else {
    		
	    	debugLog(ChatColor.WHITE + "Flow: " + ChatColor.RED + "FAILED");
    		
    	}

    	debugLog(ChatColor.GOLD + "CommandResult: " + ChatColor.YELLOW + ChatColor.ITALIC + result);
    	debugLog(ChatColor.BLUE + "" + ChatColor.BOLD + "#######################");
    	debugLog("");
    	
    	debugLog(ChatColor.GRAY + "Check #6:");
		debugLog(ChatColor.BLUE + "" + ChatColor.BOLD + "#######################");
		debugLog(ChatColor.WHITE + "Statement: " + ChatColor.GRAY + "if(sender instanceof Player && !command.supportsPlayers())...");
		
    	// Players are rejected the same way; checks 5 and 6 both produce UNSUPPORTED_SENDER, so
    	// the message cannot tell them apart.
    	if (sender instanceof Player && !command.supportsPlayers()) {
    		
    		result = CommandResult.UNSUPPORTED_SENDER;
	    	debugLog(ChatColor.WHITE + "Flow: " + ChatColor.GREEN + "PASSED");
    		
    	} else {
    		
	    	debugLog(ChatColor.WHITE + "Flow: " + ChatColor.RED + "FAILED");
    		
    	}

    	debugLog(ChatColor.GOLD + "CommandResult: " + ChatColor.YELLOW + ChatColor.ITALIC + result);
    	debugLog(ChatColor.BLUE + "" + ChatColor.BOLD + "#######################");
    	debugLog("");
    	
    	debugLog(ChatColor.GRAY + "Check #7:");
		debugLog(ChatColor.BLUE + "" + ChatColor.BOLD + "#######################");
		debugLog(ChatColor.WHITE + "Statement: " + ChatColor.GRAY + "if(result == null)...");
		
		// evaluate runs only if every earlier check left result null, and its return value becomes
		// the outcome.
		if (result == null) {
			
	    	debugLog(ChatColor.WHITE + "Flow: " + ChatColor.GREEN + "PASSED");
			result = command.evaluate(sender, args);
			
		} else {
			
			debugLog(ChatColor.WHITE + "Flow: " + ChatColor.RED + "FAILED");
			
		}
		
    	debugLog(ChatColor.GOLD + "CommandResult: " + ChatColor.YELLOW + ChatColor.ITALIC + result);
    	debugLog(ChatColor.BLUE + "" + ChatColor.BOLD + "#######################");
    	debugLog("");
    	
    	debugLog(ChatColor.GRAY + "Check #8:");
		debugLog(ChatColor.BLUE + "" + ChatColor.BOLD + "#######################");
		debugLog(ChatColor.WHITE + "Statement: " + ChatColor.GRAY + "if(command.isVerbose())...");
		
		// A null from evaluate counts as ERROR, so the switch below never receives null, which
		// would throw a NullPointerException in a switch on an enum.
		if (result == null) {
			
			result = CommandResult.ERROR;
			
		}
		
    	// Feedback is sent only for verbose commands; non-verbose commands send the sender nothing
    	// here, whatever the result.
    	if (command.isVerbose()) {
    		
	    	debugLog(ChatColor.WHITE + "Flow: " + ChatColor.GREEN + "PASSED");
    		
    		// Results not listed, such as whatever success value evaluate returns, fall to default
    		// and send no message.
    		switch (result) {
    		
    			// Argument failures are followed by the usage text, through sendUsage.
    			case INSUFFICIENT_ARGUMENTS:
    				
                    sender.sendMessage(PluginUtils.getPrefix() + ChatColor.RED + "Insufficient arguments!");
                    sendUsage(sender, command);
    				
    				break;
    				
    			case TOO_MANY_ARGUMENTS:
    				
                    sender.sendMessage(PluginUtils.getPrefix() + ChatColor.RED + "Too many arguments!");
                    sendUsage(sender, command);
                    
    				break;
    				
    			case INVALID_ARGUMENTS:
    				
                    sender.sendMessage(PluginUtils.getPrefix() + ChatColor.RED + "Invalid arguments!");
                    sendUsage(sender, command);
    				
    				break;
    				
    			case INSUFFICIENT_PERMISSIONS:
    				
                    sender.sendMessage(PluginUtils.getPrefix() + ChatColor.RED + "You do not have the authority to do that!");
                    
    				break;
    				
    			// Rank failures send the same text as permission failures, so the sender cannot
    			// tell which check refused them.
    			case INSUFFICIENT_RANK:
    				
                    sender.sendMessage(PluginUtils.getPrefix() + ChatColor.RED + "You do not have the authority to do that!");
                    
    				break;
    				
    			case ERROR:
    				
                    sender.sendMessage(PluginUtils.getPrefix() + ChatColor.RED + "An error occurred whilst executing that command! Please contact the staff specifying how to reproduce this error!");
                    // The console log rebuilds the typed line from the command name and the
                    // space-joined args; for example, "warp" with ["a","b"] logs "/warp a b".
                    ConsoleLogger.error("Lorrovan-GDK", "An error occured when " + sender.getName() + " attempted to execute /" + command.getName() + " " + StringUtils.join(args, " "));
                    
    				break;
    				
    			case UNSUPPORTED_SENDER:
    				
                    sender.sendMessage(PluginUtils.getPrefix() + ChatColor.RED + "Unsupported sender! This command does not support your sender type!");
                    
    				break;
    				
    			default:
    	    	
    				break;
    			
    		}
    		
    	} else {
    		
	    	debugLog(ChatColor.WHITE + "Flow: " + ChatColor.RED + "FAILED");
    		
    	}
    	
    	debugLog(ChatColor.GOLD + "CommandResult (final outcome): " + ChatColor.YELLOW + ChatColor.ITALIC + result);
    	debugLog(ChatColor.BLUE + "" + ChatColor.BOLD + "#######################");
    	debugLog("");

	}
	
    /**
     * Sends the usage and usage list of the given CoreCommand <code>command</code> to the given sender <code>sender</code>.
     * 
     * @param sender - {@link CommandSender} to receive the usages.
     * @param command - {@link CoreCommand} to send the usages for.
     */
    private static void sendUsage(final CommandSender sender, final CoreCommand command) {
    	
    	// The single usage line is sent first, then each list entry; null or empty values are
    	// skipped, each line gets the plugin prefix, and a command with neither sends nothing.
    	if (command.getUsage() != null && !command.getUsage().isEmpty()) {
    		
            sender.sendMessage(PluginUtils.getPrefix() + command.getUsage());
            
    	}
    	
    	if (command.getUsageList() != null && !command.getUsageList().isEmpty()) {
    		
    		for (final String usage : command.getUsageList()) {
    			
        		if (usage != null && !usage.isEmpty()) {
        			
                    sender.sendMessage(PluginUtils.getPrefix() + usage);
                    
        		}
        		
    		}
    		
    	}
		
	}
    
    /**
     * Broadcasts the given message when debugging is enabled.
     */
    private static void debugLog(final String message) {
    	
    	// Does nothing while debug is off; when it is on, the message goes to every online player,
    	// not only to the sender.
    	if (debug) {
    		
    		Bukkit.broadcastMessage(message);
    		
    	}
    	
    }

}
