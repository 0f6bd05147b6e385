/*
 * Provides an abstract Swing main window that hosts a main component built by a subclass, a top
 * bar holding either perspectives or menus, and a status bar, and runs a modal edit cycle on top
 * of them. The constructor registers the frame as a global key event dispatcher and as a process
 * center listener; createUI then builds the layout, the actions and the key bindings. Editing
 * swaps the main component for an EditionPane through runModalWithComponent. The save, cancel and
 * discard paths put the old component back with stopModalWithCode and clear the editing flag,
 * calling the subclass hooks in a fixed order. Process start and end events keep a running task
 * count that drives the status message.
 */
package ch.dunes.gui.application;

import ch.dunes.gui.CursorManager;
import ch.dunes.gui.DunesDialog2;
import ch.dunes.gui.GradientBackgroundPanel;
import ch.dunes.gui.ImagePanel;
import ch.dunes.gui.ProcessCenter;
import ch.dunes.gui.ProcessCenterListener;
import ch.dunes.gui.ProcessDialog;
import ch.dunes.gui.Processable;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.exception.ExceptionCenter;
import ch.dunes.gui.exception.ExceptionPrinter;
import ch.dunes.gui.exception.IExceptionConsumer;
import ch.dunes.gui.graphics.VCOBorders;
import ch.dunes.gui.graphics.VCOColors;
import ch.dunes.gui.graphics.VCOFonts;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.gui.plaf.VMOGradientPanelUI;
import ch.dunes.gui.viewer.NavigationHistoryManager;
import ch.dunes.model.ServerDunesObject;
import ch.dunes.net.BrowserOpener;
import ch.dunes.util.Localizator;

import com.vmware.o11n.model.server.PluginMarketPlaceInfo;

import java.awt.BorderLayout;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.FocusManager;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Subclasses supply the main component, the perspectives, the edit hooks and the selection
 * handling through the abstract methods below, and must call createUI to get any visible content.
 */
public abstract class ApplicationFrame extends javax.swing.JFrame implements KeyEventDispatcher, ProcessCenterListener {

	/**
	 * Keys into the frame's action map; initializeActions registers actions under CMD_FRAME_EDIT,
	 * CMD_FRAME_CLOSE and CMD_FRAME_OPEN_PLUGIN_MARKET.
	 */
	public static final String CMD_FRAME_CLOSE = "cmd.frame.close";
	public static final String CMD_FRAME_EDIT = "cmd.frame.edit";
	public static final String CMD_FRAME_SAVE_NO_QUIT = "cmd.frame.save.no.quit";
	public static final String CMD_REFRESH_SELECTION = "cmd.frame.refreshSelected";
	public static final String CMD_FRAME_OPEN_PLUGIN_MARKET = "cmd.frame.open.plugin.market";

    private static final long serialVersionUID = 1L;
    
    /**
     * Menu bar saved when modal mode starts and put back by stopModalWithCode.
     */
    private JMenuBar mainMenuBar = null;
    private JComponent mainComponent = null;
    /**
     * Main component pushed aside while a modal component is shown; stopModalWithCode restores it.
     */
    private JComponent oldModalComponent = null;
    private boolean isInModalMode = false;
    /**
     * Set to -1 when a modal component starts and to the code passed to stopModalWithCode when it
     * ends.
     */
    private int modalResult = 0;
    private JLabel statusLabel1 = null;
    private JLabel statusLabel2 = null;
    private JLabel statusLabel3 = null;
    protected EditionPane editionPane = null;
    /**
     * When true, getDocumentName appends " *" and shouldClose asks before closing.
     */
    protected boolean needSave = false;
    private Application application = null;
    private boolean isFirstFrame = false;
    /**
     * Guards reads of the editing flag in isEditing and the stop-modal plus endEdition step in
     * saveEdition, so a reader sees editing either before or after that whole step.
     */
    public final Object saveLock = new Object();
    /**
     * Set at the start of beginEdition, cleared when edit setup fails or when endEdition runs.
     */
    private boolean editing = false;
    private Object rootObject;

    /**
     * Frame-level actions keyed by command strings; get falls through to any parent set with
     * setParentActionMap. The same map is handed to the title bar panel.
     */
    private ActionMap actionMap = new ActionMap();

