package ch.dunes.gui.viewer;

import ch.dunes.gui.application.EditionContainer;

import java.util.Collection;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

/**
 * ViewerController is responsible to handle editions of the inspected object.
 *
 *
 */
public interface ViewerController
{

  JComponent getEditorComponent();

  JToolBar getToolBar();

  JPopupMenu getPopupMenu();

  JComponent[] getSelectionMenuItems();


  /**
   * Setup the viewer controller
   */
  void initialize();

  /**
   * Try to lock the controller state and resources. If the controller is
   * already locked, throws a VetoableEditionException.
   *
   * @throws VetoableEditionException
   */
  public void tryLockResource() throws VetoableEditionException;

  /**
   * Unlock the controller
   */
  public void unlockResource();

  /**
   * Check if the controller is locked
   */
  public boolean isResourceLocked();


  /**
   * Starts edition process
   */
  void startEdition(EditionContainer container)  throws VetoableEditionException;

  /**
   * Save edition
   */
  Collection<String> saveEdition();

  /**
   * Revert edition
   */
  void revertEdition();

  /**
   * Cancel edition
   */
  void cancelEdition();

  
  /**
   * Called as a step before endEdition.
   */
  void beforeEndEdition();
  /**
   * Ends edition process
   */
  void endEdition();

  /**
   * Return true if the object kind handled by this controller is editable.
   */
  boolean isEditionAllowed();
  
  void setEditable(boolean isEditable);

  /**
   * Binds the controller to a pane and to the object it inspects; tearDown undoes this.
   */
  void setUp(ViewerPane viewerPane, Object inspectedObject);

  void tearDown();

  Collection<Action> getActions();

  ViewerControllerContext getSelectionContext();

  void setSelectedContext(ViewerControllerContext context);

  void refresh();

  /**
   * Validate the current edition
   */
  boolean validateEdition();
  
  void openValidationDialog();

}
