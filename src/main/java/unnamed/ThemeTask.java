package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Loads the skin colours, from the skin image when the resources hold one.
 */
public final class ThemeTask {
    public static void load() {
        Image skin = null;
        try {
            skin = Image.createImage("/skin.png");
        } catch (Exception e) {
        }
        MainController.loadSkinColors(skin);
    }

    /**
     * Loads the colours again and gives them to the contact list; its one caller rebuilds no rows.
     */
    public static void reload(boolean refresh) {
        load();
        MainController.applyColors(Navigator.getActive());
    }
}
