package net.lorrovan.command;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.Validate;
import org.bukkit.command.Command;
import org.bukkit.command.CommandException;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginIdentifiableCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * The CoreCommand class provides a base layer for Core command creation.
 * 
 * @see CommandResult
 */
public abstract class CoreCommand extends Command implements PluginIdentifiableCommand {
    
	// Plugin
	private final Plugin plugin;
    
	// Command configuration.
    private int minArgs;
    /**
     * Every flag here starts false and every count at 0, except verbose. Until a subclass enables
     * supportsConsole or supportsPlayers, processCommand rejects both senders with
     * UNSUPPORTED_SENDER.
     */
    private int maxArgs;
    private boolean requiresMinArgs;
    /**
     * maxArgs is enforced only while limitedArgs is true, and minArgs only while requiresMinArgs
     * is true.
     */
    private boolean limitedArgs;
    private boolean supportsConsole;
    private boolean supportsPlayers;
    private boolean allowsOpOverride;
    private boolean verbose;
    private List<String> usageList;
    /**
     * Keyed by argument position; created lazily by getOptions.
     */
    private Map<Integer, List<String>> argumentOptions;
 
    /**
     * Creates a new command using a name and plugin.
     *
     * @param name Name of the command
     * @param plugin The plugin associated with this command
     */
	public CoreCommand(final String name, final Plugin plugin) {
		
        super(name);
        
        this.plugin = plugin;
        // Verbose is the only setting switched on by default, so senders are told why a command
        // was rejected unless a subclass turns it off.
        this.verbose = true;
        
    }

    @Override
	public String toString() {
    	
		return "CoreCommand [name=" + this.getName() + ", plugin=" + this.plugin + "]";
		
	}

	/**
     * Gets the plugin associated with this command
     *
     * @return {@link Plugin} - The plugin object associated with the command.
     */
    @Override
	public Plugin getPlugin() {
    	
        return this.plugin;
    
    }
    
    /**
     * Tab-completes this command after validating its parameters.
     * 
     * @return {@link List} return type is the possible completions for the partial argument at then end of the command, or null if there aren't any.
     * @param sender - The sender who is tab-completing the command.
     * @param alias - The alias used.
     * @param args - The arguments passed to the command, including final partial argument to be completed.
     */
    @Override
	public final List<String> tabComplete(final CommandSender sender, final String alias, final String[] args) throws IllegalArgumentException {
    	
    	// Null arguments throw IllegalArgumentException here, so completeArgs always receives a
    	// sender and args. The method is final, so subclasses customise completion through
    	// completeArgs.
    	Validate.notNull(sender, "Sender cannot be null!");
    	Validate.notNull(args, "Arguments cannot be null!");
    	Validate.notNull(alias, "Alias cannot be null!");
    	
		return completeArgs(sender, args);
		
	}

    /**
     * Command execution method which handles validation and {@link CoreCommand} checks that may be utilized within {@link Command}s.
     * It delegates to {@link CommandHandler#processCommand(CommandSender, CoreCommand, String[])}.
     * 
     * @param sender The command sender whom executed this command.
     * @param label This is the name of this command.
     * @param args Runtime arguments for this command. This <i><b>does not</b></i> include the command's alias.
     * @return boolean result of the command's success.
     */
    @Override
	public final boolean execute(final CommandSender sender, final String label, final String[] args) {
    	
        // Any Throwable from processing, Errors included, is rethrown as a CommandException
        // carrying the command and plugin names.
        try {
        	
            CommandHandler.processCommand(sender, this, args);
            
            
        } catch (final Throwable exc) {
       	
            throw new CommandException("Unhandled exception whilst executing command '" + this.getName() + "' from plugin " + this.plugin.getDescription().getFullName(), exc);
            
        }
        
        // Always true. Rejected or failed commands are reported through CommandResult messages,
        // never through a false return.
        return true;
    
    }

    /**
     * This is a {@link List} of {@link String}s which may be used to show the syntax of your {@link CoreCommand command}.
     * 
     * @return {@link List} of {@link String}.
     */
    public List<String> getUsageList() {
    	
		return this.usageList;
		
	}

    /**
     * This is a {@link List} of {@link String}s which may be used to show the syntax of your {@link CoreCommand command}.
     * 
     * @param usageList - {@link List} of {@link String}.
     */
	public void setUsageList(List<String> usageList) {
		
		this.usageList = usageList;
		
	}
	
