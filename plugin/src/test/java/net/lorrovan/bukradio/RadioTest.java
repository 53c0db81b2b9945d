/*
 * Drives the BukRadio plugin on one shared server through ServerHarness. Console lines such as
 * join, use, click, quit and inventory act for named players. Each test then reads what a player
 * received: played notes appear as "(sound NOTE_...)" lines and chat as plain text. Playback runs
 * on a timer, so tests take a mark (the count of lines received so far), sleep, and look only at
 * the lines after it. Tests that rewrite config.yml restore its saved bytes and reload in a
 * finally block. quitPlayers logs out every online I7 player after each test.
 */
package net.lorrovan.bukradio;

import static java.nio.charset.StandardCharsets.UTF_8;
import static net.lorrovan.ServerHarness.sync;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import com.xxmicloxx.NoteBlockAPI.NBSDecoder;
import com.xxmicloxx.NoteBlockAPI.Song;

import net.lorrovan.ServerHarness;
import net.lorrovan.bukradio.player.PlayerData;
import net.lorrovan.bukradio.player.PlayerRegistry;
import net.lorrovan.bukradio.station.RadioStation;
import net.lorrovan.bukradio.station.Station;
import net.lorrovan.bukradio.station.StationManager;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** BukRadio's jobs from the console of the shared stand-in server; players are named I7... */
class RadioTest {

    private static List<String> run(String line) { return ServerHarness.run(line); }

    /**
     * Matches by substring, so a line with a sender prefix such as "[Console] " still counts.
     */
    private static boolean has(List<String> lines, String text) { return lines.stream().anyMatch(l -> l.contains(text)); }

    /** What the player got from the mark on. */
    private static List<String> since(String player, int mark) {
        List<String> all = ServerHarness.received(player);
        // Clamping the mark to the list's size gives an empty list, not an exception, when fewer
        // lines exist than the mark: mark 12 against 10 lines gives subList(10, 10).
        return all.subList(Math.min(mark, all.size()), all.size());
    }

    private static List<String> notes(List<String> lines, boolean notes) {
        // Splits one list in two by the sound prefix. notes(lines) keeps the note sounds.
        // said(lines) keeps the rest, which also holds other sounds, such as the CHICKEN_EGG_POP
        // line asserted in the menu test.
        return lines.stream().filter(l -> l.startsWith("(sound NOTE_") == notes).collect(Collectors.toList());
    }

    private static List<String> notes(List<String> lines) { return notes(lines, true); }

    private static List<String> said(List<String> lines) { return notes(lines, false); }

    /** The menu slot of a station: stations fill the slots in the map's order. */
    private static int slot(String station) { return new ArrayList<>(StationManager.getInstance().getStations().keySet()).indexOf(station); }

    /** Joins, opens the menu and clicks the station's disc; returns the mark before the click. */
    private static int listen(String player, String station) {
        run("join " + player);
        run("use " + player);
        // The mark is taken after the menu has opened, so the result covers only what the click
        // causes and said(...) starts at the join message.
        int mark = ServerHarness.received(player).size();
        run("click " + player + " " + slot(station));
        return mark;
    }

    /** A click fired as the console's click does, to see whether it ends cancelled. */
    private static boolean cancelled(String player, int slot) {
        // The event is built and fired directly, so the test keeps the event object and can read
        // its cancelled flag after every listener has run.
        InventoryClickEvent click = new InventoryClickEvent(Bukkit.getPlayerExact(player).getOpenInventory(), slot);
        Bukkit.getPluginManager().callEvent(click);
        return click.isCancelled();
    }

    /** Writes config.yml with these settings, runs /br reload and returns the lines printed. */
    private static List<String> reloadWith(String songsDirectory, boolean radioOnJoin) throws Exception {
        // This overwrites the whole file, so other settings are gone until the test restores the
        // saved bytes. Single quotes keep a path with spaces as one YAML string.
        Files.write(config(), ("global-settings:\n  songs-directory: '" + songsDirectory + "'\n  radio-on-join: " + radioOnJoin + "\n").getBytes(UTF_8));
        return run("br reload");
    }

