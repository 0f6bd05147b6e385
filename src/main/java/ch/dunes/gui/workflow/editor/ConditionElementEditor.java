/*
 * A Swing panel for editing one condition element of a workflow item: a type label, a link button
 * naming the bound variable, a comparator combo and a value editor in the center.
 * setCurrentElement loads an element through updateFields, which refills the combo, selects the
 * stored comparator and places a value editor chosen from the element type and the selected
 * comparator. getCurrentElement and endEdition write the widgets back into the element. The
 * variable button opens the panel's own BindingMapEditor, which uses this panel as its delegate;
 * new attributes and parameters are added to the item's workflow and then reported to the
 * ConditionElementEditorDelegate.
 */
package ch.dunes.gui.workflow.editor;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.editor.DunesObjectEditor;
import ch.dunes.gui.editor.Editor;
import ch.dunes.gui.editor.EmptyEditor;
import ch.dunes.gui.editor.SDKEnumerationEditor;
import ch.dunes.gui.graphics.VCOFonts;
import ch.dunes.gui.plaf.VCOComboBoxEditor;
import ch.dunes.model.Attribute;
import ch.dunes.model.IParameter;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.configuration.ConfigurationElement;
import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.model.sdk.FinderAttribute;
import ch.dunes.model.type.TypeConverter;
import ch.dunes.model.type.TypeQualifierValue;
import ch.dunes.model.workflow.BindingElement;
import ch.dunes.model.workflow.ConditionElement;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowItem;
import ch.dunes.util.Localizator;
import ch.dunes.vso.attributes.editor.AttributesCellDelegate;
import ch.dunes.vso.attributes.editor.AttributesCellEditor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

/**
 * A comparison element editor.
 */
public class ConditionElementEditor extends JPanel implements ActionListener, BindingMapEditorDelegate, AttributesCellDelegate {

	private static final long serialVersionUID = 1L;
	/**
	 * Resolves the "NOT_SET" text through BindingMapEditor's class loader and the shared "Editor"
	 * bundle.
	 */
	private static Localizator _localizator;
	static {
		_localizator = new Localizator(
				BindingMapEditor.class.getClassLoader(),
				"ch/dunes/gui/workflow/editor/Editor");
	}
	/**
	 * Element being edited; when null the button shows the not-set text, the combo is empty and no
	 * value editor is placed.
	 */
	private ConditionElement currentElement;
	private WorkflowItem currentItem;
	/**
	 * Variable name shown on the button; it reaches the element only in updateConditionElement, so
	 * changes stay local until then.
	 */
	private String exportName;
	private JButton variableButton;
	private JLabel variableTypeLabel;
	private JComboBox comparatorComboBox;
	/**
	 * Supplies value editors by type name; this panel is its cell delegate.
	 */
	private AttributesCellEditor editor;
	/**
	 * Value editor currently placed; replaced on every placeEditor call and null when there is no
	 * element or no type.
	 */
	private Editor componentEditor;
	private JPanel comparisonPanel;
	private ConditionElementEditorDelegate delegate;
	private BindingMapEditor bindingMapEditor;
	/**
	 * One instance per panel, reused for every Task element; its selected state text is stored as
	 * the comparison.
	 */
	private StateComparisonEditor taskStateEditor = new StateComparisonEditor(new String[] { "Running", "Completed", "Failed", "Canceled" });
	/**
	 * Kept so that placeEditor can apply the current state to each newly chosen value editor.
	 */
	private boolean editable = true;
	private boolean isRemovable = true;
	private JPanel leftPanel;

	
	public ConditionElementEditor() {
		super(new BorderLayout());
		initialize();
	}
		
