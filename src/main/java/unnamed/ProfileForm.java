package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import jimm.Jimm;

/**
 * The profile of the own UIN: the info form (edit false) shows the data that MainController fills,
 * the edit form (edit true) adds the new name, phone and address. Back returns to the screen the
 * form was opened from.
 */
public final class ProfileForm extends Form implements CommandListener {
	public static String[] profileData;

	public ChoiceGroup choiceGender;
	public TextField nickField;
	public TextField firstNameField;
	public TextField lastNameField;
	public TextField cityField;
	public TextField countryField;
	public TextField birthdayField;
	public TextField emailField;
	public TextField phoneField;
	public ChoiceGroup choice1;
	public ChoiceGroup choice2;
	public ChoiceGroup choice3;
	public ChoiceGroup choice4;
	public TextField tag1Field;
	public TextField tag2Field;
	public TextField tag3Field;
	public TextField tag4Field;
	public TextField newNameField;
	public TextField newPhoneField;
	public TextField newAddressField;

	private Object previous;

	public ProfileForm(boolean edit, Object previous) {
		super(StringTable.get(edit ? "C1" : "R2"));
		this.previous = previous;
		if (edit) {
			newNameField = field("O4");
			newPhoneField = field("F1");
			newAddressField = field("I6");
		} else {
			choiceGender = new ChoiceGroup(StringTable.get("w3"), Choice.EXCLUSIVE);
			choiceGender.append(StringTable.get("g0"), null);
			choiceGender.append(StringTable.get("g1"), null);
			append(choiceGender);
			nickField = field("O4");
			firstNameField = field("T2");
			lastNameField = field("l1");
			cityField = field("V0");
			countryField = field("I6");
			birthdayField = field("F3");
			emailField = field("W4");
			phoneField = field("F1");
			choice1 = category();
			tag1Field = field("X3");
			choice2 = category();
			tag2Field = field("X3");
			choice3 = category();
			tag3Field = field("X3");
			choice4 = category();
			tag4Field = field("X3");
		}
		addCommand(MainController.backCommand);
		setCommandListener(this);
	}

	private TextField field(String key) {
		TextField f = new TextField(StringTable.get(key), null, 64, TextField.ANY) {
			/** null clears the field, as MIDP says; the host's TextField throws on it. */
			public void setString(String s) {
				super.setString(s == null ? "" : s);
			}
		};
		append(f);
		return f;
	}

	/** Row 0 is "none"; row n + 1 is category n of InfoRequest.categoryKeys. */
	private ChoiceGroup category() {
		ChoiceGroup c = new ChoiceGroup(StringTable.get("X3"), Choice.POPUP);
		c.append("-", null);
		for (int i = 0; i < InfoRequest.categoryKeys.length; i++) {
			c.append(StringTable.get(InfoRequest.categoryKeys[i]), null);
		}
		append(c);
		return c;
	}

	/**
	 * The category number is the first two characters of a coded value: "05abc" gives 5. A
	 * missing or unreadable code gives -1.
	 */
	public static int parseCode(String s) {
		try {
			return Integer.parseInt(s.substring(0, 2));
		} catch (Exception e) {
			return -1;
		}
	}

	public void commandAction(Command c, Displayable d) {
		Jimm.setScreen(previous);
	}
}
