package unnamed;

/**
 * Sends a contact's string with a number.
 */
public class RequestSender {
	public static void send(String s, int n) {
		new ReadTask("SEND", s, n).submit();
	}
}
