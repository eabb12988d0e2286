package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A request for a target with one number: READ tells the server about a contact; the other
 * constructor serves ContactAction (ACT) and RequestSender (SEND).
 */
public class ReadTask extends Request {
	private int n;

	public ReadTask(Contact c, int n) {
		this("READ", c.getId(), n);
	}

	ReadTask(String type, String target, int n) {
		super(type, target);
		this.n = n;
	}

	void write(DataOutputStream out) throws IOException {
		super.write(out);
		out.writeInt(n);
	}
}
