/*
 * Shows a list of texts and puts the chosen one at the caret of a TextField or TextBox.
 * insertTemplate reads the texts from a resource, and showList builds the IMPLICIT list with this
 * class as its listener. commandAction then inserts the text and goes back to the screen it was
 * given.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import jimm.Jimm;

/**
 * A list of texts to insert into a TextField or TextBox: choosing one inserts it at the caret,
 * cancel inserts nothing; both return to the screen.
 */
public final class InputHelper implements CommandListener {
	private Object field;
	private Object screen;
	private Vector texts;

	private InputHelper(Object field, Object screen, Vector texts) {
		this.field = field;
		this.screen = screen;
		this.texts = texts;
	}

	/**
	 * The templates are the lines of /templates.txt.
	 */
	public static void insertTemplate(Object fieldOrBox, Object screen) {
		Vector v = new Vector();
		try {
			InputStream in = InputHelper.class.getResourceAsStream("/templates.txt");
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] chunk = new byte[256];
			int n;
			// Reads the resource in 256 byte chunks until read returns -1.
			while ((n = in.read(chunk)) != -1) {
				buf.write(chunk, 0, n);
			}
			in.close();
			// Any failure here, such as a missing resource, leaves v as the empty Vector, so an
			// empty list still shows.
			v = StringUtils.splitLines(new String(buf.toByteArray(), "UTF-8"));
		} catch (Exception ex) {
		}
		showList(StringTable.get("W3"), v, fieldOrBox, screen);
	}

	static void showList(String title, Vector texts, Object fieldOrBox, Object screen) {
		List list = new List(title, Choice.IMPLICIT);
		for (int i = 0; i < texts.size(); i++) {
			list.append((String) texts.elementAt(i), null);
		}
		list.addCommand(MainController.cancelCommand);
		// The listener keeps the field and the screen, so it can insert the text and then go back.
		list.setCommandListener(new InputHelper(fieldOrBox, screen, texts));
		Jimm.setScreen(list);
	}

	public void commandAction(Command c, Displayable d) {
		if (c == List.SELECT_COMMAND) {
			int i = ((List) d).getSelectedIndex();
			// getSelectedIndex gives -1 when the list is empty.
			if (i >= 0) {
				String text = (String) texts.elementAt(i);
				// A text past the field's size limit is not inserted.
				try {
					if (field instanceof TextField) {
						TextField tf = (TextField) field;
						tf.insert(text, tf.getCaretPosition());
					} else if (field instanceof TextBox) {
						TextBox tb = (TextBox) field;
						tb.insert(text, tb.getCaretPosition());
					}
				} catch (IllegalArgumentException ex) {
				}
			}
		}
		// Every command, cancel included, ends here, so the screen is shown again with or without
		// an inserted text.
		Jimm.setScreen(screen);
	}
}
