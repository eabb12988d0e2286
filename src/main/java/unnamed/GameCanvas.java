/*
 * Shows one ScreenManager at a time on a single shared canvas, passing it painting, pointer
 * presses and key presses. A key press is dispatched once at once, then a KeyRepeatTask is
 * scheduled to run after 400 ms and every 75 ms until a release, a visibility change, a new press
 * or a screen switch cancels it. setScreen stops any repeat, refreshes the cached size and then
 * either repaints in place or hands the canvas to Jimm for display. translateKey turns raw key
 * codes into direction actions, soft-key values or a fallback code.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import jimm.Jimm;

public final class GameCanvas extends Canvas {
    /**
     * Null until setScreen runs; while null, painting, pointer presses and key dispatch do
     * nothing.
     */
    private static ScreenManager currentScreen = null;

    private static GameCanvas instance = new GameCanvas();

    /**
     * Cached at construction and refreshed only by updateSize and setFullScreen, so the static
     * size getters can lag a size change until then.
     */
    private int width = this.getWidth();
    private int height = this.getHeight();

    public static Command backCommand = null;
    private static Image doubleBuffer = null;
    public static boolean needsUpdate = false;

    /**
     * Zero means no key is repeating; stopKeyRepeat resets it.
     */
    private int heldKey;

    private TimerTask repeatTask;

    /**
     * One timer for all repeats; the previous task is always cancelled before a new one is
     * scheduled, so at most one is pending.
     */
    private Timer repeatTimer = new Timer();

    public static GameCanvas getInstance() {
        return instance;
    }

    /**
     * Cancels repeating so a key held while the canvas was hidden does not keep firing.
     */
    protected final void showNotify() {
        this.stopKeyRepeat();
    }

    protected final void hideNotify() {
        this.stopKeyRepeat();
    }

    protected final void paint(Graphics g) {
        // Paints straight to the screen when the platform already double-buffers; otherwise draws
        // into a lazily created offscreen image that is reused on later paints while the canvas
        // keeps its size; full-screen mode makes it anew at the new size.
        if (isDoubleBuffered()) {
            paintScreen(g);
            return;
        }
        try {
            if (doubleBuffer == null || doubleBuffer.getWidth() != getWidth() || doubleBuffer.getHeight() != getHeight())
                doubleBuffer = Image.createImage(getWidth(), getHeight());
            paintScreen(doubleBuffer.getGraphics());
            g.drawImage(doubleBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        } catch (Exception e) {
            paintScreen(g);
        }
    }

    private static void paintScreen(Graphics g) {
        if (currentScreen != null)
            currentScreen.paint(g);
    }

    /**
     * The first dispatch happens before the repeat restarts; for a 500 ms hold the task runs at
     * 400 ms and 475 ms.
     */
    protected final void keyPressed(int key) {
        dispatchKey(key, 1);

        stopKeyRepeat();
        heldKey = key;
        repeatTask = new KeyRepeatTask(this);
        repeatTimer.schedule(repeatTask, 400L, 75L);
    }

    public final void stopKeyRepeat() {
        if (this.repeatTask != null) {
            this.repeatTask.cancel();
        }
        this.heldKey = 0;
        this.repeatTask = null;
    }

    protected final void pointerPressed(int x, int y) {
        if (currentScreen != null)
            currentScreen.onPointer(x, y);
    }

    protected final void keyReleased(int key) {
        stopKeyRepeat();
    }

    /**
     * Keys are dropped while the canvas is not shown; the needsUpdate flag is read here but not
     * cleared.
     */
    protected static void dispatchKey(int key, int type) {
        if (currentScreen != null && instance.isShown()) {
            currentScreen.onKey(key, type);
            if (needsUpdate)
                SoftKeyHandler.update();
        }
    }

    /**
     * Directions are checked first even when checkHardware is true, so a code whose game action is
     * a direction returns it before the soft-key lists are tried. If getGameAction throws or gives
     * zero or less, 1000004 is returned.
     */
    public static int translateKey(int key, boolean checkHardware) {
        try {
            int i = instance.getGameAction(key);

            if (i == Canvas.LEFT)
                return Canvas.LEFT;

            if (i == Canvas.RIGHT)
                return Canvas.RIGHT;

            if (i == Canvas.UP)
                return Canvas.UP;

            if (i == Canvas.DOWN)
                return Canvas.DOWN;
        } catch (Exception e2) {
        }

        if (!checkHardware) {
            try {
                int gameAction = instance.getGameAction(key);
                if (gameAction > 0)
                    return gameAction;
                return 1000004;
            } catch (Exception e) {
                return 1000004;
            }
        }

        // With checkHardware true, key -6 returns left, -7 returns right and -12 returns other.
        int left = 1048576;
        int right = 1048577;
        int other = 1048579;

        // soft key codes reported by different handsets
        if (key == left || key == -6 ||
                key == -21 ||
                key == 21 ||
                key == 105 ||
                key == -202 ||
                key == 113 ||
                key == 57345 ||
                key == -1) {
            return left;
        }

        if (key == right || key == -7 ||
                key == -22 ||
                key == 22 ||
                key == 106 ||
                key == -203 ||
                key == 112 ||
                key == 57346 ||
                key == -4) {
            return right;
        }

        if (key == -12) {
            return other;
        }

        try {
            int i = instance.getGameAction(key);

            if (i <= 0) {
                return 1000004;
            }

            return i;
        } catch (Exception ex) {
            return 1000004;
        }
    }

    /**
     * Stops repeat before switching so a held key is not sent to the new screen.
     */
    public static void setScreen(ScreenManager screen) {
        instance.stopKeyRepeat();
        if (!(screen instanceof OptionsForm) && backCommand != null)
            instance.removeCommand(backCommand);
        updateSize();
        currentScreen = screen;
        SoftKeyHandler.setScreen(screen);
        // Since currentScreen was just set, refreshScreen always repaints here.
        if (Jimm.getCurrent() instanceof ScreenManager && instance.isShown()) {
            refreshScreen(currentScreen);
            return;
        }
        Jimm.setDisplay(instance);
    }

    public final void setFullScreen(boolean onOff) {
        this.setFullScreenMode(onOff);
        this.height = this.getHeight();
        this.width = this.getWidth();
    }

    public static void refreshScreen(ScreenManager screen) {
        if (currentScreen == screen)
            instance.repaint();
    }

    /**
     * A screen counts as current only while the canvas is also shown.
     */
    public static boolean isCurrent(ScreenManager screen) {
        if (screen == null) {
            return false;
        } else if (currentScreen == screen && instance.isShown()) {
            return true;
        } else {
            return false;
        }
    }

    public static int getScreenHeight() {
        return instance.height;
    }

    public static int getScreenWidth() {
        return instance.width;
    }

    public static void updateSize() {
        instance.height = instance.getHeight();
        instance.width = instance.getWidth();
    }

    /**
     * Package-level static read of the private held key, zero when no repeat is active.
     */
    static int getHeldKey(GameCanvas canvas) {
        return canvas.heldKey;
    }

}
