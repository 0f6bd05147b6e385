/*
 * Base controller for viewers whose data object holds access rights. It keeps one lazily built
 * access-rights editor in step with the current data object and acts as that editor's delegate.
 * setDataObject hands the owner to the editor, and setEditable limits editing to users who can
 * administer the owner. The editor calls back here to create entries through a directory-element
 * chooser and to report errors to the viewer pane, and a modal dialog offers a second editor and
 * then resets the embedded one. When the locking system property is true, edition is guarded by a
 * remote lock whose handle is kept between tryLockResource and unlockResource, and
 * startEdition/endEdition register the object with its factory as unnotified while it is edited.
 */
package ch.dunes.vso.app.controller;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.accessrights.editor.AccessRightsComponent;
import ch.dunes.gui.accessrights.editor.AccessRightsEditor;
import ch.dunes.gui.accessrights.editor.AccessRightsEditorDelegate;
import ch.dunes.gui.application.Application;
import ch.dunes.gui.graphics.VCONimbusBorders;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.gui.viewer.VetoableEditionException;
import ch.dunes.gui.viewer.defaults.DefaultViewerController;
import ch.dunes.locking.LockingInfo;
import ch.dunes.login.ldap.LdapElement;
import ch.dunes.model.ILockingServiceRemote;
import ch.dunes.model.IModelObject;
import ch.dunes.model.URIGenerator;
import ch.dunes.model.ar.AccessRights;
import ch.dunes.model.ar.AccessRightsHelper;
import ch.dunes.model.ar.IAccessRightsOwner;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.client.VSOFactoryClient;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.Localizator;
import ch.dunes.vso.chooser.GenericChooser;
import ch.dunes.vso.list.LdapElementListPanel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.net.InetAddress;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.FocusManager;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.border.EmptyBorder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is the base model for access rights owners
 */