	/**
	 * Runs the sender-specific handlers of this command.
	 * 
	 * @param sender
	 * @param args
	 * @return {@link CommandResult}, or null if the sender is neither a player nor the console.
	 */
	public final CommandResult evaluate(final CommandSender sender, final String[] args) {
		
        CommandResult result = null;
        
        // handleCommand runs first for both sender types, then the sender-specific handler. A
        // non-null result from the latter replaces the former, and both run even if handleCommand
        // already returned a failure.
        if(sender instanceof Player) {
            
        	/* sender has an instance of player */
        	
            result = handleCommand(sender, args);
            
            final CommandResult localResult = handlePlayer((Player)sender, args);
            
            if (localResult != null) {
            	
                result = localResult;
            
            }
            
        } else if(sender instanceof ConsoleCommandSender) {
        	
        	/* sender has an instance of ConsoleCommandSender */
        	
            result = handleCommand(sender, args);
            
            final CommandResult localResult = handleConsole((ConsoleCommandSender)sender, args);
            
            if (localResult != null) {
            	
                result = localResult;
            
            }
            
        }
        
        // Null for senders that are neither Player nor ConsoleCommandSender, or when no handler
        // returned a result. processCommand reports that as ERROR.
        return result;
		
	}

	/**
	 * Checks whether or not this {@link CoreCommand} requires a minimum of <code>minArgs</code> arguments.
	 *
	 * @return boolean result of {@link CoreCommand#requiresMinArgs}.
	 */
	public boolean isRequiresMinArgs() {
		
		return this.requiresMinArgs;
		
	}

	/**
	 * Returns a primitive integer of <code>CoreCommand.minArgs</code>.
	 * 
	 * @return primitive int - <code>minArgs</code>.
	 */
	public int getMinArgs() {
		
		return this.minArgs;
		
	}

	/**
	 * Checks whether or not this {@link CoreCommand} has limited arguments using <code>limitedArgs</code>.
	 * 
	 * @return boolean result of {@link CoreCommand#limitedArgs}.
	 */
	public boolean hasLimitedArgs() {
		
		return this.limitedArgs;
		
	}

	/**
	 * Returns a primitive integer of <code>CoreCommand.maxArgs</code>.
	 * 
	 * @return primitive int - <code>maxArgs</code>.
	 */
	public int getMaxArgs() {
		
		return this.maxArgs;
		
	}

	/**
	 * Checks whether or not this {@link CoreCommand} supports an instance of {@link ConsoleCommandSender}.
	 * 
	 * @return boolean result of {@link CoreCommand#supportsConsole}.
	 */
	public boolean supportsConsole() {
		
		return this.supportsConsole;
		
	}

	/**
	 * Checks whether or not this {@link CoreCommand} supports an instance of {@link Player}.
	 * 
	 * @return boolean result of {@link CoreCommand#supportsPlayers}.
	 */
	public boolean supportsPlayers() {
		
		return this.supportsPlayers;
		
	}

	/**
	 * Checks whether or not this {@link CoreCommand} allows operator override.
	 * 
	 * @return boolean result of {@link CoreCommand#allowsOpOverride}.
	 */
	public boolean allowsOpOverride() {
		
		return this.allowsOpOverride;
		
	}

	/**
	 * Checks whether or not this {@link CoreCommand} is verbose in it's informing of {@link CommandSender}s.
	 * 
	 * @return boolean result of {@link CoreCommand#verbose}.
	 */
	public boolean isVerbose() {
		
		return this.verbose;
		
	}

	/**
	 * A map of arguments where the {@link Integer} in {@link Map} represents the argument position for all of the {@link List} options.
	 * 
	 * @return {@link Map} of {@link Integer} and {@link List} of {@link String}.
	 */
	protected Map<Integer, List<String>> getArgumentOptions() {
		
		// When no options exist yet, this returns a fresh empty map that is not stored, so entries
		// put into it are lost. getOptions is the way to add.
		return (this.argumentOptions == null) ? new HashMap<>() : this.argumentOptions;
		
	}
	
	/**
	 * This provides a nice and quick way to gather a {@link List} of options for the specific argument position set in <code> arg</code>.
	 * 
	 * @param arg argument position to specify a {@link List} of options.
	 * @return {@link List} of {@link String}.
	 */
	protected List<String> getOptions(final int arg) {
		
		List<String> options = null;
		
		// An unknown position gets an empty list that is stored in the map, so the caller can add
		// options to it directly.
		if ((options = getArgumentOptions().get(arg)) == null) {
		
			if (this.argumentOptions == null) {
				
				this.argumentOptions = new HashMap<>();
				
			}
			
			options = new ArrayList<>();
			this.argumentOptions.put(arg, options);
			
		}
		
		return options;
		
	}
	
