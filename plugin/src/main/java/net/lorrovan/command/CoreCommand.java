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
 * Overridden from {@link Command} to allow for better control when executing
 * commands.
 *
 */
public abstract class CoreCommand extends Command implements PluginIdentifiableCommand {
	private final Plugin plugin;
	
	private int minArgs;
	
	private int maxArgs;
	
	private boolean requiresMinArgs;
	
	private boolean limitedArgs;
	
	private boolean supportsConsole;
	
	private boolean supportsPlayers;
	
	private boolean opBypass;
	
	private boolean verbose;
	
	private List<String> helpLines;
	
	private Map<Integer, List<String>> listCache;
	
	/**
	 * verbose starts true while every other flag starts false and both argument limits start at 0,
	 * so until setSupportsPlayers or setSupportsConsole is called, checks 5 and 6 reject players
	 * and the console.
	 */
	public CoreCommand(String name, Plugin plugin) {
		super(name);
		this.plugin = plugin;
		verbose = true;
	}
	
	public String toString() {
		return "CoreCommand [name=" + getName() + ", plugin=" + plugin + "]";
	}
	
	/**
	 * Gets the plugin associated with this command
	 *
	 * @return {@link Plugin} - The plugin object associated with the command.
	 */
	@Override
	public Plugin getPlugin() {
		return plugin;
	}
	
	/**
	 * Final so the null checks always run; subclasses supply completions through
	 * getTabCompletions, whose default returns null.
	 */
	public final List tabComplete(CommandSender sender, String alias, String[] args) {
		Validate.notNull(sender, "Sender cannot be null!");
		Validate.notNull(args, "Arguments cannot be null!");
		Validate.notNull(alias, "Alias cannot be null!");
		return getTabCompletions(sender, args);
	}
	
	/**
	 * Any Throwable from the checks or the command's own logic, Errors included, is rethrown as a
	 * CommandException naming the command and its plugin.
	 */
	public final boolean execute(CommandSender sender, String label, String[] args) {
		try {
			CommandManager.runChecks(sender, this, args);
			
			return true; // Always true; the command manager reports the outcome.
		} catch (Throwable t) {
			throw new CommandException("Unhandled exception whilst executing command '" + getName() + "' from plugin " + plugin.getDescription().getFullName(), t);
		}
	}
	
	public List<String> getHelpLines() {
		return helpLines;
	}
	
	public void setHelpLines(List<String> helpLines) {
		this.helpLines = helpLines;
	}

    /**
     * This is a {@link List} of {@link String}s which may be used to show the syntax of your {@link CoreCommand command}.
     * 
     * @return {@link List} of {@link String}.
     */
    public List<String> getUsageList() {
    	
		return this.helpLines;
		
	}

    /**
     * This is a {@link List} of {@link String}s which may be used to show the syntax of your {@link CoreCommand command}.
     * 
     * @param usageList - {@link List} of {@link String}.
     */
	public void setUsageList(List<String> usageList) {
		
		this.helpLines = usageList;
		
	}
	
	/**
	 * preCheck runs first, but the sender-specific method runs whatever preCheck returned; a
	 * non-null result from that method replaces preCheck's. Senders that are neither a Player nor
	 * the console get null, which the command manager reports as ERROR.
	 */
	public final CommandResult resolveResult(CommandSender sender, String[] args) {
		CommandResult result = null;
		if (sender instanceof Player) {
			CommandResult res = preCheck(sender, args);
			Player player = (Player) sender;
			
			CommandResult r = executePlayer(player, args);
			if (r != null)
				res = r;
			
			return res;
		} else if (sender instanceof ConsoleCommandSender) {
			CommandResult res = preCheck(sender, args);
			ConsoleCommandSender console = (ConsoleCommandSender) sender;
			
			CommandResult r = executeConsole(console, args);
			if (r != null)
				res = r;
			
			return res;
		} else
			result = null;
		
		return result;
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
		return requiresMinArgs;
	}
	
	/**
	 * Returns a primitive integer of <code>CoreCommand.minArgs</code>.
	 * 
	 * @return primitive int - <code>minArgs</code>.
	 */
	public int getMinArgs() {
		return minArgs;
	}
	
	public boolean isLimitedArgs() {
		return limitedArgs;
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
		return maxArgs;
	}
	
	public boolean isSupportsConsole() {
		return supportsConsole;
	}

