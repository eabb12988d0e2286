package unnamed;

import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import org.junit.BeforeClass;

import jimm.Jimm;

/**
 * Starts the two stand-ins from stubs/ and the MIDlet in headless MicroEmulator once per test JVM,
 * the MIDlet pointed at the messaging stand-in by a JAD attribute, and drives the program through
 * its own entry points.
 */
public abstract class Harness {
	static final StringBuffer server = new StringBuffer();
	static final String OWN = "100001";
	/** The messaging stand-in's port, to connect to it again. */
	static int port;
	private static boolean started;

	@BeforeClass
	public static synchronized void start() throws Exception {
		if (started) {
			return;
		}
		started = true;
		File dir = Files.createTempDirectory("jimm").toFile();
		File accounts = new File(dir, "accounts.txt");
		Files.copy(new File("stubs/accounts.txt").toPath(), accounts.toPath(), StandardCopyOption.REPLACE_EXISTING);
		port = freePort();
		int httpPort = freePort();
		launch("stubs/MessagingServer.java", port, accounts.getPath());
		launch("stubs/UpdateServer.java", httpPort, "stubs/lastversion.txt");
		until("stand-ins listen", () -> server.indexOf("listening") >= 0 && server.indexOf("update server") >= 0);
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", Integer.toString(httpPort));
		File jad = new File(dir, "jimm.jad");
		try (PrintWriter w = new PrintWriter(jad)) {
			w.println("MIDlet-1: Jimm, , jimm.Jimm");
			w.println("MIDlet-Name: Jimm");
			w.println("MIDlet-Vendor: Jimm");
			w.println("MIDlet-Version: 0.5");
			w.println("Jimm-Server: localhost:" + port);
			w.println("Jimm-UIN: " + OWN);
		}
		Thread t = new Thread(() -> org.microemu.app.Headless.main(new String[] { "--rms", "memory", "--appclassloader",
				"system", "jimm.Jimm", "--propertiesjad", jad.getPath() }));
		t.setDaemon(true);
		t.start();
		until("the roster", () -> Navigator.getContact("100002") != null && GameCanvas.getInstance().isShown());
	}

	private static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	private static void launch(String file, int port, String data) throws Exception {
		Process p = new ProcessBuilder("java", file, Integer.toString(port), data).redirectErrorStream(true).start();
		Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
		Thread reader = new Thread(() -> {
			try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
				for (String line; (line = r.readLine()) != null;) {
					server.append(line).append('\n');
				}
			} catch (Exception e) {
			}
		});
		reader.setDaemon(true);
		reader.start();
	}

	static void until(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("waited for " + what + server, System.currentTimeMillis() < end);
			pause(50);
		}
	}

	static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	/** Waits until the stand-in has printed the text, and clears what it printed so far. */
	static void served(String text) {
		until("the server to print " + text, () -> server.indexOf(text) >= 0);
		server.setLength(0);
	}

	static Contact contact(String uin) {
		return Navigator.getContact(uin);
	}

	static ScreenManager screen() {
		return (ScreenManager) Jimm.getCurrent();
	}

	/** Shows the contact list with the contact focused. */
	static TreeList list(String uin) {
		ui(Navigator::goBack);
		TreeList tree = (TreeList) Navigator.getActive();
		until("the list", tree::isShowing);
		Contact c = contact(uin);
		boolean[] found = { false };
		ui(() -> {
			synchronized (tree) { // not while the roster's reader rebuilds the rows
				for (int i = 0; i < tree.getItemCount() && !found[0]; i++) {
					tree.setFocusIndex(i);
					found[0] = tree.getSelected().data == c;
				}
			}
		});
		assertTrue(uin + " not in the list", found[0]);
		return tree;
	}

	/** A key press and its release on the canvas, on the display's thread as the phone sends them. */
	static void key(int code) {
		ui(() -> {
			GameCanvas.getInstance().keyPressed(code);
			GameCanvas.getInstance().keyReleased(code);
		});
	}

	private static Thread display;

	/**
	 * Runs on the display's thread, as the window runs a key or command, and waits for it. A repaint
	 * asked from another thread can meet MicroEmulator's dispatcher as it clears its pending paint.
	 */
	static void ui(Runnable r) {
		if (Thread.currentThread() == display) {
			r.run();
			return;
		}
		boolean[] done = { false };
		Jimm.getDisplay().callSerially(() -> {
			display = Thread.currentThread();
			r.run();
			done[0] = true;
		});
		until("the display", () -> done[0]);
	}

	/** The command in a slot of the drawn screen shown, chosen as the soft-key menu hands it on. */
	static void command(int slot) {
		ScreenManager s = screen();
		s.getCommandListener().commandAction(s.getAction(slot), GameCanvas.getInstance());
	}

	/** A command of a Displayable (TextBox, List, Form), handed to its own listener on the display's thread. */
	static void command(Displayable d, Command c) throws Exception {
		Method m = Displayable.class.getDeclaredMethod("getCommandListener");
		m.setAccessible(true);
		CommandListener l = (CommandListener) m.invoke(d);
		ui(() -> l.commandAction(c, d));
	}

	/** Opens the contact's action menu from the list, as fire on the contact does. */
	static OptionsForm menu(String uin) {
		list(uin);
		key(-5);
		until("the contact menu", () -> Jimm.getCurrent() instanceof OptionsForm);
		return (OptionsForm) Jimm.getCurrent();
	}

	/** Focuses the menu row with the index and fires it. */
	static void choose(OptionsForm form, int index) {
		until("the form", form::isShowing);
		ui(() -> form.setFocusIndex(row(form, index)));
		key(-5);
	}

	static int row(OptionsForm form, int index) {
		for (int i = 0; i < form.getItemCount(); i++) {
			form.setFocusIndex(i);
			if (form.getSelected() == index) {
				return i;
			}
		}
		throw new AssertionError("no row " + index);
	}

	/** The command with the label on a Displayable (TextBox, List, Form) or an Item (TextField). */
	static Command cmd(Object on, String label) throws Exception {
		java.util.Vector<?> v;
		if (on instanceof javax.microedition.lcdui.Item) {
			java.lang.reflect.Field f = javax.microedition.lcdui.Item.class.getDeclaredField("commands");
			f.setAccessible(true);
			v = (java.util.Vector<?>) f.get(on);
		} else {
			Method m = Displayable.class.getDeclaredMethod("getCommands");
			m.setAccessible(true);
			v = (java.util.Vector<?>) m.invoke(on);
		}
		for (Object c : v) {
			if (((Command) c).getLabel().equals(label)) {
				return (Command) c;
			}
		}
		throw new AssertionError("no command " + label);
	}

	/** Opens the contact's message editor (row 1 of its menu) without a draft. */
	static javax.microedition.lcdui.TextBox editor(String uin) {
		if (MainController.editorBox != null) {
			MainController.editorBox.setString("");
		}
		choose(menu(uin), 1);
		until("the editor", () -> MainController.editorBox.isShown());
		return MainController.editorBox;
	}
}
