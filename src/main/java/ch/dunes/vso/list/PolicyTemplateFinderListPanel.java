/*
 * Finder panel for policy templates, following the same query pattern as the category finder: the
 * input is wrapped in wildcards, matched against template names through the factory set with
 * setVSOFactory, and the results are listed by name, version, type and full category path. The
 * name cell carries a state icon and a trailing " *" when the template is locally modified.
 * Display, sorting and search are handled by the inherited list callbacks.
 */
package ch.dunes.vso.list;

import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.dunes.PolicyTemplate;
import ch.dunes.model.dunes.PolicyTemplateCategory;
import ch.dunes.model.dunes.VersionableHelper;
import ch.dunes.query.DunesQuery;
import ch.dunes.query.DunesQueryResult;
import ch.dunes.query.QueryExpression;
import ch.dunes.query.QueryExpressionLike;
import ch.dunes.vso.gui.VMATableCell;
import ch.dunes.vso.state.PolicyTemplateStateHelper;

import javax.swing.SwingConstants;

public class PolicyTemplateFinderListPanel extends FinderGenericListPanel implements ListPanelWithFactory {
	
	//////////////////////////////////////////////////////////
	/// Initializer
	//////////////////////////////////////////////////////////
	protected void initialize () {
		super.initialize();
		
		VMATableCell resultTableCell = createTableCell();
	    resultTableCell.setHorizontalAlignment(SwingConstants.LEFT);
	    // Column 1 (version) gets a left-aligned renderer.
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
		PolicyTemplate pt = (PolicyTemplate)value;
		String[] values = {pt.getDescription ()};
		return values;
	}

	protected String[] getColumnsTitle() {
		String[] values = {
			_localizator.getResourceString ("NAME_COLUMN"),
			_localizator.getResourceString ("VERSION_COLUMN"),
			_localizator.getResourceString ("POLICY_TYPE_COLUMN"),
			_localizator.getResourceString ("CATEGORY_COLUMN")
		};
		return values;
	}
	
	protected String getTypeForTemplate (PolicyTemplate pt) {
		// Only type 0 has a label; every other type value shows and sorts as an empty string.
		switch (pt.getType()) {
		case 0:
			return _localizator.getResourceString ("ANY_TYPE");
		default:
			return "";
		}
	}

	protected Object getObjectValue(Object value, int column) {
		PolicyTemplate pt = (PolicyTemplate)value;
		switch (column) {
			case 0:
				String itemName = pt.getName();
				if(VersionableHelper.isLocallyModified(pt)){
					// The " *" marker is for display only; sorting in getComparisonValue uses the
					// plain name, so marked and unmarked templates sort by name alone.
					itemName += " *";
				}
				return new Object[] {PolicyTemplateStateHelper.getIcon (pt, false), itemName};
			case 1:
				// Version
				return pt.getVersion ();
			case 2:
				// Type
				return getTypeForTemplate (pt);
			case 3:
				// Category
				return getCategoryDisplay (pt);
			default:
				return "";
		}
	}
	
	/**
	 * Unlike the category finder's path, this one includes the template's own category and has no
	 * leading separator: a template in B under A gives "A / B", and a template with no category
	 * gives "".
	 */
	private String getCategoryDisplay (PolicyTemplate pt) {
		StringBuffer buffer = new StringBuffer (""); 
		PolicyTemplateCategory cat = pt.getPolicyTemplateCategory();
		while (cat != null) {
			buffer.insert (0, cat.getName());
			cat = cat.getParentPolicyTemplateCategory();
			if (cat != null) {
			buffer.insert (0, " / ");
			}
		}
		return buffer.toString(); 
	}

	protected Comparable getComparisonValue(int column, Object value) {
		PolicyTemplate pt = (PolicyTemplate)value;
		switch (column) {
			case 0:
				return pt.getName();
			case 1:
				// Version	
				return pt.getVersion();
			case 2:
				// Type
				return getTypeForTemplate (pt);
			case 3:
				// Category	
				return getCategoryDisplay(pt);
			default:
				return "";
		}
	}

	protected boolean matchSearch(Object value, String searchText) {
		PolicyTemplate pt = (PolicyTemplate)value;
		// Search looks at the template name only.
		return matchInputString(pt.getName(), searchText);
	}

	//////////////////////////////////////////////////////////
	/// FinderGenericListPanel Implementation
	//////////////////////////////////////////////////////////

	protected DunesQueryResult findElements (DunesQuery query) throws InterruptedException ,FinderGenericException {
		try {	
			// Any exception, including the one from a factory that was never set, is wrapped in a
			// FinderGenericException.
			return getVSOFactory().findForQuery ("PolicyTemplate", query);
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
