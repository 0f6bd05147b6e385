/*
 * Lists script module categories in two columns: the name with a folder icon, and the number of
 * modules with a singular or plural label. Sorting uses the name or the numeric count, filtering
 * matches the name only, and the description pane shows the category description.
 */
package ch.dunes.vso.list;

import ch.dunes.gui.UIUtils;
import ch.dunes.model.dunes.ScriptModuleCategory;
import ch.dunes.vso.gui.VMATableCell;

import javax.swing.Icon;
import javax.swing.JLabel;

public class ScriptModuleCategoryListPanel extends GenericListPanel
{
	private Icon templateCategoryIcon;

	@Override
	protected void initialize()
	{
		super.initialize();
		VMATableCell resultTableCell = createTableCell();
		resultTableCell.setHorizontalAlignment(JLabel.LEFT);
		// The count column gets a left-aligned renderer from createTableCell.
		getTable().getColumnModel().getColumn(1).setCellRenderer(resultTableCell);
		// Loaded once here and reused for column 0 of every row.
		templateCategoryIcon = UIUtils.getIconImage(this,"/ch/dunes/gui/graphics/ui/icons/folder-closed.png");
	}

	@Override
	protected String[] getInformationKeys(Object value)
	{
		String[] keys = new String[] {_localizator.getResourceString("DESCRIPTION")};
		return keys;
	}

	@Override
	protected String[] getInformationValues(Object value)
	{
		ScriptModuleCategory cat = (ScriptModuleCategory) value;
		String[] values = new String[] {cat.getDescription()};
		return values;
	}

	@Override
	protected String[] getColumnsTitle()
	{
		String[] values = new String[] {_localizator.getResourceString("NAME_COLUMN"), _localizator.getResourceString("COUNT_COLUMN")};
		return values;
	}

	@Override
	protected Object getObjectValue(Object value, int column)
	{
		ScriptModuleCategory cat = (ScriptModuleCategory) value;
		switch (column)
		{
			case 0 : return new Object[] {templateCategoryIcon, cat.getName()};
			case 1 :
				// Exactly one module uses the ELEMENT text, while any other count, including 0,
				// uses ELEMENT(S); 3 modules show "3 " followed by the ELEMENT(S) text.
				if (cat.getScriptModules().size() == 1)
					return cat.getScriptModules().size() + " " + _localizator.getResourceString("ELEMENT");
				else
					return cat.getScriptModules().size() + " " + _localizator.getResourceString("ELEMENT(S)");
		}
		// Any other column index yields an empty string.
		return "";
	}

	@Override
	protected Comparable getComparisonValue(int column, Object value)
	{
		ScriptModuleCategory cat = (ScriptModuleCategory) value;

		switch (column)
		{
			case 0 : return cat.getName();
			// An Integer makes the count sort numerically, so 10 comes after 9, unlike the
			// displayed string.
			case 1 : return new Integer(cat.getScriptModules().size());
		}
		return "";
	}

	@Override
	protected boolean matchSearch(Object value, String string)
	{
		ScriptModuleCategory cat = (ScriptModuleCategory) value;
		return matchInputString(cat.getName(), string);
	}
}
