/*
 * Shows workflow tokens fetched from the server through a factory client in a searchable table,
 * with a tool-bar combo box that filters by state. initialize installs the state renderer and
 * builds the combo box, and each change of the combo box clears the field and reloads the list.
 * computeQuery joins the search text, the selected state and the optional workflowId into one
 * AND-ed query, and findElements sends it to the factory. getObjectValue gives each of the seven
 * columns its display value and getComparisonValue its sort key, in the order from
 * getColumnsTitle. Both the factory and the combo box are used during a search, so setVSOFactory
 * must be called and initialize must have run before one starts.
 */
package ch.dunes.vso.list;

import ch.dunes.gui.graphics.VCOColors;
import ch.dunes.gui.graphics.VCOFonts;
import ch.dunes.gui.plaf.VCOComboBoxEditor;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.query.DunesQuery;
import ch.dunes.query.DunesQueryResult;
import ch.dunes.query.QueryAnd;
import ch.dunes.query.QueryElement;
import ch.dunes.query.QueryExpression;
import ch.dunes.query.QueryExpressionEqual;
import ch.dunes.query.QueryExpressionLike;
import ch.dunes.util.TimeHelper;
import ch.dunes.vso.gui.VMATableCell;
import ch.dunes.vso.state.WorkflowTokenStateHelper;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class WorkflowTokenFinderListPanel extends FinderGenericListPanel implements ListPanelWithFactory {
	
	private static final long serialVersionUID = 1L;
	
	// Factory
	protected IVSOFactoryClient factory;
	// specific tool bar fields
	protected JComboBox statusComboBox;
	// extended parameters
	protected String workflowId;	

	// ------> Initialisazion
	
	@Override
	protected void initialize() {
		super.initialize();
		
		// create the label renderer for the status column (status and icon)
		VMATableCell resultTableCell = createTableCell();
        resultTableCell.setHorizontalAlignment(SwingConstants.LEFT);
        // Column 1 is the state column, so the cell value returned for it by getObjectValue is
        // drawn by this left-aligned renderer.
        getTable().getColumnModel().getColumn(1).setCellRenderer(resultTableCell);
		        
		// specific status combobox        
        String[] possibleStatus = new String[]{"All","running","waiting","waiting-signal","failed","canceled","suspended","completed"};
        statusComboBox = new JComboBox(possibleStatus);
        statusComboBox.setEditor(new VCOComboBoxEditor());
        statusComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	// clear and reload the list
                clearField();
                checkLoading();
            }
        });
        statusComboBox.setFont(VCOFonts.FIELD);
		
        JPanel statePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        statePanel.setOpaque(false);
        JLabel label = new JLabel(_localizator.getResourceString("WHERE_STATE_IS") + " : ");
        label.setForeground(VCOColors.RIGHTTOOLBARTEXT);
        label.setFont(VCOFonts.RIGHTTOOLBARTEXT);
        statePanel.add(label);
        statePanel.add(statusComboBox);
        
		// set the accesory component of the tool bar
		setAccesoryComponent(statePanel);	
	}
	
	@Override
	protected void didDeleteObject(Object object) {
		super.didDeleteObject(object);
	}


	@Override
	protected String[] getInformationKeys(Object value) {
		// No information
		String[] keys = new String[]{};
		return keys;
	}
	
	@Override
	protected String[] getInformationValues(Object value) {
		WorkflowToken w = (WorkflowToken)value;
		// The information area gets a single value, the token's item stack as text for display.
		String[] values = new String[]{w.getItemStackForDisplay()};
		return values;
	}

	@Override
	protected String[] getColumnsTitle() {
		String[] values = new String[]{_localizator.getResourceString("NAME_COLUMN"),
				                       _localizator.getResourceString("STATE_COLUMN"),
				                       _localizator.getResourceString("START_DATE_COLUMN"),
				                       _localizator.getResourceString("END_DATE_COLUMN"),
				                       _localizator.getResourceString("ITEM_NAME_COLUMN"),
				                       _localizator.getResourceString("RUNNING_USER_COLUMN"),
				                       _localizator.getResourceString("BUSINESS_STATUS_COLUMN")};
		return values;
	}

	@Override
	protected Object getObjectValue(Object value, int column) {
		WorkflowToken w = (WorkflowToken)value;
		switch (column) {
			// Column 0 gives an icon and title pair. Dates are formatted only when present, so a
			// token with no end date shows "" in column 3. Column 6 falls through to default when
			// there is no business state, giving "".
			case 0 : return new Object[]{WorkflowTokenStateHelper.getWorkflowTokenIcon(w),
										 w.getDisplayTitle()};
			case 1 : return WorkflowTokenStateHelper.getWorkflowTokenCellState(w);
			case 2 : if (w.getStartDate() != null)
						 return TimeHelper.formatDate(w.getStartDate());
					 else
					     return "";
			case 3 : if (w.getEndDate() != null)
			             return TimeHelper.formatDate(w.getEndDate());
					 else
						 return "";
			case 4 : return w.getCurrentItemDisplayName();
			case 5 : return w.getRunningUserName();
			case 6 : if (w.getBusinessState() != null)
						 return w.getBusinessState();
			default: return "";
		}
	}
	
	@Override
	protected Comparable getComparisonValue(int column, Object value) {
		WorkflowToken w = (WorkflowToken)value;
		switch (column) {
			case 0 : return w.getDisplayTitle();
			// Sorting uses raw values rather than display text: state sorts on the globalState
			// string, and dates sort on Date objects, so their order is chronological.
			case 1 : return w.getGlobalState();
			case 2 : return w.getStartDate();
			case 3 : return w.getEndDate();
			case 4 : return w.getCurrentItemDisplayName();
			case 5 : return w.getRunningUserName();
			case 6 : if (w.getBusinessState() != null)
						  return w.getBusinessState();
			default: return "";
		}
	}

	@Override
	protected boolean matchSearch(Object value, String string) {
		// Get workflow Token object
		WorkflowToken w = (WorkflowToken)value;
		// Match the workflowToken title
		if (matchInputString(w.getDisplayTitle(),string))
			return true;
		// Match the current item name
		if (matchInputString(w.getCurrentItemName(),string))
			return true;
		// Match the running username
		if (matchInputString(w.getRunningUserName(),string))
			return true;
		// Match the global state
		if (matchInputString(w.getGlobalState(),string))
			return true;	
		// No match
		return false;
	}
	
	@Override
	protected DunesQueryResult findElements(DunesQuery query) throws InterruptedException, FinderGenericException {
		try { 
			// Any exception from the factory call, an interruption included, is rethrown as
			// FinderGenericException with the cause and its message.
			return getVSOFactory().findWorkflowTokensForQuery(query);	
		} catch (Exception ie) {
			throw new FinderGenericException("Cannot fetch objects, reason : " + ie.getMessage(),ie);
		}
	}
	
	@Override
	protected DunesQuery computeQuery(String inputText) {
		// search word
		String str = inputText;
		// Wraps the text for a contains match: "abc" becomes "*abc*", while null or "" becomes
		// "*", which matches every title.
		if (str != null && str.length() > 0)
			str = "*" + str + "*";
		else
			str = "*";
		// QUERY like *value*
		QueryElement exp = new QueryExpressionLike("title",str);
		// if status is selected
		QueryExpression exp2 =  getStatusExpresion();
		// Each extra filter wraps the current expression, so with both a state and an id the
		// result is ((title like) AND state) AND id.
		if (exp2 != null)
			exp = new QueryAnd(exp,exp2);
		// Workflow Id 
		QueryExpression exp3 =  getWorkflowIdExpresion();
		if (exp3 != null)
			exp = new QueryAnd(exp,exp3);
		// create query
		DunesQuery dq = new DunesQuery(exp,getApplcationDefaultFetchSize());
		return dq;
	}	
	
	private QueryExpression getWorkflowIdExpresion() {
		if (workflowId != null) {
			// Prefix match: the id "abc" becomes "abc*", so every token whose execution stack
			// starts with that id matches.
			return new QueryExpressionLike("wfExecutionStack",workflowId + "*");
		}
		return null;
	}
	
	protected QueryExpression getStatusExpresion() {
		 // Index 0 "All" adds no state condition. Any other choice, for example "failed", becomes
		 // an equality test on globalState.
		 if (statusComboBox.getSelectedIndex() != 0) {
			 return new QueryExpressionEqual("globalState",statusComboBox.getSelectedItem().toString());
		 } else  {
			 return null;
		 }	
	}
	
	// ------> Factory
	
	public void setVSOFactory(IVSOFactoryClient factory) {
		this.factory = factory;
	}
	
	public IVSOFactoryClient getVSOFactory() {
		return factory;
	}	

	// ------> Parameters
	
	public String getWorkflowId() {
		return workflowId;
	}
	
	public void setWorkflowId(String workflowId) {
		this.workflowId = workflowId;
	}	
	
	public void setSearchingStatus(String status) {
		// Selects the state through the combo box, so the listener added in initialize can clear
		// and reload. statusComboBox exists only after initialize has run.
		statusComboBox.setSelectedItem(status);
	}
	
}
