/*
 * Adapts a server's script modules to a tree viewer: createViewerView builds the ViewerViewTree
 * around this adapter, sets its icons, registers one controller per node type and installs an
 * id-based identity check. The tree starts from a null source, whose single child is the server
 * object; the server's children are its root categories, and a category's children are its script
 * modules, which are always leaves. Titles and icons are chosen per node type, and a locally
 * modified module gets a trailing " *". The constructor rejects any root that is not a
 * ServerDunesObject, so a wrong root fails while the view is being built.
 */
package ch.dunes.vso.app.views;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.viewer.ViewerComparisonAdaptor;
import ch.dunes.gui.viewer.ViewerPane;
import ch.dunes.gui.viewer.tree.ViewerViewTree;
import ch.dunes.gui.viewer.tree.ViewerViewTreeAdapter;
import ch.dunes.gui.viewer.tree.ViewerViewTreePath;
import ch.dunes.model.IModelObject;
import ch.dunes.model.IVSOFactory;
import ch.dunes.model.ModelObjectInfo;
import ch.dunes.model.ServerDunesObject;
import ch.dunes.model.dunes.ScriptModule;
import ch.dunes.model.dunes.ScriptModuleCategory;
import ch.dunes.model.dunes.VersionableHelper;
import ch.dunes.util.Localizator;
import ch.dunes.util.ObjectCompare;
import ch.dunes.vso.app.controller.Controller_Root_Modules;
import ch.dunes.vso.app.controller.Controller_ScriptModule;
import ch.dunes.vso.app.controller.Controller_ScriptModuleCategory;
import ch.dunes.vso.app.finder.FinderListPanel;
import ch.dunes.vso.state.ScriptModuleStateHelper;

import java.util.List;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

public class ScriptModuleView implements ViewerViewTreeAdapter
{
  /**
   * Shared by the view and all three controllers so they read their strings from the same VSO
   * resource bundle.
   */
  protected static Localizator _localizator = new Localizator( PackageViewerView.class.getClassLoader(),
                                                             "ch/dunes/vso/app/resources/VSO" );

  protected static ImageIcon _viewIconBig = UIUtils.getIconImage( FinderListPanel.class,
                                                                  "/ch/dunes/gui/graphics/icons/action_vco5.1_big.png" );
  protected static Icon _serverIcon = UIUtils.getIconImage( FinderListPanel.class,
                                                            "/ch/dunes/gui/graphics/icons/vmoTreeRoot_16x16.png" );

  protected static Icon icon_scriptModuleGroup = UIUtils.getIconImage( FinderListPanel.class,
                                                                       "/ch/dunes/gui/graphics/ui/icons/folder-closed.png" );
  static public ViewerViewTree createViewerView( ViewerPane viewerPane, Object root )
  {
    ViewerViewTree view = new ViewerViewTree( "action",
                                              _localizator,
                                              new ScriptModuleView( viewerPane, root ) );
    view.setIcon( _viewIconBig );
    // The small icon is derived from the big one by scaling its image to 24, so only one icon file
    // is loaded.
    view
        .setSmallIcon( new ImageIcon( UIUtils.getImageFittingSize( _viewIconBig.getImage(), 24 ) ) );

    // Controllers are keyed by model class, so the node's runtime type picks its actions; all of
    // them share the pane's action map.
    view.registerController( ScriptModule.class, new Controller_ScriptModule( _localizator,
                                                                              viewerPane
                                                                                  .getActionMap() ) );
    view.registerController( ScriptModuleCategory.class,
                             new Controller_ScriptModuleCategory( _localizator, viewerPane
                                 .getActionMap() ) );
    view.registerController( ServerDunesObject.class, new Controller_Root_Modules( _localizator,
                                                                                   viewerPane
                                                                                       .getActionMap() ) );

    view.setViewerComparisonAdaptor( new ViewerComparisonAdaptor()
    {
      // Returns 1 for two model objects with equal ids, -1 for two model objects with different
      // ids, and 0 when either side is not an IModelObject. For example, a module and a category
      // with different ids give -1, while a String compared with anything gives 0.
      public int isSameObject( Object a, Object b )
      {
        int result = 0;
        if ( a instanceof IModelObject && b instanceof IModelObject )
        {
          IModelObject frA = (IModelObject) a;
          IModelObject frB = (IModelObject) b;
          result = ObjectCompare.equals( frA.getId(), frB.getId() ) ? 1 : -1;
        }
        return result;
      }
    } );
    return view;
  }