     /**
      * Keeps refreshRoot and refreshSelection from starting while another refresh is in progress.
      */
     private boolean refreshing = false;
    
    protected Logger log = LoggerFactory.getLogger(getClass());

	private boolean m_executingAction;

	private JPanel topPanel;

	/**
	 * Created in createUI; setJMenuBar and addSearchWidget depend on it when perspectives are in
	 * use.
	 */
	protected VCOTitleBarPanel perspectivesPanel;

	/**
	 * Holds the top panel in the north, the main component in the center and, without
	 * perspectives, the status bar in the south.
	 */
	private ImagePanel contentPane;
    
    protected abstract void setupFrame(Properties props);

    protected abstract JComponent createMainComponent();

    protected abstract List<Perspective> initAvailablePerspectives();
    
    protected abstract JComponent createEditionTitleComponent();

    protected abstract void activate();

    /**
     * Called by beginEdition before the edit pane is shown; a SecurityException or any other
     * exception aborts the edit with an error dialog.
     */
    protected abstract void startEditing(EditionPane editionPane) throws Exception;

    /**
     * Returns error resource keys; null or empty means the save worked, otherwise the first key is
     * shown to the user.
     */
    protected abstract Collection<String> saveEditing();

    /**
     * Called by saveEdition after validation and before saveEditing.
     */
    protected abstract void beforeEndEdition();

    protected abstract void revertEditing();

    protected abstract void cancelEditing();

    /**
     * Called by endEdition; the editing flag is cleared even if this throws.
     */
    protected abstract void didEndEdition();

    protected abstract boolean isEditable();

    protected abstract boolean setSelectedObject(Object value, Properties moreInfo);
    
    protected abstract boolean setSelectedView(String value);

    protected abstract void close();

    /**
     * A false result makes saveEdition ask through AppValidationHelper whether to go on.
     */
    protected abstract boolean validateEdition();

    protected abstract void openValidationDialog();

    @Override
    public void dispose() {
        super.dispose();
        removeWindowListener(application);
        application = null;
        mainComponent = null;
        ProcessCenter.getProcessCenter().removeProcessCenterListener(this);
        System.runFinalization();
    }

    void setIsFirstFrame(boolean val) {
        isFirstFrame = val;
    }

    boolean isFirstFrame() {
        return isFirstFrame;
    }

    /**
     * Builds no components: status labels, panels and actions stay null until createUI runs. A
     * window close request does nothing by itself, so closing goes through the frame's own close
     * action instead.
     */
    public ApplicationFrame(Application app, Object rootObject) {
        super();
        application = app;
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        this.rootObject = rootObject;
        KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        kfm.addKeyEventDispatcher(this);
        ProcessCenter.getProcessCenter().addProcessCenterListener(this);
    }

    public Object getRootObject() {
        return rootObject;
    }

    public Application getApplication() {
        return application;
    }

    @Override
   	public String getTitle() {
        return getFullTitle();
    }
    
    @Override
    public void setJMenuBar(JMenuBar menubar) {
    	// add the menubar ...
    	if (!ApplicationSettings.usePerspectives()) {
    		super.setJMenuBar(menubar);
    	} else {
    		List<JMenu> menus = new ArrayList<JMenu>();
    		if (menubar != null) {
    			for (int i = 0 ; i < menubar.getMenuCount() ; i++) {
    				menus.add(menubar.getMenu(i));
    			}
    		}
    		perspectivesPanel.setMenus(menus);
    	}
    }
    
    /**
     * For an application titled "App" the result is "App - " followed by the document name;
     * without an application it is just the document name.
     */
    public String getFullTitle() {
        StringBuffer result = new StringBuffer("");
        if (getApplication() != null)
        	result.append(getApplication().getApplicationTitle() + " - ");
        result.append(getDocumentName());
        return result.toString();
    }

    public boolean isInModalMode() {
        return isInModalMode;
    }

    public String getDocumentName() {
        // Built from the DATABASE and UNKNOWN resource strings, with " *" added when there are
        // unsaved changes.
        StringBuffer result = new StringBuffer("");
        result.append(getResourceString("DATABASE") + " : " + getResourceString("UNKNOWN"));
        if (needSave) {
            result.append(" *");
        }
        return result.toString();
    }

