/*
 * Keeps a Bukkit server's players, ranks, economy, pending grants, coin awards, IP addresses and
 * bans in a MySQL database, through one JDBC connection held by a lazily created singleton.
 * setupFromConfig reads the connection settings, writes any defaults back to the config and makes
 * sure the database exists. It then hands over to initialize, which loads the driver, opens the
 * connection, creates the tables in foreign-key order, seeds the rank table when it is empty and
 * loads the ranks into RankManager. The per-player methods then read rows into a CorePlayer or
 * write its state back, each reaching the database through getConnection, which pings the shared
 * connection and reopens it when needed. SQL errors are logged and swallowed, so callers see
 * defaults, null, false or an unchanged object rather than an exception, while a failure to open
 * the connection shuts the server down.
 */
package net.lorrovan.database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import net.lorrovan.commons.player.helpers.Logger;
import net.lorrovan.commons.punishment.BanInfraction;
import net.lorrovan.player.CorePlayer;
import net.lorrovan.player.PlayerStats;
import net.lorrovan.rank.Rank;
import net.lorrovan.rank.RankManager;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * All callers share this one object, so the settings and connection fields below are shared too,
 * and every statement issued through it runs on the same Connection.
 */
public class DatabaseManager
implements DatabaseProvider {
    /**
     * The JDBC driver class name; setupFromConfig and connect pass the same class name to
     * initialize as a literal.
     */
    private static final String DRIVER_CLASS_NAME = "com.mysql.jdbc.Driver";
    /**
     * Created on the first getInstance call and kept for the rest of the run.
     */
    private static DatabaseManager instance;
    /**
     * Set only by initialize. openConnection reads the host, database name and credentials from
     * it, so initialize (directly, or through setupFromConfig or connect) has to run before any
     * method that reaches getConnection, or that read fails on null.
     */
    private ConnectionSettings settings;
    /**
     * Null means no connection is open. createDatabase fills it only for its own statement and
     * then nulls it again, close nulls it, and openConnection fills it when null or replaces it
     * after a failed ping.
     */
    private Connection connection = null;

    /**
     * Private so that getInstance is the only way to obtain an object.
     */
    private DatabaseManager() {
    }

    /**
     * Creates the instance lazily on first use; every later call returns that same object.
     */
    public static DatabaseManager getInstance() {
        if (DatabaseManager.instance == null) {
            DatabaseManager.instance = new DatabaseManager();
        }
        return DatabaseManager.instance;
    }

    /**
     * Reads four keys under configSection; with configSection "database", for example, host comes
     * from "database.host" and falls back to "localhost:3306" when that key is missing. All four
     * values, read or defaulted, are written back and saved, so a fresh config file ends up
     * listing every key. The database is created before initialize runs because the connection
     * initialize opens names that database in its URL.
     */
    public void setupFromConfig(Plugin plugin, String configSection) {
        FileConfiguration config = plugin.getConfig();
        String host = config.getString(configSection + ".host", "localhost:3306");
        String dbname = config.getString(configSection + ".database-name", "lorrovan");
        String username = config.getString(configSection + ".username", "user");
        String password = config.getString(configSection + ".password", "pass123");
        // Setting each key to the value just read leaves existing entries unchanged and fills
        // missing ones with their defaults.
        config.set(configSection + ".host", host);
        config.set(configSection + ".database-name", dbname);
        config.set(configSection + ".username", username);
        config.set(configSection + ".password", password);
        plugin.saveConfig();
        // A local object: the settings field is assigned only inside initialize.
        ConnectionSettings settings = new ConnectionSettings(host, dbname, username, password);
        // createDatabase logs and calls Bukkit.shutdown on failure but returns normally, so
        // initialize below still runs.
        this.createDatabase(settings);
        this.initialize(settings, "com.mysql.jdbc.Driver");
    }

    /**
     * Unlike setupFromConfig, this skips createDatabase, so the database named in dataStore must
     * already exist.
     */
    public void connect(ConnectionSettings dataStore) {
        this.initialize(dataStore, "com.mysql.jdbc.Driver");
    }

    /**
     * The table order follows the foreign keys: rank first because user.rank references rank.id,
     * then user because user_transaction, user_ip, economy and coin_log reference user.uuid;
     * user_ban references nothing. loadRanks comes last so that it sees any rows createRankTable
     * has just seeded.
     */
    public void initialize(ConnectionSettings dataStore, String driverClassName) {
        this.settings = dataStore;
        try {
            // Class.forName loads and registers the driver class; a missing class is only logged,
            // and the steps below still run.
            Class.forName(driverClassName);
        }
        catch (ClassNotFoundException e) {
            Logger.error("Lorrovan-DB", "Fatal error, classloading of the jdbc driver failed!");
        }
        // Opens the connection into the field up front; the returned value is not needed here.
        this.getConnection();
        this.createRankTable();
        this.createUserTable();
        this.createUserTransactionTable();
        this.createUserIpTable();
        this.createEconomyTable();
        this.createCoinLogTable();
        this.createUserBanTable();
        this.loadRanks(RankManager.getInstance());
    }

    /**
     * Connects to the server itself, with no database in the URL, so that CREATE DATABASE can run
     * before the database exists. The update count serves only to pick the log line: non-zero is
     * logged as a new database, zero as an existing one. Any exception is logged and shuts the
     * server down.
     */
    public void createDatabase(ConnectionSettings settings) {
        try {
            // The credentials travel in the URL query string here, rather than as the separate
            // user and password arguments openConnection passes.
            this.connection = DriverManager.getConnection("jdbc:mysql://" + settings.getHost() + "/?user=" + settings.getUsername() + "&password=" + settings.getPassword());
            Statement sta = this.connection.createStatement();
            // The name is placed into the text because JDBC parameters can stand only for values,
            // not for identifiers such as a database name.
            int result = sta.executeUpdate("CREATE DATABASE IF NOT EXISTS " + settings.getDatabaseName());
            if (result != 0) {
                Logger.info("Lorrovan-DB", "Successfully created the database " + settings.getDatabaseName() + ".");
            } else {
                Logger.info("Lorrovan-DB", "Connection to the database " + settings.getDatabaseName() + " successful.");
            }
            // Closing and dropping this connection, which has no default database, makes the first
            // getConnection open a new one whose URL names the database.
            this.connection.close();
            this.connection = null;
        }
        catch (Exception e) {
            Logger.error("Lorrovan-DB", "Failed to create a connection to the database, now shutting down...");
            e.printStackTrace();
            // Bukkit.shutdown does not throw here, so control still returns to the caller after
            // it.
            Bukkit.shutdown();
        }
    }

    @Override
    public ConnectionSettings getDataStore() {
        return this.settings;
    }

    @Override
    public Connection getConnection() {
        return this.openConnection(true);
    }

    /**
     * Runs the query on a statement of its own that closes when the returned result set does.
     */
    private ResultSet query(String sql) throws SQLException {
        // A fresh statement per call keeps each result set independent of other statements run on
        // the same connection meanwhile.
        Statement statement = this.getConnection().createStatement();
        // Callers must close the returned result set, as every caller here does in its finally
        // block; that close then also closes this statement.
        statement.closeOnCompletion();
        return statement.executeQuery(sql);
    }

    @Override
    public Connection openConnection(boolean openIfClosed) {
        String host = this.settings.getHost();
        String dbname = this.settings.getDatabaseName();
        String username = this.settings.getUsername();
        String password = this.settings.getPassword();
        if (this.connection == null) {
            if (openIfClosed) {
                try {
                    this.connection = DriverManager.getConnection("jdbc:mysql://" + host + "/" + dbname, username, password);
                    Logger.info("Lorrovan-DB", "Connection to the database successful!");
                }
                catch (Exception e) {
                    Logger.error("Lorrovan-DB", "Failed to create a connection to the database, now shutting down...");
                    e.printStackTrace();
                    Bukkit.shutdown();
                }
            }
        } else {
            // The ping finds a connection the server has already closed before any caller tries to
            // use it; try-with-resources closes the ping statement either way.
            try (Statement ping = this.connection.createStatement()) {
                ping.execute("/* ping */ SELECT 1");
            }
            catch (Exception e) {
                Logger.error("Lorrovan-DB", "Connection ping failed! Attempting to reopen it...");
                try {
                    // The new connection replaces the failed one in the field, so every later
                    // caller gets it.
                    this.connection = DriverManager.getConnection("jdbc:mysql://" + host + "/" + dbname, username, password);
                    Logger.info("Lorrovan-DB", "Succesfully reopened the connection");
                }
                catch (SQLException e2) {
                    // No shutdown on this path: the field keeps the old connection, and the next
                    // getConnection pings and tries again.
                    Logger.error("Lorrovan-DB", "Failed to reopen the connection!");
                }
            }
        }
        return this.connection;
    }

    @Override
    public void close() {
        if (this.connection != null) {
            try {
                this.connection.close();
                this.connection = null;
            }
            catch (SQLException e) {
                Logger.error("Lorrovan-DB", "Error closing database connection");
            }
        } else {
            Logger.info("Lorrovan-DB", "Connection already closed");
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        this.close();
    }

    /**
     * Creates the rank table, then seeds it with populateRankTable only when it holds no rows at
     * all; a table with even one row is left as it is. A failure in the CREATE step is logged and
     * the SELECT still runs.
     */
    private void createRankTable() {
        // "rank (" keeps its space here and in createUserTable: MariaDB reads "rank(" as RANK().
        String SQL = "CREATE TABLE IF NOT EXISTS rank (id INT NOT NULL, name VARCHAR(30) NOT NULL DEFAULT 'Player', priority INT(3) NOT NULL DEFAULT 10, coin_modifier DECIMAL(4,2) NOT NULL DEFAULT 1.00, vote_modifier INT NOT NULL DEFAULT 1, chat_color CHAR(1) NOT NULL DEFAULT '7', is_premium TINYINT(1) NOT NULL DEFAULT 0, is_staff TINYINT(1) NOT NULL DEFAULT 0, is_admin TINYINT(1) NOT NULL DEFAULT 0, PRIMARY KEY (id));";
        try {
            Statement sta = this.getConnection().createStatement();
            // primaryException does what try-with-resources would: if the body throws, a failure
            // in close is attached to that exception as suppressed instead of replacing it; if the
            // body succeeds, a failure in close propagates to the outer catch. The same pattern
            // wraps every statement and result set further down.
            Throwable primaryException = null;
            try {
                sta.executeUpdate(SQL);
            }
            catch (Throwable throwable) {
                primaryException = throwable;
                throw throwable;
            }
            finally {
                if (sta != null) {
                    if (primaryException != null) {
                        try {
                            sta.close();
                        }
                        catch (Throwable throwable) {
                            primaryException.addSuppressed(throwable);
                        }
                    } else {
                        sta.close();
                    }
                }
            }
        }
        catch (SQLException e) {
            Logger.error("Lorrovan-DB", "Error creating rank table: ", e.getMessage());
        }
        // Only whether a first row exists is checked; the row itself is never read.
        SQL = "SELECT * FROM rank;";
        try {
            ResultSet rs = this.query(SQL);
            Throwable primaryException = null;
            try {
                // An empty table means a fresh database, so the default ranks are inserted before
                // loadRanks reads them.
                if (!rs.next()) {
                    this.populateRankTable();
                }
            }
            catch (Throwable throwable) {
                primaryException = throwable;
                throw throwable;
            }
            finally {
                if (rs != null) {
                    if (primaryException != null) {
                        try {
                            rs.close();
                        }
                        catch (Throwable throwable) {
                            primaryException.addSuppressed(throwable);
                        }
                    } else {
                        rs.close();
                    }
                }
            }
        }
        catch (SQLException e) {
            Logger.error("Lorrovan-DB", "Error loading rank table: ", e.getMessage());
        }
    }

    /**
     * Creates the user table; initialize ignores the returned boolean, and an SQLException is
     * logged rather than rethrown.
     */
    private boolean createUserTable() {
        // uuid holds the 16 bytes that UNHEX makes from a UUID's 32 hex digits. rank defaults to
        // 1, the id populateRankTable gives the 'Player' rank, and the other columns default as
        // well, so loadUser's insert of only uuid and name yields a complete row.
        String SQL = "CREATE TABLE IF NOT EXISTS user(uuid BINARY(16) NOT NULL, name VARCHAR(30) NOT NULL, rank INT NOT NULL DEFAULT 1, last_login TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP, join_date TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP, time_played INT NOT NULL DEFAULT 0, PRIMARY KEY (uuid), FOREIGN KEY (rank) REFERENCES rank (id));";
        try {
            Statement sta = this.getConnection().createStatement();
            Throwable primaryException = null;
            try {
                if (sta.executeUpdate(SQL) == 0) {
                    return false;
                }
            }
            catch (Throwable throwable) {
                primaryException = throwable;
                throw throwable;
            }
            finally {
                if (sta != null) {
                    if (primaryException != null) {
                        try {
                            sta.close();
                        }
                        catch (Throwable throwable) {
                            primaryException.addSuppressed(throwable);
                        }
                    } else {
                        sta.close();
                    }
                }
            }
        }
        catch (SQLException e) {
            Logger.error("Lorrovan-DB", "Error creating user table: ", e.getMessage());
        }
        return true;
    }

    /**
     * Queue of pending grants per player: addUserTransaction fills it, and checkUserTransactions
     * applies each row and then deletes it.
     */
    private boolean createUserTransactionTable() {
        // id auto-increments so removeUserTransaction can delete exactly one row. rank_id 0 means
        // no rank change, zero coins or tokens add nothing, and a bonus_modifier of -1.00, the
        // default, leaves the booster alone, matching the >= 0.0 test in checkUserTransactions.
        String SQL = "CREATE TABLE IF NOT EXISTS user_transaction(id INT NOT NULL AUTO_INCREMENT, uuid BINARY(16) NOT NULL, rank_id INT NOT NULL DEFAULT 0, coins INT NOT NULL DEFAULT 0, tokens INT NOT NULL DEFAULT 0, bonus_modifier DECIMAL(4,2) NOT NULL DEFAULT -1.00, PRIMARY KEY (id), FOREIGN KEY (uuid) REFERENCES user(uuid));";
        try {
            Statement sta = this.getConnection().createStatement();
            Throwable primaryException = null;
            try {
                if (sta.executeUpdate(SQL) == 0) {
                    return false;
                }
            }
            catch (Throwable throwable) {
                primaryException = throwable;
                throw throwable;
            }
            finally {
                if (sta != null) {
                    if (primaryException != null) {
                        try {
                            sta.close();
                        }
                        catch (Throwable throwable) {
                            primaryException.addSuppressed(throwable);
                        }
                    } else {
                        sta.close();
                    }
                }
            }
        }
        catch (SQLException e) {
            Logger.error("Lorrovan-DB", "Error creating user transaction table: ", e.getMessage());
        }
        return true;
    }

    private boolean createUserIpTable() {
        // Each row is one address for one user. The (uuid, ip) primary key is what lets saveIps
        // use INSERT IGNORE to skip pairs already stored. ip holds the INET_ATON number of a
        // dotted address, which needs all 32 bits.
        String SQL = "CREATE TABLE IF NOT EXISTS user_ip(uuid BINARY(16) NOT NULL, ip INT UNSIGNED NOT NULL, last_used TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP, creation TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP, PRIMARY KEY (uuid, ip), FOREIGN KEY (uuid) REFERENCES user(uuid));";
        try {
            Statement sta = this.getConnection().createStatement();
            Throwable primaryException = null;
            try {
                if (sta.executeUpdate(SQL) == 0) {
                    return false;
                }
            }
            catch (Throwable throwable) {
                primaryException = throwable;
                throw throwable;
            }
            finally {
                if (sta != null) {
                    if (primaryException != null) {
                        try {
                            sta.close();
                        }
                        catch (Throwable throwable) {
                            primaryException.addSuppressed(throwable);
                        }
                    } else {
                        sta.close();
                    }
                }
            }
        }
        catch (SQLException e) {
            Logger.error("Lorrovan-DB", "Error creating user ip table: ", e.getMessage());
        }
        return true;
    }

    /**
     * One economy row per user, keyed by uuid and tied to the user row through the foreign key.
     */
    private boolean createEconomyTable() {
        // The defaults let loadEconomy create a row from uuid alone: 0 coins, 0 tokens and a
        // bonus_modifier of 1.00.
        String SQL = "CREATE TABLE IF NOT EXISTS economy(uuid BINARY(16) NOT NULL, coins int NOT NULL DEFAULT 0, tokens int NOT NULL DEFAULT 0, bonus_modifier DECIMAL(4,2) NOT NULL DEFAULT 1.00, PRIMARY KEY (uuid), FOREIGN KEY (uuid) REFERENCES user(uuid));";
        try {
            Statement sta = this.getConnection().createStatement();
            Throwable primaryException = null;
            try {
                if (sta.executeUpdate(SQL) == 0) {
                    return false;
                }
            }
            catch (Throwable throwable) {
                primaryException = throwable;
                throw throwable;
            }
            finally {
                if (sta != null) {
                    if (primaryException != null) {
                        try {
                            sta.close();
                        }
                        catch (Throwable throwable) {
                            primaryException.addSuppressed(throwable);
                        }
                    } else {
                        sta.close();
                    }
                }
            }
        }
        catch (SQLException e) {
            Logger.error("Lorrovan-DB", "Error creating economy table: ", e.getMessage());
        }
        return true;
    }

    /**
     * Append-only log of coin awards, written by addCoinLog.
     */
    private boolean createCoinLogTable() {
        // match_id may be null in the schema, while addCoinLog always binds an int; time defaults
        // to the moment of insert.
        String SQL = "CREATE TABLE IF NOT EXISTS coin_log(id INT NOT NULL AUTO_INCREMENT, uuid BINARY(16) NOT NULL, match_id INT, plugin VARCHAR(30) NOT NULL, source VARCHAR(30) NOT NULL, amount INT NOT NULL, bonus_modifier DECIMAL(4,2) NOT NULL DEFAULT 1.00, time TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP, PRIMARY KEY (id), FOREIGN KEY (uuid) REFERENCES user(uuid));";
        try {
            Statement sta = this.getConnection().createStatement();
            Throwable primaryException = null;
            try {
                if (sta.executeUpdate(SQL) == 0) {
                    return false;
                }
            }
            catch (Throwable throwable) {
                primaryException = throwable;
                throw throwable;
            }
            finally {
                if (sta != null) {
                    if (primaryException != null) {
                        try {
                            sta.close();
                        }
                        catch (Throwable throwable) {
                            primaryException.addSuppressed(throwable);
                        }
                    } else {
                        sta.close();
                    }
                }
            }
        }
        catch (SQLException e) {
            Logger.error("Lorrovan-DB", "Error creating coin log table: ", e.getMessage());
        }
        return true;
    }

    /**
     * Created like the other tables; initialize ignores the returned boolean.
     */
    private boolean createUserBanTable() {
        // One row per player, with no foreign key to user: a player may be banned before ever
        // joining. banned is the flag /pardon clears; ban_count is only ever set by /setbans or
        // raised by a ban. length, reason and time (the start) are those of the latest ban.
        String SQL = "CREATE TABLE IF NOT EXISTS user_ban(uuid BINARY(16) NOT NULL, banned TINYINT(1) NOT NULL DEFAULT 0, ban_count INT NOT NULL DEFAULT 0, length VARCHAR(16), reason VARCHAR(255), time TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP, PRIMARY KEY (uuid));";
        try {
            Statement sta = this.getConnection().createStatement();
            Throwable primaryException = null;
            try {
                if (sta.executeUpdate(SQL) == 0) {
                    return false;
                }
            }
            catch (Throwable throwable) {
                primaryException = throwable;
                throw throwable;
            }
            finally {
                if (sta != null) {
                    if (primaryException != null) {
                        try {
                            sta.close();
                        }
                        catch (Throwable throwable) {
                            primaryException.addSuppressed(throwable);
                        }
                    } else {
                        sta.close();
                    }
                }
            }
        }
        catch (SQLException e) {
            Logger.error("Lorrovan-DB", "Error creating user ban table: ", e.getMessage());
        }
        return true;
    }

    /**
     * Inserts the eleven default ranks one statement at a time on a single Statement. If an insert
     * fails, the rest are skipped and the error logged, while rows already inserted stay, since
     * auto-commit is never switched off here.
     */
    private void populateRankTable() {
        Logger.info("Lorrovan-DB", "Populating 'rank' table, as there are no records...");
        // Ids run from 1 to 11 with priority ten times the id, e.g. id 4 'Diamond' at 40. Ids 2 to
        // 6 are premium, 7 to 11 staff and 9 to 11 admin. chat_color holds the one-character
        // colour code that loadRanks turns into a ChatColor.
        List<String> ranks = Arrays.asList("INSERT INTO rank (id, name, priority, coin_modifier, vote_modifier, chat_color, is_premium, is_staff, is_admin) VALUES (1, 'Player', 10, 1.00, 1, '7', 0, 0, 0);", "INSERT INTO rank (id, name, priority, coin_modifier, vote_modifier, chat_color, is_premium, is_staff, is_admin) VALUES (2, 'Gold', 20, 1.20, 2, 'e', 1, 0, 0);", "INSERT INTO rank (id, name, priority, coin_modifier, vote_modifier, chat_color, is_premium, is_staff, is_admin) VALUES (3, 'Emerald', 30, 1.30, 2, 'a', 1, 0, 0);", "INSERT INTO rank (id, name, priority, coin_modifier, vote_modifier, chat_color, is_premium, is_staff, is_admin) VALUES (4, 'Diamond', 40, 1.50, 3, 'b', 1, 0, 0);", "INSERT INTO rank (id, name, priority, coin_modifier, vote_modifier, chat_color, is_premium, is_staff, is_admin) VALUES (5, 'Builder', 50, 1.50, 1, '2', 1, 0, 0);", "INSERT INTO rank (id, name, priority, coin_modifier, vote_modifier, chat_color, is_premium, is_staff, is_admin) VALUES (6, 'VIP', 60, 2.00, 5, '5', 1, 0, 0);", "INSERT INTO rank (id, name, priority, coin_modifier, vote_modifier, chat_color, is_premium, is_staff, is_admin) VALUES (7, 'Moderator', 70, 1.50, 1, '9', 0, 1, 0);", "INSERT INTO rank (id, name, priority, coin_modifier, vote_modifier, chat_color, is_premium, is_staff, is_admin) VALUES (8, 'Sr Moderator', 80, 1.50, 1, 'c', 0, 1, 0);", "INSERT INTO rank (id, name, priority, coin_modifier, vote_modifier, chat_color, is_premium, is_staff, is_admin) VALUES (9, 'Administrator', 90, 1.50, 1, '6', 0, 1, 1);", "INSERT INTO rank (id, name, priority, coin_modifier, vote_modifier, chat_color, is_premium, is_staff, is_admin) VALUES (10, 'Developer', 100, 1.50, 1, '3', 0, 1, 1);", "INSERT INTO rank (id, name, priority, coin_modifier, vote_modifier, chat_color, is_premium, is_staff, is_admin) VALUES (11, 'Director', 110, 1.50, 1, '4', 0, 1, 1);");
        try {
            Statement sta = this.getConnection().createStatement();
            Throwable primaryException = null;
            try {
                for (String entry : ranks) {
                    sta.executeUpdate(entry);
                }
            }
            catch (Throwable throwable) {
                primaryException = throwable;
                throw throwable;
            }
            finally {
                if (sta != null) {
                    if (primaryException != null) {
                        try {
                            sta.close();
                        }
                        catch (Throwable throwable) {
                            primaryException.addSuppressed(throwable);
                        }
                    } else {
                        sta.close();
                    }
                }
            }
        }
        catch (SQLException e) {
            Logger.error("Lorrovan-DB", "Error populating 'rank' table: ", e.getMessage());
        }
    }

    /**
     * Adds one Rank to manager per row of the rank table, then categorizes. categorizeRanks is
     * called on RankManager.getInstance(), not on manager, so the two must be the same object for
     * the loaded ranks to be categorized. A failed query is logged, and categorizeRanks still runs
     * over whatever was added.
     */
    public void loadRanks(RankManager manager) {
        String SQL = "SELECT * FROM rank";
        try {
            ResultSet rs = this.query(SQL);
            Throwable primaryException = null;
            try {
                while (rs.next()) {
                    int id = rs.getInt("id");
                    String name = rs.getString("name");
                    int priority = rs.getInt("priority");
                    // DECIMAL(4,2) is read as a double, e.g. 1.20 for the Gold row.
                    double coin_mod = rs.getDouble("coin_modifier");
                    int vote_mod = rs.getInt("vote_modifier");
                    // Converts the one-character code, e.g. "e" from the Gold row, into the
                    // matching ChatColor.
                    ChatColor chat_color = ChatColor.getByChar(rs.getString("chat_color"));
                    // TINYINT(1) values 0 and 1 are read as false and true.
                    boolean is_premium = rs.getBoolean("is_premium");
                    boolean is_staff = rs.getBoolean("is_staff");
                    boolean is_admin = rs.getBoolean("is_admin");
                    manager.addRank(new Rank(id, name, priority, coin_mod, vote_mod, chat_color, is_premium, is_staff, is_admin));
                }
            }
            catch (Throwable throwable) {
                primaryException = throwable;
                throw throwable;
            }
            finally {
                if (rs != null) {
                    if (primaryException != null) {
                        try {
                            rs.close();
                        }
                        catch (Throwable throwable) {
                            primaryException.addSuppressed(throwable);
                        }
                    } else {
                        rs.close();
                    }
                }
            }
        }
        catch (SQLException e) {
            Logger.error("Lorrovan-DB", "Error loading all ranks from 'rank' table: ", e.getMessage());
        }
        RankManager.getInstance().categorizeRanks();
    }

    /**
     * uuid is used for the inserts here and in loadEconomy, while the lookups use
     * corePlayer.getUuid(). Both must name the same player, or the inserted rows and the lookups
     * disagree. A known user gets rank and times from the row. A new user gets a row with only
     * uuid and name set, and gets the default rank in memory even if that insert fails. Either way
     * the player is marked loaded, and IPs and economy are loaded, even after a failed lookup.
     */
    public void loadUser(UUID uuid, CorePlayer corePlayer) {
        // A UUID's 36-character text minus its four dashes leaves 32 hex digits, which UNHEX turns
        // into the 16 bytes of the BINARY(16) key; the same conversion appears in every lookup and
        // insert in this class.
        String SQL = "SELECT * FROM `user` WHERE UUID=UNHEX('" + corePlayer.getUuid().toString().replaceAll("-", "") + "')";
        try {
            ResultSet rs = this.query(SQL);
            Throwable primaryException = null;
            try {
                if (rs.next()) {
                    // rank, last_login, join_date and time_played come from the stored row; the
                    // stored name is not read back.
                    corePlayer.setRank(RankManager.getInstance().getRankById(rs.getInt("rank")));
                    corePlayer.setLastSeen(rs.getTimestamp("last_login"));
                    corePlayer.setJoinTime(rs.getTimestamp("join_date"));
                    corePlayer.setPlaytime(rs.getInt("time_played"));
                } else {
                    String usr = corePlayer.getUsername();
                    // Only uuid and name are given; rank, both timestamps and time_played take
                    // their column defaults.
                    SQL = "INSERT INTO user (uuid, name) VALUES (UNHEX(?), ?)";
                    try {
                        PreparedStatement sta = this.getConnection().prepareStatement(SQL);
                        Throwable insertException = null;
                        try {
                            sta.setString(1, uuid.toString().replaceAll("-", ""));
                            sta.setString(2, usr);
                            sta.executeUpdate();
                        }
                        catch (Throwable throwable) {
                            insertException = throwable;
                            throw throwable;
                        }
                        finally {
                            if (sta != null) {
                                if (insertException != null) {
                                    try {
                                        sta.close();
                                    }
                                    catch (Throwable throwable) {
                                        insertException.addSuppressed(throwable);
                                    }
                                } else {
                                    sta.close();
                                }
                            }
                        }
                    }
                    catch (SQLException e) {
                        Logger.error("Lorrovan-DB", "Failed to insert new player into 'user' table: " + e.getMessage());
                    }
                    // The in-memory rank comes from RankManager.getDefaultRank, not from the rank
                    // column's default of 1.
                    corePlayer.setRank(RankManager.getInstance().getDefaultRank());
                }
                corePlayer.setLoaded(true);
            }
            catch (Throwable throwable) {
                primaryException = throwable;
                throw throwable;
            }
            finally {
                if (rs != null) {
                    if (primaryException != null) {
                        try {
                            rs.close();
                        }
                        catch (Throwable throwable) {
                            primaryException.addSuppressed(throwable);
                        }
                    } else {
                        rs.close();
                    }
                }
            }
        }
        catch (SQLException e) {
            Logger.error("Lorrovan-DB", "Error executing loadBaseUser() for " + corePlayer.getUsername() + " identified by " + corePlayer.getUuid().toString());
            e.printStackTrace();
        }
        // These run after the user row is written because user_ip and economy rows reference
        // user.uuid, so loadEconomy's insert for a new player needs that row to exist first.
        this.loadIps(corePlayer);
        this.loadEconomy(uuid, corePlayer);
    }

    /**
     * Updates the existing user row only: with no row for this uuid the UPDATE matches nothing and
     * no row is created. IPs and economy are saved afterwards even if this update failed.
     */
    public void saveUser(CorePlayer corePlayer) {
        // The uuid is placed into the text, while the four changing values are bound as
        // parameters.
        String SQL = "UPDATE user SET name=?, rank=?, last_login=?, time_played=? WHERE UUID=UNHEX('" + corePlayer.getUuid().toString().replaceAll("-", "") + "')";
        try {
            PreparedStatement preparedStmt = this.getConnection().prepareStatement(SQL);
            Throwable primaryException = null;
            try {
                preparedStmt.setString(1, corePlayer.getUsername());
                preparedStmt.setInt(2, corePlayer.getRank().getId());
                // lastSeen goes to last_login, the column loadUser reads it from; join_date is
                // never rewritten.
                preparedStmt.setTimestamp(3, corePlayer.getLastSeen());
                // The total playtime is stored here, and loadUser later hands the stored value to
                // setPlaytime.
                preparedStmt.setInt(4, corePlayer.getTotalPlaytime());
                preparedStmt.executeUpdate();
            }
            catch (Throwable throwable) {
                primaryException = throwable;
                throw throwable;
            }
            finally {
                if (preparedStmt != null) {
                    if (primaryException != null) {
                        try {
                            preparedStmt.close();
                        }
                        catch (Throwable throwable) {
                            primaryException.addSuppressed(throwable);
                        }
                    } else {
                        preparedStmt.close();
                    }
                }
            }
        }
        catch (SQLException e) {
            Logger.error("Lorrovan-DB", "Error executing saveBaseUser() for " + corePlayer.getUsername() + " identified by " + corePlayer.getUuid().toString());
            e.printStackTrace();
        }
        this.saveIps(corePlayer);
        this.saveEconomy(corePlayer);
    }

    /**
     * Builds the address list from the stored rows. When the player is online, it also adds the
     * current address, which is set as the current IP too. The current address can equal a stored
     * one, so the list may hold it twice, and the INSERT IGNORE in saveIps absorbs that.
     */
    public void loadIps(CorePlayer corePlayer) {
        String SQL = "SELECT INET_NTOA(ip) FROM `user_ip` WHERE UUID=UNHEX('" + corePlayer.getUuid().toString().replaceAll("-", "") + "')";
        try {
            ResultSet rs = this.query(SQL);
            Throwable primaryException = null;
            try {
                ArrayList<String> ips = new ArrayList<String>();
                while (rs.next()) {
                    ips.add(rs.getString(1));
                }
                // Bukkit.getPlayer returns null for an offline player, who then gets only the
                // stored addresses and no current IP.
                Player player = Bukkit.getPlayer(corePlayer.getUuid());
                if (player != null) {
                    String ipString = player.getAddress().getAddress().toString().replaceAll("/", "");
                    corePlayer.setCurrentIP(ipString);
                    ips.add(ipString);
                }
                // Replaces the player's list with the new one; an SQL failure before this line
                // leaves the old list in place.
                corePlayer.setIpAddresses(ips);
            }
            catch (Throwable throwable) {
                primaryException = throwable;
                throw throwable;
            }
            finally {
                if (rs != null) {
                    if (primaryException != null) {
                        try {
                            rs.close();
                        }
                        catch (Throwable throwable) {
                            primaryException.addSuppressed(throwable);
                        }
                    } else {
                        rs.close();
                    }
                }
            }
        }
        catch (SQLException e) {
            Logger.error("Lorrovan-DB", "Error executing loadIPs() for " + corePlayer.getUsername() + " identified by " + corePlayer.getUuid().toString());
            e.printStackTrace();
        }
    }

    /**
     * One INSERT per address in the list, each on its own prepared statement; a failure for one
     * address is logged and the loop goes on with the next.
     */
    public void saveIps(CorePlayer corePlayer) {
        for (String ip : corePlayer.getIpAddresses()) {
            // IGNORE turns a (uuid, ip) pair that already exists into a no-op, so that row keeps
            // its old last_used; only new pairs get the current time.
            String SQL = "INSERT IGNORE INTO user_ip (uuid, ip, last_used) VALUES (UNHEX(?), INET_ATON(?), CURRENT_TIMESTAMP)";
            try {
                PreparedStatement preparedStmt = this.getConnection().prepareStatement(SQL);
                Throwable primaryException = null;
                try {
                    preparedStmt.setString(1, corePlayer.getUuid().toString().replaceAll("-", ""));
                    preparedStmt.setString(2, ip);
                    // The user row must already exist, because user_ip.uuid references user.uuid.
                    preparedStmt.executeUpdate();
                }
                catch (Throwable throwable) {
                    primaryException = throwable;
                    throw throwable;
                }
                finally {
                    if (preparedStmt != null) {
                        if (primaryException != null) {
                            try {
                                preparedStmt.close();
                            }
                            catch (Throwable throwable) {
                                primaryException.addSuppressed(throwable);
                            }
                        } else {
                            preparedStmt.close();
                        }
                    }
                }
            }
            catch (SQLException e) {
                Logger.error("Lorrovan-DB", "Error executing saveIPs() for " + corePlayer.getUsername() + " identified by " + corePlayer.getUuid().toString());
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies coins, tokens and booster from the economy row into the player's stats. With no row,
     * it inserts one from uuid alone, so the column defaults apply in the database while the
     * in-memory stats stay as they were.
     */
    public void loadEconomy(UUID uuid, CorePlayer corePlayer) {
        String SQL = "SELECT * FROM `economy` WHERE UUID=UNHEX('" + corePlayer.getUuid().toString().replaceAll("-", "") + "')";
        try {
            ResultSet rs = this.query(SQL);
            Throwable primaryException = null;
            try {
                if (rs.next()) {
                    PlayerStats stats = corePlayer.getStats();
                    stats.setCoins(rs.getInt("coins"));
                    stats.setTokens(rs.getInt("tokens"));
                    // bonus_modifier is kept in memory as the event boost.
                    stats.setEventBoost(rs.getDouble("bonus_modifier"));
                } else {
                    // Here the uuid parameter is placed into the text, while the lookup above used
                    // corePlayer.getUuid().
                    SQL = "INSERT INTO economy (uuid) VALUES (UNHEX('" + uuid.toString().replaceAll("-", "") + "'))";
                    try {
                        Statement sta = this.getConnection().createStatement();
                        Throwable insertException = null;
                        try {
                            sta.executeUpdate(SQL);
                        }
                        catch (Throwable throwable) {
                            insertException = throwable;
                            throw throwable;
                        }
                        finally {
                            if (sta != null) {
                                if (insertException != null) {
                                    try {
                                        sta.close();
                                    }
                                    catch (Throwable throwable) {
                                        insertException.addSuppressed(throwable);
                                    }
                                } else {
                                    sta.close();
                                }
                            }
                        }
                    }
                    catch (SQLException e) {
                        Logger.error("Lorrovan-DB", "Failed to insert new player into 'economy' table: " + e.getMessage());
                    }
                }
            }
            catch (Throwable throwable) {
                primaryException = throwable;
                throw throwable;
            }
            finally {
                if (rs != null) {
                    if (primaryException != null) {
                        try {
                            rs.close();
                        }
                        catch (Throwable throwable) {
                            primaryException.addSuppressed(throwable);
                        }
                    } else {
                        rs.close();
                    }
                }
            }
        }
        catch (SQLException e) {
            Logger.error("Lorrovan-DB", "Error executing loadEconomyStats() for " + corePlayer.getUsername() + " identified by " + corePlayer.getUuid().toString());
            e.printStackTrace();
        }
    }

    /**
     * Updates the existing economy row only; with no row for the player nothing is written.
     */
    public void saveEconomy(CorePlayer corePlayer) {
        String SQL = "UPDATE economy SET coins=?, tokens=?, bonus_modifier=? WHERE UUID=UNHEX('" + corePlayer.getUuid().toString().replaceAll("-", "") + "')";
        try {
            PreparedStatement preparedStmt = this.getConnection().prepareStatement(SQL);
            Throwable primaryException = null;
            try {
                PlayerStats stats = corePlayer.getStats();
                preparedStmt.setInt(1, stats.getCoins());
                preparedStmt.setInt(2, stats.getTokens());
                preparedStmt.setDouble(3, stats.getEventBoost());
                preparedStmt.executeUpdate();
            }
            catch (Throwable throwable) {
                primaryException = throwable;
                throw throwable;
            }
            finally {
                if (preparedStmt != null) {
                    if (primaryException != null) {
                        try {
                            preparedStmt.close();
                        }
                        catch (Throwable throwable) {
                            primaryException.addSuppressed(throwable);
                        }
                    } else {
                        preparedStmt.close();
                    }
                }
            }
        }
        catch (SQLException e) {
            Logger.error("Lorrovan-DB", "Error executing saveEconomyStats() for " + corePlayer.getUsername() + " identified by " + corePlayer.getUuid().toString());
            e.printStackTrace();
        }
    }

    /**
     * Applies every pending row for the player in the order returned, deleting each row right
     * after applying it. Coins and tokens are added, a non-zero rank id known to RankManager
     * replaces the rank, and a booster of 0 or more replaces the current one. For example, a row
     * with 500 coins takes a player from 1000 to 1500. The changes live only in corePlayer until
     * saveUser or saveEconomy writes them, while the rows are already gone.
     */
    public void checkUserTransactions(CorePlayer corePlayer) {
        if (corePlayer == null) {
            Logger.error("Lorrovan-DB", "Null error in user transactions.");
            return;
        }
        String SQL = "SELECT * FROM user_transaction WHERE UUID=UNHEX('" + corePlayer.getUuid().toString().replaceAll("-", "") + "')";
        try {
            ResultSet rs = this.query(SQL);
            Throwable primaryException = null;
            try {
                while (rs.next()) {
                    int sql_rank_id = rs.getInt("rank_id");
                    int sql_coins = rs.getInt("coins");
                    int sql_tokens = rs.getInt("tokens");
                    double sql_bonus_modifier = rs.getDouble("bonus_modifier");
                    Logger.info("Lorrovan-DB", "Checking donation of " + corePlayer.getUsername() + " - Rank: " + sql_rank_id + " - Coins: " + sql_coins + " - Tokens: " + sql_tokens + " - Booster: " + sql_bonus_modifier);
                    // 0 means no rank change; an id RankManager does not know is skipped without a
                    // log line.
                    if (sql_rank_id != 0) {
                        Rank rank = RankManager.getInstance().getRankById(sql_rank_id);
                        if (rank != null) {
                            corePlayer.setRank(rank);
                        }
                    }
                    if (sql_coins != 0) {
                        // Adds to the value already held in the player's stats, not to the
                        // database column.
                        corePlayer.getStats().setCoins(corePlayer.getStats().getCoins() + sql_coins);
                    }
                    if (sql_tokens != 0) {
                        corePlayer.getStats().setTokens(corePlayer.getStats().getTokens() + sql_tokens);
                    }
                    // -1.00, the column default, fails this test and leaves the booster alone;
                    // when two rows both set it, the later row wins.
                    if (sql_bonus_modifier >= 0.0) {
                        corePlayer.getStats().setEventBoost(sql_bonus_modifier);
                    }
                    // Deletes by the row's own id, so only the row just applied is removed while
                    // later rows for the player are still being read.
                    this.removeUserTransaction(corePlayer, rs.getInt("id"));
                }
            }
            catch (Throwable throwable) {
                primaryException = throwable;
                throw throwable;
            }
            finally {
                if (rs != null) {
                    if (primaryException != null) {
                        try {
                            rs.close();
                        }
                        catch (Throwable throwable) {
                            primaryException.addSuppressed(throwable);
                        }
                    } else {
                        rs.close();
                    }
                }
            }
        }
        catch (SQLException e) {
            Logger.error("Lorrovan-DB", "Error executing checkUserTransaction() for " + corePlayer.getUsername() + " identified by " + corePlayer.getUuid().toString());
            e.printStackTrace();
        }
    }

    /**
     * A non-zero rank id unknown to RankManager is turned into 0 rather than stored. A row is
     * written only if it would change something. For example, (0, 0, 0, -1.0) writes nothing,
     * while (0, 0, 0, 0.0) writes a row that resets the booster to 0. checkUserTransactions adds
     * coins and tokens to the player's stats.
     */
    public void addUserTransaction(UUID uuid, int rank_id, int coins, int tokens, double bonus_modifier) {
        if (rank_id != 0 && RankManager.getInstance().getRankById(rank_id) == null) {
            Logger.error("Lorrovan-DB", "Mutated rank value in addUserTransaction() as provided rank-id " + rank_id + " leads to a null mapping.");
            rank_id = 0;
        }
        // A row is written only when at least one field would change something; only a positive
        // rank id counts, so a rank id turned into 0 above adds nothing on its own.
        if (rank_id > 0 || coins != 0 || tokens != 0 || bonus_modifier >= 0.0) {
            String SQL = "INSERT INTO user_transaction (uuid, rank_id, coins, tokens, bonus_modifier) VALUES (UNHEX(?), ?, ?, ?, ?)";
            try {
                PreparedStatement preparedStmt = this.getConnection().prepareStatement(SQL);
                Throwable primaryException = null;
                try {
                    preparedStmt.setString(1, uuid.toString().replaceAll("-", ""));
                    preparedStmt.setInt(2, rank_id);
                    preparedStmt.setInt(3, coins);
                    preparedStmt.setInt(4, tokens);
                    // -1.0 is stored as given and tells checkUserTransactions to leave the booster
                    // unchanged.
                    preparedStmt.setDouble(5, bonus_modifier);
                    preparedStmt.executeUpdate();
                }
                catch (Throwable throwable) {
                    primaryException = throwable;
                    throw throwable;
                }
                finally {
                    if (preparedStmt != null) {
                        if (primaryException != null) {
                            try {
                                preparedStmt.close();
                            }
                            catch (Throwable throwable) {
                                primaryException.addSuppressed(throwable);
                            }
                        } else {
                            preparedStmt.close();
                        }
                    }
                }
            }
            catch (SQLException e) {
                Logger.error("Lorrovan-DB", "Error executing saveEconomyStats() for user identified by " + uuid.toString());
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes one user_transaction row by id. The guard skips the delete for a player whose
     * username is empty, and that row then stays queued.
     */
    private void removeUserTransaction(CorePlayer corePlayer, int id) {
        if (corePlayer == null || corePlayer.getUsername().equalsIgnoreCase("")) {
            Logger.error("Lorrovan-DB", "Null error in remove transaction for " + corePlayer.getUsername() + " identified by " + corePlayer.getUuid().toString());
            return;
        }
        // id is an int, so only digits and a possible minus sign reach the text.
        String SQL = "DELETE FROM user_transaction WHERE id='" + id + "'";
        try {
            Statement sta = this.getConnection().createStatement();
            Throwable primaryException = null;
            try {
                sta.executeUpdate(SQL);
            }
            catch (Throwable throwable) {
                primaryException = throwable;
                throw throwable;
            }
            finally {
                if (sta != null) {
                    if (primaryException != null) {
                        try {
                            sta.close();
                        }
                        catch (Throwable throwable) {
                            primaryException.addSuppressed(throwable);
                        }
                    } else {
                        sta.close();
                    }
                }
            }
        }
        catch (SQLException e) {
            Logger.error("Lorrovan-DB", "Error executing removeUserTransaction() for " + corePlayer.getUsername() + " identified by " + corePlayer.getUuid().toString());
            e.printStackTrace();
        }
    }

    /**
     * Appends one row per award, with time filled by the column default; plugin and source must
     * fit the VARCHAR(30) columns.
     */
    public void addCoinLog(UUID uuid, int match_id, String plugin, String source, int amount, double bonus_modifier) {
        String SQL = "INSERT INTO coin_log (uuid, match_id, plugin, source, amount, bonus_modifier) VALUES (UNHEX(?), ?, ?, ?, ?, ?)";
        try {
            PreparedStatement preparedStmt = this.getConnection().prepareStatement(SQL);
            Throwable primaryException = null;
            try {
                preparedStmt.setString(1, uuid.toString().replaceAll("-", ""));
                preparedStmt.setInt(2, match_id);
                preparedStmt.setString(3, plugin);
                preparedStmt.setString(4, source);
                preparedStmt.setInt(5, amount);
                preparedStmt.setDouble(6, bonus_modifier);
                preparedStmt.executeUpdate();
            }
            catch (Throwable throwable) {
                primaryException = throwable;
                throw throwable;
            }
            finally {
                if (preparedStmt != null) {
                    if (primaryException != null) {
                        try {
                            preparedStmt.close();
                        }
                        catch (Throwable throwable) {
                            primaryException.addSuppressed(throwable);
                        }
                    } else {
                        preparedStmt.close();
                    }
                }
            }
        }
        catch (SQLException e) {
            Logger.error("Lorrovan-DB", "Error executing createCoinLog() for user identified by " + uuid.toString());
            e.printStackTrace();
        }
    }

    /**
     * Sets the banned flag (false for /pardon). The ban count is left as it is. A name
     * Mojang does not know gives a null uuid, and nothing is stored (so too in setBanCount).
     */
    public void setBanned(UUID uuid, boolean banned) {
        if (uuid == null) {
            return;
        }
        // Only an existing user_ban row changes: for a player with no row, the UPDATE matches
        // nothing and no row is created.
        String SQL = "UPDATE user_ban SET banned=? WHERE uuid=UNHEX(?)";
        try (PreparedStatement preparedStmt = this.getConnection().prepareStatement(SQL)) {
            preparedStmt.setBoolean(1, banned);
            preparedStmt.setString(2, uuid.toString().replaceAll("-", ""));
            preparedStmt.executeUpdate();
        }
        catch (SQLException e) {
            Logger.error("Lorrovan-DB", "Error executing setBanned() for user identified by " + uuid);
            e.printStackTrace();
        }
    }

    /**
     * Sets the ban count (/setbans), making the row of a player never banned.
     */
    public void setBanCount(UUID uuid, int count) {
        if (uuid == null) {
            return;
        }
        // A new row gets banned=0 from the column default and time set to now; an existing row
        // changes only ban_count, e.g. 5 replaces 2 rather than adding to it.
        String SQL = "INSERT INTO user_ban (uuid, ban_count) VALUES (UNHEX(?), ?) ON DUPLICATE KEY UPDATE ban_count=VALUES(ban_count)";
        try (PreparedStatement preparedStmt = this.getConnection().prepareStatement(SQL)) {
            preparedStmt.setString(1, uuid.toString().replaceAll("-", ""));
            preparedStmt.setInt(2, count);
            preparedStmt.executeUpdate();
        }
        catch (SQLException e) {
            Logger.error("Lorrovan-DB", "Error executing setBanCount() for user identified by " + uuid);
            e.printStackTrace();
        }
    }

    /**
     * Records a ban: the length (30m, 1d, -1) and the reason. Sets the flag, adds one to the count,
     * stores length, reason and the start time now, and returns true when stored.
     */
    public boolean addBan(UUID uuid, String length, String reason) {
        // A first ban inserts a count of 1; a later one adds one, e.g. a count of 2 becomes 3,
        // while length, reason and time are overwritten. MySQL reports 1 affected row for an
        // insert and 2 for an update, so either makes the result true.
        String SQL = "INSERT INTO user_ban (uuid, banned, ban_count, length, reason, time) VALUES (UNHEX(?), 1, 1, ?, ?, ?) ON DUPLICATE KEY UPDATE banned=1, ban_count=ban_count+1, length=VALUES(length), reason=VALUES(reason), time=VALUES(time)";
        try (PreparedStatement preparedStmt = this.getConnection().prepareStatement(SQL)) {
            preparedStmt.setString(1, uuid.toString().replaceAll("-", ""));
            preparedStmt.setString(2, length);
            preparedStmt.setString(3, reason);
            // The start time comes from this server's clock, not from the database's
            // CURRENT_TIMESTAMP default.
            preparedStmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
            // Try-with-resources closes the statement before the value reaches the caller.
            return preparedStmt.executeUpdate() > 0;
        }
        catch (SQLException e) {
            Logger.error("Lorrovan-DB", "Error executing addBan() for user identified by " + uuid);
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The player's flagged ban, or null when there is none (never banned, or pardoned). The
     * discipliner is the name BanCommand appends to the reason in brackets.
     */
    public BanInfraction getBan(UUID uuid, String name) {
        // banned=1 filters out pardoned players, whose row still holds the last length and reason.
        String SQL = "SELECT length, reason, time FROM user_ban WHERE uuid=UNHEX(?) AND banned=1";
        try (PreparedStatement preparedStmt = this.getConnection().prepareStatement(SQL)) {
            preparedStmt.setString(1, uuid.toString().replaceAll("-", ""));
            // Closing the statement at the end of the try also closes this result set.
            ResultSet rs = preparedStmt.executeQuery();
            if (rs.next()) {
                String reason = rs.getString("reason");
                // The discipliner is the text after the last '[' minus the final character, e.g.
                // "Spamming [Mod]" gives "Mod". The full reason, the start time and the length
                // string go into the infraction as stored.
                return new BanInfraction(name, reason.substring(reason.lastIndexOf('[') + 1, reason.length() - 1), reason, rs.getTimestamp("time"), rs.getString("length"));
            }
        }
        catch (SQLException e) {
            Logger.error("Lorrovan-DB", "Error executing getBan() for " + name + " identified by " + uuid);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Finds a player's UUID by stored name, giving null when no user has it, when more than one
     * does, or when the query fails.
     */
    public UUID getUuidByName(String username) {
        // Aggregates without GROUP BY make this return exactly one row, even when no user has the
        // name. In that case the HEX is NULL and the count is 0, and the null check below turns
        // that into a null result. MIN keeps the query valid under ONLY_FULL_GROUP_BY.
        String SQL = "SELECT HEX(MIN(uuid)), COUNT(uuid) FROM user WHERE name=?";
        try {
            PreparedStatement preparedStmt = this.getConnection().prepareStatement(SQL);
            preparedStmt.closeOnCompletion(); // closing rs below closes the statement too
            preparedStmt.setString(1, username);
            ResultSet rs = preparedStmt.executeQuery();
            Throwable primaryException = null;
            try {
                if (rs.next()) {
                    String hex = rs.getString(1);
                    if (hex == null) {
                        return null;
                    }
                    // HEX() yields the 32 digits without the dashes UUID.fromString expects
                    UUID uuid = UUID.fromString(hex.replaceFirst("(\\p{XDigit}{8})(\\p{XDigit}{4})(\\p{XDigit}{4})(\\p{XDigit}{4})(\\p{XDigit}{12})", "$1-$2-$3-$4-$5"));
                    // With two or more matching rows, MIN picked just one of them, so that uuid is
                    // discarded and null returned.
                    if (rs.getInt(2) > 1) {
                        Logger.error("Lorrovan-DB", "There exists more than one user with the name: " + username);
                        return null;
                    }
                    return uuid;
                }
            }
            catch (Throwable throwable) {
                primaryException = throwable;
                throw throwable;
            }
            finally {
                if (rs != null) {
                    if (primaryException != null) {
                        try {
                            rs.close();
                        }
                        catch (Throwable throwable) {
                            primaryException.addSuppressed(throwable);
                        }
                    } else {
                        rs.close();
                    }
                }
            }
        }
        catch (SQLException e) {
            Logger.error("Lorrovan-DB", "Error executing getUser() with parameter " + username);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Starts from the default rank and keeps it for a null uuid, a player with no user row or a
     * failed query; a found row's id goes through getRankById instead, whose result loadRank
     * treats as possibly null.
     */
    public Rank getRank(UUID uuid) {
        if (uuid == null) {
            return RankManager.getInstance().getDefaultRank();
        }
        String SQL = "SELECT rank FROM `user` WHERE UUID=UNHEX('" + uuid.toString().replaceAll("-", "") + "')";
        Rank rank = RankManager.getInstance().getDefaultRank();
        try {
            ResultSet rs = this.query(SQL);
            Throwable primaryException = null;
            try {
                if (rs.next()) {
                    rank = RankManager.getInstance().getRankById(rs.getInt("rank"));
                }
            }
            catch (Throwable throwable) {
                primaryException = throwable;
                throw throwable;
            }
            finally {
                if (rs != null) {
                    if (primaryException != null) {
                        try {
                            rs.close();
                        }
                        catch (Throwable throwable) {
                            primaryException.addSuppressed(throwable);
                        }
                    } else {
                        rs.close();
                    }
                }
            }
        }
        catch (SQLException e) {
            Logger.error("Lorrovan-DB", "Error executing getRank() for user identified by " + uuid);
            e.printStackTrace();
        }
        return rank;
    }

    /**
     * Leaves the player's current rank in place when getRank returns null, and does nothing for a
     * null player.
     */
    public void loadRank(CorePlayer corePlayer) {
        if (corePlayer != null) {
            Rank rank = this.getRank(corePlayer.getUuid());
            if (rank != null) {
                corePlayer.setRank(rank);
            }
        }
    }
}