	private void initialize() {
		/* link button that shows the variable name */
		variableButton = UIUtils.createLinkButton("Not set", "cmd.variable.change", null, this);
		variableButton.setMinimumSize(new Dimension(50, 18));
		variableButton.setBorderPainted(true);
		variableButton.setBorder(new EmptyBorder(2, 0, 0, 0));
		
		variableTypeLabel = new JLabel();
		variableTypeLabel.setFont(UIUtils.getNormalTextFont());
		
		comparatorComboBox = new JComboBox();
		comparatorComboBox.setEditor(new VCOComboBoxEditor());
		comparatorComboBox.setFont(VCOFonts.FIELD);
		comparatorComboBox.setActionCommand("cmd.comparator.change");
		comparatorComboBox.addActionListener(this);
		comparatorComboBox.setBorder(null);
		// A second listener re-places the value editor on each selection change, because for SDK
		// types the editor kind depends on the chosen comparator; it also runs when a refill of
		// the combo changes the selection.
		comparatorComboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				placeEditor();
			}
		});
		
		GridLayout lay = new GridLayout(1, 1);
		lay.setHgap(0);
		lay.setVgap(1);

		comparisonPanel = new JPanel(lay);
		comparisonPanel.setOpaque(false);

		Border in = new EmptyBorder(0, 0, 0, 0);
		Border out = new EmptyBorder(1, 0, 1, 2);
		Border full = new CompoundBorder(out, in);

		comparisonPanel.setBorder(full);

		// layout of the editor
		FlowLayout layout = new FlowLayout(FlowLayout.LEFT);
		layout.setVgap(1);

		leftPanel = new JPanel(layout);
		leftPanel.setOpaque(false);
		leftPanel.add(variableTypeLabel);
		leftPanel.add(variableButton);
		leftPanel.add(comparatorComboBox);

		this.setOpaque(false);
		this.add(leftPanel, BorderLayout.WEST);
		this.add(comparisonPanel, BorderLayout.CENTER);

		this.setBorder(new EmptyBorder(2, 2, 2, 2));
		editor = new AttributesCellEditor(this);
		
		// The binding editor is owned by this panel and reports back to it through the delegate
		// methods below.
		this.bindingMapEditor = new BindingMapEditor(this, true);
		this.bindingMapEditor.setAllowExplicitNoBinding(false);
		this.bindingMapEditor.setCreationMask(6);
		
	}

	/**
	 * Showing rebuilds the left panel in its original order; adding only the label back would put
	 * it after the combo.
	 */
	public void setTypeLabelVisible(boolean isVisible) {
		if (isVisible) {
			this.leftPanel.removeAll();
			this.leftPanel.add(variableTypeLabel);
			this.leftPanel.add(variableButton);
			this.leftPanel.add(comparatorComboBox);
		}else{
			this.leftPanel.remove(variableTypeLabel);
		}
	}
	
	/**
	 * The flag is also stored, so editors placed later pick up the same state.
	 */
	public void setEditable(boolean enabled) {
		this.editable = enabled;
		
		variableButton.setEnabled(enabled);
		UIUtils.setComponentState(comparatorComboBox, enabled);
		if (enabled) {
			setBackground(UIUtils.dunesControlBackground);
		} else {
			setBackground(UIUtils.dunesGray50);
		}

		// propagate to the comparison editor
		if(componentEditor != null){
			componentEditor.setEditable(enabled);			
		}
		
	}

	@Override
	public boolean isEditable() {
		return editable;
	}

	/**
	 * Writes the widget state into the element first, so the returned element is modified in
	 * place.
	 */
	public ConditionElement getCurrentElement() {
		updateConditionElement();
		return currentElement;
	}
	
	public WorkflowItem getCurrentWorkflowItemCondition() {
		return currentItem;
	}

	/**
	 * Replaces both the element and the workflow item, then reloads every widget from them.
	 */
	public void setCurrentElement(WorkflowItem condition, ConditionElement currentElement) {
		this.currentElement = currentElement;
		this.currentItem = condition;
		updateFields();
	}
	
	/**
	 * Falls back to the first entry when no key matches; for example, a stored "5" against a
	 * three-entry list selects key "0".
	 */
	private void selectComboBox(String comparator) {
		for (int i=0;i<this.comparatorComboBox.getItemCount();i++) {
			ConditionElementComparator cmp = (ConditionElementComparator) this.comparatorComboBox.getItemAt(i);
			if (cmp.sameComparator(comparator)) {
				this.comparatorComboBox.setSelectedIndex(i);
				return;
			}
		}
		this.comparatorComboBox.setSelectedIndex(0);
	}

	/**
	 * The combo is refilled before selecting and placing, so both the selection and the editor
	 * choice see the list for the new type.
	 */
	private void updateFields() {
		populateComparatorCombo();
		if (this.currentElement != null) {
			this.exportName = this.currentElement.getVariable();
			this.variableButton.setText(exportName != null ? exportName : _localizator.getResourceString("NOT_SET"));
			this.variableTypeLabel.setText(this.currentElement.getType() != null ? this.currentElement.getType() : "");
			String comp = this.currentElement.getComparator();
			
			// A null comparator leaves whatever selection the refill produced, normally the first
			// entry.
			if (comp != null) {
				selectComboBox(comp);
			}
			

			String txt = this.currentElement.getComparison();
			
			/* place the comparison editor */
			placeEditor();

			// The stored text is parsed with the comparison type, which is "string" for Task and
			// SDK types; a parse failure clears the editor value. The type is null only when
			// placeEditor left componentEditor null, so this guard also covers that case.
			String comparisonType = getComparisonType();
			if (comparisonType != null) {
				try {
					Object val = TypeConverter.getSharedConverter().toObject(comparisonType, txt, null);
					componentEditor.setEditorValue(val);
				} catch (Exception ex) {
					componentEditor.setEditorValue(null);
				}
			}
		} else {
			this.exportName = null;
			this.variableButton.setText(_localizator.getResourceString("NOT_SET"));
			this.variableTypeLabel.setText("");
			// setSelectedIndex(0) would throw on an empty combo, which is what a null element
			// produces.
			if (this.comparatorComboBox.getItemCount() > 0) {
				this.comparatorComboBox.setSelectedIndex(0);
			}
			placeEditor();
		}
		
		revalidate();
	}

	/**
	 * Editors of type DunesObjectEditor are neither shown nor given the editable flag. For type
	 * "boolean" the editor is chosen and flagged but not added, so only the comparator is visible.
	 */
	private void placeEditor() {
		comparisonPanel.removeAll();
		if (this.currentElement != null && this.currentElement.getType() != null) {
			componentEditor = getComparisonEditor();
			if (!( componentEditor instanceof DunesObjectEditor)) {
				if(!currentElement.getType().equals("boolean")){
					JComponent cmp = componentEditor.getComponent(true, false,true); 
					// A fixed preferred height keeps the single grid cell from growing with the
					// editor.
					cmp.setPreferredSize(new Dimension(100, 16));
					comparisonPanel.add(cmp);
				}
				componentEditor.setEditable(editable);
			}
			
			comparisonPanel.validate();
			comparisonPanel.repaint();
		} else {
			componentEditor = null;
		}
	}

	/**
	 * Task types get the state combo; types containing ':' are treated as SDK types; all others
	 * take the editor registered for the type name. For SDK type "a:B" with comparator "size", a
	 * type-0 attribute named "size" (any case) whose result type is "number" yields the number
	 * editor; a result type containing ':' yields an enumeration editor; no result type, no match
	 * (as for key "0"), or a lookup failure yields the string editor.
	 */
	private Editor getComparisonEditor() {
		String type = this.currentElement.getType();
		
		if (type.equalsIgnoreCase("Task")) {
			return taskStateEditor;
		}else if (type.indexOf(':') != -1) {
			/* SDK type, check if we have a mixed type based on comparator */
			ConditionElementComparator cmp = getComboBoxComparator();
			if (cmp != null && cmp.getComparator() != null) {
				try {
					// The factory comes from the current item's workflow, so this path needs a
					// workflow item.
					FinderAttribute[] finderAttributes = getFactory(null).getAttributesForType(this.currentElement.getType());
					for (FinderAttribute attribute : finderAttributes) {
						if (attribute.getType() == 0 && cmp.getComparator().equalsIgnoreCase(attribute.getName())) {
							String linkedType = attribute.getPossibleResultType();
							if (linkedType != null) {
								// enumeration ?
								if (linkedType.indexOf(':') != -1) {
									SDKEnumerationEditor ed = new SDKEnumerationEditor(linkedType);
									ed.setFactory(getFactory(null));
									return ed;
								} else {
									return editor.getEditorForType(linkedType);
								}
							} else {
								return editor.getEditorForType("string");
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return editor.getEditorForType("string");
			} else {
				// Reached when the combo has no selection, for example while it is being refilled.
				return new EmptyEditor();
			}
		} else {
			return editor.getEditorForType(type);
		}
	}
	
	/**
	 * Maps Task and SDK types to "string", matching how their comparison text is stored; "number"
	 * stays "number", while "Task" and "a:B" become "string".
	 */
	private String getComparisonType() {
		String type = this.currentElement.getType();
		if (type == null) {
			return type;
		}
		if(type.equalsIgnoreCase("Task")){
			type = "string";
		}
		
		if (type.indexOf(':') != -1) {
			type = "string";
		}
		return type;
	}

	public void endEdition() {
		updateConditionElement();
	}
	
	private ConditionElementComparator getComboBoxComparator() {
		return (ConditionElementComparator) this.comparatorComboBox.getSelectedItem();	
	}

	/**
	 * Saves the selected key, the comparison text and the variable name. For Task the selected
	 * state text is stored as is; for other types the value is converted with the comparison type,
	 * and a conversion failure or a missing type stores null.
	 */
	protected void updateConditionElement() {
		/* update the condition */
		if (this.currentElement != null) {
			this.currentElement.setComparator(getComboBoxComparator() != null ? getComboBoxComparator().getComparator() :null);

			String txt = null;

			if (this.currentElement.getType() != null && this.currentElement.getType().equalsIgnoreCase("Task")) {
				// For Task the placed editor is the state combo, whose selection is one of its
				// four state strings.
				txt = componentEditor.getEditorValue().toString();
			} else {
				if (getComparisonType() != null) {
					try {
						txt = TypeConverter.getSharedConverter().toString(getComparisonType(), componentEditor.getEditorValue());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			this.currentElement.setComparison(txt);
			this.currentElement.setVariable(this.exportName);

		}
	}

	/**
	 * Plain types list the comparisons from ConditionElement.getPossibleComparison, keyed by
	 * index; types containing ':' are listed from the workflow factory. With no element or no type
	 * the combo ends up empty.
	 */
	private void populateComparatorCombo() {
		String type = null;
		if (this.currentElement != null) {
			type = this.currentElement.getType();
		}

		Vector<ConditionElementComparator> cmps = new Vector<ConditionElementComparator>();
		if (type != null) {
			if (type.indexOf(':') == -1) {
				String[] elements = ConditionElement.getPossibleComparison(type);
				cmps = ConditionElementComparator.fromArray(elements);
			} else {
				cmps = ConditionElementComparator.fromSDKype(getFactory(null), type);
			}
		}

		// Removing and adding items can change the selection and so trigger placeEditor during the
		// refill.
		this.comparatorComboBox.removeAllItems();
		for (ConditionElementComparator cmp : cmps) {
			this.comparatorComboBox.addItem(cmp);
		}
	}


	private void validateComparison() {
	}

	/**
	 * Returns a binding element for the current variable, or null when no element is set.
	 */
	public BindingElement getBindingElement() {
		if (this.currentElement != null) {
			// The variable name serves as both names, paired with the element's type; a null name
			// is passed through.
			BindingElement be = new BindingElement(this.exportName, this.exportName, this.currentElement.getType());
			return be;
		}
		return null;
	}

	/**
	 * Handle the actions.
	 */
	public void actionPerformed(ActionEvent e) {
		// Only the variable command does work here; comparator changes are handled by the separate
		// listener added in initialize.
		String command = e.getActionCommand();
		if (command.equals("cmd.variable.change")) {
			askToChangeVariable();
		} else if (command.equals("cmd.comparator.change")) {
			// comparator changed
		} else if (command.equals("cmd.comparison.change")) {
			validateComparison();
		}
	}

	public Collection getBindingVariables(boolean isInput, String type) {
		// Lists workflow variables of the requested type; needs a current workflow item.
		return WorkflowVariablesHelper.fillBindingVariables(this.getCurrentWorkflowItemCondition().getWorkflow(), null, type, isInput);
	}

	public Workflow getWorkflow() {
		return this.getCurrentWorkflowItemCondition().getWorkflow();
	}

	/**
	 * Each add writes into the workflow first and only then notifies the delegate, which therefore
	 * sees the updated workflow.
	 */
	public void doAddAttribute(BindingMapEditor editor, Attribute att) {
		WorkflowVariablesHelper.addAttributeToWorkflow(getWorkflow(), att);
		notifyAttributeAdded(att);
	}

	public void doAddInputParameter(BindingMapEditor editor, ScriptModuleParameter param) {
		WorkflowVariablesHelper.addInputParameterToWorkflow(getWorkflow(), param);
		notifyParameterAdded(param);
	}

	public void doAddOutputParameter(BindingMapEditor editor, ScriptModuleParameter param) {
		WorkflowVariablesHelper.addOutputParameterToWrofklow(getWorkflow(), param);
		notifyParameterAdded(param);
	}

	public void doUpdateParameter(BindingMapEditor editor, IParameter param) {
		WorkflowVariablesHelper.updateWorkflowParameter(getWorkflow(), param);
		// Any parameter that is not an Attribute is cast to ScriptModuleParameter.
		if (param instanceof Attribute) {
			notifyAttributeAdded((Attribute)param);
		} else {
			notifyParameterAdded((ScriptModuleParameter)param);
		}
	}

	public void didModifyBindings(BindingMapEditor editor) {}

	public IVSOFactoryClient getFactory(BindingMapEditor editor) {
		// The argument is ignored; the factory always comes from the current item's workflow.
		return (IVSOFactoryClient) this.getWorkflow().getFactory();
	}

	public String getNextVariableName(BindingMapEditor editor, String base) {
		return WorkflowVariablesHelper.getNextVariable(getWorkflow(), base);
	}

	/**
	 * A cancelled bind keeps the old element, given the edited comparator and comparison first.
	 * updateFields runs last, so the comparator it selects is not reset by a later refill.
	 */
	private void askToChangeVariable() {
		updateConditionElement();
		currentElement = changeConditionElement(this, currentElement);
		placeEditor();
		populateComparatorCombo();
		updateFields();
		validateComparison();
	}
	
	
	/**
	 * Editor over a fixed list of strings; its values are the strings themselves, and a null value
	 * selects the first state. getComponent returns the combo itself, so the same instance moves
	 * into whichever panel shows it.
	 */
	public class StateComparisonEditor extends JComboBox implements Editor,ActionListener {
		
		public StateComparisonEditor(String[] available) {
			super(available);
		}
		
		public JComponent getComponent(boolean editableMode, boolean isSelected,boolean isCell) {
			UIUtils.setComponentState(this, editableMode);
			return this;
		}
		
		public void setEditorValue(Object val) {
			String txt = "NULL";
			if (val != null) {
				setSelectedItem(val);
			} else {
				setSelectedIndex(0);
			}
		}
		
		public Object getEditorValue() {
			return this.getSelectedItem();
		}
		
		public void endEdition() { }
		
		public int clickCount() {
			return 1;
		}

		public void setEditable(boolean enabled) {
			UIUtils.setComponentState(this,enabled);
		}
		
		public void actionPerformed(ActionEvent e) {
			setEditorValue(getSelectedItem());
		}

		public void setupEditor(List<TypeQualifierValue> tqv, Map<String, ?> ognlMap) {
		}

		public void initializeData() {
		}

		public void selectAll() {
		}

		public void setError(String error) {
		}
	}
	
	/**
	 * Standalone preview with a number-typed element and no workflow item, so none of the
	 * factory-backed paths are reached.
	 */
	public static void main(String[] args) {
		UIUtils.setDunesLookAndFeel();
		
		JFrame f = new JFrame("TEST");
		f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		ConditionElementEditor editor = new ConditionElementEditor();
		ConditionElement element = new ConditionElement();
		
		element.setVariable("TEST me ");
		element.setType("number");
		element.setComparator("0");
		element.setComparison("XXXX");
		
		editor.setCurrentElement(null,element);
		editor.setEditable(true);
		
		f.getContentPane().add(editor,BorderLayout.NORTH);
		
		f.setBounds(100,100,400,400);
		f.setVisible(true);
	}

	private boolean isComparableType(String type) {
		// Null and "SecureString" in any case are treated as not comparable; every other type is
		// comparable.
		if(type == null || type.equalsIgnoreCase("SecureString")){
			return false;
		}
		
		return true;
	}
	
	/**
	 * Notifications are dropped when no delegate is set.
	 */
	protected void notifyAttributeAdded(Attribute att) {
		if (delegate != null) {
			delegate.didAddAttribute(this, att);
		}
	}

	protected void notifyParameterAdded(ScriptModuleParameter param) {
		if (delegate != null) {
			delegate.didAddParameter(this, param);
		}
	}

	public ConditionElementEditorDelegate getDelegate() {
		return delegate;
	}

	public void setDelegate(ConditionElementEditorDelegate delegate) {
		this.delegate = delegate;
	}
	
	public ConditionElement changeConditionElement(ConditionElementEditor editor, ConditionElement currentElement)  {
		ConditionElement element = new ConditionElement();
		// The binding editor fills a fresh element; on success it replaces the old one, otherwise
		// the given element comes back unchanged.
		boolean isOk = this.bindingMapEditor.bindElementExternaly(element);
		if (isOk) {
			return element;
		}
		return currentElement;
	}


	public IVSOFactoryClient getFactory() {
		return null;
	}


	public boolean useFactory() {
		return false;
	}

	/**
	 * Rejects a name the workflow reports as a duplicate parameter, or one equal, ignoring case,
	 * to any input bind name of the item; for example, "vm" fails against bind name "VM". With no
	 * item, any name passes.
	 */
	public boolean isElementNameValid(BindingMapEditor editor, String name) {
		if (this.currentItem != null) {
			if (!this.currentItem.getWorkflow().checkDuplicateParameterName(null, name)) {
				return false;
			}
			
			// check the input bindings of the item
			Collection<BindingElement> bindings = this.currentItem.getInBinding();
			for (BindingElement element : bindings) {
				if (element.getBindName().equalsIgnoreCase(name)) {
					return false;
				}
				
			}
		}
		return true;
	}
	

	public void navigateConfigurationElement(ConfigurationElement element, String key) {
		// nothing to navigate here
		
	}

	public BindingMapEditor getBindingMapEditor() {
		return bindingMapEditor;
	}

	/**
	 * A replacement is used as given; the no-binding and creation-mask settings from initialize
	 * are not applied to it.
	 */
	public void setBindingMapEditor(BindingMapEditor bindingMapEditor) {
		this.bindingMapEditor = bindingMapEditor;
	}

	public void clearCondition() {
		// The workflow item is kept; only the element is cleared and the widgets reset.
		this.currentElement = null;
		updateFields();
	}

	public boolean isRemovable() {
		return isRemovable;
	}

	public void setRemovable(boolean isRemovable) {
		// Only stored here, for callers to read through isRemovable.
		this.isRemovable = isRemovable;
	}


}
