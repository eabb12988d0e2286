package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Sends a MessageRequest: id, type, flag, text. A missing request sends type 0.
 */
public class MessageTask extends Request {
	private MessageRequest request;

	public MessageTask(MessageRequest r) {
		super("MREQ", r == null ? null : r.id);
		request = r;
	}

	void write(DataOutputStream out) throws IOException {
		super.write(out);
		if (request == null) {
			out.writeInt(0);
			out.writeBoolean(false);
			out.writeUTF("");
			return;
		}
		out.writeInt(request.type);
		out.writeBoolean(request.flag);
		out.writeUTF(request.text == null ? "" : request.text);
	}
}
