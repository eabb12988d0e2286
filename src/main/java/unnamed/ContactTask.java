package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Toggles a privacy list for a contact: row 2 visible, 3 invisible, 14 ignore. The new value is
 * set on the contact once the server acknowledges it.
 */
public class ContactTask extends Request {
	private int row;
	private int value;
	private Contact contact;

	public ContactTask(int row, Contact c) {
		super("PRIV", c.getId());
		this.row = row;
		this.contact = c;
		int old;
		if (row == 2) {
			old = c.getVisibleFlag();
		} else if (row == 3) {
			old = c.getInvisibleFlag();
		} else {
			old = c.getIgnoreFlag();
		}
		value = old == 0 ? 1 : 0;
	}

	void write(DataOutputStream out) throws IOException {
		super.write(out);
		out.writeInt(row);
		out.writeInt(value);
	}

	void read(String reply, DataInputStream in) throws IOException {
		contact.setPrivacy(row, value);
		Navigator.refreshAll();
		super.read(reply, in);
	}
}
