package net.lorrovan.infraction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.Validate;

/**
 * Holds one user's mutes, kicks and bans. Removal uses the remove methods of the lists, and no
 * infraction class overrides equals, so only the same instance is removed.
 */
public class MuteHistory {

    /**
     * The user to whom this MuteHistory belongs to.
     */
    private final String owner;

    /**
     * The mute metadata (every mute this user has had) is contained within here.
     */
    private List<MuteInfraction> mutes = new ArrayList<MuteInfraction>();

    /**
     * The kick metadata (every kick this user has had) is contained within here.
     */
    private List<Infraction> kicks = new ArrayList<Infraction>();

    /**
     * The ban metadata (every ban this user has had) is contained within here.
     */
    private List<BanInfraction> bans = new ArrayList<BanInfraction>();

    public MuteHistory(String owner) {
        Validate.notNull(owner, "The owner of a MuteHistory cannot be null!");
        Validate.notEmpty(owner, "The owner of a MuteHistory cannot be empty!");
        // The owner is stored lowercased and trimmed, so "Steve " and "steve" give the same owner.
        this.owner = owner.toLowerCase().trim();
    }

    /**
     * Gets the owner of this MuteHistory.
     *
     * @return The owner of this MuteHistory.
     */
    public String getOwner() {
        return owner;
    }

    /**
     * Gets how many mutes this user has had.
     *
     * @return Total amount of mutes
     */
    public int getMuteCount() {
        return mutes.size();
    }

    /**
     * Counts all mutes that were done by a particular discipliner.
     *
     * @param name The name of the discipliner
     * @return How many mutes the discipliner had completed (for this user)
     */
    public int countMutesBy(String name) {
        return getMutesBy(name).size();
    }

    /**
     * Checks whether the user as any muted in his history.
     *
     * @return True if yes, false otherwise
     */
    public boolean hasMutes() {
        return getMutes().size() > 0;
    }

    /**
     * Checks whether the user as received a mute by a particular discipliner.
     *
     * @param name The name of the discipliner.
     * @return True if yes, false otherwise
     */
    public boolean hasMutesBy(String name) {
        // A null name matches nothing, because equalsIgnoreCase(null) returns false, so the result
        // is false.
        return getMutesBy(name).size() == 0 ? false : true;
    }

    /**
     * Adds a mute to the MuteHistory.
     *
     * @param muteMetadata The mute to add
     */
    public void addMute(MuteInfraction muteMetadata) {
        // A new mute is silently dropped while any stored mute is unexpired, so at most one mute
        // is active at a time. Kicks and bans have no such guard.
        if (!isMuted()) {
            mutes.add(muteMetadata);
        }
    }

    /**
     * Removes a mute from the MuteHistory.
     *
     * @param muteMetadata The mute to remove
     */
    public void removeMute(MuteInfraction muteMetadata) {
        mutes.remove(muteMetadata);
    }

    /**
     * Sets the mutes in the MuteHistory.
     *
     * @param mutesReceived The mute list to set it to
     */
    public void setMutes(List<MuteInfraction> mutesReceived) {
        // The given list itself is stored, not a copy, so later changes by the caller show up
        // here. Passing null makes later reads throw.
        mutes = mutesReceived;
    }

    /**
     * Removes all mutes from the mute history that were done by a particular
     * discipliner (case insensitive).
     *
     * @param name The discipliner
     */
    public void removeMutesBy(String name) {
        // getMutesBy builds a new list, so removing from mutes while iterating it causes no
        // ConcurrentModificationException.
        Collection<MuteInfraction> toRemove = getMutesBy(name);
        if (toRemove != null && !toRemove.isEmpty())
            for (MuteInfraction muteInfraction : toRemove)
                mutes.remove(muteInfraction);
    }

    /**
     * Checks if the user is currently muted.
     * Will run a match against all MuteInfraction objects and check if they aren't
     * expired. If all of them are expired, should return false.
     *
     * @return True if yes, false otherwise
     */
    public boolean isMuted() {
        return getActiveMute() != null;
    }

    /**
     * Gets the active mute (if one is present).
     *
     * @return Active mute, null if not muted
     */
    public MuteInfraction getActiveMute() {
        // Returns the first unexpired mute in list order that was not pardoned. isExpired ignores
        // the pardon, so both are checked.
        for (MuteInfraction muteInfraction : mutes)
            if (!muteInfraction.isExpired() && !muteInfraction.isPardoned())
                return muteInfraction;
        return null;
    }

    /**
     * Gets all mutes from the MuteHistory.
     *
     * @return The mutes
     */
    public Collection<MuteInfraction> getMutes() {
        // This is a read-only view, not a snapshot; it reflects later adds and removes.
        return Collections.unmodifiableCollection(mutes);
    }

    /**
     * Gets all mutes from the MuteHistory that were done by a particular discipliner.
     *
     * @param muter The discipliner
     * @return The mutes
     */
    public Collection<MuteInfraction> getMutesBy(String muter) {
        // Matching ignores case. The result is a fresh list, and changing it does not alter the
        // history.
        List<MuteInfraction> specificMutes = new ArrayList<MuteInfraction>();
        for (MuteInfraction muteInfraction : mutes)
            if (muteInfraction.getDiscipliner().equalsIgnoreCase(muter))
                specificMutes.add(muteInfraction);
        return specificMutes;
    }

