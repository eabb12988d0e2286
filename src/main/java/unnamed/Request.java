package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A request to the messaging server. TaskRunner frames it as writeUTF(type), writeInt(id), then
 * write() adds the fields, the target first. The reply with the same id comes back to read().
 */
public abstract class Request {
	private static int lastId;

	public boolean done;
	public String result;
	int id;
	String type;
	String target;

	Request(String type, String target) {
		this.type = type;
		this.target = target;
		synchronized (Request.class) {
			this.id = ++lastId;
		}
	}

	/**
	 * Sends the request; an error that stops it is shown.
	 */
	void submit() {
		try {
			TaskRunner.run(this);
		} catch (TaskException e) {
			TaskException.handle(e);
		}
	}

	void write(DataOutputStream out) throws IOException {
		out.writeUTF(target == null ? "" : target);
	}

	/**
	 * A plain acknowledgement: the reply type becomes the result.
	 */
	void read(String reply, DataInputStream in) throws IOException {
		result = reply;
		done = true;
	}
}
