/*
 * Shows a localized error dialog for an exception and turns the user's choice into a result code.
 * treatException uses the deepest cause when the bundle has a title for its class, and builds the
 * dialog's title and body with getReadableStringForException. It picks the Continue and Quit
 * buttons from that class's canContinue and canQuit keys. Every lookup goes through one shared
 * Localizator, keyed by the fully qualified exception class name plus a suffix.
 */
package ch.dunes.gui.exception;

import ch.dunes.gui.DunesDialog2;
import ch.dunes.util.Localizator;

import java.awt.Window;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.RemoteException;

public class ExceptionDialogLauncher implements IExceptionConsumer {


  private static Localizator _localizator = new Localizator(
		  ExceptionDialogLauncher.class.getClassLoader(), "ch/dunes/gui/resources/ExceptionDialog");

  private static final boolean SHOW_TRACE = "true".equalsIgnoreCase(
      getResourceString("SHOW_TRACE"));

  /**
   * Calls getCause through reflection and recurses down to the last non-null cause; any reflection
   * failure stops the walk at the current exception.
   */
  private static Throwable getRootException( Throwable rootEx) {
    if ( rootEx == null) {
      return null;
    }

    try {
      Method m = rootEx.getClass().getMethod("getCause", null);
      Throwable th = (Throwable) m.invoke(rootEx, null);
      if ( th == null) {
        return rootEx;
      }
      else {
        return getRootException(th);
      }
    }
    catch (NoSuchMethodException ex) {
      return rootEx;
    }
    catch (SecurityException ex) {
      return rootEx;
    }
    catch (InvocationTargetException ex) {
      return rootEx;
    }
    catch (IllegalArgumentException ex) {
      return rootEx;
    }
    catch (IllegalAccessException ex) {
      return rootEx;
    }
  }

  /**
   * Keeps the deepest cause only when the bundle defines a title for its class, and otherwise
   * falls back to the exception passed in.
   */
  private static Throwable getRootReadableException( Throwable rootEx) {
    if ( rootEx == null) {
      return null;
    }

    Throwable ex = getRootException(rootEx);
    String exName = ex.getClass().getName();

    if ( !hasResourceString(exName + ".title")) {
      ex = rootEx;
    }

    return ex;
  }

  /**
   * Returns {title, text}. The title comes from the bundle or the simple class name. The text
   * comes from the bundle or from the message, which is looked up as a key when isLocalText is
   * true and wrapped otherwise.
   */
  public static String[] getReadableStringForException( Throwable rootEx) {

    String exName = rootEx.getClass().getName();

    String title = null;
    if ( hasResourceString(exName + ".title")) {
      title = getResourceString(exName + ".title");
    }
    else {
      title = rootEx.getClass().getSimpleName();
    }

    String text = null;
    if ( hasResourceString(exName + ".text")) {
      text = getResourceString(exName + ".text");
    }
    else {
      text = rootEx.getMessage();
      if ( text == null) {
        text = "";
      }

      if ( "true".equalsIgnoreCase(getResourceString(exName + ".isLocalText"))) {
        text = getResourceString(text);
      }
      else {
        // do format;
        StringBuffer newText = new StringBuffer("");

        // posInLine counts characters since the last \n or \r. The first space met once the count
        // passes 100 (for example a space as the 101st character) gets a newline after it, so long
        // words without spaces are never split.
        int posInLine = 0;
        for (int i = 0; i < text.length(); i++) {
          char c = text.charAt(i);
          newText.append(c);

          posInLine++;
          // should return to line;
          if ( c == '\n') {
            posInLine = 0;
          }
          else if ( c == '\r') {
            posInLine = 0;
          }
          else if ( c == ' ') {
            if ( posInLine > 100) {
              newText.append('\n');
              posInLine = 0;
            }
          }
        }

        text = newText.toString();
      }
    }

    // With showMessage set, the raw message is appended on a new line unless the text already
    // equals it.
    if ( "true".equalsIgnoreCase(getResourceString(exName + ".showMessage"))) {
      if ( !text.equals(rootEx.getMessage())) {
        text += "\n" + rootEx.getMessage();
      }
    }

    String[] result = new String[2];
    result[0] = title;
    result[1] = text;
    return result;
  }

  @Override
  public int treatException(Window parent,Throwable rootEx, boolean autoquit) {

    if ( rootEx == null) {
      return IExceptionConsumer.RESULT_NOTHING;
    }

    // Setting the system property ch.dunes.debug.showstack to true prints the full trace to
    // standard error.
    if ( "true".equalsIgnoreCase(System.
        getProperty("ch.dunes.debug.showstack"))) {
      rootEx.printStackTrace();
    }

    Throwable ex = getRootReadableException(rootEx);
    String exName = ex.getClass().getName();

    String[] actions = null;
    int[] values = null;

    // if application can quit then ask if the application needs to quit;
    int actionPos = 0;

    boolean shouldQuit = false;
    boolean shouldReload = false;
    // The reload request depends on the type of the exception as passed in, not on the cause shown
    // in the dialog.
    if ( rootEx instanceof RemoteException) {
      shouldReload = true;
    }

    // Labels and values are parallel arrays, with -1 for continue and 1 for quit; if neither key
    // is true, a single Continue button is shown.
    if ( "true".equalsIgnoreCase(getResourceString(exName + ".canContinue"))) {
      if ( "true".equalsIgnoreCase(getResourceString(exName + ".canQuit"))) {
        actions = new String[2];
        actions[0] = getResourceString("CONTINUE");
        actions[1] = getResourceString("QUIT");
        values = new int[2];
        values[0]=-1;
        values[1] = 1;
      }
      else {
        actions = new String[1];
        actions[0] = getResourceString("CONTINUE");
        values = new int[1];
        values[0]=-1;
      }
    }
    else {
      if ( "true".equalsIgnoreCase(getResourceString(exName + ".canQuit"))) {
        actions = new String[1];
        actions[0] = getResourceString("QUIT");
        values = new int[1];
        values[0] = 1;
      }
      else {
        // invalid configuration.
        actions = new String[1];
        actions[0] = getResourceString("CONTINUE");
        values = new int[1];
        values[0]=-1;
      }
    }
    String[] vals=getReadableStringForException(ex);

    int ret=0;
        ret = DunesDialog2.runErrorDialog(parent,"", vals[0], vals[1], actions,
                                                      values);
    // A result of 1 is the Quit button: with autoquit the process exits with status -1, and
    // otherwise RESULT_QUIT is returned for the caller to act on.
    if (shouldQuit || ret == 1) {
      if ( !autoquit) {
        return IExceptionConsumer.RESULT_QUIT;
      }
      System.exit( -1);
    }

    return shouldReload ? IExceptionConsumer.RESULT_RELOAD : IExceptionConsumer.RESULT_NOTHING;
  }

  private static boolean hasResourceString(String val) {
    return _localizator.hasKey(val);
  }

  private static String getResourceString(String val) {
    return _localizator.getResourceString(val);
  }

}
