/*
 * Shows all tasks of one server as a table with an icon column, a name column, an execution-date
 * column and a recurrence-marker column. createViewerView constructs the adapter, wraps it in a
 * ViewerViewTable and stores that view back into the adapter, because the sort menu listeners call
 * it to refresh. Sorting is kept in currentComparator: choosing a sort item replaces it and
 * invalidates the view, and getRowValues then returns a freshly sorted copy of the server's tasks.
 * A lazily built popup menu offers sorting, task creation and deletion of finished tasks; it
 * appears for a click on empty space and from the arrow button. validateActions enables or
 * disables two of those actions from the user's edit rights on the server.
 */
package ch.dunes.vso.app.views;

import ch.dunes.gui.ArrowDownIcon;
import ch.dunes.gui.RolloverButton;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.application.Application;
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
import ch.dunes.model.task.Task;
import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.util.DynamicComparator;
import ch.dunes.util.Localizator;
import ch.dunes.util.ObjectCompare;
import ch.dunes.util.TimeHelper;
import ch.dunes.vso.app.VSOApplicationFrame;
import ch.dunes.vso.app.controller.Action_CreateTask;
import ch.dunes.vso.app.controller.Action_DeleteTasks;
import ch.dunes.vso.app.controller.Controller_Root_Task;
import ch.dunes.vso.app.controller.Controller_Task;
import ch.dunes.vso.app.controller.Controller_WorkflowToken;
import ch.dunes.vso.app.finder.FinderListPanel;
import ch.dunes.vso.state.TaskStateHelper;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.border.EmptyBorder;

public class TaskViewerView implements ViewerViewTableAdapter
{

  /**
   * Shared by the view, the controllers, the column headers and all menu and action labels.
   */
  private static Localizator _localizator = new Localizator( PackageViewerView.class
                                                                 .getClassLoader(),
                                                             "ch/dunes/vso/app/resources/VSO" );

  /**
   * Set only by the constructor, which throws otherwise, so it is non-null once an instance
   * exists.
   */
  private ServerDunesObject serverObject;
  
  private static Icon _viewIconBig = UIUtils.getIconImage( FinderListPanel.class, "/ch/dunes/gui/graphics/icons/tasks_32x32.png" );
  private static Icon _viewIconSmall = UIUtils.getIconImage( FinderListPanel.class, "/ch/dunes/gui/graphics/icons/Scheduled-task24x.png" );
  
  private ViewerPane viewerPane;

  private ViewerViewTableColumnInfo[] columns;

  private JPopupMenu popupMenu;

  /**
   * Assigned by createViewerView right after the table is built; the sort listeners call
   * invalidateAll on it.
   */
  private ViewerView taskView;
  
  private JComponent[] menuItems;
  
  private JToolBar toolBar;
  
  /**
   * Null until the user picks a sort item, so rows first come in the order getAllTasks returns
   * them.
   */
  private DynamicComparator currentComparator;
  /**
   * Shared static instances; the sort items swap between these two.
   */
  private final static DynamicComparator nameComparator = new DynamicComparator("getName()");
  private final static DynamicComparator dateComparator = new DynamicComparator("getExecutionDate()");

