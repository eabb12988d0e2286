package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Fills the row info of a tree node. A group row shows its name with online/total counts, a
 * contact row its name, status icon, a message icon while unread messages wait and the
 * authorisation icon when flag 2 is set.
 */
public final class NodeRenderer
{
  /**
   * The info comes cleared for the row (TreeListBase.paintContents), so only what the row shows
   * is set.
   */
  public final void fill(TreeNode node, ItemInfo info)
  {
    info.color = MainController.getSkinColor(1);
    if (node.data instanceof FolderNode)
    {
      FolderNode group = (FolderNode)node.data;
      info.font = Font.STYLE_BOLD;
      info.text = new StringBuffer().append(group.name).append(" (").append(group.online).append("/").append(group.total).append(")").toString();
      return;
    }
    
    if (!(node.data instanceof Contact)) {
      return;
    }
    Contact c = (Contact)node.data;
    info.text = c.name;
    info.statusIcon = Navigator.iconSet.getIcon(c.getStatusIndex());
    if (c.newMessage) {
      info.leftIcon = Navigator.iconSet.getIcon(14);
    }
    if (c.hasFlag(2)) {
      info.extraIcon = Navigator.iconSet.getIcon(16);
    }
  }
}
