package unnamed;

import java.util.Vector;

public final class TextEditHelper {
	/**
	 * Lists the history of the contact being edited (the editor keeps it busy while it is open), to
	 * insert one message at the caret.
	 */
	public static void insertFromHistory(Object fieldOrBox, Object screen) {
		Vector v = new Vector();
		Vector all = Navigator.getGroupContacts(3);
		for (int i = 0; i < all.size(); i++) {
			Contact c = (Contact) ((GroupEntry) all.elementAt(i)).target;
			if (c.isBusy()) {
				v = MessageHistory.getMessages(c.getId());
			}
		}
		InputHelper.showList(StringTable.get("b7"), v, fieldOrBox, screen);
	}
}
