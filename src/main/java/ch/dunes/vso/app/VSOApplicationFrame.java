/*
 * Main Swing window of the administration client, built over one server root object whose factory
 * is the client connection. Construction registers a JVM shutdown hook, builds the search widget,
 * starts an updates center and attaches a message processor to the client factory. createUI
 * expects createMainComponent to have built the viewer pane already. It then wires frame actions,
 * navigation history, the search box and the server version label around that pane. Finder
 * results, debugger callbacks and menu commands all become ViewerSelection objects handed to that
 * one pane, and edition runs through the editionController field, which startEditing or isEditable
 * set and didEndEdition clears.
 */
package ch.dunes.vso.app;

import ch.dunes.gui.DunesDialog2;
import ch.dunes.gui.ProcessDialog;
import ch.dunes.gui.Processable;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.application.AppMenu;
import ch.dunes.gui.application.Application;
import ch.dunes.gui.application.ApplicationFrame;
import ch.dunes.gui.application.EditionPane;
import ch.dunes.gui.application.Perspective;
import ch.dunes.gui.application.PerspectiveChangeListener;
import ch.dunes.gui.application.VCOPerspectives;
import ch.dunes.gui.debugger.DebuggerFrame;
import ch.dunes.gui.debugger.DebuggerPane;
import ch.dunes.gui.debugger.DebuggerPaneDelegate;
import ch.dunes.gui.viewer.ViewerController;
import ch.dunes.gui.viewer.ViewerControllerChangedListener;
import ch.dunes.gui.viewer.ViewerControllerContext;
import ch.dunes.gui.viewer.ViewerPane;
import ch.dunes.gui.viewer.ViewerPaneHistoryRenderer;
import ch.dunes.gui.viewer.ViewerSelection;
import ch.dunes.gui.viewer.ViewerSelectionListener;
import ch.dunes.gui.viewer.ViewerView;
import ch.dunes.gui.viewer.defaults.DefaultViewerController;
import ch.dunes.gui.viewer.tree.ViewerViewTree;
import ch.dunes.model.IModelObject;
import ch.dunes.model.ModelObjectInfo;
import ch.dunes.model.ServerDunesObject;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.client.VSOClientFactoryClient;
import ch.dunes.model.client.VSOFactoryClient;
import ch.dunes.model.debugger.Breakpoint;
import ch.dunes.model.dunes.DunesObject;
import ch.dunes.model.dunes.PolicyEventDescriptor;
import ch.dunes.model.dunes.PolicyGeneric;
import ch.dunes.model.dunes.PolicyTemplate;
import ch.dunes.model.dunes.ScriptModule;
import ch.dunes.model.dunes.ScriptModuleCategory;
import ch.dunes.model.sdk.FinderResult;
import ch.dunes.model.sdk.ModuleInfo;
import ch.dunes.model.task.Task;
import ch.dunes.model.webview.WebView;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowCategory;
import ch.dunes.model.workflow.WorkflowItem;
import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.DynamicInfo;
import ch.dunes.util.Localizator;
import ch.dunes.vso.api.view.ApiFrame;
import ch.dunes.vso.app.controller.Action_CreateTask;
import ch.dunes.vso.app.finder.ApiFound;
import ch.dunes.vso.app.finder.FinderDelegate;
import ch.dunes.vso.app.finder.FinderDialog;
import ch.dunes.vso.app.sdk.SDKModulesInfoPanel;
import ch.dunes.vso.app.today.LastEditedHistory;
import ch.dunes.vso.app.today.SearchWidget;
import ch.dunes.vso.app.today.TodayViewer;
import ch.dunes.vso.app.views.AuthorizationViewerView;
import ch.dunes.vso.app.views.ConfigurationViewerView;
import ch.dunes.vso.app.views.InventoryDataPathHelper;
import ch.dunes.vso.app.views.InventoryViewerView;
import ch.dunes.vso.app.views.PackageViewerView;
import ch.dunes.vso.app.views.PolicyTemplateView;
import ch.dunes.vso.app.views.PolicyView;
import ch.dunes.vso.app.views.ResourcesViewerView;
import ch.dunes.vso.app.views.ScriptModuleView;
import ch.dunes.vso.app.views.TaskViewerView;
import ch.dunes.vso.app.views.WebViewViewerView;
import ch.dunes.vso.app.views.WorkflowViewerView;
import ch.dunes.vso.app.x509.CertificatesManagementFrame;
import ch.dunes.vso.gui.VMASortableTableHeader;
import ch.dunes.vso.gui.VMATableCell;
import ch.dunes.vso.sdk.api.IUserToken;

import com.vmware.o11n.model.server.ServerInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * This is the main and only application frame of VSO Administration program.
 * 
 *
 */
