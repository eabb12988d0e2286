package unnamed;

/**
 * The text box's request for a contact: type 4 or 5, the id, a flag and the text. MessageTask
 * sends it.
 */
public class MessageRequest {
	int type;
	String id;
	boolean flag;
	String text;

	public MessageRequest(int type, String id, boolean b, String text) {
		this.type = type;
		this.id = id;
		this.flag = b;
		this.text = text;
	}
}
