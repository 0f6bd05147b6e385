/*
 * Drives the inspector, toolbar, menus and actions for one workflow category shown in a viewer
 * pane. The category comes from getDataObject, and its factory, cast to the client or server
 * interface, carries out the server calls. After each change the controller patches the cached
 * parent and child collections itself and tells the viewer pane which objects changed so the tree
 * redraws. Editing follows the base class cycle: initialize builds the tabs, updateFields fills
 * them, updateObject copies name and description back, and doSave sends the category and its
 * access rights. Localization work is handed to a LocalizationProvider obtained for the same
 * factory and run inside process dialogs.
 */
package ch.dunes.vso.app.controller;

import ch.dunes.gui.DunesDialog2;
import ch.dunes.gui.ProblemMessage;
import ch.dunes.gui.ProcessDialog;
import ch.dunes.gui.Processable;
import ch.dunes.gui.StringChooser;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.VCOTextComponent;
import ch.dunes.gui.application.Application;
import ch.dunes.gui.application.WaitingDialog;
import ch.dunes.gui.application.WaitingProcess;
import ch.dunes.gui.application.WaitingToken;
import ch.dunes.gui.viewer.MenuHelper;
import ch.dunes.gui.viewer.ViewerControllerContext;
import ch.dunes.gui.viewer.ViewerSelection;
import ch.dunes.gui.viewer.ViewerView;
import ch.dunes.gui.viewer.chooser.ViewerViewChooser;
import ch.dunes.gui.viewer.chooser.ViewerViewChooserAdaptor;
import ch.dunes.gui.workflow.util.WorkflowFileFilter;
import ch.dunes.gui.workflow.util.WorkflowFileManager;
import ch.dunes.gui.workflow.validate.GroupValidationDialog;
import ch.dunes.gui.workflow.validate.LocalizationValidationRuleFactory;
import ch.dunes.io.FileHelper;
import ch.dunes.io.FileSystemUtils;
import ch.dunes.model.IPackageable;
import ch.dunes.model.IVSOFactory;
import ch.dunes.model.ServerDunesObject;
import ch.dunes.model.URIGenerator;
import ch.dunes.model.ar.AccessRightsHelper;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.client.VSOFactoryClient;
import ch.dunes.model.dunes.IVersionable;
import ch.dunes.model.dunes.VersionHistory;
import ch.dunes.model.dunes.VersionHistoryItem;
import ch.dunes.model.dunes.VersionableHelper;
import ch.dunes.model.pkg.PackageHelper;
import ch.dunes.model.resource.ResourceElementCategory;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowCategory;
import ch.dunes.model.workflow.WorkflowCategoryHelper;
import ch.dunes.model.workflow.WorkflowItemEnd;
import ch.dunes.model.workflow.XmlWorkflowContentReader;
import ch.dunes.util.Localizator;
import ch.dunes.util.URI;
import ch.dunes.vso.app.DialogHelper;
import ch.dunes.vso.app.synch.SynchronizerHelper;
import ch.dunes.vso.app.util.LocalizationResourceFileFilter;
import ch.dunes.vso.app.util.LocallyModifiedDialog;
import ch.dunes.vso.app.views.Views;
import ch.dunes.vso.app.views.WorkflowViewerView;
import ch.dunes.vso.list.GenericListPanel;
import ch.dunes.vso.list.RestoreVersionHistoryListPanel;
import ch.dunes.vso.list.WorkflowCategoryListPanel;
import ch.dunes.vso.plaf.VSOUIUtils;

import com.vmware.o11n.localization.LocalizationProvider;
import com.vmware.o11n.localization.LocalizationProviderFactory;
import com.vmware.o11n.localization.error.LocalizationErrorActionCallback;
import com.vmware.o11n.localization.error.LocalizationErrorHandler;
import com.vmware.o11n.localization.util.LocalizationUtil;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.FocusManager;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;

import org.apache.commons.lang.StringUtils;

public class Controller_WorkflowCategory extends AccessRightsOwnerController {

    /**
     * Together with DEFAULT_START_X this is a default start position; newWorkflow passes the same
     * numbers, 100 and 50, directly to setStartLocation.
     */
    public static final int DEFAULT_START_Y = 50;

    public static final int DEFAULT_START_X = 100;

    /**
     * Version label that restoreDeletedWorkflows looks up in each version history; the content
     * stored under that item is parsed only to show the workflow's name in the restore list.
     */
    private static final String DELETED_VERSION = "-1.0.0";

    /**
     * Built once in initialize with the General tab at index 0 and the access-rights tab at index
     * 1; it serves as both editor and inspector, and its parent frame is the owner of most dialogs
     * opened here.
     */
    private JTabbedPane tabInspector;

    /**
     * Name field; createGeneralPanel registers its wrapped component for validation, and
     * doValidateEdition reports a blank value.
     */
    private VCOTextComponent tfName;

    private VCOTextComponent taDescription;

    /**
     * Built on the first call to getPopupMenu and reused afterwards, so conditions checked while
     * building it (documentation plugin, system property) are read only once.
     */
    private JPopupMenu popupMenu;

    /**
     * Built on the first call to getToolBar and reused afterwards.
     */
    private JToolBar toolBar;

    /**
     * Built on the first call to getSelectionMenuItems and reused afterwards.
     */
    private JComponent[] menuItems;

    /**
     * Each action field pairs a localized label and an icon with a call to one method of this
     * class; the instances are created during construction, after the superclass constructor has
     * run, so getResourceString can already resolve labels here.
     */
    protected Action action_moveWorkflowCategory = new AbstractAction(getResourceString("MOVE_WORKFLOW_CATEGORY"),
                                                                      UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/Move-object16x.png")) {
                                                     private static final long serialVersionUID = 1L;

                                                     public void actionPerformed(ActionEvent e) {
                                                         moveWorkflowCategory();
                                                     }
                                                 };
    
    protected Action action_addWorkflowCategory = new AbstractAction(getResourceString("ADD_WORKFLOW_CATEGORY"),
                                                                     UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/createFolder16X16.png")) {
                                                    private static final long serialVersionUID = 1L;

                                                    public void actionPerformed(ActionEvent e) {
                                                        addWorkflowCategory();
                                                    }
                                                };
    
    protected Action action_importWorkflow = new AbstractAction(getResourceString("IMPORT_WORKFLOW"),
                                                                UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/import-in-vco16x.png")) {
                                               private static final long serialVersionUID = 1L;

                                               public void actionPerformed(ActionEvent e) {
                                                   importWorkflow();
                                               }
                                           };
    
    protected Action action_newWorkflow = new AbstractAction(getResourceString("NEW_WORKFLOW"),
                                                             UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/workflow_vco5.1_small.png")) {
                                            private static final long serialVersionUID = 1L;

                                            public void actionPerformed(ActionEvent e) {
                                                newWorkflow();
                                            }
                                        };

