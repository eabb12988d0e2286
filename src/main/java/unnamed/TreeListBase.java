package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;


/**
 * A drawn list of rows under an optional caption, with one focused row that is kept in view.
 * Subclasses give the rows (getItemCount, paintItem) and what fire does (activateSelected).
 */
public abstract class TreeListBase extends ScreenManager {
    /**
     * Width of the scroll bar at the right edge.
     */
    protected static final int SCROLL_WIDTH = 4;

    /**
     * Shared by all rows: cleared and filled (fillItemInfo) before each paintItem.
     */
    protected final ItemInfo item = new ItemInfo();

    /**
     * While true, a subclass keeps selection requests pending; they are applied (through
     * onSelectionChanged) on the next paint after it is cleared.
     */
    public boolean suspended;

    /**
     * True while the rows are painted: repaint requests are dropped then.
     */
    protected boolean painting;

    /**
     * Width kept free at the right edge, for the scroll bar when the rows do not fit.
     */
    protected int rightPadding;

    private int focus;
    private boolean painted;
    private int scrollY;
    private boolean followFocus = true;
    private int listTop;
    private int listHeight;

    public TreeListBase(String name) {
        super(name);
    }

    protected abstract int getItemCount();

    protected abstract void paintItem(Graphics g, int index, int itemAreaX, int itemY,
            int itemAreaW, int itemBottomY, int rowH, int itemX, int itemRightIX);

    protected abstract void activateSelected();

    /**
     * A pointer press at x on the focused row; true when it was used.
     */
    protected boolean handlePointer(int x) {
        return false;
    }

    protected void onSelectionChanged() {
    }

    /**
     * Sets what a row shows beyond the renderer's part (indentation...), into the shared item
     * before paintItem.
     */
    protected void fillItemInfo(int index, ItemInfo info) {
    }

    protected int getItemHeight(int index) {
        return getHeight();
    }

    protected boolean isSelectable(int index) {
        return true;
    }

    public static int getScreenWidth() {
        return GameCanvas.getScreenWidth();
    }

    /**
     * Font style bits (Font.STYLE_BOLD...) to a font.
     */
    protected Font resolveFont(int style) {
        return Font.getFont(Font.FACE_SYSTEM, style & 7, Font.SIZE_SMALL);
    }

    /**
     * Row height: the font or a 16-pixel icon, plus a pixel above and below.
     */
    protected int getHeight() {
        int h = resolveFont(Font.STYLE_PLAIN).getHeight();
        if (h < 16)
            h = 16;
        return h + 2;
    }

    public void repaint() {
        if (!painting)
            super.repaint();
    }

    /**
     * Keeps the focus on a row that can take it, or -1 when none can.
     */
    public int getFocusIndex() {
        checkFocus();
        return focus;
    }

    public void setFocusIndex(int index) {
        focus = index;
        followFocus = true;
        repaint();
    }

    private void checkFocus() {
        int n = getItemCount();
        if (focus >= n)
            focus = n - 1;
        if (focus < 0)
            focus = 0;
        if (n == 0 || isSelectable(focus))
            return;
        int f = nextSelectable(focus, 1);
        if (f < 0)
            f = nextSelectable(focus, -1);
        focus = f;
    }

    private int nextSelectable(int from, int dir) {
        int n = getItemCount();
        for (int i = from; i >= 0 && i < n; i += dir) {
            if (isSelectable(i))
                return i;
        }
        return -1;
    }

    /**
     * Moves the focus by delta rows, to the next row that can take it. At an end the focus
     * stops, or with wrap goes round to the other end.
     */
    public void moveFocus(int delta, boolean wrap) {
        int n = getItemCount();
        if (n == 0 || delta == 0)
            return;
        int dir = delta > 0 ? 1 : -1;
        int f = focus + delta;
        if (f >= n)
            f = n - 1;
        if (f < 0)
            f = 0;
        int s = nextSelectable(f, dir);
        if (s < 0 || s == focus) {
            if (wrap)
                s = nextSelectable(dir > 0 ? 0 : n - 1, dir);
            else
                s = nextSelectable(f, -dir);
        }
        if (s >= 0)
            setFocusIndex(s);
    }

    /**
     * Rows that fit the list area below the caption, at least 1.
     */
    public int getPageSize() {
        int h = listHeight > 0 ? listHeight : GameCanvas.getScreenHeight();
        int n = h / getHeight();
        return n < 1 ? 1 : n;
    }

    /**
     * After the rows changed: the focus is kept on a row and the list repainted.
     */
    public void updateScrollBar() {
        checkFocus();
        repaint();
    }

    public void resetScroll() {
        focus = 0;
        scrollY = 0;
        followFocus = true;
        checkFocus();
        repaint();
    }

    /**
     * Scrolls the rows by dy pixels without moving the focus.
     */
    protected void scrollBy(int dy) {
        scrollY += dy;
        followFocus = false;
        repaint();
    }

    /**
     * Hands the command to the listener, with the canvas as the Displayable.
     */
    protected void invokeAction(Command cmd) {
        if (cmd != null && getCommandListener() != null)
            getCommandListener().commandAction(cmd, GameCanvas.getInstance());
    }

