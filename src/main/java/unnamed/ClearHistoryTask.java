package unnamed;

/**
 * Clears the screen history: whatever is open is left and the contact list, the main screen, is
 * shown again.
 */
public final class ClearHistoryTask {
	public static void execute() {
		Navigator.goBack();
	}
}
