/*
 * Checks JavaScript source for syntax errors by compiling it with Rhino and returns the error
 * instead of throwing it; a null result means the source compiled. A helper extracts the line
 * number from a message containing "(line N)", and Error pairs a message with a position.
 */
package ch.dunes.vso.script;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.EvaluatorException;

public class ScriptCompilerHelper
{
   private static final String ERROR_DELIMITER_START = "(line ";
   private static final String ERROR_DELIMITER_END = ")";

   /**
    * In function mode the script is wrapped in a function body, so statements such as a top-level
    * return are accepted. The wrapper's opening sits on the script's first line, keeping error
    * line numbers aligned with the script.
    */
   public static EvaluatorException compileScript(String script, boolean functionMode)
   {
      EvaluatorException error = null;
      if (script == null)
      {
         script = "";
      }

      try
      {
         Context ctx = Context.enter();
         // Level -1 selects interpreted mode, which Rhino requires before the interpreter stack
         // depth can be set.
         ctx.setOptimizationLevel(-1);
         ctx.setMaximumInterpreterStackDepth(1500);

         try
         {
            StringBuffer toCompile = new StringBuffer(script);
            if (functionMode)
            {
               toCompile = new StringBuffer("function __x_compileText() {" + toCompile + "\n}");
            }

            ctx.compileString(toCompile.toString(), "script", 0, null);
         }
         catch (EvaluatorException ex)
         {
            error = ex;
         }
         catch (Exception ex)
         {
            ex.printStackTrace();
            error = new EvaluatorException("Internal error : " + ex);
         }
         catch (Throwable ex)
         {
            // Every throwable from compiling is caught here, so Context.exit below always runs
            // once enter has succeeded.
            ex.printStackTrace();
            error = new EvaluatorException("Internal error : " + ex);
         }

         Context.exit();
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }

      return error;
   }

   private static int getErroneousLine(String string)
   {
      if (string != null && string.length() > 0)
      {
         int start = string.indexOf(ERROR_DELIMITER_START);
         if (start != -1)
         {
            int end = string.indexOf(ERROR_DELIMITER_END, start);
            if (end != -1)
            {
               String val = string.substring(start + ERROR_DELIMITER_START.length(), end);

               int result = 0;
               try
               {
                  result = Integer.parseInt(val);
               }
               catch (NumberFormatException e)
               {
                  result = 0;
               }

               return result;
            }
         }
      }

      return 0;
   }

   public static class Error
   {
      private String message;
      private int position;

      public Error(int pos, String mess)
      {
         position = pos;
         message = mess;
      }

      public int getPosition()
      {
         return position;
      }

      public String getMessage()
      {
         return message;
      }
   }
}
