/*
 * Drives the inspector and editor for a single web view: it builds a four-tab panel (general
 * properties, items, links edited as attributes, log events), fills it from the WebView behind
 * getDataObject, and writes edited fields back. initialize must run first because it creates every
 * widget the other methods touch. updateFields pushes model values into the widgets and then, on
 * the event thread, loads the logs and the currently shown tab. reloadTab loads items or links
 * only when their tab is selected. Saving passes through updateObject, which checks the URL path,
 * and then doSave. The import, export, lock, delete and synchronize actions are enabled or
 * disabled by validateActions, based on access rights, lock state and whether the focus frame is
 * editing.
 */
package ch.dunes.vso.app.controller;

import ch.dunes.gui.DunesDialog2;
import ch.dunes.gui.ProblemMessage;
import ch.dunes.gui.ProcessDialog;
import ch.dunes.gui.Processable;
import ch.dunes.gui.SingleFramePanelContainerBuilder;
import ch.dunes.gui.StringListChooser;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.VCOPropertyView;
import ch.dunes.gui.VCOTextComponent;
import ch.dunes.gui.application.Application;
import ch.dunes.gui.application.WaitingDialog;
import ch.dunes.gui.application.WaitingProcess;
import ch.dunes.gui.application.WaitingToken;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.gui.version.VersionField;
import ch.dunes.gui.viewer.MenuHelper;
import ch.dunes.gui.viewer.VetoableEditionException;
import ch.dunes.gui.viewer.ViewerControllerContext;
import ch.dunes.gui.viewer.ViewerSelection;
import ch.dunes.io.FileHelper;
import ch.dunes.model.Attribute;
import ch.dunes.model.IModelObject;
import ch.dunes.model.IPackageable;
import ch.dunes.model.IParameter;
import ch.dunes.model.IVSOFactory;
import ch.dunes.model.OperationsUtilities;
import ch.dunes.model.ar.AccessRightsHelper;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.client.VSOFactoryClient;
import ch.dunes.model.configuration.ConfigurationElement;
import ch.dunes.model.dunes.IContentApproval;
import ch.dunes.model.dunes.LogEvent;
import ch.dunes.model.dunes.VersionHistory;
import ch.dunes.model.dunes.VersionableHelper;
import ch.dunes.model.type.ConvertorException;
import ch.dunes.model.type.TypeConverter;
import ch.dunes.model.webview.WebView;
import ch.dunes.model.webview.WebViewHelper;
import ch.dunes.model.webview.WebViewItem;
import ch.dunes.model.webview.WebViewLink;
import ch.dunes.model.webview.WebViewLinkDunesObject;
import ch.dunes.model.webview.WebViewWorkingDirectory;
import ch.dunes.util.Localizator;
import ch.dunes.util.URI;
import ch.dunes.vso.app.DialogHelper;
import ch.dunes.vso.app.ops.OperationsPanel;
import ch.dunes.vso.app.synch.SynchronizerHelper;
import ch.dunes.vso.app.util.LockableHelper;
import ch.dunes.vso.app.util.WebViewItemInspector;
import ch.dunes.vso.app.views.VSOViewerHelper;
import ch.dunes.vso.app.x509.ContentApprovalField;
import ch.dunes.vso.app.x509.ContentApprovalFieldDelegate;
import ch.dunes.vso.attributes.editor.AttributesView;
import ch.dunes.vso.attributes.editor.AttributesViewDelegate;
import ch.dunes.vso.attributes.editor.AttributesViewListener;
import ch.dunes.vso.list.GenericListPanel;
import ch.dunes.vso.list.ListPanelEvent;
import ch.dunes.vso.list.ListPanelListener;
import ch.dunes.vso.list.VersionHistoryListPanel;
import ch.dunes.vso.list.WebViewItemListPanel;
import ch.dunes.vso.log.LogListPanel;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import org.apache.commons.lang.StringUtils;

