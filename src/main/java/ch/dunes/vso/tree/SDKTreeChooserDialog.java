/*
 * Shows a modal chooser over an inventory tree of finder results, limited to given type names, in
 * single-selection or multi-selection mode. In single mode each selection change goes through
 * didSelectElement, which stores the chosen object as result and enables accept only for an
 * allowed type. In multi mode the tree sits above a list panel. Valid objects are added by
 * double-click or the Add button and removed with Remove, and updateResult makes result the list's
 * element collection and enables OK only while the list is non-empty. showAndSelect blocks while
 * the dialog is open, then saves bounds and split location and returns result.
 */
package ch.dunes.vso.tree;

import ch.dunes.gui.DunesDialog2;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.application.Application;
import ch.dunes.gui.editor.ChooserUtil;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.gui.viewer.ViewerPane;
import ch.dunes.gui.viewer.ViewerSelection;
import ch.dunes.gui.viewer.ViewerSelectionListener;
import ch.dunes.gui.viewer.ViewerView;
import ch.dunes.gui.viewer.ViewerViewDisplayFilter;
import ch.dunes.gui.viewer.ViewerViewSelectionListener;
import ch.dunes.gui.viewer.tree.ViewerViewTree;
import ch.dunes.gui.viewer.tree.ViewerViewTreePath;
import ch.dunes.model.ServerDunesObject;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.sdk.FinderResult;
import ch.dunes.util.Localizator;
import ch.dunes.vso.app.views.InventoryViewerView;
import ch.dunes.vso.list.GenericListPanel;
import ch.dunes.vso.list.ListPanelEvent;
import ch.dunes.vso.list.ListPanelListener;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.UIManager;

public class SDKTreeChooserDialog extends JDialog {

	private ViewerPane viewerPane;
	private ViewerViewTree inventoryViewerView;
	private ActionMap actionMap;
	private Object rootObject;
	private ServerDunesObject serverRootObject;
	private JButton cancelButton;
	private IVSOFactoryClient factory;
	private JButton okButton;
	/**
	 * Allowed FinderResult types, compared ignoring case; null allows any FinderResult.
	 */
	private String restrictedTypes[];
	/**
	 * A single FinderResult in single mode, the list's element collection in multi mode, and null
	 * after cancel, close or before any valid choice.
	 */
	private Object result;
	private GenericListPanel objectsList;
	private JButton addButton;
	private JButton removeButton;
	/**
	 * When true, add may put an element equal to a listed one into the list again instead of
	 * showing an error.
	 */
	private boolean allowsDuplicate;
	/**
	 * Chooses between the tree alone and the tree above a collecting list; it also gates every
	 * listener that touches addButton or mainSplit, which exist only in multi mode.
	 */
	private boolean allowsMultiSelection;
	private JSplitPane mainSplit;
	private Action actionAccept;
	private Action actionCancel;

	private static final long serialVersionUID = 1L;

