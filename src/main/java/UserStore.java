/*
 * Keeps userId as one ten-character record in the "WUser" record store. save upper-cases it,
 * left-pads it, replaces the store and adds the record. load reads record 1 and trims it back into
 * userId.
 */
import javax.microedition.rms.RecordStore;

public final class UserStore {

	public String userId = "";

	private RecordStore recordStore;

	public final void save() {
		String out = padText(userId.toUpperCase(), 10);
		byte buffer[] = out.getBytes();
		try {
			RecordStore.deleteRecordStore("WUser");
		} catch (Exception e) {
		}
		try {
			openStore();
			recordStore.addRecord(buffer, 0, buffer.length);
			recordStore.closeRecordStore();

		} catch (Exception e) {
			System.out.println("error store user record :" + e);
			try {
				recordStore.closeRecordStore();
			} catch (Exception e2) {
			}
		}

	}

	public final boolean load() {
		byte[] rms;
		try {
			openStore();
			if (recordStore.getNumRecords() == 0) {
				System.out.println("rms no record");
				recordStore.closeRecordStore();
				return false;
			}
			rms = recordStore.getRecord(1);
			// Only the first 10 characters count: a saved id "ann7" is stored as six spaces plus
			// "ANN7" and comes back as "ANN7".
			String id = new String(rms, 0, rms.length).substring(0, 10).trim();
			userId = id;

			recordStore.closeRecordStore();
			return true;
		} catch (Exception e) {
			System.out.println("Error get rms record:" + e);
			try {
				recordStore.closeRecordStore();
			} catch (Exception e2) {
			}
			return false;
		}

	}

	private void openStore() {
		try {
			recordStore = RecordStore.openRecordStore("WUser", true);
		} catch (Exception ex) {
			System.out.println("Error open user recordstore: " + ex);
		}
	}

	private String padText(String in, int length) {
		String out = in + "";
		// An id longer than length is stored whole, and load then keeps only its first 10
		// characters.
		if (out.length() > length) {
			System.out.println("Error Right, length is exist margin.");
		} else {
			int leftPadding = length - out.length();
			out = spaces(leftPadding) + out;
		}
		return out;
	}

	private String spaces(int length) {
		String spaces = "";
		for (int x = 0; x < length; x++) {
			spaces = spaces + " ";
		}
		return spaces;
	}

}
