/*
 * Keeps the single socket to the server, shared through static fields by caller threads and one
 * reader thread. connect opens it, sends LOGIN with id 0 and starts the reader; run frames a
 * request through send and parks it in pending under its id until the reader hands the reply to
 * reply, which fills the Request and wakes any waitFor. Packets with id 0 go to received, which
 * rebuilds the roster or stores a message. disconnect nulls the shared streams; a reader whose
 * stream is no longer in ends quietly, and otherwise fails every pending request and reports a
 * fatal error.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * The one connection to the messaging server. Each packet is writeInt(length) and then the body:
 * writeUTF(type), writeInt(id) and the fields. Replies carry the id of their request; id 0 is
 * the server's own (the roster at login, an incoming message).
 */
public final class TaskRunner implements Runnable {
	private static StreamConnection connection;
	private static DataInputStream in;
	private static DataOutputStream out;
	private static volatile boolean running;
	private static String address = "socket://";
	/**
	 * Keyed by Integer id; an entry leaves through reply, a failed send, or clear when the reader
	 * dies.
	 */
	private static Hashtable pending = new Hashtable();

	/**
	 * The stream this reader was started on, kept so that a reader outliving its connection can
	 * tell it was replaced.
	 */
	private DataInputStream input;

	private TaskRunner(DataInputStream input) {
		this.input = input;
	}

	public static void connect(String server, String uin) {
		if (server == null || server.length() == 0) {
			return;
		}
		// Closing the old streams first makes the old reader's readInt fail, and since its input
		// is then no longer in, it returns without reporting.
		disconnect();
		address = "socket://" + server;
		try {
			connection = (StreamConnection) Connector.open(address);
			in = connection.openDataInputStream();
			out = connection.openDataOutputStream();
			running = true;
			send("LOGIN", 0, uin == null ? "" : uin, null);
		} catch (IOException e) {
			disconnect();
			TaskException.handle(new TaskException(address + " " + e.toString(), true));
			return;
		}
		// The reader starts only after LOGIN was written; it captures in now, so a later connect
		// leaves this thread with a stale input.
		new Thread(new TaskRunner(in)).start();
	}

	public static boolean isRunning() {
		return running;
	}

	/**
	 * A request that cannot be sent is done, with the error as its result, so that a progress
	 * screen shown for it closes at once.
	 */
	public static void run(Request r) throws TaskException {
		// Used when nothing is running: the message is then only the address.
		TaskException error = new TaskException(address, true);
		if (running) {
			// Registered before sending, so a reply the reader gets before send returns still
			// finds its request.
			pending.put(new Integer(r.id), r);
			try {
				send(r.type, r.id, null, r);
				return;
			} catch (IOException e) {
				pending.remove(new Integer(r.id));
				disconnect();
				error = new TaskException(e.toString(), true);
			}
		}
		r.result = error.getMessage();
		r.done = true;
		throw error;
	}

	/**
	 * Deletes the contact on the server and waits up to ten seconds for the confirmation.
	 */
	public static boolean deleteContact(Contact c) {
		Request r = new Request("DEL", c.getId()) {
		};
		boolean ok = false;
		try {
			run(r);
			// Needs the request done within 10 s and a non-null result; an ERR reply leaves result
			// null, so ok is false.
			ok = waitFor(r, 10000) && r.result != null;
		} catch (TaskException e) {
			Navigator.goBack();
			TaskException.handle(e);
			return false;
		}
		if (ok) {
			Navigator.removeContact(c);
		}
		Navigator.goBack();
		// Not done means the wait timed out or the connection dropped; a non-fatal error naming
		// type and target is shown after the list is restored.
		if (!r.done) {
			TaskException.handle(new TaskException(r.type + " " + r.target, false));
		}
		return ok;
	}

	public static void rename(Contact c) {
		// Taken now as a final local, so the name written is the one at submit time.
		final String name = c.name;
		new Request("REN", c.getId()) {
			void write(DataOutputStream out) throws IOException {
				super.write(out);
				out.writeUTF(name);
			}
		}.submit();
	}

	/**
	 * Loops because a wake can come early; left is recomputed each time, so a 10000 ms wait woken
	 * at 3000 ms waits 7000 more. It also ends when running turns false.
	 */
	private static boolean waitFor(Request r, long ms) {
		long end = System.currentTimeMillis() + ms;
		synchronized (r) {
			while (!r.done && running) {
				long left = end - System.currentTimeMillis();
				if (left <= 0) {
					break;
				}
				try {
					r.wait(left);
				} catch (InterruptedException e) {
					break;
				}
			}
		}
		return r.done;
	}

