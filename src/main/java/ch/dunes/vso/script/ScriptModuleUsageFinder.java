/*
 * Scans script text for calls written as System.getModule("module").action(args) and checks each
 * one against the script module categories held by the factory client. findUsedActions collects
 * the modules whose action exists. findMissingActionNames collects, as call text with empty
 * arguments, the calls whose action does not. Both walk the text with indexOf and take the span up
 * to the second closing parenthesis. They split that span with one shared MessageFormat pattern
 * and look up each call with a fresh query for the root categories.
 */
package ch.dunes.vso.script;

import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.dunes.ScriptModule;
import ch.dunes.model.dunes.ScriptModuleCategory;
import ch.dunes.util.DunesServerException;

import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

public class ScriptModuleUsageFinder
{
   /**
    * In this pattern {0} is the module name, {1} the action and {2} the arguments. The same
    * pattern parses calls and formats missing ones.
    */
   private static final MessageFormat format = new MessageFormat("System.getModule(\"{0}\").{1}({2})");

   private static final String MODULE_NAME_START = "System.getModule(\"";
   private static final String MODULE_NAME_END = "\").";

   private IVSOFactoryClient m_factory;

   public ScriptModuleUsageFinder(IVSOFactoryClient factory)
   {
      m_factory = factory;
   }

   /**
    * Each found call is parsed and looked up; for example, System.getModule("com.x").run(a) yields
    * module com.x and action run. Every occurrence that resolves is added, so an action called
    * twice appears twice. Scanning stops at the first call that has no second ')'.
    */
   public Collection<ScriptModule> findUsedActions(String script) throws Exception
   {
      Vector result = new Vector();
      if (script != null && script.length() > MODULE_NAME_START.length())
      {
         int offset = 0;
         while (offset != -1)
         {
            int start = script.indexOf(MODULE_NAME_START, offset);
            if (start != -1)
            {
               int firstEnd = script.indexOf(")", start);
               if (firstEnd != -1)
               {
                  int secondEnd = script.indexOf(")", firstEnd + 1);
                  if (secondEnd != -1)
                  {
                     String fullAction = script.substring(start, secondEnd + 1);
                     Object[] elms = parseCall(fullAction);
                     if (elms == null)
                     {
                        // A span that does not fit the pattern is skipped by rescanning from its
                        // first ')'. That position lies past start, so the loop always advances.
                        offset = firstEnd;
                        continue;
                     }

                     String moduleName = elms[0].toString();
                     String actionName = elms[1].toString();

                     ScriptModule sm = findScriptModule(moduleName, actionName);
                     if (sm != null)
                     {
                        result.add(sm);
                     }

                     offset = secondEnd;
                  }
                  else
                  {
                     offset = -1;
                  }
               }
               else
               {
                  offset = -1;
               }
            }
            else
            {
               offset = -1;
            }
         }
      }

      return result;
   }

   /**
    * Works like findUsedActions but keeps calls whose action cannot be found, formatted with empty
    * arguments. For example, System.getModule("com.x").gone(a) is reported as
    * System.getModule("com.x").gone(). Duplicates are kept.
    */
   public Collection<String> findMissingActionNames(String script) throws Exception
   {
      Vector result = new Vector();
      if (script != null && script.length() > MODULE_NAME_START.length())
      {
         int offset = 0;
         while (offset != -1)
         {
            int start = script.indexOf(MODULE_NAME_START, offset);
            if (start != -1)
            {
               int firstEnd = script.indexOf(")", start);
               // Requires ")." right after getModule(...), so only a direct action call is
               // checked; text such as a module held in a variable is skipped and the scan goes on.
               if (firstEnd != -1 && firstEnd + 1 < script.length() && script.charAt(firstEnd + 1) == '.')
               {
                  int secondEnd = script.indexOf(")", firstEnd + 1);
                  if (secondEnd != -1)
                  {
                     String fullAction = script.substring(start, secondEnd + 1);
                     Object[] elms = parseCall(fullAction);
                     if (elms == null)
                     {
                        offset = firstEnd;
                        continue;
                     }

                     String moduleName = elms[0].toString();
                     String actionName = elms[1].toString();

                     ScriptModule sm = findScriptModule(moduleName, actionName);
                     if (sm == null)
                     {
                        Object[] objects = new Object[]{moduleName, actionName, ""};
                        result.add(format.format(objects));
                     }

                     offset = secondEnd;
                  }
                  else
                  {
                     offset = -1;
                  }
               }
               else
               {
                  // Here firstEnd is either -1, which ends the loop, or a ')' not followed by '.',
                  // from which the next prefix is searched.
                  offset = firstEnd;
               }
            }
            else
            {
               offset = -1;
            }
         }
      }

      return result;
   }

   /**
    * parse throws ParseException when the text does not fit the pattern; null is then returned, so
    * that call is skipped and the scan goes on.
    */
   private static Object[] parseCall(String fullAction)
   {
      try
      {
         return format.parse(fullAction);
      }
      catch (ParseException e)
      {
         return null;
      }
   }

   /**
    * Fetches the root categories from the factory on every call and can throw remote errors. Only
    * the first root category whose name equals moduleName, ignoring case, is searched. If that
    * category lacks the action, null is returned without trying the others.
    */
   private ScriptModule findScriptModule(String moduleName, String actionName) throws RemoteException, DunesServerException
   {
      Collection<ScriptModuleCategory> allCategories = m_factory.getRootScriptModuleCategorys();
      boolean foundModule = false;

      for (ScriptModuleCategory smc : allCategories)
      {
         if (smc.getName().equalsIgnoreCase(moduleName))
         {
            foundModule = true;
            ScriptModule sm = findScriptModuleNamed(smc, actionName);
            if (sm != null)
            {
               return sm;
            }
            else
            {
               return null;
            }
         }
      }

      return null;
   }

   /**
    * Does a linear search that compares names case-sensitively, unlike the case-insensitive
    * category match. It returns the first module with that exact name, or null.
    */
   protected static ScriptModule findScriptModuleNamed(ScriptModuleCategory category, String value)
   {
      Collection list = category.getScriptModules();
      Iterator iter = list.iterator();
      while (iter.hasNext())
      {
         ScriptModule sm = (ScriptModule) iter.next();
         if (sm.getName().equals(value))
         {
            return sm;
         }
      }

      return null;
   }
}
