package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Sends a contact's string with a number.
 */
public class RequestSender extends Request {
	private int n;

	private RequestSender(String s, int n) {
		super("SEND", s);
		this.n = n;
	}

	void write(DataOutputStream out) throws IOException {
		super.write(out);
		out.writeInt(n);
	}

	public static void send(String s, int n) {
		try {
			TaskRunner.run(new RequestSender(s, n));
		} catch (TaskException e) {
			TaskException.handle(e);
		}
	}
}
