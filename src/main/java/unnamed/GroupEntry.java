package unnamed;

/**
 * A row of the mass sending choice list: a group (target is its FolderNode) or a contact (target
 * is the Contact). The id is the icon index in Navigator.iconSet.
 */
public final class GroupEntry
{
  public Object target;
  
  private int id;
  
  private String name;
  
  public GroupEntry(int id, String name, Object target)
  {
    this.id = id;
    this.name = name;
    this.target = target;
  }
  
  public final int getId()
  {
    return this.id;
  }
  
  public final String getName()
  {
    return this.name;
  }
}
