package net.lorrovan.commons.punishment;

import org.apache.commons.lang.Validate;

/**
 * This represents a generic punishment.
 */
public class Infraction {
    private final String punished, discipliner, reason;

    /**
     * Constructs an {@link Infraction}.
     *
     * @param punished   The name of the punished.
     * @param discipliner The name of the discipliner.
     * @param reason      The reason for the {@link Infraction}.
     */
    public Infraction(String punished, String discipliner, String reason) {
        Validate.notNull(punished, "Punished cannot be null!");
        Validate.notNull(discipliner, "Discipliner cannot be null!");
        Validate.notNull(reason, "Reason cannot be null!");

        Validate.notEmpty(punished, "Punished cannot be empty!");
        Validate.notEmpty(discipliner, "Discipliner cannot be empty!");
        Validate.notEmpty(reason, "Reason cannot be empty!");

        this.punished = punished.trim();
        this.discipliner = discipliner.trim();
        this.reason = reason.trim();
    }

    /**
     * Fetches the punished player.
     *
     * @return The punished player.
     */
    public String getPunished() {
        return this.punished;
    }

    /**
     * Fetches the discipliner player.
     *
     * @return The discipliner player.
     */
    public String getDiscipliner() {
        return this.discipliner;
    }

    /**
     * Fetches the reason of the infraction.
     *
     * @return The reason of this {@link Infraction}.
     */
    public String getReason() {
        return this.reason;
    }
}
