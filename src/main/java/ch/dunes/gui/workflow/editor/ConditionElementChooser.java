package ch.dunes.gui.workflow.editor;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.graphics.VCOFonts;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.gui.workflow.editor.expression.SwitchCaseEditor;
import ch.dunes.model.Attribute;
import ch.dunes.model.IParameter;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.dunes.DunesObject;
import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.model.workflow.ConditionElement;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowItem;
import ch.dunes.model.workflow.WorkflowItemDecisionActivity;
import ch.dunes.model.workflow.WorkflowItemSwitch;
import ch.dunes.util.Localizator;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Collections;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

/**
 * Modal dialog that lets the user edit a workflow item's condition and returns the result only
 * when OK was pressed. The constructor builds the editor panel, an info text and the OK/Cancel
 * buttons. actionPerformed records in canceled which button closed the dialog, and getResult
 * returns the editor's current element unless canceled. Each static choose method constructs the
 * dialog, calls show (which blocks until the modal dialog is disposed) and then reads getResult.
 * chooseSwitchElement swaps in a SwitchCaseEditor through an anonymous subclass, and
 * chooseOutputElement attaches a binding map editor backed by the nested delegate over a decision
 * activity's referenced workflow.
 */
public class ConditionElementChooser extends JDialog implements ConditionElementEditorDelegate, ActionListener {
    private static final long serialVersionUID = 1L;

  // Localizator instance for localizing UI
  private static Localizator _localizator = new Localizator(InOutElementCreator.class.getClassLoader(), "ch/dunes/gui/workflow/editor/Editor");

  // Dialog size
  public static final int PREFERRED_HEIGHT = 150;
  public static final int PREFERRED_WIDTH = 500;

  private ConditionElementEditor conditionEditor;

  private WorkflowItem workflowItemCondition;

  private JButton okButton, cancelButton;
  /**
   * Protected so the subclass in chooseSwitchElement can check it in its own getResult.
   */
  protected boolean canceled = true;


  public ConditionElementChooser(Window parent, WorkflowItem workflowItemCondition) {
      this(parent, workflowItemCondition, _localizator.getResourceString("CREATOR_CONDITION_TEXT"));
  }

  public ConditionElementChooser(Window parent, WorkflowItem workflowItemCondition, String infoText) {
    // Application modality makes show block its caller until dispose. The choose methods rely on
    // this to read the result afterwards.
    super(parent, ModalityType.APPLICATION_MODAL);
    this.workflowItemCondition = workflowItemCondition;

    // initialize calls the overridable createConditionPanel, so a subclass's version runs during
    // this constructor, before the subclass's own field initializers.
    initialize(infoText);
  }

  private void initialize(String infoText) {
    setTitle(_localizator.getResourceString("CREATOR_CONDITION_TITLE"));
    this.getContentPane().setBackground(VCONimbusStyle.MAIN_TAB_PANEL_BACKGROUND);
    this.getContentPane().setLayout(new BorderLayout());

    // The condition panel is built first, which creates conditionEditor. chooseOutputElement
    // depends on that field being set once construction returns.
    this.getContentPane().add(createConditionPanel(), BorderLayout.CENTER);
    this.getContentPane().add(createInfoPanel(infoText), BorderLayout.NORTH);
    this.getContentPane().add(createActionPanel(), BorderLayout.SOUTH);
  }

  private JComponent createInfoPanel(String infoTextString) {
      JPanel centerPanel = new JPanel(new BorderLayout());
      centerPanel.setOpaque(false);
      // A read-only, wrapping text area painted with the dialog background, so it reads like a
      // label.
      JTextArea infoArea = new JTextArea();
      infoArea.setText(infoTextString);

      infoArea.setBackground(this.getContentPane().getBackground());
      infoArea.setEditable(false);
      infoArea.setWrapStyleWord(true);
      infoArea.setLineWrap(true);
      infoArea.setBorder(new EmptyBorder(8, 8, 8, 8));
      infoArea.setForeground(UIUtils.dunesGrayText);
      infoArea.setFont(VCOFonts.GLOBALFONT);

      centerPanel.add(infoArea, BorderLayout.CENTER);
      return centerPanel;
  }

