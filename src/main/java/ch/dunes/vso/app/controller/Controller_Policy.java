/*
 * Drives the inspector for a single policy. It builds a five-tab editor (general properties,
 * script items, execution logs, events, access rights), fills it from the Policy in updateFields
 * and writes the edited values back in updateObject. An edit runs startEdition, then doSave or
 * cancelEdition; doSave flushes the script editor, saves the content and access rights, and falls
 * back to cancelEdition on any exception. validateActions recomputes which start, stop, delete,
 * export, convert and edit actions are enabled, from the policy state, access rights and admin
 * rights. The controller is also the delegate for the command panel, the script editor and the
 * content approval field, and it swaps in a fresh Policy when the viewer publishes an update with
 * the same id.
 */
package ch.dunes.vso.app.controller;

import ch.dunes.gui.PasswordChangerDialog;
import ch.dunes.gui.PasswordChooser;
import ch.dunes.gui.ProblemMessage;
import ch.dunes.gui.SingleFramePanelContainerBuilder;
import ch.dunes.gui.StringListChooser;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.VCOPropertyView;
import ch.dunes.gui.VCOTextComponent;
import ch.dunes.gui.application.Application;
import ch.dunes.gui.graphics.VCONimbusBorders;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.gui.policy.editor.EditionPanelDelegate;
import ch.dunes.gui.policy.editor.EventsHelper;
import ch.dunes.gui.policy.editor.PolicyGenericEditionPanel;
import ch.dunes.gui.viewer.MenuHelper;
import ch.dunes.gui.viewer.VSOObjectUpdatesListener;
import ch.dunes.gui.viewer.ViewerControllerContext;
import ch.dunes.gui.viewer.ViewerPane;
import ch.dunes.io.FileHelper;
import ch.dunes.model.OperationsUtilities;
import ch.dunes.model.URIGenerator;
import ch.dunes.model.ar.AccessRightsHelper;
import ch.dunes.model.ar.ClientObjectAccessRights;
import ch.dunes.model.client.VSOFactoryClient;
import ch.dunes.model.dunes.IContentApproval;
import ch.dunes.model.dunes.IPolicyHolder;
import ch.dunes.model.dunes.Policy;
import ch.dunes.model.dunes.PolicyGeneric;
import ch.dunes.model.dunes.PolicyItem;
import ch.dunes.model.dunes.PolicyItemObject;
import ch.dunes.model.dunes.xml.XmlPolicyContentWriter;
import ch.dunes.model.sdk.FinderAttribute;
import ch.dunes.util.Localizator;
import ch.dunes.util.URI;
import ch.dunes.vso.app.DialogHelper;
import ch.dunes.vso.app.execlog.ExecutionLogView;
import ch.dunes.vso.app.ops.OperationsPanel;
import ch.dunes.vso.app.policy.PolicyCommandPanel;
import ch.dunes.vso.app.policy.PolicyCommandPanelDelegate;
import ch.dunes.vso.app.sdk.ModuleInfoHelper;
import ch.dunes.vso.app.tools.convertion.ScriptingConverterDialog;
import ch.dunes.vso.app.util.PolicyFileManager;
import ch.dunes.vso.app.util.PolicyTemplateFileFilter;
import ch.dunes.vso.app.views.VSOViewerHelper;
import ch.dunes.vso.app.x509.ContentApprovalField;
import ch.dunes.vso.app.x509.ContentApprovalFieldDelegate;
import ch.dunes.vso.chooser.GenericChooser;
import ch.dunes.vso.gui.ObfuscatorAccessory;
import ch.dunes.vso.list.GenericListPanel;
import ch.dunes.vso.list.SDKFinderGenericListPanel;
import ch.dunes.vso.log.LogListPanel;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.FocusManager;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.border.EmptyBorder;

import org.apache.commons.lang.StringUtils;
import org.slf4j.LoggerFactory;

/**
 * Inspector controller for a Policy. The running user credentials are kept in controller fields
 * between the password dialog and updateObject, not in a text widget.
 */
public class Controller_Policy extends AccessRightsOwnerController implements PolicyCommandPanelDelegate, EditionPanelDelegate, ContentApprovalFieldDelegate {

