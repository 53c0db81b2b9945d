/*
 * Runs the core plug-in inside the harness server and checks its commands, player lifecycle and
 * database rows. Tests drive it with text commands through ServerHarness: "join" and "quit" for
 * players, as() for a player's command and console() for the console's. Each returns the chat
 * lines produced, and sql() reads or writes the test database. A Moderator, STAFF, joins in
 * staff() and stays online until quitStaff(), so rank checks have a staff sender. Most tests join
 * their own players and quit them at the end, because quitting is the step that saves a player's
 * rows.
 */
package net.lorrovan;

import static net.lorrovan.ServerHarness.as;
import static net.lorrovan.ServerHarness.console;
import static net.lorrovan.ServerHarness.hex;
import static net.lorrovan.ServerHarness.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import net.lorrovan.database.DatabaseManager;
import net.lorrovan.player.CorePlayer;
import net.lorrovan.player.PlayerRegistry;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The GDK core as BukRadio starts it: the twelve commands, the player lifecycle and its rows in lorrovan_test. */
class CoreTest {
    /**
     * Six zero-padded digits drawn once per test run, so 42 becomes "000042". Rows left by earlier
     * runs then never share a player name with this one.
     */
    private static final String RUN = String.format("%06d", new Random().nextInt(1_000_000));
    /** A Moderator (the lowest staff rank), online for the whole class. */
    private static final String STAFF = name('S');

    /**
     * For role 'F' and RUN "000042" this gives "I5F000042". The role letter keeps the players of
     * different tests apart within one run.
     */
    private static String name(char role) { return "I5" + role + RUN; }

    @BeforeAll
    static void staff() {
        // setrank is asserted through its last reply line, so the class stops here if STAFF did
        // not become a Moderator.
        ServerHarness.run("join " + STAFF);
        assertTrue(console("setrank " + STAFF + " Moderator").contains("GDK ♦ Current rank: Moderator"));
    }

    @AfterAll
    static void quitStaff() { ServerHarness.run("quit " + STAFF); }

    @Test
    void firstJoinWritesRowIpsAndEconomyAndTheNextJoinReadsThemBack() throws Exception {
        String p = name('F');
        ServerHarness.run("join " + p + " 10.5.0.1");
        ServerHarness.run("quit " + p);
        assertEquals(Arrays.asList(p + " 1"), sql("SELECT name, rank FROM user WHERE uuid=UNHEX(?)", hex(p)));
        assertEquals(Arrays.asList("10.5.0.1"), sql("SELECT INET_NTOA(ip) FROM user_ip WHERE uuid=UNHEX(?)", hex(p)));
        // The economy row is changed while the player is offline, so the next join has to load it
        // from the table rather than keep a cached value.
        sql("UPDATE economy SET coins=12, tokens=34 WHERE uuid=UNHEX(?)", hex(p));
        ServerHarness.run("join " + p + " 192.168.5.2");
        assertTrue(as(p, "stats").contains("Balance » 12 Coins & 34 Tokens"));
        ServerHarness.run("quit " + p);
        assertEquals(Arrays.asList("10.5.0.1", "192.168.5.2"), sql("SELECT INET_NTOA(ip) FROM user_ip WHERE uuid=UNHEX(?) ORDER BY ip", hex(p)));
        // Saving on the quit writes the loaded 12 and 34 back unchanged.
        assertEquals(Arrays.asList("12 34"), sql("SELECT coins, tokens FROM economy WHERE uuid=UNHEX(?)", hex(p)));
    }

    /** Statements not yet closed on the plug-in's database connection. */
    private static int openStatements() throws Exception {
        // The count is read on the server thread, through the driver's JdbcConnection method
        // looked up by name, on the connection the plug-in itself uses.
        return ServerHarness.sync(() -> {
            Connection c = DatabaseManager.getInstance().getConnection();
            return (Integer) Class.forName("com.mysql.cj.jdbc.JdbcConnection").getMethod("getActiveStatementCount").invoke(c);
        });
    }

    @Test
    void loadingAndSavingAPlayerLeaveNoStatementOpen() throws Exception {
        String p = name('O');
        // Only the difference matters, since other statements may already be open on the shared
        // connection. Equal counts mean every statement opened while loading and saving the player
        // was closed again.
        int before = openStatements();
        ServerHarness.run("join " + p);
        ServerHarness.run("quit " + p);
        assertEquals(before, openStatements());
    }