    protected Action action_localizationCreate = new AbstractAction(getResourceString("LOCALIZATION_CREATE_MENU"),
                                             UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/add.png")) {
                                            private static final long serialVersionUID = 1L;

                                           public void actionPerformed(ActionEvent e) {
                                                createLocalizationResources();
                                            }
                                        };

    protected Action action_localizationDelete = new AbstractAction(getResourceString("LOCALIZATION_DELETE_MENU"),
                                             UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/remove.png")) {
                                            private static final long serialVersionUID = 1L;

                                           public void actionPerformed(ActionEvent e) {
                                                deleteLocalizationResources();
                                            }
                                        };
    
    protected Action action_localizationValidate = new AbstractAction(getResourceString("LOCALIZATION_VALIDATE_MENU"),
                                             UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/ok16x16.png")) {
                                            private static final long serialVersionUID = 1L;

                                            public void actionPerformed(ActionEvent e) {
                                                validateLocalizationResources();
                                            }
                                        };
    
    protected Action action_localizationImport = new AbstractAction(getResourceString("LOCALIZATION_IMPORT_MENU"),
                                             UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/import-in-vco16x.png")) {
                                            private static final long serialVersionUID = 1L;

                                            public void actionPerformed(ActionEvent e) {
                                                importLocalizationResources();
                                            }
                                        };
     
    protected Action action_localizationExport = new AbstractAction(getResourceString("LOCALIZATION_EXPORT_MENU"),
                                             UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/export-from-vco16x.png")) {
                                            private static final long serialVersionUID = 1L;

                                            public void actionPerformed(ActionEvent e) {
                                                exportLocalizationResources();
                                            }
                                        };
    
    protected Action action_validateWorkflow = new AbstractAction(getResourceString("VALIDATE_WORKFLOWS"),
                                                                  UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/ok16x16.png")) {
                                                 private static final long serialVersionUID = 1L;

                                                 public void actionPerformed(ActionEvent e) {
                                                     validateWorkflows();
                                                 }
                                             };
    
    protected Action action_deleteThis = new AbstractAction(getResourceString("DELETE_MENU"),
                                                            UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/delete.png")) {
                                           private static final long serialVersionUID = 1L;

                                           public void actionPerformed(ActionEvent e) {
                                               deleteThis();
                                           }
                                       };
    
    /**
     * Synchronizes the workflows of this category and of all its nested subcategories; the
     * categories themselves are not put into the collection, only their workflows.
     */
    protected Action action_synchronize = new AbstractAction(getResourceString("SYNCHRONIZE_MENU"),
                                                             UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/synchronize.png")) {
                                            private static final long serialVersionUID = 1L;

                                            public void actionPerformed(ActionEvent e) {
                                                // A fresh collection per click, filled by the
                                                // recursive walk below and passed with the
                                                // category's factory cast to the client interface.
                                                Collection<IPackageable> elements = new Vector<IPackageable>();
                                                addCategory(elements, getWorkflowCategory());
                                                SynchronizerHelper.synchronizeElements(getViewerPane(), elements,
                                                                                       (IVSOFactoryClient) getWorkflowCategory().getFactory());
                                            }
                                            
                                            // Depth-first walk: adds the category's own workflows,
                                            // then recurses into each subcategory. Example: A
                                            // holds w1 and subcategory B, which holds w2, giving
                                            // [w1, w2]. The walk assumes the category tree has no
                                            // cycles.
                                            public void addCategory(Collection<IPackageable> elements, WorkflowCategory cat) {
                                                elements.addAll(cat.getWorkflows());
                                                Collection<WorkflowCategory> subs = cat.getWorkflowCategorys();
                                                for (Iterator<WorkflowCategory> iter = subs.iterator(); iter.hasNext(); ) {
                                                    WorkflowCategory cat2 = iter.next();
                                                    addCategory(elements, cat2);
                                                }
                                            }
                                        };

    /**
     * Generates documentation for the whole category; getPopupMenu adds this item only when the
     * documentation plugin reports itself enabled for the category's factory.
     */
    protected Action action_getWorkflowCategoryDocumentation = new AbstractAction(getResourceString("GET_DOCUMENTATION"),
                                                                       UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/pdf_doc.png")) {
                                                     public void actionPerformed(ActionEvent e) {
                                                         Action_GetWorkflowDocs.getWorkflowCategoryDocs(getViewerPane(), getWorkflowCategory() );
                                                     }
                                                 };

    /**
     * Lists the workflows under this category, nested ones included via the helper, that are
     * locally modified; the item appears in menus only when the islocallymodified system property
     * is set.
     */
    protected Action action_showLocallyModified = new AbstractAction(getResourceString("SHOW_LOCALLY_MODIFIED"),
                                                                     UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/showLocallyModified_16x16.png")) {
        public void actionPerformed(ActionEvent e) {

            // The helper returns workflows at every depth, and VersionableHelper then keeps only
            // the locally modified ones for the dialog.
            Collection<Workflow> allElements = WorkflowCategoryHelper.getAllWorkflowsOfCategory( getWorkflowCategory() );
            Collection<IVersionable> locallyModifiedElements = VersionableHelper.getLocallyModifiedElements(allElements);
            new LocallyModifiedDialog(locallyModifiedElements);
            
        }
    };
    
    
	/**
	 * Created with no icon; validateActions enables it only for administrators, independent of the
	 * rights on this category.
	 */
	protected Action action_restoreWorkflows = new AbstractAction(getResourceString("UNDELETE_WORKFLOWS"), null) {

		public void actionPerformed(ActionEvent e) {
			restoreDeletedWorkflows();
		}
	};
    /**
     * Localizator and action map go straight to the base class; main passes null for both.
     */
    public Controller_WorkflowCategory(Localizator local, ActionMap map) {
        super(local, map);
    }

    /**
     * The tabs must be added in this order because setTabComponentAt addresses them by index;
     * swapping the add calls would put each custom title on the wrong tab.
     */
    public void initialize() {
        tabInspector = UIUtils.getTabbedPane();
        tabInspector.setOpaque(false);
        tabInspector.setBorder(null);
        tabInspector.add(getResourceString("GENERAL_TAB"), createGeneralPanel());
        tabInspector.setTabComponentAt(0, UIUtils.createInspectorTabTitle(getResourceString("GENERAL_TAB")));
        tabInspector.add(getResourceString("ACCESS_RIGHTS_TAB"), getAccessRightsEditor());
        tabInspector.setTabComponentAt(1, UIUtils.createInspectorTabTitle(getResourceString("ACCESS_RIGHTS_TAB")));
    }

    /**
     * Must run before updateFields, setEditable or doValidateEdition, since those dereference
     * tfName and taDescription without null checks.
     */
    private JPanel createGeneralPanel() {
        tfName = UIUtils.createTextComponent();
        triggerValidationFor(tfName.getWrappedComponent());
        taDescription = UIUtils.createTextAreaComponent();
        return UIUtils.createFolderGeneralPanel(getResourceString("NAME_FIELD"), tfName,
                                                getResourceString("DESCRIPTION"), taDescription);
    }

