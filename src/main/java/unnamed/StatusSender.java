package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Sends a text with a flag (the editor's delete commands hand over the field's text).
 */
public class StatusSender extends Request {
	private boolean flag;

	private StatusSender(boolean b, String text) {
		super("STAT", text);
		flag = b;
	}

	void write(DataOutputStream out) throws IOException {
		super.write(out);
		out.writeBoolean(flag);
	}

	public static void send(boolean b, String text) {
		new StatusSender(b, text).submit();
	}
}
