package unnamed;

/**
 * A message from the own UIN to a contact.
 */
public class OutgoingMessage extends BaseMessage {
	public OutgoingMessage(String fromUin, Contact to, int kind, long timestamp, String text) {
		this.from = fromUin;
		this.to = to;
		this.kind = kind;
		this.timestamp = timestamp;
		this.text = text;
	}
}
