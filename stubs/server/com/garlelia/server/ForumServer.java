package com.garlelia.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Garlelia forum server that appwidget/API.java talks to: a small program on the
 * JDK's HTTP server. It routes on the query's m and a, keeps its state in memory (ForumData), seeded
 * from stubs/server/seed.json, and answers in the server's shape {errno, errstr, data...}. It also
 * serves the images, uploads and APK it names. SMS codes it would send are printed to its log.
 *
 * By hand: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=com.garlelia.server.ForumServer [-Dgarlelia.port=8080]
 */
public class ForumServer {
	static final String API_PATH = "/mobile4.0.1/";
	/** a 1x1 PNG, the placeholder for every picture the forum names */
	static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

	private final HttpServer http;
	public final ForumData data;

	private ForumServer(HttpServer http, ForumData data) {
		this.http = http;
		this.data = data;
	}

	/** Starts on 127.0.0.1; port 0 takes a free one. */
	public static ForumServer start(int port) throws IOException, JSONException {
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		String base = "http://127.0.0.1:" + http.getAddress().getPort();
		JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8));
		final ForumServer server = new ForumServer(http, new ForumData(base, seed));
		http.createContext("/", exchange -> {
			try {
				server.handle(exchange);
			} catch (Exception e) {
				e.printStackTrace();
				server.send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			} finally {
				exchange.close();
			}
		});
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
		return server;
	}

	/** The address the app's API.SERVER_URL takes (system property garlelia.server). */
	public String apiUrl() {
		return data.base + API_PATH + "?";
	}

	public void stop() {
		http.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException, JSONException {
		String path = exchange.getRequestURI().getPath();
		if (path.startsWith("/img/")) {
			send(exchange, 200, "image/png", PNG);
		} else if (path.startsWith("/upload/")) {
			byte[] bytes = data.upload(path.substring("/upload/".length()));
			send(exchange, bytes == null ? 404 : 200, "image/png", bytes == null ? new byte[0] : bytes);
		} else if (path.startsWith("/download/")) {
			send(exchange, 200, "application/vnd.android.package-archive", data.apk());
		} else if (path.equals(API_PATH)) {
			Map<String, String> params = params(exchange);
			String route = params.get("m") + "&" + params.get("a");
			if (route.equals("thread&iosthread")) {
				send(exchange, 200, "text/html; charset=UTF-8", data.threadPage(params).getBytes(StandardCharsets.UTF_8));
			} else {
				JSONObject reply = data.call(route, params);
				send(exchange, 200, "application/json; charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
			}
		} else {
			send(exchange, 404, "text/plain", new byte[0]);
		}
	}

	/** The query's and the form body's parameters together. */
	private static Map<String, String> params(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		parse(exchange.getRequestURI().getRawQuery(), params);
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			body.write(buffer, 0, n);
		}
		parse(body.toString("UTF-8"), params);
		return params;
	}

	private static void parse(String form, Map<String, String> params) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			} catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
				params.put(key, value);
			}
		}
	}

	private void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
	}

	public static void main(String[] args) throws Exception {
		ForumServer server = start(Integer.getInteger("garlelia.port", 8080));
		System.out.println("Garlelia forum stand-in running; point the app at it with -Dgarlelia.server=" + server.apiUrl());
	}
}
