/*
 * Shows a tree of TreeNode objects as a scrolling list of rows. The visible rows live in a flat
 * vector built by a depth-first walk from the root's children, descending only into nodes whose
 * hasChildren() is true. Tree changes just set a dirty flag, and the vector is rebuilt before the
 * next count, lookup or paint. Rows are drawn by having the renderer fill item info, then placing
 * icons from the left and the right around clipped text. Selection follows the base class's focus
 * index; tree changes save the selected node first and select it again afterwards, deferred while
 * the list is suspended.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TreeList
  extends TreeListBase
{
  /**
   * The root itself is never a row; its children are the depth-0 rows.
   */
  public TreeNode root = new TreeNode( null);
  
  /**
   * Set by saveSelection, or by setSelected while suspended; restoreSelection applies it and then
   * clears it.
   */
  private TreeNode pendingSelection; 
  
  public NodeRenderer renderer;
  
  /**
   * Set by every tree change so ensureBuilt rebuilds the rows before they are next used.
   */
  private boolean dirty = false;
  
  /**
   * Visible nodes in display order, where a row's index equals the focus index; null until the
   * first build.
   */
  private Vector items;
  
  /**
   * Pixels of indentation per depth level.
   */
  private int indent = 6;
  
  /**
   * Row height from the latest paintItem call, which fillItemInfo uses for icon room; it is 0
   * before the first paint.
   */
  private int rowHeight;
  
  private boolean showIcons = true;
  
  private boolean expandOnSelect = true;
  

  public TreeList()
  {
    super(null);
    this.root.expanded = true; 
    this.pendingSelection = null;

    // With this false, activateSelected invokes action 4 instead of toggling expansion.
    this.expandOnSelect = false;
    
  }
  
  private TreeNode nodeAt(int index)
  {
    return (TreeNode)this.items.elementAt(index);
  }
  
  private void ensureBuilt()
  {
    if ((this.dirty) || (this.items == null))
    {
      rebuildItems();
    }
  }
  
  public final void setIndent(int pixels)
  {
    this.indent = pixels;
    repaint();
  }
  
  public final void setShowIcons(boolean visible)
  {
    if (visible == this.showIcons) {
      return;
    }
    this.showIcons = visible;
    repaint();
  }
  
  /**
   * Returns null when the focus index is outside the current rows.
   */
  public final TreeNode getSelected()
  {
    if ((getFocusIndex() < 0) || (getFocusIndex() >= this.items.size())) {
      return null;
    }
    return nodeAt(getFocusIndex());
  }
  
  /**
   * Selects the node, expanding any collapsed ancestors it needs. While suspended, it only records
   * the node. A null node changes nothing: it either matches an empty selection or is found
   * nowhere.
   */
  public final void setSelected(TreeNode node)
  {
    if (this.suspended)
    {
      this.pendingSelection = node;
      return;
    }
    
    ensureBuilt();
    
    if (getSelected() == node) {
      return;
    }
    
    // Linear scan of the visible rows; a match only moves the focus.
    int n = this.items.size();
    for (int i = 0; i < n; i++)
    {
      if (nodeAt(i) == node)
      {
        setFocusIndex(i);
        return;
      }
    }
    
    // node is hidden: expand all its ancestors, then select it
    Vector ancestors = new Vector(); 
    // The node is not visible. The list comes back nearest parent first and never holds the root;
    // it stays empty for a node outside the tree, and then nothing happens.
    collectAncestors(ancestors, this.root, node);
    int n2 = ancestors.size();
    if (n2 != 0)
    {
      for (int i = 0; i < n2; i++)
      {
        TreeNode s = (TreeNode)ancestors.elementAt(i);
        s.expanded = true;
      }
      // Rebuilding before the recursive call lets that call find the node among the rows and move
      // the focus to it.
      rebuildItems();
      
      setSelected(node);
      this.dirty = true; 
      repaint();
    }
  }
  
  /**
   * Depth-first search below where. Each ancestor is added after its subtree matched, so the
   * vector fills from the target outward. Example: for root, A, B, C with target C, B is added and
   * then A.
   */
  private boolean collectAncestors(Vector vector, TreeNode where, TreeNode target)
  {
    int n = where.childCount();
    for (int i = 0; i < n; i++)
    {
      TreeNode s = where.getChild(i);
      if (s == target) {
        return true;
      }
      if (collectAncestors(vector, s, target))
      {
        vector.addElement(s);
        return true;
      }
    }
    return false;
  }
  
  /**
   * When expandOnSelect is true, a node with children toggles and rebuilds at once and a leaf does
   * nothing. When it is false, action 4 is invoked.
   */
  protected final void activateSelected()
  {
    TreeNode s = getSelected();
    if (s == null) {
      return;
    }
    
    if (this.expandOnSelect)
    {
      if (s.childCount() != 0)
      {
        s.expanded = (!s.expanded);
        rebuildItems();
        repaint();
        return;
      }
    }
    else {
      invokeAction(getAction(4));
    }
  }
  
  /**
   * Only nodes with children react. Example: height 20, depth 2, indent 6 activates for x below
   * 30 + 12 = 42.
   */
  protected final boolean handlePointer(int x)
  {
    TreeNode s = getSelected();
    if (s == null) {
      return false;
    }
    

    if (s.childCount() <= 0) {
      return false;
    }
    if (x < 3 * this.getHeight() / 2 + s.depth * this.indent)
    {
      this.activateSelected();
      return true;
    }
    
    return false;
  }
  
  protected final int getItemCount()
  {
    ensureBuilt();
    return this.items.size();
  }
  
  /**
   * Clears the flag first, refills the existing vector from the root's children, then updates the
   * scroll bar for the new row count.
   */
  private void rebuildItems()
  {
    this.dirty = false;
    if (this.items == null) {
      this.items = new Vector();
    }
    this.items.removeAllElements();
    
    int n = this.root.childCount();
    for (int i = 0; i < n; i++) {
      addItem(this.root.getChild( i), 0);
    }
    updateScrollBar();
  }
  
  /**
   * Pre-order walk, so a parent's row always comes right before its descendants.
   */
  private void addItem(TreeNode node, int depth)
  {
    this.items.addElement( node);
    // The depth stored here drives the indentation in fillItemInfo and handlePointer.
    node.depth = depth;
    
    if (node.hasChildren())
    {
      int n = node.childCount();
      for (int i = 0; i < n; i++) {
        addItem(node.getChild( i), depth + 1);
      }
    }
  }
  
  /**
   * Indents the row by its depth. Folder nodes get three quarters of a row height more when icons
   * are shown, leaving room for the expander. Example: depth 2, indent 6 and row height 20 give 12
   * + 15 = 27 pixels.
   */
  protected final void fillItemInfo(int index, ItemInfo info)
  {
    ensureBuilt();
    TreeNode node = this.nodeAt(index);
    this.renderer.fill(node, info);
    info.indentX = (node.depth * this.indent);
    if ( (this.showIcons) && ((node.data instanceof FolderNode))) {
      info.indentX += (3 * this.rowHeight) / 4;
    }
  }
  
  public final void paint(Graphics g)
  {
    // The painting flag is set only for the duration of paintContents.
    this.painting = true;
    super.paintContents(g, 1, -1, -1);
    this.painting = false;
  }
  
  protected final void paintItem(Graphics g, int index, int itemAreaX, int itemY, int itemAreaW, int itemBottomY, int rowH, int itemX, int itemRightIX)
  {
    // Stored so fillItemInfo can size the expander room on later calls.
    this.rowHeight = rowH;
    int r = 0;
    
    ensureBuilt();
    TreeNode node = (TreeNode)this.items.elementAt(index);
    // The renderer fills the shared item, which every following step reads.
    this.renderer.fill(node, item);
    
    g.setFont(this.resolveFont(item.font));
    g.setColor(item.color);
    
    int textX = itemAreaX + item.indentX;
    int centerY = (itemY + itemBottomY) / 2;
    

    
    if (this.showIcons)
    {
      if (node.data instanceof FolderNode)
      {
        // expander: a drawn box with minus/plus in style 0, else icons from the icon set
        int style = Navigator.iconSet.getStyle();
        // The expander is two thirds of the row height, at least 7 and forced odd so the centre
        // line splits the box evenly. Example: row height 20 gives 13, row height 9 gives 6 raised
        // to 7, row height 24 gives 16 lowered to 15.
        int h = (rowH << 1) / 3;
        if (h < 7) {
          h = 7;
        }
        if (h % 2 == 0) {
          h--;
        }
        
        if (node.childCount() != 0)
        {
          int y = (itemY + itemBottomY - h) / 2;
          int col = g.getColor();
          // Draws a box with a horizontal line in a fixed colour and adds a vertical line when
          // hasChildren() is false, then puts back the previous colour.
          if (style == 0)
          {
            g.setColor(8421504);
            g.drawRect(itemAreaX, y, h - 1, h - 1);
            int cx = itemAreaX + h / 2;
            int cy = y + h / 2;
            g.drawLine(itemAreaX + 2, cy, itemAreaX + h - 3, cy);
            if (!node.hasChildren()) {
              g.drawLine(cx, y + 2, cx, y + h - 3);
            }
            g.setColor(col);
          }
          else
          {
            // Icon 1 when hasChildren() is true, icon 0 otherwise; a folder without children gets
            // icon 2, but only in icon styles other than 0.
            int sub=!node.hasChildren() ? 0 : 1;
            Navigator.iconSet.getIcon( sub).draw( g, itemAreaX, y);
          }
        }
        else if (style != 0)
        {
          int y = (itemY + itemBottomY - h) / 2;
          Navigator.iconSet.getIcon( 2).draw(g, itemAreaX, y);
        }
      }
    }
    
    // Preference 187 moves the status icon from after the left icon to the right side of the row.
    boolean statusOnRight=Preferences.isEnabled( 187);
    
    if (item.leftIcon != null)
    {

      // r counts the width used to the right of textX before the text starts.
      int rx = textX + 1;
      r = item.leftIcon.width + 1;
      item.leftIcon.drawLeft( g, rx, centerY);
      

      // The badge is drawn under the left icon only when no count is shown.
      if ((item.badge != null) && (!item.showCount)) {
        item.badge.drawBottom(g, rx + 1, itemBottomY - 1);
      }
      
      if (item.showCount)
      {
        String text = Integer.toString(item.count);
        
        g.drawString(text, r + textX - 1, (itemY + itemBottomY - rowH) / 2, Graphics.TOP | Graphics.LEFT);
        

        r += resolveFont(item.font).stringWidth(text) + 2;
      }
    }
    if ( (!statusOnRight) && (item.statusIcon != null))
    {
      item.statusIcon.drawLeft( g, r + textX - 1, centerY);
      r += item.statusIcon.width;
    }
    if (item.extraIcon != null)
    {
      item.extraIcon.drawLeft( g, r + textX - 1, centerY);
      r += item.extraIcon.width;
    }
    
    if (item.trailIcon != null)
    {
      item.trailIcon.drawLeft( g, r + textX - 1, centerY);
      r += item.trailIcon.width;
    }
    
    // end counts the width taken from the right edge, starting with the base class's right
    // padding.
    int end = this.rightPadding;
    // Right-side icons are placed from half the screen width, or from the full width when itemX is
    // 1 or itemRightIX is 2.
    int ex = ( (itemX != 1) && (itemRightIX != 2) ) ? TreeListBase.getScreenWidth() / 2 : TreeListBase.getScreenWidth();
    
    if (item.rightIcon != null)
    {
      item.rightIcon.drawRight( g, ex - end - 2, centerY);
      end += item.rightIcon.width + 1;
    }
     

    if ((statusOnRight) && (item.statusIcon != null))
    {
      item.statusIcon.drawRight( g, ex - end, centerY);
      end += item.statusIcon.width;
    }
    
    if (item.text != null)
    {
      int cx = g.getClipX();
      int cy = g.getClipY();
      int cw = g.getClipWidth();
      int ch = g.getClipHeight();
      

      // Clips the text to the space between the left icons and the right icons, so long text is
      // cut instead of overlapping them; the previous clip is restored afterwards.
      g.setClip(textX + r, itemY, itemAreaW - (textX + r) - end + this.rightPadding - 3, itemBottomY - itemY);
      
      g.drawString(item.text, textX + r, (itemY + itemBottomY - rowH) / 2 + 1, Graphics.TOP | Graphics.LEFT);
      

      g.setClip(cx, cy, cw, ch);
    }
  }
  
  /**
   * A null parent means the root. The rows are only marked dirty and the selection is not saved or
   * restored.
   */
  public final TreeNode addChild(TreeNode parent, Object data)
  {
    if (parent == null) {
      parent = this.root;
    }
    
    TreeNode s = new TreeNode(data);
    parent.addChild(s);
    this.dirty = true;
    repaint();
    return s;
  }
  
  /**
   * Depth-first search for the node whose children contain target. It returns null when target is
   * not in the tree, including for the root itself.
   */
  private TreeNode findParent(TreeNode start, TreeNode target)
  {
    if (start.indexOf(target) != -1) {
      return start;
    }
    int n = start.childCount();
    for (int i = 0; i < n; i++)
    {
      TreeNode s = findParent(start.getChild(i), target);
      if (s != null) {
        return s;
      }
    }
    return null;
  }
  
  /**
   * Returns false for the root or for a node not in the tree, and leaves the selection alone.
   * Otherwise the selection is reapplied afterwards. A removed selected node is no longer found,
   * so the focus stays.
   */
  public final boolean removeNode(TreeNode node)
  {
    TreeNode parent;
    if ((parent = findParent( this.root, node)) == null) {
      return false;
    }
    int i;
    if ((i = parent.indexOf( node)) == -1) {
      return false;
    }
    saveSelection();
    
    parent.removeChildAt( i);
    
    updateScrollBar();
    this.dirty = true;
    repaint();
    restoreSelection();
    return true;
  }
  
  /**
   * A null node means the root. The rows are rebuilt only when the node's hasChildren() is true,
   * and the selection is reapplied either way.
   */
  public final void applyRenderer(TreeNode node)
  {
    saveSelection();
    if (node == null) {
      node = this.root;
    }
    
    node.setRenderer( this.renderer);
    if (node.hasChildren())
    {
      this.dirty = true;
      repaint();
    }
    
    restoreSelection();
  }
  
  /**
   * A null parent means the root. The rows are rebuilt only when the parent's hasChildren() is
   * true after the insert.
   */
  public final void insertChild(TreeNode parent, TreeNode node, int index)
  {
    if (parent == null) {
      parent = this.root;
    }
    saveSelection();
    parent.insertChild( node, index);
    if (parent.hasChildren())
    {
      this.dirty = true;
      repaint();
    }
    restoreSelection();
  }
  
  /**
   * A null parent means the root. The index must be valid for the children vector, or
   * Vector.removeElementAt throws. The rows are rebuilt only when the parent is expanded.
   */
  public final void removeChild(TreeNode parent, int index)
  {
    if (parent == null) {
      parent = this.root;
    }
    saveSelection();
    
    parent.children.removeElementAt(index);
    if (parent.expanded)
    {
      this.dirty = true;
      repaint();
    }
    restoreSelection();
  }
  
  /**
   * Returns -1 when the parent has no children vector yet.
   */
  public static int indexOf(TreeNode parent, TreeNode node)
  {
    if (parent.children == null) {
      return -1;
    }
    return parent.children.indexOf( node);
  }
  
  /**
   * Does nothing when the state is unchanged; otherwise marks the rows for a rebuild.
   */
  public final void setExpanded(TreeNode node, boolean expanded)
  {
    if (node.expanded == expanded) {
      return;
    }
    
    node.expanded = expanded;
    this.dirty = true;
    repaint();
  }
  
  /**
   * Rebuilds at once so the rows are empty before the scroll position is reset.
   */
  public final void clear()
  {
    root.clear();
    rebuildItems();
    updateScrollBar();
    resetScroll();
    repaint();
  }
  

  private void saveSelection()
  {
    this.pendingSelection = this.getSelected();
  }
  
  /**
   * The base class's callback; it hands off to restoreSelection, which applies any saved node.
   */
  protected final void onSelectionChanged()
  {
    this.restoreSelection();
  }
  
  /**
   * While suspended the saved node is kept, so a later call can apply it.
   */
  private void restoreSelection()
  {
    if (this.suspended)
    {

      return;
    }
    
    this.setSelected(this.pendingSelection);
    this.pendingSelection = null;
  }
  
  /**
   * With preference 107 set to 2 the focus moves a page at a time in the sign of delta, so -1
   * moves up by getPageSize(). Otherwise it moves by delta rows.
   */
  public final void moveSelection(int delta)
  {
    if (delta == 0) {
      return;
    }
    if (Preferences.getInt( 107) != 2)
    {
      moveFocus(delta, false);
      return;
    }
    
    moveFocus(delta > 0 ?  getPageSize() : - getPageSize(), false);
  }
}
