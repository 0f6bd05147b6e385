/*
 * Supplies a tree of resource categories and elements under one server root, either for the main
 * viewer (with per-type controllers and context menus) or for choosers (no pane, no controllers,
 * no menus). The tree asks getChildren with null for the top level, which yields the single server
 * object; from there categories expand into sub-categories and then elements. Leaf status of a
 * category is settled by a child count from the server rather than by loading children. Identity
 * of nodes across refreshes is decided by comparing model ids.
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
import ch.dunes.model.dunes.VersionableHelper;
import ch.dunes.model.resource.IResourceElementFactory;
import ch.dunes.model.resource.ResourceElement;
import ch.dunes.model.resource.ResourceElementCategory;
import ch.dunes.util.Localizator;
import ch.dunes.util.ObjectCompare;
import ch.dunes.vso.app.controller.Controller_ResourceElement;
import ch.dunes.vso.app.controller.Controller_ResourceElementCategory;
import ch.dunes.vso.app.controller.Controller_Root_ResourceElement;
import ch.dunes.vso.app.finder.FinderListPanel;
import ch.dunes.vso.state.ResourceElementStateHelper;

import java.util.List;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

/**
 * <p>
 * Title: ResourcesViewerView
 * </p>
 * <p>
 * Description: The view used to dislay the ResourceElementCategory elements for
 * a ServerDunesObject.
 * </p>
 */

public class ResourcesViewerView implements ViewerViewTreeAdapter
{

	/**
	 * Resources are loaded through the class loader of PackageViewerView and shared by every
	 * instance.
	 */
	private static Localizator				_localizator	= new Localizator( PackageViewerView.class.getClassLoader(),
																	"ch/dunes/vso/app/resources/VSO" );
	private static Icon						_viewIconBig	= UIUtils.getIconImage(
																	FinderListPanel.class,
																	"/ch/dunes/gui/graphics/icons/resources_32x32.png" );
	private static Icon						_viewIconSmall	= UIUtils.getIconImage(
																	FinderListPanel.class,
																	"/ch/dunes/gui/graphics/icons/Resource-element24x.png" );
	private static Icon						_serverIcon		= UIUtils.getIconImage(
																	FinderListPanel.class,
																	"/ch/dunes/gui/graphics/icons/vmoTreeRoot_16x16.png" );
	private static Icon						icon_resourceElementGroup		= UIUtils.getIconImage(
																	FinderListPanel.class,
																	"/ch/dunes/gui/graphics/ui/icons/folder-closed.png" );													

	private ServerDunesObject				serverObject;

	private ViewerPane						viewerPane;

	/**
	 * Creates a ResourcesViewerView
	 */
	public static ViewerViewTree createViewerView( ViewerPane viewerPane, Object root )
	{
		ViewerViewTree view = new ViewerViewTree(
				Views.RESOURCES.getViewName(),
				_localizator,
				new ResourcesViewerView( viewerPane, root ) );
		view.setIcon( _viewIconBig );
		view.setSmallIcon( _viewIconSmall );
		// Each node type gets its own controller: elements, categories and the server root object.
		view.registerController( ResourceElement.class,
				new Controller_ResourceElement( _localizator, viewerPane.getActionMap() ) );
		view.registerController( ResourceElementCategory.class, new Controller_ResourceElementCategory(
				_localizator, viewerPane.getActionMap() ) );
		view.registerController( ServerDunesObject.class, new Controller_Root_ResourceElement(
				_localizator, viewerPane.getActionMap() ) );
		view.setViewerComparisonAdaptor( new ViewerComparisonAdaptor()
		{
			@Override
			public int isSameObject( Object first, Object second )
			{
				// IModelObject for which framework can make the comparison
				if( first instanceof IModelObject && second instanceof IModelObject )
				{
					IModelObject frA = (IModelObject)first;
					IModelObject frB = (IModelObject)second;
					// Model objects count as the same node (1) when their ids match, otherwise -1;
					// other pairs give 0.
					return ObjectCompare.equals( frA.getId(), frB.getId() ) ? 1
							: -1;
				}
				return 0;
			}
		} );
		return view;
	}

