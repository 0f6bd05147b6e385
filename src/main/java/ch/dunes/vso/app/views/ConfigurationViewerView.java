/*
 * Feeds a tree view of a server's configuration. The server object is the single top node, root
 * categories sit below it, and each category lists its subcategories followed by its elements.
 * createViewerView connects the tree to a ViewerPane and registers controllers for elements,
 * categories and the server root. createChooserView builds the same tree with no pane and no
 * controllers. isLeaf asks the server's factory for a child count instead of loading the children.
 */
package ch.dunes.vso.app.views;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.viewer.ViewerComparisonAdaptor;
import ch.dunes.gui.viewer.ViewerPane;
import ch.dunes.gui.viewer.ViewerView;
import ch.dunes.gui.viewer.tree.ViewerViewTree;
import ch.dunes.gui.viewer.tree.ViewerViewTreeAdapter;
import ch.dunes.gui.viewer.tree.ViewerViewTreePath;
import ch.dunes.model.IModelObject;
import ch.dunes.model.ModelObjectInfo;
import ch.dunes.model.ServerDunesObject;
import ch.dunes.model.configuration.ConfigurationElement;
import ch.dunes.model.configuration.ConfigurationElementCategory;
import ch.dunes.model.configuration.IConfigurationElementFactory;
import ch.dunes.util.Localizator;
import ch.dunes.util.ObjectCompare;
import ch.dunes.vso.app.controller.Controller_ConfigurationElement;
import ch.dunes.vso.app.controller.Controller_ConfigurationElementCategory;
import ch.dunes.vso.app.controller.Controller_Root_ConfigurationElement;
import ch.dunes.vso.app.finder.FinderListPanel;
import ch.dunes.vso.state.ConfigurationElementStateHelper;

import java.util.List;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

