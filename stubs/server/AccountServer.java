/*
 * Stand-in for the app's account server: a small JDK-only HTTP server on localhost that answers
 * from accounts.properties (users by uid; the latest app version with its url and hint).
 * Run: java stubs/server/AccountServer.java PORT [accounts.properties]
 *
 *   GET /user?uid=U     code "0" with the user's phone, balance and points
 *   GET /login?uid=U    code "0" with a welcome msg
 *   GET /update?ver=V   code "0" with the latest ver; url and hint only when V is older
 * An unknown uid gets code "301" with a title and msg.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class AccountServer {
	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]),
				args.length > 1 ? args[1] : "stubs/server/accounts.properties");
		System.out.println("account server on http://localhost:" + server.getAddress().getPort());
	}

	/** Starts the server on port (0: any free one) with the data of dataFile. */
	public static HttpServer start(int port, String dataFile) throws IOException {
		final Properties data = new Properties();
		try (Reader in = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8)) {
			data.load(in);
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", exchange -> answer(exchange, data));
		server.start();
		return server;
	}

	private static void answer(HttpExchange exchange, Properties data) throws IOException {
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		String path = exchange.getRequestURI().getPath();
		String json;
		if (path.equals("/update")) {
			String latest = data.getProperty("app.version");
			boolean current = latest.equals(query.get("ver"));
			json = json("code", "0", "ver", latest, "url", current ? "" : data.getProperty("app.url"),
					"hint", current ? "" : data.getProperty("app.hint"));
		} else {
			String user = "user." + query.get("uid") + ".";
			String phone = data.getProperty(user + "phone");
			if (phone == null) {
				json = json("code", "301", "title", "账号无效", "msg", "该账号不存在，请重新登录");
			} else if (path.equals("/login")) {
				json = json("code", "0", "msg", "欢迎回来，" + phone);
			} else {
				json = json("code", "0", "phone", phone, "balance", data.getProperty(user + "balance"),
						"points", data.getProperty(user + "points"));
			}
		}
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> query = new HashMap<>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return query;
	}

	private static String json(String... keysAndValues) {
		StringBuilder json = new StringBuilder("{");
		for (int i = 0; i < keysAndValues.length; i += 2) {
			String value = keysAndValues[i + 1].replace("\\", "\\\\").replace("\"", "\\\"");
			json.append(i == 0 ? "" : ",").append('"').append(keysAndValues[i]).append("\":\"").append(value).append('"');
		}
		return json.append('}').toString();
	}
}
