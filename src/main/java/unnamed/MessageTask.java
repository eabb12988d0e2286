/*
 * Sends a MessageRequest under "MREQ" with its id; after the base Request's fields come its type,
 * flag and text, in that order.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Sends a MessageRequest: id, type, flag, text.
 */
public class MessageTask extends Request {
	private MessageRequest request;

	public MessageTask(MessageRequest r) {
		super("MREQ", r.id);
		request = r;
	}

	void write(DataOutputStream out) throws IOException {
		super.write(out);
		out.writeInt(request.type);
		out.writeBoolean(request.flag);
		out.writeUTF(request.text);
	}
}
