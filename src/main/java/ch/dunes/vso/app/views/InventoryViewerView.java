/*
 * Supplies the content, titles, icons and leaf tests for the "inventory" tree, which it reads from
 * the server through the factory of a ServerDunesObject. Without a rootObject the top level lists
 * the modules that have an inventory; below them, the children of modules and FinderResults come
 * from the server's CHILDREN relation. Failed lookups appear as exception nodes whose child is
 * their cause. The nested InventoryViewerViewTree tells the server to drop cached plugin or object
 * data before it refreshes nodes. createViewerView wires the adapter, the controllers and the
 * comparison rules together.
 */
package ch.dunes.vso.app.views;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.state.StateIcon;
import ch.dunes.gui.viewer.ViewerComparisonAdaptor;
import ch.dunes.gui.viewer.ViewerPane;
import ch.dunes.gui.viewer.tree.ViewerViewTree;
import ch.dunes.gui.viewer.tree.ViewerViewTreeAdapter;
import ch.dunes.gui.viewer.tree.ViewerViewTreePath;
import ch.dunes.model.ModelObjectInfo;
import ch.dunes.model.ServerDunesObject;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.sdk.FinderResult;
import ch.dunes.model.sdk.ModuleInfo;
import ch.dunes.model.sdk.SDKFinderException;
import ch.dunes.model.sdk.SDKTypeDescription;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.type.NotFoundObject;
import ch.dunes.model.type.TypeConverter;
import ch.dunes.model.type.TypeResolver;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.Localizator;
import ch.dunes.util.ObjectCompare;
import ch.dunes.vso.app.controller.Controller_FinderResult;
import ch.dunes.vso.app.controller.Controller_ModuleInfo;
import ch.dunes.vso.app.finder.FinderListPanel;
import ch.dunes.vso.app.sdk.ModuleInfoHelper;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Vector;

import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

public class InventoryViewerView implements ViewerViewTreeAdapter {
	private static Localizator _localizator = new Localizator(PackageViewerView.class.getClassLoader(), "ch/dunes/vso/app/resources/VSO");
	private static Icon _viewIconBig = UIUtils.getIconImage(FinderListPanel.class, "/ch/dunes/gui/graphics/icons/inventory_32x32.png");
	private static Icon _viewIconSmall = UIUtils.getIconImage(FinderListPanel.class, "/ch/dunes/gui/graphics/icons/Inventory-plugin24x.png");
	private static Icon _errorIcon = UIUtils.getIconImage(FinderListPanel.class, "/ch/dunes/gui/graphics/icons/state_error.png");

	private ServerDunesObject serverObject;
	private ViewerPane viewerPane;
	/**
	 * Stays null unless setRootObject is called; when it is set, getChildren(null) shows only this
	 * object at the top level.
	 */
	private Object rootObject;
	/**
	 * When true, getContextualMenu returns no menu.
	 */
	private boolean browsingMode;

	/**
	 * The root must be a ServerDunesObject, or the adapter constructor throws
	 * IllegalArgumentException before any controller is registered.
	 */
	public static ViewerViewTree createViewerView(ViewerPane viewerPane, Object root) {
		ViewerViewTree view = new InventoryViewerViewTree("inventory", _localizator, new InventoryViewerView(viewerPane, root));
		view.setIcon(_viewIconBig);
		view.setSmallIcon(_viewIconSmall);

		ActionMap actionMap = null;
		if (viewerPane != null) {
			actionMap = viewerPane.getActionMap();
		}

		view.registerController(FinderResult.class, new Controller_FinderResult(_localizator, actionMap, (ServerDunesObject) root));
		view.registerController(ModuleInfo.class, new Controller_ModuleInfo(_localizator, actionMap, (ServerDunesObject) root));

		view.registerController(Exception.class, new Controller_Exception());
		view.registerController(NotFoundObject.class, new Controller_NotFound());

		// used for viewer selection
		view.setViewerComparisonAdaptor(new ViewerComparisonAdaptor() {
			@Override
			public int isSameObject(Object a, Object b) {
				if ((a instanceof FinderResult) && (b instanceof FinderResult)) {
					FinderResult frA = (FinderResult) a;
					FinderResult frB = (FinderResult) b;

					return ObjectCompare.equals(frA.getDunesId(), frB.getDunesId()) ? 1 : -1;
				}

				if ((a instanceof ModuleInfo) && (b instanceof ModuleInfo)) {
					ModuleInfo miA = (ModuleInfo) a;
					ModuleInfo miB = (ModuleInfo) b;

					return ObjectCompare.equals(miA.getModuleName(), miB.getModuleName()) ? 1 : -1;
				}

				return 0;
			}
		});

		return view;
	}

