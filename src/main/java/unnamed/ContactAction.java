package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * An action of the contact menu (kind 1, 2 or 3) sent for a contact.
 */
public class ContactAction extends Request {
	private int kind;

	public ContactAction(int kind, Contact c) {
		super("ACT", c.getId());
		this.kind = kind;
	}

	void write(DataOutputStream out) throws IOException {
		super.write(out);
		out.writeInt(kind);
	}

	public void run() {
		try {
			TaskRunner.run(this);
		} catch (TaskException e) {
			TaskException.handle(e);
		}
	}
}