	/**
	 * restrictedTypes and the mode flags are set before initialize, which reads them to build the
	 * title and layout; serverObject's factory must be an IVSOFactoryClient or the cast throws.
	 */
	public SDKTreeChooserDialog(Dialog owner, ServerDunesObject serverObject,
			Object rootObject, String[] restricted,
			boolean allowsMultiSelection, boolean allowsDuplicate) {
		super(owner, true);
		actionMap = new ActionMap();
		restrictedTypes = null;
		result = null;
		// Accept only closes the dialog; result already holds the single choice or the list
		// collection.
		actionAccept = new AbstractAction(getLocalizator().getResourceString(
				"SELECT_TITLE")) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		};
		actionCancel = new AbstractAction(getLocalizator().getResourceString(
				"CANCEL_TITLE")) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				result = null;
				dispose();
			}
		};
		serverRootObject = serverObject;
		this.rootObject = rootObject;
		restrictedTypes = restricted;
		factory = (IVSOFactoryClient) serverObject.getFactory();
		this.allowsDuplicate = allowsDuplicate;
		this.allowsMultiSelection = allowsMultiSelection;
		initialize();
	}

	/**
	 * Same setup as the Dialog-owned constructor, for a Frame owner.
	 */
	public SDKTreeChooserDialog(Frame owner, ServerDunesObject serverObject,
			Object rootObject, String[] restricted,
			boolean allowsMultiSelection, boolean allowsDuplicate) {
		super(owner, true);
		actionMap = new ActionMap();
		restrictedTypes = null;
		result = null;
		actionAccept = new AbstractAction(getLocalizator().getResourceString(
				"SELECT_TITLE")) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		};
		actionCancel = new AbstractAction(getLocalizator().getResourceString(
				"CANCEL_TITLE")) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				result = null;
				dispose();
			}
		};
		serverRootObject = serverObject;
		this.rootObject = rootObject;
		restrictedTypes = restricted;
		factory = (IVSOFactoryClient) serverObject.getFactory();
		this.allowsDuplicate = allowsDuplicate;
		this.allowsMultiSelection = allowsMultiSelection;
		initialize();
	}

	protected void initialize() {
		// The title lists the allowed types, each followed by two spaces: with {"VM", "Host"} it
		// becomes the localized title followed by " ( VM  Host   )".
		StringBuffer title = new StringBuffer(getLocalizator().getResourceString("TITLE_SDK_CHOOSER"));
		if(restrictedTypes != null){
			title.append(" ( ");
			for(String type : restrictedTypes)
				title.append( type+ "  ");
			title.append(" )");
		
		}
		
		this.setTitle(title.toString());
		// The pane must exist before the multi-mode split embeds it; createObjectList also creates
		// addButton, which the tree listener enables in multi mode.
		initializeViewPane();
		getContentPane().setLayout(new BorderLayout());
		if (!allowsMultiSelection) {
			getContentPane().add(viewerPane, "Center");
		} else {
			// The tree sits above the list of collected objects.
			mainSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
			mainSplit.setTopComponent(viewerPane);
			mainSplit.setBottomComponent(createObjectList());
			mainSplit.setDividerSize(6);
			getContentPane().add(mainSplit, "Center");
		}
		getContentPane().add(createActionPanel(), "South");
	}

	private void initializeViewPane() {
		viewerPane = new ViewerPane(getActionMap(), true,null);
		viewerPane.setLocalizator(getLocalizator());
		viewerPane.setOpaque(true);
		viewerPane.setBackground(UIManager.getColor("title-background"));
		viewerPane.historyManager.action_navigateBack.putValue(Action.SMALL_ICON, UIUtils.getIconImage(this, "/ch/dunes/vso/app/resources/images/History-Backward-16x16.png"));
		viewerPane.historyManager.action_navigateForward.putValue(Action.SMALL_ICON, UIUtils.getIconImage(this, "/ch/dunes/vso/app/resources/images/History-Forward-16x16.png"));

		// The tree view is built on serverRootObject, while its adapter is switched to browsing
		// mode and given rootObject as the root it shows.
		inventoryViewerView = InventoryViewerView.createViewerView(viewerPane, getRootObject());
		((InventoryViewerView) inventoryViewerView.getViewerViewTreeAdapter()).setBrowsingMode(true);
		((InventoryViewerView) inventoryViewerView.getViewerViewTreeAdapter()).setRootObject(rootObject);
		viewerPane.registerView(inventoryViewerView);
		inventoryViewerView.addViewerViewSelectionListener(new ViewerViewSelectionListener() {

			// In multi mode a double-click on a valid node adds it straight to the list, going
			// through the duplicate check in add.
			public void viewerViewDidDoubleClickObject(ViewerView view, Object element) {
				if (allowsMultiSelection && isValid(element)) {
					add(element);
				}
			}

			// Add stays enabled only while the tree's selected node is of a valid type.
			public void viewerViewDidSelectObject(ViewerView view, Object oldElement, Object newElement) {
				if (allowsMultiSelection) {
					addButton.setEnabled(isValid(newElement));
				}
			}

		});

		addWindowListener(new WindowAdapter() {
			public void windowActivated(WindowEvent e) {
				// A value of 0 means no saved divider, so the pane keeps its own; in multi mode
				// the list split is reset to 70 percent tree on every activation.
				int div = Application.getDefaultApplication().getIntegerPreference("SDK_TREE_CHOOSER_SPLIT_LOCATION");
				if (div != 0) {
					viewerPane.setSplitViewLocation(div);
				}
				viewerPane.activated();
				if (allowsMultiSelection)
					mainSplit.setDividerLocation(0.7);

			}

			public void windowClosing(WindowEvent e) {
				// Closing the window is treated as a cancel and also disposes the tree view.
				result = null;
				disposeViewerView();
			}

		});
		viewerPane.addViewerSelectionListener(new ViewerSelectionListener() {

			public void selectionChanged(ViewerPane pane,
					ViewerSelection selection) {
				didSelectElement(selection.getObject());
			}

			public void inspectorSelectionChanged(ViewerPane pane, Object object) {
				didSelectElement(object);
			}

		});
	}

	/**
	 * Reads the list's elements each time instead of tracking adds and removes, so result always
	 * mirrors the list; an empty list disables OK.
	 */
	private void updateResult() {
		result = objectsList.getElements();
		if (((Collection) result).size() > 0)
			okButton.setEnabled(true);
		else
			okButton.setEnabled(false);
	}

	/**
	 * Multi mode ignores plain selection, because there result comes only from the list.
	 */
	private void didSelectElement(Object selectedObject) {
		if (allowsMultiSelection)
			return;

		Object obj = selectedObject;
		if (obj instanceof ViewerViewTreePath)
			obj = ((ViewerViewTreePath) obj).getLastObject();
		boolean isValid = isValid(obj);
		actionAccept.setEnabled(isValid);
		result = isValid ? obj : null;
	}

	/**
	 * Only a FinderResult can pass. With restrictedTypes null any FinderResult does; otherwise its
	 * getType must equal one entry ignoring case, so "vm" matches {"VM"}, and an empty array
	 * rejects everything.
	 */
	private boolean isValid(Object obj) {
		boolean valid = false;
		if (obj instanceof FinderResult)
			if (restrictedTypes != null) {
				for (String type : restrictedTypes) {
					if (((FinderResult) obj).getType().equalsIgnoreCase(type)) {
						valid = true;
						return valid;
					}
				}

			} else {
				valid = true;
			}
		return valid;
	}

	private JPanel createActionPanel() {
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));
		buttonPanel.setOpaque(true);
		buttonPanel.setBackground(VCONimbusStyle.PANEL_BACKGROUND);
		cancelButton = UIUtils.createButton(actionCancel);
		cancelButton.setDefaultCapable(false);
		buttonPanel.add(cancelButton);
		// Accept starts disabled until a valid selection or a non-empty list enables it.
		actionAccept.setEnabled(false);
		okButton = UIUtils.createButton(actionAccept);
		okButton.setDefaultCapable(false);
		buttonPanel.add(okButton);
		return buttonPanel;
	}

	private JComponent createObjectList() {
		// The list panel is created for the first allowed type only, so restrictedTypes must be
		// non-null and non-empty in multi mode.
		String type = restrictedTypes[0];
		objectsList = ChooserUtil.createListPanelForType(factory, type);
		objectsList.setPreferredSize(new Dimension(0, 400));
		objectsList.setAllowsMultiselection(true);
		objectsList.setFilterPanelVisible(false);
		objectsList.setOpaque(true);
		objectsList.setBackground(VCONimbusStyle.PANEL_BACKGROUND);
		objectsList.setAccesoryComponent(createTableButtons());
		// Any change of list selection re-evaluates whether Remove applies.
		objectsList.addListPanelListener(new ListPanelListener() {
			public void listPanelSelectionChanged(ListPanelEvent e) {
				validateTableActions();
			}

			public void listPanelDidSelect(ListPanelEvent e) {
				validateTableActions();
			}

		});
		return objectsList;
	}

	private void validateTableActions() {
		if (objectsList != null && objectsList.getSelectedElement() != null)
			removeButton.setEnabled(true);
		else
			removeButton.setEnabled(false);
	}

	private JComponent createTableButtons() {
		JPanel pnl = new JPanel(new FlowLayout(FlowLayout.LEADING, 10, 10));
		pnl.setOpaque(false);
		addButton = UIUtils.createButton(getLocalizator().getResourceString(
				"ADD"), "", null, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Adds the tree's current selection; the button is enabled only while that
				// selection is valid.
				add(inventoryViewerView.getSelectedObject());
			}
		});
		addButton.setEnabled(false);
		pnl.add(addButton);
		removeButton = UIUtils.createButton(getLocalizator().getResourceString(
				"REMOVE"), "", null, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Removes every selected row, then rebuilds result so that OK follows the new list
				// size.
				Collection<Object> elements = objectsList
						.getSelectedElements();
				for (Object obj : elements) {
					objectsList.removeElement(obj);
				}
				updateResult();
			}
		});
		removeButton.setEnabled(false);
		pnl.add(removeButton);
		return pnl;
	}

	/**
	 * Unless duplicates are allowed, an element equal to one already listed is rejected with an
	 * error dialog, and the list and result stay unchanged; otherwise it is appended and result is
	 * refreshed.
	 */
	private void add(Object element) {
		if (!allowsDuplicate) {
			for (Object elm : objectsList.getElements()) {
				if (elm != null && elm.equals(element)) {
					DunesDialog2.runErrorDialog(
							null,
							getLocalizator().getResourceString(
									"ALREADY_IN_ARRAY_TITLE"),
							getLocalizator().getResourceString(
									"ALREADY_IN_ARRAY_TITLE"),
							getLocalizator().getResourceString(
									"ALREADY_IN_ARRAY_DESC",
									new Object[] { element }),
							new String[] { getLocalizator().getResourceString(
									"BTN_OK") }, new int[] { -1 });
					return;
				}
			}
		}
		objectsList.addElement(element, allowsDuplicate);
		updateResult();
	}
	
	public Object showAndSelect() {
		// Uses the saved rectangle, or else a 640x480 box centred on the screen: on a 1280x1024
		// screen x = 640 - 320 = 320 and y = 512 - 240 = 272.
		Rectangle rec = Application.getDefaultApplication().getRectanglePreference("SDK_TREE_CHOOSER_FRAME");
		if (rec == null) {
			Dimension s = Toolkit.getDefaultToolkit().getScreenSize();
			Dimension d = new Dimension(640, 480);
			int x = ((int) (s.getWidth() / 2D) - (int) (d.getWidth() / 2D));
			int y = ((int) (s.getHeight() / 2D) - (int) (d.getHeight() / 2D));
			rec = new Rectangle(x, y, d.width, d.height);
		}
		setBounds(rec);
		// Blocks until accept, cancel or closing disposes the modal dialog; preferences are saved
		// only afterwards.
		setVisible(true);
		Application.getDefaultApplication().setRectanglePreferences("SDK_TREE_CHOOSER_FRAME", getBounds());
		Application.getDefaultApplication().setIntegerPreference("SDK_TREE_CHOOSER_SPLIT_LOCATION", viewerPane.getSplitViewLocation());
		return result;
	}

	/**
	 * Asks the tree adapter for rootObject's children ahead of showing; call after construction.
	 */
	public void preload(){
		inventoryViewerView.getViewerViewTreeAdapter().getChildren(rootObject);
	}
	
	private Localizator getLocalizator() {
		return Application.getDefaultApplication().getLocalizator();
	}

	public ActionMap getActionMap() {
		return actionMap;
	}

	protected Object getRootObject() {
		return serverRootObject;
	}

	/**
	 * Selects the constructor that matches the owner type; any other window, including null,
	 * yields null.
	 */
	public static SDKTreeChooserDialog createChooser(Window win,
			ServerDunesObject serverObject, Object rootObject, String types[],
			boolean allowsMultiSelection, boolean allowsDuplicate) {
		SDKTreeChooserDialog result = null;
		if (win instanceof Dialog) {
			result = new SDKTreeChooserDialog((Dialog) win, serverObject,
					rootObject, types, allowsMultiSelection, allowsDuplicate);
		} else if (win instanceof Frame) {
			result = new SDKTreeChooserDialog((Frame) win, serverObject,
					rootObject, types, allowsMultiSelection, allowsDuplicate);
		}
		return result;
	}

	public void addTreeDisplayFilter(ViewerViewDisplayFilter filter) {
		inventoryViewerView.addDisplayFilter(filter);
	}

	protected void disposeViewerView() {
		inventoryViewerView.dispose();
	}

	public void setSelectedElement(Object obj) {
		// Wraps obj in a selection tagged "inventory" for the pane; in multi mode this cannot
		// change result, because didSelectElement returns early.
		ViewerSelection sel = new ViewerSelection("inventory", obj);
		viewerPane.setSelection(sel);
	}
}
