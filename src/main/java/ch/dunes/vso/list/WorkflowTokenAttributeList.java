/*
 * Shows the attributes of a workflow token as name, type and value, with the filter panel hidden.
 * The information pane shows the value converted for display by the shared TypeConverter, using
 * the attribute's type. The table cell shows toAttribute(), and sorting uses the raw value string.
 * Filtering checks the name only. getFactory returns the factory field, and useFactory reports
 * false.
 */
package ch.dunes.vso.list;

import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.type.TypeConverter;
import ch.dunes.model.workflow.WorkflowTokenAttribute;
import ch.dunes.vso.gui.VMATableCell;

import javax.swing.Icon;
import javax.swing.SwingConstants;

public class WorkflowTokenAttributeList extends GenericListPanel
{
    private Icon workflowTokenAttributeIcon;

    private IVSOFactoryClient factory;
    
    /**
     * Constructor.
     */
    public WorkflowTokenAttributeList()
    {
    }

    /**
     * Initialize the UI
     */
    protected void initialize()
    {
        super.initialize();
        VMATableCell resultTableCell = createTableCell();
        resultTableCell.setHorizontalAlignment(SwingConstants.LEFT);
        getTable().getColumnModel().getColumn(1).setCellRenderer(resultTableCell);
        // The filter panel is hidden after super.initialize() has built it.
        setFilterPanelVisible(false);
    }

    protected String[] getInformationKeys(Object value)
    {
        String keys[] =
        {
            _localizator.getResourceString("VALUE")
        };

        return keys;
    }

    protected String[] getInformationValues(Object value)
    {
        WorkflowTokenAttribute w = (WorkflowTokenAttribute)value;

        String values[] =
        {
            getReadableTokenValue(w)
        };

        return values;
    }

    private String getReadableTokenValue(WorkflowTokenAttribute w)
    {
        String val = w.getValue();
        String type = w.getType();


        // A null value is returned as null without calling the converter; otherwise the type and
        // value go to toDisplayValue.
        if (val == null)
        {
            return null;
        }

        return TypeConverter.getSharedConverter().toDisplayValue(type, val);
    }

    protected String[] getColumnsTitle()
    {
        String values[] = new String[]
        {
            _localizator.getResourceString("NAME_COLUMN"),
            _localizator.getResourceString("TYPE_COLUMN"),
            _localizator.getResourceString("VALUE_COLUMN")
        };

        return values;
    }

    protected Object getObjectValue(Object value, int column)
    {
        WorkflowTokenAttribute w = (WorkflowTokenAttribute) value;
        switch (column)
        {
            case 0:
                return w.getName();

            case 1:
                return w.getType();

            case 2:
                // The cell shows the result of toAttribute(), while the sort key below is the raw
                // getValue() string.
                return w.toAttribute();

            default:
                return "";
        }
    }

    protected Comparable getComparisonValue(int column, Object value)
    {
        WorkflowTokenAttribute w = (WorkflowTokenAttribute) value;
        switch (column)
        {
            case 0:
                return w.getName();

            case 1:
                return w.getType();

            case 2:
                return w.getValue();

            default:
                return "";
        }
    }

    protected boolean matchSearch(Object value, String string)
    {
        WorkflowTokenAttribute w = (WorkflowTokenAttribute) value;
        // This uses String.indexOf instead of matchInputString, so it is case-sensitive: "host"
        // does not match "Host", and an empty filter matches every row.
        return w.getName().indexOf(string) != -1; //check name only for attributes
    }
 
    public IVSOFactoryClient getFactory()
    {
        return this.factory;
    }

    public boolean useFactory()
    {
        // Always reports false.
        return false;
    }
}
