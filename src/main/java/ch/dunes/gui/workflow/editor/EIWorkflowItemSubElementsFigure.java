/*
 * Swing editor for a workflow item that holds links to other workflows. It shows three tabs
 * (general, links, exception), copies model fields into widgets in updateField and writes them
 * back in updateObject. It also acts as delegate for SubElementsEditor and BindingMapEditor,
 * answering their requests for variables, workflows and refreshes from the edited item's workflow.
 * Parameter synchronization fetches each linked workflow, through the root factory when local or
 * through a per-server connection when remote, rewrites its in and out bindings, and then closes
 * the remote connections.
 */
package ch.dunes.gui.workflow.editor;

import ch.dunes.gui.ControllerHelper;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.plaf.VMOLightPanelUI;
import ch.dunes.gui.workflow.editor.actions.SynchronizeParameters;
import ch.dunes.gui.workflow.editor.plugin.LinkedCreationPlugin;
import ch.dunes.model.Attribute;
import ch.dunes.model.IParameter;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.client.VSOClientFactoryClient;
import ch.dunes.model.client.VSOFactoryClient;
import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowItemEnd;
import ch.dunes.model.workflow.WorkflowItemSubElement;
import ch.dunes.model.workflow.WorkflowItemSubElements;
import ch.dunes.util.UserToken;
import ch.dunes.vso.app.DialogHelper;
import ch.dunes.vso.plaf.VSOUIUtils;
import ch.dunes.vso.sdk.api.IUserToken;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class EIWorkflowItemSubElementsFigure extends EditorItem
		implements BindingMapEditorDelegate, SubElementsEditorDelegate {
	private static final long serialVersionUID = 1L;
	private JTabbedPane tabbedPane;
	private JTextField tfName;
	private JTextArea taDescription;
	private JButton targetButon;
	private JButton btnSynchronizeParameters;
	private SubElementsEditor subElementsEditor;

    /**
     * Popup-menu variant of the synchronize command; unlike the button path in actionPerformed, it
     * does not call updateObject first, so unsaved widget text is not written to the model before
     * syncing.
     */
    private Action synchronizeParameters = new AbstractAction(getResourceString("SYNCH_LINK_PARAMETERS")) {
		private static final long serialVersionUID = 1L;
		@Override
        public void actionPerformed(ActionEvent event) {
        	synchronizeParameters();
        }
    };
    
    public void fillPopupMenu(JPopupMenu menu) {
    	menu.add(UIUtils.getMenuItem(synchronizeParameters, null));
    }
    
	private void synchronizeParameters() {
		WorkflowItemSubElements wises = (WorkflowItemSubElements) getEditedObject();
		// Remote connections are keyed by server URI, so sub elements on the same server share one
		// connection; every cached client is disconnected in the finally block.
		Map<String, VSOClientFactoryClient> clients = new HashMap<String, VSOClientFactoryClient>();
		// Keeps only the most recent connection failure; later successes do not clear it, so one
		// unreachable server makes the whole run report failure.
		Exception failure = null;
		try {
			for (WorkflowItemSubElement elem : wises.getWfItemSubElements()) {
				VSOClientFactoryClient client = null;
				if (elem.isRemote()) {
					client = clients.get(elem.getServerUri());
					if (client == null) {
						client = new VSOClientFactoryClient();
						client.setNotificationEnabled(false);
						try {
							client.connect(elem.getServerUri(), (IUserToken) new UserToken(elem.getRunningUserName(), elem.getRunningPassword()));
							// Only successful connections are cached, so a failing URI is retried
							// for each later element that names it, and only cached clients are
							// disconnected.
							clients.put(elem.getServerUri(), client);
						} catch (Exception e) {
							e.printStackTrace();
							client = null;
							failure = e;
						}
					}
				} else {
					// Local elements reuse the root workflow's own factory, which is not put in
					// the map and so is not disconnected afterwards.
					client = (VSOClientFactoryClient)(getRootWorkflow().getFactory());
				}
				// Elements whose server could not be reached are skipped and keep their existing
				// bindings.
				if (client == null) {
					continue;
				}
				Workflow wf = null;
				// A failed lookup of one linked workflow is only printed; it does not set failure,
				// so the success dialog can still appear.
				try {
					wf = client.getWorkflowForId(elem.getLinkedWorkflowId());
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (wf != null) {
					// Content is loaded first; then the linked workflow's input parameters drive
					// the in binding and its output parameters drive the out binding.
					wf.loadContent();
					SynchronizeParameters.execute(wf.getParameters(), elem.getInBinding());
					SynchronizeParameters.execute(wf.getOutParameters(), elem.getOutBinding());
				}
			}
			// Views are refreshed once, after all elements are processed; if an exception escapes
			// the loop this is skipped, but the finally block still disconnects.
			subElementsEditor.refreshBindingViews();
		} finally {
			for (VSOFactoryClient client : clients.values()) {
				// Disconnect errors are swallowed so one failing server does not stop the others
				// from being closed.
				try { client.disconnect(); } catch (Exception e) {}
			}
		}
		// The success dialog is shown only when every remote server could be reached; otherwise
		// the connection failure is reported.
		Window parent = UIUtils.getParentWindow(this);
		if (failure != null) {
			DialogHelper.operationFailed(parent, getResourceString("SYNCH_LINK_PARAMETERS"), failure.getMessage());
		} else {
			DialogHelper.operationSuccess(parent, getResourceString("LINK_PARAMETER_SUCCESS_TITLE"), getResourceString("LINK_PARAMETER_SUCCESS_TEXT"));
		}
	}

	@Override
	protected void initizlize() {
		super.initizlize();
		
		tabbedPane = VSOUIUtils.getTabbedPane();
		
		tabbedPane.add(getResourceString("TASK_GENERAL_TAB"), createGeneralTab());
		tabbedPane.add(getResourceString("TASK_LINKS_TAB"), createLinksTab());
		tabbedPane.add(getResourceString("TAB_EXCEPTION"), createExceptionTab());
		this.add(tabbedPane);
	}
	
	@Override
	public Dimension getMinimumSize() {
		// Minimum size comes from the tabbed pane's layout, so it tracks the largest tab rather
		// than this panel's own layout.
		return tabbedPane.getLayout().minimumLayoutSize(tabbedPane);
	}

	private JComponent createGeneralTab() {

        JPanel centerPanel = new JPanel();
        centerPanel.setOpaque(true);
        centerPanel.setUI(new VMOLightPanelUI());

        GridBagConstraints c = new GridBagConstraints();
        GridBagLayout layout = new GridBagLayout();
        centerPanel.setLayout(layout);
        c.fill = GridBagConstraints.HORIZONTAL;
        // pos is the row index passed to each ControllerHelper call and then incremented, so name,
        // target, description and the synchronize button take rows 0 to 3.
        int pos = 0;
        c.insets = new Insets(4, 2, 4, 2);
        c.weighty = 0.0;
        tfName = ControllerHelper.createTextField(centerPanel, pos++, getResourceString("NAME_FIELD"), layout, c, null);
        registerComponentEdition(tfName);
        targetButon = ControllerHelper.createActionButton(centerPanel, pos++, getResourceString("TARGET_FIELD"), layout, c, null);
        targetButon.addActionListener(this);
        // These command strings are what actionPerformed matches to route the two buttons.
        targetButon.setActionCommand("cmd.navigate.outName");
        taDescription = ControllerHelper.createTextArea(centerPanel, pos++, getResourceString("DESCRIPTION"), layout, c,
        		null);
        registerComponentEdition(taDescription);
  
        btnSynchronizeParameters = ControllerHelper.createActionButton(centerPanel, pos++,
        		getResourceString("SYNCH_LINK_PARAMETERS"), layout, c, null);
        btnSynchronizeParameters.addActionListener(this);
        btnSynchronizeParameters.setText(getResourceString("SYNCH_LINK_PARAMETERS"));
        btnSynchronizeParameters.setActionCommand("cmd.synchronize.parameters");
        
        // The separator goes in the last row with weighty 1, so it takes the leftover vertical
        // space and keeps the rows above at the top.
        JSeparator lower = new JSeparator();
        c.weightx = 1;
        c.gridx = 0;
        c.gridwidth = 4;
        c.fill = GridBagConstraints.NONE;
        c.weighty = 1;
        c.gridy = pos++;
        layout.setConstraints(lower, c);
        centerPanel.add(lower);


        return centerPanel;
	 }

	private JPanel createLinksTab() {
		// The links tab is the SubElementsEditor itself; setting this figure as its delegate
		// routes its callbacks to the methods below.
		subElementsEditor = new SubElementsEditor();
		subElementsEditor.setDelegate(this);
		return subElementsEditor;
	}

	@Override
	public void setEditable(boolean b) {
		super.setEditable(b);

		UIUtils.setComponentState(tfName, b);
        UIUtils.setComponentState(taDescription, b);
        btnSynchronizeParameters.setEnabled(b);
        subElementsEditor.setEditable(b);
	}

	@Override
	public void updateField() {
		WorkflowItemSubElements wises = (WorkflowItemSubElements) getEditedObject();
		if (wises != null) {
			tfName.setText(wises.getDisplayName());
            taDescription.setText(wises.getDescription());
            // Target label: no out item shows the end-workflow text with the button disabled; an
            // end item with mode 0 shows end-workflow, any other mode shows the exception text;
            // any other item shows its display name and stays enabled for navigation.
            if (wises.getOutItem()!= null) {
                if (wises.getOutItem() instanceof WorkflowItemEnd) {
                	if (((WorkflowItemEnd)wises.getOutItem()).getEndMode() == 0)
                		targetButon.setText(getResourceString("END_WORKFLOW"));
                	else
                		targetButon.setText(getResourceString("END_WORKFLOW_EXCEPTION"));
                } else
                	targetButon.setText(wises.getOutItem().getDisplayName());
                targetButon.setEnabled(true);
            } else {
            	targetButon.setText(getResourceString("END_WORKFLOW"));
            	targetButon.setEnabled(false);
            }
            
            subElementsEditor.setWorkflowItemSubElements(wises);
            setExceptionBindName(wises.getExceptionBindingName());

		} else {
			// With no edited object, only name, description and links are cleared; the target
			// button and exception binding keep their previous state.
			tfName.setText("");
	        taDescription.setText("");
	        subElementsEditor.setWorkflowItemSubElements(null);
		}
	}

	@Override
	public Object updateObject() {
		// Assumes an edited object is set; it writes name, description, links and exception
		// binding back and returns that same object.
		WorkflowItemSubElements wises = (WorkflowItemSubElements) getEditedObject();
        wises.setDisplayName(tfName.getText());
        wises.setDescription(taDescription.getText());
        subElementsEditor.fillWorkflowItemSubElements(wises);
        wises.setExceptionBindingName(getExceptionBindName());
        return getEditedObject();
	}

	public void actionPerformed(ActionEvent e) {
        String action = e.getActionCommand();
        if (action.equals("cmd.navigate.outName")) {
            WorkflowItemSubElements item = (WorkflowItemSubElements) getEditedObject();
            navigateTo(item.getOutItem());
        } else if (action.equals("cmd.synchronize.parameters")) {
            // Widget edits are written to the model first, so synchronization reads the current
            // link list.
            updateObject();
            synchronizeParameters();
        } else
        	super.actionPerformed( e );
    }

	public Workflow getWorkflow() {
		WorkflowItemSubElements wises = (WorkflowItemSubElements) getEditedObject();
		// Returns null when nothing is being edited, which the delegate methods below pass
		// straight on to WorkflowVariablesHelper.
		if (wises!= null) {
			return wises.getWorkflow();
		}
		return null;
	}
	
	// BindingMapEditorDelegate
	public Collection getBindingVariables(boolean isInput, String type) {
		return WorkflowVariablesHelper.fillBindingVariables(getWorkflow(), null, type, isInput);
	}
	
	/**
	 * Each add or update callback changes the item's workflow first and then refreshes the tables
	 * so they show the new variable.
	 */
	public void doAddAttribute(BindingMapEditor editor, Attribute att) {
		WorkflowVariablesHelper.addAttributeToWorkflow(getWorkflow(), att);
		getEditionCallback().refreshTables();
	}

	public void doAddInputParameter(BindingMapEditor editor, ScriptModuleParameter param) {
		WorkflowVariablesHelper.addInputParameterToWorkflow(getWorkflow(), param);
		getEditionCallback().refreshTables();
	}

	public void doAddOutputParameter(BindingMapEditor editor, ScriptModuleParameter param) {
		WorkflowVariablesHelper.addOutputParameterToWrofklow(getWorkflow(), param);
		getEditionCallback().refreshTables();
	}

	public void doUpdateParameter(BindingMapEditor editor, IParameter param) {
		WorkflowVariablesHelper.updateWorkflowParameter(getWorkflow(), param);
		getEditionCallback().refreshTables();
	}

	public void didModifyBindings(BindingMapEditor editor) {
	   	getEditionCallback().refreshTables();
	}

	public IVSOFactoryClient getFactory(BindingMapEditor editor) {
		// Throws if nothing is being edited, since getWorkflow then returns null.
		return (IVSOFactoryClient)(getWorkflow().getFactory());
	}

	public String getNextVariableName(BindingMapEditor editor, String base) {
		return WorkflowVariablesHelper.getNextVariable(getWorkflow(), base);
	}
	
	/**
	 * Maps a choice index to an interaction code. Index 0 and any unknown index give null, so "no
	 * interaction" is stored as null. For example, index 3 gives "io".
	 */
	public String getInteractionForIndex(int index) {
		switch (index) {
		case 0: return null;
		case 1: return "i";
		case 2: return "o";
		case 3: return "io";
		default: return null;
		}
	}
		
	/**
	 * Inverse of getInteractionForIndex. Null, empty and unknown codes all give 0. For example,
	 * "io" gives 3, and "x" gives 0.
	 */
	public int getIndexForInteraction(String value) {
		int index = 0;
		if (value != null) {
			if (value.equals("")) {
				index = 0;
			} else if (value.equals("i")) {
				index = 1;
			} else if (value.equals("o")) {
				index = 2;
			} else if (value.equals("io")) {
				index = 3;
			}
		}
		return index;
	}

	public boolean selectViewer(String tabName) {
		// Throws on a null name, since equals is called on it.
		if (tabName.equals("general")) {
			tabbedPane.setSelectedIndex(0);
			return true;
		}
		// The in and out bindings are both on the links tab.
		if (tabName.equals("in") || tabName.equals("out") || tabName.equals("links")) {
			tabbedPane.setSelectedIndex(1);
			return true;
		}
		return false;
	}

	/**
	 * Returns an empty string when the selected index is not 0 or 1, as for the exception tab or
	 * -1 when no tab is selected.
	 */
	public String getSelectedViewer() {
		int index = tabbedPane.getSelectedIndex();
		if (index == 0)
			return "general";
		if (index == 1)
			return "links";
		return "";
	}

	public Object chooseWorkflow(SubElementsEditor editor) {
		WorkflowItemSubElements wises = (WorkflowItemSubElements) getEditedObject();
		// Unlike findWorkflow, there is no null check on the root workflow.
		Workflow root = wises.getWorkflow();
		return LinkedCreationPlugin.chooseSubWorkflow((VSOFactoryClient)(root.getFactory()));
	}

	public Workflow findWorkflow(SubElementsEditor editor, WorkflowItemSubElement wise) {
		WorkflowItemSubElements wises = (WorkflowItemSubElements) getEditedObject();
		Workflow root = wises.getWorkflow();
		Workflow result = null;
		// Returns null when there is no root workflow or when the lookup throws; navigateWorkflow
		// treats both the same way.
		if (root!= null) {
			try {
				result = ((VSOFactoryClient)(root.getFactory())).getWorkflowForId(wise.getLinkedWorkflowId());
			} catch(Exception e) {
				result = null;
				e.printStackTrace();
			} 
		}
		return result;
	}

	public String[] getMatchingBindings(int mode, String type) {
		String[] ret = null;
		Collection result = new Vector();
		Vector elements = new Vector();
		// Candidates are the root workflow's attributes followed by its input parameters for
		// MODE_INPUT or its output parameters for any other mode. Entries that are not IParameter
		// are ignored.
		elements.addAll(getRootWorkflow().getAttributes());
		if (mode == MODE_INPUT)
			elements.addAll(getRootWorkflow().getParameters());
		else
			elements.addAll(getRootWorkflow().getOutParameters());
		Iterator iter = elements.iterator();
		while (iter.hasNext()) {
			Object obj = iter.next();
			if (obj instanceof IParameter) {
				String name = ((IParameter)obj).getName();
				String pType = ((IParameter)obj).getType();
				// A name matches when its type is "any" or equals the requested type ignoring
				// case. For example, with type "string", parameters typed "String" and "Any" match
				// but "number" does not.
				if (pType.equalsIgnoreCase("any") || pType.equalsIgnoreCase(type)) {
					result.add(name);
				}
			}
		}
		// The array keeps candidate order, so attributes come before parameters.
		ret = new String[result.size()];
		result.toArray(ret);
		return ret;
	}

	public Workflow getRootWorkflow(SubElementsEditor editor) {
		return getRootWorkflow();
	}

	public void refresh(SubElementsEditor editor) {
	   	getEditionCallback().refreshTables();
	}

	public void refreshParameterReferences() {
		// Widget edits are written to the model first, so the reference refresh sees the current
		// bindings.
		updateObject();
		getEditionCallback().refreshParameterReferences();
	}

	public void navigateWorkflow(SubElementsEditor editor, WorkflowItemSubElement wise) {
		Workflow wf = findWorkflow(editor, wise);
		// Nothing happens when the linked workflow cannot be found.
		if (wf!= null)
			selectLinkedObject(wf);
	}

}
