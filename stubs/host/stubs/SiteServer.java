/*
 * Stand-in for the seven web sites the app reads, which can't be reached here: one small web
 * server on 127.0.0.1:80 that answers each request from the folder of pages named by the setting
 * sites.dir (default stubs/sites), under <host>/<path>, bytes as stored; a path that ends in / is
 * served from its index.html. Anything absent gets a 404. Like the real sites it answers after a
 * network's delay (setting sites.latency, default 200 ms). The JVM finds it through the hosts file
 * stubs/hosts (-Djdk.net.hosts.file).
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.Executors;

public final class SiteServer {
	private static HttpServer server;

	private SiteServer() {
	}

	/** Starts the server once; a second call, or a server already on the port, is kept. */
	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		final File root = new File(System.getProperty("sites.dir", "stubs/sites")).getCanonicalFile();
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		} catch (BindException e) {
			return;
		}
		final long latency = Long.getLong("sites.latency", 200);
		server.createContext("/", exchange -> {
			try {
				Thread.sleep(latency);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			String host = exchange.getRequestHeaders().getFirst("Host");
			String path = exchange.getRequestURI().getPath();
			File file = new File(root, host.replaceFirst(":\\d+$", "") + (path.endsWith("/") ? path + "index.html" : path))
					.getCanonicalFile();
			boolean found = file.isFile() && file.getPath().startsWith(root.getPath() + File.separator);
			byte[] body = found ? Files.readAllBytes(file.toPath()) : "404 Not Found".getBytes("US-ASCII");
			exchange.sendResponseHeaders(found ? 200 : 404, body.length);
			OutputStream os = exchange.getResponseBody();
			os.write(body);
			os.close();
		});
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}
}
