package net.lorrovan.infraction;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Calendar;

import net.lorrovan.utility.support.ConsoleLogger;

import org.apache.commons.lang.Validate;

/**
 * Provides a metadata specific to bans.
 *
 * @see Infraction
 */
public class BanInfraction extends Infraction {

    /**
     * The Calender representation of a ban's start timestamp.
     */
    private final Calendar startCalendar;

    /**
     * The length of this ban.
     */
    private final String length;
    private boolean pardoned;

    /**
     * The staff who pardoned this ban (if {@link #pardoned} true
     * otherwise be null).
     */
    private String pardoner;

    /**
     * Creates a BanInfraction.
     *
     * @param punished     The person who was punished.
     * @param discipliner  The person who did the punishing.
     * @param reason       The punishment reason.
     * @param start        The timestamp when this ban starts.
     * @param length       The length of this ban.
     */
    public BanInfraction(String punished, String discipliner, String reason, Timestamp start, String length) {
        super(punished, discipliner, reason);
        Validate.notNull(start, "Starting timestamp of the ban cannot be null!");
        Validate.notNull(length, "Length cannot be null!");
        Validate.notEmpty(length, "Length cannot be empty!");

        this.length = length;

        // An invalid length is only logged; the ban is still built and stores it unchanged.
        if (!checkLength(length))
            ConsoleLogger.logError("Example-GDK", "An error occurred whilst constructing a BanInfraction! The length '" + length + "' is invalid!");

        // Copies the start time into this ban's own Calendar, so later changes to the passed
        // Timestamp do not move the ban.
        startCalendar = Calendar.getInstance();
        startCalendar.setTimeInMillis(start.getTime());
    }

    /**
     * Checks if the ban's length is permanent or not.
     *
     * @return True if permanent, false otherwise.
     */
    public boolean isPermanent() {
        // "-1" marks a permanent ban; any other value is a duration.
        return length.equalsIgnoreCase("-1");
    }

    /**
     * Gets the ban's length.
     *
     * @return The ban's length.
     */
    public String getLength() {
        return length;
    }

    /**
     * Checks if this ban was pardoned or not.
     *
     * @return If the ban was pardoned or not.
     */
    public boolean isPardoned() {
        return pardoned;
    }

    /**
     * Gets the person who pardoned this ban (null if {@link #isPardoned()}
     * returns false).
     *
     * @return The ban's pardoner.
     */
    public String getPardoner() {
        return this.pardoner;
    }

    /**
     * Pardons this ban.
     * Will cause {@link #isPardoned()} to return true and this.pardoner
     * to equal the name passed as the argument.
     *
     * @param pardoner The pardoner.
     */
    public void pardon(String pardoner) {
        Validate.notNull(pardoner, "Pardoner cannot be null!");
        Validate.notEmpty(pardoner, "Pardoner cannot be empty!");

        this.pardoner = pardoner;
        pardoned = true;
    }

    /**
     * Checks if the ban is expired and can be authorized again.
     *
     * @return If the ban is expired or not.
     */
    public boolean isExpired() {
        // Permanent bans return before getExpiryTimestamp, which cannot parse "-1". Pardoning has
        // no effect on this result. The check is strictly after expiry.
        if (!isPermanent())
            return Calendar.getInstance().getTimeInMillis() > getExpiryTimestamp().getTime();
        return false;
    }

    /**
     * Gets the expiry timestamp for this ban.
     *
     * @return The expiry timestamp.
     */
    public Timestamp getExpiryTimestamp() {
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(startCalendar.getTimeInMillis());

        // Length is an amount followed by a one-letter unit, for example "30m": unit "m", amount
        // "30", so a ban starting at 12:00 expires at 12:30.
        String timeModifier = length.substring(length.length() - 1, length.length());
        String amount = length.substring(0, length.length() - 1);

        int time = 0;
        try {
            time = Integer.parseInt(amount);
        } catch (Exception ex) {
            ConsoleLogger.log("Failed to parse time! " + length + " for player: " + getPunished());
        }

        switch (timeModifier.toLowerCase()) {
            case "s":
                end.add(Calendar.SECOND, time);
                break;
            case "m":
                end.add(Calendar.MINUTE, time);
                break;
            case "h":
                end.add(Calendar.HOUR_OF_DAY, time);
                break;
            case "d":
                end.add(Calendar.DATE, time);
                break;
            case "w":
                // Adds whole weeks, so "2w" adds 14 days.
                end.add(Calendar.WEEK_OF_MONTH, time);
                break;

            // With an unknown unit nothing is added and the expiry equals the start.
            default:
                ConsoleLogger.log("Unknown time modifier present for player: !" + getPunished() + " time: " + length);
                break;
        }

        return new Timestamp(end.getTimeInMillis());
    }

    /**
     * Checks if the length provided is valid or not.
     *
     * @return If valid or not.
     */
    public boolean isLengthValid() {
        return checkLength(length);
    }

    /**
     * Checks if a length is valid or not.
     *
     * @param length The length to check.
     * @return True if valid, false otherwise.
     */
    private boolean checkLength(String length) {
        // Only the final character is checked here; the amount is parsed later, in
        // getExpiryTimestamp.
        if (length.equals("-1")) return true;

        String endChar = length.substring(length.length() - 1, length.length());
        return Arrays.asList("s", "S", "m", "M", "h", "H", "d", "D", "w", "W").contains(endChar);
    }

}
