/*
 * Routes the commands of many screens through one CommandListener, and builds those screens: a
 * contact action menu, confirm dialogs, a privacy menu, profile and connection detail forms, list
 * and alert choosers, an about screen, a message editor and a send-to-contacts list. Each screen
 * is kept in a static field. commandAction finds the sender by testing which stored form is
 * showing or which Displayable matches, acts, and usually clears that field. Other shared state
 * includes a text clipboard used by paste commands, a 27-entry skin color table and the contact
 * being worked on. The constructor sets the instance that the static methods read, so it must run
 * before them.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.game.Sprite;

import jimm.Jimm;

/**
 * The one instance is the listener attached to every screen built here. It holds the skin colors
 * and the state of the send-to-contacts flow; all other state is static.
 */
public final class MainController implements CommandListener {
	/**
	 * Screen to return to after a dialog. setCurrentScreen and setPendingScreen both write it, and
	 * refreshScreen shows it again.
	 */
	private static Object currentScreenObject;
	/**
	 * Commands are matched by identity in commandAction and handleFieldCommand, so a screen must
	 * carry these exact objects for its command to be recognized.
	 */
	public static final Command okCommand = new Command( StringTable.get(  "w0" ), Command.OK, 1 );
	public static final Command backCommand = new Command( StringTable.get( "t4" ), Command.ITEM, 1 );
	/**
	 * On touch devices selectCommand and cancelCommand get the CANCEL type; elsewhere they get
	 * BACK.
	 */
	public static final Command selectCommand = new Command( StringTable.get( "t0" ),  Jimm.hasTouch() ? Command.CANCEL : Command.BACK , 9 );
	public static final Command cancelCommand = new Command( StringTable.get( "u0" ),  Jimm.hasTouch() ? Command.CANCEL : Command.BACK , 2 );
	
	private static Command doneCommand = new Command( StringTable.get( "n8" ), Command.OK, 1 );
	private static Command helpCommand = new Command( StringTable.get( "P4" ), Command.CANCEL, 2 );
	public static final Command closeCommand = new Command( StringTable.get( "m3" ), Command.ITEM, 1 );
	
	public static final Command copyCommand = new Command( StringTable.get( "j2" ), Command.ITEM, 4 );
	private static Command pasteCommand = new Command( StringTable.get( "k2" ), Command.ITEM, 5 );
	private static Command infoCommand = new Command( StringTable.get( "R2" ), Command.ITEM, 1 );
	private static Command editCommand = new Command( StringTable.get( "C1" ), Command.ITEM, 2 ); 
	public static final Command refreshCommand = new Command( StringTable.get( "55" ), Command.ITEM, 1 );
	            	 
	private static Command sendCommand = new Command( StringTable.get( "q7" ), Command.ITEM, 1 );
	/**
	 * Not final because the constructor swaps it for a command with another label on screens 176
	 * pixels wide or narrower. commandAction compares against the current value, so screens that
	 * use it should be built after the constructor has run.
	 */
	public static Command menuCommand = new Command( StringTable.get( "q0" ), Command.OK, 1 );
	private static Command saveCommand = new Command( StringTable.get( "z0" ), Command.OK, 1 );
	/**
	 * Both are null until updateTextBoxCommands first runs, and each call of that method replaces
	 * them with new objects.
	 */
	private static Command textBoxSaveCommand;
	private static Command tickerCommand;
	public static final Command pasteQuoteCommand = new Command( StringTable.get( "v5" ), Command.ITEM, 4 );
	public static final Command pasteTextCommand = new Command( StringTable.get( "g5" ), Command.ITEM, 4 );
	private static Command deleteTextCommand = new Command( StringTable.get( "l4" ), Command.ITEM, 6 );
	private static Command deleteAllTextCommand = new Command( StringTable.get( "56" ), Command.ITEM, 6 );
	private static Command insertTemplateCommand = new Command( StringTable.get( "W3" ), Command.ITEM, 3 );
	private static Command insertFromHistoryCommand = new Command( StringTable.get( "b7" ), Command.ITEM, 4 );
	public static final Command settingsCommand = new Command( StringTable.get( "x3" ), Command.ITEM, 7 );
	private static final Command clearFieldCommand = new Command( StringTable.get( "H1" ), Command.ITEM, 8 );
	private static final Command encodeCommand = new Command( StringTable.get( "h7" ), Command.ITEM, 4 );
	private static final Command decodeCommand = new Command( StringTable.get( "G2" ), Command.ITEM, 4);
	private static final Command contactsCommand = new Command( StringTable.get( "A4" ), Command.ITEM, 4 );
	private static final Command versionCheckCommand = new Command( StringTable.get( "p7" ), Command.ITEM, 1 );
	public static boolean disableSendMode = false;
	/**
	 * Listener that alertForm and listForm pass their commands on to; both branches of
	 * commandAction clear it after forwarding.
	 */
	private static CommandListener returnListener;
	/**
	 * Maps six commands to the codes 1 to 6 that getCommandCode returns; any other command has no
	 * code.
	 */
	private static Hashtable commandCodes;
	private static MainController instance;
	/**
	 * State of the send-to-contacts flow. contactsList picks the target, groupList the contacts of
	 * the chosen group, and groupContacts holds those contacts in the same order as the groupList
	 * rows.
	 */
	private List contactsList;
	private List groupList;
	/**
	 * Row chosen in contactsList; -1 until a choice is made.
	 */
	private int selectedGroup = -1;
	private Vector groupContacts;
	private static Form alertForm;
	/**
	 * Id passed by the caller of showAlertForm or showListForm, and -1 when neither screen is
	 * waiting. getCommandCode gives codes only while the caller's id matches it.
	 */
	private static int activeScreenId;
	private static OptionsForm aboutForm;
	/**
	 * Text from the last checkLatestVersion call, starting with a newline; null until that call.
	 */
	private static String versionInfo;
	/**
	 * Clipboard shared by the paste commands. textPayload is the text, textTitle an optional
	 * heading, and textIncoming picks the ">> " or "<< " prefix that getTextContent uses when
	 * quoting.
	 */
	private static String textPayload;
	private static String textTitle;
	private static boolean textIncoming;
	/**
	 * 27 colors with the alpha byte removed. loadSkinColors fills them and applyColors hands a
	 * subset to each form.
	 */
	private int[] skinColors = new int[27];
	/**
	 * Time of the last key action of type 1, or -1 when no press is pending.
	 */
	private static long pressTime;
	/**
	 * Next row index for the info forms; addInfoRow and fillInfoForm both increase it.
	 */
	private static int infoRowCount;
	/**
	 * Section title key waiting to be written before the next info row; null once written.
	 */
	private static String pendingTitleKey;
	private static OptionsForm currentForm;
	/**
	 * Profile values behind currentForm, 43 entries at the positions fillInfoForm reads. It is
	 * null while currentForm shows connection details, and the refresh branch uses that to tell
	 * the two views apart.
	 */
	private static String[] currentData;
	public static String[] menuLabels;
	private static OptionsForm listForm;
	private static int selectedResult;
	private static String lastSearchText;
	private static long statusCodes[];
	private static int statusIndices[];
	/**
	 * Message editor. draftBox parks it while editorBox carries a plain field's text to the
	 * contacts list.
	 */
	public static TextBox editorBox;
	private static TextBox draftBox;
	static Contact editedContact;
	/**
	 * Set to 200001 by showEditor; the save branch of commandAction acts only on that value.
	 */
	private static int editorMode;
	private static OptionsForm linkForm;
	private static Object linkTarget;
	/**
	 * Chosen by the caller of showTextBox; on save, 10001 and 10002 select MessageRequest types 4
	 * and 5.
	 */
	private static int textBoxMode;
	private static TextBox messageBox;
	private static Contact messageContact;
	/**
	 * Dialogs kept while they are open. commandAction tells them apart with isFormShown or a
	 * Displayable identity check, and clears each field when its dialog is done.
	 */
	private static OptionsForm contactMenu;
	private static Contact currentContact;
	public static OptionsForm deleteForm;
	public static OptionsForm clearHistoryForm;
	private static OptionsForm renameForm;
	private static TextBox renameBox;
	private static OptionsForm privacyForm;
	
	static {
		// Only these six commands get codes; any other command makes getCommandCode return -1.
		commandCodes = new Hashtable();
		commandCodes.put( okCommand, new Integer( 1 ) );
		commandCodes.put( selectCommand, new Integer( 2 ) );
		commandCodes.put( doneCommand, new Integer( 3 ) );
		commandCodes.put( helpCommand, new Integer( 4 ) );
		commandCodes.put( closeCommand, new Integer( 5 ) );
		commandCodes.put( cancelCommand, new Integer( 6 ) );
		activeScreenId = -1;
		pressTime = -1L;
		pendingTitleKey = null;
		currentForm = null;
		// Three StringTable keys, split on '|' into separate entries and kept untranslated.
		menuLabels = StringUtils.split("s2|X0|Y0", '|');
		// statusCodes and statusIndices are parallel arrays of 14 entries. findStatusIndex finds the
		// status in statusCodes and returns the statusIndices entry at the same position. Because
		// statusIndices is 0..13, the result equals the position: status 32 gives 1, and an
		// unknown status gives -1.
		statusCodes = new long[] { 1L, 32L, 2L, 256L, 4L, 16L, -1L, 0L, 12288L, 16384L, 20480L, 24576L, 8193L, 512L };
		statusIndices = StringUtils.splitInts("0,1,2,3,4,5,6,7,8,9,10,11,12,13", ',');
		new Timer();
	}
	
	public static void setCurrentScreen(Object obj)
	{
		currentScreenObject = obj;
	}

	public static void setPendingScreen(Object obj)
	{
		currentScreenObject = obj;
	}
	
	public static Object getCurrentScreen()
	{
		return currentScreenObject;
	}
	
	/**
	 * If currentScreenObject is the ScreenManager that is already active, showScreen steps back
	 * instead of showing it again.
	 */
	public static void refreshScreen()
	{
		showScreen(currentScreenObject);
	}

	/**
	 * A ScreenManager that is already active is not set again; the navigator steps back instead. A
	 * Displayable is shown directly, and any other object, including null, is ignored.
	 */
	public static void showScreen(Object obj)
	{
		if (obj instanceof ScreenManager)
		{
			ScreenManager screen = (ScreenManager) obj;
			if (screen == Navigator.getActive())
			{
				Navigator.goBack();
				return;
			}

			Jimm.setScreen(screen);
			return;
		}

		if (obj instanceof Displayable)
		{
			Jimm.setScreen(obj);
		}
	}
	
