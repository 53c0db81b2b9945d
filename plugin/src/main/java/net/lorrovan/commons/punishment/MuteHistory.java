package net.lorrovan.commons.punishment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.Validate;

/**
 * This class represents a player's punishment history: mutes, warnings and bans.
 */
public class MuteHistory {
    private final String owner;
    private List<MuteInfraction> mutes = new ArrayList<>();
    private List<Infraction> warnings = new ArrayList<>();
    private List<BanInfraction> bans = new ArrayList<>();

    /**
     * Constructs a {@link MuteHistory}.
     *
     * @param owner The owner associated with this {@link MuteHistory}
     */
    public MuteHistory(String owner) {
        Validate.notNull(owner, "The owner of a MuteHistory cannot be null!");
        Validate.notEmpty(owner, "The owner of a MuteHistory cannot be empty!");
        this.owner = owner.toLowerCase().trim();
    }

    /**
     * Fetches the owner of this {@link MuteHistory}.
     *
     * @return The owner, lower-cased and trimmed.
     */
    public String getOwner() {
        return owner;
    }

    /**
     * Fetches the current amount of {@link MuteInfraction}s associated with this {@link MuteHistory}.
     *
     * @return The mute count.
     */
    public int getMuteCount() {
        return mutes.size();
    }

    /**
     * Counts the amount of mutes issued by a player.
     *
     * @param discipliner The discipliner.
     * @return The amount of {@link MuteInfraction}s applied by the discipliner.
     */
    public int countMutesBy(String discipliner) {
        return getMutesBy(discipliner).size();
    }

    /**
     * Whether there are any {@link MuteInfraction}s associated with this {@link MuteHistory}.
     *
     * @return The outcome.
     */
    public boolean hasMutes() {
        return getMutes().size() > 0;
    }

    /**
     * Whether there are any {@link MuteInfraction}s associated with this {@link MuteHistory}
     * that were applied by the specified discipliner.
     *
     * @param discipliner The discipliner.
     * @return The outcome.
     */
    public boolean hasMutesBy(String discipliner) {
        return getMutesBy(discipliner).size() != 0;
    }

    /**
     * Adds a {@link MuteInfraction} to the cached data, unless a mute is already active.
     * Cached data only.
     *
     * @param infraction The {@link MuteInfraction} to be added.
     */
    public void addMute(MuteInfraction infraction) {
        if (!hasActiveMute())
            mutes.add(infraction);
    }

    /**
     * Removes a mute.
     * Cached data only.
     *
     * @param infraction The {@link Infraction} to be removed.
     */
    public void removeMute(MuteInfraction infraction) {
        mutes.remove(infraction);
    }

    /**
     * Sets the mutes.
     * Cached data only.
     *
     * @param mutes The mutes to be set.
     */
    public void setMutes(List<MuteInfraction> mutes) {
        this.mutes = mutes;
    }

    /**
     * Attempts to remove all of the {@link MuteInfraction}s associated with this player that
     * were applied by the specified discipliner.
     * <p>
     * Cached data only.
     *
     * @param discipliner The discipliner.
     */
    public void removeMutesBy(String discipliner) {
        Collection<MuteInfraction> mutesBy = getMutesBy(discipliner);

        if (mutesBy == null || mutesBy.isEmpty())
            return;

        for (MuteInfraction infraction : mutesBy) {
            mutes.remove(infraction);
        }
    }

    /**
     * Returns whether there is a currently active mute.
     *
     * @return The outcome.
     */
    public boolean hasActiveMute() {
        return getActiveMute() != null;
    }

    /**
     * Attempts to fetch the active {@link MuteInfraction}.
     *
     * @return The active {@link MuteInfraction} (null if N/A).
     */
    public MuteInfraction getActiveMute() {
        for (MuteInfraction infraction : mutes) {
            // A pardoned mute is no longer active, although isExpired ignores the pardon.
            if (!infraction.isExpired() && !infraction.isPardoned())
                return infraction;
        }

        return null;
    }

    /**
     * Fetches a {@link Collection} of mutes associated with this {@link MuteHistory}.
     *
     * @return The {@link Collection} of mutes.
     */
    public Collection<MuteInfraction> getMutes() {
        return Collections.unmodifiableCollection(mutes);
    }

    /**
     * Fetches all {@link Infraction}s associated with this {@link MuteHistory} that were applied by the originator.
     *
     * @param originator The originator of the {@link Infraction}s.
     * @return The collection of {@link Infraction}s.
     */
    public Collection<MuteInfraction> getMutesBy(String originator) {
        List<MuteInfraction> collection = new ArrayList<>();

        for (MuteInfraction infraction : mutes) {
            if (infraction.getDiscipliner().equalsIgnoreCase(originator))
                collection.add(infraction);
        }

        return collection;
    }/* -------------------------------------WARNINGS--------------------------------------- */

    /**
     * Fetches the current amount of {@link Infraction}s that have been applied to this player.
     *
     * @return The warning count.
     */
    public int getWarningCount() {
        return warnings.size();
    }

    /**
     * Counts the amount of warnings issued by a player.
     *
     * @param discipliner The discipliner.
     * @return The amount of {@link Infraction}s applied by the discipliner.
     */
    public int countWarningsBy(String discipliner) {
        return getWarningsBy(discipliner).size();
    }