    public void redisplayTitle() {
        // Needs a non-null application, so it cannot run after dispose.
        setTitle(getFullTitle());
        getApplication().refreshMenus();
    }

    private void setupKeys() {
    }

    /**
     * Builds three labels: a state label on the left, a message label in the center and a server
     * info label on the right.
     */
    private void createStatusBar() {
        JPanel statusPanel = new JPanel(new BorderLayout());
        statusPanel.setUI(new VMOGradientPanelUI());
        Border inBorder = new EmptyBorder(2,2,2,2);
        Border outBorder = VCOBorders.createDefaultBevelBorder();
        Border fullBorder = new CompoundBorder(outBorder, inBorder);
        statusPanel.setBorder(fullBorder);

        statusLabel1 = new JLabel("IDLE");
        statusLabel1.setBorder(new EmptyBorder(0,6,0,4));
        statusLabel1.setFont(VCOFonts.STATUS);
        statusLabel1.setForeground(VCOColors.STATUSBARTEXT);
        statusPanel.add(statusLabel1, BorderLayout.WEST);

        statusLabel2 = new JLabel("");
        statusLabel2.setOpaque(false);
        statusLabel2.setFont(VCOFonts.STATUS);
        statusLabel2.setForeground(VCOColors.STATUSBARTEXT);
        statusLabel2.setBorder(new EmptyBorder(0,6,0,4));
        statusPanel.add(statusLabel2, BorderLayout.CENTER);

        inBorder = new EmptyBorder(0,4,0,4);
        // The right inset is 20 pixels on macOS and 0 on other systems.
        outBorder = new EmptyBorder(0,0,0, UIUtils.isMacOs()? 20 : 0); // Resize the surface...
        fullBorder = new CompoundBorder(outBorder, inBorder);
        statusLabel3 = new JLabel((Icon) null);
        statusLabel3.setBorder(fullBorder);
        statusLabel3.setFont(VCOFonts.STATUS);
        statusLabel3.setForeground(VCOColors.STATUSBARTEXT);
        statusLabel3.setHorizontalAlignment(SwingConstants.LEFT);
        statusLabel3.setHorizontalTextPosition(SwingConstants.LEFT);
        statusPanel.add(statusLabel3, BorderLayout.EAST);
        
        // With perspectives in use the labels are still built but never shown, so the setters
        // below keep working on them.
        if (!ApplicationSettings.usePerspectives()) {
        	contentPane.add(statusPanel, BorderLayout.SOUTH);
        }
    }

    public void setStatusInfo(String info1, String info2, Icon icon) {
        // All three labels exist only after createUI.
        statusLabel1.setText(info1);
        statusLabel2.setText(info2);
        statusLabel3.setIcon(icon);
    }

    public void setMessageText(String value) {
        statusLabel2.setText(value);
    }

    public JLabel getMessageLabel() {
        return statusLabel2;
    }

    public void setServerInfo(String text, String iconPath, String toolTip) {
        // Each null argument leaves the matching label property as it was.
        if (text != null) {
            statusLabel3.setText(text);
        }
        if (iconPath != null) {
            statusLabel3.setIcon(UIUtils.getIconImage(this, iconPath));
        }
        if (toolTip != null) {
            statusLabel3.setToolTipText(toolTip);
        }
    }
    