    @Test
    void statsOfSelfAndOfAnotherOnlinePlayer() {
        String p = name('T');
        ServerHarness.run("join " + p);
        // A Player shows a x1.0 coin modifier, while the Moderator on the next line shows x1.5.
        assertTrue(as(p, "stats").containsAll(Arrays.asList(p + "'s Statistics ", "Rank » Player", "Balance » 0 Coins & 0 Tokens", "Bonuses » x1.0 Coin Modifier")));
        assertTrue(as(p, "stats " + STAFF).containsAll(Arrays.asList(STAFF + "'s Statistics ", "Rank » Moderator (STAFF)", "Bonuses » x1.5 Coin Modifier")));
        // I5Nobody has never joined, so the lookup for an online player fails with this single
        // reply.
        assertEquals(Arrays.asList("GDK ♦ Sorry, you can only check stats of those online!"), as(p, "stats I5Nobody"));
        ServerHarness.run("quit " + p);
    }

    @Test
    void helpPagesCommandsBugsAndRules() {
        String p = name('H');
        ServerHarness.run("join " + p);
        // With no argument, help answers only with its two usage lines.
        assertEquals(Arrays.asList("► /help [page] (Shows a specific help page)", "► /help commands [page] (Display available commands)"), as(p, "help"));
        List<String> commands = as(p, "help commands");
        assertEquals("--- Commands  1/1 ---", commands.get(0));
        assertTrue(commands.contains("► msg /msg <player> <message> (Aliases: t, m, message, whisper, psst, tell)"), commands::toString);
        // The same listing as STAFF, checked on the next line, does include kick. The list is
        // therefore filtered by the sender's rank.
        assertFalse(commands.stream().anyMatch(l -> l.startsWith("► kick")), "a Player is not shown staff commands");
        assertTrue(as(STAFF, "help commands").contains("► kick /kick <player> <reason>"));
        // The console's list runs to a second page, while a Player's list fits on page 1 of 1.
        assertTrue(console("help commands 2").get(0).startsWith("--- Commands  2/"));
        List<String> bugs = as(p, "help bugs");
        assertEquals("Steps to reporting a bug:", bugs.get(0));
        // The header is at index 0, so "Step 3" sits at index 3 with steps 1 and 2 before it.
        assertTrue(bugs.get(3).startsWith("Step 3. Create a thread"));
        assertEquals(Arrays.asList("Coming Soon!"), as(p, "help rules"));
        ServerHarness.run("quit " + p);
    }

    @Test
    void msgAndReplyAndReplyToAPlayerWithoutCorePlayer() {
        String a = name('A'), b = name('B');
        ServerHarness.run("join " + a);
        ServerHarness.run("join " + b);
        assertEquals(Arrays.asList("You -» " + b + " : hello there"), as(a, "msg " + b + " hello there"));
        assertTrue(ServerHarness.received(b).contains(a + " -» You : hello there"));
        assertEquals(Arrays.asList("You -» " + a + " : hi back"), as(b, "reply hi back"));
        assertTrue(ServerHarness.received(a).contains(b + " -» You : hi back"));
        // a player online without a CorePlayer (as after a reload) is named, not the reply's first word
        CorePlayer removed = PlayerRegistry.getInstance().removePlayer(a);
        assertEquals(Arrays.asList("GDK ♦ " + a + " is not present on the server."), as(b, "reply hi again"));
        PlayerRegistry.getInstance().addPlayer(removed);
        ServerHarness.run("quit " + a);
        // After a quits, b's reply target is gone, and the reply text is not taken as a name.
        assertEquals(Arrays.asList("GDK ♦ You have no one to reply to."), as(b, "reply still there?"));
        ServerHarness.run("quit " + b);
    }

    @Test
    void kickNeedsAHigherRankAndEndsInAQuit() {
        String peer = name('K'), p = name('L');
        ServerHarness.run("join " + peer);
        ServerHarness.run("join " + p);
        // peer now holds the same rank as STAFF, so the kick on the next line is refused.
        console("setrank " + peer + " Moderator");
        assertEquals(Arrays.asList("EXNT ♦ You don't have the authority to kick this player!"), as(STAFF, "kick " + peer + " spam"));
        assertTrue(as(STAFF, "kick " + p + " too loud").contains("EXNT ♦ You have kicked " + p + "!"));
        // The "(kicked: …)" line is the harness's record of the disconnect. The chat line with the
        // reason arrives before it.
        assertTrue(ServerHarness.received(p).containsAll(Arrays.asList("EXNT ♦ Reason: too loud", "(kicked: You have been kicked from the game! Reason: too loud)")));
        // The kicked player has already left, so only peer is quit by hand.
        assertNull(PlayerRegistry.getInstance().getPlayer(p), "the kick's quit removes the CorePlayer");
        ServerHarness.run("quit " + peer);
    }

