// Stand-in for Mojang's profiles endpoint (POST https://api.mojang.com/profiles/minecraft): answers names with offline-mode UUIDs.
package standin.mojang;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public final class ProfileServer {

    /** The system property UuidFetcher reads its URL from. */
    public static final String URL_PROPERTY = "mojang.profiles.url";

    private static String url;

    private ProfileServer() {}

    /** Starts the server once on 127.0.0.1 at a free port, sets {@link #URL_PROPERTY} and returns the URL. */
    public static synchronized String start() throws IOException {
        if (url == null) {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/profiles/minecraft", ProfileServer::answer);
            // started from a daemon thread, so its dispatcher thread is a daemon too and never holds the JVM open
            Thread starter = new Thread(server::start);
            starter.setDaemon(true);
            starter.start();
            try {
                starter.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            url = "http://127.0.0.1:" + server.getAddress().getPort() + "/profiles/minecraft";
        }
        System.setProperty(URL_PROPERTY, url);
        return url;
    }

    /** The body is a JSON array of names; each valid name gets {"id": offline UUID without dashes, "name"}. */
    @SuppressWarnings("unchecked")
    private static void answer(HttpExchange exchange) throws IOException {
        JSONArray profiles = new JSONArray();
        int status = 200;
        try {
            for (Object name : (JSONArray) new JSONParser().parse(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8))) {
                if (name instanceof String && ((String) name).matches("[A-Za-z0-9_]{3,16}")) {
                    JSONObject profile = new JSONObject();
                    profile.put("id", UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)).toString().replace("-", ""));
                    profile.put("name", name);
                    profiles.add(profile);
                }
            }
        } catch (Exception e) { // not a JSON array
            status = 400;
        }
        byte[] out = (status == 200 ? profiles.toJSONString() : "{\"error\":\"bad request\"}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(out);
        }
    }
}
