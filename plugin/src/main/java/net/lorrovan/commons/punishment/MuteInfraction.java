package net.lorrovan.commons.punishment;

import net.lorrovan.commons.player.helpers.Logger;

import org.apache.commons.lang.Validate;

/**
 * This represents a mute infraction, which is a punishment given to a player
 * that prohibits them from communicating with others.
 */
public class MuteInfraction extends Infraction {
    private final long expiration;
    private String pardoner;
    private boolean pardoned;

    /**
     * Constructs a {@link MuteInfraction}.
     *
     * @param punished   The name of the punished.
     * @param discipliner The name of the discipliner.
     * @param reason      The reason for the {@link MuteInfraction}.
     * @param expiration  The time at which this mute will expire (in millis).
     */
    public MuteInfraction(String punished, String discipliner, String reason, long expiration) {
        super(punished, discipliner, reason);

        if (expiration <= 0)
            Logger.log("Acme-Commons", "An error occurred whilst constructing a MuteInfraction! The expiration time was <= 0.");

        this.expiration = expiration;
    }

    /**
     * Fetches the expiration time of this mute.
     *
     * @return The expiration time.
     */
    public long getExpiration() {
        return this.expiration;
    }

    /**
     * Fetches the elapsed millis of the expiration of this {@link MuteInfraction}.
     *
     * @return The elapsed millis.
     */
    public long getElapsedMillis() {
        return System.currentTimeMillis() - this.getExpiration();
    }

    /**
     * Fetches the elapsed millis of the expiration of this {@link MuteInfraction}, multiplied by 1000.
     *
     * @return The elapsed micros.
     */
    public double getElapsedMicros() {
        return this.getElapsedMillis() * 1000.0;
    }

    /**
     * Fetches the elapsed micros of the expiration of this {@link MuteInfraction}, multiplied by 60.
     *
     * @return The scaled elapsed value.
     */
    public double getElapsedScaled() {
        return this.getElapsedMicros() * 60.0;
    }

    /**
     * Whether this {@link MuteInfraction} has expired.
     * <p>
     * This represents whether the punished has served their {@link MuteInfraction}.
     *
     * @return The outcome.
     */
    public boolean isExpired() {
        return System.currentTimeMillis() >= this.getExpiration();
    }

    /**
     * Whether this {@link MuteInfraction} is pardoned.
     *
     * @return The outcome
     */
    public boolean isPardoned() {
        return pardoned;
    }

    /**
     * Fetches the pardoner of this {@link MuteInfraction}.
     * <p>
     * This cannot be null or empty.
     *
     * @return The pardoner (null if N/A)
     */
    public String getPardoner() {
        return pardoner;
    }

    /**
     * Pardons this {@link MuteInfraction}.
     *
     * @param pardoner The player who is pardoning this {@link MuteInfraction}
     */
    public void pardon(String pardoner) {
        Validate.notNull(pardoner, "Pardoner cannot be null!");
        Validate.notEmpty(pardoner, "Pardoner cannot be empty!");
        this.pardoner = pardoner;
        this.pardoned = true;
    }
}
