package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the app's own server, which cannot be had: a small HTTP server on 127.0.0.1 that
 *  - answers the push page (/php/app.php?cmd=ps) with the push message file it was given
 *    (JSON: {"id":N,"type":"watchVideo","url":"...","text":"..."}; read on every request, "{}" if missing),
 *  - serves the favicons (/favicons/NAME) from the folder it was given,
 *  - records every other app.php call (cmd=pmi push reports, cmd=di, ...) as "query[&body]" in reports
 *    and prints each on standard output as it comes, one line "report: query[&body]".
 * Point the app's server prefs (pref_app_push_service_page, pref_app_send_push_message_info_page,
 * pref_app_favorites_image_folder_path) at url(...). Run: java appserver.AppServer PORT PUSHFILE FAVICONDIR
 */
public class AppServer {
	public final List<String> reports = Collections.synchronizedList(new ArrayList<String>());
	private final File pushMessageFile;
	private final File faviconsFolder;
	private HttpServer server;

	public AppServer(File pushMessageFile, File faviconsFolder) {
		this.pushMessageFile = pushMessageFile;
		this.faviconsFolder = faviconsFolder;
	}

	public AppServer start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/php/app.php", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String query = exchange.getRequestURI().getRawQuery();
				if (query == null) query = "";
				if (query.equals("cmd=ps") || query.startsWith("cmd=ps&")) {
					byte[] message = "{}".getBytes("UTF-8");
					if (pushMessageFile != null && pushMessageFile.isFile()) message = Files.readAllBytes(pushMessageFile.toPath());
					answer(exchange, 200, message);
				} else {
					String body = new String(readAll(exchange.getRequestBody()), "UTF-8");
					String report = body.length() > 0 ? query + "&" + body : query;
					reports.add(report);
					System.out.println("report: " + report);
					answer(exchange, 200, "ok".getBytes("UTF-8"));
				}
			}
		});
		server.createContext("/favicons/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String name = new File(exchange.getRequestURI().getPath()).getName();
				File icon = faviconsFolder == null ? null : new File(faviconsFolder, name);
				if (icon != null && icon.isFile()) answer(exchange, 200, Files.readAllBytes(icon.toPath()));
				else answer(exchange, 404, new byte[0]);
			}
		});
		server.start();
		return this;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + getPort() + path;
	}

	public void stop() {
		if (server != null) server.stop(0);
	}

	private static void answer(HttpExchange exchange, int code, byte[] body) throws IOException {
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int read;
		while ((read = in.read(buffer)) != -1) bytes.write(buffer, 0, read);
		return bytes.toByteArray();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		File push = args.length > 1 ? new File(args[1]) : null;
		File favicons = args.length > 2 ? new File(args[2]) : null;
		AppServer appServer = new AppServer(push, favicons).start(port);
		System.out.println("app server stand-in on " + appServer.url("/"));
	}
}
