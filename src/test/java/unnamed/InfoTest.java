/*
 * Tests the OptionsForm pages that MainController builds: contact info fetched from the server,
 * connection details, own profile, the about page with its version check, link lists, alert and
 * group-choice forms, and the clipboard helpers. Pages are read through text(), which takes row
 * 0's value on the display's thread. Commands are fired as the drawn soft-key menu hands them on.
 * Most tests end with back(), so the next one starts from the contact list.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.MainController.*;

import java.io.*;
import java.lang.reflect.Field;

import javax.microedition.lcdui.*;

import org.junit.Test;

import jimm.Jimm;

public class InfoTest extends Harness {
	/** The shown form's text, read on the display's thread, so that a reply is not read half built. */
	static String text() {
		String[] t = { null };
		ui(() -> t[0] = ((OptionsForm) screen()).getValueText(0, false));
		return t[0];
	}

	/** The drawn screen's command with the label, as its menu hands it on. */
	static void cmd(String label) {
		// The commands are copied to an array first, and every command with the label is fired; if
		// none matches, nothing happens.
		for (Object c : screen().getCommands().toArray())
			if (((Command) c).getLabel().equals(label))
				screen().getCommandListener().commandAction((Command) c, GameCanvas.getInstance());
	}

	static void back() {
		cmd("u0");
		until("the list", Navigator.getActive()::isShowing);
	}

	@Test
	public void userInfoAsksShowsTheAnswerCopiesSendsAndGoesBack() {
		OptionsForm menu = menu("100002");
		// choose and the read form a single display-thread task, so no other display task runs
		// between them, and the form still shows e8 before the reply.
		ui(() -> {
			choose(menu, 12);
			assertEquals("e8", text());
		});
		served("INFO id=");
		until("the answer", () -> text().contains("O4: Alice"));
		String t = text();
		assertTrue(t, t.startsWith("k4\nn7: 100002\n") && t.endsWith("\nm9: hiking\nJ6: "));
		assertFalse(t, t.contains("X3") || t.contains("H3") || t.contains("l8"));
		cmd("j2");
		// j2 copies the page to the clipboard with the UIN in brackets as a title.
		assertEquals("[100002]\n" + t, getTextContent(false));
		// q7 sends a REN request and 55 a request naming Alice, after which the answer is shown
		// again.
		cmd("q7");
		served("REN id=");
		cmd("55");
		served("target=100002 name=\"Alice\"");
		until("the answer again", () -> text().contains("O4: Alice"));
		back();
		choose(menu("100004"), 12);
		until("a short last name", () -> text().contains("l1: Li"));
		back();
	}

	@Test
	public void hotkeyAndNoConnectionShowNameAndUin() throws Exception {
		// Clearing TaskRunner.running makes the client act as if it had no connection. The finally
		// block sets it back so that later tests are connected.
		Field running = TaskRunner.class.getDeclaredField("running");
		running.setAccessible(true);
		list("100002");
		running.set(null, false);
		try {
			key(-26);
		} finally {
			running.set(null, true);
		}
		// With no connection, key -26 shows only the name and UIN.
		assertEquals("k4\nn7: 100002\nO4: Alice", text());
		back();
	}

	@Test
	public void ownInfoAndEditOpenTheProfileAndReturn() {
		choose(menu(OWN), 12);
		until("the answer", () -> text().contains("X3\nh9: reading"));
		ScreenManager info = screen();
		for (String c : new String[] { "R2", "C1" }) {
			cmd(c);
			ProfileForm p = (ProfileForm) Jimm.getCurrent();
			until("the profile", p::isShown);
			// R2 fills the profile from the own info; C1 opens it with empty new-name, phone and
			// address fields.
			if (c.equals("R2"))
				assertEquals("1 8 chess 0", p.choiceGender.getSelectedIndex() + " " + p.choice1.getSelectedIndex() + " "
						+ p.tag2Field.getString() + " " + p.choice3.getSelectedIndex());
			else
				assertEquals("", p.newNameField.getString() + p.newPhoneField.getString() + p.newAddressField.getString());
			p.commandAction(backCommand, p);
			until("the info", info::isShowing);
		}
		back();
	}

	@Test
	public void connectionDetailsOnlyWhenPresent() {
		choose(menu("100002"), 11);
		String t = text();
		// 100002 has the full block with addresses and port. 100003 has only version, time and the
		// first DC row, and 55 leaves that page unchanged.
		assertTrue(t, t.matches("(?s)x2\nS3: v4 0.5\nf4: \\d\\d\\.11\\.2023 \\d\\d:\\d\\d\nh4: 01:00:00\ne4: [^\n]+\n"
				+ "DC Information\n[^:]+: 9\nInt IP: 192.0.2.20\nExt IP: 198.51.100.20\nPort: 5190"));
		choose(menu("100003"), 11);
		assertTrue(text(), text().matches("x2\nS3: v8 null\ng4: 00:10:00\nDC Information\n[^:]+: 8"));
		cmd("55");
		assertTrue(text(), text().matches("x2\nS3: v8 null\ng4: 00:10:00\nDC Information\n[^:]+: 8"));
		back();
	}

	@Test
	public void aboutShowsVersionChecksAndCancels() {
		ui(MainController::showAbout);
		assertTrue(text(), text().matches("(?s) K0\nB4: \n" + Jimm.version + ", " + Jimm.platform + ".*q3: \\d+kb\ni7: \\d+kb.*"));
		command(1);
		served("update: GET http://updates.example/lastversion.html");
		until("the version", () -> text().contains("a4: \n0.6 beta"));
		String port = System.getProperty("http.proxyPort");
		// With the proxy pointed at port 1, the same check ends in an Error row; the old port is
		// then put back.
		System.setProperty("http.proxyPort", "1");
		command(1);
		until("the error", () -> text().contains("\nError: "));
		System.setProperty("http.proxyPort", port);
		back();
	}

	@Test
	public void linksOpenOneAtOnceOrTheChosenOne() {
		ScreenManager list = list("100002");
		PrintStream out = System.out;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// Opening a link prints its URL to System.out, so output is captured here and restored in
		// finally.
		System.setOut(new PrintStream(b, true));
		try {
			// A single link opens at once and the list stays shown. With two links, the blank line
			// is dropped and a chooser appears, whose row 1 opens b.
			ui(() -> openLinkForm("http://one.example/\n", list));
			assertSame(list, screen());
			ui(() -> openLinkForm("http://a.example/\n\nhttp://b.example/\n", list));
			assertEquals("http://a.example/\nhttp://b.example/", text());
			choose((OptionsForm) screen(), 1);
			until("the link", () -> b.toString().matches("(?s).*URL: http://one.example/\n.*URL: http://b.example/\n.*"));
		} finally {
			System.setOut(out);
		}
		assertSame(list, screen());
		ui(() -> openLinkForm("a\nb", list));
		command(2);
		assertSame(list, screen());
	}

	@Test
	public void alertAndListFormsAnswerTheirCaller() throws Exception {
		String[] got = { null };
		// Records the codes for 7 and 8 and the selected result: OK on the alert gives 1 and -1,
		// and row 1 of the group list gives -1, 1 and 1.
		CommandListener l = (c, d) -> got[0] = getCommandCode(c, 7) + " " + getCommandCode(c, 8) + " " + getSelectedResult();
		showAlertForm("T", "m", l, 7);
		command((Displayable) Jimm.getCurrent(), okCommand);
		assertTrue(got[0].startsWith("1 -1 "));
		assertArrayEquals(new int[] { 1, 2 }, buildGroupChoices("x3", 8, l, 0, 0));
		assertEquals("Friends\nWork", text());
		choose((OptionsForm) screen(), 1);
		assertEquals("-1 1 1", got[0]);
		// With these arguments no list is built; null comes back and an Alert with R4 is shown.
		assertNull(buildGroupChoices("x3", 8, l, 2, 0));
		assertEquals("R4", ((Alert) Jimm.getCurrent()).getString());
		ui(Navigator::goBack);
	}

	@Test
	public void clipboardKeepsTitleAndDirection() {
		setTextContent("a\nb");
		// The true argument adds a ">> " or "<< " marker to each line, and the title in brackets
		// when one is set.
		assertEquals(">> a\n>> b", getTextContent(true));
		setStatusText(false, "Bob", "M5", "hi");
		assertEquals("[M5 Bob]\n<< hi", getTextContent(true));
		appendStatusText(true, "***error***", "E", "x", true);
		assertEquals("hi[E]\nx\n", getTextContent(false));
		assertEquals("1 -1", findStatusIndex(32) + " " + findStatusIndex(7));
		setTextContent(null);
		assertTrue(isTextEmpty());
	}
}