	/**
	 * The order matters: contentPane must exist before the top panel, main component and status
	 * bar are added to it; the status labels and actions must exist before registerKeyboardActions
	 * binds them.
	 */
	protected void createUI() {
        
		getContentPane().setLayout(new BorderLayout());

		GradientBackgroundPanel backgroundPanel = new GradientBackgroundPanel();
		backgroundPanel.setLayout(new BorderLayout());
		backgroundPanel.setOpaque(true);
		backgroundPanel.setStartBackgroundColor(VCONimbusStyle.LOGIN_PANEL_START_BACKGROUND);
		backgroundPanel.setEndBackgroundColor(VCONimbusStyle.LOGIN_PANEL_END_BACKGROUND);

		contentPane = new ImagePanel(new BorderLayout());
		contentPane.setVerticalAlignement(SwingConstants.TOP);
		contentPane.setHorizontalAlignement(SwingConstants.LEFT);
		contentPane.setBackImage(UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/images/appBgPattern.png").getImage());
		backgroundPanel.add(contentPane);
		getContentPane().add(backgroundPanel);

		setupKeys();

		topPanel = new JPanel(new BorderLayout());
		topPanel.setOpaque(false);
		contentPane.add(topPanel, BorderLayout.NORTH);

		// main component ...
		mainComponent = createMainComponent();
		// Fails at once if the subclass returned no main component, since the modal swap logic
		// removes and restores it.
		if (mainComponent == null) {
			throw new IllegalStateException("mainController is null , check -createMainComponent() sub-class method ");
		}

		// init perspectives + panel
		VCOPerspectives.init(initAvailablePerspectives());
		perspectivesPanel = new VCOTitleBarPanel(actionMap);
		topPanel.add(perspectivesPanel);

		contentPane.add(mainComponent, BorderLayout.CENTER);

		createStatusBar();
		redisplayTitle();

		// One EditionPane is created here and reused for every edit session.
		editionPane = new EditionPane(this);
		editionPane.setTitlePane(createEditionTitleComponent());
		contentPane.validate();

		initializeActions();
		registerKeyboardActions();
	}
	
	protected void setNavigationHistoryManager(NavigationHistoryManager historyManager) {
		if (this.perspectivesPanel != null) {
			this.perspectivesPanel.setNavigationHistoryManager(historyManager);
		}
	}

	protected JComponent getMainComponent() {
		return mainComponent;
	}

	/**
	 * Builds the edit, close-window and plugin market actions and stores them in the frame's
	 * action map.
	 */
	private void initializeActions() {

		Action action_editCurrent = new AbstractAction(getResourceString("EDIT_MENU"), UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/edit_16x16.png")) {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				startEdition();
			}
		};
		// The shortcut is E with the platform menu key, for example Ctrl+E on Windows or Command+E
		// on macOS.
		action_editCurrent.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_E, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));

		Action action_closeWindow = new AbstractAction(getResourceString("CLOSE_WINDOW")) {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
					getApplication().doCloseWindow(ApplicationFrame.this);
			}
		};

		registerAction(CMD_FRAME_EDIT, action_editCurrent);

		// close current window :
		registerAction(CMD_FRAME_CLOSE, action_closeWindow);
		
		// The instance initializer runs right here during registration, so the root object must be
		// a ServerDunesObject and the market URL is read once, for the current locale, and shown
		// as the tooltip.
		registerAction(CMD_FRAME_OPEN_PLUGIN_MARKET, new AbstractAction() {
			private String httpUrl;
			private static final long serialVersionUID = 1L;

			{
				ServerDunesObject serverInfo = (ServerDunesObject) getRootObject();

				Localizator localizator = getApplication().getLocalizator();
				PluginMarketPlaceInfo marketInfo = serverInfo.getPluginMarketPlaceInfo(localizator.getLocale());
				httpUrl = marketInfo.getHttpURL();
				putValue(Action.SHORT_DESCRIPTION, httpUrl);
			}

			@Override
			public void actionPerformed(ActionEvent e) {
				BrowserOpener.openUrl(httpUrl);
			}
		});
	}

	/**
	 * Binds the edit shortcut on two always-present components with WHEN_IN_FOCUSED_WINDOW so it
	 * fires wherever focus is in the frame.
	 */
	private void registerKeyboardActions() {

		statusLabel1.getActionMap().put(CMD_FRAME_EDIT, getActionNamed(CMD_FRAME_EDIT));
		statusLabel1.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_E, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false), CMD_FRAME_EDIT);

		topPanel.getActionMap().put(CMD_FRAME_EDIT, getActionNamed(CMD_FRAME_EDIT));
		topPanel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_E, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false), CMD_FRAME_EDIT);
		// Looked up through the frame map and its parent; no keystroke is bound to it here.
		topPanel.getActionMap().put("cmd.workflow.run", getActionNamed("cmd.workflow.run"));
	}

    /**
     * Hides the top panel, saves the current menu bar and main component, and puts c in the center
     * with menuBar installed; a null menuBar clears the bar. Only one level is supported: a second
     * call before stopModalWithCode throws.
     */
    public synchronized void runModalWithComponent(JComponent c, JMenuBar menuBar) {
        if (isInModalMode) {
            throw new IllegalStateException("Frame already in modal mode");
        }
        if (c == null) {
            throw new IllegalArgumentException("Modal component cannot be null");
        }
        
        topPanel.setVisible(false);
        
        mainMenuBar = getJMenuBar();

        if (menuBar != null) {
            menuBar.setBorder(UIUtils.getSoftBevelBorder(BevelBorder.RAISED,UIUtils.dunesGray50));
            menuBar.setBackground(UIUtils.dunesGray50);
        }
        isInModalMode = true;
        modalResult = -1;
        oldModalComponent = mainComponent;
        contentPane.remove(mainComponent);
        contentPane.add(c, BorderLayout.CENTER);
        mainComponent = c;
        this.setJMenuBar(menuBar);
        validate();
        doLayout();
        repaint();
    }

    /**
     * Returns at once when not modal, so error paths may call it without checking. Restores the
     * saved component, gives it focus, puts back the saved menu bar and shows the top panel again.
     */
    public void stopModalWithCode(int val) {
        if (!isInModalMode) {
            return;
        }
        isInModalMode = false;
        modalResult = val;
        contentPane.remove(mainComponent);
        mainComponent = oldModalComponent;
        contentPane.add(mainComponent, BorderLayout.CENTER);
        mainComponent.requestFocusInWindow();
        this.setJMenuBar(mainMenuBar);
        topPanel.setVisible(true);
        validate();
        doLayout();
        repaint();
    }

    public int getModalResult() {
        return modalResult;
    }

    public boolean needsSave() {
        return needSave;
    }

    /**
     * Also clears the first-frame flag and refreshes the title, so the " *" marker appears or
     * disappears at once.
     */
    public void setNeedsSave(boolean val) {
        needSave = val;
        this.setIsFirstFrame(false);
        redisplayTitle();
    }

    /**
     * For "method.refreshRoot", substring(7) gives "refreshRoot", which is looked up as a public
     * no-argument method and invoked on this frame. It returns true even when the invoked method
     * throws (the cause is printed), and false when the prefix is missing or the method cannot be
     * found or called.
     */
    public boolean tryPerformSelector(String cmdName) {
        if (cmdName != null && cmdName.startsWith("method.")) {
            String mName = cmdName.substring(7);
            try {
                Method m = this.getClass().getMethod(mName, (Class[]) null);
                m.invoke((Object) this, (Object[]) null);
            } catch (InvocationTargetException e) {
                e.getTargetException().printStackTrace();
            } catch (Exception e) {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    private void beginEdition() {
        try {
            // Set before startEditing so isEditing already reports true while the subclass
            // prepares the edit.
            editing = true;
            // prepare the model
            startEditing(editionPane);
            // set the model in modal mode.
            runModalWithComponent(editionPane, null);
            editionPane.start();
        } catch (java.lang.SecurityException ex) {
            editing = false;
            String text = null;
            text = getResourceString("SECURITY_ALERT_TEXT");
            String[] cmd = {getResourceString("OK_BUTTON")};
            int[] act = {-1};
            DunesDialog2.runErrorDialog(
                    this,
                    getResourceString("SECURITY_ALERT_TITLE"),
                    getResourceString("SECURITY_ALERT_HEADER"), text, cmd, act);
            // Modal mode is undone only if the failure came after runModalWithComponent had
            // switched the view.
            if (isInModalMode)  {
            	stopModalWithCode(-1);
            }

        } catch (Exception ex) {
            editing = false;
            String message = ex.getMessage();
            if (message != null) {
                // Commas become line breaks, so a message "a,b" is shown on two lines.
                message = message.replace(',', '\n');
            }
            ex.printStackTrace();
            String[] cmd = {getResourceString("OK_BUTTON")};
            int[] act = {-1};
            DunesDialog2.runErrorDialog(this,
                    getResourceString("EDIT_EXCEPTION_ALERT_TITLE"),
                    getResourceString("EDIT_EXCEPTION_ALERT_TITLE"),
                    message, cmd, act);
            if (isInModalMode) {
                this.stopModalWithCode(-1);
            }
        }
    }

    public void startEdition() {
        // Ignored when the frame is not editable or an edit is already running.
        if (!isEditable() || isEditing())
            return;
        beginEdition();
    }

    protected void endEdition() {
        try {
            didEndEdition();
        } finally {
        	editing = false;
        }
    }

    protected void revertEdition() {
        revertEditing();
    }

    /**
     * Returns false only when validation fails and the user does not choose to go on; in that case
     * the validation dialog is opened. When saveEditing reports errors the first one is shown and
     * editing continues, but true is still returned.
     */
    protected boolean saveEdition() {
    	// test for form validation first
		if (!validateEdition()) {
			// A true answer lets the save go ahead even though validation failed.
			if (!AppValidationHelper.showValidationFailureDialog(this)) {
				openValidationDialog();
				return false;
			}
		}
    	
    	// save edited object
        beforeEndEdition();
        Collection<String> errors = saveEditing();
        if (errors == null || errors.size() < 1) {
            // saving the object.
            Window w = FocusManager.getCurrentManager().getFocusedWindow();
            // Shows a wait cursor on the focused window while the view is restored, and resets it
            // in finally even if ending the edit fails.
            CursorManager.getDefaultManager().setWindowWaiting(w);
            try {
                // Holding saveLock makes isEditing callers wait until endEdition has cleared the
                // flag.
                synchronized (this.saveLock) {
                    stopModalWithCode(-1);
                    endEdition();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                CursorManager.getDefaultManager().resetWindowCursor(w);
            }
        } else {
        	String main = getResourceString("CANNOT_SAVE_OBJECT_MAIN");
        	String title = getResourceString("CANNOT_SAVE_OBJECT_TITLE");
        	String text = getResourceString("CANNOT_SAVE_OBJECT_TEXT") + "\n\n" + getResourceString(errors.iterator().next());
        	DunesDialog2.runErrorDialog(this, main, title, text, new String[] { getResourceString("CONTINUE_BUTTON")}, new int[] {-1});
       	}
        return true;
    }
    
    protected boolean saveNoQuitEdition() {
    	// The validity is taken before saving and returned as the result; the save is attempted
    	// even when it is false, and edit mode is kept in every case.
    	boolean isValidEdition = validateEdition();

        Collection<String> errors = saveEditing();
        if (errors != null && errors.size() >= 1) {
            String main = getResourceString("CANNOT_SAVE_OBJECT_MAIN");
            String title = getResourceString("CANNOT_SAVE_OBJECT_TITLE");
            String text = getResourceString("CANNOT_SAVE_OBJECT_TEXT")
                    + "\n\n"
                    + getResourceString(errors.iterator().next());
            DunesDialog2.runErrorDialog(
                    this,
                    main,
                    title,
                    text,
                    new String[]{getResourceString("CONTINUE_BUTTON")},
                    new int[]{-1});

        }
        
        return isValidEdition;
    }

    protected void cancelEdition(boolean saveAllowed) {
    	// Setting the system property com.vmware.vco.confirmsave-disabled to true discards the
    	// edit without asking.
    	if (Boolean.getBoolean("com.vmware.vco.confirmsave-disabled")) {
            cancelEditing();
            stopModalWithCode(-1);
            endEdition();
        } else {
            // question
            String[] actions;
            int[] options;
            if (saveAllowed) {
                actions = new String[]{
                    getResourceString("CancelCurrent"),
                    getResourceString("SaveCurrent"),
                    getResourceString("CloseAnyway")};
                // Each button label pairs with the value at the same index: -1 keeps editing, 0
                // saves and 1 discards, so choosing SaveCurrent yields 0 and runs saveEdition.
                options = new int[]{-1, 0, 1};
            } else {
                actions = new String[]{
                    getResourceString("CancelCurrent"),
                    getResourceString("CloseAnyway")};
                options = new int[]{-1, 1};
            }
            int dialogResult = DunesDialog2.runQuestionDialog(
                    this, getResourceString("CANCELDIALOG_TITLE"),
                    getResourceString("CANCELDIALOG_TITLE"),
                    getResourceString("CANCELDIALOG_TEXT"),
                    actions, options);

            // evaluate answer
            if (dialogResult == 0) {
                // save current object
                saveEdition();
            } else if (dialogResult == 1) {
                // cancel current object
                cancelEditing();
                stopModalWithCode(-1);
                endEdition();
            }
        }
    }

    public boolean isEditing() {
    	synchronized (this.saveLock) {
    		return this.editing;
    	}
    }

    protected void updateConnectionLabel() {
        // The user name is read on the calling thread; the label update is queued on the event
        // dispatch thread.
        final String userName = getOwnerUserName();
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                setStatusInfo(getResourceString("CONNECTED") + " " + userName, "", UIUtils.getIconImage(this,
                        "/ch/dunes/gui/graphics/icons/online_16x16.png"));
            }
        });
    }

    public String getOwnerUserName() {
        return "";
    }

    /**
     * Skipped while another refresh runs or an edit is in progress; otherwise runs
     * refreshRootAction through a ProcessDialog titled with the reloading strings. Exceptions are
     * printed and the flag is cleared afterwards.
     */
    public void refreshRoot() {
        if (refreshing || isEditing()) {
            return;
        } else {
            refreshing = true;
        }
        try {
            ProcessDialog.executeProcess(this, new Processable() {
                public Object execute() {
                    refreshRootAction();
                    return null;
                }
            }, getResourceString("RELOADING_TITLE"), getResourceString("RELOADING_TEXT"));
        } catch (Exception ex) {
            System.out.println("ERROR : ********** HERE ******** " + ex);
        }
        refreshing = false;
    }

	/**
	 * Same flow as refreshRoot, running refreshSelectionAction instead.
	 */
	public void refreshSelection() {
		if (refreshing || isEditing()) {
			return;
		} else {
			refreshing = true;
		}
		try {
			ProcessDialog.executeProcess(this, new Processable() {
				public Object execute() {
					refreshSelectionAction();
					return null;
				}
			}, getResourceString("RELOADING_TITLE"), getResourceString("RELOADING_TEXT"));
		} catch (Exception ex) {
			System.out.println("ERROR : ********** HERE ******** " + ex);
		}
		refreshing = false;
	}

    protected void refreshRootAction() {
        // to override
    }

    protected void refreshSelectionAction() {
        // to override
    }

    /**
     * Shows a connection-lost dialog whose only button quits, then closes the frame and quits the
     * application whatever the answer.
     */
    public void tryReconnect() {
        String[] actions = {getResourceString("QUIT_APPLICATION")};
        int[] values = {-1};
        String title = getResourceString("CONNECTION_LOST_TITLE");
        String content = getResourceString("CONNECTION_LOST_TEXT");
        DunesDialog2.runQuestionDialog(this, getDocumentName(), title,
                content, actions, values);
        close();
        getApplication().quitApplication();
    }

    /**
     * Returns true when nothing is being edited and nothing is unsaved, or when the user picks the
     * first choice (value 0). During an edit it runs the cancel dialog and returns false; choice 1
     * saves but also returns false.
     */
    public boolean shouldClose(boolean forceQuit) {
        boolean closeIt = false;
        if (isEditing()) {
            cancelEdition(this.editionPane.isSaveAllowed());
        } else if (needSave) {
            String[] names = { getResourceString("CLOSE_MENU"),
                    getResourceString("CLOSE_SAVE_MENU"),
                    getResourceString("CLOSE_NO_MENU") };
            int[] values = { 0, 1, 2 };
            int ret = application.questionHandle(
                    getResourceString("SAVE_CLOSE_TITLE"),
                    getResourceString("SAVE_CLOSE_TEXT"),
                    names, values);
            if (ret == 0) {
                closeIt = true;
            }
            if (ret == 1) {
                save();
            }
        }
        else {
            closeIt = true;
        }
        return closeIt;
    }

    protected void save() {
    }

    public String getResourceString(String key) {
        // Delegates to the application, so it needs one; after dispose the application reference
        // is null.
        return getApplication().getResourceString(key);
    }

    // implement KeyEventDispatcher interfaces
    public boolean dispatchKeyEvent(java.awt.event.KeyEvent evt) {
        // The application sees every key event first; returning false lets normal dispatch to the
        // focused component go on.
        if (getApplication() != null) {
            getApplication().dispatchKeyEvent(evt);
        }
        return false;
    }

    public int questionHandle(String title, String content, String[] actions, int[] results) {
        return application.questionHandle(title, content, actions, results);
    }

    /**
     * Open process dialogs are cleared first. A SecurityException is only passed to the exception
     * center with false; any other exception is printed, passed with true, and a RESULT_RELOAD
     * answer leads to tryReconnect, which quits.
     */
    public void errorHandle(Exception ex) {
        ProcessDialog.clearDialogs();
        if (ex instanceof SecurityException) {
            ExceptionCenter.getDefaultCenter().raisesException(this, ex, false);
        } else {
            ExceptionPrinter.printException(ex);
            int ret = ExceptionCenter.getDefaultCenter().raisesException(this, ex, true);
            ProcessDialog.clearDialogs();
            if (ret == IExceptionConsumer.RESULT_RELOAD) {
                this.tryReconnect();
            }
        }
    }

    /**
     * Any change reported here marks the frame as having unsaved changes and updates the title.
     */
    public void somethingChanged(Object owner) {
        this.setNeedsSave(true);
    }

    /**
     * Number of processes currently reported as running; the status message is cleared when it
     * drops to zero.
     */
    protected int processCount = 0;
    /* interface methods */
    protected void addTaskInStatusBar(String cmd) {
        processCount++;
        // The message names the most recently started process; it is set directly on the calling
        // thread.
        statusLabel2.setText(getResourceString("WORKING_TITLE") + " : " + getResourceString(cmd));
    }

    protected void removeTaskInStatusBar() {
        processCount--;
        // Clamps the count at zero: after two starts and three ends it goes 2, 1, 0, -1, and -1 is
        // reset to 0 with the message cleared.
        if (processCount <= 0) {
            processCount = 0;
            // Clearing is queued on the event dispatch thread.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    statusLabel2.setText("");
                }
            });
        }
    }

    public void startProcessable(Object owner, String processCmd) {
        addTaskInStatusBar(processCmd);
    }

    public void endProcessable(Object owner, String processCmd) {
        removeTaskInStatusBar();
    }

    /**
     * A failed process is counted down the same way as a finished one.
     */
    public void errorProcessable(Object owner, String processCmd, Exception ex) {
        removeTaskInStatusBar();
    }

    public void finishLoading() {
    }

    public void beforeShow() {
    }

    /**
     * For each SelectionMenu in the frame's menu bar, sets the tooltip when a title is given and
     * installs the menus, or disables it when menus is null. Does nothing when no bar is
     * installed.
     */
    public void setSelectionMenu(FrameMenus menus, String menuTitle) {
        if (this.getJMenuBar() == null) {
            return;
        }
        int cnt = this.getJMenuBar().getMenuCount();
        for (int i = 0; i < cnt; i++) {
            JMenu barMenu = this.getJMenuBar().getMenu(i);
            if (barMenu instanceof SelectionMenu) {
                if (menuTitle != null) {
                    barMenu.setToolTipText(menuTitle);
                }
                if (menus != null) {
                    menus.installInMenu(barMenu);
                } else {
                    barMenu.setEnabled(false);
                }
            }
        }
    }

    public void addSearchWidget(JPanel searchContainer) {
    	if (!ApplicationSettings.usePerspectives()) {
    		topPanel.add(searchContainer, BorderLayout.EAST);
    	} else {
    		// Relies on the title bar panel being the first child of topPanel, as createUI adds
    		// it.
    		VCOTitleBarPanel perspectives = (VCOTitleBarPanel) topPanel.getComponent(0);
    		perspectives.addSearchWidget(searchContainer);
    	}
    }

	public void setExecutingAction(boolean flag) {
		m_executingAction = flag;
	}

	public boolean isExecutingAction() {
		return m_executingAction;
	}

	public Action getActionNamed(String key) {
		return actionMap.get(key);
	}

	public void registerAction(String key, Action action) {
		this.actionMap.put(key, action);
	}

	public void unregisterAction(String key) {
		this.actionMap.remove(key);
	}
	
	protected ActionMap getActionMap() {
		return actionMap;
	}

	public void setEditable(boolean flag) {
		// Needs initializeActions to have run; disabling the action also disables the edit key
		// bindings, which share the same action object.
		getActionNamed(CMD_FRAME_EDIT).setEnabled(flag);
	}

	public void setParentActionMap(ActionMap parent) {
		// Keys missing here are then resolved in the given parent map.
		actionMap.setParent(parent);
	}
	
	protected JMenu createMenu(Application app, AppMenu appMenu) {
		// The menu built from the AppMenu is cast to JMenu, so it must be one.
		JMenu menu = (JMenu) appMenu.createMenu(app, this, app.getLocalizator());
		return menu;
	}

}