public class Controller_WebView extends AccessRightsOwnerController
	implements ListPanelListener,
						   AttributesViewDelegate,
						   AttributesViewListener,
							ContentApprovalFieldDelegate {
	/**
	 * Returned as both the editor and the inspector component. Tab indexes 0 to 3 come from the
	 * insertion order in initialize, and updateFields and reloadTab rely on those indexes.
	 */
	private JTabbedPane tabInspector;
	private VCOTextComponent tfName;
	private VCOTextComponent tfPath;
	private VCOTextComponent taDescription;
	private WebViewItemListPanel itemsListPanel;
	private AttributesView attributesView;
	private VersionField vfVersion;
	private JPopupMenu popupMenu;
	private ContentApprovalField caField;
	private OperationsPanel operationsPanel;
	/**
	 * Built once by getSelectionMenuItems and reused on later calls.
	 */
	private JComponent[] menuItems;
	private JToolBar toolBar;

	/**
	 * Lists log events for the current web view. Selecting an event in it is handled in
	 * listPanelDidSelect.
	 */
	private LogListPanel logsView;

	public Controller_WebView(Localizator local, ActionMap map) {
			super(local, map);
	}

	/**
	 * Field initializers such as this one run right after the superclass constructor, so the
	 * resource and icon lookups can only use state set up there.
	 */
	protected Action action_deleteThis = new AbstractAction(
			getResourceString("DELETE_MENU"),
			UIUtils.getIconImage(
					this, "/ch/dunes/gui/graphics/buttons/delete.png")) {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			deleteThis();
		}
	};

	/**
	 * Requests a lock of the web view through setLocked. validateActions enables it only when
	 * LockableHelper allows the locked state and the user has execute rights.
	 */
	protected Action action_lock = new AbstractAction(getResourceString("ENABLE_MENU"),
			UIUtils.getIconImage(
					this, "/ch/dunes/gui/graphics/buttons/startWorkflow.png")) {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			setLocked(true);
		}
	};

	protected Action action_unlock = new AbstractAction(
			getResourceString("DISABLE_MENU"),
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/stopWebview_16x16.png")) {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			setLocked(false);
		}
	};

	protected Action action_importFromDirectory = new AbstractAction(
			getResourceString("IMPORT_FROM_DIRECTORY"),
			UIUtils.getIconImage(
					this, "/ch/dunes/gui/graphics/buttons/import-in-vco16x.png")) {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			importFromDirectory();
		}
	};

	protected Action action_importWebApplication = new AbstractAction(
			getResourceString("IMPORT_WEB_APPLICATION"),
			UIUtils.getIconImage(
					this, "/ch/dunes/gui/graphics/buttons/import-in-vco16x.png")) {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			importWebApplication();
		}
	};

	protected Action action_exportToDirectory = new AbstractAction(
			getResourceString("EXPORT_TO_DIRECTORY"),
			UIUtils.getIconImage(
					this, "/ch/dunes/gui/graphics/buttons/export-from-vco16x.png")) {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			exportToDirectory();
		}
	};

	protected Action action_showVersionHistory = new AbstractAction(getResourceString("SHOW_VERSION_HISTORY"),
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/History16x.png")) {

		private static final long serialVersionUID = 1L;
		@Override
		public void actionPerformed(ActionEvent e) {
			showVersionHistory();

		}

	};

	/**
	 * SynchronizerHelper takes a collection, so the single web view is wrapped in a one-element
	 * vector before synchronizing through its own factory client.
	 */
	protected Action action_synchronize = new AbstractAction(getResourceString("SYNCHRONIZE_MENU"),
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/synchronize.png")) {

		private static final long serialVersionUID = 1L;
		@Override
		public void actionPerformed(ActionEvent e) {
			Collection<IPackageable> elements = new Vector<IPackageable>();
			elements.add(getWebView());
			SynchronizerHelper.synchronizeElements(getViewerPane(), elements, (IVSOFactoryClient)getWebView().getFactory());
		}

	};

	/**
	 * Passes the web view's link list, which is the list the attributes tab edits, to the
	 * attribute export helper.
	 */
	protected Action action_exportAttributes = new AbstractAction(getResourceString("EXPORT_ATTRIBUTES"),
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/exportWebviewAttribute_16x16.png")) {

		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent e) {
			Action_attributeImpExp.exportAttributes(getViewerPane(), getWebView().getWebViewLinks());
		}

	};

	protected Action action_exportAsTemplate = new AbstractAction(getResourceString("EXPORT_AS_TEMPLATE_ACTION"),
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/exportWebviewAsTemplate_16x16.png")) {

		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent e) {
			Action_attributeImpExp.exportAsTemplate(getViewerPane(), getWebView());
		}

	};


	/**
	 * Creates all tabs and widgets, so it must be called before updateFields, setEditable or
	 * reloadTab. Each setTabComponentAt index must match the position at which its tab was just
	 * added.
	 */
	public void initialize() {
		tabInspector = UIUtils.getTabbedPane();
		tabInspector.setBackground(VCONimbusStyle.MAIN_TAB_PANEL_BACKGROUND);
		tabInspector.setOpaque(false);
		tabInspector.setBorder(null);

		tabInspector.add(getResourceString("GENERAL_TAB"), createGeneralPanel());
		tabInspector.setTabComponentAt(0, UIUtils.createInspectorTabTitle(getResourceString("GENERAL_TAB")));

		tabInspector.add(getResourceString("WEB_VIEW_ITEMS_VIEWER"), createItemsListPanel());
		tabInspector.setTabComponentAt(1, UIUtils.createInspectorTabTitle(getResourceString("WEB_VIEW_ITEMS_VIEWER")));

		tabInspector.add(getResourceString("WEB_VIEW_LINKS_VIEWER"), createAttributesPanel());
		tabInspector.setTabComponentAt(2, UIUtils.createInspectorTabTitle(getResourceString("WEB_VIEW_LINKS_VIEWER")));

		// Each tab switch reloads the newly selected tab, so items and links are fetched only when
		// they are shown.
		tabInspector.getModel().addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				reloadTab();
			}
		});

		tabInspector.add(getResourceString("EVENTS_TAB"), createEventsPanel());
		tabInspector.setTabComponentAt(3, UIUtils.createInspectorTabTitle(getResourceString("EVENTS_TAB")));
	}

	/**
	 * Registers this controller as the listener so that clicks on log events reach
	 * listPanelDidSelect.
	 */
	private JPanel createEventsPanel(){
		JPanel pnl = UIUtils.createInspectorTabPanel();
		logsView = new LogListPanel();
		logsView.addListPanelListener(this);
		logsView.setInfoPanelVisible(false);
		pnl.add(logsView);
		return pnl;
	}

	private JPanel createAttributesPanel() {
		JPanel pnl = UIUtils.createInspectorTabPanel();
		// New rows are created as WebViewLinkDunesObject links of type "String", so any attribute
		// added in this tab becomes a web view link.
		attributesView = new AttributesView(false){

			@Override
			protected Attribute createNewAttribute(String name) {
				WebViewLinkDunesObject link = new WebViewLinkDunesObject(name, "String");
				return link;
			}
		};
		attributesView.setDelegate(this);
		attributesView.setColumnSize(5, 0); // hide type edition
		attributesView.setOpaque(false);
		pnl.add(attributesView);
		return pnl;
	}

	/**
	 * Multiselection is allowed and the directory import and export actions sit in the panel's own
	 * toolbar. Selecting an item does not open it.
	 */
	private JPanel createItemsListPanel() {
		JPanel pnl = UIUtils.createInspectorTabPanel();
		itemsListPanel = new WebViewItemListPanel();
		itemsListPanel.setAllowsMultiselection(true);
		itemsListPanel.addListPanelListener(this);
		JToolBar toolbar = UIUtils.createToolBar();
		toolbar.add(UIUtils.createToolBarButton(action_importFromDirectory));
		toolbar.add(UIUtils.createToolBarButton(action_exportToDirectory));
		itemsListPanel.setAccesoryComponent(toolbar);
		itemsListPanel.setInfoPanelVisible(false);

		pnl.add(itemsListPanel);
		return pnl;
	}

	/**
	 * Each inspector tab panel wraps one child, so the first child is compared with itemsListPanel
	 * and attributesView. The general and events tabs match neither and reload nothing here. With
	 * no web view, the item list is cleared.
	 */
	protected void reloadTab() {
		JComponent cmp = (JComponent) tabInspector.getSelectedComponent();
		if (cmp.getComponentCount() > 0) {
			cmp = (JComponent) cmp.getComponent(0);
		}
		if (cmp == itemsListPanel) {
			if (getWebView() != null) {
				loadAndDisplayElements();
			} else {
				itemsListPanel.setElements(null);
			}
		} else if (cmp == attributesView) {
			if (getWebView() != null) {
				loadAndDisplayLinks();
			} else {
				attributesView.reloadAll();
			}
		}
	}

	private void loadAndDisplayLinks() {
		attributesView.reloadAll();
	}

	/**
	 * When the content is already loaded, the items are set directly. Otherwise they are fetched
	 * inside a waiting dialog. On failure the error goes to the viewer pane's handler and the list
	 * keeps its previous elements.
	 */
	private void loadAndDisplayElements() {
		if (getWebView().isContentLoaded()) {
			itemsListPanel.setElements(getWebView().getWebViewItems());
		} else {
			Collection elements = null;
			WaitingProcess proc = new WaitingProcess() {
				public Object execute(WaitingToken token) throws Exception {
					// A progress value of -1 shows an indeterminate wait with only the loading
					// text.
					token.setProgress(-1,
						getResourceString("LOADING_WEB_VIEW_ELEMENTS_TEXT"));
					return getWebView().getWebViewItems();
				}
			};
			try {
				elements = (Collection)
						WaitingDialog.executeProcess(tabInspector, proc,
						getResourceString("LOADING_WEB_VIEW_ELEMENTS_TITLE"),
						getResourceString("LOADING_WEB_VIEW_ELEMENTS_TITLE"));
				itemsListPanel.setElements(elements);
			} catch (Throwable e) {
				getViewerPane().errorHandler(e);
			}
		}
	}

	/**
	 * Builds the general tab as a property view. The name field is registered for edit validation,
	 * and the path field gets a document that filters the characters it accepts.
	 */
	private JPanel createGeneralPanel() {

		tfName = UIUtils.createTextComponent();
		triggerValidationFor(tfName.getWrappedComponent());

		tfPath = UIUtils.createTextComponent();
		tfPath.getWrappedComponent().setDocument(new UrlPathDocument());

		vfVersion = new VersionField(action_showVersionHistory);
		caField = new ContentApprovalField();

		// The allowed operations are shown read-only and without a header. setEditable never
		// changes this panel.
		operationsPanel = new OperationsPanel(0);
		operationsPanel.setEditable(false);
		operationsPanel.setShowHeader(false);

		taDescription = UIUtils.createTextAreaComponent();

		// Labels and widgets are paired by index, so both arrays must stay the same length and in
		// the same order: name, URL folder, version, owner (content approval), allowed operations,
		// description.
		String[] names = new String[]{
				getResourceString("NAME_FIELD"),
				getResourceString("URL_FOLDER_FIELD"),
				getResourceString("VERSION_FIELD"),
				getResourceString("OWNER_FIELD"),
				getResourceString("ALLOWED_OPERATIONS_FIELD"),
				getResourceString("DESCRIPTION")
		};
		JComponent[] components = new JComponent[]{
				tfName,
				tfPath,
				vfVersion,
				caField,
				operationsPanel,
				taDescription
		};

		VCOPropertyView propView = new VCOPropertyView();
		propView.setProperties(names, components);

		SingleFramePanelContainerBuilder builder =
			new SingleFramePanelContainerBuilder();
		builder.setContent(propView);

		JPanel generalPanel = UIUtils.createInspectorTabPanel();
		generalPanel.add(builder.getComponent(), BorderLayout.CENTER);
		return generalPanel;
	}

	/**
	 * Returns an array of compatibility strings
	 * @return an array
	 */
	private Object[] getPossibleCompatibilitymode() {
		return new String[] { getResourceString("COMPATIBILITY_3_0"),
				getResourceString("COMPATIBILITY_3_1") };
	}

	/**
	 * Returns null when no data object is set, a case isWebViewLocked checks for.
	 */
	public WebView getWebView (){
		return (WebView) getDataObject();
	}

	public JComponent getEditorComponent() {
		return tabInspector;
	}

	public JComponent getInspector() {
		return tabInspector;
	}

	public void startEdition(){
		setEditable(true);
	}

	/**
	 * Always accepts. The blank-name check is in doValidateEdition and the URL path checks are in
	 * updateObject.
	 */
	public boolean validateContent() {
		return true;
	}

	/**
	 * Ends any edit still in progress in the links table before the web view is saved with the
	 * version history taken from the version field. If the save fails, the error is shown and
	 * cancelEdition invalidates the web view.
	 */
	public void doSave(){
		WebView wv = getWebView();
		if (attributesView != null) {
			attributesView.endEdition();
		}
		try {
			IVSOFactory factory = (IVSOFactory)wv.getFactory();
			VersionHistory versionHistory = vfVersion.getVersionHistory();
			VersionableHelper.saveVersionableElement(
					wv, (IVSOFactoryClient)factory, versionHistory);
		} catch (Exception e) {
			getViewerPane().errorHandler(e);
			cancelEdition();
		}
	}

	/**
	 * The checks run in order and the first failure returns false: edit rights, not locked,
	 * editable per OperationsUtilities, and finally whether the "updateWebViewOnly" method is
	 * allowed.
	 */
	public boolean isEditionAllowed() {
		WebView webView = this.getWebView();
		if (!AccessRightsHelper.canEdit(webView))
			return false;
		if (webView.isLocked())
			return false;
		if (!OperationsUtilities.isEditable(webView))
			return false;
		return checkIfMethodAllowed("updateWebViewOnly"); //$NON-NLS-1$
	}

	/**
	 * Does nothing when there is no web view. The version field receives the factory, the history,
	 * and the version together with a locally-modified flag.
	 */
	public void updateFields() {
		final WebView wv = getWebView();

		if (wv != null) {

			vfVersion.setFactory((VSOFactoryClient)wv.getFactory());
			vfVersion.setVersionHistory(wv.getVersionHistory());
			vfVersion.setVersion(wv.getVersion(), VersionableHelper.isLocallyModified(wv));
			vfVersion.setElement(wv);
			tfName.setText(wv.getName());
			// A missing URL folder is shown as an empty string rather than null.
			tfPath.setText(wv.getUrlFolder() == null ? "" : wv.getUrlFolder()); //$NON-NLS-1$
			taDescription.setText(wv.getDescription());

			// For web views flagged by this OperationsUtilities check, the items and links tabs
			// are disabled and the general tab is selected. Otherwise both tabs are re-enabled, so
			// a later web view does not inherit the disabled state.
			if (OperationsUtilities.isObfuscated(wv)){
				tabInspector.setEnabledAt(1, false);
				tabInspector.setEnabledAt(2, false);
				tabInspector.setSelectedIndex(0);
			} else {
				tabInspector.setEnabledAt(1, true);
				tabInspector.setEnabledAt(2, true);
			}
			operationsPanel.setAllowedOperations(wv.getAllowedOperations());

			// Passes this controller as the delegate, so the field reads its approval through
			// getContentApproval, which returns the web view's content.
			caField.setContentApproval((VSOFactoryClient)wv.getFactory(), this);

			// Loading the logs and reloading the tab touch Swing components. The work runs inline
			// when already on the event dispatch thread and is posted with invokeLater otherwise.
			Runnable run = new Runnable() {
				public void run() {
					logsView.loadForOwner(wv);
					reloadTab();
				}
			};
			if (SwingUtilities.isEventDispatchThread()){
				run.run();
			} else {
				SwingUtilities.invokeLater(run);
			}
		}
	}

	@Override
	public IContentApproval getContentApproval(ContentApprovalField field) {
		return getWebView().getWebViewContent();
	}

	/**
	 * Returns null on success or an error text on failure. The path is checked for being empty and
	 * then for being unique among web views before any field is copied, so a rejected path leaves
	 * the model unchanged. For example, a path already used by another web view returns "URL path
	 * already used" and the new name is not applied.
	 */
	public String updateObject(Object modelObject) {
		if (tfPath.getText().length() == 0) {
			return "URL path not set";
		}
		if (!WebViewHelper.isUrlPathUnique(tfPath.getText(),
				getWebView(),
				(IVSOFactory)getWebView().getFactory())) {
			return "URL path already used";
		}

		WebView wv = (WebView)modelObject;
		wv.setName(tfName.getText());
		wv.setUrlFolder(tfPath.getText());
		wv.setDescription(taDescription.getText());
		wv.setVersion(vfVersion.getVersion());
		return null;
	}

	public JComponent getInitialFocusOwner() {
		return tfName;
	}

	/**
	 * Only name, path, description, version and the links table are toggled. validateActions runs
	 * last so that the actions follow the new state.
	 */
	public void setEditable(boolean flag) {
		UIUtils.setComponentState(tfName, flag);
		UIUtils.setComponentState(tfPath, flag);
		UIUtils.setComponentState(taDescription, flag);

		vfVersion.setEnabled(flag);
		attributesView.setEditable(flag);

		validateActions();
	}

	/**
	 * The confirmation returns -1 when cancelled, and any other value proceeds. The web view is
	 * deleted through the factory and removed from the server object's list of all web views. The
	 * viewer selection is then removed and list panels are notified. Any failure goes to the error
	 * handler.
	 */
	private void deleteThis() {
		WebView wv = getWebView();
		Frame f = UIUtils.getParentFrame(tabInspector);
		int ret = DialogHelper.confirmeDelete(f, getResourceString("WEB_VIEW")); //$NON-NLS-1$

		if(ret != -1){
			VSOFactoryClient factory = (VSOFactoryClient) wv.getFactory();

			try{
				factory.deleteWebView(wv);
				factory.getServerObject().getAllWebViews().remove(wv);

				getViewerPane().deleteCurrentSelection();
				GenericListPanel.notifyObjectDeleted(wv);
			}catch (Exception e){
				getViewerPane().errorHandler(e);
			}
		}
	}

	/**
	 * Calls invalidate on the web view. doSave also calls this after a failed save.
	 */
	public void cancelEdition() {
		getWebView().invalidate();
	}

	/**
	 * Offers the converter's available attribute types in a list chooser with an empty title and
	 * the label "Type", and returns the chosen entry.
	 */
	private String chooseType() {
		Window win = UIUtils.getParentWindow(tabInspector);
		String[] types = TypeConverter.getSharedConverter().getAvailableAttributesTypes();
		String title = ""; //$NON-NLS-1$
		String label = "Type"; //$NON-NLS-1$
		String result = StringListChooser.chooseString(win, title, label, types);
		return result;
	}

	/**
	 * Selections are ignored while the focus frame is editing, so a click does not move the viewer
	 * away from an open edit.
	 */
	public void listPanelDidSelect(ListPanelEvent e) {
		if(Application.getDefaultApplication().getFocusFrame().isEditing()) {
			return;
		}
		Object target = e.getElement();
		// A link's value is resolved through the web view's factory and selected in the viewer.
		// Conversion failures are only printed.
		if (target instanceof WebViewLink) {
			try {
				Object obj = ((WebViewLink) target).getValue(getWebView().getFactory());
				VSOViewerHelper.setSelectedObject(getViewerPane(), obj);
			} catch (ConvertorException e1) {
				e1.printStackTrace();
			}
		} else if (target instanceof WebViewItem) {
			// selecting an item does nothing
		} else if (target instanceof LogEvent) {
			try{
				IModelObject mo = (IModelObject)getDataObject();
				String uriString =((LogEvent) target).getOriginatorUri();

				if(uriString != null && uriString.length() > 0) {
					URI uri = new URI(uriString);
					Object pol = ((VSOFactoryClient) mo.getFactory()).getWorkflowTokenForId(uri.getId());
					if(pol != null) {
						VSOViewerHelper.setSelectedObject(getViewerPane(), pol);
					}
				}

			}catch (Exception e1){
				getViewerPane().errorHandler(e1);
			}

		}
	}

	public void listPanelSelectionChanged(ListPanelEvent e) {
	}

	/*
	 * Open the selected WebViewItem into the Item Inspector.
	 */
	protected void openWebItemFile(WebViewItem item) {
		Window w = UIUtils.getParentWindow(tabInspector);
		WebViewItemInspector inspector = new WebViewItemInspector();
		inspector.setWebViewItem(item);
		JDialog dialog = null;
		if (w instanceof Frame) {
			dialog = new JDialog((Frame)w, true);
		} else if (w instanceof Dialog) {
			dialog = new JDialog((Dialog)w, true);
		}
		dialog.getContentPane().setLayout(new BorderLayout());
		dialog.getContentPane().add(inspector);
		dialog.setSize(640, 480);
		UIUtils.centerWindow(dialog);
		dialog.setVisible(true);
	}

	/**
	 * No viewer context is kept, so null is returned and setSelectedContext ignores what it
	 * receives.
	 */
	public ViewerControllerContext getSelectionContext() {
		return null;
	}

	public void setSelectedContext(ViewerControllerContext context) {
	}

	/**
	 * Import needs edit rights, an unlocked web view and an editing focus frame. Delete needs only
	 * the first two. Synchronize needs edit rights only. Lock and unlock each need LockableHelper
	 * to allow the target state plus execute rights. For example, a locked web view fails
	 * isEditionAllowed, so import, delete and synchronize are all disabled.
	 */
	public void validateActions() {
		boolean isEditionAllowed = isEditionAllowed();
		boolean isNotLocked = !isWebViewLocked();

		action_importFromDirectory.setEnabled(isEditionAllowed && isNotLocked && Application.getDefaultApplication().getFocusFrame().isEditing());
		action_importWebApplication.setEnabled(isEditionAllowed && isNotLocked && Application.getDefaultApplication().getFocusFrame().isEditing());
		action_deleteThis.setEnabled(isEditionAllowed && isNotLocked);
		action_lock.setEnabled(LockableHelper.isLockStateAllowed(getWebView(), true) &&
				AccessRightsHelper.canExecute(getWebView()));
		action_unlock.setEnabled(LockableHelper.isLockStateAllowed(getWebView(), false) &&
				AccessRightsHelper.canExecute(getWebView()));
		this.action_synchronize.setEnabled(isEditionAllowed);
	}


	@Override
	public JToolBar getToolBar() {
		if (toolBar == null) {
			toolBar = UIUtils.createToolBar();
			toolBar.add(createToolBarButton(action_exportToDirectory));
			toolBar.add(createToolBarButton(action_lock));
			toolBar.add(createToolBarButton(action_unlock));
			if (getEditAction() != null){
				toolBar.add(createToolBarButton(getEditAction()));
			}
		}
		return toolBar;
	}

	/**
	 * Built once and cached. The entries and separators match those of getSelectionMenuItems, with
	 * the two template exports grouped under a submenu.
	 */
	public JPopupMenu getPopupMenu() {

		if (popupMenu == null) {
			popupMenu = UIUtils.getContextualMenu();

			popupMenu.add(UIUtils.getMenuItem(action_lock, null));
			popupMenu.add(UIUtils.getMenuItem(action_unlock, null));
			popupMenu.add(UIUtils.getMenuSeparator());

			popupMenu.add(UIUtils.getMenuItem(action_exportToDirectory, null));
			popupMenu.add(UIUtils.getMenuSeparator());

			popupMenu.add(UIUtils.getMenuItem(action_showVersionHistory, null));
			popupMenu.add(UIUtils.getMenuSeparator());

			JMenu menuTmeplate = UIUtils.getMenu(getResourceString("TEMPLATE_MENU"), null); //$NON-NLS-1$
			menuTmeplate.add(UIUtils.getMenuItem(action_exportAttributes,null));
			menuTmeplate.add(UIUtils.getMenuItem(action_exportAsTemplate,null));
			popupMenu.add(menuTmeplate);
			popupMenu.add(UIUtils.getMenuSeparator());


			popupMenu.add(UIUtils.getMenuItem(action_deleteThis, null));
			popupMenu.add(UIUtils.getMenuSeparator());
			popupMenu.add(UIUtils.getMenuItem(action_synchronize, null));
			popupMenu.add(UIUtils.getMenuSeparator());
			popupMenu.add(UIUtils.getMenuItem(getEditAction(), null));
		}
		return popupMenu;

	}

	/**
	 * The chooser starts at the last stored location. Only when the import reports success does it
	 * store the directory returned by FileHelper.getDirectory for the chosen folder and reload the
	 * current tab.
	 */
	private void importFromDirectory() {
		String oldPath = Application.getDefaultApplication()
			.getPreference("WEB_VIEW_LAST_LOCATION");
		JFileChooser chooser = new JFileChooser(oldPath);
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		int ret = chooser.showDialog(tabInspector,
				getResourceString("IMPORT_ACTION")); //$NON-NLS-1$
		if (JFileChooser.APPROVE_OPTION == ret) {
			File dir = chooser.getSelectedFile();
			boolean saved = importFromDirectory(dir);
			if (saved) {
				// remember last location
				String path = FileHelper.getDirectory(dir.getAbsolutePath());
				Application.getDefaultApplication()
					.setPreference("WEB_VIEW_LAST_LOCATION", path);
				reloadTab();
			}
		}
	}

	/**
	 * The filter lists directories so the user can navigate, plus files whose names end in ".war"
	 * (case-sensitive). After a successful import the file's own full path is stored as the last
	 * location.
	 */
	private void importWebApplication() {
		String oldPath = Application.getDefaultApplication()
			.getPreference("WEB_VIEW_LAST_LOCATION");
		JFileChooser chooser = new JFileChooser(oldPath);
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setFileFilter(new FileFilter() {
			public boolean accept(File f) {
				if (f.isDirectory()) {
					return true;
				}
				return f.getName().endsWith(".war");
			}

			public String getDescription() {
				return "Web Application (*.war)";
			}
		});
		int ret = chooser.showDialog(tabInspector,
				getResourceString("IMPORT_ACTION")); //$NON-NLS-1$
		if (JFileChooser.APPROVE_OPTION == ret) {
			File war = chooser.getSelectedFile();
			boolean saved = importWebApplicationFile(war);
			if (saved) {
				// remember last location
				String path = war.getAbsolutePath();
				Application.getDefaultApplication()
					.setPreference("WEB_VIEW_LAST_LOCATION", path);
				reloadTab();
			}
		}
	}

	/**
	 * Builds one item from the archive inside a progress dialog and replaces all of the web view's
	 * items with a one-element vector holding it. A null result returns false. An IOException is
	 * reported as an import error showing the path and message. Any other error goes to the
	 * viewer's handler.
	 */
	private boolean importWebApplicationFile(final File file) {
		final Window w = UIUtils.getParentWindow(tabInspector);
		Processable process = new Processable() {
			public Object execute() throws Exception {
				WebViewItem item = WebViewWorkingDirectory.createWebViewItem(file);
				return item;
			}
		};
		try {
			String pName = getWebView().getName();
			String pTitle = getResourceString("IMPORTING_TITLE");
			WebViewItem item = (WebViewItem) ProcessDialog.executeProcess(w, process, pTitle, pName);
			if (item == null) return false;
			Vector<WebViewItem> items = new Vector<WebViewItem>();
			items.add(item);
			getWebView().setWebViewItems(items);
			return true;
		} catch (IOException e) {
			String mess = getResourceString("IMPORT_TO_WORKING_DIRECTORY_ERROR_MESSAGE");
			mess = MessageFormat.format(mess, new Object[] {file.getAbsolutePath(), e.getMessage()});
			DialogHelper.importFileError(w, mess);
			return false;
		} catch (Exception e) {
			getViewerPane().errorHandler(e);
			return false;
		}
	}

	/**
	 * Returns true only when at least one file was imported, so the caller updates the stored
	 * location and reloads only then. An empty file list shows an info dialog and stops. Otherwise
	 * the user confirms with a message built from the path and the file count, for example the
	 * folder path and 12, and Cancel maps to -1.
	 */
	private boolean importFromDirectory(final File dir) {
		final Window w = UIUtils.getParentWindow(tabInspector);
		Vector<File> toImport = WebViewWorkingDirectory.getFileToImport(dir.getAbsolutePath());
		if (toImport.size() == 0) {
			String title = getResourceString("IMPORTING_TITLE");
			String header = getResourceString("IMPORTING_WEB_VIEW_HEADER");
			String message  = getResourceString("IMPORTING_WEB_VIEW_NO_FILES_MESSAGE");
			String[] actions = new String[] {getResourceString("CONTINUE")};
			int[]values = new int[] {-1} ;

			DunesDialog2.runInfoDialogDialog(w, title, header, message , actions, values);
			return false;
		}
		String template = getResourceString("IMPORTING_WEB_VIEW_MESSAGE");
		String title = getResourceString("IMPORTING_TITLE");
		String header = getResourceString("IMPORTING_WEB_VIEW_HEADER");
		String message = MessageFormat.format(template, new Object[]{dir.getAbsolutePath(), new Integer(toImport.size())});
		String[] actions = new String[]{
				getResourceString("CANCEL_ACTION"), //$NON-NLS-1$
				getResourceString("IMPORT_ACTION")}; //$NON-NLS-1$
		int[] values = new int[]{-1, 1};
		int ret = DunesDialog2.runQuestionDialog(w, title, header, message, actions, values);
		if (ret == -1) {
			return false;
		}
		// loadContent is called inside the process, before the worker is created, so the
		// working-directory import runs against the loaded content.
		Processable process = new Processable() {
			public Object execute() throws Exception {
				getWebView().loadContent();
				WebViewWorkingDirectory worker =
					new WebViewWorkingDirectory(getWebView(), dir.getAbsolutePath());
				return new Integer(worker.importWorkingDirectory());
			}
		};
		try {
			String pName = getWebView().getName();
			String pTitle = getResourceString("IMPORTING_TITLE");
			int importCount = ((Integer) ProcessDialog.executeProcess(w, process, pTitle, pName)).intValue();
			if (importCount <= 0) return false;
			return true;
		} catch (IOException e) {
			String mess = getResourceString("IMPORT_TO_WORKING_DIRECTORY_ERROR_MESSAGE");
			mess = MessageFormat.format(mess, new Object[] {dir.getAbsolutePath(), e.getMessage()});
			DialogHelper.importFileError(w, mess);
			return false;
		} catch (Exception e) {
			getViewerPane().errorHandler(e);
			return false;
		}
	}

	/**
	 * choice defaults to 1 (plain export) when the folder is empty or cannot be listed. A
	 * non-empty folder asks the user to choose Cancel (-1), Export (1) or Overwrite (2). Export
	 * runs for any positive choice, and overwrite is true only for 2.
	 */
	private void exportToDirectory() {
		String oldPath = Application.getDefaultApplication()
			.getPreference("WEB_VIEW_LAST_LOCATION");
		JFileChooser chooser = new JFileChooser(oldPath);
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		int ret = chooser.showDialog(tabInspector,
				getResourceString("EXPORT_ACTION")); //$NON-NLS-1$
		if (JFileChooser.APPROVE_OPTION == ret) {
			int choice = 1;
			final File dir = chooser.getSelectedFile();
			String subs[] = dir.list();
			if (subs != null && subs.length > 0) {
				// Directory not empty
				// Ask what to do
				Window w = UIUtils.getParentWindow(tabInspector);
				String message = getResourceString("DIRECTORY_NOT_EMPTY_MESSAGE");
				String title = getResourceString("DIRECTORY_NOT_EMPTY_TITLE");
				String header = getResourceString("DIRECTORY_NOT_EMPTY_HEADER");
				String[] actions = new String[] {
				   getResourceString("CANCEL_ACTION"), //$NON-NLS-1$
				   getResourceString("EXPORT_ACTION"), //$NON-NLS-1$
				   getResourceString("EXPORT_OVERWRITE_ACTION") //$NON-NLS-1$
				   };
				message = MessageFormat.format(message, new Object[] {dir.getAbsolutePath()});
				int[] values = new int[] {
						-1,
						1,
						2
				};
				choice =
					DunesDialog2.runQuestionDialog(w, title, header, message, actions, values);
			}
			if (choice > 0) {
				final boolean overwrite = choice == 2;
				exportToDirectory(dir, overwrite);
			}
		}
	}

	/**
	 * FileNotFoundException is caught before IOException because it is a subclass. It gets a fixed
	 * localized reason, while other I/O errors show the exception message. Both are formatted with
	 * the folder path.
	 */
	private void exportToDirectory(final File dir, final boolean overwrite) {
		final Window w = UIUtils.getParentWindow(tabInspector);
		Processable process = new Processable() {
			public Object execute() throws Exception {
				WebViewWorkingDirectory worker =
					new WebViewWorkingDirectory(getWebView(), dir.getAbsolutePath());
				worker.createWorkingDirectory(overwrite);
				return null;
			}
		};
		try {
			String pName = getWebView().getName();
			String pTitle = getResourceString("EXPORTING");
			ProcessDialog.executeProcess(w, process, pTitle, pName);
		} catch (FileNotFoundException ex) {
			String message = getResourceString("EXPORT_TO_WORKING_DIRECTORY_ERROR_MESSAGE");
			String arg = getResourceString("EXPORT_TO_WORKING_DIRECTORY_ERROR_FILENOTFOUND_MESSAGE");
			message = MessageFormat.format(message, new Object[] {dir.getAbsolutePath(), arg});
			DialogHelper.exportFileError(w, message);
		} catch (IOException e) {
			String message = getResourceString("EXPORT_TO_WORKING_DIRECTORY_ERROR_MESSAGE");
			message = MessageFormat.format(message, new Object[] {dir.getAbsolutePath(), e.getMessage()});
			DialogHelper.exportFileError(w, message);
		} catch (Exception e) {
			getViewerPane().errorHandler(e);
		}
	}

	/**
	 * A missing web view counts as not locked, so validateActions still works with no data object.
	 */
	private boolean isWebViewLocked() {
		WebView webView = getWebView();
		if(webView == null){
			return false;
		}else{
			return webView.isLocked();
		}
	}

	/**
	 * The attributes view reads and edits the web view's own link list through these delegate
	 * methods, so changes made in the links tab apply to the web view directly.
	 */
	public IVSOFactoryClient getFactory(AttributesView view) {
		return (IVSOFactoryClient)getWebView().getFactory();
	}

	public List<? extends Attribute> getAttributes(AttributesView view) {
		return getWebView().getWebViewLinks();
	}

	public void didAddAttribute(AttributesView view, Attribute attrib) {
		// unused
	}

	public void didRemoveAttribute(AttributesView view, Attribute[] attrib) {
		// unused
	}

	public void didModifyAttribute(AttributesView view, Attribute attrib,
			Attribute oldValue, Map<String, String> compositeTypeChanges) {
		// unused
	}

	// Aspect Version History
	public void showVersionHistory() {


			VersionHistoryListPanel versionHistoryListPanel = new VersionHistoryListPanel();
			if (getWebView().getVersionHistory() == null) {
				getWebView().setVersionHistory(new VersionHistory(""));
			}
			versionHistoryListPanel.setElements(getWebView().getVersionHistory().getVersionHistoryItems());

			versionHistoryListPanel.showMeInDialog((JFrame) UIUtils.getParentFrame(getInspector()));


	}

	@Override
	public JComponent[] getSelectionMenuItems() {
		if(menuItems == null) {
			menuItems = MenuHelper.createMenuItems(new Object[]{
					action_lock,
					action_unlock,
					"sep",
					action_exportToDirectory,
					"sep",
					action_showVersionHistory,
					"sep",
					action_exportAsTemplate,
					action_exportAttributes,
					"sep",
					action_deleteThis,
					"sep",
					action_synchronize,
					"sep",
					getEditAction()
			});
		}

		return menuItems;
	}

	/**
	 * A selection refresh is scheduled only when LockableHelper reports a change. Failures go to
	 * the error handler.
	 */
	protected void setLocked(boolean locked){
		try{
			if (LockableHelper.setElementLocked(getWebView(), locked)){
				getViewerPane().scheduleSelectionRefresh();
			}
		} catch (Exception e) {
			getViewerPane().errorHandler(e);
		}
	}

	/**
	 * Names must be unique among the links, ignoring case, with the original link excluded by
	 * identity. With links "Host" and "port", renaming "port" to "HOST" is rejected, while
	 * renaming "Host" to "host" is accepted. A null link list accepts any name.
	 */
	@Override
	public boolean isAttributeNameValid(IParameter original, String newName) {
		if (getWebView().getWebViewLinks() != null) {
			for (IParameter param: getWebView().getWebViewLinks()) {
				if (param != original && param.getName().equalsIgnoreCase(newName)) {
					return false;
				}
			}
		}
		return true;
	}

	@Override
	public boolean navigateConfigurationElement(AttributesView view, ConfigurationElement element, String key) {
		if (Application.getDefaultApplication().getFocusFrame().isEditing()) {
			return false;
		}
		if (element != null) {
			ViewerSelection selection = new ViewerSelection(null, "configuration", element, //$NON-NLS-1$
					new ViewerControllerContext("key", key)); //$NON-NLS-1$
			getViewerPane().setSelection(selection);
			return true;
		}
		return false;
	}

	/**
	 * Resource locking is not used: lock and unlock do nothing and isResourceLocked always returns
	 * false.
	 */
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

	/**
	 * Builds the full text that would result from the insertion and accepts it only if the whole
	 * result consists of letters, digits, underscores and hyphens. Otherwise the insertion is
	 * dropped without notice. For example, typing "/" after "my-app" is rejected, while pasting
	 * "shop_2" is accepted. Null text is passed to the superclass unchanged.
	 */
	private class UrlPathDocument extends PlainDocument {

		public void insertString(int offs,
				 String  text,
				 AttributeSet a)
		throws BadLocationException {
			if (text != null){
				StringBuffer toCheck = new StringBuffer(getText(0,getLength()));
				toCheck.insert(offs, text);
				if (Pattern.matches("[a-zA-Z0-9_-]*", toCheck)){
					super.insertString(offs, text, a);
				}
			} else {
				super.insertString(offs, text, a);
			}
		}
	}

	@Override
	protected void doValidateEdition(List<ProblemMessage> messages) {
		if (StringUtils.isBlank(tfName.getText())) {
			messages.add(new ProblemMessage(getResourceString("WEBVIEW_NAME_IS_EMPTY")));
		}
	}
}