    private static Path config() { return ServerHarness.dataFolder().toPath().resolve("config.yml"); }

    @AfterEach
    void quitPlayers() {
        // Quitting through the console runs the plugin's quit handling for each player, as a real
        // logout would.
        for (Player p : Bukkit.getOnlinePlayers()) if (p.getName().startsWith("I7")) run("quit " + p.getName());
    }

    @Test
    void startMakesOnePlayingStationPerSongFolder() {
        Map<String, Station> stations = StationManager.getInstance().getStations();
        // These three names are the song folders of the harness's songs directory.
        assertEquals(Set.of("pop", "oldies", "games"), stations.keySet());
        assertEquals(2, stations.get("pop").getSongs().size());
        assertEquals(1, stations.get("oldies").getSongs().size());
        // Each station has a current song right after start, before anyone listens.
        for (Station s : stations.values()) assertNotNull(s.getCurrentSong(), s.getName());
    }

    @Test
    void joinGivesOneRadioAndRegistersPlayerDataUntilQuitOrKick() {
        run("join I7Join");
        List<String> inventory = run("inventory I7Join");
        // The player holds exactly one item: a jukebox in slot 0 and nothing in slot 1.
        assertTrue(inventory.contains("  0: JUKEBOX x1 \"Core Radio (Right-Click)\"") && !has(inventory, "  1: "), inventory::toString);
        assertNotNull(PlayerRegistry.getInstance().findPlayer("I7Join"));
        run("quit I7Join");
        assertNull(PlayerRegistry.getInstance().findPlayer("I7Join"));
        run("join I7Kick");
        // A kick must drop the player data just as a quit does.
        Bukkit.getPlayerExact("I7Kick").kickPlayer("bye");
        assertNull(PlayerRegistry.getInstance().findPlayer("I7Kick"));
    }

    @Test
    void brSubcommands() {
        // All four names, long and short, print the same version line.
        for (String v : new String[] {"version", "versiondump", "v", "vd"}) assertTrue(has(run("br " + v), "[Console] BukRadio \u2666 BukRadio v1.0.0 by Lorrovan"), v);
        assertTrue(has(run("br r"), "Reloading BukRadio v1.0.0"));
        assertTrue(has(run("br get"), "Unable to give you a radio, as you are not a player!"));
        assertTrue(has(run("br give I7Nobody"), "I7Nobody is not online!"));
        // give with no name falls back to the help text.
        assertTrue(has(run("br give"), "BukRadio Commands"));
        run("join I7Cmd");
        // The inventory is cleared because join already gave a radio, and a player who holds one
        // gets no second.
        Bukkit.getPlayerExact("I7Cmd").getInventory().clear();
        assertTrue(has(run("as I7Cmd br radio"), "[I7Cmd] BukRadio \u2666 A BukRadio has appeared in your inventory!"));
        // A second give must neither add a radio nor stack onto the first. Slot 0 still holds one
        // and slot 1 stays empty.
        assertFalse(has(run("br give I7Cmd"), "Added a BukRadio"), "a second radio");
        assertEquals(1, Bukkit.getPlayerExact("I7Cmd").getInventory().getItem(0).getAmount());
        assertNull(Bukkit.getPlayerExact("I7Cmd").getInventory().getItem(1));
    }

