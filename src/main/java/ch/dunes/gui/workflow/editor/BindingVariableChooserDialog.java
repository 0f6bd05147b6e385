/*
 * Modal chooser that lists BindingVariable rows in a BindingVariableListPanel, titled from the
 * bindable's bind name and description. Callers fill it through setModel and may turn on iterator
 * highlighting or an accessory create-in-workflow link button. When pressed, that button asks a
 * CreationCallback for a new variable and, if one is returned, appends it to the list and selects
 * it. The input/output flag and the bindable given to the constructor are kept only so they can be
 * passed back to that callback.
 */
package ch.dunes.gui.workflow.editor;

import ch.dunes.gui.HyperTextArea;
import ch.dunes.gui.UIUtils;
import ch.dunes.model.workflow.Bindable;
import ch.dunes.util.Localizator;
import ch.dunes.vso.chooser.GenericChooser;
import ch.dunes.vso.list.GenericListPanel;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * Modal dialog used to select variables for binding to a parameter
 * or attribute, based on the GenericChooser.
 */
public class BindingVariableChooserDialog extends GenericChooser {
  // Localizator instance for localizating UI
  private static Localizator _localizator = new Localizator(BindingMapEditor.class.getClassLoader(), "ch/dunes/gui/workflow/editor/Editor");
  private Bindable bindable;
  private boolean isInput;

  //*****************************************************************************

  public BindingVariableChooserDialog(boolean isInput, boolean allowMultiselect, String originTitle, Bindable be) {
    // The list panel starts with iterator support off, and setIteratorBindingsSupportEnabled
    // switches it on later. createTitle is static because it runs before this instance exists.
    super(new BindingVariableListPanel(false), allowMultiselect, createTitle(originTitle, be));
    // Multi-select shows checkboxes and has no default selection, while single-select hides them
    // and preselects a row. isMultiSelectionEnabled therefore reads the mode back from the
    // checkbox flag.
    getListPanel().setShowSelectionCheckBox(allowMultiselect);
    getListPanel().setHasDefaultSelection(!allowMultiselect);
    bindable = be;
    this.isInput = isInput;
  }

  public boolean isMultiSelectionEnabled() {
    return getListPanel().isShowSelectionCheckBox();
  }

  public void setIteratorBindingsSupportEnabled(boolean isIteratorBindingsSupportEnabled) {
    ((BindingVariableListPanel)getListPanel()).setIteratorBindingsSupportEnabled(isIteratorBindingsSupportEnabled);
  }

  /**
   * Set variables creation feature
   */
  public void setAllowCreation(boolean allowCreation, CreationCallback creationCallback) {
    // Passing false removes any accessory set earlier, so the link can be switched off again.
    if (allowCreation) {
      JPanel panel = new JPanel(new GridLayout(0,1));
      panel.setOpaque(false);
      panel.setBorder(new EmptyBorder(0,8,0,0));

      JButton createInWorkflowButton = getCreateInWorkflowButton(getListPanel(), bindable, isInput, creationCallback);
      panel.add(createInWorkflowButton);
      getListPanel().setAccesoryComponent(panel);
    } else {
      getListPanel().setAccesoryComponent(null);
    }
  }

  /**
   * Assign the model for the list panel
   */
  public void setModel(Collection<BindingVariable> data) {
    getListPanel().setElements(data);
  }

  /**
   * Compose a default title based on the title provided in the constructor
   * and the binding
   */
  private static String createTitle(String originTitle, Bindable be) {
    String chooserTitle = null;

    // Example: originTitle "Set", bind name "count" and description "Loop size" give "Set
    // <b>count</b>\n<i>Loop size</i>", with the description formatted first. A null formatted
    // description falls back to the NO_DESCRIPTION resource.
    if (be != null) {
      String desc = HyperTextArea.formatText(be.getDescription());
      if (desc == null) {
        desc = _localizator.getResourceString("NO_DESCRIPTION");
      }

      chooserTitle = "<b>" + be.getBindName() + "</b>\n<i>" + desc + "</i>";
      if (originTitle != null) {
        chooserTitle = originTitle + " " + chooserTitle;
      }
    }

    // Reached only when no bindable was given. A generic localized prompt is used instead, still
    // prefixed by originTitle when one is present.
    if (chooserTitle == null) {
      chooserTitle = "<b>" + _localizator.getResourceString("CHOOSE_PARAMETER") + "</b>";
      if (originTitle != null) {
        chooserTitle = originTitle + " " + chooserTitle;
      }
    }

    return chooserTitle;
  }

  // Mini-callback used to create the binding element
  public interface CreationCallback {
    public BindingVariable createBindingElement(Bindable be, boolean isInput);
  }

  private JButton getCreateInWorkflowButton(final GenericListPanel listPanel, final Bindable bindingElement, final boolean isInput, final CreationCallback creationCallback) {
    JButton button = UIUtils.createLinkButton(_localizator.getResourceString("CREATE_IN_WORKFLOW"), "cmd.add", null, null);
    button.setBorderPainted(false);

    button.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // A null result means nothing was created
        BindingVariable var = creationCallback.createBindingElement(bindingElement, isInput);
        if (var != null) {
          // There was a creation, so add it to the list and select
          getListPanel().addElement(var);
          getListPanel().setSelectedElement(var);
        }
      }
    });

    return button;
  }
}
