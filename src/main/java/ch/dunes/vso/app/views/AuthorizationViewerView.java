/*
 * Supplies the rows, columns, menus and toolbar for a table view that lists the authorization
 * elements of one server object. The static factory builds the adapter and wraps it in a
 * ViewerViewTable. It then stores that table back into the adapter so the sort menu can refresh
 * it, registers a controller for AuthorizationElement rows and installs an id-based sameness test.
 * Rows are re-read from the server object on every getRowValues call, and they are sorted only
 * after the user picks a sort entry. One create-element action is shared by the popup menu, the
 * viewer menu and the toolbar, and validateActions enables it only when the server object can be
 * administered.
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
import ch.dunes.model.authorization.AuthorizationElement;
import ch.dunes.util.DynamicComparator;
import ch.dunes.util.Localizator;
import ch.dunes.util.ObjectCompare;
import ch.dunes.vso.app.controller.Action_NewAuthorizationElement;
import ch.dunes.vso.app.controller.Controller_AuthorizationElement;
import ch.dunes.vso.app.finder.FinderListPanel;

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

public class AuthorizationViewerView 
implements ViewerViewTableAdapter {

	/**
	 * Loaded through PackageViewerView's class loader with the VSO resource path; every column and
	 * menu label in this view comes from it.
	 */
	private static Localizator _localizator = new Localizator(PackageViewerView.class.getClassLoader(),
            "ch/dunes/vso/app/resources/VSO");
	
	private static Icon _viewIconBig = UIUtils.getIconImage(FinderListPanel.class,
            "/ch/dunes/gui/graphics/icons/authorizations_32x32.png");

	private static Icon _viewIconSmall = UIUtils.getIconImage(FinderListPanel.class,
            "/ch/dunes/gui/graphics/icons/User-authorization24x.png");

	private static Icon _authorizationElementIcon = UIUtils.getIconImage(FinderListPanel.class,
            "/ch/dunes/gui/graphics/icons/User-authorization16x.png");

	/**
	 * Set once in the constructor and never null afterwards, because the constructor throws for
	 * any other root.
	 */
	private ServerDunesObject serverObject;

	private ViewerPane viewerPane;

	private ViewerViewTableColumnInfo[] columns;

	private JPopupMenu popupMenu;
	
	/**
	 * Back-reference to the table built in createViewerView, used by the sort listener to trigger
	 * a refresh; it stays null if the adapter is used without that factory.
	 */
	private ViewerView autorizationView;
	
	private JToolBar toolBar;

	/**
	 * While null, rows keep the order the server object returns; choosing sort by name sets it to
	 * nameComparator, and nothing resets it.
	 */
	private DynamicComparator currentComparator;
	
	private static final DynamicComparator nameComparator = new DynamicComparator("getName()");
	
	

	public static ViewerView createViewerView(ViewerPane viewerPane, Object root)
	{
		// The adapter has to exist before the table because the table takes it as an argument, so
		// the table is written back into the adapter afterwards.
		AuthorizationViewerView adapter = new AuthorizationViewerView(viewerPane, root);
        ViewerViewTable view = new ViewerViewTable("authorization", _localizator, adapter, root);
        adapter.autorizationView = view;
        view.setIcon(_viewIconBig);
        view.setSmallIcon(_viewIconSmall);
        
        view.registerController(AuthorizationElement.class, new Controller_AuthorizationElement(_localizator, viewerPane.getActionMap()));
        
        // Returns 1 when both are model objects with equal ids, -1 when both are model objects
        // with different ids, and 0 when either one is not a model object. For example, two
        // distinct AuthorizationElement instances with the same id count as the same row.
        view.setViewerComparisonAdaptor(new ViewerComparisonAdaptor()
		{
			public int isSameObject(Object a, Object b)
			{
				if (a instanceof IModelObject
						&& b instanceof IModelObject)
				{
					IModelObject frA = (IModelObject) a;
					IModelObject frB = (IModelObject) b;
					return ObjectCompare.equals(frA.getId(), frB.getId()) ? 1 : -1;
				}
				return 0;
			}
		});
        return view;
	}
	
	private AuthorizationViewerView(ViewerPane viewerPane, Object rootObject)
	{
		this.viewerPane = viewerPane;
		// A null root also fails this instanceof test, so the factory throws
		// IllegalArgumentException for null as well as for the wrong type.
		if (rootObject instanceof ServerDunesObject)
		{
			this.serverObject = (ServerDunesObject)rootObject;
		}
		else
		{
			throw new IllegalArgumentException("root object must be of class : " + ServerDunesObject.class);
		}
	}
	
	public ViewerViewTableColumnInfo[] getColumnInfo()
	{
		// Built on the first call and cached. The first column has an empty title and holds the
		// icon from getColumnValue case 0, and the second column holds the localized name.
		if (this.columns == null)
		{
			this.columns = new ViewerViewTableColumnInfo[]{
					new ViewerViewTableColumnInfo("",  Integer.valueOf(30), Integer.valueOf(30)),
					new ViewerViewTableColumnInfo(_localizator.getResourceString("NAME_FIELD"))
			};
		}
		return this.columns;
	}
	
	public List getRowValues()
	{
		// Copies the elements into a new Vector so that sorting never reorders the server object's
		// own collection; newly added elements show up on the next call.
		Vector all = new Vector(serverObject.getAllAuthorizationElements());
		if (currentComparator != null)
		{
			Collections.sort(all, currentComparator);
		}
		return all;
	}
	
	public Object getColumnValue(Object rowObject, int column)
	{
		// The indexes match getColumnInfo: 0 gives the shared row icon and 1 gives the display
		// name. Any other index gives null.
		switch (column)
		{
			case 0 :
				return _authorizationElementIcon;
			case 1 :
				return ModelObjectInfo.getSharedInfo().getDisplayableName(rowObject);
			default :
				return null;
		}
	}

	/**
	 * Builds a new panel and button on every call; the button opens the same cached empty-space
	 * menu that right clicks use.
	 */
	public JComponent  getAccessroyComponent()
	{
		JPanel panel = new JPanel(new GridLayout());
		panel.setBorder(new EmptyBorder(1, 1, 1, 1));
		panel.setOpaque(false);
		
		RolloverButton mb = new RolloverButton(null, new ArrowDownIcon(8));
		mb.setForeground(VCOColors.VIEWERVIEW.POPUPBUTTON.PICTO);
		mb.setBackground(VCOColors.VIEWERVIEW.POPUPBUTTON.BACKGROUND);
		mb.setOpaque(false);
		mb.setHorizontalTextPosition(SwingConstants.LEFT);
		mb.setPreferredSize(new Dimension(18, 18));
		mb.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				JComponent cmp = (JComponent)e.getSource();
				// Places the menu at x -1 and at y equal to the button height minus 1. At the
				// preferred height of 18, the menu starts at y 17 and overlaps the button's bottom
				// edge by one pixel.
				getEmptyContextualMenu().show(cmp, -1, 0 + cmp.getHeight() - 1);
			}
		});
		
		panel.add(mb);
		return panel;
	}
	
	// contextual menu
	
	public JPopupMenu getContextualMenu(Object source)
	{
		// A null source stands for a click on empty space and gets the sort and create menu; any
		// object gets the pane's menu for that object.
		if (source == null)
		{
			return getEmptyContextualMenu();
		}
		else
		{
			return viewerPane.getContextualMenuForObject(source);
		}
	}
	
	public JPopupMenu getEmptyContextualMenu()
	{
		// Built once, so the accessory button and empty-space clicks share the same popup,
		// including its checked sort item.
		if (popupMenu == null)
		{
			popupMenu = UIUtils.getContextualMenu();
			// add the sort menu
			JMenu sortMenu = UIUtils.getMenu(_localizator.getResourceString("SORT_BY"), null);
			populateSortMenu(sortMenu);
			popupMenu.add(sortMenu);
			// add sperator
			popupMenu.add(UIUtils.getMenuSeparator());
			
			// add action

			popupMenu.add(UIUtils.getMenuItem(action_createAuthorizationElement, null));
		}
		return popupMenu;
	}
	
	// sort menu
	
	private void populateSortMenu(JMenu sortMenu)
	{
		// The group holds only the name item, so once that item is checked, clicking it again
		// keeps it checked.
		ButtonGroup sortGroup = new ButtonGroup();
		JCheckBoxMenuItem sortByNameMenuItem = UIUtils.getCheckMenuItem(_localizator.getResourceString("SORT_BY_NAME"), UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/sortByName_16x16.png"));
		sortByNameMenuItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e)
			{
				// Setting the comparator alone changes nothing on screen. invalidateAll makes the
				// table call getRowValues again, which is where the sort takes place.
				currentComparator  = nameComparator;
				autorizationView.invalidateAll();
			}
		});
		sortMenu.add(sortByNameMenuItem);
		sortGroup.add(sortByNameMenuItem);
	}
	
	
	private JComponent[] menuItems;
	
	public JComponent[] getViewerMenuItems()
	{
		// Cached so that every call returns the same components built from the shared create
		// action.
		if (this.menuItems == null)
		{
			this.menuItems = MenuHelper.createMenuItems(new Object[]{ this.action_createAuthorizationElement});
		}
		return menuItems;
	}

	public JToolBar getViewerToolBar()
	{
		if (this.toolBar == null)
		{
			// Created on the first call only; the single button uses the same action, so its
			// enabled state follows validateActions.
			this.toolBar = UIUtils.createToolBar();
			this.toolBar.add(ViewerView.createToolBarButton(action_createAuthorizationElement));
		}
		return toolBar;
	}


	/**
	 * This field initializer runs during construction and uses this only to look up the icon. The
	 * handler reads viewerPane and serverObject when it is clicked, and by then the constructor
	 * has set them.
	 */
	private Action action_createAuthorizationElement = new AbstractAction(
		_localizator.getResourceString("ADD_AUTHORIZATION_ELEMENT"), UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/icons/User-authorization16x.png"))
	{
		public void actionPerformed(ActionEvent e)
		{
			Action_NewAuthorizationElement.addAuthorizationElement(viewerPane, serverObject);
		}
	};

	public void validateActions()
	{
		// This is the only place that changes the action's enabled state; until it is called, the
		// action keeps the AbstractAction default of enabled.
		this.action_createAuthorizationElement.setEnabled(AccessRightsHelper.canAdmin(this.serverObject));
	}
	
}
