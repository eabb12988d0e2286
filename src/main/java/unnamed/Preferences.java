package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import jimm.Jimm;

/**
 * Settings by slot id, each an Integer, Boolean or String, kept with the stored skin colours in
 * the one record of the "prefs" store. Ids without a stored value read 0, false and "".
 */
public final class Preferences {
	public static int textInputMode = TextField.ANY;
	private static Hashtable values;
	// colours[0] without a skin image, colours[1] with one; null while none are stored
	private static int[][] colors = new int[2][];

	private static void setDefaults() {
		values = new Hashtable();
		setInt(95, 7500);
		// hotkeys: action numbers of MainController.runContactAction
		setInt(122, 2);
		setInt(124, 3);
		setInt(82, 4);
		setInt(78, 12);
		setInt(77, 18);
		setInt(79, 10);
		setInt(80, 7);
		// the own UIN of the messages sent: the one the MIDlet is given
		setString(254, Jimm.midlet.getAppProperty("Jimm-UIN"));
		// the others (75, 107, 130, 137, 166, 171, 184, 187, nick 27) are 0, false and ""
	}

	/**
	 * Reads the store over the defaults; with nothing stored the defaults stay.
	 */
	public static void load() {
		setDefaults();
		colors = new int[2][];
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore("prefs", true);
			RecordEnumeration e = rs.enumerateRecords(null, null, false);
			if (e.hasNextElement()) {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(e.nextRecord()));
				int n = in.readInt();
				for (int i = 0; i < n; i++) {
					Integer id = new Integer(in.readInt());
					byte type = in.readByte();
					if (type == 0) {
						values.put(id, new Integer(in.readInt()));
					} else if (type == 1) {
						values.put(id, new Boolean(in.readBoolean()));
					} else {
						values.put(id, in.readUTF());
					}
				}
				for (int k = 0; k < 2; k++) {
					int len = in.readInt();
					if (len > 0) {
						colors[k] = new int[len];
						for (int i = 0; i < len; i++) {
							colors[k][i] = in.readInt();
						}
					}
				}
			}
			e.destroy();
		} catch (Exception ex) {
		}
		close(rs);
	}

	public static void save() {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(buf);
		try {
			out.writeInt(values.size());
			for (Enumeration keys = values.keys(); keys.hasMoreElements();) {
				Integer id = (Integer) keys.nextElement();
				Object v = values.get(id);
				out.writeInt(id.intValue());
				if (v instanceof Integer) {
					out.writeByte(0);
					out.writeInt(((Integer) v).intValue());
				} else if (v instanceof Boolean) {
					out.writeByte(1);
					out.writeBoolean(((Boolean) v).booleanValue());
				} else {
					out.writeByte(2);
					out.writeUTF((String) v);
				}
			}
			for (int k = 0; k < 2; k++) {
				if (colors[k] == null) {
					out.writeInt(0);
				} else {
					out.writeInt(colors[k].length);
					for (int i = 0; i < colors[k].length; i++) {
						out.writeInt(colors[k][i]);
					}
				}
			}
			RecordStore.deleteRecordStore("prefs");
		} catch (Exception ex) {
		}
		add("prefs", buf.toByteArray());
	}

	/**
	 * The defaults come back and are saved; stored colours are kept.
	 */
	public static void reset() {
		setDefaults();
		save();
	}

	/**
	 * Adds a record to the store, which is made when missing; with null data it is only made.
	 * One thread at a time opens, adds and closes, as the reader thread stores what arrives.
	 */
	static synchronized void add(String store, byte[] data) {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(store, true);
			if (data != null) {
				rs.addRecord(data, 0, data.length);
			}
		} catch (Exception ex) {
		}
		close(rs);
	}

	static void close(RecordStore rs) {
		if (rs != null) {
			try {
				rs.closeRecordStore();
			} catch (Exception ex) {
			}
		}
	}

	public static int getInt(int id) {
		Object v = values.get(new Integer(id));
		return v instanceof Integer ? ((Integer) v).intValue() : 0;
	}

	public static void setInt(int id, int value) {
		values.put(new Integer(id), new Integer(value));
	}

	public static boolean isEnabled(int id) {
		Object v = values.get(new Integer(id));
		return v instanceof Boolean ? ((Boolean) v).booleanValue() : false;
	}

	public static void setEnabled(int id, boolean value) {
		values.put(new Integer(id), new Boolean(value));
	}

	public static String getString(int id) {
		Object v = values.get(new Integer(id));
		return v instanceof String ? (String) v : "";
	}

	public static void setString(int id, String value) {
		values.put(new Integer(id), value == null ? "" : value);
	}

	/**
	 * Copies the stored colours for a skin (or for none) into the array; false when none are stored.
	 */
	public static boolean loadColors(int[] into, boolean skin) {
		int[] c = colors[skin ? 1 : 0];
		if (c == null) {
			return false;
		}
		System.arraycopy(c, 0, into, 0, Math.min(c.length, into.length));
		return true;
	}

	public static void saveColors(boolean skin) {
		int[] c = MainController.getSkinColors();
		int[] copy = new int[c.length];
		System.arraycopy(c, 0, copy, 0, c.length);
		colors[skin ? 1 : 0] = copy;
		save();
	}
}
