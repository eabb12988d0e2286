package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

import jimm.Jimm;

/**
 * Sends a message: to, from, kind, timestamp, text. Kinds 1000..1004 ask for the contact's
 * status message, which comes back as an "AWAY" reply with the text.
 */
public class TextChunk extends Request {
	private BaseMessage message;
	private long time;

	public TextChunk(BaseMessage m) {
		super("MSG", m.to.getId());
		message = m;
		time = System.currentTimeMillis();
	}

	/**
	 * When the chunk was made.
	 */
	public long getTime() {
		return time;
	}

	void write(DataOutputStream out) throws IOException {
		super.write(out);
		out.writeUTF(message.from == null ? "" : message.from);
		out.writeInt(message.kind);
		out.writeLong(message.timestamp);
		out.writeUTF(message.text == null ? "" : message.text);
	}

	void read(String reply, DataInputStream in) throws IOException {
		if (reply.equals("AWAY")) {
			String text = in.readUTF();
			Contact c = message.to;
			if (c.pending) {
				c.pending = false;
				MainController.setStatusText(true, c.name, StringTable.get("M5"), text);
				Alert alert = new Alert(StringTable.get("M5") + " " + c.name, text, null, Jimm.silent ? null : AlertType.INFO);
				alert.setTimeout(Alert.FOREVER);
				Jimm.setScreen((Object) alert);
			}
			result = text;
			done = true;
			return;
		}
		super.read(reply, in);
	}
}
