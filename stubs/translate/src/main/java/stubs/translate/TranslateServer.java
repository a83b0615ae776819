/* Stand-in for the web translation service (Cloud Translation v2) that GoogleTranslate calls: see README.md. */
package stubs.translate;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Answers translation requests (q, source, target and key as query or form parameters) on
 * 127.0.0.1 by translating word by word from words.tsv; unknown words stay as they are.
 */
public class TranslateServer {
	public static final String PATH = "/language/translate/v2";
	static final Pattern WORD = Pattern.compile("\\p{L}+");

	/** language to (word to index of its row) */
	private final Map<String, Map<String, Integer>> index = new HashMap<String, Map<String, Integer>>();
	private final List<String> languages;
	private final List<String[]> rows = new ArrayList<String[]>();

	TranslateServer() throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(TranslateServer.class.getResourceAsStream("words.tsv"), StandardCharsets.UTF_8));
		languages = Arrays.asList(in.readLine().split("\t"));
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			String[] row = line.split("\t");
			for (int i = 0; i < row.length; i++)
				index.computeIfAbsent(languages.get(i), l -> new HashMap<String, Integer>()).put(row[i], rows.size());
			rows.add(row);
		}
		in.close();
	}

	/** Starts the service on the port (0: a free one). */
	public static HttpServer start(int port) throws IOException {
		TranslateServer service = new TranslateServer();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext(PATH, service::handle);
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]));
		System.out.println("Translation stand-in at http://127.0.0.1:" + server.getAddress().getPort() + PATH);
	}

	String translate(String text, String source, String target) {
		Matcher m = WORD.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String word = m.group();
			Integer row = index.get(source).get(word.toLowerCase());
			String translation = row == null ? word : rows.get(row)[languages.indexOf(target)];
			if (row != null && Character.isUpperCase(word.charAt(0)))
				translation = Character.toUpperCase(translation.charAt(0)) + translation.substring(1);
			m.appendReplacement(sb, Matcher.quoteReplacement(translation));
		}
		return m.appendTail(sb).toString();
	}

	private void handle(HttpExchange ex) throws IOException {
		Map<String, List<String>> params = new HashMap<String, List<String>>();
		parse(ex.getRequestURI().getRawQuery(), params);
		parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
		String source = first(params, "source"), target = first(params, "target");
		JsonObject answer = new JsonObject();
		int status = 200;
		// Any non-empty key is accepted in this stub, whereas Cloud Translation rejects a key that
		// is not a valid API key.
		if (first(params, "key") == null) {
			status = 403;
		} else if (!params.containsKey("q") || target == null) {
			status = 400;
		} else if (!languages.contains(target) || (source != null && !languages.contains(source))) {
			status = 400;
		}
		if (status == 200) {
			JsonArray translations = new JsonArray();
			for (String q : params.get("q")) {
				JsonObject t = new JsonObject();
				// When source is omitted, this stub returns each q unchanged, whereas Cloud
				// Translation detects the source language, translates the text and also reports
				// detectedSourceLanguage.
				t.addProperty("translatedText", source == null ? q : translate(q, source, target));
				translations.add(t);
			}
			answer.add("data", new JsonObject());
			answer.getAsJsonObject("data").add("translations", translations);
		} else {
			JsonObject error = new JsonObject();
			error.addProperty("code", status);
			error.addProperty("message", status == 403 ? "The request is missing a valid API key." : "Bad language pair or missing text: " + source + " to " + target);
			answer.add("error", error);
		}
		byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static void parse(String query, Map<String, List<String>> params) {
		if (query == null || query.isEmpty())
			return;
		for (String pair : query.split("&")) {
			String[] kv = pair.split("=", 2);
			String value = kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "";
			params.computeIfAbsent(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), k -> new ArrayList<String>()).add(value);
		}
	}

	private static String first(Map<String, List<String>> params, String name) {
		List<String> values = params.get(name);
		return values == null || values.get(0).isEmpty() ? null : values.get(0);
	}
}
