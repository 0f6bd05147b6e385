/*
 * Reports workflow items that cannot be reached from the root item or from the default error
 * handler item. validate() walks the graph depth-first from each of these entry points and records
 * every visited item by name in one shared map. It then warns about each workflow item whose name
 * is absent from that map, and offers a quick fix that removes the item. A missing root item is
 * reported as an error and the walk from it is skipped. navigateGraph follows the out link and,
 * depending on the item kind, the alternate link, the switch case targets or the catch link.
 */
package ch.dunes.gui.workflow.validate.rules;

import ch.dunes.gui.workflow.validate.QuickFixAction;
import ch.dunes.gui.workflow.validate.ValidationElement;
import ch.dunes.gui.workflow.validate.ValidationRuleProcess;
import ch.dunes.gui.workflow.validate.actions.RemoveItemAction;
import ch.dunes.model.workflow.ConditionElement;
import ch.dunes.model.workflow.InvalideWorkflowException;
import ch.dunes.model.workflow.WorkflowItem;
import ch.dunes.model.workflow.WorkflowItemCondition;
import ch.dunes.model.workflow.WorkflowItemSwitch;
import ch.dunes.util.Localizator;
import ch.dunes.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class WRLinkedItems extends ValidationRuleProcess
{
    private static final Localizator LOCALIZATOR = new Localizator(WRLinkedItems.class.getClassLoader(),
        "ch/dunes/gui/workflow/validate/rules/WRLinkedItems");

    public WRLinkedItems()
    {
    }

    @Override
    protected Collection<ValidationElement> validate() throws InvalideWorkflowException
    {
        ArrayList<ValidationElement> errors = new ArrayList<ValidationElement>();
        HashMap<String, WorkflowItem> connectionMap = new HashMap<String, WorkflowItem>();

        // navigate the graph and store all visited elements in a map
        WorkflowItem wi = getWorkflow().getRootWorkflowItem();
        // With no root set, every item not reachable from the default error handler is also
        // reported as unreachable, on top of this error.
        if (wi == null)
        {
            addError(errors,
                     LOCALIZATOR.getResourceString("NO_ROOT_ITEM_SET"),
                     LOCALIZATOR.getResourceString("CONNECT_START_WITH_AN_ITEM"),
                     null,
                     null);
        }
        else
        {
            navigateGraph(connectionMap, wi);
        }

        // also check all the default error handler paths

        if (getWorkflow().getDefaultErrorHandlerItemName() != null)
        {
            // If the name matches no item and the lookup yields null, navigateGraph does nothing
            // for it.
            WorkflowItem defaultErrorHandler =
                getWorkflow().findItemWithName(getWorkflow().getDefaultErrorHandlerItemName());
            // Reusing the same map adds the error-handler path to the root's visited set, and
            // skips items already reached from the root.
            navigateGraph(connectionMap, defaultErrorHandler);
        }

        Vector<WorkflowItem> items = getWorkflow().getWorkflowItems();

        // check that all items were visited
        for (WorkflowItem item : items)
        {
            // Visited items are matched by name, so an item counts as reached whenever any item
            // with the same name was reached.
            if ((connectionMap.get(item.getName())) == null)
            {
                QuickFixAction action = new RemoveItemAction(getWorkflowEditorPanel(), getWorkflow(), item);
                addWarning(errors,
                           LOCALIZATOR.getResourceString("ITEM_UNREACHABLE", new Object[]
                           {item.getDisplayName()}),
                           LOCALIZATOR.getResourceString("ITEM_WILL_NOT_BE_CALLED"),
                           item,
                           action);
            }
        }

        return errors;
    }

    /* ************************************************************************************** */
    /* Private methods */
    /* ************************************************************************************** */

    /**
     * Navigate the graph of all items connected to the given item.
     * 
     * @param connectionMap
     * @param item
     */
    private void navigateGraph(Map<String, WorkflowItem> connectionMap, WorkflowItem item)
    {
        // The map doubles as the visited set: an item already recorded stops the recursion, so
        // loops in the graph end instead of recursing forever.
        if ((item != null) && ((connectionMap.get(item.getName())) == null))
        {
            connectionMap.put(item.getName(), item);

            // follow all paths
            navigateGraph(connectionMap, item.getOutItem());
            // Condition items follow their alternate out link and switch items follow their case
            // targets; only other item kinds follow the catch link.
            if (item instanceof WorkflowItemCondition)
            {
                navigateGraph(connectionMap, ((WorkflowItemCondition) item).getAltOutItem());
            }
            else if (item instanceof WorkflowItemSwitch)
            {
                List<ConditionElement> conditions = ((WorkflowItemSwitch) item).getConditions();
                for (ConditionElement element : conditions)
                {
                    // A blank label names no target and is skipped; any other label is looked up
                    // as an item name.
                    if (StringUtil.isBlank(element.getConditionLabel()))
                    {
                        continue;
                    }
                    WorkflowItem nextItem = getWorkflow().findItemWithName(element.getConditionLabel());
                    navigateGraph(connectionMap, nextItem);
                }
            }
            else
            {
                navigateGraph(connectionMap, item.getCatchItem());
            }
        }
    }

    @Override
    public String getRuleName()
    {
        return LOCALIZATOR.getResourceString("CHECK_FOR_DISCONNECTED_ITEMS");
    }
}
