package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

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

	public static void handle(TaskException e) {
		Alert alert = new Alert(null, e.getMessage(), null, AlertType.ERROR);
		alert.setTimeout(Alert.FOREVER);
		Jimm.setScreen((Object) alert);
	}
}
