/*
 * Builds and drives a "today" inspector with five tabs. The first is a general tab with a welcome
 * title, a mode link, a plugin marketplace link, import-package and start-workflow buttons, and
 * history lists; the others are workflow tokens, workflow inputs, tasks and access rights. The
 * constructor builds all components, and updateFields later fills them from the ServerDunesObject
 * set as data object. When the user answers a workflow input, the token id goes into
 * monitoredTokens. The WorkflowToken updates listener refreshes the fields and invalidates the
 * "today" viewer once for each recorded token that changes. Tab selection is saved and restored
 * through ViewerControllerContext, using names tied to tab indices.
 */
package ch.dunes.vso.app.controller;

import ch.dunes.gui.DunesDialog2;
import ch.dunes.gui.ProcessDialog;
import ch.dunes.gui.Processable;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.accessrights.editor.AccessRightsEditor;
import ch.dunes.gui.application.Application;
import ch.dunes.gui.graphics.VCOColors;
import ch.dunes.gui.graphics.VCOFonts;
import ch.dunes.gui.plaf.ActionButtonUI;
import ch.dunes.gui.plaf.VMOLightPanelUI;
import ch.dunes.gui.viewer.MenuHelper;
import ch.dunes.gui.viewer.VSOObjectUpdatesListener;
import ch.dunes.gui.viewer.ViewerControllerContext;
import ch.dunes.gui.viewer.ViewerPane;
import ch.dunes.model.IModelObject;
import ch.dunes.model.IVSOFactory;
import ch.dunes.model.ServerDunesObject;
import ch.dunes.model.ar.AccessRights;
import ch.dunes.model.ar.IAccessRightsOwner;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.client.VSOFactoryClient;
import ch.dunes.model.dunes.VersionableHelper;
import ch.dunes.model.users.VSOUser;
import ch.dunes.model.workflow.WorkflowInput;
import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.net.BrowserOpener;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.Localizator;
import ch.dunes.vso.app.VSOApplicationFrame;
import ch.dunes.vso.app.today.LastEditedHistory;
import ch.dunes.vso.app.today.URIHistory;
import ch.dunes.vso.app.today.URIHistoryListener;
import ch.dunes.vso.app.today.WorkflowLaunchHistory;
import ch.dunes.vso.app.views.VSOViewerHelper;
import ch.dunes.vso.list.GenericListPanel;
import ch.dunes.vso.list.ListPanelEvent;
import ch.dunes.vso.list.ListPanelListener;
import ch.dunes.vso.list.LocallyModifiedListPanel;
import ch.dunes.vso.list.TaskListPanel;
import ch.dunes.vso.list.VSOListPanel;
import ch.dunes.vso.list.WorkflowInputListPanel;
import ch.dunes.vso.list.WorkflowListPanel;
import ch.dunes.vso.list.WorkflowTokenFinderListPanel;
import ch.dunes.vso.plaf.VSOUIUtils;

import com.vmware.o11n.model.server.PluginMarketPlaceInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The controller registers itself as listener on all six list panels it creates, so a selection in
 * any of them goes through listPanelDidSelect.
 */
