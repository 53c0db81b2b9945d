package net.lorrovan.database;

/**
 * The GDK's name for {@link DatabaseProvider}, whose settings are its credentials.
 */
public interface Database extends DatabaseProvider {

    ConnectionCredentials getCredentials();

    void closeConnection();

    @Override
    default ConnectionSettings getDataStore() {
        return getCredentials();
    }

    @Override
    default void close() {
        closeConnection();
    }
}
