/*
 * Supplies the table content for a list of policy templates: column titles, per-row cell values,
 * sort keys, a one-entry description block and a name filter. Each hook casts its row object to
 * PolicyTemplate and switches on a column index that lines up with the five titles from
 * getColumnsTitle. The name cell carries a state icon and a modification marker, and the category
 * cell shows the full parent path.
 */
package ch.dunes.vso.list;

import ch.dunes.model.OperationsUtilities;
import ch.dunes.model.dunes.PolicyTemplate;
import ch.dunes.model.dunes.PolicyTemplateCategory;
import ch.dunes.model.dunes.VersionableHelper;
import ch.dunes.vso.app.util.OperationsDisplayHelper;
import ch.dunes.vso.gui.VMATableCell;
import ch.dunes.vso.state.PolicyTemplateStateHelper;

import javax.swing.SwingConstants;

public class PolicyTemplateListPanel extends GenericListPanel {

	/**
	 * After the base setup, column 1, which is the version column here, gets its own left-aligned
	 * cell renderer.
	 */
	@Override
	protected void initialize() {
	    super.initialize();
        VMATableCell resultTableCell = createTableCell();
        resultTableCell.setHorizontalAlignment(SwingConstants.LEFT);       
        getTable().getColumnModel().getColumn(1).setCellRenderer(resultTableCell);
	}
	
	
	/**
	 * The keys and values are parallel arrays, so the single DESCRIPTION label pairs with the
	 * description from getInformationValues.
	 */
	protected String[] getInformationKeys(Object value) {
		String[] keys = {_localizator.getResourceString("DESCRIPTION")};
		return keys;
	}
	protected String[] getInformationValues(Object value) {
		PolicyTemplate pt = (PolicyTemplate) value;
		String[] values = { pt.getDescription() };
		return values;
	}

	protected String[] getColumnsTitle() {
		String[] values = { _localizator.getResourceString("NAME_COLUMN"),
				_localizator.getResourceString("VERSION_COLUMN"),
				_localizator.getResourceString("POLICY_TYPE_COLUMN"),
				_localizator.getResourceString("CATEGORY_COLUMN"),
				_localizator.getResourceString("RIGHTS_COLUMN"), };
		return values;
	}

	/**
	 * Only type code 0 has a label, ANY_TYPE; any other code yields an empty string, so such rows
	 * show a blank type cell.
	 */
	protected String getTypeForTemplate(PolicyTemplate pt) {
		switch (pt.getType()) {
		case 0:
			return _localizator.getResourceString("ANY_TYPE");
		default:
			return "";
		}
	}
	
	/**
	 * Column 0 returns an Object[] of state icon and name rather than a single value; a locally
	 * modified template named "Backup" shows as "Backup *". Column indexes outside 0 to 4 yield an
	 * empty string.
	 */
	protected Object getObjectValue(Object value, int column) {
		PolicyTemplate pt = (PolicyTemplate) value;

		switch (column) {
		case 0: {
			String policyName = pt.getName();
            if (VersionableHelper.isLocallyModified(pt)){
            	policyName+=" *";
            }
			return new Object[] { PolicyTemplateStateHelper.getIcon(pt,false), policyName};
		}
		case 1:
			return pt.getVersion();
		case 2:
			return getTypeForTemplate(pt);
		case 3:
			return getCategoryDisplay(pt);
		// The rights column displays an icon, but getComparisonValue sorts it by
		// OperationsUtilities.getDisplayableRgihts.
		case 4:
			return OperationsDisplayHelper.getDisplayableIcon(pt);
		}
		return "";
	}

	/**
	 * Builds the category path root first by walking up the parent chain and prepending each name.
	 * A category "Net" under "Infra" gives "Infra / Net", and a template with no category gives an
	 * empty string.
	 */
	private String getCategoryDisplay(PolicyTemplate pt) {
		StringBuffer buffer = new StringBuffer("");
		PolicyTemplateCategory cat = pt.getPolicyTemplateCategory();
		while (cat != null) {
			buffer.insert(0, cat.getName());
			cat = cat.getParentPolicyTemplateCategory();
			if (cat != null)
				buffer.insert(0, " / ");
		}
		return buffer.toString();

	}

	/**
	 * The sort keys follow getObjectValue, except that column 0 uses the bare name without the
	 * icon or the " *" marker, and column 4 uses a value from OperationsUtilities instead of an
	 * icon.
	 */
	protected Comparable getComparisonValue(int column, Object value) {
		PolicyTemplate pt = (PolicyTemplate) value;
		switch (column) {
		case 0:
			return pt.getName();
		case 1:
			return pt.getVersion();
		case 2:
			return getTypeForTemplate(pt);
		case 3:
			return getCategoryDisplay(pt);
		case 4:
			return OperationsUtilities.getDisplayableRgihts(pt);
		}
		return "";
	}

	/**
	 * Filtering looks only at the template name and relies on the shared matchInputString helper.
	 */
	protected boolean matchSearch(Object value, String searchText) {
		PolicyTemplate pt = (PolicyTemplate) value;
		return matchInputString(pt.getName(), searchText);
	}


}