  protected JComponent createConditionPanel() {
      JPanel centerPanel = new JPanel(new BorderLayout());
      centerPanel.setOpaque(false);

      // The editor's delegate is this dialog, whose add callbacks do nothing, so the dialog itself
      // takes no action on added attributes or parameters.
      conditionEditor = new ConditionElementEditor();
      conditionEditor.setDelegate(this);
      conditionEditor.setCurrentElement(this.workflowItemCondition, null);

      centerPanel.add(conditionEditor, BorderLayout.NORTH);

      return centerPanel;
  }

  private JPanel createActionPanel() {
      JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));
      buttonPanel.setOpaque(false);

      cancelButton = getCommonButton(_localizator.getResourceString("CANCEL_BUTTON"), "cmd.cancel", 0);
      cancelButton.setDefaultCapable(false);
      buttonPanel.add(cancelButton);

      okButton = getCommonButton(_localizator.getResourceString("OK_BUTTON"), "cmd.ok", 0);
      okButton.setDefaultCapable(false);
      buttonPanel.add(okButton);

      return buttonPanel;
    }

  private JButton getCommonButton(String name, String cmd, int pos) {
      JButton result;
      result = UIUtils.createButton(name, cmd, null, this);
      // The mnemonic is the label's first character, so the label must be non-empty.
      result.setMnemonic(name.charAt(0));
      return result;
  }

  public void actionPerformed(ActionEvent event) {
      String action = event.getActionCommand();

      // Only these two commands close the dialog; closing it any other way leaves canceled true.
      if (action.equals("cmd.ok")) {
          canceled = false;
          dispose();
      } else if (action.equals("cmd.cancel")) {
          canceled = true;
          dispose();
      }
  }

  public void show() {
      // Fixed size of 500 by 150, not resizable, and centered through UIUtils before the blocking
      // super.show().
      int h = PREFERRED_HEIGHT;
      int w = PREFERRED_WIDTH;
      this.setSize(w, h);
      this.setResizable(false);
      UIUtils.centerWindow(this);
      super.show();
  }

  // -------------------------------------------------------------------------
  // ConditionElemendEditorDelegate implementation

  public void didAddAttribute(ConditionElementEditor editor, Attribute att) {
      // Not supported (does nothing)
  }

  public void didAddParameter(ConditionElementEditor editor, ScriptModuleParameter param) {
      // Does nothing
  }

  public ConditionElement getResult() {
      if(canceled) {
          return null;
      }
      // Returns whatever the condition editor holds when the dialog closed. A canceled or
      // window-closed dialog gives null.
      return this.conditionEditor.getCurrentElement();
  }

  // -------------------------------------------------------------------------
  // Static

  /**
   * Chooses a new Condition Element.
   * @param owner The parent window of the dialog
   * @param item the workflow item (link, switch case, boolean decision)
   * @return the updated/created Condition Element, or null if canceled
   */
  public static ConditionElement chooseElement(Window owner, WorkflowItem item) {
      // The owner is cast to Dialog, so callers must pass a Dialog; any other Window fails with
      // ClassCastException.
      ConditionElementChooser chooser = new ConditionElementChooser((Dialog)owner, item);
      chooser.show();
      return chooser.getResult();
  }

  /**
   * Chooses a new Switch Element.
   * @param owner The parent window of the dialog
   * @param el the element
   * @return the updated/created Condition Element, or null if canceled
   */
  public static ConditionElement chooseSwitchElement(Window owner, final WorkflowItemSwitch item, final ConditionElement el) {

      // The subclass replaces both the condition panel and the result. createConditionPanel runs
      // inside the superclass constructor, so switchCaseEditor is assigned before the subclass's
      // field initializers run. It must keep no initializer, or that initializer would reset it to
      // null after construction. In this subclass conditionEditor is never created, so only the
      // overridden getResult may be used.
      ConditionElementChooser chooser = new ConditionElementChooser((Dialog)owner, item) {
          private static final long serialVersionUID = 1L;

          private SwitchCaseEditor switchCaseEditor;

          protected JComponent createConditionPanel() {

              JPanel centerPanel = new JPanel(new BorderLayout());
              centerPanel.setOpaque(false);

              switchCaseEditor = new SwitchCaseEditor();

              switchCaseEditor.setNextItemSelectionEnabled(false);

              switchCaseEditor.setCurrentElement(item, el, item.getWorkflow());

              centerPanel.add(switchCaseEditor, BorderLayout.NORTH);

              return centerPanel;
          }

          public ConditionElement getResult() {
              if(canceled) {
                  return null;
              }
              // endEdition builds the element from the switch case editor, and it is called only
              // after OK.
              return switchCaseEditor.endEdition();
          }
      };
      chooser.show();

      return chooser.getResult();
  }

  /**
   * Chooses a new Condition Element.
   * @param owner The parent window of the dialog
   * @param item the decision activity item (which has an output)
   * @return the updated/created Condition Element, or null if canceled
   */
  public static ConditionElement chooseOutputElement(Window owner, WorkflowItemDecisionActivity item) {

      // Uses the output-condition info text instead of the default text.
      ConditionElementChooser chooser = new ConditionElementChooser((Dialog)owner, item, _localizator.getResourceString("CREATOR_OUTPUT_CONDITION_TEXT"));

      // Creation and explicit no-binding are turned off. The delegate's add, update and name-check
      // callbacks all throw UnsupportedOperationException.
      BindingMapEditor bindingMapEditor = new BindingMapEditor(new OutputConditionBindingDelegate(item), false);
      bindingMapEditor.setAllowCreation(false);
      bindingMapEditor.setAllowExplicitNoBinding(false);

      // conditionEditor is already non-null here because the constructor built the condition
      // panel. The binding editor must be attached before show blocks.
      chooser.conditionEditor.setBindingMapEditor(bindingMapEditor);

      chooser.show();

      return chooser.getResult();
  }

  /**
   * Binding delegate for a decision activity: it offers the output parameters of the workflow that
   * the activity references and supports no other action.
   */
  private static final class OutputConditionBindingDelegate implements BindingMapEditorDelegate {

    private WorkflowItemDecisionActivity decisionActivity;

    public OutputConditionBindingDelegate(WorkflowItemDecisionActivity decisionActivity) {
        this.decisionActivity = decisionActivity;
    }

    public Collection<BindingVariable> getBindingVariables(boolean inputParameters, String type) {
      // getFactory ignores its editor argument, so null is passed. If the referenced element is
      // not a Workflow, including when it is null, an empty list is returned and no variables are
      // offered. The input/output flag is not consulted.
      DunesObject referencedElement = decisionActivity.lookupReferenceElement(getFactory(null));
      if (referencedElement instanceof Workflow) {
        return WorkflowVariablesHelper.getOutputParametersBinding((Workflow) referencedElement, type);
      } else {
        return Collections.emptyList();
      }
    }


    public String getNextVariableName(BindingMapEditor editor, String canonicalName) {
        throw new UnsupportedOperationException("Not implemented yet!!!");
    }


    public IVSOFactoryClient getFactory(BindingMapEditor editor) {
        // The owning workflow's factory is cast to IVSOFactoryClient, so it must be of that type.
        return (IVSOFactoryClient) decisionActivity.getWorkflow().getFactory();
    }


    public void doAddAttribute(BindingMapEditor editor, Attribute binding) {
        throw new UnsupportedOperationException("Can not add attributes in the Decision tab!!!");
    }


    public void doAddInputParameter(BindingMapEditor editor, ScriptModuleParameter param) {
        throw new UnsupportedOperationException("Can not add input parameters in the Decision tab!!!");
    }


    public void doAddOutputParameter(BindingMapEditor editor, ScriptModuleParameter param) {
        throw new UnsupportedOperationException("Can not add output parameters in the Decision tab!!!");
    }


    public boolean isElementNameValid(BindingMapEditor editor, String newName) {
        throw new UnsupportedOperationException("Can not add parameters/attributes in the Decision tab!!!");
    }


    public void doUpdateParameter(BindingMapEditor editor, IParameter parent) {
        throw new UnsupportedOperationException("Can not add output parameters in the Decision tab!!!");
    }

    /**
     * Binding changes need no reaction here.
     */
    public void didModifyBindings(BindingMapEditor bindings) {
    }
  }
}
