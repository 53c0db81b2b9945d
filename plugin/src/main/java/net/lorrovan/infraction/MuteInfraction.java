package net.lorrovan.infraction;

import net.lorrovan.utility.support.ConsoleLogger;

import org.apache.commons.lang.Validate;

/**
 * A mute with an absolute end time in epoch milliseconds, compared against
 * System.currentTimeMillis().
 */
public class MuteInfraction extends Infraction {

    /**
     * The expiration of this mute in milliseconds.
     */
    private final long expiration;
    private String pardoner;
    private boolean pardoned;

    public MuteInfraction(String punished, String discipliner, String reason, long expiration) {
        super(punished, discipliner, reason);
        // A non-positive expiration is only logged; the mute is kept and already counts as
        // expired.
        if (expiration <= 0)
            ConsoleLogger.logError("Example-Commons", "An error occurred whilst constructing a MuteInfraction! The expiration time was <= 0.");
        this.expiration = expiration;
    }

    /**
     * Gets the expiration of this mute in milliseconds.
     * Can use {@link System#currentTimeMillis()} to check if this Mute has expired or not.
     *
     * @return Time of expiration in milliseconds.
     */
    public long getExpiration() {
        return expiration;
    }

    /**
     * Gets the time left until {@link #getExpiration()}, measured from
     * {@link System#currentTimeMillis()}, in a long.
     *
     * @return Time in milliseconds.
     */
    public long getRemainingMillis() {
        // The result is negative once the mute has expired.
        return getExpiration() - System.currentTimeMillis();
    }

    /**
     * @return Time in seconds.
     * @see #getRemainingMillis()
     */
    public double getRemainingSeconds() {
        return getRemainingMillis() / 1000.0;
    }

    /**
     * @return Time in minutes.
     * @see #getRemainingMillis()
     */
    public double getRemainingMinutes() {
        // For example, 90000 ms left gives 90.0 seconds, which is 1.5 minutes.
        return getRemainingSeconds() / 60.0;
    }

    public boolean isExpired() {
        // The mute is expired at the exact expiration millisecond, while BanInfraction needs the
        // time to be strictly later. Pardoning does not change this result.
        return System.currentTimeMillis() >= getExpiration();
    }

    public boolean isPardoned() {
        return pardoned;
    }

    public String getPardoner() {
        return pardoner;
    }

    /**
     * Pardons this MuteInfraction.
     * Will cause {@link #isPardoned()} to return true and
     * {@link #getPardoner()} to equal the name passed as the argument.
     *
     * @param pardoner The pardoner.
     */
    public void pardon(String pardoner) {
        Validate.notNull(pardoner, "Pardoner cannot be null!");
        Validate.notEmpty(pardoner, "Pardoner cannot be empty!");
        this.pardoner = pardoner;
        pardoned = true;
    }

}