	public MainController()
	{
		// Registers this object as the shared instance read by every static method that touches
		// instance.
		MainController.instance = this;
		
		// At 176 pixels wide or less, menuCommand is rebuilt with the "r0" label.
		if (GameCanvas.getInstance().getWidth() <= 176)
		{
			MainController.menuCommand = new Command( StringTable.get( "r0" ), Command.OK, 1 );
		}
	}
	
	/**
	 * Handles the text commands of a TextField placed on a Form. Each matched branch returns, and
	 * a command that matches none does nothing.
	 */
	public static void handleFieldCommand(Command cmd, TextField field, Form form) 
	{
		if (cmd == encodeCommand) 
		{
			// Encode and decode replace the whole field text with the TextConverter result.
			field.setString(TextConverter.encode(field.getString()));
			return;
		}
		else if (cmd == decodeCommand) 
		{
			field.setString(TextConverter.decode(field.getString()));
			return;
		}
		else if (cmd == insertTemplateCommand)
		{
			InputHelper.insertTemplate(field, form);
			return;
		}
		else if (cmd == insertFromHistoryCommand) 
		{
			TextEditHelper.insertFromHistory(field, form);
			return;
		}
		else if (cmd == clearFieldCommand) 
		{
			field.setString(new String());
			return;
		}
		else if (cmd == pasteQuoteCommand || cmd == pasteTextCommand) 
		{
			// Paste does nothing while the clipboard is null. The quote command inserts the title
			// line and prefixed lines from getTextContent(true); the plain command inserts the raw
			// payload. Both insert at the caret.
			if (!MainController.isTextEmpty()) 
			{
				int pos = field.getCaretPosition();
				String text = MainController.getTextContent(cmd == pasteQuoteCommand);
				field.insert(text, pos);
				field.insert("", pos + text.length());
			}
			return;
		}
		else if (cmd == deleteTextCommand || cmd == deleteAllTextCommand) 
		{
			String text = field.getString();
			if (text.length() != 0) 
			{				
				// The text goes to StatusSender with true for the single delete command and false
				// for delete all, and the field is then emptied. An empty field is left untouched.
				StatusSender.send(cmd == deleteTextCommand, text);
				field.setString(new String());
			}
			return;
		}
		else if (cmd == contactsCommand) 
		{
			// editorBox also carries a plain field's text to the contacts list, in a box of its
			// own: the editor's box waits in draftBox with any unsent draft, and showEditor takes
			// it back. The title marks that the box holds no real editor session, and the cancel
			// branch of the contacts list checks it.
			if (MainController.editorBox == null || MainController.editorBox.getTitle() != "<di>empty</di>") 
			{
				MainController.draftBox = MainController.editorBox;
				MainController.editorBox = new TextBox(null, null, 7500, TextField.ANY);
			}
			MainController.editorBox.setTitle("<di>empty</di>");
			MainController.editorBox.setString(field.getString());
			
			// The four rows map to selectedGroup 0 to 3. Rows 0 and 1 send to all contacts with
			// online false or true; rows 2 and 3 open the group list for that index.
			MainController.instance.contactsList = new List(StringTable.get("A4"), Choice.EXCLUSIVE);
			MainController.instance.contactsList.append(StringTable.get("Z5"), null);
			MainController.instance.contactsList.append(StringTable.get("26"), null);
			MainController.instance.contactsList.append(StringTable.get("06"), null);
			MainController.instance.contactsList.append(StringTable.get("16"), null);
			
			MainController.instance.contactsList.setCommandListener(MainController.instance);
			MainController.instance.contactsList.addCommand(MainController.menuCommand);
			MainController.instance.contactsList.addCommand(MainController.cancelCommand);
			
			Jimm.setScreen(MainController.instance.contactsList);
			return;
		}
		else if (cmd == clearFieldCommand) 
		{
			field.setString(new String());
			return;
		}
	}

