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

	public int placeId = 0;

	public int level = 0;

	public int rank = 0;

	public int round = 0;

	public int sum = 0;

	public int wins = 0;

	public int stage = 0;

	public int bonus = 0;

	public int lives = 0;

	public String name = "";

	public int points = 0;

	public String city = "";

	public String country = "";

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

			// Column layout: placeId 0-2, level 3-4, rank 5-9, round 10, sum 11-15, wins 16, stage
			// 17-19, bonus 20-22, lives 23-25, name 26, points 27-35, city 36-85, country 86-135.
			// The reply needs 136 characters after the marker.
			placeId = Integer.parseInt(out.substring(0, 3).trim());
			level = Integer.parseInt(out.substring(3, 5).trim());
			rank = Integer.parseInt(out.substring(5, 10).trim());
			round = Integer.parseInt(out.substring(10, 11).trim());
			sum = Integer.parseInt(out.substring(11, 16).trim());
			wins = Integer.parseInt(out.substring(16, 17).trim());
			stage = Integer.parseInt(out.substring(17, 20).trim());
			bonus = Integer.parseInt(out.substring(20, 23).trim());
			lives = Integer.parseInt(out.substring(23, 26).trim());
			name = out.substring(26, 27).trim();
			points = Integer.parseInt(out.substring(27, 36).trim());
			city = out.substring(36, 86).trim();
			country = out.substring(86, 136).trim();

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
			// placeId is always set to 20 here, never parsed.
			placeId = 20;
			// The field order is level, rank, round, sum, wins, stage, bonus, lives, name, points,
			// city, country. If a comma is missing, indexOf gives -1 and substring throws. country
			// takes the rest, commas included.
			String sr = msg.substring(0, msg.indexOf(","));
			String sr2 = sr.trim();
			level = Integer.parseInt(sr2);
			sr = msg.substring(msg.indexOf(",") + 1);
			sr2 = sr.substring(0, sr.indexOf(",")).trim();
			rank = Integer.parseInt(sr2);
			sr = sr.substring(sr.indexOf(",") + 1);
			sr2 = sr.substring(0, sr.indexOf(",")).trim();
			round = Integer.parseInt(sr2);
	
			sr = sr.substring(sr.indexOf(",") + 1);
			sr2 = sr.substring(0, sr.indexOf(",")).trim();
			sum = Integer.parseInt(sr2);
			sr = sr.substring(sr.indexOf(",") + 1);
			sr2 = sr.substring(0, sr.indexOf(",")).trim();
			wins = Integer.parseInt(sr2);
	
			sr = sr.substring(sr.indexOf(",") + 1);
			sr2 = sr.substring(0, sr.indexOf(",")).trim();
			stage = Integer.parseInt(sr2);
			sr = sr.substring(sr.indexOf(",") + 1);
			sr2 = sr.substring(0, sr.indexOf(",")).trim();
			bonus = Integer.parseInt(sr2);
			sr = sr.substring(sr.indexOf(",") + 1);
			sr2 = sr.substring(0, sr.indexOf(",")).trim();
			lives = Integer.parseInt(sr2);
			sr = sr.substring(sr.indexOf(",") + 1);
			name = sr.substring(0, sr.indexOf(",")).trim();
			sr = sr.substring(sr.indexOf(",") + 1);
			sr2 = sr.substring(0, sr.indexOf(",")).trim();
			points = Integer.parseInt(sr2);
			sr = sr.substring(sr.indexOf(",") + 1);
			city = sr.substring(0, sr.indexOf(",")).trim();
			sr = sr.substring(sr.indexOf(",") + 1);
			country = sr.trim();
	
			return "";
		} catch (Exception e) {
			System.out.println("get place record error:" + e);
			return ("Place error:" + e);
		}

	}

}
