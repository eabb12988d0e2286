package unnamed;

import java.util.Vector;

public final class TextEditHelper {
	/**
	 * Lists the history of the contact being edited, to insert one message at the caret.
	 */
	public static void insertFromHistory(Object fieldOrBox, Object screen) {
		String id = editedId();
		Vector v = id == null ? new Vector() : MessageHistory.getMessages(id);
		InputHelper.showList(StringTable.get("b7"), v, fieldOrBox, screen);
	}

	/**
	 * The editor keeps its contact busy while it is open (MainController.showEditor); when none is,
	 * the contact whose message was stored last.
	 */
	private static String editedId() {
		ContactSetting[] groups = Navigator.getSettings();
		for (int i = 0; groups != null && i < groups.length; i++) {
			Contact[] contacts = Navigator.getValues(groups[i].id);
			for (int j = 0; contacts != null && j < contacts.length; j++) {
				if (contacts[j] != null && contacts[j].isBusy()) {
					return contacts[j].getId();
				}
			}
		}
		return MessageHistory.lastId;
	}
}