	/**
	 * Checks whether or not this {@link CoreCommand} supports an instance of {@link ConsoleCommandSender}.
	 * 
	 * @return boolean result of {@link CoreCommand#supportsConsole}.
	 */
	public boolean supportsConsole() {
		
		return this.supportsConsole;
		
	}
	
	public boolean isSupportsPlayers() {
		return supportsPlayers;
	}

	/**
	 * Checks whether or not this {@link CoreCommand} supports an instance of {@link Player}.
	 * 
	 * @return boolean result of {@link CoreCommand#supportsPlayers}.
	 */
	public boolean supportsPlayers() {
		
		return this.supportsPlayers;
		
	}
	
	public boolean isOpBypass() {
		return opBypass;
	}

	/**
	 * Checks whether or not this {@link CoreCommand} allows operator override.
	 * 
	 * @return boolean result of {@link CoreCommand#allowsOpOverride}.
	 */
	public boolean allowsOpOverride() {
		
		return this.opBypass;
		
	}
	
	/**
	 * Checks whether or not this {@link CoreCommand} is verbose in it's informing of {@link CommandSender}s.
	 * 
	 * @return boolean result of {@link CoreCommand#verbose}.
	 */
	public boolean isVerbose() {
		return verbose;
	}
	
	/**
	 * Created lazily on first use; getListAt relies on this call having set the field before it
	 * writes to it.
	 */
	protected Map<Integer, List<String>> getListCache() {
		if (listCache == null)
			listCache = new HashMap<>();
		
		return listCache;
	}

	/**
	 * A map of arguments where the {@link Integer} in {@link Map} represents the argument position for all of the {@link List} options.
	 * 
	 * @return {@link Map} of {@link Integer} and {@link List} of {@link String}.
	 */
	protected Map<Integer, List<String>> getArgumentOptions() {
		
		// When no options exist yet, this returns a fresh empty map that is not stored, so entries
		// put into it are lost. getOptions is the way to add.
		return (this.listCache == null) ? new HashMap<>() : this.listCache;
		
	}
	
	/**
	 * The index is autoboxed to an Integer key. A missing entry gets a new empty list stored in
	 * the cache, so changes to the returned list persist between calls.
	 */
	protected List<String> getListAt(int index) {
		List<String> list = getListCache().get(index);
		if (list == null) {
			list = new ArrayList<>();
			listCache.put(index, list);
		}
		
		return list;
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
		
			if (this.listCache == null) {
				
				this.listCache = new HashMap<>();
				
			}
			
			options = new ArrayList<>();
			this.listCache.put(arg, options);
			
		}
		
