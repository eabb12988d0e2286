/*
 * Opens a contact's menu in the harness, runs one row and checks what follows: the rows offered,
 * the text box, the alert, the request the harness server saw, or the change to the contact and
 * its history. back waits until the contact list shows again after each action.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.*;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import jimm.Jimm;

public class ContactMenuTest extends Harness {
	/**
	 * Rows every contact's menu ends with; the rows before them depend on the contact.
	 */
	static final String ALWAYS = "12,13,11,10,16,8,9,7,";

	static String rows(OptionsForm f) {
		StringBuilder s = new StringBuilder();
		ui(() -> {
			for (int i = 0; i < f.getItemCount(); i++) {
				// Each row is focused in turn, and getSelected gives its id, so the result lists
				// ids in display order.
				f.setFocusIndex(i);
				s.append(f.getSelected() + ",");
			}
		});
		return s.toString();
	}

	static void back() {
		until("the list", Navigator.getActive()::isShowing);
	}

	static Displayable shown() {
		return Jimm.getDisplay().getCurrent();
	}

	static TextBox box(String uin, int row) {
		choose(menu(uin), row);
		until("a text box", () -> shown() instanceof TextBox);
		return (TextBox) shown();
	}

	static String lastLog() throws Exception {
		RecordStore rs = RecordStore.openRecordStore("log", false);
		// The newest record is taken as the next record id minus one; its first field is read as a
		// UTF string.
		byte[] b = rs.getRecord(rs.getNextRecordID() - 1);
		rs.closeRecordStore();
		return new DataInputStream(new ByteArrayInputStream(b)).readUTF();
	}

	@Test
	public void rowsFollowTheContactAndCancelReturns() {
		assertEquals("1,18,5,17," + ALWAYS, rows(menu("100002")));
		assertEquals("1,18,3," + ALWAYS, rows(menu("100003")));
		assertEquals("1,18,4,5,3," + ALWAYS, rows(menu("100005")));
		assertEquals("1,18,19,3," + ALWAYS, rows(menu("100006")));
		// Command 2 cancels the menu, which leads back to the list.
		command(2);
		back();
	}

	@Test
	public void copyPutsTheUinOnTheClipboard() {
		choose(menu("100002"), 13);
		assertEquals("100002", MainController.getTextContent(false));
		back();
	}

	@Test
	public void statusMessageIsShownSilentAfterAction9() {
		Preferences.setInt(80, 9);
		list("100003");
		// Key '6' runs action 9 from slot 80, which makes Jimm silent; the alert built by
		// TextChunk then has a null type. The test sets silent back off at its end.
		key('6');
		Preferences.reset();
		choose(menu("100003"), 3);
		served("kind=1000");
		until("the message", () -> shown() instanceof Alert && "Out for lunch, back at two".equals(((Alert) shown()).getString()));
		assertNull(((Alert) shown()).getType());
		Jimm.setSilent(false);
	}

	@Test
	public void privacyMenuFollowsAndTogglesTheFlags() {
		// Runs with v 1 and then 0, so row 14 is toggled on and then back off, and the ignore flag
		// follows.
		for (int v = 1; v >= 0; v--) {
			choose(menu("100003"), 16);
			assertEquals(v == 1 ? "S0\nT0\nU0" : "S0\nT0\nI5", ((OptionsForm) screen()).getValueText(0, false));
			choose((OptionsForm) screen(), 14);
			served("row=14 value=" + v);
			final int f = v;
			until("the flag", () -> contact("100003").getIgnoreFlag() == f);
		}
	}

	@Test
	public void renameChangesTheListAndTheRoster() throws Exception {
		String[] names = { "Caroline", "" };
		for (String n : names) {
			TextBox b = box("100004", 9);
			assertEquals(64, b.getMaxSize());
			b.setString(n);
			command(b, MainController.okCommand);
			if (n.length() > 0)
				served("name=\"" + n + "\"\n  saved");
			assertEquals(n.length() > 0 ? n : "Caroline", contact("100004").name);
			back();
		}
	}

	@Test
	public void deleteAsksClearsRemovesAndLogs() throws Exception {
		MessageHistory.store(contact("100007"), "hi", 1, "Frank", 1);
		choose(menu("100007"), 7);
		// The first delete is cancelled with command 2, and the contact stays; the second is
		// confirmed with command 1.
		command(2);
		back();
		choose(menu("100007"), 7);
		command(1);
		served("removed 100007");
		assertNull(contact("100007"));
		assertEquals(0, MessageHistory.getMessages("100007").size());
		back();
		assertEquals("del\t100007", lastLog());
	}

	@Test
	public void chatAsksThenSends() {
		choose(menu("100005"), 8);
		command(2);
		back();
		choose(menu("100005"), 8);
		command(1);
		served("CHAT id=");
		back();
	}

	@Test
	public void textBoxSendsTypeFiveThenRead() throws Exception {
		Contact dave = contact("100005");
		// Flags are set to 10 for this test and set back to 2 before it ends.
		dave.flags = 10;
		command(box("100005", 4), MainController.selectCommand);
		back();
		TextBox b = box("100005", 4);
		assertEquals("j5", b.getString());
		assertEquals(500, b.getMaxSize());
		Field f = MainController.class.getDeclaredField("saveCommand");
		f.setAccessible(true);
		// saveCommand is private, so it is read by reflection.
		command(b, (Command) f.get(null));
		served("type=5 flag=false text=\"j5\"\n  -> ACK\nREAD");
		dave.flags = 2;
		back();
	}

	@Test
	public void searchShowsItsResult() {
		choose(menu("100006"), 19);
		until("the result", () -> shown() instanceof Alert && "1\n100006 Eve".equals(((Alert) shown()).getString()));
	}

	@Test
	public void otherRowsRunTheirActions() throws Exception {
		choose(menu("100002"), 5);
		served("target=100002 kind=1");
		choose(menu("100002"), 18);
		served("target=100002 kind=3");
		contact("100002").newMessage = true;
		choose(menu("100002"), 17);
		served("target=tag-100002 n=0");
		// Row 17 also clears the contact's new-message mark.
		assertFalse(contact("100002").newMessage);
	}
}
