package ch.dunes.gui.viewer.defaults;

import ch.dunes.gui.ProblemMessage;
import ch.dunes.gui.RolloverButton;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.application.EditionContainer;
import ch.dunes.gui.viewer.VetoableEditionException;
import ch.dunes.gui.viewer.ViewerController;
import ch.dunes.gui.viewer.ViewerControllerContext;
import ch.dunes.gui.viewer.ViewerPane;
import ch.dunes.util.Localizator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * Class implementing the ViewerController interface which provides default
 * actions for each method
 *
 */
public abstract class DefaultViewerController implements ViewerController {

  /**
   * List of actions (for use in the popup menu and button bar).
   */
  private final Vector<Action> actions = new Vector<Action>();
  /**
   * The parent (and container) of this controller.
   */
  private ViewerPane viewerPane;
  /**
   * The object that this controller is inspecting.
   */
  private Object dataObject;
  /**
   * The localizator for this object.
   */
  private Localizator localizator;
  /**
   * The item currently edited by this viewer. Note that the viewer can display
   * secondary data, this variable tracks the main edited item.
   */
  private EditionContainer editionContainer;
  /**
   * Listens for all modifications to the edited document.
   */
  private final DocumentListener documentValidationListener = new DocumentListener() {

    // Every kind of document change (removal, insertion or attribute change) triggers the same
    // full validation, so the problem status always reflects the latest text.
    @Override
    public void removeUpdate(DocumentEvent e) {
      validateEdition();
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
      validateEdition();
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
      validateEdition();
    }
  };
  /**
   * Map of actions to use with buttons and menu items
   */
  private final ActionMap actionMap = new ActionMap();
  /***************
   * The following methods MUST be overridden.
   *************/
  /**
   * Gets the main component of the controller.
   *
   * @return the component
   */
  @Override
  public abstract JComponent getEditorComponent();

  /**
   * Initialize the controller (needs/elements locator).
   */
  @Override
  public abstract void initialize();

  /**
   * Returns true if this object can be edited.
   *
   * @return true if this editor supports edition
   */
  @Override
  public abstract boolean isEditionAllowed();

  /**
   * Saves the contents of the editor into the given object. Returns an error
   * message if any.
   *
   * @param toUpdate the data object to update
   * @return an error string if any
   */
  public abstract String updateObject(Object toUpdate);

  /**
   * Refreshes the contents of the editor.
   */
  public abstract void updateFields();

  /**
   * Returns the current subselection context of the controller or null if no
   * selection has been made.
   *
   * @return the context
   */
  @Override
  public abstract ViewerControllerContext getSelectionContext();

  /**
   * Notifies controller of context change.
   *
   * @param context
   */
  @Override
  public abstract void setSelectedContext(ViewerControllerContext context);

  /**
   * Allow or disallow editing
   *
   * @param flag true if the controller should allow editing
   */
  @Override
  public abstract void setEditable(boolean flag);

  /**
   * Save the edition
   */
  public abstract void doSave();

  /**
   * Update options in the current menus
   */
  public abstract void validateActions();

  /**
   * Returns the toolbar to be displayed in the parent.
   *
   * @return the toolbar for this controller
   */
  @Override
  public abstract JToolBar getToolBar();

  /**
   * Returns the popup menu to be displayed after a right click.
   *
   * @return the popup menu for this controller
   */
  @Override
  public abstract JPopupMenu getPopupMenu();

  /***************
   * The followin methods can be overridden (default implementation does
   * nothing).
   *************/
  /**
   * Default constructor.
   */
  public DefaultViewerController() {
  }

  /**
   * Stripped down constructor
   *
   * @param actionMap
   */
  public DefaultViewerController(ActionMap actionMap) {
    // A null localizator makes getResourceString fall back to the viewer pane, or to the raw key
    // when there is no pane.
    this(null, actionMap);
  }

  /**
   * a second constructor with a hidden Localizator parameter. But if the
   * localizator parameter is null, this constructor behaves like the previous
   * one.
   *
   * @param localizator
   * @param actionMap
   */
  public DefaultViewerController(Localizator localizator, ActionMap actionMap) {
    this.localizator = localizator;
    // The given map becomes the parent, so lookups fall through to shared actions while
    // registerAction only adds entries to this controller's own map; a local key shadows a parent
    // key of the same name.
    this.actionMap.setParent(actionMap);
  }

