/*
 * Lists policy template categories in two columns: the name with a folder icon, and the number of
 * templates with a singular or plural label. Sorting uses the name or the numeric count, filtering
 * matches the name only, and the description pane shows the category description.
 */
package ch.dunes.vso.list;

import ch.dunes.gui.UIUtils;
import ch.dunes.model.dunes.PolicyTemplateCategory;
import ch.dunes.vso.gui.VMATableCell;

import javax.swing.Icon;
import javax.swing.JLabel;

public class TemplateCategoryListPanel extends GenericListPanel
{
	private Icon templateCategoryIcon;

	@Override
	protected void initialize()
	{
		super.initialize();
		VMATableCell resultTableCell = createTableCell();
		resultTableCell.setHorizontalAlignment(JLabel.LEFT);
		// The count column gets a left-aligned renderer.
		getTable().getColumnModel().getColumn(1).setCellRenderer(resultTableCell);
		// Loaded once and shared by column 0 of every row.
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
		PolicyTemplateCategory cat = (PolicyTemplateCategory) value;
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
		PolicyTemplateCategory cat = (PolicyTemplateCategory) value;
		switch (column)
		{
			case 0 : return new Object[] {templateCategoryIcon, cat.getName()};
			case 1 :
				// A count of exactly 1 uses ELEMENT, while 0 or 2 and up use ELEMENT(S); 5
				// templates show "5 " followed by the ELEMENT(S) text.
				if (cat.getPolicyTemplates().size() == 1)
					return cat.getPolicyTemplates().size() + " " + _localizator.getResourceString("ELEMENT");
				else
					return cat.getPolicyTemplates().size() + " " + _localizator.getResourceString("ELEMENT(S)");
		}
		return "";
	}

	@Override
	protected Comparable getComparisonValue(int column, Object value)
	{
		PolicyTemplateCategory cat = (PolicyTemplateCategory) value;

		switch (column)
		{
			case 0 : return cat.getName();
			// An Integer sorts counts numerically rather than as text.
			case 1 : return new Integer(cat.getPolicyTemplates().size());
		}
		// Other columns sort as an empty string.
		return "";
	}

	@Override
	protected boolean matchSearch(Object value, String string)
	{
		PolicyTemplateCategory cat = (PolicyTemplateCategory) value;
		return matchInputString(cat.getName(), string);
	}
}
