/*
 * Provides the Swing editor for a foreach workflow item, which runs a linked workflow once per
 * element of one or more arrays of the parent workflow. initizlize builds five tabs: general,
 * input, output, exception and visual binding. updateField copies the edited WorkflowItemForeach
 * into the widgets through reloadVisualBindingViews and reloadInOutBindingViews. Edits made in the
 * input table, the two array chooser components and the visual view are written straight back into
 * the item's in and out bindings, and updateObject rebuilds them all from the widgets. The linked
 * workflow is resolved again on every getLinkedWorkflow call, and initizlize must run before
 * updateField or setEditable because those use the widgets it creates.
 */
package ch.dunes.gui.workflow.editor;

import ch.dunes.gui.CheckableTextField;
import ch.dunes.gui.ColorHelper;
import ch.dunes.gui.ControllerHelper;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.application.Application;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.gui.plaf.VMOLightPanelUI;
import ch.dunes.gui.visualbinding.editor.VisualView;
import ch.dunes.gui.visualbinding.editor.VisualViewListener;
import ch.dunes.gui.workflow.editor.plugin.WorkflowForeachFigureCreatorHelper;
import ch.dunes.model.Attribute;
import ch.dunes.model.IParameter;
import ch.dunes.model.ServerDunesObject;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.model.presentation.ParameterPresentation;
import ch.dunes.model.presentation.PresentationElement;
import ch.dunes.model.type.CompositeTypeDefinition;
import ch.dunes.model.type.Type;
import ch.dunes.model.workflow.Bindable;
import ch.dunes.model.workflow.BindingElement;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowItem;
import ch.dunes.model.workflow.WorkflowItemEnd;
import ch.dunes.model.workflow.WorkflowItemForeach;
import ch.dunes.util.Localizator;
import ch.dunes.util.StringUtil;
import ch.dunes.vso.app.DialogHelper;
import ch.dunes.vso.chooser.GenericChooser;
import ch.dunes.vso.list.WorkflowFinderListPanel;
import ch.dunes.vso.plaf.VSOUIUtils;
import ch.dunes.vso.script.editor.ScriptEditorComponent;
import ch.dunes.vso.tree.WorkflowTreeChooserDialog;

import com.vmware.o11n.workflow.schemadesigner.diagrammodel.WorkflowConstant;
import com.vmware.o11n.workflow.schemadesigner.figures.Figure;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.FocusManager;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import org.apache.commons.lang.NotImplementedException;

/**
 * The editor for a foreach workflow item.
 */
public class EIWorkflowForeachFigure extends EditorItem implements InOutElementCreatorDelegate {
    /**
     * Maximum size given to the catch block editor so the vertical BoxLayout of the exception tab
     * can stretch it to fill all free space in both directions.
     */
    private static final Dimension MAX_DIMENSION = new Dimension(Short.MAX_VALUE, Short.MAX_VALUE);
    /**
     * Marker value which indicates that there are filtered ouputs.
     */
    private static final String OUTPUT_BINDINGS_COLLECTED = "filteredOutputComponent";
    /**
     * Indicates that no output bindings are necessary since no output
     * parameters are defined in the worflow definition.
     */
    private static final String NO_OUTPUT_BINDINGS = "noOutputsLabel";
    private static final long serialVersionUID = 1L;
    /**
     * Loaded through the class loader of BindingMapEditor with this class's bundle path; it
     * supplies the foreach-specific strings, while getResourceString is inherited from the base
     * editor.
     */
    private static Localizator _localizator = new Localizator(BindingMapEditor.class.getClassLoader(),
            "ch/dunes/gui/workflow/editor/EIWorkflowForeachFigure");
    private JTabbedPane tabbedPane;
    private JTextField tfName;
    private JTextArea taDescription;
    /**
     * Shows the item that follows the foreach; its action command makes actionPerformed navigate
     * to that item.
     */
    private JButton targetButon;
    /**
     * Table of bindings for the linked workflow's input parameters; its rows are the starting
     * point of createForeachInBindings.
     */
    private BindingMapEditor inBindingEditor;
    /**
     * Script run for a failing iteration; it is visible only while isExceptionCatched is selected,
     * and updateObject stores its text as the loop inner catch block.
     */
    private ScriptEditorComponent catchBlockEditor;
    private JButton bWorkflowLink;
    private JTextArea taWorkflowLinkDescription;
    /**
     * Holds the set of parent workflow arrays that the loop traverses; createForeachInBindings
     * adds a binding for every array in it that no input assignment references.
     */
    private ArrayBindingButtonComponent iteratedInputArraysComponent;
    /**
     * Holds the array that collects the linked workflow's outputs; only the first variable its set
     * yields is used by createForeachOutBindings.
     */
    private ArrayBindingButtonComponent filteredOutputComponent;
    private VisualView visualView;
    private CheckableTextField bStatusField;
    private JCheckBox isExceptionCatched;
    private JButton bRelinkParameters;
    private JButton bChangeWorkflow;
    /**
     * Uses a CardLayout to switch between filteredOutputComponent and the no-outputs label, keyed
     * by the two card constants.
     */
    private JPanel outputBindingsPanel;
    /**
     * Popup menu twin of the relink button; both end in resynchParameters, and setEditable enables
     * or disables it with the other edit controls.
     */
    private Action action_synchParameter = new AbstractAction(getResourceString("SYNCH_LINK_PARAMETERS")) {
        private static final long serialVersionUID = 1L;
        @Override
        public void actionPerformed(ActionEvent e) {
            resynchParameters();
        }
    };
    /**
     * Popup menu twin of the change workflow button; both call changeWorkflow.
     */
    private Action action_changeWorkflow = new AbstractAction(getResourceString("CHANGE_WORKFLOW")) {
        private static final long serialVersionUID = 1L;
        @Override
        public void actionPerformed(ActionEvent e) {
            changeWorkflow();
        }
    };
    /**
     * Copies the linked workflow's presentation into the parent, then refreshes parameter
     * references because synchPresentation may add new parent parameters through promoteArrays.
     */
    private Action action_synchPresentation = new AbstractAction(getResourceString("SYNCH_PRESENTATION")) {
        private static final long serialVersionUID = 1L;
        @Override
        public void actionPerformed(ActionEvent e) {
            synchPresentation();
            getEditionCallback().refreshParameterReferences();
        }
    };
	/**
	 * Card holding the label shown when there are no outputs to collect.
	 */
	private JPanel noOutputsLabelContainer;

    /*
     * (non-Javadoc)
     * @see ch.dunes.gui.workflow.editor.EditorItem#initizlize()
     */
    @Override
	protected void initizlize() {
        // Tabs are added after the base initialization, and their order fixes the indexes that
        // selectViewer and getSelectedViewer rely on: general 0, input 1, output 2.
        super.initizlize();
        tabbedPane = VSOUIUtils.getTabbedPane();
        // General tab
        tabbedPane.add(getResourceString("TASK_GENERAL_TAB"), createGeneralTab());
        // Input tab
        tabbedPane.add(getResourceString("TASK_INPUT_TAB"), createInputTab());
        // Output tab
        tabbedPane.add(getResourceString("TASK_OUTPUT_TAB"), createOutputTab());
        // Exception tab
        tabbedPane.add(getResourceString("TAB_EXCEPTION"), createExceptionTab());
        // Visual Binding tab
        tabbedPane.add(getResourceString("TASK_VISUAL_BINDING_TAB"), createVisualBindingTab());
        add(tabbedPane);
    }

    /* (non-Javadoc)
     * @see ch.dunes.gui.workflow.editor.EditorItem#setExceptionBindName(java.lang.String)
     */
    protected void setExceptionBindName(String value) {
        // Called from updateField with the item's stored exception binding name, so the catch
        // block signature is also rebuilt on every reload, not only when the user renames the
        // exception variable.
        super.setExceptionBindName(value);
        // update signature -> to correctly display completion list
        catchBlockEditor.updateSignature(createCatchBlockInputBindings(), null, null);
    }