  /**
   * initialize fixes the tab order, and other methods address tabs by index: 0 general, 1 script,
   * 2 logs, 3 events, 4 access rights.
   */
  private JTabbedPane tabInspector;
  private VCOTextComponent tfName;
  private ContentApprovalField caField;
  /**
   * Link button whose text shows the running user name. Clicking it opens the credentials dialog;
   * it never holds the password.
   */
  private JButton passwordField;
  /**
   * Running user credentials: updateFields loads them, askToChangePassword replaces them, and
   * updateObject copies them into the policy.
   */
  private String username;
  private String  password;
  private JComboBox cbRunningMode;
  private JComboBox cbPriority;
  private VCOTextComponent taDescription;
  private PolicyGenericEditionPanel genericEditor;
  private LogListPanel logsView;
  private ExecutionLogView execLogView;
  private JPopupMenu popupMenu;
  private JToolBar toolBar;
  private OperationsPanel operationsPanel;
  /**
   * Selection menu items, built once on first request by getSelectionMenuItems and then reused.
   */
  private JComponent[] menuItems;

  public Controller_Policy(Localizator local, ActionMap map) {
    super(local, map);
  }

  /**
   * Each setTabComponentAt index must match the order of the add calls before it. validateActions
   * and the selection context reach tabs by these indices.
   */
  public void initialize() {
    this.tabInspector = UIUtils.getTabbedPane();
    this.tabInspector.setBackground(VCONimbusStyle.MAIN_TAB_PANEL_BACKGROUND);
    this.tabInspector.setOpaque(false);
    this.tabInspector.setBorder(null);
    this.tabInspector.add(getResourceString("GENERAL_TAB"), createGeneralPanel());
    this.tabInspector.setTabComponentAt(0, UIUtils.createInspectorTabTitle(getResourceString("GENERAL_TAB")));
    this.genericEditor = new PolicyGenericEditionPanel();
    this.genericEditor.setDelegate(this);
    this.genericEditor.setBorder(VCONimbusBorders.INSPECTOR_PANEL_BORDER);
    this.tabInspector.add(getResourceString("SCRIPT_TAB"), this.genericEditor);
    this.tabInspector.setTabComponentAt(1, UIUtils.createInspectorTabTitle(getResourceString("SCRIPT_TAB")));
    this.tabInspector.add(getResourceString("LOGS_TAB"), createExecutionLogTab());
    this.tabInspector.setTabComponentAt(2, UIUtils.createInspectorTabTitle(getResourceString("LOGS_TAB")));
    this.tabInspector.add(getResourceString("EVENTS_TAB"), createEventTab());
    this.tabInspector.setTabComponentAt(3, UIUtils.createInspectorTabTitle(getResourceString("EVENTS_TAB")));
    this.tabInspector.add(getResourceString("ACCESS_RIGHTS_TAB"), getAccessRightsEditor());
    this.tabInspector.setTabComponentAt(4, UIUtils.createInspectorTabTitle(getResourceString("ACCESS_RIGHTS_TAB")));
  }
  
  @Override
  public void setUp(ViewerPane viewerPane, Object toInspect) {
    // Removing before adding keeps a single registration of the update listener when setUp runs
    // again on the same pane.
    super.setUp(viewerPane, toInspect);
    if (viewerPane != null) {
      viewerPane.getUpdatesPublisher().removeVSOObjectUpdatesListener(Policy.class, this.objectUpdatesListener);
      viewerPane.getUpdatesPublisher().addVSOObjectUpdatesListener(Policy.class, this.objectUpdatesListener);
    }
  }
  
  private JComponent createExecutionLogTab() {
    JPanel generalPanel = new JPanel(new BorderLayout());
    generalPanel.setBackground(VCONimbusStyle.PANEL_BACKGROUND);
    generalPanel.setOpaque(true);
    generalPanel.setBorder(VCONimbusBorders.INSPECTOR_PANEL_BORDER);
    this.execLogView = new ExecutionLogView();

    generalPanel.add(this.execLogView, "Center");

    // This EmptyBorder replaces the inspector border set above, so the log tab ends up with only a
    // 4 pixel top inset.
    generalPanel.setBorder(new EmptyBorder(4, 0, 0, 0));
    return generalPanel;
  } 
  private JComponent createEventTab() {
    JPanel generalPanel = new JPanel(new BorderLayout());
    generalPanel.setBackground(VCONimbusStyle.PANEL_BACKGROUND);
    generalPanel.setOpaque(true);
    generalPanel.setBorder(VCONimbusBorders.INSPECTOR_PANEL_BORDER);
    // The info panel is hidden here; updateFields later loads the events for the shown policy
    // through loadForOwner.
    this.logsView = new LogListPanel();
    this.logsView.setInfoPanelVisible(false);

    generalPanel.add(this.logsView, "Center");
    return generalPanel;
  }

