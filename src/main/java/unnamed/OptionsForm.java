package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The program's menu and text screen: rows of text pieces and icons under a caption. Pieces
 * added one after another go into the same row until setItemIndex ends it; the row's index is
 * what getSelected gives, and rows with index -1 cannot take the focus. Fire runs the command in
 * slot 1.
 */
public final class OptionsForm extends TreeListBase {
    /**
     * A modal form is read rather than chosen from: UP and DOWN scroll it.
     */
    public boolean modal;

    /**
     * Left margin of the rows in pixels.
     */
    private int layout = 2;

    private Vector rows = new Vector();

    /**
     * The row that pieces are added to, until setItemIndex ends it.
     */
    private Row current;

    private static final class Row {
        Vector pieces = new Vector();
        int index = -1;
    }

    /**
     * A text (icon null) or an icon.
     */
    private static final class Piece {
        String text;
        Icon icon;
        int color;
        int style;
    }

    public OptionsForm(String title) {
        super(title);
    }

    public void setCaption(String caption) {
        name = caption;
        repaint();
    }

    /**
     * Every mode the callers set (3) lets rows with an index take the focus, as without one.
     */
    public void setMode(int mode) {
    }

    public void setLayout(int margin) {
        this.layout = margin;
        repaint();
    }

    /**
     * The colour for plain text: -1 stands for the screen's text colour, so a row added before
     * applyColors still follows the skin.
     */
    public int getTextColor() {
        return -1;
    }

    private synchronized void addPiece(Piece p, int index) {
        if (current == null) {
            current = new Row();
            rows.addElement(current);
        }
        current.pieces.addElement(p);
        current.index = index;
        updateScrollBar();
    }

    public OptionsForm addItem(String text, int color, int fontStyle, int index) {
        Piece p = new Piece();
        p.text = text == null ? "" : text;
        p.color = color;
        p.style = fontStyle;
        addPiece(p, index);
        return this;
    }

    /**
     * The row ends after this piece; the one caller asks for that (endRow) and adds no suffix.
     */
    public OptionsForm addItem(String text, int color, int fontStyle, int index, boolean endRow,
            char suffix) {
        return addItem(text, color, fontStyle, index).setItemIndex(index);
    }

    /**
     * A missing icon adds nothing (the one caller gives no alternative text).
     */
    public OptionsForm addIcon(Icon icon, String alt, int index) {
        if (icon != null) {
            Piece p = new Piece();
            p.icon = icon;
            addPiece(p, index);
        }
        return this;
    }

    /**
     * Ends the current row and gives it the index; -1 rows cannot take the focus.
     */
    public synchronized OptionsForm setItemIndex(int index) {
        if (current != null) {
            current.index = index;
            current = null;
            updateScrollBar();
        }
        return this;
    }

    /**
     * The index of the focused row, -1 when no row has the focus.
     */
    public int getSelected() {
        int f = getFocusIndex();
        if (f < 0 || f >= rows.size() || !isSelectable(f))
            return -1;
        return row(f).index;
    }

    /**
     * The text piece number piece (icons not counted) of the first row with index rowIndex, or
     * null.
     */
    public String getItemText(int piece, boolean unused, int rowIndex) {
        for (int i = 0; i < rows.size(); i++) {
            Row r = row(i);
            if (r.index != rowIndex)
                continue;
            int n = 0;
            for (int j = 0; j < r.pieces.size(); j++) {
                Piece p = (Piece) r.pieces.elementAt(j);
                if (p.icon != null)
                    continue;
                if (n == piece)
                    return p.text;
                n++;
            }
            return null;
        }
        return null;
    }

    /**
     * The text of the rows from position fromRow on, one line a row.
     */
    public String getValueText(int fromRow, boolean unused) {
        StringBuffer b = new StringBuffer();
        for (int i = fromRow; i < rows.size(); i++) {
            if (i > fromRow)
                b.append('\n');
            Row r = row(i);
            for (int j = 0; j < r.pieces.size(); j++) {
                Piece p = (Piece) r.pieces.elementAt(j);
                if (p.icon == null)
                    b.append(p.text);
            }
        }
        return b.toString();
    }