public class Controller_Root_Today extends AccessRightsOwnerController implements ListPanelListener {
    /**
     * Tabs are added in a fixed order: 0 general, 1 tokens, 2 inputs, 3 tasks, 4 access rights.
     * setTabComponentAt, actionPerformed, getSelectionContext and setSelectedContext all depend on
     * these indices.
     */
    private JTabbedPane tabInspector;
    /**
     * Nested tabbed pane on the general tab holding the launch history, last edited and, when
     * enabled, locally modified lists.
     */
    private JTabbedPane totalPanel;
    /**
     * Set to true by reloadLocallyModified and cleared only by the refresh action. Selecting the
     * locally modified tab again therefore does not reload the list.
     */
    private boolean refreshing = false;
    private TaskListPanel taskList;
    private WorkflowTokenFinderListPanel workflowTokenList;
    private WorkflowInputListPanel workflowInputList;
    private JPanel modeComponent;
    private JLabel titleLabel;
    private JButton modeLink;
    private JComponent[] menuItems;
    private WorkflowListPanel lastExecutedWorkflowListPanel;
    private GenericListPanel lastEditedElementsListPanel;
    private LocallyModifiedListPanel locallyModifiedElementsListPanel;
    private VSOObjectUpdatesListener updatesListener;
    /**
     * Ids of tokens whose input was answered from this view; the updates listener consumes each id
     * on the first update for that token.
     */
    private Set<String> monitoredTokens;
    private JLabel pluginMarketLinkDescription;
    private JButton pluginMarketPlaceLink;
    /**
     * Action fields are initialized before the constructor body runs, so createUI can already hand
     * them to buttons and to the workflow input list. This icon goes through
     * UIUtils.getImageFittingSize with a size of 16 before being wrapped.
     */
    private Action importPackageAction = new AbstractAction(getResourceString("IMPORT_PACKAGE"), new ImageIcon(UIUtils.getImageFittingSize(UIUtils.getIconImage(getClass(), "/ch/dunes/gui/graphics/buttons/Import-package24x.png").getImage(), 16))) {
        private static final long serialVersionUID = 1L;

        public void actionPerformed(ActionEvent e) {
            Action_ImportPackage.importPackage(getViewerPane(), getRootObject());
        }
    };
    private Action startWorkflowAction = new AbstractAction(getResourceString("START_WORKFLOW"), UIUtils.getIconImage(getClass(), "/ch/dunes/gui/graphics/buttons/startWorkflow.png")) {
        private static final long serialVersionUID = 1L;

        public void actionPerformed(ActionEvent e) {
            // The factory cast needs the root object to be set; without a data object this throws.
            Action_StartWorkflow.startWorkflow(getViewerPane(), (IVSOFactoryClient)getRootObject().getFactory());
        }
    };
    private Action refreshLocallyModifiedTab = new AbstractAction(getResourceString("REFRESH_LOCALLY_MODIFIED_ELEMENT"), UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/reload_16x16.png")) {
        private static final long serialVersionUID = 1L;

        public void actionPerformed(ActionEvent e) {
            // The guard flag is cleared first; otherwise reloadLocallyModified would return at
            // once after its first run.
            Controller_Root_Today.this.refreshing = false;
            Controller_Root_Today.this.reloadLocallyModified();
        }
    };
    private Action answerWorkflowInputAction = new AbstractAction(getResourceString("ANSWER_INPUT_ACTION"), UIUtils.getIconImage(getClass(), "/ch/dunes/gui/graphics/buttons/workflowExecutionAnswer_16x16.png")) {
        private static final long serialVersionUID = 1L;

        public void actionPerformed(ActionEvent e) {
            WorkflowInput wi = Controller_Root_Today.this.workflowInputList.getSelectedWorkflowInput();
            // Nothing happens when no input is selected in the list.
            if (wi == null) {
                return;
            }
            // The token is recorded only when answering reports success, so the updates listener
            // refreshes the view only for inputs that were actually answered.
            if (Controller_Root_Today.this.answerWorkflowInput(wi)) {
                Controller_Root_Today.this.monitoredTokens.add(wi.getWorkflowTokenId());
            }
        }
    };

    public Controller_Root_Today(Localizator local, ViewerPane viewerPane) {
        super(local, viewerPane.getActionMap());
        // The set must exist before the listener can be triggered. createUI must run before the
        // listener is created, because updateFields, called from the listener, uses the panels
        // createUI builds.
        this.monitoredTokens = new HashSet<>();
        this.createUI();
        this.updatesListener = this.createUpdatesListener();
        // Registered for WorkflowToken updates only; the listener filters further by
        // monitoredTokens.
        viewerPane.getUpdatesPublisher().addVSOObjectUpdatesListener(WorkflowToken.class, this.updatesListener);
    }

    public void initialize() {
    }

    private VSOObjectUpdatesListener createUpdatesListener() {
        return new VSOObjectUpdatesListener() {
            // Set.remove returns true only if the id was present. A second update for the same
            // token is therefore ignored unless the token is answered again. The method returns
            // true for every object.
            public boolean update(Object obj) {
                if (obj instanceof WorkflowToken) {
                    WorkflowToken token = (WorkflowToken) obj;
                    if (Controller_Root_Today.this.monitoredTokens.remove(token.getId())) {
                        Controller_Root_Today.this.updateFields();
                        Controller_Root_Today.this.getViewerPane().invalidateViewer("today");
                    }
                }

                return true;
            }
        };
    }

