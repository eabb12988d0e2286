/*
 * Checks the requests the client sends, as the messaging server prints them, and what happens
 * after the connection is lost. printed waits for a log match and then clears the log, so each
 * later pattern only sees newer output.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.regex.Pattern;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

import jimm.Jimm;

public class ServerTest extends Harness {
	/** Waits until the stand-in printed a line matching the pattern, and clears what it printed. */
	static void printed(String regex) {
		until(regex, () -> Pattern.compile(regex).matcher(server).find());
		server.setLength(0);
	}

	static Object field(String name) throws Exception {
		// Reads a private static field of MainController by reflection.
		java.lang.reflect.Field f = MainController.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	/** Waits for an alert with the text. */
	static void alert(String text) {
		until(text, () -> Jimm.getDisplay().getCurrent() instanceof Alert
				&& ((Alert) Jimm.getDisplay().getCurrent()).getString().startsWith(text));
	}

	@Test
	public void lostServerShowsAnErrorAndLaterRequestsFailHandled() throws Exception {
		list("100005");
		try {
			lose();
		} finally {
			// The finally block reconnects to the real server and waits for the roster, so later
			// tests run connected whatever lose() did.
			TaskRunner.connect("localhost:" + port, OWN);
			printed("sent roster");
			until("the roster", () -> TaskRunner.isRunning() && contact("100005") != null);
		}
	}

	private void lose() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			// The socket accepts one client, reads one byte and closes, so the client loses its
			// connection right after connecting.
			new Thread(() -> {
				try (Socket c = s.accept()) {
					c.getInputStream().read();
				} catch (Exception e) {
				}
			}).start();
			TaskRunner.connect("localhost:" + s.getLocalPort(), OWN);
			alert("socket://localhost:" + s.getLocalPort());
		}
		assertFalse(TaskRunner.isRunning());
		// Each later request (menu row 19, row 8 with soft key 1, and a send) shows the socket
		// error over the contact list.
		OptionsForm m = menu("100006");
		Jimm.getDisplay().callSerially(() -> choose(m, 19));
		backToTheList();
		choose(menu("100005"), 8);
		command(1);
		backToTheList();
		TextBox b = editor("100005");
		b.setString("lost");
		command(b, cmd(b, "z0"));
		backToTheList();
		contact("100005").setBusy(false);
		try {
			// Run directly, a task with no connection throws a TaskException marked fatal.
			TaskRunner.run(new ChatTask("100005"));
			fail();
		} catch (TaskException e) {
			assertTrue(e.fatal);
		}
	}

	/** The error shows over the contact list, where its OK leads. */
	private static void backToTheList() throws Exception {
		alert("socket://");
		command(Jimm.getDisplay().getCurrent(), Alert.DISMISS_COMMAND);
		until("the list", Navigator.getActive()::isShowing);
	}

	@Test
	public void deleteIsFalseUnlessTheServerConfirms() {
		assertFalse(TaskRunner.deleteContact(new Contact("100099", "Nobody")));
		// DEL followed by ERR from the server makes deleteContact return false.
		printed("DEL .*target=100099\n.*ERR");
	}

	@Test
	public void requestsReachTheServerWithTheirFields() throws Exception {
		MainController.showTextBox(10001, contact("100006"), "L5", "j5");
		TextBox b = (TextBox) field("messageBox");
		until("the box", b::isShown);
		command(b, (Command) field("saveCommand"));
		// The save command sends MREQ with type 4 and then READ with n=5 for the same contact.
		printed("MREQ .*target=100006 type=4 .*\n.*\nREAD .*target=100006 n=5");
		new ContactAction(2, contact("100005")).run();
		printed("ACT .*target=100005 kind=2");
		choose(menu("100006"), 19);
		printed("FIND .*option=true query=\\[100006, , ");
		alert("1\n");
		ui(Navigator::goBack);
	}
}
