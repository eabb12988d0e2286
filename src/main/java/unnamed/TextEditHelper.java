package unnamed;

import java.util.Vector;

public final class TextEditHelper {
	/**
	 * Lists the history of the contact whose editor is open (none before an editor was opened), to
	 * insert one message at the caret.
	 */
	public static void insertFromHistory(Object fieldOrBox, Object screen) {
		Contact c = MainController.editedContact;
		Vector v = c == null ? new Vector() : MessageHistory.getMessages(c.getId());
		InputHelper.showList(StringTable.get("b7"), v, fieldOrBox, screen);
	}
}