    /**
     * Casts the base class data object; it is null until a data object is set, which updateFields
     * and validateActions check for but the action methods do not.
     */
    public WorkflowCategory getWorkflowCategory() {
        return (WorkflowCategory) getDataObject();
    }

    /**
     * Editor and inspector are the same tabbed pane, so both views show the same fields.
     */
    public JComponent getEditorComponent() {
        return tabInspector;
    }

    public JComponent getInspector() {
        return tabInspector;
    }

    /**
     * Starting an edit only unlocks the fields; nothing is copied until updateObject is called.
     */
    public void startEdition() {
        setEditable(true);
    }

    /**
     * Always accepts; the only content rule, a non-blank name, is enforced in doValidateEdition
     * instead.
     */
    public boolean validateContent() {
        return true;
    }

    /**
     * The category update is sent first; if it throws, saveAccessRights is skipped and the
     * exception goes to the viewer pane's error handler.
     */
    public void doSave() {
        WorkflowCategory pol = getWorkflowCategory();
        try {
            ((IVSOFactory) pol.getFactory()).updateWorkflowCategory(pol);
            saveAccessRights();
        } catch (Exception e) {
            getViewerPane().errorHandler(e);
        }
    }

    /**
     * Both the user's edit right on the category and permission for the updateWorkflowCategory
     * method are required; the rights check runs first and short-circuits.
     */
    public boolean isEditionAllowed() {
        WorkflowCategory wfCategory = getWorkflowCategory();

        if (!(AccessRightsHelper.canEdit(wfCategory))) {
            return false;
        }
        return checkIfMethodAllowed("updateWorkflowCategory");
    }

    /**
     * Copies name and description into the fields; with no data object the fields keep whatever
     * they showed before.
     */
    public void updateFields() {
        WorkflowCategory pol = getWorkflowCategory();

        if (pol != null) {
            tfName.setText(pol.getName());
            taDescription.setText(pol.getDescription());
        }
    }

    public JComponent getInitialFocusOwner() {
        return tfName;
    }

    /**
     * The base class state is set before the two local fields so both follow the same flag.
     */
    public void setEditable(boolean flag) {
        super.setEditable(flag);
        UIUtils.setComponentState(tfName, flag);
        UIUtils.setComponentState(taDescription, flag);
    }

    /**
     * Deletes the selected category after rights and emptiness checks, then removes it from the
     * cached tree and the views. ret starts at 1, so an empty category is deleted without a
     * prompt; only a confirmation result of -1 stops the deletion.
     */
    private void deleteThis() {
        WorkflowCategory pt = getWorkflowCategory();
        Frame f = UIUtils.getParentFrame(tabInspector);
        int ret = 1;

        if (!(allowsDelete())) {
            return;
        }
        // only non-empty categories ask for confirmation
        if (pt.getWorkflows().size() > 0 || pt.getWorkflowCategorys().size() > 0) {
            ret = DialogHelper.confirmeDelete(f, getResourceString("WORKFLOW_CATEGORY"));
        }
        // Server deletion comes first; if it throws, the cached collections and the viewer stay
        // unchanged and the error handler reports the exception.
        if (ret != -1) {
            VSOFactoryClient factory = (VSOFactoryClient) pt.getFactory();
            try {
                factory.deleteWorkflowCategory(pt);
                if (pt.getParentWorkflowCategory() != null) {
                    pt.getParentWorkflowCategory().getWorkflowCategorys().remove(pt);
                }
                // Runs for every category: a nested one is not in the root list, so this removal
                // finds nothing, while for a top-level category it is the step that drops it from
                // the root list.
                factory.getServerObject().getRootWorkflowCategorys().remove(pt);
                getViewerPane().deleteCurrentSelection();
                // Lets list panels that show this category drop it too, after the viewer selection
                // has been removed.
                GenericListPanel.notifyObjectDeleted(pt);
            } catch (Exception e) {
                getViewerPane().errorHandler(e);
            }
        }
    }

    /**
     * Sets enabled states from the current user's rights; import, validation and localization
     * actions are not touched here. Delete goes through allowsDelete, which itself includes the
     * edit check; access-rights editing needs the admin right on the category.
     */
    public void validateActions() {
        WorkflowCategory wfCategory = getWorkflowCategory();

        if (wfCategory != null) {
            boolean editionAllowed = isEditionAllowed();
            action_deleteThis.setEnabled(allowsDelete());
            action_newWorkflow.setEnabled(editionAllowed);
            action_addWorkflowCategory.setEnabled(editionAllowed);
            action_moveWorkflowCategory.setEnabled(editionAllowed);
            action_synchronize.setEnabled(editionAllowed);
            action_editAccessRights.setEnabled(AccessRightsHelper.canAdmin(wfCategory));
            action_restoreWorkflows.setEnabled(isCurrentUserAdmin());
        }
    }

    /**
     * Decides whether this category may be deleted: the ALLOWS_DELETE_NON_EMPTY_CATEGORY
     * preference lets any category through, otherwise only a category with no workflows and no
     * subcategories. Example: preference off, one subcategory and no workflows gives false without
     * checking rights. A category that passes still needs isEditionAllowed.
     */
    private boolean allowsDelete() {
        boolean deleteIt = false;

        if ( Application.getDefaultApplication().getBooleanPreference("ALLOWS_DELETE_NON_EMPTY_CATEGORY") ) {
            deleteIt = true;
        } else {
            deleteIt = (getWorkflowCategory().getWorkflows().size() == 0 && getWorkflowCategory().getWorkflowCategorys().size() == 0);
        }
        if (deleteIt) {
            deleteIt = isEditionAllowed();
        }
        return deleteIt;
    }

    /**
     * Only the access-rights editor is reverted; the name and description fields keep their edited
     * text until updateFields runs again.
     */
    public void cancelEdition() {
        revertAccessRights();
    }

