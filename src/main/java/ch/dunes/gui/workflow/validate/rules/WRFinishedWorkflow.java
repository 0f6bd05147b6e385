package ch.dunes.gui.workflow.validate.rules;

import ch.dunes.gui.workflow.validate.QuickFixAction;
import ch.dunes.gui.workflow.validate.ValidationElement;
import ch.dunes.gui.workflow.validate.ValidationRuleProcess;
import ch.dunes.gui.workflow.validate.actions.CreateEndItemAction;
import ch.dunes.gui.workflow.validate.actions.RemoveItemAction;
import ch.dunes.model.workflow.ConditionElement;
import ch.dunes.model.workflow.InvalideWorkflowException;
import ch.dunes.model.workflow.WorkflowItem;
import ch.dunes.model.workflow.WorkflowItemCondition;
import ch.dunes.model.workflow.WorkflowItemEnd;
import ch.dunes.model.workflow.WorkflowItemSwitch;
import ch.dunes.util.Localizator;
import ch.dunes.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Validation rule walking the graph from the root item to find branches that never reach an end
 * item.
 */
public class WRFinishedWorkflow extends ValidationRuleProcess {

  // //////////////////////////////////////////////////////////////
  // Static variables

  private static final Localizator LOCALIZATOR = new Localizator(WRCheckBindings.class.getClassLoader(), "ch/dunes/gui/workflow/validate/rules/WRFinishedWorkflow");

  // //////////////////////////////////////////////////////////////
  // Instance variables

  /** Polls with errors and warning found in current validation */
  private List<ValidationElement> errors = new ArrayList<ValidationElement>();
  
  /** Map between workflow item's name and the item itself */
  private Map<String, WorkflowItem> connectionMap = new HashMap<String, WorkflowItem>();


  // //////////////////////////////////////////////////////////////
  // Overwritten ValidationRuleProcess methods

  @Override
  protected Collection<ValidationElement> validate() throws InvalideWorkflowException {
    // Clear lists
    errors.clear();
    // Both collections are instance fields, so they are cleared to allow the rule to run more than
    // once.
    connectionMap.clear();
    
    // Start route checking from root item
    WorkflowItem wi = getWorkflow().getRootWorkflowItem();
    if (wi != null) {
      navigateGraph(wi);
    }

    return errors;
  }

  
  // //////////////////////////////////////////////////////////////
  // Validation methods

  /** Navigates the work-flow graph and checks the validity of the connections.
   * 
   * @param item Current workflow item
   */
  private void navigateGraph(WorkflowItem item) {    
    if (item != null) {
      // Check whether item was already checked, otherwise put in map
      if (connectionMap.get(item.getName()) == null) {
        connectionMap.put(item.getName(), item);

        WorkflowItem out = item.getOutItem();
        
        // Check conditions for SWITCHES
        if (item instanceof WorkflowItemSwitch) {
          List<ConditionElement> conditions = ((WorkflowItemSwitch) item).getConditions();
          for (ConditionElement cond : conditions) {
            // A switch branch with a blank label has no target, so an end item is offered as the
            // quick fix.
            if (StringUtil.isBlank(cond.getConditionLabel())) {
              QuickFixAction action = new CreateEndItemAction(getWorkflowEditorPanel(), getWorkflow(), item, CreateEndItemAction.OUTPUT_NORMAL);              
              addError(errors, 
                  LOCALIZATOR.getResourceString("SWITCH_BRANCH_WITHOUT_NEXT_ITEM"), 
                  LOCALIZATOR.getResourceString("SWITCH_BRANCH_WITHOUT_NEXT_ITEM_DESC"), 
                  item, action);
            } else {
              // Switch branches refer to their target by name, so a label with no matching item is
              // reported without a quick fix.
              WorkflowItem nextItem = getWorkflow().findItemWithName(cond.getConditionLabel());
              if (nextItem != null) {
                navigateGraph(nextItem);
              } else {      
                addError(errors, 
                    LOCALIZATOR.getResourceString("NO_SUCH_ITEM_TITLE", new Object[]{cond.getConditionLabel()}), 
                    LOCALIZATOR.getResourceString("NO_SUCH_ITEM_DESC", new Object[]{cond.getConditionLabel()}), 
                    item, null);
              }
            }
          }
        // Check out-item for all other items
        } else if (out != null) {
          // Switch items go only through their conditions; their own out-item is not followed.
          navigateGraph(item.getOutItem());
        // Out-Item is null and the current item is not an END ITEM --> invalid item
        } else if (!(item instanceof WorkflowItemEnd)) {
          QuickFixAction action = new CreateEndItemAction(getWorkflowEditorPanel(), getWorkflow(), item, CreateEndItemAction.OUTPUT_NORMAL);
          addError(errors, 
              LOCALIZATOR.getResourceString("NO_END_ELEMENT_TITLE"), 
              LOCALIZATOR.getResourceString("NO_END_ELEMENT_DESC"), 
              item, action);
        }

        // Follow catch-item when using out-item
        if (out != null) {
          navigateGraph(item.getCatchItem());
        }

        // Check alt-item of conditions
        if (item instanceof WorkflowItemCondition) {
          WorkflowItem alt = ((WorkflowItemCondition) item).getAltOutItem();

          // A decision with no branches is offered removal; with one missing branch, an end item
          // is offered for that side (1 alt, 0 out).
          if (out == null && alt == null) {
            // Out-Item AND Alt-Item are null -> item is of no use 
            QuickFixAction action = new RemoveItemAction(getWorkflowEditorPanel(), getWorkflow(), item);
            addError(errors, 
                LOCALIZATOR.getResourceString("DECISION_WITHOUT_TASKS_TITLE"), 
                LOCALIZATOR.getResourceString("DECISION_WITHOUT_TASKS_DESC"), 
                item, action);
          } else if (alt == null) {
            // Alt-Item is null, but Out-Item is used
            QuickFixAction action = new CreateEndItemAction(getWorkflowEditorPanel(), getWorkflow(), item, CreateEndItemAction.OUTPUT_ALTERNATE);
            addError(errors, 
                LOCALIZATOR.getResourceString("DECISION_WITHOUT_END_TITLE"), 
                LOCALIZATOR.getResourceString("DECISION_WITHOUT_END_DESC"), 
                item, action);
          } else if (out == null) {
            // Out-Item is null, but Alt-Item is used
            QuickFixAction action = new CreateEndItemAction(getWorkflowEditorPanel(), getWorkflow(), item, CreateEndItemAction.OUTPUT_NORMAL);
            addError(errors, 
                LOCALIZATOR.getResourceString("DECISION_WITHOUT_END_TITLE"), 
                LOCALIZATOR.getResourceString("DECISION_WITHOUT_END_DESC_2"), 
                item, action);
          } else {
            // The alt branch is explored only when both branches exist; a single one-sided branch
            // is reported and not followed.
            navigateGraph(alt);
          }          
        }
      }
    }
  }

  
  // //////////////////////////////////////////////////////////////
  // Overwritten ValidationRuleProcess methods

  @Override
  public String getRuleName() {
    return LOCALIZATOR.getResourceString("RULE_NAME");
  }
}
