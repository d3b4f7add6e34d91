/*
 * Stand-in for the game platform's server, used by the tests and the start command: serves the library list
 * computed from the files in one folder (id from the file name, version = the file's modification time), the
 * files themselves, and records each heartbeat.
 */
package stub.platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlatformServer {

	private static final List<String> heartbeats = Collections.synchronizedList(new ArrayList<String>());

	private final HttpServer server;

	private final File dir;

	private PlatformServer(int port, File dir) throws Exception {
		this.dir = dir;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Serves the files of dir on 127.0.0.1:port. */
	public static PlatformServer start(int port, File dir) throws Exception {
		return new PlatformServer(port, dir);
	}

	public void stop() {
		server.stop(0);
	}

	/** The query string of each heartbeat received. */
	public static List<String> heartbeats() {
		return heartbeats;
	}

	/** A library's id: taken from its file name, so it stays the same while the library is served. */
	public static long libraryId(String name) {
		return Integer.toUnsignedLong(name.hashCode());
	}

	private File[] files() {
		File[] files = dir.listFiles(File::isFile);
		Arrays.sort(files);
		return files;
	}

	private void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			String base = "http://" + ex.getRequestHeaders().getFirst("Host");
			byte[] body = null;
			if (path.equals("/sdk/librarys")) {
				JSONArray list = new JSONArray();
				for (File f : files()) {
					list.put(new JSONObject().put("id", libraryId(f.getName())).put("name", f.getName())
							.put("version", f.lastModified()).put("filePath", base + "/files/" + f.getName()));
				}
				body = list.toString().getBytes("UTF-8");
			} else if (path.startsWith("/files/")) {
				File f = new File(dir, path.substring("/files/".length()));
				if (f.getParentFile().equals(dir) && f.isFile()) {
					body = Files.readAllBytes(f.toPath());
				}
			} else if (path.equals("/heartbeat")) {
				heartbeats.add(ex.getRequestURI().getRawQuery());
				body = "ok".getBytes("UTF-8");
			}
			if (body == null) {
				ex.sendResponseHeaders(404, -1);
			} else {
				ex.sendResponseHeaders(200, body.length);
				OutputStream out = ex.getResponseBody();
				out.write(body);
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ex.close();
		}
	}
}
