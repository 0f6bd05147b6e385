/*
 * Dumps an exception and its whole getCause chain to standard output, numbering each link and each
 * stack frame, then prints the standard stack trace too.
 */
package ch.dunes.gui.exception;

public class ExceptionPrinter {

  public static void printException(Exception ex) {

    int pos = 0;
    Throwable e = ex;

    System.out.println(
        "************** +-------------------+ *****************");
    System.out.println(
        "************** | EXCEPTION PRINTER | *****************");
    System.out.println(
        "************** +-------------------+ *****************");
    // pos is the depth in the cause chain, with 0 for the exception passed in.
    while (e != null) {
      System.out.println("EX-[" + pos + "]" + e.getClass());
      StackTraceElement[] elms = e.getStackTrace();
      for (int i = 0; i < elms.length; i++) {
        StackTraceElement element = elms[i];
        System.out.println("\t" + i + "\t" + element.toString());
      }
      System.out.println("");

      e = e.getCause();
      pos++;
    }
    System.out.println("************** END END END *****************\n\n");

    ex.printStackTrace();
  }
}
