// Stand-in for the game's server, for trying and testing the game on this machine. It keeps
// everything in memory and answers as the game's network code reads:
//   java stubs/server/GameServer.java [port, default 8080] [jad, default Millionaire.jad]
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import javax.imageio.ImageIO;

public class GameServer {

	private static final Map<String, String> places = new HashMap<>();

	private static final Set<String> users = ConcurrentHashMap.newKeySet();

	private static final Map<String, Integer> scores = new ConcurrentHashMap<>();

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		for (String line : Files.readAllLines(Paths.get(args.length > 1 ? args[1] : "Millionaire.jad"))) {
			int colon = line.indexOf(':');
			if (line.matches("p\\d+:.*")) {
				places.put(line.substring(1, colon), line.substring(colon + 1).trim());
			}
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", GameServer::handle);
		server.start();
		System.out.println("Game server stand-in on port " + port);
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
		System.out.println("GET " + exchange.getRequestURI());
		if (path.endsWith(".png")) {
			send(exchange, "image/png", placeholder(path));
		} else if (path.endsWith("/register")) {
			boolean taken = !users.add(query.getOrDefault("uid", "").trim().toUpperCase());
			send(exchange, "text/plain", (taken ? "register1" : "register0").getBytes(StandardCharsets.ISO_8859_1));
		} else if (path.endsWith("/play")) {
			send(exchange, "text/plain", placeReply(places.get(query.get("currpos"))).getBytes(StandardCharsets.ISO_8859_1));
		} else if (path.endsWith("/viewscore")) {
			send(exchange, "text/plain", scoreTable().getBytes(StandardCharsets.ISO_8859_1));
		} else if (path.endsWith("/score")) {
			scores.put(query.get("u"), Integer.valueOf(query.get("s")));
			send(exchange, "text/plain", "score".getBytes(StandardCharsets.ISO_8859_1));
		} else {
			send(exchange, "text/html", "ok".getBytes(StandardCharsets.ISO_8859_1));
		}
	}

	/**
	 * A place record of the JAD (p0..p20), in the fixed columns of PlaceData.loadPlace, with
	 * placeCount 20 for the 21 places 0..20.
	 */
	static String placeReply(String record) {
		String[] f = record.split(",", 12);
		int[] widths = {2, 5, 1, 5, 1, 3, 3, 3, 1, 9, 50, 50};
		StringBuilder out = new StringBuilder("ssttaarrtt").append(pad("20", 3));
		for (int i = 0; i < widths.length; i++) {
			out.append(pad(f[i].trim(), widths[i]));
		}
		return out.toString();
	}

	/** The 5 best scores as rows of id and score, 10 characters each. */
	private static String scoreTable() {
		TreeSet<String> rows = new TreeSet<>((a, b) -> scores.get(b).equals(scores.get(a)) ? a.compareTo(b) : scores.get(b) - scores.get(a));
		rows.addAll(scores.keySet());
		StringBuilder out = new StringBuilder("score");
		for (int i = 0; i < 5; i++) {
			String id = rows.pollFirst();
			out.append(pad(id == null ? "" : id, 10)).append(pad(id == null ? "" : scores.get(id).toString(), 10));
		}
		return out.toString();
	}

	private static String pad(String value, int width) {
		StringBuilder out = new StringBuilder(value.length() > width ? value.substring(0, width) : value);
		while (out.length() < width) {
			out.append('#');
		}
		return out.toString();
	}

	/** A blank square of one plain colour, as wide as the size code that starts the path. */
	private static byte[] placeholder(String path) throws IOException {
		String[] parts = path.split("/");
		int size = parts.length > 2 && parts[1].matches("\\d+") ? Integer.parseInt(parts[1]) : 40;
		BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		int rgb = new Color(path.hashCode() | 0x404040).getRGB();
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static Map<String, String> parseQuery(String raw) {
		Map<String, String> query = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return query;
	}

	private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
