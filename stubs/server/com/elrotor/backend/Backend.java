// Stand-in for the app's own backend (the server behind the placeholder hosts server.example, app.example ...):
// a small HTTP server on 127.0.0.1 for the tests and the start, reached through http.proxyHost / http.proxyPort;
// https addresses (the other version's) reach the same routes through https.proxyHost / https.proxyPort: a CONNECT
// proxy that opens the TLS inside with the stand-in's own certificate, which the JVM trusts through
// javax.net.ssl.trustStore.
package com.elrotor.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class Backend {

	/** One request: its method, path, query and form fields, and the files of a multipart body. */
	public static class Request {
		public String method;
		public String path;
		/** The raw query string (repeated keys, e.g. picPaths, are kept only here), or null. */
		public String query;
		public final Map<String, String> params = new LinkedHashMap<String, String>();
		public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();

		public String get(String name) {
			String v = params.get(name);
			return v == null ? "" : v;
		}

		public int getInt(String name, int def) {
			try {
				return Integer.parseInt(get(name).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}
	}

	public interface Handler {
		Object handle(Request req) throws Exception;
	}

	/** The server's state: the data files' content, changed by what the app sends. */
	public final JSONObject db = new JSONObject();
	/** Every request that reached the server, in order. */
	public final List<Request> requests = new ArrayList<Request>();
	/** Files the app uploaded, by the path the server gave them. */
	public final Map<String, byte[]> uploads = new LinkedHashMap<String, byte[]>();

	private final Map<String, Handler> routes = new LinkedHashMap<String, Handler>();
	private HttpServer server;
	private SSLContext ssl;
	private ServerSocket tunnel;
	private int nextId = 1000;

	public static Backend start() throws Exception {
		Backend b = new Backend();
		b.load(new File("stubs/server/data"));
		CommonApi.register(b);
		HomeApi.register(b);
		NewsApi.register(b);
		InteractionApi.register(b);
		EnjoyApi.register(b);
		UserApi.register(b);
		WeiboApi.register(b);
		PoliticsApi.register(b);
		b.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		b.server.createContext("/", b::serve);
		b.server.setExecutor(Executors.newCachedThreadPool());
		b.server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(b.port()));
		b.startTls();
		return b;
	}

	/** The certificate of the https hosts, made once with the JDK's keytool. */
	private static final File KEYSTORE = new File("target/backend-tls.p12");
	private static final String HOSTS = "dns:api.newsapp.example,dns:api.newsportal.example";

	private void startTls() throws Exception {
		if (!KEYSTORE.exists()) {
			Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias",
					"backend", "-keyalg", "RSA", "-dname", "CN=backend", "-ext", "SAN=" + HOSTS, "-validity", "3650",
					"-storetype", "PKCS12", "-keystore", KEYSTORE.getPath(), "-storepass", "backend").inheritIO().start();
			if (p.waitFor() != 0) {
				throw new IllegalStateException("keytool failed");
			}
		}
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new java.io.FileInputStream(KEYSTORE)) {
			ks.load(in, "backend".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "backend".toCharArray());
		ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		tunnel = new ServerSocket(0, 50, java.net.InetAddress.getByName("127.0.0.1"));
		Thread accept = new Thread(() -> {
			while (!tunnel.isClosed()) {
				try {
					Socket client = tunnel.accept();
					new Thread(() -> connect(client)).start();
				} catch (Exception ignored) {
				}
			}
		});
		accept.setDaemon(true);
		accept.start();
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(tunnel.getLocalPort()));
		System.setProperty("javax.net.ssl.trustStore", KEYSTORE.getAbsolutePath());
		System.setProperty("javax.net.ssl.trustStorePassword", "backend");
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
	}

	/**
	 * Answers a CONNECT, opens the TLS inside and passes its one request on to the HTTP server, with the
	 * leading slashes of its path made one (the other version's addresses have two) and the connection closed
	 * after the answer.
	 */
	private void connect(Socket client) {
		try (Socket c = client; Socket http = new Socket("127.0.0.1", port())) {
			head(c.getInputStream());
			c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
			try (SSLSocket tls = (SSLSocket) ssl.getSocketFactory().createSocket(c, "127.0.0.1", c.getPort(), true)) {
				tls.setUseClientMode(false);
				String head = head(tls.getInputStream()).replaceFirst(" /+", " /").replaceAll("(?im)^connection:.*\r\n", "");
				http.getOutputStream().write((head.substring(0, head.length() - 2) + "Connection: close\r\n\r\n")
						.getBytes(StandardCharsets.ISO_8859_1));
				InputStream up = tls.getInputStream();
				new Thread(() -> pipe(up, http)).start();
				pipe(http.getInputStream(), tls);
			}
		} catch (Exception ignored) {
		}
	}

	/** The request line and headers, up to the blank line. */
	private static String head(InputStream in) throws Exception {
		StringBuilder head = new StringBuilder();
		while (!head.toString().endsWith("\r\n\r\n")) {
			int ch = in.read();
			if (ch < 0) {
				throw new java.io.EOFException();
			}
			head.append((char) ch);
		}
		return head.toString();
	}

	private static void pipe(InputStream from, Socket to) {
		try {
			byte[] buf = new byte[8192];
			for (int n; (n = from.read(buf)) > 0;) {
				to.getOutputStream().write(buf, 0, n);
			}
			to.shutdownOutput();
		} catch (Exception ignored) {
		}
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		try {
			tunnel.close();
		} catch (Exception ignored) {
		}
	}

	/** Answers every path that ends with {@code suffix} (e.g. "jrjlp/navqd.jsonx"); a "*" in it stands for one path part. */
	public void on(String suffix, Handler h) {
		routes.put(suffix, h);
	}

	public synchronized String newId() {
		return String.valueOf(nextId++);
	}

	/** The last request whose path ends with {@code suffix}, or null. */
	public synchronized Request last(String suffix) {
		for (int i = requests.size() - 1; i >= 0; i--) {
			if (requests.get(i).path.endsWith(suffix)) {
				return requests.get(i);
			}
		}
		return null;
	}

	public static JSONObject ok() throws Exception {
		return new JSONObject().put("status", "0").put("msg", "");
	}

	public static JSONObject fail(String msg) throws Exception {
		return new JSONObject().put("status", "1").put("msg", msg);
	}

	/** Items {@code pageNo} (1-based) of {@code list} cut in pages of {@code pageSize}. */
	public static JSONArray page(JSONArray list, Request req) throws Exception {
		int size = req.getInt("pageSize", 10);
		int from = (req.getInt("pageNo", 1) - 1) * size;
		JSONArray out = new JSONArray();
		for (int i = Math.max(from, 0); i < list.length() && i < from + size; i++) {
			out.put(list.get(i));
		}
		return out;
	}

	/** The objects of {@code list} whose {@code key} equals {@code value}. */
	public static JSONArray where(JSONArray list, String key, String value) throws Exception {
		JSONArray out = new JSONArray();
		for (int i = 0; i < list.length(); i++) {
			if (value.equals(list.getJSONObject(i).optString(key))) {
				out.put(list.getJSONObject(i));
			}
		}
		return out;
	}

	/** The first object of {@code list} whose {@code key} equals {@code value}, or null. */
	public static JSONObject find(JSONArray list, String key, String value) throws Exception {
		JSONArray found = where(list, key, value);
		return found.length() == 0 ? null : found.getJSONObject(0);
	}

	/** The array {@code name} of the state, made empty when the data files have none. */
	public synchronized JSONArray list(String name) throws Exception {
		if (!db.has(name)) {
			db.put(name, new JSONArray());
		}
		return db.getJSONArray(name);
	}

	private void load(File dir) throws Exception {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.getName().endsWith(".json")) {
				JSONObject o = new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
				for (java.util.Iterator<String> k = o.keys(); k.hasNext();) {
					String key = k.next();
					db.put(key, o.get(key));
				}
			}
		}
	}

	private void serve(HttpExchange ex) {
		try {
			Request req = read(ex);
			synchronized (this) {
				requests.add(req);
			}
			byte[] body;
			String type = "application/json;charset=UTF-8";
			Handler h = route(req.path);
			byte[] uploaded = uploads.get(req.path);
			if (uploaded != null) {
				body = uploaded;
				type = "image/png";
			} else if (h != null) {
				Object reply;
				synchronized (this) {
					reply = h.handle(req);
				}
				body = String.valueOf(reply).getBytes(StandardCharsets.UTF_8);
				if (!(reply instanceof JSONObject)) {
					type = "text/html;charset=UTF-8";
				}
			} else if (req.path.matches("(?i).*\\.(png|jpg|jpeg|gif|bmp)$")) {
				body = placeholderPng(req.path);
				type = "image/png";
			} else if (req.path.matches("(?i).*\\.(jspx|jsonx|json)$")) {
				body = fail("unknown path").toString().getBytes(StandardCharsets.UTF_8);
			} else {
				body = ("<html><body><h3>" + req.path + "</h3></body></html>").getBytes(StandardCharsets.UTF_8);
				type = "text/html;charset=UTF-8";
			}
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(200, body.length);
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		} catch (Throwable t) {
			t.printStackTrace();
			try {
				ex.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
		}
	}

	private Handler route(String path) {
		Handler best = null;
		int len = -1;
		for (Map.Entry<String, Handler> e : routes.entrySet()) {
			String key = e.getKey();
			boolean hit = path.endsWith("/" + key)
					|| key.contains("*") && path.matches(".*/" + Pattern.quote(key).replace("*", "\\E[^/]+\\Q"));
			if (hit && key.length() > len) {
				best = e.getValue();
				len = e.getKey().length();
			}
		}
		return best;
	}

	private static Request read(HttpExchange ex) throws Exception {
		Request req = new Request();
		req.method = ex.getRequestMethod();
		req.path = ex.getRequestURI().getPath();
		req.query = ex.getRequestURI().getRawQuery();
		parseForm(ex.getRequestURI().getRawQuery(), req.params);
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0;) {
			buf.write(b, 0, n);
		}
		String ctype = ex.getRequestHeaders().getFirst("Content-Type");
		if (ctype != null && ctype.startsWith("multipart/form-data")) {
			parseMultipart(buf.toByteArray(), ctype.substring(ctype.indexOf("boundary=") + 9), req);
		} else if (buf.size() > 0) {
			parseForm(new String(buf.toByteArray(), StandardCharsets.UTF_8), req.params);
		}
		return req;
	}

	private static void parseForm(String s, Map<String, String> into) throws Exception {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
	}

	private static void parseMultipart(byte[] body, String boundary, Request req) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split("--" + boundary)) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0) {
				continue;
			}
			String headers = part.substring(0, head);
			String content = part.substring(head + 4);
			if (content.endsWith("\r\n")) {
				content = content.substring(0, content.length() - 2);
			}
			int n = headers.indexOf("name=\"");
			if (n < 0) {
				continue;
			}
			String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
			byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
			if (headers.contains("filename=\"")) {
				req.files.put(name, bytes);
			} else {
				req.params.put(name, new String(bytes, StandardCharsets.UTF_8));
			}
		}
	}

	/** A plain 64x64 placeholder picture, its colour taken from the path. */
	static byte[] placeholderPng(String path) throws Exception {
		int rgb = 0x406080 + (path.hashCode() & 0x3f3f3f);
		int w = 64;
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < w; y++) {
			raw.write(0);
			for (int x = 0; x < w; x++) {
				raw.write(rgb >> 16 & 0xff);
				raw.write(rgb >> 8 & 0xff);
				raw.write(rgb & 0xff);
			}
		}
		Deflater d = new Deflater();
		d.setInput(raw.toByteArray());
		d.finish();
		byte[] z = new byte[65536];
		int zn = d.deflate(z);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(png, "IHDR", new byte[] { 0, 0, 0, (byte) w, 0, 0, 0, (byte) w, 8, 2, 0, 0, 0 });
		chunk(png, "IDAT", java.util.Arrays.copyOf(z, zn));
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws Exception {
		byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
		out.write(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
