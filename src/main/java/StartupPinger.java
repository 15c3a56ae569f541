import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * Requests a fixed page once on its own thread. connected becomes true only if opening and reading
 * finish without an exception.
 */
public final class StartupPinger implements Runnable {

	private InputStream input = null;

	private StringBuffer buffer = new StringBuffer();

	private StreamConnection connection = null;

	public boolean connected = false;

	private Thread thread;

	// if true, response only return one charaters.
	public boolean limitedRead;

	public final void start() {
		thread = new Thread(this);
		thread.start();
	}

	public final void run() {
		connect();
	}

	/**
	 * Requests the startup page from the web server and marks the connection
	 * as done when it was read.
	 */
	private void connect() {
		String SERVER_URL = "http://www.game-server.example/a.htm";
		try {

			readUrl(SERVER_URL);
			// This is set only after the read completes, so a failure leaves connected false.
			connected = true;

		} catch (IOException ex) {
			System.out.println("IO Error connection:" + ex);
		} catch (Exception ex) {
			System.out.println("Error Connection:" + ex);
		} finally {
			// The stream and the connection are released whether or not the read finished.
			try {
				if (input != null) {
					input.close();
				}
				if (connection != null) {
					connection.close();
				}
			} catch (IOException ex) {
				System.out.println("IO Error close:" + ex);
			}
		}

	}

	private StringBuffer readUrl(String uri) throws IOException {
		connection = (StreamConnection) Connector.open(uri);
		input = connection.openInputStream();
		int ch;
		buffer.setLength(0);

		// Limited mode reads one character. If the stream is empty, it appends -1 as char 0xFFFF.
		if (limitedRead) {
			ch = input.read();
			buffer.append((char) ch);
		} else {
			while ((ch = input.read()) != -1) {
				buffer.append((char) ch);
			}
		}

		return buffer;

	}

}