  /**
   * Starts the edition by making the controller editable.
   *
   * @throws VetoableEditionException if the controller doesn't want to accept
   * this edition
   */
  public void startEdition() throws VetoableEditionException {
    setEditable(true);
  }

  /**
   * Set the configured edition container and start the edition
   *
   * @param container
   * @throws VetoableEditionException if the controller doesn't want to accept
   * this edition
   */
  @Override
  public void startEdition(EditionContainer container) throws VetoableEditionException {
    // The container must be stored before startEdition() runs, so that validation triggered while
    // becoming editable already reports to it.
    editionContainer = container;
    startEdition();
  }

  /**
   * Saves the current object (if any). Returns the error set if a validation
   * mechanism finds error in the edited contents or null if no problem were
   * found.
   *
   * @return the error set
   */
  @Override
  public Collection<String> saveEdition() {
    // With no data object nothing is written back, but doSave() still runs and the result is null
    // (no errors).
    if (dataObject != null) {
      String error = updateObject(getDataObject());
      if (error != null) {
        // A single error string is wrapped into a one-element collection; null from updateObject
        // means success.
        Vector<String> errors = new Vector<String>();
        errors.add(error);
        return errors;
      }
    }
    // doSave() is reached only when updateObject reported no error, so an invalid edition is never
    // saved.
    doSave();
    return null;
  }

  /**
   * Reverts all the current modifications in the object (resets the fields)
   * without deleting the current edition container.
   */
  @Override
  public void revertEdition() {
    // Cancel first, then reload the fields from the data object so the editor shows the unmodified
    // values again.
    cancelEdition();
    updateFields();
  }

  /**
   * Cancels all the modifications of the edited object.
   */
  @Override
  public void cancelEdition() {
  }

  /**
   * Called before the edition ends; does nothing by default.
   */
  @Override
  public void beforeEndEdition() {
  }

  /**
   * Forget the edition container
   */
  @Override
  public void endEdition() {
    // Once the container is cleared, validateEdition() returns true without calling
    // doValidateEdition.
    editionContainer = null;
  }

  /**
   * Update dynamic menu entries
   */
  protected void updateDynamicElements() {
  }

  /**
   * Returns the container of this element.
   *
   * @return the viewer container
   */
  public ViewerPane getViewerPane() {
    return viewerPane;
  }

  /**
   * Stores the container and sets the inspected object.
   *
   * @param viewerPane
   * @param toInspect
   */
  @Override
  public void setUp(ViewerPane viewerPane, Object toInspect) {
    this.viewerPane = viewerPane;
    setDataObject(toInspect);
  }

