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
			// If "register" is absent, indexOf gives -1 and the reply starts at index 7 of the raw
			// text instead of failing.
			int offX = reply.indexOf("register");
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
				// Limited mode always makes 9 reads. If the stream ends early, each -1 is appended
				// as char 0xFFFF.
				for (int i = 0; i < 9; i++) {
					ch = inputStream.read();
					buffer.append((char) ch);
				}
			} else {
				while ((ch = inputStream.read()) != -1) {
					buffer.append((char) ch);
				}
			}

		} catch (Exception ex) {
			// Read errors are only logged, so fetch returns whatever was buffered, possibly
			// nothing. Only close failures reach the caller.
			System.out.println("Error get http record:" + ex);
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
