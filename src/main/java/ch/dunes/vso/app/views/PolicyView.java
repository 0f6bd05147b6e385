/*
 * Backs a table view that lists every policy from the server behind a root ServerDunesObject:
 * createViewerView builds the table around a PolicyView adapter, and the table then pulls column
 * layout, rows and cell values from it. Rows are refetched from the factory on each getRowValues
 * call and sorted with whichever comparator the sort menu last chose. A single lazily built popup
 * menu, shared by the empty-area context menu and the arrow accessory button, holds the sort
 * choices and the three create actions. validateActions enables those actions from the user's
 * access rights on the server object and, for the empty-policy action, from a server-side method
 * check.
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
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.client.VSOFactoryClient;
import ch.dunes.model.dunes.Policy;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.DynamicComparator;
import ch.dunes.util.Localizator;
import ch.dunes.util.ObjectCompare;
import ch.dunes.vso.app.VSOApplicationFrame;
import ch.dunes.vso.app.controller.Action_ApplyPolicyTemplate;
import ch.dunes.vso.app.controller.Action_NewEmptyPolicy;
import ch.dunes.vso.app.controller.Controller_Policy;
import ch.dunes.vso.app.finder.FinderListPanel;
import ch.dunes.vso.state.PolicyStateHelper;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.Collection;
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

/**
 * <p>
 * Title: PolicyView
 * </p>
 * <p>
 * Description: The view used to display the Policys
 * </p>
 */

public class PolicyView implements ViewerViewTableAdapter
{
	/**
	 * Resources are loaded through the class loader of PackageViewerView and shared by every
	 * PolicyView instance.
	 */
	private static Localizator							_localizator	= new Localizator( PackageViewerView.class
																				.getClassLoader(), "ch/dunes/vso/app/resources/VSO" );
	private static Icon									_viewIconBig	= UIUtils.getIconImage( FinderListPanel.class,
																				"/ch/dunes/gui/graphics/icons/policies_32x32.png" );
	private static Icon									_viewIconSmall	= UIUtils.getIconImage( FinderListPanel.class,
																				"/ch/dunes/gui/graphics/icons/Policy24x.png" );
	private static Icon									_checkIcon		= UIUtils.getIconImage( WebViewViewerView.class,
																				"/ch/dunes/gui/graphics/icons/yes_16x16.png" );
	private static Icon									_uncheckIcon	= UIUtils.getIconImage( WebViewViewerView.class,
																				"/ch/dunes/gui/graphics/icons/no_16x16.png" );
	private ServerDunesObject							serverObject;
	private ViewerPane									viewerPane;
	private ViewerViewTableColumnInfo[]					columns;
	private JPopupMenu									popupMenu;
	private ViewerView									policyView;
	private JComponent[]								menuItems;
	private JToolBar									toolBar;
	private DynamicComparator							currentComparator;
	/**
	 * The three comparators are static and shared; currentComparator points at one of them, or
	 * stays null until a sort item is picked.
	 */
	private static final DynamicComparator				nameComparator	= new DynamicComparator( "getName()" );
	private static final DynamicComparator				stateComparator	= new DynamicComparator( "getState()" );
	private static final DynamicComparator				startModeComparator	= new DynamicComparator( "getStartMode()" );

