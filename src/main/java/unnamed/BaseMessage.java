package unnamed;

/**
 * A message: who sends it, to which contact, its kind (1 text, 1000..1004 a status message
 * request), its time and its text.
 */
public class BaseMessage {
	public String from;
	public Contact to;
	public int kind;
	public long timestamp;
	public String text;
}
