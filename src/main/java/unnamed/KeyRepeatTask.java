package unnamed;

import java.util.TimerTask;

/**
 * Scheduled by GameCanvas on a key press: each run sends the held key again as a repeat (type 2).
 */
public final class KeyRepeatTask extends TimerTask {
    private final GameCanvas canvas;

    public KeyRepeatTask(GameCanvas canvas) {
        this.canvas = canvas;
    }

    public void run() {
        int key = GameCanvas.getHeldKey(canvas);
        // 0 once the key was released or the screen changed
        if (key != 0)
            GameCanvas.dispatchKey(key, 2);
    }
}
