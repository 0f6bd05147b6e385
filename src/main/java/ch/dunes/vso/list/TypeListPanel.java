/*
 * Lists plain type-name strings in a single column, sorted and filtered by the full string. The
 * description pane gets no keys and an empty array of values.
 */
package ch.dunes.vso.list;

import javax.swing.Icon;

public class TypeListPanel extends GenericListPanel
{
	private Icon taskIcon;

	@Override
	protected void initialize()
	{
		super.initialize();
	}

	@Override
	protected String[] getInformationKeys(Object value)
	{
		return null;
	}

	@Override
	protected String[] getInformationValues(Object value)
	{
		String[] values = new String[0];
		return values;
	}

	@Override
	protected String[] getColumnsTitle()
	{
		String[] values = new String[] {_localizator.getResourceString("TYPE_COLUMN")};
		return values;
	}

	@Override
	protected Object getObjectValue(Object value, int column)
	{
		String type = (String) value;
		switch(column)
		{
			case 0: return type;
		}
		return "";
	}

	@Override
	protected Comparable getComparisonValue(int column, Object value)
	{
		String type = (String) value;
		switch (column)
		{
			case 0 : return type;
			case 1 :
				// For column 1 it sorts on the text after the first colon, so "a:b" gives "b"; a
				// name with no colon falls through to an empty string.
				int index= type.indexOf(':');
				if(index != -1)
					return type.substring(index+1);
				break;
		}
		return "";
	}

	@Override
	protected boolean matchSearch(Object value, String string)
	{
		String type = (String) value;
		return matchInputString(type, string);
	}
}
