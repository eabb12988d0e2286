package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import jimm.Jimm;

/**
 * Puts the commands of the screen shown on GameCanvas on the canvas itself, so the platform's
 * soft keys and menu show them, and hands a chosen one to that screen's listener.
 */
public final class SoftKeyHandler implements CommandListener {
    private static final SoftKeyHandler handler = new SoftKeyHandler();

    private static ScreenManager screen;

    /**
     * The commands now on the canvas.
     */
    private static Vector shown = new Vector();

    /**
     * Called by GameCanvas.setScreen.
     */
    static void setScreen(ScreenManager s) {
        screen = s;
        update();
    }

    static void commandsChanged(ScreenManager s) {
        if (s == screen)
            update();
    }

    public static synchronized void update() {
        GameCanvas canvas = GameCanvas.getInstance();
        canvas.setCommandListener(handler);
        for (int i = 0; i < shown.size(); i++)
            canvas.removeCommand((Command) shown.elementAt(i));
        shown.removeAllElements();
        if (screen == null)
            return;
        Vector v = screen.getCommands();
        for (int i = 0; i < v.size(); i++) {
            Command c = (Command) v.elementAt(i);
            canvas.addCommand(c);
            shown.addElement(c);
        }
    }

    /**
     * A command chosen from the platform's menu comes while the menu still shows, before the
     * canvas is shown again; so it is handed on after the display's pending events.
     */
    public void commandAction(final Command c, final Displayable d) {
        final ScreenManager s = screen;
        Jimm.getDisplay().callSerially(new Runnable() {
            public void run() {
                if (s != null && s.getCommandListener() != null)
                    s.getCommandListener().commandAction(c, d);
            }
        });
    }
}
