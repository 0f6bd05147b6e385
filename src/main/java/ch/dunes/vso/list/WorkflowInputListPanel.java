/*
 * Lists workflow inputs with single selection, plus a toolbar button bound to a supplied answer
 * action that is enabled only while a row is selected. setElements first sends one "id in" query
 * for all workflow tokens the inputs reference, then passes the elements on. getBusinessState
 * later fetches each token by id with getRegisteredObjectWithId on the input's factory, for both
 * display and sorting of column 1. The columns are name, business status, credential group,
 * creation date and description. Filtering matches name, LDAP common name or description.
 */
package ch.dunes.vso.list;

import ch.dunes.gui.UIUtils;
import ch.dunes.model.client.VSOFactoryClient;
import ch.dunes.model.workflow.WorkflowInput;
import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.query.DunesQuery;
import ch.dunes.query.QueryExpression;
import ch.dunes.query.QueryExpressionIn;
import ch.dunes.util.StringUtil;
import ch.dunes.util.TimeHelper;
import ch.dunes.vso.gui.VMATableCell;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

public class WorkflowInputListPanel extends GenericListPanel
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * The icons are static, so they load once when the class initializes and are shared by every
	 * panel.
	 */
	private static Icon s_workflowInputIcon = UIUtils.getIconImage(WorkflowInputListPanel.class, 
			"/ch/dunes/gui/graphics/icons/WorkflowInput-16x16.png");
	private static Icon s_ldapGroupIcon = UIUtils.getIconImage(WorkflowInputListPanel.class, 
			"/ch/dunes/gui/graphics/icons/group16x16.png");
	
	private Action answerWorkflowInputAction;

	public WorkflowInputListPanel(Action answerWorkflowInputAction)
	{
	    // The action is kept so refreshActionState can toggle it; multi-selection is turned off,
	    // so one selected row is the whole selection.
	    this.answerWorkflowInputAction = answerWorkflowInputAction;
	    setAllowsMultiselection(false);
		createAnswerButton(answerWorkflowInputAction);
	}

    protected void initialize()
    {
        super.initialize();
        VMATableCell resultTableCell = createTableCell();
        resultTableCell.setHorizontalAlignment(SwingConstants.LEFT);
        getTable().getColumnModel().getColumn(1).setCellRenderer(resultTableCell);
    }
    
    public WorkflowInput getSelectedWorkflowInput()
    {
        // A negative row index means nothing is selected, and null is returned.
        int selectedRow = getSelectedRow();
        if (selectedRow < 0)
        {
            return null;
        }
        
        return (WorkflowInput) getElementAt(selectedRow);
    }
    
    /**
     * Refresh the view contents.
     */
    public void refreshContents()
    {
    	// Re-runs filtering and sorting on the elements already held; nothing is fetched again.
    	doFilterAndSort();
    }
    
    // override super implementation
    
    public void valueChanged(ListSelectionEvent e)
    {
        // The superclass handles the selection first; the answer action's enabled state is then
        // brought into line with it.
        super.valueChanged(e);
        refreshActionState();    
    }
    
    public void refreshActionState()
    {
        // The action is disabled when the list is empty or no row is selected, and enabled
        // otherwise.
        if (getElementSize() == 0 || getSelectedRow() < 0)
        {
            answerWorkflowInputAction.setEnabled(false);
        }
        else
        {
            answerWorkflowInputAction.setEnabled(true);
        }
    }
    
    // Basic UI Configuration
	
    protected void didDeleteObject(Object o)
    {
    	super.didDeleteObject(o);
    }
    
	protected String[] getInformationKeys(Object value)
	{
		// Both arrays are empty, so the information pane lists no entries for an input.
		String keys[] =
		{
		};

		return keys;
	}

	protected String[] getInformationValues(Object value)
	{
		String values[] =
		{
		};

		return values;
	}


    protected String[] getColumnsTitle()
    {
        String values[] = new String[]
        {
            _localizator.getResourceString("NAME_COLUMN"),
            _localizator.getResourceString("BUSINESS_STATUS_COLUMN"),
            _localizator.getResourceString("CREDENTIAL_COLUMN"),
            _localizator.getResourceString("CREATION_DATE_COLUMN"),
            _localizator.getResourceString("DESCRIPTION_COLUMN")
        };

        return values;
    }

    protected Object getObjectValue(Object value, int column)
    {
        WorkflowInput w = (WorkflowInput)value;
        // Each input's factory must be a VSOFactoryClient; the cast fails otherwise.
        VSOFactoryClient factoryClient = (VSOFactoryClient)w.getFactory();
        switch (column)
        {
        case 0:
        	return new Object[]{s_workflowInputIcon, w.getName()};
        case 1: 
        	return this.getBusinessState(w,factoryClient);
        case 2:
            // Inputs without an LDAP element show an empty credential cell; otherwise the cell
            // shows the group icon and the common name.
            if (w.getLdapElement() != null)
            {
                return new Object[]{s_ldapGroupIcon, w.getLdapElement().getCommonName()};
            }
            return "";
        case 3:
            // A null creation date shows as an empty string instead of going to the formatter.
            if (w.getCreationDate() != null)
            {
                return TimeHelper.formatDate(w.getCreationDate());
            }
            return "";
        case 4:
            return w.getDescription();
        default:
            return "";
        }
    }

    private void createAnswerButton(Action answerWorkflowInputAction)
    {
		JToolBar toolbar = UIUtils.createToolBar();
		JButton answerButton = UIUtils.createToolBarButton(answerWorkflowInputAction);
		answerButton.setToolTipText(_localizator.getResourceString("ANSWER_BUTTON_TOOLTIP"));
		toolbar.add(answerButton);
		setAccesoryComponent(toolbar);
    }
    
    private String getBusinessState(WorkflowInput w, VSOFactoryClient factoryClient)
    {
        try
        {
            // A missing token gives "". Any exception from the lookup is printed and also gives
            // "", so one bad token blanks a cell without stopping rendering or sorting.
            WorkflowToken token = (WorkflowToken)factoryClient.getRegisteredObjectWithId(w.getWorkflowTokenId());
            if (token == null)
            {
                return "";
            }
            return token.getBusinessState();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return "";
    }
    
    protected Comparable getComparisonValue(int column, Object value)
    {
        WorkflowInput w = (WorkflowInput)value;
        VSOFactoryClient factoryClient = (VSOFactoryClient)w.getFactory();
        switch (column)
        {
            case 0:
                return w.getName();

            case 1: 
                return this.getBusinessState(w,factoryClient);
                
            case 2:
            	// Sorting uses getLdapGroupName, while the cell displays
            	// getLdapElement().getCommonName().
            	return w.getLdapGroupName();
                
            case 3:
                // Dates sort by the date object, not by the formatted text shown in the cell.
                return w.getCreationDate();
                
            case 4:
                return w.getDescription();
                
            default:
                return "";
        }
    }

    public void setElements(Collection elements)
    {
        // Null or empty collections skip the token query but still reach super.setElements.
        if (elements != null && elements.size() > 0)
        {
            // retrieve all workflow tokens corresponding to the workflow inputs
            VSOFactoryClient factory = null;
            ArrayList<String> ids = new ArrayList<String>();
            for (Iterator i = elements.iterator(); i.hasNext();)
            {
                WorkflowInput input = (WorkflowInput)i.next();
                // The factory of the first input is used for the single query that covers all
                // inputs.
                if (factory == null)
                {
                    factory = (VSOFactoryClient)input.getFactory();
                }
                // Blank token ids are skipped; if every id is blank, no query is sent.
                if (! StringUtil.isBlank(input.getWorkflowTokenId()))
                {
                    ids.add(input.getWorkflowTokenId()); 
                }
            }
            
            try
            {
                if (ids.size() > 0)
                {
                    QueryExpression exp = new QueryExpressionIn("id",ids);
                    // The query result is not kept; tokens are later read one by one in
                    // getBusinessState.
                    factory.findForQuery("WorkflowToken",new DunesQuery(exp));
                }
            }
            catch (Exception e)
            {
                // A failed token query is printed, and the elements are still set below.
                e.printStackTrace();
            }
        }

        super.setElements(elements);
    }
    
    protected boolean matchSearch(Object value, String string)
    {
        WorkflowInput w = (WorkflowInput)value;
        
        if (matchInputString(w.getName(), string))
        {
            return true;
        }
        
        // The LDAP element is checked for null before its common name is matched.
        if (w.getLdapElement() != null && matchInputString(w.getLdapElement().getCommonName(), string))
        {
            return true;
        }
        
        if (matchInputString(w.getDescription(), string))
        {
            return true;
        }

        return false;
    }
}
