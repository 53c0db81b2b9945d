package net.lorrovan.database;

/**
 * Where and as whom a {@link DatabaseProvider} connects: host (with port), database name, user
 * and password.
 */
public class ConnectionSettings {

    private final String host;
    private final String databaseName;
    private final String username;
    private final String password;

    public ConnectionSettings(String host, String databaseName, String username, String password) {
        this.host = host;
        this.databaseName = databaseName;
        this.username = username;
        this.password = password;
    }

    public String getHost() {
        return host;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
