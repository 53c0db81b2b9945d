// Stand-in for CraftBukkit v1_8_R3: starts the stand-in server in the current folder (or the folder given) and feeds it console lines from stdin.
package org.bukkit.craftbukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.bukkit.craftbukkit.v1_8_R3.CraftServer;

public class Main {
    public static void main(String[] args) {
        CraftServer server = CraftServer.boot(new File(args.length > 0 ? args[0] : "."));
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; server.isRunning() && (line = in.readLine()) != null; ) server.runLine(line);
            } catch (IOException ex) {
                ex.printStackTrace(System.out);
            }
            server.stop();
        }, "Console reader");
        reader.setDaemon(true);
        reader.start();
        server.awaitStop();
        System.exit(0);
    }
}