	private static void send(String type, int id, String text, Request r) throws IOException {
		// The body is built in memory first so its length can be written ahead of it; DEL with id
		// 7 and no fields is 2+3+4 = 9 bytes.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream body = new DataOutputStream(bytes);
		body.writeUTF(type);
		body.writeInt(id);
		if (text != null) {
			body.writeUTF(text);
		}
		if (r != null) {
			r.write(body);
		}
		body.flush();
		// A local copy, so a concurrent disconnect nulling out cannot slip between the null check
		// and the writes.
		DataOutputStream o = out;
		if (o == null) {
			throw new IOException(address);
		}
		// Locking the stream keeps length and body of one packet from interleaving with another
		// thread's.
		synchronized (o) {
			o.writeInt(bytes.size());
			o.write(bytes.toByteArray());
			o.flush();
		}
	}

	public static synchronized void disconnect() {
		running = false;
		// Each close has its own try, so one failure does not leave the other resources open.
		try {
			if (in != null) {
				in.close();
			}
		} catch (IOException e) {
		}
		try {
			if (out != null) {
				out.close();
			}
		} catch (IOException e) {
		}
		try {
			if (connection != null) {
				connection.close();
			}
		} catch (IOException e) {
		}
		in = null;
		out = null;
		connection = null;
	}

	/**
	 * The reader thread: it takes replies until the connection goes away.
	 */
	public void run() {
		try {
			while (true) {
				// The length comes first; readFully blocks until the whole body is in.
				byte[] packet = new byte[input.readInt()];
				input.readFully(packet);
				try {
					DataInputStream p = new DataInputStream(new ByteArrayInputStream(packet));
					String type = p.readUTF();
					int id = p.readInt();
					if (id == 0) {
						received(type, p);
					} else {
						reply((Request) pending.remove(new Integer(id)), type, p);
					}
				} catch (Exception e) {
					// a broken reply does not end the connection
					e.printStackTrace();
				}
			}
		} catch (IOException e) {
			if (input != in) {
				// closed by disconnect() or replaced by a new connection
				return;
			}
			disconnect();
			// running is already false, so each waiter leaves waitFor and sees its request not
			// done.
			for (Enumeration en = pending.elements(); en.hasMoreElements();) {
				Object r = en.nextElement();
				synchronized (r) {
					r.notifyAll();
				}
			}
			pending.clear();
			TaskException.handle(new TaskException(address + " " + e.toString(), true));
		}
	}

	private static void reply(Request r, String type, DataInputStream p) throws IOException {
		// No pending request has this id.
		if (r == null) {
			return;
		}
		if (type.equals("ERR")) {
			r.result = null;
			// done is set here because an ERR reply never reaches the request's read.
			r.done = true;
			TaskException.handle(new TaskException(p.readUTF(), false));
		} else {
			r.read(type, p);
		}
		synchronized (r) {
			r.notifyAll();
		}
	}

	private static void received(String type, DataInputStream p) throws IOException {
		if (type.equals("ROSTER")) {
			Navigator.clearRoster();
			// Roster layout: group count, then id and name per group; contact count, then per
			// contact uin, name, group, flags, clientId, three privacy values, and three counted
			// lists of slot and number, slot and string, slot and length-prefixed bytes. The reads
			// must follow the server's write order.
			int n = p.readInt();
			for (int i = 0; i < n; i++) {
				int gid = p.readInt();
				Navigator.addGroup(gid, p.readUTF());
			}
			n = p.readInt();
			for (int i = 0; i < n; i++) {
				String uin = p.readUTF();
				Contact c = new Contact(uin, p.readUTF());
				c.group = p.readInt();
				c.flags = p.readInt();
				c.clientId = p.readInt();
				c.setPrivacy(2, p.readInt());
				c.setPrivacy(3, p.readInt());
				c.setPrivacy(14, p.readInt());
				int k = p.readInt();
				for (int j = 0; j < k; j++) {
					int slot = p.readInt();
					c.setNumber(slot, p.readInt());
				}
				k = p.readInt();
				for (int j = 0; j < k; j++) {
					int slot = p.readInt();
					c.setString(slot, p.readUTF());
				}
				k = p.readInt();
				for (int j = 0; j < k; j++) {
					int slot = p.readInt();
					byte[] b = new byte[p.readInt()];
					p.readFully(b);
					c.setRaw(slot, b);
				}
				Navigator.addContact(c);
			}
			Navigator.refreshAll();
		} else if (type.equals("MSG")) {
			String from = p.readUTF();
			p.readInt();
			long timestamp = p.readLong();
			String text = p.readUTF();
			Contact c = Navigator.getContact(from);
			// A message from a uin not in the roster is dropped.
			if (c != null) {
				c.newMessage = true;
				MessageHistory.store(c, text, timestamp, c.name, System.currentTimeMillis());
				Navigator.refreshAll();
			}
		}
	}
}