  private JPanel createGeneralPanel() {
    JPanel generalPanel = UIUtils.createInspectorTabPanel();

    this.tfName = UIUtils.createTextComponent();
    // The name field is also the one doValidateEdition checks for a blank value.
    triggerValidationFor(this.tfName.getWrappedComponent());
    this.caField = new ContentApprovalField();

    // The selected index equals the policy start mode: 0 leaves the policy stopped at server
    // startup, 1 starts it.
    this.cbRunningMode = UIUtils.createComboBox(getPossibleRunning());

    this.cbPriority = UIUtils.createComboBox(getPrioritiesItems());

    // The placeholder text is replaced with the running user name in updateFields.
    this.passwordField = UIUtils.createLinkButton("TEMP", null, null, null);
    this.passwordField.addActionListener(this.action_askToChangePassword);

    // Read-only display of the allowed operations; the setEditable override below never re-enables
    // it.
    this.operationsPanel = new OperationsPanel(0);
    this.operationsPanel.setEditable(false);
    this.operationsPanel.setShowHeader(false);

    this.taDescription = UIUtils.createTextAreaComponent();
    // Labels and components are paired by position, so both arrays must keep the same seven
    // entries in the same order. The owner label pairs with the content approval field, and the
    // running user label pairs with the link button.
    String[] names = { getResourceString("NAME_FIELD"), getResourceString("OWNER_FIELD"),
        getResourceString("RUNNING_MODE_FIELD"), getResourceString("PRIORITY_FIELD"), getResourceString("RUNNING_USER_FIELD"), 
        getResourceString("ALLOWED_OPERATIONS_FIELD"), 
        getResourceString("DESCRIPTION")
     };

    JComponent[] components = { this.tfName, this.caField,  this.cbRunningMode, this.cbPriority, this.passwordField, this.operationsPanel 
      ,this.taDescription
    };
    
    VCOPropertyView propView = new VCOPropertyView();
    propView.setProperties(names, components);
    
    SingleFramePanelContainerBuilder builder = new SingleFramePanelContainerBuilder();
    builder.setContent(propView);

    generalPanel.add(builder.getComponent(), "Center");

    return generalPanel;
  }

  private Object[] getPossibleRunning() {
    return new String[] { getResourceString("SERVER_STARTUP_DONT_RUN_POLICY"), getResourceString("SERVER_STARTUP_START_POLICY") };
  }

  public Policy getPolicy() {
    return (Policy)getDataObject();
  }

  public JComponent getEditorComponent() {
    return this.tabInspector;
  }

  /**
   * Only switches the widgets to editable; isEditionAllowed decides whether editing is permitted.
   */
  public void startEdition() {
   setEditable(true);
  }

  /**
   * No checks happen here; the blank-name check lives in doValidateEdition.
   */
  public boolean validateContent() {
    return true;
  }

  /**
   * Order matters: the script editor flushes its edits into the policy before the content is
   * saved, and access rights are saved only after the content succeeded. Any exception is reported
   * and the edit is reverted through cancelEdition, which reloads the server state.
   */
  public void doSave() {
    this.genericEditor.saveEdition();
    Policy pol = getPolicy();
    try {
      pol.savePolicyContent();
      pol.getPolicyContent().getXmlContent();
      saveAccessRights();
    } catch (Exception e) {
      getViewerPane().errorHandler(e);
      cancelEdition();
    }
  }

  /**
   * Evaluated against the current user's access rights over the shown policy.
   */
  public boolean isEditionAllowed() {
    return isEditionAllowed(AccessRightsHelper.getAccessRightsOver(getPolicy()));
  }
  
  /**
   * Editing needs edit rights, an editable and unsealed policy, the stopped state and the
   * updatePolicyOnly method allowed. A policy in any state other than stopped is never editable,
   * and sealed is tested only as the value 1.
   */
  private boolean isEditionAllowed(ClientObjectAccessRights accessRights) {
    Policy policy = getPolicy();
    if (!accessRights.canEdit()) {
      return false;
    }
    if (!OperationsUtilities.isEditable(policy)) {
      return false;
    }

    if (policy.getSealed() == 1) {
      return false;
    }
    if ("stopped".equals(policy.getState())) {
      return checkIfMethodAllowed("updatePolicyOnly");
    }
    return false;
  }

  /**
   * Drops the cached policy data and reloads it, which discards unsaved edits. It then restores
   * the access rights as they were before the session.
   */
  public void cancelEdition() {
    Policy pol = getPolicy();
    pol.invalidate();
    pol.loadContent();
    revertAccessRights();
  }