  /**
   * Set once by the constructor; it is the only child of the null root and supplies the factory
   * that isLeaf queries.
   */
  private ServerDunesObject serverObject;

  private ViewerPane viewerPane;

  protected ScriptModuleView( ViewerPane viewerPane, Object rootObject )
  {
    this.viewerPane = viewerPane;
    if ( rootObject instanceof ServerDunesObject )
    {
      this.serverObject = (ServerDunesObject) rootObject;
    }
    else
    {
      throw new IllegalArgumentException( "root object must be of class : "
                                          + ServerDunesObject.class );
    }
  }

  /**
   * Each branch returns a new Vector, so the tree gets its own list rather than the model's
   * collection; script modules and unknown types return null.
   */
  public List getChildren( Object source )
  {
    if ( source instanceof ServerDunesObject )
    {
      return new Vector( ( (ServerDunesObject) source ).getRootScriptModuleCategorys() );
    }
    if ( source instanceof ScriptModuleCategory )
    {
      Vector result = new Vector();
      result.addAll( ( (ScriptModuleCategory) source ).getScriptModules() );
      return result;
    }

    // the tree root is the server object itself
    if ( source == null )
    {
      Vector v = new Vector( 1 );
      v.add( serverObject );
      return v;
    }
    return null;
  }

  /**
   * A ScriptModule that VersionableHelper reports as locally modified gets " *" after its
   * displayable name, e.g. "myModule" becomes "myModule *".
   */
  public String getTitle( Object source )
  {
    if ( source instanceof ServerDunesObject )
      return ( (ServerDunesObject) source ).getDisplayName();
    if ( source instanceof ScriptModule
         && VersionableHelper.isLocallyModified( (ScriptModule) source ) )
    {
      return ModelObjectInfo.getSharedInfo().getDisplayableName( source ) + " *";
    }
    return ModelObjectInfo.getSharedInfo().getDisplayableName( source );
  }

  public Icon getIcon( Object source )
  {
    if ( source instanceof ScriptModule )
      return ScriptModuleStateHelper.getIcon( (ScriptModule) source, false );
    if ( source instanceof ScriptModuleCategory )
      return icon_scriptModuleGroup;
    if ( source instanceof ServerDunesObject )
      return _serverIcon;
    return null;
  }

  /**
   * Categories are asked for their child count through the server's factory instead of loading
   * their modules; a count of 0 makes a leaf.
   */
  public boolean isLeaf( Object source )
  {
    if ( source instanceof ScriptModule )
      return true;
    if ( source instanceof ScriptModuleCategory )
    {
      try
      {
        return ( (IVSOFactory) this.serverObject.getFactory() )
            .getChildsCountForScriptModueCategory( (ScriptModuleCategory) source ) == 0;
      }
      catch ( Exception e )
      {
        // If the count lookup fails, the category stays expandable rather than being shown as an
        // empty leaf.
        return false;
      }
    }
    // The server object and any other type are never leaves.
    return false;
  }

  public JPopupMenu getContextualMenu( Object source )
  {
    return this.viewerPane.getContextualMenuForObject( source );
  }

  public ViewerViewTreePath dataPathForObject( Object object )
  {
    ViewerViewTreePath path = DataPathHelper.dataPathForObject( object );
    return path != null ? path : null;
  }

  public JComponent[] getViewerMenuItems()
  {
    return null;
  }

  public JToolBar getViewerToolBar()
  {
    return null;
  }

  public boolean shouldLoadNodeOnSelect( ViewerViewTree.LocalNode node )
  {
    return true;
  }

  public void invalidateChildData( Object id )
  {
  }
}