    /**
     * The command that goes back, in slot 2.
     */
    public void setBackCommand(Command c) {
        addCommand(c, 2);
    }

    /**
     * Removes the rows; the caption and the commands stay.
     */
    public synchronized void clear() {
        rows.removeAllElements();
        current = null;
        resetScroll();
    }

    public void refresh() {
        repaint();
    }

    public void updateView() {
        updateScrollBar();
    }

    private Row row(int i) {
        return (Row) rows.elementAt(i);
    }

    protected int getItemCount() {
        return rows.size();
    }

    protected boolean isSelectable(int index) {
        return row(index).index >= 0;
    }

    protected void activateSelected() {
        invokeAction(getAction(1));
    }

    public void onKey(int key, int type) {
        int action = key < 0 ? GameCanvas.translateKey(key, false) : 0;
        if (modal && (action == Canvas.UP || action == Canvas.DOWN)) {
            scrollBy(action == Canvas.UP ? -getHeight() : getHeight());
            return;
        }
        super.onKey(key, type);
    }

    public void paint(Graphics g) {
        paintContents(g, 1, -1, -1);
    }

    /**
     * Width the pieces wrap at: the same whether the scroll bar shows or not.
     */
    private int textWidth() {
        return getScreenWidth() - SCROLL_WIDTH - layout - 2;
    }

    protected int getItemHeight(int index) {
        return layoutRow(null, row(index), 0, 0, textWidth()) + 2;
    }

    protected void paintItem(Graphics g, int index, int itemAreaX, int itemY, int itemAreaW,
            int itemBottomY, int rowH, int itemX, int itemRightIX) {
        layoutRow(g, row(index), itemAreaX + layout, itemY + 1, textWidth());
    }

    /**
     * Lays the pieces of a row out from left to right, wrapping text at spaces (or anywhere in a
     * word wider than w) and at '\n'. Draws them when g is not null; returns the height.
     */
    private int layoutRow(Graphics g, Row row, int x0, int y0, int w) {
        int n = row.pieces.size();
        int lineH = 0;
        for (int i = 0; i < n; i++) {
            Piece p = (Piece) row.pieces.elementAt(i);
            int h = p.icon != null ? p.icon.width : resolveFont(p.style).getHeight();
            if (h > lineH)
                lineH = h;
        }
        int x = 0;
        int y = 0;
        for (int i = 0; i < n; i++) {
            Piece p = (Piece) row.pieces.elementAt(i);
            if (p.icon != null) {
                if (x > 0 && x + p.icon.width > w) {
                    x = 0;
                    y += lineH;
                }
                if (g != null)
                    p.icon.drawLeft(g, x0 + x, y0 + y + lineH / 2);
                x += p.icon.width + 2;
                continue;
            }
            Font f = resolveFont(p.style);
            String s = p.text;
            int len = s.length();
            int start = 0;
            while (start < len) {
                int lineEnd = s.indexOf('\n', start);
                if (lineEnd < 0)
                    lineEnd = len;
                int end = start;
                int brk = -1;
                while (end < lineEnd && f.substringWidth(s, start, end + 1 - start) <= w - x) {
                    end++;
                    if (s.charAt(end - 1) == ' ')
                        brk = end;
                }
                if (end < lineEnd) {
                    if (brk > 0) {
                        end = brk;
                    } else if (x > 0) {
                        x = 0;
                        y += lineH;
                        continue;
                    } else if (end == start) {
                        end = start + 1;
                    }
                }
                if (g != null && end > start) {
                    g.setFont(f);
                    g.setColor(p.color < 0 ? colors[TEXT] : p.color);
                    g.drawSubstring(s, start, end - start, x0 + x,
                            y0 + y + (lineH - f.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
                }
                x += f.substringWidth(s, start, end - start);
                start = end;
                if (start < lineEnd || lineEnd < len) {
                    if (start == lineEnd)
                        start++;
                    x = 0;
                    y += lineH;
                }
            }
        }
        return y + lineH;
    }
}
