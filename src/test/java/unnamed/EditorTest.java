/*
 * Drives the message editor that row 1 of a contact's menu opens, firing its commands on the
 * display's thread. Results are checked on the TextBox, on the contact's busy flag, in
 * MessageHistory and in the lines the messaging server prints into server. Harness.editor clears
 * any earlier draft before it opens the editor. The @After hook resets Preferences and goes back,
 * so each test starts from the contact list. The last test adds the same commands to a TextField
 * on a Form and checks that each one acts on the field.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.regex.Pattern;

import javax.microedition.lcdui.*;

import org.junit.After;
import org.junit.Test;

import jimm.Jimm;

public class EditorTest extends Harness {
	@After
	public void restore() {
		Preferences.reset();
		// goBack runs through ui so that it happens on the display's thread before the next test
		// starts.
		ui(Navigator::goBack);
	}

	static boolean got(String to, String text) {
		// The target and text go into the regex unquoted, and the quotes around text make the
		// match exact. So got(x, "on") does not match a line whose text is "one". The time must be
		// ten digits that start with 1.
		return Pattern.compile("MSG .*target=" + to + " sender=" + OWN + " kind=1 time=1\\d{9} text=\"" + text + "\"").matcher(server).find();
	}

	static void run(Displayable d, String label) throws Exception {
		command(d, cmd(d, label));
	}

	@Test
	public void editorIsTitledSizedKeepsTheDraftAndTheContactBusy() throws Exception {
		Preferences.setInt(95, 0);
		TextBox box = editor("100002");
		assertEquals("Alice", box.getTitle());
		assertEquals(2000, box.getMaxSize());
		assertTrue(contact("100002").isBusy());
		box.setString("draft");
		Preferences.setInt(95, 3000);
		// The editor is reopened through the list and menu rather than editor(), because editor()
		// would first clear the draft this step checks.
		list("100002");
		choose(menu("100002"), 1);
		until("the draft", box::isShown);
		assertEquals("draft", box.getString());
		// The new cap of 3000 shows that preference 95 is read each time the editor opens; at 0
		// the cap was 2000.
		assertEquals(3000, editor("100002").getMaxSize());
	}

	@Test
	public void cancelLeavesTheEditorAndFreesTheContact() throws Exception {
		TextBox box = editor("100002");
		run(box, "t0");
		assertSame(Navigator.getActive(), Jimm.getCurrent());
		assertFalse(contact("100002").isBusy());
	}

	@Test
	public void sendGoesInPartsOf4500StoredInTheHistory() throws Exception {
		// The log is emptied so that the MSG count below only sees this test's sends.
		server.setLength(0);
		TextBox box = editor("100003");
		// Sending the empty box must print no MSG line, which the count below confirms.
		run(box, "z0");
		// a is 4500 'a's, and b is a.substring(4300), which is 200 chars turned into 'b'. The
		// 4700-char text should split into exactly a, then b.
		String a = new String(new char[4500]).replace('\0', 'a'), b = a.substring(4300).replace('a', 'b');
		box.setString(a + b);
		run(box, "z0");
		until("2 parts", () -> got("100003", b));
		assertTrue(got("100003", a));
		// Splitting on "MSG " gives one piece more than the number of matches, so length - 2 == 1
		// means two MSG lines: one per part.
		assertEquals(1, server.toString().split("MSG ").length - 2);
		assertTrue(MessageHistory.getMessages("100003").containsAll(java.util.Arrays.asList(a, b)));
		assertEquals("", box.getString());
		assertFalse(contact("100003").isBusy());
		assertEquals(Command.OK, cmd(box, "z0").getCommandType());
		// Preference flag 184 is reset by restore; with it set, a newly opened editor gives t0 the
		// OK type instead of z0.
		Preferences.setEnabled(184, true);
		assertEquals(Command.OK, cmd(editor("100003"), "t0").getCommandType());
	}

	@Test
	public void encodeAndDecodeRoundTrip() throws Exception {
		TextBox box = editor("100002");
		box.setString("\u00e9\\u");
		run(box, "h7");
		assertEquals("\\u00e9\\\\u", box.getString());
		run(box, "G2");
		assertEquals("\u00e9\\u", box.getString());
	}

	@Test
	public void clearAndTheClipboardInsertsRawOrWithTitleAndMarkers() throws Exception {
		// Row 3 of Bob's menu shows his status message in an Alert, and the inserts below show
		// that it also lands in the clipboard.
		choose(menu("100003"), 3);
		until("the status message", () -> Jimm.getDisplay().getCurrent() instanceof Alert);
		TextBox box = editor("100002");
		run(box, "g5");
		run(box, "v5");
		// g5 inserted the raw clipboard text. v5 then appended the title in brackets and each line
		// prefixed with ">> ".
		assertEquals("Out for lunch, back at two[M5 Bob]\n>> Out for lunch, back at two", box.getString());
		run(box, "H1");
		assertEquals("", box.getString());
	}

	@Test
	public void deleteCommandsHandTheTextToStatusSender() throws Exception {
		TextBox box = editor("100002");
		box.setString("x");
		run(box, "l4");
		// served waits for the STAT line and empties the log, so the single-STAT check below only
		// counts later lines.
		served("target=x flag=true");
		assertEquals("", box.getString());
		// 56 on the empty box must send nothing; after the "y" line arrives, only one STAT line is
		// in the log.
		run(box, "56");
		box.setString("y");
		run(box, "56");
		until("y", () -> server.indexOf("target=y flag=false") >= 0);
		assertEquals(server.indexOf("STAT "), server.lastIndexOf("STAT "));
	}

	@Test
	public void insertTemplateAndInsertFromHistory() throws Exception {
		TextBox box = editor("100002");
		box.setString("old");
		run(box, "z0");
		box = editor("100002");
		run(box, "W3");
		pick(2, List.SELECT_COMMAND);
		assertEquals("I am busy now", box.getString());
		contact("100006").setBusy(true);
		run(box, "b7");
		contact("100006").setBusy(false);
		// The last row of the history list holds the earlier "old" send; it is appended after the
		// template, and focus returns to the box.
		pick(((List) Jimm.getCurrent()).size() - 1, List.SELECT_COMMAND);
		assertSame(box, Jimm.getCurrent());
		assertEquals("I am busy nowold", box.getString());
	}

	/** Chooses the row of the list shown and its command. */
	static void pick(int i, Command c) throws Exception {
		List l = (List) Jimm.getCurrent();
		l.setSelectedIndex(i, true);
		command(l, c);
	}

	static void to(String text, int row) throws Exception {
		TextBox box = editor("100002");
		box.setString(text);
		run(box, "A4");
		// From the results below, row 0 reaches 100006, row 1 reaches 100006 but not 100007, row 2
		// asks for a group, and row 3 asks for contacts.
		assertEquals(4, ((List) Jimm.getCurrent()).size());
		pick(row, MainController.menuCommand);
	}

	@Test
	public void contactsCommandSendsToAllOnlineOrChosenGroupsAndContacts() throws Exception {
		to("cancel", 3);
		// Two cancels, first on the contact list and then on the four-row list, return to the
		// editor without sending "cancel".
		pick(0, MainController.cancelCommand);
		pick(0, MainController.cancelCommand);
		assertSame(MainController.editorBox, Jimm.getCurrent());
		to("all", 0);
		until("all", () -> got("100006", "all"));
		// "on" and "group" are not awaited; the check after "one" arrives covers them.
		to("on", 1);
		to("group", 2);
		assertEquals("Friends", ((List) Jimm.getCurrent()).getString(0));
		pick(0, MainController.menuCommand);
		to("one", 3);
		pick(1, MainController.menuCommand);
		until("one", () -> got("100003", "one"));
		assertTrue(got("100006", "on") && !got("100007", "on") && got("100007", "group") && !got("100004", "group"));
		assertFalse(server.toString().contains("cancel") || got("100002", "one"));
	}

	@Test
	public void aTextFieldGetsTheCommandsAndEachWorksOnIt() throws Exception {
		// Adds the editor's commands to the field; cmd finds them through the Item's commands
		// vector.
		MainController.updateTextBoxCommands(f);
		field("h7");
		field("G2");
		field("h7");
		field("l4");
		// l4 sends the field's text as h7 left it, with é still encoded.
		served("target=\\u00e9 flag=true");
		field("W3");
		// Template row 0 is "OK", as the field's text "OKc>> c" later shows: g5 adds the raw "c",
		// and v5 adds ">> c" with no title.
		pick(0, List.SELECT_COMMAND);
		assertSame(form, Jimm.getCurrent());
		field("b7");
		command((List) Jimm.getCurrent(), MainController.cancelCommand);
		MainController.setTextContent("c");
		field("g5");
		field("v5");
		assertEquals("OKc>> c", f.getString());
		field("56");
		served("target=OKc>> c flag=false");
		TextBox box = editor("100002");
		box.setString("draft");
		f.setString("f");
		field("A4");
		pick(0, MainController.menuCommand);
		until("f", () -> got("100006", "f"));
		// Reopening Alice's editor shows that the field's A4 send left the editor's draft
		// untouched.
		choose(menu("100002"), 1);
		until("the draft", box::isShown);
		assertEquals("draft", box.getString());
		field("H1");
		assertEquals("", f.getString());
	}

	/**
	 * JUnit builds a new instance for each test, so every test starts with a fresh field holding
	 * é.
	 */
	TextField f = new TextField(null, "\u00e9", 100, 0);
	Form form = new Form(null, new Item[] { f });

	/**
	 * handleFieldCommand is called on the test thread, not through ui.
	 */
	void field(String label) throws Exception {
		MainController.handleFieldCommand(cmd(f, label), f, form);
	}
}
