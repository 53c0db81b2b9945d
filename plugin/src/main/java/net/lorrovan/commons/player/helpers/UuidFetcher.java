/*
 * Resolves account names to UUIDs. It POSTs the names as JSON arrays of at most 100 to a profiles
 * endpoint and reads back an array of profiles, each with an id and a name. Results from all
 * batches go into one map keyed by the name as each profile spells it, and names with no profile
 * are simply absent. The names are copied into an immutable list at construction, so later changes
 * to the caller's list do not affect a fetch. The class also converts a UUID to and from its
 * 16-byte form.
 */
package net.lorrovan.commons.player.helpers;

import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

import lombok.SneakyThrows;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class UuidFetcher implements Callable<Map<String, UUID>> {
	private static final int BATCH_SIZE = 100;
	private static final String PROFILES_URL = "https://api.mojang.com/profiles/minecraft";
	
	private final JSONParser parser = new JSONParser();
	private final List<String> names;
	private final boolean throttle;
	
	public UuidFetcher(List<String> names, boolean throttle) {
		this.names = ImmutableList.copyOf(names);
		this.throttle = throttle;
	}
	
	public UuidFetcher(List<String> names) {
		this(names, true);
	}
	
	@Override
	public Map<String, UUID> call() {
		return fetch();
	}
	
	/**
	 * Checked IO, parse and interrupt exceptions escape undeclared, so a failing batch aborts the
	 * whole fetch and the map from earlier batches is not returned.
	 */
	@SneakyThrows
	public Map<String, UUID> fetch() {
		Map<String, UUID> uuidMap = new HashMap<String, UUID>();
		// Example: 250 names give ceil(2.5) = 3 requests covering indices 0–99, 100–199 and
		// 200–249; an empty list gives 0 requests and an empty map.
		int requests = (int) Math.ceil(names.size() / (double) BATCH_SIZE);
		
		for (int i = 0; i < requests; i++) {
			HttpURLConnection connection = createConnection();
			String body = JSONArray.toJSONString(names.subList(i * BATCH_SIZE, Math.min((i + 1) * BATCH_SIZE, names.size())));
			writeBody(connection, body);
			
			JSONArray array = (JSONArray) parser.parse(new InputStreamReader(connection.getInputStream()));
			for (Object element : array) {
				JSONObject profile = (JSONObject) element;
				String id = (String) profile.get("id");
				String name = (String) profile.get("name");
				UUID uuid = parseUuid(id);
				// If two profiles carry the same name, the later put replaces the earlier one.
				uuidMap.put(name, uuid);
			}
			
			// With throttling on, as the one-argument constructor sets it, batches are separated
			// by a pause but no pause follows the last one.
			if (throttle && i != requests - 1) {
				// Sleep for 100ms
				Thread.sleep(100L);
			}
		}
		
		return uuidMap;
	}
	
	private static void writeBody(HttpURLConnection connection, String body) throws IOException {
		OutputStream stream = connection.getOutputStream();
		stream.write(body.getBytes());
		stream.flush();
		stream.close();
	}
	
	private static HttpURLConnection createConnection() throws IOException {
		// The system property mojang.profiles.url, when set, replaces the default endpoint.
		URL url = new URL(System.getProperty("mojang.profiles.url", PROFILES_URL));
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "application/json");
		connection.setUseCaches(false);
		connection.setDoInput(true);
		connection.setDoOutput(true);
		return connection;
	}
	
	/**
	 * Expects the 32-character id without dashes and inserts dashes after characters 8, 12, 16 and
	 * 20, giving the 8-4-4-4-12 form that UUID.fromString parses.
	 */
	private static UUID parseUuid(String uuidId) {
		return UUID.fromString(uuidId.substring(0, 8) + "-" + uuidId.substring(8, 12) + "-" + uuidId.substring(12, 16) + "-" + uuidId.substring(16, 20) + "-" + uuidId.substring(20, 32));
	}
	
	/**
	 * The most significant long is written first, then the least significant, so fromBytes reading
	 * in the same order restores the same UUID.
	 */
	public static byte[] toBytes(UUID uuid) {
		ByteBuffer buffer = ByteBuffer.wrap(new byte[16]);
		buffer.putLong(uuid.getMostSignificantBits());
		buffer.putLong(uuid.getLeastSignificantBits());
		return buffer.array();
	}
	
	public static UUID fromBytes(byte[] data) {
		if (data.length != 16) {
			throw new IllegalArgumentException("Illegal byte array length: " + data.length);
		}
		ByteBuffer buffer = ByteBuffer.wrap(data);
		long mostSignificant = buffer.getLong();
		long leastSignificant = buffer.getLong();
		return new UUID(mostSignificant, leastSignificant);
	}
	
	/**
	 * Exceptions propagate to the caller. Returns null when the name has no profile. The one
	 * profile found is keyed by its own spelling, which may differ in case from the name asked for.
	 */
	public static UUID lookupSingle(String name) {
		return new UuidFetcher(Arrays.asList(name))
			.fetch().values().stream().findFirst().orElse(null);
	}
}
