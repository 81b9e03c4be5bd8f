/*
 * Stand-in for the app's REST web service, which can't be reached from here; see README.md.
 * It is not part of the app: the tests and the start command run it in-process on the host and
 * port of R.string.rest_url. Languages and texts come from data.json beside this file; sessions,
 * markers and votes live in memory.
 */
package com.zenmedex.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zenmedex.library.util.GsonUtil;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class RestStubServer {

	private static final double EARTH_RADIUS = 6371000;

	private final Gson gson = GsonUtil.getInstance();
	private final HttpServer server;
	private final String path;
	private final String authorization;
	private final int version;
	private final double sameMarkerDistance;
	private final Set<String> blockedDevices;
	private final JsonArray languages;
	/** Session id to device id. */
	private final Map<String, String> sessions = new HashMap<String, String>();
	private final Map<Integer, JsonObject> markers = new LinkedHashMap<Integer, JsonObject>();
	private int nextMarkerId = 1;

	/**
	 * @param restUrl where to listen, as the app's rest_url
	 * @param version the ws_version that it serves
	 * @param sameMarkerDistance metres within which a new marker of the same type is taken as one
	 *        that exists
	 * @param blockedDevices device ids whose new markers are refused with status 7
	 */
	public RestStubServer(String restUrl, String username, String password, int version, double sameMarkerDistance,
			String... blockedDevices) throws IOException {
		URL url = new URL(restUrl);
		this.path = url.getPath();
		this.authorization = "Basic " + Base64.getEncoder().encodeToString((username + ":" + password).getBytes(StandardCharsets.UTF_8));
		this.version = version;
		this.sameMarkerDistance = sameMarkerDistance;
		this.blockedDevices = new HashSet<String>(Arrays.asList(blockedDevices));
		try (Reader reader = new InputStreamReader(getClass().getResourceAsStream("data.json"), StandardCharsets.UTF_8)) {
			this.languages = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("languages");
		}
		server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
		server.createContext(path, this::exchange);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void exchange(HttpExchange exchange) throws IOException {
		byte[] reply = new byte[0];
		int code = 401;
		if (authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
			String action = exchange.getRequestURI().getPath().substring(path.length());
			JsonObject request;
			try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
				request = JsonParser.parseReader(reader).getAsJsonObject();
			}
			reply = gson.toJson(answer(action, request)).getBytes(StandardCharsets.UTF_8);
			code = 200;
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		}
		exchange.sendResponseHeaders(code, reply.length == 0 ? -1 : reply.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply);
		}
	}

	private synchronized JsonObject answer(String action, JsonObject request) {
		JsonObject response = new JsonObject();
		int status = 0;
		String sessionId = request.has("session") ? string(request.getAsJsonObject("session"), "sessionId") : null;
		if ("session/get".equals(action)) {
			sessionId = UUID.randomUUID().toString();
			sessions.put(sessionId, string(request, "deviceUuid"));
			response.addProperty("sessionId", sessionId);
		} else if (sessionId == null || !sessions.containsKey(sessionId)) {
			status = 6;
		} else if (!request.has("version") || request.get("version").getAsInt() != version) {
			status = 2;
		} else if ("ping".equals(action)) {
			status = 0;
		} else if ("languages/get".equals(action)) {
			JsonArray list = new JsonArray();
			for (JsonElement language : languages) {
				JsonObject copy = language.getAsJsonObject().deepCopy();
				copy.remove("texts");
				list.add(copy);
			}
			response.add("languages", list);
		} else if ("texts/get".equals(action)) {
			status = 1;
			for (JsonElement element : languages) {
				JsonObject language = element.getAsJsonObject();
				if (string(language, "code").equals(string(request, "languageCode"))
						&& string(language, "countryCode").equals(string(request, "countryCode"))) {
					JsonArray texts = new JsonArray();
					for (Map.Entry<String, JsonElement> text : language.getAsJsonObject("texts").entrySet()) {
						JsonObject keyValue = new JsonObject();
						keyValue.addProperty("key", text.getKey());
						keyValue.add("value", text.getValue());
						texts.add(keyValue);
					}
					response.add("texts", texts);
					status = 0;
				}
			}
		} else if ("markers/get".equals(action)) {
			response.add("markers", findMarkers(request));
		} else if ("marker/create".equals(action)) {
			status = createMarker(request.getAsJsonObject("marker"), blockedDevices.contains(sessions.get(sessionId)), response);
		} else if ("marker/confirm".equals(action)) {
			JsonObject marker = markers.get(request.get("markerId").getAsInt());
			if (marker == null) {
				status = 1;
			} else {
				JsonObject confirmation = new JsonObject();
				confirmation.addProperty("confirmed", request.get("confirmed").getAsBoolean());
				confirmation.add("created", gson.toJsonTree(new Date(), Date.class));
				marker.getAsJsonArray("confirmations").add(confirmation);
				response.add("marker", marker);
			}
		} else {
			status = 1;
		}
		JsonObject returnStatus = new JsonObject();
		returnStatus.addProperty("statusCode", status);
		response.add("returnStatus", returnStatus);
		return response;
	}

	/** By rectangle (northeast, southwest) or by radius (coord, radius in metres, type if given). */
	private JsonArray findMarkers(JsonObject request) {
		JsonArray found = new JsonArray();
		boolean withConfirmations = request.has("withConfirmations") && request.get("withConfirmations").getAsBoolean();
		for (JsonObject marker : markers.values()) {
			JsonObject coord = marker.getAsJsonObject("coord");
			boolean inside;
			if (request.has("northeast")) {
				JsonObject ne = request.getAsJsonObject("northeast");
				JsonObject sw = request.getAsJsonObject("southwest");
				inside = between(lat(coord), lat(sw), lat(ne)) && between(lng(coord), lng(sw), lng(ne));
			} else {
				inside = distance(coord, request.getAsJsonObject("coord")) <= request.get("radius").getAsDouble()
						&& (!request.has("type") || request.get("type").equals(marker.get("type")));
			}
			if (inside) {
				JsonObject copy = marker.deepCopy();
				if (!withConfirmations) {
					copy.remove("confirmations");
				}
				found.add(copy);
			}
		}
		return found;
	}

	private int createMarker(JsonObject marker, boolean blocked, JsonObject response) {
		if (blocked) {
			return 7;
		}
		for (JsonObject existing : markers.values()) {
			if (existing.get("type").equals(marker.get("type"))
					&& distance(existing.getAsJsonObject("coord"), marker.getAsJsonObject("coord")) <= sameMarkerDistance) {
				response.add("marker", existing);
				response.addProperty("existingMarker", true);
				return 0;
			}
		}
		int id = nextMarkerId++;
		marker.addProperty("id", id);
		marker.add("created", gson.toJsonTree(new Date(), Date.class));
		marker.add("confirmations", new JsonArray());
		markers.put(id, marker);
		response.add("marker", marker);
		response.addProperty("existingMarker", false);
		return 0;
	}

	private static String string(JsonObject object, String member) {
		return object.has(member) && !object.get(member).isJsonNull() ? object.get(member).getAsString() : null;
	}

	private static double lat(JsonObject p) {
		return p.get("lat").getAsDouble();
	}

	private static double lng(JsonObject p) {
		return p.get("lng").getAsDouble();
	}

	private static boolean between(double value, double low, double high) {
		return value >= low && value <= high;
	}

	/** Great-circle distance in metres (haversine). */
	private static double distance(JsonObject a, JsonObject b) {
		double dLat = Math.toRadians(lat(b) - lat(a));
		double dLng = Math.toRadians(lng(b) - lng(a));
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat(a))) * Math.cos(Math.toRadians(lat(b))) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(h));
	}
}
