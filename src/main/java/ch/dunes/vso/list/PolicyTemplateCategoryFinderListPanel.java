/*
 * Finder panel that asks the server for policy template categories whose names match the typed
 * text, then lists them with name, parent path and template count. computeQuery wraps the input in
 * wildcards and builds a name "like" query limited to the application's default fetch size;
 * findElements runs that query through the factory given to setVSOFactory, which must be set
 * before a search runs. The returned categories are then displayed, sorted and filtered through
 * the inherited list callbacks.
 */
package ch.dunes.vso.list;

import ch.dunes.gui.UIUtils;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.dunes.PolicyTemplateCategory;
import ch.dunes.query.DunesQuery;
import ch.dunes.query.DunesQueryResult;
import ch.dunes.query.QueryExpression;
import ch.dunes.query.QueryExpressionLike;
import ch.dunes.vso.gui.VMATableCell;

import javax.swing.Icon;
import javax.swing.SwingConstants;

public class PolicyTemplateCategoryFinderListPanel extends FinderGenericListPanel implements ListPanelWithFactory {

	/**
	 * An instance field, so each panel loads its own folder icon.
	 */
	private Icon templateCategoryIcon = UIUtils.getIconImage (this,"/ch/dunes/gui/graphics/ui/icons/folder-closed.png");
	
	//////////////////////////////////////////////////////////
	/// Initializer
	//////////////////////////////////////////////////////////
	protected void initialize () {
		super.initialize();
		
		VMATableCell resultTableCell = createTableCell();
	    resultTableCell.setHorizontalAlignment(SwingConstants.LEFT);
	    // Column 1 (the parent path) gets a left-aligned renderer.
	    getTable().getColumnModel().getColumn(1).setCellRenderer(resultTableCell);
	}
	
	@Override
	protected String[] getInformationKeys(Object value) {
		String[] keys = {
			_localizator.getResourceString ("DESCRIPTION")
		};
		return keys;
	}

	@Override
	protected String[] getInformationValues(Object value) {
		PolicyTemplateCategory cat = (PolicyTemplateCategory)value;
		String desc = "";
		// A null description is shown as an empty string.
		if (cat.getDescription() != null) {
			desc = cat.getDescription();
		}
		String[] values = {desc};
		return values;
	}

	protected String[] getColumnsTitle() {
		String[] values = {
			_localizator.getResourceString ("NAME_COLUMN"),
			_localizator.getResourceString ("PATH_COLUMN"),
			_localizator.getResourceString ("COUNT_COLUMN")
		};
		return values;
	}

	protected Object getObjectValue(Object value, int column) {
		PolicyTemplateCategory cat = (PolicyTemplateCategory)value;
		
		switch (column) {
		case 0:
			return new Object[] {templateCategoryIcon,cat.getName()};
		case 1:
			return getCategoryDisplay(cat);
		case 2:
			// Zero templates uses the "ELEMENT" key and any other count the "ELEMENT(S)" key; for
			// example 0 → "0 " + ELEMENT, 1 → "1 " + ELEMENT(S).
			if (cat.getPolicyTemplates().size() == 0) {
				return cat.getPolicyTemplates().size() + " " + _localizator.getResourceString ("ELEMENT");
			} else {
				return cat.getPolicyTemplates().size() + " " + _localizator.getResourceString ("ELEMENT(S)");
			}
		default:
			return "";
		}
	}
	
	private String getCategoryDisplay (PolicyTemplateCategory cat) {
		// Starts from the parent, so the path excludes the category itself, and builds it by
		// prepending. For C under B under A the loop yields "A / B" and the final insert gives " /
		// A / B"; a top-level category gives " / ".
		cat = cat.getParentPolicyTemplateCategory();
		StringBuffer buffer = new StringBuffer (""); 
		while (cat != null) {
			buffer.insert (0, cat.getName());
			cat = cat.getParentPolicyTemplateCategory();
			if (cat != null) {
			buffer.insert (0, " / ");
			}
		}
		buffer.insert(0, " / ");
		return buffer.toString(); 
	}
	
	protected Comparable getComparisonValue(int column, Object value) {
		PolicyTemplateCategory cat = (PolicyTemplateCategory)value;
		
		switch (column) {
		case 0:
			return cat.getName();
		case 1:
			return getCategoryDisplay(cat);
		case 2:
			// Wrapped as an Integer so the count column sorts numerically, putting 10 after 9.
			return new Integer (cat.getPolicyTemplates().size());
		default:
			return "";
		}
	}

	protected boolean matchSearch(Object value, String searchText) {
		PolicyTemplateCategory cat = (PolicyTemplateCategory)value;

		// Match on name
		if (matchInputString (cat.getName(), searchText)) {
			return true;
		}
		return false;
	}

	//////////////////////////////////////////////////////////
	/// FinderGenericListPanel Implementation
	//////////////////////////////////////////////////////////

	protected DunesQueryResult findElements (DunesQuery query) throws InterruptedException ,FinderGenericException {
		try {	
			// Any exception, including the NullPointerException thrown when no factory has been
			// set, is wrapped in a FinderGenericException.
			return getVSOFactory().findForQuery ("PolicyTemplateCategory", query);
		} catch (Exception e) {
			throw new FinderGenericException ("Cannot fetch objects, reason : " + e.getMessage() , e);
		}
	}
	
	protected DunesQuery computeQuery (String inputText) {
		// "abc" becomes "*abc*"; null or empty input becomes "*", matching every name.
		String likeText = (inputText != null && inputText.length() > 0) ? "*" + inputText + "*" : "*";
		QueryExpression exp = new QueryExpressionLike("name", likeText);
		DunesQuery dq = new DunesQuery(exp , getApplcationDefaultFetchSize());
		return dq;
	}

	//////////////////////////////////////////////////////////////
	/// Access/Storage to factory
	//////////////////////////////////////////////////////////////
	protected IVSOFactoryClient factory;
	
	public void setVSOFactory (IVSOFactoryClient factory) {
		this.factory = factory;
	}
	
	public IVSOFactoryClient getVSOFactory () {
		return factory;
	}	
}
