package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import jimm.Jimm;

/**
 * Asks for a user's info: id and name. The "INFO" reply holds the slots that are set (count,
 * then slot and text each); they go to MainController.updateDataForm as 43 strings, on the
 * display's event thread after the screen that asked is built.
 */
public class InfoRequest extends Request implements Runnable {
	/**
	 * The keys of the categories that ProfileForm.parseCode numbers 0..59.
	 */
	public static String[] categoryKeys = {
		"a9", "b9", "c9", "d9", "e9", "f9", "g9", "h9", "i9", "j9",
		"k9", "l9", "m9", "n9", "o9", "p9", "q9", "r9", "s9", "t9",
		"u9", "v9", "w9", "x9", "y9", "z9", "A9", "B9", "C9", "D9",
		"E9", "F9", "G9", "H9", "I9", "J9", "K9", "L9", "M9", "N9",
		"O9", "P9", "Q9", "R9", "S9", "T9", "U9", "V9", "W9", "X9",
		"Y9", "Z9", "09", "19", "29", "39", "49", "59", "69", "79"
	};

	private String name;
	private String[] values;

	public InfoRequest(String id, String name) {
		super("INFO", id);
		this.name = name;
	}

	void write(DataOutputStream out) throws IOException {
		super.write(out);
		out.writeUTF(name == null ? "" : name);
	}

	void read(String reply, DataInputStream in) throws IOException {
		if (reply.equals("INFO")) {
			String[] v = new String[43];
			int n = in.readInt();
			for (int i = 0; i < n; i++) {
				int slot = in.readInt();
				String s = in.readUTF();
				if (slot >= 0 && slot < v.length) {
					v[slot] = s;
				}
			}
			values = v;
			Jimm.getDisplay().callSerially(this);
		}
		super.read(reply, in);
	}

	public void run() {
		MainController.updateDataForm(values);
		Object o = Jimm.getCurrent();
		if (o instanceof ScreenManager) {
			((ScreenManager) o).repaint();
		}
	}
}
