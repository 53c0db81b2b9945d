package net.lorrovan.command;

/**
 * Result of any/all console or player-specific command executions; returned by
 * the {@code resolveResult} method.
 *
 */
public enum CommandResult {
	/**
	 * Custom; command does not utilise the verbose handler.
	 */
	CUSTOM,
	/**
	 * Error; unexpected or unidentifiable occurrence during runtime.
	 */
	ERROR,
	/**
	 * Command requires more arguments.
	 */
	INSUFFICIENT_ARGUMENTS,
	/**
	 * Sender does not have the permission required to execute the command.
	 */
	INSUFFICIENT_PERMISSIONS,
	/**
	 * Sender does not have the rank required to execute the command.
	 */
	INSUFFICIENT_RANK,
	/**
	 * Arguments could not be identified; entered incorrectly.
	 */
	INVALID_ARGUMENTS,
	/**
	 * No errors; the command-specific requirement was fulfilled.
	 */
	SUCCESS,
	/**
	 * Command takes less arguments.
	 */
	TOO_MANY_ARGUMENTS,
	/**
	 * Sender type is not supported; occurs when the sender's type isn't
	 * accepted by the command.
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
		return values().clone();
	}
	
	/**
	 * Takes the exact, case-sensitive constant name; Enum.valueOf throws IllegalArgumentException
	 * for an unknown name and NullPointerException for null.
	 */
	public static CommandResult parse(String s) {
		return Enum.valueOf(CommandResult.class, s);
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