  /**
   * Allows to discard all loaded resources. You can reuse the ViewerController
   * each time you want using it.
   */
  @Override
  public void tearDown() {
    // Failures while clearing are printed rather than thrown, so tearing down a controller never
    // aborts the caller.
    try {
      setDataObject(null);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Sets the object inspected by this controller, refreshes the fields and
   * validates the actions.
   *
   * @param dataObject
   */
  public void setDataObject(Object dataObject) {
    // The field is assigned before updateFields() so subclasses read the new object; a failure in
    // updateFields is printed and validateActions() still runs.
    this.dataObject = dataObject;
    try {
      updateFields();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    validateActions();
  }

  /**
   * Returns the object being inspected.
   *
   * @return
   */
  public Object getDataObject() {
    return dataObject;
  }

  /**
   * Returns a list of actions for the element being displayed.
   *
   * @return the custom actions
   */
  @Override
  public List<Action> getActions() {
    // The live list is returned, so callers share and can modify the controller's actions.
    return actions;
  }

  /**
   * Returns the resource string (null-safe method).
   *
   * @param string the string id
   * @return the localized string
   */
  protected String getResourceString(String string) {
    // Lookup order: own localizator, then the viewer pane, then the key itself unchanged.
    if (localizator != null) {
      return localizator.getResourceString(string);
    }
    if (getViewerPane() != null) {
      return getViewerPane().getResourceString(string);
    } else {
      return string;
    }
  }

  /**
   * Returns the resource string (null-safe method).
   *
   * @param string the string id
   * @param args the format pattern arguments
   * @return the localized string
   */
  protected String getResourceString(String string, Object... args) {
    // Same order as the single-argument version; in the last fallback the arguments are dropped
    // and the raw key is returned unformatted.
    if (localizator != null) {
      return localizator.getResourceString(string, args);
    }
    if (getViewerPane() != null) {
      return getViewerPane().getResourceString(string, args);
    } else {
      return string;
    }
  }

  /**
   * Refreshes the content of the viewer controller.
   */
  @Override
  public void refresh() {
    updateFields();
  }

  /**
   * Returns an image for the component
   *
   * @param resourceName the name of the resource to load
   * @return the image found or null
   */
  protected Icon getIcon(String resourceName) {
    return UIUtils.getIconImage(getClass(), resourceName);
  }

  /**
   * Registers an action.
   *
   * @param key the action name
   * @param action the action
   */
  public void registerAction(String key, Action action) {
    actionMap.put(key, action);
  }

  /**
   * Unregisters an action
   *
   * @param key the action name
   */
  public void unregisterAction(String key) {
    actionMap.remove(key);
  }

  /**
   * Retrieve an action
   *
   * @param name
   * @return the action matching the given name or null if not found.
   */
  public Action getActionNamed(String name) {
    // Searches this controller's map and then the parent map given to the constructor; returns
    // null if neither holds the name.
    return actionMap.get(name);
  }

  /**
   * Accessor to the action map.
   *
   * @return the action map
   */
  public ActionMap getActionMap() {
    return actionMap;
  }

  /**
   * Returns the action used for editing.
   *
   * @return the edition action
   */
  public Action getEditAction() {
    return getActionNamed("cmd.frame.edit");
  }

  /**
   * Returns the action used for refreshing selection.
   *
   * @return the action
   */
  public Action getRefreshSelectionAction() {
    return getActionNamed("cmd.frame.refreshSelected");
  }

  /**
   * Use this method to create buttons for the toolbar. The button shows only
   * the icon and uses the action name as tooltip.
   *
   * @param action the action to bind to the button
   * @return a nice toolbar button
   */
  public RolloverButton createToolBarButton(Action action) {
    RolloverButton button = new RolloverButton(action);
    button.setOpaque(false);
    // The name is read before the text is cleared so it can be reused as the tooltip; the button
    // then shows only the icon.
    String text = (String) action.getValue(Action.NAME);
    button.setText(null);
    button.setToolTipText(text);
    button.setFocusPainted(false);
    // Not focusable, so clicking a toolbar button does not take focus away from the edited field.
    button.setFocusable(false);

    return button;
  }

  /**
   * Returns the localizator used by this controller or null if using the
   * ViewerPane localizator
   *
   * @return the localizator in use
   */
  public Localizator getLocalizator() {
    return localizator;
  }

  /**
   * Returns the edition container currently in use in this controller.
   *
   * @return the container
   */
  protected EditionContainer getEditionContainer() {
    return editionContainer;
  }

  /**
   * Installs a validation mechanism and adds the result to the edition
   * container. The subclasses should override the doValidateEdition method and
   * add all problem messages in the list given as parameter.
   *
   * @return true if no message was added to the edition container.
   */
  @Override
  public final boolean validateEdition() {
    // Validation only happens during an edition; outside one the edition is always reported valid.
    if (editionContainer != null) {
      // A fresh list per call, so the container receives only the problems of this validation run,
      // and an empty list clears earlier problems.
      List<ProblemMessage> messages = new ArrayList<>();
      doValidateEdition(messages);
      editionContainer.updateProblemStatus(messages);
      return messages.isEmpty();
    }
    return true;
  }

  /**
   * Called by users when they want to make details about a problem expended
   */
  @Override
  public void openValidationDialog() {
  }

  /************
   * Utility methods.
   **************/
  /**
   * Do nothing by default
   *
   * @param messages append all problem messages discovered during the
   * validation.
   */
  protected void doValidateEdition(List<ProblemMessage> messages) {
  }

  /**
   * Call this method in the controller (generally inside the updateFields()
   * method) to get a notification each time the given document is modified.
   *
   * @param nameDocument
   */
  protected void triggerValidationFor(Document nameDocument) {
    // Each call adds the listener again; calling this from updateFields() on the same document
    // more than once makes each change validate several times.
    nameDocument.addDocumentListener(documentValidationListener);
  }

  /**
   * Call this method in the controller (generally inside the updateFields()
   * method) to get a notification each time the given document is modified.
   *
   * @param textComponent
   */
  protected void triggerValidationFor(JTextComponent textComponent) {
    triggerValidationFor(textComponent.getDocument());
  }

}