  /**
   * With a null policy only the execution log view is reset, to null; the other fields keep their
   * previous values.
   */
  public void updateFields() {
    Policy pol = getPolicy();
    VSOFactoryClient factory = null;
    if (pol != null) {
      factory = (VSOFactoryClient)pol.getFactory();
    }
    if (pol != null) {
      pol.getPolicyContent().getXmlContent();
      this.tfName.setText(pol.getName());
      this.username = pol.getRunningUserName();
      this.passwordField.setText(this.username);
      this.password = pol.getRunningPassword();
      this.cbRunningMode.setSelectedIndex(pol.getStartMode());
      this.taDescription.setText(pol.getDescription());
      // Stored priorities map onto the five combo entries by halving and rounding down. Stored 5
      // gives floor(2.5)=2 (medium), and stored 4 also gives 2. The stored value must stay within
      // 0..9 for the index to fall inside the list.
      int prio = pol.getPriority();
      prio = (int)Math.floor(prio / 2.0F);
      this.cbPriority.setSelectedIndex(prio);
      this.genericEditor.setPolicyGeneric(pol);
      this.logsView.loadForOwner(pol);
      // The field calls back getContentApproval on this controller to obtain the policy content.
      this.caField.setContentApproval(factory, this);
      this.operationsPanel.setAllowedOperations(pol.getAllowedOperations());
    }
    this.execLogView.setElement(pol);
  }
  
  public IContentApproval getContentApproval(ContentApprovalField field) {
    return getPolicy().getPolicyContent();
  }

  /**
   * Only the execution log is reloaded; the other fields keep what updateFields set.
   */
  public void refresh() {
    this.execLogView.setElement(getPolicy());
  }

  /**
   * Copies the form into the given policy. The credentials come from the cached fields, not from
   * the link button text. Always returns null.
   */
  public String updateObject(Object modelObject) {
    Policy pol = (Policy)modelObject;
    pol.setName(this.tfName.getText());
    pol.setRunningUserName(this.username);
    pol.setRunningPassword(this.password);
    pol.setStartMode(this.cbRunningMode.getSelectedIndex());
    int prio = this.cbPriority.getSelectedIndex();
    // Inverse of the mapping in updateFields: index i becomes 2i+1, so the five entries store 1,
    // 3, 5, 7 and 9. A stored even value is therefore saved as the next odd one; stored 4 shows as
    // index 2 and is saved as 5.
    prio = 1 + prio * 2;
    pol.setPriority(prio);
    pol.setDescription(this.taDescription.getText());
    return null;
  }

  public JComponent getInitialFocusOwner() {
    return this.tfName;
  }

  /**
   * Only the script editor and the general fields follow the flag; the operations panel and the
   * content approval field are left as they are.
   */
  public void setEditable(boolean flag) {
    super.setEditable(flag);
    this.genericEditor.setEditable(flag);
    UIUtils.setComponentState(this.tfName, flag);
    this.passwordField.setEnabled(flag);
    UIUtils.setComponentState(this.taDescription, flag);
    UIUtils.setComponentState(this.cbRunningMode, flag);
    UIUtils.setComponentState(this.cbPriority, flag);
  }

  private String[] getPrioritiesItems() {
    return new String[] { getResourceString("VERY_LOW_PRIORITY"), getResourceString("LOW_PRIORITY"),
        getResourceString("MEDIUM_PRIORITY"), getResourceString("HIGH_PRIORITY"), getResourceString("VERY_HIGH_PRIORITY") };
  }

  private void startPolicy() {
    Action_Policy.startPolicy(getViewerPane(), getPolicy());
  }

  private void stopPolicy() {
    Action_Policy.stopPolicy(getViewerPane(), getPolicy());
  }

  /**
   * A return of -1 from the confirmation means the user declined. The server delete runs first.
   * The holder's list, the viewer selection and open lists are updated only if it succeeds;
   * otherwise the error is shown and nothing local changes.
   */
  private void deleteThis() {
    Policy policy = (Policy)getDataObject();
    Frame f = UIUtils.getParentFrame(this.tabInspector);
    int ret = DialogHelper.confirmeDelete(f, getResourceString("POLICY"));
    if (ret == -1) {
      return;
    }
    VSOFactoryClient factory = (VSOFactoryClient)policy.getFactory();
    IPolicyHolder ph = policy.getPolicyHolder();
    try {
      factory.deletePolicy(policy);
      if (ph != null) {
        ph.getPolicies().remove(policy);
      }
      getViewerPane().deleteCurrentSelection();
      GenericListPanel.notifyObjectDeleted(policy);
    } catch (Exception e) {
      getViewerPane().errorHandler(e);
    }
  }


