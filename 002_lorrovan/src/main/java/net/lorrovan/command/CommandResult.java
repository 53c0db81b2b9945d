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
}
