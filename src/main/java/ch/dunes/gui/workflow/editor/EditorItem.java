/*
 * Abstract Swing panel that edits the workflow item or note behind a schema figure, with
 * subclasses supplying the fields through updateField and updateObject. Edits flow from registered
 * components (focus loss, checkbox toggles) into saveObject, which ends the edit, writes the
 * fields back with updateObject and asks the edition callback to redraw the figure. The edited
 * figure, the edition callback and the editable flag are the shared state, and saving happens only
 * when all three allow it. An optional exception-binding link button is created once and then
 * shows either a matching string binding name or "Not set". UI text comes from a Localizator built
 * from the name given by getLocalizatorName.
 */
package ch.dunes.gui.workflow.editor;

import ch.dunes.gui.ControllerHelper;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.gui.workflow.validate.QuickFixAction;
import ch.dunes.gui.workflow.validate.actions.BindExceptionAction;
import ch.dunes.model.Attribute;
import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowItem;
import ch.dunes.util.Localizator;

import com.vmware.o11n.workflow.schemadesigner.figures.Figure;
import com.vmware.o11n.workflow.schemadesigner.figures.WorkflowItemFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.WorkflowNoteFigure;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.border.EmptyBorder;

abstract public class EditorItem extends JPanel implements ActionListener {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Set through setEditionCallback. navigateTo, selectLinkedObject, modifyParameter,
	 * modifyAttribute and reloadPresentationReferenceView call it without a null check, so it must
	 * be set before any of them run; saveObject and refreshFigure skip the call when it is null.
	 */
	private IWorkflowItemEditorTool editionCallback;
	private Figure editedFigure;
	private boolean editable;
	private JPopupMenu popupMenu;
	private Localizator localizator;
	private JButton buttonThrowOutBinding;
	/**
	 * Fixed by the first getExceptionBindingButton call; later calls with another flag return the
	 * same button and keep this value.
	 */
	private boolean exceptionIsInput;
	
	public abstract void updateField();
	/**
	 * Called by saveObject and updaterListener; the returned value is ignored in this class.
	 */
	protected abstract Object updateObject();
	
	protected Collection<String> collectCustomTypes() {
		return WorkflowVariablesHelper.collectCustomTypes(getRootWorkflow());
	}

	protected boolean isNodeEnable() {
		return true;
	}
	
