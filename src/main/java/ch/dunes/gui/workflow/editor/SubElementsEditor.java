/*
 * Swing panel that edits the list of sub-workflow elements (WorkflowItemSubElement) held by one
 * workflow item. The left side has a one-column table of elements, with add/remove toolbar
 * buttons, shortcuts and a context menu. The right side has a navigation link button and tabs for
 * the input bindings, the output bindings and the server connection of the selected element. Data
 * comes in through setWorkflowItemSubElements and goes back through fillWorkflowItemSubElements.
 * Each table selection change runs setInspectedWise, which reloads the right side. The delegate
 * supplies the root workflow, workflow lookup, navigation and refresh, so it must be set before
 * any workflow is added.
 */
package ch.dunes.gui.workflow.editor;

import ch.dunes.gui.ColorHelper;
import ch.dunes.gui.DunesDialog2;
import ch.dunes.gui.HyperTextArea;
import ch.dunes.gui.RolloverButton;
import ch.dunes.gui.SoloLineBorder;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.graphics.VCOColors;
import ch.dunes.gui.graphics.VCOFonts;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.gui.plaf.VMOLightPanelUI;
import ch.dunes.gui.workflow.editor.plugin.WorkflowLinkFigureCreatorHelper;
import ch.dunes.model.Attribute;
import ch.dunes.model.IParameter;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.client.VSOFactoryClient;
import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowItemSubElement;
import ch.dunes.model.workflow.WorkflowItemSubElements;
import ch.dunes.util.Localizator;
import ch.dunes.vso.chooser.WorkowAndRemoteWorkflowChooser;
import ch.dunes.vso.gui.VMASortableTableHeader;
import ch.dunes.vso.plaf.VSOUIUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.EventObject;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.FocusManager;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.MatteBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Listens to its own table's selection model and serves as the BindingMapEditorDelegate for both
 * binding editors, so variables created from a binding editor are added to the root workflow of
 * this editor.
 */
public class SubElementsEditor extends JPanel implements ListSelectionListener, BindingMapEditorDelegate {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Shared by all instances to look up every label, tooltip and dialog string used below.
	 */
	private static Localizator _localizator = new Localizator(SubElementsEditor.class.getClassLoader(), "ch/dunes/gui/workflow/editor/Editor");
	private static ImageIcon _workflowIcon = UIUtils.getIconImage(SubElementsEditor.class, "/ch/dunes/gui/graphics/icons/workflow_vco5.1_small.png");
	private static ImageIcon _remoteWorkflowIcon = UIUtils.getIconImage(SubElementsEditor.class, "/ch/dunes/gui/graphics/icons/remoteWorkflow_16x16.png");
	private static ImageIcon _warningIcon = UIUtils.getIconImage(SubElementsEditor.class, "/ch/dunes/gui/graphics/icons/warning_xtra_small.png");


	/**
	 * Always backed by an ElementsTableModel, and the casts throughout the class rely on that.
	 */
	private JTable elementsTable;
	
	/**
	 * Read by the mouse listener, the selection listener, the cell editor and the table model, so
	 * one flag controls popups, removal and renaming.
	 */
	private boolean editable;
	
	private JButton workflowButton;
	
	private BindingMapEditor inBindingEditor;
	private BindingMapEditor outBindingEditor;
	private ServerConnectionPanel connectionPanel;

	/**
	 * May be null; the lookup helpers then return null, but addNewSubWorkflow dereferences it
	 * directly.
	 */
	private SubElementsEditorDelegate delegate;
	
    private JPopupMenu contextualMenu;
    
	/**
	 * Field initializers, including the two actions, run after super() and before initialize(), so
	 * the actions already exist when the toolbar, menu and key bindings are built.
	 */
	public SubElementsEditor() {
		super(new BorderLayout());
		setUI(new VMOLightPanelUI());
		initialize();
	}
	
	/**
	 * The left pane must be built first because setupKeys and createMenu use elementsTable, and
	 * the right pane creates the binding editors and connection panel that setEditable later
	 * needs.
	 */
	private void initialize() {
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		split.setOpaque(false);
		split.setBorder(null);
		split.setDividerSize(8);
		split.setTopComponent(createLeftPane());
		split.setBottomComponent(createRightPane());
		add(split);
		createMenu();
		setupKeys();
	}
	