	/**
	 * Branches are tested in a fixed order, and the first match wins. The dialogs from privacyForm
	 * to messageBox come first, then linkForm, then editorBox. Only when the sender is not
	 * editorBox are the about form, currentForm, listForm, alertForm and the two contact lists
	 * tried. Moving a branch changes which screen claims a command when more than one stored form
	 * reports showing.
	 */
	public final void commandAction(Command cmd, Displayable disp) 
	{
		if (isFormShown(MainController.privacyForm)) {
			if (cmd == MainController.menuCommand) {
				// The selected row key (2, 3 or 14 from the privacy menu) and the contact go to
				// ContactTask. A task error is reported, and the menu is still closed.
				ContactTask task = new ContactTask(MainController.privacyForm.getSelected(), MainController.currentContact);
				try {
					TaskRunner.run(task);
				} catch (TaskException te) {
					TaskException.handle(te);
				}
				Navigator.goBack();
			} else {
				Navigator.goBack();
			}
			
			MainController.privacyForm = null;
		} else if (isFormShown(MainController.deleteForm)) {
			if (cmd == MainController.okCommand) {
				// History is cleared before the delete, and the deletion is logged only when
				// deleteContact reports success. Any other command returns to the saved screen.
				String cid = MainController.currentContact.getId();
				MessageHistory.clear(cid);

				boolean deleted = TaskRunner.deleteContact(MainController.currentContact);
				if (deleted) {
					HistoryLogger.log(cid);
				}
			} else {
				MainController.showScreen(MainController.getCurrentScreen());
			}
			
			MainController.deleteForm = null;
		} else if (isFormShown(MainController.clearHistoryForm)) {
			if (cmd == MainController.okCommand) {
				MessageHistory.clear(MainController.currentContact.getId());
			}
			Navigator.goBack();
			
			MainController.clearHistoryForm = null;
		} else if (MainController.renameBox != null && disp == MainController.renameBox) {
			// An empty name is ignored and the box keeps its text. A non-empty name renames the
			// contact, empties the box and steps back. Both paths then show the saved screen.
			if (cmd == MainController.okCommand) {
				String s = MainController.renameBox.getString();
				if (s != null && s.length() != 0) {
					MainController.currentContact.rename(s);
					MainController.renameBox.setString("");
					Navigator.goBack();
				}
			}
			
			MainController.showScreen(MainController.getCurrentScreen());
		} else if (isFormShown(MainController.renameForm)) {
			// The labeled block lets a fatal task error skip goBack while renameForm is still
			// cleared below.
			runTask: {
				if (cmd == MainController.okCommand) {
					ChatTask chatTask = new ChatTask(currentContact.getId());
					try {
						TaskRunner.run(chatTask);
					} catch (TaskException te) {
						TaskException.handle(te);
						if (te.fatal) {
							break runTask;
						}
					}
					Navigator.goBack();
				} else {
					MainController.showScreen(MainController.getCurrentScreen());
				}
			}
			
			MainController.renameForm = null;
		} else if (isFormShown(MainController.contactMenu)) {
			// After a menu choice contactMenu stays set; only the other commands clear it.
			if (cmd == menuCommand) {
				int key = MainController.contactMenu.getSelected();
				MainController.handleContactMenu(key);
			} else {
				MainController.showScreen(MainController.getCurrentScreen());
				MainController.contactMenu = null;
			}
		} else if (MainController.messageBox != null && disp == MainController.messageBox) {
			if (cmd == MainController.saveCommand) {
				MessageRequest request = null;
				String m = MainController.messageBox.getString();
				// Null or empty text is sent as an empty string.
				if (m == null || m.length() < 1) {
					m = "";
				}
				switch (MainController.textBoxMode) {
					case 10001:
						request = new MessageRequest(4, MainController.messageContact.getId(), false, m);
						break;
					case 10002:
						request = new MessageRequest(5, MainController.messageContact.getId(), false, m);
						break;
					default:
						break;
				}
				// ReadTask runs only for contacts with flag 8, and only if the message task did
				// not throw. A fatal error returns at once and leaves messageBox and
				// messageContact set.
				MessageTask message = new MessageTask(request);
				ReadTask rt = new ReadTask(MainController.messageContact, 5);
				try {
					TaskRunner.run(message);
					if (MainController.messageContact.hasFlag(8)) {
						TaskRunner.run(rt);
					}
				} catch (TaskException te) {
					TaskException.handle(te);
					if (te.fatal) {
						return;
					}
				}
				MainController.messageContact.setState(70, 0);
			}
			// Reached on save and on any other command; the screen steps back only when the
			// contact has no messages in history.
			if (!MessageHistory.hasMessages(MainController.messageContact)) {
				Navigator.goBack();
			}
			MainController.messageBox = null;
			MainController.messageContact = null;
			return;
		}
		if (isFormShown(MainController.linkForm)) {
			// menuCommand opens the selected link with platformRequest and ignores failures. Every
			// command then returns to linkTarget and drops the form.
			if (cmd == MainController.menuCommand) {
				try {
					Jimm.midlet.platformRequest(MainController.linkForm.getItemText(0, false, MainController.linkForm.getSelected()));
				} catch (Exception ex) {}
			}
			MainController.showScreen( MainController.linkTarget);
			MainController.linkForm = null;
			MainController.linkTarget = null;
			return;
		}
		if (MainController.editorBox != null && disp == MainController.editorBox ) {
			// The ticker command leaves without sending. The text stays in editorBox, so
			// showEditor reuses it as a draft, and the contact is no longer busy.
			if (cmd == MainController.tickerCommand) {
				try {
					MainController.editorBox.setTicker( null);
				} catch (Exception e) {}
				MainController.showScreen( MainController.getCurrentScreen());
				editedContact.setBusy( false);
				return;
			} else if (cmd == MainController.encodeCommand) {
				MainController.editorBox.setString(TextConverter.encode(MainController.editorBox.getString()));
				return;
			} else if (cmd == MainController.decodeCommand) {
				MainController.editorBox.setString(TextConverter.decode(MainController.editorBox.getString()));
				return;
			} else if (cmd == MainController.textBoxSaveCommand) {
				try { MainController.editorBox.setTicker( null); } catch (Exception ex) {}
				// Mode 200001 is set by showEditor. In that mode the text is sent; if sending
				// throws, the screen is refreshed instead. A fatal error leaves the screen to its alert.
				switch (MainController.editorMode) {
				case 200001:
					String text = MainController.editorBox.getString();
					// An empty editor is not sent, and the screen is refreshed instead.
					if (text.length() != 0) {
						try {
							if (MainController.sendTextInChunks( text, MainController.editedContact)
									&& !MessageHistory.hasMessages(MainController.editedContact)) {
								MainController.refreshScreen();
							}
							return;
						} catch (Exception ex) {}
					}
					MainController.refreshScreen();
					break;
				default:
					break;
				}
				return;
			} else if (cmd == MainController.insertTemplateCommand) {
				InputHelper.insertTemplate( MainController.editorBox, MainController.editorBox);
				return;
			} else if (cmd == MainController.insertFromHistoryCommand) {
				TextEditHelper.insertFromHistory(MainController.editorBox, MainController.editorBox);
				return;
			} else if (cmd == MainController.clearFieldCommand) {
				MainController.editorBox.setString(new String());
				return;
			} else if (cmd == MainController.pasteQuoteCommand || cmd == MainController.pasteTextCommand) {
				// Unlike handleFieldCommand there is no empty check here; updateTextBoxCommands
				// adds the paste commands to the box only when the clipboard holds text.
				int pos = MainController.editorBox.getCaretPosition();
				String text = MainController.getTextContent(cmd == MainController.pasteQuoteCommand);
				MainController.editorBox.insert(text, pos);
				MainController.editorBox.insert("", pos + text.length());
				return;
			} else if (cmd == MainController.deleteTextCommand || cmd == MainController.deleteAllTextCommand) {
				// Empty text only refreshes the screen. Otherwise the text goes to StatusSender,
				// the box is emptied, and the screen is refreshed.
				String s = MainController.editorBox.getString();
				if (s.length() == 0) {
					MainController.refreshScreen();
				}
				if (s.length() != 0) {
					StatusSender.send((cmd == MainController.deleteTextCommand), s);
					MainController.editorBox.setString("");
					MainController.refreshScreen();
				}
				return;
			} else if (cmd == MainController.contactsCommand) {
				// editorBox keeps its real title on this path, so cancel in the contacts list
				// returns to the editor instead of refreshing.
				try { MainController.editorBox.setTicker(null); } catch (Exception ex) {}
				
				contactsList = new List(StringTable.get("A4"), Choice.EXCLUSIVE);
				contactsList.append(StringTable.get("Z5"), null);
				contactsList.append(StringTable.get("26"), null);
				contactsList.append(StringTable.get("06"), null);
				contactsList.append(StringTable.get("16"), null);
				
				contactsList.setCommandListener(this);
				contactsList.addCommand(menuCommand);
				contactsList.addCommand(MainController.cancelCommand);
				
				Jimm.setScreen(contactsList);
				return;
			}
		} else {
			if (isFormShown(MainController.aboutForm)) {
				// cancelCommand runs ClearHistoryTask and drops the about form. The only other
				// command on that form, versionCheckCommand, runs screen action 13 and keeps the
				// form.
				if (cmd == MainController.cancelCommand) {
					ClearHistoryTask.execute();
					MainController.aboutForm = null;
					return;
				}
				ScreenAction.run(13, null);
				return;
			}
			if (isFormShown(MainController.currentForm)) {
				// Select and cancel refresh the saved screen, then fall through the checks below
				// without matching any of them.
				if ((cmd == MainController.selectCommand) || (cmd == MainController.cancelCommand)) {
					MainController.refreshScreen();
				}
				// The connection details (no data) are built again; user info is asked for again.
				if (cmd == MainController.refreshCommand) {
					if (MainController.currentData == null) {
						MainController.showConnectionInfo(MainController.currentContact);
					} else {
						MainController.showUserInfo(MainController.currentContact.getId(), MainController.currentContact.name);
					}
					return;
				}
				// Copies the profile in currentData into a new ProfileForm. A missing or
				// unparsable gender in data[11] leaves that choice unset, and "2" selects index 1.
				// Any other exception shows an error alert with no timeout.
				if (cmd == MainController.infoCommand) {
					try {
						String[] data = MainController.currentData;
						Object obj = Jimm.getCurrent();

						ProfileForm.profileData = data;
						ProfileForm profileForm = new ProfileForm(false, obj);

						try {
							int type = StringUtils.parseInt(data[11]);
							profileForm.choiceGender.setSelectedIndex(type - 1,  true);
						} catch (Exception ex) {}

						profileForm.nickField.setString(data[1]);
						profileForm.firstNameField.setString(data[3]);
						profileForm.lastNameField.setString(data[13]);
						profileForm.cityField.setString(data[37]);
						profileForm.countryField.setString(data[38]);
						profileForm.birthdayField.setString(data[12]);
						profileForm.emailField.setString(data[22]);
						profileForm.phoneField.setString(data[4]);
						// Interest choices are filled only when data[23] is non-empty. Each choice
						// takes its parsed code plus one, and each tag field takes the text after
						// the first two characters. A value of two characters or fewer leaves its
						// tag unchanged.
						if ((data[23] != null) && (data[23].length() != 0)) {
							profileForm.choice1.setSelectedIndex(ProfileForm.parseCode(data[39]) + 1,  true);
							profileForm.choice2.setSelectedIndex(ProfileForm.parseCode(data[40]) + 1,  true);
							profileForm.choice3.setSelectedIndex(ProfileForm.parseCode(data[41]) + 1,  true);
							profileForm.choice4.setSelectedIndex(ProfileForm.parseCode(data[42]) + 1,  true);
							if ((data[39] != null) && (data[39].length() > 2)) {
								profileForm.tag1Field.setString(data[39].substring(2));
							}
							if ((data[40] != null) && (data[40].length() > 2)) {
								profileForm.tag2Field.setString(data[40].substring(2));
							}
							if ((data[41] != null) && (data[41].length() > 2)) {
								profileForm.tag3Field.setString(data[41].substring(2));
							}
							if ((data[42] != null) && (data[42].length() > 2)) {
								profileForm.tag4Field.setString(data[42].substring(2));
							}
						}
						Jimm.setScreen(profileForm);
					} catch (Exception ex) {
						Alert r = new Alert("Error", ex.getMessage(), null, null);
						r.setTimeout(Alert.FOREVER);
						Jimm.setScreen(r);
					}
				}
				// Opens ProfileForm in its other mode, with the three new fields cleared.
				if (cmd == MainController.editCommand) {
					try {
						Object obj = Jimm.getCurrent();
						
						ProfileForm profileForm = new ProfileForm(true, obj);
						
						profileForm.newNameField.setString(null);
						profileForm.newPhoneField.setString(null);
						profileForm.newAddressField.setString(null);
						
						Jimm.setScreen(profileForm);
						return;
					} catch (Exception ex) {
						Alert r = new Alert("Error", ex.getMessage(), null, null);
						r.setTimeout(Alert.FOREVER);
						Jimm.setScreen(r);
					}
					return;
				}
				if ((cmd == MainController.copyCommand) || (cmd == MainController.pasteCommand)) {
					// Copy and paste both store "[title]\n" plus the form's value text through
					// setTextContent, which drops any earlier clipboard title and marks the text
					// incoming. The title comes from getName when the form is a ScreenManager.
					String fromStr = "[";
					OptionsForm screen = MainController.currentForm;
					if (screen == null) {
						fromStr = fromStr + null;
					} else {
						String title = null;
						if (screen instanceof ScreenManager) {
							title = screen.getName();
						} else if ((Object) screen instanceof Displayable) {
							title = ((Displayable) (Object) screen).getTitle();
						}
						fromStr = fromStr + title;
					}
					fromStr = fromStr + "]\n";
					fromStr = fromStr + MainController.currentForm.getValueText(0, cmd == MainController.pasteCommand);
					MainController.setTextContent(fromStr);
					return;
				}
				// Renames the contact to the nick held in currentData[1].
				if (cmd == MainController.sendCommand) {
					MainController.currentContact.rename(MainController.currentData[1]);
					return;
				}
			} else {
				if (isFormShown(MainController.listForm)) {
					// The selection is saved for getSelectedResult before the command is checked,
					// so it is set on select too. Only okCommand goes on to returnListener. The
					// list, the listener and activeScreenId are then all reset.
					MainController.selectedResult = MainController.listForm.getSelected();
					if (cmd == MainController.selectCommand) {
						MainController.refreshScreen();
					} else if (cmd == MainController.okCommand) {
						MainController.returnListener.commandAction(MainController.okCommand, disp);
					}
					MainController.listForm = null;
					MainController.returnListener = null;
					MainController.activeScreenId = -1;
					return;
				}
				if ((MainController.alertForm != null) && (disp == MainController.alertForm)) {
					// The command is forwarded unchanged while activeScreenId still holds the
					// alert's id, so the listener can turn it into a code with getCommandCode. The
					// id is reset only afterwards.
					MainController.returnListener.commandAction(cmd, disp);
					MainController.alertForm = null;
					MainController.activeScreenId = -1;
					return;
				}
				if (contactsList != null && disp == contactsList)
				{
					 if (cmd == cancelCommand)
					 {
						 // A box with the marker title carries a field's text, so cancel refreshes
						 // the saved screen; an editor session returns to the editor instead.
						 if (MainController.editorBox.getTitle() != "<di>empty</di>") {
							 Jimm.setScreen(MainController.editorBox);
							 return;
						 }
						 MainController.refreshScreen();
						 return;
					 }
					 if (cmd == menuCommand)
					 {
						 selectedGroup = contactsList.getSelectedIndex();
						 
						 // Rows 0 and 1 send the box text to all contacts at once; rows 2 and 3
						 // need a group choice first.
						 if (selectedGroup < 2)
						 {
							boolean online = selectedGroup == 1;
							Navigator.sendToAll(online, MainController.editorBox.getString());
							
							contactsList = null;
							groupContacts = null;
							return;
						 }
						 showGroupList();
						 return;
					 }
				}
				else if (groupList != null && disp == groupList)
			    {
					if (cmd == cancelCommand)
					{
						// Cancel returns to the contacts list, which is still stored.
						Jimm.setScreen(contactsList);
						groupList = null;
						return;
					}
					if (cmd == menuCommand)
					{
						sendGroupSelection();
					}
				}
			}
		}
	}
	
