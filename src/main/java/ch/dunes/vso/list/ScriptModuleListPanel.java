/*
 * Lists an already supplied set of script modules, with no server query. It uses the same first
 * four columns as the finder list and adds a rights column. Rights are displayed as an icon but
 * sorted by OperationsUtilities' displayable rights value. Filtering matches the module name or
 * the category name.
 */
package ch.dunes.vso.list;

import ch.dunes.model.OperationsUtilities;
import ch.dunes.model.dunes.ScriptModule;
import ch.dunes.model.dunes.VersionableHelper;
import ch.dunes.vso.app.util.OperationsDisplayHelper;
import ch.dunes.vso.gui.VMATableCell;
import ch.dunes.vso.state.ScriptModuleStateHelper;

import javax.swing.Icon;
import javax.swing.JLabel;

public class ScriptModuleListPanel extends GenericListPanel
{
	@Override
	protected void initialize()
	{
		super.initialize();
		VMATableCell resultTableCell = createTableCell();
		resultTableCell.setHorizontalAlignment(JLabel.LEFT);
		// Column 1, the version, gets a left-aligned renderer.
		getTable().getColumnModel().getColumn(1).setCellRenderer(resultTableCell);
	}

	@Override
	protected String[] getInformationKeys(Object value)
	{
		String[] keys = new String[] {_localizator.getResourceString("SIGNATURE")};
		return keys;
	}

	@Override
	protected String[] getInformationValues(Object value)
	{
		ScriptModule sm = (ScriptModule) value;
		String[] values = new String[] {sm.getSignature()};
		return values;
	}

	@Override
	protected String[] getColumnsTitle()
	{
		String[] values = new String[] {_localizator.getResourceString("NAME_COLUMN"), _localizator.getResourceString("VERSION_COLUMN"),
			_localizator.getResourceString("RESULT_TYPE_COLUMN"), _localizator.getResourceString("MODULE_COLUMN"),
			_localizator.getResourceString("RIGHTS_COLUMN")};
		return values;
	}

	@Override
	protected Object getObjectValue(Object value, int column)
	{
		ScriptModule sm = (ScriptModule) value;

		switch (column)
		{
			case 0 :
			{
				String scriptModuleName = sm.getName();
				if (VersionableHelper.isLocallyModified(sm))
					scriptModuleName += " " + "*";
				Icon icon = ScriptModuleStateHelper.getIcon(sm, false);
				return new Object[] {icon, scriptModuleName};
			}
			case 1 : return sm.getVersion();
			case 2 : return sm.getResultType();
			case 3 : return sm.getScriptModuleCategory().getName();
			// The rights cell is an icon, which cannot be compared, so column 4 sorts on the value
			// from getDisplayableRgihts instead.
			case 4 : return OperationsDisplayHelper.getDisplayableIcon(sm);
		}
		return "";
	}

	@Override
	protected Comparable getComparisonValue(int column, Object value)
	{
		ScriptModule sm = (ScriptModule) value;
		
		switch (column)
		{
			case 0 : return sm.getName();
			case 1 : return sm.getVersion();
			case 2 : return sm.getResultType();
			case 3 : return sm.getScriptModuleCategory().getName();
			case 4 : return OperationsUtilities.getDisplayableRgihts(sm);
		}		
		// Columns outside 0 to 4 sort as an empty string.
		return "";
	}

	@Override
	protected boolean matchSearch(Object value, String string)
	{
		ScriptModule sm = (ScriptModule) value;
		if (matchInputString(sm.getName(), string))
		{
			return true;
		}
		
		// Reached only when the name did not match.
		if (matchInputString(sm.getScriptModuleCategory().getName(), string))
		{
			return true;
		}
		return false;
	}
}
