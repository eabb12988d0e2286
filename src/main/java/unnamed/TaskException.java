package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import jimm.Jimm;

/**
 * A request that could not be sent or was refused. fatal means the connection is lost.
 */
public class TaskException extends Exception {
	public boolean fatal;

	public TaskException(String detail, boolean fatal) {
		super(detail);
		this.fatal = fatal;
	}

	/**
	 * Shows the error once the display has taken what is set before it, and goes back to what
	 * shows then (the canvas over another alert): the host's alerts, queued one over another,
	 * would lead back to each other. A lost connection (fatal) first leads back to the contact
	 * list, and the error shows after what its caller sets too, so the list comes under it.
	 */
	public static void handle(final TaskException e) {
		final Alert alert = new Alert(null, e.getMessage(), null, Jimm.silent ? null : AlertType.ERROR);
		alert.setTimeout(Alert.FOREVER);
		final Display d = Jimm.getDisplay();
		d.callSerially(new Runnable() {
			boolean back = e.fatal;

			public void run() {
				if (back) {
					back = false;
					Navigator.goBack();
					d.callSerially(this);
					return;
				}
				Displayable next = d.getCurrent();
				if (next == null || next instanceof Alert) {
					next = GameCanvas.getInstance();
				}
				d.setCurrent(alert, next);
			}
		});
	}
}