@SuppressWarnings("serial")
public class VSOApplicationFrame extends ApplicationFrame implements FinderDelegate, ViewerPaneHistoryRenderer, PerspectiveChangeListener,
		DebuggerPaneDelegate
{

    /**
     * Action key under which refreshRoot is registered. The same string is also the input-map key
     * that F5 is bound to in the perspectives panel, so the two maps must use identical text.
     */
    private static final String CMD_FRAME_REFRESH_ROOT = "cmd.frame.refreshRoot";
    
	private static final long serialVersionUID = 1L;
	
	/**
	 * Matched against the menu name in createMenu. The debugger menu is only built when the
	 * debugger system property is set.
	 */
	public static final String DEBUGGER_MENU_NAME = "DEBUGGER";

    /**
     * createMenu matches this against either the menu name or its title key, so a tools menu
     * identified by either one gets the locks entry.
     */
    public static final String TOOLS_MENU = "TOOLS_MENU";

	/**
	 * Menu name in createMenu whose contents are rebuilt from the viewer pane every time the menu
	 * opens.
	 */
	public static final String VIEW_MENU_NAME = "VIEWER";

	/**
	 * Menu name in createMenu whose items are replaced by the viewer pane's selection menu items
	 * on each opening.
	 */
	public static final String SELECTION_MENU_NAME = "SELECTION";

	/**
	 * Static, so every frame in the JVM shares one API explorer. It is created on the first
	 * showApiExplorer call with the calling frame passed to its constructor.
	 */
	private static ApiFrame apiFrame;

	/**
	 * View pane showing inventory, news, about
	 */
	private ViewerPane viewerPane;

	/**
	 * Finder dialog
	 */
	private FinderDialog vsoFinder;
	
	/**
	 * Search box next to the perspectives. Firing it opens the shared finder dialog with its text,
	 * or with no query when the text is empty.
	 */
	private SearchWidget searchWidget;

	/**
	 * ViewerController for editing.
	 */
	private ViewerController editionController;
	
	/**
	 * Created on the first showCertificatesManager call and then reused for this frame.
	 */
	private CertificatesManagementFrame certificatesFrame;

	/**
	 * JVM shutdown hook that runs doClose. close removes it so that a window already closed does
	 * not save preferences and disconnect a second time at exit.
	 */
	private Thread shutdownHook;
	
	/**
	 * Inventory tree view set by initAvailablePerspectives; getInventory returns null before that
	 * runs.
	 */
	private ViewerViewTree inventory;
	
	/**
	 * Workflow tree view set by initAvailablePerspectives and shared by the operator and developer
	 * perspectives.
	 */
	private ViewerViewTree workflowsInventory;
	
	/**
	 * Built lazily by createDebugger. setDebugMode and breakpointChanged check it for null,
	 * because it stays null until the debugger is first shown.
	 */
	private DebuggerFrame debuggerFrame;
	
	/**
	 * Started in the constructor and stopped in close and finalize. The viewer pane receives it at
	 * creation, and willSave unregisters the object about to be saved.
	 */
	private VSOObjectUpdatesCenter updatesCenter;

	/**
	 * The perspectives of this window; the shared list holds those of the last window created.
	 */
	private List<Perspective> perspectives;

	/**
	 * Runs the base frame setup first, then adds this frame's own parts, in order: shutdown hook,
	 * search widget, updates center, server message processor and the stored execution log size.
	 */
	public VSOApplicationFrame(Application app, Object root)
	{
		super(app, root);
	    registerShutdownHook();
        if(searchWidget == null)
        {
            searchWidget = new SearchWidget();
            searchWidget.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent a)
                    {
                        // An empty box passes null instead of an empty string, so the finder opens
                        // without a prefilled query.
                        if(searchWidget.getText().length()>0)
                        {
        		            getFinderDialog().show("TitleSearch", searchWidget.getText());
                        } else {
                        	getFinderDialog().show("TitleSearch", null);                        	
                        }
                    }
                }
            );
        }
		// The updates center is created only after the base constructor has returned, and it is
		// started at once.
		updatesCenter = new VSOObjectUpdatesCenter(this);
		updatesCenter.start();
		// Server-side messages from the client factory are routed to a processor that is given
		// this frame.
		getClientFactory().addPolicyFactoryClientListener(new VSOMessageProcessor(this));
        // The stored execution log size is pushed to the client factory at startup;
        // refreshSelection pushes it again later.
        applyExecutionLogSizePreference();
	}
	
	/**
	 * The null check means each frame registers at most one hook, even if this method is called
	 * again.
	 */
	private void registerShutdownHook()
	{
	    if(shutdownHook == null)
	    {
	        shutdownHook = new Thread()
	            {
	                public void run()
	                {
	                    // Runs on the JVM shutdown thread, not the Swing event thread, and only
	                    // does the preference save and disconnect part of closing.
	                    VSOApplicationFrame.this.doClose();
	                }
	            };
	        Runtime.getRuntime().addShutdownHook(shutdownHook);
	    }
	}
	
	/**
	 * The root object given to the constructor is expected to be a ServerDunesObject; any other
	 * type fails this cast.
	 */
	public ServerDunesObject getServerDunesObject()
	{
		return (ServerDunesObject) getRootObject();
	}

	protected void createUI()
	{		
		ServerDunesObject pRoot = getServerDunesObject();  
		// The factory is read from the root before the base UI is built, and it is used at the end
		// for the server version label.
		VSOFactoryClient factory = (VSOFactoryClient) pRoot.getFactory();
		
// Go on with default UI creation
		super.createUI();
		
		// setupActions reads viewerPane.historyManager and pane actions, so the viewer pane must
		// already exist at this point.
		setupActions();
        setNavigationHistoryManager(viewerPane.historyManager);

		JPanel searchContainer = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		searchContainer.setOpaque(false);
		searchContainer.add(searchWidget);
        searchContainer.setBorder(new EmptyBorder(0, 5, 0, 0));
		// The search widget is wrapped in a transparent, right-aligned panel with 5 pixels of left
		// padding before it is handed to the base frame.
		addSearchWidget(searchContainer);

		updateConnectionLabel();
		
		displayServerVersion(factory);		
	}
	
	/**
	 * Sets up frame actions and adds them to the action list.
	 */
	private void setupActions()
	{
		// Create actions
		Action action_showApiBrowser = new AbstractAction("SHOW_API")
			{
				private static final long serialVersionUID = 1L;
				public void actionPerformed(ActionEvent e)
				{
					// Opens the shared API explorer window.
					showApiExplorer();
				}
			};

		Action action_showFinder = new AbstractAction("SHOW_FINDER")
			{
				private static final long serialVersionUID = 1L;
				public void actionPerformed(ActionEvent e)
				{
					// Opens the finder with no query, just as an empty search box does.
					showSimpleFinder();
				}
			};
		
		Action action_refreshRoot = new AbstractAction("REFRESH_ROOT")
			{
				private static final long serialVersionUID = 1L;
				public void actionPerformed(ActionEvent e)
				{
					// Calls the base frame's refreshRoot.
					refreshRoot();
				}
			};

		Action action_showSDKInfo = new AbstractAction("SHOW_SDK_INFO")
			{
				private static final long serialVersionUID = 1L;
				public void actionPerformed(ActionEvent e)
				{
					showSDKModulesInformations();
				}
			};
			
		Action action_showCertificatesManager = new AbstractAction("SHOW_CERTIFICATE_MANAGER")
			{
				private static final long serialVersionUID = 1L;
				public void actionPerformed(ActionEvent e)
				{
					showCertificatesManager();
				}
			};

		Action action_newWindow = new AbstractAction("NEW_WINDOW")
			{
				private static final long serialVersionUID = 1L;
				public void actionPerformed(ActionEvent e)
				{
					newWindow();
				}
			};
		
		// Register action
		registerAction("cmd.frame.showSDKInfo", action_showSDKInfo);
		// The debugger action is registered even when the debugger menu is not built. Its enabled
		// state follows the server's debug mode.
		registerAction("cmd.frame.showApiBrowser", action_showApiBrowser);
		registerAction("cmd.frame.showDebugger", action_showDebugger);		
		registerAction("cmd.frame.showFinder", action_showFinder);

		// Back and forward reuse the viewer pane's own history actions, so frame commands and pane
		// history stay in step.
		registerAction("cmd.frame.backward", viewerPane.historyManager.action_navigateBack);
		registerAction("cmd.frame.forward", viewerPane.historyManager.action_navigateForward);
		registerAction("cmd.frame.refreshSelected", viewerPane.getActionNamed("cmd.viewer.refreshSelection"));
		
		// The accelerator is read from the pane's refresh-selection action and bound again with
		// WHEN_IN_FOCUSED_WINDOW. The shortcut then fires wherever focus is inside this window,
		// not only when the pane has focus.
		KeyStroke refreshSelectionKeyStroke = (KeyStroke)viewerPane.getActionNamed("cmd.viewer.refreshSelection").getValue(Action.ACCELERATOR_KEY);
		perspectivesPanel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(refreshSelectionKeyStroke, "cmd.viewer.refreshSelection");
		perspectivesPanel.getActionMap().put("cmd.viewer.refreshSelection", viewerPane.getActionNamed("cmd.viewer.refreshSelection"));
			
		registerAction(CMD_FRAME_REFRESH_ROOT, action_refreshRoot);
		// F5 is bound in the same window-wide way to the refresh-root key, which points to the
		// action registered just above.
		perspectivesPanel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0, false), CMD_FRAME_REFRESH_ROOT);
		
		registerAction("cmd.frame.showCertificatesManager", action_showCertificatesManager);
		registerAction("cmd.frame.newWindow", action_newWindow);

		if(perspectivesPanel != null)
		{
			// Perspective changes made in the panel are forwarded to the viewer pane.
			// perspectiveChanged does the reverse, so the two stay in sync whichever side changes.
			perspectivesPanel.addPerspectiveChangeListener(new PerspectiveChangeListener() {
				public void perspectiveChanged(Perspective newPerspective) 
				{
					viewerPane.perspectiveChanged(newPerspective);
				}
			});
		}
	}

	/**
	 * Creates viewers and edition views.
	 */
	protected JComponent createMainComponent()
	{
		// The viewer must be created first, because the returned panel wraps viewerPane. The panel
		// has a 10-pixel border on the left, bottom and right and none on top.
		createViewer();
		JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.setBorder(new EmptyBorder(0, 10, 10, 10));
		mainPanel.setOpaque(false);
		mainPanel.add(viewerPane);
		
		return mainPanel;
	}

	/**
	 * Debug activation action
	 */
	private Action action_enableDebugger = new AbstractAction(
		getResourceString("ENABLE_DEBUGGER"),
		UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/enableDebugger_16x16.png"))
		{
			// Menu action that asks for confirmation and then turns the server's debug mode on.
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e)
			{
				setDebugMode(true);
			}
		};

	/**
	 * Debug deactivation action
	 */
	private Action action_disableDebugger = new AbstractAction(
		getResourceString("DISABLE_DEBUGGER"),
		UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/disableDebugger_16x16.png"))
		{
			// Menu action that turns debug mode off, which also hides an open debugger window.
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e)
			{
				setDebugMode(false);
			}
		};

	/**
	 * Disabled by setDebugMode(false). Each time the debugger menu opens, its enabled state is set
	 * again from the server's debug mode.
	 */
	private Action action_showDebugger = new AbstractAction(
		getResourceString("SHOW_DEBUGGER"),
		UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/showDebugger_16x16.png"))
		{
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e)
			{
				showDebuggerFrame();
			}
		};
	
    /**
     * Shows the active locks.
     */
    private Action action_showActiveLocks = new AbstractAction(
        getResourceString("SHOW_ACTIVE_LOCKS"),
        UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/lock_12x12.png"))
        {
            private static final long serialVersionUID = 1L;
            public void actionPerformed(ActionEvent e)
            {
                // Only added to the tools menu for administrators when the locking system property
                // is set.
                Action_ShowActiveLocks.showLockingInformations(VSOApplicationFrame.this);
            }
        };
		
	/**
	 * Turns debug mode ON/OFF.
	 * @param flag a boolean indicating the debug mode.
	 */
	public void setDebugMode(boolean flag)
	{
		// Only enabling needs confirmation. The two buttons map to -1 for cancel and 1 for enable,
		// and a -1 result leaves the mode unchanged.
		if(flag) {
			String title = getResourceString("CONFIRM_OPERATION_TITLE");
			String header = getResourceString("CONFIRM_OPERATION_HEADER");
			String text = getResourceString("ENABLE_DEBUGGER_ALERT_TEXT");
			String[] actions = { 	getResourceString("CANCEL_ACTION"),
									getResourceString("ENABLE_DEBUG_BUTTON") };
 			int[] options = { -1, 1 };
			int ret = DunesDialog2.runQuestionDialog(this, title, header, text, actions, options);
			if(ret == -1) 
				return;
		}
													
		try 
		{
			// The server is switched first. If that throws, the debugger action and the status
			// label stay as they were and the error is reported.
			getServerDunesObject().setInDebugMode(flag);
			if(!flag)
			{
				// Turning debug mode off hides the debugger window but keeps it for later reuse.
				if(debuggerFrame!=null) debuggerFrame.setVisible(false);
			}
			action_showDebugger.setEnabled(flag);
			setDebugModeDisplay(flag);
		} catch(Exception e) {
			errorHandle(e);
		}
	}
	
	public void showDebuggerFrame()
	{
		// Ensures the window exists; it is created on the first call only.
		createDebugger();
		debuggerFrame.setVisible(true);
	}
	
	private void createDebugger()
	{
		if(debuggerFrame == null)
		{
			debuggerFrame = new DebuggerFrame();
			debuggerFrame.setTitle(getResourceString("DEBUGGER_MENU"));
			debuggerFrame.setIconImage(getIconImage());
			// The frame acts as both the debugger's factory source and its delegate, so debugger
			// errors, removed breakpoints and navigation come back to errorHandler,
			// breakpointRemoved and navigateObject.
			debuggerFrame.setDebuggerFactory(getClientFactory());
			debuggerFrame.setDebuggerDelegate(this);
		}
	}

	/**
	 * Creates viewers
	 */
	private void createViewer()
	{
		// The pane receives the frame's action map and the updates center. It is created anew on
		// each call, so this must run only once per frame.
		viewerPane = new ViewerPane(getActionMap(), false, updatesCenter);
		viewerPane.setLocalizator(getApplication().getLocalizator());
		
		viewerPane.addViewerControllerChangedListener(new ViewerControllerChangedListener()
			{
				public void viewerControllerChanged(ViewerPane pane, ViewerController controller)
				{
					// When the controller changes, its toolbar is made transparent and the edit
					// command is enabled only if the new controller allows edition. A null
					// controller disables it.
					JToolBar tb = controller != null ? controller.getToolBar() : null;
					if(tb != null)
					{
						tb.setOpaque(false);
					}
					
					boolean editable = false;
					if(controller != null)
						editable = controller.isEditionAllowed();
					VSOApplicationFrame.this.getActionNamed("cmd.frame.edit").setEnabled(editable);
				}
			});

		viewerPane.addViewerSelectionListener(new ViewerSelectionListener()
			{
				public void selectionChanged(ViewerPane pane, ViewerSelection selection)
				{
					// Editability is checked again on every selection change, because a selection
					// change within the same controller can change whether edition is allowed.
					ViewerController controller = pane.getCurrentViewerController();
					boolean editable = false;
					if(controller != null)
						editable = controller.isEditionAllowed();
					VSOApplicationFrame.this.getActionNamed("cmd.frame.edit").setEnabled(editable);
				}
				
				public void inspectorSelectionChanged(ViewerPane pane, Object object)
				{
					// NOP
				}
			});
		
		// Back and forward history entries get their labels from setupHistoryMenuItem.
		viewerPane.setViewerPaneHistoryRenderer(this);

		// Pane-side perspective changes reach perspectiveChanged, which updates the perspectives
		// panel.
		viewerPane.addPerspectiveChangeListener(this);
	}

	public void setupHistoryMenuItem(JMenuItem menuItem, ViewerSelection selection)
	{
		// The label is built from up to three parts. For example, view "workflow", an object whose
		// displayable name is "Backup" and a non-null context give the VIEWER_TITLE_workflow text
		// followed by " - Backup ...". The server root itself is never named.
		String title = "";
		if(selection.getViewName() != null)
		{
			title +=  getResourceString("VIEWER_TITLE_" + selection.getViewName());
		}
		if(selection.getObject() != null && !(selection.getObject() instanceof ServerDunesObject))
		{
			title += " - " + ModelObjectInfo.getSharedInfo().getDisplayableName(selection.getObject());
		}
		if(selection.getContext() != null)
		{
			title += " ...";
		}
    	menuItem.setText(title);
	}
	
    /**
     * Stops the updates center when the frame is garbage collected; close() also stops it.
     */
    protected void finalize() throws Throwable
    {
        // Stops the updates center if the frame is collected without going through close.
        updatesCenter.stop();
        super.finalize();
    }
    
	public void close() 
	{
        // Preferences are saved and the connection closed before the updates center is stopped.
        doClose();
        updatesCenter.stop();
        if(shutdownHook != null)
        {
            try
            {
                // removeShutdownHook throws IllegalStateException once the JVM is already shutting
                // down. In that case the hook will run anyway, and the exception is ignored.
                Runtime.getRuntime().removeShutdownHook(shutdownHook);
            }
            catch(IllegalStateException ex)
            {
            }
        }
        // Disposes the window directly through the base dispose after the cleanup above.
        super.dispose();
	}
	
	private void doClose()
	{
        // Saving preferences comes first, so a failing disconnect cannot lose the window layout.
        // Both server exceptions are swallowed so that closing carries on.
        savePreferences();
        try
        {
            getClientFactory().disconnect();
        }
        catch (RemoteException re)
        {
            // do nothing
        }
        catch (DunesServerException re)
        {
            // do nothing
        }		
	}
	
	public void finishLoading()
	{
		// Window bounds and split position are applied only once loading has finished, after the
		// viewer pane exists.
		loadPreferences();
	}
	
	private void loadPreferences()
	{
		// A missing or zero-sized rectangle means no stored bounds, or a window that was maximized
		// when saved (see savePreferences), and leads to a maximized window.
		Rectangle rec = Application.getDefaultApplication().getRectanglePreference("MAIN_FRAME_BOUNDS");
		if(rec == null || rec.width == 0 || rec.height == 0)
		{
			setExtendedState(Frame.MAXIMIZED_BOTH);
		} else {
			Dimension max = Toolkit.getDefaultToolkit().getScreenSize();
			// Stored bounds are clamped to the screen. For example, 2000x1200 at (-10, 50) on a
			// 1920x1080 screen becomes 1920x1080 at (0, 50).
			if(rec.width > max.width)
			{
				rec.width = max.width;
			}
			if(rec.height > max.height)
			{
				rec.height = max.height;
			}
			if(rec.x < 0)
			{
				rec.x = 0;
			}
			if(rec.y < 0)
			{
				rec.y = 0;
			}
			
			setBounds(rec);
		}
		invalidate();
		
		// Zero means no stored split location, and the pane keeps its own default.
		int div = Application.getDefaultApplication().getIntegerPreference("MAIN_FRAME_SPLIT_LOCATION");
		if(div != 0)
		{
			viewerPane.setSplitViewLocation(div);
		}
		
		if(Application.getDefaultApplication().getBooleanPreference("MAIN_FRAME_FIXED_SIZE"))
		{
			setResizable(false);
		}
	}
	
	private void savePreferences()
	{
		Rectangle mainWindow = getBounds();
		// A maximized window stores a 0x0 rectangle, which loadPreferences turns back into a
		// maximized state.
		if((getExtendedState() & Frame.MAXIMIZED_BOTH) == Frame.MAXIMIZED_BOTH)
		{
			// keep only the shape.
			mainWindow = new Rectangle(0, 0);
		}
		Application.getDefaultApplication().setRectanglePreferences("MAIN_FRAME_BOUNDS", mainWindow, false);
		// The split location is saved together with the bounds, then both are synchronized at
		// once.
		Application.getDefaultApplication().setIntegerPreference("MAIN_FRAME_SPLIT_LOCATION", viewerPane.getSplitViewLocation(), false);
		
		Application.getDefaultApplication().synchronizePreferences();
	}
    
    public String getOwnerUserName()
    {
        // A null root gives an empty name. Otherwise the display name is used, or the login name
        // when that is null or empty, followed by the role: for example, login "ops" without admin
        // rights gives "ops (User)".
        if (getServerDunesObject() != null)
        {
            String uname = getServerDunesObject().getLoggedUser().getDisplayName();
            if(uname == null || (uname != null && uname.length() <= 0)){
                uname = getServerDunesObject().getLoggedUser().getLdapLoginName();
            }
            if(getServerDunesObject().getLoggedUser().hasAdminRights()){
                uname += " (Administrator)";
            } else {
                uname += " (User)";
            }
            return uname;
        }
        else
        {
            return "";// default user
        }
    }

    
	public void showApiExplorer()
	{
		// One explorer is shared by all frames. Size and centering are only applied while it is
		// hidden, so a window already on screen keeps its place.
		if(apiFrame == null)
		{
			apiFrame = new ApiFrame(this);
		}
		if(!apiFrame.isVisible())
		{
			apiFrame.setSize(800, 600);
			UIUtils.centerWindow(apiFrame);
		}

		apiFrame.setVisible(true);
	}
	
	/**
	 * Checks for unsaved changes.
	 */
	public boolean shouldClose(boolean forceQuit)
	{
		// While editing, closing is refused and the edition is handed to cancelEdition, with
		// whether saving is allowed. Otherwise a confirmation result of 1 allows the close.
		if(isEditing())
		{
			cancelEdition(editionPane.isSaveAllowed());
			return false;
		}
		if(DialogHelper.confirmeClose(this) == 1)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Returns the object being edited (or null if not an edition mode).
	 * 
	 * @return the edited object.
	 */
	protected Object getEditedObject()
	{
		// Only controllers of type DefaultViewerController expose a data object; any other
		// controller gives null even while editing.
		if(isEditing())
		{
			ViewerController controller = viewerPane.getCurrentViewerController();
			if(controller instanceof DefaultViewerController)
			{
				return ((DefaultViewerController)controller).getDataObject();
			}
		}
		return null;
	}
    
	protected void willSave()
	{
		// The id of the selected object is dropped from the updates center just before the save.
		Object obj = viewerPane.getSelection().getObject();
		if(obj instanceof DunesObject)
		{
		    String id = ((DunesObject)obj).getId();
		    this.updatesCenter.unregisterObject(id);
		}
	}
	
	protected void didSave()
	{
	}

	/**
	 * Shows SDK modules informations.
	 */
	public void showSDKModulesInformations()
	{
		// Module information is fetched first. If the server call or dialog setup throws, the
		// error is reported and no dialog appears.
		VSOFactoryClient factory = getClientFactory();
		try
		{
			ModuleInfo mInfo[] = factory.getAllModuleInfo();
			// The dialog title comes from the application's own resource bundle, loaded through
			// this class's class loader.
			Localizator localizator = new Localizator(
				this.getClass().getClassLoader(),
				"ch/dunes/vso/app/resources/VSO");
	
			SDKModulesInfoPanel panel = new SDKModulesInfoPanel();
			panel.setCellRenderer(new VMATableCell());
			panel.setHeaderCellRenderer(new VMASortableTableHeader());
			
			String title = localizator.getResourceString("SDK_MODULES_INFO_TITLE");
			// The dialog is modal and 400x300 pixels. setVisible blocks here until the user closes
			// it.
			JDialog f = new JDialog(this, title, true);
			f.getContentPane().setLayout(new BorderLayout());
			f.getContentPane().add(panel, BorderLayout.CENTER);
			f.setSize(400, 300);
			UIUtils.centerWindow(f);
			
			panel.setModuleInfos(mInfo);
			
			f.setVisible(true);
		}
		catch(Exception e)
		{
			this.errorHandle(e);
		}
	}

	public void showCertificatesManager()
	{
		// Created once per frame with the client factory, then shown again on later calls.
		if(certificatesFrame == null)
			certificatesFrame = new CertificatesManagementFrame(this, getClientFactory());
		
		certificatesFrame.setVisible(true);
	}

	public void showHelp()
	{
		((VSOApplication)getApplication()).showHelp();
	}

	public void createNewTask()
	{
		Action_CreateTask.createTask(this, getClientFactory(), false);
	}

    public void refreshSelection()
    {
        // The stored log size is reapplied so that a changed preference takes effect on the next
        // refresh, before the pane and the base frame refresh.
        applyExecutionLogSizePreference();
        
        getViewerPane().scheduleSelectionRefresh();
        super.refreshSelection();
    }

    private void applyExecutionLogSizePreference()
    {
        // A missing preference or a null factory leaves the factory unchanged. A value such as
        // "500" sets 500, while a non-numeric value is only logged.
        String logSize = getApplication().getPreference("EXECUTION_LOG_SIZE");
        if(logSize != null && getClientFactory() != null)
        {
            try
            {
                int size = Integer.parseInt(logSize);
                getClientFactory().setMaximumExecutionLogSize(size);
            }
            catch(NumberFormatException e)
            {
                log.error("Preferences corrupted");
            }
        }
    }
    
    protected void refreshRootAction()
    {
        // The factory cache is cleared before the root object and every view are invalidated.
        IModelObject holder = getServerDunesObject();
        try
        {
            ((VSOFactoryClient)holder.getFactory()).clearCache();
            holder.invalidate();
            getViewerPane().invalidateAll();
        }
        catch(Exception e)
        {
            errorHandle(e);
        }
    }
	    
    public VSOFactoryClient getClientFactory()
    {
        // Any failure is reported through errorHandle, and the caller receives null.
        try
        {
            return (VSOFactoryClient)getServerDunesObject().getFactory();
        }
        catch (Exception ex)
        {
            errorHandle(ex);
            return null;
        }
    }
	
	protected void save()
	{
		super.save();
	}
		
    public void showSimpleFinder()
    {
        // No query is passed, so the finder opens empty.
        getFinderDialog().show("TitleSearch", null);
    }

    public FinderDialog getFinderDialog()
    {
    	// One finder per frame, created on first use, so the search widget and the finder action
    	// share it.
    	if(vsoFinder == null)
            vsoFinder = new FinderDialog(this, this, null);
        return vsoFinder;
    }
    
    
	public void navigateSelection(FinderDialog finder, final Object element)
	{
		// API results are shown at once in the API explorer. All other results are selected inside
		// a progress dialog.
		if(element instanceof ApiFound)
		{
			Object source = ((ApiFound)element).getSource();
			showApiExplorer();
			apiFrame.selectElement(source);
			return;
		}
		
		try
		{
			ProcessDialog.executeProcess(this, new Processable()
				{
					public Object execute() throws Exception
					{
						// Each result type is mapped to a view name. Workflow items and policy
						// event descriptors also carry a context that opens the schema tab on that
						// item.
						Object toSelect = element;
						if(toSelect instanceof WorkflowItem)
						{
							Workflow wf = ((WorkflowItem)toSelect).getWorkflow();
							ViewerControllerContext context = new ViewerControllerContext();
							context.putValue("tab", "schema");
							context.putValue("item", toSelect);
							ViewerSelection selection = new ViewerSelection(null, "workflow", wf, context);
							viewerPane.setSelection(selection);
						} else
						if(toSelect instanceof PolicyEventDescriptor)
						{
							PolicyGeneric pol = ((PolicyEventDescriptor)toSelect).getPolicyGeneric();
							String view = null;
							ViewerControllerContext context = new ViewerControllerContext();
							context.putValue("tab", "schema");
							context.putValue("item", toSelect);
							// Event descriptors open the policy template view when their policy is
							// a template, and the policy view otherwise.
							if(pol instanceof PolicyTemplate)
								view = "policytemplate";
							else view = "policy";
							ViewerSelection selection = new ViewerSelection(null, view, pol, context);
							viewerPane.setSelection(selection);
						} else
						if(toSelect instanceof Workflow)
						{
							ViewerSelection selection = new ViewerSelection(null, "workflow", toSelect, null);
							viewerPane.setSelection(selection);
						} else
						if(toSelect instanceof WorkflowCategory)
						{
							ViewerSelection selection = new ViewerSelection(null, "workflow", toSelect, null);
							viewerPane.setSelection(selection);
                        } else
                        if(toSelect instanceof ScriptModule)
                        {
                            ViewerSelection selection = new ViewerSelection(null, "action", toSelect, null);
                            viewerPane.setSelection(selection);
                        } else
                        if(toSelect instanceof ScriptModuleCategory)
                        {
                            ViewerSelection selection = new ViewerSelection(null, "action", toSelect, null);
                            viewerPane.setSelection(selection);
						} else
						if(toSelect instanceof WebView)
						{
							ViewerSelection selection = new ViewerSelection(null, "webview", toSelect, null);
							viewerPane.setSelection(selection);
						} else
						if(toSelect instanceof ch.dunes.model.pkg.Package)
						{
							ViewerSelection selection = new ViewerSelection(null, "package", toSelect, null);
							viewerPane.setSelection(selection);
						} else
						if(toSelect instanceof Task) 
						{
						    ViewerSelection selection = new ViewerSelection(null, "task", toSelect, null);
						    viewerPane.setSelection(selection);
						} else
						if(toSelect instanceof FinderResult)
						{
							// Inventory results are resolved through the data path helper with the
							// root's factory instead of a direct selection.
							ServerDunesObject pRoot = getServerDunesObject();  
							VSOFactoryClient factory = (VSOFactoryClient) pRoot.getFactory();
                            InventoryDataPathHelper.setSelectedObject(factory, viewerPane, toSelect);
						}
						else
						{
							// Any other object is selected with no view name and no context.
							ViewerSelection selection = new ViewerSelection(null, null, toSelect, null);
							viewerPane.setSelection(selection);
						}
						// Focus moves to the pane after any selection made here.
						viewerPane.grabFocus();
						return null;
					}
				}, getResourceString("SEARCHING_ELEMENT_TITLE"), getResourceString("SEARCHING_ELEMENT_TEXT"));
		} catch(Exception e) {
			errorHandle(e);
		}
	}


	public IVSOFactoryClient getFinderFactory(FinderDialog finder)
	{
		// The finder searches through this frame's client factory.
		return (IVSOFactoryClient)getClientFactory();
	}

	protected void setupFrame(Properties prop)
	{
	}
	
	/**
	 * Creates edit title pane.
	 *
	 * @return the edition title pane
	 */
	protected JComponent createEditionTitleComponent()
	{
		// startEditing casts the title pane to this type, so the two must match.
		return new VSOBrowserTitlePane();
	}

	protected void activate()
	{
		// Another window may have put its own perspectives (and views) in the shared list.
		VCOPerspectives.init(perspectives);
		// The shared perspective list is restored to this window's own list before the pane is
		// told the window is active.
		viewerPane.activated();
	}

	protected List<Perspective> initAvailablePerspectives()
    {
        // Builds twelve views over the root object and registers them all with the pane. It then
        // groups them into operator, developer and administrator perspectives that share some
        // views: the inventory is in all three, workflows in operator and developer, and packages
        // in developer and administrator.
        List<Perspective> perspectives = new ArrayList<Perspective>();
       
        ViewerView today = TodayViewer.createViewerView(viewerPane, getServerDunesObject());
        ViewerView task = TaskViewerView.createViewerView(viewerPane, getServerDunesObject());
        ViewerView policy = PolicyView.createViewerView(viewerPane, getServerDunesObject());
        workflowsInventory = WorkflowViewerView.createViewerView(viewerPane, getServerDunesObject());
        ViewerView configuration = ConfigurationViewerView.createViewerView(viewerPane, getServerDunesObject());
        ViewerView packages = PackageViewerView.createViewerView(viewerPane, getServerDunesObject());
        ViewerView webviews = WebViewViewerView.createViewerView(viewerPane, getServerDunesObject());
        ViewerView scriptModules = ScriptModuleView.createViewerView(viewerPane, getServerDunesObject());
        ViewerView resources = ResourcesViewerView.createViewerView(viewerPane, getServerDunesObject());
        ViewerView policyTemplates = PolicyTemplateView.createViewerView(viewerPane, getServerDunesObject());
        ViewerView authorizations = AuthorizationViewerView.createViewerView(viewerPane, getServerDunesObject());
        inventory = InventoryViewerView.createViewerView(viewerPane, getServerDunesObject());
        
        viewerPane.setAllViews(new ViewerView[]
        {        
        	today, task, policy, workflowsInventory, configuration, packages, webviews, scriptModules, resources,
        	policyTemplates, authorizations, inventory
        });
        
        VSOOperatorPerspective opPerspective = new VSOOperatorPerspective();
        opPerspective.addViews(today, task, policy, workflowsInventory, inventory);
        
        VSODeveloperPerspective devPerspective = new VSODeveloperPerspective();
        devPerspective.addViews(workflowsInventory, scriptModules, resources, configuration, packages, inventory);
        
        VSOAdministratorPerspective adminPerspective = new VSOAdministratorPerspective();
        adminPerspective.addViews(inventory, policyTemplates, authorizations, webviews, packages);
        
        perspectives.add(opPerspective);
        perspectives.add(devPerspective);
        perspectives.add(adminPerspective);
        
        // Kept so that activate can restore this window's perspectives into the shared list.
        this.perspectives = perspectives;
        return perspectives;
    }
	
	
	/**
	 * Starts editing the object in the current viewer
	 *
	 * @param editionPane the edition pane
	 *
	 * @throws Exception if the edition failed
	 */
	protected void startEditing(EditionPane editionPane) throws Exception
	{
		// A null current controller means editing does not start. tryLockResource runs before
		// startEdition, so a failed lock throws before anything is shown as editable.
		editionController = viewerPane.getCurrentViewerController();
		if(editionController != null)
		{
			editionController.tryLockResource();
			editionController.startEdition(editionPane);
			
			Object o = getViewerPane().getSelection().getObject();
			
			((VSOBrowserTitlePane)editionPane.getTitlePane()).setTitleObject(o);
			
			// The editor component is installed before the controller is switched to editable.
			editionPane.setEditionComponent(editionController.getEditorComponent());
			editionController.setEditable(true);
		}
	}

	/**
	 * Saves editing.
	 *
	 * @return a collection of errors or null
	 */
	protected Collection<String> saveEditing()
	{
		// A null result means the save succeeded. Only then is the selected model object added to
		// the shared last-edited history.
		Collection<String> ret = editionController.saveEdition();
		if(ret == null)
		{
			Object o = getViewerPane().getSelection().getObject();
			if(o instanceof IModelObject)
				LastEditedHistory.getCommonLastEditedHistory().addToHistory((IModelObject)o);
		}
		return ret;
	}

	/**
	 * Called just before ending edition.
	 */
	protected void beforeEndEdition()
	{
		// Like the other edition callbacks, this needs editionController to have been set by
		// startEditing or isEditable.
		editionController.beforeEndEdition();
	}

	/**
	 * Abandons edition changes.
	 */
	protected void revertEditing()
	{
		// The selected model object is invalidated before the controller reverts its changes.
		Object o = getViewerPane().getSelection().getObject();
		if(o instanceof IModelObject)
			((IModelObject)o).invalidate();
		editionController.revertEdition();
	}

	/**
	 * Cancels editing.
	 */
	protected void cancelEditing()
	{
		// Delegates cancelling to the current edition controller.
		editionController.cancelEdition();
	}
	

	/**
	 * Called after ending edition.
	 */
	protected void didEndEdition()
	{
		// The current selection is set again and refreshed before the resource is unlocked.
		// Clearing editionController afterwards means edition callbacks need a new startEditing or
		// isEditable.
		viewerPane.setSelection(viewerPane.getSelection());
		viewerPane.scheduleSelectionRefresh();
		editionController.unlockResource();
		editionController.endEdition();
		editionController = null;
	}

	/**
	 * Returns true if edition is allowed.
	 *
	 * @return boolean
	 */
	protected boolean isEditable()
	{
		// This check also stores the current controller in editionController as a side effect.
		editionController = viewerPane.getCurrentViewerController();
		if(editionController != null)
		{
			return editionController.isEditionAllowed();
		}
		return false;
	}

	/**
	 * Selects an object in the current viewer
	 *
	 * @return true if the selection succeeded
	 */
	protected boolean setSelection(ViewerSelection selection)
	{
		// Returns true whatever the pane does with the selection.
		viewerPane.setSelection(selection);
		return true;
	}
	
	/**
	 * Returns the current selection.
	 */
	protected ViewerSelection getSelection()
	{
		return viewerPane.getSelection();
	}

	/**
	 * Selects an object
	 *
	 * @param object the object to select
	 * @param properties properties of the selection, may be null
	 *
	 * @return true if the selection succeeded
	 */
	protected boolean setSelectedObject(Object object, Properties properties)
	{
		// The properties are wrapped in a controller context and no view is named.
		ViewerSelection selection = new ViewerSelection(null, null, object, new ViewerControllerContext(properties));
		viewerPane.setSelection(selection);
		return true;
	}

	/**
	 * Changes the current view.
	 *
	 * @param viewName name of the view
	 *
	 * @return true if the selection succeeded 
	 */
	protected boolean setSelectedView(String viewName)
	{
		// Selects a view with no object and no context.
		ViewerSelection selection = new ViewerSelection(null, viewName, null, null);
		viewerPane.setSelection(selection);
		return true;
	}

	public ViewerPane getViewerPane()
	{
		return viewerPane;
	}
	
	public ViewerViewTree getInventory()
	{
		return inventory;
	}
	
	public ViewerViewTree getWorkflowsInventory()
	{
		return workflowsInventory;
	}
	
	public VSOObjectUpdatesCenter getUpdatesCenter()
	{
	    return updatesCenter;
	}

	public String getDocumentName()
	{
		// The instanceof test is false for a null root, which then gives the UNKNOWN resource
		// text.
		if(getServerDunesObject() instanceof ServerDunesObject)
		{
			return getServerDunesObject().getDisplayName();
		}
		return getResourceString("UNKNOWN");
	}

	protected JMenu createMenu(Application app, AppMenu appMenu)
	{
		// create selection menu
		if(SELECTION_MENU_NAME.equals(appMenu.getName()))
		{
			// The selection menu is emptied and refilled from the pane each time it opens, so it
			// lists the items for the current selection.
			final JMenu menu = super.createMenu(app, appMenu);
			menu.setName(SELECTION_MENU_NAME);
			menu.addMenuListener(new MenuListener()
			{
				public void menuSelected(MenuEvent e)
				{
					menu.removeAll();
					JComponent[] items = viewerPane.getSelectionMenuItems();
					if(items != null)
					{
						for(JComponent item : items)
						{
							menu.add(item);
						}
					}
				}
		   
				public void menuDeselected(MenuEvent e)
				{
				}
		   
				public void menuCanceled(MenuEvent e){}
			});
			
			return menu;
		}
		
		// create view viewer menu
		if(VIEW_MENU_NAME.equals(appMenu.getName()))
		{
			final JMenu menu = super.createMenu(app, appMenu);
			menu.addMenuListener(new MenuListener()
			{
				public void menuSelected(MenuEvent e)
				{
					menu.removeAll();
					// The view menu is rebuilt from the pane's current view items on every
					// opening.
					JComponent[] items = viewerPane.getViewMenuItem();
					if(items != null)
					{
						for(JComponent item : items)
						{
							menu.add(item);
						}
					}
				}
		   
				public void menuDeselected(MenuEvent e)
				{
				}
		   
				public void menuCanceled(MenuEvent e)
				{
				}
			});
			
			return menu;
		}
		
		// create debugger menu
		if(DEBUGGER_MENU_NAME.equals(appMenu.getName()))
		{
			// Boolean.getBoolean reads the system property and is true only when it equals "true",
			// ignoring case. Otherwise a null menu is returned.
			if(Boolean.getBoolean("ch.dunes.vso.debugger-enable"))
			{
				final JMenu menu = super.createMenu(app, appMenu);
				menu.addMenuListener(new MenuListener()
				{
					public void menuSelected(MenuEvent e)
					{
						menu.removeAll();
						// The menu offers whichever of enable or disable matches the server's
						// current debug mode, then the show-debugger item.
						if(getServerDunesObject().isInDebugMode())
						{
							menu.add(UIUtils.getMenuItem(action_disableDebugger, null));
						} else {
							menu.add(UIUtils.getMenuItem(action_enableDebugger, null));
						}
						action_showDebugger.setEnabled(VSOApplicationFrame.this.isDebugEnabled());
						menu.add(UIUtils.getMenuItem(action_showDebugger, UIUtils.getIconImage(this, "/ch/dunes/vso/app/resources/images/Debug-16x16.png")));
					}
					
					public void menuDeselected(MenuEvent e)
					{
					}
					
					public void menuCanceled(MenuEvent e)
					{
					}
				});
				return menu;
			} else {
				return null; // debugger not enabled.
			}
		}

        if(TOOLS_MENU.equals(appMenu.getName()) || TOOLS_MENU.equals(appMenu.getTitleKey()))
        {
            final JMenu menu = super.createMenu(app, appMenu);
            // The active-locks entry needs both the locking system property and a logged user with
            // admin rights.
            if (Boolean.getBoolean("com.vmware.service.locking-enable") && 
                    getServerDunesObject().getLoggedUser().hasAdminRights())
            {
                menu.add(new JSeparator(SwingConstants.HORIZONTAL));
                menu.add(UIUtils.getMenuItem(action_showActiveLocks, null));
            }
            return menu;
        }
		
		return super.createMenu(app, appMenu);
	}
	
	protected void displayServerVersion(VSOFactoryClient factory)
	{
		   // The version is logged and first shown as server version only. When an application
		   // version is known, the label is replaced with server version, application version and
		   // build.
		   ServerInfo info = factory.getServerInfo();
		   log.info(getApplication().getLocalizator().getResourceString("SERVER_VERSION_MESSAGE", new Object[] {
				   info.getServerVersion(), info.getInstanceId(), info.getMode()
		   }));
		   setServerInfo(getResourceString("SERVER_VERSION") + " : " + info.getServerVersion(), null, null);
			
		   String appVersion = DynamicInfo.getApplicationVersion();
		   
		   if(appVersion != null) {
			   try
			   {
				   String appBuild = DynamicInfo.getBuildNumber();
				   setServerInfo(getResourceString("SERVER_VERSION") + " : " + info.getServerVersion() + " | " + getResourceString("APPLICATION_VERSION") + " : " + appVersion + " build " + appBuild, null , null);
			   }
			   catch(Exception e)
			   {
				   // If reading the build number throws, the label shows the error icon with the
				   // exception message instead.
				   setServerInfo(null, "/ch/dunes/gui/graphics/icons/error.png", e.getMessage());
			   }
		   }
	}
	
	public void newWindow()
	{
        try
        {
            ViewerSelection oldSelection = getSelection();
            // The new window opens a separate connection with the current user's token, then
            // starts at the same selection as this window, in a perspective of its own (this
            // window's perspective would bring this window's views into it).
            VSOFactoryClient client = new VSOClientFactoryClient();
            String url = getServerDunesObject().getConnectionURL();
            IUserToken token = getServerDunesObject().getLoggedUser().getInputUserToken();
            client.connect(url, token);
            // The new window is built over the new connection's root object and gets a new
            // selection with the same view, object and context as this window's.
            VSOApplicationFrame frame = (VSOApplicationFrame)Application.getDefaultApplication().showWindow(client.getServerObject());
            frame.setSelection(new ViewerSelection(null, oldSelection.getViewName(), oldSelection.getObject(), oldSelection.getContext()));
        }
        catch (Exception e)
        {
            // Connection or window failures are reported in this window, which stays unchanged.
            this.errorHandle(e);
        }
	}

	public static boolean isDebugEnabled(Component cmp)
	{
		// get parent frame
		Frame frame = UIUtils.getParentFrame(cmp);
		if(frame instanceof VSOApplicationFrame)
		{
			return ((VSOApplicationFrame)frame).isDebugEnabled();
		}
		return false;
	}
	
	public boolean isDebugEnabled()
	{
		return getServerDunesObject().isInDebugMode();
	}
	
	public static void breakpointChanged(Component cmp)
	{
		Frame frame = UIUtils.getParentFrame(cmp);
		if(frame instanceof VSOApplicationFrame)
		{
			// Breakpoints are reloaded only if this frame's debugger window has been created.
			if(((VSOApplicationFrame)frame).debuggerFrame != null)
			{
				((VSOApplicationFrame)frame).debuggerFrame.reloadBreakpoints();
			}
		}
	}

	public void errorHandler(DebuggerPane pane, Exception e)
	{
		// Debugger pane errors are reported like any other frame error.
		errorHandle(e);
	}

	/**
	 * The view shown is refreshed, so that its schema no longer marks the breakpoint.
	 */
	public void breakpointRemoved(DebuggerPane pane, Breakpoint breakpoint)
	{
		// Refreshing the current selection redraws the shown view without the removed breakpoint.
		viewerPane.scheduleSelectionRefresh();
	}

	public void navigateObject(DebuggerPane pane, Object object, Properties userdata)
	{
		// Workflows and workflow tokens open the workflow view. Any other object is selected with
		// no view name, and the userdata becomes the selection context.
		String viewer = null;
		if(object instanceof Workflow)
		{
			viewer = "workflow";
		} else 
		if(object instanceof WorkflowToken)
		{
			viewer = "workflow";
		}
		ViewerSelection selection = new ViewerSelection(null, viewer, object, new ViewerControllerContext(userdata));
		viewerPane.setSelection(selection);
	}
	
	/**
	 * Shows or hides the debug mode status in the message label.
	 * @param flag true when debug mode is on
	 */
	private void setDebugModeDisplay(boolean flag)
	{
		// Debug mode gives the message label an opaque pale yellow background, black text and the
		// debug icon. Turning it off clears the text and icon and makes the label transparent
		// again.
		if(flag)
		{
			getMessageLabel().setOpaque(true);
			getMessageLabel().setBackground(new Color(255, 230, 150));
			getMessageLabel().setForeground(Color.black);
			ImageIcon ii = UIUtils.getIconImage(this, "/ch/dunes/vso/app/resources/images/Debug-16x16.png");
			getMessageLabel().setIcon(ii);
			getMessageLabel().setText(" " + getResourceString("DEBUG_MODE_ENABLE_STATUS_TEXT"));
		} else {
			getMessageLabel().setOpaque(false);
			getMessageLabel().setText("");
			getMessageLabel().setIcon(null);
		}
	}
	
	public void redisplayTitle()
	{
		super.redisplayTitle();
		// After each base title redisplay, the debug status is set again from the server's current
		// mode.
		setDebugModeDisplay(getServerDunesObject().isInDebugMode());
	}

	public void perspectiveChanged(Perspective newPerspective) 
	{
		// Pane-side changes are passed on to the perspectives panel. Nothing happens when the base
		// frame has no panel.
		if(perspectivesPanel == null) return;
		
		perspectivesPanel.perspectiveChanged(newPerspective);
	}


	@Override
	protected boolean validateEdition()
	{
		// Needs an active editionController, like the other edition callbacks.
		return editionController.validateEdition();
	}


	@Override
	protected void openValidationDialog()
	{
		// Shows the current edition controller's validation dialog, so it needs an active
		// editionController.
		editionController.openValidationDialog();
	}
	
	public DebuggerFrame getDebuggerFrame()
	{
		// Null until the debugger has been shown once.
		return debuggerFrame;
	}
}
