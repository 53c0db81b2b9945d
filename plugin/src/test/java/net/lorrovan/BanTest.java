/*
 * Tests drive a running server through ServerHarness by joining and quitting named players,
 * running commands as a staff player or the console, and reading the user_ban table with SQL keyed
 * on the hex of each player's UUID. One Moderator joins before all tests and issues every ban.
 * Each test builds its own player name from a random run suffix, so names usually differ between
 * runs. Assertions check command replies, kick and refused-join messages, registry contents and
 * stored rows.
 */
package net.lorrovan;

import static net.lorrovan.ServerHarness.as;
import static net.lorrovan.ServerHarness.console;
import static net.lorrovan.ServerHarness.hex;
import static net.lorrovan.ServerHarness.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import net.lorrovan.player.CorePlayer;
import net.lorrovan.player.PlayerRegistry;
import net.lorrovan.rank.RankManager;

import org.bukkit.craftbukkit.v1_8_R3.CraftServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** /ban, /pardon and /setbans storing their row in user_ban, and the core listener refusing a banned login. */
class BanTest {
    /**
     * %06d zero-pads, so 42 becomes "000042" and every generated name has nine characters.
     */
    private static final String RUN = String.format("%06d", new Random().nextInt(1_000_000));
    /** A Moderator, online for the whole class: /ban needs the sender's CorePlayer. */
    private static final String STAFF = name('S');
    /**
     * sql returns each row as one space-separated string, with SQL nulls shown as "null", as the
     * assertions below expect.
     */
    private static final String ROW = "SELECT banned, ban_count, length, reason FROM user_ban WHERE uuid=UNHEX(?)";

    /**
     * For example, role 'B' with RUN "000042" gives "I6B000042".
     */
    private static String name(char role) { return "I6" + role + RUN; }

    @BeforeAll
    static void staff() {
        ServerHarness.run("join " + STAFF);
        // The console must confirm the rank before any test bans as this player.
        assertTrue(console("setrank " + STAFF + " Moderator").contains("GDK ♦ Current rank: Moderator"));
    }

    @AfterAll
    static void quitStaff() { ServerHarness.run("quit " + STAFF); }

    @Test
    void banStoresTheRowKicksTheTargetAndRefusesTheirJoin() throws Exception {
        String p = name('B');
        ServerHarness.run("join " + p);
        assertTrue(as(STAFF, "ban " + p + " 1d spam ads").contains("GDK ♦ " + p + " has been banned"));
        assertTrue(ServerHarness.received(p).contains("(kicked: GDK ♦ You have been banned! Reason: spam ads [" + STAFF + "])"));
        // The kick removes the banned player from the registry.
        assertNull(PlayerRegistry.getInstance().getPlayer(p));
        // The fifth column is 1 when the stored ban time is within 60 seconds of now. The reason
        // is stored with the banning staff name appended in brackets.
        assertEquals(Arrays.asList("1 1 1d spam ads [" + STAFF + "] 1"), sql("SELECT banned, ban_count, length, reason, ABS(TIMESTAMPDIFF(SECOND, time, NOW())) < 60 FROM user_ban WHERE uuid=UNHEX(?)", hex(p)));
        assertTrue(ServerHarness.run("join " + p).contains(p + " could not join: GDK ♦ You are banned! Reason: spam ads [" + STAFF + "]"));
        assertNull(PlayerRegistry.getInstance().getPlayer(p));
    }

    @Test
    void banningAnOfflinePlayerWithAProfileStoresTheBanAndSaysSo() throws Exception {
        String p = name('O');
        // Another plug-in may keep the profile of a player who has left.
        CorePlayer profile = new CorePlayer(CraftServer.offlineUuid(p), p) {};
        profile.setRank(RankManager.getInstance().getDefaultRank());
        PlayerRegistry.getInstance().addPlayer(profile);
        try {
            // The reply must be exactly this one line.
            assertEquals(Arrays.asList("GDK ♦ " + p + " has been banned"), as(STAFF, "ban " + p + " 1d spam"));
            assertEquals(Arrays.asList("1 1 1d spam [" + STAFF + "]"), sql(ROW, hex(p)));
        } finally {
            // PlayerRegistry is a single shared instance, so the profile is removed even if an
            // assertion fails.
            PlayerRegistry.getInstance().removePlayer(p);
        }
    }