  /**
   * A reset is a stop followed by a start, and other commands are ignored. The policy argument is
   * not used, because start and stop both act on getPolicy().
   */
  public void performAction(PolicyCommandPanel panel, String cmd, Policy policy) {
    if (cmd.equals("cmd.edit")) {
      Application.getDefaultApplication().getFocusFrame().startEdition();
    } else if (cmd.equals("cmd.start")) {
      startPolicy();
    } else if (cmd.equals("cmd.stop")) {
      stopPolicy();
    } else if (cmd.equals("cmd.reset")) {
      stopPolicy();
      startPolicy();
    }
  }

  /**
   * The actions are instance fields with localized labels and icons. The toolbar, the popup and
   * the selection menu share these same instances, so a change from validateActions shows
   * everywhere.
   */
  protected Action action_deleteThis = new AbstractAction(getResourceString("DELETE_MENU"), UIUtils
      .getIconImage(this, "/ch/dunes/gui/graphics/buttons/delete.png")) {
    private static final long serialVersionUID = 1L;

    public void actionPerformed(ActionEvent e) {
      deleteThis();
    }
  };
  protected Action action_askToChangePassword = new AbstractAction(getResourceString("CHANGE_PASSWORD"), 
      UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/askToChangePassword_16x16.png")) {
    
    private static final long serialVersionUID = 1L;

    public void actionPerformed(ActionEvent e) {
      askToChangePassword();
    }
  };
  /**
   * After starting, validateActions runs again so that start and stop follow the new state, and
   * the execution log is reloaded.
   */
  protected Action action_startPolicy = new AbstractAction(getResourceString("START_POLICY"), UIUtils
      .getIconImage(this, "/ch/dunes/gui/graphics/buttons/startWorkflow.png")) {
    private static final long serialVersionUID = 1L;

    public void actionPerformed(ActionEvent e) {
      startPolicy();
      validateActions();
      refresh();
    }
  };
  protected Action action_exportAsPolicyTemplate = new AbstractAction(getResourceString("EXPORT_AS_TEMPLATE_ACTION"), UIUtils
      .getIconImage(this, "/ch/dunes/gui/graphics/buttons/export-from-vco16x.png")) {
    
    private static final long serialVersionUID = 1L;

    public void actionPerformed(ActionEvent e) {
      exportAsPolicyTemplate();
    }
  };
  protected Action action_stopPolicy = new AbstractAction(getResourceString("STOP_POLICY"), 
      UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/stopPolicy_16x16.png")) {
    
    private static final long serialVersionUID = 1L;

    public void actionPerformed(ActionEvent e) {
      stopPolicy();
      validateActions();
      refresh();
    }
  };
  /**
   * Both conversion actions call convertToVersion3, with 1 selecting the VMware converter and 0
   * the Microsoft one.
   */
  protected Action action_convertToVersion3ForVMware = new AbstractAction(getResourceString("CONVERT_SCRIPTING_FOR_VMWARE"), 
      UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/convert_16x16.png")) {
    private static final long serialVersionUID = 1L;

    public void actionPerformed(ActionEvent e) {
      convertToVersion3(1);
    }
  };

  protected Action action_convertToVersion3ForMicrosoft = new AbstractAction(getResourceString("CONVERT_SCRIPTING_FOR_MICROSOFT"), 
      UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/convert_16x16.png")) {
    
    private static final long serialVersionUID = 1L;

    public void actionPerformed(ActionEvent e) {
      convertToVersion3(0);
    }
  };

  /**
   * Nothing changes when no policy is set. Start and stop need the matching state plus execute
   * rights, while delete and both conversions need a stopped, editable policy. For internal
   * policies canManage requires admin rights, so non-admins can't start, stop, delete, convert or
   * edit access rights on them.
   */
  public void validateActions() {
    Policy policy = getPolicy();
    if (policy != null) {
      ClientObjectAccessRights accessRights = AccessRightsHelper.getAccessRightsOver(policy);
      boolean isEditionAllowed = isEditionAllowed(accessRights);
      boolean isStopped = "stopped".equals(policy.getState());
      boolean isStarted = "started".equals(policy.getState());

      boolean canManage = true;
      if (policy.isInternal()) {
        canManage = ((VSOFactoryClient)policy.getFactory()).hasAdminRights();
      }

      this.action_stopPolicy.setEnabled((isStarted) && canManage && accessRights.canExecute());
      this.action_startPolicy.setEnabled((isStopped) && canManage && accessRights.canExecute());
      this.action_exportAsPolicyTemplate.setEnabled(OperationsUtilities.isExportable(getPolicy()));
      this.action_deleteThis.setEnabled((canManage) && (isEditionAllowed) && (isStopped));

      if(this.getEditAction() != null) {
        this.getEditAction().setEnabled((isEditionAllowed));
      }
      
      this.action_convertToVersion3ForVMware.setEnabled((canManage) && (isEditionAllowed) && (isStopped));
      this.action_convertToVersion3ForMicrosoft.setEnabled((canManage) && (isEditionAllowed) && (isStopped));
      this.action_editAccessRights.setEnabled(canManage);
      
      // Tab 1 is the script editor. It is enabled only with inspect rights and when the
      // OperationsUtilities content check on the policy returns false.
      UIUtils.setTabbedPaneEnable(this.tabInspector, 1, 
          (accessRights.canInspect()) && 
          (!OperationsUtilities.isObfuscated(policy)));
    }
  }