    /**
     * Collects every element of the root factory that can be locally modified, keeps those that
     * are, and replaces the panel contents. This runs inside a ProcessDialog parented to the list
     * panel. Remote and server errors are handled inside the task; any other failure of
     * executeProcess is caught outside. Neither path clears the refreshing flag.
     */
    public void reloadLocallyModified() {
        if (!this.refreshing) {
            this.refreshing = true;

            try {
                ProcessDialog.executeProcess(this.locallyModifiedElementsListPanel, new Processable() {
                    public Object execute() {
                        try {
                            Controller_Root_Today.this.locallyModifiedElementsListPanel.setElements(VersionableHelper.getLocallyModifiedElements(VersionableHelper.getAllCanBeLocallyModifiedElement((IVSOFactory) Controller_Root_Today.this.getRootObject().getFactory())));
                        } catch (RemoteException ex) {
                            Controller_Root_Today.this.getViewerPane().errorHandler(ex);
                        } catch (DunesServerException ex) {
                            Controller_Root_Today.this.getViewerPane().errorHandler(ex);
                        }

                        return null;
                    }
                }, this.getResourceString("RELOADING_TITLE"), this.getResourceString("RELOADING_TEXT"));
            } catch (Exception ex) {
                this.getViewerPane().errorHandler(ex);
            }

        }
    }

