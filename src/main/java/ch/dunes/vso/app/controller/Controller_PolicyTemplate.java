/*
 * Provides the inspector and editor for a single policy template in the viewer. initialize builds
 * a four-tab pane (general fields, script editor, event log, access rights), and it must run
 * before any other method because the field, editor and log widgets are created there.
 * updateFields copies the template into the widgets, updateObject copies them back, and doSave
 * persists the result; cancelEdition reloads the template from its factory instead. Actions for
 * export, move, duplicate, apply, history, delete, synchronize and script conversion are shared by
 * the toolbar, popup and selection menus, and validateActions enables them from access rights. The
 * tab positions 0 to 3 are relied on by initialize, selectViewer, getSelectionContext and
 * validateActions alike.
 */
package ch.dunes.vso.app.controller;

import ch.dunes.gui.ComponentBlinker;
import ch.dunes.gui.ProblemMessage;
import ch.dunes.gui.SingleFramePanelContainerBuilder;
import ch.dunes.gui.StringListChooser;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.VCOPropertyView;
import ch.dunes.gui.VCOTextComponent;
import ch.dunes.gui.application.Application;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.gui.policy.editor.EditionPanelDelegate;
import ch.dunes.gui.policy.editor.EventsHelper;
import ch.dunes.gui.policy.editor.PolicyGenericEditionPanel;
import ch.dunes.gui.version.VersionField;
import ch.dunes.gui.viewer.MenuHelper;
import ch.dunes.gui.viewer.ViewerControllerContext;
import ch.dunes.gui.viewer.ViewerSelection;
import ch.dunes.gui.viewer.ViewerView;
import ch.dunes.gui.viewer.chooser.ViewerViewChooser;
import ch.dunes.gui.viewer.chooser.ViewerViewChooserAdaptor;
import ch.dunes.io.FileHelper;
import ch.dunes.model.IModelObject;
import ch.dunes.model.IPackageable;
import ch.dunes.model.IVSOFactory;
import ch.dunes.model.OperationsUtilities;
import ch.dunes.model.ServerDunesObject;
import ch.dunes.model.ar.AccessRightsHelper;
import ch.dunes.model.ar.ClientObjectAccessRights;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.client.VSOFactoryClient;
import ch.dunes.model.dunes.IContentApproval;
import ch.dunes.model.dunes.LogEvent;
import ch.dunes.model.dunes.PolicyEventDescriptor;
import ch.dunes.model.dunes.PolicyGeneric;
import ch.dunes.model.dunes.PolicyItem;
import ch.dunes.model.dunes.PolicyItemObject;
import ch.dunes.model.dunes.PolicyTemplate;
import ch.dunes.model.dunes.PolicyTemplateCategory;
import ch.dunes.model.dunes.PolicyTemplateHelper;
import ch.dunes.model.dunes.VersionHistory;
import ch.dunes.model.dunes.VersionableHelper;
import ch.dunes.model.dunes.xml.XmlPolicyContentWriter;
import ch.dunes.model.dunes.xml.XmlVersionHistoryWriter;
import ch.dunes.util.Localizator;
import ch.dunes.util.URI;
import ch.dunes.vso.app.DialogHelper;
import ch.dunes.vso.app.VSOApplicationFrame;
import ch.dunes.vso.app.ops.OperationsPanel;
import ch.dunes.vso.app.synch.SynchronizerHelper;
import ch.dunes.vso.app.tools.convertion.ScriptingConverterDialog;
import ch.dunes.vso.app.util.PolicyFileManager;
import ch.dunes.vso.app.util.PolicyTemplateFileFilter;
import ch.dunes.vso.app.views.PolicyTemplateView;
import ch.dunes.vso.app.views.VSOViewerHelper;
import ch.dunes.vso.app.x509.ContentApprovalField;
import ch.dunes.vso.app.x509.ContentApprovalFieldDelegate;
import ch.dunes.vso.gui.ObfuscatorAccessory;
import ch.dunes.vso.list.GenericListPanel;
import ch.dunes.vso.list.ListPanelEvent;
import ch.dunes.vso.list.ListPanelListener;
import ch.dunes.vso.list.VersionHistoryListPanel;
import ch.dunes.vso.log.LogListPanel;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.FocusManager;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;

import org.apache.commons.lang.StringUtils;

/**
 * Besides driving the inspector, the class serves as delegate for the script editor, the content
 * approval field and the event log list, so those widgets call back into it.
 */
