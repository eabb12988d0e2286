package jimm;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;
import unnamed.MainController;
import unnamed.Navigator;
import unnamed.Preferences;
import unnamed.ScreenManager;
import unnamed.TaskRunner;

/**
 * The MIDlet. The server ("host:port") comes from the JAD or manifest attribute Jimm-Server, the
 * own UIN from preference 254 (whose default is the attribute Jimm-UIN).
 */
public final class Jimm extends MIDlet {
	public static Jimm midlet;
	public static final String version = "0.5";
	public static String platform = System.getProperty("microedition.platform");
	private static Display display;
	private static Object current;
	public static boolean silent;

	public Jimm() {
		midlet = this;
	}

	protected void startApp() {
		if (display != null) {
			return;
		}
		display = Display.getDisplay(this);
		Preferences.load();
		new MainController();
		new Navigator();
		MainController.reloadAll();
		Navigator.goBack();
		final String server = getAppProperty("Jimm-Server");
		new Thread() {
			public void run() {
				TaskRunner.connect(server, Preferences.getString(254));
			}
		}.start();
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		TaskRunner.disconnect();
		Preferences.save();
	}

	/**
	 * A drawn screen goes on GameCanvas, a Displayable straight on the display.
	 */
	public static void setScreen(Object o) {
		// GameCanvas.setScreen reads the object set before, to know if the canvas already shows.
		if (o instanceof ScreenManager) {
			GameCanvas.setScreen((ScreenManager) o);
		} else if (o instanceof Displayable) {
			display.setCurrent((Displayable) o);
		}
		current = o;
	}

	public static Object getCurrent() {
		return current;
	}

	public static Display getDisplay() {
		return display;
	}

	public static void setDisplay(Displayable d) {
		display.setCurrent(d);
	}

	public static boolean hasTouch() {
		return GameCanvas.getInstance().hasPointerEvents();
	}

	/** A phone with under a megabyte of heap is limited. */
	public static boolean isLimited() {
		return Runtime.getRuntime().totalMemory() < 1048576L;
	}

	/** The silent mode (hotkey action 9): the error and status message alerts show without a sound type. */
	public static void setSilent(boolean on) {
		silent = on;
	}
}
