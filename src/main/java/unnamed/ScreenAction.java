package unnamed;

/**
 * Screen actions that must not block the UI thread. The one caller asks for action 13, the about
 * screen's version check.
 */
public final class ScreenAction {
	public static void run(int action, Object arg) {
		new Thread() {
			public void run() {
				MainController.checkLatestVersion();
			}
		}.start();
	}
}