  /**
   * A two-step choice: first an item type among those EventsHelper reports as generating events,
   * then one object of that type from a finder list. Cancelling either step returns null, and only
   * the first selected object is used. If building the URI throws, pis stays null and null is
   * returned; other failures go to the viewer error handler.
   */
  public PolicyItem createPolicyItem(PolicyGenericEditionPanel editionPanel, PolicyGeneric pol, String sudgestedTag)
  {
    Window win = FocusManager.getCurrentManager().getFocusedWindow();
    VSOFactoryClient factory = (VSOFactoryClient)getPolicy().getFactory();

    String[] possible = EventsHelper.getTypesGeneratingEvents(factory);
    String sdkType = StringListChooser.chooseString(win, getResourceString("ITEM_TYPE_CHOOSER"), getResourceString("ITEM_TYPE"), possible);
    if (sdkType == null) {
      return null;
    }

    PolicyItemObject pis = null;
    try {
      FinderAttribute[] finderAttributes = factory.getAttributesForType(sdkType);
      Icon icon = ModuleInfoHelper.getIconForType(factory, sdkType);
      SDKFinderGenericListPanel list = new SDKFinderGenericListPanel(sdkType, finderAttributes, icon);
      list.setSdkFactory(factory);
      GenericChooser chooser = new GenericChooser(list, false, sdkType);
      if (chooser != null) {
        Collection selection = chooser.show(win);
        if ((selection != null) && (selection.size() > 0)) {
          Object target = selection.iterator().next();
          try {
            URI uri = URIGenerator.toUri(target);
            pis = new PolicyItemObject(sudgestedTag, uri);
            pis.setSdkType(sdkType);
            pis.setObject(target);
            LoggerFactory.getLogger(getClass()).warn("Unknown policy item : " + target);
            pis.setType(0);
          } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
          }
        }
      }

    }
    catch (Exception ex)
    {
      getViewerPane().errorHandler(ex);
      return null;
    }

