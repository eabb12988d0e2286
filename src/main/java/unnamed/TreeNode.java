package unnamed;

import java.util.Vector;

/**
 * One node of the contact tree: a group (FolderNode data) or a contact (Contact data). The
 * children vector is made on the first child.
 */
public final class TreeNode
{
  public Object data;
  
  public boolean expanded;
  
  /**
   * Set by TreeList when the rows are built.
   */
  public int depth;
  
  public Vector children;
  
  /**
   * The renderer that draws this node, set for the whole subtree by setRenderer.
   */
  public NodeRenderer renderer;
  
  public TreeNode(Object data)
  {
    this.data = data;
  }
  
  public final int childCount()
  {
    if (this.children == null) {
      return 0;
    }
    return this.children.size();
  }
  
  public final TreeNode getChild(int i)
  {
    return (TreeNode)this.children.elementAt(i);
  }
  
  /**
   * True when the children are shown as rows: the node is expanded and has children.
   */
  public final boolean hasChildren()
  {
    return (this.expanded) && (childCount() != 0);
  }
  
  public final int indexOf(TreeNode node)
  {
    if (this.children == null) {
      return -1;
    }
    return this.children.indexOf(node);
  }
  
  public final void addChild(TreeNode node)
  {
    if (this.children == null) {
      this.children = new Vector();
    }
    this.children.addElement(node);
  }
  
  public final void insertChild(TreeNode node, int index)
  {
    if (this.children == null) {
      this.children = new Vector();
    }
    this.children.insertElementAt(node, index);
  }
  
  public final void removeChildAt(int i)
  {
    this.children.removeElementAt(i);
  }
  
  public final void clear()
  {
    this.children = null;
  }
  
  public final void setRenderer(NodeRenderer renderer)
  {
    this.renderer = renderer;
    int n = childCount();
    for (int i = 0; i < n; i++) {
      getChild(i).setRenderer(renderer);
    }
  }
}