  static public ViewerView createViewerView( ViewerPane viewerPane, Object root )
  {
    TaskViewerView adapter = new TaskViewerView(viewerPane,root);
    
    ViewerViewTable view = new ViewerViewTable( "task", _localizator, adapter, root );
    // The back-reference must be set before any sort item can fire, because its listener refreshes
    // through taskView.
    adapter.taskView = view;
    view.setIcon( _viewIconBig );
    view.setSmallIcon( _viewIconSmall );

    view.registerController( Task.class, new Controller_Task( _localizator, viewerPane
        .getActionMap() ) );
    view.registerController( ServerDunesObject.class, new Controller_Root_Task( _localizator,
                                                                                viewerPane
                                                                                    .getActionMap() ) );
    view.registerController( WorkflowToken.class, new Controller_WorkflowToken( _localizator,
                                                                                viewerPane
                                                                                    .getActionMap() ) );
    view.setViewerComparisonAdaptor( new ViewerComparisonAdaptor()
    {
      // Returns 1 for two model objects with equal ids, -1 for two with different ids, and 0 when
      // either is not an IModelObject.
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
   * Private, so every instance is made by createViewerView, which also sets taskView.
   */
  private TaskViewerView( ViewerPane viewerPane, Object rootObject )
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

  public JPopupMenu getContextualMenu( Object source )
  {
    // A null source means the click hit no row, so the shared sort/create menu is shown instead of
    // a per-task menu.
    if ( source == null )
    {
      return getEmptyContextualMenu();
    }
    return this.viewerPane.getContextualMenuForObject( source );
  }

  /**
   * Built once and cached. The order must match the indices in getColumnValue: 0 icon, 1 name, 2
   * start date, 3 recurrence marker; columns 0 and 3 have empty headers.
   */
  public ViewerViewTableColumnInfo[] getColumnInfo()
  {
    if ( this.columns == null )
    {
      this.columns = new ViewerViewTableColumnInfo[]
      {
          new ViewerViewTableColumnInfo( "", new Integer( 30 ), new Integer( 30 ) ),
          new ViewerViewTableColumnInfo( _localizator.getResourceString( "NAME_FIELD" ),
                                         new Integer( 50 ) ),
          new ViewerViewTableColumnInfo( _localizator.getResourceString( "START_DATE_FIELD" ),
                                         new Integer( 50 ) ),
          new ViewerViewTableColumnInfo( "", new Integer( 24 ), new Integer( 24 ) ) };
    }
    return this.columns;
  }

  public List<Task> getRowValues()
  {
    // Sorting the new ArrayList leaves the collection returned by getAllTasks unchanged.
    ArrayList<Task> sortedTasks = new ArrayList<Task>( serverObject.getAllTasks() );
    if (currentComparator != null )
      Collections.sort( sortedTasks, currentComparator );

    return sortedTasks;
  }

  public Object getColumnValue( Object rowObject, int column )
  {
    // Every row object is cast to Task, so the table must only hold values from getRowValues.
    Task t = (Task) rowObject;
    switch ( column )
    {
      case 0:
        return TaskStateHelper.getTaskIcon( (Task)rowObject);
      case 1:
        return ModelObjectInfo.getSharedInfo().getDisplayableName( rowObject );
      case 2:
        // A task with no execution date shows an empty cell.
        if ( t.getExecutionDate() != null)
            return TimeHelper.formatDate( t.getExecutionDate() );
        else
            return "";
      case 3:
          // "R" marks recurring tasks
          if (t.getRecurrenceCycle().equals( "one-time" ))
              return "";
          else 
              return "R";
      default:
        return null;

    }
  }

  /**
   * Builds a small panel holding an arrow rollover button that opens the same menu as a click on
   * empty table space.
   */
  public JComponent getAccessroyComponent()
  {

    JPanel panel = new JPanel( new GridLayout() );
    panel.setBorder( new EmptyBorder( 1, 1, 1, 1 ) );
    panel.setOpaque( false );

    RolloverButton mb = new RolloverButton( null, new ArrowDownIcon( 8 ) );

    mb.setForeground( VCOColors.VIEWERVIEW.POPUPBUTTON.PICTO );
    mb.setBackground( VCOColors.VIEWERVIEW.POPUPBUTTON.BACKGROUND );
    mb.setOpaque( false );
    mb.setHorizontalTextPosition( JLabel.LEFT );
    mb.setPreferredSize(new Dimension(18,18));
    mb.addActionListener( new ActionListener()
    {

      public void actionPerformed( ActionEvent e )
      {

        JComponent cmp = (JComponent) e.getSource();
        // Opens the menu at x -1 and y height-1, so it appears just under the button's bottom
        // edge.
        getEmptyContextualMenu().show( cmp, -1, 0 + cmp.getHeight() - 1 );
      }
    } );

    panel.add( mb );

    return panel;
  }
  
  /**
   * Built on first use and reused by both getContextualMenu(null) and the arrow button, so its
   * items and sort selection persist. Order: sort submenu, separator, the two create actions,
   * separator, then delete finished tasks.
   */
  public JPopupMenu getEmptyContextualMenu()
  {
    if (this.popupMenu == null) {
        this.popupMenu = UIUtils.getContextualMenu();
        JMenu sortMenu =UIUtils.getMenu( _localizator.getResourceString( "SORT_BY" ),
                                 null
                                 );
        populateSortMenu( sortMenu );
        this.popupMenu.add(sortMenu);
        this.popupMenu.add(UIUtils.getMenuSeparator());

        
        this.popupMenu.add(UIUtils.getMenuItem(action_createTask, null));
        this.popupMenu.add(UIUtils.getMenuItem(action_createTaskAs, null));
        this.popupMenu.add(UIUtils.getMenuSeparator());
        this.popupMenu.add(UIUtils.getMenuItem(action_deleteCompletedTask, null));
    }
    return this.popupMenu;
  }

  private void populateSortMenu( JMenu sortMenu )
  {
    // The ButtonGroup makes the two check items exclusive; neither is selected at first, matching
    // the unsorted start.
    ButtonGroup sortGroup = new ButtonGroup();
  
    JCheckBoxMenuItem sortByDateButton = UIUtils.getCheckMenuItem( _localizator.getResourceString( "SORT_BY_DATE" ),
                                                                     UIUtils.getIconImage( this, "/ch/dunes/gui/graphics/buttons/sortByDate_16x16.png" ) );
    sortByDateButton.addActionListener( new ActionListener()
    {
      public void actionPerformed( ActionEvent e )
      {
        // Swapping the comparator alone does not reorder rows; invalidateAll makes the view reload
        // through getRowValues, which applies it.
        currentComparator = dateComparator;
        taskView.invalidateAll();
      }
    }
    );
    sortMenu.add(sortByDateButton);
    sortGroup.add( sortByDateButton );
    
    JCheckBoxMenuItem sortByNameMenuItem = UIUtils.getCheckMenuItem( _localizator.getResourceString( "SORT_BY_NAME" ),
      UIUtils.getIconImage( this, "/ch/dunes/gui/graphics/buttons/sortByName_16x16.png" ) );
    sortByNameMenuItem.addActionListener( new ActionListener()
    {
    public void actionPerformed( ActionEvent e )
    {
        currentComparator = nameComparator;
        taskView.invalidateAll();
    }
    }
    );
    sortMenu.add(sortByNameMenuItem);
    sortGroup.add(sortByNameMenuItem);
  }
  
  /**
   * Instance fields run before the constructor body; they pass this to getIconImage to locate the
   * icon.
   */
  protected Action action_createTask = new AbstractAction(_localizator.getResourceString("CREATE_TASK"),
          UIUtils.getIconImage( this, "/ch/dunes/gui/graphics/buttons/scheduleExecution.png" )){

      private static final long serialVersionUID = 1L;

    public void actionPerformed( ActionEvent e ){
          // The focused frame is cast to VSOApplicationFrame, so this action expects that frame
          // type to have focus.
          VSOApplicationFrame af = (VSOApplicationFrame)Application.getDefaultApplication().getFocusFrame();
          // The two create actions differ only in the final flag: false here, true in
          // action_createTaskAs.
          Action_CreateTask.createTask( af, getFactory(), false );
    }
  }; 
  
  protected Action action_createTaskAs = new AbstractAction(_localizator.getResourceString("CREATE_TASK_AS"),
          UIUtils.getIconImage( this, "/ch/dunes/gui/graphics/buttons/scheduleExecution.png" )){

    private static final long serialVersionUID = 1L;

    public void actionPerformed( ActionEvent e ){
          VSOApplicationFrame af = (VSOApplicationFrame)Application.getDefaultApplication().getFocusFrame();
          Action_CreateTask.createTask( af, getFactory(), true );
    }
  }; 
  
  protected Action action_deleteCompletedTask = new AbstractAction(_localizator.getResourceString("DELETE_ALL_FINISHED_TASK"),
          UIUtils.getIconImage( this, "/ch/dunes/gui/graphics/buttons/deleteAllFinishedTasks_16x16.png" )){

    private static final long serialVersionUID = 1L;

    public void actionPerformed( ActionEvent e ){
          // Deletes the server's non-running tasks through the pane, despite the label naming
          // finished tasks.
          Action_DeleteTasks.deleteAllNonRunningTask( viewerPane, serverObject );
          
    }
  };

  /**
   * Returns null only when serverObject is unset, which the constructor rules out.
   */
  protected VSOFactoryClient getFactory()
  {
    VSOFactoryClient factory = null;
    if ( serverObject != null )
    {
      factory = (VSOFactoryClient) serverObject.getFactory();
    }
    return factory;
  }

  public JComponent[] getViewerMenuItems()
  {
      // The item array is built once from the three actions, with "sep" between the create and
      // delete entries.
      if ( menuItems == null )
      {
          menuItems = MenuHelper.createMenuItems( new Object[]{
              action_createTask,
              action_createTaskAs,
              "sep",
              action_deleteCompletedTask
          });
      }
      
      return null;
  }
  
  public JToolBar getViewerToolBar()
  {
      // Built once; it holds a single button for action_createTask.
      if ( toolBar == null )
      {
          toolBar = UIUtils.createToolBar();
          
          toolBar.add( ViewerView.createToolBarButton( action_createTask ) );
      }
      return toolBar;
  }
  
  /**
   * Both actions follow AccessRightsHelper.canEdit on the server; action_createTaskAs is not
   * changed here.
   */
  public void validateActions()
  {
      action_createTask.setEnabled( AccessRightsHelper.canEdit(serverObject) );
      action_deleteCompletedTask.setEnabled( AccessRightsHelper.canEdit(serverObject) );
  }
}
