package unnamed;

/**
 * A group as offered by MainController.buildGroupChoices.
 */
public final class GroupInfo
{
  public int id;
  
  private String name;
  
  public GroupInfo(int id, String name)
  {
    this.id = id;
    this.name = name;
  }
  
  public final String getName()
  {
    return this.name;
  }
}
