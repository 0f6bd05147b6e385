/*
 * Searches the script text of workflows, script modules and policies for a substring and reports
 * each hit to a FinderContext. searchScriptInCollection dispatches each element by type to the
 * per-kind searches, which all test text through search. A hit is reported as the object that
 * holds the script: the task item, the module itself, or the event descriptor. Elements of other
 * types are skipped.
 */
package ch.dunes.vso.app.finder;

import ch.dunes.model.dunes.PolicyEventDescriptor;
import ch.dunes.model.dunes.PolicyGeneric;
import ch.dunes.model.dunes.PolicyItem;
import ch.dunes.model.dunes.ScriptModule;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowItem;
import ch.dunes.model.workflow.WorkflowItemTask;

import java.util.Collection;
import java.util.Iterator;

public class ScriptTextFinderHelper {

   public static void searchScriptInCollection(FinderContext context, Collection all, String textToFind, boolean caseSensitive) throws InterruptedException {
      // A null collection is treated as nothing to search.
      if (all == null) {
         return;
      }
      try {
         Iterator iter = all.iterator();
         while (iter.hasNext()) {
            Object element = iter.next();
            if (element instanceof Workflow) {
               searchScriptForWorkflow(context, (Workflow) element, textToFind, caseSensitive);
            } else if (element instanceof ScriptModule) {
               searchScriptForScriptModule(context, (ScriptModule) element, textToFind, caseSensitive);
            } else if (element instanceof PolicyGeneric) {
               searchScriptForPolicyGeneric(context, (PolicyGeneric) element, textToFind, caseSensitive);
            }
            // Sleeping 1 ms per element gives an interruption point: if the thread is interrupted,
            // sleep throws InterruptedException and the scan stops, passing the exception to the
            // caller.
            Thread.sleep(1);
         }
      } catch (InterruptedException e) {
         throw e;
      }
   }

   public static void searchScriptForWorkflow(FinderContext context, Workflow workflow, String textToFind, boolean caseSensitive) {
      Collection all = workflow.getWorkflowItems();
      Iterator iter = all.iterator();
      while (iter.hasNext()) {
         WorkflowItem item = (WorkflowItem) iter.next();
         // Only task items carry a script here; other workflow items are skipped.
         if (item instanceof WorkflowItemTask) {
            String script = ((WorkflowItemTask) item).getScriptContent();
            if (search(script, textToFind, caseSensitive) != -1) {
               // The item is reported, not the workflow, so the hit points at the matching task.
               context.elementFound(item);
            }
         }
      }
   }

   public static void searchScriptForScriptModule(FinderContext context, ScriptModule action, String textToFind, boolean caseSensitive) {
      String script = action.getScriptModuleContent().getScript();
      if (search(script, textToFind, caseSensitive) != -1) {
         context.elementFound(action);
      }
   }

   public static void searchScriptForPolicyGeneric(FinderContext context, PolicyGeneric policy, String textToFind, boolean caseSensitive) {
      // Scans the events inside each policy item first, then the policy's own events; each
      // matching descriptor is reported on its own.
      Collection all = policy.getPolicyItems();
      Iterator iter = all.iterator();
      while (iter.hasNext()) {
         PolicyItem item = (PolicyItem) iter.next();
         Collection events = item.getEvents();
         Iterator iterator = events.iterator();
         while (iterator.hasNext()) {
            PolicyEventDescriptor pe = (PolicyEventDescriptor) iterator.next();
            String script = pe.getScript();
            if (search(script, textToFind, caseSensitive) != -1) {
               context.elementFound(pe);
            }
         }
      }
      Collection events = policy.getEvents();
      Iterator iterator = events.iterator();
      while (iterator.hasNext()) {
         PolicyEventDescriptor pe = (PolicyEventDescriptor) iterator.next();
         String script = pe.getScript();
         if (search(script, textToFind, caseSensitive) != -1) {
            context.elementFound(pe);
         }
      }
   }

   /**
    * Returns the index of the first occurrence or -1, and a null script never matches.
    * Case-insensitive mode lowercases both texts, so "Foo" finds "xFOO" at index 1. An empty
    * textToFind matches any non-null script at index 0; a null textToFind throws
    * NullPointerException.
    */
   public static int search(String script, String textToFind, boolean caseSensitive) {
      String compareText = script;
      if (compareText == null) {
         return -1;
      }
      if (!caseSensitive) {
         textToFind = textToFind.toLowerCase();
         compareText = compareText.toLowerCase();
      }
      return compareText.indexOf(textToFind);
   }
}
