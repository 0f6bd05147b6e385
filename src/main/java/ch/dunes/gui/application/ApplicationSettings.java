package ch.dunes.gui.application;

public class ApplicationSettings
{

  /**
   * Returns true if the application should use perspectives.
   * 
   * @return boolean
   */
  public static boolean usePerspectives()
  {
    // This is a fixed switch; every caller sees perspectives turned on.
    return true;
  } //usePerspectives

} //ApplicationSettings
