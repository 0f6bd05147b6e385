/*
 * Lists resource element categories fetched by a server query, showing each one with a folder
 * icon, its parent path and the number of elements it holds. computeQuery turns the typed text
 * into a name LIKE query, and findElements runs that query through the factory given to
 * setVSOFactory. The resulting categories are shown and sorted through getObjectValue and
 * getComparisonValue. Until a factory is set, findElements fails with FinderGenericException.
 */
package ch.dunes.vso.list;

import ch.dunes.gui.UIUtils;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.resource.ResourceElementCategory;
import ch.dunes.query.DunesQuery;
import ch.dunes.query.DunesQueryResult;
import ch.dunes.query.QueryExpression;
import ch.dunes.query.QueryExpressionLike;
import ch.dunes.vso.gui.VMATableCell;

import javax.swing.Icon;
import javax.swing.SwingConstants;

public class ResourceElementCategoryFinderListPanel extends FinderGenericListPanel implements ListPanelWithFactory {

    /**
     * Set through setVSOFactory; findElements calls findForQuery on it.
     */
    protected IVSOFactoryClient factory;
    
    /**
     * Loaded once per panel instance and reused as the column 0 icon of every row.
     */
    private Icon configurationCategoryIcon = UIUtils.getIconImage(this,"/ch/dunes/gui/graphics/ui/icons/folder-closed.png");
    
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

	/**
	 * A null description is replaced by an empty string, so the information value is never null.
	 */
	protected String[] getInformationValues(Object value) {
		ResourceElementCategory cat = (ResourceElementCategory) value;
		String desc = "";
		if (cat.getDescription() != null) {
			desc = cat.getDescription();
		}
		String[] values = { desc };
		return values;
	}

	protected String[] getColumnsTitle() {
		String[] values = { _localizator.getResourceString("NAME_COLUMN"),
				_localizator.getResourceString("PATH_COLUMN"),
                _localizator.getResourceString("COUNT_COLUMN")};
		return values;
	}

    protected Object getObjectValue(Object value, int column) {
        ResourceElementCategory cat = (ResourceElementCategory) value;
        
        switch (column) {
        case 0:
            return new Object[]{configurationCategoryIcon, cat.getName()};
        case 1:
            return getCategoryDisplay(cat);
        case 2:
            // Exactly one element reads as "1 " followed by ELEMENT, while any other count, 0
            // included, uses ELEMENT(S). If fetching the elements throws, the cell shows the
            // exception message instead of a count.
            try {
                if (cat.getResourceElements().size() == 1) {
                    return cat.getResourceElements().size() + " " + _localizator.getResourceString("ELEMENT");
                } else {
                    return cat.getResourceElements().size() + " " + _localizator.getResourceString("ELEMENT(S)");
                }
            } catch (Exception ex) {
                return ex.getMessage();
            }
        }
        return "";
    }

    /**
     * The path starts at the parent, so it leaves out the category itself and always begins with "
     * / ". A category "Logs" under "Infra" gives " / Infra", and a root category gives " / ".
     */
    private String getCategoryDisplay(ResourceElementCategory cat) {
        cat = cat.getParentResourceElementCategory();
        StringBuffer buffer = new StringBuffer("");
        while (cat != null) {
            buffer.insert(0, cat.getName());
            cat = cat.getParentResourceElementCategory();
            if (cat != null) {
                buffer.insert(0, " / ");
            }
        }
        buffer.insert(0, " / ");
        
        return buffer.toString();
       
    }

    protected Comparable getComparisonValue(int column, Object value) {
        ResourceElementCategory cat = (ResourceElementCategory) value;
        switch (column) {
        case 0:
            return cat.getName();
        case 1:
            return getCategoryDisplay(cat);
        case 2:
            // Counts compare as Integer values rather than as the displayed text, so a count of 10
            // orders after 9.
            return new Integer(cat.getResourceElements().size());
        }
        return "";
    }

    /**
     * Local filtering checks only the category name.
     */
    protected boolean matchSearch(Object value, String searchText) {
        ResourceElementCategory cat = (ResourceElementCategory) value;
        
        if (matchInputString(cat.getName(),searchText)) return true;
        return false;
    }

    
    /**
     * Any exception from the factory call is wrapped in FinderGenericException, with the original
     * attached as the cause.
     */
    protected DunesQueryResult findElements(DunesQuery query) throws InterruptedException, FinderGenericException {
        try {
            return getVSOFactory().findForQuery("ResourceElementCategory", query);
        } catch (Exception e) {
            throw new FinderGenericException("Cannot fetch objects, reason : " + e.getMessage(), e);
        }
    }


    /**
     * Wraps the text in wildcards for a contains-style match on name, so "log" becomes "*log*";
     * null or empty text becomes "*". The query is paired with the application default fetch size.
     */
    protected DunesQuery computeQuery(String inputText) {
        String pattern = (inputText != null && inputText.length() > 0 ) ? "*"+inputText + "*" : "*";
        QueryExpression exp = new QueryExpressionLike("name", pattern);
        DunesQuery dq = new DunesQuery(exp, getApplcationDefaultFetchSize());
        return dq;

    }
	
	
    public void setVSOFactory(IVSOFactoryClient factory) {
        this.factory = factory;
    }

    public IVSOFactoryClient getVSOFactory() {
        return factory;
    }


    
}
