package com.lanvilia.dmfa.downloadmanager;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * Test support for the download tests: an HTTP server on 127.0.0.1 that sends one body, whole or
 * the asked Range, in 4 KB chunks, and keeps the headers of each request.
 */
class RangeServer {
	final HttpServer http;
	final List<Headers> requests = Collections.synchronizedList(new ArrayList<Headers>());
	volatile boolean ignoreRange;
	volatile int chunkDelayMs;
	/** While set, every response stalls after its first 32 KB. */
	volatile boolean hold;

	RangeServer(final byte[] body) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.setExecutor(Executors.newCachedThreadPool());
		http.createContext("/", ex -> {
			requests.add(ex.getRequestHeaders());
			String range = ex.getRequestHeaders().getFirst("Range");
			int from = 0, to = body.length - 1;
			if (range != null && !ignoreRange) {
				String[] r = range.substring("bytes=".length()).split("-", -1);
				from = Integer.parseInt(r[0]);
				if (!r[1].isEmpty()) to = Math.min(to, Integer.parseInt(r[1]));
				ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
				ex.sendResponseHeaders(206, to - from + 1);
			} else {
				ex.sendResponseHeaders(200, body.length);
			}
			try (OutputStream out = ex.getResponseBody()) {
				for (int i = from; i <= to; i += 4096) {
					out.write(body, i, Math.min(4096, to - i + 1));
					out.flush();
					if (chunkDelayMs > 0) Thread.sleep(chunkDelayMs);
					while (hold && i - from >= 32768) Thread.sleep(10);
				}
			} catch (IOException | InterruptedException e) {
				// the client paused
			}
			ex.close();
		});
		http.start();
	}

	String url(String path) {
		return "http://127.0.0.1:" + http.getAddress().getPort() + path;
	}
}