    /**
     * UP and DOWN move the focus, FIRE activates it. Other keys go to the contact list's key
     * handling when this is the contact list; key codes of 0 and above are digits and
     * characters, never arrows.
     */
    public void onKey(int key, int type) {
        int action = key < 0 ? GameCanvas.translateKey(key, false) : 0;
        if (action == Canvas.UP || action == Canvas.DOWN) {
            int d = action == Canvas.UP ? -1 : 1;
            // the contact list moves by row or by page (preference 107)
            if (this instanceof TreeList)
                ((TreeList) this).moveSelection(d);
            else
                moveFocus(d, type == 1);
        } else if (action == Canvas.FIRE) {
            if (type == 1)
                activateSelected();
        } else if (this == Navigator.getActive()) {
            Navigator.onKey(key, type);
        }
    }

    /**
     * Focuses the row under the pointer; then the row may use the press (handlePointer), else it is
     * activated.
     */
    public void onPointer(int x, int y) {
        if (y < listTop)
            return;
        int n = getItemCount();
        int rowY = listTop - scrollY;
        for (int i = 0; i < n; i++) {
            rowY += getItemHeight(i);
            if (y < rowY) {
                if (!isSelectable(i))
                    return;
                setFocusIndex(i);
                if (!handlePointer(x))
                    activateSelected();
                return;
            }
        }
    }

    /**
     * Draws the caption bar (when there is a name) and returns the y below it.
     */
    private int paintCaption(Graphics g, int w) {
        if (getName() == null)
            return 0;
        Font f = resolveFont(Font.STYLE_BOLD);
        int h = f.getHeight() + 2;
        g.setColor(colors[CAPTION]);
        g.fillRect(0, 0, w, h);
        g.setColor(colors[CAPTION_LINE]);
        g.drawLine(0, h, w, h);
        g.setColor(colors[CAPTION_TEXT]);
        g.setFont(f);
        g.setClip(0, 0, w - 2, h);
        g.drawString(getName(), 2, 1, Graphics.TOP | Graphics.LEFT);
        return h + 1;
    }

    /**
     * Paints the background, the caption, the visible rows with the focus bar and the scroll
     * bar. itemX and itemRightIX are handed to paintItem; the rows start below the caption (every
     * caller passes top -1).
     */
    protected synchronized void paintContents(Graphics g, int itemX, int top, int itemRightIX) {
        boolean wasPainting = painting;
        painting = true;
        if (!suspended)
            onSelectionChanged();
        int w = getScreenWidth();
        int h = GameCanvas.getScreenHeight();
        g.setClip(0, 0, w, h);
        g.setColor(colors[BACKGROUND]);
        g.fillRect(0, 0, w, h);
        top = paintCaption(g, w);
        listTop = top;
        listHeight = h - top;

        checkFocus();
        int n = getItemCount();
        int[] heights = new int[n];
        int total = 0;
        int focusY = 0;
        for (int i = 0; i < n; i++) {
            heights[i] = getItemHeight(i);
            if (i < focus)
                focusY += heights[i];
            total += heights[i];
        }
        rightPadding = total > listHeight ? SCROLL_WIDTH : 0;

        // Keeps the focused row in view; rows above the first selectable one come with it.
        if (followFocus && focus >= 0 && focus < n) {
            int focusH = heights[focus];
            if (nextSelectable(focus - 1, -1) < 0) {
                focusH += focusY;
                focusY = 0;
            }
            if (focusY + focusH > scrollY + listHeight)
                scrollY = focusY + focusH - listHeight;
            if (focusY < scrollY)
                scrollY = focusY;
            followFocus = false;
        }
        if (scrollY > total - listHeight)
            scrollY = total - listHeight;
        if (scrollY < 0)
            scrollY = 0;

        int rowH = getHeight();
        int areaW = w - rightPadding;
        int y = top - scrollY;
        for (int i = 0; i < n && y < h; i++) {
            if (y + heights[i] > top) {
                g.setClip(0, top, areaW, listHeight);
                if (i == focus) {
                    g.setColor(colors[FOCUS]);
                    g.fillRect(0, y, areaW, heights[i]);
                    g.setColor(colors[FOCUS_FRAME]);
                    g.drawRect(0, y, areaW - 1, heights[i] - 1);
                }
                clearItem();
                fillItemInfo(i, item);
                paintItem(g, i, 1, y, areaW, y + heights[i], rowH, itemX, itemRightIX);
            }
            y += heights[i];
        }

        g.setClip(0, 0, w, h);
        if (rightPadding > 0) {
            g.setColor(colors[SCROLL_TRACK]);
            g.fillRect(w - SCROLL_WIDTH, top, SCROLL_WIDTH, listHeight);
            int thumbH = listHeight * listHeight / total;
            if (thumbH < 4)
                thumbH = 4;
            g.setColor(colors[SCROLL_THUMB]);
            g.fillRect(w - SCROLL_WIDTH + 1, top + (listHeight - thumbH) * scrollY / (total - listHeight),
                    SCROLL_WIDTH - 1, thumbH);
        }
        // The first rows painted lack what a subclass learns while painting them (TreeList's
        // row height, read by its fillItemInfo), so the first frame with rows is painted again.
        if (n > 0 && !painted) {
            painted = true;
            paintContents(g, itemX, -1, itemRightIX);
        }
        painting = wasPainting;
    }

    private void clearItem() {
        item.font = Font.STYLE_PLAIN;
        item.color = colors[TEXT];
        item.indentX = 0;
        item.count = 0;
        item.showCount = false;
        item.text = null;
        item.leftIcon = null;
        item.badge = null;
        item.statusIcon = null;
        item.extraIcon = null;
        item.trailIcon = null;
        item.rightIcon = null;
    }
}
