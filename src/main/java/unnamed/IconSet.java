package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Icons cut from a strip image of squares, left to right. A missing image gives no icons.
 */
public final class IconSet {
    private Icon[] icons = new Icon[0];

    public IconSet(String resource, int size) {
        try {
            Image strip = Image.createImage(resource);
            icons = new Icon[strip.getWidth() / size];
            for (int i = 0; i < icons.length; i++)
                icons[i] = new Icon(strip, i * size, size);
        } catch (Exception e) {
        }
    }

    /**
     * null when i is out of range.
     */
    public Icon getIcon(int i) {
        if (i < 0 || i >= icons.length)
            return null;
        return icons[i];
    }

    /**
     * 0: the strips hold no expander art, so lists draw their own plus and minus boxes.
     */
    public int getStyle() {
        return 0;
    }
}
