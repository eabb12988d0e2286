package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * Chat history of all contacts in the "hist" store, one record per message: contact id, text,
 * timestamp, name and time (writeUTF, writeUTF, writeLong, writeUTF, writeLong).
 */
public final class MessageHistory {
	public static void init() {
		Preferences.add("hist", null);
	}

	public static void store(Contact c, String text, long timestamp, String name, long time) {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(buf);
		try {
			out.writeUTF(c.getId());
			out.writeUTF(text == null ? "" : text);
			out.writeLong(timestamp);
			out.writeUTF(name == null ? "" : name);
			out.writeLong(time);
		} catch (Exception ex) {
		}
		Preferences.add("hist", buf.toByteArray());
	}

	/**
	 * True while unread messages of the contact wait.
	 */
	public static boolean hasMessages(Contact c) {
		return c != null && c.newMessage;
	}

	public static void clear(String id) {
		if (id != null) {
			scan(id, true);
		}
	}

	/**
	 * Clears the history of every contact: the one caller keeps none (except null), and every
	 * mode clears the same.
	 */
	public static void clearAll(String except, int mode) {
		scan(null, true);
	}

	/**
	 * The texts of the contact, oldest first.
	 */
	public static Vector getMessages(String id) {
		return scan(id, false);
	}

	// The texts of the records of id, or with delete deletes them; a null id deletes every record.
	private static Vector scan(String id, boolean delete) {
		Vector v = new Vector();
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore("hist", true);
			int next = rs.getNextRecordID();
			for (int r = 1; r < next; r++) {
				DataInputStream in = read(rs, r);
				if (in == null || id != null && !in.readUTF().equals(id)) {
					continue;
				}
				if (delete) {
					rs.deleteRecord(r);
				} else {
					v.addElement(in.readUTF());
				}
			}
		} catch (Exception ex) {
		}
		Preferences.close(rs);
		return v;
	}

	// null for a deleted record
	private static DataInputStream read(RecordStore rs, int r) {
		try {
			return new DataInputStream(new ByteArrayInputStream(rs.getRecord(r)));
		} catch (Exception ex) {
			return null;
		}
	}
}