public abstract class AccessRightsOwnerController
        extends DefaultViewerController
        implements AccessRightsEditorDelegate {

    /**
     * Named after the runtime subclass, because getClass() is evaluated for each instance rather
     * than fixed to this abstract class.
     */
    protected Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Created by the first call to getAccessRightsEditor. saveAccessRights, revertAccessRights,
     * setupAccessRightsEditable and doEditAccessRights read this field directly, so they rely on
     * that call having happened already, as setDataObject ensures.
     */
    private AccessRightsEditor m_accessrightsEditor;
    /**
     * Lock handle returned by tryLockResource; unlockResource releases it only when it is
     * non-null. It stays null while locking is disabled, and a failed lock attempt leaves it
     * unchanged.
     */
    private LockingInfo locking;

    /**
     * Built during instance initialization, after the superclass constructor has run. Triggering
     * it opens the modal access-rights dialog of doEditAccessRights.
     */
    protected Action action_editAccessRights = new AbstractAction(getResourceString("EDIT_ACCESSRIGHTS_MENU"),
            UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/group16x16.png")) {
        private static final long serialVersionUID = 1L;

        public void actionPerformed(ActionEvent e) {
            doEditAccessRights();
        }
    };

    public AccessRightsOwnerController(Localizator local, ActionMap actionMap) {
        super(local, actionMap);
    }

    /**
     * initialize access rights
     */
    protected AccessRightsEditor getAccessRightsEditor() {
        // Lazy creation, so the editor and its toolbar are built once and shared by every later
        // call.
        if (m_accessrightsEditor == null) {
            m_accessrightsEditor = new AccessRightsEditor();
            m_accessrightsEditor.setBorder(VCONimbusBorders.INSPECTOR_PANEL_BORDER);
            m_accessrightsEditor.setInfoViewVisible(false);
            // Registering this controller as delegate routes the editor's add requests to
            // createNewAccessRights and its failures to handleAccessRightsEditorError.
            m_accessrightsEditor.setDelegate(this);
            JToolBar toolbar = UIUtils.createToolBar();
            toolbar.add(UIUtils.createToolBarButton(m_accessrightsEditor.actionAddAccessRights));
            toolbar.add(UIUtils.createToolBarButton(m_accessrightsEditor.actionDeleteAccessRights));
            // The toolbar buttons are bound to the editor's own add and delete actions, so they
            // follow that editor's enabled state.
            m_accessrightsEditor.setAccesoryComponent(toolbar);
        }
        return m_accessrightsEditor;
    }

    /**
     * Returns null for a null data object or for one that does not hold access rights.
     */
    protected IAccessRightsOwner getAccessRightsOwner() {
        if (this.getDataObject() instanceof IAccessRightsOwner) {
            return (IAccessRightsOwner) this.getDataObject();
        }
        return null;
    }

    /**
     * set Access Rights Editor default behvaior
     *
     * @param dataObject
     */
    @Override
    public void setDataObject(Object dataObject) {
        // The superclass runs first so that getDataObject already returns the new object when the
        // editor is updated.
        super.setDataObject(dataObject);

        if (dataObject instanceof IAccessRightsOwner) {
            IAccessRightsOwner aro = (IAccessRightsOwner) dataObject;
            this.getAccessRightsEditor().setAccessRightsOwner(aro);
        } else {
            // A null or non-owner data object clears the editor instead of leaving the previous
            // owner's rights on screen.
            this.getAccessRightsEditor().setAccessRightsOwner(null);
        }
    }

    /**
     * Is current user admin
     */
    protected boolean isCurrentUserAdmin() {
        // Reads the admin flag from the user of the object's client factory; a null or non-model
        // data object gives false.
        if (getDataObject() instanceof IModelObject) {
            return ((IVSOFactoryClient) ((IModelObject) getDataObject()).getFactory()).getVSOUser().hasAdminRights();
        }
        return false;
    }

    /**
     * The factory signals refusal by throwing, so any exception counts as not allowed and is
     * logged as a warning. A null or non-model data object also gives false without asking the
     * factory.
     */
    protected boolean checkIfMethodAllowed(String method) {
        boolean isAllowed = false;
        Object currentObject = getDataObject();
        if ((currentObject != null) && (currentObject instanceof IModelObject)) {
            IModelObject modelObject = (IModelObject) currentObject;
            IVSOFactoryClient factory = (IVSOFactoryClient) modelObject.getFactory();
            try {
                factory.checkIfMethodAllowed(method);
                isAllowed = true;
            } catch (Exception ex) {
                logger.warn("Method is not allowed: " + method, ex);
            }
        }

        logger.trace("Is method '{}' allowed: {}", method, isAllowed);
        return isAllowed;
    }

    /**
     * set editable
     * overwrite abstract method of viewercontroller
     *
     * @param flag
     */
    @Override
    public void setEditable(boolean flag) {
        // Only the access-rights editor is switched here, and setupAccessRightsEditable may still
        // turn a requested true into false.
        setupAccessRightsEditable(flag);
    }

    /**
     * Empty delegate hooks for insert, delete and modify; subclasses override them to react to
     * edits made in the editor.
     */
    public void accessRightInserted(AccessRightsEditor editor, AccessRights ar, IAccessRightsOwner aro) {
    }

    public void accessRightDeleted(AccessRightsEditor editor, AccessRights ar, IAccessRightsOwner aro) {
    }

    public void accessRightModified(AccessRightsEditor editor, AccessRights ar, IAccessRightsOwner aro) {
    }

    /**
     * create new Access Rights via ldap chooser
     * and add them to access rights owner
     *
     * @param editor
     * @param owner
     */
    public ArrayList<AccessRights> createNewAccessRights(AccessRightsEditor editor, IAccessRightsOwner owner) {
        // An empty list, never null, is returned when the chooser is cancelled or nothing is
        // picked.
        ArrayList<AccessRights> aRights = new ArrayList<AccessRights>();
        // The focused window parents the chooser, so it opens over whatever window the user is
        // working in.
        Window win = FocusManager.getCurrentManager().getFocusedWindow();
        // The list panel needs the concrete client class, so the owner's factory must be a
        // VSOFactoryClient or this cast throws.
        LdapElementListPanel list = new LdapElementListPanel((VSOFactoryClient) owner.getFactory(), 1);
        AccessRightsComponent arCmp = new AccessRightsComponent(getValidAccessRights());
        // Preselects the rights string "rxi". The user can change it in the accessory component
        // before confirming, and the one resulting string is applied to every element chosen.
        arCmp.setAccessRights("rxi");
        arCmp.setBorder(new EmptyBorder(0, 4, 0, 4));
        list.setAccesoryComponent(arCmp);

        GenericChooser chooser = new GenericChooser(list, true, getResourceString("CHOOSE_LDAP_ELEMENT"));
        Collection result = chooser.show(win);
        if ((result != null) && (result.size() > 0)) {
            Iterator iter = result.iterator();
            while (iter.hasNext()) {
                LdapElement element = (LdapElement) iter.next();
                // Each chosen element gets its own entry, with the element's distinguished name as
                // namespace and the owner's id as owner.
                AccessRights ar = new AccessRights(null);
                ar.setLdapElement(element);
                ar.setLdapNamespace(element.getDistinguishedName());
                ar.setOwnerId(owner.getId());
                // The component is read only after the chooser has closed, so this is the user's
                // final choice of rights.
                ar.setRights(arCmp.getAccessRights());
                aRights.add(ar);
            }
        }
        return aRights;
    }

    /**
     * Subclasses can override this to narrow the rights offered in the chooser's rights component.
     */
    public char[] getValidAccessRights() {
        return AccessRights.RIGHTS;
    }

    /**
     * error handler
     *
     * @param e
     */
    public void handleAccessRightsEditorError(AccessRightsEditor editor, Exception e) {
        // Editor failures are shown through the viewer pane's error handler rather than thrown
        // back into the editor.
        getViewerPane().errorHandler(e);
    }

    /**
     * save access rights
     */
    public void saveAccessRights() throws RemoteException, DunesServerException {
        // Saves what the embedded editor holds; needs getAccessRightsEditor to have created it
        // first.
        m_accessrightsEditor.saveEditor();
    }

    /**
     * revert access rights
     */
    public void revertAccessRights() {
        // Discards unsaved changes in the embedded editor; needs the editor to exist, like
        // saveAccessRights.
        m_accessrightsEditor.revertEditor();
    }

    /**
     * Set Access Rights Edit mode
     *
     * @param defaultValue
     */
    protected void setupAccessRightsEditable(boolean defaultValue) {
        // A requested true is replaced by the owner's canAdmin result, false always stays false,
        // and with no owner the flag is used as given. For example, setEditable(true) on an owner
        // the user cannot administer leaves the editor read-only.
        if (defaultValue && (getAccessRightsOwner() != null)) {
            defaultValue = AccessRightsHelper.canAdmin(getAccessRightsOwner());
        }
        m_accessrightsEditor.setEditable(defaultValue);
    }

    /**
     * edit access rights
     */
    protected void doEditAccessRights() {
        String title = getResourceString("ACCESS_RIGHTS_EDITOR_DIALOG");
        // Modal dialog parented to the frame holding the embedded editor, so setVisible below
        // blocks until it is disposed.
        final JDialog dialog = new JDialog(UIUtils.getParentFrame(m_accessrightsEditor), title, true);
        dialog.getContentPane().setLayout(new BorderLayout());
        dialog.getContentPane().setBackground(VCONimbusStyle.PANEL_BACKGROUND);

        // A separate editor works on the owner inside the dialog, leaving the embedded editor's
        // state alone. It is made editable unconditionally, without the canAdmin check of
        // setupAccessRightsEditable.
        final AccessRightsEditor insideEditor = new AccessRightsEditor();
        insideEditor.setDelegate(this);
        insideEditor.setAccessRightsOwner(getAccessRightsOwner());
        insideEditor.setEditable(true);

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));
        buttonPanel.setOpaque(false);
        buttonPanel.add(UIUtils.createButton(insideEditor.actionAddAccessRights));
        buttonPanel.add(UIUtils.createButton(insideEditor.actionDeleteAccessRights));
        insideEditor.setAccesoryComponent(buttonPanel);
        dialog.getContentPane().add(insideEditor);

        // Reuses the bounds stored when the dialog last closed; otherwise an 800x600 box centred
        // on the screen, e.g. on a 1920x1080 screen x = 960 - 400 = 560 and y = 540 - 300 = 240.
        Rectangle rec = Application.getDefaultApplication().getRectanglePreference("ACCESS_RIGHTS_EDITOR_FRAME");
        if (rec == null) {
            int x = ((int) Toolkit.getDefaultToolkit().getScreenSize().getWidth() / 2) - 400;
            int y = ((int) Toolkit.getDefaultToolkit().getScreenSize().getHeight() / 2) - 300;
            rec = new Rectangle(x, y, 800, 600);
        }
        dialog.setBounds(rec);

        JPanel actionButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));
        actionButtons.setOpaque(false);
        dialog.getContentPane().add(actionButtons, BorderLayout.SOUTH);

        // Cancel closes the dialog without saving the inside editor.
        JButton button = UIUtils.createButton(new AbstractAction(getResourceString("CancelCurrent")) {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                dialog.dispose();
            }
        });
        actionButtons.add(button);
        button = UIUtils.createButton(new AbstractAction(getResourceString("SaveCurrent")) {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                // A failed save is reported through the viewer pane, and the dialog closes in
                // either case.
                try {
                    insideEditor.saveEditor();
                } catch (Exception ex) {
                    getViewerPane().errorHandler(ex);
                }
                dialog.dispose();
            }
        });
        actionButtons.add(button);
        // Returns only once one of the buttons or the window has disposed the modal dialog.
        dialog.setVisible(true);

        // Runs after the dialog has closed, so the stored bounds include any moving or resizing
        // the user did.
        Application.getDefaultApplication().setRectanglePreferences("ACCESS_RIGHTS_EDITOR_FRAME", dialog.getBounds());
        // Hands the owner to the embedded editor again once the dialog's editor may have saved
        // changes to it.
        m_accessrightsEditor.setAccessRightsOwner(getAccessRightsOwner());
    }

    /**
     * Try to lock the resource corresponding to the edited object
     */
    public void tryLockResource() throws VetoableEditionException {
        // Boolean.getBoolean is true only when the system property is set to "true", ignoring
        // case; otherwise this method does nothing and never vetoes.
        if (Boolean.getBoolean("com.vmware.service.locking-enable")) {
            Object editedObject = getDataObject();
            if (editedObject instanceof IModelObject) {
                // The same factory object is used both as locking service and as client factory,
                // so it must implement both interfaces.
                ILockingServiceRemote lockingService = (ILockingServiceRemote) ((IModelObject) editedObject).getFactory();
                IVSOFactoryClient factory = (IVSOFactoryClient) ((IModelObject) editedObject).getFactory();
                String id = ((IModelObject) editedObject).getId();
                try {
                    // if an exception is raised, an Exception must be thrown to
                    // prevent edition
                    String owner = "client:" + factory.getSessionID();
                    // Building the description can fail too, e.g. when the local host name cannot
                    // be resolved, and that failure also vetoes the edition.
                    String descirption = "Locked by '" + factory.getVSOUser().getDisplayName() + "' on " + InetAddress.getLocalHost();
                    String uri = URIGenerator.toUri(editedObject).toString();
                    locking = lockingService.tryLockRemote(id, owner, descirption, uri);
                } catch (Exception e) {
                    Exception e1 = e;
                    // A server exception that wraps another exception is unwrapped, so the veto
                    // message is the underlying cause's message rather than the wrapper's.
                    if (e1 instanceof DunesServerException && e1.getCause() instanceof Exception) {
                        e1 = (Exception) ((DunesServerException) e1).getCause();
                    }
                    // Throwing the veto exception stops the edition from starting, with the lock
                    // failure's message.
                    throw new VetoableEditionException(e1.getMessage());
                }
            }
        }
    }

    /**
     * Unlock the resource corresponding to the edited object
     */
    public void unlockResource() {
        if (Boolean.getBoolean("com.vmware.service.locking-enable")) {
            Object editedObject = getDataObject();

            // if the object has already been attached to the session, he has a
            // locking...
            if (locking != null) {
                // Casts the current data object's factory, so the data object is expected to be a
                // model object whenever a lock handle is held.
                ILockingServiceRemote lockingService = (ILockingServiceRemote) ((IModelObject) editedObject).getFactory();
                try {
                    lockingService.unlockRemote(locking);
                } catch (Exception e) {
                    // Unlock failures are reported, not thrown, so ending an edition still goes
                    // on.
                    getViewerPane().errorHandler(e);
                }
            }
        }
    }

    /**
     * Return true if the resource corresponding to the edited object is locked
     */
    public boolean isResourceLocked() {
        // With locking disabled no remote call is made and the resource is always reported as
        // unlocked.
        if (!Boolean.getBoolean("com.vmware.service.locking-enable")) {
            return false;
        } else {
            Object editedObject = getDataObject();
            if (editedObject instanceof IModelObject) {
                String id = ((IModelObject) editedObject).getId();
                ILockingServiceRemote lockingService = (ILockingServiceRemote) ((IModelObject) editedObject).getFactory();
                try {
                    // A failed query is reported through the viewer pane and treated as not
                    // locked.
                    return lockingService.hasLockRemote(id);
                } catch (Exception e) {
                    getViewerPane().errorHandler(e);
                    return false;
                }
            }
        }
        return false;
    }

    public void startEdition() throws VetoableEditionException {
        Object editedObject = getDataObject();
        if (editedObject instanceof IModelObject) {

            // The object stays registered as unnotified on its factory until endEdition removes
            // it. The cast requires the factory to be a VSOFactoryClient.
            IVSOFactoryClient factory = (VSOFactoryClient) ((IModelObject) editedObject).getFactory();
            factory.addUnnotified(editedObject);
        }
    }

    public void endEdition() {
        Object editedObject = getDataObject();
        if (editedObject instanceof IModelObject) {

            IVSOFactoryClient factory = (VSOFactoryClient) ((IModelObject) editedObject).getFactory();
            factory.removeUnnotified(editedObject);
        }
        // The object is unregistered before the superclass ends the edition.
        super.endEdition();
    }
}
