package ch.dunes.gui.application;

import ch.dunes.gui.DunesDialog2;
import ch.dunes.util.Localizator;

import java.awt.Window;

/**
 * Helper-class for programs to show a test result dialog.
 */
public final class AppValidationHelper
{

  /**
   * Open a new small window showing the test result. User has the opportunity
   * to view the details or to continue.
   * 
   * @param window
   *          the owner of the new window
   * @return <b>true</b>, if the user wants to continue
   */
  public static boolean showValidationFailureDialog(final Window window)
  {
    // Texts come from the VSO resource bundle, which is loaded through this class's loader each
    // time the dialog is opened.
    Localizator localizator = new Localizator(AppValidationHelper.class.getClassLoader(), "ch/dunes/vso/app/resources/VSO");
    String title = localizator.getResourceString("VALIDATION_FAILURE_TITLE");
    String main = localizator.getResourceString("VALIDATION_FAILURE_MAIN");
    String text = localizator.getResourceString("VALIDATION_FAILURE_TEXT");
    String[] bNames = { localizator.getResourceString("ViewDetails"), localizator.getResourceString("ContinueAnyway") };
    // Button index 0 is View Details and 1 is Continue Anyway; any other result, such as closing
    // the dialog, counts as not continuing.
    int[] options = { 0, 1 };
    int dialogResult = DunesDialog2.runQuestionDialog(window, title, main,
        text, bNames, options);

    if (dialogResult == 1)
    { return true; } //if
    else
    { return false; } //else
  } //showValidationFailureDialog
} //AppValidationHelper
