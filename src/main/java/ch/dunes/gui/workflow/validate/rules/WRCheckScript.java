/*
 * Checks the script of each runnable item that is not an end, generic condition or switch item. It
 * compiles the script and, if that works, looks for action or module names the server does not
 * know. validate tries to build a ScriptModuleUsageFinder from the workflow factory; on success it
 * marks the rule online, which turns unknown names into errors instead of warnings. A compile
 * failure stops further checks on that item, and its quick fix opens the editor at the failing
 * line. An empty script only gives a warning.
 */
package ch.dunes.gui.workflow.validate.rules;

import ch.dunes.gui.workflow.validate.QuickFixAction;
import ch.dunes.gui.workflow.validate.ValidationElement;
import ch.dunes.gui.workflow.validate.ValidationRuleProcess;
import ch.dunes.gui.workflow.validate.actions.EditWorkflowItemScriptAction;
import ch.dunes.model.client.VSOFactoryClient;
import ch.dunes.model.workflow.InvalideWorkflowException;
import ch.dunes.model.workflow.WorkflowItem;
import ch.dunes.model.workflow.WorkflowItemCondition;
import ch.dunes.model.workflow.WorkflowItemEnd;
import ch.dunes.model.workflow.WorkflowItemGenericCondition;
import ch.dunes.model.workflow.WorkflowItemRunnable;
import ch.dunes.model.workflow.WorkflowItemSwitch;
import ch.dunes.model.workflow.WorkflowItemTask;
import ch.dunes.vso.script.ScriptCompilerHelper;
import ch.dunes.vso.script.ScriptModuleUsageFinder;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.mozilla.javascript.EvaluatorException;

public class WRCheckScript extends ValidationRuleProcess {

  private ScriptModuleUsageFinder actionFinder;
  private boolean offline = true;

  @Override
  protected Collection<ValidationElement> validate() throws InvalideWorkflowException {
    Vector errors = new Vector();
    Hashtable<Class, QuickFixAction> fixActionTable = new Hashtable<Class, QuickFixAction>();

    if (getWorkflow().getFactory() != null) {
      // Load Action list
      try {
        // Needs a factory that is a VSOFactoryClient; any failure here is only logged and leaves
        // offline true.
        actionFinder = new ScriptModuleUsageFinder((VSOFactoryClient) getWorkflow().getFactory());
        // Reached only when the finder was built, and it decides below whether unknown actions are
        // errors or warnings.
        offline = false;
      } catch (Exception e) {
        System.err.println("Unable to load ScriptModule list in  " + ScriptModuleUsageFinder.class);
      }
    }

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

      // End items are skipped before the script test, so they never get the empty-script warning.
      if (item instanceof WorkflowItemEnd) {
        // We don't add warning to end items.
        return;
      }

      // These item kinds carry no script, so compiling or flagging them as empty would only add
      // noise.
      if (item instanceof WorkflowItemGenericCondition ||
          item instanceof WorkflowItemSwitch) {
        // Generic and Swicth condition has no script
        return;
      }

      WorkflowItemRunnable wir = ((WorkflowItemRunnable) item);

      // Only a null or zero-length script counts as empty; a script of only whitespace still goes
      // to the compiler.
      if (wir.getScriptContent() != null && wir.getScriptContent().length() != 0) {

        boolean functionMode = false;
        // Condition scripts are compiled in function mode, unlike task scripts.
        if (item instanceof WorkflowItemCondition) {
          functionMode = true;
        }

        // A non-null result is the first compile error, and its line number is used to place the
        // editor cursor.
        org.mozilla.javascript.EvaluatorException compileResult = ScriptCompilerHelper.compileScript(wir
            .getScriptContent(), functionMode);
        if (compileResult != null) {

          QuickFixAction action = new EditWorkflowItemScriptAction(getWorkflowEditorPanel(), getWorkflow(), item,
              compileResult.lineNumber());

          addError(errors, "Item '" + item.getDisplayName() + "' has script errors", compileResult.getMessage(), item, action);
        } else if (actionFinder != null) {
          try {
            Collection missing = actionFinder.findMissingActionNames(wir.getScriptContent());
            Iterator iter = missing.iterator();
            while (iter.hasNext()) {
              String aName = (String) iter.next();

              QuickFixAction action = new EditWorkflowItemScriptAction(getWorkflowEditorPanel(), getWorkflow(), item, 0);

              // Remove action if module is set in task
              if (item instanceof WorkflowItemTask) {
                // With a module name set on the task, editing the script is not offered as a fix,
                // so the entry has no quick fix.
                if (((WorkflowItemTask) item).getScriptModuleName() != null) {
                  action = null;
                }
              }

              String txt = "Unable to find Action '" + aName + "' in the system";
              // When online, the server's module list was loaded, so an unknown name is an error.
              if (!offline) {
                addError(errors, "Script in item '" + item.getDisplayName() + "' use an undefined Action or Module.", txt, item,
                    action);
              } else {
                addWarning(errors, "Script in item '" + item.getDisplayName() + "' use an undefined Action or Module.", txt,
                    item, action);
              }
            }
          } catch (Exception e) {
            // A failure while scanning becomes one error for the item, with no fix, and the item's
            // other unknown names are not reported.
            addError(errors, "Script in item '" + item.getDisplayName() + "' has unexpected error.", e.getMessage(), item, null);
          }
        }
      } else {

        QuickFixAction action = new EditWorkflowItemScriptAction(getWorkflowEditorPanel(), getWorkflow(), item, 0);

        addWarning(errors, "Item '" + item.getDisplayName() + "' has no script", "Empty script", item, action);
      }
    }
  }

  @Override
  public String getRuleName() {
    return "Scripts checking";
  }

}
