/*
 * Provides the tree adapter for an inventory browser over plug-in modules. A null source gives the
 * top level: the root object if one is set, else every module that has an inventory. A module
 * expands into the instances returned by its CHILDREN relation, followed by its declared types. An
 * instance expands into its type's relations, each tagged with that instance, followed by its own
 * child instances. Server calls go through the factory of the ServerDunesObject given at
 * construction. createChooserView wraps the adapter in a tree view with a relation renderer and
 * id-based object comparison.
 */
package ch.dunes.vso.app.views;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.state.StateIcon;
import ch.dunes.gui.viewer.ViewerComparisonAdaptor;
import ch.dunes.gui.viewer.ViewerPane;
import ch.dunes.gui.viewer.ViewerView;
import ch.dunes.gui.viewer.tree.ViewerViewTree;
import ch.dunes.gui.viewer.tree.ViewerViewTreeAdapter;
import ch.dunes.gui.viewer.tree.ViewerViewTreePath;
import ch.dunes.model.ModelObjectInfo;
import ch.dunes.model.ServerDunesObject;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.sdk.FinderResult;
import ch.dunes.model.sdk.ModuleInfo;
import ch.dunes.model.sdk.SDKTypeDescription;
import ch.dunes.model.sdk.SDKTypeRelation;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.Localizator;
import ch.dunes.util.ObjectCompare;
import ch.dunes.vso.app.finder.FinderListPanel;
import ch.dunes.vso.app.sdk.ModuleInfoHelper;

import java.awt.BorderLayout;
import java.awt.Component;
import java.rmi.RemoteException;
import java.util.List;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.TreeCellRenderer;

/**
 * Tree adapter browsing plug-in modules, their inventory objects,
 * relations and types.
 */
public class AuthorizationChooserViewerView implements ViewerViewTreeAdapter {

	/**
	 * Resource bundle used for the tree view's labels.
	 */
	private static Localizator _localizator = new Localizator(PackageViewerView.class.getClassLoader(), "ch/dunes/vso/app/resources/VSO");
	private static Icon _viewIcon = UIUtils.getIconImage(FinderListPanel.class, "/ch/dunes/gui/graphics/icons/Inventory-plugin24x.png");
	private static Icon _errorIcon = UIUtils.getIconImage(FinderListPanel.class, "/ch/dunes/gui/graphics/icons/error.png");

	/**
	 * Source of the factory used for every server lookup; required by the constructor.
	 */
	private ServerDunesObject serverObject;
	private ViewerPane viewerPane;
	/**
	 * Optional top-level node; while null, getChildren(null) lists modules instead.
	 */
	private Object rootObject;
	private boolean browsingMode;

	/**
	 * This is the factory method for creating a special instance for this view
	 *
	 */
	public static ViewerView createChooserView(Object root) {
		// The root argument becomes the server object here, not rootObject; viewerPane stays null.
		ViewerViewTree view = new ViewerViewTree("inventory", _localizator, new AuthorizationChooserViewerView(root));
		view.setIcon(_viewIcon);
		view.setTreeCellRenderer(SDKTypeRelation.class, new LocalRelationRenderer());
		view.setViewerComparisonAdaptor(new ViewerComparisonAdaptor(){
			public int isSameObject(Object a, Object b) {
				if(a instanceof FinderResult && b instanceof FinderResult){
					FinderResult frA = (FinderResult)a;
					FinderResult frB = (FinderResult)b;
					// Returns 1 when both results share an id and -1 when the ids differ; any
					// other pair gets 0.
					return ObjectCompare.equals(frA.getId(),frB.getId()) ? 1 : -1;
				}
				return 0;
			}

		});
		return view;
	}

	/**
	 * Standard Constructor
	 */
	private AuthorizationChooserViewerView(ViewerPane viewerPane,Object rootObject) {
		super();
		this.viewerPane = viewerPane;
		// Rejects any root that is not a ServerDunesObject, so getFactory can rely on serverObject
		// being set.
		if (rootObject instanceof ServerDunesObject){
			this.serverObject = (ServerDunesObject) rootObject;
		}else
			throw new IllegalArgumentException("root object must be of class : "+ServerDunesObject.class);
	}
	private AuthorizationChooserViewerView(Object rootObject) {
		this(null,rootObject);
	}

