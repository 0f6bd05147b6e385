package ch.dunes.gui.viewer.defaults;

import ch.dunes.gui.HyperTextArea;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.application.EditionContainer;
import ch.dunes.gui.viewer.VetoableEditionException;
import ch.dunes.gui.viewer.ViewerController;
import ch.dunes.gui.viewer.ViewerControllerContext;
import ch.dunes.gui.viewer.ViewerPane;

import java.awt.BorderLayout;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.List;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

/**
 * Main object for objects editor/displayer. This implementation displays all
 * public fields in a HyperText Container.
 *
 */
public class SimpleViewerController extends JPanel implements ViewerController {

  /**
   * The hypertext area used to display elements.
   */
  private HyperTextArea hyperTextArea;
  /**
   * The loaded state of this object (true if this controller contains initialized
   * resources).
   */
  private boolean loaded = false;
  /**
   * The viewed/edited object.
   */
  private Object dataObject;

  @Override
  public JComponent getEditorComponent() {
    return this;
  }

  /**
   * Initializes the controller.
   */
  @Override
  public void initialize() {
    // The layout is set once, before anything is added: BorderLayout learns of its components as
    // they are added, so the label and the hypertext area share this one layout.
    setLayout(new BorderLayout());

    JLabel topLabel = new JLabel("Simple object inspector");
    topLabel.setFont(UIUtils.getTitleTextFont());
    add(topLabel, BorderLayout.NORTH);

    setOpaque(false);

    // create the HyperText area
    hyperTextArea = new HyperTextArea();

    // Added without a constraint, which places it in BorderLayout's center.
    add(hyperTextArea);
  }

  @Override
  public void startEdition(EditionContainer container) throws VetoableEditionException {
  }

  @Override
  public Collection<String> saveEdition() {
    return null;
  }

  @Override
  public void revertEdition() {
  }

  @Override
  public void cancelEdition() {
  }

  @Override
  public void endEdition() {
  }

  @Override
  public boolean isEditionAllowed() {
    return false;
  }

  @Override
  public void beforeEndEdition() {
  }

  /**
   * Stores the inspected object and displays its fields.
   */
  @Override
  public void setUp(ViewerPane viewerPane, Object dataObject) {
    // initialize() must have run before setUp, because updateFields() uses hyperTextArea and would
    // throw a NullPointerException otherwise.
    this.dataObject = dataObject;
    updateFields();
  }

  public void updateFields() {
    // display all properties in the document
    if (dataObject == null) {
      hyperTextArea.setText("<t>No object</t><p>");
    } else {
      hyperTextArea.setText("<t>" + dataObject.getClass() + "<t><p>");
      hyperTextArea.append("<BR>");
      // getFields() lists public fields only, including inherited ones; private and protected
      // state is not displayed.
      Field f[] = dataObject.getClass().getFields();
      for (int i = 0; i < f.length; i++) {
        Field field = f[i];
        String name = field.getName();
        Object val = "";
        try {
          // An inaccessible or failing read shows the exception message in place of the value
          // instead of stopping the listing.
          val = field.get(dataObject);
        } catch (Exception e) {
          val = e.getMessage();
        }
        // Names and values are inserted as is, so markup in a value's toString() is read as
        // hypertext markup.
        hyperTextArea.append("<b>" + name + "</b> : " + val + "<p>");
      }
    }
  }

  /**
   * Releases all resources.
   */
  @Override
  public void tearDown() {
    // Replaces the content but keeps the stored data object, so a later refresh() shows it again.
    hyperTextArea.setText("<t>tear-down</t>");
  }

  @Override
  public List<Action> getActions() {
    // no actions in this object.
    return null;
  }

  @Override
  public ViewerControllerContext getSelectionContext() {
    return null;
  }

  @Override
  public void setSelectedContext(ViewerControllerContext context) {
  }

  @Override
  public void setEditable(boolean flag) {
  }

  @Override
  public void refresh() {
    // Re-reads the public fields of the current object, showing any changes made since setUp.
    updateFields();
  }

  @Override
  public JToolBar getToolBar() {
    return null;
  }

  @Override
  public JPopupMenu getPopupMenu() {
    return null;
  }

  @Override
  public JMenuItem[] getSelectionMenuItems() {
    return null;
  }

  @Override
  public void tryLockResource() throws VetoableEditionException {
  }

  @Override
  public void unlockResource() {
  }

  @Override
  public boolean isResourceLocked() {
    return false;
  }

  @Override
  public boolean validateEdition() {
    return true;
  }

  @Override
  public void openValidationDialog() {
  }
}
