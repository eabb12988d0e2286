package unnamed;

/**
 * A group of the roster: the data of a group row. The counts are set when the tree is built.
 */
public final class FolderNode
{
  public int id;
  
  public String name;
  
  public int online;
  
  public int total;
  
  /**
   * Kept across rebuilds of the tree.
   */
  public boolean expanded = true;
  
  public FolderNode(int id, String name)
  {
    this.id = id;
    this.name = name;
  }
}
