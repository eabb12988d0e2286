package unnamed;

/**
 * What one row of a list shows; filled per row while painting. font is a Font style.
 */
public final class ItemInfo {
    public int font;
    public int color;
    public int indentX;
    public int count;
    public boolean showCount;
    public String text;
    public Icon leftIcon;
    public Icon badge;
    public Icon statusIcon;
    public Icon extraIcon;
    public Icon trailIcon;
    public Icon rightIcon;
}
