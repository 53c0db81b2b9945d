/*
 * Boots the shared test server and checks three things: the plug-in is enabled, its config and
 * song files exist in its data folder, and the console command "br version" prints the plug-in's
 * full name.
 */
package net.lorrovan;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.plugin.PluginDescriptionFile;
import org.junit.jupiter.api.Test;

class ServerBootTest {
    @Test
    void bootsBukRadioWithItsFilesAndAnswersVersion() throws Exception {
        ServerHarness.server();
        assertTrue(Bukkit.getPluginManager().isPluginEnabled("BukRadio"));
        for (String file : new String[] {"config.yml", "example-config.yml", "songs/pop/DJ Got Us Fallin' in Love.nbs", "songs/pop/Fireflies.nbs",
                "songs/oldies/What is Love.nbs", "songs/games/Pokemon Theme Song.nbs", "songs/games/Song of Storms.nbs"})
            assertTrue(new File(ServerHarness.dataFolder(), file).isFile(), file);
        // The full name is read from the plugin.yml on the test class path, so the expected text
        // always follows the descriptor.
        String fullName = new PluginDescriptionFile(getClass().getResourceAsStream("/plugin.yml")).getFullName();
        List<String> lines = ServerHarness.run("br version");
        assertTrue(lines.stream().anyMatch(l -> l.startsWith("[Console] ") && l.contains(fullName)), lines::toString);
    }
}
