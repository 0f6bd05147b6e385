/*
 * Finder panel that searches workflows and actions (script modules) by name and shows both kinds
 * in one table. Each row shows a state icon with the name, the version and the category.
 * findElements runs two queries: workflows first and, only if that result is not partial, actions
 * returning boolean within the remaining fetch quota. It then returns the action result object
 * holding the merged list. Each row method branches on Workflow versus ScriptModule; rows of any
 * other type get "" or empty values.
 */
package ch.dunes.vso.list;

import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.dunes.ScriptModule;
import ch.dunes.model.dunes.VersionableHelper;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.query.DunesQuery;
import ch.dunes.query.DunesQueryResult;
import ch.dunes.query.QueryAnd;
import ch.dunes.query.QueryElement;
import ch.dunes.query.QueryExpression;
import ch.dunes.query.QueryExpressionLike;
import ch.dunes.vso.gui.VMATableCell;
import ch.dunes.vso.state.ScriptModuleStateHelper;
import ch.dunes.vso.state.WorkflowStateHelper;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.SwingConstants;

public class WorkflowAndActionFinderListPanel extends FinderGenericListPanel implements ListPanelWithFactory {

    private static final long serialVersionUID = 1L;
	private IVSOFactoryClient factory;

    @Override
    protected void initialize() {

        super.initialize();

        VMATableCell resultTableCell = createTableCell();
        resultTableCell.setHorizontalAlignment(SwingConstants.LEFT);
        // Left-aligns the version column.
        getTable().getColumnModel().getColumn(1).setCellRenderer(resultTableCell);

    }

    protected String[] getInformationKeys(Object value) {
        String[] keys = {
            _localizator.getResourceString("DESCRIPTION")
        };
        return keys;
    }

    /**
     * Holds one entry, which stays null for rows that are neither a workflow nor an action.
     */
    protected String[] getInformationValues(Object value) {

        String[] values = new String[1];
		if (value instanceof Workflow) {
            values[0] = ((Workflow) value).getDescription();
        } else if (value instanceof ScriptModule) {
            values[0] = ((ScriptModule) value).getDescription();
        }

        return values;
    }

    protected String[] getColumnsTitle() {
        String[] values = {
            _localizator.getResourceString("NAME_COLUMN"),
            _localizator.getResourceString("VERSION_COLUMN"),
            _localizator.getResourceString("CATEGORY_COLUMN")
        };

        return values;
    }

    protected Object getObjectValue(Object value, int column) {

        // A null row shows "?" in every column.
        if (value == null) {
            return "?";
        }
        if (value instanceof Workflow) {
            Workflow w = (Workflow) value;
            switch (column) {
                case 0:
                    String itemName = w.getName();
                    // A locally modified workflow named "Deploy" is shown as "Deploy *".
                    if (VersionableHelper.isLocallyModified(w)) {
                        itemName += " *";
                    }
                    return new Object[]{WorkflowStateHelper.getIcon(w, false), itemName};
                case 1:
                    return w.getVersion();
                case 2:
                    return w.getCategoryPath();
                default:
                    break;
            }
        } else if (value instanceof ScriptModule) {
            ScriptModule sm = (ScriptModule) value;
            switch (column) {
                case 0:
                    String itemName = sm.getName();
                    if (VersionableHelper.isLocallyModified(sm)) {
                        itemName += " *";
                    }
                    Icon icon = ScriptModuleStateHelper.getIcon(sm, false);
                    return new Object[]{icon, itemName};
                case 1:
                    return sm.getVersion();
                case 2:
                       // Actions show their script module category's name, while workflows show a
                       // category path.
                       return sm.getScriptModuleCategory().getName();
                default:
                    break;
            }
        }

        return "";
    }

    /**
     * Same values as the display, but without the " *" marker, so modified items sort by their
     * plain name.
     */
    protected Comparable<String> getComparisonValue(int column, Object value) {

        if (value instanceof Workflow) {
            Workflow w = (Workflow) value;
            switch (column) {
                case 0:
                    return w.getName();
                case 1:
                    return w.getVersion();
                case 2:
                    return w.getCategoryPath();
                default:
                    break;
            }
        } else if (value instanceof ScriptModule) {
            ScriptModule sm = (ScriptModule) value;
            switch (column) {
                case 0:
                    return sm.getName();
                case 1:
                    return sm.getVersion();
                case 2:
                    return sm.getScriptModuleCategory().getName();
                default:
                    break;
            }
        }

        return "";
    }

    @Override
    protected boolean matchSearch(Object value, String string) {
        if (value instanceof Workflow) {
            Workflow w = (Workflow) value;
            if (matchInputString(w.getName(), string)) {
                return true;
            }
        } else if (value instanceof ScriptModule) {
            ScriptModule sm = (ScriptModule) value;
            if (matchInputString(sm.getName(), string)
                    || matchInputString(sm.getScriptModuleCategory().getName(), string)) {
                return true;
            }
        }
        return false;
    }


    @Override
    protected DunesQueryResult findElements(DunesQuery query) throws InterruptedException, FinderGenericException {
        try {
            // First, search for Workflows
            DunesQueryResult queryResult = getVSOFactory().findForQuery("Workflow", query);
            
            // If there are more workflows than what we expected, we return.
            if (queryResult.isPartialResult()) {
                // In that case no actions are fetched, and the list shows workflows only.
                return queryResult;
            }

            // The workflow count reduces how many actions may still be fetched.
            long totalWorkflowCount = queryResult.getTotalCount();

            long defaultFetchSize = getApplcationDefaultFetchSize();

            // Otherwise, search for all actions whose return value is boolean.
            QueryExpression returnTypeExp = new QueryExpressionLike("returnType", "boolean");

            // Merge with the original queryElement
            QueryElement totalExp = new QueryAnd(query.getQueryElement(), returnTypeExp);

            // With a default fetch size of 100 and 30 workflows found, the action query is limited
            // to 70. This keeps the merged list within 100, which the assertion checks when
            // assertions are enabled.
            DunesQuery dq = new DunesQuery(totalExp, defaultFetchSize - totalWorkflowCount);
            DunesQueryResult actionsResult = getVSOFactory().findForQuery("ScriptModule", dq);

            // Workflows come first, followed by the actions.
            List allElements = new ArrayList();
            allElements.addAll(queryResult.getElements());
            allElements.addAll(actionsResult.getElements());

            assert (allElements.size() <= defaultFetchSize);

            // The merged list replaces the action result's elements. The returned object's other
            // properties, such as isPartialResult and getTotalCount, come from the action query.
            actionsResult.setElements(allElements);
            return actionsResult;

        } catch (Exception e) {
            // Any exception, including InterruptedException, is wrapped with the cause's message.
            throw new FinderGenericException("Cannot fetch objects, reason : " + e.getMessage(), e);
        }
    }


    /**
     * Generate a  query to find workflows and actions by name.
     *
     * @param inputText input text
     * @return DunesQuery
     */
    @Override
    protected DunesQuery computeQuery(String inputText) {
        // Typing "sync" gives "*sync*"; null or empty input gives "*". The same name pattern is
        // later combined with the return-type filter for actions.
        String pattern = ((inputText != null) && (inputText.length() > 0)) ? ("*" + inputText + "*") : "*";

        QueryExpression exp = new QueryExpressionLike("name", pattern);

        return new DunesQuery(exp, getApplcationDefaultFetchSize());
    }

    /**
     * Must be set before a search, since findElements calls both queries through this factory.
     */
    public void setVSOFactory(IVSOFactoryClient factory) {
        this.factory = factory;
    }

    public IVSOFactoryClient getVSOFactory() {
        return factory;
    }
}
