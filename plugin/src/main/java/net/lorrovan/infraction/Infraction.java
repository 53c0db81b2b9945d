package net.lorrovan.infraction;

import org.apache.commons.lang.Validate;

/**
 * Handles basically everything in a punishment.
 */
public class Infraction {

    /**
     * The username of the player who was punished.
     */
    private final String punished;

    /**
     * The username of the person who punished.
     */
    private final String discipliner;

    /**
     * The reason behind the punishment.
     */
    private final String reason;

    /**
     * Builds the basics of an infraction.
     *
     * @param punished    The person who was punished.
     * @param discipliner The person who did the punishing.
     * @param reason      The reason behind the punishment.
     */
    public Infraction(String punished, String discipliner, String reason) {
        // Null checks run first, so the empty checks below never see null.
        Validate.notNull(punished, "Punished cannot be null!");
        Validate.notNull(discipliner, "Discipliner cannot be null!");
        Validate.notNull(reason, "Reason cannot be null!");
        Validate.notEmpty(punished, "Punished cannot be empty!");
        Validate.notEmpty(discipliner, "Discipliner cannot be empty!");
        Validate.notEmpty(reason, "Reason cannot be empty!");

        // Trimming happens after validation, so a whitespace-only value passes and is stored as an
        // empty string.
        this.punished = punished.trim();
        this.discipliner = discipliner.trim();
        this.reason = reason.trim();
    }

    /**
     * Gets the person who was punished.
     *
     * @return The punished.
     */
    public String getPunished() {
        return punished;
    }

    /**
     * Gets the person who administered the punishment.
     *
     * @return The discipliner.
     */
    public String getDiscipliner() {
        return discipliner;
    }

    /**
     * Gets the punishment reason.
     *
     * @return The punishment reason.
     */
    public String getReason() {
        return reason;
    }

}
