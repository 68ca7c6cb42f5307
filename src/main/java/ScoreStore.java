import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The player's record and the top five scores, kept together in the first record of a RecordStore
 * so that they last from one start of the game to the next: loaded when the store is built,
 * written by save().
 */
public final class ScoreStore {
	private static final String STORE_NAME = "scores";

	/** the stored "name::phone::" line, null when nothing is stored */
	String record;

	/** highest first; 0 marks a free place */
	int[] topScores = new int[5];

	String[] names = { "", "", "", "", "" };

	ScoreStore() {
		try {
			RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
			if (store.getNumRecords() > 0) {
				// The store holds at most one record, and its id is 1. It is read in the order
				// save writes it: the record string, then five name and score pairs.
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
				record = in.readUTF();
				// writeUTF cannot take null, so save writes "" for no record and it is turned back
				// into null here.
				if (record.length() == 0) {
					record = null;
				}
				for (int i = 0; i < topScores.length; i++) {
					names[i] = in.readUTF();
					topScores[i] = in.readInt();
				}
			}
			store.closeRecordStore();
		} catch (Exception e) {
			System.out.println("score load error....");
		}
	}

	/**
	 * Puts the score in its place among the top five, moving the lower ones down; a score that is
	 * not above any of the five leaves the table as it is.
	 */
	final void addScore(String name, int score) {
		for (int i = 0; i < topScores.length; i++) {
			// The test is strictly greater, so a tie goes below the equal score and a score of 0
			// never enters.
			if (score > topScores[i]) {
				// Shifting from the bottom up drops the fifth entry.
				for (int j = topScores.length - 1; j > i; j--) {
					topScores[j] = topScores[j - 1];
					names[j] = names[j - 1];
				}
				topScores[i] = score;
				names[i] = name;
				return;
			}
		}
	}

	final void save() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeUTF(record == null ? "" : record);
			for (int i = 0; i < topScores.length; i++) {
				out.writeUTF(names[i]);
				out.writeInt(topScores[i]);
			}
			byte[] data = bytes.toByteArray();

			RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
			// The first save adds record 1; later saves overwrite it.
			if (store.getNumRecords() == 0) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(1, data, 0, data.length);
			}
			store.closeRecordStore();
		} catch (Exception e) {
			System.out.println("score save error....");
		}
	}
}
