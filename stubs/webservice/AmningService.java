/*
 * Stand-in for the feeding log's web service (api/amning.php), which cannot be reached here: a
 * small HTTP server on 127.0.0.1 that takes the form POSTs Communicator sends and keeps what it is
 * sent in memory. It answers {"id": ...} or {"ok": true}, and a call it cannot carry out gets
 * HTTP 400 with {"error": ...}. It prints each call and its outcome.
 * Start: java -cp target/classes webservice.AmningService [port]
 */
package webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AmningService {
	private static final String[] SESSION_FIELDS = {"start", "startside", "lefts", "rights", "bottleml"};

	private final HttpServer server;
	/** Device id to user id. */
	public final Map<String, Integer> users = new HashMap<>();
	/** User id to what is recorded on the user: lastcom and born. */
	public final Map<Integer, Map<String, String>> userInfo = new HashMap<>();
	/** Session id to its fields, userid among them. */
	public final Map<Integer, Map<String, String>> sessions = new HashMap<>();
	/** Each call as "function outcome", in order. */
	public final List<String> calls = new ArrayList<>();
	private int nextUser = 1;
	private int nextSession = 1;

	public AmningService(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/amning.php";
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> p = new HashMap<>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		String answer;
		int status = 200;
		try {
			answer = call(p);
		} catch (IllegalArgumentException e) {
			status = 400;
			answer = "{\"error\":\"" + e.getMessage() + "\"}";
		}
		synchronized (this) {
			calls.add(p.get("function") + " " + answer);
		}
		System.out.println("[service] " + p + " -> " + status + " " + answer);
		byte[] out = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, out.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(out);
		}
	}

	private synchronized String call(Map<String, String> p) {
		String function = String.valueOf(p.get("function"));
		switch (function) {
			case "register": {
				String device = need(p, "device_id");
				need(p, "locale");
				if (!users.containsKey(device)) {
					users.put(device, nextUser);
					userInfo.put(nextUser++, new HashMap<>());
				}
				return "{\"id\":" + users.get(device) + "}";
			}
			case "insertSession": {
				Map<String, String> session = sessionFields(p);
				session.put("userid", "" + user(p));
				sessions.put(nextSession, session);
				return "{\"id\":" + nextSession++ + "}";
			}
			case "updateSession":
				sessions.get(session(p)).putAll(sessionFields(p));
				return "{\"ok\":true}";
			case "removeSession":
				sessions.remove(session(p));
				return "{\"ok\":true}";
			case "setLastCom":
				userInfo.get(user(p)).put("lastcom", "" + System.currentTimeMillis());
				return "{\"ok\":true}";
			case "setBabyBorn": {
				int user = user(p);
				userInfo.get(user).put("born", need(p, "date"));
				return "{\"ok\":true}";
			}
			default:
				throw new IllegalArgumentException("unknown function " + function);
		}
	}

	private static String need(Map<String, String> p, String key) {
		String value = p.get(key);
		if (value == null || value.isEmpty()) {
			throw new IllegalArgumentException("missing " + key);
		}
		return value;
	}

	private static Map<String, String> sessionFields(Map<String, String> p) {
		Map<String, String> fields = new HashMap<>();
		for (String key : SESSION_FIELDS) {
			fields.put(key, need(p, key));
		}
		return fields;
	}

	private int user(Map<String, String> p) {
		String id = need(p, "userid");
		if (!id.matches("\\d+") || !userInfo.containsKey(Integer.parseInt(id))) {
			throw new IllegalArgumentException("unknown user " + id);
		}
		return Integer.parseInt(id);
	}

	private int session(Map<String, String> p) {
		String id = need(p, "sessionid");
		if (!id.matches("\\d+") || !sessions.containsKey(Integer.parseInt(id))) {
			throw new IllegalArgumentException("unknown session " + id);
		}
		return Integer.parseInt(id);
	}

	public static void main(String[] args) throws IOException {
		AmningService service = new AmningService(args.length > 0 ? Integer.parseInt(args[0]) : 8321);
		System.out.println("Service at " + service.url());
	}
}