    @Test
    void aShortBanLetsThePlayerBackInOnceExpired() {
        String p = name('E');
        ServerHarness.run("join " + p);
        as(STAFF, "ban " + p + " 2s cooling off");
        assertTrue(ServerHarness.run("join " + p).contains(p + " could not join: GDK ♦ You are banned! Reason: cooling off [" + STAFF + "]"));
        // Waiting 2.5 seconds goes past the 2-second length, so the next join is accepted.
        ServerHarness.run("wait 2.5");
        ServerHarness.run("join " + p);
        assertNotNull(PlayerRegistry.getInstance().getPlayer(p));
        ServerHarness.run("quit " + p);
    }

    @Test
    void aPermanentBanDoesNotExpire() throws Exception {
        String p = name('P');
        ServerHarness.run("join " + p);
        as(STAFF, "ban " + p + " -1 for good");
        // a year after its start, a permanent ban still refuses the player
        sql("UPDATE user_ban SET time=time - INTERVAL 1 YEAR WHERE uuid=UNHEX(?)", hex(p));
        assertTrue(ServerHarness.run("join " + p).contains(p + " could not join: GDK ♦ You are banned! Reason: for good [" + STAFF + "]"));
    }

    @Test
    void pardonLetsThePlayerInAndKeepsTheCountThatTheNextBanRaises() throws Exception {
        String p = name('R');
        ServerHarness.run("join " + p);
        as(STAFF, "ban " + p + " 1w grief");
        assertTrue(console("pardon " + p).contains("GDK ♦ Player " + p + " has been pardonned! They may now connect to the server..."));
        // Pardon clears the banned flag but keeps ban_count at 1, so the next ban raises it to 2.
        assertEquals(Arrays.asList("0 1 1w grief [" + STAFF + "]"), sql(ROW, hex(p)));
        ServerHarness.run("join " + p);
        assertNotNull(PlayerRegistry.getInstance().getPlayer(p));
        as(STAFF, "ban " + p + " 30m grief again");
        assertEquals(Arrays.asList("1 2 30m grief again [" + STAFF + "]"), sql(ROW, hex(p)));
        // unban also lets the player join again.
        as(STAFF, "unban " + p);
        ServerHarness.run("join " + p);
        assertNotNull(PlayerRegistry.getInstance().getPlayer(p));
        ServerHarness.run("quit " + p);
    }

    @Test
    void setBansSetsTheCountOfAPlayerWhoNeverJoinedAndUnknownNamesStoreNothing() throws Exception {
        String p = name('N');
        assertEquals(Arrays.asList("Player " + p + " ban count has been set to 5"), console("setbans " + p + " 5"));
        // setbans on a player who never joined stores a row with banned 0 and no length or reason.
        assertEquals(Arrays.asList("0 5 null null"), sql(ROW, hex(p)));
        ServerHarness.run("join " + p);
        assertNotNull(PlayerRegistry.getInstance().getPlayer(p), "a count without a ban lets the player in");
        ServerHarness.run("quit " + p);
        console("setbans " + p + " 2");
        assertEquals(Arrays.asList("0 2 null null"), sql(ROW, hex(p)));
        // a name Mojang does not know stores nothing, and the commands answer as for any name
        assertEquals(Arrays.asList("GDK ♦ Player I6_bad! has been pardonned! They may now connect to the server..."), console("pardon I6_bad!"));
        assertEquals(Arrays.asList("Player I6_bad! ban count has been set to 2"), console("setbans I6_bad! 2"));
    }

    @Test
    void aLengthWithoutAValidUnitIsRefused() throws Exception {
        String p = name('U');
        ServerHarness.run("join " + p);
        // An unknown unit produces these three reply lines in this order.
        assertEquals(Arrays.asList("Invalid ban time. use: /ban [playername] [bantime] where bantime: 1s/1m/1d/1w [reason]", "GDK ♦ Invalid arguments!",
                "GDK ♦ /ban <playername> <length> <reason> where length is 1s/1m/1d/1w or -1 for permanent"), as(STAFF, "ban " + p + " 5x spam"));
        // After the refused ban, the player has no row at all.
        assertEquals(new ArrayList<>(), sql(ROW, hex(p)));
        assertNotNull(PlayerRegistry.getInstance().getPlayer(p));
        ServerHarness.run("quit " + p);
    }
}
