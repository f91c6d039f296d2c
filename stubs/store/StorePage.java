package store;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the app store's details page, which the update check reads and which cannot be
 * reached from here: it serves, on a port of this machine, a details page that carries the version
 * it is given, where the store shows it (div itemprop="softwareVersion").
 * Run: java -cp target/classes store.StorePage PORT VERSION
 */
public class StorePage implements HttpHandler {
	private final HttpServer server;
	private volatile String version;

	public StorePage(int port, String version) throws IOException {
		this.version = version;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		// Every path and any id get this same page, while the store's details page differs for
		// each app.
		server.createContext("/", this);
		server.start();
	}

	/** The address the setting nom.store.url takes; the package name follows it. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/store/apps/details?id=";
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void stop() {
		server.stop(0);
	}

	public void handle(HttpExchange exchange) throws IOException {
		byte[] page = ("<html><body><div itemprop=\"softwareVersion\"> " + version
				+ " </div></body></html>").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		exchange.sendResponseHeaders(200, page.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(page);
		}
	}

	public static void main(String[] args) throws IOException {
		StorePage page = new StorePage(Integer.parseInt(args[0]), args[1]);
		System.out.println("store page at " + page.url() + "com.daldefen.nom");
	}
}
