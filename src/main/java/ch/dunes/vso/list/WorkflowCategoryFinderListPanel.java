/*
 * Lists workflow categories found by a name query sent through a factory client, in three columns:
 * name with a folder icon, the path of the parent categories, and the workflow count. computeQuery
 * turns the typed text into a wildcard LIKE on "name", and findElements runs that query on the
 * factory set through setVSOFactory. The factory starts out null, so setVSOFactory must be called
 * before any search. Display values and sort keys come from getObjectValue and getComparisonValue,
 * which use the same column indexes. matchSearch filters the fetched rows locally by name.
 */
package ch.dunes.vso.list;

import ch.dunes.gui.UIUtils;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.workflow.WorkflowCategory;
import ch.dunes.query.DunesQuery;
import ch.dunes.query.DunesQueryResult;
import ch.dunes.query.QueryExpression;
import ch.dunes.query.QueryExpressionLike;
import ch.dunes.vso.gui.VMATableCell;

import javax.swing.Icon;
import javax.swing.SwingConstants;

public class WorkflowCategoryFinderListPanel extends FinderGenericListPanel implements ListPanelWithFactory
{
    protected IVSOFactoryClient factory;
    
    private Icon templateCategoryIcon;
    
    /** 
     * Constructor
     */
    public WorkflowCategoryFinderListPanel()
    {
        super();
        // The icon is loaded once per panel and shared by the name cell of every row.
        templateCategoryIcon = UIUtils.getIconImage(this,"/ch/dunes/gui/graphics/ui/icons/folder-closed.png");
    }

    /**
     * Initialize the UI
     */
    protected void initialize()
    {
        super.initialize();
        VMATableCell resultTableCell = createTableCell();
        resultTableCell.setHorizontalAlignment(SwingConstants.LEFT);
        // Column 1, the parent path, gets a left-aligned renderer; the other columns keep the
        // renderer set up by super.initialize().
        getTable().getColumnModel().getColumn(1).setCellRenderer(resultTableCell);
        
    }
    
    protected String[] getInformationKeys(Object value)
    {
        String keys[] = new String[]
        {
            _localizator.getResourceString("DESCRIPTION")
        };
        
        return keys;
    }

    protected String[] getInformationValues(Object value)
    {
        // A null description is replaced by an empty string, so the information pane always gets a
        // value.
        WorkflowCategory cat = (WorkflowCategory)value;
        String desc = "";
        if (cat.getDescription() != null)
        {
            desc = cat.getDescription();
        }
        
        String values[] = new String[]
        {
            desc
        };
        
        return values;
    }

    protected String[] getColumnsTitle()
    {
        String values[] = new String[]
        {
            _localizator.getResourceString("NAME_COLUMN"),
            _localizator.getResourceString("PATH_COLUMN"),
            _localizator.getResourceString("COUNT_COLUMN")
        };
        
        return values;
    }

    protected Object getObjectValue(Object value, int column)
    {
        WorkflowCategory cat = (WorkflowCategory)value;
        switch (column)
        {
            case 0:
                // The name cell is a two-element array of icon and name, not a plain string.
                return new Object[]{templateCategoryIcon, cat.getName()};
    
            case 1:
                return this.getCategoryDisplay(cat);
            
            case 2:
                // The singular key is used only for exactly one workflow. For example, 3 workflows
                // give "3 " plus the "ELEMENT(S)" text, and 0 workflows also take the plural key.
                if (cat.getWorkflows().size() == 1)
                {
                    return "" + cat.getWorkflows().size() + " " + _localizator.getResourceString("ELEMENT");
                }
                return "" + cat.getWorkflows().size() + " " + _localizator.getResourceString("ELEMENT(S)");
                
            default:
                return "";
        }
    }

    /**
     * Builds the path of the ancestors only, without the category itself. For C under B under root
     * A, the loop gives "B", then " / B", then "A / B", and the final insert gives " / A / B". A
     * top-level category gives just " / ".
     */
    private String getCategoryDisplay(WorkflowCategory cat)
    {
        cat = cat.getParentWorkflowCategory();
        StringBuffer buffer = new StringBuffer("");

        while (cat != null)
        {
            buffer.insert(0, cat.getName());
            cat = cat.getParentWorkflowCategory();
            if (cat != null)
            {
                buffer.insert(0, " / ");
            }
        }
        buffer.insert(0, " / ");
        return buffer.toString();
    }

    protected Comparable getComparisonValue(int column, Object value)
    {
        WorkflowCategory cat = (WorkflowCategory)value;
        switch (column)
        {
            case 0:
                return cat.getName();
                
            case 1:
                return getCategoryDisplay(cat);
                
            case 2:
                // The count is sorted as an Integer, so 10 sorts after 9, which would not happen
                // with the "10 ..." display text.
                return new Integer(cat.getWorkflows().size());
                
            default:
                return "";
        }
    }
    
    protected boolean matchSearch(Object value, String string)
    {
        // Only the name is tested; the description and path are not searched.
        WorkflowCategory cat = (WorkflowCategory)value;
        if (matchInputString(cat.getName(), string))
        {
            return true;
        }
        return false;
    }

    protected DunesQueryResult findElements(DunesQuery query) throws InterruptedException, FinderGenericException
    {
        try
        {
            // Every exception from the lookup is rethrown as FinderGenericException, keeping its
            // message and its cause.
            return this.getVSOFactory().findForQuery("WorkflowCategory",query);
        }
        catch (Exception e)
        {
            throw new FinderGenericException("Cannot fetch objects, reason : " + e.getMessage(), e);
        }
    }

    protected DunesQuery computeQuery(String inputText)
    {
        // Null or empty input becomes "*" and matches every name; "abc" becomes "*abc*", a
        // substring match. The fetch size comes from the application default.
        String str = "*";
        if (inputText != null && inputText.length() > 0)
        {
            str = "*" +inputText + "*";
        }
        QueryExpression exp = new QueryExpressionLike("name",str);
        DunesQuery dq = new DunesQuery(exp,getApplcationDefaultFetchSize());
        return dq;
    }

    /**
     * @see ch.dunes.vso.list.ListPanelWithFactory#setVSOFactory(ch.dunes.model.client.IVSOFactoryClient)
     */
    public void setVSOFactory(IVSOFactoryClient factory)
    {
        // This is the factory that findElements calls; nothing here checks it for null.
        this.factory = factory;
    }
    public IVSOFactoryClient getVSOFactory()
    {
        return factory;
    }
}