	public List getChildren(Object source) {
		if (source instanceof ModuleInfo) {
			try {
				Vector v = new Vector();
				ModuleInfo info = (ModuleInfo) source;

				// get the instances
				String type = info.getModuleName()+":";
				// An empty instance id with the type "X:" (module name plus colon) asks for the
				// module's top-level instances.
				List result = getFactory().findRelation(type, null, "CHILDREN", ConvertorContext.REMOTE_CONTEXT);
				if (result != null) {
					for (int i=0; i<result.size(); i++) {
						FinderResult re = (FinderResult)result.get(i);
						v.add(re);
					}
				}

				// add also the types
				SDKTypeDescription[] types = info.getDeclaredSDKTypes();
				if (types != null)
				{
					for (int i=0; i<types.length; i++) {
						SDKTypeDescription td = types[i];
						v.add(td);
					}
				}
				return v;
			} catch (Exception e) {
				// Any lookup failure is handed to VSOViewerHelper.childrenWithException instead of
				// being thrown into the tree.
				return VSOViewerHelper.childrenWithException(e);
			}
		} else if (source instanceof FinderResult) {
			try {
				Vector v = new Vector();

				// add all relations...
				FinderResult parent = (FinderResult) source;
				// Relations come from the instance's type description and are listed before the
				// child instances.
				SDKTypeDescription typeDesc = getFactory().getSDKTypeDescription(parent.getType());
				SDKTypeRelation[] relations = typeDesc.getTypeRelation();
				if (relations != null) {
					for (SDKTypeRelation relation : relations) {
						// Each relation is copied into a wrapper that remembers this instance, so
						// a relation node can be traced back to its owner.
						SDKTypeRelationWithParent withParent = new SDKTypeRelationWithParent(relation);
						withParent.setParent(parent);
						v.add(withParent);
					}
				}

				// add also the children of the instances
				List result = getFactory().findRelation(parent.getType(), parent.getId(), "CHILDREN", ConvertorContext.REMOTE_CONTEXT);
				if (result != null) {
					for (int i=0; i<result.size(); i++) {
						FinderResult result2 = (FinderResult)result.get(i);
						v.add(result2);
					}
				}
				return v;
			} catch (Exception e) {
				return VSOViewerHelper.childrenWithException(e);
			}

		} else if (source instanceof Exception) {
			// Special case if error
			Vector v = new Vector(1);
			// An error node expands to its cause; isLeaf makes it a leaf when there is no cause.
			v.add(((Exception)source).getCause());
			return v;
		} else if (source == null) {
			Vector v = new Vector();
			if (rootObject == null) {
				try {
					ModuleInfo[] infos = getFactory().getAllModuleInfo();
					if (infos != null) {
						for (int i=0; i<infos.length; i++) {
							ModuleInfo info = infos[i];
							// display only modules that have an inventory
							if (info.hasInventory())
								v.add(info);
						}
					}
				} catch (RemoteException e) {
					// On failure the stack trace is printed and an empty top level is returned.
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

	/**
	 * Instances and modules are never leaves, so they can always be expanded; relations and types
	 * always are leaves.
	 */
	public boolean isLeaf(Object source) {
		if (source instanceof FinderResult) {
			return false;
		} else if (source instanceof ModuleInfo) {
			try {
				ModuleInfo info = (ModuleInfo) source;

				String type = info.getModuleName()+":";

				return false;
			} catch (Exception e) {
				return false;
			}
		} else if (source instanceof SDKTypeRelation) {
			return true;
		} else if (source instanceof SDKTypeDescription) {
			return true;
		} else if (source instanceof Exception) {
			// An error is expandable only when it wraps a cause, matching what getChildren returns
			// for it.
			return (((Exception)source).getCause() == null);
		}
		return false;
	}

	public Icon getIcon(Object source) {
		if(source instanceof ModuleInfo) {
			return ModuleInfoHelper.getModuleIcon((ModuleInfo) source);
		} else if(source instanceof FinderResult) {
			FinderResult fr = (FinderResult) source;

			// get the Icon according to the type
			Icon baseIcon = getIconForType(((FinderResult)source).getType());

			// apply the stateIcon around it, if necessary...
			String state = fr.get("state");
			if (state != null) {
				return new StateIcon(baseIcon, state);
			} else {
				return baseIcon;
			}

		} else if (source instanceof SDKTypeRelation) {
			return UIUtils.getIconImage(this, "/ch/dunes/vso/app/resources/images/Relation-16x16.png");
		} else if (source instanceof SDKTypeDescription) {
			return UIUtils.getIconImage(this, "/ch/dunes/vso/api/resources/images/Type_12.png");
		} else if(source instanceof Exception) {
			return _errorIcon;
		}
		return null;
	}

	/**
	 * Returns the icon of a plug-in type.
	 * Here, the moduleName is extracted, and its module info is looked up in the factory.
	 * @see ch.dunes.vso.app.sdk.ModuleInfoHelper
	 *
	 */
	private Icon getIconForType(String type) {
		try {
			// Types without a colon get no icon; for "X:Host" the module name is "X" and the icon
			// key is "type:X:Host".
			int index = type.indexOf(':');
			if (index == -1) {
				// this is not a plugin type
				return null;
			}

			String moduleName = type.substring(0, index);
			String key = "type:"+type;
			ModuleInfo mi = getFactory().getModuleInfoForName(moduleName);
			// An unknown module or any exception during the lookup also yields no icon.
			if (mi == null) {
				return null;
			}
			Icon icon = ModuleInfoHelper.getModulIconForName(mi, key);
			return icon;

		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	public String getTitle(Object source) {
		if(source instanceof ModuleInfo) {
			return ((ModuleInfo) source).getModuleDisplayName();
		} else if (source instanceof SDKTypeDescription) {
			SDKTypeDescription td = (SDKTypeDescription) source;
			String title = td.getDisplayName();
			// Falls back to the raw type name when the type has no display name.
			if (title == null)
				title = td.getType();
			return title;
		} else if (source instanceof FinderResult) {
			FinderResult r = (FinderResult) source;
			return r.getDisplayName();
		} else if (source instanceof Exception) {
			return "Error in plug-in";
		} else if (source instanceof SDKTypeRelation) {
			SDKTypeRelation typeRel = (SDKTypeRelation) source;
			String type = typeRel.getType();
			// A leading "[" marks an array type: "[X:Host" is shown as "Array of X:Host" after the
			// relation's display name.
			if(type.startsWith("["))
				type = "Array of " + type.substring(1);
			return typeRel.getDisplayName() + " ( "+type+" ) ";

		} else {
			return ModelObjectInfo.getSharedInfo().getDisplayableName(source);
		}
	}


	public JPopupMenu getContextualMenu(Object source) {
		// Browsing mode suppresses context menus; without a viewer pane, as from
		// createChooserView, there is none either.
		if (this.isBrowsingMode())
			return null;

		return viewerPane == null ? null : viewerPane.getContextualMenuForObject(source);
	}



	public ViewerViewTreePath dataPathForObject(Object object) {
		// Returns the helper's path unchanged, including null.
		ViewerViewTreePath path = DataPathHelper.dataPathForObject(object );
		if (path != null)
			return path;
		else
			return null;
	}

	protected IVSOFactoryClient getFactory() {
		// Requires the factory to be an IVSOFactoryClient; a different factory type fails the
		// cast.
		return (IVSOFactoryClient)serverObject.getFactory();
	}

	/**
	 * Tree view that also invalidates the plug-in caches on the server.
	 */
	public static class InventoryViewerViewTree extends ViewerViewTree {

		public InventoryViewerViewTree(String name, Localizator localizator, ViewerViewTreeAdapter adapter) {
			super(name, localizator, adapter);
		}

		/**
		 * Asks the server to invalidate the plug-in of every module that has an inventory before
		 * the tree itself is invalidated. Errors from these calls are swallowed so the local
		 * invalidation still runs.
		 */
		public void invalidateAll() {
			InventoryViewerView view = (InventoryViewerView) getAdapter();
			IVSOFactoryClient factory = view.getFactory();
			try {
				ModuleInfo[] infos = factory.getAllModuleInfo();
				for (int i=0; i<infos.length; i++) {
					ModuleInfo info = infos[i];
					if (info.hasInventory()) {
						try {
							factory.invalidateSDKPlugin(info.getModuleName());
						} catch (Exception e) {
							// ignored
						}
					}
				}
			} catch (Exception e) {
				// ignored
			}
			super.invalidateAll();
		}

		public void invalidateSelection() {
			InventoryViewerView view = (InventoryViewerView) getAdapter();
			IVSOFactoryClient factory = view.getFactory();
			try {
				Object obj = getSelectedObject();
				if (obj instanceof FinderResult) {
					FinderResult fr = (FinderResult) obj;
					// Only instances and modules cause server-side invalidation; other selections
					// just refresh the tree.
					factory.invalidateSDKObject(fr.getType(), fr.getId());
				} else if (obj instanceof ModuleInfo) {
					factory.invalidateSDKPlugin(((ModuleInfo) obj).getModuleName());
				}
			} catch (Exception e) {
				// ignored
			}
			super.invalidateSelection();
		}

		/**
		 * Whatever the caller asks, lookups never force unloaded nodes to load.
		 */
		public ViewerViewTree.LocalNode getFirstNodeForObject(Object object, boolean loadNonLoaded) {
			// never load nodes that are not loaded yet
			return super.getFirstNodeForObject(object, false);
		}
	}

	public Object getRootObject() {
		return rootObject;
	}

	public void setRootObject(Object rootObject) {
		this.rootObject = rootObject;
	}

	
	/**
	 * A copy of the default SDKTypeRelation, but
	 * with the reference to the parent.
	 * 
	 */
	public static class SDKTypeRelationWithParent extends SDKTypeRelation {
		/**
		 * Set after construction by getChildren; null until setParent is called.
		 */
		public FinderResult parent;

		public SDKTypeRelationWithParent(String name,
				String type, String displayName) {
			super(name, type, displayName);
		}
		/**
		 * Copies the name, type and display name of the given relation.
		 */
		public SDKTypeRelationWithParent(SDKTypeRelation relation) {
			super(relation.getRelationName(),
					relation.getType(),
					relation.getDisplayName());
		}

		public FinderResult getParent() {
			return parent;
		}
		public void setParent(FinderResult parent) {
			this.parent = parent;
		}

	}


	/**
	 * Draws relation nodes as a bullet, the relation's display name and its type in grey. The same
	 * panel instance is reconfigured and returned for every cell.
	 */
	public static class LocalRelationRenderer extends JPanel implements TreeCellRenderer {
		private JLabel iconLabel;
		private JLabel textLabel;
		private JLabel descLabel;

		public LocalRelationRenderer() {
			super(new BorderLayout());
			setOpaque(false);
			iconLabel = new JLabel(UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/icons/bullet_12x12.png"));
			iconLabel.setBorder(new EmptyBorder(0,0,0,4));

			textLabel = new JLabel();
			textLabel.setFont(UIUtils.getListTextFont());

			descLabel = new JLabel();
			descLabel.setBorder(new EmptyBorder(0,4,0,0));
			descLabel.setForeground(UIUtils.dunesGrayText);
			descLabel.setFont(UIUtils.getListTextFont());

			textLabel.setForeground(UIUtils.dunesGrayTextAction);
			textLabel.setBackground(UIUtils.dunesBlueSelection);
			add(textLabel);
			add(iconLabel, BorderLayout.WEST);
			add(descLabel, BorderLayout.EAST);
		}

		public Component getTreeCellRendererComponent(JTree tree, Object value,
				boolean selected, boolean expanded, boolean leaf, int row,
				boolean hasFocus) {
			if (value instanceof SDKTypeRelation) {
				SDKTypeRelation tRel = (SDKTypeRelation) value;
				textLabel.setText(tRel.getDisplayName());
				String type = tRel.getType();
				// Array types read "[X:Host" -> "List of (X:Host)"; other types are just wrapped
				// in parentheses.
				if (type.startsWith("[")) {
					type = "List of ("+type.substring(1)+")";
				} else {
					type = "("+type+")";
				}
				descLabel.setText(type);
			} else {
				textLabel.setText("");
				descLabel.setText("");
			}

			// The text label is made opaque only when selected, so its blue selection background
			// shows just for the selected row.
			if (selected) {
				textLabel.setOpaque(true);
			} else {
				textLabel.setOpaque(false);
			}
			return this;
		}
	}

	public void invalidateChildData(Object parent) {
		// does nothing here
	}

	public boolean shouldLoadNodeOnSelect(ViewerViewTree.LocalNode node) {
		return true;
	}

	public JComponent[] getViewerMenuItems() {
		return null;
	}

	public JToolBar getViewerToolBar() {
		return null;
	}
	public boolean isBrowsingMode() {
		return browsingMode;
	}

	public void setBrowsingMode(boolean browsingMode) {
		this.browsingMode = browsingMode;
	}

	
	
}
