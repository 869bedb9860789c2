package standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the game's servers, which can't be reached here: the puzzle community server
 * (solution upload and paged list) and the Renvator ad server (adverts and install records).
 * One small HTTP server on the loopback address, port 80 unless -Dstandins.port says otherwise, and
 * the ad server over HTTPS on port 443 (-Dstandins.tlsPort), with the key in stubs/standin-server.p12
 * that javax.net.ssl.keyStore names; stubs/hosts points the code's host names at them.
 */
public class StandInServers {

	public static final int PAGE_SIZE = 6;

	private static HttpServer server;
	private static HttpsServer adServer;
	private static final Map<String, List<String>> solutions = new HashMap<String, List<String>>();
	private static final List<String> installs = new ArrayList<String>();
	private static int advertsServed;

	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		int port = Integer.getInteger("standins.port", 80);
		server = HttpServer.create(new InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/community/script/refraction.solution.upload.php", StandInServers::upload);
		server.createContext("/community/script/refraction.solution.list.php", StandInServers::list);
		server.createContext("/ad/installed", StandInServers::installed);
		server.start();
		try {
			adServer = HttpsServer.create(new InetSocketAddress(java.net.InetAddress.getLoopbackAddress(),
					Integer.getInteger("standins.tlsPort", 443)), 0);
			adServer.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		} catch (java.security.GeneralSecurityException e) {
			throw new IOException(e);
		}
		adServer.createContext("/ad/get", StandInServers::advert);
		adServer.start();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
			adServer.stop(0);
			adServer = null;
		}
	}

	/** Forgets every stored solution and install record. */
	public static synchronized void clear() {
		solutions.clear();
		installs.clear();
		advertsServed = 0;
	}

	public static synchronized List<String> solutionsOf(String levelNumber) {
		return new ArrayList<String>(solutions.getOrDefault(levelNumber, new ArrayList<String>()));
	}

	public static synchronized List<String> installs() {
		return new ArrayList<String>(installs);
	}

	public static synchronized int advertsServed() {
		return advertsServed;
	}

	// Stores one solution in the list's `name|object_count|laser_distance|solution_data` form.
	private static void upload(HttpExchange exchange) throws IOException {
		Map<String, String> form = form(exchange);
		String level = form.get("level_number");
		String name = form.get("solution_name");
		if (level == null || name == null || form.get("solution_data") == null) {
			reply(exchange, 400, "Missing solution fields");
			return;
		}
		synchronized (StandInServers.class) {
			solutions.computeIfAbsent(level, k -> new ArrayList<String>()).add(name + "|"
					+ form.get("object_count") + "|" + form.get("laser_distance") + "|" + form.get("solution_data"));
		}
		reply(exchange, 200, "Solution \"" + name + "\" uploaded");
	}

	// Page N (first page 1) of the asked level's solutions, each entry followed by "][".
	private static void list(HttpExchange exchange) throws IOException {
		Map<String, String> form = form(exchange);
		int page = 1;
		String query = exchange.getRequestURI().getQuery();
		if (query != null && query.startsWith("page=")) {
			page = Integer.parseInt(query.substring(5));
		}
		List<String> all = solutionsOf(form.get("level_number"));
		StringBuilder out = new StringBuilder();
		for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(all.size(), page * PAGE_SIZE); i++) {
			out.append(all.get(i)).append("][");
		}
		reply(exchange, 200, out.toString());
	}

	// A text advert with a base64 PNG icon, in the XML that AdRequester.parseAdvert reads.
	private static void advert(HttpExchange exchange) throws IOException {
		int id;
		synchronized (StandInServers.class) {
			id = ++advertsServed;
		}
		BufferedImage icon = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 32; x++) {
			for (int y = 0; y < 32; y++) {
				icon.setRGB(x, y, 0x2060E0);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(icon, "png", png);
		String developer = exchange.getRequestHeaders().getFirst("X-Renvator-DeveloperId");
		reply(exchange, 200, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><renvator><response>200</response><ad>"
				+ "<id>" + id + "</id><format>TXT</format><url>http://www.adserver.example/ad/click</url>"
				+ "<text>Advert " + id + " for " + developer + "</text>"
				+ "<icon>" + Base64.getEncoder().encodeToString(png.toByteArray()) + "</icon></ad></renvator>");
	}

	private static void installed(HttpExchange exchange) throws IOException {
		String appId = exchange.getRequestHeaders().getFirst("X-Renvator-AppId");
		synchronized (StandInServers.class) {
			installs.add(appId);
		}
		reply(exchange, 200, "recorded");
	}

	private static Map<String, String> form(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		InputStream in = exchange.getRequestBody();
		String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	private static void reply(HttpExchange exchange, int status, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
