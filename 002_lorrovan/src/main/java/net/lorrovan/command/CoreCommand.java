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
	
	private List helpLines;
	
	private Map listCache;
	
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
	
	public List getHelpLines() {
		return helpLines;
	}
	
	public void setHelpLines(List helpLines) {
		this.helpLines = helpLines;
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
	
	public boolean isRequiresMinArgs() {
		return requiresMinArgs;
	}
	
	public int getMinArgs() {
		return minArgs;
	}
	
	public boolean isLimitedArgs() {
		return limitedArgs;
	}
	
	public int getMaxArgs() {
		return maxArgs;
	}
	
	public boolean isSupportsConsole() {
		return supportsConsole;
	}
	
	public boolean isSupportsPlayers() {
		return supportsPlayers;
	}
	
	public boolean isOpBypass() {
		return opBypass;
	}
	
	public boolean isVerbose() {
		return verbose;
	}
	
	/**
	 * Created lazily on first use; getListAt relies on this call having set the field before it
	 * writes to it.
	 */
	protected Map getListCache() {
		if (listCache == null)
			listCache = new HashMap();
		
		return listCache;
	}
	
	/**
	 * The index is autoboxed to an Integer key. A missing entry gets a new empty list stored in
	 * the cache, so changes to the returned list persist between calls.
	 */
	protected List getListAt(int index) {
		List list = (List) getListCache().get(index);
		if (list == null) {
			list = new ArrayList();
			listCache.put(index, list);
		}
		
		return list;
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
