package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

import jimm.Jimm;

/**
 * A screen drawn on GameCanvas. Its commands are kept by slot and shown on the canvas by
 * SoftKeyHandler; a chosen command goes to the screen's listener.
 */
public abstract class ScreenManager {
    // Indices into colors, in the order applyColors takes them.
    protected static final int BACKGROUND = 0;
    protected static final int TEXT = 1;
    protected static final int CAPTION = 2;
    protected static final int CAPTION_TEXT = 3;
    protected static final int FOCUS = 4;
    protected static final int FOCUS_FRAME = 5;
    protected static final int SCROLL_TRACK = 6;
    protected static final int SCROLL_THUMB = 7;
    protected static final int CAPTION_LINE = 8;
    protected static final int BOX_FRAME = 9;
    protected static final int BOX = 10;

    protected String name;

    /**
     * Used until applyColors is called: dark text on a white background.
     */
    protected int[] colors = { 0xFFFFFF, 0x000000, 0x336699, 0xFFFFFF, 0xC8DCF0, 0x336699,
            0x909090, 0x336699, 0x808080, 0x336699, 0xE0E0E0 };

    private Vector commands = new Vector();
    private Vector slots = new Vector();
    private CommandListener listener;

    public ScreenManager(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public abstract void paint(Graphics g);

    /**
     * type 1 is a press, 2 a repeat of a held key.
     */
    public void onKey(int key, int type) {
    }

    public void onPointer(int x, int y) {
    }

    /**
     * Slots 1 and 2 hold one command each, so a new one replaces the old; other slots may hold
     * several. A command added again only changes its slot.
     */
    public void addCommand(Command c, int slot) {
        synchronized (commands) {
            int i = commands.indexOf(c);
            if (i >= 0) {
                commands.removeElementAt(i);
                slots.removeElementAt(i);
            }
            if (slot == 1 || slot == 2) {
                i = indexOfSlot(slot);
                if (i >= 0) {
                    commands.removeElementAt(i);
                    slots.removeElementAt(i);
                }
            }
            commands.addElement(c);
            slots.addElement(new Integer(slot));
        }
        SoftKeyHandler.commandsChanged(this);
    }

    private int indexOfSlot(int slot) {
        for (int i = 0; i < slots.size(); i++) {
            if (((Integer) slots.elementAt(i)).intValue() == slot)
                return i;
        }
        return -1;
    }

    /**
     * The first command in the slot, or null.
     */
    public Command getAction(int slot) {
        synchronized (commands) {
            int i = indexOfSlot(slot);
            return i < 0 ? null : (Command) commands.elementAt(i);
        }
    }

    /**
     * A copy, so the caller may walk it while commands change.
     */
    Vector getCommands() {
        Vector v = new Vector();
        synchronized (commands) {
            for (int i = 0; i < commands.size(); i++)
                v.addElement(commands.elementAt(i));
        }
        return v;
    }

    public void setCommandListener(CommandListener l) {
        listener = l;
    }

    public CommandListener getCommandListener() {
        return listener;
    }

    public static void show(ScreenManager s) {
        Jimm.setScreen(s);
    }

    public boolean isShowing() {
        return GameCanvas.isCurrent(this);
    }

    /**
     * Colours: background, text, caption bar, caption text, focus bar, focus frame, scroll track,
     * scroll thumb, line under the caption, box frame and box (ProgressScreen).
     */
    public void applyColors(int c0, int c1, int c2, int c3, int c4, int c5, int c12, int c13,
            int c14, int c15, int c26) {
        colors = new int[] { c0, c1, c2, c3, c4, c5, c12, c13, c14, c15, c26 };
        repaint();
    }

    public void repaint() {
        GameCanvas.refreshScreen(this);
    }
}
