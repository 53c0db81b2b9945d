package net.lorrovan.commons.punishment;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import net.lorrovan.commons.player.helpers.Logger;

import org.apache.commons.lang.Validate;

/**
 * This class represents a ban infraction.
 * <p>
 * This also handles pardons, the details associated and duration.
 */
public class BanInfraction extends Infraction {
    private final Calendar startTime;
    private final String duration;

    private boolean pardoned;
    private String pardoner;

    /**
     * Constructs a {@link BanInfraction}.
     *
     * @param punished   The name of the punished.
     * @param discipliner The name of the discipliner.
     * @param reason      The reason for the {@link BanInfraction}.
     * @param startTime    The start time of the {@link BanInfraction}.
     * @param duration   The duration of the {@link BanInfraction}.
     */
    public BanInfraction(String punished, String discipliner, String reason, Timestamp startTime, String duration) {
        super(punished, discipliner, reason);

        Validate.notNull(startTime, "Starting timestamp of the ban cannot be null!");
        Validate.notNull(duration, "Length cannot be null!");
        Validate.notEmpty(duration, "Length cannot be empty!");
        this.duration = duration;

        if (!isValidLength(duration))
            Logger.log("Acme-GDK", "An error occurred whilst constructing a BanInfraction! The length '" + duration + "' is invalid!");

        this.startTime = Calendar.getInstance();
        this.startTime.setTimeInMillis(startTime.getTime());
    }

    /**
     * Whether this {@link BanInfraction} never expires (-1).
     *
     * @return The outcome.
     */
    public boolean isPermanent() {
        return this.duration.equalsIgnoreCase("-1");
    }

    /**
     * Fetches the length of this {@link BanInfraction}.
     *
     * @return The string representation of the length.
     */
    public String getDuration() {
        return this.duration;
    }

    /**
     * Whether this {@link BanInfraction} is pardoned.
     *
     * @return The outcome
     */
    public boolean isPardoned() {
        return pardoned;
    }

    /**
     * Fetches the pardoner of this {@link BanInfraction}.
     * <p>
     * This cannot be null or empty.
     *
     * @return The pardoner (null if N/A)
     */
    public String getPardoner() {
        return pardoner;
    }

    /**
     * Pardons this {@link BanInfraction}.
     *
     * @param pardoner The player who is pardoning this {@link BanInfraction}
     */
    public void pardon(String pardoner) {
        Validate.notNull(pardoner, "Pardoner cannot be null!");
        Validate.notEmpty(pardoner, "Pardoner cannot be empty!");
        this.pardoner = pardoner;
        this.pardoned = true;
    }

    /**
     * Whether this {@link BanInfraction} has expired.
     * <p>
     * This represents whether the punished has served their {@link BanInfraction}.
     *
     * @return The outcome.
     */
    public boolean isExpired() {
        if (!isPermanent())
            return System.currentTimeMillis() >= getExpiration().getTime();
        return false;
    }

    /**
     * Fetches the {@link Timestamp} of the expiration time of this {@link BanInfraction}.
     *
     * @return The expiration {@link Timestamp}.
     */
    public Timestamp getExpiration() {
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(startTime.getTimeInMillis());

        final String key = this.duration.substring(this.duration.length() - 1, this.duration.length());

        String timeText = this.duration.substring(0, this.duration.length() - 1);
        int amount = 0;

        try {
            amount = Integer.parseInt(timeText);
        } catch (Exception exception) {
            Logger.log("Failed to parse time! " + this.duration + " for player: " + this.getPunished());
        }

        switch (key.toLowerCase()) {
            case "s":
                time.add(Calendar.SECOND, amount);
                break;
            case "m":
                time.add(Calendar.MINUTE, amount);
                break;
            case "h":
                time.add(Calendar.HOUR_OF_DAY, amount);
                break;
            case "d":
                time.add(Calendar.DATE, amount);
                break;
            case "w":
                time.add(Calendar.WEEK_OF_MONTH, amount);
                break;
            default:
                Logger.log("Unknown time modifier present for player: !" + this.getPunished() + " time: " + this.duration);
                break;
        }

        return new Timestamp(time.getTimeInMillis());
    }

    /**
     * Whether the length of this {@link BanInfraction} is valid.
     *
     * @return The outcome.
     */
    public boolean isValid() {
        return isValidLength(this.duration);
    }

    private boolean isValidLength(String string) {
        // A permanent length is always valid.
        if (string.equals("-1")) return true;

        final String key = string.substring(string.length() - 1, string.length());
        List<String> mods = Arrays.asList("s", "S", "m", "M", "h", "H", "d", "D", "w", "W");
        return mods.contains(key);
    }
}