    /**
     * Asks for a name, rejects it if a direct workflow of this category already has that exact,
     * case-sensitive name, then creates the workflow on the server and gives it its initial
     * content. The prompt returns null when cancelled, in which case nothing happens. Workflows in
     * subcategories are not checked for the name clash.
     */
    protected void newWorkflow() {
        JFrame frame = (JFrame) UIUtils.getParentFrame(tabInspector);
        WorkflowCategory rootCategory = getWorkflowCategory();

        VSOFactoryClient factory = (VSOFactoryClient) getWorkflowCategory().getFactory();
        String choice = StringChooser.chooseString(frame, getResourceString("WORKFLOW_NAME_TITLE"),
                                                   getResourceString("NAME_FIELD"), getResourceString("NEW_WORKFLOW"));
        if (choice != null) {
            Collection col = rootCategory.getWorkflows();
            for (Iterator iter = col.iterator(); iter.hasNext();) {
                Workflow w = (Workflow) iter.next();
                if (w.getName().equals(choice)) {
                    DialogHelper.elementAlreadyExist(frame);
                    return;
                }
            }
            Workflow workflow = new Workflow(null, null);
            workflow.setWorkflowCategory(getWorkflowCategory());

            try {
                workflow.setWorkflowCategory(rootCategory);
                workflow.setName(choice);
                // A new workflow starts at version 0.0.0 with the same generic object name that
                // importWorkflow also assigns.
                workflow.setVersion("0.0.0");
                workflow.setObjectName("workflow:name=generic");
                // The factory returns the server-side object, and everything below works on that
                // returned instance rather than the local one built above.
                workflow = factory.insertWorkflow(workflow);
                // A new workflow holds a single end item that is also its root item; the end sits
                // at x=240 and the start at x=100, both at y=50, so the end is 140 units to the
                // right of the start.
                WorkflowItemEnd end = new WorkflowItemEnd();
                end.setLocation(240.0, 50.0);
                workflow.insertWorkflowItem(end);
                workflow.setRootItemName(end.getName());
                workflow.setStartLocation(100.0, 50.0);
                workflow.saveWorkflowContent();
                // The cached workflow list and the viewer are updated only after the content has
                // been saved; any exception before this leaves them untouched and is reported by
                // the error handler.
                getWorkflowCategory().getWorkflows().add(workflow);
                getViewerPane().insertObjectInSelection(workflow, true);
                // With the AUTO_EDIT_NEW_CREATED preference set, the focus frame enters edit mode
                // right after the new workflow is inserted into the selection.
                if ( Application.getDefaultApplication().getBooleanPreference("AUTO_EDIT_NEW_CREATED") ) {
                    Application.getDefaultApplication().getFocusFrame().startEdition();
                }
            } catch (Exception e) {
                getViewerPane().errorHandler(e);
            }
        }
    }

