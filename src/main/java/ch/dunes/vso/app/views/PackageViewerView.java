/*
 * Supplies the rows, columns, menus and toolbar for a table view of the packages held by one
 * server object. createViewerView builds the adapter, wraps it in a ViewerViewTable, then stores
 * that table back into the adapter so that the sort menu can refresh it. Rows are a copy of the
 * server's packages, sorted only after a comparator is chosen from the sort menu, and each row
 * shows a fixed icon plus its displayable name. The import, remote-fetch and create actions are
 * shared by the empty-area popup, the viewer menu and the toolbar; each of these containers is
 * built once and cached, and validateActions sets the actions' enabled state from the server
 * object's access rights.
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
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.client.VSOFactoryClient;
import ch.dunes.util.DynamicComparator;
import ch.dunes.util.Localizator;
import ch.dunes.util.ObjectCompare;
import ch.dunes.vso.app.controller.Action_ImportPackage;
import ch.dunes.vso.app.controller.Action_NewPackage;
import ch.dunes.vso.app.controller.Action_importOldPackages;
import ch.dunes.vso.app.controller.Controller_DunesPackage;
import ch.dunes.vso.app.controller.Controller_Root_Packages;
import ch.dunes.vso.app.finder.FinderListPanel;
import ch.dunes.vso.app.synch.SynchronizerHelper;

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

public class PackageViewerView implements ViewerViewTableAdapter {
	/**
	 * Shared by all instances; every label and menu text in this view is read from this bundle by
	 * key.
	 */
	private static Localizator _localizator = new Localizator(PackageViewerView.class.getClassLoader(), "ch/dunes/vso/app/resources/VSO");
	private static Icon _viewIconBig = UIUtils.getIconImage(FinderListPanel.class, "/ch/dunes/gui/graphics/icons/packages_32x32.png");
	private static Icon _viewIconSmall = UIUtils.getIconImage(FinderListPanel.class, "/ch/dunes/gui/graphics/icons/Package24x.png");
	private static Icon _packageIcon = UIUtils.getIconImage(FinderListPanel.class, "/ch/dunes/gui/graphics/icons/Package16x.png");
	
    /**
     * Root of the view, set once in the constructor; rows, action targets and access-rights checks
     * all derive from it.
     */
    private ServerDunesObject serverObject;
    private ViewerPane viewerPane;
    private ViewerViewTableColumnInfo[] columns;
    private JPopupMenu popupMenu;
    /**
     * Filled in by createViewerView after construction; the sort listener calls invalidateAll on
     * it, so an adapter that is not built through createViewerView would fail there.
     */
    private ViewerView packageView;
    private JToolBar toolBar;
    /**
     * Stays null until a sort entry is picked; while null, getRowValues keeps the order in which
     * getAllPackages returns packages.
     */
    private DynamicComparator currentComparator;
    /**
     * Shared across instances; it is built from the expression getName(), so packages are ordered
     * by their name.
     */
    private final static DynamicComparator nameComparator = new DynamicComparator("getName()");
    private JComponent[] menuItems;
    
    /**
     * Enabled only with edit rights (see validateActions); it passes the pane and the root server
     * to the import helper.
     */
    private Action action_importPackage = new AbstractAction(_localizator.getResourceString("IMPORT_PACKAGE"), UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/import-in-vco16x.png")){
		private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e ) {
			Action_ImportPackage.importPackage(PackageViewerView.this.viewerPane, serverObject);
		}
	};
	
    private Action action_importOldPackage = new AbstractAction(_localizator.getResourceString("IMPORT_OLD_PACKAGE"), UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/import-in-vco16x.png")){
		private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e ) {
			Action_importOldPackages.importPackage(PackageViewerView.this.viewerPane, serverObject);
		}
	};
	
    private Action action_createPackage = new AbstractAction(_localizator.getResourceString("ADD_PACKAGE"), UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/icons/Package16x.png")) {
		private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
        	Action_NewPackage.addPackage(viewerPane, serverObject);
        }
    };
    
    /**
     * Casts the server's factory to IVSOFactoryClient, so a factory of another type makes the
     * click throw ClassCastException.
     */
    private Action action_getRemotePackage = new AbstractAction(_localizator.getResourceString("GET_REMOTE_PACKAGE"), UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/synchronize.png")){
		private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e ) {
			SynchronizerHelper.getRemotePackage(viewerPane, (IVSOFactoryClient)serverObject.getFactory());
		}
	};
    
    private Action action_svn_checkout = new AbstractAction(_localizator.getResourceString("SVN_CHECKOUT"), UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/svnCheckout_16x16.png")){
		private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e ) {
		}
	};
	
	/**
	 * Order matters: the adapter must exist before the table that wraps it, and the back-reference
	 * is set before any menu can trigger a sort.
	 */
	public static ViewerView createViewerView(ViewerPane viewerPane, Object root){
		PackageViewerView adapter = new PackageViewerView(viewerPane, root);
		ViewerViewTable view = new  ViewerViewTable("package", _localizator, adapter, root);
		adapter.packageView = view;
		view.setIcon(_viewIconBig);
		view.setSmallIcon(_viewIconSmall);
		// Package nodes and the server root each get their own controller, both built on the
		// pane's action map.
		view.registerController(ch.dunes.model.pkg.Package.class, new Controller_DunesPackage(_localizator, viewerPane.getActionMap()));
		view.registerController(ServerDunesObject.class, new Controller_Root_Packages(_localizator, viewerPane.getActionMap()));
		
		view.setViewerComparisonAdaptor(new ViewerComparisonAdaptor() {
			// Returns 1 when two model objects have equal ids, -1 when their ids differ, and 0
			// when either object is not an IModelObject.
			public int isSameObject(Object a, Object b) {
				if (a instanceof IModelObject && b instanceof IModelObject) {
					IModelObject frA = (IModelObject) a;
					IModelObject frB = (IModelObject) b;

					return ObjectCompare.equals(frA.getId(), frB.getId()) ? 1 : -1;
				}
				return 0;
			}

		});
		return view;
		
	}
	
	/**
	 * Any root that is not a ServerDunesObject, null included since instanceof is false for null,
	 * is rejected with IllegalArgumentException.
	 */
	private PackageViewerView(ViewerPane viewerPane, Object rootObject){
		this.viewerPane = viewerPane;
		if (rootObject instanceof ServerDunesObject){
			this.serverObject = (ServerDunesObject) rootObject;
		} else throw new IllegalArgumentException("root object must be of class : " + ServerDunesObject.class);
	}
    
    public JPopupMenu getContextualMenu(Object source) {
    	// A null source means the click hit no row, so the view-level menu is shown; for a row the
    	// pane builds the menu for that object.
    	if (source == null) return getEmptyContextualMenu();
		return this.viewerPane.getContextualMenuForObject(source);
	}

    public ViewerViewTableColumnInfo[] getColumnInfo() {
        // Built on first call and reused; column 0 has no title and the width values 30 and 30 to
        // hold the icon, and column 1 carries the localized name header.
        if (columns == null) {
            columns = new ViewerViewTableColumnInfo[] {
                    new ViewerViewTableColumnInfo("",
                            Integer.valueOf(30),Integer.valueOf(30)),
                    new ViewerViewTableColumnInfo(_localizator.getResourceString("NAME_FIELD"))
                    
            };
        }
        return columns;
    }
    
    public java.util.List getRowValues() {

        // Copying into a new Vector lets the sort reorder this list without touching the
        // collection returned by the server object.
        List sortedTasks = new Vector(serverObject.getAllPackages());
        
        if (currentComparator != null){
        	Collections.sort(sortedTasks, currentComparator);
        }
        
        return sortedTasks;
    }
    
    public Object getColumnValue(Object rowObject, int column) {

        // Column 0 holds the same package icon for every row; any index beyond 1 yields null.
        switch (column) {
        case 0:
            return _packageIcon;
        case 1:
            return ModelObjectInfo.getSharedInfo().getDisplayableName(rowObject);
        default:
            return null;

        }
    }
    
	/**
	 * Returns an 18x18 rollover button with a down arrow; clicking it opens the same cached
	 * empty-area menu that a right-click on blank space gets.
	 */
	public JComponent getAccessroyComponent() {
		JPanel panel = new JPanel(new GridLayout());
		panel.setOpaque(false);
		panel.setBorder(new EmptyBorder(1, 1, 1, 1));
		RolloverButton mb = new RolloverButton(null, new ArrowDownIcon(8));
		mb.setForeground(VCOColors.VIEWERVIEW.POPUPBUTTON.PICTO);
		mb.setBackground(VCOColors.VIEWERVIEW.POPUPBUTTON.BACKGROUND);
		mb.setOpaque(false);
		mb.setHorizontalTextPosition(SwingConstants.LEFT);
		mb.setPreferredSize(new Dimension(18, 18));
		mb.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JComponent cmp = (JComponent) e.getSource();
				// Opens the menu one pixel left of the button with its top at height - 1; for an
				// 18-pixel button that is y = 17, overlapping the button's bottom edge by one
				// pixel.
				getEmptyContextualMenu().show(cmp, -1, 0 + cmp.getHeight() - 1);
			}
		});
		panel.add(mb);
		return panel;
	}

	public JPopupMenu getEmptyContextualMenu() {
    	// Built on the first call and reused afterwards, so the checked state of the sort entry
    	// carries over between openings.
    	if(popupMenu ==null){
    		popupMenu = UIUtils.getContextualMenu();
    		JMenu sortMenu = UIUtils.getMenu(_localizator.getResourceString("SORT_BY"), null);
    		populateSortMenu(sortMenu);
    		popupMenu.add(sortMenu);
    		popupMenu.add(UIUtils.getMenuSeparator());
    		popupMenu.add(UIUtils.getMenuItem(action_importPackage, null));
    		popupMenu.add(UIUtils.getMenuItem(action_getRemotePackage, null));
    		popupMenu.add(UIUtils.getMenuSeparator());
    		popupMenu.add(UIUtils.getMenuItem(action_createPackage, null));
    		
    	}
    	return popupMenu;
    }
    
    private void populateSortMenu(JMenu sortMenu){
    	// The ButtonGroup keeps sort entries mutually exclusive; with only the name entry present,
    	// once it is checked it stays checked.
    	ButtonGroup sortGroup = new ButtonGroup();
    	JCheckBoxMenuItem sortByNameMenuItem = UIUtils.getCheckMenuItem(_localizator.getResourceString("SORT_BY_NAME"), UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/sortByName_16x16.png"));
    	sortByNameMenuItem.addActionListener(new ActionListener(){
    		public void actionPerformed(ActionEvent e) {
    			// Sets the comparator before invalidating, so the new order is in place the next
    			// time getRowValues is called.
    			currentComparator = nameComparator;
    			packageView.invalidateAll();
    		}
    	});
    	sortMenu.add(sortByNameMenuItem);
    	sortGroup.add(sortByNameMenuItem);
    }
    
	public JComponent[] getViewerMenuItems() {
    	if(menuItems == null) {
    		// Built once; the "sep" marker sits between the create action and the two import-style
    		// actions.
    		menuItems = MenuHelper.createMenuItems(new Object[]{action_createPackage, "sep", action_importPackage, action_getRemotePackage});
    	}
    	return menuItems;
    }

	public JToolBar getViewerToolBar() {
		if(toolBar == null){
			toolBar = UIUtils.createToolBar();
    		toolBar.add(ViewerView.createToolBarButton(action_importPackage));
    		toolBar.add(ViewerView.createToolBarButton(action_getRemotePackage));
    		toolBar.add(ViewerView.createToolBarButton(action_createPackage));
		}
		return toolBar;
	}

	public void validateActions() {
		// Importing needs edit rights, remote fetch needs admin rights, and creating needs the
		// stricter isEditionAllowed check.
		action_importPackage.setEnabled(AccessRightsHelper.canEdit(serverObject));
		action_importOldPackage.setEnabled(AccessRightsHelper.canAdmin(serverObject));
		action_createPackage.setEnabled(isEditionAllowed());
		action_getRemotePackage.setEnabled(AccessRightsHelper.canAdmin(serverObject));
	}

	private boolean isEditionAllowed(){
		// Edit rights are checked first; the factory is consulted only when they pass.
		boolean ok = AccessRightsHelper.canEdit(serverObject);
		if (ok){
			// The cast happens outside the try, so a factory that is not a VSOFactoryClient throws
			// instead of returning false.
			VSOFactoryClient factory = (VSOFactoryClient)serverObject.getFactory();
			try{
				factory.checkIfMethodAllowed("updatePackageOnly");
			}catch(Exception ex){
				ok = false;
			}
		}
		return ok;
	}

}
