package unnamed;

import java.util.Hashtable;

/**
 * A contact of the roster with the number, string and raw slots that the server sends. Status
 * (number slot 192) -1 is offline.
 */
public final class Contact
{
  public String name;
  
  public boolean pending;
  
  public boolean newMessage;
  
  public boolean messageRead;
  
  public int group;
  
  public int clientId = -1;
  
  public int flags;
  
  private String id;
  
  private Hashtable numbers = new Hashtable();
  
  private Hashtable strings = new Hashtable();
  
  private Hashtable raws = new Hashtable();
  
  private Hashtable states = new Hashtable();
  
  private boolean busy;
  
  String value;
  
  private int visibleFlag;
  
  private int invisibleFlag;
  
  private int ignoreFlag;
  
  public Contact(String id, String name)
  {
    this.id = id;
    this.name = name;
  }
  
  public final String getId()
  {
    return this.id;
  }
  
  /**
   * Returns 0 for a slot that was never set.
   */
  public final int getNumber(int slot)
  {
    Integer v = (Integer)this.numbers.get(new Integer(slot));
    if (v == null) {
      return 0;
    }
    return v.intValue();
  }
  
  public final void setNumber(int slot, int v)
  {
    this.numbers.put(new Integer(slot), new Integer(v));
  }
  
  public final String getString(int slot)
  {
    return (String)this.strings.get(new Integer(slot));
  }
  
  public final void setString(int slot, String s)
  {
    this.strings.put(new Integer(slot), s);
  }
  
  public final byte[] getRaw(int slot)
  {
    return (byte[])this.raws.get(new Integer(slot));
  }
  
  public final void setRaw(int slot, byte[] b)
  {
    this.raws.put(new Integer(slot), b);
  }
  
  public final boolean hasFlag(int f)
  {
    return (this.flags & f) != 0;
  }
  
  public final void setState(int key, int value)
  {
    this.states.put(new Integer(key), new Integer(value));
  }
  
  public final void setBusy(boolean busy)
  {
    this.busy = busy;
  }
  
  public final boolean isBusy()
  {
    return this.busy;
  }
  
  /**
   * Renames the contact, tells the server and redraws the list.
   */
  public final void rename(String name)
  {
    this.name = name;
    TaskRunner.rename(this);
    Navigator.refreshAll();
  }
  
  /**
   * The value the info form takes from its slot 13.
   */
  public final void setValue(String v)
  {
    this.value = v;
  }
  
  public final int getStatusIndex()
  {
    return MainController.findStatusIndex(getNumber(192));
  }
  
  public final ClientInfo getClientInfo()
  {
    return new ClientInfo(this.clientId);
  }
  
  public final int getVisibleFlag()
  {
    return this.visibleFlag;
  }
  
  public final int getInvisibleFlag()
  {
    return this.invisibleFlag;
  }
  
  public final int getIgnoreFlag()
  {
    return this.ignoreFlag;
  }
  
  /**
   * The rows of the privacy menu: 2 visible, 3 invisible, 14 ignore. Other rows do nothing.
   */
  public final void setPrivacy(int row, int value)
  {
    switch (row)
    {
      case 2:
        this.visibleFlag = value;
        break;
      case 3:
        this.invisibleFlag = value;
        break;
      case 14:
        this.ignoreFlag = value;
        break;
      default:
        break;
    }
  }
  
  public final void toggleIgnore()
  {
    this.ignoreFlag = (this.ignoreFlag == 0) ? 1 : 0;
  }
}