public class ConfigurationViewerView 
implements ViewerViewTreeAdapter
{
	private static Localizator _localizator = new Localizator(PackageViewerView.class.getClassLoader(),
            "ch/dunes/vso/app/resources/VSO");
	
	private static Icon _viewIconBig = UIUtils.getIconImage(FinderListPanel.class,
            "/ch/dunes/gui/graphics/icons/configurations_32x32.png");

	private static Icon _viewIconSmall = UIUtils.getIconImage(FinderListPanel.class,
            "/ch/dunes/gui/graphics/icons/Config-element24x.png");

	private static Icon _serverIcon = UIUtils.getIconImage(FinderListPanel.class,
			"/ch/dunes/gui/graphics/icons/vmoTreeRoot_16x16.png");

	private static Icon icon_configurationElementGroup = UIUtils.getIconImage(FinderListPanel.class,
            "/ch/dunes/gui/graphics/ui/icons/folder-closed.png");

	/**
	 * The root of the tree, and also the source of the factory that isLeaf uses to count a
	 * category's children.
	 */
	private ServerDunesObject serverObject;
	
	/**
	 * Null in chooser views, which is why getContextualMenu checks it before delegating.
	 */
	private ViewerPane viewerPane;
	
	public static ViewerViewTree createViewerView(ViewerPane viewerPane, Object root)
	{
        ViewerViewTree view = new ViewerViewTree("configuration", _localizator, new ConfigurationViewerView(viewerPane, root));
        view.setIcon(_viewIconBig);
        view.setSmallIcon(_viewIconSmall);
        view.registerController(ConfigurationElement.class, new Controller_ConfigurationElement(_localizator, viewerPane.getActionMap()));
        view.registerController(ConfigurationElementCategory.class, new Controller_ConfigurationElementCategory(_localizator, viewerPane.getActionMap()));
        view.registerController(ServerDunesObject.class, new Controller_Root_ConfigurationElement(_localizator, viewerPane.getActionMap()));
        // Same rule as the chooser: 1 for equal ids, -1 for different ids, and 0 when either
        // object is not a model object.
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

	/**
	 * Chooser variant with no ViewerPane and no controllers. getContextualMenu returns no menu
	 * here, because viewerPane is null.
	 */
	public static ViewerView createChooserView(ServerDunesObject root)
	{
        ViewerViewTree view = new ViewerViewTree("configuration", _localizator, new ConfigurationViewerView(root));
        view.setIcon(_viewIconBig);
        view.setSmallIcon(_viewIconSmall);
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

	private ConfigurationViewerView(ViewerPane viewerPane, Object rootObject)
	{
		this.viewerPane = viewerPane;
		if (rootObject instanceof ServerDunesObject)
		{
			this.serverObject = (ServerDunesObject)rootObject;
		}
		else
		{
			throw new IllegalArgumentException("root object must be of class : " + ServerDunesObject.class);
		}
	}
	
	private ConfigurationViewerView(Object rootObject)
	{
		// Passes a null pane, so the root type check still applies and a non-server root throws
		// IllegalArgumentException.
		this(null, rootObject);
	}

	public List getChildren(Object source)
	{
		if (source instanceof ServerDunesObject)
		{
			return new Vector<>(((ServerDunesObject)source).getRootConfigurationElementCategorys()) ;
		}
		else if (source instanceof ConfigurationElementCategory)
		{
			// Subcategories are added before elements, so within each category the folders appear
			// above the elements.
			Vector result = new Vector();
			result.addAll(((ConfigurationElementCategory)source).getConfigurationElementCategorys());
			result.addAll(((ConfigurationElementCategory)source).getConfigurationElements());
			
			return result;
		}
		else if (source == null)
		{
			Vector v = new Vector(1);
			v.add(this.serverObject);
			return v;
		}
		// Any other type, ConfigurationElement included, gets null rather than an empty list.
		return null;
	}
	
	public JPopupMenu getContextualMenu(Object source)
	{
		if (viewerPane == null)
		{
			return null;
		}
		return viewerPane.getContextualMenuForObject(source);
	}
	
	public ViewerViewTreePath dataPathForObject(Object object )
	{
		ViewerViewTreePath path = DataPathHelper.dataPathForObject(object);
		// Passes the helper's path through unchanged, null included.
		return (path != null ? path : null);
	}

	public String getTitle(Object source)
	{
		if (source instanceof ServerDunesObject)
		{
			// The server shows its own display name, and every other object goes through the
			// shared ModelObjectInfo naming.
			return ((ServerDunesObject) source).getDisplayName();
		}
		return ModelObjectInfo.getSharedInfo().getDisplayableName(source);
	}

	public Icon getIcon(Object source)
	{
		if (source instanceof ConfigurationElement)
		{
			// An element's icon comes from the state helper and can change with the element's
			// state; categories share one folder icon.
			return ConfigurationElementStateHelper.getIcon((ConfigurationElement) source, true);
		}
		else if (source instanceof ConfigurationElementCategory)
		{
			return icon_configurationElementGroup;
		}
		else if (source instanceof ServerDunesObject)
		{
			return _serverIcon;
		}
		return null;
	}
	
	public JComponent[] getViewerMenuItems()
	{
		return null;
	}
	
	public JToolBar getViewerToolBar()
	{
		return null;
	}

	/**
	 * Does nothing, because no children are cached here and getChildren reads them fresh on each
	 * call.
	 */
	public void invalidateChildData(Object parent)
	{
	}

	public boolean isLeaf(Object source)
	{
		if (source instanceof ConfigurationElement)
		{
			return true;
		}
		else if (source instanceof ConfigurationElementCategory)
		{
			try
			{
				// A category is a leaf when the factory reports zero children: a count of 0 gives
				// true and a count of 3 gives false. Any exception, including a failed cast of the
				// factory, gives false so the node stays expandable. The server object and unknown
				// types also fall through to false.
				return ((IConfigurationElementFactory)(this.serverObject.getFactory()))
							.getChildsCountForConfigurationElementCategory((ConfigurationElementCategory)source) == 0;
			}
			catch (Exception e)
			{
				return false;
			}
		}
		return false;
	}

	public boolean shouldLoadNodeOnSelect(ViewerViewTree.LocalNode node)
	{
		// Every node is loaded when it is selected.
		return true;
	}
	
}
