import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.io.StreamConnection;

/**
 * Holds one place record, filled either from a fixed-width HTTP reply or from a comma separated
 * string.
 */
public final class PlaceData {

	public int placeCount = 0;

	public int clothesLevel = 0;

	public int clothesPrice = 0;

	public int clothesSpirit = 0;

	public int moneySpent = 0;

	public int weather = 0;

	public int goldPrice = 0;

	public int soybeanPrice = 0;

	public int oilPrice = 0;

	public String fate = "";

	public int fateAmount = 0;

	public String title = "";

	public String message = "";

	// if true, only the first 146 characters of the response are read.
	public boolean limitedRead;

	public final String loadPlace(int currPos, String uri, String id) {
		try {

			StringBuffer sb = fetch(uri + "?currpos=" + String.valueOf(currPos).trim()
					+ "&uid=" + id.trim());
			String sr, out;
			sr = new String(sb);
			// The record starts after the 10-character marker. A reply without it is an error.
			int offX = sr.indexOf("ssttaarrtt");
			if (offX < 0) {
				throw new IOException("no place reply");
			}
			sr = sr.substring(offX + 10);
			// '#' pads the fields. It is turned into spaces so trim removes it.
			out = sr.replace('#', ' ');

			System.out.println("http:[" + out + "]");

			// Column layout: placeCount 0-2, clothesLevel 3-4, clothesPrice 5-9, clothesSpirit 10,
			// moneySpent 11-15, weather 16, goldPrice 17-19, soybeanPrice 20-22, oilPrice 23-25,
			// fate 26, fateAmount 27-35, title 36-85, message 86-135.
			// The reply needs 136 characters after the marker.
			placeCount = Integer.parseInt(out.substring(0, 3).trim());
			clothesLevel = Integer.parseInt(out.substring(3, 5).trim());
			clothesPrice = Integer.parseInt(out.substring(5, 10).trim());
			clothesSpirit = Integer.parseInt(out.substring(10, 11).trim());
			moneySpent = Integer.parseInt(out.substring(11, 16).trim());
			weather = Integer.parseInt(out.substring(16, 17).trim());
			goldPrice = Integer.parseInt(out.substring(17, 20).trim());
			soybeanPrice = Integer.parseInt(out.substring(20, 23).trim());
			oilPrice = Integer.parseInt(out.substring(23, 26).trim());
			fate = out.substring(26, 27).trim();
			fateAmount = Integer.parseInt(out.substring(27, 36).trim());
			title = out.substring(36, 86).trim();
			message = out.substring(86, 136).trim();

		} catch (IOException ex) {
			System.out.println("IO Error get http record:" + ex);
			return ("Place IO error:" + ex);
		} catch (Exception ex) {
			System.out.println("Error get http record:" + ex);
			return ("Place error:" + ex);
		}
		return "";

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
		InputStream inputStream = null;
		StringBuffer buffer = new StringBuffer();
		Connection connection = null;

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

			buffer.setLength(0);
			
			/*
			 * If failed to reading data from an InputConnection, an IOException
			 * should be thrown.
			 */
			if (limitedRead) {
				// read current place record for 146, up to the end of the stream
				int ch;
				for (int i = 0; i < 146 && (ch = inputStream.read()) != -1; i++) {
					buffer.append((char) ch);
				}
			} else {
				int ch;
				while ((ch = inputStream.read()) != -1) {
					buffer.append((char) ch);
				}
			}

		} finally {
			if (connection != null)
				connection.close();
			if (inputStream != null)
				inputStream.close();

		}

		return buffer;

	}

	/**
	 * Parses a comma separated place record.
	 */
	public final String parseRecord(String msg) {
		try {
			// placeCount is always set to 20 here, never parsed.
			placeCount = 20;
			// The field order is clothesLevel, clothesPrice, clothesSpirit, moneySpent, weather,
			// goldPrice, soybeanPrice, oilPrice, fate, fateAmount, title, message. If a comma is
			// missing, indexOf gives -1 and substring throws. message takes the rest, commas included.
			String sr = msg.substring(0, msg.indexOf(","));
			String sr2 = sr.trim();
			clothesLevel = Integer.parseInt(sr2);
			sr = msg.substring(msg.indexOf(",") + 1);
			sr2 = sr.substring(0, sr.indexOf(",")).trim();
			clothesPrice = Integer.parseInt(sr2);
			sr = sr.substring(sr.indexOf(",") + 1);
			sr2 = sr.substring(0, sr.indexOf(",")).trim();
			clothesSpirit = Integer.parseInt(sr2);
	
			sr = sr.substring(sr.indexOf(",") + 1);
			sr2 = sr.substring(0, sr.indexOf(",")).trim();
			moneySpent = Integer.parseInt(sr2);
			sr = sr.substring(sr.indexOf(",") + 1);
			sr2 = sr.substring(0, sr.indexOf(",")).trim();
			weather = Integer.parseInt(sr2);
	
			sr = sr.substring(sr.indexOf(",") + 1);
			sr2 = sr.substring(0, sr.indexOf(",")).trim();
			goldPrice = Integer.parseInt(sr2);
			sr = sr.substring(sr.indexOf(",") + 1);
			sr2 = sr.substring(0, sr.indexOf(",")).trim();
			soybeanPrice = Integer.parseInt(sr2);
			sr = sr.substring(sr.indexOf(",") + 1);
			sr2 = sr.substring(0, sr.indexOf(",")).trim();
			oilPrice = Integer.parseInt(sr2);
			sr = sr.substring(sr.indexOf(",") + 1);
			fate = sr.substring(0, sr.indexOf(",")).trim();
			sr = sr.substring(sr.indexOf(",") + 1);
			sr2 = sr.substring(0, sr.indexOf(",")).trim();
			fateAmount = Integer.parseInt(sr2);
			sr = sr.substring(sr.indexOf(",") + 1);
			title = sr.substring(0, sr.indexOf(",")).trim();
			sr = sr.substring(sr.indexOf(",") + 1);
			message = sr.trim();
	
			return "";
		} catch (Exception e) {
			System.out.println("get place record error:" + e);
			return ("Place error:" + e);
		}

	}

}