	/**
	 * Sends command data to classes which extends this CoreCommand.
	 * 
	 * @param sender CommandSender which sent the command.
	 * @param args Runtime arguments for this command.
	 * @return CommandResult result. CUSTOM is recommended.
	 */
	protected CommandResult handleCommand(final CommandSender sender, final String[] args) {
		
		// The three handlers default to null, so a subclass must override at least one for the
		// command to yield anything but ERROR.
		return null;
		
	}
	
	/**
	 * Sends {@link Player} related data to classes which extends this {@link CoreCommand}.
	 * 
	 * @param player Player which sent the command.
	 * @param args Runtime arguments for this command.
	 * @return {@link CommandResult} result. CUSTOM is recommended.
	 */
	protected CommandResult handlePlayer(final Player player, final String[] args) {
		
		return null;
		
	}
	
	/**
	 * Sends {@link ConsoleCommandSender} related data to classes which extends this {@link CoreCommand}.
	 * 
	 * @param console - {@link ConsoleCommandSender} who executed the command.
	 * @param args - runtime arguments for this {@link CoreCommand}.
	 * @return {@link CommandResult} result. CUSTOM is recommended.
	 */
	protected CommandResult handleConsole(final ConsoleCommandSender console, final String[] args) {
		
		return null;
		
	}
	
	/**
	 * Called from tabComplete to send a possible {@link List} of {@link String} to the specific {@link CoreCommand}.
	 * 
	 * @param sender - {@link CommandSender} who is tab-completing the command.
	 * @param args - arguments passed so far in the {@link CoreCommand}.
	 * @return {@link List} of {@link String}.
	 */
	protected List<String> completeArgs(final CommandSender sender, final String[] args) {
		
		return null;
		
	}
	
	/**
	 * Sets whether or not this {@link CoreCommand} requires a minimum of <code>minArgs</code> arguments.
	 * 
	 * @param requiresMinArgs - boolean result of {@link CoreCommand#requiresMinArgs}.
	 */
	protected void setRequiresMinArgs(final boolean requiresMinArgs) {
	
		this.requiresMinArgs = requiresMinArgs;
	
	}
	
	/**
	 * Sets whether or not this {@link CoreCommand} has limited arguments using <code>limitedArgs</code>.
	 * 
	 * @param limitedArgs - boolean result of {@link CoreCommand#limitedArgs}.
	 */
	protected void setLimitedArgs(final boolean limitedArgs) {
	
		this.limitedArgs = limitedArgs;
	
	}
	
	/**
	 * Sets the minimum amount of arguments for this {@link CoreCommand}.
	 * 
	 * @param minArgs - primitive int - <code>minArgs</code>.
	 */
	protected void setMinArgs(final int minArgs) {
	
		// Not checked against maxArgs; it only takes effect after setRequiresMinArgs(true).
		this.minArgs = minArgs;
	
	}
	
	/**
	 * Sets the maximum amount of arguments for this {@link CoreCommand}.
	 * 
	 * @param maxArgs - primitive int - <code>maxArgs</code>.
	 */
	protected void setMaxArgs(final int maxArgs) {
	
		// Only enforced after setLimitedArgs(true); a maxArgs of 0 then rejects any argument.
		this.maxArgs = maxArgs;
	
	}
	
	/**
	 * Sets whether or not this {@link CoreCommand} supports an instance of {@link ConsoleCommandSender}.
	 * 
	 * @param supportsConsole - boolean result of {@link CoreCommand#supportsConsole}.
	 */
	protected void setSupportsConsole(final boolean supportsConsole) {
	
		this.supportsConsole = supportsConsole;
	
	}
	
	/**
	 * Sets whether or not this {@link CoreCommand} supports an instance of {@link Player}.
	 * 
	 * @param supportsPlayers - boolean result of {@link CoreCommand#supportsPlayers}.
	 */
	protected void setSupportsPlayers(final boolean supportsPlayers) {
	
		this.supportsPlayers = supportsPlayers;
	
	}
	
	/**
	 * Sets whether or not this {@link CoreCommand} allows operator override.
	 * 
	 * @param allowsOpOverride - boolean result of {@link CoreCommand#allowsOpOverride}.
	 */
	protected void setAllowsOpOverride(final boolean allowsOpOverride) {
	
		this.allowsOpOverride = allowsOpOverride;
	
	}
	
	/**
	 * Sets whether or not this {@link CoreCommand} is verbose in it's informing of {@link CommandSender}s.
	 * 
	 * @param verbose - boolean result of {@link CoreCommand#verbose}.
	 */
	protected void setVerbose(final boolean verbose) {
	
		this.verbose = verbose;
	
	}

}
