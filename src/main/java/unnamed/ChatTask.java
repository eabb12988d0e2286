package unnamed;

/**
 * The rename form's request for a contact id; the server acknowledges it.
 */
public class ChatTask extends Request {
	public ChatTask(String id) {
		super("CHAT", id);
	}
}
