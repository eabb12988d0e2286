package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Tells the server about a contact, with a number.
 */
public class ReadTask extends Request {
	private int n;

	public ReadTask(Contact c, int n) {
		super("READ", c.getId());
		this.n = n;
	}

	void write(DataOutputStream out) throws IOException {
		super.write(out);
		out.writeInt(n);
	}
}
