package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * The contact list: the roster's groups and contacts, the TreeList that shows them, and the icon
 * sets. Preference 130 hides offline contacts (until setShowOffline(true)); preference 166 hides
 * groups that show no contact.
 */
public final class Navigator
  implements CommandListener
{
  public static IconSet iconSet;
  
  public static IconSet smallIcons;
  
  private static TreeList tree;
  
  /**
   * FolderNode of each group, in roster order.
   */
  private static Vector groups = new Vector();
  
  private static Vector contacts = new Vector();
  
  /**
   * When true, offline contacts are shown even with preference 130 on.
   */
  private static boolean showOffline = false;
  
  /**
   * Fire on the list, at slot 4.
   */
  private Command fireCommand;
  
  public Navigator()
  {
    iconSet = new IconSet("/icons.png", 16);
    smallIcons = new IconSet("/sicons.png", 16);
    
    tree = new TreeList();
    tree.renderer = new NodeRenderer();
    this.fireCommand = MainController.menuCommand;
    tree.addCommand(this.fireCommand, 4);
    tree.setCommandListener(this);
    // builds the (empty) rows, so that getSelected works before the first paint
    tree.clear();
  }
  
  public static ScreenManager getActive()
  {
    return tree;
  }
  
  /**
   * Shows the contact list; a cancelled form returns here.
   */
  public static void goBack()
  {
    MainController.setCurrentScreen(tree);
    ScreenManager.show(tree);
  }
  
  /**
   * Fire on a contact opens its actions; fire on a group expands or collapses it.
   */
  public final void commandAction(Command c, Displayable d)
  {
    if (c != this.fireCommand) {
      return;
    }
    TreeNode node = tree.getSelected();
    if (node == null) {
      return;
    }
    if (node.data instanceof Contact)
    {
      MainController.showContactActions((Contact)node.data);
      return;
    }
    tree.setExpanded(node, !node.expanded);
  }
  
  /**
   * Keys the list does not use, with the focused contact or null.
   */
  public static void onKey(int key, int type)
  {
    Contact c = null;
    TreeNode node = tree.getSelected();
    if ((node != null) && (node.data instanceof Contact)) {
      c = (Contact)node.data;
    }
    MainController.handleContactAction(c, key, type);
  }
  
  public static synchronized void clearRoster()
  {
    groups.removeAllElements();
    contacts.removeAllElements();
  }
  
  public static synchronized void addGroup(int id, String name)
  {
    groups.addElement(new FolderNode(id, name));
  }
  
  /**
   * Each roster clears the list first. The list is redrawn by refreshAll.
   */
  public static synchronized void addContact(Contact c)
  {
    contacts.addElement(c);
  }
  
  public static synchronized void removeContact(Contact c)
  {
    contacts.removeElement(c);
    refreshAll();
  }
  
  public static synchronized Contact getContact(String id)
  {
    int n = contacts.size();
    for (int i = 0; i < n; i++)
    {
      Contact c = (Contact)contacts.elementAt(i);
      if (c.getId().equals(id)) {
        return c;
      }
    }
    return null;
  }
  
  private static boolean isOnline(Contact c)
  {
    return c.getNumber(192) != -1;
  }
  
  /**
   * Rebuilds the tree: each group with its contacts (the roster puts each contact in one). The
   * groups keep their expanded state and the focused group or contact stays focused.
   */
  public static synchronized void refreshAll()
  {
    if (tree == null) {
      return;
    }
    // the rows are painted on another thread: not while they are rebuilt
    synchronized (tree)
    {
      TreeNode selected = tree.getSelected();
      Object keep = (selected == null) ? null : selected.data;
      int n = tree.root.childCount();
      for (int i = 0; i < n; i++)
      {
        TreeNode node = tree.root.getChild(i);
        if (node.data instanceof FolderNode) {
          ((FolderNode)node.data).expanded = node.expanded;
        }
      }
    
      tree.clear();
      boolean hideOffline = Preferences.isEnabled(130) && !showOffline;
      boolean hideEmpty = Preferences.isEnabled(166);
      TreeNode focus = null;
      int count = contacts.size();
    
      int ng = groups.size();
      for (int i = 0; i < ng; i++)
      {
        FolderNode g = (FolderNode)groups.elementAt(i);
        g.online = 0;
        g.total = 0;
        for (int j = 0; j < count; j++)
        {
          Contact c = (Contact)contacts.elementAt(j);
          if (c.group == g.id)
          {
            g.total++;
            if (isOnline(c)) {
              g.online++;
            }
          }
        }
        if ((hideEmpty) && ((hideOffline ? g.online : g.total) == 0)) {
          continue;
        }
      
        TreeNode gn = tree.addChild(null, g);
        gn.expanded = g.expanded;
        if (g == keep) {
          focus = gn;
        }
        for (int j = 0; j < count; j++)
        {
          Contact c = (Contact)contacts.elementAt(j);
          if ((c.group != g.id) || ((hideOffline) && (!isOnline(c)))) {
            continue;
          }
          TreeNode cn = tree.addChild(gn, c);
          if (c == keep) {
            focus = cn;
          }
        }
      }
    
      if (focus != null) {
        tree.setSelected(focus);
      }
    }
  }
  
  /**
   * True: the list follows preference 130 again. False: offline contacts are shown.
   */
  public static void setVisible(boolean visible)
  {
    setShowOffline(!visible);
  }
  
  public static void setShowOffline(boolean show)
  {
    showOffline = show;
    refreshAll();
  }
  
  public static synchronized GroupInfo[] getGroups()
  {
    int n = groups.size();
    GroupInfo[] result = new GroupInfo[n];
    for (int i = 0; i < n; i++)
    {
      FolderNode g = (FolderNode)groups.elementAt(i);
      result[i] = new GroupInfo(g.id, g.name);
    }
    return result;
  }
  
  public static synchronized Contact[] getGroupMembers(int groupId)
  {
    Vector found = new Vector();
    int n = contacts.size();
    for (int i = 0; i < n; i++)
    {
      Contact c = (Contact)contacts.elementAt(i);
      if (c.group == groupId) {
        found.addElement(c);
      }
    }
    Contact[] result = new Contact[found.size()];
    found.copyInto(result);
    return result;
  }
  
  /**
   * Sends the text to every contact, or to the online ones, then shows the list.
   */
  public static void sendToAll(boolean online, String text)
  {
    Contact[] all;
    synchronized (Navigator.class)
    {
      all = new Contact[contacts.size()];
      contacts.copyInto(all);
    }
    sendTo(online, text, all);
    goBack();
  }
  
  private static void sendTo(boolean online, String text, Contact[] list)
  {
    for (int i = 0; i < list.length; i++)
    {
      if ((online) && (!isOnline(list[i]))) {
        continue;
      }
      MainController.sendTextInChunks(text, list[i]);
    }
  }
  
  /**
   * Row 2: the groups (icon 0, a folder). Row 3: the contacts (their status icon).
   */
  public static synchronized Vector getGroupContacts(int row)
  {
    Vector result = new Vector();
    if (row == 2)
    {
      int n = groups.size();
      for (int i = 0; i < n; i++)
      {
        FolderNode g = (FolderNode)groups.elementAt(i);
        result.addElement(new GroupEntry(0, g.name, g));
      }
    }
    else if (row == 3)
    {
      int n = contacts.size();
      for (int i = 0; i < n; i++)
      {
        Contact c = (Contact)contacts.elementAt(i);
        result.addElement(new GroupEntry(c.getStatusIndex(), c.name, c));
      }
    }
    return result;
  }
  
  /**
   * Sends the text to the chosen entries (a group entry means all its contacts), then shows the
   * list.
   */
  public static void sendToGroups(boolean online, String text, Vector entries)
  {
    int n = entries.size();
    for (int i = 0; i < n; i++)
    {
      Object target = ((GroupEntry)entries.elementAt(i)).target;
      if (target instanceof FolderNode)
      {
        sendTo(online, text, getGroupMembers(((FolderNode)target).id));
      }
      else if (target instanceof Contact)
      {
        sendTo(online, text, new Contact[] { (Contact)target });
      }
    }
    goBack();
  }
}
