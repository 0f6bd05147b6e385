/*
 * Shows a supplied set of workflow categories in two columns: name with a folder icon, and the
 * count of workflows. The description goes to the information pane, and the local filter matches
 * on name only. Unlike the finder panel, it runs no query; the elements are handed in through
 * GenericListPanel.
 */
package ch.dunes.vso.list;

import ch.dunes.gui.UIUtils;
import ch.dunes.model.workflow.WorkflowCategory;
import ch.dunes.vso.gui.VMATableCell;

import javax.swing.Icon;
import javax.swing.SwingConstants;

/**
 * Class WorkflowCategoryListPanel. Provide a SmartList view for <code>ch.dunes.model:WorkflowCategory:class</code>.
 *
 * @see ch.dunes.model.workflow.WorkflowCategory
 */

public class WorkflowCategoryListPanel extends GenericListPanel
{
    private Icon templateCategoryIcon;

	/**
	 * Constructor.
	 */
	public WorkflowCategoryListPanel()
	{
		super();
	}

    /**
     * Initialize the UI
     */
    protected void initialize()
	{
		super.initialize();
        VMATableCell resultTableCell = createTableCell();
        resultTableCell.setHorizontalAlignment(SwingConstants.LEFT);
        // Here column 1 is the workflow count column, which gets a left-aligned renderer.
        getTable().getColumnModel().getColumn(1).setCellRenderer(resultTableCell);
        // The icon is assigned in initialize() after the table is configured, not in the
        // constructor as the finder panel does.
        templateCategoryIcon = UIUtils.getIconImage(this,
                "/ch/dunes/gui/graphics/ui/icons/folder-closed.png");
	}

	protected String[] getInformationKeys(Object value)
	{
		String keys[] =
				{
					_localizator.getResourceString("DESCRIPTION")
                };

        return keys;
	}

    protected String[] getInformationValues(Object value)
    {
        WorkflowCategory cat = (WorkflowCategory)value;
        // Null descriptions become an empty string.
        String desc = "";
        if (cat.getDescription() != null)
        {
            desc = cat.getDescription();
        }

        String values[] =
        {
            desc
        };

        return values;
    }

    protected String[] getColumnsTitle()
    {
        String values[] = new String[]
        {
            _localizator.getResourceString("NAME_COLUMN"),
            _localizator.getResourceString("COUNT_COLUMN")
        };

        return values;
    }

    protected Object getObjectValue(Object value, int column)
    {
        WorkflowCategory cat = (WorkflowCategory)value;
        switch (column)
        {
            case 0:
                return new Object[]{templateCategoryIcon, cat.getName()};

            case 1:
                // Exactly one workflow uses the singular key; any other count, 0 included, uses
                // "ELEMENT(S)".
                if (cat.getWorkflows().size() == 1)
                {
                    return "" + cat.getWorkflows().size() + " " + _localizator.getResourceString("ELEMENT");
                }
                return "" + cat.getWorkflows().size() + " " + _localizator.getResourceString("ELEMENT(S)");

            default:
                return "";
        }
    }

    protected Comparable getComparisonValue(int column, Object value)
    {
        WorkflowCategory cat = (WorkflowCategory)value;
        switch (column)
        {
            case 0:
                return cat.getName();

            case 1:
                // An Integer key gives a numeric sort order instead of the text order of the
                // display string.
                return new Integer(cat.getWorkflows().size());

            default:
                return "";
        }
    }

    protected boolean matchSearch(Object value, String string)
    {
        WorkflowCategory cat = (WorkflowCategory)value;
        // Only the category name is checked against the filter text.
        if (matchInputString(cat.getName(), string))
        {
            return true;
        }
        return false;
    }
}
