package unnamed;

/**
 * The client program of a contact. Id -1 is unknown.
 */
public final class ClientInfo
{
  private int id;
  
  public ClientInfo(int id)
  {
    this.id = id;
  }
  
  public final int getId()
  {
    return this.id;
  }
  
  public final Icon getIcon()
  {
    return Navigator.smallIcons.getIcon(this.id);
  }
}