    /**
     * Gets how many kicks this user has had.
     *
     * @return Total amount of kicks
     */
    public int getKickCount() {
        return kicks.size();
    }

    /**
     * Counts all kicks that were done by a particular discipliner.
     *
     * @param name The name of the discipliner
     * @return How many kicks the discipliner has done (for this user)
     */
    public int countKicksBy(String name) {
        return getKicksBy(name).size();
    }

    /**
     * Checks whether the user as any kicks in his history.
     *
     * @return True if yes, false otherwise
     */
    public boolean hasKicks() {
        return getKicks().size() > 0;
    }

    /**
     * Checks whether the user as received a kick by a particular discipliner.
     *
     * @param name The name of the discipliner.
     * @return True if yes, false otherwise.
     */
    public boolean hasKicksBy(String name) {
        return getKicksBy(name).size() == 0 ? false : true;
    }

    /**
     * Adds a kick to the MuteHistory.
     *
     * @param kickMetadata The kick to add.
     */
    public void addKick(Infraction kickMetadata) {
        // Kicks have no expiry and are always appended, so duplicates are kept.
        kicks.add(kickMetadata);
    }

    /**
     * Removes a kick from the MuteHistory.
     *
     * @param kickMetadata The kick to remove.
     */
    public void removeKick(Infraction kickMetadata) {
        kicks.remove(kickMetadata);
    }

    /**
     * Sets the kicks in the MuteHistory.
     *
     * @param kicksReceived The kick list to set it to.
     */
    public void setKicks(List<Infraction> kicksReceived) {
        kicks = kicksReceived;
    }

    /**
     * Removes all kicks from the mute history that were done by a particular
     * discipliner (case insensitive).
     *
     * @param name The discipliner.
     */
    public void removeKicksBy(String name) {
        // Iterates a separate list from getKicksBy, so removing from kicks is safe during the
        // loop.
        Collection<Infraction> toRemove = getKicksBy(name);
        if (toRemove != null && !toRemove.isEmpty())
            for (Infraction kickInfraction : toRemove)
                kicks.remove(kickInfraction);
    }

    /**
     * Gets all kicks from the MuteHistory.
     *
     * @return The kicks.
     */
    public Collection<Infraction> getKicks() {
        return Collections.unmodifiableCollection(kicks);
    }

    /**
     * Gets all kicks from the MuteHistory that were done by a particular discipliner.
     *
     * @param kicker The discipliner
     * @return The kicks.
     */
    public Collection<Infraction> getKicksBy(String kicker) {
        List<Infraction> specificKicks = new ArrayList<Infraction>();
        for (Infraction kickInfraction : kicks)
            if (kickInfraction.getDiscipliner().equalsIgnoreCase(kicker))
                specificKicks.add(kickInfraction);
        return specificKicks;
    }

    /**
     * Gets how many bans this user has had.
     *
     * @return Total amount of bans
     */
    public int getBanCount() {
        return bans.size();
    }

    /**
     * Counts all bans that were done by a particular discipliner.
     *
     * @param name The name of the discipliner
     * @return How many bans the discipliner had completed (for this user)
     */
    public int countBansBy(String name) {
        return getBansBy(name).size();
    }

    /**
     * Checks whether the user as any banned in his history.
     *
     * @return True if yes, false otherwise
     */
    public boolean hasBans() {
        return getBans().size() > 0;
    }

    /**
     * Checks whether the user as received a ban by a particular discipliner.
     *
     * @param name The name of the discipliner.
     * @return True if yes, false otherwise
     */
    public boolean hasBansBy(String name) {
        return getBansBy(name).size() == 0 ? false : true;
    }

    /**
     * Adds a ban to the MuteHistory.
     *
     * @param banInfraction The ban to add
     */
    public void addBan(BanInfraction banInfraction) {
        // Unlike addMute, this adds even while another ban is active.
        bans.add(banInfraction);
    }

    /**
     * Removes a ban from the MuteHistory.
     *
     * @param muteMetadata The ban to remove
     */
    public void removeBan(BanInfraction muteMetadata) {
        bans.remove(muteMetadata);
    }

    /**
     * Sets the bans in the MuteHistory.
     *
     * @param bansReceived The ban list to set it to
     */
    public void setBans(List<BanInfraction> bansReceived) {
        // Stores the caller's list directly, as setMutes does.
        bans = bansReceived;
    }

    /**
     * Removes all bans from the mute history that were done by a particular
     * discipliner (case insensitive).
     *
     * @param name The discipliner
     */
    public void removeBansBy(String name) {
        // Matching is case-insensitive, as in getBansBy.
        Collection<BanInfraction> toRemove = getBansBy(name);
        if (toRemove != null && !toRemove.isEmpty())
            for (BanInfraction ban : toRemove)
                bans.remove(ban);
    }

    /**
     * Gets all bans from the MuteHistory.
     *
     * @return The bans
     */
    public Collection<BanInfraction> getBans() {
        return Collections.unmodifiableCollection(bans);
    }

    /**
     * Gets all bans from the MuteHistory that were done by a particular discipliner.
     *
     * @param muter The discipliner
     * @return The bans
     */
    public Collection<BanInfraction> getBansBy(String muter) {
        List<BanInfraction> specificMutes = new ArrayList<BanInfraction>();
        for (BanInfraction muteMetadata : bans)
            if (muteMetadata.getDiscipliner().equalsIgnoreCase(muter))
                specificMutes.add(muteMetadata);
        return specificMutes;
    }

}
