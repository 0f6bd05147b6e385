/*
 * Edits one resource element category in a viewer pane and runs the actions offered on it. A
 * tabbed inspector shows the name, the description, the category's direct resource elements and
 * its access rights; updateFields copies the data object into these fields and updateObject copies
 * them back. Actions delete the category, add a child category, move it under another category or
 * the server root, import local files as elements, synchronize the whole subtree and list locally
 * modified elements. Each structural change is sent to the factory first, then mirrored in the
 * cached parent and child collections and in the viewer pane.
 */
package ch.dunes.vso.app.controller;

import ch.dunes.gui.DunesDialog2;
import ch.dunes.gui.ProblemMessage;
import ch.dunes.gui.StringChooser;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.VCOTextComponent;
import ch.dunes.gui.application.Application;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.gui.viewer.MenuHelper;
import ch.dunes.gui.viewer.ViewerControllerContext;
import ch.dunes.gui.viewer.ViewerSelection;
import ch.dunes.gui.viewer.ViewerView;
import ch.dunes.gui.viewer.chooser.ViewerViewChooser;
import ch.dunes.gui.viewer.chooser.ViewerViewChooserAdaptor;
import ch.dunes.io.ByteArrayHelper;
import ch.dunes.io.FileHelper;
import ch.dunes.model.IPackageable;
import ch.dunes.model.IVSOFactory;
import ch.dunes.model.ServerDunesObject;
import ch.dunes.model.URIGenerator;
import ch.dunes.model.ar.AccessRightsHelper;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.client.VSOFactoryClient;
import ch.dunes.model.dunes.IVersionable;
import ch.dunes.model.dunes.LogEvent;
import ch.dunes.model.dunes.VersionableHelper;
import ch.dunes.model.fileattachment.MimeTypeHelper;
import ch.dunes.model.resource.ResourceElement;
import ch.dunes.model.resource.ResourceElementCategory;
import ch.dunes.model.resource.ResourceElementHelper;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.Localizator;
import ch.dunes.util.URI;
import ch.dunes.vso.app.DialogHelper;
import ch.dunes.vso.app.synch.SynchronizerHelper;
import ch.dunes.vso.app.util.LocallyModifiedDialog;
import ch.dunes.vso.app.views.ResourcesViewerView;
import ch.dunes.vso.app.views.VSOViewerHelper;
import ch.dunes.vso.list.GenericListPanel;
import ch.dunes.vso.list.ListPanelEvent;
import ch.dunes.vso.list.ListPanelListener;
import ch.dunes.vso.list.ResourceElementListPanel;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.FocusManager;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;

import org.apache.commons.lang.StringUtils;

/**
 * Controller that provides an Inspector Editor and the methods manipulating
 * ResourceElementCategory in the viewer context.
 * 
 */
