/*
 * Declares what a content entry exposes: equals, plus read accessors for count, name, offset,
 * indent, MIME type and format.
 */
package unnamed;

public abstract interface ContentItem
{
  public abstract boolean equals(Object other);
  
  public abstract int getCount();
  
  public abstract String getName();
  
  public abstract int getOffset();
  
  public abstract int getIndent();
  
  public abstract String getMimeType();
  
  public abstract int getFormat();
}
