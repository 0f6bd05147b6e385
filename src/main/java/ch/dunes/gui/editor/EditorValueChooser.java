/*
 * Shows a modal dialog in which one value of a named type is entered through an editor from the
 * shared EditorFactory, and reports whether the user accepted it. The constructors store the type
 * and optional factory, then createUI builds the editor, the label and the OK/Cancel buttons. show
 * fills in the initial value and label, sizes and centres the dialog, and blocks until it is
 * disposed. The OK and Cancel actions, the Escape key and the button listener each set resultCode
 * and dispose, so show returns that code and getEditorValue can then be read. Button texts come
 * from a lazily loaded bundle cached in a static field shared by all instances.
 */
package ch.dunes.gui.editor;

import ch.dunes.gui.ControllerHelper;
import ch.dunes.gui.StringChooser;
import ch.dunes.gui.UIUtils;
import ch.dunes.model.client.IVSOFactoryClient;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;

public class EditorValueChooser extends JDialog implements ActionListener {

    public static final int RESULT_OK = 1;
    public static final int RESULT_CANCEL = -1;
    private Editor editor;
    private JLabel titleLabel;
    private JButton okButton, cancelButton;
    /** Result code RESULT_OK=ok, RESULT_CANCEL=cancel */
    private int resultCode = RESULT_CANCEL;
    /**
     * Optional; it is only handed to the editor when that editor is an SDKEditor.
     */
    private IVSOFactoryClient factory;
    private String type;
    /** Cache of ResourceBundle */
    private static ResourceBundle _resourceBundle = null;
    private Action actionCancel = new AbstractAction(getResourceBundle().getString("CANCEL_BUTTON"), null) {

        public void actionPerformed(ActionEvent e) {
            resultCode = RESULT_CANCEL;
            dispose();
        }
    };
    private Action actionAccept = new AbstractAction(getResourceBundle().getString("OK_BUTTON"), null) {

        public void actionPerformed(ActionEvent e) {
            resultCode = RESULT_OK;
            dispose();
        }
    };

    /**
     * Loads the bundle once through StringChooser's class loader; if loading fails, the cache
     * stays null and the next call tries again.
     */
    public static ResourceBundle getResourceBundle() {
        if (_resourceBundle == null) {
            try {
                _resourceBundle = PropertyResourceBundle.getBundle(
                        "ch/dunes/gui/resources/DialogPanel",
                        Locale.getDefault(),
                        StringChooser.class.getClassLoader());
            } catch (MissingResourceException e) {
                e.printStackTrace();
            }
        }
        return _resourceBundle;
    }

    /** Creates a new instance of EditorValueChooser */
    public EditorValueChooser(Frame owner, String type, IVSOFactoryClient factory) {
        // Modal, so setVisible in show blocks the caller until the dialog is disposed.
        super(owner, true);
        this.type = type;
        this.factory = factory;
        // type and factory must be assigned before createUI, which reads both to build the editor.
        createUI();
        addWindowListener(new WindowAdapter() {

            public void windowOpened(WindowEvent e) {
                // Gives the editor focus and selects its content once the window opens, so typing
                // replaces the initial value.
                editor.getComponent(true, false, false).requestFocus();
                editor.selectAll();
            }
        });
    }

    public EditorValueChooser(Dialog owner, String type, IVSOFactoryClient factory) {
        super(owner, true);
        this.type = type;
        this.factory = factory;
        createUI();
        addWindowListener(new WindowAdapter() {

            public void windowOpened(WindowEvent e) {
                editor.getComponent(true, false, false).requestFocus();
                editor.selectAll();
            }
        });
    }

    public int show(String title, String label, Object initialValue) {
        setTitle(title);
        if (initialValue != null) {
            editor.setEditorValue(initialValue);
        } else {
            editor.setEditorValue(null);
        }

        titleLabel.setText(label + " : ");
        // Height is fixed; width is the packed width plus 150, e.g. a packed width of 210 gives
        // 360.
        int height = 85;
        pack();
        int width = this.getWidth() + 150;
        setSize(width, height);
        setResizable(false);
        UIUtils.centerWindow(this);
        setVisible(true);
        // If the dialog was closed without either action, resultCode keeps its initial
        // RESULT_CANCEL.
        return resultCode;
    }