public class Controller_PolicyTemplate extends AccessRightsOwnerController implements EditionPanelDelegate, ContentApprovalFieldDelegate,
		ListPanelListener {
	// AWT Components
	private JTabbedPane tabInspector;

	// Property View components
	private VCOTextComponent tfName;
	/**
	 * Shows the owner row of the general tab; it reads its content approval back through
	 * getContentApproval.
	 */
	private ContentApprovalField caField;
	private VCOTextComponent taDescription;
	/**
	 * Carries both the version number and the version history that doSave hands to
	 * VersionableHelper.
	 */
	private VersionField vfVersion;
	/**
	 * Declared without being assigned anywhere in this class; the version field's own button fires
	 * action_showVersionHistory instead.
	 */
	private javax.swing.JButton viewVersionHistoryButton;

	/**
	 * Created in createScriptPanel, so setEditable, doSave and updateFields fail until initialize
	 * has run.
	 */
	private PolicyGenericEditionPanel genericEditor;
	/**
	 * Holds the policy content XML as it was at the last refresh or the last successful save.
	 */
	private String oldPolicyContentXml;
	/**
	 * popupMenu, toolBar and menuItems are built lazily on first request and then reused, so later
	 * action state changes reach them through the shared Action objects.
	 */
	private JPopupMenu popupMenu;
	private JToolBar toolBar;
	private OperationsPanel operationsPanel;
	private JComponent menuItems[];

	private LogListPanel logsView;

	protected Action action_deleteThis = new AbstractAction(getResourceString("DELETE_MENU"), UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/delete.png")) {
		private static final long	serialVersionUID	= 1L;

		@Override
		public void actionPerformed(ActionEvent e) {
			deleteThis();
		}
	};

	protected Action action_exportPolicyTemplate = new AbstractAction(getResourceString("EXPORT_POLICY_TEMPLATE"),
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/export-from-vco16x.png")) {
		private static final long	serialVersionUID	= 1L;

		@Override
		public void actionPerformed(ActionEvent e) {
			exportPolicyTemplate();
		}
	};

	protected Action action_moveTemplate = new AbstractAction(getResourceString("MOVE_POLICY_TEMPLATE"),
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/Move-object16x.png")) {
		private static final long	serialVersionUID	= 1L;

		@Override
		public void actionPerformed(ActionEvent e) {
			moveTemplate();
		}
	};

	protected Action action_duplicateTemplate = new AbstractAction(getResourceString("DUPLICATE_POLICY_TEMPLATE"),
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/duplicate_16x16.png")) {
		private static final long	serialVersionUID	= 1L;

		@Override
		public void actionPerformed(ActionEvent e) {
			// Duplication works from the template currently shown and the viewer pane this
			// controller is attached to.
			Action_DuplicatePolicyTemplate.duplicatePolicyTemplate(getViewerPane(), getPolicyTemplate());
		}
	};

	protected Action action_showVersionHistory = new AbstractAction(getResourceString("SHOW_VERSION_HISTORY"),
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/History16x.png")) {
		private static final long	serialVersionUID	= 1L;

		@Override
		public void actionPerformed(ActionEvent e) {
			showVersionHistory();
		}
	};

	protected Action action_applyPolicyTemplate = new AbstractAction(getResourceString("CREATE_POLICY"),
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/Policy-apply16x.png")) {
		private static final long	serialVersionUID	= 1L;

		@Override
		public void actionPerformed(ActionEvent e) {
			// Unlike most actions here, this one takes its viewer pane from the application's
			// focused frame, and the cast assumes that frame is a VSOApplicationFrame.
			VSOApplicationFrame af = (VSOApplicationFrame) Application.getDefaultApplication().getFocusFrame();
			// The final false selects the plain apply; the "as" variant below passes true to the
			// same call.
			Action_ApplyPolicyTemplate.applyPolicyTemplate(af.getViewerPane(), getPolicyTemplate(), false);
		}
	};

	protected Action action_applyPolicyTemplateAs = new AbstractAction(getResourceString("CREATE_POLICY_AS"),
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/Policy-apply16x.png")) {
		private static final long	serialVersionUID	= 1L;

		@Override
		public void actionPerformed(ActionEvent e) {
			VSOApplicationFrame af = (VSOApplicationFrame) Application.getDefaultApplication().getFocusFrame();
			Action_ApplyPolicyTemplate.applyPolicyTemplate(af.getViewerPane(), getPolicyTemplate(), true);
		}
	};

	protected Action action_convertToVersion3ForVMware = new AbstractAction(getResourceString("CONVERT_SCRIPTING_FOR_VMWARE"),
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/convert_16x16.png")) {
		private static final long	serialVersionUID	= 1L;

		@Override
		public void actionPerformed(ActionEvent e) {
			// 1 picks the first converter in convertToVersion3; the Microsoft action below passes
			// 0 to reach the other branch.
			convertToVersion3(1);
		}
	};

	protected Action action_convertToVersion3ForMicrosoft = new AbstractAction(getResourceString("CONVERT_SCRIPTING_FOR_MICROSOFT"),
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/convert_16x16.png")) {
		private static final long	serialVersionUID	= 1L;

		@Override
		public void actionPerformed(ActionEvent e) {
			convertToVersion3(0);
		}
	};

	protected Action action_synchronize = new AbstractAction(getResourceString("SYNCHRONIZE_MENU"), UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/synchronize.png")) {
		private static final long	serialVersionUID	= 1L;

		@Override
		public void actionPerformed(ActionEvent e) {
			// The synchronizer works on a collection, so the single template is wrapped in a
			// one-element Vector.
			Collection<IPackageable> elements = new Vector<IPackageable>();
			elements.add(getPolicyTemplate());
			SynchronizerHelper.synchronizeElements(getViewerPane(), elements, (IVSOFactoryClient) getPolicyTemplate().getFactory());
		}
	};

	/**
	 * Constructor for Controller_PolicyTemplate.
	 */
	public Controller_PolicyTemplate(Localizator locale, ActionMap acm) {
		super(locale, acm);

	}

	/**
	 * Tab order is fixed: 0 general, 1 script, 2 events, 3 access rights; selectViewer,
	 * getSelectionContext and validateActions address tabs by these indices.
	 */
	public void initialize() {

		tabInspector = UIUtils.getTabbedPane();
		tabInspector.setBackground(VCONimbusStyle.MAIN_TAB_PANEL_BACKGROUND);
		tabInspector.setOpaque(false);
		tabInspector.setBorder(null);

		tabInspector.add(getResourceString("GENERAL_TAB"), createGeneralPanel());
		// Each setTabComponentAt index matches the position of the tab just added, so adding or
		// reordering tabs means renumbering these calls.
		tabInspector.setTabComponentAt(0, UIUtils.createInspectorTabTitle(getResourceString("GENERAL_TAB")));
		tabInspector.add(getResourceString("SCRIPT_TAB"), createScriptPanel());
		tabInspector.setTabComponentAt(1, UIUtils.createInspectorTabTitle(getResourceString("SCRIPT_TAB")));

		tabInspector.add(getResourceString("EVENTS_TAB"), createEventsPanel());
		tabInspector.setTabComponentAt(2, UIUtils.createInspectorTabTitle(getResourceString("EVENTS_TAB")));

		tabInspector.add(getResourceString("ACCESS_RIGHTS_TAB"), getAccessRightsEditor());
		tabInspector.setTabComponentAt(3, UIUtils.createInspectorTabTitle(getResourceString("ACCESS_RIGHTS_TAB")));
	}

	private JPanel createScriptPanel() {
		JPanel pnl = UIUtils.createInspectorTabPanel();
		genericEditor = new PolicyGenericEditionPanel();
		// With this delegate set, the editor calls back createPolicyItem, navigateElement and
		// resetPolicyItem.
		genericEditor.setDelegate(this);
		pnl.add(genericEditor);
		return pnl;
	}

	private JPanel createEventsPanel() {
		JPanel pnl = UIUtils.createInspectorTabPanel();
		logsView = new LogListPanel();
		// Row selections in the log list arrive at listPanelDidSelect.
		logsView.addListPanelListener(this);
		logsView.setInfoPanelVisible(false);
		pnl.add(logsView);
		return pnl;
	}

	private JPanel createGeneralPanel() {
		JPanel generalPanel = UIUtils.createInspectorTabPanel();
		tfName = UIUtils.createTextComponent();
		// Hands the inner text widget to the base class validation trigger; doValidateEdition
		// supplies this class's check on the name.
		triggerValidationFor(tfName.getWrappedComponent());
		// Passing action_showVersionHistory lets the version field open the same history dialog as
		// the menu entry.
		vfVersion = new VersionField(action_showVersionHistory);
		caField = new ContentApprovalField();
		operationsPanel = new OperationsPanel(0);
		// The operations panel only displays the allowed operations; updateObject never reads it
		// back.
		operationsPanel.setEditable(false);
		operationsPanel.setShowHeader(false);
		taDescription = UIUtils.createTextAreaComponent();
		// names and components are parallel arrays: the label at each index titles the component
		// at the same index, so the owner label belongs to caField.
		String names[] = new String[] {
				getResourceString("NAME_FIELD"), getResourceString("VERSION_FIELD"), getResourceString("OWNER_FIELD"), getResourceString("ALLOWED_OPERATIONS_FIELD"),
				getResourceString("DESCRIPTION"), };

		JComponent components[] = new JComponent[] {
				tfName, vfVersion, caField, operationsPanel, taDescription, };

		VCOPropertyView props = new VCOPropertyView();
		props.setProperties(names, components);
		SingleFramePanelContainerBuilder builder = new SingleFramePanelContainerBuilder();
		builder.setContent(props);
		generalPanel.add(builder.getComponent(), BorderLayout.CENTER);
		return generalPanel;
	}

	/**
	 * Returns the policyTemplate.
	 * 
	 * @return PolicyTemplate
	 */
	public PolicyTemplate getPolicyTemplate() {
		// The cast assumes the base class's data object is a PolicyTemplate; any other object
		// throws ClassCastException.
		return (PolicyTemplate) getDataObject();
	}

	@Override
	public JComponent getEditorComponent() {
		return tabInspector;
	}

	public JComponent getInspector() {
		// Returns the same tab pane as getEditorComponent.
		JComponent result = tabInspector;
		return result;
	}

	@Override
	public void startEdition() {
		setEditable(true);
	}

	public boolean validateContent() {
		// Always accepts; the only content check this class adds is the blank-name test in
		// doValidateEdition.
		return true;
	}

	/**
	 * The editor is flushed into the model first so that the versioned save includes pending
	 * script edits. Then the template is saved with the history held by the version field, the
	 * content XML is recorded, and access rights are saved last. Any exception is reported and
	 * followed by cancelEdition, which discards the edits. Access rights are saved only after the
	 * versioned save succeeds.
	 */
	public void doSave() {
		genericEditor.saveEdition();
		PolicyTemplate pol = getPolicyTemplate();

		try {
			IVSOFactory factory = (IVSOFactory) pol.getFactory();

			VersionHistory versionHistory = vfVersion.getVersionHistory();
			VersionableHelper.saveVersionableElement(pol, (IVSOFactoryClient) factory, versionHistory);

			oldPolicyContentXml = pol.getPolicyContent().getXmlContent();
			saveAccessRights();
		} catch (Exception e) {
			getViewerPane().errorHandler(e);
			cancelEdition();
		}
	}

	@Override
	public boolean isEditionAllowed() {
		// All three checks must pass: edit right on the object, an editable object state, and
		// permission for the factory method updatePolicyTempateOnly. validateActions bases most
		// action states on this result.
		PolicyTemplate policyTemplate = getPolicyTemplate();
		if (!AccessRightsHelper.canEdit(policyTemplate))
			return false;
		if (!OperationsUtilities.isEditable(policyTemplate))
			return false;

		return checkIfMethodAllowed("updatePolicyTempateOnly");
	}

	@Override
	public void cancelEdition() {
		// invalidate comes first so that loadContent refetches the content instead of keeping the
		// edited in-memory state.
		PolicyTemplate pol = getPolicyTemplate();
		pol.invalidate();
		pol.loadContent();
		revertAccessRights();
	}

	public void updateFields() {
		// With no template, every widget keeps its previous value.
		PolicyTemplate pol = getPolicyTemplate();
		VSOFactoryClient factory = null;
		if (pol != null)
			factory = (VSOFactoryClient) pol.getFactory();

		if (pol != null) {
			oldPolicyContentXml = pol.getPolicyContent().getXmlContent();

			tfName.setText(pol.getName());
			operationsPanel.setAllowedOperations(pol.getAllowedOperations());
			// The field receives this controller as delegate, and it then obtains the approval
			// through getContentApproval.
			caField.setContentApproval(factory, this);
			taDescription.setText(pol.getDescription());
			genericEditor.setPolicyGeneric(pol);
			vfVersion.setFactory((VSOFactoryClient) pol.getFactory());
			vfVersion.setVersionHistory(pol.getVersionHistory());
			// The second argument tells the field whether the template has local changes not yet
			// saved as a version.
			vfVersion.setVersion(pol.getVersion(), VersionableHelper.isLocallyModified(pol));
			vfVersion.setElement(pol);

			logsView.loadForOwner(pol);
		}
	}

	/**
	 * @see ch.dunes.vso.app.x509.ContentApprovalFieldDelegate#getContentApproval(ch.dunes.vso.app.x509.ContentApprovalField)
	 */
	@Override
	public IContentApproval getContentApproval(ContentApprovalField field) {
		return getPolicyTemplate().getPolicyContent();
	}

	/**
	 * Returns null on success or the resource key NAME_ALREADY_EXISTS when the name clashes. The
	 * template itself is passed to the uniqueness check, so keeping its own name is not a clash.
	 * If the check throws, the error is reported and the fields are still copied. Only name,
	 * description and version are written back; the script content goes through the editor in
	 * doSave.
	 */
	public String updateObject(Object modelObject) {
		PolicyTemplate pol = (PolicyTemplate) modelObject;
		String newName = tfName.getText();

		try {
			if (PolicyTemplateHelper.nameAlreadyExists(newName, (IVSOFactory) pol.getFactory(), pol)) {
				ComponentBlinker.doBlinking(tfName, getResourceString("NAME_ALREADY_EXISTS"));
				return "NAME_ALREADY_EXISTS";
			}

		} catch (Exception e) {
			getViewerPane().errorHandler(e);
		}

		pol.setName(tfName.getText());
		pol.setDescription(taDescription.getText());
		pol.setVersion(vfVersion.getVersion());

		return null;
	}

	public JComponent getInitialFocusOwner() {
		return tfName;
	}

	@Override
	public void setEditable(boolean flag) {
		super.setEditable(flag);
		genericEditor.setEditable(flag);
		UIUtils.setComponentState(tfName, flag);
		UIUtils.setComponentState(taDescription, flag);
		vfVersion.setEnabled(flag);
	}

	private void deleteThis() {
		PolicyTemplate policy = getPolicyTemplate();
		Frame f = UIUtils.getParentFrame(tabInspector);
		// A result of -1 means the user declined, and nothing is changed.
		int ret = DialogHelper.confirmeDelete(f, getResourceString("POLICY_TEMPLATE"));
		if (ret == -1)
			return;

		VSOFactoryClient factory = (VSOFactoryClient) policy.getFactory();
		PolicyTemplateCategory ptc = policy.getPolicyTemplateCategory();

		// The server delete runs first, so a failure leaves the category list and the viewer
		// untouched. After success the template is removed from its category's cached list, from
		// the current viewer selection, and from any list panels.
		try {
			factory.deletePolicyTempate(policy);
			ptc.getPolicyTemplates().remove(policy);
			getViewerPane().deleteCurrentSelection();
			GenericListPanel.notifyObjectDeleted(policy);

		} catch (Exception e) {
			getViewerPane().errorHandler(e);
		}
	}

	/**
	 * The suggested file is the saved directory preference concatenated directly with the template
	 * name and ".policy"; for example "/data/" and "Backup" give "/data/Backup.policy". With no
	 * preference stored, only "Backup.policy" is suggested. The accessory's string is passed on as
	 * the second argument of the writing overload, and after a write the chosen directory becomes
	 * the new preference.
	 */
	private void exportPolicyTemplate() {
		String filePath = Application.getDefaultApplication().getPreference("LAST_SAVE_LOCATION");
		String fileName = "";
		if (filePath != null) {
			fileName += filePath;
		}
		fileName += getPolicyTemplate().getName() + "." + "policy";
		final JFileChooser chooser = new JFileChooser(filePath);
		chooser.setSelectedFile(new File(fileName));
		chooser.addChoosableFileFilter(new PolicyTemplateFileFilter());
		ObfuscatorAccessory ownerChooser = new ObfuscatorAccessory(getResourceString("OBFUSCATOR_OWNER_FIELD"), getResourceString("OBFUSCATOR_OWNER_TEXT"));
		chooser.setAccessory(ownerChooser);
		JFrame parentFrame = (JFrame)UIUtils.getParentFrame(tabInspector);
		int returnVal = chooser.showSaveDialog(parentFrame);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			String owner = ownerChooser.getString();
			File f = chooser.getSelectedFile();
			String fName = f.getAbsolutePath();
			// The ".policy" suffix is added when it is missing, before the overwrite check runs.
			// Because of that order, "x.policy" is both checked for existence and written.
			if (!fName.endsWith(".policy")) {
				fName = fName + "." + "policy";
			}
			if (new File(fName).exists()) {
				// -1 means the user refused to overwrite, so neither the file nor the stored
				// directory changes.
				int ret = DialogHelper.confirmeOverwrite(parentFrame);
				if (ret == -1) {
					return;
				}
			}
			exportPolicyTemplate(fName, owner);
			String dir = FileHelper.getDirectory(fName);
			Application.getDefaultApplication().setPreference("LAST_SAVE_LOCATION", dir);
		}
	}

	/**
	 * Content is reloaded before serialising, so the file reflects the stored template rather than
	 * unsaved editor text. Version history items are loaded before the history is written, and
	 * both XML strings go to the file together. Any failure is reported to the viewer pane.
	 */
	private void exportPolicyTemplate(String path, String obfuscator) {
		try {
			XmlPolicyContentWriter writer = new XmlPolicyContentWriter();
			getPolicyTemplate().loadContent();
			String xml = writer.getXmlContentFromPolicyGeneric(getPolicyTemplate(), false);

			XmlVersionHistoryWriter vhWriter = new XmlVersionHistoryWriter();
			VersionHistory vh = getPolicyTemplate().getVersionHistory();
			vh.loadItemsContent();
			String vhXml = vhWriter.writeAsXml(vh);

			PolicyFileManager fileManager = new PolicyFileManager(path);
			fileManager.writeContent(xml, obfuscator, vhXml);

		} catch (Exception e) {
			getViewerPane().errorHandler(e);
		}
	}

	/**
	 * Most actions follow isEditionAllowed, while the apply actions need only execute rights. A
	 * user with execute rights but no edit rights can therefore apply the template but cannot
	 * delete, move, duplicate, synchronize or convert it. Export depends only on the object being
	 * exportable, and access rights editing requires admin rights.
	 */
	public void validateActions() {
		PolicyTemplate policyTemplate = getPolicyTemplate();
		boolean isEditionAllowed = isEditionAllowed();
		ClientObjectAccessRights accessRights = AccessRightsHelper.getAccessRightsOver(policyTemplate);

		action_exportPolicyTemplate.setEnabled(OperationsUtilities.isExportable(policyTemplate));
		action_deleteThis.setEnabled(isEditionAllowed);
		action_moveTemplate.setEnabled(isEditionAllowed);
		action_duplicateTemplate.setEnabled(isEditionAllowed);
		action_synchronize.setEnabled(isEditionAllowed);
		action_applyPolicyTemplate.setEnabled(accessRights.canExecute());
		action_applyPolicyTemplateAs.setEnabled(accessRights.canExecute());

		action_convertToVersion3ForVMware.setEnabled(isEditionAllowed);
		action_convertToVersion3ForMicrosoft.setEnabled(isEditionAllowed);
		action_editAccessRights.setEnabled(AccessRightsHelper.canAdmin(policyTemplate));
		
		// Disable the script tab if the user cannot read the object or if the objects is obfuscated
		UIUtils.setTabbedPaneEnable(tabInspector, 1, accessRights.canInspect() && !OperationsUtilities.isObfuscated(policyTemplate));		
	}

	@Override
	public PolicyItem createPolicyItem(PolicyGenericEditionPanel editionPanel, PolicyGeneric pol, String sudgestedTag) {
		Frame f = UIUtils.getParentFrame(tabInspector);
		IVSOFactoryClient factory = (IVSOFactoryClient) getPolicyTemplate().getFactory();
		String[] possible = EventsHelper.getTypesGeneratingEvents(factory);
		String sdkType = StringListChooser.chooseString(f, getResourceString("ITEM_TYPE_CHOOSER"), getResourceString("ITEM_TYPE"), possible);
		if (sdkType == null)
			return null;
		PolicyItemObject pis = new PolicyItemObject(sudgestedTag, null);
		pis.setSdkType(sdkType);
		pis.setType(0);
		return pis;
	}

	@Override
	public void navigateElement(Object element) {
		// Lets the script editor move the viewer selection to a referenced element.
		VSOViewerHelper.setSelectedObject(getViewerPane(), element);
	}

	@Override
	public Object resetPolicyItem(PolicyGenericEditionPanel editionPanel, PolicyItemObject pi) {
		// Templates have no item values to reset, so this always returns null.
		return null;
	}

	/**
	 * The chooser allows only categories other than the current parent that the user can edit. A
	 * confirmed move removes the template from the old category's cached list, points it at the
	 * target, updates it on the server, and invalidates the target so its list is refetched. Both
	 * categories are then reported as modified and the template is reselected. A null choice means
	 * the user cancelled.
	 */
	private void moveTemplate() {
		PolicyTemplate policy = getPolicyTemplate();
		Window win = FocusManager.getCurrentManager().getFocusedWindow();
		VSOFactoryClient factory = (VSOFactoryClient) policy.getFactory();
		PolicyTemplateCategory oldParent = policy.getPolicyTemplateCategory();
		try {
			ServerDunesObject root = factory.getServerObject();
			ViewerView view = PolicyTemplateView.createChooserView(root);
			ViewerViewChooserAdaptor adaptor = new ViewerViewChooserAdaptor() {
				public boolean isSelectable(ViewerViewChooser chooser, Object object) {
					if (object instanceof PolicyTemplateCategory) {
						PolicyTemplateCategory cat = (PolicyTemplateCategory) object;
						// oldParent is captured by this anonymous class, which is why it is never
						// reassigned in the method.
						if (cat != oldParent)
							return AccessRightsHelper.canEdit(cat);
					}

					return false;
				}
			};

			PolicyTemplateCategory targetCategory = (PolicyTemplateCategory) ViewerViewChooser.showChooser(win, view, adaptor, oldParent);
			if (targetCategory == null)
				return;

			if (canBeMoved(policy, targetCategory)) {
				policy.getPolicyTemplateCategory().getPolicyTemplates().remove(policy);
				policy.setPolicyTemplateCategory(targetCategory);
				factory.updatePolicyTempateOnly(policy);
				targetCategory.invalidate();

				getViewerPane().didModifyObject(oldParent);
				getViewerPane().didModifyObject(targetCategory);

				ViewerSelection selection = new ViewerSelection(null, null, policy, null);
				getViewerPane().setSelection(selection);
			} else {
				DialogHelper.notAllowed(win, getResourceString("POLICY_TEMPLATE_CANNOT_BE_MOVED"));
			}

		} catch (Exception e) {
			getViewerPane().errorHandler(e);
		}
	}

	private boolean canBeMoved(PolicyTemplate moving, PolicyTemplateCategory target) {
		// A target that already lists the template is rejected; for any other non-null target the
		// decision rests on edit rights over it.
		if (target.getPolicyTemplates().contains(moving))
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

			return false;
		} else {
			return AccessRightsHelper.canEdit(target);
		}
	}

	/**
	 * Shows the version history of the policy template in a dialog.
	 */
	public void showVersionHistory() {
		VersionHistoryListPanel versionHistoryListPanel = new VersionHistoryListPanel();
		// A template without a history gets a new VersionHistory attached, so the panel always has
		// an item list; this changes the template object itself.
		if (getPolicyTemplate().getVersionHistory() == null) {
			getPolicyTemplate().setVersionHistory(new VersionHistory(""));
		}
		versionHistoryListPanel.setElements(getPolicyTemplate().getVersionHistory().getVersionHistoryItems());
		versionHistoryListPanel.showMeInDialog(UIUtils.getParentFrame(getInspector()));
	}

	public void selectViewer(String name) {
		// Accepted names are general, schema (the script tab), events and permission, matching
		// getSelectionContext; any other name leaves the current tab selected.
		if (name.equals("general"))
			tabInspector.setSelectedIndex(0);
		else if (name.equals("schema"))
			tabInspector.setSelectedIndex(1);
		else if (name.equals("events"))
			tabInspector.setSelectedIndex(2);
		else if (name.equals("permission"))
			tabInspector.setSelectedIndex(3);
	}

	public void selectSubElement(String context, Object toSelect) {
		selectViewer(context);
		// Only event descriptors are passed on to the script tree; other objects just switch the
		// tab.
		if (toSelect instanceof PolicyEventDescriptor) {
			genericEditor.selectObjectInTree(toSelect);
		}
	}

	// Method for selection replay
	public ViewerControllerContext getSelectionContext() {
		// This is the inverse of selectViewer; an index outside 0 to 3, such as -1 when no tab is
		// selected, is reported as "general".
		int index =tabInspector.getSelectedIndex();
		String tabName = "general";
		switch (index) {
		case 0:
			tabName = "general";
			break;
		case 1:
			tabName = "schema";
			break;
		case 2:
			tabName = "events";
			break;
		case 3:
			tabName = "permission";
			break;
		}
		ViewerControllerContext context = new ViewerControllerContext("tab",tabName);
		return context;
	}
	
	public void setSelectedContext(ViewerControllerContext context) {
		String tabName = context.getStringValue("tab");
		// A context without a "tab" value leaves the selected tab as it is.
		if(tabName!= null) {
			selectViewer(tabName);
		}
	}
	
	@Override
	public JToolBar getToolBar() {
		// The toolbar is built once; the edit button is added only if the base class offers an
		// edit action at that time.
		if (toolBar == null) {
			toolBar = UIUtils.createToolBar();
			toolBar.add(createToolBarButton(action_exportPolicyTemplate));
			toolBar.add(createToolBarButton(action_applyPolicyTemplate));
			if (getEditAction() != null) {
				toolBar.add(createToolBarButton(getEditAction()));
			}
		}
		return toolBar;
	}

	public JPopupMenu getPopupMenu() {
		// The entries and separators appear in the same order as in getSelectionMenuItems, so both
		// menus should be changed together.
		if (popupMenu == null) {
			popupMenu = UIUtils.getContextualMenu();
			popupMenu.add(UIUtils.getMenuItem(action_exportPolicyTemplate, null));
			popupMenu.add(UIUtils.getMenuItem(action_moveTemplate, null));
			popupMenu.add(UIUtils.getMenuItem(action_duplicateTemplate, null));
			popupMenu.add(UIUtils.getMenuSeparator());
			popupMenu.add(UIUtils.getMenuItem(action_applyPolicyTemplate, null));
			popupMenu.add(UIUtils.getMenuItem(action_applyPolicyTemplateAs, null));
			popupMenu.add(UIUtils.getMenuSeparator());
			popupMenu.add(UIUtils.getMenuItem(action_showVersionHistory, null));
			popupMenu.add(UIUtils.getMenuSeparator());
			popupMenu.add(UIUtils.getMenuItem(action_deleteThis, null));
			popupMenu.add(UIUtils.getMenuSeparator());
			popupMenu.add(UIUtils.getMenuItem(action_synchronize, null));
			popupMenu.add(UIUtils.getMenuSeparator());
			popupMenu.add(UIUtils.getMenuItem(action_editAccessRights, null));
			popupMenu.add(UIUtils.getMenuItem(getEditAction(), null));
		}
		return popupMenu;
	}

	// type 1 converts for VMware, any other value for Microsoft
	private void convertToVersion3(int type) {
		Frame f = UIUtils.getParentFrame(genericEditor);
		// Each converter dialog returns whether the converted script should be saved; a false
		// result leaves the stored content unchanged.
		boolean saveIt = false;

		if (type == 1) {
			saveIt = ScriptingConverterDialog.convertPolicyGenericForVMware(f, getPolicyTemplate());
		} else {
			saveIt = ScriptingConverterDialog.convertPolicyGenericForMicrosoft(f, getPolicyTemplate());
		}

		if (saveIt) {
			try {
				PolicyGeneric pg = getPolicyTemplate();
				// The content is saved directly on the model here, outside the doSave editing
				// path, and any failure goes to the viewer pane's error handler.
				pg.savePolicyContent();
				// Force refresh of selection in the Generic script viewer
				getViewerPane().scheduleSelectionRefresh();
			} catch (Exception e) {
				getViewerPane().errorHandler(e);
			}
		}
	}

	@Override
	public JComponent[] getSelectionMenuItems() {
		if (menuItems == null) {
			// The "sep" strings mark separator positions, giving the same layout as the popup
			// menu.
			menuItems = MenuHelper.createMenuItems(new Object[] {
					action_exportPolicyTemplate, action_moveTemplate, action_duplicateTemplate, "sep", action_applyPolicyTemplate, action_applyPolicyTemplateAs, "sep",
					action_showVersionHistory, "sep", action_deleteThis, "sep", action_synchronize, "sep", action_editAccessRights, getEditAction() });
		}
		return menuItems;
	}

	@Override
	public void listPanelSelectionChanged(ListPanelEvent e) {
	}

	@Override
	public void listPanelDidSelect(ListPanelEvent e) {
		// Selections in the event list are ignored while the focused frame is editing, so
		// navigation cannot leave an edit in progress.
		if (Application.getDefaultApplication().getFocusFrame().isEditing())
			return;

		Object target = e.getElement();
		if (target instanceof LogEvent) {
			try {
				IModelObject mo = (IModelObject) getDataObject();
				// For a log event the originator URI is parsed and its id resolved to a workflow
				// token through the factory. An empty or null URI, or a lookup that returns null,
				// leaves the selection as it is.
				String uriString = ((LogEvent) target).getOriginatorUri();
				if (uriString != null && uriString.length() > 0) {
					URI uri = new URI(uriString);
					Object pol = ((VSOFactoryClient) mo.getFactory()).getWorkflowTokenForId(uri.getId());
					if (pol != null)
						VSOViewerHelper.setSelectedObject(getViewerPane(), pol);
				}
			} catch (Exception e1) {
				getViewerPane().errorHandler(e1);
			}
		} else if (target != null) {
			VSOViewerHelper.setSelectedObject(getViewerPane(), target);
		}
	}

	@Override
	protected void doValidateEdition(List<ProblemMessage> messages) {
		// isBlank also treats whitespace, such as "   ", as empty, so such a name adds the problem
		// message.
		if (StringUtils.isBlank(tfName.getText())) {
			messages.add(new ProblemMessage(getResourceString("TEMPLATE_NAME_IS_EMPTY")));
		}
	}
}