	/**
	 * Writes the fields back directly, without the editable check or the figure refresh that
	 * saveObject adds.
	 */
	protected ActionListener updaterListener = 
		new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateObject();
			}
	};
	
	public EditorItem() {
		super(new BorderLayout());
		
		// getLocalizatorName and initizlize are overridable calls made from the constructor, so
		// overrides run before the subclass's own fields are initialized and must not depend on
		// them.
		localizator = new Localizator(getClass().getClassLoader(), getLocalizatorName());
		initizlize();
	}
	
	protected void initizlize() {
		setOpaque(false);
		// addMenuItem and addMenuSeparation add to this menu, so an override of initizlize must
		// still call this version.
		popupMenu = UIUtils.getContextualMenu();
	}

	protected String getExceptionLinkTitle() {
		return getResourceString("EXCEPTION_BINDING_OUT_NAME");
	}
	
	protected String getExceptionLinkDescription() {
		return getResourceString("EXCEPTION_BINDING_OUT_DESCRIPTION");
	}
	
	private JPanel exceptionPane;
	/**
	 * Row 0 holds the title label and the link button through ControllerHelper; row 1 is an empty
	 * transparent panel with weighty 1 spanning four columns, which takes the remaining height and
	 * keeps row 0 at the top. Each call builds a new pane around the one shared button, created
	 * for output bindings (false) if it does not exist yet.
	 */
	protected JComponent createExceptionTab() {
		exceptionPane = new JPanel();
		exceptionPane.setBackground(VCONimbusStyle.PANEL_BACKGROUND);
		GridBagLayout layout = new GridBagLayout();
		exceptionPane.setLayout(layout);
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(4, 2, 4, 2);
		c.weighty = 0.0;
		
		JButton exceptionButton = getExceptionBindingButton(false);
		exceptionButton.setBorder(new EmptyBorder(2, 0, 0, 0));
		JPanel panel = new JPanel(new BorderLayout());
		panel.setOpaque(false);
		panel.add(exceptionButton, BorderLayout.WEST);
		int pos = 0;
		ControllerHelper.placeSpecialComponent(
				exceptionPane, 
				pos++, 
				getExceptionLinkTitle(),
				layout, 
				c, 
				panel);
		
		c.weightx = 1.0;
		c.gridx = 0;
		c.gridwidth = 4;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weighty = 1.0;
		c.gridy = pos++;
		JPanel pnl = new JPanel();
		pnl.setOpaque(false);
		exceptionPane.add(pnl, c);
		
		return exceptionPane;
	}
	
	protected IWorkflowItemEditorTool getEditionCallback() {
		return editionCallback;
	}
	
	protected String getLocalizatorName() {
		return "ch/dunes/gui/workflow/editor/Editor";
	}

	public String getResourceString(String key) {
		return localizator.getResourceString(key);
	}
	
	public JComponent getEditedComponent(){
		return this;
	}
	
	public boolean isTreeCellEditable() {
		return false;
	}

	public void setEditedFigure(Figure figure) {
		editedFigure = figure;
	}

	public Figure getEditedFigure() {
		return editedFigure;
	}
	
	/**
	 * Returns the WorkflowItem for item figures, the note for note figures, and null for any other
	 * figure or when no figure is set.
	 */
	public Object getEditedObject() {
		if(editedFigure instanceof WorkflowItemFigure)
			return ((WorkflowItemFigure)editedFigure).getWorkflowItem();
		else if(editedFigure instanceof WorkflowNoteFigure)
			return ((WorkflowNoteFigure)editedFigure).getWorkflowNote();

		return null;
	}
	/**
	 * Null for notes, for other figure types and when no figure is set.
	 */
	protected Workflow getRootWorkflow() {
		if(editedFigure instanceof WorkflowItemFigure)
			return ((WorkflowItemFigure)editedFigure).getWorkflowItem().getWorkflow();

		return null;
	}

	public boolean isEditable() {
		return editable;
	}

	/**
	 * Only a button that already exists is switched here; one created later is not given this
	 * state by this method.
	 */
	public void setEditable(boolean value) {
		editable = value;
		if (buttonThrowOutBinding != null)
			UIUtils.setComponentState(buttonThrowOutBinding, value);
	}
	
	protected JMenuItem addMenuItem(String title, String cmd, Icon icon) {
		JMenuItem menuItem = UIUtils.getMenuItem(title, icon);
		menuItem.setActionCommand(cmd);
		// The panel itself receives the menu commands, so actionPerformed sees each item's command
		// string.
		menuItem.addActionListener(this);
		popupMenu.add(menuItem);
		return menuItem;
	}
	
	protected void addMenuSeparation() {
		popupMenu.add(UIUtils.getMenuSeparator());
	}
	
	public JPopupMenu getPopupMenu() {
		return popupMenu;
	}

	/**
	 * Only "cmd.delete" is handled here; any other command is ignored.
	 */
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		if (cmd.equals("cmd.delete")) {
			removeSelf();
			return;
		}
		
	}

	protected void registerComponentEdition(JComponent c)
	{
		// Every registered component saves when it loses focus.
		c.addFocusListener(new FocusAdapter(){
			public void focusLost(FocusEvent e){
				saveObject();
			}
		});
		
		// Checkboxes also save on every toggle, so a change is stored without waiting for focus to
		// move.
		if (c instanceof JCheckBox )
			((JCheckBox)c).addActionListener(getUpdateActionListener());
		else if (c instanceof JComboBox ) {
			// combo boxes get no extra listener
			}
	}
	
	private ActionListener getUpdateActionListener()
	{
		return new ActionListener(){
			public void actionPerformed(ActionEvent e){
				saveObject();
			}
		};
	}
	public void saveObject()
	{
		// endEdition runs on every save, even when the panel is not editable or nothing will be
		// written.
		endEdition();
		
		if(editable && editedFigure != null && editionCallback != null) {
			updateObject();
			editionCallback.refreshFigure(editedFigure);
		}
	}
	
	protected void refreshFigure() {
		if(editable && editedFigure != null && editionCallback != null) {
			editionCallback.refreshFigure(editedFigure);
		}
	}
	/**
	 * No-op here, so the delete menu command has no effect unless a subclass overrides this.
	 */
	protected void removeSelf() {
	}

	public void setEditionCallback(IWorkflowItemEditorTool callback) {
		editionCallback = callback;
	}
	
	public void navigateTo(WorkflowItem wi) {
		editionCallback.navigateTo(wi);
	}
	
	public void selectLinkedObject(Object obj){
		editionCallback.askDelegateToSelectObject(obj);
	}
	
	public void modifyParameter(ScriptModuleParameter newValue, ScriptModuleParameter oldValue) {
		editionCallback.didModifyParameter(newValue, oldValue);
	}
	
	public void modifyAttribute(Attribute newValue, Attribute oldValue) {
		editionCallback.didModifyAttribute(newValue, oldValue);
	}

	
	public void endEdition() { }
	public abstract boolean selectViewer(String viewerName);
	public abstract String getSelectedViewer();
	
	public void fillPopupMenu(JPopupMenu menu) { }
	protected void reloadPresentationReferenceView() {
		editionCallback.refreshParameterReferences();
	}
	
	/**
	 * An empty name is rejected, while null skips that check and goes on to the duplicate check.
	 * With no root workflow (a note, for example), any non-empty name is accepted.
	 */
	public boolean isElementNameValid(BindingMapEditor editor, String name) {
		if (name != null && name.length() == 0)
			return false;
		if (getRootWorkflow() != null)
			return(getRootWorkflow().checkDuplicateParameterName(null, name));
		
		return true;
	}

	/**
	 * Runs BindExceptionAction on the edited item. Returns false when the edited object is not a
	 * WorkflowItem, when the action reports EXECUTION_RESULT_NOTHING, or when it throws (the stack
	 * trace is printed); returns true otherwise.
	 */
	protected boolean bindExceptionName(ActionEvent e, boolean isInput) {
		Object ed = getEditedObject();
		if (ed instanceof WorkflowItem) {
			try {
				WorkflowItem wi = (WorkflowItem)ed;
				BindExceptionAction action = new BindExceptionAction(editionCallback, (WorkflowItem)ed, isInput);
				int ret = action.execute(e);
				if (ret == QuickFixAction.EXECUTION_RESULT_NOTHING) {
					return false;
				}
				return true;

			} catch (Exception e1) {
				e1.printStackTrace();
				return false;
			}
			
		}
		return false;
	}
	
	/**
	 * Collects the workflow's binding variables of type "string" for the given direction and
	 * matches by exact name. A null value or an edited object that is not an item gives false.
	 */
	protected boolean isBindingExists(String val, boolean isInput) {
		Object ed = getEditedObject();
		if (ed instanceof WorkflowItem && val != null) {
			WorkflowItem wi = (WorkflowItem)ed;
			Collection<BindingVariable> attribs = WorkflowVariablesHelper.fillBindingVariables(wi.getWorkflow(), null, "string", isInput);
			if (attribs != null && attribs.size() > 0) {
				Iterator iter = attribs.iterator();
				while (iter.hasNext()) {
					BindingVariable att = (BindingVariable)iter.next();
					if (att.getName().equals(val))
						return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Shows the name only if it matches an existing string binding in the direction fixed when the
	 * button was created, and "Not set" otherwise. The button must already exist.
	 */
	protected void setExceptionBindName(String value) {
		String bind = value;
		if (!isBindingExists(bind, exceptionIsInput))
			bind = null;
		buttonThrowOutBinding.setText((bind != null) ? bind : "Not set" );
	}
	
	protected String getExceptionBindName() {
		// Maps the "Not set" placeholder text back to null.
		if (buttonThrowOutBinding.getText().equals("Not set") ) {
			return null;
		}
		return buttonThrowOutBinding.getText();
	}
		
    protected JButton getExceptionBindingButton(boolean isInput) {
    	// Created lazily and only once. A click runs bindExceptionName and, on success, reloads
    	// the item's exception binding name into the button; the cast is sound because a true
    	// result only comes when the edited object is a WorkflowItem.
    	if (buttonThrowOutBinding == null) {
    		exceptionIsInput = isInput;
    		buttonThrowOutBinding = UIUtils.createLinkButton(
    				null,
    				null,
    				null,
    				new AbstractAction("") {
    					private static final long serialVersionUID = 1L;
    					public void actionPerformed(ActionEvent e) {
    						if (bindExceptionName(e, exceptionIsInput))
    							setExceptionBindName(((WorkflowItem)getEditedObject()).getExceptionBindingName());
    					}
    				}
    		);
    	}
    	return buttonThrowOutBinding;
    }

}