    private void showGroupList()
    {
    	// groupList is built before the contacts are fetched. An empty group returns early, so
    	// nothing new is shown and the contacts list stays on screen. Rows keep the order of
    	// groupContacts, and a contact without an icon gets a text-only row.
    	groupList = new List(StringTable.get("_6"), Choice.MULTIPLE);
    	
		groupContacts = Navigator.getGroupContacts(selectedGroup);
		
		if (groupContacts.size() == 0 ) return;
		
		int count = groupContacts.size();
		for ( int i = 0; i < count; i++) {
			GroupEntry ge = (GroupEntry) groupContacts.elementAt(i);
			Icon icon = Navigator.iconSet.getIcon(ge.getId());
			groupList.append(ge.getName(), icon == null ? null : icon.getImage());
		}
		
		groupList.setCommandListener(this);
		groupList.addCommand(menuCommand);
		groupList.addCommand(MainController.cancelCommand);
		
		Jimm.setScreen(groupList);
	}
    
    private void sendGroupSelection()
    {
    	// Row i of the multiple-choice list is element i of groupContacts, so the checked rows
    	// pick the contacts. The text is sent with online false, and all state of the flow is then
    	// dropped.
    	int count = groupList.size();
    	Vector selectedGroups = new Vector();
    	for (int i = 0; i < count; i++)
    	{
    		if (groupList.isSelected(i))
			{
				selectedGroups.addElement(groupContacts.elementAt(i));
			}
    	}
    	
    	Navigator.sendToGroups(false, MainController.editorBox.getString(), selectedGroups);
    	groupList = null;
    	contactsList = null;
    	groupContacts = null;
    }

	/**
	 * Returns the code of cmd only while the caller's screen id is the active one. After
	 * showAlertForm with id 7, doneCommand gives 3 for id 7 and -1 for any other id. An unmapped
	 * command also gives -1.
	 */
	public static int getCommandCode(Command cmd, int activeScreenId) {
		int retCode = -1;
		if (MainController.activeScreenId == activeScreenId) {
			Object o = MainController.commandCodes.get(cmd);
			if (o == null) {
				return retCode;
			}
			retCode = ((Integer) o).intValue();
		}
		return retCode;
	}

	public static void showAlertForm(String title, String message, CommandListener cl, int activeScreenId) {
		// The old alert and about form are dropped, and the collector runs before the new form is
		// built. This instance listens to the form and forwards its commands to cl.
		alertForm = null;
		aboutForm = null;
		
		System.gc();
		MainController.activeScreenId = activeScreenId;
		alertForm = new Form(title);
		alertForm.append(message);
		alertForm.addCommand(MainController.doneCommand);
		alertForm.addCommand(MainController.helpCommand);
		MainController.returnListener = cl;
		alertForm.setCommandListener(MainController.instance);
		Jimm.setScreen(alertForm);
	}

	public static OptionsForm showConfirmForm(Contact item, String title, String text) {
		// Shows the text with okCommand and selectCommand and makes item the current contact.
		// handleContactMenu keeps the returned form in deleteForm or renameForm, and commandAction
		// reads that field to decide what OK does.
		OptionsForm form = new OptionsForm(title);
		form.setMode( 3);
		MainController.applyColors(form);
		form.setLayout(8);
		form.addItem(text, form.getTextColor(), 0, -1);
		
		form.addCommand(MainController.okCommand, 1);
		form.addCommand(MainController.selectCommand, 2);
		
		MainController.currentContact = item;
		
		form.setCommandListener(instance);
		ScreenManager.show(form);
		return form;
	}

	/**
	 * aboutForm is reused and cleared. Memory figures are shown in kilobytes, for example 524288
	 * bytes shows as 512kb.
	 */
	public static void showAbout() {
		System.gc();
		// Free memory is read just after the collector has run.
		long freeMem = Runtime.getRuntime().freeMemory() / 1024L;
		if (aboutForm == null) {
			aboutForm = new OptionsForm(null);
		}
		aboutForm.modal = true;
		aboutForm.clear();
		aboutForm.setMode(3);
		MainController.applyColors(aboutForm);
		aboutForm.setLayout(8);
		aboutForm.setCaption(StringTable.get("J0"));
		String separator = ", ";
		StringBuffer b = new StringBuffer();
		b.append(" ").append(StringTable.get("K0")).append("\n").append(StringTable.get("B4")).append(": \n").append(Jimm.version);
		if (Jimm.platform != null) {
			b.append(separator).append(Jimm.platform);
		}
		String locale = System.getProperty("microedition.locale");
		if (locale != null) {
			b.append(separator).append(locale);
		}
		b.append("\n\n").append(StringTable.get("q3")).append(": ").append(freeMem).append("kb\n").append(StringTable.get("i7")).append(": ").append(Runtime.getRuntime().totalMemory() / 1024L).append("kb\n\n").append(StringTable.get("a4")).append(": ");
		// versionInfo appears only if checkLatestVersion has already run. Otherwise the label
		// stays empty until checkLatestVersion appends the result, which it does only while this
		// form is showing.
		if (versionInfo != null) {
			b.append(versionInfo);
		} else {
			b.append("");
		}
		// Errors while adding the text or commands, or while showing the form, are ignored, and
		// refresh runs either way.
		try {
			aboutForm.setItemIndex(-1).addItem(b.toString(), MainController.getSkinColor(1), 0, -1);
			aboutForm.addCommand(MainController.cancelCommand, 2);
			aboutForm.addCommand(MainController.versionCheckCommand, 1);
			aboutForm.setCommandListener(MainController.instance);
			ScreenManager.show(aboutForm);
		} catch (Exception err) {}
		aboutForm.refresh();
	}

	private static String indentLines(String s, String indent) {
		// Puts indent at the start of s and after each newline that another character follows.
		// With ">> ", "a\nb" becomes ">> a\n>> b", "a\n" becomes ">> a\n", and an empty string
		// stays empty.
		StringBuffer buf = new StringBuffer();
		int len = s.length();
		boolean line = true;
		for (int i = 0; i < len; i++) {
			char c = s.charAt(i);
			if (line) {
				buf.append(indent);
			}
			buf.append(c);
			line = c == '\n';
		}
		return buf.toString();
	}

	public static boolean isTextEmpty() {
		// Only null counts as empty; an empty string is treated as content.
		if (MainController.textPayload == null) {
			return true;
		}
		return false;
	}

	public static String getTextContent(boolean full) {
		// With full false the raw payload is returned, which may be null. With full true, title
		// "t", payload "a\nb" and textIncoming true give "[t]\n>> a\n>> b". With neither title nor
		// payload set, the result is an empty string.
		if (!full) {
			return MainController.textPayload;
		}
		StringBuffer res = new StringBuffer();
		if (MainController.textTitle != null) {
			res.append('[').append(MainController.textTitle).append(']').append('\n');
		}
		if (MainController.textPayload != null) {
			res.append(indentLines( MainController.textPayload,  MainController.textIncoming ? ">> " : "<< "));
		}
		return res.toString();
	}

	public static void setTextContent(String text) {
		// Clipboard text from this class carries no title and is marked incoming, so quoting uses
		// the ">> " prefix.
		MainController.textPayload = text;
		MainController.textTitle = null;
		MainController.textIncoming = true;
	}

	public static void setStatusText(boolean incoming, String label, String statusText, String text) {
		// Replaces the clipboard. The title is statusText, a space and label; with the
		// "***error***" label it is statusText alone.
		MainController.textPayload = text;
		if (label != "***error***") {
			MainController.textTitle = new StringBuffer().append(statusText).append(' ').append(label).toString();
		} else {
			MainController.textTitle = statusText;
		}
		MainController.textIncoming = incoming;
	}
	
	public static void appendStatusText(boolean incoming, String label, String statusText, String text, boolean title)
	{
		// Appends instead of replacing, and sets the title the same way as setStatusText. With
		// title true each entry is "[title]\ntext\n", otherwise "text\n". Payload "x\n", text "y"
		// and title false give "x\ny\n".
		if (label != "***error***") {
			MainController.textTitle = new StringBuffer().append(statusText).append(' ').append(label).toString();
		} else {
			MainController.textTitle = statusText;
		}
		if (MainController.textPayload == null)
		{
			MainController.textPayload = new String();
		}
		if (title)
		{
			MainController.textPayload = new StringBuffer().append(MainController.textPayload).append("[").append(MainController.textTitle).append("]").append("\n").append(text).append("\n").toString();
		}
		else {
			MainController.textPayload = new StringBuffer().append(MainController.textPayload).append(text).append("\n").toString();
		}
		MainController.textIncoming = incoming;
	}

	public static void applyColors(ScreenManager form) {
		// A null form is skipped. Otherwise the form gets entries 0 to 5, 12 to 15 and 26 of the
		// skin colors.
		if (form == null) {
			return;
		}
		form.applyColors(MainController.instance.skinColors[0], MainController.instance.skinColors[1], MainController.instance.skinColors[2], MainController.instance.skinColors[3], MainController.instance.skinColors[4], MainController.instance.skinColors[5], MainController.instance.skinColors[12], MainController.instance.skinColors[13], MainController.instance.skinColors[14], MainController.instance.skinColors[15], MainController.instance.skinColors[26]);
	}

	public static void reloadAll() {
		// Starts the logger and loads the theme and history, then recolors the active screen and
		// redraws all screens.
		HistoryLogger.start();
		ThemeTask.load();
		MessageHistory.init();
		MainController.applyColors(Navigator.getActive());
		Navigator.refreshAll();
	}

	public static void loadSkinColors(Image image) {
		Image colorRow = null;
		int[] pixels = new int[27];
		// With preference 171 on and an image given, the colors are the first 27 pixels of the
		// image's bottom row. Otherwise they come from Preferences; only when that load fails are
		// they read from the bundled "/defcs.png" and saved back.
		if (Preferences.isEnabled(171) && image != null) {
			// the colors are taken from the bottom pixel row of the skin image
			try {
				// createImage throws when the image is narrower than 27 pixels, and the bundled
				// default is used then.
				colorRow = Image.createImage(image, 0, image.getHeight() - 1, 27, 1, Sprite.TRANS_NONE);
			} catch (Exception ex) {}
			if (colorRow == null) {
				try {
					colorRow = Image.createImage("/defcs.png");
				} catch (Exception ex) {}
			}
			try {
				// If reading the pixels fails, the default image is loaded and read once more.
				colorRow.getRGB(pixels, 0, 27, 0, 0, 27, 1);
			} catch (Exception ex) {
				try {
					colorRow = Image.createImage("/defcs.png");
				} catch (Exception ex2) {}
				colorRow.getRGB(pixels, 0, 27, 0, 0, 27, 1);
			}
			for (int i = 0; i < 27; i++) {
				// The mask drops the alpha byte, so 0xFF336699 is stored as 0x336699.
				MainController.instance.skinColors[i] = pixels[i] & 0xffffff;
			}
			return;
		}
		if (!Preferences.loadColors(MainController.instance.skinColors, image != null)) {
			try {
				colorRow = Image.createImage("/defcs.png");
			} catch (Exception ex) {}
			colorRow.getRGB(pixels, 0, 27, 0, 0, 27, 1);
			for (int i = 0; i < 27; i++) {
				MainController.instance.skinColors[i] = pixels[i] & 0xffffff;
			}
			Preferences.saveColors(image != null);
		}
	}

