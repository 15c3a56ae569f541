/*
 * Holds the player's game state in public int fields and keeps it as one fixed-width text record
 * in the "WMillionaire" record store. save pads each field with leading spaces, replaces the store
 * and adds the record. load opens the store, reads record 1 and parses the same widths back in the
 * same order. reset restores the starting values between games, and deleteStore drops the saved
 * record.
 */
import javax.microedition.rms.RecordStore;

public final class GameRecordStore {

	public int finalScore = 0;

	public int points = 100000;

	public int bank = 10000;

	public int spirit = 10;

	public int lifeline = 0;

	public int level = 1;

	public int age = 21;

	public int hits = 0;

	public int walk = 0;

	public int clothesBought = 0;

	public int soybean = 0;

	public int oil = 0;

	public int gold = 0;

	private RecordStore recordStore;

	/**
	 * Restores the same values as the field initialisers. finalScore is left unchanged.
	 */
	public final void reset() {
		points = 100000;
		bank = 10000;
		spirit = 10;
		lifeline = 0;
		level = 1;
		age = 21;
		hits = 0;
		walk = 0;
		clothesBought = 0;
		soybean = 0;
		oil = 0;
		gold = 0;
	}

	public final void deleteStore() {
		try {
			// Errors, such as the store not existing, are ignored.
			RecordStore.deleteRecordStore("WMillionaire");
		} catch (Exception e) {
		}
	}

	public final void save() {
		// The widths 9,7,2,1,2,2,3,1,3,3,3,3 make a 39-character record that load reads in the same
		// order. For example, points 100000 becomes three spaces and "100000".
		String out = padNumber(points, 9) + padNumber(bank, 7)
				+ padNumber(spirit, 2) + padNumber(lifeline, 1)
				+ padNumber(level, 2) + padNumber(age, 2)
				+ padNumber(hits, 3) + padNumber(walk, 1)
				+ padNumber(clothesBought, 3) + padNumber(soybean, 3)
				+ padNumber(oil, 3) + padNumber(gold, 3);
		System.out.println("store rms record:[" + out + "]");
		byte buffer[] = out.getBytes();
		try {
			// The store is rebuilt on every save so the single record lands at id 1, which load
			// reads.
			RecordStore.deleteRecordStore("WMillionaire");
		} catch (Exception e) {
		}
		try {
			openStore();
			recordStore.addRecord(buffer, 0, buffer.length);
			recordStore.closeRecordStore();

		} catch (Exception e) {
			System.out.println("error store rms record :" + e);
			try {
				recordStore.closeRecordStore();
			} catch (Exception e2) {
			}

		}

	}

	public final boolean load() {
		byte[] rms;
		int len = 0;
		try {
			openStore();
			// An empty store returns false and leaves every field unchanged.
			if (recordStore.getNumRecords() == 0) {
				System.out.println("rms no record");
				recordStore.closeRecordStore();
				return false;
			}
			rms = recordStore.getRecord(1);
			String line = new String(rms, 0, rms.length);
			int idx = 0;

			// Each field is assigned as soon as it parses, so a failure part way, such as a
			// non-number, returns false with the earlier fields already overwritten.
			points = Integer.parseInt(line.substring(idx, idx + 9).trim());
			idx += 9;
			bank = Integer.parseInt(line.substring(idx, idx + 7).trim());
			idx += 7;
			spirit = Integer.parseInt(line.substring(idx, idx + 2).trim());
			idx += 2;
			lifeline = Integer.parseInt(line.substring(idx, idx + 1).trim());
			idx += 1;
			level = Integer.parseInt(line.substring(idx, idx + 2).trim());
			idx += 2;
			age = Integer.parseInt(line.substring(idx, idx + 2).trim());
			idx += 2;
			hits = Integer.parseInt(line.substring(idx, idx + 3).trim());
			idx += 3;
			walk = Integer.parseInt(line.substring(idx, idx + 1).trim());
			idx += 1;
			clothesBought = Integer.parseInt(line.substring(idx, idx + 3).trim());
			idx += 3;
			soybean = Integer.parseInt(line.substring(idx, idx + 3).trim());
			idx += 3;
			oil = Integer.parseInt(line.substring(idx, idx + 3).trim());
			idx += 3;
			gold = Integer.parseInt(line.substring(idx, idx + 3).trim());

			recordStore.closeRecordStore();

			return true;
		} catch (Exception e) {
			System.out.println("Error get rms record:" + e + "[" + len + "]");
			try {
				recordStore.closeRecordStore();
			} catch (Exception e2) {
			}
			return false;
		}

	}

	private String padNumber(int in, int length) {
		String out = in + "";
		// A number wider than length is returned unpadded, so the record grows and later fields
		// sit right of the offsets load reads; 1234567890 at width 9 keeps all ten digits.
		if (out.length() > length) {
			System.out.println("Error Right, length is exist margin.");
		} else {
			int leftPadding = length - out.length();
			out = spaces(leftPadding) + out;
		}
		return out;
	}

	/**
	 * Make left space for format
	 */
	private String spaces(int length) {
		// Appends length spaces one at a time; zero or a negative length adds no padding.
		String spaces = "";
		for (int x = 0; x < length; x++) {
			spaces = spaces + " ";
		}
		return spaces;
	}

	private void openStore() {
		try {
			// true creates the store when it is missing; on failure recordStore keeps its previous
			// value, and the caller's next call on it throws into that caller's catch.
			recordStore = RecordStore.openRecordStore("WMillionaire", true);
		} catch (Exception ex) {
			System.out.println("Error open rms recordstore: " + ex);
		}
	}
}
