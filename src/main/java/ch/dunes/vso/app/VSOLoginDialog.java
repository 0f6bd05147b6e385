/*
 * Shows a modal Swing login form that takes a host, user name and password, authenticates on a
 * background daemon thread, and on success loads the application and builds its main frame through
 * an injected factory. initialize builds the component tree, and Enter moves focus from the host
 * field to the user name field and on to the password field. executeLogin disables the form and
 * starts one thread running _doLogin, which turns each failure kind into a localized status
 * message, counts failures and re-enables the form. On success _doLogin moves the host to the top
 * of the list and calls adapterLoginSuccess. The loginThread field blocks a second attempt while
 * one is running and is cleared in a finally block. Callers set the frame factory before showing
 * the dialog, then read success(), getServerDunesObject and getApplicationFrame once
 * setVisible(true) returns.
 */
package ch.dunes.vso.app;

import ch.dunes.gui.ComponentBlinker;
import ch.dunes.gui.GradientBackgroundPanel;
import ch.dunes.gui.ImagePanel;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.application.ApplicationFrame;
import ch.dunes.gui.application.VCOTitleBarPanel;
import ch.dunes.gui.graphics.VCOColors;
import ch.dunes.gui.graphics.VCOFonts;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.gui.plaf.VCONimbusProgressBarUI;
import ch.dunes.model.ServerDunesObject;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.Localizator;
import ch.dunes.util.StringUtil;
import ch.dunes.util.UserToken;
import ch.dunes.util.network.IPHelper;
import ch.dunes.vso.plaf.VSOUIUtils;
import ch.dunes.vso.sdk.api.IUserToken;

import com.vmware.o11n.model.server.InactiveNodeException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InvalidClassException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.UndeclaredThrowableException;
import java.rmi.RemoteException;

import javax.security.auth.login.LoginException;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstants;

import org.apache.commons.lang.StringUtils;
import org.springframework.remoting.RemoteConnectFailureException;

/**
 * The dialog is modal, so setVisible(true) blocks the caller until dispose runs after a cancel, a
 * successful frame creation or too many failed logins.
 */