	/**
	 * Creates a PolicyView
	 */
	public static ViewerView createViewerView( ViewerPane viewerPane, Object root )
	{
		// The adapter must exist before the table, so policyView is set right after; the sort menu
		// listeners call policyView.invalidateAll and rely on this assignment.
		PolicyView adapter = new PolicyView( viewerPane, root );
		ViewerViewTable view = new ViewerViewTable( "policy", _localizator, adapter, root );
		adapter.policyView = view;
		view.setIcon( _viewIconBig );
		view.setSmallIcon( _viewIconSmall );
		// Clicks on Policy rows are routed to a Controller_Policy that uses the viewer pane's
		// action map.
		view.registerController( Policy.class, new Controller_Policy( _localizator, viewerPane.getActionMap() ) );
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
					// Two model objects count as the same (1) when their ids are equal, otherwise
					// -1; any other pair, such as a String and a Policy, gets 0.
					return ObjectCompare.equals( frA.getId(), frB.getId() ) ? 1 : -1;
				}
				return 0;
			}
		} );
		return view;
	}

	/**
	 * Private constructor - called by
	 * {@link #createViewerView(ViewerPane, Object)} only.
	 */
	private PolicyView( ViewerPane viewerPane, Object rootObject )
	{
		this.viewerPane = viewerPane;
		// Only a ServerDunesObject root is accepted, since rows and actions all reach the server
		// through its factory.
		if( rootObject instanceof ServerDunesObject )
		{
			this.serverObject = (ServerDunesObject)rootObject;
		}
		else
		{
			throw new IllegalArgumentException( "root object must be of class : " + ServerDunesObject.class );
		}
	}

	@Override
	public JPopupMenu getContextualMenu( Object source )
	{
		// A null source is a click on empty table space, which gets the view's own sort/create
		// menu instead of an object menu.
		if( source == null )
		{
			return getEmptyContextualMenu();
		}
		return viewerPane.getContextualMenuForObject( source );
	}

	@Override
	public ViewerViewTableColumnInfo[] getColumnInfo()
	{
		// Built once and cached, so the table always gets the same array instance.
		if( columns == null )
		{
			// Three columns: a state icon column with both size values at 30, the localized name
			// column with a single value of 50, and a start-mode icon column with both values at
			// 24.
			columns = new ViewerViewTableColumnInfo[]	{
															new ViewerViewTableColumnInfo( "", Integer.valueOf( 30 ),
																	Integer.valueOf( 30 ) ),
															new ViewerViewTableColumnInfo( _localizator
																	.getResourceString( "NAME_FIELD" ), Integer
																	.valueOf( 50 ) ), new ViewerViewTableColumnInfo( "",
																	Integer.valueOf( 24 ), Integer.valueOf( 24 ) )	};
		}
		return columns;
	}

	@Override
	public List getRowValues()
	{
		Vector sorted = new Vector();
		try
		{
			// Each call asks the server again for all policies; nothing is cached between calls.
			Collection policies = ((IVSOFactoryClient)serverObject.getFactory()).getAllPolicies();
			// A null result leaves the list empty rather than failing.
			if( policies != null )
			{
				sorted.addAll( policies );
			}
			// With no sort item chosen yet, rows keep the order the factory returned.
			if( currentComparator != null )
			{
				Collections.sort( sorted, currentComparator );
			}
		}
		catch( RemoteException e )
		{
			// On a remote or server error the stack trace is printed and an empty or partly filled
			// list is returned, so the table shows no rows instead of failing.
			e.printStackTrace();
		}
		catch( DunesServerException e )
		{
			e.printStackTrace();
		}
		return sorted;
	}

	@Override
	public Object getColumnValue( Object rowObject, int column )
	{
		switch( column )
		{
			case 0:
				// Column indexes match getColumnInfo: 0 is the state icon, 1 the name, 2 the
				// start-mode icon.
				return PolicyStateHelper.getPolicyIcon( (Policy)rowObject, false );
			case 1:
				return ModelObjectInfo.getSharedInfo().getDisplayableName( rowObject );
			case 2:
				// A start mode of 1 shows the check icon; any other value, such as 0 or 2, shows
				// the cross icon.
				return ((Policy)rowObject).getStartMode() == 1 ? _checkIcon : _uncheckIcon;
			default:
				break;
		}
		// Indexes outside 0 to 2 yield null.
		return null;
	}

	@Override
	public JComponent getAccessroyComponent()
	{
		JPanel panel = new JPanel( new GridLayout() );
		panel.setBorder( new EmptyBorder( 1, 1, 1, 1 ) );
		panel.setOpaque( false );
		// An 18x18 arrow button that opens the same popup as a right-click on empty table space.
		RolloverButton mb = new RolloverButton( null, new ArrowDownIcon( 8 ) );
		mb.setForeground( VCOColors.VIEWERVIEW.POPUPBUTTON.PICTO );
		mb.setBackground( VCOColors.VIEWERVIEW.POPUPBUTTON.BACKGROUND );
		mb.setOpaque( false );
		mb.setHorizontalTextPosition( SwingConstants.LEFT );
		mb.setPreferredSize( new Dimension( 18, 18 ) );
		mb.addActionListener( new ActionListener()
		{

			@Override
			public void actionPerformed( ActionEvent e )
			{
				JComponent cmp = (JComponent)e.getSource();
				// Showing at x -1 and y height - 1 puts the menu just under the button,
				// overlapping it by one pixel.
				getEmptyContextualMenu().show( cmp, -1, 0 + cmp.getHeight() - 1 );
			}
		} );
		panel.add( mb );
		return panel;
	}

	public JPopupMenu getEmptyContextualMenu()
	{
		// Built on first use only; later calls return the same menu, so the sort selection state
		// is kept between openings.
		if( popupMenu == null )
		{
			popupMenu = UIUtils.getContextualMenu();
			JMenu sortMenu = UIUtils.getMenu( _localizator.getResourceString( "SORT_BY" ), null );
			populateSortMenu( sortMenu );
			popupMenu.add( sortMenu );
			popupMenu.add( UIUtils.getMenuItem( action_createEmptyPolicy, null ) );
			popupMenu.add( UIUtils.getMenuSeparator() );
			popupMenu.add( UIUtils.getMenuItem( action_createPolicy, null ) );
			popupMenu.add( UIUtils.getMenuItem( action_createPolicyAs, null ) );
		}
		return popupMenu;
	}

	/**
	 * The ButtonGroup makes the three sort items mutually exclusive; each one swaps
	 * currentComparator and invalidates the view so the rows are refreshed in the new order.
	 */
	private void populateSortMenu( JMenu sortMenu )
	{
		ButtonGroup sortGroup = new ButtonGroup();

		JCheckBoxMenuItem sortByStateButton = UIUtils.getCheckMenuItem( _localizator.getResourceString( "SORT_BY_STATE" ),
				UIUtils.getIconImage( this, "/ch/dunes/gui/graphics/buttons/sortByState_16x16.png" ) );
		sortByStateButton.addActionListener( new ActionListener()
		{
			@Override
			public void actionPerformed( ActionEvent e )
			{
				currentComparator = stateComparator;
				policyView.invalidateAll();
			}
		} );
		sortMenu.add( sortByStateButton );
		sortGroup.add( sortByStateButton );

		JCheckBoxMenuItem sortByNameMenuItem = UIUtils.getCheckMenuItem( _localizator.getResourceString( "SORT_BY_NAME" ),
				UIUtils.getIconImage( this, "/ch/dunes/gui/graphics/buttons/sortByName_16x16.png" ) );
		sortByNameMenuItem.addActionListener( new ActionListener()
		{
			@Override
			public void actionPerformed( ActionEvent e )
			{
				currentComparator = nameComparator;
				policyView.invalidateAll();
			}
		} );
		sortMenu.add( sortByNameMenuItem );
		sortGroup.add( sortByNameMenuItem );

		JCheckBoxMenuItem sortByStartModeButton = UIUtils.getCheckMenuItem( _localizator.getResourceString( "SORT_BY_START_MODE" ),
				UIUtils.getIconImage( this, "/ch/dunes/gui/graphics/buttons/sortByStartMode_16x16.png" ) );
		sortByStartModeButton.addActionListener( new ActionListener()
		{
			@Override
			public void actionPerformed( ActionEvent e )
			{
				currentComparator = startModeComparator ;
				policyView.invalidateAll();
			}
		} );
		sortMenu.add( sortByStartModeButton );
		sortGroup.add( sortByStartModeButton );
	}

	protected VSOFactoryClient getFactory()
	{
		// Returns null only when no server object is set.
		if( serverObject != null )
		{
			return (VSOFactoryClient)serverObject.getFactory();
		}
		return null;
	}

	@Override
	public JComponent[] getViewerMenuItems()
	{
		if( menuItems == null )
		{
			// The "sep" entry stands between the empty-policy action and the two template actions.
			menuItems = MenuHelper.createMenuItems( new Object[]	{
														action_createEmptyPolicy,
														"sep",
														action_createPolicy,
														action_createPolicyAs	} );
		}
		return menuItems;
	}

	@Override
	public JToolBar getViewerToolBar()
	{
		if( toolBar == null )
		{
			toolBar = UIUtils.createToolBar();
			toolBar.add( ViewerView.createToolBarButton( action_createPolicy ) );
			toolBar.add( ViewerView.createToolBarButton( action_createEmptyPolicy ) );
		}
		return toolBar;
	}

	protected Action	action_createPolicy		= new AbstractAction(	_localizator.getResourceString( "CREATE_POLICY" ),
																				UIUtils.getIconImage(
																						this,
																						"/ch/dunes/gui/graphics/buttons/Policy-apply16x.png" ) )
												{
													private static final long	serialVersionUID	= 1L;

													@Override
													public void actionPerformed( ActionEvent e )
													{
														VSOApplicationFrame af = (VSOApplicationFrame)Application.getDefaultApplication().getFocusFrame();
														// The template action and the "as" action below
														// differ only in the final boolean passed, false
														// here and true there.
														Action_ApplyPolicyTemplate.applyPolicyTemplate( af, null, (VSOFactoryClient)serverObject.getFactory(),
																false );
													}
												};

	protected Action	action_createPolicyAs		= new AbstractAction(
																				_localizator.getResourceString( "CREATE_POLICY_AS" ),
																				UIUtils
																						.getIconImage( this,
																								"/ch/dunes/gui/graphics/buttons/Policy-apply16x.png" ) )
												{
													private static final long	serialVersionUID	= 1L;

													@Override
													public void actionPerformed( ActionEvent e )
													{
														VSOApplicationFrame af = (VSOApplicationFrame)Application.getDefaultApplication().getFocusFrame();
														Action_ApplyPolicyTemplate.applyPolicyTemplate( af, null, (VSOFactoryClient)serverObject.getFactory(),
																true );
													}
												};

	
	protected Action	action_createEmptyPolicy	= new AbstractAction(
																				_localizator.getResourceString( "CREATE_EMPTY_POLICY" ),
																				UIUtils
																						.getIconImage( this,
																								"/ch/dunes/gui/graphics/buttons/Policy-create16x.png" ) )
												{	
													private static final long	serialVersionUID	= 1L;

													@Override
													public void actionPerformed( ActionEvent e )
													{	
														// The focus frame's viewer pane is used here, not
														// the pane this view was created with.
														VSOApplicationFrame af = (VSOApplicationFrame)Application.getDefaultApplication().getFocusFrame();
														Action_NewEmptyPolicy.createPolicy( af.getViewerPane(), serverObject);
													}
												};

	@Override
	public void validateActions()
	{
		// Creating an empty policy needs more than edit rights; the other two actions are enabled
		// on edit rights alone.
		action_createEmptyPolicy.setEnabled( isEditionAllowed() );
		action_createPolicy.setEnabled( AccessRightsHelper.canEdit( serverObject ) );
		action_createPolicyAs.setEnabled( AccessRightsHelper.canEdit( serverObject ) );
	}

	private boolean isEditionAllowed()
	{
		// The server check below runs only when the user may edit, which avoids the remote call
		// otherwise.
		boolean ok = AccessRightsHelper.canEdit( serverObject );
		if( ok )
		{
			VSOFactoryClient factory = getFactory();
			try
			{
				factory.checkIfMethodAllowed( "updatePolicyOnly" );
			}
			catch( Exception ex )
			{
				ok = false;
			}
		}
		return ok;
	}
}
