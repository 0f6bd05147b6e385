/*
 * Shows a workflow token list that the panel is given in a seven-column table, with no server
 * query and no state filter. initialize puts the state renderer on column 1. getObjectValue gives
 * each cell's display value, getComparisonValue its sort key and matchSearch the local text
 * filter, all following the column order of getColumnsTitle.
 */
package ch.dunes.vso.list;

import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.util.TimeHelper;
import ch.dunes.vso.gui.VMATableCell;
import ch.dunes.vso.state.WorkflowTokenStateHelper;

import javax.swing.SwingConstants;

public class WorkflowTokenListPanel extends GenericListPanel {
	
	private static final long serialVersionUID = 1L;
	
	// ------> Initialisazion
	
	protected void initialize() {
		super.initialize();
		
		// create the label renderer for the status column (status and icon)
		VMATableCell resultTableCell = createTableCell();
        resultTableCell.setHorizontalAlignment(SwingConstants.LEFT);
        // Column 1 holds the state cell from WorkflowTokenStateHelper, so it needs this
        // left-aligned renderer to show the status and its icon.
        getTable().getColumnModel().getColumn(1).setCellRenderer(resultTableCell);
	}
	
	protected void didDeleteObject(Object object) {
		super.didDeleteObject(object);
	}


	protected String[] getInformationKeys(Object value) {
		// No information
		String[] keys = new String[]{};
		return keys;
	}
	
	protected String[] getInformationValues(Object value) {
		WorkflowToken w = (WorkflowToken)value;
		// The information area gets the current item's name, not the display name shown in column
		// 4.
		String[] values = new String[]{w.getCurrentItemName()};
		return values;
	}

	protected String[] getColumnsTitle() {
		String[] values = new String[]{_localizator.getResourceString("NAME_COLUMN"),
				                       _localizator.getResourceString("STATE_COLUMN"),
				                       _localizator.getResourceString("START_DATE_COLUMN"),
				                       _localizator.getResourceString("END_DATE_COLUMN"),
				                       _localizator.getResourceString("ITEM_NAME_COLUMN"),
				                       _localizator.getResourceString("RUNNING_USER_COLUMN"),
				                       _localizator.getResourceString("BUSINESS_STATUS_COLUMN")};
		return values;
	}

	protected Object getObjectValue(Object value, int column) {
		WorkflowToken w = (WorkflowToken)value;
		switch (column) {
			// Column 0 returns an icon and title pair. Dates are formatted only when set. Column 6
			// falls through to default when there is no business state, so the cell then reads "".
			case 0 : return new Object[]{WorkflowTokenStateHelper.getWorkflowTokenIcon(w),
										 w.getDisplayTitle()};
			case 1 : return WorkflowTokenStateHelper.getWorkflowTokenCellState(w);
			case 2 : if (w.getStartDate() != null)
						 return TimeHelper.formatDate(w.getStartDate());
					 else
					     return "";
			case 3 : if (w.getEndDate() != null)
			             return TimeHelper.formatDate(w.getEndDate());
					 else
						 return "";
			case 4 : return w.getCurrentItemDisplayName();
			case 5 : return w.getRunningUserName();
			case 6 : if (w.getBusinessState() != null)
						 return w.getBusinessState();
			default: return "";
		}
	}
	
	protected Comparable getComparisonValue(int column, Object value) {
		WorkflowToken w = (WorkflowToken)value;
		switch (column) {
			// Sort keys are raw values: state sorts on the globalState string and dates on Date
			// objects, so the order is chronological rather than by the formatted text.
			case 0 : return w.getDisplayTitle();
			case 1 : return w.getGlobalState();
			case 2 : return w.getStartDate();
			case 3 : return w.getEndDate();
			case 4 : return w.getCurrentItemDisplayName();
			case 5 : return w.getRunningUserName();
			case 6 : if (w.getBusinessState() != null)
						  return w.getBusinessState();
			default: return "";
		}
	}

	protected boolean matchSearch(Object value, String string) {
		// Get workflow Token object
		WorkflowToken w = (WorkflowToken)value;
		// Match the workflowToken title
		if (matchInputString(w.getDisplayTitle(),string))
			return true;
		// Match the current item name
		if (matchInputString(w.getCurrentItemName(),string))
			return true;
		// Match the running username
		if (matchInputString(w.getRunningUserName(),string))
			return true;
		// Match the global state
		if (matchInputString(w.getGlobalState(),string))
			return true;	
		// No match
		return false;
	}

}
