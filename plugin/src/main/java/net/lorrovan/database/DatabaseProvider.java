package net.lorrovan.database;

import java.sql.Connection;

/**
 * Provides access to a database {@link Connection}.
 */
public interface DatabaseProvider {
    /**
     * Attempts to open a new {@link Connection}.
     *
     * @return The opened {@link Connection}
     */
    Connection openConnection(boolean openIfClosed);

    /**
     * Fetches the current {@link Connection}.
     *
     * @return The most recent {@link Connection}.
     */
    Connection getConnection();

    /**
     * Fetches the {@link ConnectionSettings} which the {@link Connection} was opened with.
     *
     * @return The {@link ConnectionSettings}.
     */
    ConnectionSettings getDataStore();

    /**
     * Closes the current {@link Connection}.
     */
    void close();
}
