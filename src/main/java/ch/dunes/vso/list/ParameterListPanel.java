/*
 * Shows IParameter objects in name, type and description columns; the description also fills the
 * single information row. Display and sorting read the same getter for each column, and search
 * looks at the name only.
 */
package ch.dunes.vso.list;

import ch.dunes.model.IParameter;

public class ParameterListPanel extends GenericListPanel {

	//////////////////////////////////////////////////////////
	/// Abstract methods implementation
	//////////////////////////////////////////////////////////

	@Override
	protected String[] getInformationKeys(Object value) {
		String[] keys = {
			_localizator.getResourceString ("DESCRIPTION")
		};
		return keys;
	}

	@Override
	protected String[] getInformationValues(Object value) {
		IParameter param = (IParameter)value;
		String[] values = {param.getDescription ()};
		return values;
	}

	protected Comparable getComparisonValue (int column, Object object) {
		IParameter param = (IParameter)object;
		switch (column) {
		case 0:
			// Name
			return param.getName();
		case 1:
			// Result Type	
			return param.getType ();
		case 2:
			// Description	
			return param.getDescription ();
		default:
			// Columns beyond 2 sort as an empty string.
			return "";
    		}
	}

	protected String[] getColumnsTitle() {
		String[] values = {
			_localizator.getResourceString ("NAME_COLUMN"),
			_localizator.getResourceString ("RESULT_TYPE_COLUMN"),
			_localizator.getResourceString ("DESCRIPTION")
		};
		return values;
	}
	

	protected Object getObjectValue(Object value, int column) {
		IParameter param = (IParameter)value;
		
		switch (column) {
		case 0:
			// Name
			return param.getName();
		case 1:
			// Result Type	
			return param.getType ();
		case 2:
			// Description	
			return param.getDescription ();
		default:
			return "";
		}
	}


	protected boolean matchSearch(Object value, String searchText) {
		IParameter param = (IParameter)value;
	    
		// A case-sensitive substring test on the name: "ab" matches "tabs" but not "TABS", and an
		// empty search text matches every parameter.
		if (param.getName().indexOf (searchText) != -1) {
			return true;
		}
		return false;
	}
}
