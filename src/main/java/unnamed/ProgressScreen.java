package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import jimm.Jimm;

/**
 * Stands while a request waits for its reply: the text of a key in a box. When the reply comes,
 * its result is shown in an alert over the contact list.
 */
public final class ProgressScreen extends ScreenManager {
    private static ProgressScreen current;

    private final Request request;

    private ProgressScreen(String key, Request request) {
        super(StringTable.get(key));
        this.request = request;
    }

    /**
     * A request already done shows its result at once. No caller makes the screen cancelable.
     */
    public static synchronized void show(String key, Request req, boolean cancelable) {
        if (req.done) {
            showResult(req);
            return;
        }
        current = new ProgressScreen(key, req);
        MainController.applyColors(current);
        ScreenManager.show(current);
    }

    /**
     * Called when the reply to req came; closes the screen waiting for it.
     */
    public static synchronized void finished(Request req) {
        if (current == null || current.request != req)
            return;
        current = null;
        showResult(req);
    }

    /**
     * Closes the screen, back to the contact list if it was showing.
     */
    public static synchronized void cancel() {
        if (current == null)
            return;
        boolean showing = current.isShowing();
        current = null;
        if (showing)
            Navigator.goBack();
    }

    private static void showResult(Request req) {
        Navigator.goBack();
        Alert alert = new Alert(null, req.result, null, null);
        alert.setTimeout(Alert.FOREVER);
        Jimm.getDisplay().setCurrent(alert, GameCanvas.getInstance());
    }

    /**
     * Keys go to the list's hotkeys, so a held hotkey of action 7 can cancel it.
     */
    public void onKey(int key, int type) {
        Navigator.onKey(key, type);
    }

    public void paint(Graphics g) {
        int w = GameCanvas.getScreenWidth();
        int h = GameCanvas.getScreenHeight();
        g.setClip(0, 0, w, h);
        g.setColor(colors[BACKGROUND]);
        g.fillRect(0, 0, w, h);
        Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        String text = getName();
        int boxW = f.stringWidth(text) + 8;
        if (boxW > w - 8)
            boxW = w - 8;
        int boxH = f.getHeight() + 8;
        int x = (w - boxW) / 2;
        int y = (h - boxH) / 2;
        g.setColor(colors[BOX]);
        g.fillRect(x, y, boxW, boxH);
        g.setColor(colors[BOX_FRAME]);
        g.drawRect(x, y, boxW - 1, boxH - 1);
        g.setClip(x + 1, y + 1, boxW - 2, boxH - 2);
        g.setColor(colors[TEXT]);
        g.setFont(f);
        g.drawString(text, w / 2, y + 4, Graphics.TOP | Graphics.HCENTER);
    }
}