	public static int getSkinColor(int index) {
		// There is no range check, so index must be 0 to 26.
		return MainController.instance.skinColors[index];
	}

	public static int[] getSkinColors() {
		// Returns the live array, so a caller's changes affect every later applyColors.
		return MainController.instance.skinColors;
	}

	public static void setSkinColors(int[] colors) {
		// Replaces the array itself. applyColors reads index 26, so the new array needs at least
		// 27 entries.
		MainController.instance.skinColors = colors;
	}

	/**
	 * Reads the body up to the Content-Length, or until end of stream when getLength returns -1.
	 * Then it keeps only the text between the two markers. The +9 skips "<dibegin>" itself: for
	 * "x<dibegin>1.2<diend>" the result is "\n1.2". Any failure, including missing markers, stores
	 * "\nError: " plus the message instead. The result is appended to aboutForm only if that form is
	 * showing.
	 */
	public static void checkLatestVersion() {
		HttpConnection connection = null;
		InputStream stream = null;
		try {
			// Runs on the calling thread and blocks until the download ends or fails.
			connection = (HttpConnection) Connector.open("http://updates.example/lastversion.html");
			// Any status other than 200 becomes an IOException and takes the error path.
			if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
				throw new IOException();
			}
			stream = connection.openInputStream();
			long length = connection.getLength();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] chunk = new byte[512];
			long total = 0;
			int n;
			// The loop stops at the declared length or at end of stream, whichever comes first;
			// total counts the bytes read so far.
			while ((length < 0 || total < length) && (n = stream.read(chunk, 0, chunk.length)) != -1) {
				buffer.write(chunk, 0, n);
				total += n;
			}
			stream.close();
			byte[] data = buffer.toByteArray();
			// The bytes are decoded with the platform's default character encoding.
			versionInfo = new String(data);
			versionInfo = new StringBuffer().append("\n").append(versionInfo.substring(versionInfo.indexOf("<dibegin>") + 9, versionInfo.indexOf("<diend>"))).toString();
		} catch (Exception ex) {
			ex.printStackTrace();
			versionInfo = new StringBuffer().append("\nError: ").append(ex.getMessage()).toString();
		} finally {
			// Each close is skipped quietly when its object is null or the close throws.
			try { stream.close(); } catch (Exception ex) {}
			try { connection.close(); } catch (Exception ex) {}
		}
		if (aboutForm != null && aboutForm.isShowing()) {
			aboutForm.addItem(versionInfo, aboutForm.getTextColor(), 0, -1);
		}
	}

	public static void handleContactAction(Contact item, int key, int type) {
	    // Maps a key code to the action stored in a preference and runs it; other keys do nothing.
	    // 35, 42, 48, 52 and 54 are the MIDP key codes of the #, *, 0, 4 and 6 keys.
	    switch (key) {
	      case -26:
	        runContactAction(Preferences.getInt(122), item, type);
	        return;
	      case -10:
	        runContactAction(Preferences.getInt(124), item, type);
	        break;
	      case 35:
	        runContactAction(Preferences.getInt(82), item, type);
	        return;
	      case 42:
	        runContactAction(Preferences.getInt(78), item, type);
	        return;
	      case 48:
	        runContactAction(Preferences.getInt(77), item, type);
	        return;
	      case 52:
	        runContactAction(Preferences.getInt(79), item, type);
	        return;
	      case 54:
	        runContactAction(Preferences.getInt(80), item, type);
	        return;
	      default:
	        break;
	    }
	}

	/**
	 * Key type 1 records the press time and runs the action. Type 2 or 3 only measures the time
	 * since that press, and is ignored while pressTime is -1, meaning no press is pending.
	 */
	private static void runContactAction(int action, Contact item, int type) {
	    if (type == 1) {
	      pressTime = System.currentTimeMillis();
	      switch (action) {
	        case 2:
	          if (item != null) {
	            // showUserInfo sets currentContact from the navigator's contact list, and it is
	            // then replaced by item itself.
	            showUserInfo(item.getId(), item.name);
	            currentContact = item;
	            return;
	          }
	          break;
	        case 3:
	          if (item != null) {
	            showEditor(item, null);
	            return;
	          }
	          break;
	        case 4:
	          // Toggles preference 130 and saves it before making the navigator visible and
	          // stepping back.
	          Preferences.setEnabled(130, !Preferences.isEnabled(130));
	          Preferences.save();
	          Navigator.setVisible(true);
	          Navigator.goBack();
	          return;
	        case 5:
	          Preferences.reset();
	          return;
	        case 6:
	          ClearHistoryTask.execute();
	          return;
	        case 8:
	          if (item != null) {
	            item.toggleIgnore();
	            return;
	          }
	          break;
	        case 9:
	          Jimm.setSilent(true);
	          return;
	        case 10:
	          if (item != null) {
	            showConnectionInfo(item);
	            return;
	          }
	          break;
	        case 11:
	          if (item != null) {
	            long status;
	            // Nothing is sent for status 0, -1 or 256. Status 1 gives 1000, 16 and 24576 give
	            // 1001, 4 gives 1002, and 2, 12288 and 16384 give 1003. Status 32 and 20480 give
	            // 1004, and any other status, such as 512, gives 1000.
	            if (((status = item.getNumber(192)) != 0L) && (status != -1L) && (status != 256L)) {
	              // message kind depends on the contact's status
	              int kind;
	              if (status != 1L) {
	                if (status == 16L) {
	                  kind = 1001;
	                } else if (status == 2L) {
	                  kind = 1003;
	                } else if (status == 32L) {
	                  kind = 1004;
	                } else if (status == 4L) {
	                  kind = 1002;
	                } else if (status == 12288L) {
	                  kind = 1003;
	                } else if (status == 16384L) {
	                  kind = 1003;
	                } else if (status == 20480L) {
	                  kind = 1004;
	                } else if (status == 24576L) {
	                  kind = 1001;
	                } else {
	                  kind = 1000;
	                }
	              } else {
	                kind = 1000;
	              }
	              // The contact is marked pending before an empty message of that kind is sent
	              // from the own id in preference 254. Task errors are reported, not rethrown.
	              item.pending = true;
	              OutgoingMessage mt = new OutgoingMessage(Preferences.getString(254), item, kind, StringUtils.timestamp(false), "");
	              TextChunk rt = new TextChunk(mt);
	              try {
	                TaskRunner.run(rt);
	              } catch (TaskException err) {
	                TaskException.handle(err);
	              }
	            }
	            return;
	          }
	          break;
	        case 12:
	          Navigator.setShowOffline(true);
	          return;
	        case 14:
	          Navigator.goBack();
	          return;
	        case 15:
	          MessageHistory.clearAll(null, 3);
	          Navigator.goBack();
	          return;
	        case 16:
	          try {
	            // The new-message and read flags change only when the request does not throw;
	            // failures are ignored.
	            RequestSender.send(item.getString(0), 0);
	            item.newMessage = false;
	            item.messageRead = true;
	          } catch (Exception ex) {}
	          return;
	        case 17:
	          ThemeTask.reload(false);
	          return;
	        case 18:
	          Preferences.setEnabled(166, !Preferences.isEnabled(166));
	          Preferences.save();
	          Navigator.refreshAll();
	          return;
	        case 19:
	          // Switches preference 75 between 0 and 1 and shows an alert with no timeout. The
	          // alert text follows the old value: 0 shows "v7" and 1 shows "w7". A value of 2 is
	          // left as it is, with no alert.
	          int mask = Preferences.getInt(75);
	          if (mask == 0) {
	            Preferences.setInt(75, 1);
	          } else if (mask == 1) {
	            Preferences.setInt(75, 0);
	          }
	          if (mask != 2) {
	            Preferences.save();
	            String result = StringTable.get("v7");
	            if (mask == 1) {
	              result = StringTable.get("w7");
	            }
	            Alert alert = new Alert(null, result, null, null);
	            alert.setTimeout(Alert.FOREVER);
	            Jimm.setScreen(alert);
	            return;
	          }
	          break;
	        case 20:
	          try {
	            // flashBacklight takes a duration in milliseconds; a failure is ignored.
	            Jimm.getDisplay().flashBacklight(1);
	            return;
	          } catch (Exception err) {
	            break;
	          }
	        default:
	          break;
	      }
	      return;
	    }
	    if ((type == 2) || (type == 3)) {
	      if (pressTime == -1L) {
	        return;
	      }
	      long pressTimeDif = System.currentTimeMillis() - pressTime;
	      // Action 7 cancels the progress screen only after a hold longer than 900 ms, and it
	      // consumes the press.
	      if ((action == 7) && (pressTimeDif > 900L)) {
	        pressTime = -1L;
	        ProgressScreen.cancel();
	      }
	    }
	}

	/**
	 * A pending section title is written once, before the first row that is actually added. A
	 * section whose fields are all empty therefore shows no heading. infoRowCount numbers the rows
	 * across all sections, and nothing in this class resets it.
	 */
	private static void addInfoRow(String val, String title, OptionsForm form) {
	    if (pendingTitleKey != null) {
	      // The section title uses skin color 22 and is placed at row -1.
	      form.addItem(StringTable.get(pendingTitleKey), getSkinColor(22), 1, -1).setItemIndex(-1);
	      pendingTitleKey = null;
	    }
	    // The label, in color 22, and the value, in color 23, share the row index infoRowCount.
	    form.addItem(new StringBuffer().append(StringTable.get(title)).append(": ").toString(), getSkinColor(22), 0, infoRowCount).addItem(val, getSkinColor(23), 0, infoRowCount).setItemIndex(infoRowCount);
	    infoRowCount++;
	}

	private static void addInfoRowIfPresent(int index,
	                                          String[] values,
	                                          String titleKey,
	                                          OptionsForm form) {
	    // Null and empty values add no row, so their section title stays pending.
	    String val = values[index];
	    if (val == null) {
	      return;
	    }
	    if (val.length() == 0) {
	      return;
	    }
	    addInfoRow(val, titleKey, form);
	}

	private static void addCodedRow(int index, String[] values, OptionsForm form) {
	    // Values of two characters or fewer are skipped. The code from parseCode picks the label
	    // from InfoRequest.categoryKeys, and the text shown is what follows the first two
	    // characters. Code 60 or a negative code adds nothing.
	    String val = values[index];
	    if (val == null) {
	      return;
	    }
	    if (val.length() <= 2) {
	      return;
	    }
	    int code = ProfileForm.parseCode(val);
	    if ((code != 60) && (code >= 0)) {
	      addInfoRow(val.substring(2), StringTable.get(InfoRequest.categoryKeys[code]), form);
	    }
	}

	public static void fillInfoForm(String[] g, OptionsForm f) {
	    // g must hold at least 43 entries. Each section sets pendingTitleKey, so a section title
	    // appears only if one of its rows does.
	    pendingTitleKey = "k4";
	    addInfoRowIfPresent(36, g, "n7", f);
	    addInfoRowIfPresent( 1, g, "O4",f);
	    addInfoRowIfPresent( 2, g, "J4", f);
	    addInfoRowIfPresent( 11, g, "w3", f);
	    addInfoRowIfPresent( 10, g, "W0", f);
	    addInfoRowIfPresent( 3, g, "T2", f);
	    // g[24] equal to "1" shows the "n8" text; any other non-null value shows the "P4" text.
	    if (g[24] != null) {
	      addInfoRow(g[24].equals("1") ? StringTable.get("n8") : StringTable.get("P4"), "71", f);
	    }
	    addInfoRowIfPresent(13, g, "l1", f);
	    if ((g[13] != null) && (currentContact != null) && (g[13].length() >= 5)) {
	      // The value stored on the contact is g[13] without its last five characters. For
	      // example, "abcdefgh" becomes "abc". A value shorter than five characters, such as
	      // "Li", stores nothing.
	      currentContact.setValue(g[13].substring(0, g[13].length() - 5));
	    }
	    addInfoRowIfPresent( 9, g, "w1", f);
	    addInfoRowIfPresent(12, g, "F3", f);
	    addInfoRowIfPresent(22, g, "W4", f);
	    // The coded rows get their own title only when g[23] is non-empty. Otherwise they join the
	    // section before, or take its still-pending title.
	    if ((g[23] != null) && (g[23].length() != 0)) {
	      pendingTitleKey = "X3";
	    }
	    addCodedRow(39, g, f);
	    addCodedRow(40, g, f);
	    addCodedRow(41, g, f);
	    addCodedRow(42, g, f);
	    // g[25] must parse as an integer, or the NumberFormatException leaves this method. 0, 1
	    // and 2 map to icons 6, 7 and 3, and any other number maps to icon 0. The row shows a
	    // label and the icon instead of text.
	    if (g[25] != null) {
	      int iconIndex = Integer.parseInt(g[25]);
	      if (iconIndex == 0) {
	        iconIndex = 6;
	      } else if (iconIndex == 1) {
	        iconIndex = 7;
	      } else if (iconIndex == 2) {
	        iconIndex = 3;
	      } else {
	        iconIndex = 0;
	      }
	      f.addItem(new StringBuffer().append(StringTable.get("J6")).append(": ").toString(), f.getTextColor(), 0, infoRowCount).addIcon(Navigator.iconSet.getIcon(iconIndex), null, infoRowCount).setItemIndex(infoRowCount);
	      infoRowCount++;
	    }
	    pendingTitleKey = "H3";
	    addInfoRowIfPresent( 4, g, "F1", f);
	    addInfoRowIfPresent( 5, g, "I6", f);
	    addInfoRowIfPresent( 8, g, "V0", f);
	    addInfoRowIfPresent( 6, g, "h5", f);
	    addInfoRowIfPresent( 7, g, "f3", f);
	    pendingTitleKey = "l8";
	    addInfoRowIfPresent(19, g, "g7", f);
	    addInfoRowIfPresent(20, g, "K2", f);
	    addInfoRowIfPresent(21, g, "m5", f);
	    addInfoRowIfPresent(14, g, "F1", f);
	    addInfoRowIfPresent(15, g, "I6", f);
	    addInfoRowIfPresent(18, g, "V0", f);
	    addInfoRowIfPresent(16, g, "h5", f);
	    addInfoRowIfPresent(17, g, "f3", f);
	    pendingTitleKey = "x2";
	    addInfoRowIfPresent(26, g, "S3", f);
	    addInfoRowIfPresent(27, g, "f4", f);
	    addInfoRowIfPresent(28, g, "g4", f);
	    addInfoRowIfPresent(35, g, "d4", f);
	    addInfoRowIfPresent(29, g, "h4", f);
	    addInfoRowIfPresent(30, g, "e4", f);
	    pendingTitleKey = "DC Information";
	    addInfoRowIfPresent(31, g, "ICQ version", f);
	    addInfoRowIfPresent(32, g, "Int IP", f);
	    addInfoRowIfPresent(33, g, "Ext IP", f);
	    addInfoRowIfPresent(34, g, "Port", f);
	}

	public static void showUserInfo(String id, String name) {
	    currentForm = createForm(id, false);
	    currentForm.setCommandListener(instance);
	    currentContact = Navigator.getContact(id);
	    currentData = new String[43];
	    // The own id (preference 254) also gets refresh, info and edit. When
	    // TaskRunner.isRunning() is true, an InfoRequest runs and the form shows one placeholder
	    // row, which updateDataForm replaces when called with data. A fatal task error returns
	    // before the form is shown.
	    if (TaskRunner.isRunning()) {
	      if (id.equals(Preferences.getString(254))) {
	        currentForm.addCommand(refreshCommand, 1);
	        currentForm.addCommand(infoCommand, 3);
	        currentForm.addCommand(editCommand, 3);
	      }
	      InfoRequest task = new InfoRequest(id, name);
	      currentForm.addCommand(MainController.selectCommand, 2);
	      try {
	        TaskRunner.run(task);
	      } catch (TaskException te) {
	        TaskException.handle(te);
	        if (te.fatal) {
	          return;
	        }
	      }
	      currentForm.addItem(StringTable.get("e8"), currentForm.getTextColor(), 0, -1, true, '\0');
	      currentForm.updateView();
	      ScreenManager.show(currentForm);
	      return;
	    }
	    // Without a running task, the form is filled at once from an array holding only the name
	    // at index 1 and the id at index 36.
	    String[] defaults = new String[43];
	    defaults[1] = name;
	    defaults[36] = id;
	    MainController.updateDataForm(defaults);
	    ScreenManager.show(currentForm);
	}

	public static void updateDataForm(String[] values) {
		// currentData is stored even when no form is open. Each call clears and rebuilds the rows
		// and adds the commands again.
		currentData = values;
		if (currentForm == null) {
			return;
		}
		currentForm.clear();
		MainController.fillInfoForm(values, currentForm);
		currentForm.setBackCommand(MainController.selectCommand);
		currentForm.addCommand(MainController.cancelCommand, 2);
		currentForm.addCommand(MainController.refreshCommand, 1);
		currentForm.addCommand(MainController.copyCommand, 3);
		currentForm.addCommand(MainController.pasteCommand, 3);
		currentForm.addCommand(MainController.sendCommand, 3);
	}

	public static OptionsForm createForm(String text, boolean haveRefs) {
		// Every call replaces currentForm, so link forms and connection-info forms also become
		// currentForm; commandAction checks linkForm before currentForm. With haveRefs the form
		// gets refresh, cancel, copy and paste, and this listener.
		currentForm = new OptionsForm(null);
		currentForm.setLayout(8);
		currentForm.setCaption(text);
		MainController.applyColors(currentForm);
		currentForm.setMode(3);
		if (haveRefs) {
			currentForm.addCommand(MainController.refreshCommand, 1);
			currentForm.addCommand(MainController.cancelCommand, 2);
			currentForm.addCommand(MainController.copyCommand, 3);
			currentForm.addCommand(MainController.pasteCommand, 3);
			currentForm.setCommandListener(MainController.instance);
		}
		return currentForm;
	}

	/**
	 * When translate is true, the caller's array is overwritten with translated strings. The row
	 * index equals the array position.
	 */
	public static void showListForm(String title, String[] list, CommandListener listener, int screenId, boolean translate) {
		if (translate) {
			for (int i = 0; i < list.length; i++) {
				list[i] = StringTable.get(list[i]);
			}
		}
		activeScreenId = screenId;
		listForm = new OptionsForm(StringTable.get(title));
		MainController.applyColors(listForm);
		listForm.setMode(3);
		listForm.setLayout(8);
		// Every row gets small icon 10, and its index is its position in list.
		for (int i = 0; i < list.length; i++) {
			MainController.addFormRow(listForm, list[i], Navigator.smallIcons.getIcon(10), i, translate);
		}
		listForm.addCommand(MainController.okCommand, 1);
		listForm.addCommand(MainController.selectCommand, 2);
		listForm.setCommandListener(instance);
		returnListener = listener;
		ScreenManager.show(listForm);
	}

	public static int getSelectedResult() {
		return MainController.selectedResult;
	}

	public static String getLastSearchText() {
		return MainController.lastSearchText;
	}

	public static void setLastSearchText(String str) {
		MainController.lastSearchText = str;
	}

	public static int findStatusIndex(long status) {
		int index = -1;
		for (int i = 0; i < statusCodes.length; i++) {
			if (statusCodes[i] == status) {
				index = i;
				break;
			}
		}
		if (index == -1) {
			return -1;
		}
		return statusIndices[index];
	}

	/**
	 * Returns the group ids in the same order as the rows of the list shown, so row i of the
	 * choice maps to element i of the result. Groups with id -1 are skipped. If nothing is left,
	 * an alert is shown and null is returned.
	 */
	public static int[] buildGroupChoices(String title, int screenId, CommandListener listener, int mode, int flags) {
		GroupInfo[] groups = Navigator.getGroups();
		String[] items = new String[groups.length];
		int[] types = new int[groups.length];
		int count = 0;
		for (int i = 0; i < groups.length; i++) {
			GroupInfo group = groups[i];
			int type;
			if ((type = group.id) != -1) {
				// Any mode other than 2 offers every group whose id is not -1.
				switch (mode) {
				case 2:
					// only groups without contacts are offered
					if (Navigator.getGroupMembers(type).length == 0) {
						break;
					}
					continue;
				default:
					break;
				}

				types[count] = type;
				items[count] = groups[i].getName();
				count++;
			}
		}
		if (count == 0) {
			Alert r = new Alert("", StringTable.get("R4"), null, AlertType.INFO);
			r.setTimeout(Alert.FOREVER);
			Jimm.setScreen(r);
			return null;
		}
		// Groups with ids 5, -1 and 9 in mode 0 give two rows and the result {5, 9}.
		String[] aitems = new String[count];
		int[] atypes = new int[count];
		System.arraycopy(types, 0, atypes, 0, count);
		System.arraycopy(items, 0, aitems, 0, count);
		MainController.showListForm(StringTable.get(title), aitems, listener, screenId, false);
		return atypes;
	}

	public static void addFormRow(OptionsForm form, String label, Icon icon, int index, boolean translate) {
		// The icon and the text share the row index, which getSelected later returns;
		// handleContactMenu and the privacy branch of commandAction use it as the action key.
		if (icon != null) {
			form.addIcon(icon, null, index);
		}
		form.addItem( translate ? StringTable.get(label) : label, form.getTextColor(), 0, index);
		form.setItemIndex(index);
	}

	public static boolean isFormShown(ScreenManager form) {
		// A form never built or already dropped counts as not shown.
		if (form == null) {
			return false;
		}
		return form.isShowing();
	}

	/**
	 * Every call creates new save and ticker Command objects, so the old ones are removed from
	 * editorBox first. Otherwise the box would collect duplicates. Preference 184 decides which of
	 * the two gets the OK type and which gets BACK (CANCEL on touch devices).
	 */
	public static void updateTextBoxCommands(Object display) {
		TextField tf = null;
		TextBox tb = null;
		// display must be a TextBox or a TextField; any other object fails the cast.
		boolean isTextBox = display instanceof TextBox;
		if (isTextBox) {
			tb = (TextBox) display;
		} else {
			tf = (TextField) display;
		}
		if (isTextBox) {
			if (MainController.textBoxSaveCommand != null) {
				MainController.editorBox.removeCommand(MainController.textBoxSaveCommand);
			}
			if (MainController.tickerCommand != null) {
				MainController.editorBox.removeCommand(MainController.tickerCommand);
			}
			MainController.editorBox.removeCommand(MainController.encodeCommand);
			MainController.editorBox.removeCommand(MainController.decodeCommand);
			MainController.editorBox.removeCommand(MainController.contactsCommand);
		}
		int cmdType = Jimm.hasTouch() ? Command.CANCEL : Command.BACK;
		if (Preferences.isEnabled(184)) {
			MainController.textBoxSaveCommand = new Command(StringTable.get("z0"), cmdType, 2);
			MainController.tickerCommand = new Command(StringTable.get("t0"), Command.OK, 1);
		} else {
			MainController.textBoxSaveCommand = new Command(StringTable.get("z0"), Command.OK, 1);
			MainController.tickerCommand = new Command(StringTable.get("t0"), cmdType, 2);
		}
		if (isTextBox) {
			tb.addCommand(MainController.textBoxSaveCommand);
			tb.addCommand(MainController.tickerCommand);
			tb.addCommand(MainController.clearFieldCommand);
			tb.addCommand(MainController.encodeCommand);
			tb.addCommand(MainController.decodeCommand);
			tb.addCommand(MainController.contactsCommand);
			if (!MainController.isTextEmpty()) {
				tb.addCommand(MainController.pasteQuoteCommand);
				tb.addCommand(MainController.pasteTextCommand);
			}
			// Delete commands are left out when Jimm.isLimited() is true.
			if (!Jimm.isLimited()) {
				tb.addCommand(MainController.deleteTextCommand);
				tb.addCommand(MainController.deleteAllTextCommand);
			}
			tb.addCommand(MainController.insertTemplateCommand);
			tb.addCommand(MainController.insertFromHistoryCommand);
			return;
		}
		// A field gets the paste commands whatever the clipboard holds, because handleFieldCommand
		// checks for null text when the command is used. A field gets no save or ticker command.
		tf.addCommand(MainController.encodeCommand);
		tf.addCommand(MainController.decodeCommand);
		tf.addCommand(MainController.contactsCommand);
		tf.addCommand(MainController.clearFieldCommand);
		tf.addCommand(MainController.pasteQuoteCommand);
		tf.addCommand(MainController.pasteTextCommand);
		if (!Jimm.isLimited()) {
			tf.addCommand(MainController.deleteTextCommand);
			tf.addCommand(MainController.deleteAllTextCommand);
		}
		tf.addCommand(MainController.insertTemplateCommand);
		tf.addCommand(MainController.insertFromHistoryCommand);
	}

	/**
	 * An existing editor that still holds text is reused, so an unsent draft survives; a field's
	 * box left by the contacts command gives way to the editor's box in draftBox first. The size
	 * limit comes from preference 95, with 2000 used if creating the box with that limit throws.
	 * Initial text longer than the limit is cut to one character less than the limit. The contact
	 * stays busy until the text is sent or the ticker command is used.
	 */
	public static void showEditor(Contact c, String text) {
	    // A box with the marker title means the contacts command has borrowed editorBox. The
	    // parked editor is taken back; if none was parked, editorBox becomes null and a new box is
	    // built below.
	    if (editorBox != null && editorBox.getTitle() == "<di>empty</di>") {
	      editorBox = draftBox;
	    }
	    if ((editorBox == null) || (editorBox.size() == 0)) {
	      int constraints = Preferences.textInputMode;
	      try {
	        editorBox = new TextBox(c.name, null, Preferences.getInt(95), constraints);
	      } catch (Exception err) {
	        editorBox = new TextBox(c.name, null, 2000, constraints);
	      }
	    }
	    editorBox.setTitle(c.name);
	    try {
	      editorBox.setTicker(null);
	    } catch (Exception err) {}
	    if ( text != null && text.length() > editorBox.getMaxSize()) {
	      // With a limit of 2000, text of 2500 characters is cut to its first 1999 characters.
	      text = text.substring(0, editorBox.getMaxSize() - 1);
	    }
	    editedContact = c;
	    editorMode = 200001;
	    // Commands are rebuilt before the text is set, so the paste commands reflect the clipboard
	    // at this moment.
	    updateTextBoxCommands(editorBox);
	    if ( text != null) {
	      editorBox.setString( text);
	    }
	    editorBox.setCommandListener(instance);
	    Jimm.setScreen(editorBox);
	    c.setBusy(true);
	}

	/**
	 * Sends the text in slices of 4500 characters. A slice whose end runs past the text makes
	 * substring throw, and the catch then takes the rest of the text. For example, 10000
	 * characters go as 0-4500, 4500-9000 and 9000-10000. Each slice is stored in the history after
	 * it is sent. A fatal task error returns false at once, so later slices are not sent, the
	 * editor keeps its text and the contact stays busy; otherwise true is returned.
	 */
	public static boolean sendTextInChunks(String s, Contact c) {
	    if (s == null) {
	      c.setBusy(false);
	      return true;
	    }
	    int l = s.length();
	    if (l == 0) {
	      c.setBusy(false);
	      return true;
	    }
	    // long texts are sent in parts of 4500 characters
	    for (int pos = 0; pos < l; pos += 4500) {
	      String text;
	      try {
	        text = s.substring(pos, pos + 4500);
	      } catch (Exception err) {
	        text = s.substring(pos);
	      }
	      // Each slice is sent from the own id in preference 254 as kind 1 with a new timestamp.
	      // The chunk's time is read before the task runs.
	      BaseMessage mp = new OutgoingMessage(Preferences.getString(254), c, 1, StringUtils.timestamp(false), text);
	      TextChunk ch = new TextChunk(mp);
	      long now = ch.getTime();
	      try {
	        TaskRunner.run(ch);
	      } catch (TaskException te) {
	        TaskException.handle(te);
	        if (te.fatal) {
	          return false;
	        }
	      }
	      // Each slice is stored in history with that time; with preference 137 on, it is also
	      // written to the log under preference 27.
	      MessageHistory.store(c, text, mp.timestamp, c.name, now);
	      if (Preferences.isEnabled(137)) {
	        HistoryLogger.write(c.getId(), text, (byte) 1, Preferences.getString(27), mp.timestamp);
	      }
	    }
	    // Only after every slice has gone without a fatal error is the editor emptied and the
	    // contact freed.
	    editorBox.setString("");
	    c.setBusy(false);
	    return true;
	}

	public static void openLinkForm(String links, Object prevScreen) {
	    // linkTarget is set even when no form is shown. A single line is opened directly and
	    // failures are ignored. Otherwise each line becomes a row indexed by its position, and
	    // menuCommand later opens the selected one. No lines give an empty form.
	    linkTarget = prevScreen;
	    Vector v = StringUtils.splitLines(links);

	    if (v.size() == 1) {
	      try {
	        Jimm.midlet.platformRequest((String) v.elementAt(0));
	        return;
	      } catch (Exception err) {
	        return;
	      }
	    }
	    linkForm = createForm(StringTable.get("x3"), false);
	    linkForm.addCommand(MainController.menuCommand, 1);
	    linkForm.addCommand(MainController.cancelCommand, 2);
	    linkForm.setCommandListener(MainController.instance);
	    for (int i = 0; i < v.size(); i++) {
	      linkForm.addItem((String) v.elementAt(i), linkForm.getTextColor(), 0, i).setItemIndex(i);
	    }
	    ScreenManager.show( linkForm);
	}

	public static void showTextBox(int flag, Contact item, String title, String initial) {
	    textBoxMode = flag;
	    messageContact = item;

	    // title and initial are StringTable keys. The box holds at most 500 characters and is
	    // shown through the display directly; the messageBox branch of commandAction reads flag on
	    // save.
	    messageBox = new TextBox(StringTable.get(title), StringTable.get(initial), 500, Preferences.textInputMode);
	    messageBox.addCommand(saveCommand);
	    messageBox.addCommand(selectCommand);
	    messageBox.setCommandListener( instance);
	    Jimm.getDisplay().setCurrent(messageBox);
	}

	public static void showContactActions(Contact item) {
	    currentContact = item;
	    // Each row's index is the key handleContactMenu acts on. Rows 1, 12, 13, 11, 10, 16, 8, 9
	    // and 7 are always added. Row 18 is added only while TaskRunner.isRunning(), 4 for flag 2
	    // and 19 for flag 8. Row 5 needs a status other than -1, number 73 of at least 8 and
	    // number 76 other than 8. Row 3 appears for the statuses case 3 acts on, and 17 when the
	    // client info id is not -1.
	    long status = item.getNumber(192);
	    addFormRow(contactMenu = new OptionsForm(currentContact.name), "66", Navigator.iconSet.getIcon(14), 1, true);
	    if (TaskRunner.isRunning()) {
	      addFormRow(contactMenu, "u3", Navigator.smallIcons.getIcon(8), 18, true);
	    }
	    if (item.hasFlag(2)) {
	      addFormRow(contactMenu, "L5", Navigator.iconSet.getIcon(16), 4, true);
	    }
	    if (item.hasFlag(8)) {
	      addFormRow(contactMenu, "s7", Navigator.smallIcons.getIcon(29), 19, true);
	    }
	    if ((status != -1L) && (item.getNumber(73) >= 8) && (item.getNumber(76) != 8)) {
	      addFormRow(contactMenu, "s3", Navigator.smallIcons.getIcon(8), 5, true);
	    }
	    if ((status != 0L) && (status != -1L) && (status != 256L)) {
	      addFormRow(contactMenu, "M5", Navigator.iconSet.getIcon(item.getStatusIndex()), 3, true);
	    }
	    if (item.getClientInfo().getId() != -1) {
	      addFormRow(contactMenu, "c8", item.getClientInfo().getIcon(), 17, true);
	    }
	    addFormRow(contactMenu, "U3", Navigator.smallIcons.getIcon(9), 12, true);
	    addFormRow(contactMenu, "l2", Navigator.smallIcons.getIcon(19), 13, true);
	    addFormRow(contactMenu, "x2", Navigator.smallIcons.getIcon(10), 11, true);
	    addFormRow(contactMenu, "j", Navigator.smallIcons.getIcon(7), 10, true);
	    addFormRow(contactMenu, "96", Navigator.smallIcons.getIcon(31), 16, true);
	    addFormRow(contactMenu, "C5", Navigator.smallIcons.getIcon(30), 8, true);
	    addFormRow(contactMenu, "J5", Navigator.smallIcons.getIcon(11), 9, true);
	    addFormRow(contactMenu, "B5", Navigator.smallIcons.getIcon(6), 7, true);
	    applyColors(contactMenu);
	    contactMenu.setMode(3);
	    contactMenu.addCommand(menuCommand, 1);
	    contactMenu.addCommand(cancelCommand, 2);
	    contactMenu.setCommandListener( instance);
	    ScreenManager.show( contactMenu);
	}

	private static void handleContactMenu(int index) {
	    switch (index) {
	      case 1:
	        showEditor(currentContact, null);
	        return;
	      case 3: {
	        long status;
	        if (((status = currentContact.getNumber(192)) != 0L) && (status != -1L) && (status != 256L)) {
	          // message kind depends on the contact's status
	          int kind;
	          if (status != 1L) {
	            if (status == 16L) {
	              kind = 1001;
	            } else if (status == 2L) {
	              kind = 1003;
	            } else if (status == 32L) {
	              kind = 1004;
	            } else if (status == 4L) {
	              kind = 1002;
	            } else if (status == 12288L) {
	              kind = 1003;
	            } else if (status == 16384L) {
	              kind = 1003;
	            } else if (status == 20480L) {
	              kind = 1004;
	            } else if (status == 24576L) {
	              kind = 1001;
	            } else {
	              kind = 1000;
	            }
	          } else {
	            kind = 1000;
	          }
	          currentContact.pending = true;
	          OutgoingMessage mt = new OutgoingMessage(Preferences.getString(254), currentContact, kind, StringUtils.timestamp(false), "");
	          TextChunk rt = new TextChunk(mt);
	          // Unlike runContactAction, the menu steps back before the message task runs.
	          Navigator.goBack();
	          try {
	            TaskRunner.run(rt);
	          } catch (TaskException err) {
	            TaskException.handle(err);
	          }
	          return;
	        }
	        break;
	      }
	      case 4:
	        showTextBox(10002, currentContact, "L5", "j5");
	        return;
	      case 5: {
	        // Keys 5, 6 and 18 run ContactAction with types 1, 2 and 3 directly on this thread.
	        ContactAction task = new ContactAction(1, currentContact);
	        task.run();
	        return;
	      }
	      case 6: {
	        ContactAction task = new ContactAction(2, currentContact);
	        task.run();
	        return;
	      }
	      case 7:
	        // The confirm form is stored as deleteForm; its OK in commandAction clears the history
	        // and deletes the contact.
	        deleteForm = showConfirmForm(currentContact, new StringBuffer().append(StringTable.get("B5")).append("?").toString(),
	                new StringBuffer().append(StringTable.get("B5")).append(" ").append(currentContact.name).append("?").toString());
	        return;
	      case 8:
	        // The confirm form is stored as renameForm; its OK in commandAction runs a ChatTask
	        // for the contact.
	        renameForm = showConfirmForm(currentContact, new StringBuffer().append(StringTable.get("C5")).append("?").toString(),
	                new StringBuffer().append(StringTable.get("D5")).append(currentContact.name).append("?").toString());
	        return;
	      case 9:
	        renameBox = null;
	        // The name is limited to 64 characters.
	        renameBox = new TextBox(StringTable.get("J5"), currentContact.name, 64, TextField.ANY);
	        // okCommand is handled by the renameBox branch of commandAction, which ignores an
	        // empty name.
	        renameBox.addCommand(MainController.okCommand);
	        renameBox.addCommand(MainController.selectCommand);
	        renameBox.setCommandListener(instance);
	        Jimm.setScreen(renameBox);
	        return;
	      case 10:
	        HistoryLogger.add(currentContact.getId(), currentContact.name);
	        return;
	      case 11:
	        showConnectionInfo(currentContact);
	        return;
	      case 12:
	        showUserInfo(currentContact.getId(), currentContact.name);
	        return;
	      case 13:
	        // Copies the contact id to the clipboard as plain text without a title.
	        setTextContent(currentContact.getId());
	        Navigator.goBack();
	        return;
	      case 16: {
	        // Privacy rows use keys 2, 3 and 14, which the privacyForm branch passes to
	        // ContactTask. Each label and icon depends on whether its flag is 0.
	        privacyForm = new OptionsForm(StringTable.get("96"));
	        String visibleKey = currentContact.getVisibleFlag() == 0 ? "S0" : "G5";
	        String invisibleKey = currentContact.getInvisibleFlag() == 0 ? "T0" : "H5";
	        String ignoreKey = currentContact.getIgnoreFlag() == 0 ? "U0" : "I5";
	        Icon visibleIcon = currentContact.getVisibleFlag() == 0 ? Navigator.smallIcons.getIcon(5) : Navigator.smallIcons.getIcon(6);
	        Icon invisibleIcon = currentContact.getInvisibleFlag() == 0 ? Navigator.smallIcons.getIcon(5) : Navigator.smallIcons.getIcon(6);
	        Icon ignoreIcon = currentContact.getIgnoreFlag() == 0 ? Navigator.smallIcons.getIcon(5) : Navigator.smallIcons.getIcon(6);
	        addFormRow(privacyForm, visibleKey, visibleIcon, 2, true);
	        addFormRow(privacyForm, invisibleKey, invisibleIcon, 3, true);
	        addFormRow(privacyForm, ignoreKey, ignoreIcon, 14, true);
	        applyColors(privacyForm);
	        privacyForm.setMode(3);
	        privacyForm.addCommand(menuCommand, 1);
	        privacyForm.addCommand(cancelCommand, 2);
	        privacyForm.setCommandListener(instance);
	        ScreenManager.show(privacyForm);
	        return;
	      }
	      case 17:
	        try {
	          // Request failures are ignored; the contact is marked read and the menu steps back
	          // in either case.
	          RequestSender.send(currentContact.getString(0), 0);
	        } catch (Exception ex) {}
	        currentContact.newMessage = false;
	        currentContact.messageRead = true;
	        Navigator.goBack();
	        return;
	      case 18: {
	        ContactAction task = new ContactAction(3, currentContact);
	        task.run();
	        return;
	      }
	      case 19: {
	        ProfileOptions options = new ProfileOptions( true);
	        // The query holds the id at index 0 and nine empty slots. The progress screen is shown
	        // after run returns, even after a reported error.
	        String[] query = new String[10];
	        query[0] = currentContact.getId();
	        ContactRequest request = new ContactRequest(options, query);
	        try {
	          TaskRunner.run(request);
	        } catch (TaskException err) {
	          TaskException.handle(err);
	        }
	        ProgressScreen.show("e8", request, false);
	        break;
	      }
	      default:
	        break;
	    }
	}

	private static void showConnectionInfo(Contact item) {
	    OptionsForm form = createForm(item.getId(), true);
	    currentContact = item;
	    // currentData set to null marks this view, so the refresh command rebuilds connection
	    // details instead of asking for user info.
	    currentData = null;
	    String[] data = new String[43];
	    long online;
	    // Only positive values are filled; a zero or negative time leaves its row out.
	    if ((online = item.getNumber(191)) > 0L) {
	      data[30] = StringUtils.formatDate(false, false, online);
	    }
	    long signon;
	    if ((signon = item.getNumber(194)) > 0L) {
	      data[27] = StringUtils.formatDate(false, false, signon);
	    }
	    long idle;
	    if ((idle = item.getNumber(195)) > 0L) {
	      data[28] = StringUtils.formatDuration(idle);
	    }
	    // data[35] is filled only when status number 192 is -1.
	    if (item.getString(3) != null && item.getNumber(192) == -1) {
	      data[35] = item.getString(3);
	    }
	    int duration;
	    if ((duration = item.getNumber(71)) > 0) {
	      data[29] = StringUtils.formatDuration(duration);
	    }
	    int code;
	    if ((code = item.getNumber(76)) != 0) {
	      // The code is narrowed to a byte before formatting and followed by string 2 of the
	      // contact.
	      data[26] = new StringBuffer().append(StringUtils.formatCode((byte) code)).append(" ").append(item.getString(2)).toString();
	    }
	    // data[31] is always a number string, so the last section always has at least one row and
	    // its title.
	    data[31] = Integer.toString(item.getNumber(73));
	    data[32] = StringUtils.formatIp(item.getRaw(225));
	    data[33] = StringUtils.formatIp(item.getRaw(226));
	    int port;
	    if ((port = item.getNumber(74)) != 0) {
	      data[34] = Integer.toString(port);
	    }
	    fillInfoForm(data, form);
	    ScreenManager.show(form);
	}
}
