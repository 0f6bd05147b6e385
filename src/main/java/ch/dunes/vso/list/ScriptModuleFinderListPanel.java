/*
 * Searches the server for script modules and lists the results. computeQuery turns the typed text
 * into a LIKE match on the name, wrapped in wildcards and capped at the application default fetch
 * size. findElements sends it through the factory given to setVSOFactory, which must be set first.
 * Each result shows four columns: the name with its state icon and a "*" when locally modified,
 * the version, the result type and the category name. Local filtering matches the module name or
 * its category name.
 */
package ch.dunes.vso.list;

import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.dunes.ScriptModule;
import ch.dunes.model.dunes.VersionableHelper;
import ch.dunes.query.DunesQuery;
import ch.dunes.query.DunesQueryResult;
import ch.dunes.query.QueryExpression;
import ch.dunes.query.QueryExpressionLike;
import ch.dunes.vso.gui.VMATableCell;
import ch.dunes.vso.state.ScriptModuleStateHelper;

import javax.swing.Icon;
import javax.swing.JLabel;

public class ScriptModuleFinderListPanel extends FinderGenericListPanel implements ListPanelWithFactory
{
	protected IVSOFactoryClient factory;
	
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
			_localizator.getResourceString("RESULT_TYPE_COLUMN"), _localizator.getResourceString("MODULE_COLUMN")};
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
				String itemName = sm.getName();
				// The "*" is for display only; getComparisonValue sorts by the bare name.
				if (VersionableHelper.isLocallyModified(sm))
					itemName += " " + "*";
				Icon icon = ScriptModuleStateHelper.getIcon(sm, false);
				return new Object[] {icon, itemName};
			}

			case 1 : return sm.getVersion();
			case 2 : return sm.getResultType();
			// Reads through the category, so each module is expected to have one.
			case 3 : return sm.getScriptModuleCategory().getName();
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
		}		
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
		
		if (matchInputString(sm.getScriptModuleCategory().getName(), string))
		{
			return true;
		}
		return false;
	}
	
	protected DunesQueryResult findElements(DunesQuery query) throws InterruptedException, FinderGenericException
	{
		try {
			// Any failure, including an unset factory, is wrapped with its cause kept.
			return getVSOFactory().findForQuery("ScriptModule", query);
		} catch (Exception e) {
			throw new FinderGenericException("Cannot fetch objects, reason : " + e.getMessage(), e);
		}
	}

	protected DunesQuery computeQuery(String inputText)
	{
		String searchString = "";
		// "mail" becomes "*mail*"; null or empty input becomes "*", which matches every name.
		if ((inputText != null) && (inputText.length() > 0))
		{
			searchString = "*" + inputText + "*";
		} else
		{
			searchString = "*";
		}
		QueryExpression exp = new QueryExpressionLike("name", searchString);
		// The number of results fetched is bounded by the application's default fetch size.
		DunesQuery dunesQuery = new DunesQuery(exp, getApplcationDefaultFetchSize());
		return dunesQuery;
	}

	public void setVSOFactory(IVSOFactoryClient factory)
	{
		this.factory = factory;
	}
	
	public IVSOFactoryClient getVSOFactory()
	{
		return factory;
	}
}
