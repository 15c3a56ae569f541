import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.io.StreamConnection;

/**
 * For reading data by url via HTTP protocol
 * 
 * @see javax.microedition.io
 */
public final class HttpReader {

	/**
	 * One buffer is shared by all fetch calls and cleared at the start of each. A returned buffer
	 * therefore changes on the next fetch.
	 */
	private StringBuffer buffer = new StringBuffer();

	// if true, only the first 9 characters of the response are read.
	public boolean limitedRead;

	/**
	 * To handle the player's register reply.
	 * 
	 * @param serverUrl
	 *            register servlet url
	 * @param id
	 *            player id
	 * @param ph
	 *            phone no
	 * @param ver
	 *            app ver
	 * @param ref
	 *            referer from
	 * @return reply text after the register marker, or an error text
	 */
	public final String register(String serverUrl, String id, String ph,
			String ver, String ref) {
		String reply;
		try {
			// id and ph are trimmed and must not be null. ver and ref are appended as given.
			StringBuffer sb = fetch(serverUrl + "?uid=" + id.trim() + "&pwd="
					+ "&sex=" + "&eml=" + "&phn=" + ph.trim() + "&ver=" + ver
					+ "&ref=" + ref);
			reply = new String(sb);
			// A reply without "register" fails like a lost connection.
			int offX = reply.indexOf("register");
			if (offX < 0) {
				throw new IOException("no register reply");
			}
			reply = reply.substring(offX + 8);

		} catch (Exception e) {
			reply = "error:" + e;
		}

		return reply;
	}

	/**
	 * To establish HTTP connection.It opens InputConnection and input stream
	 * 
	 * @param uri
	 *            server url
	 * @return read bytes data as a StringBuffer object
	 * @throws IOException
	 */
	public final StringBuffer fetch(String uri) throws IOException {

		Connection connection = null;
		InputStream inputStream = null;
		try {
			/*
			 * If failed to establish a connection an IOException should be
			 * thrown.
			 */
			connection = (StreamConnection) Connector.open(uri);
			/*
			 * If failed to establish a input stream an IOException should be
			 * thrown.
			 */
			inputStream = (InputStream) ((InputConnection) connection)
					.openInputStream();
			int ch;
			buffer.setLength(0);

			/*
			 * If failed to reading data from an InputConnection, an IOException
			 * should be thrown.
			 */
			if (limitedRead) {
				// Limited mode reads at most 9 characters, up to the end of the stream.
				for (int i = 0; i < 9 && (ch = inputStream.read()) != -1; i++) {
					buffer.append((char) ch);
				}
			} else {
				while ((ch = inputStream.read()) != -1) {
					buffer.append((char) ch);
				}
			}

		} catch (Exception ex) {
			// Read errors are logged and reach the caller, like close failures.
			System.out.println("Error get http record:" + ex);
			throw new IOException("" + ex);
		} finally {
			if (connection != null) {
				connection.close();

			}
			if (inputStream != null) {
				inputStream.close();

			}
		}

		return buffer;

	}
}