    /**
     * Each setTabComponentAt index must match the order of the add calls above it. Adding,
     * removing or reordering a tab means shifting these indices and the ones used by the context
     * methods.
     */
    public void createUI() {
        this.tabInspector = UIUtils.getTabbedPane();
        this.tabInspector.setOpaque(false);
        this.tabInspector.setBorder((Border) null);
        this.tabInspector.add(this.getResourceString("TODAY_GENERAL"), this.createGeneralTab());
        this.tabInspector.setTabComponentAt(0, UIUtils.createInspectorTabTitle(this.getResourceString("TODAY_GENERAL")));
        this.tabInspector.add(this.getResourceString("WORKFLOW_TOKENS"), this.createWorkflowTokensListPanel());
        this.tabInspector.setTabComponentAt(1, UIUtils.createInspectorTabTitle(this.getResourceString("WORKFLOW_TOKENS")));
        this.tabInspector.add(this.getResourceString("WORKFLOW_INPUT_LIST_NAME"), this.createWorkflowInputsListPanel());
        this.tabInspector.setTabComponentAt(2, UIUtils.createInspectorTabTitle(this.getResourceString("WORKFLOW_INPUT_LIST_NAME")));
        this.tabInspector.add(this.getResourceString("TASKS"), this.createTaskListPanel());
        this.tabInspector.setTabComponentAt(3, UIUtils.createInspectorTabTitle(this.getResourceString("TASKS")));
        this.tabInspector.add(this.getResourceString("ACCESS_RIGHTS_TAB"), this.getAccessRightsEditor());
        this.tabInspector.setTabComponentAt(4, UIUtils.createInspectorTabTitle(this.getResourceString("ACCESS_RIGHTS_TAB")));
        // Runs on every tab change. The list panel is unwrapped from its tab panel, startup is
        // called on it, and the token list also repeats its search each time its tab is shown. The
        // input list's action state is refreshed whichever tab was chosen.
        this.tabInspector.getModel().addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                Component cmp = Controller_Root_Today.this.tabInspector.getSelectedComponent();
                // The list tabs hold their list panel inside an inspector tab panel.
                if (cmp instanceof JPanel && ((JPanel) cmp).getComponentCount() == 1
                        && ((JPanel) cmp).getComponent(0) instanceof GenericListPanel) {
                    cmp = ((JPanel) cmp).getComponent(0);
                }
                // The access rights and general tabs fall through here without a startup call.
                if (cmp instanceof GenericListPanel) {
                    ((GenericListPanel) cmp).startup();
                }

                if (cmp == Controller_Root_Today.this.workflowTokenList) {
                    Controller_Root_Today.this.workflowTokenList.doSearch();
                }

                Controller_Root_Today.this.workflowInputList.refreshActionState();
            }
        });
    }

    /**
     * The list and workflow-input builders below follow the same pattern: wrap the list in an
     * inspector tab panel, register this controller, hide its info panel, and store it in a field
     * that updateFields and the listeners use later.
     */
    private JPanel createTaskListPanel() {
        JPanel pnl = UIUtils.createInspectorTabPanel();
        this.taskList = new TaskListPanel();
        this.taskList.addListPanelListener(this);
        this.taskList.setInfoPanelVisible(false);
        pnl.add(this.taskList);
        return pnl;
    }

    private JPanel createWorkflowInputsListPanel() {
        JPanel pnl = UIUtils.createInspectorTabPanel();
        // The input list receives the answer action, so its button acts on whatever input the list
        // reports as selected.
        this.workflowInputList = new WorkflowInputListPanel(this.answerWorkflowInputAction);
        this.workflowInputList.addListPanelListener(this);
        this.workflowInputList.setInfoPanelVisible(false);
        pnl.add(this.workflowInputList);
        return pnl;
    }

    private JPanel createWorkflowTokensListPanel() {
        JPanel pnl = UIUtils.createInspectorTabPanel();
        this.workflowTokenList = new WorkflowTokenFinderListPanel();
        this.workflowTokenList.addListPanelListener(this);
        this.workflowTokenList.setInfoPanelVisible(false);
        pnl.add(this.workflowTokenList);
        return pnl;
    }

    /**
     * Returns true only when the answer helper reports success. Any exception goes to the viewer's
     * error handler and yields false, so the token is not monitored.
     */
    private boolean answerWorkflowInput(WorkflowInput wi) {
        try {
            if (wi == null) {
                return false;
            } else {
                return Action_AnswerWorkflowInput.anserwWorkflowInput(wi, UIUtils.getParentFrame(this.getViewerPane()), this.getViewerPane().getLogger());
            }
        } catch (Exception e) {
            this.getViewerPane().errorHandler(e);
            return false;
        }
    }

    public void updateFields() {
        // Does nothing until a root object is set. Tasks and inputs are replaced wholesale on each
        // call, not merged.
        if (this.getRootObject() != null) {
            VSOUser user = this.getRootObject().getLoggedUser();
            VSOFactoryClient factory = (VSOFactoryClient) this.getRootObject().getFactory();
            this.workflowTokenList.setVSOFactory(factory);
            String uname = user.getDisplayName();
            // Empty strings count as missing. With an empty display name and a non-empty LDAP
            // login name, the LDAP name is shown; if both are empty or null, the user id is used.
            if (uname == null || uname != null && uname.length() <= 0) {
                uname = this.getRootObject().getLoggedUser().getLdapLoginName();
            }

            if (uname == null || uname != null && uname.length() <= 0) {
                uname = this.getRootObject().getLoggedUser().getId();
            }

            // Set up the Plugin MarketPlace Home Page
            PluginMarketPlaceInfo marketInfo = getRootObject().getPluginMarketPlaceInfo(getLocalizator().getLocale());
            pluginMarketLinkDescription.setText(marketInfo.getDescription());
            pluginMarketPlaceLink.setText(marketInfo.getHttpLinkName());
            pluginMarketPlaceLink.setToolTipText(marketInfo.getHttpURL());

            boolean isPlayerMode = false;

            try {
                // Player mode is inferred from failure: any exception from this permission check,
                // whatever its cause, sets the flag.
                factory.checkIfMethodAllowed("updateWorkflowCategory");
            } catch (Exception ex) {
                isPlayerMode = true;
            }

            if (isPlayerMode) {
                // In player mode the link gets a red ActionButtonUI and the PLAYER_MODE text;
                // otherwise only the text changes to ADMIN_MODE.
                this.modeLink.setUI(new ActionButtonUI(VCOColors.AREATEXT_RED, VCOColors.AREATEXT_RED, VCOColors.AREATEXT_RED));
                this.modeLink.setText(this.getResourceString("PLAYER_MODE"));
            } else {
                this.modeLink.setText(this.getResourceString("ADMIN_MODE"));
            }

            // For example, a WELCOME_HEADER string of "Welcome" and a resolved name of "admin"
            // give "Welcome admin".
            this.titleLabel.setText(this.getResourceString("WELCOME_HEADER") + " " + uname);
            this.taskList.setElements(this.getRootObject().getAllTasks());
            this.workflowInputList.setElements(this.getRootObject().getAllWorkflowInputs());
        }

    }

    /**
     * The top block (title, mode, marketplace) sits north; the action buttons and history tabs
     * fill the center.
     */
    private JComponent createGeneralTab() {
        JPanel viewComponent = new JPanel();
        viewComponent.setLayout(new BorderLayout());
        viewComponent.setOpaque(true);
        viewComponent.setBackground(VCOColors.TABCONTENTBACKGROUND);
        viewComponent.add(this.createTopComponent(), "North");
        JPanel buttonsPanel = new JPanel();
        buttonsPanel.setOpaque(false);
        buttonsPanel.setLayout(new BorderLayout());
        buttonsPanel.add(this.createActionsComponent(), "Center");
        viewComponent.add(buttonsPanel, "Center");
        return viewComponent;
    }

    /**
     * Both components start with empty text and are filled by updateFields.
     */
    private JComponent createPluginsMarketPlaceLink() {
        JPanel container = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 3));
        container.setOpaque(false);
        this.pluginMarketLinkDescription = this.createModeLabel();
        container.add(this.pluginMarketLinkDescription);
        this.pluginMarketPlaceLink = UIUtils.createLinkButton("", "cmd.openBrowser", (String) null, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    // The click fetches the marketplace info again instead of reusing the tooltip
                    // URL. Nothing happens when no root object is set, and failures are only
                    // printed.
                    if (Controller_Root_Today.this.getRootObject() != null) {
                        ServerDunesObject serverInfo = Controller_Root_Today.this.getRootObject();
                        PluginMarketPlaceInfo marketInfo = serverInfo.getPluginMarketPlaceInfo(Controller_Root_Today.this.getLocalizator().getLocale());
                        BrowserOpener.openUrl(marketInfo.getHttpURL());
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

            }
        });
        this.pluginMarketPlaceLink.setBorder(new EmptyBorder(0, 2, 0, 2));
        container.add(this.pluginMarketPlaceLink);
        return container;
    }

    /**
     * The two action buttons sit in a flow row above the nested history tab pane.
     */
    private JComponent createActionsComponent() {
        JPanel fullPanel = new JPanel(new BorderLayout());
        fullPanel.setOpaque(false);
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEADING, 4, 4));
        panel.setBorder(new EmptyBorder(0, 3, 2, 0));
        panel.setOpaque(false);
        panel.add(this.getActionButton(this.importPackageAction));
        panel.add(this.getActionButton(this.startWorkflowAction));
        fullPanel.add(panel, "North");
        fullPanel.add(this.createCenterPanel(), "Center");
        return fullPanel;
    }

    /**
     * Both history lists mirror a common history object through a listener: inserts and removals
     * are applied one by one, null objects are skipped, and listLoaded replaces the whole
     * contents. The current contents are loaded separately in setUp.
     */
    private JComponent createCenterPanel() {
        this.totalPanel = VSOUIUtils.getTabbedPane();
        this.totalPanel.setOpaque(false);
        JPanel elementPanel = new JPanel();
        elementPanel.setLayout(new BorderLayout());
        elementPanel.setOpaque(false);
        this.lastExecutedWorkflowListPanel = new WorkflowListPanel();
        this.lastExecutedWorkflowListPanel.setFilterPanelVisible(false);
        this.lastExecutedWorkflowListPanel.setInfoPanelVisible(false);
        WorkflowLaunchHistory.getCommonWorkflowLaunchHistory().addURIHistoryListener(new URIHistoryListener() {
            public void objectInserted(URIHistory history, int index, IModelObject object) {
                if (object != null) {
                    Controller_Root_Today.this.lastExecutedWorkflowListPanel.addElement(object);
                }

            }

            public void objectRemoved(URIHistory history, int index, IModelObject object) {
                if (object != null) {
                    Controller_Root_Today.this.lastExecutedWorkflowListPanel.removeElement(object);
                }

            }

            public void listLoaded(URIHistory history) {
                Controller_Root_Today.this.lastExecutedWorkflowListPanel.setElements(history.getObjects());
            }
        });
        this.lastExecutedWorkflowListPanel.addListPanelListener(this);
        this.lastExecutedWorkflowListPanel.setUI(new VMOLightPanelUI());
        elementPanel.add(this.lastExecutedWorkflowListPanel);
        JLabel label = new JLabel(this.getResourceString("WORKFLOW_LAUNCH_HISTORY"));
        label.setOpaque(false);
        this.totalPanel.addTab(this.getResourceString("WORKFLOW_LAUNCH_HISTORY"), elementPanel);
        JPanel elementPanel1 = new JPanel(new BorderLayout());
        elementPanel1.setOpaque(false);
        this.lastEditedElementsListPanel = new VSOListPanel();
        this.lastEditedElementsListPanel.setFilterPanelVisible(false);
        this.lastEditedElementsListPanel.setInfoPanelVisible(false);
        LastEditedHistory.getCommonLastEditedHistory().addURIHistoryListener(new URIHistoryListener() {
            public void objectInserted(URIHistory history, int index, IModelObject object) {
                if (object != null) {
                    Controller_Root_Today.this.lastEditedElementsListPanel.addElement(object);
                }

            }

            public void objectRemoved(URIHistory history, int index, IModelObject object) {
                if (object != null) {
                    Controller_Root_Today.this.lastEditedElementsListPanel.removeElement(object);
                }

            }

            public void listLoaded(URIHistory history) {
                Controller_Root_Today.this.lastEditedElementsListPanel.setElements(history.getObjects());
            }
        });
        this.lastEditedElementsListPanel.addListPanelListener(this);
        this.lastEditedElementsListPanel.setUI(new VMOLightPanelUI());
        elementPanel1.add(this.lastEditedElementsListPanel);
        JLabel label1 = new JLabel(this.getResourceString("LAST_EDITED_HISTORY"));
        label1.setOpaque(false);
        this.totalPanel.addTab(this.getResourceString("LAST_EDITED_HISTORY"), elementPanel1);
        this.locallyModifiedElementsListPanel = new LocallyModifiedListPanel();
        this.locallyModifiedElementsListPanel.setOpaque(true);
        this.locallyModifiedElementsListPanel.setInfoPanelVisible(false);
        this.locallyModifiedElementsListPanel.setUI(new VMOLightPanelUI());
        this.locallyModifiedElementsListPanel.setFilterPanelVisible(false);
        this.locallyModifiedElementsListPanel.addListPanelListener(this);
        this.locallyModifiedElementsListPanel.setAccesoryComponent(this.getLocallyModifiedRefreshAction());
        this.locallyModifiedElementsListPanel.setUI(new VMOLightPanelUI());
        JLabel label2 = new JLabel(this.getResourceString("LOCALLY_MODIFIED_ELEMENT"));
        label2.setOpaque(false);
        // Boolean.getBoolean is true only when the system property exists and equals "true",
        // ignoring case. Without it, the locally modified panel is built but never shown, and the
        // change listener below never sees it.
        if (Boolean.getBoolean("com.vmware.vmo.islocallymodified")) {
            this.totalPanel.addTab(this.getResourceString("LOCALLY_MODIFIED_ELEMENT"), this.locallyModifiedElementsListPanel);
        }
        // Selecting the locally modified tab asks for a reload, but the refreshing guard lets this
        // load the list only the first time.
        this.totalPanel.getModel().addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                Component cmp = Controller_Root_Today.this.totalPanel.getSelectedComponent();
                if (cmp instanceof LocallyModifiedListPanel) {
                    Controller_Root_Today.this.reloadLocallyModified();
                }
            }
        });
        return this.totalPanel;
    }

    /**
     * Accessory shown with the locally modified list, holding just the refresh button with a
     * 4-pixel margin.
     */
    private JComponent getLocallyModifiedRefreshAction() {
        JPanel panel = new JPanel();
        panel.setOpaque(false);
        BoxLayout layout = new BoxLayout(panel, BoxLayout.Y_AXIS);
        panel.setLayout(layout);
        panel.setBorder(new EmptyBorder(4, 4, 4, 4));
        JButton refresh = UIUtils.createButton(this.refreshLocallyModifiedTab);
        refresh.setBorder(new EmptyBorder(1, 1, 1, 1));
        panel.add(refresh);
        return panel;
    }

    /**
     * The button takes its text, icon and enabled state from the action. These same two actions
     * back getSelectionMenuItems.
     */
    private AbstractButton getActionButton(Action action) {
        JButton button = new JButton(action);
        button.setFont(VCOFonts.GLOBALFONT);
        button.setRolloverEnabled(true);
        button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        return button;
    }

    /**
     * Stacks the welcome title (north), the mode row (center) and the marketplace row with a
     * separator (south). modeLink shows "mode_link" until updateFields sets the real text.
     */
    private JComponent createTopComponent() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setOpaque(false);
        panel.setBorder(new EmptyBorder(6, 6, 6, 6));
        this.titleLabel = new JLabel();
        this.titleLabel.setFont(VCOFonts.WELCOMEFONT);
        this.titleLabel.setForeground(VCOColors.WELCOME_TITLE);
        this.titleLabel.setHorizontalAlignment(SwingConstants.LEFT);
        this.titleLabel.setBorder(new EmptyBorder(2, 3, 3, 3));
        panel.add(this.titleLabel, "North");
        this.modeComponent = new JPanel(new FlowLayout(FlowLayout.LEADING, 3, 3));
        this.modeComponent.setOpaque(false);
        JLabel modeLabel = this.createModeLabel();
        modeLabel.setText(this.getResourceString("MODE_LABEL_PREFIX"));
        this.modeLink = UIUtils.createLinkButton("mode_link", "cmd.showModeInfo", (String) null, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Modal dialog with no owner frame and a single OK button, showing the MODE_DESC
                // text. The application icon and title are applied only when a default application
                // exists, and the dialog is centered on screen.
                DunesDialog2 dialog = new DunesDialog2((JFrame) null, true, new String[]{Controller_Root_Today.this.getResourceString("OK_BUTTON")}, new int[]{0});
                dialog.setText("", "", Controller_Root_Today.this.getResourceString("MODE_DESC"));
                if (Application.getDefaultApplication() != null) {
                    dialog.setIconImage(Application.getDefaultApplication().getApplicationIcon().getImage());
                    dialog.setTitle(Application.getDefaultApplication().getApplicationTitle());
                }

                dialog.setImage("/ch/dunes/gui/graphics/ui/icons/msg_info.png");
                dialog.pack();
                dialog.setLocationRelativeTo((Component) null);
                dialog.setVisible(true);
            }
        });
        this.modeLink.setToolTipText(this.getResourceString("MODE_TOOLTIP"));
        this.modeLink.setBorder(new EmptyBorder(0, 2, 0, 2));
        this.modeComponent.add(modeLabel);
        // FlowLayout ignores the "Center" constraint, so the link simply follows the prefix label
        // in adding order.
        this.modeComponent.add(this.modeLink, "Center");
        panel.add(this.modeComponent, "Center");

        // The box stacks vertically, so the "North" and "South" strings have no layout meaning
        // here; the order of the add calls decides placement.
        Box bottomPln = new Box(BoxLayout.Y_AXIS);
        bottomPln.setOpaque(false);
        bottomPln.add(this.createPluginsMarketPlaceLink(), "North");
        // The preferred size of 10 by 1 makes it draw as a thin line.
        JSeparator separator = new JSeparator(SwingConstants.VERTICAL);
        separator.setBackground(VCOColors.WELCOME_LINE_COLOR1);
        separator.setPreferredSize(new Dimension(10, 1));
        separator.setOpaque(true);
        bottomPln.add(separator, "South");
        panel.add(bottomPln, "South");

        return panel;
    }

    /**
     * Shared style for the mode prefix label and the marketplace description label.
     */
    private JLabel createModeLabel() {
        JLabel modeLabel1 = new JLabel();
        modeLabel1.setFont(VCOFonts.GLOBALFONT);
        modeLabel1.setHorizontalAlignment(SwingConstants.LEFT);
        return modeLabel1;
    }

    /**
     * The root object and focus frame are dereferenced and cast before the command is checked, so
     * both must be present even for "show-execution-tab". That command selects index 2, the
     * workflow inputs tab in createUI's order; any other command is ignored.
     */
    public void actionPerformed(ActionEvent e) {
        ServerDunesObject root = this.getRootObject();
        VSOFactoryClient factory = (VSOFactoryClient) root.getFactory();
        VSOApplicationFrame frame = (VSOApplicationFrame) Application.getDefaultApplication().getFocusFrame();
        String action = e.getActionCommand();
        if (action.equals("cmd.task.create")) {
            Action_CreateTask.createTask(frame, factory, false);
        } else if (action.equals("show-execution-tab")) {
            tabInspector.setSelectedIndex(2);
        }
    }

    /**
     * The history listeners deliver only later changes, so the current history contents are loaded
     * here after the base setup.
     */
    public void setUp(ViewerPane viewerPane, Object toInspect) {
        super.setUp(viewerPane, toInspect);
        this.lastExecutedWorkflowListPanel.setElements(WorkflowLaunchHistory.getCommonWorkflowLaunchHistory().getObjects());
        this.lastEditedElementsListPanel.setElements(LastEditedHistory.getCommonLastEditedHistory().getObjects());
    }

    /**
     * Any non-null data object that is not a ServerDunesObject makes this cast throw
     * ClassCastException.
     */
    public ServerDunesObject getRootObject() {
        return (ServerDunesObject)this.getDataObject();
    }

    public void listPanelDidSelect(ListPanelEvent e) {
        // Selections are ignored while the focus frame is in editing mode, so clicking a list item
        // never switches the viewer away from an edit in progress.
        if (!Application.getDefaultApplication().getFocusFrame().isEditing()) {
            Object target = e.getElement();
            VSOViewerHelper.setSelectedObject(this.getViewerPane(), target);
        }
    }

    public void listPanelSelectionChanged(ListPanelEvent e) {
    }

    public JComponent getEditorComponent() {
        return this.tabInspector;
    }

    public boolean isEditionAllowed() {
        return false;
    }

    /**
     * Maps the selected index to a name setSelectedContext understands. For example, with the
     * tokens tab selected this returns ("tab", "token"). The access rights tab (4), or no
     * selection, gives null.
     */
    public ViewerControllerContext getSelectionContext() {
        String tabName = null;
        switch (tabInspector.getSelectedIndex()) {
            case 0:
                tabName = "general";
                break;
            case 1:
                tabName = "token";
                break;
            case 2:
                tabName = "inputs";
                break;
            case 3:
                tabName = "tasks";
        }

        if (tabName != null) {
            return new ViewerControllerContext("tab", tabName);
        }
        return null;
    }

    public void setSelectedContext(ViewerControllerContext context) {
        // Unknown tab names are ignored and leave the selection unchanged.
        if (context != null && context.getStringValue("tab") != null) {
            String tabName = context.getStringValue("tab");
            if ("general".equals(tabName)) {
                tabInspector.setSelectedIndex(0);
            } else if ("token".equals(tabName)) {
                tabInspector.setSelectedIndex(1);
            } else if ("inputs".equals(tabName)) {
                tabInspector.setSelectedIndex(2);
            } else if ("tasks".equals(tabName)) {
                tabInspector.setSelectedIndex(3);
            }
        }

        // Runs whichever tab is selected. When "tab" is "token" and the tokens tab was not already
        // shown, the tab change listener searches first, and this search with the new status runs
        // after it.
        if (context != null && context.getStringValue("fetchTokenWithStatus") != null) {
            String status = context.getStringValue("fetchTokenWithStatus");
            workflowTokenList.setSearchingStatus(status);
            workflowTokenList.doSearch();
        }

    }

    /**
     * The view is read only: this and the overrides below return null or do nothing, matching
     * isEditionAllowed returning false.
     */
    public String updateObject(Object data) {
        return null;
    }

    public void setEditable(boolean flag) {
    }

    public void doSave() {
    }

    public void validateActions() {
    }

    public JToolBar getToolBar() {
        return null;
    }

    public JPopupMenu getPopupMenu() {
        return null;
    }

    /**
     * Draws an outline one pixel inside the bounds, only while the button is pressed (focused
     * colour) or rolled over (selected colour); pressed wins when both hold. For a 20 by 10
     * button, drawRect(x+1, y+1, 17, 7) covers pixels 1 to 18 horizontally and 1 to 8 vertically.
     * The cast means it can only border an AbstractButton.
     */
    class ButtonBorder implements Border {
        private Insets insets = new Insets(3, 3, 3, 3);

        ButtonBorder() {
        }

        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
            AbstractButton button = (AbstractButton) c;
            Color color = null;
            if (button.getModel().isPressed()) {
                color = VCOColors.WELCOME_BUTTON_FOCUSED;
            } else if (button.getModel().isRollover()) {
                color = VCOColors.WELCOME_BUTTON_SELECTED;
            }

            if (color != null) {
                g.setColor(color);
                g.drawRect(x + 1, y + 1, width - 3, height - 3);
            }

        }

        public Insets getBorderInsets(Component c) {
            // Reserves 3 pixels on every side whether or not the outline is drawn, so the button
            // does not shift when the outline appears.
            return this.insets;
        }

        /**
         * Reporting false tells Swing the border does not fill its area, so what lies beneath must
         * be painted.
         */
        public boolean isBorderOpaque() {
            return false;
        }
    }

    public JComponent[] getSelectionMenuItems() {
        // Built on first request and cached for all later calls from the same two actions used for
        // the buttons.
        if (this.menuItems == null) {
            this.menuItems = MenuHelper.createMenuItems(new Object[]{this.importPackageAction, this.startWorkflowAction});
        }

        return this.menuItems;
    }

    public void setDataObject(Object dataObject) {
        super.setDataObject(dataObject);
        // Access rights become editable only for a ServerDunesObject. If enabling editing throws,
        // the stack trace is printed and the editor falls back to read only.
        if (dataObject instanceof ServerDunesObject) {
            try {
                this.setupAccessRightsEditable(true);
            } catch (Exception e) {
                e.printStackTrace();
                this.setupAccessRightsEditable(false);
            }
        } else {
            this.setupAccessRightsEditable(false);
        }

    }

    /**
     * This handler and the two below save the access rights editor at once on every insert, delete
     * or change, so edits are not batched. Save failures go to the viewer's error handler and the
     * in-editor change remains.
     */
    public void accessRightInserted(AccessRightsEditor editor, AccessRights ar, IAccessRightsOwner owner) {
        try {
            this.getAccessRightsEditor().saveEditor();
        } catch (Exception e) {
            this.getViewerPane().errorHandler(e);
        }

    }

    public void accessRightDeleted(AccessRightsEditor editor, AccessRights ar, IAccessRightsOwner owner) {
        try {
            this.getAccessRightsEditor().saveEditor();
        } catch (Exception e) {
            this.getViewerPane().errorHandler(e);
        }

    }

    public void accessRightModified(AccessRightsEditor editor, AccessRights ar, IAccessRightsOwner owner) {
        try {
            this.getAccessRightsEditor().saveEditor();
        } catch (Exception e) {
            this.getViewerPane().errorHandler(e);
        }

    }
}