    /**
     * Whether there are any {@link Infraction}s associated with this {@link MuteHistory}.
     *
     * @return The outcome.
     */
    public boolean hasWarnings() {
        return getWarnings().size() > 0;
    }

    /**
     * Whether there are any {@link Infraction}s associated with this {@link MuteHistory}
     * that were applied by the specified discipliner.
     *
     * @param discipliner The discipliner.
     * @return The outcome.
     */
    public boolean hasWarningsBy(String discipliner) {
        return getWarningsBy(discipliner).size() != 0;
    }

    /**
     * Adds a {@link Infraction} to the cached data.
     * Cached data only.
     *
     * @param infraction The {@link Infraction} to be added.
     */
    public void addWarning(Infraction infraction) {
        warnings.add(infraction);
    }

    /**
     * Removes a warning.
     * Cached data only.
     *
     * @param infraction The {@link Infraction} to be removed.
     */
    public void removeWarning(Infraction infraction) {
        warnings.remove(infraction);
    }

    /**
     * Sets the warnings.
     * Cached data only.
     *
     * @param warnings The warnings to be set.
     */
    public void setWarnings(List<Infraction> warnings) {
        this.warnings = warnings;
    }

    /**
     * Attempts to remove all of the {@link Infraction}s associated with this player that
     * were applied by the specified discipliner.
     * <p>
     * Cached data only.
     *
     * @param discipliner The discipliner.
     */
    public void removeWarningsBy(String discipliner) {
        Collection<Infraction> warningsBy = getWarningsBy(discipliner);

        if (warningsBy == null || warningsBy.isEmpty())
            return;

        for (Infraction infraction : warningsBy) {
            warnings.remove(infraction);
        }
    }

    /**
     * Fetches a {@link Collection} of warnings associated with this {@link MuteHistory}.
     *
     * @return The {@link Collection} of warnings.
     */
    public Collection<Infraction> getWarnings() {
        return Collections.unmodifiableCollection(warnings);
    }

    /**
     * Fetches all {@link Infraction}s associated with this {@link MuteHistory} that were applied by the originator.
     *
     * @param originator The originator of the {@link Infraction}s.
     * @return The collection of {@link Infraction}s.
     */
    public Collection<Infraction> getWarningsBy(String originator) {
        List<Infraction> collection = new ArrayList<>();

        for (Infraction infraction : warnings) {
            if (infraction.getDiscipliner().equalsIgnoreCase(originator))
                collection.add(infraction);
        }

        return collection;
    }
    /* -------------------------------------BANS------------------------------------------- */

    /**
     * Fetches the current amount of {@link BanInfraction}s that have been applied to this player.
     *
     * @return The ban count.
     */
    public int getBanCount() {
        return bans.size();
    }

    /**
     * Counts the amount of bans issued by a player.
     *
     * @param discipliner The discipliner.
     * @return The amount of {@link BanInfraction}s applied by the discipliner.
     */
    public int countBansBy(String discipliner) {
        return getBansBy(discipliner).size();
    }

    /**
     * Whether there are any {@link BanInfraction}s associated with this {@link MuteHistory}.
     *
     * @return The outcome.
     */
    public boolean hasBans() {
        return getBans().size() > 0;
    }

    /**
     * Whether there are any {@link BanInfraction}s associated with this {@link MuteHistory}
     * that were applied by the specified discipliner.
     *
     * @param discipliner The discipliner.
     * @return The outcome.
     */
    public boolean hasBansBy(String discipliner) {
        return getBansBy(discipliner).size() != 0;
    }

    /**
     * Adds a {@link BanInfraction} to the cached data.
     * Cached data only.
     *
     * @param infraction The {@link BanInfraction} to be added.
     */
    public void addBan(BanInfraction infraction) {
        bans.add(infraction);
    }

    /**
     * Removes a ban.
     * Cached data only.
     *
     * @param infraction The {@link BanInfraction} to be removed.
     */
    public void removeBan(BanInfraction infraction) {
        bans.remove(infraction);
    }

    /**
     * Sets the bans.
     * Cached data only.
     *
     * @param bans The bans to be set.
     */
    public void setBans(List<BanInfraction> bans) {
        this.bans = bans;
    }

    /**
     * Attempts to remove all of the {@link BanInfraction}s associated with this player that
     * were applied by the specified discipliner.
     * <p>
     * Cached data only.
     *
     * @param discipliner The discipliner.
     */
    public void removeBansBy(String discipliner) {
        Collection<BanInfraction> bansBy = getBansBy(discipliner);

        if (bansBy == null || bansBy.isEmpty())
            return;

        for (BanInfraction infraction : bansBy) {
            bans.remove(infraction);
        }
    }

    /**
     * Fetches a {@link Collection} of bans associated with this {@link MuteHistory}.
     *
     * @return The {@link Collection} of bans.
     */
    public Collection<BanInfraction> getBans() {
        return Collections.unmodifiableCollection(bans);
    }

    /**
     * Fetches all {@link BanInfraction}s associated with this {@link MuteHistory} that were applied by the originator.
     *
     * @param originator The originator of the {@link BanInfraction}s.
     * @return The collection of {@link BanInfraction}s.
     */
    public Collection<BanInfraction> getBansBy(String originator) {
        List<BanInfraction> collection = new ArrayList<>();

        for (BanInfraction infraction : bans) {
            if (infraction.getDiscipliner().equalsIgnoreCase(originator))
                collection.add(infraction);
        }

        return collection;
    }
}
