package net.lorrovan.utility.support;

import net.lorrovan.commons.player.helpers.Logger;

/**
 * The GDK's name for {@link Logger}.
 */
public class ConsoleLogger extends Logger {
}