	/**
	 * Creates a ViewerView (for use in Choosers)
	 */
	public static ViewerView createChooserView( Object root )
	{
		// Built without a viewer pane or controllers, so in a chooser getContextualMenu always
		// returns null.
		ViewerViewTree view = new ViewerViewTree( Views.RESOURCES.getViewName(), _localizator, new ResourcesViewerView(
				root ) );
		view.setIcon( _viewIconBig );
		view.setSmallIcon( _viewIconSmall );
		view.setViewerComparisonAdaptor( new ViewerComparisonAdaptor()
		{
			@Override
			public int isSameObject( Object first, Object second )
			{
				// IModelObject for which framework can make the comparison
				if( first instanceof IModelObject && second instanceof IModelObject )
				{
					IModelObject frA = (IModelObject)first;
					IModelObject frB = (IModelObject)second;
					return ObjectCompare.equals( frA.getId(), frB.getId() ) ? 1
							: -1;
				}
				return 0;
			}
		} );
		return view;
	}

	private ResourcesViewerView( ViewerPane viewerPane, Object rootObject )
	{
		this.viewerPane = viewerPane;
		// A root other than a ServerDunesObject is rejected; isLeaf later depends on its factory.
		if( rootObject instanceof ServerDunesObject )
		{
			this.serverObject = (ServerDunesObject)rootObject;
		}
		else
		{
			throw new IllegalArgumentException( "root object must be of class : " + ServerDunesObject.class );
		}
	}

	private ResourcesViewerView( Object rootObject )
	{
		// A null pane is allowed here and is what marks the chooser form.
		this( null, rootObject );
	}

	@Override
	public List getChildren( Object source )
	{
		if( source instanceof ServerDunesObject )
		{
			// The server's root categories are copied into a new list.
			return new Vector<ResourceElementCategory>( ((ServerDunesObject)source).getRootResourceElementCategorys() );
		}
		else if( source instanceof ResourceElement )
		{
			// no children
		}
		else if( source instanceof ResourceElementCategory )
		{

			// Sub-categories are added before elements, so a category shows its folders first,
			// then its items.
			Vector result = new Vector ();;
			result.addAll(((ResourceElementCategory)source).getResourceElementCategorys());
			result.addAll(((ResourceElementCategory)source).getResourceElements());

			return result;
		}
		else if( source == null )
		{
			Vector<ServerDunesObject> v = new Vector<ServerDunesObject>( 1 );
			v.add( serverObject );
			return v;
		}
		// Elements and any other type get null, meaning no children.
		return null;
	}

	@Override
	public String getTitle( Object source )
	{
		if( source instanceof ServerDunesObject )
		{
			return ((ServerDunesObject)source).getDisplayName();
		}
		if(source instanceof ResourceElement )
		{
			// A locally modified element shows its name with " *" appended, e.g. "config" becomes
			// "config *".
			if(VersionableHelper.isLocallyModified( (ResourceElement)source ) ){
				return ModelObjectInfo.getSharedInfo().getDisplayableName( source )+" *";
			}
		}
		return ModelObjectInfo.getSharedInfo().getDisplayableName( source );
	}

	@Override
	public Icon getIcon( Object source )
	{
		if( source instanceof ResourceElement )
		{
			return ResourceElementStateHelper.getIcon( (ResourceElement)source, false );
		}
		else if( source instanceof ResourceElementCategory )
		{
			return icon_resourceElementGroup;
		}
		else if( source instanceof ServerDunesObject )
		{
			return _serverIcon;
		}
		return null;
	}

	@Override
	public boolean isLeaf( Object source )
	{
		if( source instanceof ResourceElement )
		{
			return true;
		}
		if( source instanceof ResourceElementCategory )
		{
			try
			{
				// Asks the server for the child count instead of fetching the children, so a
				// category with 0 children shows no expand handle.
				return ((IResourceElementFactory)serverObject.getFactory())
						.getChildsCountForResourceElementCategory( (ResourceElementCategory)source ) == 0;
			}
			catch( Exception e )
			{
				// If the count cannot be read, the category is treated as expandable rather than
				// hidden as empty.
				return false;
			}
		}
		// The server root and any other type are never leaves.
		return false;
	}

	@Override
	public JPopupMenu getContextualMenu( Object source )
	{
		if( viewerPane != null )
		{
			return viewerPane.getContextualMenuForObject( source );
		}
		return null;
	}

	@Override
	public void invalidateChildData( Object parent )
	{
	}

	@Override
	public boolean shouldLoadNodeOnSelect( ViewerViewTree.LocalNode node )
	{
		// Every node is loaded as soon as it is selected.
		return true;
	}

	@Override
	public JComponent[] getViewerMenuItems()
	{
		return null;
	}

	@Override
	public JToolBar getViewerToolBar()
	{
		return null;
	}

	@Override
	public ViewerViewTreePath dataPathForObject( Object object )
	{
		// Path lookup is delegated entirely to DataPathHelper.
		ViewerViewTreePath path  = DataPathHelper.dataPathForObject( object );
		return path!=null?path:null;
	}
}
