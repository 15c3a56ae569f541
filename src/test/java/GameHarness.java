import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the Millionaire MIDlet in MicroEmulator's headless start, with the shipped JAD pointed at
 * a small HTTP server that answers as the game server would, and drives its screens.
 */
final class GameHarness implements AutoCloseable {

	/** The answer of each server path, from the request's query; tests replace them per case. */
	final Map<String, Function<Map<String, String>, String>> answers = new LinkedHashMap<>();

	/** Every request the server received, path and query. */
	final List<String> requests = new CopyOnWriteArrayList<>();

	final Map<String, String> jad = new LinkedHashMap<>();

	Millionaire midlet;

	/** The game's one alert, shared by all its messages; caught as the splash. */
	Alert alert;

	/** The alert's text when the last command was given. */
	private String alertBefore;

	private final HttpServer server;

	GameHarness(String... overrides) throws Exception {
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			String query = exchange.getRequestURI().getRawQuery();
			requests.add(path + (query == null ? "" : "?" + query));
			Map<String, String> params = new LinkedHashMap<>();
			for (String pair : query == null ? new String[0] : query.split("&")) {
				params.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
			}
			byte[] body;
			if (path.endsWith(".png")) {
				try (InputStream in = GameHarness.class.getResourceAsStream("/flash.png")) {
					body = in.readAllBytes();
				}
			} else {
				Function<Map<String, String>, String> answer = answers.get(path.substring(path.lastIndexOf('/') + 1));
				body = (answer == null ? "ok" : answer.apply(params)).getBytes(StandardCharsets.ISO_8859_1);
			}
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		int port = server.getAddress().getPort();
		List<String> lines = new ArrayList<>(Files.readAllLines(Paths.get("Millionaire.jad")));
		lines.add("URL: http://localhost:" + port + "/");
		lines.addAll(java.util.Arrays.asList(overrides));
		for (String line : lines) {
			jad.put(line.substring(0, line.indexOf(':')), line.substring(line.indexOf(':') + 1).trim());
		}
		answers.put("register", q -> "register0");
		answers.put("play", q -> GameServer.placeReply(jad.get("p" + q.get("currpos"))));
		// StartupPinger's fixed page goes through the proxy, which is this server.
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	/** Starts the MIDlet and waits for the main menu behind the splash. */
	GameHarness start() throws Exception {
		Path file = Files.createTempFile("test", ".jad");
		List<String> lines = new ArrayList<>();
		jad.forEach((key, value) -> lines.add(key + ": " + value));
		Files.write(file, lines);
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "--propertiesjad", file.toString(), "Millionaire"});
		midlet = (Millionaire) MIDletBridge.getCurrentMIDlet();
		alert = (Alert) current();
		await(() -> midlet.display.getCurrent() == midlet.mainMenu);
		return this;
	}

	/** Registers through the Register form and waits for the main menu's New Game. */
	GameHarness register(String id) {
		choose(midlet.mainMenu, "Register");
		fill(id, "0123456789");
		press("Register");
		await(() -> midlet.mainMenu.getString(0).equals("New Game"));
		return this;
	}

	/** New Game as Male; waits for the board unless the game ends at once. */
	GameHarness newGame(boolean board) {
		choose(midlet.mainMenu, "New Game");
		choose((javax.microedition.lcdui.List) current(), "Male");
		if (board) {
			awaitScreen(null);
		}
		return this;
	}

	GameHarness newGame() {
		return newGame(true);
	}

	/** Leaves this saved game in the record store, as the full edition does, then Exit Game and Continue. */
	GameHarness resume(GameRecordStore saved) {
		saved.save();
		menu("Exit Game");
		choose(midlet.mainMenu, "Continue");
		return this;
	}

	/** Opens the game menu from the board with the left soft key and picks an item. */
	void menu(String item) {
		midlet.board.keyPressed(-6);
		settle();
		choose(midlet.gameMenu, item);
	}

	/** Waits until the display has handled the screen changes asked for so far. */
	void settle() {
		if (MIDletBridge.getCurrentMIDlet() != midlet) {
			return;
		}
		java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
		midlet.display.callSerially(done::countDown);
		await(() -> done.getCount() == 0);
	}

	void choose(javax.microedition.lcdui.List list, String item) {
		for (int i = 0; i < list.size(); i++) {
			if (list.getString(i).equals(item)) {
				list.setSelectedIndex(i, true);
				alertBefore = alert.getString();
				midlet.commandAction(javax.microedition.lcdui.List.SELECT_COMMAND, list);
				settle();
				return;
			}
		}
		throw new AssertionError(item + " is not listed");
	}

	/** Trading: picks the option (0-2 buy, 3-5 sell gold, soybean, oil) and the quantity. */
	void trade(int option, String quantity) {
		menu("Trading");
		awaitScreen("Trade");
		((javax.microedition.lcdui.ChoiceGroup) ((Form) current()).get(0)).setSelectedIndex(option, true);
		fill(quantity);
		press("Trade");
	}

	/** Fills the text fields of the current form in order. */
	void fill(String... values) {
		await(() -> current() instanceof Form);
		Form form = (Form) current();
		for (int i = 0, v = 0; i < form.size() && v < values.length; i++) {
			if (form.get(i) instanceof javax.microedition.lcdui.TextField) {
				((javax.microedition.lcdui.TextField) form.get(i)).setString(values[v++]);
			}
		}
	}

	/** Fires the command with this label on the current screen. */
	void press(String label) {
		Displayable screen = current();
		try {
			Method commands = Displayable.class.getDeclaredMethod("getCommands");
			commands.setAccessible(true);
			for (Object command : (Vector<?>) commands.invoke(screen)) {
				if (((Command) command).getLabel().equals(label)) {
					alertBefore = alert.getString();
					midlet.commandAction((Command) command, screen);
					settle();
					return;
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		throw new AssertionError(label + " is not on " + screen.getTitle());
	}

	Displayable current() {
		return midlet.display.getCurrent();
	}

	/** Waits for a screen with this title (null: the board) and returns its text. */
	String awaitScreen(String title) {
		await(() -> title == null ? current() == midlet.board : title.equals(current().getTitle()) && !(current() instanceof Alert));
		return text();
	}

	/**
	 * Waits for an alert and returns its text. A worker that alerts at once can be overtaken by the
	 * emulator's queued showing of its wait screen, so a new alert text counts too.
	 */
	String awaitAlert() {
		await(() -> current() instanceof Alert || !alert.getString().equals(alertBefore));
		return alert.getString();
	}

	/** The text of the current form or alert. */
	String text() {
		Displayable screen = current();
		if (screen instanceof Alert) {
			return ((Alert) screen).getString();
		}
		StringBuilder out = new StringBuilder();
		for (int i = 0; screen instanceof Form && i < ((Form) screen).size(); i++) {
			if (((Form) screen).get(i) instanceof StringItem) {
				out.append(((StringItem) ((Form) screen).get(i)).getText());
			}
		}
		return out.toString();
	}

	/** Current Status's value for one line label, e.g. "Age". */
	int status(String label) {
		menu("Current Status");
		String text = awaitScreen("Index status");
		press("Back");
		String line = text.substring(text.indexOf(label + ": ") + label.length() + 2);
		return Integer.parseInt(line.split("\n")[0]);
	}

	static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
