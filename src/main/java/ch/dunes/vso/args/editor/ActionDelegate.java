package ch.dunes.vso.args.editor;

/**
 * This class is only used to show an "Action"
 * for the underlying row.
 */
public class ActionDelegate
{

  private int row;
  private String title = "?";
  private boolean enabled = false;

  public ActionDelegate(String title, int r)
  {
    row = r;
    this.title = title;
    enabled = true;
  }


  /** Creates a disabled delegate bound to no row.
   */
  public ActionDelegate(String title)
  {
    row = -1;
    this.title = title;
    enabled = false;
  }

  /**
   * Return the row of this Object.
   */
  public int getRow()
  {
    return row;
  }

  public String toString()
  {
    // A null title shows two spaces rather than "null" when the delegate is rendered as text.
    if (title == null)
      return "  ";
    else
      return title;
  }

  public String getTitle()
  {
    return title;
  }
  
  public boolean isEnabled() 
  {
      return enabled;
  }
  
  public void setEnabled(boolean b) 
  {
      enabled = b;
  }

}
