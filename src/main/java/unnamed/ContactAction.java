package unnamed;

/**
 * An action of the contact menu (kind 1, 2 or 3) sent for a contact.
 */
public class ContactAction extends ReadTask {
	public ContactAction(int kind, Contact c) {
		super("ACT", c.getId(), kind);
	}

	public void run() {
		submit();
	}
}
