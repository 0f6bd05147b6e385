/*
 * Reports scripts that still call actions in the old "Action.name()" form and offers to rewrite
 * each call through its script module. validate walks every workflow item and hands it to
 * checkItem, which only looks at runnable items. The module list is loaded at most once per rule
 * instance, and only when a non-blank script containing "Action." is met. Once that list is
 * loaded, every later runnable item's script is scanned, and each old-style call found becomes a
 * warning with a ReplaceOldAction quick fix.
 */
package ch.dunes.gui.workflow.validate.rules;

import ch.dunes.gui.workflow.validate.QuickFixAction;
import ch.dunes.gui.workflow.validate.ValidationElement;
import ch.dunes.gui.workflow.validate.ValidationRuleProcess;
import ch.dunes.gui.workflow.validate.actions.ReplaceOldAction;
import ch.dunes.model.client.VSOFactoryClient;
import ch.dunes.model.workflow.InvalideWorkflowException;
import ch.dunes.model.workflow.WorkflowItem;
import ch.dunes.model.workflow.WorkflowItemRunnable;
import ch.dunes.util.StringUtil;
import ch.dunes.vso.script.ScriptModuleUsageFinder;
import ch.dunes.vso.script.ScriptModuleUsageFinderOld;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

public class WRActionChange extends ValidationRuleProcess {

  /**
   * Stays null until initOldActionFinder succeeds, and while it is null checkItem scans nothing.
   */
  private ScriptModuleUsageFinderOld       oldActionFinder;
  /**
   * Guards the one load attempt, so a failed or empty load is not retried on later items or later
   * runs of this instance.
   */
  private boolean finderInitiated           = false;

  @Override
  protected Collection<ValidationElement> validate() throws InvalideWorkflowException {
    Vector<ValidationElement> errors = new Vector<ValidationElement>();

    Collection items = getWorkflow().getWorkflowItems();
    Iterator iter = items.iterator();
    while (iter.hasNext()) {
      WorkflowItem item = (WorkflowItem) iter.next();
      checkItem(errors, item);
    }

    return errors;
  }

  protected void checkItem(Vector<ValidationElement> errors, WorkflowItem item) {
    if (item instanceof WorkflowItemRunnable) {
      WorkflowItemRunnable wir = ((WorkflowItemRunnable) item);
      String script = wir.getScriptContent();
      // The load is lazy: a workflow whose scripts never contain "Action." never queries the
      // factory for script modules.
      if (!StringUtil.isBlank(script) && script.contains("Action.") && !finderInitiated) {
        initOldActionFinder();
        // Set after the attempt whatever its outcome, so a failed load leaves oldActionFinder null
        // for good.
        finderInitiated = true;
      }

      // Items handled before the first "Action." script are not rescanned, but every item after
      // the load is scanned, even if its own script has no "Action.".
      if (oldActionFinder != null) {
        Collection<ScriptModuleUsageFinderOld.ActionPosition> missing = oldActionFinder.findUsedActions(script);
        for (ScriptModuleUsageFinderOld.ActionPosition position : missing) {
          String moduleName = position.action.getScriptModuleCategory().getName();

          // The quick fix gets the call's position in the script and the module category name,
          // which it needs to build the replacement call.
          QuickFixAction action = new ReplaceOldAction(getWorkflowEditorPanel(), getWorkflow(), item, position.position,
              moduleName);

          addWarning(errors,
              "Old style action call found",
              "Old style action call Action.myAction() should be replaced by : System.getModule(\"module\").myAction()",
              item, action);
        }
      }

    }
  }

  /**
   * Single instanciation of old actions in order to find too old actions in scripts (ex. Action.myAction)
   */
  private void initOldActionFinder() {
    // Without a factory the finder stays null and this rule reports nothing.
    if (getWorkflow().getFactory() != null) {
      try {
        // The factory is cast to VSOFactoryClient, so any other factory type throws and ends up in
        // the catch below.
        Collection result = ((VSOFactoryClient) getWorkflow().getFactory()).findAll("ScriptModule");
        // A null result leaves the finder unset, just as a failure does.
        if (result != null) {
          oldActionFinder = new ScriptModuleUsageFinderOld(result);
        }
      } catch (Exception e) {
        System.err.println("Unable to load ScriptModule list in  " + ScriptModuleUsageFinder.class + " : " +
            e.getMessage());
        e.printStackTrace();
      }
    }
  }

  @Override
  public String getRuleName() {
    return "Old style action";
  }

}
