/*
 * Serves as the plugin's single MySQL access object. It reads connection settings from the plugin
 * config, makes sure the database and six tables exist, seeds the rank table and loads every rank
 * into the rank registry. Player data moves through load and save pairs: loadBaseUser reads or
 * inserts the user row and then calls loadIps and loadEconomyStats, while saveBaseUser writes the
 * user row back and then calls saveIps and saveEconomyStats. Every query goes through
 * getConnection, which reuses one shared Connection field, pings it and reopens it when the ping
 * fails. UUIDs are stored as 16 bytes by passing the dash-free hex string through UNHEX. Rows
 * queued by addUserTransaction are applied to an in-memory player and deleted by
 * checkUserTransactions.
 */
package net.lorrovan.database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import net.lorrovan.player.CorePlayer;
import net.lorrovan.player.PlayerBalance;
import net.lorrovan.rank.Rank;
import net.lorrovan.rank.RankRegistry;
import net.lorrovan.utility.support.ConsoleLogger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * Errors are logged rather than thrown, so callers get default values, null or unchanged players
 * when a query fails. Every method must run after loadFromConfig or connect, because
 * openConnection reads the credentials those calls set.
 */
public class SqlDatabase implements Database {

    /**
     * Created by the first getInstance call and returned by every later call.
     */
    private static SqlDatabase instance;

    /**
     * Loaded by connectWithDriver through Class.forName, for both loadFromConfig and connect.
     */
    private static final String MYSQL_DRIVER = "com.mysql.jdbc.Driver";

    /**
     * Set by connectWithDriver. openConnection dereferences it on every call, so it must be set
     * before any query runs.
     */
    private ConnectionCredentials credentials;
    /**
     * Null until the first getConnection. createDatabase uses it briefly for a server-level
     * connection and then clears it. closeConnection also resets it to null, so the next
     * getConnection opens a new connection.
     */
    private Connection connection = null;

    /**
     * Private, so the only instance is the one made by getInstance.
     */
    private SqlDatabase(){}

    public static SqlDatabase getInstance(){
        if(instance == null){
            instance = new SqlDatabase();
        }
        return instance;
    }

    /**
     * Reads the four keys under path, falling back to defaults. For example, a path of "database"
     * reads "database.host" and uses "localhost:3306" when that key is absent.
     */
    public void loadFromConfig(Plugin plugin, String path){
        FileConfiguration config = plugin.getConfig();
        String host = config.getString(path + ".host", "localhost:3306");
        String dbName = config.getString(path + ".database-name", "corvane");
        String username = config.getString(path + ".username", "user");
        String password = config.getString(path + ".password", "pass123");
        // The values are written back and saved even when they were already present, so on a first
        // run the defaults appear in the config file for editing.
        config.set(path + ".host", host);
        config.set(path + ".database-name", dbName);
        config.set(path + ".username", username);
        config.set(path + ".password", password);
        plugin.saveConfig();

        ConnectionCredentials credentials = new ConnectionCredentials(host, dbName, username, password);
        // createDatabase must come first, because connectWithDriver connects to the database by
        // name and would fail if it did not exist yet.
        createDatabase(credentials);
        connectWithDriver(credentials, MYSQL_DRIVER);
    }

    /**
     * Skips createDatabase, so the named database must already exist on the server.
     */
    public void connect(ConnectionCredentials credentials){
        connectWithDriver(credentials, MYSQL_DRIVER);
    }

    /**
     * Stores the credentials, registers the driver, opens the shared connection, creates any
     * missing tables and then loads the ranks into the registry.
     */
    public void connectWithDriver(ConnectionCredentials credentials, final String driver) {
        this.credentials = credentials;
        try {
            // A missing driver class is only logged; the method still goes on to getConnection.
            Class.forName(driver);
        } catch (ClassNotFoundException exc) {
            ConsoleLogger.error("Corvane-DB", "Fatal error, classloading of the jdbc driver failed!");
        }
        // The returned connection is not kept here. The call fills the shared field, which the
        // table-creation calls then reuse.
        getConnection();

        // Now create the required tables, as part of this plugin depends on having at least a bare table to begin with.
        createRankTable();
        // Order matters: user references rank(id), and user_transaction, user_ip, economy and
        // coin_log all reference user(uuid), so each referenced table must exist before the table
        // that refers to it.
        createUserTable();
        createUserTransactionTable();
        createUserIpTable();
        createEconomyTable();
        createCoinLogTable();

        // Runs after createRankTable has seeded an empty table, so on a fresh database the
        // registry receives the eleven default ranks.
        loadRanks(RankRegistry.getInstance());
    }

