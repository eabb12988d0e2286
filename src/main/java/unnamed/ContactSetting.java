package unnamed;

/**
 * A group as offered by MainController.buildProfileChoices.
 */
public final class ContactSetting
{
  public int id;
  
  private String name;
  
  public ContactSetting(int id, String name)
  {
    this.id = id;
    this.name = name;
  }
  
  public final String getName()
  {
    return this.name;
  }
}
