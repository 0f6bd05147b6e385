/*
 * Searches workflows by name through a factory client and lists them in three columns: name with a
 * state icon and a " *" marker for local changes, version, and category path. computeQuery builds
 * a "*text*" LIKE on "name", and findElements runs it as a "Workflow" query on the factory from
 * setVSOFactory. Sort keys mirror the display columns but use the bare name, and the local filter
 * matches the name only.
 */
package ch.dunes.vso.list;

import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.dunes.VersionableHelper;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.query.DunesQuery;
import ch.dunes.query.DunesQueryResult;
import ch.dunes.query.QueryExpression;
import ch.dunes.query.QueryExpressionLike;
import ch.dunes.vso.gui.VMATableCell;
import ch.dunes.vso.state.WorkflowStateHelper;

import javax.swing.SwingConstants;

public class WorkflowFinderListPanel extends FinderGenericListPanel implements ListPanelWithFactory
{
    protected IVSOFactoryClient factory;
    
    /**
     * Constructor.
     */
    public WorkflowFinderListPanel()
    {
        super();
    }

    /**
     * Initialize the UI
     */
    protected void initialize()
	{
		super.initialize();
        VMATableCell resultTableCell = createTableCell();
        resultTableCell.setHorizontalAlignment(SwingConstants.LEFT);
        // Column 1 is the version column here.
        getTable().getColumnModel().getColumn(1).setCellRenderer(resultTableCell);
	}

    protected String[] getInformationKeys(Object value)
    {
        String keys[] =
        {
            _localizator.getResourceString("DESCRIPTION")
        };

        return keys;
    }

    protected String[] getInformationValues(Object value)
    {
        Workflow w = (Workflow)value;

        // The description is passed on as it is; unlike the category panels, null is not replaced.
        String values[] =
        {
            w.getDescription()
        };

        return values;
    }

    protected String[] getColumnsTitle()
    {
        String values[] = new String[]
        {
            _localizator.getResourceString("NAME_COLUMN"),
            _localizator.getResourceString("VERSION_COLUMN"),
            _localizator.getResourceString("CATEGORY_COLUMN")
        };

        return values;
    }

    protected Object getObjectValue(Object value, int column)
    {
        // A null row shows "?" in every column.
        if (value == null)
        {
            return "?";
        }

        Workflow w = (Workflow) value;
        switch (column)
        {
        case 0:
        	// indicate locally modified workflows with *
        	String itemName = w.getName();
        	// Locally modified workflows get " *" after the name, so "Deploy" becomes "Deploy *".
        	// The sort key in getComparisonValue uses the bare name, so the marker does not affect
        	// order.
        	if (VersionableHelper.isLocallyModified(w))
        	{
        		itemName += " *";
        	}
            // The second argument to getIcon is false here; WorkflowListPanel passes true.
            return new Object[]{WorkflowStateHelper.getIcon(w,false), itemName};

        case 1:
            return w.getVersion();

        case 2:
            return getCategoryDisplay(w);

        default:
            return "";
        }
    }

    private String getCategoryDisplay(Workflow w)
    {
        // The path is read directly from the workflow, not built by walking parents as the
        // category finder does.
        return w.getCategoryPath();
    }

    protected Comparable getComparisonValue(int column, Object value)
    {
        Workflow w = (Workflow)value;
        switch (column)
        {
            case 0:
                return w.getName();

            case 1:
                return w.getVersion();

            case 2:
                return getCategoryDisplay(w);

            default:
                return "";
        }
    }

    protected boolean matchSearch(Object value, String string)
    {
        Workflow w = (Workflow)value;
        if (matchInputString(w.getName(), string))
        {
            return true;
        }
        return false;
    };

    protected DunesQueryResult findElements(DunesQuery query) throws InterruptedException, FinderGenericException
    {
        try
        {
            // Any failure is wrapped in FinderGenericException with the original message and
            // cause.
            return this.getVSOFactory().findForQuery("Workflow",query);
        }
        catch (Exception e)
        {
            throw new FinderGenericException("Cannot fetch objects, reason : " + e.getMessage(), e);
        }
    }

    protected DunesQuery computeQuery(String inputText)
    {
        // Empty or null text searches with "*" alone; otherwise the text is wrapped in wildcards
        // on both sides.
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
        // Must be set before findElements runs, since the factory is read without a null check.
        this.factory = factory;
    }
    public IVSOFactoryClient getVSOFactory()
    {
        return factory;
    }
}
