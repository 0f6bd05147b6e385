/*
 * Handler contract for ExceptionCenter: treatException returns one of the three RESULT codes
 * telling the caller what to do next.
 */
package ch.dunes.gui.exception;

import java.awt.Window;

public interface IExceptionConsumer {
  public static final int RESULT_NOTHING=0;
  public final static int RESULT_RELOAD=1;
  public final static int RESULT_QUIT=2;
  public abstract int treatException(Window parentFrame,Throwable rootEx,boolean autoQuit);

}