	private InventoryViewerView(ViewerPane viewerPane, Object rootObject) {
		this.viewerPane = viewerPane;
		// The root argument is kept as serverObject, which supplies the factory; it does not set
		// the rootObject field.
		if (rootObject instanceof ServerDunesObject) {
			this.serverObject = (ServerDunesObject) rootObject;
		} else {
			throw new IllegalArgumentException("root object must be of class : " + ServerDunesObject.class);
		}
	}

	private InventoryViewerView(Object rootObject) {
		this(null, rootObject);
	}

	@Override
	public List getChildren(Object source) {
		if (source instanceof ModuleInfo) {
			try {
				ModuleInfo info = (ModuleInfo) source;
				// A module's top-level objects are found by asking for the CHILDREN of the bare
				// "moduleName:" type with a null id.
				String type = info.getModuleName() + ":";
				return getFactory().findRelation(type, null, "CHILDREN", ConvertorContext.REMOTE_CONTEXT);
			} catch (Exception e) {
				// A failure becomes the child list itself, so the error shows up in the tree in
				// place of the children.
				return VSOViewerHelper.childrenWithException(e);
			}
		}

		if (source instanceof FinderResult) {
			try {
				FinderResult parent = (FinderResult) source;
				return getFactory().findRelation(parent.getType(), parent.getId(), "CHILDREN", ConvertorContext.REMOTE_CONTEXT);
			} catch (Exception e) {
				return VSOViewerHelper.childrenWithException(e);
			}
		}

		// An exception node's one child is its cause, so a chain of wrapped exceptions expands one
		// level at a time; isLeaf stops when the cause is null.
		if (source instanceof Exception) {
			Vector v = new Vector(1);
			v.add(((Exception) source).getCause());
			return v;
		}

		// A null source is the tree's root: modules lacking an inventory are skipped, and a remote
		// failure is printed and yields an empty list.
		if (source == null) {
			Vector v = new Vector();
			if (rootObject == null) {
				try {
					ModuleInfo[] infos = getFactory().getAllModuleInfo();
					if (infos != null) {
						for (int i = 0; i < infos.length; i++) {
							ModuleInfo info = infos[i];
							if (info.hasInventory()) {
								v.add(info);
							}
						}
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				} catch (DunesServerException e) {
					e.printStackTrace();
				}
			} else {
				v.add(rootObject);
			}
			return v;
		}
		return null;
	}

	@Override
	public String getTitle(Object source) {
		if (source instanceof ModuleInfo) {
			return ((ModuleInfo) source).getModuleDisplayName();
		}

		if (source instanceof SDKTypeDescription) {
			String title = ((SDKTypeDescription) source).getDisplayName();
			if (title == null) {
				title = ((SDKTypeDescription) source).getType();
			}
			return title;
		}

		if (source instanceof FinderResult) {
			return ((FinderResult) source).getDisplayName();
		}

		// Only an SDKFinderException with details shows its own message; every other exception
		// gets a fixed label.
		if (source instanceof Exception) {
			if (source instanceof SDKFinderException && ((SDKFinderException) source).getDetails() != null) {
				return ((Exception) source).getMessage();
			} else {
				return "Error in plug-in";
			}
		}

		if (source instanceof TypeConverter.NullObject) {
			return "Nothing to display";
		}

		return ModelObjectInfo.getSharedInfo().getDisplayableName(source);
	}

	@Override
	public Icon getIcon(Object source) {
		if (source instanceof ModuleInfo) {
			return ModuleInfoHelper.getModuleIcon(((ModuleInfo) source));
		}

		if (source instanceof FinderResult) {
			FinderResult fr = (FinderResult) source;
			Icon baseIcon = getIconForType(((FinderResult) source).getType());

			// A FinderResult with a "state" value gets its type icon wrapped in a StateIcon;
			// without one, the plain type icon is used.
			String state = fr.get("state"); //$NON-NLS-1$
			if (state != null) {
				return new StateIcon(baseIcon, state);
			}
			return baseIcon;
		}

		if (source instanceof Exception) {
			return _errorIcon;
		}

		return null;
	}

	/**
	 * Resolves the module from the type and looks up its icon under the key "type:" plus the SDK
	 * type. It returns null when there is no module name, no module, or an error.
	 */
	private Icon getIconForType(String type) {
		try {
			TypeResolver resolver = new TypeResolver(type);
			String moduleName = resolver.getModuleName();

			if (moduleName == null) {
				return null;
			}
			ModuleInfo mi = getFactory().getModuleInfoForName(moduleName);
			if (mi == null) {
				return null;
			}
			String key = "type:" + resolver.getSdkType(); //$NON-NLS-1$
			Icon icon = ModuleInfoHelper.getModulIconForName(mi, key);
			return icon;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public boolean isLeaf(Object source) {
		if (source instanceof FinderResult) {
			FinderResult parent = (FinderResult) source;
			try {
				// The server answers -1 when there are no children; any other value makes the node
				// expandable, and a failing call makes it a leaf.
				int ret = getFactory().hasChildrenInRelation(parent.getType(), parent.getId(), "CHILDREN");
				if (ret != -1) {
					return false;
				}
				return true;
			} catch (Exception e) {
				return true;
			}
		}

		// Modules are always shown as expandable, without a server call.
		if (source instanceof ModuleInfo) {
			return false;
		}

		if (source instanceof Exception) {
			return ((Exception) source).getCause() == null;
		}

		if (source instanceof TypeConverter.NullObject) {
			return true;
		}

		return false;
	}

	@Override
	public void invalidateChildData(Object parent) {
	}

	@Override
	public JPopupMenu getContextualMenu(Object source) {
		// No menu is offered in browsing mode, or when there is no pane to build one.
		if (isBrowsingMode()) {
			return null;
		}
		if (viewerPane == null) {
			return null;
		}
		return viewerPane.getContextualMenuForObject(source);
	}

	@Override
	public ViewerViewTreePath dataPathForObject(Object object) {
		ViewerViewTreePath path = DataPathHelper.dataPathForObject(object);
		if (path != null) {
			return path;
		}

		return null;
	}

	/**
	 * Requires the server object's factory to be an IVSOFactoryClient, or the cast fails.
	 */
	protected IVSOFactoryClient getFactory() {
		return (IVSOFactoryClient) serverObject.getFactory();
	}

	public static class InventoryViewerViewTree extends ViewerViewTree {
		public InventoryViewerViewTree(String name, Localizator localizator, ViewerViewTreeAdapter adapter) {
			super(name, localizator, adapter);
		}

		@Override
		public void invalidateAll() {
			/* get all plugin and call invalidate for each plugin */
			InventoryViewerView view = (InventoryViewerView) getAdapter();
			IVSOFactoryClient factory = view.getFactory();
			try {
				ModuleInfo infos[] = factory.getAllModuleInfo();
				for (int i = 0; i < infos.length; i++) {
					ModuleInfo info = infos[i];
					if (info.hasInventory()) {
						/* invalidate plugin */
						try {
							factory.invalidateSDKPlugin(info.getModuleName());
						} catch (Exception e) {
							/* ignore exception */
						}
					}
				}
			} catch (Exception e) {
				/* ignore exception here */
			}

			super.invalidateAll();
		}

		@Override
		public void invalidateSelection() {
			/* call sdk to reset plug-in cache */
			InventoryViewerView view = (InventoryViewerView) getAdapter();
			IVSOFactoryClient factory = view.getFactory();
			try {
				// For a FinderResult, the server copy is invalidated and fetched again by type and
				// id, and the node gets the new object so it is reused. For a ModuleInfo, the
				// whole plugin is invalidated. Errors are swallowed before super runs.
				Object obj = getSelectedObject();
				if (obj instanceof FinderResult) {
					FinderResult fr = (FinderResult) obj;
					factory.invalidateSDKObject(fr.getType(), fr.getId());
					// reinit the node to avoid creating a new node
					FinderResult newObject = (FinderResult) factory.findForId(fr.getType(), fr.getId(), ConvertorContext.REMOTE_CONTEXT);
					// force object update
					getSelectedNode().setUserObject(newObject);
				} else if (obj instanceof ModuleInfo) {
					factory.invalidateSDKPlugin(((ModuleInfo) obj).getModuleName());
				}
			} catch (Exception e) {
			}
			super.invalidateSelection();
		}

		@Override
		public LocalNode getFirstNodeForObject(Object object, boolean loadNonLoaded) {
			// Always passes false for loadNonLoaded, whatever the caller asks.
			return super.getFirstNodeForObject(object, false);
		}
	}

	public Object getRootObject() {
		return rootObject;
	}

	public void setRootObject(Object rootObject) {
		this.rootObject = rootObject;
	}

	@Override
	public JComponent[] getViewerMenuItems() {
		return null;
	}

	@Override
	public JToolBar getViewerToolBar() {
		return null;
	}

	public boolean isBrowsingMode() {
		return browsingMode;
	}

	public void setBrowsingMode(boolean browsingMode) {
		this.browsingMode = browsingMode;
	}

	/**
	 * Selecting a module node does not load its children; every other node loads on select.
	 */
	@Override
	public boolean shouldLoadNodeOnSelect(ViewerViewTree.LocalNode node) {
		return !(node.getDataObject() instanceof ModuleInfo);
	}
}