    return pis;
  }

  /**
   * Moves the viewer selection to the given element.
   */
  public void navigateElement(Object element) {
    VSOViewerHelper.setSelectedObject(getViewerPane(), element);
  }

  /**
   * When the signed-in user is the running user, the dialog opens directly with a title. Otherwise
   * admins go straight to the dialog, while others must first type the current running password,
   * which is compared with the cached one. Cancelling returns false, and a mismatch shows a
   * not-allowed message.
   */
  public boolean askToChangePassword() {
    Window frame = UIUtils.getFocusedWindow();
    Policy policy = (Policy)getDataObject();
    VSOFactoryClient factory = (VSOFactoryClient)policy.getFactory();
    PasswordChangerDialog login = null;
    if (factory.getUserToken().getUserName().equals(this.username)) {
      String title = getResourceString("CHOOSE_RUNNING_USER_TITLE");
      login = PasswordChangerDialog.showNewUserDialog(frame, this.username, title);
    } else {
      boolean isAdmin = factory.hasAdminRights();
      boolean couldChange = true;
      if (!isAdmin) {
        String title = getResourceString("PASSWORD");
        String text = getResourceString("INPUT_PASSWORD_FIELD") + " '" + this.username + "'";
        String oldPassword = PasswordChooser.chooseString(frame, title, text, "");
        if (oldPassword == null) {
          return false;
        }
        if (oldPassword.equals(this.password))
          couldChange = true;
        else {
          couldChange = false;
        }
      }
      if (couldChange)
        login = PasswordChangerDialog.showNewUserDialog(frame, this.username, null);
      else {
        String couldNotText = getResourceString("WRONG_PASSWORD_FOR_USER") + " " + getPolicy().getRunningUserName();
        DialogHelper.notAllowed(frame, couldNotText);
      }
    }
    // login stays null on every refused or cancelled path, so nothing changes and false is
    // returned. On success only the controller fields and the link text change; updateObject later
    // writes them into the policy.
    if (login != null) {
      this.username = login.getUserName();
      this.password = new String(login.getNewPassword());
      this.username = login.getUserName();
      this.passwordField.setText(this.username);
      return true;
    }

    return false;
  }

  /**
   * Keeps the item's SDK type and lets the user pick a new object of that type. It returns the
   * chosen object, or null when nothing was chosen or the lookup failed. The chosen object is
   * returned even if setting it on the item threw.
   */
  public Object resetPolicyItem(PolicyGenericEditionPanel editionPanel, PolicyItemObject pi) {
    Window win = FocusManager.getCurrentManager().getFocusedWindow();
    VSOFactoryClient factory = (VSOFactoryClient)getPolicy().getFactory();

    String type = pi.getSdkType();
    try {
      FinderAttribute[] finderAttributes = factory.getAttributesForType(type);
      Icon icon = ModuleInfoHelper.getIconForType(factory, type);
      SDKFinderGenericListPanel list = new SDKFinderGenericListPanel(type, finderAttributes, icon);
      list.setSdkFactory(factory);
      GenericChooser chooser = new GenericChooser(list, false, type);
      if (chooser == null) {
        return null;
      }
      Collection selection = chooser.show(win);
      if ((selection != null) && (selection.size() > 0)) {
        Object target = selection.iterator().next();
        try {
          pi.setObject(target);
        } catch (UnsupportedEncodingException e) {
          e.printStackTrace();
        }
        return target;
      }		
    }
    catch (Exception e) {
      getViewerPane().errorHandler(e);
      return null;
    }

    return null;
  }

  /**
   * The default file is the stored last save location string followed by the policy name and
   * .policy. For example, a policy named Cleanup gives Cleanup.policy when no location is stored.
   */
  private void exportAsPolicyTemplate() {
    String filePath = Application.getDefaultApplication().getPreference("LAST_SAVE_LOCATION");
    String fileName = "";
    if (filePath != null) {
      fileName = fileName + filePath;
    }
    fileName = fileName + getPolicy().getName() + "." + "policy";

    JFileChooser chooser = new JFileChooser(filePath);
    chooser.setSelectedFile(new File(fileName));
    chooser.addChoosableFileFilter(new PolicyTemplateFileFilter());
    ObfuscatorAccessory ownerChooser = new ObfuscatorAccessory(getResourceString("OBFUSCATOR_OWNER_FIELD"), 
        getResourceString("OBFUSCATOR_OWNER_TEXT"));
    chooser.setAccessory(ownerChooser);

    JFrame parentFrame = (JFrame)UIUtils.getParentFrame(this.tabInspector);
    int returnVal = chooser.showSaveDialog(parentFrame);
    if (returnVal == JFileChooser.APPROVE_OPTION) {
      String owner = ownerChooser.getString();
      File f = chooser.getSelectedFile();
      String fName = f.getAbsolutePath();
      // Adds the extension when it is missing, so /tmp/cleanup becomes /tmp/cleanup.policy. The
      // overwrite check runs on that final name.
      if (!fName.endsWith(".policy")) {
        fName = fName + "." + "policy";
      }
      if (new File(fName).exists()) {
        int ret = DialogHelper.confirmeOverwrite(parentFrame);
        // -1 means the user declined to overwrite.
        if (ret == -1) {
          return;
        }
      }

      exportAsPolicyTemplate(fName, owner);
      // The directory is remembered even when the export reported an error, because that method
      // handles its own exceptions.
      String dir = FileHelper.getDirectory(fName);
      Application.getDefaultApplication().setPreference("LAST_SAVE_LOCATION", dir);
    }
  }
  
  /**
   * Serializes the policy to XML and writes it to the path along with the owner string from the
   * chooser accessory. Failures are shown through the viewer error handler and not rethrown.
   */
  private void exportAsPolicyTemplate(String path, String obfuscator) {
    
    try {
      XmlPolicyContentWriter writer = new XmlPolicyContentWriter();
      String xml = writer.getXmlContentFromPolicyGeneric(getPolicy(), false, true);
      PolicyFileManager fileManager = new PolicyFileManager(path);
      fileManager.writeContent(xml, obfuscator, null);
    }
    catch (Exception e) {
      this.getViewerPane().errorHandler(e);
    }
  }

  /**
   * Records the selected tab index so that setSelectedContext can reopen the same tab later.
   */
  public ViewerControllerContext getSelectionContext() {
    return new ViewerControllerContext("policy.selectedTab", Integer.valueOf(this.tabInspector.getSelectedIndex()));
  }

  /**
   * Ignored when the context or its key is missing.
   */
  public void setSelectedContext(ViewerControllerContext context) {
    if ((context != null) && (context.getValue("policy.selectedTab") != null))
      this.tabInspector.setSelectedIndex(((Integer)context.getValue("policy.selectedTab")).intValue());
  }
  
  /**
   * Built once and cached. The edit button is included only if an edit action exists when the
   * toolbar is first created.
   */
  public JToolBar getToolBar() {
    if (this.toolBar == null) {
      this.toolBar = UIUtils.createToolBar();
      this.toolBar.add(createToolBarButton(this.action_startPolicy));
      this.toolBar.add(createToolBarButton(this.action_stopPolicy));
      if(this.getEditAction() != null) {
      this.toolBar.add(createToolBarButton(this.getEditAction()));
      }
    }
    return this.toolBar;
  }
  
  /**
   * Built once and cached; unlike the toolbar, the edit action is added without a null check.
   */
  public JPopupMenu getPopupMenu()
  {
    if (this.popupMenu == null) {
      this.popupMenu = UIUtils.getContextualMenu();
      this.popupMenu.add(UIUtils.getMenuItem(this.action_startPolicy, null));
      this.popupMenu.add(UIUtils.getMenuItem(this.action_stopPolicy, null));
      this.popupMenu.add(UIUtils.getMenuSeparator());
      this.popupMenu.add(UIUtils.getMenuItem(this.action_exportAsPolicyTemplate, null));
      this.popupMenu.add(UIUtils.getMenuSeparator());
      this.popupMenu.add(UIUtils.getMenuItem(this.action_deleteThis, null));
      this.popupMenu.add(UIUtils.getMenuSeparator());
      this.popupMenu.add(UIUtils.getMenuItem(this.action_editAccessRights, null));
      this.popupMenu.add(UIUtils.getMenuItem(this.getEditAction(), null));
    }
    return this.popupMenu;
  }

  /**
   * Type 1 runs the VMware converter and any other value runs the Microsoft one. Content is saved
   * and the selection refreshed only when the dialog returns true.
   */
  private void convertToVersion3(int type) {
    Frame f = UIUtils.getParentFrame(this.genericEditor);

    boolean saveIt = false;
    if (type == 1)
      saveIt = ScriptingConverterDialog.convertPolicyGenericForVMware(f, getPolicy());
    else {
      saveIt = ScriptingConverterDialog.convertPolicyGenericForMicrosoft(f, getPolicy());
    }
    if (saveIt) {
      try {
        PolicyGeneric pg = getPolicy();
        pg.savePolicyContent();
        this.getViewerPane().scheduleSelectionRefresh();
      } catch (Exception e) {
        this.getViewerPane().errorHandler(e);
      }
    }
  }
  
  /**
   * Same entries as the popup menu; the "sep" strings mark separators for MenuHelper.
   */
  @Override
  public JComponent[] getSelectionMenuItems() {
    if(this.menuItems == null) {
      this.menuItems = MenuHelper.createMenuItems(
          new Object[] { 
              this.action_startPolicy,
              this.action_stopPolicy,
              "sep",
              this.action_exportAsPolicyTemplate,
              "sep", 
              this.action_deleteThis, 
              "sep", 
              action_editAccessRights, 
              this.getEditAction() 
          });      
    }
    return this.menuItems;
  }
  
  /**
   * Accepts only an update for the policy whose id matches the one shown. It clears that policy's
   * state to null and then makes it the data object. Returns false when nothing is shown or the
   * ids differ.
   */
  private VSOObjectUpdatesListener<Policy> objectUpdatesListener = new VSOObjectUpdatesListener<Policy>() {
    public boolean update(Policy policy) {
      if(getDataObject() == null)
        return false;

      if(policy.getId().equals(((Policy) getDataObject()).getId())) {
        policy.setState(null);
        setDataObject(policy);
        return true;
      }
      
      return false;
    }
  };

  @Override
  protected void doValidateEdition(List<ProblemMessage> messages) {
    // Blank covers both empty and whitespace-only names.
    if (StringUtils.isBlank(tfName.getText())) {
      messages.add(new ProblemMessage(getResourceString("POLICY_NAME_IS_EMPTY")));
    }
  }
}