public class Controller_ResourceElementCategory extends
        AccessRightsOwnerController implements ListPanelListener {
    /**
     * How a file import handles a name clash with an existing element: ASK opens a dialog for each
     * clash, REJECT_ALL skips the rest of the files, and ACCEPT_ALL overwrites remaining clashes
     * without asking.
     */
    enum ImportMode {
        REJECT_ALL, ASK, ACCEPT_ALL
    }

    /**
     * Root of the inspector, created in initialize and returned by both getEditorComponent and
     * getInspector; dialogs also use it to find their parent frame, so initialize must run before
     * any action.
     */
    private JTabbedPane tabInspector;

    private VCOTextComponent tfName;

    private VCOTextComponent taDescription;

    private JPopupMenu popupMenu;

    private JToolBar toolBar;

    /**
     * Built on the first call to getSelectionMenuItems and reused after that, so the system
     * property that adds the locally-modified item is read only once.
     */
    private JComponent[] menuItems;

    /**
     * Lists only the category's direct elements, not those of its sub-categories; updateFields
     * fills it and this controller receives its selection events.
     */
    private ResourceElementListPanel resourceList;

    /**
     * Carries an "accept all" or "reject all" answer from one file to the next within a single
     * multi-file import; importResourceElement resets it to ASK at the start of each run.
     */
    private ImportMode importMode = ImportMode.ASK;

    /**
     * validateActions enables this only when allowsDelete holds.
     */
    protected Action action_deleteThis = new AbstractAction(
            getResourceString("DELETE_MENU"), UIUtils.getIconImage(this,
                    "/ch/dunes/gui/graphics/buttons/delete.png")) {

        private static final long serialVersionUID = 1L;

        public void actionPerformed(ActionEvent e) {
            deleteThis();
        }
    };

    protected Action action_importResourceElement = new AbstractAction(
            getResourceString("IMPORT_RESOURCE_ELEMENT"),
            UIUtils.getIconImage(this,
                    "/ch/dunes/gui/graphics/buttons/import-in-vco16x.png")) {

        private static final long serialVersionUID = 1L;

        public void actionPerformed(ActionEvent e) {
            importResourceElement();
        }
    };

    protected Action action_addResourceElementCategory = new AbstractAction(
            getResourceString("ADD_RESOURCE_ELEMENT_CATEGORY"),
            UIUtils.getIconImage(this,
                    "/ch/dunes/gui/graphics/buttons/createFolder16X16.png")) {

        private static final long serialVersionUID = 1L;

        public void actionPerformed(ActionEvent e) {
            addResourceElementCategory();
        }
    };

    protected Action action_moveResourceElementCategory = new AbstractAction(
            getResourceString("MOVE_RESOURCE_ELEMENT_CATEGORY"),
            UIUtils.getIconImage(this,
                    "/ch/dunes/gui/graphics/buttons/Move-object16x.png")) {

        private static final long serialVersionUID = 1L;

        public void actionPerformed(ActionEvent e) {
            moveResourceElementCategory();
        }
    };

    /**
     * Gathers the elements of this category and of every nested category, then passes them to
     * SynchronizerHelper with the category's factory, which must be a client factory for the cast
     * to succeed.
     */
    protected Action action_synchronize = new AbstractAction(
            getResourceString("SYNCHRONIZE_MENU"),
            UIUtils.getIconImage(this,
                    "/ch/dunes/gui/graphics/buttons/synchronize.png")) {

        private static final long serialVersionUID = 1L;

        public void actionPerformed(ActionEvent e) {
            Collection<IPackageable> elements = new Vector<IPackageable>();
            addCategory(elements, getResourceElementCategory());

            SynchronizerHelper.synchronizeElements(getViewerPane(), elements,
                    (IVSOFactoryClient) getResourceElementCategory()
                            .getFactory());
        }

        // Depth first, adds the category's own elements and then recurses into each child; the
        // categories themselves are never added. A category with 2 elements and one child holding
        // 3 gives a collection of 5. It assumes the parent links form a tree with no cycles.
        public void addCategory(Collection<IPackageable> elements,
                ResourceElementCategory cat) {
            elements.addAll(cat.getResourceElements());
            Collection<ResourceElementCategory> subs = cat
                    .getResourceElementCategorys();
            for (ResourceElementCategory cat2 : subs) {
                addCategory(elements, cat2);
            }
        }
    };

    /**
     * Collects the elements of the whole subtree, keeps the locally modified ones and shows them
     * in a dialog. The menus offer this action only when the system property read in getPopupMenu
     * is set.
     */
    protected Action action_showLocallyModified = new AbstractAction(
            getResourceString("SHOW_LOCALLY_MODIFIED"),
            UIUtils.getIconImage(this,
                    "/ch/dunes/gui/graphics/buttons/showLocallyModified_16x16.png")) {
        private static final long serialVersionUID = 1L;

        @Override
        public void actionPerformed(ActionEvent e) {
            Collection<ResourceElement> allElements = ResourceElementHelper
                    .getAllResourceElementsFromCategory(getResourceElementCategory());
            Collection<IVersionable> locallyModifiedElements = VersionableHelper
                    .getLocallyModifiedElements(allElements);
            new LocallyModifiedDialog(locallyModifiedElements);
        }
    };

    /**
     * Creates the associated Controller.
     */
    public Controller_ResourceElementCategory(final Localizator local,
            final ActionMap map) {
        super(local, map);
    }

    /**
     * Initializes the controller. It here creates the inspector component.
     */
    public void initialize() {
        // Tabs are added in the fixed order General, Resources, Access rights, so the indices 0, 1
        // and 2 passed to setTabComponentAt must stay in step with the add calls.
        tabInspector = UIUtils.getTabbedPane();
        tabInspector.setBackground(VCONimbusStyle.PANEL_BACKGROUND);
        tabInspector.setOpaque(false);
        tabInspector.setBorder(null);
        tabInspector.add(getResourceString("GENERAL_TAB"),
                createGeneralPanel());
        tabInspector.setTabComponentAt(0, UIUtils
                .createInspectorTabTitle(getResourceString("GENERAL_TAB")));
        tabInspector.add(getResourceString("RESOURCES"),
                createResourceListPanel());
        tabInspector.setTabComponentAt(1, UIUtils
                .createInspectorTabTitle(getResourceString("RESOURCES")));
        tabInspector.add(getResourceString("ACCESS_RIGHTS_TAB"),
                getAccessRightsEditor());
        tabInspector.setTabComponentAt(2,
                UIUtils.createInspectorTabTitle(getResourceString("ACCESS_RIGHTS_TAB")));

    }

    private JPanel createResourceListPanel() {
        JPanel pnl = UIUtils.createInspectorTabPanel();
        resourceList = new ResourceElementListPanel();
        // Registers this controller, so picking a row in the list reaches listPanelDidSelect.
        resourceList.addListPanelListener(this);
        resourceList.setInfoPanelVisible(false);
        pnl.add(resourceList);
        return pnl;
    }

    private JPanel createGeneralPanel() {
        tfName = UIUtils.createTextComponent();
        // Only the name field is registered for validation; doValidateEdition rejects a blank
        // name.
        triggerValidationFor(tfName.getWrappedComponent());
        taDescription = UIUtils.createTextAreaComponent();
        return UIUtils.createFolderGeneralPanel(getResourceString("NAME_FIELD"), tfName,
                getResourceString("DESCRIPTION"), taDescription);
    }

    /**
     * Returns the edited model object as a ResourceElementCategory instance.
     * 
     * @return The ResourceElementCategory instance associated to the current
     *         selection.
     */
    public ResourceElementCategory getResourceElementCategory() {
        // The cast assumes the data object is a category. A null data object yields null, which
        // updateFields and validateActions check for.
        return (ResourceElementCategory) getDataObject();
    }

    /**
     * Returns the inspector component.
     * 
     * @return The determined inspector component.
     */
    @Override
    public JComponent getEditorComponent() {
        return tabInspector;
    }

    /**
     * Returns the inspector component.
     * 
     * @return The determined inspector component.
     */
    public JComponent getInspector() {
        return tabInspector;
    }

    /**
     * Starts edition in the receiver.
     */
    @Override
    public void startEdition() {
        setEditable(true);
    }

    /**
     * Validates the content.
     * 
     * @return true if the content is valid, false otherwise.
     */
    public boolean validateContent() {
        // Always true; the only content rule, a non-blank name, is enforced in doValidateEdition.
        return true;
    }

    /**
     * Saves the content of the objects controllers to the database bean.
     */
    public void doSave() {
        // Sends the category to the factory's update call and then saves the access rights. An
        // exception from either step goes to the viewer pane's error handler, so the access rights
        // are not saved when the update fails. The text fields are not read here; updateObject
        // must already have copied them.
        ResourceElementCategory cec = getResourceElementCategory();
        try {
            ((IVSOFactory) cec.getFactory())
                    .updateResourceElementCategory(cec);
            saveAccessRights();
        } catch (Exception e) {
            getViewerPane().errorHandler(e);
        }
    }

    /**
     * Returns a boolean specifying if the edition is possible.
     * 
     * @return true if the edition is possible, false otherwise.
     */
    @Override
    public boolean isEditionAllowed() {
        // Both tests must pass: edit rights on the category, and permission to call the factory
        // method updateResourceElementCategory.
        ResourceElementCategory resElementCategory = getResourceElementCategory();
        if (!AccessRightsHelper.canEdit(resElementCategory))
            return false;

        return checkIfMethodAllowed("updateResourceElementCategory");
    }

    /**
     * Updates the controller UI content with the current database bean model
     * one.
     */
    public void updateFields() {
        ResourceElementCategory cec = getResourceElementCategory();
        if (cec != null) {
            tfName.setText(cec.getName());
            taDescription.setText(cec.getDescription());
            // Only direct elements are shown, matching what the import and the name clash check
            // use.
            resourceList.setElements(getResourceElementCategory()
                    .getResourceElements());
        }
    }

    /**
     * Updates the object passed in argument, based on the value of the UI
     * components.
     * 
     * @param modelObject
     *            The object to update.
     * @return Null if all went well, or a specific message in case of error.
     */
    public String updateObject(final Object modelObject) {
        // Copies the two text fields into the given object without any check and returns null,
        // which means success.
        ResourceElementCategory cec = (ResourceElementCategory) modelObject;
        cec.setName(tfName.getText());
        cec.setDescription(taDescription.getText());
        return null;
    }

    /**
     * To indicate which component is to receive focus when the inspector is
     * shown.
     */
    public JComponent getInitialFocusOwner() {
        return tfName;
    }

    /**
     * Indicate the edit state of the GUI component.
     * 
     * @param flag
     *            boolean.
     */
    @Override
    public void setEditable(final boolean flag) {
        // Only the name and description follow the flag; the resource list keeps its state.
        super.setEditable(flag);
        UIUtils.setComponentState(tfName, flag);
        UIUtils.setComponentState(taDescription, flag);
    }

    /**
     * ret starts at 1, so an empty category is deleted without a dialog; only a category with
     * elements or sub-categories asks, and a -1 answer from confirmeDelete cancels. Deletion
     * happens on the server first, and the cached collections and the viewer are changed only if
     * it succeeds.
     */
    private void deleteThis() {
        ResourceElementCategory cec = getResourceElementCategory();
        Frame f = UIUtils.getParentFrame(tabInspector);
        int ret = 1;
        // Returns quietly, with no message, when allowsDelete refuses.
        if (!allowsDelete()) {
            // deletion not allowed
            return;
        }

        if (cec.getResourceElements().size() > 0
                || cec.getResourceElementCategorys().size() > 0) {// message only when there are important information
            ret = DialogHelper.confirmeDelete(f,
                    getResourceString("RESOURCE_ELEMENT_CATEGORY"));
        }
        if (ret != -1) {
            VSOFactoryClient factory = (VSOFactoryClient) cec.getFactory();
            try {
                factory.deleteResourceElementCategory(cec);
                if (cec.getParentResourceElementCategory() != null) {
                    cec.getParentResourceElementCategory()
                            .getResourceElementCategorys().remove(cec);
                }
                // also remove it in case it is a root category
                factory.getServerObject().getRootResourceElementCategorys()
                        .remove(cec);
                // Removes the node from the viewer, then tells list panels the object was deleted
                // so they can drop it too.
                getViewerPane().deleteCurrentSelection();
                GenericListPanel.notifyObjectDeleted(cec);
            } catch (Exception e) {
                getViewerPane().errorHandler(e);
            }
        }
    }

    /**
     * Updates the associated actions state.
     */
    public void validateActions() {
        // Does nothing when no category is selected, leaving the action states as they were.
        // Delete follows allowsDelete, move, add, synchronize and import need edit rights, and
        // editing access rights needs admin rights. The locally-modified action is not toggled
        // here.
        ResourceElementCategory resElementCategory = getResourceElementCategory();
        if (resElementCategory != null) {
            boolean canEdit = AccessRightsHelper.canEdit(resElementCategory);
            action_deleteThis.setEnabled(allowsDelete());
            action_moveResourceElementCategory.setEnabled(canEdit);
            action_addResourceElementCategory.setEnabled(canEdit);
            action_synchronize.setEnabled(canEdit);
            action_importResourceElement.setEnabled(canEdit);

            action_editAccessRights.setEnabled(AccessRightsHelper.canAdmin(resElementCategory));
        }
    }

    /**
     * When the preference ALLOWS_DELETE_NON_EMPTY_CATEGORY is on, any category passes the first
     * test; otherwise only a category with no elements and no sub-categories does. Edit rights are
     * required in both cases. With the preference off, a category holding one sub-category gives
     * false whatever the rights.
     */
    private boolean allowsDelete() {
        boolean deleteIt = false;
        if (Application.getDefaultApplication().getBooleanPreference(
                "ALLOWS_DELETE_NON_EMPTY_CATEGORY")) {
            deleteIt = true;
        } else {
            deleteIt = getResourceElementCategory().getResourceElements()
                    .size() == 0
                    && getResourceElementCategory()
                            .getResourceElementCategorys().size() == 0;
        }
        if (deleteIt) {
            deleteIt = AccessRightsHelper.canEdit(getResourceElementCategory());
        }
        return deleteIt;
    }

    /**
     * Cancel edition in the receiver.
     */
    @Override
    public void cancelEdition() {
        revertAccessRights();
    }

    /**
     * Opens a Java FileChooser and imports a file.
     */
    public void importResourceElement() {
        // The cast assumes the inspector's parent frame is a JFrame.
        JFrame frame = (JFrame) UIUtils.getParentFrame(tabInspector);
        String filePath = Application.getDefaultApplication().getPreference(
                "LAST_SAVE_LOCATION");
        // Opens in the directory stored under LAST_SAVE_LOCATION by the previous import.
        JFileChooser chooser = new JFileChooser(filePath);
        chooser.setMultiSelectionEnabled(true);
        int returnVal = chooser.showOpenDialog(frame);
        ResourceElement element = null;

        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File[] f = chooser.getSelectedFiles();
            String fName = null;
            // Resets the mode so an answer from an earlier import does not carry over.
            importMode = ImportMode.ASK;
            for (int i = 0; i < f.length; i++) {
                File file = f[i];
                fName = file.getAbsolutePath();
                try {
                    // multiple is true when more than one file was chosen, which adds the
                    // reject-all and accept-all buttons to the clash dialog. element keeps only
                    // the result for the last file.
                    element = importResourceElement(fName, (f.length > 1));
                } catch (Exception ex) {
                    // The first failure stops the loop and returns: files already imported stay
                    // imported, and the saved location is not updated.
                    getViewerPane().errorHandler(ex);
                    return;
                }
            }
            // Stores the directory of the last file in the selection for the next chooser.
            String dir = FileHelper.getDirectory(fName);

            Application.getDefaultApplication().setPreference(
                    "LAST_SAVE_LOCATION", dir);
        }
        // Selects the result for the last file only; if that file was skipped, nothing is selected
        // even when earlier files were imported.
        if (element != null) {
            getViewerPane().setSelection(
                    new ViewerSelection(null, null, element, null));
        }
    }

    /**
     * Compares names ignoring case against the direct elements and returns the first match, so
     * "Logo.PNG" clashes with an element named "logo.png".
     */
    private ResourceElement getResourceElementWithName(String name) {
        Collection<ResourceElement> elements = getResourceElementCategory()
                .getResourceElements();
        for (ResourceElement element : elements) {
            if (element.getName().equalsIgnoreCase(name)) {
                return element;
            }
        }

        return null;
    }

    /**
     * Looks for a clash, decides whether to write, creates the element record if the name is new,
     * reads the file and uploads its bytes, and adds a new element to the viewer. It returns the
     * element written, or null when the file is skipped. An accepted clash overwrites only the
     * content of the existing element; its name, description and mime type stay as they were.
     */
    private ResourceElement importResourceElement(String path, boolean multiple)
            throws IOException, RemoteException, DunesServerException {
        JFrame frame = (JFrame) UIUtils.getParentFrame(tabInspector);
        VSOFactoryClient factory = (VSOFactoryClient) getResourceElementCategory()
                .getFactory();
        String name = FileHelper.getFileName(path);
        ResourceElement already = getResourceElementWithName(name);
        // With no clash the decision rests on the mode alone, so under REJECT_ALL every remaining
        // file is skipped, including files whose names are new.
        boolean insertIt = (importMode == ImportMode.ASK || importMode == ImportMode.ACCEPT_ALL);
        boolean newOne = false;
        if (importMode == ImportMode.ASK && already != null) {
            String[] texts = { getResourceString("REJECT_ALL"),
                    getResourceString("REJECT_THIS"),
                    getResourceString("ACCEPT_THIS"),
                    getResourceString("ACCEPT_ALL") };
            // Codes match the buttons in order: -2 reject all, -1 reject this, 1 accept this, 2
            // accept all. A single file gets only the two "this" buttons, with codes -1 and 1.
            int[] rets = { -2, -1, 1, 2 };
            if (!multiple) {
                texts = new String[] { getResourceString("REJECT_THIS"),
                        getResourceString("ACCEPT_THIS") };
                rets = new int[] { -1, 1 };
            }
            String title = getResourceString("NAME_ALREADY_EXIST_TITLE");
            String text = getResourceString("NAME_ALREADY_EXIST_TEXT");
            String header = getResourceString("NAME_ALREADY_EXIST_HEADER");
            int ret = DunesDialog2.runQuestionDialog(frame, title, header,
                    text, texts, rets);
            // A return value that matches none of the codes leaves insertIt true, as set for ASK.
            if (ret == -2) {
                importMode = ImportMode.REJECT_ALL;
                insertIt = false;
            } else if (ret == -1) {
                insertIt = false;
            } else if (ret == 1) {
                insertIt = true;
            } else if (ret == 2) {
                importMode = ImportMode.ACCEPT_ALL;
                insertIt = true;
            }
        }
        if (!insertIt)
            return null;

        // A new element record is inserted without content first, with its mime type taken from
        // the file extension; the content is uploaded further down by the same code that handles
        // overwrites.
        if (already == null) {
            ResourceElement newElement = new ResourceElement(null, null);
            newElement.setName(name);
            newElement.setDescription("Imported from : '" + path
                    + "' on server " + factory.getConnectionUrl());
            newElement
                    .setMimeType(MimeTypeHelper.getSharedHelper()
                            .getMimeTypeForFileExtension(
                                    FileHelper.getExtension(path)));
            newElement.setResourceElementCategory(getResourceElementCategory());
            newElement = factory.insertResourceElement(newElement);

            // Adds the element to the cached list only when it is not already there, so the list
            // holds it once.
            if (!getResourceElementCategory().getResourceElements().contains(
                    newElement)) {
                getResourceElementCategory().getResourceElements().add(
                        newElement);
            }

            // From here on, new and existing elements follow the same content upload path.
            already = newElement;
            newOne = true;
        }
        // The long file length is clamped to the int range before the cast, so anything past the
        // 16 MB limit is still rejected on the next line.
        int len = (int) Math.min((new File(path)).length(), Integer.MAX_VALUE);
        // The limit is 32*1024*1024/2 = 16,777,216 bytes: a file of exactly that size passes, and
        // one byte more throws.
        if (len > (32 * 1024 * 1024) / 2) {
            throw new IOException("File too big, > 16MB");
        }
        FileInputStream in = new FileInputStream(path);
        // The buffer is sized to the file length, and the copy runs in 1024-byte chunks.
        ByteArrayOutputStream out = new ByteArrayOutputStream(len);

        ByteArrayHelper.fillOutputStream(in, out, 1024);
        in.close();
        already.getResourceElementContent().setContent(out.toByteArray());
        // The stored size is the file length measured before reading, not the number of bytes
        // actually copied.
        already.setContentSize(len);
        // The element and its content are sent to the factory together in one update.
        factory.updateResourceElementWithContent(already,
                already.getResourceElementContent());

        if (newOne) {
            // Only new elements are added to the viewer; an overwritten element is already shown.
            getViewerPane().insertObjectInSelection(already, false);
        }

        return already;
    }

    /**
     * Adds a new category if the user doesn't cancel create operation.
     */
    private void addResourceElementCategory() {
        // A null choice means the user cancelled. The name must differ from the names of the
        // direct children, compared case-sensitively, unlike the case-insensitive check used for
        // imported elements.
        Frame f = UIUtils.getParentFrame(tabInspector);
        String choice = StringChooser.chooseString(f,
                getResourceString("CATEGORY_NAME_TITLE"), getResourceString("NAME_FIELD"),
                getResourceString("NEW_CATEGORY"));
        if (choice != null) {
            ResourceElementCategory currentCategory = getResourceElementCategory();
            Collection col = currentCategory.getResourceElementCategorys();
            Iterator iter = col.iterator();
            while (iter.hasNext()) {
                ResourceElementCategory cec = (ResourceElementCategory) iter
                        .next();
                if (cec.getName().equals(choice)) {
                    DialogHelper.elementAlreadyExist(f);
                    return;
                }
            }
            VSOFactoryClient factory = (VSOFactoryClient) currentCategory
                    .getFactory();
            // The parent is set before the insert, so the new category goes to the server already
            // attached to the current one.
            ResourceElementCategory newCategory = new ResourceElementCategory(
                    factory, null);
            newCategory.setParentResourceElementCategory(currentCategory);

            newCategory.setName(choice);
            try {
                newCategory = factory
                        .insertResourceElementCategory(newCategory);
                if (!currentCategory.getResourceElementCategorys().contains(
                        newCategory)) {
                    currentCategory.getResourceElementCategorys().add(
                            newCategory);
                }

                getViewerPane().insertObjectInSelection(newCategory, true);

            } catch (Exception e) {
                getViewerPane().errorHandler(e);
            }
        }
    }

    /**
     * A null target means the server root. The checks run in order: not onto itself, not from the
     * root to the root, always allowed onto the root, not onto its current parent, not into its
     * own subtree, and finally edit rights on the target. For A with child B with child C, target
     * C fails the subtree check.
     */
    private boolean canBeMoved(ResourceElementCategory moving,
            ResourceElementCategory target) {

        // cannot move into itself
        if (moving == target)
            return false;

        // already at root
        if (target == null && moving.getParentResourceElementCategory() == null)
            return false;

        // moving to root
        if (target == null)
            return true;

        // already here
        if (target.getResourceElementCategorys().contains(moving))
            return false;

        // trying to target in its own children
        if (!canBeMoved(target, moving.getResourceElementCategorys()))
            return false;

        if (target == null) {
            VSOFactoryClient factory = (VSOFactoryClient) moving.getFactory();
            ServerDunesObject root = null;
            try {
                root = factory.getServerObject();
            } catch (Exception ex) {
            }

            if (root != null)
                return AccessRightsHelper.canEdit(root);
            else
                return false;
        }

        // Every structural check has passed, so edit rights on the target category decide.
        return AccessRightsHelper.canEdit(target);
    }

    /**
     * Searches below the given categories, depth first and by reference, and returns false on the
     * first hit. The first overload calls it with the target in the moving slot, to find the
     * target inside the moving category's subtree.
     */
    private boolean canBeMoved(ResourceElementCategory moving,
            Collection<ResourceElementCategory> categories) {
        for (ResourceElementCategory category : categories) {
            if (category == moving)
                return false;
            if (!canBeMoved(moving, category.getResourceElementCategorys()))
                return false;
        }
        return true;
    }

    /**
     * Opens a Dialog Box that allows selecting a new parent category for the
     * selected category.
     */
    private void moveResourceElementCategory() {
        // Shows a chooser over the server's resource tree in which categories other than the
        // current parent, and the server root, are selectable when the user can edit them. The
        // choice is then checked again with canBeMoved, which also rejects the category itself and
        // its descendants.
        final ResourceElementCategory movingCategory = getResourceElementCategory();
        // The chooser's parent is the window that has focus, not the inspector's frame.
        Window win = FocusManager.getCurrentManager().getFocusedWindow();
        VSOFactoryClient factory = (VSOFactoryClient) movingCategory
                .getFactory();
        final ResourceElementCategory oldParent = movingCategory
                .getParentResourceElementCategory();
        try {
            ServerDunesObject root = factory.getServerObject();
            ViewerView view = ResourcesViewerView.createChooserView(root);
            ViewerViewChooserAdaptor adaptor = new ViewerViewChooserAdaptor() {
                public boolean isSelectable(ViewerViewChooser chooser,
                        Object object) {

                    if (object instanceof ResourceElementCategory) {
                        ResourceElementCategory cat = (ResourceElementCategory) object;
                        if (cat == oldParent)
                            return false;
                        return AccessRightsHelper.canEdit(cat);
                    } else if (object instanceof ServerDunesObject) {
                        ServerDunesObject sdo = (ServerDunesObject) object;
                        return AccessRightsHelper.canEdit(sdo);
                    }

                    return false;
                }
            };
            Object result = ViewerViewChooser.showChooser(win, view, adaptor,
                    oldParent);
            // A null result means the chooser was cancelled.
            if (result == null)
                return;
            // Any result that is not a category, such as the server root, leaves the target null,
            // which means a move to the root.
            ResourceElementCategory targetCategory = null;

            if (result instanceof ResourceElementCategory) {
                targetCategory = (ResourceElementCategory) result;
            }

            if (canBeMoved(movingCategory, targetCategory)) {
                // Detaches the category from its old parent's cached list, or from the root list,
                // before changing the parent link. The target's child list is not added to here;
                // the target, or the server object for a move to the root, is invalidated instead.
                if (movingCategory.getParentResourceElementCategory() != null) {
                    movingCategory.getParentResourceElementCategory()
                            .getResourceElementCategorys().remove(
                                    movingCategory);
                } else {
                    factory.getServerObject()
                            .getRootResourceElementCategorys().remove(
                                    movingCategory);
                }

                movingCategory.setParentResourceElementCategory(targetCategory);
                factory.updateResourceElementCategory(movingCategory);

                if (targetCategory != null) {
                    targetCategory.invalidate();
                } else {
                    factory.getServerObject().invalidate();
                }

                // With no old parent, the category moved from the root, so the root node is
                // refreshed. A move from a category refreshes the old parent and the new one (the
                // root for a move to the root).
                if (oldParent != null) {
                    getViewerPane().didModifyObject(oldParent);
                    getViewerPane().didModifyObject(targetCategory != null ? targetCategory : root);
                } else
                    getViewerPane().didModifyObject(root);

                // Selects the moved category again so the viewer shows it in its new place.
                ViewerSelection sel = new ViewerSelection(null, null,
                        movingCategory, null);
                getViewerPane().setSelection(sel);

            } else {
                // Shown when canBeMoved refuses the chosen target.
                DialogHelper.notAllowed(win,
                        getResourceString("CATEGORY_CANNOT_BE_MOVED"));
            }

        } catch (Exception e) {
            getViewerPane().errorHandler(e);
        }
    }

    /**
     * Returns the contextual selection associated with the current selection.
     */
    public ViewerControllerContext getSelectionContext() {
        // No shared context for multi-object operations is provided.
        return null;
    }

    /**
     * Sets the selection context which is a single object, used as a local
     * context to perform multi operation (not implemented here).
     */
    public void setSelectedContext(ViewerControllerContext context) {
    }

    /* **** ListPanelListener Interface **** */

    /**
     * Panel did select object. Fired by ListPanel. Implementation of the
     * ListPanelListener interface.
     * 
     * @param e
     *            ListPanelEvent The originating event.
     */
    public void listPanelDidSelect(ListPanelEvent e) {
        // Ignored while the focus frame is editing. A LogEvent entry is resolved through its
        // originator URI and the category's factory. A missing object gives null, so nothing is
        // selected; any other exception prints a stack trace and leaves the LogEvent itself to be
        // selected.
        if (Application.getDefaultApplication().getFocusFrame().isEditing())
            return; // To not change the focus when typing

        Object target = e.getElement();
        if (target != null) {
            Object toSelect = target;
            if (toSelect instanceof LogEvent) {
                String uriStr = ((LogEvent) toSelect).getOriginatorUri();
                if (uriStr != null) {
                    try {
                        toSelect = URIGenerator.fromUri(new URI(uriStr),
                                getResourceElementCategory().getFactory(),
                                ConvertorContext.REMOTE_CONTEXT);
                    } catch (NoSuchElementException e1) {
                        toSelect = null;
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }

            if (toSelect != null)
                VSOViewerHelper.setSelectedObject(getViewerPane(), toSelect);
        }
    }

    /**
     * Part of the ListPanelListener interface.
     * 
     * @param e
     *            The originating event.
     */
    public void listPanelSelectionChanged(ListPanelEvent e) {
    }

    @Override
    public JToolBar getToolBar() {
        // Built once; the edit button is added only when the superclass provides an edit action.
        if (toolBar == null) {
            toolBar = UIUtils.createToolBar();
            toolBar.add(createToolBarButton(action_importResourceElement));
            if (getEditAction() != null)
                toolBar.add(createToolBarButton(getEditAction()));
        }
        return toolBar;
    }

    public JPopupMenu getPopupMenu() {
        // Built once, in this order: import; add and move; delete; synchronize; the optional
        // locally-modified item; then access rights and edit, with separators between the groups.
        if (popupMenu == null) {
            popupMenu = UIUtils.getContextualMenu();
            popupMenu.add(UIUtils.getMenuItem(action_importResourceElement,
                    null));
            popupMenu.add(UIUtils.getMenuSeparator());
            popupMenu.add(UIUtils.getMenuItem(action_addResourceElementCategory,
                    null));
            popupMenu.add(UIUtils.getMenuItem(action_moveResourceElementCategory,
                    null));
            popupMenu.add(UIUtils.getMenuSeparator());
            popupMenu.add(UIUtils.getMenuItem(action_deleteThis, null));
            popupMenu.add(UIUtils.getMenuSeparator());
            popupMenu.add(UIUtils.getMenuItem(action_synchronize, null));
            popupMenu.add(UIUtils.getMenuSeparator());
            // Boolean.getBoolean reads a JVM system property, not an application preference, and
            // is true only when the value equals "true", ignoring case.
            if (Boolean.getBoolean("com.vmware.vmo.islocallymodified")) {
                popupMenu.add(UIUtils
                        .getMenuItem(action_showLocallyModified, null));
                popupMenu.add(UIUtils.getMenuSeparator());
            }
            popupMenu.add(UIUtils.getMenuItem(this.action_editAccessRights, null));
            popupMenu.add(UIUtils.getMenuItem(this.getEditAction(), null));
        }
        return popupMenu;
    }

    @Override
    public JComponent[] getSelectionMenuItems() {
        // Holds the same actions in the same groups as the popup menu, with the locally-modified
        // entry added only when the same system property is set on the first call.
        if (menuItems == null) {
            if (Boolean.getBoolean("com.vmware.vmo.islocallymodified")) {
                menuItems = MenuHelper.createMenuItems(new Object[] {
                        action_importResourceElement, "sep",
                        action_addResourceElementCategory,
                        action_moveResourceElementCategory, "sep",
                        action_deleteThis, "sep", action_synchronize, "sep",
                        action_showLocallyModified, "sep",
                        action_editAccessRights, getEditAction() });
            } else {
                menuItems = MenuHelper.createMenuItems(new Object[] {
                        action_importResourceElement, "sep",
                        action_addResourceElementCategory,
                        action_moveResourceElementCategory, "sep",
                        action_deleteThis, "sep", action_synchronize, "sep",
                        action_editAccessRights, getEditAction() });
            }
        }
        return menuItems;
    }

    /**
     * Adds a problem message when the name is empty or only whitespace, as tested by
     * StringUtils.isBlank; the description may be empty.
     */
    protected void doValidateEdition(List<ProblemMessage> messages) {
        if (StringUtils.isBlank(tfName.getText())) {
            messages.add(new ProblemMessage(
                    getResourceString("RESOURCE_CATEGORY_NAME_IS_EMPTY")));
        }

    }
}