    @Test
    void radioMenuJoinsTheClickedStationAndItsNotesAreHeard() throws Exception {
        int mark = listen("I7Menu", "pop");
        Inventory menu = Bukkit.getPlayerExact("I7Menu").getOpenInventory().getTopInventory();
        assertEquals("Radio Stations", menu.getTitle());
        List<String> lore = new ArrayList<>();
        // The disc lore is compared sorted because the slot order follows the station map, not the
        // genre.
        for (int i = 0; i < 8; i++) if (menu.getItem(i) != null) lore.add(ChatColor.stripColor(menu.getItem(i).getItemMeta().getLore().get(0)));
        assertEquals(List.of("Genre: Games", "Genre: Oldies", "Genre: Pop"), lore.stream().sorted().collect(Collectors.toList()));
        assertTrue(menu.getItem(8).getItemMeta().getDisplayName().contains("Toggle Mute"));
        // The wait gives the station's timer time to send notes after the join.
        Thread.sleep(1500);
        List<String> got = since("I7Menu", mark), said = said(got);
        assertEquals("BukRadio \u2666 You are now listening to pop.", said.get(0));
        // Either of pop's two songs may be playing, depending on how far the station has got.
        assertTrue(said.get(1).matches("BukRadio \u2666 Currently playing (DJ Got Us Fallin' in Love|Fireflies)\\."), said.get(1));
        // said() keeps every non-note line, so this sound is the third line after the two chat
        // lines.
        assertEquals("(sound CHICKEN_EGG_POP 10.0 2.0)", said.get(2));
        assertFalse(notes(got).isEmpty(), got::toString);
        assertTrue(has(run("click I7Menu " + slot("pop")), "You are already listening to this station!"));
    }

    @Test
    void leverTogglesOffAndOnAgainAndEveryClickIsCancelled() throws Exception {
        listen("I7Lever", "games");
        // Clicking the toggle in slot 8 turns listening off, and the click itself is cancelled.
        assertTrue(cancelled("I7Lever", 8));
        assertTrue(ServerHarness.received("I7Lever").contains("BukRadio \u2666 You have toggled BukRadio OFF."));
        // Waiting 300 ms first lets notes sent around the toggle fall before the mark. After that,
        // 1.5 s must bring no notes.
        Thread.sleep(300);
        int off = ServerHarness.received("I7Lever").size();
        Thread.sleep(1500);
        assertEquals(List.of(), notes(since("I7Lever", off)));
        int on = ServerHarness.received("I7Lever").size();
        assertTrue(cancelled("I7Lever", 8));
        // Two seconds leaves room for the station to send notes again after toggling on.
        Thread.sleep(2000);
        assertTrue(since("I7Lever", on).contains("BukRadio \u2666 You have toggled BukRadio ON."));
        assertFalse(notes(since("I7Lever", on)).isEmpty(), "toggled ON but hears nothing");
        // Disc clicks and empty-slot clicks are cancelled too. Clicking the games disc here must
        // not change the station.
        assertTrue(cancelled("I7Lever", slot("games")), "disc");
        assertTrue(cancelled("I7Lever", 7), "empty slot");
        // The player's own radio (lore without a genre) and a plain item (no lore) below the menu
        Bukkit.getPlayerExact("I7Lever").getInventory().setItem(1, new ItemStack(Material.FIREWORK));
        assertTrue(cancelled("I7Lever", 9) && cancelled("I7Lever", 10), "own items");
        PlayerData data = PlayerRegistry.getInstance().findPlayer("I7Lever");
        // None of the cancelled clicks above moved the player off games.
        assertTrue(data.isListening() && data.getStationName().equals("games"), "still listening to games");
    }

