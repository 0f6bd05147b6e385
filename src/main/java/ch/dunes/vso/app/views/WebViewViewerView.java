/*
 * Supplies the table adapter behind the "webview" viewer. createViewerView builds a
 * ViewerViewTable around a new instance, registers controllers for web views and the server root,
 * and treats model objects as equal when their ids match. Rows are the server object's web views,
 * sorted by whichever comparator the sort menu last chose; choosing an entry sets
 * currentComparator and invalidates the whole view. The column info, popup menu, menu items and
 * toolbar are each built on first request and cached. The three create actions call
 * Action_NewWebView, and validateActions enables them only when editing is allowed.
 */
package ch.dunes.vso.app.views;

import ch.dunes.gui.ArrowDownIcon;
import ch.dunes.gui.RolloverButton;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.graphics.VCOColors;
import ch.dunes.gui.viewer.MenuHelper;
import ch.dunes.gui.viewer.ViewerComparisonAdaptor;
import ch.dunes.gui.viewer.ViewerPane;
import ch.dunes.gui.viewer.ViewerView;
import ch.dunes.gui.viewer.table.ViewerViewTable;
import ch.dunes.gui.viewer.table.ViewerViewTableAdapter;
import ch.dunes.gui.viewer.table.ViewerViewTableColumnInfo;
import ch.dunes.model.IModelObject;
import ch.dunes.model.ModelObjectInfo;
import ch.dunes.model.ServerDunesObject;
import ch.dunes.model.ar.AccessRightsHelper;
import ch.dunes.model.client.VSOFactoryClient;
import ch.dunes.model.dunes.VersionableHelper;
import ch.dunes.model.webview.WebView;
import ch.dunes.util.DynamicComparator;
import ch.dunes.util.Localizator;
import ch.dunes.util.ObjectCompare;
import ch.dunes.vso.app.controller.Action_NewWebView;
import ch.dunes.vso.app.controller.Controller_Root_WebView;
import ch.dunes.vso.app.controller.Controller_WebView;
import ch.dunes.vso.state.WebViewStateHelper;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class WebViewViewerView implements ViewerViewTableAdapter {

	private static Localizator _localizator = new Localizator(WebViewViewerView.class.getClassLoader(), "ch/dunes/vso/app/resources/VSO");
	private static Icon _viewIconBig = UIUtils.getIconImage(WebViewViewerView.class, "/ch/dunes/gui/graphics/icons/webviews_32x32.png");
	private static Icon _viewIconSmall = UIUtils.getIconImage(WebViewViewerView.class, "/ch/dunes/gui/graphics/icons/Web-view24x.png");

	/**
	 * The root whose web views are listed. It is set only in the constructor, which rejects any
	 * root that is not a ServerDunesObject.
	 */
	private ServerDunesObject serverObject;
	private ViewerPane viewerPane;

	/**
	 * Set by createViewerView right after construction. The sort listeners call invalidateAll on
	 * it, so an instance must come from that factory before any sort entry fires.
	 */
	private ViewerView webViewView;
	private ViewerViewTableColumnInfo[] columns;
	private JPopupMenu popupMenu;
	private JComponent[] menuItems;
	private JToolBar toolBar;
	/**
	 * Applied in getRowValues. It stays null until a sort entry is chosen, and then rows keep the
	 * order getAllWebViews returns.
	 */
	private DynamicComparator currentComparator;


	private static final DynamicComparator nameComparator = new DynamicComparator("getName()");
	private static final DynamicComparator stateComparator = new DynamicComparator("getState()");
	private static final DynamicComparator urlFolderComparator = new DynamicComparator("getUrlFolder()");


	/**
	 * Plain creation is called without a try block, unlike the file and resource variants below,
	 * which send any exception to viewerPane.errorHandler.
	 */
	private Action action_createWebView = new AbstractAction(_localizator.getResourceString("ADD_WEB_VIEW"),
		UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/icons/Web-view16x.png")) {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			Action_NewWebView.createWebView(viewerPane, serverObject);
		}
	};

	private Action action_createWebViewFromFile = new AbstractAction(_localizator.getResourceString("ADD_WEB_VIEW_FROM_TEMPLATE"),
		UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/import-in-vco16x.png")) {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			try {
				Action_NewWebView.createWebViewFromFile(viewerPane, serverObject);
			}
			catch (Exception e1) {
				viewerPane.errorHandler(e1);
			}
		}
	};

	private Action action_createWebViewFromResource = new AbstractAction(_localizator.getResourceString("ADD_WEB_VIEW_FROM_RESOURCE"),
		UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/icons/Web-view16x.png")) {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			try {
				Action_NewWebView.createWebViewFromResource(viewerPane, serverObject);
			}
			catch (Exception e1) {
				viewerPane.errorHandler(e1);
			}
		}
	};

	/**
	 * The adaptor is built first because the table needs it. The adaptor then receives the table
	 * through webViewView, so the two reference each other.
	 */
	public static ViewerView createViewerView(ViewerPane viewerPane, Object root) {
		WebViewViewerView adaptor = new WebViewViewerView(viewerPane, root);
		ViewerViewTable view = new ViewerViewTable("webview", _localizator, adaptor, root);
		view.setIcon(_viewIconBig);
		view.setSmallIcon(_viewIconSmall);
		adaptor.webViewView = view;
		view.registerController(WebView.class, new Controller_WebView(_localizator, viewerPane.getActionMap()));
		view.registerController(ServerDunesObject.class, new Controller_Root_WebView(_localizator, viewerPane.getActionMap()));
		view.setViewerComparisonAdaptor(new ViewerComparisonAdaptor() {
			public int isSameObject(Object a, Object b) {
				// model objects are the same when their ids match
				if (a instanceof IModelObject && b instanceof IModelObject) {
					IModelObject frA = (IModelObject) a;
					IModelObject frB = (IModelObject) b;
					return (ObjectCompare.equals(frA.getId(), frB.getId())) ? 1 : -1;
				}
				// Returns 0 when either side is not an IModelObject. This is distinct from -1,
				// which is returned only for two model objects whose ids differ.
				return 0;
			}
		});
		return view;
	}

	private WebViewViewerView(ViewerPane viewerPane, Object rootObject) {
		this.viewerPane = viewerPane;
		if (rootObject instanceof ServerDunesObject) {
			this.serverObject = (ServerDunesObject) rootObject;
		}
		else {
			throw new IllegalArgumentException("root object must be of class : " + ServerDunesObject.class);
		}
	}

	/**
	 * A null source, such as a click on no row, gets the view's own cached menu. Any other object
	 * gets the pane's menu for that object.
	 */
	public JPopupMenu getContextualMenu(Object source) {
		if (source == null) {
			return getEmptyContextualMenu();
		}
		return viewerPane.getContextualMenuForObject(source);
	}

	public ViewerViewTableColumnInfo[] getColumnInfo() {
		if (columns == null) {
			// The first column has an empty header and a fixed width of 30. The index order here,
			// icon, name and URL folder, must match the switch in getColumnValue.
			columns = new ViewerViewTableColumnInfo[]{
				new ViewerViewTableColumnInfo("", 30, 30),
				new ViewerViewTableColumnInfo(_localizator.getResourceString("NAME_FIELD")),
				new ViewerViewTableColumnInfo(_localizator.getResourceString("URL_FOLDER_FIELD"))
			};
		}
		return columns;
	}

	public List getRowValues() {
		// The web views are copied into a new Vector, so sorting reorders only this copy and never
		// the server object's collection.
		Vector sortedViews = new Vector(serverObject.getAllWebViews());

		if (currentComparator != null) {
			Collections.sort(sortedViews, currentComparator);
		}

		return sortedViews;
	}

	/**
	 * Indices 0, 1 and 2 give the state icon, the display name and the URL folder. Any other index
	 * returns null. Every case casts the row to WebView.
	 */
	public Object getColumnValue(Object rowObject, int column) {
		switch (column) {
			case 0:
				return WebViewStateHelper.getIcon((WebView) rowObject, true);
			case 1:
				// A locally modified web view gets " *" appended to its display name, so "Portal"
				// is shown as "Portal *".
				if (VersionableHelper.isLocallyModified((WebView) rowObject)) {
					return ModelObjectInfo.getSharedInfo().getDisplayableName(rowObject) + " *";
				}
				return ModelObjectInfo.getSharedInfo().getDisplayableName(rowObject);
			case 2:
				return ((WebView) rowObject).getUrlFolder();
		}
		return null;
	}

	/**
	 * The down-arrow button opens the same cached menu used for clicks on an empty area. The menu
	 * is placed at x = -1 and y = height - 1, so for an 18-pixel button it appears at (-1, 17),
	 * just overlapping the button's bottom edge.
	 */
	public JComponent getAccessroyComponent() {
		JPanel panel = new JPanel(new GridLayout());
		panel.setBorder(new EmptyBorder(1, 1, 1, 1));
		panel.setOpaque(false);

		RolloverButton mb = new RolloverButton(null, new ArrowDownIcon(8));
		mb.setForeground(VCOColors.VIEWERVIEW.POPUPBUTTON.PICTO);
		mb.setBackground(VCOColors.VIEWERVIEW.POPUPBUTTON.BACKGROUND);
		mb.setOpaque(false);
		mb.setHorizontalTextPosition(SwingConstants.LEFT);
		mb.setPreferredSize(new Dimension(18, 18));
		mb.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JComponent cmp = (JComponent) e.getSource();
				getEmptyContextualMenu().show(cmp, -1, 0 + cmp.getHeight() - 1);
			}
		});
		panel.add(mb);
		return panel;
	}

	public JPopupMenu getEmptyContextualMenu() {
		// The menu is built only once. Later calls, including those from the accessory button,
		// return the same instance.
		if (popupMenu == null) {
			popupMenu = UIUtils.getContextualMenu();
			// sort menu
			JMenu sortMenu = UIUtils.getMenu(_localizator.getResourceString("SORT_BY"), null);
			populateSortMenu(sortMenu);
			popupMenu.add(sortMenu);

			popupMenu.add(UIUtils.getMenuSeparator());

			// edit menu
			popupMenu.add(UIUtils.getMenuItem(action_createWebView, null));
			JMenu newFrom = UIUtils.getMenu(_localizator.getResourceString("NEW_FROM"), null);
			newFrom.add(UIUtils.getMenuItem(action_createWebViewFromFile, null));
			newFrom.add(UIUtils.getMenuItem(action_createWebViewFromResource, null));
			popupMenu.add(newFrom);
		}
		return popupMenu;
	}

	private void populateSortMenu(JMenu sortMenu) {
		// The ButtonGroup makes the three check items mutually exclusive. Each item's listener
		// swaps currentComparator and invalidates the whole view.
		ButtonGroup sortGroup = new ButtonGroup();

		// This entry installs stateComparator.
		JCheckBoxMenuItem sortByDateButton = UIUtils.getCheckMenuItem(_localizator.getResourceString("SORT_BY_STATE"),
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/sortByState_16x16.png"));
		sortByDateButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				currentComparator = stateComparator;
				webViewView.invalidateAll();
			}
		});
		sortMenu.add(sortByDateButton);
		sortGroup.add(sortByDateButton);

		JCheckBoxMenuItem sortByNameMenuItem = UIUtils.getCheckMenuItem(_localizator.getResourceString("SORT_BY_NAME"),
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/sortByName_16x16.png"));
		sortByNameMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				currentComparator = nameComparator;
				webViewView.invalidateAll();
			}
		});
		sortMenu.add(sortByNameMenuItem);
		sortGroup.add(sortByNameMenuItem);

		JCheckBoxMenuItem sortByUrlFolderMenuItem = UIUtils.getCheckMenuItem(_localizator.getResourceString("SORT_BY_URL_FOLDER"),
			UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/sortByUrlFolder_16x16.png"));
		sortByUrlFolderMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				currentComparator = urlFolderComparator;
				webViewView.invalidateAll();
			}
		});
		sortMenu.add(sortByUrlFolderMenuItem);
		sortGroup.add(sortByUrlFolderMenuItem);
	}

	/**
	 * A new "NEW_FROM" submenu is built here instead of reusing the one in the popup, because a
	 * Swing component can have only one parent.
	 */
	public JComponent[] getViewerMenuItems() {
		if (menuItems == null) {
			JMenu newFrom = UIUtils.getMenu(_localizator.getResourceString("NEW_FROM"), null);
			newFrom.add(UIUtils.getMenuItem(action_createWebViewFromFile, null));
			newFrom.add(UIUtils.getMenuItem(action_createWebViewFromResource, null));
			menuItems = MenuHelper.createMenuItems(new Object[]{
				action_createWebView,
				newFrom
			});
		}
		return menuItems;
	}

	public JToolBar getViewerToolBar() {
		if (toolBar == null) {
			toolBar = UIUtils.createToolBar();
			// The toolbar offers only the from-file and plain create actions. Creating from a
			// resource is available only through the menus.
			toolBar.add(ViewerView.createToolBarButton(action_createWebViewFromFile));
			toolBar.add(ViewerView.createToolBarButton(action_createWebView));
		}
		return toolBar;
	}

	/**
	 * Each setEnabled call re-runs isEditionAllowed, so the rights check and the factory call
	 * happen three times per validation.
	 */
	public void validateActions() {
		action_createWebView.setEnabled(isEditionAllowed());
		action_createWebViewFromFile.setEnabled(isEditionAllowed());
		action_createWebViewFromResource.setEnabled(isEditionAllowed());
	}

	private boolean isEditionAllowed() {
		// Two conditions must both hold: canEdit on the server object, and then the factory's
		// check for "updateWebViewOnly" must not throw. An exception of any type from that check
		// disables editing. The factory is cast to VSOFactoryClient without a type test.
		boolean ok = AccessRightsHelper.canEdit(serverObject);
		if (ok) {
			VSOFactoryClient factory = (VSOFactoryClient) serverObject.getFactory();
			try {
				factory.checkIfMethodAllowed("updateWebViewOnly");
			}
			catch (Exception ex) {
				ok = false;
			}
		}
		return ok;
	}

}