    @Test
    void muteAnswersNotImplemented() {
        assertEquals(Arrays.asList("GDK ♦ Sorry, but this is not yet implemented..."), as(STAFF, "mute " + STAFF + " spam"));
    }

    @Test
    void addCoinsAndTokensArriveAtTheNextLogin() throws Exception {
        String p = name('C');
        ServerHarness.run("join " + p);
        ServerHarness.run("quit " + p);
        // p is offline, so coins become a transaction row instead of going straight onto the
        // balance.
        assertEquals(Arrays.asList("GDK ♦ Created a transaction for " + p + " for 50 coins and will update when they log in!"), console("addcoins " + p + " 50"));
        assertEquals(Arrays.asList("GDK ♦ Created a transaction for " + p + " for 7 tokens and will update when they log in!"), as(STAFF, "addtokens " + p + " 7"));
        // "lots" is not a number, so the command answers with the error and its usage line and
        // creates no row.
        assertEquals(Arrays.asList("GDK ♦ Invalid arguments!", "GDK ♦ /addcoins <player> <amount>"), console("addcoins " + p + " lots"));
        // a name neither online nor stored (renamed) is found through Mojang's profiles; an invalid one is not
        sql("UPDATE user SET name='I5Old' WHERE uuid=UNHEX(?)", hex(p));
        // After the rename, p is neither online nor in the user table, so the uuid comes from the
        // profile lookup. The row it creates is the third one, "5 0".
        console("addcoins " + p + " 5");
        // ORDER BY id keeps the rows in the order the commands were run.
        assertEquals(Arrays.asList("50 0", "0 7", "5 0"), sql("SELECT coins, tokens FROM user_transaction WHERE uuid=UNHEX(?) ORDER BY id", hex(p)));
        assertEquals(Arrays.asList("GDK ♦ That player does not exist!"), console("addcoins I5_no_such_player 5"));
        ServerHarness.run("join " + p);
        // On join the pending rows are applied: 50 + 5 = 55 coins and 7 tokens. They are then
        // deleted, as the next line checks.
        assertTrue(as(p, "stats").contains("Balance » 55 Coins & 7 Tokens"));
        assertEquals(new ArrayList<>(), sql("SELECT id FROM user_transaction WHERE uuid=UNHEX(?)", hex(p)));
        ServerHarness.run("quit " + p);
        // The quit also writes the current name back over I5Old.
        assertEquals(Arrays.asList(p + " 55 7"), sql("SELECT name, coins, tokens FROM user JOIN economy USING (uuid) WHERE uuid=UNHEX(?)", hex(p)));
    }

    @Test
    void setRankFromTheConsoleIsKeptAfterQuitAndRejoin() throws Exception {
        String p = name('R');
        ServerHarness.run("join " + p);
        // Gold is stored as rank 2, as the row read after the quit shows.
        assertEquals(Arrays.asList("GDK ♦ Successfully set " + p + "'s rank!", "GDK ♦ Previous rank: Player", "GDK ♦ Current rank: Gold"), console("setrank " + p + " Gold"));
        ServerHarness.run("quit " + p);
        assertEquals(Arrays.asList("2"), sql("SELECT rank FROM user WHERE uuid=UNHEX(?)", hex(p)));
        ServerHarness.run("join " + p);
        assertTrue(as(p, "stats").contains("Rank » Gold (PREMIUM)"));
        ServerHarness.run("quit " + p);
    }

    @Test
    void commandChecksAnswerWithTheirMessages() {
        String p = name('X');
        ServerHarness.run("join " + p);
        // Each of the four replies comes from a different check: too few arguments, too many
        // arguments, a console sender on a player-only command, and a rank below the command's.
        assertEquals(Arrays.asList("GDK ♦ Insufficient arguments!", "GDK ♦ /msg <player> <message>"), as(p, "msg " + STAFF));
        assertEquals(Arrays.asList("GDK ♦ Too many arguments!", "GDK ♦ /stats"), as(p, "stats a b"));
        assertEquals(Arrays.asList("GDK ♦ Unsupported sender! This command does not support your sender type!"), console("kick " + p + " spam"));
        assertEquals(Arrays.asList("GDK ♦ You do not have the authority to do that!"), as(p, "addcoins " + STAFF + " 5"));
        ServerHarness.run("quit " + p);
    }
}
