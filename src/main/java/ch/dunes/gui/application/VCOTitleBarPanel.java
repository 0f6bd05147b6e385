/*
 * Builds the application's title bar: two logo images and a perspective selector on the left, and
 * on the right a refresh control, back and forward buttons with history drop-downs, three menu
 * bars filled later by setMenus, and an optional search widget. A perspective the user picks in
 * the combo box is broadcast to registered listeners, while perspectiveChanged updates the combo
 * without broadcasting. The back and forward buttons get their enabled state from the history
 * manager's actions. That state travels through a private panel used as a property-change relay,
 * so the buttons stay disabled until setNavigationHistoryManager has been called. Clicks on the
 * label buttons run actions looked up by key in the ActionMap passed to the constructor.
 */
package ch.dunes.gui.application;

import ch.dunes.gui.ArrowDownIcon;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.graphics.VCONimbusBorders;
import ch.dunes.gui.graphics.VCONimbusFonts;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.gui.viewer.NavigationHistoryManager;
import ch.dunes.gui.viewer.ViewerSelection;
import ch.dunes.util.Localizator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class VCOTitleBarPanel extends JPanel implements PerspectiveChangeSource, PerspectiveChangeListener {
    /**
     * Keys of the back and forward actions in the ActionMap. With ".enabled" appended, they also
     * name the relay events fired on eventSource.
     */
    public static final String CMD_FRAME_FORWARD  = "cmd.frame.forward";
    public static final String CMD_FRAME_BACKWARD = "cmd.frame.backward";
    
    /**
     * Names matched against JMenu.getName() in setMenus to choose the target menu bar. Menus with
     * any other name are ignored.
     */
    public static final String ADMIN_TOOLS_MENU_NAME = "ADMIN_TOOLS_MENU";
    public static final String TOOLS_MENU            = "TOOLS_MENU";
    public static final String HELP_MENU_NAME        = "HELP_MENU";

    private static Localizator _localizator = new Localizator(
            VCOTitleBarPanel.class.getClassLoader(),
    "ch/dunes/gui/application/PerspectivesPanel");

 
    private static final long serialVersionUID = 1L;

    private JMenuBar helpMenubar;
    private JMenuBar adminMenuBar;
    private JMenuBar toolsMenuBar;
    private JPanel rightPanel;

    /**
     * Never added to the layout. It serves only as a private property-change bus between the
     * history manager's actions and the listeners that createDropDownButton registers for each
     * navigation button.
     */
    private JPanel eventSource = new JPanel();

    /**
     * Fires when the combo's selection changes and passes the selected Perspective to every
     * registered listener in registration order. perspectiveChanged detaches it while it selects
     * an item itself.
     */
    private ActionListener perspectiveChangeHandler = new ActionListener() {
        @Override
        public void actionPerformed (ActionEvent e) {
            JComboBox combo = (JComboBox) e.getSource();
            Perspective perspective = (Perspective) combo.getSelectedItem();
            for (PerspectiveChangeListener listener : listeners) {
                listener.perspectiveChanged(perspective);
            }
        }
    };

    private List<PerspectiveChangeListener> listeners = new ArrayList<PerspectiveChangeListener>();
    private NavigationHistoryManager navigationHistoryManager;

    private JComboBox perspectivesCombo;


    /**
     * Parenting this panel's action map to the given map lets lookups here fall through to the
     * shared actions. The same map is also handed to each clickable label.
     */
    public VCOTitleBarPanel(ActionMap map) {
        this.getActionMap().setParent(map);
        initialize(map);
    }

    public void setNavigationHistoryManager (
            NavigationHistoryManager manager) {

        // Forwards only "enabled" changes of each action, renamed with the command prefix. For
        // example, the back action becoming disabled fires "cmd.frame.backward.enabled" with
        // false, and the listeners from createDropDownButton then toggle the matching button and
        // menu. Each call adds new listeners to the manager's actions without removing earlier
        // ones.
        navigationHistoryManager = manager;
        navigationHistoryManager.action_navigateBack.addPropertyChangeListener(
                new PropertyChangeListener() {
                    @Override
                    public void propertyChange (PropertyChangeEvent evt) {
                        if (evt.getPropertyName().equals("enabled")) {
                            eventSource.firePropertyChange(CMD_FRAME_BACKWARD + ".enabled", 
                                    (Boolean) evt.getOldValue(),
                                    (Boolean) evt.getNewValue());
                        }
                    }
                });

        navigationHistoryManager.action_navigateForward.addPropertyChangeListener(
                new PropertyChangeListener() {
                    @Override
                    public void propertyChange (PropertyChangeEvent evt) {
                        if (evt.getPropertyName().equals("enabled")) {
                            eventSource.firePropertyChange(CMD_FRAME_FORWARD + ".enabled", 
                                    (Boolean) evt.getOldValue(),
                                    (Boolean) evt.getNewValue());
                        }
                    }
                });
    }

    private void initialize(ActionMap map) {
        setLayout(new BorderLayout());
        setBorder(new EmptyBorder(10, 10, 0, 10));
        setOpaque(false);       
        
        // Left part ////////////////////////////////////////////////
        
        JPanel leftPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        leftPanel.setBorder(null);
        leftPanel.setOpaque(false);

		final JLabel vmwareLogo = new JLabel(UIUtils.getIconImage(
				VCOTitleBarPanel.class,
                "/ch/dunes/gui/graphics/images/vmwareLogoAppHeader.png"));
        leftPanel.add(vmwareLogo);
		
		final JLabel lblVCO = new JLabel(UIUtils.getIconImage(
				VCOTitleBarPanel.class,
                "/ch/dunes/gui/graphics/images/orchestratorLogo18.png"));
        leftPanel.add(lblVCO);
		
        // The combo gets an array copy of the perspective list as it stands at construction, so
        // perspectives added to the list afterwards do not appear in it.
        perspectivesCombo = new JComboBox(VCOPerspectives.getPerspectives().toArray());
        perspectivesCombo.setPreferredSize(new Dimension(100, 24));
        perspectivesCombo.addActionListener(perspectiveChangeHandler);
        leftPanel.add(perspectivesCombo);

        add(leftPanel, BorderLayout.WEST);


        // Right part ////////////////////////////////////////////////
        rightPanel = 
            createRightPanel(map);

        add(rightPanel, BorderLayout.EAST);
    }

    /**
     * Appends to the right panel after the help menu bar, which makes the widget the rightmost
     * element. The constructor has already built rightPanel.
     */
    public void addSearchWidget (JPanel searchContainer) {
        rightPanel.add(searchContainer);
    }

    /**
     * The order of the adds fixes the left-to-right order: refresh, navigation, admin, tools,
     * help. The three menu bars are kept in fields so setMenus can fill them later.
     */
    private JPanel createRightPanel (ActionMap map) {
        JPanel rightPanel = new JPanel();
        rightPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        rightPanel.setOpaque(false);

        rightPanel.add(createRefreshButton(map));
        rightPanel.add(createNavigationButtons(map));

        adminMenuBar = createTopLevelMenu();
        rightPanel.add(adminMenuBar);

        toolsMenuBar = createTopLevelMenu();
        rightPanel.add(toolsMenuBar);

        helpMenubar = createTopLevelMenu();
        rightPanel.add(helpMenubar);

        return rightPanel;
    }

    private JComponent createNavigationButtons (ActionMap map) {
        JPanel container = new JPanel(new FlowLayout(FlowLayout.RIGHT, 1, 1));
        container.setOpaque(false);
        container.add(createBackButton(map));
        container.add(createForwardButton(map));
        container.setBorder(VCONimbusBorders.APP_FRAME_RIGHT_ELEMENTS_BORDER);
        return container;
    }

    /**
     * The bar is both non-opaque and given a fully transparent background colour, so the title
     * bar's own background shows through.
     */
    private JMenuBar createTopLevelMenu () {
        JMenuBar bar = new JMenuBar();
        bar.setOpaque(false);
        bar.setBorder(VCONimbusBorders.APP_FRAME_RIGHT_ELEMENTS_BORDER);
        bar.setBackground(new Color(0,0,0,0));
        return bar;
    }

    /**
     * Applies the common arrow styling first, then replaces the arrow icons with the given image
     * resources.
     */
    private  void initMenuStyle (JMenu menu, String icon, String disabledIcon) {
        initMenuStyle(menu);
        menu.setIcon(UIUtils.getIconImage(VCOTitleBarPanel.class, icon));
        menu.setDisabledIcon(UIUtils.getIconImage(VCOTitleBarPanel.class, disabledIcon));
    }

    /**
     * Default style for top-level menus: an 8-pixel down arrow, a recoloured arrow when disabled,
     * and the menu text placed to the left of the icon.
     */
    private void initMenuStyle (JMenu menu) {
        menu.setIcon(new ArrowDownIcon(8));
        ArrowDownIcon disabledArrow = new ArrowDownIcon(8);
        disabledArrow.setColor(VCONimbusStyle.DISABLED_ARROW);
        menu.setDisabledIcon(disabledArrow);
        menu.setHorizontalTextPosition(SwingConstants.LEFT);
        menu.setBackground(new Color(0,0,0,0));
        menu.setOpaque(false);
        menu.setFont(VCONimbusFonts.APP_FRAME_VCO_MENU_BAR_FONT);
        menu.setForeground(VCONimbusStyle.APP_FRAME_TEXT);
    }

    /**
     * Builds a status label followed by a clickable refresh icon. A click runs the refresh action
     * synchronously with a null event. The label shows the localized updating text before the
     * action and a last-updated message with the current date and time after it.
     */
    private JComponent createRefreshButton(final ActionMap map) {        
    	JPanel container = new JPanel(new FlowLayout(FlowLayout.RIGHT, 1, 1));
        container.setOpaque(false);
        container.setBorder(VCONimbusBorders.APP_FRAME_RIGHT_ELEMENTS_BORDER);
        
		final JLabel info = new JLabel();
        info.setForeground(VCONimbusStyle.APP_FRAME_TEXT);
        info.setFont(VCONimbusFonts.APP_FRAME_VCO_MENU_BAR_FONT);
        container.add(info);
        container.add(new JLabel("  "));

        final JLabel refreshButton = new JLabel();
        refreshButton.setBorder(new EmptyBorder(0, 0, 0, 8));
        refreshButton.setOpaque(false);
        refreshButton.setIcon(UIUtils.getIconImage(VCOTitleBarPanel.class, 
                "/ch/dunes/gui/graphics/ui/icons/refresh.png"));
        refreshButton.setActionMap(map);
        refreshButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

        refreshButton.addMouseListener(new MouseAdapter() {
            public void mouseClicked (MouseEvent e) {
                JLabel button = (JLabel) e.getSource();

                // Expects the map, which is this label's action map, to hold an action under this
                // key.
                Action action = button.getActionMap().get("cmd.frame.refreshRoot");
                info.setText(_localizator.getResourceString("UPDATING"));
                action.actionPerformed(null);
                info.setText(_localizator.getResourceString("LAST_UPDATED", new Object[]{new Date()}));
            }
        });

        container.add(refreshButton);

        return container;
    }


    /**
     * Passing true for isLeftArrow places the history drop-down before the arrow label; the
     * forward button passes false, which puts the drop-down after it.
     */
    private JComponent createBackButton (ActionMap map) {
        return createDropDownButton(map, "/ch/dunes/gui/graphics/ui/icons/Nav-back-normal.png",
                "/ch/dunes/gui/graphics/ui/icons/Nav-back-disable.png",
                "BACK_BUTTON", new ChangeListener() {
            public void stateChanged (ChangeEvent e) {
                initializeNavigationHistoryPopup(e, 
                        navigationHistoryManager.getHistoryBackward());
            }
        }, CMD_FRAME_BACKWARD, true);
    }

    private JComponent createForwardButton (ActionMap map) {
        return createDropDownButton(map, "/ch/dunes/gui/graphics/ui/icons/Nav-forw-normal.png",
                "/ch/dunes/gui/graphics/ui/icons/Nav-forw-disable.png",
                "FORWARD_BUTTON", new ChangeListener() {
            public void stateChanged (ChangeEvent e) {
                initializeNavigationHistoryPopup(e, 
                        navigationHistoryManager.getHistoryForward());
            }
        }, CMD_FRAME_FORWARD, false);
    }

    /**
     * Runs on every state change of the drop-down menu, including when it is enabled or selected.
     * It clears the menu and lists the history from the last entry back toward the first, stopping
     * once the menu holds 10 components. For example, with 15 entries, indices 14 down to 5 are
     * added. The menu starts disabled and is enabled only by events relayed from the manager's
     * actions, so the history is read only after a manager has been set.
     */
    private void initializeNavigationHistoryPopup (ChangeEvent e, 
            List<ViewerSelection> history) {

        JMenu menu = (JMenu) e.getSource();
        menu.removeAll();

        ViewerSelection selection; 
        for (int index = history.size() - 1; index >= 0; index--) {
            selection = history.get(index);
            menu.add(navigationHistoryManager.createNavigateSelectionMenuItem(selection));
            if (menu.getMenuComponentCount() >= 10) break;
        }
    }

    /**
     * Pairs an arrow label with a drop-down menu whose ChangeListener fills the history list.
     * Clicking the label runs actionCommand from the map. Both start disabled and are switched
     * together when eventSource relays actionCommand + ".enabled".
     */
    private JComponent createDropDownButton(final ActionMap map, String icon, String disabledIcon, 
            String tooltipKey, ChangeListener listener,
            final String actionCommand, boolean isLeftArrow) {

        JPanel container = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        container.setOpaque(false);
        container.setBorder(new EmptyBorder(0,0,0,0));

        JMenuBar menuBar = createTopLevelMenu();
        menuBar.setBorder(null);
        JMenu menu = new JMenu();
        initMenuStyle(menu, "/ch/dunes/gui/graphics/ui/icons/Nav-dropdown-normal.png",
                "/ch/dunes/gui/graphics/ui/icons/Nav-dropdown-disable.png");

        menu.setToolTipText(_localizator.getResourceString(tooltipKey));
        // Because the ChangeListener is added after this line, the initial disable does not
        // trigger a history rebuild.
        menu.setEnabled(false);
        menu.addChangeListener(listener);

        menuBar.add(menu);


        final JLabel button = new JLabel("");
        button.setOpaque(false);
        button.setEnabled(false);
        button.setIcon(UIUtils.getIconImage(VCOTitleBarPanel.class, icon));
        button.setDisabledIcon(UIUtils.getIconImage(VCOTitleBarPanel.class, disabledIcon));
        button.setActionMap(map);
        button.setToolTipText(_localizator.getResourceString(tooltipKey));
        button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

        button.addMouseListener(new MouseAdapter() {
            public void mouseClicked (MouseEvent e) {
                JLabel button = (JLabel) e.getSource();
                Action action = button.getActionMap().get(actionCommand);
                // Runs the action with a null event, so the map must contain an action under
                // actionCommand.
                action.actionPerformed(null);
            }
        });

        if (isLeftArrow) {
            container.add(menuBar);
            container.add(button);
        } else {
            container.add(button);
            container.add(menuBar);
        }

        eventSource.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                // Only the event for this button's own command applies, and its new boolean value
                // drives both the menu and the label.
                if (evt.getPropertyName().equals(actionCommand + ".enabled")) {
                    menu.setEnabled((Boolean) evt.getNewValue());
                    menu.setVisible(true);
                    button.setEnabled((Boolean) evt.getNewValue());
                }
            }
        });

        return container;
    }


    /**
     * Each recognized menu gets the arrow style and is added to its matching bar. Unnamed menus
     * and menus with other names are skipped, and a repeated name adds another menu to the same
     * bar.
     */
    public void setMenus(List<JMenu> menus) {
        for (JMenu menu : menus) {
            if (HELP_MENU_NAME.equals(menu.getName())) {
                initMenuStyle(menu);
                helpMenubar.add(menu);
    
            } else if (TOOLS_MENU.equals(menu.getName())) {
                initMenuStyle(menu);
                toolsMenuBar.add(menu);

            } else if (ADMIN_TOOLS_MENU_NAME.equals(menu.getName())) {
                initMenuStyle(menu);
                adminMenuBar.add(menu);
            }
        }
    }

    @Override
    public void perspectiveChanged (Perspective newPerspective) {
        // Remove and re-add the handler to avoid multiple-firing
        perspectivesCombo.removeActionListener(perspectiveChangeHandler);
        // This panel is itself a perspective listener. Without detaching the handler, selecting a
        // different item here would broadcast the change back to every listener, including the one
        // that reported it.
        perspectivesCombo.setSelectedItem(newPerspective);
        perspectivesCombo.addActionListener(perspectiveChangeHandler);
    }

    @Override
    public void addPerspectiveChangeListener (PerspectiveChangeListener listener) {
        // The new listener is immediately told the first perspective, even if the combo currently
        // shows another one. With an empty perspective list it receives nothing.
        this.listeners.add(listener);
        if (VCOPerspectives.getPerspectives().size() > 0) {
            listener.perspectiveChanged(VCOPerspectives.getPerspectives().get(0));
        }
    }

}