    @Test
    void reloadReadsEditedSettingsAndStopsTheOldStations() throws Exception {
        // The bytes are saved before any edit so that finally can put back the exact file.
        byte[] original = Files.readAllBytes(config());
        listen("I7Old", "oldies");
        try {
            // After the reload no station plays, as the last check shows, and the reload output
            // echoes the radio-on-join setting.
            assertTrue(has(reloadWith("i7none", false), "Should players get a radio on join: false"));
            Thread.sleep(300);
            // The mark follows a 300 ms pause, so notes sent right around the reload are not
            // counted.
            int mark = ServerHarness.received("I7Old").size();
            Thread.sleep(3500); // past the end of oldies' one three-second song
            assertEquals(List.of(), notes(since("I7Old", mark)), "an old station still plays");
            run("join I7Late");
            // With radio-on-join false, a new player gets no radio.
            assertTrue(has(run("inventory I7Late"), "(empty)"));
            run("br give I7Late");
            // With no stations, using a radio gives this apology instead of opening the menu.
            assertTrue(has(run("use I7Late"), "[I7Late] BukRadio \u2666 Sorry, there are no stations currently playing! Please check back another time."));
        } finally {
            // Restoring the file and reloading brings back the three stations for later tests.
            Files.write(config(), original);
            run("br reload");
        }
    }

    @Test
    void loaderPlaysMadeSongsUpToFiveAFolderAndSkipsAMalformedOne(@TempDir Path dir) throws Exception {
        Path folder = Files.createDirectories(dir.resolve("i7 mix"));
        // These are six well-formed songs of 10 ticks at 10 ticks a second, so each lasts one
        // second. Only five are expected to load.
        for (int i = 1; i <= 6; i++) Files.write(folder.resolve("s" + i + ".nbs"), nbs("I7 Tune " + i));
        // The first 30 bytes end inside the description's length int, which needs bytes 27 to 30
        // (4 + 13 + 6 + 4 bytes come before it). Parsing therefore fails and the loader logs the
        // file.
        Files.write(folder.resolve("bad.nbs"), Arrays.copyOf(nbs("I7 Broken"), 30));
        byte[] original = Files.readAllBytes(config());
        try {
            // songs-directory is read relative to the plugin's data folder. toRealPath on both
            // sides keeps a symlinked temp folder from breaking relativize.
            List<String> log = reloadWith(ServerHarness.dataFolder().toPath().toRealPath().relativize(dir.toRealPath()).toString(), true);
            assertTrue(has(log, "Error loading song file: bad.nbs in i7 mix"), log::toString);
            assertEquals(Set.of("i7 mix"), StationManager.getInstance().getStations().keySet());
            // Five of the six good songs load, and bad.nbs is skipped.
            assertEquals(5, StationManager.getInstance().getStations().get("i7 mix").getSongs().size());
            int mark = listen("I7Tune", "i7 mix");
            // A 2.5 s wait covers more than two one-second songs, so the station must change song
            // at least once.
            Thread.sleep(2500);
            List<String> got = since("I7Tune", mark);
            assertEquals("BukRadio \u2666 You are now listening to i7 mix.", said(got).get(0));
            assertTrue(said(got).get(1).matches("BukRadio \u2666 Currently playing I7 Tune [1-6]\\."), got::toString);
            // a song lasts one second, then the station moves on to the next
            assertTrue(got.stream().filter(l -> l.contains("Currently playing I7 Tune")).count() >= 2, got::toString);
            // These are nbs()'s three notes in order. Key 45 gives pitch 2^0 = 1.0 on piano, key
            // 57 gives 2^(12/12) = 2.0 on double bass, and key 33 gives 0.5 on snare.
            assertTrue(Collections.indexOfSubList(notes(got), List.of("(sound NOTE_PIANO 1.0 1.0)", "(sound NOTE_BASS_GUITAR 1.0 2.0)", "(sound NOTE_SNARE_DRUM 1.0 0.5)")) >= 0, got::toString);
        } finally {
            Files.write(config(), original);
            run("br reload");
        }
    }