    /**
     * Imports one or more workflow files chosen by the user into this category. The chooser opens
     * at the LAST_SAVE_LOCATION preference, and each file goes through the private overload, which
     * returns null on failure, cancel or rejection without stopping the loop.
     */
    public void importWorkflow() {
        JFrame frame = (JFrame) UIUtils.getParentFrame(tabInspector);
        String filePath = Application.getDefaultApplication().getPreference("LAST_SAVE_LOCATION");
        JFileChooser chooser = new JFileChooser(filePath);
        chooser.addChoosableFileFilter(new WorkflowFileFilter());
        chooser.setMultiSelectionEnabled(true);
        int returnVal = chooser.showOpenDialog(frame);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            // Files are imported one at a time into this category; the last one imported is
            // selected at the end.
            File f[] = chooser.getSelectedFiles();
            String fName = null;
            Workflow workflow = null;
            for (int i = 0; i < f.length; i++) {
                File file = f[i];
                fName = file.getAbsolutePath();
                Workflow imported = importWorkflow(fName);
                // Keeps the last workflow that imported successfully. Example: files a, b, c where
                // c is rejected leaves b to be selected.
                workflow = imported != null ? imported : workflow;
            }
            if (workflow != null) {
                ViewerSelection sel = new ViewerSelection(null, null, workflow, null);
                getViewerPane().setSelection(sel);
            }

            // fName is the last chosen file's path whether or not that file imported, so its
            // directory becomes the next starting location.
            String dir = FileHelper.getDirectory(fName);
            Application.getDefaultApplication().setPreference("LAST_SAVE_LOCATION", dir);
        }
    }

    /**
     * Reads a workflow file, checks it against any copy already on the server, and imports it into
     * this category together with its version history. Returns the imported workflow, or null
     * after a parse error, a lower file version, a declined overwrite or an exception, the last of
     * which is also passed to the error handler.
     */
    private Workflow importWorkflow(String path) {
        JFrame frame = (JFrame) UIUtils.getParentFrame(tabInspector);
        VSOFactoryClient factory = (VSOFactoryClient) getWorkflowCategory().getFactory();
        XmlWorkflowContentReader reader = new XmlWorkflowContentReader();
        WorkflowCategory oldCategory = null;

        try {
            WorkflowFileManager fm = new WorkflowFileManager(path);
            fm.readContent();
            String xmlContent = fm.getContentAsString();
            String xmlVersionHistory = fm.getVersionHistoryContent();
            // The parse result is only used after hasError is checked; a parse error shows a
            // dialog and ends this file's import.
            Workflow workflow = (Workflow) reader.readFromXml(xmlContent);
            if (reader.hasError()) {
                DialogHelper.importFileError(frame, "Not a valid workflow file");
                return null;
            }
            workflow.getWorkflowContent().setObfuscationOwner( fm.getOwner() );

            // Set before the server import so the workflow lands in this category even when its
            // server copy sits in another one; that other category is refreshed at the end.
            workflow.setWorkflowCategory(getWorkflowCategory());
            boolean doIt = true;
            // A workflow without an id skips the server lookup and version comparison and is
            // imported as new.
            if (workflow.getId() != null) {
                URI uri = URIGenerator.toUri(workflow);
                Workflow old = (Workflow) URIGenerator.fromUri(uri, factory, ConvertorContext.REMOTE_CONTEXT);
                if (old != null) {
                    oldCategory = old.getWorkflowCategory();
                    // refresh data.
                    old.getWorkflowCategory().invalidate();
                }

                int check = PackageHelper.getImportStatus(factory, uri, workflow.getVersion());

                // 0: same version on the server, -1: imported version is lower
                if (check == 0) {
                    String message = "Server version : " + old.getVersion() + "\nFile version : " + workflow.getVersion();
                    int ret = DialogHelper.confirmeImport(frame, message);
                    if (ret == -1) {
                        doIt = false;
                    }
                } else if (check == -1) {
                    DialogHelper.importedVersionSamller(frame);
                    return null;
                }
            }

            // doIt becomes false only when the user declines the overwrite prompt for an equal
            // version.
            if (!doIt) {
                return null;
            }

            // Same generic object name that newWorkflow assigns.
            workflow.setObjectName("workflow:name=generic");
            // The version history read from the file is sent together with the workflow and its
            // content.
            VersionHistory vh = VersionHistory.newWithXmlContent(xmlVersionHistory);
            workflow = factory.importWorkflow(workflow, workflow.getWorkflowContent(), vh, null);

            // refresh workflow content
            workflow.invalidate();

            // The contains check keeps a re-imported workflow from being listed twice in this
            // category's cached list.
            if (!getWorkflowCategory().getWorkflows().contains(workflow)) {
                getWorkflowCategory().getWorkflows().add(workflow);
                workflow.setWorkflowCategory(getWorkflowCategory());
            }

            // Compared by reference; any value other than this category, including null for a
            // workflow not found on the server, is passed to didModifyObject before this category
            // itself is refreshed.
            if( oldCategory != getWorkflowCategory() ){
                getViewerPane().didModifyObject(oldCategory);
            }
            getViewerPane().didModifyObject(getWorkflowCategory());
            return workflow;
        } catch (Exception e) {
            getViewerPane().errorHandler(e);
            return null;
        }
    }

    /**
     * Asks for a name, rejects it when a direct subcategory already has that exact name, then
     * creates the subcategory on the server under the current category. A cancelled prompt returns
     * null and nothing happens.
     */
    private void addWorkflowCategory() {
        Frame f = UIUtils.getParentFrame(tabInspector);
        String choice = StringChooser.chooseString(f, getResourceString("CATEGORY_NAME_TITLE"),
                                                   getResourceString("NAME_FIELD"),
                                                   getResourceString("NEW_CATEGORY"));
        if (choice != null) {
            WorkflowCategory currentCategory = getWorkflowCategory();
            Collection col = currentCategory.getWorkflowCategorys();
            for (Iterator iter = col.iterator(); iter.hasNext();) {
                WorkflowCategory wc = (WorkflowCategory) iter.next();
                if (wc.getName().equals(choice)) {
                    DialogHelper.elementAlreadyExist(f);
                    return;
                }
            }
            VSOFactoryClient factory = (VSOFactoryClient) currentCategory.getFactory();
            WorkflowCategory newCategory = new WorkflowCategory(factory, null);
            newCategory.setParentWorkflowCategory(currentCategory);
            newCategory.setName(choice);
            try {
                // The server returns the created category; the contains check avoids listing it
                // twice if the parent's cached list already holds it.
                newCategory = factory.insertWorkflowCategory(newCategory);
                if (!currentCategory.getWorkflowCategorys().contains(newCategory)) {
                    currentCategory.getWorkflowCategorys().add(newCategory);
                }
                // Added to the viewer only after the server insert succeeded; a failure goes to
                // the error handler with the tree unchanged.
                getViewerPane().insertObjectInSelection(newCategory, true);
            } catch (Exception e) {
                getViewerPane().errorHandler(e);
            }
        }
    }

    /**
     * Decides whether moving may be reparented under target, where a null target means the top
     * level. Rules in order: not onto itself, a top-level category not again to the top level, not
     * under its current parent, not into its own subtree, and the user must be able to edit the
     * target.
     */
    private boolean canBeMoved(WorkflowCategory moving, WorkflowCategory target) {
        if (moving == target) {
            return false;
        }
        if (target == null && moving.getParentWorkflowCategory() == null) {
            return false;
        }
        if (target == null) {
            return true;
        }
        // Already a direct child of target, so the move would change nothing.
        if (target.getWorkflowCategorys().contains(moving)) {
            return false;
        }
        // Rejects a target anywhere below moving. Example: moving A under A/B/C fails because C is
        // found while walking A's descendants.
        if (!canBeMoved(target, moving.getWorkflowCategorys())) {
            return false;
        }
        if (target == null) {
            VSOFactoryClient factory = (VSOFactoryClient) moving.getFactory();
            ServerDunesObject root = null;
            try {
                root = factory.getServerObject();
            } catch (Exception ex) {}
            if (root != null) {
                return AccessRightsHelper.canEdit(root);
            }
            return false;
        } else {
            // Final gate for a real target category: the user must have edit rights on it.
            return AccessRightsHelper.canEdit(target);
        }
    }

    /**
     * Depth-first search of the categories and all their descendants for moving, returning false
     * at the first match by reference; an empty collection gives true.
     */
    private boolean canBeMoved(WorkflowCategory moving, Collection<WorkflowCategory> categories) {
        for (Iterator<WorkflowCategory> iter = categories.iterator(); iter.hasNext();) {
            WorkflowCategory category = iter.next();
            if (category == moving) {
                return false;
            }
            if (!canBeMoved(moving, category.getWorkflowCategorys())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Lets the user pick a new parent in a chooser and moves the category there. The chooser shows
     * the server's category tree; the chosen result is checked by canBeMoved, then the category is
     * detached from its cached parent list or the root list, updated on the server, and the
     * affected views are refreshed and the moved category reselected.
     */
    private void moveWorkflowCategory() {
        final WorkflowCategory workflowCategory = getWorkflowCategory();
        // Null when the category is at the top level; it serves as the chooser's initial selection
        // and to decide which views to refresh.
        final WorkflowCategory oldCategory = getWorkflowCategory().getParentWorkflowCategory();
        // Dialogs here are owned by the focused window rather than the inspector's frame.
        Window win = FocusManager.getCurrentManager().getFocusedWindow();

        VSOFactoryClient factory = (VSOFactoryClient) workflowCategory.getFactory();
        try {
            final ServerDunesObject root = factory.getServerObject();
            WorkflowCategoryListPanel listPanel = new WorkflowCategoryListPanel();
            listPanel.setElements(factory.getRootWorkflowCategorys());
            final ViewerView view = WorkflowViewerView.createChooserView(root);
            final ViewerViewChooserAdaptor adaptor = new ViewerViewChooserAdaptor() {

                public boolean isSelectable(ViewerViewChooser chooser, Object object) {
                    if (object instanceof WorkflowCategory) {
                        WorkflowCategory cat = (WorkflowCategory) object;
                        // The current parent is not selectable, since moving there would change
                        // nothing; it falls through to false.
                        if (cat != oldCategory) {
                            return AccessRightsHelper.canEdit(cat);
                        }
                    } else if (object instanceof ServerDunesObject) {
                        ServerDunesObject sdo = (ServerDunesObject)object;
                        return AccessRightsHelper.canEdit(sdo);
                    }
                    return false;
                }

            };

            // A null result means the chooser was cancelled.
            Object result = ViewerViewChooser.showChooser(win, view, adaptor, oldCategory);
            if (result == null) {
                return;
            }
            WorkflowCategory newCat = null;

            // Any result that is not a category, such as the server root object, leaves newCat
            // null, which means move to the top level.
            if (result instanceof WorkflowCategory) {
                newCat = (WorkflowCategory) result;
            }

            if (canBeMoved(workflowCategory, newCat)) {
                // The cached lists are changed before the server update; if updateWorkflowCategory
                // throws, the category has already been removed from its old list and the error
                // handler reports the exception.
                if (workflowCategory.getParentWorkflowCategory() != null) {
                    workflowCategory.getParentWorkflowCategory().getWorkflowCategorys().remove(workflowCategory);
                } else {
                    factory.getServerObject().getRootWorkflowCategorys().remove(workflowCategory);
                }
                workflowCategory.setParentWorkflowCategory(newCat);
                factory.updateWorkflowCategory(workflowCategory);
                // The new parent, or the root for a top-level move, is invalidated so it reloads
                // its children and picks up the moved category.
                if (newCat != null) {
                    newCat.invalidate();
                } else {
                    factory.getServerObject().invalidate();
                }
                // When the category came from the root, only the root is refreshed; a move from a
                // parent refreshes both the old and new parents (the root for a move to the root).
                if (oldCategory != null) {
                    getViewerPane().didModifyObject(oldCategory);
                    getViewerPane().didModifyObject(newCat != null ? newCat : root);
                } else {
                    getViewerPane().didModifyObject(root);
                }

                ViewerSelection sel = new ViewerSelection(null, null, workflowCategory, null);
                getViewerPane().setSelection(sel);
            } else {
                DialogHelper.notAllowed(win, getResourceString("CATEGORY_CANNOT_BE_MOVED"));
            }
        } catch (Exception e) {
            getViewerPane().errorHandler(e);
        }
    }

    /**
     * Opens the group validation dialog for all workflows of this category with no rule factory,
     * unlike validateLocalizationResources, which supplies localization rules.
     */
    private void validateWorkflows() {
        JFrame frame = (JFrame) UIUtils.getParentFrame(tabInspector);
        GroupValidationDialog vd = new GroupValidationDialog(frame, getWorkflowCategory(), null);
        vd.setVisible(true);
    }
    
    /**
     * Creates localization resources for the category's workflows through the provider, asking the
     * user what to do each time a resource already exists. executeProcess returns the created root
     * resource category, which is then inserted into the Resources view.
     */
    private void createLocalizationResources() {
        JFrame frame = (JFrame) UIUtils.getParentFrame(tabInspector);
        
        final WorkflowCategory category = getWorkflowCategory();
        IVSOFactory factory = (IVSOFactory)category.getFactory();
        final LocalizationProvider provider = LocalizationProviderFactory.getLocalizationProvider(factory);
        
        // The handler is installed on the provider before the batch starts, so every clash during
        // createBatchResources goes through this dialog.
        provider.setErrorHandler(new LocalizationErrorHandler() {
        	
			@Override
			public void handleResourceExist(String resourceName, String resourceCategory, LocalizationErrorActionCallback callback) {
		
                // Button order matches values 0 to 3: reject all, reject this, accept this, accept
                // all; any other returned value invokes none of the four callback methods.
                String[] buttons = 
                    {getResourceString("REJECT_ALL"), getResourceString("REJECT_THIS"), 
                        getResourceString("ACCEPT_THIS"), getResourceString("ACCEPT_ALL")};
                
                int[] values = {0, 1, 2, 3};
                
                String title = getResourceString("LOCALE_OVERWRITE_TITLE");
                String header = getResourceString("LOCALE_OVERWRITE_HEADER");
                
                // The message names both the clashing resource and its category.
                String text = getResourceString("LOCALE_OVERWRITE_TEXT", new Object[]{resourceName, resourceCategory});
                
				int result = DunesDialog2.runQuestionDialog(frame, title, header, text, buttons, values);
				
                if (result == 0) {
					callback.skipAll();
				} else if (result == 1) {
					callback.skip();
				} else if (result == 2) {
					callback.replace();
				} else if (result == 3) {
					callback.replaceAll();
				}
                
                return;
				
			}
        	
			
        	
		});

		try {
			final ResourceElementCategory createdResourcesRoot = (ResourceElementCategory)ProcessDialog.executeProcess(frame, new Processable() {
	            public Object execute() throws Exception {
	            	return provider.createBatchResources(category.getId(), true);
	            }
	        }, getResourceString("LOCALIZATION_CREATING_TITLE"),
	          getResourceString("LOCALIZATION_CREATING_CATEGORY", new Object[] { category.getName() }));
	        
	        // A null result inserts nothing; the Resources view is looked up by name and assumed
	        // to exist.
	        if (createdResourcesRoot != null) {
	        	
	    		ViewerView view = getViewerPane().getViewNamed(Views.RESOURCES.getViewName());
	    		view.didInsertObject(createdResourcesRoot);
	        }
		} catch (Exception e1) {
			getViewerPane().errorHandler(e1);
		}
        
    }
    
    /**
     * Deletes the category's localization resources after a confirmation, where a result of -1
     * cancels. Deletion runs through executeProcessAsynchronous, and then the matching resource
     * category, if any, is marked modified in the Resources view.
     */
    private void deleteLocalizationResources() {
        JFrame frame = (JFrame) UIUtils.getParentFrame(tabInspector);
        
        final WorkflowCategory category = getWorkflowCategory();
        IVSOFactory factory = (IVSOFactory)category.getFactory();
        final LocalizationProvider provider = LocalizationProviderFactory.getLocalizationProvider(factory);

		int returnValue = DialogHelper.confirmeDelete(frame, getResourceString("LOCALIZATION_RESOURCES"));

		if (returnValue != -1) {
			try {
				ProcessDialog.executeProcessAsynchronous(frame, new Processable() {
					public Object execute() throws Exception {
						provider.deleteBatchResources(category.getId(), true);
						return null;
					}
				}, getResourceString("LOCALIZATION_DELETING_TITLE"), getResourceString("LOCALIZATION_DELETING_CATEGORY", new Object[] { category.getName() }));

				// LocalizationUtil maps the workflow category to its resource category; null means
				// there is nothing in the Resources view to refresh.
				ResourceElementCategory modifiedCategory = LocalizationUtil.getResourceCategoryForCategory(factory, category);
				if (modifiedCategory != null) {
					ViewerView view = getViewerPane().getViewNamed(Views.RESOURCES.getViewName());
					view.didModifyObject(modifiedCategory);
				}

			} catch (Exception e1) {
				getViewerPane().errorHandler(e1);
			}
		}
        
    }
    
    /**
     * Same group validation dialog as validateWorkflows, but with localization validation rules.
     */
    private void validateLocalizationResources() {
    
    	Frame frame = UIUtils.getParentFrame(tabInspector);
        GroupValidationDialog vd = new GroupValidationDialog(frame, getWorkflowCategory(), null, new LocalizationValidationRuleFactory());
        vd.setVisible(true);
    }

    /**
     * Imports localization resource files chosen by the user, one process per file. Within each
     * process the resource categories the provider creates are inserted into the Resources view,
     * and the directory of the last chosen file is saved as LAST_SAVE_LOCATION.
     */
    private void importLocalizationResources() {
    	
        JFrame frame = (JFrame) UIUtils.getParentFrame(tabInspector);
        String filePath = Application.getDefaultApplication().getPreference("LAST_SAVE_LOCATION");
        JFileChooser chooser = new JFileChooser(filePath);
        chooser.addChoosableFileFilter(new LocalizationResourceFileFilter());
        chooser.setMultiSelectionEnabled(true);
        int returnVal = chooser.showOpenDialog(frame);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
        	
            final WorkflowCategory category = getWorkflowCategory();
            IVSOFactory factory = (IVSOFactory)category.getFactory();
            final LocalizationProvider provider = LocalizationProviderFactory.getLocalizationProvider(factory);
            
            File f[] = chooser.getSelectedFiles();
            String fName = null;
            for (int i = 0; i < f.length; i++) {
                File file = f[i];
                fName = file.getAbsolutePath();
                // The anonymous Processable can only capture a final local, and fName is
                // reassigned on each pass, so each iteration takes its own final copy.
                final String fileName = fName;

                try {
    				ProcessDialog.executeProcessAsynchronous(frame, new Processable() {
    					public Object execute() throws Exception {
    						final Collection<ResourceElementCategory> createdResourceCategories = provider.importBatchResources(fileName);
    						
    			    		ViewerView view = getViewerPane().getViewNamed(Views.RESOURCES.getViewName());
    			    		for (ResourceElementCategory cat : createdResourceCategories) {
    			    			view.didInsertObject(cat);
    			    		}
    			    		
    						return null;
    					}
    				}, getResourceString("LOCALIZATION_IMPORTING_TITLE"), getResourceString("LOCALIZATION_IMPORTING", new Object[] { fName }));
    					
    			} catch (Exception e1) {
    				// A failure on one file is reported and the loop goes on with the next file.
    				getViewerPane().errorHandler(e1);
    			}
                
            }

            String dir = FileHelper.getDirectory(fName);
            Application.getDefaultApplication().setPreference("LAST_SAVE_LOCATION", dir);
        }
    }
    
    /**
     * Exports the category's localization resources to a zip file chosen by the user. The
     * suggested file name is built from the LAST_SAVE_LOCATION preference and the category name
     * made file-safe by FileSystemUtils, with a .zip extension.
     */
    private void exportLocalizationResources() {
        final WorkflowCategory category = getWorkflowCategory();
        
    	JFrame frame = (JFrame) UIUtils.getParentFrame(tabInspector);
    	String filePath = Application.getDefaultApplication().getPreference("LAST_SAVE_LOCATION");
    	// Starting from an empty string means a null preference adds nothing to the suggested
    	// name.
    	String fileName  = "";
    	if (filePath != null) {
    		fileName += filePath;
    	}
    	fileName += FileSystemUtils.validateNameForFile(category.getName()) + "." + "zip";
    	JFileChooser chooser = new JFileChooser(filePath);
		chooser.setSelectedFile(new File(fileName));
    	chooser.addChoosableFileFilter(new LocalizationResourceFileFilter());
    	int returnVal = chooser.showSaveDialog(frame);
    		if (returnVal == JFileChooser.APPROVE_OPTION) {
    			File f = chooser.getSelectedFile();
    			//if file exists, ask confirmation
    			if(f.exists()) {
    				int ret = DialogHelper.confirmeOverwrite(frame);
    				// A result of -1 from the overwrite prompt returns before any provider call,
    				// so an existing file is left alone.
    				if (ret == -1){
    					return;
    				}
    			}
    			String fName = f.getAbsolutePath();

                IVSOFactory factory = (IVSOFactory)category.getFactory();
                final LocalizationProvider provider = LocalizationProviderFactory.getLocalizationProvider(factory);
               	
    			// Final copy so the anonymous Processable can capture the path.
    			final String fNameFinal = fName;
    			try {
    				ProcessDialog.executeProcessAsynchronous(frame, new Processable() {
    					public Object execute() throws Exception {
    						provider.exportBatchResources(category.getId(), fNameFinal);
    						return null;
    					}
    				}, getResourceString("LOCALIZATION_EXPORTING_TITLE"), getResourceString("LOCALIZATION_EXPORTING", new Object[] { category.getName() }));
    			} catch (Exception e1) {
    				getViewerPane().errorHandler(e1);
    			}
    			
    			
    			// The directory is saved even when starting the export threw, because this runs
    			// after the catch.
    			String dir = FileHelper.getDirectory(fName);
    			Application.getDefaultApplication().setPreference("LAST_SAVE_LOCATION", dir);
    			
                
    		}
    }
    
	/**
	 * Lets an administrator bring back deleted workflows into this category. A restore list shows
	 * the workflow version histories, naming each from its deleted version's content; the chosen
	 * histories are then restored one by one under a waiting dialog, each added to the category's
	 * cached list and to the viewer, and the last one is selected.
	 */
	protected void restoreDeletedWorkflows() {

		try {
			final IVSOFactoryClient client = getFactoryClient();
			final WorkflowCategory category = getWorkflowCategory();
			final Window focusedWindow = UIUtils.getFocusedWindow();

			RestoreVersionHistoryListPanel restoreList = new RestoreVersionHistoryListPanel(client, "Workflow", new RestoreVersionHistoryListPanel.RestoreListCallback() {

				// Loaded once per callback and returned for every history in the list.
				private final ImageIcon workflowIcon = UIUtils.getIconImage(Controller_WorkflowCategory.class, "/ch/dunes/gui/graphics/icons/workflow_vco5.1_small.png");

				@Override
				public String resolveNameFor(VersionHistory history) {
					// null is returned when the history has no item for DELETED_VERSION or that
					// item has no content.
					VersionHistoryItem deletedVersion = history.findVersion(DELETED_VERSION);
					if (deletedVersion == null) {
						return null;
					}
					String content = history.getItemContent(deletedVersion);
					if (content == null) {
						return null;
					}
					// A throwaway workflow built only to parse the stored content and read its
					// name; it is not inserted anywhere.
					Workflow wf = new Workflow(client, null);
					wf.initWorkflowContent();
					new XmlWorkflowContentReader().loadWorkflowFromFileContent(wf, content);
					return wf.getName();
				}

				@Override
				public Icon resolveIconFor(VersionHistory history) {
					return workflowIcon;
				}
			});

			// A null result means the dialog was cancelled and nothing is restored.
			final Collection<VersionHistory> restoreHistories = restoreList.showDialog(UIUtils.getFocusedWindow());
			if (restoreHistories == null) {
				return;
			}

			WaitingDialog.executeProcess(focusedWindow, new WaitingProcess() {
				@Override
				public Object execute(WaitingToken token) throws Exception {
					token.setProgress(0, getResourceString("RESTORE_WORKFLOW_PROGRESS_DESCRIPTION"));

					double progress = 0;
					// Spreads 100 over the chosen histories. Example: 4 histories give 25 per
					// step, reported as 25, 50, 75 and 100; with an empty collection the loop
					// never runs and progress stays at 0.
					double perWorkflowProgressDelta = 100.0 / (double) restoreHistories.size();

					Workflow restoredWorfklow = null;
					for (VersionHistory versionHistory : restoreHistories) {
						// Restores on the server into this category using the history's object id;
						// an exception here ends the loop, and workflows already restored stay in
						// place.
						restoredWorfklow = client.restoreWorkflowFromVersionHistory(versionHistory.getDunesObjectId(), category);
						category.getWorkflows().add(restoredWorfklow);

						token.setProgress((progress += perWorkflowProgressDelta), getResourceString("RESTORE_WORKFLOW_PROGRESS_DESCRIPTION"));
						// Inserted with false so each restored workflow appears in the viewer
						// without taking the selection; only the last one is selected after the
						// loop.
						getViewerPane().insertObjectInSelection(restoredWorfklow, false);
					}

					if (restoredWorfklow != null) {
						getViewerPane().setSelection(new ViewerSelection(null, null, restoredWorfklow));
					}

					return null;
				}
			}, getResourceString("RESTORE_WORKFLOW_PROGRESS_TITLE"), getResourceString("RESTORE_WORKFLOW_PROGRESS_TITLE"));

		} catch (Exception e) {
			getViewerPane().errorHandler(e);
		}

	}
    
    /**
     * Casts the category's factory to the client interface; used by restoreDeletedWorkflows.
     */
    private IVSOFactoryClient getFactoryClient(){
        return (IVSOFactoryClient)getWorkflowCategory().getFactory();
    }
    
    
    /**
     * Manual test entry point: applies the look and feel, shows the inspector for a blank category
     * in a frame, runs newWorkflow, and exits the JVM.
     */
    public static void main(String args[]) {
        VSOUIUtils.setVMALookAndFeel();

        JFrame frame = new JFrame("TEST");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        Controller_WorkflowCategory test = new Controller_WorkflowCategory(null, null);
        frame.getContentPane().add(test.getInspector());
        test.setDataObject(new WorkflowCategory(null, null));
        frame.setVisible(true);
        test.newWorkflow();
        System.exit(0);

    }

    /**
     * No selection context is kept; the setter below ignores what it receives.
     */
    public ViewerControllerContext getSelectionContext() {
        return null;
    }

    public void setSelectedContext(ViewerControllerContext context) { }

    /**
     * Copies the two field values into the given object, which is cast to WorkflowCategory; it
     * always returns null.
     */
    public String updateObject(Object data) {
        WorkflowCategory wc = (WorkflowCategory) data;
        wc.setName(tfName.getText());
        wc.setDescription(taDescription.getText());
        return null;
    }

    /**
     * Holds only the import and new-workflow buttons, plus the edit action when the base class
     * provides one.
     */
    public JToolBar getToolBar() {
        if (toolBar == null) {
            toolBar = UIUtils.createToolBar();
            toolBar.add(createToolBarButton(action_importWorkflow));
            toolBar.add(createToolBarButton(action_newWorkflow));

            if (getEditAction() != null) {
                toolBar.add(createToolBarButton(getEditAction()));
            }
        }
        return toolBar;
    }

    /**
     * Groups items as: category actions, workflow creation and restore, a localization submenu,
     * validation, delete, synchronization and optional documentation, optional locally-modified
     * view, then rights and edit.
     */
    public JPopupMenu getPopupMenu() {
        if (popupMenu == null) {
            popupMenu = UIUtils.getContextualMenu();
            popupMenu.add(UIUtils.getMenuItem(action_addWorkflowCategory, null));
            popupMenu.add(UIUtils.getMenuItem(action_moveWorkflowCategory, null));
            popupMenu.add(UIUtils.getMenuSeparator());
            popupMenu.add(UIUtils.getMenuItem(action_newWorkflow, null));
            popupMenu.add(UIUtils.getMenuItem(action_importWorkflow, null));
            popupMenu.add(UIUtils.getMenuItem(action_restoreWorkflows, null));
            popupMenu.add(UIUtils.getMenuSeparator());
            
            JMenu menuLocalization = UIUtils.getMenu(getResourceString("LOCALIZATION_MENU"), null);

            menuLocalization.add(UIUtils.getMenuItem(action_localizationCreate, null));
            menuLocalization.add(UIUtils.getMenuItem(action_localizationDelete, null));
            menuLocalization.add(UIUtils.getMenuItem(action_localizationValidate, null));
            menuLocalization.add(UIUtils.getMenuSeparator());
            menuLocalization.add(UIUtils.getMenuItem(action_localizationImport, null));
            menuLocalization.add(UIUtils.getMenuItem(action_localizationExport, null));
            
            popupMenu.add(menuLocalization);
            popupMenu.add(UIUtils.getMenuSeparator());
            
            popupMenu.add(UIUtils.getMenuItem(action_validateWorkflow, null));
            popupMenu.add(UIUtils.getMenuSeparator());
            popupMenu.add(UIUtils.getMenuItem(action_deleteThis, null));
            popupMenu.add(UIUtils.getMenuSeparator());
            popupMenu.add(UIUtils.getMenuItem(action_synchronize, null));
            if( Action_GetWorkflowDocs.isWorkflowDocumentationPluginEnabled((IVSOFactoryClient)getWorkflowCategory().getFactory()) ){
                popupMenu.add(UIUtils.getMenuItem(action_getWorkflowCategoryDocumentation, null));
            }
            popupMenu.add(UIUtils.getMenuSeparator());
            // Boolean.getBoolean is true only when the JVM system property is set to "true",
            // ignoring case.
            if (Boolean.getBoolean("com.vmware.vmo.islocallymodified")) {
                popupMenu.add(UIUtils.getMenuItem(action_showLocallyModified, null));
                popupMenu.add(UIUtils.getMenuSeparator());
            }
            popupMenu.add(UIUtils.getMenuItem(action_editAccessRights, null));
            popupMenu.add(UIUtils.getMenuItem(getEditAction(), null));
        }
        return popupMenu;
    }

    public void refresh() {
        updateFields();
    }

    /**
     * Two lists that differ only by the locally-modified item; unlike the popup menu, they have no
     * restore, localization or documentation entries.
     */
    public JComponent[] getSelectionMenuItems() {
        if (menuItems == null) {
        	if (Boolean.getBoolean("com.vmware.vmo.islocallymodified")) {
        		menuItems = MenuHelper.createMenuItems(new Object[] { action_addWorkflowCategory, action_moveWorkflowCategory, "sep", action_newWorkflow,
        				action_importWorkflow, "sep", 
        				action_validateWorkflow, "sep", 
        				action_deleteThis, "sep", action_synchronize, "sep", action_showLocallyModified, "sep", action_editAccessRights,
        				getEditAction() });
        	} else {
        		menuItems = MenuHelper.createMenuItems(new Object[] { action_addWorkflowCategory, action_moveWorkflowCategory, "sep", action_newWorkflow,
        				action_importWorkflow, "sep", 
        				action_validateWorkflow, "sep", 
        				action_deleteThis, "sep", action_synchronize, "sep", action_editAccessRights,
        				getEditAction() });

        	}
        }
        return menuItems;
    }

    /**
     * StringUtils.isBlank treats null, empty and whitespace-only names alike, so "  " is reported
     * as empty; the description is not checked.
     */
    protected void doValidateEdition(List<ProblemMessage> messages) {
        if(StringUtils.isBlank(tfName.getText())) {
            messages.add(new ProblemMessage(getResourceString("WORKFLOW_CATEGORY_NAME_IS_EMPTY")));            
        }
    }


}
