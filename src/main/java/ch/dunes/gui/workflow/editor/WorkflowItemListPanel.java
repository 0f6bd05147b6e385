/*
 * Table of workflow items with five columns: display name, ID (the item name), a localized type,
 * the task interaction and the description. getObjectValue and getComparisonValue return the same
 * value per column, so sorting follows what is shown; an unknown column yields an empty string.
 * The info area shows one description entry per item, and search matches only against the item
 * name.
 */
package ch.dunes.gui.workflow.editor;

import javax.swing.SwingConstants;

import ch.dunes.model.workflow.WorkflowItem;
import ch.dunes.model.workflow.WorkflowItemCustomCondition;
import ch.dunes.model.workflow.WorkflowItemEnd;
import ch.dunes.model.workflow.WorkflowItemGenericCondition;
import ch.dunes.model.workflow.WorkflowItemInput;
import ch.dunes.model.workflow.WorkflowItemTask;
import ch.dunes.util.Localizator;
import ch.dunes.vso.gui.VMATableCell;
import ch.dunes.vso.list.GenericListPanel;

public class WorkflowItemListPanel extends GenericListPanel
{
	protected static Localizator _localizator = new Localizator(WorkflowItemListPanel.class.getClassLoader(), "ch/dunes/gui/workflow/editor/Editor");

	protected void initialize()
	{
		super.initialize();
		VMATableCell resultTableCell = createTableCell();
		resultTableCell.setHorizontalAlignment(SwingConstants.LEFT);
		// Column 1 is the ID column, rendered left-aligned; column 2, the type, is capped at
		// 100px.
		getTable().getColumnModel().getColumn(1).setCellRenderer(resultTableCell);
		getTable().getColumnModel().getColumn(2).setMaxWidth(100);
	}

	protected String[] getInformationKeys(Object value)
	{
		String[] keys = { _localizator.getResourceString("DESCRIPTION") };
		return keys;
	}

	protected String[] getInformationValues(Object value)
	{
		WorkflowItem param = (WorkflowItem) value;
		String[] values =
		{ param.getDescription() };
		return values;
	}

	protected Comparable getComparisonValue(int column, Object object)
	{

		WorkflowItem param = (WorkflowItem) object;
		switch (column)
		{
		case 0:
			return param.getDisplayName();
		case 1:
			return param.getName();
		case 2:
			return getWorkflowItemType(param);
		case 3:
			return getWorkflowItemInteraction(param);
		case 4:
			return param.getDescription();
		}
		return "";
	}

	protected String[] getColumnsTitle()
	{
		String[] values =
		{ _localizator.getResourceString("NAME_COLUMN"), "ID", _localizator.getResourceString("TYPE_COLUMN"), _localizator.getResourceString("INTERACTION"),
				_localizator.getResourceString("DESCRIPTION"), };
		return values;
	}

	protected Object getObjectValue(Object value, int column)
	{

		WorkflowItem param = (WorkflowItem) value;
		switch (column)
		{
		case 0:
			return param.getDisplayName();
		case 1:
			return param.getName();
		case 2:
			return getWorkflowItemType(param);
		case 3:
			return getWorkflowItemInteraction(param);
		case 4:
			return param.getDescription();
		}
		return "";
	}

	/**
	 * Only tasks have an interaction: "i" shows IN, "o" OUT and "io" IN / OUT; a null or other
	 * code, or a non-task item, shows an empty string.
	 */
	protected String getWorkflowItemInteraction(WorkflowItem item)
	{
		if (item instanceof WorkflowItemTask)
		{
			String inter = ((WorkflowItemTask) item).getInteraction();
			if (inter != null)
			{
				if (inter.equals("i"))
				{
					return "IN";
				}
				if (inter.equals("o"))
				{
					return "OUT";
				}
				if (inter.equals("io"))
				{
					return "IN / OUT";
				}
			}
		}
		return "";
	};

	/**
	 * The checks run in this order, so an item matching more than one type gets the first label;
	 * unmatched items get an empty string.
	 */
	protected String getWorkflowItemType(WorkflowItem item)
	{
		if (item instanceof WorkflowItemGenericCondition)
		{
			return _localizator.getResourceString("CONDITION");
		}
		if (item instanceof WorkflowItemCustomCondition)
		{
			return _localizator.getResourceString("CUSTOM_CONDITION");
		}
		if (item instanceof WorkflowItemTask)
		{
			return _localizator.getResourceString("TASK");
		}
		if (item instanceof WorkflowItemInput)
		{
			return _localizator.getResourceString("USER_INTERACTION");
		}
		if (item instanceof WorkflowItemEnd)
		{
			return _localizator.getResourceString("END");
		}
		return "";
	}

	/**
	 * Case-sensitive substring test on the name, not the display name: "Task" matches "myTask1"
	 * but "task" does not.
	 */
	protected boolean matchSearch(Object value, String string)
	{
		WorkflowItem param = (WorkflowItem) value;
		return (param.getName().indexOf(string) != -1);
	}

}