public class VSOLoginDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    /**
     * One shared instance for all dialogs; every visible string, including action names and error
     * messages, is looked up from it by key.
     */
    private static Localizator _localizator = new Localizator(VSOLoginDialog.class.getClassLoader(),
            "ch/dunes/vso/app/resources/VSO");

    /**
     * Shared by the host panel and the button panel so that both have the same 350-pixel width.
     */
    private static final int LEFT_PANEL_WIDTH = 350;

    private JTextField tfUserName;
    private JPasswordField tfPassword;
    private JComboBox hostPopup;
    private JLabel statusLabel;
    private JButton loginButton;

    /**
     * Defaults to false, so the window close button, the Escape key and the Cancel button do
     * nothing until setCancelable(true) is called.
     */
    private boolean cancelEnabled;
    /**
     * Counts failed attempts for the life of the dialog; it is never reset, not even after a later
     * success.
     */
    private int loginCount;
    private int maxLoginCount;
    /**
     * Non-null only while an attempt is running; executeLogin ignores new requests until _doLogin
     * clears it.
     */
    private Thread loginThread;

    {
        // Compared with a strict greater-than, so three failures are tolerated: the fourth failure
        // makes loginCount 4, which exceeds 3, and the dialog closes.
        maxLoginCount = 3;
    }

    /**
     * Used by the Login button, by its Enter key binding and by the password field's Enter action,
     * so all three go through the same path.
     */
    protected Action action_login = new AbstractAction(_localizator.getResourceString("LOGIN")) {

        private static final long serialVersionUID = 1L;

        public void actionPerformed(ActionEvent e) {
            // The progress bar is shown before executeLogin checks its guard, so pressing again
            // during an attempt only shows the bar again and starts nothing.
            progress.setVisible(true);
            executeLogin();
        }
    };

    /**
     * Goes through cancelLogin to loginCanceled, so Escape and the Cancel button follow the same
     * cancelable rule as closing the window.
     */
    protected Action action_cancel = new AbstractAction(_localizator.getResourceString("CANCEL_ACTION")) {

        private static final long serialVersionUID = 1L;

        public void actionPerformed(ActionEvent e) {
            cancelLogin();
        }
    };
    /**
     * Written by the login thread once authentication succeeds, and checked by success().
     */
    private ServerDunesObject serverDunesObject;
    /**
     * Must be set before a login can succeed; if it is null, createFrame fails inside
     * adapterLoginSuccess and an error status is shown instead.
     */
    private ApplicationFrameFactory applicationFrameFactory;
    /**
     * Set only when createFrame returns normally; success() depends on it.
     */
    private ApplicationFrame applicationFrame;
    /**
     * Created in createStatusPanel during initialize, so it already exists by the time any action
     * can fire.
     */
    private JProgressBar progress;

    public VSOLoginDialog(Frame parent) {
        super(parent, _localizator.getResourceString("LOGIN_TITLE"), true);
        // The hostPopup, tfUserName, tfPassword, loginButton, statusLabel and progress fields are
        // created only here, so every public setter depends on the constructor having finished.
        initialize();
    }

    public ServerDunesObject getServerDunesObject() {
        return serverDunesObject;
    }

    protected void initialize() {

        // A 1x1 grid makes the single gradient container fill the whole content pane.
        getContentPane().setLayout(new GridLayout(1, 1));
        setResizable(false);

        ImagePanel backgroundImage = new ImagePanel(new FlowLayout(FlowLayout.LEFT));
        backgroundImage.setBackImage(UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/images/appBgPattern.png").getImage());

        backgroundImage.add(createLogoPanel(), BorderLayout.NORTH);
        backgroundImage.add(createMainPanel(), BorderLayout.CENTER);
        backgroundImage.add(createBottomPanel(), BorderLayout.SOUTH);

        // The gradient is painted behind the patterned image panel, which is added as its only
        // child.
        GradientBackgroundPanel mainContainer = new GradientBackgroundPanel();
        mainContainer.setLayout(new BorderLayout());
        mainContainer.setOpaque(true);
        mainContainer.setStartBackgroundColor(VCONimbusStyle.LOGIN_PANEL_START_BACKGROUND);
        mainContainer.setEndBackgroundColor(VCONimbusStyle.LOGIN_PANEL_END_BACKGROUND);
        mainContainer.add(backgroundImage);

        getContentPane().add(mainContainer);

        // Closing the window is handled only by the listener below, so it respects cancelEnabled
        // in the same way as the Cancel button.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {

            public void windowGainedFocus(WindowEvent e) {
                awtSelectFirstResponder();
            }

            // Goes to loginCanceled rather than dispose, so a window that is not cancelable cannot
            // be closed.
            public void windowClosing(WindowEvent e) {
                loginCanceled();
            }
        });

        // Needs tfPassword, loginButton and hostPopup, which createMainPanel and createBottomPanel
        // built above; it ties the chain back from the button to the host field.
        tfPassword.setNextFocusableComponent(loginButton);
        loginButton.setNextFocusableComponent(hostPopup);
        
        // Together with setResizable(false), this fixes the dialog at the preferred size of its
        // panels.
        pack();
    }

    /**
     * Builds a TableLayout grid where "col,row" puts a component in a cell. Columns are a 50-pixel
     * margin, labels at preferred width, a zero gap, fields that fill, and a 12-pixel margin. Rows
     * 1, 3 and 5 hold host, user name and password, with fixed spacer rows between them.
     */
    private JPanel createHostPanel() {
        // create a panel where elements are laid out using
        // TableLayout
        //
        double[][] sizes = new double[2][];
        sizes[0] = new double[] { 50, TableLayoutConstants.PREFERRED, 0, TableLayoutConstants.FILL, 12 };

        // On Mac the field rows use PREFERRED height with a 70-pixel top spacer and an 18-pixel
        // bottom spacer; elsewhere they use MINIMUM height with 73 and 10 pixels.
        if (UIUtils.isMacOs()) {
            sizes[1] = new double[] { 70, TableLayoutConstants.MINIMUM, 15, TableLayoutConstants.PREFERRED, 4,
                    TableLayoutConstants.PREFERRED, 18, TableLayoutConstants.MINIMUM };
        } else {
            sizes[1] = new double[] { 73, TableLayoutConstants.MINIMUM, 15, TableLayoutConstants.MINIMUM, 4,
                    TableLayoutConstants.MINIMUM, 10, TableLayoutConstants.MINIMUM };
        }

        final JPanel backPanel = new JPanel(new TableLayout(sizes));
        backPanel.setOpaque(false);
        // The width is fixed at LEFT_PANEL_WIDTH so the field column lines up with the button
        // panel below.
        backPanel.setMinimumSize(new Dimension(LEFT_PANEL_WIDTH, 200));
        backPanel.setPreferredSize(new Dimension(LEFT_PANEL_WIDTH, 200));

        // createLabel sets right alignment and its own font and colour; the calls below override
        // them with left alignment, the login label font and white.
        JLabel hostname = createLabel(_localizator.getResourceString("HOST_FIELD") + " ");
        hostname.setFont(VCOFonts.LOGIN_FIELD_LABEL);
        hostname.setForeground(Color.white);
        hostname.setName("host");
        hostname.setHorizontalAlignment(SwingConstants.LEFT);
        backPanel.add(hostname, "1,1");

        // Each helper assigns the hostPopup field, so exactly one of them must run before anything
        // uses hostPopup.
        if (UIUtils.isMacOs()) {
            backPanel.add(createHostPopupPanelMac(), "3,1");
        } else {
            backPanel.add(createHostPopupPanelWindows(), "3,1");
        }

        final JLabel username = createLabel(_localizator.getResourceString("USERNAME_FIELD") + " ");
        username.setName("username");
        username.setFont(VCOFonts.LOGIN_FIELD_LABEL);
        username.setForeground(Color.white);
        username.setHorizontalAlignment(SwingConstants.LEFT);

        tfUserName = new JTextField();
        tfUserName.setName("userNameInput");
        tfUserName.setFont(VCOFonts.FIELD);

        // The field is wrapped in a transparent one-cell panel; the focus listener repaints that
        // wrapper and the label so the focus look is redrawn around the field.
        final JPanel userNamePanel = new JPanel(new GridLayout(1, 1));
        userNamePanel.setOpaque(false);
        userNamePanel.add(tfUserName);
        tfUserName.addFocusListener(new FocusListener() {

            public void focusGained(FocusEvent e) {
                userNamePanel.repaint();
                username.repaint();
                // Selecting the whole text on focus lets the user type a new name over the old
                // one.
                tfUserName.selectAll();
            }

            public void focusLost(FocusEvent e) {
                userNamePanel.repaint();
                username.repaint();
            }
        });
        // Enter in the user name field only moves focus to the password field; it does not submit.
        tfUserName.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				tfPassword.requestFocus();
			}
        	
        });

        backPanel.add(username, "1,3");
        backPanel.add(userNamePanel, "3,3");

        final JLabel password = createLabel(_localizator.getResourceString("PASSWORD_FIELD") + " ");
        password.setName("password");
        password.setBorder(null);
        password.setFont(VCOFonts.LOGIN_FIELD_LABEL);
        password.setForeground(Color.white);
        password.setHorizontalAlignment(SwingConstants.LEFT);

        tfPassword = UIUtils.createPasswordField();
        tfPassword.setName("passwordInput");
        tfPassword.setFont(VCOFonts.FIELD);

        final JPanel passwordPanel = new JPanel(new GridLayout(1, 1));
        passwordPanel.setOpaque(false);
        passwordPanel.add(tfPassword);
        tfPassword.addFocusListener(new FocusListener() {

            public void focusGained(FocusEvent e) {
                passwordPanel.repaint();
                password.repaint();
            }

            public void focusLost(FocusEvent e) {
                passwordPanel.repaint();
                password.repaint();
            }
        });
        // Enter in the password field submits directly through the shared login action.
        tfPassword.addActionListener(action_login);

        backPanel.add(password, "1,5");
        backPanel.add(passwordPanel, "3,5");

        return backPanel;
    }

    private JPanel createMainPanel() {
        final JPanel container = new JPanel(new BorderLayout());
        container.setOpaque(false);
        // The 60-pixel top border pushes the field area down below the logo row.
        container.setBorder(new EmptyBorder(60, 0, 0, 0));

        final JPanel mainPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        mainPanel.setOpaque(false);
        // Placed left to right: the field grid, the two-line separator, then the product logo.
        mainPanel.add(createHostPanel());
        mainPanel.add(createSeparatorPanel());
        mainPanel.add(createProductPanel());

        container.add(mainPanel);

        return container;
    }

    /**
     * Two one-pixel vertical separators in a two-pixel-wide panel, one on the west side and one in
     * the center, draw a double line in two colours. The 50-pixel top border moves the line down.
     */
    private JPanel createSeparatorPanel() {
        final JPanel pnl = new JPanel(new BorderLayout());
        pnl.setBorder(new EmptyBorder(50, 0, 0, 0));
        pnl.setPreferredSize(new Dimension(2, 200));
        pnl.setOpaque(false);

        JSeparator separator = new JSeparator(SwingConstants.VERTICAL);
        separator.setPreferredSize(new Dimension(1, 120));
        separator.setBackground(new Color(71, 71, 71));
        separator.setOpaque(true);
        pnl.add(separator, BorderLayout.WEST);

        JSeparator separator2 = new JSeparator(SwingConstants.VERTICAL);
        separator2.setPreferredSize(new Dimension(1, 120));
        separator2.setBackground(new Color(57, 152, 204));
        separator2.setOpaque(true);
        pnl.add(separator2, BorderLayout.CENTER);

        return pnl;
    }

    /**
     * Create the button panel which contains the Cancel and Login buttons.
     * <p>
     * The buttons include:
     * <ul>
     * <li>{@code cancelButton}</li>
     * <li>{@code loginButton}</li>
     * </ul>
     * 
     * @return the button panel
     */
    private JPanel createButtonPanel() {
        final JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));
        btnPanel.setOpaque(false);
        // The width matches the field panel so the right-aligned buttons end under the field
        // column.
        btnPanel.setPreferredSize(new Dimension(LEFT_PANEL_WIDTH, 50));

        loginButton = UIUtils.createButton(action_login);
        loginButton.setName("loginButton");

        // add a submit binding (activate Login on Return or Enter keyboard)
        loginButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "submit");
        // WHEN_IN_FOCUSED_WINDOW makes Enter start a login from any component in the dialog, not
        // only from the button.
        loginButton.getActionMap().put("submit", action_login);

        final JButton cancelButton = UIUtils.createButton(action_cancel);
        // Not default-capable, so the cancel button can never become the root pane's default
        // button.
        cancelButton.setDefaultCapable(false);
        cancelButton.setFocusPainted(false);

        // add a cancel binding (ESC keyboard must activate Cancel button)
        cancelButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
        // Escape is bound at window scope and goes to the same action, so it also does nothing
        // unless the dialog is cancelable.
        cancelButton.getActionMap().put("cancel", action_cancel);

        // Added in this order with right alignment, so Login sits to the right of Cancel.
        btnPanel.add(cancelButton);
        btnPanel.add(loginButton);

        return btnPanel;
    }

    private JPanel createBottomPanel() {
        final JPanel bottomPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        bottomPanel.setOpaque(false);

        bottomPanel.add(createButtonPanel(), BorderLayout.EAST);
        bottomPanel.add(createStatusPanel());

        return bottomPanel;
    }

    /**
     * Creates the status panel which contains the {@code statusLabel}.
     */
    private JPanel createStatusPanel() {
        // Stacks the progress bar above the status label in one transparent panel.
        final JPanel pnl = new JPanel(new BorderLayout());
        pnl.setOpaque(false);
        
        // progress bar
        final JPanel progressBarContainer = new JPanel(new BorderLayout());
        progressBarContainer.setPreferredSize(new Dimension(200, 10));
        progressBarContainer.setBorder(new EmptyBorder(0, 20, 5, 8));
        progressBarContainer.setOpaque(false);
        progress = new JProgressBar();
        progress.setBackground(VCONimbusStyle.PROGRESS_BAR_BACKGROUND);
        progress.setForeground(VCONimbusStyle.PROGRESS_BAR_FOREGROUND);
        progress.setUI(new VCONimbusProgressBarUI());
        // Hidden at first; action_login shows it and setErrorStatus hides it again after a
        // failure.
        progress.setVisible(false);
        
        progressBarContainer.add(progress);
        pnl.add(progressBarContainer, BorderLayout.NORTH);

        // status label
        statusLabel = new JLabel("");
        statusLabel.setFont(VCOFonts.GLOBALBOLD);
        statusLabel.setBorder(new EmptyBorder(0, 20, 0, 8));
        statusLabel.setHorizontalAlignment(JLabel.LEFT);
        statusLabel.setVerticalAlignment(JLabel.CENTER);

        pnl.add(statusLabel);

        return pnl;
    }

    private Component createProductPanel() {
        final JPanel pnl = new JPanel(new BorderLayout());
        pnl.setOpaque(false);
        pnl.setBorder(new EmptyBorder(12, 0, 48, 0));

        // The icon is loaded as a resource relative to VCOTitleBarPanel rather than this class.
        final JLabel lblVCO = new JLabel(
                UIUtils.getIconImage(VCOTitleBarPanel.class, "/ch/dunes/gui/graphics/images/orchestratorLogo18.png"));
        lblVCO.setVerticalAlignment(SwingConstants.TOP);
        lblVCO.setBorder(new EmptyBorder(0, 12, 0, 0));

        pnl.add(lblVCO);

        return pnl;
    }

    private JPanel createLogoPanel() {
        final JPanel pnl = new JPanel(new FlowLayout(FlowLayout.LEFT, 30, 30));
        pnl.setOpaque(false);

        final JLabel vmwareLogo = new JLabel(UIUtils.getIconImage(VCOTitleBarPanel.class,
                "/ch/dunes/gui/graphics/images/vmwareLogoAppHeader.png"));
        pnl.add(vmwareLogo);

        return pnl;
    }

    /**
     * Deferred with invokeLater so it can be called from the login thread while focus and
     * selection still change on the event dispatch thread. Selecting the host text after a failure
     * lets the user overtype it.
     */
    protected void awtSelectFirstResponder() {
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                hostPopup.requestFocus();
                if (hostPopup.isEditable()) {
                    hostPopup.getEditor().selectAll();
                }
            }
        });
    }

    /**
     * Returns a right-aligned label with the field-label font and colour and a one-pixel bottom
     * inset; callers may override any of these.
     */
    protected JLabel createLabel(String title) {
        JLabel label = new JLabel(title);

        label.setHorizontalAlignment(SwingConstants.RIGHT);
        label.setFont(VCOFonts.FIELDLABEL);
        label.setForeground(VCOColors.LOGINLABEL);
        label.setBorder(new EmptyBorder(0, 0, 1, 0));

        return label;
    }

    protected JPanel createHostPopupPanelMac() {
        // Starts with one entry; setHostList usually replaces it.
        String[] elements = new String[] { "localhost" };

        double[][] sizes = new double[2][];
        // A single cell with FILL width and height, framed by zero-size rows and columns, lets the
        // combo box fill the panel.
        sizes[0] = new double[] { TableLayoutConstants.FILL, 0, TableLayoutConstants.PREFERRED };
        sizes[1] = new double[] { 0, TableLayoutConstants.FILL, 0 };

        final TableLayout hostLayout = new TableLayout(sizes);

        final JPanel globalHostPanel = new JPanel(new GridLayout(1, 1));
        globalHostPanel.setOpaque(false);

        final JPanel hostPanel = new JPanel(hostLayout);
        hostPanel.setOpaque(false);

        hostPopup = new JComboBox(elements);
        hostPopup.setName("hostInput");
        hostPopup.setFont(VCOFonts.FIELD);
        hostPopup.setForeground(VCOColors.FIELDTEXT_EDITABLE);
        hostPanel.add(hostPopup, "0,1");

        // Editable, so the user can type a host that is not in the list; the typed text becomes
        // the selected item that _doLogin reads.
        hostPopup.setEditable(true);
        // JComboBox fires this both on Enter in the editor and on picking an entry, so either one
        // moves focus to the user name field.
        hostPopup.addActionListener(new ActionListener() {
            
            public void actionPerformed(ActionEvent e) {
                tfUserName.requestFocus();
            }
        
        });

        globalHostPanel.add(hostPanel);

        return globalHostPanel;
    }

    /*
     * Creates the host and port panel
     */
    @SuppressWarnings("rawtypes")
    protected JPanel createHostPopupPanelWindows() {
        String[] elements = new String[] { "localhost"};

        final JPanel globalHostPanel = new JPanel(new GridLayout(1, 1));
        globalHostPanel.setOpaque(false);

        final JPanel hostPanel = new JPanel(new BorderLayout());
        hostPanel.setOpaque(false);

        // Same items, name and listener as the Mac variant; only the layout differs.
        hostPopup = new JComboBox(elements);
        hostPopup.setName("hostInput");
        hostPopup.setFont(VCOFonts.FIELD);
        hostPopup.setForeground(VCOColors.FIELDTEXT_EDITABLE);
        hostPopup.setMaximumSize(new Dimension(50, 17));
        hostPanel.add(hostPopup, BorderLayout.CENTER);

        hostPopup.setEditable(true);
        hostPopup.addActionListener(new ActionListener() {
            
            public void actionPerformed(ActionEvent e) {
                tfUserName.requestFocus();
            }
        
        });

        globalHostPanel.add(hostPanel);

        return globalHostPanel;
    }

    /**
     * Replaces all entries; a null array leaves the list empty apart from the default. Example:
     * hosts {"one","two"} with default "TWO" removes "two" case-insensitively and gives
     * ["TWO","one"] with "TWO" selected.
     */
    public void setHostList(String[] hosts, String defaultHost) {

        hostPopup.removeAllItems();

        if (hosts != null) {
            for (String host : hosts) {
                hostPopup.addItem(host);
            }
        }

        if (defaultHost != null) {
            appendToHostList(defaultHost);
        }

        // Selects the editor text so the user can overtype the chosen host.
        if (hostPopup.isEditable()) {
            hostPopup.getEditor().selectAll();
        }
    }

    /**
     * Returns the entries in display order, so after logins the most recently successful host
     * comes first; the cast assumes every entry is a String.
     */
    public String[] getHostList() {
        String[] result = new String[hostPopup.getItemCount()];
        for (int i = 0; i < hostPopup.getItemCount(); i++) {
            result[i] = (String) hostPopup.getItemAt(i);
        }
        return result;
    }

    /**
     * A null name clears the field rather than keeping old text.
     */
    public void setUsername(String uname) {
        if (uname != null) {
            tfUserName.setText(uname);
        } else {
            tfUserName.setText("");
        }
    }

    public String getUsername() {
        return tfUserName.getText();
    }

    protected void executeLogin() {
        // Only one attempt at a time; a request during a running attempt is dropped without
        // notice.
        if (loginThread == null) {
            // Runs on the calling thread before the worker starts, so the inputs are disabled
            // before any network work begins.
            loginStart();
            loginThread = new Thread(new Runnable() {

                public void run() {
                    _doLogin();
                }
            }, "VSO Login");
            // A daemon thread, so an unfinished attempt does not keep the JVM alive after the
            // application exits.
            loginThread.setDaemon(true);
            loginThread.start();
        }
    }

    protected void cancelLogin() {
        loginCanceled();
    }

    /**
     * Runs on the login thread. Each catch branch sets an error message, clears factory and
     * increments loginCount, so afterwards either errorMessage is set or factory is non-null.
     */
    private void _doLogin() {

        String errorMessage = null;
        String hostName = null;
        IVSOFactoryClient factory;

        try {
            // If nothing is selected, getSelectedItem returns null and toString throws; the
            // generic Exception branch below then shows the plain ERROR_LOGIN text.
            hostName = hostPopup.getSelectedItem().toString();
            IUserToken userToken = new UserToken(tfUserName.getText(), tfPassword.getPassword());

            // Splits the host text into a two-element array: element 0 is passed as the host and
            // element 1 as the port.
            String[] hostAndPort = IPHelper.parseHostAndPort(hostName);
            VSOClientAuthService authService = new VSOClientAuthService(hostAndPort[0], hostAndPort[1], userToken);
            factory = authService.login();

            // serverDunesObject is set before the frame is built, so a later frame failure still
            // leaves it non-null while success() stays false.
            serverDunesObject = factory.getServerObject();

        } catch (RemoteException e) {
            errorMessage = _localizator.getResourceString("ERROR_CONNECTION");
            factory = null;
            loginCount++;

        } catch (LoginException ex) {
            errorMessage = handleLoginException(ex);
            factory = null;
            loginCount++;

        } catch (DunesServerException ex) {

            // A DunesServerException is classified by its cause; each known cause maps to the same
            // message that it would get if thrown directly.
            if (ex.getCause() instanceof InactiveNodeException) {
                errorMessage = _localizator.getResourceString("ERROR_NOT_ACTIVE_NODE");
            } else if (ex.getCause() instanceof RemoteConnectFailureException) {
                errorMessage = _localizator.getResourceString("ERROR_CONNECTION");
            } else if (ex.getCause() instanceof LoginException) {
                errorMessage = handleLoginException((LoginException) ex.getCause());
            } else {
                // Any other server error shows the exception's own localized message as it is.
                errorMessage = ex.getLocalizedMessage();
            }
            factory = null;
            loginCount++;

        } catch (Exception e) {

            Exception ex = e;

            // Unwraps a checked exception that came through a dynamic proxy so it can be
            // classified by its real type.
            if (ex instanceof UndeclaredThrowableException) {
                ex = (Exception) ((UndeclaredThrowableException) ex).getUndeclaredThrowable();
            }

            // An InvalidClassException from deserialization is shown as a server version mismatch,
            // with the detail printed to standard error.
            if (ex instanceof InvalidClassException) {
                errorMessage = _localizator.getResourceString("INCOMPATIBLE_SERVER_VERSION_ERROR");
                System.err.println(ex.getMessage());
            } else if (ex instanceof NullPointerException) {
                // A null pointer has no useful message, so only the generic text is shown; other
                // exceptions give "generic text:message".
                errorMessage = _localizator.getResourceString("ERROR_LOGIN");
            } else {
                errorMessage = _localizator.getResourceString("ERROR_LOGIN") + ":" + ex.getMessage();
            }
            factory = null;
            loginCount++;
        }

        try {

            // Checked before the message branch, so on the fourth failure the dialog is queued for
            // disposal and the error status is still set on it.
            if (loginCount > maxLoginCount) {
                endLogin();
                adapterLoginError();
            }
            if (errorMessage != null) {
                try {
                    // Runs on the login thread; setErrorStatus blocks until the event thread has
                    // shown the error, then focus moves back to the host field.
                    endLogin();
                    setErrorStatus(errorMessage);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                awtSelectFirstResponder();
            } else if (factory != null) {
                // Moves the host to the top of the list, or adds it there, so it is the default
                // next time.
                appendToHostList(hostName);
                // The whole success path, including application loading and frame creation, runs
                // on this thread while loginThread is still set, so Login presses are ignored
                // until it returns.
                adapterLoginSuccess();
            }
        } finally {
            // Cleared even if the code above throws, so a new attempt can always start afterwards.
            loginThread = null;
        }
    }

    /**
     * A message such as "[CODE] Invalid user" becomes " Invalid user": everything up to and
     * including the first ']' is dropped, and the space is kept. A null message, or one that does
     * not start with '[', or has no ']', gives the generic login error.
     */
    private String handleLoginException(LoginException ex) {
        String errorMessage;
        if (ex.getMessage() != null && ex.getMessage().startsWith("[") && ex.getMessage().indexOf(']') != -1) {
            int i = ex.getMessage().indexOf(']');
            errorMessage = ex.getMessage().substring(i + 1);
        } else {
            errorMessage = _localizator.getResourceString("ERROR_LOGIN");
        }
        return errorMessage;
    }

    /**
     * Uses invokeAndWait, so it must not be called on the event dispatch thread, and it returns
     * only after the label, password field and progress bar have been updated.
     */
    private void setErrorStatus(final String errorMsg) throws InterruptedException, InvocationTargetException {

        SwingUtilities.invokeAndWait(new Runnable() {

            public void run() {
                statusLabel.setForeground(Color.red);
                statusLabel.setText(errorMsg);
                statusLabel.setToolTipText(errorMsg);
                // Blinks the label's foreground between red and white to draw attention to the new
                // error.
                ComponentBlinker blinker = new ComponentBlinker(ComponentBlinker.MODE_FOREGROUND, statusLabel, null, Color.white);
                blinker.blink();

                // Clears the password after every displayed error so a failed password is not
                // submitted again.
                tfPassword.setText("");
                progress.setVisible(false);
            }
        });
    }

    /**
     * Closes the dialog, which ends the modal setVisible call; success() then returns false
     * because no frame was built.
     */
    protected void adapterLoginError() {
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                dispose();
            }
        });
    }

    /**
     * Runs on the login thread. It shows the success text, loads the application with status
     * updates sent to the label through invokeLater, then builds the frame. The dialog is disposed
     * only after createFrame returns.
     */
    protected void adapterLoginSuccess() {
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                statusLabel.setForeground(VCONimbusStyle.LOGIN_PROGRESS_STATUS);
                statusLabel.setText(_localizator.getResourceString("LOGIN_SUCCESS"));
            }
        });

        // Uses the factory from the server object obtained at login, and casts it to the client
        // factory type.
        InitialLoader.initializeApplication((IVSOFactoryClient) serverDunesObject.getFactory(), new ProgressListener() {

            public void updateStatus(final String message) {
                SwingUtilities.invokeLater(new Runnable() {

                    public void run() {
                        statusLabel.setText(message);
                    }
                });
            }
        });

        try {
            applicationFrame = applicationFrameFactory.createFrame(serverDunesObject);

            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    // The dispose must not be called if an error is
                    // raised during the creation
                    //
                    dispose();
                }
            });

        } catch (Throwable e) {
            try {
                // With a blank message the status shows Class.toString, for example "class
                // java.lang.IllegalStateException", instead of an empty line.
                if (StringUtil.isBlank(e.getMessage())) {
                    setErrorStatus(e.getClass().toString());
                } else {
                    setErrorStatus(e.getMessage());
                }
            } catch (InterruptedException e1) {
            } catch (InvocationTargetException e1) {
            }
        }
    }

    /**
     * Disposal is queued on the event thread, so this can be called from any thread.
     */
    protected void adapterLoginCanceled() {
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                dispose();
            }
        });
    }

    // =======================================================
    //
    // STATE MANAGEMENT
    //
    // =======================================================

    protected void loginCanceled() {
        // Does nothing unless setCancelable(true) was called.
        if (cancelEnabled) {
            if (loginThread != null) {
                // Interrupt only sets the thread's flag; the running attempt stops early only
                // where the code it calls reacts to interruption, and the dialog is disposed
                // either way.
                loginThread.interrupt();
            }
            adapterLoginCanceled();
        }
    }

    /**
     * Disables every input and the Login button so the request cannot be changed or sent again
     * during the attempt.
     */
    protected void loginStart() {
        statusLabel.setForeground(VCONimbusStyle.LOGIN_PROGRESS_STATUS);
        statusLabel.setText(_localizator.getResourceString("LOGIN_IN_PROGRESS"));

        hostPopup.setEnabled(false);
        tfUserName.setEnabled(false);
        tfPassword.setEnabled(false);
        loginButton.setEnabled(false);
    }

    /**
     * Re-enables exactly the components that loginStart disabled; _doLogin calls it on the login
     * thread after a failure.
     */
    protected void endLogin() {
        hostPopup.setEnabled(true);
        tfUserName.setEnabled(true);
        tfPassword.setEnabled(true);
        loginButton.setEnabled(true);
    }

    public void setCancelable(boolean b) {
        cancelEnabled = b;
    }

    /**
     * Blank or null input is ignored. Example: items ["one","two"] with "  Two " trims to "Two",
     * removes "two" at index 1 and inserts at the top, giving ["Two","one"] with index 0 selected.
     * Only the first case-insensitive match is removed.
     */
    protected void appendToHostList(String newHost) {
        newHost = StringUtils.trimToNull(newHost);
        if (newHost != null) {
            int itemCount = hostPopup.getItemCount();
            for (int i = 0; i < itemCount; i++) {
                String host = (String) hostPopup.getItemAt(i);
                if (newHost.equalsIgnoreCase(host)) {
                    hostPopup.removeItemAt(i);
                    break;
                }
            }
            hostPopup.insertItemAt(newHost, 0);
            hostPopup.setSelectedIndex(0);
        }
    }

    /**
     * True only when authentication succeeded and the application frame was also created.
     */
    public boolean success() {
        return serverDunesObject != null && applicationFrame != null;
    }

    /**
     * A manual test harness: it shows the dialog over an empty frame and exits once the modal
     * dialog closes.
     */
    public static void main(String[] args) {
        VSOUIUtils.setVSOLookAndFeel();

        JFrame f = new JFrame("TEST");
        f.setVisible(true);
        f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        VSOLoginDialog login = new VSOLoginDialog(f);
        // With no default, the first added host "one" becomes the selection, because the combo box
        // model selects the first item added to an empty list.
        login.setHostList(new String[] { "one", "two" }, null);

        UIUtils.centerWindow(login);

        login.setCancelable(true);
        login.setVisible(true);

        // Reached only after the dialog is disposed, whatever the outcome.
        System.exit(0);
    }

    /**
     * Must be called before the user can log in successfully; adapterLoginSuccess uses it to build
     * the frame.
     */
    public void setApplicationFrameFactory(ApplicationFrameFactory applicationFrameFactory) {
        this.applicationFrameFactory = applicationFrameFactory;

    }

    /**
     * Null until a login has fully succeeded.
     */
    public ApplicationFrame getApplicationFrame() {
        return applicationFrame;
    }
}
