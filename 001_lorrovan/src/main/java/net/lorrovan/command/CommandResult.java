package net.lorrovan.command;

/**
 * CommandResult is an enum which indicates the result of an operation of a {@link CoreCommand}.
 * Each of these can either be returned, or handled with code per occurence.<br>
 * <br>
 * For example:<br>
 * <code>
if (command.hasLimitedArgs()) {

    if (args.length > command.getMaxArgs()) {

        return CommandResult.TOO_MANY_ARGUMENTS;

    }

}
 * </code>
 * 
 * @see CoreCommand
 */
public enum CommandResult {
	
	/**
	 *  If you are using {@link CoreCommand#evaluate(org.bukkit.command.CommandSender, String[])} and you have a custom result {@link Enum}, you may return this.
	 */
	CUSTOM,
	
	/**
	 *  There was an exception, or handlable errror which occured during runtime.
	 */
	ERROR,
	
	/**
	 *  There were too few arguments supplied to the command.
	 */
	INSUFFICIENT_ARGUMENTS,
	
	/**
	 *  The {@link org.bukkit.command.CommandSender} did not have sufficient permission.
	 */
	INSUFFICIENT_PERMISSIONS,
	
	/**
	 *  The {@link org.bukkit.entity.Player} did not have a sufficient {@link net.lorrovan.rank.Rank}.
	 */
	INSUFFICIENT_RANK,
	
	/**
	 *  The {@link org.bukkit.command.CommandSender}'s provided args were invalid.
	 */
	INVALID_ARGUMENTS,
	
	/**
	 *  The command ran successfully, or had a successful flow.
	 */
	SUCCESS,
	
	/**
	 *  There were too many arguments supplied to the command.
	 */
	TOO_MANY_ARGUMENTS,
	
	/**
	 *  The {@link org.bukkit.command.CommandSender} type was unsupported.
	 */
	UNSUPPORTED_SENDER;
	
	/**
	 * This static method is used to create a copy of the values of all the {@link Enum} constants of this enum type.
	 * Returns an array containing the constants of this enum type, in the order they're declared. This method may be used to iterate over the constants as follows:
	 * <br>
	 * <code>
for (CommandResult result : CommandResult.copyValues()) {
	System.out.println(result);
}
	 * </code>
	 * 
	 * @return {@link CommandResult}[] containing all the {@link CommandResult}
	 */
	public static CommandResult[] copyValues() {
		
		// values() already builds a new array on each call, so the clone adds a second copy.
		// Either way, callers may modify the returned array without affecting the enum.
		return (CommandResult[]) values().clone();
		
	}
	
	/**
	 * Returns the enum constant of this type with the specified name.
	 * The string must match exactly an identifier used to declare an enum constant in this type. (Extraneous whitespace characters are not permitted.)
	 * 
	 * @param name String to identify the {@link Enum} constant for it's {@link CommandResult}.
	 * @throws NullPointerException - if the argument is null
	 * @throws IllegalArgumentException - if this enum type has no constant with the specified name
	 * @return {@link CommandResult}
	 */
	public static CommandResult fromName(final String name) {
		
		// Matching is exact and case-sensitive, so "success" throws. Callers parsing typed input
		// must handle that exception.
		return Enum.valueOf(CommandResult.class, name);
		
	}
	
}
