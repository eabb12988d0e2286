package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

/**
 * The program's log in the "log" store: one record per entry, a line written with writeUTF whose
 * fields are separated by tabs; the first field is the kind ("msg", "add" or "del").
 */
public final class HistoryLogger {
	public static void start() {
		Preferences.add("log", null);
	}

	/**
	 * A message: msg, id, direction, nick, timestamp, text.
	 */
	public static void write(String id, String text, byte dir, String nick, long ts) {
		append(new StringBuffer().append("msg\t").append(id).append('\t').append(dir).append('\t').append(nick).append('\t').append(ts).append('\t').append(text).toString());
	}

	/**
	 * A contact added: add, id, name.
	 */
	public static void add(String id, String name) {
		append(new StringBuffer().append("add\t").append(id).append('\t').append(name).toString());
	}

	/**
	 * A contact deleted: del, id.
	 */
	public static void log(String id) {
		append(new StringBuffer().append("del\t").append(id).toString());
	}

	private static void append(String line) {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try {
			new DataOutputStream(buf).writeUTF(line);
		} catch (Exception ex) {
		}
		Preferences.add("log", buf.toByteArray());
	}
}
