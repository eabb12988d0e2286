/*
 * Checks what the record stores keep. Preferences changed by hotkeys are checked after
 * Preferences.load, sent messages in MessageHistory, and entries in the "log" store. @After resets
 * preferences and refreshes every screen.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.TextBox;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;

public class StorageTest extends Harness {
	@After
	public void restore() {
		Preferences.reset();
		ui(Navigator::refreshAll);
	}

	static void send(String uin, String text) throws Exception {
		TextBox box = editor(uin);
		box.setString(text);
		command(box, cmd(box, "z0"));
	}

	@Test
	public void hotkeySettingsStayAfterARestartAndResetBringsBackTheDefaults() {
		// Key 54 runs the action whose number preference 80 holds. At 19, together with keys 35
		// and 48, it leaves flags 130 and 166 on and 75 at 1, and load reads them back.
		Preferences.setInt(80, 19);
		list("100002");
		key(35);
		key(48);
		key(54);
		Preferences.load();
		assertTrue(Preferences.isEnabled(130) && Preferences.isEnabled(166));
		assertEquals(1, Preferences.getInt(75));
		// At 5, key 54 brings back the defaults but keeps OWN in string 254.
		Preferences.setInt(80, 5);
		list("100002");
		key(54);
		Preferences.load();
		assertFalse(Preferences.isEnabled(130) || Preferences.isEnabled(166));
		assertEquals(0, Preferences.getInt(75));
		assertEquals(OWN, Preferences.getString(254));
	}

	@Test
	public void sentMessagesStayInHistoryActionFifteenClearsAll() throws Exception {
		send("100002", "to Alice");
		send("100003", "to Bob");
		assertTrue(MessageHistory.getMessages("100003").contains("to Bob"));
		assertTrue(MessageHistory.getMessages("100002").contains("to Alice"));
		Preferences.setInt(80, 15);
		list("100002");
		key(54);
		assertTrue(MessageHistory.getMessages("100002").isEmpty() && MessageHistory.getMessages("100003").isEmpty());
	}

	@Test
	public void theLogKeepsMessagesAndAddedContacts() throws Exception {
		// Flag 137 turns the log on. Menu row 10 then adds Alice, and each record is a UTF string
		// with tab-separated fields.
		Preferences.setEnabled(137, true);
		send("100002", "logged");
		choose(menu("100002"), 10);
		String log = "";
		RecordStore rs = RecordStore.openRecordStore("log", false);
		for (RecordEnumeration e = rs.enumerateRecords(null, null, false); e.hasNextElement();) {
			log += new DataInputStream(new ByteArrayInputStream(e.nextRecord())).readUTF() + "\n";
		}
		rs.closeRecordStore();
		assertTrue(log, log.matches("(?s).*msg\t100002\t1\t\t\\d+\tlogged\n.*"));
		assertTrue(log, log.contains("add\t100002\tAlice\n"));
	}
}
