package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import jimm.Jimm;

/**
 * A search: the option, then the count of query fields and each field ("" for none). The
 * "FOUND" reply lists the matches (count, then UIN and nick each); the result is the count on the
 * first line and "UIN nick" on each next one, handed to ProgressScreen.finished.
 */
public class ContactRequest extends Request implements Runnable {
	private ProfileOptions options;
	private String[] query;

	public ContactRequest(ProfileOptions o, String[] query) {
		super("FIND", null);
		options = o;
		this.query = query;
	}

	void write(DataOutputStream out) throws IOException {
		super.write(out);
		out.writeBoolean(options.flag);
		out.writeInt(query.length);
		for (int i = 0; i < query.length; i++) {
			out.writeUTF(query[i] == null ? "" : query[i]);
		}
	}

	void read(String reply, DataInputStream in) throws IOException {
		StringBuffer b = new StringBuffer();
		int n = in.readInt();
		b.append(n);
		for (int i = 0; i < n; i++) {
			b.append('\n').append(in.readUTF());
			b.append(' ').append(in.readUTF());
		}
		result = b.toString();
		done = true;
		Jimm.getDisplay().callSerially(this);
	}

	public void run() {
		ProgressScreen.finished(this);
	}
}
