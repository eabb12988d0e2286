/*
 * Cuts one square icon out of a shared strip image, where x is its left edge in the strip and
 * width is both its width and height, and draws it from the top left or aligned to a given point.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A square piece of an icon strip.
 */
public final class Icon {
    public int width;

    private final Image strip;
    private final int x;
    /**
     * The cropped copy that getImage makes on its first call and reuses after that.
     */
    private Image image;

    Icon(Image strip, int x, int size) {
        this.strip = strip;
        this.x = x;
        this.width = size;
    }

    public void draw(Graphics g, int x, int y) {
        g.drawRegion(strip, this.x, 0, width, width, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public void drawLeft(Graphics g, int x, int centerY) {
        // Centres the icon vertically on centerY: a 16 pixel icon at centerY 20 is drawn from y
        // 12.
        draw(g, x, centerY - width / 2);
    }

    public void drawRight(Graphics g, int rightX, int centerY) {
        draw(g, rightX - width, centerY - width / 2);
    }

    public void drawBottom(Graphics g, int x, int bottomY) {
        draw(g, x, bottomY - width);
    }

    /**
     * The icon as an image of its own, made once.
     */
    public Image getImage() {
        if (image == null)
            image = Image.createImage(strip, x, 0, width, width, Sprite.TRANS_NONE);
        return image;
    }
}