    /**
     * Connects to the server with no database in the URL, passing the user and password as URL
     * parameters, because the named database may not exist yet.
     */
    public void createDatabase(ConnectionCredentials creds) {
        try {
            connection = DriverManager.getConnection("jdbc:mysql://" + creds.getHost() + "/?user=" + creds.getUsername() + "&password=" + creds.getPassword());
            int res = connection.createStatement().executeUpdate("CREATE DATABASE IF NOT EXISTS " + creds.getDatabase());
            // A nonzero update count is reported as a fresh creation and zero as an existing
            // database; both paths continue the same way.
            if(res != 0){
                ConsoleLogger.info("Corvane-DB","Successfully created the database " + creds.getDatabase() + ".");
            } else {
                ConsoleLogger.info("Corvane-DB","Connection to the database " + creds.getDatabase() + " successful.");
            }
            // Closing and clearing this server-level connection makes the next openConnection open
            // a fresh one bound to the named database.
            connection.close();
            connection = null;
        } catch (Exception exc) {
            // Any failure here, including a bad host or login, shuts the server down.
            ConsoleLogger.error("Corvane-DB","Failed to create a connection to the database, now shutting down...");
            exc.printStackTrace();
            Bukkit.shutdown();
        }

    }

    @Override
    public ConnectionCredentials getCredentials(){
        return this.credentials;
    }

    @Override
    public Connection getConnection(){
        return this.openConnection(true);
    }

    @Override
    public Connection openConnection(boolean openIfUnavailable) {
        // Read before the null check, so this throws if credentials was never set, even when a
        // connection already exists.
        String host = credentials.getHost();
        String database = credentials.getDatabase();
        String username = credentials.getUsername();
        String password = credentials.getPassword();
        // Without a connection, open one only if requested
        if (this.connection == null) {
            if (openIfUnavailable) {
                try {
                    this.connection = DriverManager.getConnection("jdbc:mysql://" + host + "/" + database, username, password);
                    ConsoleLogger.info("Corvane-DB","Connection to the database successful!");
                } catch (Exception exc) {
                    ConsoleLogger.error("Corvane-DB","Failed to create a connection to the database, now shutting down...");
                    exc.printStackTrace();
                    // After shutdown is requested, the field stays null and null is returned.
                    Bukkit.shutdown();
                }
            }
        } else {
            // We have a connection, ping it to check the status
            try (Statement ping = this.connection.createStatement()) {
                ping.execute("/* ping */ SELECT 1");
            } catch (Exception exc) {
                ConsoleLogger.error("Corvane-DB","Connection ping failed! Attempting to reopen it...");
                try {
                    this.connection = DriverManager.getConnection("jdbc:mysql://" + host + "/" + database, username, password);
                    ConsoleLogger.info("Corvane-DB","Succesfully reopened the connection");
                } catch (SQLException sqlExc) {
                    ConsoleLogger.error("Corvane-DB","Failed to reopen the connection!");
                }
            }
        }
        // Return the connection reference
        return this.connection;
    }

