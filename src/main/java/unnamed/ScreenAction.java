package unnamed;

/**
 * Screen actions that must not block the UI thread. Action 13 is the about screen's version
 * check.
 */
public final class ScreenAction {
	public static void run(int action, Object arg) {
		if (action == 13) {
			new Thread() {
				public void run() {
					MainController.checkLatestVersion();
				}
			}.start();
		}
	}
}
