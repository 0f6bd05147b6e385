/*
 * Shows supplied workflows in four columns: name with a state icon and a local-change marker,
 * version, category path, and an icon for allowed operations. Entries may also be NotFoundObject
 * placeholders. For those, column 0 and the information pane use the superclass's not-found
 * values, other columns are empty, every column sorts on the same not-found key, and the filter
 * never matches them.
 */
package ch.dunes.vso.list;

import ch.dunes.model.dunes.VersionableHelper;
import ch.dunes.model.type.NotFoundObject;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.vso.app.util.OperationsDisplayHelper;
import ch.dunes.vso.gui.VMATableCell;
import ch.dunes.vso.state.WorkflowStateHelper;

import javax.swing.SwingConstants;

/**
 * Class WorkflowListPanel. Provide a SmartList view for <code>ch.dunes.model:Workflow:class</code>.
 *
 * @see ch.dunes.model.workflow.Workflow
 */
public class WorkflowListPanel extends GenericListPanel
{
    private static final long serialVersionUID = 1L;
    
    /**
     * Constructor.
     */
    public WorkflowListPanel()
    {
        super();
    }

    protected void initialize()
    {
        super.initialize();
        VMATableCell resultTableCell = createTableCell();
        resultTableCell.setHorizontalAlignment(SwingConstants.LEFT);
        getTable().getColumnModel().getColumn(1).setCellRenderer(resultTableCell);
    }
    
    protected String[] getInformationKeys(Object value)
    {
        // The two keys line up by index with the name and description returned by
        // getInformationValues.
        String keys[] =
        {
            _localizator.getResourceString("NAME"),
            _localizator.getResourceString("DESCRIPTION")
        };

        return keys;
    }

    protected String[] getInformationValues(Object value)
    {
        // Placeholders are handled before the cast to Workflow, which they would fail.
        if (value instanceof NotFoundObject)
        {
            return getNotFoundInformationValues((NotFoundObject)value);
        }

        Workflow w = (Workflow)value;

        String values[] =
        {
            w.getName(),
            w.getDescription()
        };

        return values;
    }

    protected String[] getColumnsTitle()
    {
        String values[] = new String[]
        {
            _localizator.getResourceString("NAME_COLUMN"),
            _localizator.getResourceString("VERSION_COLUMN"),
            _localizator.getResourceString("CATEGORY_COLUMN"),
            _localizator.getResourceString("RIGHTS_COLUMN")
        };

        return values;
    }

    protected Object getObjectValue(Object value, int column)
    {
        // A null row shows "?" in every column.
        if (value == null)
        {
            return "?";
        }
        if (value instanceof NotFoundObject)
        {
            // Only the first column of a not-found row shows anything.
            if (column == 0)
            {
                return getNotFoundObjectValue();
            }
            return "";
        }

        Workflow w = (Workflow) value;
        switch (column)
        {
        case 0:
            String workflowName = w.getName();
            // A locally modified workflow gets " *" after its name, such as "Deploy *"; sorting
            // uses the bare name.
            if (VersionableHelper.isLocallyModified(w))
            {
                workflowName += " *";
            }
        	
            // getIcon is called with true here, while the finder panel passes false.
            return new Object[]{WorkflowStateHelper.getIcon(w, true), workflowName};

        case 1:
            return w.getVersion();

        case 2:
            return getCategoryDisplay(w);

        case 3:
            // The column shows an icon, but its sort key is the raw getAllowedOperations value.
            return OperationsDisplayHelper.getDisplayableIcon(w);

        default:
            return "";
        }
    }

    private String getCategoryDisplay(Workflow w)
    {
        return w.getCategoryPath();
    }

    protected Comparable getComparisonValue(int column, Object value)
    {
        if (value instanceof NotFoundObject)
        {
            // The same comparison value is returned for every column of a not-found row.
            return getNotFoundComparison();
        }

        Workflow w = (Workflow)value;
        switch (column)
        {
            case 0:
                return w.getName();

            case 1:
                return w.getVersion();

            case 2:
                return getCategoryDisplay(w);

            case 3:
                return w.getAllowedOperations();

            default:
                return "";
        }
    }

    protected boolean matchSearch(Object value, String string)
    {
        if (value instanceof NotFoundObject)
        {
            // Placeholders never pass the text filter.
            return false;
        }

        Workflow w = (Workflow)value;
        if (matchInputString(w.getName(), string))
        {
            return true;
        }
        return false;
    }
}