	private void setupKeys() {
		
		// Uses the table's focused-component input map, so Ctrl+N and Delete only work while the
		// table has keyboard focus.
		elementsTable.getInputMap().put(KeyStroke.getKeyStroke("control N"),"new-workflow");
		elementsTable.getActionMap().put("new-workflow",action_addWorkflow);

		elementsTable.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0),"delete");
		elementsTable.getActionMap().put("delete",action_removeWorkflow);

	}
	
	/**
	 * Uses the same Action instances as the toolbar buttons, so enabling or disabling an action
	 * updates the menu item and the button together.
	 */
	private void createMenu() {
		
		contextualMenu = UIUtils.getContextualMenu();
		
		JMenuItem m = UIUtils.getMenuItem(action_addWorkflow,null);
		contextualMenu.add(m);
		contextualMenu.add(UIUtils.getMenuSeparator());
		m = UIUtils.getMenuItem(action_removeWorkflow,null);
		contextualMenu.add(m);
		
		
	}
	private Component createLeftPane() {
		// The 42-pixel row height leaves room for the name field above the description area; the
		// scroll pane can shrink to about one row (40 pixels).
		final int size = 42;

		JPanel panel = new JPanel(new BorderLayout());
		panel.setOpaque(false);

		elementsTable = new JTable(new ElementsTableModel());
		elementsTable.setFillsViewportHeight(true);

		elementsTable.getTableHeader().setPreferredSize(VSOUIUtils.TABLE_HEADER_PREFERRED_SIZE);
		elementsTable.getTableHeader().setDefaultRenderer(new VMASortableTableHeader());

		// Two separate ElementsCell instances serve as renderer and editor, so painting never
		// overwrites the component being edited.
		elementsTable.setDefaultRenderer(Object.class,new ElementsCell());
		elementsTable.getColumnModel().getColumn(0).setCellEditor(new ElementsCell());
		elementsTable.setRowHeight(size);
		elementsTable.setOpaque(false);
		elementsTable.setShowGrid(false);
		elementsTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		elementsTable.getSelectionModel().addListSelectionListener(this);
		
        elementsTable.addMouseListener(new MouseAdapter()
        {
        	
            public void mousePressed(MouseEvent evt)
            {
            	// In read-only mode no context menu is shown at all.
            	if (!isEditable())
                    return;
            	
                // isPopupTrigger covers platforms that raise the popup on press, and the
                // right-button test covers the others.
                if (evt.isPopupTrigger() || (evt.getSource().equals(elementsTable) && SwingUtilities.isRightMouseButton(evt)))
                    showContextualMenu(true,evt.getX(),evt.getY());
            }
        });
        
        // Starts disabled until a row is selected; the listener below keeps it in step with the
        // selection.
        action_removeWorkflow.setEnabled(false);
        
        elementsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			
			@Override
			public void valueChanged(ListSelectionEvent e) {
				if (!e.getValueIsAdjusting()) {
					
					// With no selection, removal is always disabled; with a selection it follows
					// the editable flag, so a read-only editor never allows removal.
					if (elementsTable.getSelectedRow() 	==	-1) {
						action_removeWorkflow.setEnabled(false);
					}
					else {
						action_removeWorkflow.setEnabled(editable);
					}
					
				}
				
			}
		});

		JScrollPane scroll = new JScrollPane(this.elementsTable);
		scroll.setMinimumSize(new Dimension(150, size-2));
		scroll.getViewport().setBackground(VCONimbusStyle.PANEL_BACKGROUND);
		panel.add(scroll);
		

		JToolBar toolBar = new JToolBar();
		// Two stacked one-line top borders: a darker gray line with a control-background line
		// under it.
		Border border = new CompoundBorder(new SoloLineBorder(SwingConstants.NORTH, ColorHelper.colorAddingBrightness(UIUtils.dunesGray50, -0.2F)), new SoloLineBorder(SwingConstants.NORTH, UIUtils.dunesControlBackground));
		toolBar.setBorder(border);
		toolBar.setRollover(true);
		toolBar.setFloatable(false);
		toolBar.add(Box.createHorizontalStrut(8));
		
		// The tooltip keeps the action's localized name before the visible text is replaced by "+"
		// beside the workflow icon; the remove button shows only its icon.
		JButton add = new RolloverButton(action_addWorkflow);
		add.setToolTipText(add.getText());
		
		add.setText("+");
		add.setFont(UIUtils.getMiniTextFont());
		add.setIcon(_workflowIcon);
		add.setIconTextGap(0);
		toolBar.add(add);
		
		toolBar.add(Box.createHorizontalStrut(8));
		
		JButton remove = new RolloverButton(action_removeWorkflow);
		remove.setToolTipText(remove.getText());
		remove.setText("");
		toolBar.add(remove);
		panel.add(toolBar, BorderLayout.NORTH);
		return panel;
	}

	
	private Component createRightPane() {
		JPanel panel = new JPanel(new BorderLayout());
		panel.setOpaque(false);

		JPanel topPanel = new JPanel(new BorderLayout());
		topPanel.setOpaque(false);
		topPanel.setBorder(new EmptyBorder(0, 6, 0, 6));
		panel.add(topPanel, BorderLayout.NORTH);
		// Initial text only; setInspectedWise replaces the text, icon and enabled state whenever
		// the selection changes.
		workflowButton = UIUtils.createLinkButton("Click to navigate...", "cmd.workflow.goto", "", this);
		workflowButton.setIcon(_workflowIcon);
		workflowButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				navigateSelectedWorkflow();
				
			}
		});
		topPanel.add(workflowButton, BorderLayout.WEST);


		JTabbedPane tablePanel = new JTabbedPane();
		tablePanel.setTabPlacement(JTabbedPane.TOP);
		tablePanel.setOpaque(false);
		tablePanel.setBorder(new MatteBorder(1, 0, 0, 0, VCOColors.GLOBALBORDER_HIGHLIGHT));
		tablePanel.add(_localizator.getResourceString("IN_BINDINGS"), createInputsTable());
		tablePanel.add(_localizator.getResourceString("OUT_BINDINGS"), createOutputsTable());
		tablePanel.add(_localizator.getResourceString("SERVER_INFO"), createServerInfoTab());
		
		panel.add(tablePanel, BorderLayout.CENTER);

		return panel;
	}
	
	private JComponent createInputsTable() {

		JPanel panel = new JPanel(new BorderLayout());
		panel.setUI(new VMOLightPanelUI());
		panel.setOpaque(true);
		
		// The second argument marks this editor as the input-binding editor; the output editor
		// below passes false. Changing bindings is turned off in both.
		this.inBindingEditor = new BindingMapEditor(this,true);
		inBindingEditor.setAllowBindingsChange(false);
		panel.add(inBindingEditor);
		
		JLabel label = getCommonLabel(_localizator.getResourceString("SUB_ELEMENT_IN"));
		label.setBorder(new EmptyBorder(2,3,4,0));
		label.setFont(VCOFonts.FIELDLABEL);
		label.setForeground(VCOColors.FIELDLABEL);
		panel.add(label,BorderLayout.NORTH);
		return panel;
	}
	
	private JComponent createOutputsTable() {

		JPanel panel = new JPanel(new BorderLayout());
		panel.setUI(new VMOLightPanelUI());
		panel.setOpaque(true);
		
		this.outBindingEditor = new BindingMapEditor(this,false);
		outBindingEditor.setAllowBindingsChange(false);
		panel.add(outBindingEditor);
		
		JLabel label = getCommonLabel(_localizator.getResourceString("SUB_ELEMENT_OUT"));
		label.setBorder(new EmptyBorder(2,3,4,0));
		label.setFont(VCOFonts.FIELDLABEL);
		label.setForeground(VCOColors.FIELDLABEL);
		panel.add(label,BorderLayout.NORTH);
		return panel;
	}

	private JComponent createServerInfoTab() {
		JPanel panel = new JPanel(new BorderLayout());
		panel.setUI(new VMOLightPanelUI());
		panel.setOpaque(true);
		
		this.connectionPanel = new ServerConnectionPanel();
		panel.add(connectionPanel);
		
		return panel;
	}
	
	private JLabel getCommonLabel(String title) {
		JLabel label = new JLabel(title);
		label.setFont(UIUtils.getNormalTextFont());
		label.setForeground(UIUtils.dunesGrayText);
		return label;
		
	}
	

	
    /**
     * When select is true, the row under the click is selected first. A click below the last row
     * does nothing, and the menu only appears once an element is selected.
     */
    private void showContextualMenu(boolean select, int posx, int posy) {
        
        if (select) {
            int row = elementsTable.rowAtPoint(new Point(posx, posy));
            if (row == -1)
                return;
            elementsTable.getSelectionModel().setSelectionInterval(row, row);
        }

        WorkflowItemSubElement wise = getSelectedElement();
        if (wise == null)
            return;
        contextualMenu.show(elementsTable,posx,posy);
    }


    
	/**
	 * The navigation button is the inverse of the editable flag, so navigation is only offered
	 * read-only. The remove action is enabled even with no selection, but
	 * removeSelectedSubWorkflow then does nothing because it finds no selected element.
	 */
	public void setEditable(boolean enable) {
		this.editable = enable;
		workflowButton.setEnabled(!enable);
		action_addWorkflow.setEnabled(enable);
		action_removeWorkflow.setEnabled(enable);
		
		inBindingEditor.setEditable(enable);
		outBindingEditor.setEditable(enable);
		connectionPanel.setEditable(enable);
	}
	
	/**
	 * Always returns true.
	 */
	public boolean isRemoteWorkflowAllowed() {
		
		return true;
	}

	public boolean isEditable() {
		return editable;
	}


	/**
	 * endEdition runs first so pending edits are committed against the old elements before they
	 * are replaced. The item-level bindings are shown, then selecting row 0 fires valueChanged,
	 * which replaces them with the first element's bindings. With an empty list, the item-level
	 * bindings stay visible.
	 */
	public void setWorkflowItemSubElements(WorkflowItemSubElements w) {
		endEdition();
		
		inBindingEditor.setBinding(null);
		outBindingEditor.setBinding(null);
		connectionPanel.setWorkflowItemSubElement(null);

		if (w != null) {
			((ElementsTableModel)elementsTable.getModel()).setElements(w.getWfItemSubElements());
			
			if (w.getInBinding() != null) 
				inBindingEditor.setBinding(w.getInBinding());
			if (w.getOutBinding() != null) 
				outBindingEditor.setBinding(w.getOutBinding());
			
			if (((ElementsTableModel)elementsTable.getModel()).getRowCount()>0) {
				elementsTable.getSelectionModel().setSelectionInterval(0, 0);
			}
		}
		else
			((ElementsTableModel)elementsTable.getModel()).setElements(null);
	}

	/**
	 * Writes back only the element list, as a copy taken from the model. Display names have
	 * already been set on the element objects by setValueAt.
	 */
	public void fillWorkflowItemSubElements(WorkflowItemSubElements w) {
		
		Collection list = ((ElementsTableModel)elementsTable.getModel()).elements();
		w.setWfItemSubElements(list);
	}

	/**
	 * Re-reads the selected element's bindings and recomputes custom types from the root workflow,
	 * without changing the link button or the connection panel.
	 */
	public void refreshBindingViews () {
		WorkflowItemSubElement elem = getSelectedElement();
		if (elem != null) {
			inBindingEditor.setBinding(elem.getInBinding());
			outBindingEditor.setBinding(elem.getOutBinding());
		} else {
			inBindingEditor.setBinding(null);
			outBindingEditor.setBinding(null);
		}
		Collection<String> customTypes = WorkflowVariablesHelper.collectCustomTypes(getRootWorkflow());
		inBindingEditor.setCustomTypes(customTypes);
		outBindingEditor.setCustomTypes(customTypes);
	}
	
	/**
	 * Sets the link button in one of three states. A non-null server URI means remote: the button
	 * is disabled and its tooltip shows the URI. A local workflow found through the delegate gives
	 * the workflow name, enabled only when read-only. Otherwise, including elem == null or no
	 * delegate, the button shows the unknown-workflow warning and is disabled.
	 */
	private void setInspectedWise(WorkflowItemSubElement elem) {
		endEdition();
		Workflow linkedWorkflow = null;
		boolean remote = false;
		
		if (elem != null) {
			inBindingEditor.setBinding(elem.getInBinding());
			outBindingEditor.setBinding(elem.getOutBinding());
			if (elem.getServerUri() == null) {
				// Local workflow
				linkedWorkflow = fetchWorkflow(elem);
			} 
			else remote = true;
		} 
		else {
			inBindingEditor.setBinding(null);
			outBindingEditor.setBinding(null);
		}
		
		
		// Custom types come from the whole root workflow, not from the element, so both editors
		// get the same list.
		Collection<String> customTypes = WorkflowVariablesHelper.collectCustomTypes(getRootWorkflow());
		inBindingEditor.setCustomTypes(customTypes);
		outBindingEditor.setCustomTypes(customTypes);
		
		// Also called with null, which clears the connection panel when nothing is selected.
		connectionPanel.setWorkflowItemSubElement(elem); 
		if (remote) {
			workflowButton.setText(_localizator.getResourceString("REMOTE_WORKFLOW"));
			workflowButton.setToolTipText(_localizator.getResourceString("REMOTE_WORKFLOW_ON")+" "+elem.getServerUri());
			workflowButton.setIcon(_remoteWorkflowIcon);
			workflowButton.setDisabledIcon(null);
			workflowButton.setEnabled(false);
		}
		else if (linkedWorkflow != null) {
			workflowButton.setText(linkedWorkflow.getName());
			workflowButton.setToolTipText(linkedWorkflow.getDescription());
			workflowButton.setIcon(_workflowIcon);
			workflowButton.setDisabledIcon(null);
			workflowButton.setEnabled(!editable);
		}
		else {
			workflowButton.setText(_localizator.getResourceString("UNKNOWN_WORKFLOW"));
			workflowButton.setToolTipText(_localizator.getResourceString("UNABLE_TO_FIND_WORKFLOW"));
			workflowButton.setIcon(_warningIcon);
			workflowButton.setDisabledIcon(_warningIcon);
			workflowButton.setEnabled(false);
		}
			
	}
	


	/**
	 * Commits pending edits in both binding editors, the name cell and the connection panel.
	 * Stopping the cell editor makes the table pass the typed name to
	 * ElementsTableModel.setValueAt.
	 */
	public void endEdition() {
		inBindingEditor.endEdition();
		outBindingEditor.endEdition();
		if (elementsTable.isEditing())
			elementsTable.getCellEditor().stopCellEditing();
		connectionPanel.endEdition();
	}

	/**
	 * Adjusting events are ignored, so a drag selection reloads the right side once. Row -1 maps
	 * to null, which clears the panels.
	 */
	public void valueChanged(ListSelectionEvent e) {
		if (!e.getValueIsAdjusting()) {
			int sel = elementsTable.getSelectedRow();
			WorkflowItemSubElement selection = null;
			if (sel != -1)
				selection = ((ElementsTableModel)elementsTable.getModel()).getElement(sel);
			setInspectedWise(selection);
		}
		
	}
	

	/**
	 * After a sub-workflow is added, the delegate is told to refresh parameter references; it is
	 * also told when the chooser was cancelled and nothing was added.
	 */
	protected Action action_addWorkflow = new AbstractAction(_localizator.getResourceString("ADD_SUB_WORKFLOW"),UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/icons/workflow_vco5.1_small.png")) {
		

		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			addNewSubWorkflow();
			if (delegate != null)
    			delegate.refreshParameterReferences();
		}	
	};


	/**
	 * The delegate refresh runs even when the user cancels the confirmation dialog.
	 */
	protected Action action_removeWorkflow = new AbstractAction(_localizator.getResourceString("REMOVE_SUB_WORKFLOW"),UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/delete.png")) {
		
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			removeSelectedSubWorkflow();			
			if (delegate != null)
    			delegate.refreshParameterReferences();			
		}	
	};
	
	

	
	/**
	 * Shows the workflow chooser over the focused window and uses only the first returned item,
	 * cast to Workflow. A local pick loads the workflow's content and links the new element to the
	 * root workflow. A remote pick stores the server URI and the credentials from the chooser's
	 * user token. Both derive the in-binding from the root and picked workflows, and the
	 * out-binding from the picked workflow alone.
	 */
	private void addNewSubWorkflow() {
		Object returnedWorkflow = null;

		Window win = FocusManager.getCurrentManager().getFocusedWindow();

		VSOFactoryClient vsoFactoryClient = (VSOFactoryClient)delegate.getRootWorkflow(this).getFactory();
		
		WorkowAndRemoteWorkflowChooser chooser = new WorkowAndRemoteWorkflowChooser(vsoFactoryClient,false);
		
		chooser.setUserToken(vsoFactoryClient.getUserToken());
		
		Collection result = chooser.show(win);
		if ((result != null) && (result.size() > 0)) {
			returnedWorkflow = result.iterator().next();
		}
		Workflow workflow = (Workflow) returnedWorkflow;

		WorkflowItemSubElement newElement = null;
		
		if (chooser.isLocal()) {
			if (workflow != null) {
				workflow.loadContent();

				newElement = new WorkflowItemSubElement();
				
				newElement.setDisplayName(workflow.getName());
				newElement.setInBinding(WorkflowLinkFigureCreatorHelper.manageInBinding(getRootWorkflow(), workflow));
				newElement.setOutBinding(WorkflowLinkFigureCreatorHelper.manageOutBinding(null, workflow));
				newElement.setLinkedWorkflowId(workflow.getId());
				newElement.setDescription(workflow.getDescription());
				newElement.setWorkflow(getRootWorkflow());
			}
		}
		else {
			if (workflow != null) {
				newElement = new WorkflowItemSubElement();
					
				newElement.setLinkedWorkflowId(workflow.getId());
				newElement.setDisplayName(workflow.getName());
				newElement.setDescription(workflow.getDescription());
					

				newElement.setServerUri(chooser.getRemoteServerUri());
				newElement.setRunningUserName(chooser.getUserToken().getUserName());
				// The token's password is converted from its char array into a String for storage
				// on the element.
				newElement.setRunningPassword(new String(chooser.getUserToken().getPassword()));
					
				newElement.setInBinding(WorkflowLinkFigureCreatorHelper.manageInBinding(getRootWorkflow(), workflow));
				newElement.setOutBinding(WorkflowLinkFigureCreatorHelper.manageOutBinding(null,workflow));

			}
		}
		
		// A cancelled or empty choice leaves newElement null and the table unchanged.
		if (newElement != null) {
			((ElementsTableModel)elementsTable.getModel()).addElement(newElement);
			selectLastRow();
		}
	}
	
	/**
	 * changeSelection selects and scrolls to the new last row; with 3 rows it selects row 2, which
	 * fires valueChanged and inspects the new element.
	 */
	private void selectLastRow() {
		int rows = ((ElementsTableModel)elementsTable.getModel()).getRowCount();
		if (rows > 0)
			elementsTable.changeSelection(rows -1, 0, false, false);
	}
	
	/**
	 * The dialog returns -1 for Cancel and 1 for Remove, so only a non-cancel answer removes the
	 * element. Row 0 is then selected if any rows remain.
	 */
	protected void removeSelectedSubWorkflow() {
		WorkflowItemSubElement sel = getSelectedElement();
		if (sel != null) {
			String title 	= _localizator.getResourceString("REMOVE_ITEM_TITLE");
			String header 	= _localizator.getResourceString("REMOVE_ITEM_HEADER");
			String text 	= _localizator.getResourceString("REMOVE_ITEM_TEXT");
			String actions[]= {_localizator.getResourceString("CANCEL"), _localizator.getResourceString("REMOVE_SUB_WORKFLOW")};
			int options[] 	= {-1,1};
			int ret = DunesDialog2.runQuestionDialog(UIUtils.getParentWindow(elementsTable), title, header, text, actions, options);
			
			if (ret != -1) {
				((ElementsTableModel)elementsTable.getModel()).removeElement(sel);

				if (((ElementsTableModel)elementsTable.getModel()).getRowCount()>0) {
					elementsTable.getSelectionModel().setSelectionInterval(0, 0);
				}
			}
		}
	}
		
	/**
	 * Returns null without a delegate, which setInspectedWise shows as an unknown workflow.
	 */
	private Workflow fetchWorkflow(WorkflowItemSubElement wise) {
		Workflow resultWorkflow = null;
		
		if (delegate != null)
			resultWorkflow = delegate.findWorkflow(this,wise);
		return resultWorkflow;
	}
	
	
	/**
	 * Returns null when no delegate is set; callers such as isElementNameValid handle that case.
	 */
	private Workflow getRootWorkflow() {
		Workflow resultWorkflow = null;
		
		if (delegate != null)
			resultWorkflow = delegate.getRootWorkflow(this);
		return resultWorkflow;
	}
	
	/**
	 * A single panel is reconfigured and returned for every cell it paints or edits. It keeps its
	 * own CellEditorListener list because it implements TableCellEditor directly rather than
	 * extending a Swing base editor.
	 */
	private class ElementsCell extends JPanel implements TableCellEditor, TableCellRenderer {

		protected EventListenerList listenerList = new EventListenerList();
		
		/**
		 * Records the element being edited, but only the typed text is returned; the model applies
		 * it to the element.
		 */
		protected WorkflowItemSubElement editedWise;
		
		protected JTextField tfName;
		protected JLabel iconLabel;
		protected HyperTextArea descArea;
		
		protected ElementsCell() {
			super(new BorderLayout());
			setOpaque(true);
			iconLabel = new JLabel(_workflowIcon);
			iconLabel.setBorder(new EmptyBorder(0,0,0,2));
			tfName = new JTextField("");
			tfName.setBorder(new LineBorder(UIUtils.dunesGrayBorder));
			descArea 	= new HyperTextArea();
			descArea.setOpaque(false);
			descArea.setBorder(new EmptyBorder(2,18,2,2));
			
			JPanel topPanel = new JPanel(new BorderLayout());
			topPanel.setOpaque(false);
			topPanel.add(iconLabel,BorderLayout.WEST);
			topPanel.add(Box.createVerticalStrut(2),BorderLayout.NORTH);
			topPanel.add(tfName);
			add(topPanel,BorderLayout.NORTH);
			add(descArea);

			setBorder(new EmptyBorder(2,2,2,2));
			
		}
		

		/**
		 * called by the table when the edition is canceled
		 */
		public void cancelCellEditing() {
			fireEditingCanceled(new ChangeEvent(this));
	}

		public boolean stopCellEditing() {
			fireEditingStopped(new ChangeEvent(this));
			return true;
		}

		/**
		 * Notifies all Listeners that the editor has stopped  
		 */		
		protected void fireEditingStopped(ChangeEvent e)
		{
			// Guaranteed to return a non-null array
			Object[] listeners = listenerList.getListenerList();
			// Process the listeners last to first, notifying
			// those that are interested in this event    
			for (int i = listeners.length-2; i>=0; i-=2) {
				// EventListenerList stores alternating class/listener pairs, hence the step of 2
				// and reading the listener at i+1.
				if (listeners[i]==CellEditorListener.class)
				{			
					((CellEditorListener)listeners[i+1]).editingStopped(e);
				}			
			}
		}
		
		/**
		 * Notifies all Listeners that the editor has been canceled  
		 */
		protected void fireEditingCanceled(ChangeEvent e)
		{
			// Guaranteed to return a non-null array
			Object[] listeners = listenerList.getListenerList();
			// Process the listeners last to first, notifying
			// those that are interested in this event    
			for (int i = listeners.length-2; i>=0; i-=2) {
				if (listeners[i]==CellEditorListener.class)
				{			
					((CellEditorListener)listeners[i+1]).editingCanceled(e);
				}			
			}		
		}
		
		/**
		 * The table passes this text to setValueAt, which becomes the element's display name.
		 */
		public Object getCellEditorValue() {
			String result = tfName.getText();
			return result;
		}

		/**
		 * Editing starts only on a mouse double-click while the table has focus and the editor is
		 * editable. Key events and programmatic edits with a null event never start editing.
		 */
		public boolean isCellEditable(EventObject anEvent) {
			if (!isEditable())
				return false;
			
			if (anEvent instanceof MouseEvent) {
				JTable table = (JTable)anEvent.getSource();
				if (table.hasFocus() && ((MouseEvent)anEvent).getClickCount() > 1)
					return true;
			}
			return false;
		}

		public boolean shouldSelectCell(EventObject anEvent) {
			return true;
		}

		public void addCellEditorListener(CellEditorListener listener) {
			// Add the listener to the list
			listenerList.add(CellEditorListener.class, listener);			
		}

		public void removeCellEditorListener(CellEditorListener listener) {
			// Remove the listener from the list
			listenerList.remove(CellEditorListener.class, listener);			
		}
		
		/**
		 * Selected rows get the blue selection background. In editable mode the name field looks
		 * like a bordered white text field; read-only it has no border or background and reads as
		 * a label.
		 */
		private void setupCell(JTable table, boolean isSelected, boolean hasFocus) {

			if (isSelected) {
				setBackground(UIUtils.dunesBlueSelection);
			} else {
				setBackground(UIUtils.dunesControlBackground);
			}
			
			descArea.setBorder(new EmptyBorder(2,18,2,2));
			iconLabel.setBorder(new EmptyBorder(2,2,2,4));
			if (isEditable()) {
				tfName.setBorder(new CompoundBorder(new LineBorder(UIUtils.dunesGrayBorder),new EmptyBorder(0,2,0,2)));
				tfName.setOpaque(true);
				tfName.setBackground(Color.white);
			} else {
				tfName.setBorder(new EmptyBorder(1,3,1,3));
				tfName.setOpaque(false);
			}
			tfName.setFont(VCOFonts.TABLECELL);
			descArea.setOpaque(false);
					}

		
		/**
		 * The value is always a WorkflowItemSubElement, because getValueAt returns the element
		 * itself for the only column. A description is shown in bold HTML; without one, an italic
		 * placeholder is shown and the tooltip is cleared.
		 */
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			setupCell(table, isSelected, hasFocus);
			WorkflowItemSubElement item = (WorkflowItemSubElement) value;
			if (item.isRemote())
				iconLabel.setIcon(_remoteWorkflowIcon);
			else
				iconLabel.setIcon(_workflowIcon);
			tfName.setFont(VCOFonts.TABLECELL);
			tfName.setText(item.getDisplayName());
			if (item.getDescription() != null) {
				descArea.setText("<b>"+item.getDescription()+"</b>");
				setToolTipText(item.getDescription());
			}
			else {
				descArea.setText("<i>no description</i>");
				setToolTipText(null);
			}
			tfName.setEditable(false);

			return this;
		}

		/**
		 * Fills the same fields as the renderer, but leaves the name field editable and opaque so
		 * the user can type into it.
		 */
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			setupCell(table, isSelected, true);

			editedWise = (WorkflowItemSubElement) value;
			tfName.setText(editedWise.getDisplayName());
			if (editedWise.getDescription() != null) {
				descArea.setText("<b>"+editedWise.getDescription()+"</b>");
				setToolTipText(editedWise.getDescription());
			}
			else {
				descArea.setText("<i>no description</i>");
				setToolTipText(null);
			}

			tfName.setEditable(true);
			tfName.setOpaque(true);
			return this;
		}

	}

	/**
	 * Keeps its own list of elements and overrides the column count, row count and value methods,
	 * so rows come from subElements rather than DefaultTableModel's own row storage.
	 */
	private class ElementsTableModel extends DefaultTableModel
	{

	
		private List  subElements =  new Vector();
		
		public int getColumnCount() {
			return 1;
		}

		/**
		 * Returns a copy, so callers cannot change the model's list without going through its
		 * methods and events.
		 */
		public Collection elements() {
			return new Vector(subElements);
		}
		
		/**
		 * Replaces the contents in place; null gives an empty table. One data-changed event
		 * redraws all rows.
		 */
		public void setElements(Collection elements) {
			subElements.clear();
			if (elements != null)
				subElements.addAll(elements);
			fireTableDataChanged();
		}

		/**
		 * The index is taken before removal so the deletion event can name the row. An element not
		 * in the list (index -1) fires no event.
		 */
		public void removeElement(WorkflowItemSubElement elm) {
			int i = subElements.indexOf(elm);
			subElements.remove(elm);
			if (i != -1)
				fireTableRowsDeleted(i,i);
		}
		
		public void removeRow(int row) {
			super.removeRow(row);
		}
		
		/**
		 * The new row index is the old size, so with 2 elements the new one is inserted and
		 * announced as row 2.
		 */
		public void addElement(WorkflowItemSubElement elm) {
			int pos = subElements.size();
			subElements.add(elm);
			fireTableRowsInserted(pos,pos);
		}

		public String getColumnName(int column)
		{
			if (column ==  0) {
				return _localizator.getResourceString("WORKFLOWS");
			}
			return "";
		}

		/**
		 * The outer-instance test always passes, so this always indexes the list; an out-of-range
		 * row throws.
		 */
		protected WorkflowItemSubElement getElement(int row) {
			if (SubElementsEditor.this != null)
				return (WorkflowItemSubElement) subElements.get(row);
			return null;
		}

		public int getRowCount() 
		{
			if ((SubElementsEditor.this == null) || (subElements == null))
				return 0;
			else 
				return subElements.size();
		}
		
		public Object getValueAt(int row, int column)
		{
			if (subElements != null) {
				switch (column) {
				case 0:	
					return getElement(row);
				}
			}
			return "";
		}

		/**
		 * Only column 0 exists. A null value is ignored; otherwise the editor's text becomes the
		 * display name.
		 */
		public void setValueAt(Object aValue, int row, int column)
		{
			if (subElements != null) {
				switch (column) {
				case 0:	
					if (aValue != null)
						getElement(row).setDisplayName(aValue.toString());
					break;
				}
			}
		}


		/**
		 * Follows the editable flag; ElementsCell.isCellEditable further limits editing to a
		 * double-click.
		 */
		public boolean isCellEditable(int row, int column)
		{
			if (!isEditable())
				return false;
			return true;
		}


	}
	
	public Workflow getWorkflow() {
		return getRootWorkflow();
	}

	/**
	 * Without a delegate the change is still made but nothing is refreshed.
	 */
	protected void askDelegateToRefresh() {
		if (this.delegate != null)
			delegate.refresh(this);
	}

	@Override
	public void didModifyBindings(BindingMapEditor editor) {
		
		// Notify delegate to refresh data
		askDelegateToRefresh();
		
	}

	/**
	 * Needs both a delegate and a selected element; otherwise the link button does nothing.
	 */
	private void navigateSelectedWorkflow() {
		if (delegate != null) {
			if (getSelectedElement() != null)
				delegate.navigateWorkflow(this,getSelectedElement());
		}
	}

	public WorkflowItemSubElement getSelectedElement() {
		int row = elementsTable.getSelectedRow();
		if (row != -1)
			return ((ElementsTableModel)elementsTable.getModel()).getElement(row);
		
		return null;
	}

	public SubElementsEditorDelegate getDelegate() {
		return delegate;
	}

	public void setDelegate(SubElementsEditorDelegate delegate) {
		this.delegate = delegate;
	}

	/**
	 * Attributes requested from a binding editor are added to the root workflow, then the delegate
	 * refreshes its views.
	 */
	@Override
	public void doAddAttribute(BindingMapEditor editor, Attribute att) {
		WorkflowVariablesHelper.addAttributeToWorkflow(getWorkflow(), att);		
		askDelegateToRefresh();
		
	}

	@Override
	public void doAddInputParameter(BindingMapEditor editor, ScriptModuleParameter param) {
		WorkflowVariablesHelper.addInputParameterToWorkflow(getWorkflow(), param);
		askDelegateToRefresh();
	}

	@Override
	public void doAddOutputParameter(BindingMapEditor editor, ScriptModuleParameter param) {
		WorkflowVariablesHelper.addOutputParameterToWrofklow(getWorkflow(), param);
		askDelegateToRefresh();
	}

	@Override
	public void doUpdateParameter(BindingMapEditor editor, IParameter param) {
		WorkflowVariablesHelper.updateWorkflowParameter(getWorkflow(), param);
		askDelegateToRefresh();
	}

	/**
	 * Requires a root workflow; there is no null check before getFactory.
	 */
	@Override
	public IVSOFactoryClient getFactory(BindingMapEditor editor) {
		
		return (IVSOFactoryClient) getWorkflow().getFactory();
	}

	@Override
	public String getNextVariableName(BindingMapEditor editor, String base) {
		return WorkflowVariablesHelper.getNextVariable(getWorkflow(), base);
	}

	/**
	 * Variables come from the root workflow for the given type and direction, with null for the
	 * second helper argument.
	 */
	@Override
	public Collection getBindingVariables(boolean isInput, String type) {
		return WorkflowVariablesHelper.fillBindingVariables(getWorkflow(), null, type, isInput);
	}

	/**
	 * Returns the root workflow's result from checkDuplicateParameterName. With no root workflow
	 * every name is accepted.
	 */
	@Override
	public boolean isElementNameValid(BindingMapEditor editor, String name) {
		if (getRootWorkflow() != null)
			return getRootWorkflow().checkDuplicateParameterName(null, name);
		return true;
	}



	
}