    @Override
    public void closeConnection() {
        if (this.connection != null) {
            try {
                // close the actual connection
                this.connection.close();
                // Unlink the connection so it won't be reused
                this.connection = null;
            } catch (SQLException exc) {
                ConsoleLogger.error("Corvane-DB","Error closing database connection");
            }
        } else {
            ConsoleLogger.info("Corvane-DB","Connection already closed");
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        closeConnection();
    }

    /**
     * The table is seeded only when the SELECT returns no rows, so existing ranks are never
     * overwritten on restart. A logged creation error does not stop the SELECT.
     */
    private void createRankTable() {
        // chat_color holds one color-code character, which loadRanks turns into a ChatColor. The
        // TINYINT flags are read as booleans, and coin_modifier allows values up to 99.99.
        String query = "CREATE TABLE IF NOT EXISTS rank(" +
                "id" + " INT NOT NULL, " +
                "name" + " VARCHAR(30) NOT NULL DEFAULT 'Player', " +
                "priority" + " INT(3) NOT NULL DEFAULT 10, " +
                "coin_modifier" + " DECIMAL(4,2) NOT NULL DEFAULT 1.00, " +
                "vote_modifier" + " INT NOT NULL DEFAULT 1, " +
                "chat_color" + " CHAR(1) NOT NULL DEFAULT '7', " +
                "is_premium" + " TINYINT(1) NOT NULL DEFAULT 0, " +
                "is_staff" + " TINYINT(1) NOT NULL DEFAULT 0, " +
                "is_admin" + " TINYINT(1) NOT NULL DEFAULT 0, " +
                "PRIMARY KEY (id)" +
                ");";
        try(Statement statement = getConnection().createStatement()) {
            statement.executeUpdate(query);
        } catch (SQLException exc) {
            ConsoleLogger.error("Corvane-DB","Error creating rank table: ", exc.getMessage());
        }

        query = "SELECT * FROM " + "rank" + ";";
        try(Statement statement = getConnection().createStatement(); ResultSet result = statement.executeQuery(query)) {
            // Checking only for a first row is enough to tell an empty table from a filled one.
            if (!result.next()) {
                populateRankTable();
            }
        } catch (SQLException exc){
            ConsoleLogger.error("Corvane-DB","Error loading rank table: ", exc.getMessage());
        }
    }

    /**
     * connectWithDriver discards the result. It is false for a zero update count and true
     * otherwise, including after a logged error.
     */
    private boolean createUserTable() {
        // The rank column defaults to 1, the id of the seeded Player rank. Because of the foreign
        // key, every stored rank must exist in the rank table.
        String query = "CREATE TABLE IF NOT EXISTS " + "user" + "(" +
                "uuid BINARY(16) NOT NULL" + ", " +
                "name" + " VARCHAR(30) NOT NULL" + ", " +
                "rank" + " INT NOT NULL DEFAULT 1" + ", " +
                "last_login" + " TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP" + ", " +
                "join_date" + " TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP" + ", " +
                "time_played" + " INT NOT NULL DEFAULT 0, " +
                "PRIMARY KEY (uuid), " +
                "FOREIGN KEY (rank) REFERENCES " + "rank(id));";
        try(Statement statement = getConnection().createStatement()) {
            int result = statement.executeUpdate(query);
            if (result == 0) {
                return false;
            }
        } catch (SQLException exc) {
            ConsoleLogger.error("Corvane-DB","Error creating user table: ", exc.getMessage());
            return true;
        }
        return true;
    }

    /**
     * Holds queued changes, with several rows allowed per user. rank_id 0 means no rank change and
     * bonus_modifier -1.00 means no modifier change, matching the checks in checkUserTransactions.
     */
    private boolean createUserTransactionTable() {
        String query = "CREATE TABLE IF NOT EXISTS " + "user_transaction" + "(" +
                "id" + " INT NOT NULL AUTO_INCREMENT" + ", " +
                "uuid" + " BINARY(16) NOT NULL" + ", " +
                "rank_id" + " INT NOT NULL DEFAULT 0" + ", " +
                "coins" + " INT NOT NULL DEFAULT 0" + ", " +
                "tokens" + " INT NOT NULL DEFAULT 0" + ", " +
                "bonus_modifier" + " DECIMAL(4,2) NOT NULL DEFAULT -1.00, " +
                "PRIMARY KEY (id), " +
                "FOREIGN KEY (uuid) REFERENCES " + "user(uuid));";
        try(Statement statement = getConnection().createStatement()) {
            int result = statement.executeUpdate(query);
            if (result == 0) {
                return false;
            }
        } catch (SQLException exc) {
            ConsoleLogger.error("Corvane-DB","Error creating user transaction table: ", exc.getMessage());
            return true;
        }
        return true;
    }

    /**
     * Addresses are kept as unsigned integers through INET_ATON and INET_NTOA. The composite key
     * stores each address once per user, which the INSERT IGNORE in saveIps relies on.
     */
    private boolean createUserIpTable() {
        String query = "CREATE TABLE IF NOT EXISTS " + "user_ip" + "(" +
                "uuid" + " BINARY(16) NOT NULL" + ", " +
                "ip" + " INT UNSIGNED NOT NULL" + ", " +
                "last_used" + " TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP" + ", " +
                "creation" + " TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP" + ", " +
                "PRIMARY KEY (uuid, ip), " +
                "FOREIGN KEY (uuid) REFERENCES " + "user(uuid));";
        try(Statement statement = getConnection().createStatement()) {
            int result = statement.executeUpdate(query);
            if (result == 0) {
                return false;
            }
        } catch (SQLException exc) {
            ConsoleLogger.error("Corvane-DB","Error creating user ip table: ", exc.getMessage());
            return true;
        }
        return true;
    }

    /**
     * One row per user. A new row starts with 0 coins, 0 tokens and a modifier of 1.00.
     */
    private boolean createEconomyTable() {
        String query = "CREATE TABLE IF NOT EXISTS "+ "economy" + "(" +
                "uuid BINARY(16) NOT NULL" + ", " +
                "coins" + " int NOT NULL DEFAULT 0" + ", " +
                "tokens" + " int NOT NULL DEFAULT 0" + ", " +
                "bonus_modifier DECIMAL(4,2) NOT NULL DEFAULT 1.00, " +
                "PRIMARY KEY (uuid), " +
                "FOREIGN KEY (uuid) REFERENCES user(uuid));";
        try(Statement statement = getConnection().createStatement()) {
            int result = statement.executeUpdate(query);
            if (result == 0) {
                return false;
            }
        } catch (SQLException exc) {
            ConsoleLogger.error("Corvane-DB","Error creating economy table: ", exc.getMessage());
            return true;
        }
        return true;
    }

    /**
     * A log that only grows: each addCoinLog call adds a row, and time defaults to the moment of
     * insertion.
     */
    private boolean createCoinLogTable() {
        String query = "CREATE TABLE IF NOT EXISTS "+ "coin_log" + "(" +
                "id" + " INT NOT NULL AUTO_INCREMENT" + ", " +
                "uuid" + " BINARY(16) NOT NULL" + ", " +
                "match_id" + " INT" + ", " +
                "plugin" + " VARCHAR(30) NOT NULL" + ", " +
                "source" + " VARCHAR(30) NOT NULL" + ", " +
                "amount" + " INT NOT NULL" + ", " +
                "bonus_modifier" + " DECIMAL(4,2) NOT NULL DEFAULT 1.00, " +
                "time" + " TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP" + ", " +
                "PRIMARY KEY (id), " +
                "FOREIGN KEY (uuid) REFERENCES user(uuid));";
        try(Statement statement = getConnection().createStatement()) {
            int result = statement.executeUpdate(query);
            if (result == 0) {
                return false;
            }
        } catch (SQLException exc) {
            ConsoleLogger.error("Corvane-DB","Error creating coin log table: ", exc.getMessage());
            return true;
        }
        return true;
    }

    /**
     * Inserts eleven ranks with ids 1 to 11 and priorities 10 to 110 in steps of 10. Id 1, Player,
     * matches the default of user.rank.
     */
    private void populateRankTable() {
        ConsoleLogger.info("Corvane-DB","Populating 'rank' table, as there are no records...");
        List<String> ranks = Arrays.asList(
                "INSERT INTO " +  "rank" + " (id, name, priority, coin_modifier, vote_modifier, chat_color, is_premium, is_staff, is_admin) VALUES (1, 'Player', 10, 1.00, 1, '7', 0, 0, 0);",
                "INSERT INTO " +  "rank" + " (id, name, priority, coin_modifier, vote_modifier, chat_color, is_premium, is_staff, is_admin) VALUES (2, 'Gold', 20, 1.20, 2, 'e', 1, 0, 0);",
                "INSERT INTO " +  "rank" + " (id, name, priority, coin_modifier, vote_modifier, chat_color, is_premium, is_staff, is_admin) VALUES (3, 'Emerald', 30, 1.30, 2, 'a', 1, 0, 0);",
                "INSERT INTO " +  "rank" + " (id, name, priority, coin_modifier, vote_modifier, chat_color, is_premium, is_staff, is_admin) VALUES (4, 'Diamond', 40, 1.50, 3, 'b', 1, 0, 0);",
                "INSERT INTO " +  "rank" + " (id, name, priority, coin_modifier, vote_modifier, chat_color, is_premium, is_staff, is_admin) VALUES (5, 'Builder', 50, 1.50, 1, '2', 1, 0, 0);",
                "INSERT INTO " +  "rank" + " (id, name, priority, coin_modifier, vote_modifier, chat_color, is_premium, is_staff, is_admin) VALUES (6, 'VIP', 60, 2.00, 5, '5', 1, 0, 0);",
                "INSERT INTO " +  "rank" + " (id, name, priority, coin_modifier, vote_modifier, chat_color, is_premium, is_staff, is_admin) VALUES (7, 'Moderator', 70, 1.50, 1, '9', 0, 1, 0);",
                "INSERT INTO " +  "rank" + " (id, name, priority, coin_modifier, vote_modifier, chat_color, is_premium, is_staff, is_admin) VALUES (8, 'Sr Moderator', 80, 1.50, 1, 'c', 0, 1, 0);",
                "INSERT INTO " +  "rank" + " (id, name, priority, coin_modifier, vote_modifier, chat_color, is_premium, is_staff, is_admin) VALUES (9, 'Administrator', 90, 1.50, 1, '6', 0, 1, 1);",
                "INSERT INTO " +  "rank" + " (id, name, priority, coin_modifier, vote_modifier, chat_color, is_premium, is_staff, is_admin) VALUES (10, 'Developer', 100, 1.50, 1, '3', 0, 1, 1);",
                "INSERT INTO " +  "rank" + " (id, name, priority, coin_modifier, vote_modifier, chat_color, is_premium, is_staff, is_admin) VALUES (11, 'Director', 110, 1.50, 1, '4', 0, 1, 1);"
        );
        // All inserts share one Statement. If one insert throws, the loop ends there and the rows
        // already inserted remain.
        try(Statement statement = getConnection().createStatement()){
            for (String rank : ranks) {
                statement.executeUpdate(rank);
            }
        } catch(SQLException exc){
            ConsoleLogger.error("Corvane-DB","Error populating 'rank' table: ", exc.getMessage());
        }
    }

    /**
     * Reads every rank row, builds a Rank and adds it to the given container. Afterwards
     * assignTiers is called on the RankRegistry singleton, even after a logged error.
     */
    public void loadRanks(RankRegistry container){
        String query = "SELECT * FROM " + "rank";
        try(Statement statement = getConnection().createStatement(); ResultSet result = statement.executeQuery(query)){
            while(result.next()){
                int id = result.getInt("id");
                String name = result.getString("name");
                int priority = result.getInt("priority");
                double coinMod = result.getDouble("coin_modifier");
                int voteMod = result.getInt("vote_modifier");
                // Bukkit's getByChar(String) uses the first character, and an unknown code gives
                // null.
                ChatColor chatColor = ChatColor.getByChar(result.getString("chat_color"));
                // getBoolean maps the stored TINYINT 0 to false and any other value to true.
                boolean isPremium = result.getBoolean("is_premium");
                boolean isStaff = result.getBoolean("is_staff");
                boolean isAdmin = result.getBoolean("is_admin");
                Rank rank = new Rank(id, name, priority, coinMod, voteMod, chatColor, isPremium, isStaff, isAdmin);
                container.addRank(rank);
            }
        } catch(SQLException exc){
            ConsoleLogger.error("Corvane-DB","Error loading all ranks from 'rank' table: ", exc.getMessage());
        }
        // Now that all the ranks have been loaded, assign the tiers
        RankRegistry.getInstance().assignTiers();
    }

    // Loads the stored user data, inserting a new user row if none exists yet.
    public void loadBaseUser(UUID uuid, CorePlayer player){
        // Get the base user data from the database
        String query = "SELECT * FROM `user` WHERE UUID=UNHEX('" + player.getUniqueId().toString().replaceAll("-", "") + "')";
        // Lookups use player.getUniqueId(), while the inserts use the uuid parameter, so callers
        // pass the player's own id. For example, 123e4567-e89b-12d3-a456-426614174000 becomes
        // 123e4567e89b12d3a456426614174000, and UNHEX turns that into the 16 bytes stored in
        // BINARY(16).
        try(Statement statement = getConnection().createStatement(); ResultSet result = statement.executeQuery(query)) {
            if (result.next()) {
                // The user already has data stored within the database
                player.setRank(RankRegistry.getInstance().getRankById(result.getInt("rank")));
                player.setLastLogin(result.getTimestamp("last_login"));
                player.setJoinDate(result.getTimestamp("join_date"));
                player.setPlayedSeconds(result.getInt("time_played"));
            } else {
                // The player is new, insert them into the database
                query = "INSERT INTO" + " user" + " (uuid, name)" + " VALUES" + " (UNHEX(?), ?)";
                try(PreparedStatement st = getConnection().prepareStatement(query)){
                    st.setString(1, uuid.toString().replaceAll("-", ""));
                    st.setString(2, player.getUsername());
                    st.executeUpdate();
                } catch(SQLException exc){
                    ConsoleLogger.error("Corvane-DB","Failed to insert new player into 'user' table: " + exc.getMessage());
                }
                // The default rank is set in memory even if the insert failed.
                player.setRank(RankRegistry.getInstance().getDefaultRank());
            }
            // Both branches mark the player loaded, but a failed SELECT does not. The IP and
            // economy loads below run in either case.
            player.setLoaded(true); // As we've loaded the user here, we can say they're 'loaded' - all user data is available.
        } catch(SQLException exc){
            ConsoleLogger.error("Corvane-DB","Error executing loadBaseUser() for " + player.getUsername() + " identified by " + player.getUniqueId().toString());
            exc.printStackTrace();
        }

        // Now we need to do the same with IP addresses, and store them as well
        loadIps(player);
        // Now we need to do the same with coin stats (coins, tokens, and booster multiplier), and store them as well
        loadEconomyStats(uuid, player);
    }

    // Saves the base user data, the IP addresses and the economy stats.
    public void saveBaseUser(CorePlayer player){
        // join_date is never written here because it is fixed at insertion. If no user row exists,
        // the UPDATE changes nothing.
        String query = "UPDATE " + "user" + " SET name=?, rank=?, last_login=?, time_played=? " + "WHERE UUID=UNHEX('" + player.getUniqueId().toString().replaceAll("-", "") + "')";
        try(PreparedStatement statement = getConnection().prepareStatement(query)){
            statement.setString(1, player.getUsername());
            statement.setInt(2, player.getRank().getId());
            // The stored last_login is whatever timestamp the player object holds; this method
            // does not set it to the current time.
            statement.setTimestamp(3, player.getLastLogin());
            statement.setInt(4, player.getTotalPlayedSeconds());
            statement.executeUpdate();
        } catch(SQLException exc){
            ConsoleLogger.error("Corvane-DB","Error executing saveBaseUser() for " + player.getUsername() + " identified by " + player.getUniqueId().toString());
            exc.printStackTrace();
        }

        // Now we need to do the same with IP addresses, and store them as well
        saveIps(player);
        // Now we need to do the same with coin stats (coins, tokens, and booster multiplier)
        saveEconomyStats(player);
    }

    /**
     * Rebuilds the player's IP list from stored rows, which INET_NTOA turns back into dotted
     * strings, then appends the live address if the player is online.
     */
    public void loadIps(CorePlayer player){
        String query = "SELECT INET_NTOA(ip) FROM `user_ip` WHERE UUID=UNHEX('" + player.getUniqueId().toString().replaceAll("-", "") + "')";
        try(Statement statement = getConnection().createStatement(); ResultSet result = statement.executeQuery(query)) {
            List<String> ips = new ArrayList<>();
            while (result.next()) {
                String ip = result.getString(1);
                ips.add(ip);
            }
            // Now the list has been generated, we need to add the current IP address to it.
            @SuppressWarnings("deprecation")
            Player p = Bukkit.getPlayer(player.getUniqueId());
            if (p != null) {
                String currentIP = p.getAddress().getAddress().toString().replaceAll("/", "");
                player.setCurrentIP(currentIP);
                // Added even when the address is already stored, so the list can hold a duplicate;
                // saveIps ignores duplicates through INSERT IGNORE.
                ips.add(currentIP);
            }
            player.setIpAddresses(ips);
        } catch(SQLException exc){
            ConsoleLogger.error("Corvane-DB","Error executing loadIPs() for " + player.getUsername() + " identified by " + player.getUniqueId().toString());
            exc.printStackTrace();
        }
    }

    /**
     * Runs one insert per address in the list, and an empty list writes nothing. A pair already
     * stored is skipped entirely, so last_used is set only when the pair is first inserted.
     */
    public void saveIps(CorePlayer player){
        for(String ip : player.getIpAddresses()){
            String query = "INSERT IGNORE INTO " + "user_ip" + " (uuid, ip, last_used) VALUES (UNHEX(?), INET_ATON(?), CURRENT_TIMESTAMP)";
            // A failure on one address is logged and the loop moves on to the next address.
            try(PreparedStatement statement = getConnection().prepareStatement(query)){
                statement.setString(1, player.getUniqueId().toString().replaceAll("-", ""));
                statement.setString(2, ip);
                statement.executeUpdate();
            } catch(SQLException exc){
                ConsoleLogger.error("Corvane-DB","Error executing saveIPs() for " + player.getUsername() + " identified by " + player.getUniqueId().toString());
                exc.printStackTrace();
            }
        }
    }

    /**
     * Copies the stored coins, tokens and modifier into the player's existing balance object. When
     * there is no row, it inserts one with the defaults and leaves the in-memory balance
     * unchanged.
     */
    public void loadEconomyStats(UUID uuid, CorePlayer player){
        // Get the economy data from the database
        String query = "SELECT * FROM `economy` WHERE UUID=UNHEX('" + player.getUniqueId().toString().replaceAll("-", "") + "')";
        try(Statement statement = getConnection().createStatement(); ResultSet result = statement.executeQuery(query)) {
            if (result.next()) {
                // The user already has data stored within the database
                PlayerBalance balance = player.getBalance();
                balance.setCoins(result.getInt("coins"));
                balance.setTokens(result.getInt("tokens"));
                balance.setBoosterModifier(result.getDouble("bonus_modifier"));
                // We don't set loaded to true as we already have for the base user
            } else {
                // The player is new, insert them into the database
                query = "INSERT INTO" + " economy" + " (uuid)" + " VALUES" + " (UNHEX('" + uuid.toString().replaceAll("-", "") + "'))";
                try(Statement st = getConnection().createStatement()){
                    st.executeUpdate(query);
                } catch(SQLException exc){
                    ConsoleLogger.error("Corvane-DB","Failed to insert new player into 'economy' table: " + exc.getMessage());
                }
            }
        } catch(SQLException exc){
            ConsoleLogger.error("Corvane-DB","Error executing loadEconomyStats() for " + player.getUsername() + " identified by " + player.getUniqueId().toString());
            exc.printStackTrace();
        }
    }

    /**
     * Writes the three balance values over the player's economy row. If no row exists, nothing is
     * changed.
     */
    public void saveEconomyStats(CorePlayer player){
        String query = "UPDATE " + "economy" + " SET coins=?, tokens=?, bonus_modifier=? " + "WHERE UUID=UNHEX('" + player.getUniqueId().toString().replaceAll("-", "") + "')";
        try(PreparedStatement statement = getConnection().prepareStatement(query)){
            PlayerBalance balance = player.getBalance();
            statement.setInt(1, balance.getCoins());
            statement.setInt(2, balance.getTokens());
            // The DECIMAL(4,2) column keeps two decimal places of the double.
            statement.setDouble(3, balance.getBoosterModifier());
            statement.executeUpdate();
        } catch(SQLException exc){
            ConsoleLogger.error("Corvane-DB","Error executing saveEconomyStats() for " + player.getUsername() + " identified by " + player.getUniqueId().toString());
            exc.printStackTrace();
        }
    }

    /**
     * Applies every pending transaction row for the player, in result order. Coins and tokens are
     * added to the in-memory balance, so negative amounts subtract; for example, 100 coins with
     * rows of +50 and -20 gives 130. A rank or modifier from a later row replaces one set by an
     * earlier row. The changes stay in memory until saveBaseUser writes them.
     */
    public void checkUserTransactions(CorePlayer player){
        // Checked before the query, which needs the player's UUID.
        if(player == null){
            ConsoleLogger.error("Corvane-DB","Null error in user transactions.");
            return;
        }
        String query = "SELECT * FROM " + "user_transaction" + " WHERE" + " UUID=UNHEX('" + player.getUniqueId().toString().replaceAll("-", "") + "')";
        try(Statement statement = getConnection().createStatement(); ResultSet result = statement.executeQuery(query)){
            while(result.next()){
                // A NULL column value would also come back as 0 from getInt, and that is treated
                // as no rank change.
                int rank = result.getInt("rank_id");
                int coins = result.getInt("coins");
                int tokens = result.getInt("tokens");
                double boosterMod = result.getDouble("bonus_modifier");
                ConsoleLogger.info("Corvane-DB","Checking donation of " + player.getUsername() + " - Rank: " + rank + " - Coins: " + coins + " - Tokens: " + tokens + " - Booster: " + boosterMod);
                if(rank != 0){
                    // 0 means its empty, so test that first.
                    Rank found = RankRegistry.getInstance().getRankById(rank);
                    // An id not found in the registry leaves the current rank in place.
                    if(found != null){
                        player.setRank(found);
                    }
                }
                if(coins != 0){
                    player.getBalance().setCoins(player.getBalance().getCoins() + coins);
                }
                if(tokens != 0){
                    player.getBalance().setTokens(player.getBalance().getTokens() + tokens);
                }
                if(boosterMod >= 0){
                    // -1 means its empty, so test for >= 0.
                    player.getBalance().setBoosterModifier(boosterMod);
                }
                // Each row is deleted right after it is applied in memory, through a second
                // Statement on the same shared connection while this result set is still open. If
                // the delete fails, the row remains and is applied again on the next call.
                removeUserTransaction(player, result.getInt("id"));
            }
        } catch(SQLException exc){
            ConsoleLogger.error("Corvane-DB","Error executing checkUserTransaction() for " + player.getUsername() + " identified by " + player.getUniqueId().toString());
            exc.printStackTrace();
        }
    }

    /**
     * Queues a change for a player, who may be offline. checkUserTransactions applies it later to
     * the in-memory player.
     */
    public void addUserTransaction(UUID uuid, int rank, int coins, int tokens, double modifier){
        if(rank != 0){
            Rank found = RankRegistry.getInstance().getRankById(rank);
            // An unknown rank id is changed to 0, so the row cannot break the foreign-key-free
            // rank_id rule of "0 means no change".
            if(found == null){
                ConsoleLogger.error("Corvane-DB","Mutated rank value in addUserTransaction() as provided rank-id " + rank + " leads to a null mapping.");
                rank = 0;
            }
        }
        // Skips the insert when nothing would change. For example, rank 99 with no registry entry,
        // 0 coins, 0 tokens and modifier -1 turns rank into 0 and returns here. The negated test
        // also treats a NaN modifier as empty.
        if(rank <= 0 && coins == 0 && tokens == 0 && !(modifier >= 0)){
            // There's nothing here to update.
            return;
        }

        // The modifier is stored as given, so callers pass a negative value such as -1 to mean no
        // modifier change.
        String query = "INSERT INTO user_transaction (uuid, rank_id, coins, tokens, bonus_modifier) VALUES (UNHEX(?), ?, ?, ?, ?)";
        try(PreparedStatement statement = getConnection().prepareStatement(query)){
            statement.setString(1, uuid.toString().replaceAll("-", ""));
            statement.setInt(2, rank);
            statement.setInt(3, coins);
            statement.setInt(4, tokens);
            statement.setDouble(5, modifier);
            statement.executeUpdate();
        } catch(SQLException exc){
            ConsoleLogger.error("Corvane-DB","Error executing saveEconomyStats() for user identified by " + uuid.toString());
            exc.printStackTrace();
        }
    }

    /**
     * Deletes one transaction row by its id. A player with an empty user name gets only the logged
     * message and no delete.
     */
    private void removeUserTransaction(CorePlayer player, int transID){
        if(player == null || player.getUsername().equalsIgnoreCase("")){
            ConsoleLogger.error("Corvane-DB","Null error in remove transaction for " + player.getUsername() + " identified by " + player.getUniqueId().toString());
        } else {
            // The integer id is written as a quoted literal, which MySQL converts back to a number
            // when comparing.
            String query = "DELETE FROM " + "user_transaction" + " WHERE" + " id='" + transID + "'";
            try(Statement statement = getConnection().createStatement()){
                statement.executeUpdate(query);
            } catch(SQLException exc){
                ConsoleLogger.error("Corvane-DB","Error executing removeUserTransaction() for " + player.getUsername() + " identified by " + player.getUniqueId().toString());
                exc.printStackTrace();
            }
        }
    }

    /**
     * Records a single award as given: amount is stored unchanged, and bonusMod is kept in its own
     * column rather than applied.
     */
    public void addCoinLog(UUID uuid, int matchID, String plugin, String source, int amount, double bonusMod){
        String query = "INSERT INTO " + "coin_log" + " (uuid, match_id, plugin, source, amount, bonus_modifier) VALUES (UNHEX(?), ?, ?, ?, ?, ?)";
        try(PreparedStatement statement = getConnection().prepareStatement(query)){
            statement.setString(1, uuid.toString().replaceAll("-", ""));
            // match_id allows NULL in the table, but this call always stores the given int.
            statement.setInt(2, matchID);
            statement.setString(3, plugin);
            statement.setString(4, source);
            statement.setInt(5, amount);
            statement.setDouble(6, bonusMod);
            statement.executeUpdate();
        } catch(SQLException exc){
            ConsoleLogger.error("Corvane-DB","Error executing createCoinLog() for user identified by " + uuid.toString());
            exc.printStackTrace();
        }
    }

    public UUID getUserUuid(String userName){
        // MIN keeps the query valid under ONLY_FULL_GROUP_BY; with no such user it gives NULL.
        String query = "SELECT HEX(MIN(uuid)), COUNT(uuid) FROM " + "user" + " WHERE" + " name=?";
        // Names are not unique in the user table, so COUNT is used to detect more than one user
        // sharing a name.
        try(PreparedStatement statement = getConnection().prepareStatement(query)){
            statement.setString(1, userName);
            ResultSet result = statement.executeQuery();
            // With no matching name, MIN gives NULL and the method falls through to return null.
            if(result.next() && result.getString(1) != null){
                // We have the result, return it; HEX() gives the 32 digits without dashes
                UUID uuid = UUID.fromString(result.getString(1).replaceFirst("(\\p{XDigit}{8})(\\p{XDigit}{4})(\\p{XDigit}{4})(\\p{XDigit}{4})(\\p{XDigit}{12})", "$1-$2-$3-$4-$5")); // index
                int count = result.getInt(2); // count
                // Two or more users with the same name give null rather than picking one of them.
                if(count > 1){
                    ConsoleLogger.error("Corvane-DB","There exists more than one user with the name: " + userName);
                    return null;
                } else {
                    return uuid;
                }
            }
        } catch(SQLException exc){
            ConsoleLogger.error("Corvane-DB","Error executing getUser() with parameter " + userName);
            exc.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the default rank for a null uuid, for a missing row or after a query error.
     * Otherwise it returns whatever the registry maps the stored id to.
     */
    public Rank getRank(UUID uuid){
        if(uuid == null){
            return RankRegistry.getInstance().getDefaultRank();
        }
        String query = "SELECT rank FROM `user` WHERE" + " UUID=UNHEX('" + uuid.toString().replaceAll("-", "") + "')";
        Rank rank = RankRegistry.getInstance().getDefaultRank();
        try(Statement statement = getConnection().createStatement(); ResultSet result = statement.executeQuery(query)){
            if(result.next()){
                rank = RankRegistry.getInstance().getRankById(result.getInt("rank"));
            }
        } catch(SQLException exc){
            ConsoleLogger.error("Corvane-DB","Error executing getRank() for user identified by " + uuid);
            exc.printStackTrace();
        }

        return rank;
    }

    /**
     * When getRank yields null, the player keeps the current rank.
     */
    public void assignRank(CorePlayer player){
        // A null player is ignored. A null rank from getRank leaves the current rank in place.
        if(player != null){
            Rank rank = getRank(player.getUniqueId());
            if(rank != null){
                player.setRank(rank);
            }
        }
    }

    public void setBanned(UUID uuid, boolean banned) {
    }

    public void setBanCount(UUID uuid, int count) {
    }

    public boolean addBan(UUID uuid, String length, String reason) {
        return false;
    }
}