    @Test
    void bothStationClassesKeepTheNextSongForTheEndOfTheCurrentOne(@TempDir Path dir) throws Exception {
        // At 10 ticks a second, 20 ticks make a last 2 s and 30 ticks make b last 3 s.
        Files.write(dir.resolve("a.nbs"), nbs("I7 A", 20));
        Files.write(dir.resolve("b.nbs"), nbs("I7 B", 30));
        Song a = NBSDecoder.parse(dir.resolve("a.nbs").toFile()), b = NBSDecoder.parse(dir.resolve("b.nbs").toFile());
        BukRadio plugin = (BukRadio) ServerHarness.server().getPluginManager().getPlugin("BukRadio");
        // Two seconds of a, the one song of each library, then three of b from 0.3 s on.
        Station station = sync(() -> new Station(plugin, new ArrayList<>(List.of(a)), "i7solo"));
        // Both objects are built on the server thread through sync. Each library holds only a, so
        // a is the next song whenever one ends.
        RadioStation twin = sync(() -> new RadioStation(plugin, new ArrayList<>(List.of(a)), "i7twin"));
        Thread.sleep(300);
        // Both switch to b 0.3 s into a, and both calls must report success.
        assertTrue(sync(() -> station.playSong(b) && twin.play(b)));
        Thread.sleep(2100); // past the end of a: its next-song task must not cut b short
        // At 2.4 s a would have ended at 2.0 s, yet both must still be on b.
        assertEquals(List.of(b, b), sync(() -> Arrays.asList(station.getCurrentSong(), twin.getCurrentSong())));
        // Both are disabled before b ends at 3.3 s.
        sync(() -> { station.setEnabled(false); twin.setChangeable(false); return null; });
        Thread.sleep(1200); // past the end of b: no next song, and the stations keep b
        assertEquals(List.of(b, b), sync(() -> Arrays.asList(station.getCurrentSong(), twin.getCurrentSong())));
        sync(() -> { station.setEnabled(true); twin.setChangeable(true); return null; });
        // Re-enabling moves both straight to the next song, a, without waiting.
        assertEquals(List.of(a, a), sync(() -> Arrays.asList(station.getCurrentSong(), twin.getCurrentSong())));
        assertTrue(sync(() -> station.stop() && twin.stop()));
        assertEquals(Arrays.asList(null, null), sync(() -> Arrays.asList(station.getCurrentSong(), twin.getCurrentSong())));
    }

    private static byte[] nbs(String title) { return nbs(title, 10); }

    /** A song in the classic .nbs format, at 10 ticks a second; piano F#4 and double bass F#5, then a snare F#3. */
    private static byte[] nbs(String title, int ticks) {
        ByteBuffer b = ByteBuffer.allocate(256).order(ByteOrder.LITTLE_ENDIAN);
        // The length in ticks, then a layer count of 2.
        b.putShort((short) ticks).putShort((short) 2);
        // Each string is an int length followed by its UTF-8 bytes: title, author, then an empty
        // original author and description.
        for (String s : new String[] {title, "I7", "", ""}) b.putInt(s.length()).put(s.getBytes(UTF_8));
        b.putShort((short) 1000).put(new byte[3 + 5 * 4]).putInt(0); // tempo * 100; auto-save, time signature, statistics; no imported file
        // Tick jump 1 reaches tick 0, because the decoder starts at -1. Then come layer jump 1
        // with instrument 0 and key 45, layer jump 1 with instrument 1 and key 57, and a 0 layer
        // jump that closes the tick.
        b.putShort((short) 1).putShort((short) 1).put((byte) 0).put((byte) 45).putShort((short) 1).put((byte) 1).put((byte) 57).putShort((short) 0);
        // Tick jump 4 reaches tick 4, 0.4 s in, with one snare (instrument 3, key 33). A 0 layer
        // jump and a 0 tick jump then end the notes.
        b.putShort((short) 4).putShort((short) 1).put((byte) 3).put((byte) 33).putShort((short) 0).putShort((short) 0);
        for (int layer = 0; layer < 2; layer++) b.putInt(0).put((byte) 100); // layer names and volumes
        b.put((byte) 0); // no custom instruments
        // The array is trimmed to the bytes written, so the file ends right after the
        // custom-instrument count.
        return Arrays.copyOf(b.array(), b.position());
    }
}
