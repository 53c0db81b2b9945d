/*
 * Holds the same four values as ConnectionSettings, passed to the parent unchanged, as the
 * credentials type that Database returns.
 */
package net.lorrovan.database;

/**
 * The GDK's name for {@link ConnectionSettings}.
 */
public class ConnectionCredentials extends ConnectionSettings {

    public ConnectionCredentials(String host, String database, String username, String password) {
        super(host, database, username, password);
    }

    public String getDatabase() {
        return getDatabaseName();
    }
}
