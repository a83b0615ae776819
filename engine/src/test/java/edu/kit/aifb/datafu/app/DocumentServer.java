/*
 * Provides a test HTTP server on the loopback address with a port chosen by the system, serving a
 * few fixed documents. It counts the requests for each method and path, and it records the bodies
 * sent to /inbox. /b and /inbox answer 503 to their first request and 200 afterwards, so a client
 * only gets their documents by retrying. /bad is served as HTML, and any other path gives 404 with
 * no body.
 */
package edu.kit.aifb.datafu.app;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Serves Turtle documents on this machine: /a links to /b (503 on the first request) and /bad (no
 * Turtle) and notifies /inbox, which answers the first POST with 503 and the next with Turtle.
 */
public class DocumentServer implements AutoCloseable {
	/**
	 * Prepended to every Turtle body, so the documents can use the foaf:, rdfs: and ex: prefixes.
	 */
	static final String PREFIXES = "@prefix foaf: <http://xmlns.com/foaf/0.1/> . @prefix rdfs: <http://www.w3.org/2000/01/rdf-schema#> . @prefix ex: <http://example.org/> .\n";

	final HttpServer server;
	final Map<String, Integer> requests = new ConcurrentHashMap<String, Integer>();
	final List<String> posted = new CopyOnWriteArrayList<String>();

	public DocumentServer() throws IOException {
		// Port 0 lets the system pick a free port; url reads the real one back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		// merge returns the count including this request, so n is 1 on the first one. The key
		// includes the method, so GET and POST on the same path are counted separately.
		int n = requests.merge(ex.getRequestMethod() + " " + path, 1, Integer::sum);
		String body = "";
		int status = 200;
		if (path.equals("/a")) {
			// <b>, <bad> and <inbox> are relative IRIs that a client resolves against the URL of
			// /a, which gives server-local links.
			body = PREFIXES + "ex:a foaf:name \"A\" ; foaf:knows ex:b ; rdfs:seeAlso <b>, <bad> ; ex:notify <inbox> .";
		} else if (path.equals("/b")) {
			status = n == 1 ? 503 : 200;
			body = PREFIXES + "ex:b foaf:name \"B\" ; foaf:knows ex:a ; rdfs:seeAlso <a> .";
		} else if (path.equals("/bad")) {
			body = "<html><body>not turtle</body></html>";
		} else if (path.equals("/inbox")) {
			posted.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			// Every body is recorded, including the one answered with 503, so a retried POST shows
			// up twice in posted.
			status = n == 1 ? 503 : 200;
			body = PREFIXES + "<inbox> ex:received \"yes\" .";
		} else {
			status = 404;
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", path.equals("/bad") ? "text/html" : "text/turtle");
		// An empty body, which only the 404 case has, is announced with -1, meaning no response
		// body.
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	public void close() {
		server.stop(0);
	}
}