    private void createUI() {
        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.setOpaque(false);
        mainPanel.setBorder(new EmptyBorder(8, 8, 8, 8));

        getContentPane().setLayout(new BorderLayout());
        getContentPane().setBackground(UIUtils.dunesGray50);

        // The editor component is later fetched with editable mode on, both for layout and for the
        // key bindings.
        editor = EditorFactory.getSharedFactory().createEditorForType(type, null);
        if (factory != null && editor instanceof SDKEditor) {
            ((SDKEditor) editor).setFactory(factory);
        }
        titleLabel = ControllerHelper.getCommonLabel("");
        mainPanel.add(titleLabel, BorderLayout.WEST);
        mainPanel.add(editor.getComponent(true, false, false), BorderLayout.CENTER);

        getContentPane().add(createActionPanel(), BorderLayout.SOUTH);
        getContentPane().add(mainPanel, BorderLayout.CENTER);

        /* Add escape listener */
        editor.getComponent(false, false, false).getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
        // The Escape binding on the line above uses the focused-window input map, so Escape
        // cancels wherever focus is in the dialog; its action key must match this name.
        editor.getComponent(false, false, false).getActionMap().put("cancel", actionCancel);
    }

    private JPanel createActionPanel() {
        /* build right panel */
        JPanel fullPanel = new JPanel(new BorderLayout());
        JPanel buttonPanel = new JPanel();
        GridLayout layout = new GridLayout(1, 2);
        buttonPanel.setLayout(layout);
        buttonPanel.setOpaque(false);

        cancelButton = getCommonButton(actionCancel);
        cancelButton.setPreferredSize(new Dimension(80, 24));
        // Neither button is default-capable, so neither can become the root pane's default button
        // for Enter.
        cancelButton.setDefaultCapable(false);
        buttonPanel.add(cancelButton);

        okButton = getCommonButton(actionAccept);
        okButton.setDefaultCapable(false);
        buttonPanel.add(okButton);

        fullPanel.setOpaque(true);
        fullPanel.setBackground(UIUtils.dunesGray50);
        fullPanel.add(buttonPanel, BorderLayout.EAST);
        fullPanel.doLayout();
        /* end build right panel */
        return fullPanel;
    }

    private JButton getCommonButton(Action action) {
        JButton result = UIUtils.createButton(action);
        // Each button also notifies this dialog; actionPerformed below only acts on the commands
        // cmd.ok and cmd.cancel and ignores any other.
        result.addActionListener(this);

        return result;
    }

    public void actionPerformed(ActionEvent event) {
        String action = event.getActionCommand();

        if (action.equals("cmd.ok")) {
            resultCode = RESULT_OK;
            dispose();
        } else if (action.equals("cmd.cancel")) {
            resultCode = RESULT_CANCEL;
            dispose();
        }
    }

    public Object getEditorValue() {
        return editor.getEditorValue();
    }

    /**
     * Uses no factory and the fixed label "value"; only the result code is returned.
     */
    public static int chooseObject(Frame owner, String type, String title, Object initialValue) {
        EditorValueChooser chooser = new EditorValueChooser(owner, type, null);
        return chooser.show(title, "value", initialValue);
    }

    /**
     * Manual demo: opens a frame and a SecureString chooser, then prints the value or CANCEL.
     */
    public static void main(String[] args) {
        JFrame mainFrame = new JFrame();
        mainFrame.setBounds(100, 100, 300, 300);
        mainFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        mainFrame.setVisible(true);

        EditorValueChooser chooser = new EditorValueChooser(mainFrame, "SecureString", null);
        int ret = chooser.show("Choose secure string", "value", null);
        if (ret == EditorValueChooser.RESULT_OK) {
            System.out.println("Result : " + chooser.getEditorValue());
        } else {
            System.out.println("CANCEL");
        }

    }
}
