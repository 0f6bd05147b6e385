/*
 * Feeds a two-column table of Workflow objects showing name and description, and also offers the
 * description as the single information entry.
 */
package ch.dunes.vso.list;

import ch.dunes.model.workflow.Workflow;
import ch.dunes.vso.gui.VMATableCell;

import javax.swing.SwingConstants;

public class RemoteWorkflowListPanel extends GenericListPanel {

	/**
	 * Column 1 holds descriptions and gets a left-aligned renderer once the base initialization
	 * has run.
	 */
	@Override
	protected void initialize() {
	    super.initialize();
        VMATableCell resultTableCell = createTableCell();
        resultTableCell.setHorizontalAlignment(SwingConstants.LEFT);       
        getTable().getColumnModel().getColumn(1).setCellRenderer(resultTableCell);
	}
	

	protected String[] getInformationKeys(Object value) {
		String[] keys = {_localizator.getResourceString("DESCRIPTION")};
		return keys;
	}
	protected String[] getInformationValues(Object value) {
		Workflow w = (Workflow) value;
		String[] values = { w.getDescription() };
		return values;
	}

	protected String[] getColumnsTitle() {
		String[] values = { _localizator.getResourceString("NAME_COLUMN"),
							_localizator.getResourceString("DESCRIPTION_COLUMN")};
		return values;
	}
	
	/**
	 * Column indexes other than 0 and 1 yield an empty string, both here and in
	 * getComparisonValue.
	 */
	protected Object getObjectValue(Object value, int column) {
		Workflow workflow = (Workflow) value;
		switch (column) {
		case 0:
			return workflow.getName();
		case 1:	
			return workflow.getDescription();
		}
		return "";
	}

	protected Comparable getComparisonValue(int column, Object value) {
		Workflow workflow = (Workflow) value;
		switch (column) {
		case 0:
			return workflow.getName();
		case 1:	
			return workflow.getDescription();
		}
		return "";
	}

	/**
	 * Case-insensitive substring match on the name only, done by upper-casing both sides. An empty
	 * search text matches every workflow, because indexOf("") returns 0.
	 */
	protected boolean matchSearch(Object value, String searchText) {
		Workflow workflow = (Workflow) value;
		return workflow.getName().toUpperCase().indexOf(searchText.toUpperCase()) != -1;
	}

}
