package net.lorrovan;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.lorrovan.bukradio.BukRadio;

import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.v1_8_R3.CraftServer;

/**
 * The one stand-in server of the test JVM, booted the way the server loads the plug-in: a jar made
 * from the compiled main classes and resources in plugins/, in a fresh folder under target/.
 */
public final class ServerHarness {
    /** Settings the tests need, written as plugins/BukRadio/config.yml before the boot when not empty. */
    private static final String TEST_CONFIG = "global-settings:\n  songs-directory: songs\n  radio-on-join: true\nmysql:\n  database-name: lorrovan_test\n";

    private static CraftServer server;
    private static File folder;

    private ServerHarness() {}

    public static synchronized CraftServer server() {
        if (server == null) {
            try {
                folder = Files.createTempDirectory(Paths.get("target"), "server").toFile();
                File plugins = new File(folder, "plugins");
                new File(plugins, "BukRadio").mkdirs();
                jar(Paths.get(BukRadio.class.getProtectionDomain().getCodeSource().getLocation().toURI()), new File(plugins, "BukRadio.jar"));
                if (!TEST_CONFIG.isEmpty())
                    Files.write(new File(plugins, "BukRadio/config.yml").toPath(), TEST_CONFIG.getBytes(StandardCharsets.UTF_8));
                // Each run starts from the tables as the plug-in creates them.
                try (Connection c = DriverManager.getConnection("jdbc:mysql://localhost:3306/", "user", "pass123"); Statement st = c.createStatement()) {
                    st.execute("DROP DATABASE IF EXISTS lorrovan_test");
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            } catch (URISyntaxException | SQLException e) {
                throw new IllegalStateException(e);
            }
            server = CraftServer.boot(folder);
        }
        return server;
    }

    public static File dataFolder() {
        server();
        return new File(folder, "plugins/BukRadio");
    }

    /** Runs one console line (as the console reader does) and returns the lines it printed. */
    public static List<String> run(String line) { return server().runLine(line); }

    /** Every line the player has received so far, without the "[Name] " prefix. */
    public static List<String> received(String player) {
        List<String> lines = new ArrayList<>();
        for (String line : server().getOutput()) if (line.startsWith("[" + player + "] ")) lines.add(line.substring(player.length() + 3));
        return lines;
    }

    private static void jar(Path classes, File jar) throws IOException {
        try (OutputStream out = Files.newOutputStream(jar.toPath()); ZipOutputStream zip = new ZipOutputStream(out); Stream<Path> files = Files.walk(classes)) {
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                zip.putNextEntry(new ZipEntry(classes.relativize(file).toString().replace(File.separatorChar, '/')));
                Files.copy(file, zip);
                zip.closeEntry();
            }
        }
    }

    /** What the player got while running the command. */
    public static List<String> as(String player, String command) { return strip("[" + player + "] ", ServerHarness.run("as " + player + " " + command)); }

    public static List<String> console(String command) { return strip("[Console] ", ServerHarness.run(command)); }

    private static List<String> strip(String prefix, List<String> lines) {
        List<String> out = new ArrayList<>();
        for (String line : lines) if (line.startsWith(prefix)) out.add(line.substring(prefix.length()));
        return out;
    }

    /** Runs the call as a task on the main thread and waits for it (its exception is rethrown). */
    public static <T> T sync(Callable<T> call) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        Bukkit.getScheduler().runTask(Bukkit.getPluginManager().getPlugin("BukRadio"), () -> {
            try {
                result.complete(call.call());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        try {
            return result.get(10, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            throw (Exception) e.getCause();
        }
    }

    public static String hex(String name) { return CraftServer.offlineUuid(name).toString().replace("-", ""); }

    /** The rows of a query, columns joined by spaces (none for an update), in the tests' database. */
    public static List<String> sql(String sql, Object... params) throws Exception {
        List<String> rows = new ArrayList<>();
        try (Connection c = DriverManager.getConnection("jdbc:mysql://localhost:3306/lorrovan_test", "user", "pass123"); PreparedStatement st = c.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) st.setObject(i + 1, params[i]);
            if (!st.execute()) return rows;
            ResultSet rs = st.getResultSet();
            while (rs.next()) {
                StringBuilder row = new StringBuilder(String.valueOf(rs.getString(1)));
                for (int i = 2; i <= rs.getMetaData().getColumnCount(); i++) row.append(' ').append(rs.getString(i));
                rows.add(row.toString());
            }
        }
        return rows;
    }
}