    /*
     * (non-Javadoc)
     * @see ch.dunes.gui.workflow.editor.EditorItem#createExceptionTab()
     */
    protected JComponent createExceptionTab() {
        // Stacks three rows vertically: the exception binding button, the checkbox that enables
        // the catch block, and the catch block editor itself.
        JPanel exceptionTabPanel = new JPanel();
        exceptionTabPanel.setBackground(VCONimbusStyle.PANEL_BACKGROUND);
        exceptionTabPanel.setLayout(new BoxLayout(exceptionTabPanel, BoxLayout.Y_AXIS));

        // create output exception binding
        JPanel exceptionButtonPanel = createVerticalPanel();
        exceptionButtonPanel.add(new JLabel(getExceptionLinkTitle() + " - "));
        // The exception binding button comes from the base editor; the row is transparent so the
        // panel background shows through.
        exceptionButtonPanel.add(getExceptionBindingButton(false));
        exceptionButtonPanel.setOpaque(false);
        exceptionTabPanel.add(exceptionButtonPanel);

        // create catch block enablement checkbox
        JPanel checkBoxPanel = createVerticalPanel();
        isExceptionCatched = new JCheckBox(_localizator.getResourceString("CATCH_EXCEPTION_IN_LOOP"));
        // Selecting rebuilds the signature, shows the editor and focuses it; deselecting only
        // hides it, and the text stays in the editor until updateObject stores null for an
        // unchecked box.
        isExceptionCatched.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                if (((JCheckBox) e.getSource()).isSelected()) {
                    catchBlockEditor.updateSignature(createCatchBlockInputBindings(), null, null);
                    catchBlockEditor.setVisible(true);
                    catchBlockEditor.requestFocus();
                } else {
                    catchBlockEditor.setVisible(false);
                }
            }
        });
        checkBoxPanel.setOpaque(false);
        checkBoxPanel.add(isExceptionCatched);
        exceptionTabPanel.add(checkBoxPanel);

        // create catch block editor
        catchBlockEditor = new ScriptEditorComponent();
        catchBlockEditor.setEditable(true);
        catchBlockEditor.setBorder(new EmptyBorder(0, 10, 0, 0));
        catchBlockEditor.setMaximumSize(MAX_DIMENSION);
        // Commands from the signature area that start with "_insert." put the rest of the command
        // at the cursor, so "_insert.foo" inserts "foo"; nothing is inserted while the editor is
        // read-only, and other commands are ignored.
        catchBlockEditor.addSignitureAreaActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                String action = e.getActionCommand();
                if (action.startsWith("_insert.")) {
                    String toInsert = action.substring("_insert.".length());
                    if (catchBlockEditor.isEditable()) {
                        catchBlockEditor.insertTextAtCursor(toInsert);
                    }
                }
            }
        });
        // During initialization usually no item is edited yet, so this receives the empty list
        // from createCatchBlockInputBindings.
        catchBlockEditor.updateSignature(createCatchBlockInputBindings(), null, null);
        exceptionTabPanel.add(catchBlockEditor);
        return exceptionTabPanel;
    }

    /**
     * Returns the edited item's catch block bindings, or a new empty list when no item is edited,
     * so callers never receive null from here.
     */
    private List<BindingElement> createCatchBlockInputBindings() {
        WorkflowItemForeach foreach = (WorkflowItemForeach) getEditedObject();
        if (foreach != null) {
            return foreach.getCatchBlockBindings();
        }
        return new ArrayList<BindingElement>();
    }

    /**
     * Builds a left-aligned flow row with 10 pixel gaps whose maximum height is the tallest
     * child's maximum height plus 20 for the gaps above and below, with unbounded width. A
     * BoxLayout column therefore does not stretch the row vertically; children of 22 and 30 pixels
     * give a maximum of 50. An empty row falls back to the default maximum size.
     */
    private JPanel createVerticalPanel() {
        return new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 10)) {
            private static final long serialVersionUID = 1L;

            public Dimension getMaximumSize() {
                if (getComponentCount() <= 0) {
                    return super.getMaximumSize();
                }
                int compCount = getComponentCount();
                double maxHeight = 0;
                for (int i = 0; i < compCount; i++) {
                    Component comp = getComponent(i);
                    double height = comp.getMaximumSize().getHeight();
                    maxHeight = height < maxHeight ? maxHeight : height;
                }
                return new Dimension(Short.MAX_VALUE, (short) (maxHeight + 20));
            }
        };
    }

    /**
     * The minimum size is whatever the tabbed pane's layout computes for it, so the editor never
     * shrinks below its tabs.
     */
    public Dimension getMinimumSize() {
        tabbedPane.getTabCount();
        return tabbedPane.getLayout().minimumLayoutSize(tabbedPane);
    }

    /**
     * Builds a GridBag form in which each ControllerHelper call places one labelled row at index
     * pos, which then increments; later rows depend on that running counter.
     */
    private JComponent createGeneralTab() {
        JPanel centerPanel = new JPanel();
        centerPanel.setOpaque(true);
        centerPanel.setUI(new VMOLightPanelUI());
        GridBagConstraints c = new GridBagConstraints();
        GridBagLayout layout = new GridBagLayout();
        centerPanel.setLayout(layout);
        c.fill = GridBagConstraints.HORIZONTAL;
        int pos = 0;
        /*
         * LABEL_FIELD
         */
        c.insets = new Insets(4, 2, 4, 2);
        c.weighty = 0.0;
        tfName = ControllerHelper.createTextField(centerPanel, pos++, getResourceString("LABEL_FIELD"),
                layout, c, null);
        // Registered edits let the base editor track changes to the name field.
        registerComponentEdition(tfName);
        /*
         * Target in name
         */
        targetButon = ControllerHelper.createActionButton(centerPanel, pos++, getResourceString("TARGET_FIELD"),
                layout, c, null);
        // Buttons on this tab send their action commands to this class's actionPerformed, which
        // dispatches on the command string.
        targetButon.addActionListener(this);
        targetButon.setActionCommand("cmd.navigate.outName");
        /*
         * Business status
         */
        bStatusField = new CheckableTextField();
        bStatusField.setOpaque(false);
        ControllerHelper.placeSpecialComponent(centerPanel, pos++,
                getResourceString("BUSINESS_STATUS_CHANGE"), layout, c, bStatusField);
        /*
         * Description
         */
        taDescription = ControllerHelper.createTextArea(centerPanel, pos++, getResourceString("DESCRIPTION"),
                layout, c, null);
        registerComponentEdition(taDescription);

        /*
         * Linked Workflow
         */
        bWorkflowLink = ControllerHelper.createActionButton(centerPanel, pos++,
                getResourceString("FOREACH_TARGET_WORKFLOW_FIELD"), layout, c, null);
        bWorkflowLink.addActionListener(this);
        bWorkflowLink.setActionCommand("cmd.navigate.linked-workflow");

        /*
         * Resynch workflow parameters
         */
        bRelinkParameters = ControllerHelper.createActionButton(centerPanel, pos++, getResourceString("SYNCH_LINK_PARAMETERS"), layout, c, null);
        bRelinkParameters.addActionListener(this);
        bRelinkParameters.setText(getResourceString("SYNCH_LINK_PARAMETERS"));
        bRelinkParameters.setActionCommand("cmd.relink-parameters");

        /*
         * Change linked Workflow
         */
        bChangeWorkflow = ControllerHelper.createActionButton(centerPanel, pos++, getResourceString("CHANGE_WORKFLOW"), layout, c, null);
        bChangeWorkflow.addActionListener(this);
        bChangeWorkflow.setText(getResourceString("CHANGE_WORKFLOW"));
        bChangeWorkflow.setActionCommand("cmd.change-workflow");

        /*
         * Linked workflow description
         */
        taWorkflowLinkDescription = new JTextArea();

        // A trailing separator with weighty 1 absorbs the remaining vertical space, so the form
        // rows stay packed at the top; gridwidth 4 lets it span the whole form width.
        JSeparator lower = new JSeparator();
        c.weightx = 1.0;
        c.gridx = 0;
        c.gridwidth = 4;
        c.fill = c.NONE;
        c.weighty = 1;
        c.gridy = pos++;
        layout.setConstraints(lower, c);
        centerPanel.add(lower);
        return centerPanel;
    }

    /**
     * Creates the output tab of the editor.
     * @return The output tab component.
     */
	private JComponent createOutputTab() {
		// Filtered output chooser and no-outputs label share one CardLayout; the card added first
		// is shown until updateField or reloadInOutBindingViews picks one.
		outputBindingsPanel = new JPanel(new CardLayout());
		outputBindingsPanel.setOpaque(true);
		outputBindingsPanel.setBackground(VCONimbusStyle.PANEL_BACKGROUND);
		filteredOutputComponent = createFilteredOutputComponent();
		outputBindingsPanel.add(filteredOutputComponent, OUTPUT_BINDINGS_COLLECTED);
		//Shown in case, if no output bindings are necessary
		noOutputsLabelContainer = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 10));
		noOutputsLabelContainer.setOpaque(false);
		noOutputsLabelContainer.add(new JLabel(_localizator.getResourceString("NO_WORKFLOW_OUTPUTS_TO_COLLECT")));
		outputBindingsPanel.add(noOutputsLabelContainer, NO_OUTPUT_BINDINGS);
		return outputBindingsPanel;
	}

	/**
	 * Creates a UI-Component for array binding.
	 * @return The array binding component for filtered output definition.
	 */
	private ArrayBindingButtonComponent createFilteredOutputComponent() {
		// Its creation callback builds a new array variable to collect outputs. With exactly one
		// linked output the element type is that output's type. Otherwise a composite type gets
		// one field per output and a unique name built from the item name: "item1" gives base name
		// "Item1Result". The user then names the array, proposed from "foreach_out_arg", and it
		// becomes a new output parameter or attribute of the parent workflow. Cancelling returns
		// null.
		ArrayBindingButtonComponent result = new ArrayBindingButtonComponent(
				"cmd.change.accumulated.result",
				this, false, new BindingVariableChooserDialog.CreationCallback() {

					public BindingVariable createBindingElement(Bindable bindable, boolean isInput) {
						Collection<ScriptModuleParameter> outParameters = getLinkedWorkflow().getOutParameters();
						CompositeTypeDefinition typeDefinition = null;
						String type;
						if (outParameters.size() == 1) {
							type = outParameters.iterator().next().getType();
						} else {
							ArrayList<CompositeTypeDefinition.FieldDefinition> fields = new ArrayList<CompositeTypeDefinition.FieldDefinition>();
							for (ScriptModuleParameter outParameter : outParameters) {
								fields.add(new CompositeTypeDefinition.FieldDefinition(outParameter.getType(), outParameter.getName()));
							}
							WorkflowItemForeach foreach = (WorkflowItemForeach) getEditedObject();
							String baseName = "I" + foreach.getName().substring(1) + "Result";
							typeDefinition = new CompositeTypeDefinition(WorkflowVariablesHelper.getNextVariable(getWorkflow(), baseName), fields);
							type = typeDefinition.toString();
						}
						int mask = 6;
						// The proposed type wraps the element type in an array type, since one
						// element is collected per iteration.
						InOutElementCreator.Result result = InOutElementCreator.chooseElement(UIUtils.getFocusedWindow(),
								EIWorkflowForeachFigure.this,
								WorkflowVariablesHelper.getNextVariable(getWorkflow(), "foreach_out_arg"),
								new BindingElement(Type.createArrayType(type)),
								null, mask, false, (Collection) null, null);
						if (result != null) {
							// The chosen mode decides whether the new variable becomes an output
							// parameter of the parent workflow or an attribute; either way it is
							// added to the parent before the binding variable is returned.
							ScriptModuleParameter newParameter = new ScriptModuleParameter(0, result.name, result.type);
							if (result.mode == InOutElementCreator.MODE_CREATE_PARAMETER) {
								WorkflowVariablesHelper.addOutputParameterToWrofklow(getWorkflow(), newParameter);
								return BindingVariable.createOutputParameterBinding(newParameter);
							} else {
								Attribute attribute = new Attribute(result.name, result.type, result.value);
								WorkflowVariablesHelper.addAttributeToWorkflow(getWorkflow(), attribute);
								return BindingVariable.createPAttributeBinding(attribute);
							}
						} else {
							// user cancels the dialog
							return null;
						}
					}
				}) {
			private static final long serialVersionUID = 1L;

			// These template overrides supply the localized label, chooser name and chooser
			// description that the component constructor reads.
			@Override
			public String getBindingElementDescription() {
				return _localizator.getResourceString("SELECT_ARRAY_TO_COLLECT_FILTERED_WORKFLOW_OUTPUTS");
			}

			@Override
			public String getBindingElementName() {
				return _localizator.getResourceString("FILTERED_RESULT_ARRAY_HOOSER_DIALOG");
			}

			@Override
			public String getButtonDescription() {
				return _localizator.getResourceString("COLLECT_FILTERED_WORKFLOW_OUTPUTS");
			}
		};
		return result;
	}

	/**
	 * Creates the input Tab for the editor
	 *  
	 */
	private JComponent createInputTab() {
        // collected array assignment and simple binding
        JPanel panel = new JPanel(new BorderLayout());
        // The iterated-array chooser sits at the top and the input binding table fills the rest of
        // the panel.
        panel.setUI(new VMOLightPanelUI());
        iteratedInputArraysComponent = createArrayBindingComponent();
        panel.add(iteratedInputArraysComponent, BorderLayout.NORTH);
        //TODO: Make a common interface for all attributes modifications or introduce an adapter for handling modifications in Foreach
        inBindingEditor = new BindingMapEditor(new BindingMapEditorDelegate() {

            // Besides the in bindings, this also rewrites the out bindings and refreshes the
            // custom types offered by the table.
            public void didModifyBindings(BindingMapEditor editor) {
                WorkflowItem foreach = (WorkflowItem) getEditedObject();
                foreach.setInBinding(createForeachInBindings());
				foreach.setOutBinding(createForeachOutBindings());
                reloadVisualBindingViews();
                reloadPresentationReferenceView();
                inBindingEditor.setCustomTypes(collectCustomTypes());
            }

            public IVSOFactoryClient getFactory(BindingMapEditor editor) {
                return (IVSOFactoryClient) getWorkflow().getFactory();
            }

            public String getNextVariableName(BindingMapEditor editor, String base) {
                return WorkflowVariablesHelper.getNextVariable(getWorkflow(), base);
            }

            // Starts from the parent workflow variables of the requested type. For input rows with
            // a non-blank type it adds each iterated array whose element type is assignable to
            // that type, and for arrays of composite elements it adds synthetic field variables
            // marked as iterators. A parameter can thus be bound to one element of a traversed
            // array.
            public Collection<BindingVariable> getBindingVariables(boolean isInput, String type) {
                ArrayList<BindingVariable> result = new ArrayList<BindingVariable>();
                result.addAll(WorkflowVariablesHelper.fillBindingVariables(getWorkflow(), null, type, isInput));
                if (isInput && !StringUtil.isBlank(type)) {
                    for (BindingVariable iteratedArray : iteratedInputArraysComponent.getIteratedArrays()) {
                        String simpleType = Type.getElementType(iteratedArray.getType());
                        if (Type.isAssignableFrom(simpleType, type)) {
                            result.add(iteratedArray);
                        } else if (Type.isCompositeType(simpleType)) {
                            // The fake parameter built by createIteratedArrayParameter only
                            // carries the array's name and type, which is all
                            // fillSyntheticBindingVariables is given here.
                            Collection<BindingVariable> iteratedCompositeTypes = WorkflowVariablesHelper
                                    .fillSyntheticBindingVariables(createIteratedArrayParameter(
                                            iteratedArray.getName(), iteratedArray.getType()),
                                            Type.createArrayType(type), iteratedArray.getOrigin(), null);
                            for (BindingVariable var : iteratedCompositeTypes) {
                                var.setIsIterator(true);
                                result.add(var);
                            }
                        }
                    }
                }
                return result;
            }

            // Adds the attribute to the parent workflow, then rewrites only the in bindings; the
            // out bindings are left as they are.
            public void doAddAttribute(BindingMapEditor editor, Attribute att) {
                WorkflowVariablesHelper.addAttributeToWorkflow(getWorkflow(), att);
                getEditionCallback().refreshTables();
                WorkflowItem foreach = (WorkflowItem) getEditedObject();
                foreach.setInBinding(createForeachInBindings());
                reloadVisualBindingViews();
                reloadPresentationReferenceView();
			}

			// Adds the input parameter to the parent workflow and then rebinds the same way as for
			// attributes.
			public void doAddInputParameter(BindingMapEditor editor, ScriptModuleParameter param) {
				WorkflowVariablesHelper.addInputParameterToWorkflow(getWorkflow(), param);
                getEditionCallback().refreshTables();
                WorkflowItem foreach = (WorkflowItem) getEditedObject();
                foreach.setInBinding(createForeachInBindings());
				reloadVisualBindingViews();
				reloadPresentationReferenceView();
			}

			public void doAddOutputParameter(BindingMapEditor editor, ScriptModuleParameter param) {
				throw new NotImplementedException();
			}

			// Applies the parameter change to the parent workflow, refreshes the tables and
			// rebuilds the in bindings so renamed references are picked up.
			public void doUpdateParameter(BindingMapEditor editor, IParameter param) {
                WorkflowVariablesHelper.updateWorkflowParameter(getWorkflow(), param);
                getEditionCallback().refreshTables();
				WorkflowItem foreach = (WorkflowItem) getEditedObject();
				foreach.setInBinding(createForeachInBindings());
				reloadVisualBindingViews();
				reloadPresentationReferenceView();
            }

            // Checks the name against the parent workflow with no original parameter, so any
            // existing name counts as a clash.
            public boolean isElementNameValid(BindingMapEditor creator, String name) {
                return getWorkflow().checkDuplicateParameterName(null, name);
            }
        }, true);
        // Lets input rows be bound to single elements of iterated arrays.
        inBindingEditor.enableIteratorBindingsSupport(true);
        panel.add(inBindingEditor);
		return panel;
    }

    /**
     * Creates a UI-Component for array binding.
     * @return The array binding component for iteration binding definition.
     */
	private ArrayBindingButtonComponent createArrayBindingComponent() {
		// Both creation paths go through the input binding table: a new element of bare array type
		// is handed to bindNewInOutElement, so created arrays are registered the same way as any
		// other input variable.
		return new ArrayBindingButtonComponent("cmd.add.iterator", this, true, new BindingVariableChooserDialog.CreationCallback() {

			public BindingVariable createBindingElement(Bindable bindable, boolean isInput) {
				Bindable arrayBindable = new BindingElement("Array/");
				return inBindingEditor.bindNewInOutElement(arrayBindable, isInput);
			}
		}) {
			private static final long serialVersionUID = 1L;

			@Override
			public String getBindingElementDescription() {
				return _localizator.getResourceString("TRAVERSED_ARRAYS_CHOOSER_DIALOG_DESCRIPTION");
			}

			@Override
			public String getBindingElementName() {
				return _localizator.getResourceString("TRAVERSED_ARRAYS_CHOOSER_DIALOG");
			}

			@Override
			public String getButtonDescription() {
				return _localizator.getResourceString("SELECT_ARRAYS_TO_TRAVERSE");
			}
		};
	}

    /**
     * Creates the visual binding tab (Enhanced In/out binding)
     * 
     * @return
     */
    private JComponent createVisualBindingTab() {
        // The visual view edits the same in and out bindings of the item as the input and output
        // tabs, through the delegate and listener below.
        JPanel panel = new JPanel(new BorderLayout());
        panel.setUI(new VMOLightPanelUI());
        visualView = new VisualView(new VisualViewEditorDelegate() {
            // Updates the parent workflow's parameter, rebinds the item and reloads the views. It
            // then passes the change to the base editor's modifyAttribute or modifyParameter,
            // chosen by the runtime type of the new value.
            public void doUpdateParameter(IParameter newValue, IParameter oldValue) {
                WorkflowVariablesHelper.updateWorkflowParameter(getWorkflow(), newValue, oldValue);
                getEditionCallback().refreshTables();
                WorkflowItem task = (WorkflowItem) EIWorkflowForeachFigure.this.getEditedObject();
                task.setInBinding(createForeachInBindings());
                reloadVisualBindingViews();
                reloadPresentationReferenceView();
                if (newValue instanceof Attribute) {
                    EIWorkflowForeachFigure.this.modifyAttribute((Attribute) newValue, (Attribute) oldValue);
                } else if (newValue instanceof ScriptModuleParameter) {
                    EIWorkflowForeachFigure.this.modifyParameter((ScriptModuleParameter) newValue,
                            (ScriptModuleParameter) oldValue);
                }
            }

            // Forwards the change to the input binding table, which updates the element only when
            // it holds it.
            public void doUpdateBindableElement(Bindable newValue, Bindable oldValue) {
                inBindingEditor.updateElementIfExists(newValue, oldValue);
            }

            public boolean isAttributeNameValid(IParameter original, String newName) {
                return getWorkflow().checkDuplicateParameterName(original, newName);
            }

            public boolean isBindableElementNameValid(Bindable original, String newName) {
                throw new NotImplementedException("add check for outbindings");
            }

            // The factory is taken from the parent workflow of the edited item.
            public IVSOFactoryClient getFactory() {
                return ((IVSOFactoryClient) getWorkflow().getFactory());
            }
        });
        visualView.addVisualViewListener(new VisualViewListener() {
            public void addInParameter(VisualView view, ScriptModuleParameter param) {
                getEditionCallback().refreshTables();
            }

            public void addOutParameter(VisualView view, ScriptModuleParameter param) {
                getEditionCallback().refreshTables();
            }

            // Merges the view's in bindings into the item, then reloads the input table and array
            // components from the item.
            public void addInBinding(VisualView view, BindingElement binding) {
            	WorkflowItemForeach foreach = (WorkflowItemForeach) getEditedObject();
            	foreach.setInBinding(mergeWithInBindings(foreach.getInBinding(), view.getInBinding()));
                reloadInOutBindingViews();
            }

            // Keeps the item's bindings with a blank local name, the iterated-array bindings added
            // by createForeachInBindings, and appends every binding from the view. Item [a->x,
            // ""->arr] with view [a->y] gives [""->arr, a->y].
            private Collection<BindingElement> mergeWithInBindings(Collection<BindingElement> currentForeachInBindings, Vector<BindingElement> viewInBindings) {
            	ArrayList<BindingElement> result = new ArrayList<BindingElement>();
            	for (BindingElement inBinding: currentForeachInBindings) {
            		if(StringUtil.isBlank(inBinding.getLocalName())){
            			result.add(inBinding);
            		}
            	}
            	result.addAll(viewInBindings);
				return result;
			}

			// Turns the view's out bindings into the item's: none gives an empty list and more
			// than one throws IllegalArgumentException. A single element that is not bound or has
			// a blank export name yields the default synthetic binding, and otherwise its variable
			// drives createForeachOutBindings.
			private Collection<BindingElement> createOutBindingFromVisualView(
					Collection<BindingElement> viewOutBindings) {
            	if (viewOutBindings.size() == 0) {
            		return new ArrayList<BindingElement>();
            	}
            	if (viewOutBindings.size() > 1) {
            		throw new IllegalArgumentException("Only one output parameter in Foreach activity is expected.");
            	}
            	BindingElement element = viewOutBindings.iterator().next();
            	if (element.isExplicitlyNotBound() || StringUtil.isBlank(element.getExportName())) {
            		return createForeachOutBindings(null);// (No) Binding definition from VisualView, use binding based on defined output parameters
            	}
            	return createForeachOutBindings(WorkflowVariablesHelper.createBindingVariable(element));
			}

			// Rebuilds the item's out bindings from the view, then reloads the input table and
			// both array components.
			public void addOutBinding(VisualView view, BindingElement binding) {
                WorkflowItemForeach foreach = (WorkflowItemForeach) getEditedObject();
                foreach.setOutBinding(createOutBindingFromVisualView(view.getOutBinding()));
                reloadInOutBindingViews();
            }

            public void addInAttribute(VisualView view, Attribute attrib) {
                getEditionCallback().refreshTables();
            }

            public void addOutAttribute(VisualView view, Attribute attrib) {
                getEditionCallback().refreshTables();
            }

            // Rewrites both directions from the view before a single reload, so the reload sees
            // the merged state.
            public void updateInOutBinding(VisualView view) {
				WorkflowItemForeach foreach = (WorkflowItemForeach) getEditedObject();
				foreach.setOutBinding(createOutBindingFromVisualView(view.getOutBinding()));
				foreach.setInBinding(mergeWithInBindings(foreach.getInBinding(), view.getInBinding()));
                reloadInOutBindingViews();
            }

        });
        // Local names in the view stay fixed, and createVisualViewInBindingsModel keeps only
        // bindings whose local name matches a linked workflow parameter.
        visualView.setLocalBindingNamesEditable(false);
        panel.add(visualView);
        return panel;
    }

    /*
     * (non-Javadoc)
     * @see ch.dunes.gui.workflow.editor.EditorItem#setEditable(boolean)
     */
    public void setEditable(boolean b) {
        // Every edit control follows the flag, except the linked workflow button, which is enabled
        // only when the editor is read-only.
        super.setEditable(b);
        UIUtils.setComponentState(tfName, b); // label
        UIUtils.setComponentState(taDescription, b); // description
        bStatusField.setEnabled(b);
        inBindingEditor.setEditable(b);
        visualView.setEditable(b);
        bWorkflowLink.setEnabled(!b);
        bRelinkParameters.setEnabled(b);
        bChangeWorkflow.setEnabled(b);
        iteratedInputArraysComponent.setEnabled(b);
		filteredOutputComponent.setEnabled(b);
		// exception catching
        isExceptionCatched.setEnabled(b);
        catchBlockEditor.setEditable(b);
        action_synchParameter.setEnabled(b);
        action_synchPresentation.setEnabled(b);
        action_changeWorkflow.setEnabled(b);
    }

    /*
     * (non-Javadoc)
     * @see ch.dunes.gui.workflow.editor.EditorItem#updateField()
     */
    public void updateField() {
    	//TODO: Make a true handling of update process with multiple input sources
        WorkflowItemForeach foreach = (WorkflowItemForeach) getEditedObject();
        // Copies the edited item into the widgets. A null item clears the fields and shows "Not
        // set" on both array buttons, and the custom types are refreshed in either case.
        if (foreach != null) {
            tfName.setText(foreach.getDisplayName());
            taDescription.setText(foreach.getDescription());
            bStatusField.setValue(foreach.getBusinessStatusChange());
            // An end item in mode 0 shows END_WORKFLOW and any other end mode shows
            // END_WORKFLOW_EXCEPTION. Any other next item shows its display name, and without a
            // next item the button reads END_WORKFLOW and is disabled.
            if (foreach.getOutItem() != null) {
                if (foreach.getOutItem() instanceof WorkflowItemEnd) {
                    if ((((WorkflowItemEnd) foreach.getOutItem()).getEndMode() == 0)) {
                        targetButon.setText(getResourceString("END_WORKFLOW"));
                    } else {
                        targetButon.setText(getResourceString("END_WORKFLOW_EXCEPTION"));
                    }
                } else {
                    targetButon.setText(foreach.getOutItem().getDisplayName());
                }
                targetButon.setEnabled(true);
            } else {
                targetButon.setText(getResourceString("END_WORKFLOW"));
                targetButon.setEnabled(false);
            }
            String originTitle = foreach.getDisplayName() + "\n" + "<x>" + "Output parameter ";
            // The input table may neither edit parameters nor change bindings, and its origin
            // title names the input side with the item's display name.
            inBindingEditor.setAllowParameterEdition(false);
            inBindingEditor.setAllowBindingsChange(false);
            originTitle = foreach.getDisplayName() + "\n" + "<x>" + "Input parameter ";
            inBindingEditor.setOriginTitle(originTitle);
            // Both reloads read from the item rather than from the widgets, so whatever the item
            // holds now replaces what the widgets showed.
            reloadVisualBindingViews();
            reloadInOutBindingViews();
			// The button shows category path and name of the linked workflow; without one it shows
			// WORKFLOW_NOT_FOUND and the output tab switches to the no-outputs card.
			Workflow linked = getLinkedWorkflow();
			if (linked != null) {
                String text = linked.getCategoryPath() + " / " + linked.getName();
                bWorkflowLink.setText(text);
                bWorkflowLink.setToolTipText(linked.getDescription());
                taWorkflowLinkDescription.setText(linked.getDescription());
            } else {
                bWorkflowLink.setText(getResourceString("WORKFLOW_NOT_FOUND"));
				((CardLayout) outputBindingsPanel.getLayout()).show(outputBindingsPanel, NO_OUTPUT_BINDINGS);
            }
			// init exception handling part
			setExceptionBindName(foreach.getExceptionBindingName());
			// Any non-null catch block, even an empty one, marks catching as enabled and shows the
			// editor; null clears the text and hides it.
			if (foreach.getLoopInnerCatchBlock() != null) {
				isExceptionCatched.setSelected(true);
				catchBlockEditor.setText(foreach.getLoopInnerCatchBlock());
				catchBlockEditor.updateSignature(createCatchBlockInputBindings(), null, null);
				catchBlockEditor.setVisible(true);
			} else{
				isExceptionCatched.setSelected(false);
				catchBlockEditor.setVisible(false);
				catchBlockEditor.setText("");
			}
        } else {
            tfName.setText("");
            taDescription.setText("");
            bStatusField.setValue(null);
            inBindingEditor.setBinding(null);
            isExceptionCatched.setSelected(false);
            catchBlockEditor.setText("");
            catchBlockEditor.setVisible(false);
            iteratedInputArraysComponent.setText("Not set");
            filteredOutputComponent.setText("Not set");
        }
        inBindingEditor.setCustomTypes(collectCustomTypes());
    }

	/**
	 * Walks the linked workflow's parameters in order and takes the first item binding whose local
	 * name matches each one. The result is ordered like the linked parameters, and bindings
	 * without a matching parameter are left out. A binding that is explicitly not bound, has an
	 * array type and matches a non-array parameter is switched to an iterator on the item itself.
	 * Null bindings or parameters give an empty list.
	 */
	private Collection<BindingElement> retrieveLinkedWorkflowBindings(WorkflowItemForeach foreach) {
    	Workflow linkedWorkflow = getLinkedWorkflow();
    	Collection<BindingElement> bindings = foreach.getInBinding();
    	ArrayList<BindingElement> linkedWorkflowBindings = new ArrayList<BindingElement>();
		if (bindings != null && linkedWorkflow.getParameters() != null) {
			for (ScriptModuleParameter linkedWfParameter : linkedWorkflow.getParameters()) {
				for (BindingElement binding : bindings) {
					if (linkedWfParameter.getName().equals(binding.getLocalName())) {
						if (binding.isExplicitlyNotBound() && Type.isArray(binding.getType())
								&& !Type.isArray(linkedWfParameter.getType())) {
							binding.setIterator(true);
						}
						linkedWorkflowBindings.add(binding);
						break;
					}
				}
			}
		} else {
			return linkedWorkflowBindings;
		}
		return linkedWorkflowBindings;
	}

	/**
	 * Maps each out binding with a non-empty export name to the parent workflow's binding variable
	 * of the same name. A composite field reference is reduced to its owning variable first,
	 * unknown names are skipped, and the iterator flag is copied onto the variable; the set merges
	 * repeats.
	 */
	private Set<BindingVariable> createFilteredOutputBindingVariables(
			Collection<BindingElement> outBinding) {
		HashSet<BindingVariable> vars = new HashSet<BindingVariable>();
		if (outBinding == null) {
			return vars;
		}
		Map<String, BindingVariable> bindingVariables = WorkflowVariablesHelper
				.getAllBindingVariablesForWorkflow(getWorkflow());
		for (BindingElement el : outBinding) {
			if (el.getExportName() == null || "".equals(el.getExportName())) {
				continue;
			}
			String variableName = el.getBindVariable();
			if (Type.isCompositeTypeFieldReference(variableName)) {
				variableName = Type.varReferenceFromCompositeTypeFieldReference(variableName);
			}
			BindingVariable var = bindingVariables.get(variableName);
			if (var != null) {
				var.setIsIterator(el.isIterator());
				vars.add(var);
			}
		}
		return vars;
	}

	/**
	 * Collects the parent workflow's array variables that iterator bindings point to, matching a
	 * plain bind variable by name or a composite field reference by its owning variable. Only the
	 * first matching array per binding is taken, each is marked as an iterator, and bindings that
	 * are not iterators are ignored.
	 */
	@SuppressWarnings("deprecation")
	private Set<BindingVariable> createInitialIteratorBindigs(
			Collection<BindingElement> inBinding) {
		Collection<BindingVariable> arrayVariables = WorkflowVariablesHelper
				.getAllArrayBindingVariables(getWorkflow(), true);
		Set<BindingVariable> vars = new HashSet<BindingVariable>();
		for (BindingElement element : inBinding) {
			if (element.isIterator()) {
				if (Type.isCompositeTypeFieldReference(element.getBindVariable())) {
					String variable = Type.varReferenceFromCompositeTypeFieldReference(element.getBindVariable());
					for (BindingVariable arrayVar : arrayVariables) {
						if (variable.equals(arrayVar.getVariableName())) {
							arrayVar.setIsIterator(true);
							vars.add(arrayVar);
							break;
						}
					}
				} else {
					for (BindingVariable arrayVar : arrayVariables) {
						if (arrayVar.getVariableName().equals(element.getBindVariable())) {
							arrayVar.setIsIterator(true);
							vars.add(arrayVar);
							break;
						}
					}
				}
			}
		}
		return vars;
	}

    /**
     * Pushes the item's workflow, title, filtered in and out bindings, task and color into the
     * visual view, using the normal item background when no color is set. It also refreshes the
     * catch block signature. A null item clears the view, and the table is redrawn in both cases.
     */
    protected void reloadVisualBindingViews() {
        WorkflowItemForeach foreach = (WorkflowItemForeach) getEditedObject();
        if (foreach != null) {
            visualView.setWorkflow(foreach.getWorkflow());
            visualView.setTitle(foreach.getDisplayName());
            visualView.setInBinding(createVisualViewInBindingsModel(foreach.getInBinding()));
            visualView.setOutBinding(createVisualViewOutBindingsModel(foreach.getOutBinding()));
            visualView.setTask(foreach);
            if (foreach.getItemColor() == null) {
                visualView.setColor(ColorHelper.toString(WorkflowConstant.NORMAL_ITEM_BACKGROUND));
            } else {
                visualView.setColor(foreach.getItemColor());
            }
            catchBlockEditor.updateSignature(foreach.getCatchBlockBindings(), null, null);
        } else {
            visualView.setWorkflow(null);
            visualView.setTitle(null);
            visualView.setInBinding(null);
            visualView.setOutBinding(null);
            visualView.setTask(null);
            visualView.setColor(null);
        }
        visualView.updateTable();
    }

	/**
	 * Keeps only bindings whose local name equals a linked workflow parameter name, so the view
	 * shows one row per linked parameter. A null binding list or a linked workflow without
	 * parameters gives an empty model.
	 */
	private Collection<BindingElement> createVisualViewInBindingsModel(Collection<BindingElement> inBinding) {
		if (inBinding == null) {
			return new ArrayList<BindingElement>();
		}
		Collection<ScriptModuleParameter> parameters = getLinkedWorkflow().getParameters();
		if (parameters == null || parameters.size() == 0) {
			return new ArrayList<BindingElement>();
		}
		ArrayList<BindingElement> result = new ArrayList<BindingElement>();
		for (BindingElement el : inBinding) {
			for (ScriptModuleParameter parameter : parameters) {
				if (el.getLocalName().equals(parameter.getName())) {
					result.add(el);
				}
			}
		}
		return result;
	}

	/**
	 * Zero out bindings give an empty model and one is shown as is. Several collapse to one
	 * synthetic iterator element of the combined output type, bound to the variable that all their
	 * composite field references share. Unbound elements and plain references are skipped. If two
	 * references name different variables, or none is a composite reference, the model is empty.
	 */
	private Collection<BindingElement> createVisualViewOutBindingsModel(Collection<BindingElement> outBindings) {
		if (outBindings == null || outBindings.size() == 0) {
			return new ArrayList<BindingElement>();//FIXME: Maybe here we also should create just one synthetic binding element
		}
		if (outBindings.size() == 1) {
			return new ArrayList<BindingElement>(outBindings);
		}
		ArrayList<BindingElement> result = new ArrayList<BindingElement>();
		BindingElement element = new BindingElement(WorkflowForeachFigureCreatorHelper.createForeachOutputBindingType(getLinkedWorkflow()));
		element.setIterator(true);
		String bindingVariable = null;
		for (BindingElement outBinding : outBindings) {
			if (outBinding.isExplicitlyNotBound()) {
				continue;
			} else {
				// At this point all created bindings for foreach are initialized, therefore we expect that the bindable is correctly initialized
				if (Type.isCompositeTypeFieldReference(outBinding.getBindVariable())) {
					String var = Type.varReferenceFromCompositeTypeFieldReference(outBinding.getBindVariable());
					if (bindingVariable == null || bindingVariable.equals(var)) {
						//FIXME: Multiple assignments of Foreach out parameters should be better treated
						bindingVariable = var;
					} else {
						bindingVariable = null;
						break;
					}
				}
			}
		}
		if (bindingVariable != null) {			
			element.setBindVariable(bindingVariable);
			result.add(element);
		}
		return result;
	}

    /*
     * (non-Javadoc)
     * @see ch.dunes.gui.workflow.editor.EditorItem#updateObject()
     */
    public Object updateObject() {
        // Writes every widget back into the item; in and out bindings are rebuilt from the input
        // table and the two array components, not taken from the visual view directly.
        WorkflowItemForeach foreach = (WorkflowItemForeach) getEditedObject();
        foreach.setDisplayName(tfName.getText());
        foreach.setDescription(taDescription.getText());
        foreach.setBusinessStatusChange(bStatusField.getValue());
        foreach.setInBinding(createForeachInBindings());
        foreach.setOutBinding(createForeachOutBindings());
        foreach.setExceptionBindingName(getExceptionBindName());
        // An unchecked box stores null, so text left in the hidden editor is dropped.
        if (isExceptionCatched.isSelected()) {
			foreach.setLoopInnerCatchBlock(catchBlockEditor.getText());
        } else {
            foreach.setLoopInnerCatchBlock(null);
        }
        return getEditedObject();
    }

	private Collection<BindingElement> createForeachInBindings() {
		// Starts from the table's bindings and, for each iterated array that no bound element
		// references, appends an element with an empty local name. A reference counts directly by
		// export name or through a composite field reference's owning variable. With arrays {arr1,
		// arr2} and a parameter bound to arr1, only arr2 gets an added element.
		ArrayList<BindingElement> result = new ArrayList<BindingElement>(inBindingEditor.getBindings());
		boolean containsIteratedArrayReference = false;
		//FIXME: there is a known problem with multiple assignments of same iterator variable. Then the update from iterationArrays will not work
		for (BindingVariable var : iteratedInputArraysComponent.getIteratedArrays()) {
			for (BindingElement el : result) {
				if (el.isExplicitlyNotBound() || el.getExportName() == null) {
					continue;
				}
				// check for parameter reference and for composite type field
				if (Type.isCompositeTypeFieldReference(el.getExportName())
						&& Type.varReferenceFromCompositeTypeFieldReference(el.getExportName()).equals(var.getName())) {
					containsIteratedArrayReference = true;
					break;
				} else if (el.getExportName().equals(var.getName())) {
					containsIteratedArrayReference = true;
					break;
				}
			}
			if (!containsIteratedArrayReference) {
				BindingElement element = var.createBindingElement(null/*Not using localBindingName here!!!*/);
				element.setLocalName("");//is ignored by WorkflowItemForeach
				result.add(element);
			}
			// The flag is reset for the next array, otherwise one referenced array would suppress
			// elements for all later ones.
			containsIteratedArrayReference = false;
		}
		return result;
	}

	/**
	 * Creates the array expression like {@code <ParentOutParam> = Element($ElementOfCollectionArgument/<WorkflowOutParam> )}.
	 */
	private Collection<BindingElement> createForeachOutBindings() {
		// Uses only the first variable the set yields; an empty set passes null, which selects the
		// default synthetic binding.
		Iterator<BindingVariable> outVariablesIterator = filteredOutputComponent.getIteratedArrays().iterator();
		BindingVariable bindingVariable = outVariablesIterator.hasNext() ? outVariablesIterator.next() : null;
		return createForeachOutBindings(bindingVariable);
	}
	
	/**
	 * Creates the array expression like {@code <ParentOutParam> = Element($ElementOfCollectionArgument/<WorkflowOutParam> )}.
	 */
	private Collection<BindingElement> createForeachOutBindings(BindingVariable bindingVariable) {
		// Returns nothing when there is no linked workflow or it has no outputs. With a variable,
		// each linked output gets an iterator element of array type named after the output. It
		// points at the matching field of a composite element variable, otherwise at the variable
		// itself. Without a variable one synthetic iterator element of the combined output type is
		// returned. Outputs x and y with a composite variable res give two elements bound to res's
		// fields x and y.
		Workflow linkedWf = getLinkedWorkflow();
		if ((linkedWf == null) || (linkedWf.getOutParameters() == null) || (linkedWf.getOutParameters().size() == 0)) {
			return new ArrayList<BindingElement>();
		}
		ArrayList<BindingElement> elements = new ArrayList<BindingElement>();
		if (bindingVariable != null) {
			CompositeTypeDefinition definition = null;
			if (Type.isCompositeType(Type.getElementType(bindingVariable.getType()))) {
				definition = CompositeTypeDefinition.newInstance(Type.getElementType(bindingVariable.getType()));
			}
			for (ScriptModuleParameter outParameter : linkedWf.getOutParameters()) {
				if (definition != null) {
					CompositeTypeDefinition.FieldDefinition fd = definition.getField(outParameter.getName());
					elements.add(new BindingElement(outParameter.getName(),
							fd.getFieldReferenceByVariableName(bindingVariable.getVariableName()),
							Type.createArrayType(outParameter.getType()),
							true/* iterator, because the field type is already resolved as array*/));
				} else {
					elements.add(new BindingElement(outParameter.getName(),
							bindingVariable.getVariableName(),
							Type.createArrayType(outParameter.getType()),
							true/* iterator */));
				}
			}
		} else {
			BindingElement element = new BindingElement(WorkflowForeachFigureCreatorHelper.createForeachOutputBindingType(linkedWf));
			element.setIterator(true);
			elements.add(element);
		}
		return elements;
	}

	/*
     * (non-Javadoc)
	 * @see ch.dunes.gui.workflow.editor.EditorItem#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
        // Dispatches the commands of the general tab buttons and of both array components; any
        // other command goes to the base editor.
        String action = e.getActionCommand();
        if (action.equals("cmd.navigate.outName")) {
            WorkflowItem foreach = (WorkflowItem) getEditedObject();
            navigateTo(foreach.getOutItem());
        } else if (action.equals("cmd.navigate.linked-workflow")) {
            Workflow wf = getLinkedWorkflow();
            if (wf != null) {
                selectLinkedObject(wf);
            }
        } else if (action.equals("cmd.relink-parameters")) {
            resynchParameters();
        } else if (action.equals("cmd.change-workflow")) {
            changeWorkflow();
        } else if (action.equals("cmd.add.iterator")) {
			addIteratorBindings();
		} else if (action.equals("cmd.change.accumulated.result")) {
			changeAccumulatedResultBinding();
        } else {
            super.actionPerformed(e);
        }
    }

	/**
	 * Shows the output chooser over fresh options and rewrites the out bindings afterwards. A
	 * cancelled chooser leaves the set unchanged, so the rewrite reproduces the current bindings.
	 */
	private void changeAccumulatedResultBinding() {
		filteredOutputComponent.setSelectionOptionsModel(createAccumulatedResultOptions());
		filteredOutputComponent.chooseVariables(UIUtils.getFocusedWindow());
		((WorkflowItemForeach) getEditedObject()).setOutBinding(createForeachOutBindings());
		reloadVisualBindingViews();
	}
	
	/**
	 * The first option is NULL_BINDING so the user can clear the choice; chooseVariables drops it
	 * from the result. One linked output offers parent variables of that output's array type,
	 * excluding composite field references. Several outputs offer array attributes and output
	 * parameters whose composite type is equivalent to one built from those outputs.
	 */
	private Collection<BindingVariable> createAccumulatedResultOptions() {
		ArrayList<BindingVariable> vars = new ArrayList<BindingVariable>();
		vars.add(BindingVariable.NULL_BINDING);
		// Find all output params of workflow and create array bindings with these params
		Collection<ScriptModuleParameter> outParams = getLinkedWorkflow().getOutParameters();
		if (outParams.size() == 1) {
			ScriptModuleParameter outParam = outParams.iterator().next();
			Collection<BindingVariable> result = WorkflowVariablesHelper.fillBindingVariables(
					getWorkflow(), null, Type.createArrayType(outParam.getType()), false);
			for (BindingVariable var : result) {
				if (Type.isCompositeTypeFieldReference(var.getName())) {
					continue;
				}
				var.setIsIterator(true);
				vars.add(var);
			}
		} else {
			List<CompositeTypeDefinition.FieldDefinition> fieldDefinitions = new ArrayList<CompositeTypeDefinition.FieldDefinition>();
			for (ScriptModuleParameter parameter : getLinkedWorkflow().getOutParameters()) {
				fieldDefinitions.add(new CompositeTypeDefinition.FieldDefinition(parameter.getType(), parameter.getName()));
			}
			// The definition has no variable name because it is only compared for equivalence with
			// existing composite types.
			CompositeTypeDefinition definition = new CompositeTypeDefinition(null/*without variable name*/,
					fieldDefinitions);
			
			fillCompositeTypeOutputBindingVariables(vars, definition,
					WorkflowVariablesHelper.findCompositeTypeUsagesInAttributes(getWorkflow()));
			fillCompositeTypeOutputBindingVariables(vars, definition,
					WorkflowVariablesHelper.findCompositeTypeUsagesInOutParameters(getWorkflow()));
		}
		return vars;
	}

	/**
	 * For every composite type equivalent to the definition, adds an iterator binding variable for
	 * each of its array-typed users. An Attribute becomes an attribute binding and any other
	 * parameter is treated as an output parameter.
	 */
	private void fillCompositeTypeOutputBindingVariables(ArrayList<BindingVariable> vars, CompositeTypeDefinition definition,
			Map<CompositeTypeDefinition, List<IParameter>> compositeTypes) {
		List<IParameter> params = null;
		for (Map.Entry<CompositeTypeDefinition, List<IParameter>> entry : compositeTypes.entrySet()) {
			// compare composite types not by their names, but by semantic equivalence
			if (entry.getKey().isEquivalentType(definition)) {
				params = entry.getValue();
				if (params != null) {
					for (IParameter parameter : params) {
						BindingVariable var = null;
						if (Type.isArray(parameter.getType())) {
							if (parameter instanceof Attribute) {
								var = BindingVariable.createPAttributeBinding((Attribute) parameter);
							} else {
								var = BindingVariable.createOutputParameterBinding((ScriptModuleParameter) parameter);								
							}
							var.setIsIterator(true);
							vars.add(var);
						}
					}
				}
			}
		}
	}

	/**
	 * The chooser must close before refreshIterationElementInputBindings runs, because that step
	 * compares the table against the newly chosen set.
	 */
	private void addIteratorBindings() {
		iteratedInputArraysComponent.setSelectionOptionsModel(createIteratorBingingOptions());
		iteratedInputArraysComponent.chooseVariables(UIUtils.getFocusedWindow());
		refreshIterationElementInputBindings();
		reloadVisualBindingViews();
	}

	/**
	 * Offers every array variable of the parent workflow, each marked as an iterator before it is
	 * shown.
	 */
	private Collection<BindingVariable> createIteratorBingingOptions() {
		// Find all array bindings in the workflow itself and create array bindings using this param type
		Collection<BindingVariable> result = WorkflowVariablesHelper.getAllArrayBindingVariables(getWorkflow(), true);
		for (BindingVariable var : result) {
			var.setIsIterator(true);
		}
		return result;
	}

    /**
     * When the array bindings are changed (especially, the array bindings are
     * removed) the assignment definitions for iteratior should be removed as
     * well.
     */
	@SuppressWarnings("deprecation")
	private void refreshIterationElementInputBindings() {
		// For each iterator binding in the table whose array is no longer iterated, clears the
		// assignment and the iterator flag. A composite field reference is matched by its owning
		// variable's name, and other bindings are looked up in the set. Bindings that are not
		// iterators are left alone, and the table is told to redraw afterwards.
		Vector<BindingElement> inBindings = inBindingEditor.getBindings();
		for (BindingElement el : inBindings) {
			BindingVariable var = WorkflowVariablesHelper.createBindingVariable(el);
			var.setIsIterator(true);
			// Attention: the local variables are not supported here!!!
			if (!el.isIterator()) {
				continue;
			} else if (Type.isCompositeTypeFieldReference(var.getName())) {
				String variableName = var.getVariableName();
				boolean contains = false;
				for (BindingVariable arrayVar : iteratedInputArraysComponent.getIteratedArrays()) {
					if (arrayVar.getVariableName().equals(variableName)) {
						contains = true;
						break;
					}
				}
				if (!contains) {
					// If the complex array is removed in array selection dialog, then the corresponding
					// assignment in inBindingEditor should be removed as well
					el.setExportName(null);// removes the assignment
					el.setIterator(false);
				}
			} else {
				if (!iteratedInputArraysComponent.getIteratedArrays().contains(var)) {
					el.setExportName(null);// removes the assignment
					el.setIterator(false);
				}
			}
		}
		inBindingEditor.fireTableDataChanged();
	}

	/**
	 * Joins the variable names in set order inside brackets; {a, b} gives "[a, b]". The separator
	 * is added whenever something beyond the opening bracket is already present.
	 */
	private String computeTextRepresentation(Set<BindingVariable> iteratedArrays) {
		StringBuilder builder = new StringBuilder();
		builder.append("[");
		for (BindingVariable var : iteratedArrays) {
			if (builder.length() > 1) {
				builder.append(", ");
			}
            builder.append(var.getVariableName());
        }
		builder.append("]");
		return builder.toString();
    }

    /**
     * Returns the parent workflow that contains the edited item, or null when nothing is edited.
     */
    public Workflow getWorkflow() {
        WorkflowItem link = (WorkflowItem) getEditedObject();
        if (link != null) {
            return link.getWorkflow();
        }
        return null;
    }

	/**
	 * Builds a read-only IParameter carrying only a name and type: setters ignore their input, and
	 * description and clone return null.
	 */
	private IParameter createIteratedArrayParameter(final String name, final String compositeType) {
		return new IParameter() {
			public void setType(String type) {
			}

			public void setName(String name) {
			}

			public void setDescription(String desc) {
			}

			public String getType() {
				return compositeType;
			}

			public String getName() {
				return name;
			}

			public String getDescription() {
				return null;
			}

			public Object clone() {
				return null;
			}
		};
	}

	/*
     * (non-Javadoc)
     * @see ch.dunes.gui.workflow.editor.EditorItem#getInteractions()
     */
    public String[] getInteractions() {
        // Splits the POSSIBLE_INTERACTION_LIST resource on ";" into one array entry per
        // interaction.
        String list = getResourceString("POSSIBLE_INTERACTION_LIST");
        Vector vector = StringUtil.stringSeparateByString(list, ";");
        String[] ret = new String[vector.size()];
        vector.toArray(ret);
        return ret;
    }

    /*
     * (non-Javadoc)
     * @see ch.dunes.gui.workflow.editor.EditorItem#selectViewer(java.lang.String)
     */
    public boolean selectViewer(String tabName) {
        // Only the general, input and output tabs can be selected by name; any other name returns
        // false and leaves the selection unchanged.
        if (tabName.equals("general")) {
            tabbedPane.setSelectedIndex(0);
            return true;
        } else if (tabName.equals("in")) {
            tabbedPane.setSelectedIndex(1);
            return true;
        } else if (tabName.equals("out")) {
            tabbedPane.setSelectedIndex(2);
            return true;
        }
        return false;
    }

	/*
	 * (non-Javadoc)
	 * @see ch.dunes.gui.workflow.editor.EditorItem#setEditedFigure(com.vmware.o11n.workflow.schemadesigner.figures.Figure)
	 */
	public void setEditedFigure(Figure f) {
		// After the base stores the figure, the linked workflow's content is loaded so its
		// parameters are ready for the next reload.
		super.setEditedFigure(f);
		Workflow wf = getLinkedWorkflow();
		if (wf != null) {
			wf.loadContent();
		}
	}

	/*
     * (non-Javadoc)
     * @see ch.dunes.gui.workflow.editor.EditorItem#getSelectedViewer()
     */
    public String getSelectedViewer() {
        // The exception and visual binding tabs have no name and return an empty string.
        int index = tabbedPane.getSelectedIndex();
        if (index == 0) {
            return "general";
        }
        if (index == 1) {
            return "in";
        }
        if (index == 2) {
            return "out";
        }
        return "";
    }

    private Workflow getLinkedWorkflow() {
        // Resolves the linked workflow from the item's iteration element through the parent
        // workflow's factory and loads its content on every call. It returns null only when no
        // item is edited.
        WorkflowItemForeach foreach = (WorkflowItemForeach) getEditedObject();
        if (foreach != null) {
            IVSOFactoryClient factory = (IVSOFactoryClient) getWorkflow().getFactory();
            Workflow wf = (Workflow) foreach.getIterationElement().getReferencedElement(factory);
            wf.loadContent();
            return wf;
        }
        return null;
    }

    /**
     * Fills the input table, the iterated arrays and the collected output array from the item,
     * then shows the output card that matches the linked workflow's outputs; custom types are
     * refreshed even with no item.
     */
    protected void reloadInOutBindingViews() {
        WorkflowItemForeach foreach = (WorkflowItemForeach) getEditedObject();
        if (foreach != null) {
        	inBindingEditor.setBinding(retrieveLinkedWorkflowBindings(foreach));
			iteratedInputArraysComponent.setIteratedArrays(createInitialIteratorBindigs(foreach.getInBinding()));
			filteredOutputComponent.setIteratedArrays(createFilteredOutputBindingVariables(foreach.getOutBinding()));

			Workflow linked = getLinkedWorkflow();
			if (linked != null && linked.getOutParameters().size() > 0) {
				((CardLayout) outputBindingsPanel.getLayout()).show(outputBindingsPanel, OUTPUT_BINDINGS_COLLECTED);
			} else {
				((CardLayout) outputBindingsPanel.getLayout()).show(outputBindingsPanel, NO_OUTPUT_BINDINGS);
			}
        } else {
            inBindingEditor.setBinding(null);
		}
		inBindingEditor.setCustomTypes(collectCustomTypes());
	}

    /**
     * Open the workflow selection dialog, and update the link binding of the foreach workflow.
     * Used by the foreach menu item, and button in the 'General' tab
     */
    protected void changeWorkflow() {
        // The tree chooser is used when an application exists and its WORKFLOW_LINK_AS_TREE
        // preference is set, otherwise a list chooser. Only the first selected workflow is taken.
        // If the server object cannot be read, the stack trace is printed and nothing changes.
        Workflow newWorkflow = null;
        Window win = FocusManager.getCurrentManager().getFocusedWindow();
        if (Application.getDefaultApplication() != null
                && Application.getDefaultApplication().getBooleanPreference("WORKFLOW_LINK_AS_TREE")) {
            ServerDunesObject root;
            try {
                root = ((IVSOFactoryClient) getWorkflow().getFactory()).getServerObject();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            String[] types = { "Workflow" };
            WorkflowTreeChooserDialog dialog = WorkflowTreeChooserDialog.createChooser(win, root, types);
            Object result = dialog.showAndSelect();
            if (result instanceof Workflow) {
                newWorkflow = (Workflow) result;
            }
        } else {
            WorkflowFinderListPanel list = new WorkflowFinderListPanel();
            list.setVSOFactory((IVSOFactoryClient) getWorkflow().getFactory());
            GenericChooser chooser = new GenericChooser(list, false, getResourceString("CHOOSE_WORKFLOW"));
            Collection result = chooser.show(win);
            if (result != null && result.size() > 0) {
                newWorkflow = (Workflow) result.iterator().next();
            }
        }
        // The helper rebuilds the item for the new workflow, then updateField reloads every widget
        // and refreshFigure redraws the diagram; a cancelled choice leaves everything as it was.
        if (newWorkflow != null) {
            WorkflowItemForeach foreach = (WorkflowItemForeach) getEditedObject();
            WorkflowForeachFigureCreatorHelper.initializeWorkflowItemForeach(getWorkflow(),
                    newWorkflow, foreach);
            updateField();
            refreshFigure();
        }
    }

    /**
     * Allows to synch foreach parameters with (modified) linked workflow one
     *  
     */
    protected void resynchParameters() {
        // A confirmation result of -1 aborts. Otherwise the item's in and out bindings are
        // synchronized with the linked workflow's parameters, the views reload, and a message
        // lists each problem parameter as a tab, its name, " - " and its type.
        Window w = UIUtils.getParentWindow(this);
        int ret = DialogHelper.confirmeOperation(w, getResourceString("SYNCHRONIZE_PARAMETER_QUESTION"));
        if (ret == -1) {
            return;
        }
        Workflow linked = getLinkedWorkflow();
        if (linked != null) {
            WorkflowItem foreach = (WorkflowItem) getEditedObject();
            linked.loadContent();

            List<IParameter> inputProblems = synchParameters(linked.getParameters(), foreach.getInBinding());
            List<IParameter> outputProblems = synchParameters(linked.getOutParameters(), foreach.getOutBinding());
            reloadInOutBindingViews();
            reloadVisualBindingViews();

            // prepare final message
            StringBuilder buf = new StringBuilder();
            if (inputProblems.size() + outputProblems.size() == 0) {
                buf.append(getResourceString("LINK_PARAMETER_SUCCESS_TEXT"));
            } else {
                buf.append(getResourceString("LINK_PARAMETER_WARN_TEXT"));
                if (inputProblems.size() > 0) {
                    buf.append(getResourceString("LINK_PARAMETER_WARN_TEXT_INPUT")).append('\n');
                    for (IParameter param : inputProblems) {
                        buf.append('\t').append(param.getName()).append(" - ").append(param.getType()).append("\n");
                    }
                }
                if (outputProblems.size() > 0) {
                    buf.append(getResourceString("LINK_PARAMETER_WARN_TEXT_OUTPUT")).append('\n');
                    for (IParameter param : outputProblems) {
                        buf.append('\t').append(param.getName()).append(" - ").append(param.getType()).append("\n");
                    }
                }
            }
            DialogHelper.operationSuccess(w, getResourceString("LINK_PARAMETER_SUCCESS_TITLE"), buf.toString());
        }

    }

    /**
     * Indexes the parameters by name, then retypes each binding whose bind name matches one. If
     * retyping throws IllegalArgumentException, the parameter is reported, the iterator flag is
     * dropped and the type set again. Bindings naming no parameter are removed and those with a
     * null bind name kept. Each leftover parameter is appended as a new binding. Parameters {a, b}
     * with bindings [a, c] remove c, retype a and add b. The passed collection is changed in
     * place.
     */
    private List<IParameter> synchParameters(Collection<? extends IParameter> params, Collection<BindingElement> bindings) {
        // create object parameter table
        Hashtable<String, IParameter> table = new Hashtable<String, IParameter>();
        if (params != null) {
            for (IParameter parameter : params) {
                table.put(parameter.getName(), parameter);
            }
        }
        // we check each parameter and update it if necessary
        Iterator<BindingElement> elements = bindings.iterator();
        List<IParameter> problemParameters = new ArrayList<IParameter>();
        while (elements.hasNext()) {
            BindingElement elm = elements.next();
            String export = elm.getBindName();
            if (export != null) {
                IParameter param = table.get(export);
                if (param != null) {
                    // check for update
                    try {
                        elm.setType(param.getType());
                    } catch (IllegalArgumentException e) {
                        problemParameters.add(param);
                        elm.setIterator(false);
                        elm.setType(param.getType());
                    }
                    table.remove(export);
                } else {
                    elements.remove();
                }
            }
        }
        // add missing parameter
        if (!table.isEmpty()) {
            Enumeration<String> keys = table.keys();
            while (keys.hasMoreElements()) {
                String k = keys.nextElement();
                IParameter p = table.get(k);
                String export = p.getName();
                BindingElement elm = new BindingElement(export, p.getName(), p.getType());
                bindings.add(elm);
            }
        }
        return problemParameters;
    }

    /**
     * Allows to synch foreach presentation with (modified) linked workflow one
     */
    protected void synchPresentation() {
        // A confirmation result of -1 aborts. Each element of a clone of the linked presentation
        // replaces the first parent element with the same title, or is simply added. The item's in
        // bindings are then promoted to parent parameters and figure and tables refresh.
        Frame f = UIUtils.getParentFrame(this);
        int ret = DialogHelper.confirmeOperation(f, getResourceString("SYNCHRONIZE_PRESENTATION_QUESTION"));
        if (ret == -1) {
            return;
        }
        Workflow linked = getLinkedWorkflow();
        if (linked != null) {
            ParameterPresentation linkedPresentation = linked.getPresentation();
            ParameterPresentation newParent = (ParameterPresentation) linkedPresentation.clone();
            List<PresentationElement> newParentElements = newParent.getElements();
            for (PresentationElement element : newParentElements) {
                List<PresentationElement> oldElements = getWorkflow().getPresentation().getElements();
                for (PresentationElement oldElement : oldElements) {
                    if (oldElement.getTitle().equals(element.getTitle())) {
                        // remove the old element
                        getWorkflow().getPresentation().removeElement(oldElement);
                        break;
                    }
                }
                // add the new element
                getWorkflow().getPresentation().addElement(element);
            }
            // FIXME maybe not necessary ?
            WorkflowItem itemLink = (WorkflowItem) getEditedObject();
            promoteArrays(itemLink.getInBinding());
            refreshFigure();
            getEditionCallback().refreshTables();
            DialogHelper.operationSuccess(f, getResourceString("LINK_PRESENTATION_SUCCESS_TITLE"), getResourceString("LINK_PRESENTATION_SUCCESS_TEXT"));
        }
    }

    /**
     * A binding whose export name is not a parent input parameter loses it. Every binding without
     * an export name then gets a new parent parameter named uniquely from its local name. A
     * non-array type is wrapped in an array type and marked as an iterator, while array types stay
     * as they are. A string binding named host thus becomes an iterator over a new string-array
     * parameter.
     */
    private void promoteArrays(Collection<BindingElement> bindings) {
        for (BindingElement be : bindings) {
            if (be.getExportName() != null) {
                if (!hasExisitingBindingParameter(be)) {
                    be.setExportName(null);
                }
            }
            if (be.getExportName() == null) {
                Collection<ScriptModuleParameter> parentParameter = getWorkflow().getParameters();
                String paramName = be.getLocalName();
                paramName = WorkflowVariablesHelper.getNextParameter(getWorkflow(), paramName);
                String type = be.getType();
                boolean isIterator = false;
                if (!Type.isArray(be.getType())) {
                    type = Type.createArrayType(be.getType());
                    isIterator = true;
                }
                ScriptModuleParameter param = new ScriptModuleParameter(paramName, type);
                param.setDescription(be.getDescription());
                be.setExportName(paramName);
                be.setIterator(isIterator);
                parentParameter.add(param);
            }
        }
    }

    /**
     * Scans all parent input parameters and reports whether any name equals the binding's export
     * name.
     */
    private boolean hasExisitingBindingParameter(BindingElement be) {
        boolean found = false;
        Collection<ScriptModuleParameter> parentParameter = getWorkflow().getParameters();
        for(IParameter parameter : parentParameter){
            if(parameter.getName().equals(be.getExportName())){
                found=true;
            }
        }
        return found;
    }

    /*
     * (non-Javadoc)
     * @see ch.dunes.gui.workflow.editor.EditorItem#fillPopupMenu(javax.swing.JPopupMenu)
     */
    public void fillPopupMenu(JPopupMenu menu) {
        // Groups the two synchronize actions in a submenu next to the change workflow item;
        // setEditable controls the enablement of all three.
        JMenu synchMenu = UIUtils.getMenu(getResourceString("SYNCHRONIZE"), null);
        synchMenu.add(UIUtils.getMenuItem(action_synchParameter, null));
        synchMenu.add(UIUtils.getMenuItem(action_synchPresentation, null));
        menu.add(synchMenu);
        menu.add(UIUtils.getMenuItem(action_changeWorkflow, null));
    }

	/**
	 * A UI-Component for creating array bindings.
	 */
	private class ArrayBindingButtonComponent extends JPanel {
		private static final long serialVersionUID = 1L;
		private JButton selectArrayBindingButton;
		private BindingVariableChooserDialog iteratorVariableChooser;
		/**
		 * Replaced as a whole by chooseVariables and setIteratedArrays, and handed out only as a
		 * read-only view.
		 */
		private Set<BindingVariable> iteratedArrays = new HashSet<BindingVariable>();
		
		public ArrayBindingButtonComponent(String command, ActionListener listener, boolean isInput,
				BindingVariableChooserDialog.CreationCallback creationCallback) {
			// Calls the template methods while constructing, so overrides run before subclass
			// instance fields are set and may rely only on static or outer state, as the anonymous
			// subclasses do with the localizator. The chooser works on a binding element of bare
			// array type.
			super(new FlowLayout(FlowLayout.LEADING, 10, 10));
            setOpaque(false);
            add(new JLabel(getButtonDescription()));
            selectArrayBindingButton = UIUtils.createLinkButton(null, command, null, listener);
            selectArrayBindingButton.setText("Not set");
            add(selectArrayBindingButton);
            BindingElement arrayBinding = new BindingElement("Array/");
            arrayBinding.setDescription(getBindingElementDescription());
            arrayBinding.setBindName(getBindingElementName());
            iteratorVariableChooser = new BindingVariableChooserDialog(isInput, isInput, null, arrayBinding);
            // Creating new variables from the chooser is allowed only when a callback is given.
            if (creationCallback != null) {
            	iteratorVariableChooser.setAllowCreation(true, creationCallback);
            }
        }

		/**
		 * Preselects the current set when the chooser allows multiple selection. Cancelling
		 * returns null and keeps the set. Otherwise the set is replaced by the chosen variables
		 * minus NULL_BINDING, each marked as an iterator, so picking only NULL_BINDING empties it
		 * and the button reads "Not set".
		 */
		public Collection<BindingVariable> chooseVariables(Window focusedWindow) {
			if (iteratorVariableChooser.isMultiSelectionEnabled()) {
				iteratorVariableChooser.getListPanel().setSelectedElements(iteratedArrays);
			}
			Collection<BindingVariable> vars = iteratorVariableChooser.show(focusedWindow);
			if (vars == null) {
				return null;
			}
			iteratedArrays = new HashSet<BindingVariable>();
			for (BindingVariable var : vars) {
				if (BindingVariable.NULL_BINDING.equals(var)) {
					continue;
				}
				var.setIsIterator(true);
				iteratedArrays.add(var);
			}
			updateButtonText();
			return iteratedArrays;
		}

		private void updateButtonText() {
			if (iteratedArrays.size() > 0) {
				selectArrayBindingButton.setText(computeTextRepresentation(iteratedArrays));
			} else {
				selectArrayBindingButton.setText("Not set");
			}
		}

		public void setSelectionOptionsModel(Collection<BindingVariable> createIteratorBingingOptions) {
			iteratorVariableChooser.setModel(createIteratorBingingOptions);
		}

		/**
		 * Keeps the given set itself and updates the button text from it.
		 */
		public void setIteratedArrays(Set<BindingVariable> iteratedElements) {
			this.iteratedArrays = iteratedElements;
			if (iteratedArrays.size() > 0) {
				selectArrayBindingButton.setText(computeTextRepresentation(iteratedElements));
			} else {
				selectArrayBindingButton.setText("Not set");
			}
		}

		/**
		 * Callers get an unmodifiable view, so only chooseVariables and setIteratedArrays change
		 * the set.
		 */
		public Set<BindingVariable> getIteratedArrays() {
			return Collections.unmodifiableSet(iteratedArrays);
		}

		/**
		 * Template method.
		 */
		public String getButtonDescription() {
			return "";
		}

		/**
		 * Template method.
		 */
        public String getBindingElementDescription() {
        	return "";
        }

		/**
		 * Template method.
		 */
        public String getBindingElementName() {
        	return "";
        }
        
        /**
         * Only the link button follows the flag; the panel and its label keep their own state.
         */
        @Override
		public void setEnabled(boolean isEnabled) {
			selectArrayBindingButton.setEnabled(isEnabled);
		}

		/**
		 * Lets updateField show "Not set" directly when no item is edited.
		 */
		public void setText(String text) {
			selectArrayBindingButton.setText(text);
		}

	}

    /* (non-Javadoc)
     * @see ch.dunes.gui.workflow.editor.InOutElementCreatorDelegate#isElementNameValid(ch.dunes.gui.workflow.editor.InOutElementCreator, java.lang.String)
     */
    public boolean isElementNameValid(InOutElementCreator creator, String name) {
        // Name check for InOutElementCreator, which the filtered output creation dialog uses with
        // this editor as its delegate; the check passes no original, so every existing parent name
        // counts as a duplicate.
        return getWorkflow().checkDuplicateParameterName(null/* no original, we check only the new variable name */, name);
    }
}