		return options;
		
	}
	
	/**
	 * Called before the player- or console-specific execution method. Its
	 * result is used as the outcome when that method returns a
	 * {@code null CommandResult}.
	 * 
	 * @param sender
	 *            Sender as defined in the {@code onCommand} method.
	 * @param args
	 *            Arguments as defined in the {@code onCommand} method.
	 * @return Outcome used when the player- or console-specific methods return
	 *         a {@code null CommandResult}.
	 */
	protected CommandResult preCheck(CommandSender sender, String[] args) {
		return null;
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
	 * Called only when the sender is a {@code Player} and the
	 * {@code supportsPlayer} method returns 'true'.
	 * <p>
	 * This is what you commonly call the 'individual' execution method.
	 * </p>
	 * 
	 * @param sender
	 *            Player sender.
	 * @param args
	 *            Arguments as defined in the {@code onCommand} method.
	 * @return Process's outcome, or {@code null} to use the result of the
	 *         {@link #preCheck(CommandSender, String[])} method.
	 */
	protected CommandResult executePlayer(Player sender, String[] args) {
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
	 * Called only when the sender is a {@code ConsoleCommandSender} and the
	 * {@code supportsConsole} method returns 'true'.
	 * <p>
	 * This is what you commonly call the 'individual' execution method.
	 * </p>
	 * 
	 * @param sender
	 *            Console sender.
	 * @param args
	 *            Arguments as defined in the {@code onCommand} method.
	 * @return Process's outcome, or {@code null} to use the result of the
	 *         {@link #preCheck(CommandSender, String[])} method.
	 */
	protected CommandResult executeConsole(ConsoleCommandSender sender, String[] args) {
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
	 * Overridable tab completion method used to compile a list of possible
	 * arguments for the specified sender.
	 * 
	 * @param sender
	 *            {@link CommandSender}
	 * @param args
	 *            Arguments
	 * @return {@link List}
	 */
	protected List getTabCompletions(CommandSender sender, String[] args) {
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
	 * Enables or disables the preliminary minimum arguments check. Enable this
	 * only if your command uses allows a minimum of one sub-command or if has
	 * required arguments.
	 * 
	 * <p>
	 * Set before (outside {@code execute} and {@code onTabComplete}) or during
	 * ({@code inside your classes constructor}) initialisation.
	 * </p>
	 * 
	 * @param requiresMinArgs
	 *            args enable?
	 */
	protected void setRequiresMinArgs(boolean requiresMinArgs) {
		this.requiresMinArgs = requiresMinArgs;
	}
	
	/**
	 * Enables or disables the post-defined maximum arguments check. Enable this
	 * only if your command doesn't support an unlimited amount of arguments.
	 * 
	 * <p>
	 * Set before (outside {@code execute} and {@code onTabComplete}) or during
	 * ({@code inside your classes constructor}) initialisation.
	 * </p>
	 * 
	 * @param limitedArgs
	 *            args enable?
	 */
	protected void setLimitedArgs(boolean limitedArgs) {
		this.limitedArgs = limitedArgs;
	}
	
	/**
	 * Sets the minimum arguments allowed by the command.
	 * 
	 * <p>
	 * Set before (outside {@code execute} and {@code onTabComplete}) or during
	 * ({@code inside your classes constructor}) initialisation.
	 * </p>
	 * 
	 * @param minArgs
	 *            Minimum arguments; >= 0.
	 */
	protected void setMinArgs(int minArgs) {
		// Enforced only when setRequiresMinArgs(true) is also called.
		this.minArgs = minArgs;
	}
	
	/**
	 * Sets the maximum arguments allowed by the command.
	 * 
	 * <p>
	 * Set before (outside {@code execute} and {@code onTabComplete}) or during
	 * ({@code inside your classes constructor}) initialisation.
	 * </p>
	 * 
	 * @param maxArgs
	 *            Maximum arguments; >= 0.
	 */
	protected void setMaxArgs(int maxArgs) {
		// Enforced only when setLimitedArgs(true) is also called; the limit itself is allowed, so
		// 3 accepts three arguments.
		this.maxArgs = maxArgs;
	}
	
	/**
	 * Toggle console support.
	 * 
	 * <p>
	 * Set before (outside {@code execute} and {@code onTabComplete}) or during
	 * ({@code inside your classes constructor}) initialisation.
	 * </p>
	 * 
	 * @param supportsConsole
	 *            Support console enabled?
	 */
	protected void setSupportsConsole(boolean supportsConsole) {
		this.supportsConsole = supportsConsole;
	}
	
	/**
	 * Toggle player support.
	 * 
	 * <p>
	 * Set before (outside {@code execute} and {@code onTabComplete}) or during
	 * ({@code inside your classes constructor}) initialisation.
	 * </p>
	 * 
	 * @param supportsPlayers
	 *            Support players enabled?
	 */
	protected void setSupportsPlayers(boolean supportsPlayers) {
		this.supportsPlayers = supportsPlayers;
	}
	
	/**
	 * Toggles whether operators bypass the permission and rank checks.
	 * 
	 * <p>
	 * Set before (outside {@code execute} and {@code onTabComplete}) or during
	 * ({@code inside your classes constructor}) initialisation.
	 * </p>
	 * 
	 * @param opBypass
	 *            Operator bypass enabled?
	 */
	protected void setOpBypass(boolean opBypass) {
		// In the permission check an operator passes straight away; in the rank check this applies
		// only to registered players whose rank is too low.
		this.opBypass = opBypass;
	}
	
	/**
	 * Sets whether or not this {@link CoreCommand} allows operator override.
	 * 
	 * @param allowsOpOverride - boolean result of {@link CoreCommand#allowsOpOverride}.
	 */
	protected void setAllowsOpOverride(final boolean allowsOpOverride) {
	
		this.opBypass = allowsOpOverride;
	
	}
	
	/**
	 * Sets the commands verbose state. If the command determines what type of
	 * error occurred and displays the default message.
	 * <p>
	 * If disabled you have to implement your own state handler.
	 * </p>
	 * <p>
	 * Set before (outside {@code execute} and {@code onTabComplete}) or during
	 * ({@code inside your classes constructor}) initialisation.
	 * </p>
	 * 
	 * @param verbose
	 *            command verbose state.
	 */
	protected void setVerbose(boolean verbose) {
		// Separate from CommandManager's static verbose flag, which only controls the debug
		// broadcast.
		this.verbose = verbose;
	}
}
