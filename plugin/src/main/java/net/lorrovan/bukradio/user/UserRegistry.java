/*
 * Singleton holding RadioUser records keyed by the name captured when each user was built. Lookup
 * and removal scan every key and compare case-insensitively, so "Steve" and "steve" resolve to the
 * same entry, and the cost grows with the number of users.
 */
package net.lorrovan.bukradio.user;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class UserRegistry {

    private static UserRegistry instance;

    private Map<String, RadioUser> users = new HashMap<>();

    private UserRegistry() {
    }

    public static UserRegistry getInstance() {
        if (instance == null) {
            instance = new UserRegistry();
        }
        return instance;
    }

    public boolean isRegistered(String name) {
        return getUser(name) != null;
    }

    public void addUser(RadioUser user) {
        // The key is the exact name, so adding a user with the same exact name replaces the
        // earlier record.
        users.put(user.getName(), user);
    }

    public RadioUser getUser(String username) {
        for (String u : users.keySet()) {
            if(u.equalsIgnoreCase(username)) {
                return users.get(u);
            }
        }
        return null;
    }

    /**
     * Returns the removed record, or null. Returning right after the remove means the loop never
     * continues over the modified key set.
     */
    public RadioUser removeUser(String username) {
        for (String u : users.keySet()) {
            if(u.equalsIgnoreCase(username)) {
                return users.remove(u);
            }
        }
        return null;
    }

    /**
     * A live view of the map's values.
     */
    public Collection<RadioUser> getUsers() {
        return users.values();
    }

    public int size() {
        return users.size();
    }
}
