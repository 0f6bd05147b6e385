/*
 * Finds calls written as Action.name( in script text and records, for each name matching a known
 * script module, the module and the offset where Action. starts. Modules are indexed by name once
 * at construction, and a later module with the same name replaces an earlier one.
 */
package ch.dunes.vso.script;

import ch.dunes.model.dunes.ScriptModule;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class ScriptModuleUsageFinderOld
{
   public static final String OLD_ACTION_CALL = "Action.";
   private Hashtable actionMap = new Hashtable();

   public ScriptModuleUsageFinderOld(Collection scriptModules)
   {
      Iterator iter = scriptModules.iterator();
      while (iter.hasNext())
      {
         ScriptModule sm = (ScriptModule) iter.next();
         actionMap.put(sm.getName(), sm);
      }
   }

   /**
    * The name is the raw text between Action. and the next '(': Action.run(x) gives run, while
    * Action.run (x) gives "run " and matches nothing. If no '(' follows a match, the positions
    * collected so far are returned.
    */
   public Collection<ActionPosition> findUsedActions(String script)
   {
      Vector<ActionPosition> result = new Vector<ActionPosition>();
      if (script != null && script.length() > OLD_ACTION_CALL.length())
      {
         int offset = 0;
         while (offset != -1)
         {
            int start = script.indexOf(OLD_ACTION_CALL, offset);
            if (start != -1)
            {
               int end = script.indexOf("(", start);
               if (end == -1)
               {
                  return result;
               }
               String actionName = script.substring(start + OLD_ACTION_CALL.length(), end);
               ScriptModule sm = (ScriptModule) actionMap.get(actionName);
               if (sm != null)
               {
                  ActionPosition ap = new ActionPosition(start, sm);
                  result.add(ap);
               }
               offset = end;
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
    * Pairs a module with the character offset of its Action. prefix. Its constructor is
    * package-private.
    */
   public class ActionPosition
   {
      public ScriptModule action;
      public int position;

      ActionPosition(int pos, ScriptModule sm)
      {
         action = sm;
         position = pos;
      }
   }
}
