import javax.microedition.rms.RecordStore;

/**
 * Game state kept as a single fixed-width record in the store "WMillionaire".
 */
public final class GameRecordStore {

	public int flag = 0;

	public int cash = 100000;

	public int bank = 10000;

	public int time = 10;

	public int lifeline = 0;

	public int level = 1;

	public int question = 21;

	public int hits = 0;

	public int walk = 0;

	public int lives = 0;

	public int bonus = 0;

	public int extra = 0;

	public int gold = 0;

	private RecordStore recordStore;

	/**
	 * Restores the same values as the field initialisers. flag is left unchanged.
	 */
	public final void reset() {
		cash = 100000;
		bank = 10000;
		time = 10;
		lifeline = 0;
		level = 1;
		question = 21;
		hits = 0;
		walk = 0;
		lives = 0;
		bonus = 0;
		extra = 0;
		gold = 0;
	}

	public final void deleteStore() {
		try {
			RecordStore.deleteRecordStore("WMillionaire");
		} catch (Exception e) {
		}
	}

	public final void save() {
		// The widths 9,7,2,1,2,2,3,1,3,3,3,3 make a 39-character record that load reads in the same
		// order. For example, cash 100000 becomes three spaces and "100000".
		String out = padNumber(cash, 9) + padNumber(bank, 7)
				+ padNumber(time, 2) + padNumber(lifeline, 1)
				+ padNumber(level, 2) + padNumber(question, 2)
				+ padNumber(hits, 3) + padNumber(walk, 1)
				+ padNumber(lives, 3) + padNumber(bonus, 3)
				+ padNumber(extra, 3) + padNumber(gold, 3);
		System.out.println("store rms record:[" + out + "]");
		byte buffer[] = out.getBytes();
		try {
			// Deleting the store first means the new store's only record gets ID 1, which load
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
			if (recordStore.getNumRecords() == 0) {
				System.out.println("rms no record");
				recordStore.closeRecordStore();
				return false;
			}
			rms = recordStore.getRecord(1);
			String line = new String(rms, 0, rms.length);
			int idx = 0;

			cash = Integer.parseInt(line.substring(idx, idx + 9).trim());
			idx += 9;
			bank = Integer.parseInt(line.substring(idx, idx + 7).trim());
			idx += 7;
			time = Integer.parseInt(line.substring(idx, idx + 2).trim());
			idx += 2;
			lifeline = Integer.parseInt(line.substring(idx, idx + 1).trim());
			idx += 1;
			level = Integer.parseInt(line.substring(idx, idx + 2).trim());
			idx += 2;
			question = Integer.parseInt(line.substring(idx, idx + 2).trim());
			idx += 2;
			hits = Integer.parseInt(line.substring(idx, idx + 3).trim());
			idx += 3;
			walk = Integer.parseInt(line.substring(idx, idx + 1).trim());
			idx += 1;
			lives = Integer.parseInt(line.substring(idx, idx + 3).trim());
			idx += 3;
			bonus = Integer.parseInt(line.substring(idx, idx + 3).trim());
			idx += 3;
			extra = Integer.parseInt(line.substring(idx, idx + 3).trim());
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
		// A value wider than its field is kept whole. That shifts every later field, so load then
		// parses wrong columns.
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
		String spaces = "";
		for (int x = 0; x < length; x++) {
			spaces = spaces + " ";
		}
		return spaces;
	}

	/**
	 * Open failures are only logged. The caller then uses recordStore as it was, and its own catch
	 * handles the result.
	 */
	private void openStore() {
		try {
			recordStore = RecordStore.openRecordStore("WMillionaire", true);
		} catch (Exception ex) {
			System.out.println("Error open rms recordstore: " + ex);
		}
	}
}
