/*
 * Shows a dialog with a caller-supplied component in the centre, an optional header label above
 * and a right-aligned row of buttons below, one per name, and records which button closed it. The
 * public constructors call initialize, which checks the names and values arrays, builds the
 * buttons, lays out the content pane and packs. Each button click, and a permitted window close,
 * goes through windowAction, which stores the value at the clicked button's index in resultValue
 * and then hides and disposes the dialog. A caller reads getResultCode after a modal setVisible
 * returns.
 */
package ch.dunes.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

public class DunesGenericDialog extends JDialog {

    /**
     * Stays -1 until windowAction sets it; it is public and is also returned by getResultCode.
     */
    public int resultValue = DEFAULT_RESULT_VALUE;

    /**
     * Set to the first button and focused once by windowOpened, then cleared so later openings do
     * not refocus it.
     */
    private Component initialFocusOwner = null;

    /**
     * Parallel arrays indexed alike: buttons[i] shows names[i] and yields returnValues[i] when
     * clicked.
     */
    private JButton buttons[] = null;
    private String names[] = null;
    private int returnValues[] = null;

    /**
     * Placed alone in a one-cell GridLayout so it fills the whole centre area.
     */
    private Component mainComponent;
    /**
     * Created in initComponents, so setHeaderText throws NullPointerException if called before
     * initialize.
     */
    private JLabel headerLabel;

    // This is the common action to perform if the user
    // uses the close button. The value for returning will
    // be : DEFAULT_RESULT_VALUE (-1)
    private static String DEFAULT_ACTION = "cmd.action.cancel";
    private static int DEFAULT_RESULT_VALUE = -1;


    /**
     * Instantiates a new dunes generic dialog.
     *
     * @param parent the parent
     * @param modal the modal
     * @param component the component
     * @param names the names
     * @param values the values
     */
    public DunesGenericDialog(Frame parent, boolean modal, Component component, String[] names, int[] values) {
        this(parent, modal);

        initialize(component, names, values);
    }

    /**
     * Instantiates a new dunes generic dialog.
     *
     * @param dialog the dialog
     * @param modal the modal
     * @param component the component
     * @param names the names
     * @param values the values
     */
    public DunesGenericDialog(Dialog dialog, boolean modal, Component component, String[] names, int[] values) {
        this(dialog, modal);

        initialize(component, names, values);
    }

    /**
     * Protected construct (avoid use of default constructor)
     *
     * @param dialog the dialog
     * @param modal the modal
     */
    protected DunesGenericDialog(Dialog dialog, boolean modal) {
        // Builds no content; a subclass using this constructor must call initialize before
        // setHeaderText or showing the dialog.
        super(dialog, modal);
    }

    /**
     * Protected construct (avoid use of default constructor)
     *
     * @param frame the frame
     * @param modal the modal
     */
    protected DunesGenericDialog(Frame frame, boolean modal) {
        super(frame, modal);
    }

    /**
     * Initializes the dialog.
     *
     * @param component the component
     * @param names the names
     * @param values the values
     */
    protected void initialize(Component component,  String[] names, int[] values) {
        // All three checks run before any field is set, so a rejected call leaves the dialog
        // without buttons or content.
        if(names == null || values == null)
            throw new IllegalArgumentException("Names or values cannot be null !!!");
        if(names.length != values.length)
            throw new IllegalArgumentException("Names and values array must have the same length !!!");
        if(names.length == 0)
           throw new IllegalArgumentException("Names or values length == 0");
        mainComponent = component;

        // Buttons must exist before initComponents, which adds them to the button row and picks
        // the first one for focus.
        setButtonNames(names);
        setButtonValues(values);
        initComponents();

        pack();

    }

    /* (non-Javadoc)
     * @see java.awt.Window#pack()
     */
    public void pack() {
        super.pack();

        // Widens the packed size by 20 pixels and keeps the height, e.g. 300 by 200 becomes 320 by
        // 200.
        int w = getWidth();
        int h = getHeight();
        setSize(w + 20, h);
    }


    private void setButtonNames(String[] names) {
        this.names = names;
        buttons = new JButton[names.length];
        for(int t = 0; t < names.length; t++) {
            // The index t is both the suffix of the button's command and its position for the
            // value lookup in windowAction.
            buttons[t] = getCommonButton(names[t], t);
        }
    }
    private void setButtonValues(int[] values) {
        returnValues = values;
    }

    /**
     * Sets the header text.
     *
     * @param value the new header text
     */
    public void setHeaderText(String value) {
        // Null hides the label so the north area collapses; initComponents ends with a null call,
        // so a header shows only after a non-null value is set.
        if(value != null) {
            headerLabel.setVisible(true);
            headerLabel.setText(value);
        } else {
            headerLabel.setVisible(false);
        }
    }

    private JButton getCommonButton(String name, int pos) {
        String cmd = "cmd.pos." + pos;
        JButton result = UIUtils.createLinkButton(name, cmd, null, this);
        // The mnemonic is the name's first character, so an empty name throws
        // StringIndexOutOfBoundsException.
        result.setMnemonic(name.charAt(0));
        result.setToolTipText("");
        result.setHorizontalAlignment(SwingConstants.LEFT);
        result.setBorderPainted(true);

        Border outB = null;
        if(pos != -1) {
            outB   = new SoloLineBorder(SwingConstants.WEST, UIUtils.dunesGrayBorder, 1);
        } else {
            outB = new EmptyBorder(0, 1, 0, 0);
        }
        // The outer SoloLineBorder is built with WEST; the inner empty border pads 8 on top, 4 on
        // the left and 12 on the right.
        Border intB = BorderFactory.createEmptyBorder(8, 4, 0, 12);
        Border fullBorder = BorderFactory.createCompoundBorder(outB, intB);
        result.setBorder(fullBorder);

        result.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Every button goes through windowAction, which both records the result and
                    // closes the dialog.
                    windowAction(e);
                }
            });
        return result;
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        Container mainC = getContentPane();
        mainC.setLayout(new BorderLayout());

        setTitle("Dunes");
        getAccessibleContext().setAccessibleDescription("Dunes dialog frame");
        addWindowListener(new WindowAdapter() {
                public void windowOpened(WindowEvent e) {
                    if (initialFocusOwner != null) {
                        initialFocusOwner.requestFocus();
                        initialFocusOwner = null;
                    }
                }
                public void windowClosing(WindowEvent e) {
                    Window w = e.getWindow();
                    // With DO_NOTHING_ON_CLOSE the close is ignored; otherwise a synthetic event
                    // carrying DEFAULT_ACTION sets the result to -1 and disposes the window.
                    if (getDefaultCloseOperation() != WindowConstants.DO_NOTHING_ON_CLOSE) {
                        ActionEvent ae = new ActionEvent(w, 10, DEFAULT_ACTION);
                        windowAction(ae);
                    }
                }
            });

        JPanel centerPanel = new JPanel(new GridLayout(1, 1));
        centerPanel.add(mainComponent);
        mainC.add(centerPanel, BorderLayout.CENTER);



        headerLabel = new JLabel();
        headerLabel.setText("header");
        headerLabel.setBackground(UIUtils.dunesGrayBorder);
        headerLabel.setFont(UIUtils.getTitleTextFont());
        headerLabel.setForeground(UIUtils.dunesControlBorder);
        headerLabel.setOpaque(false);

        Border outB  = new SoloLineBorder(SwingConstants.SOUTH, UIUtils.dunesGrayBorder);
        Border intB = new EmptyBorder(4, 4, 4, 4);
        Border headerB = new CompoundBorder(outB, intB);
        headerLabel.setBorder(headerB);

        mainC.add(headerLabel, BorderLayout.NORTH);

        JPanel buttonPanel = new JPanel(new BorderLayout());
        outB   = new SoloLineBorder(SwingConstants.NORTH, UIUtils.dunesGrayBorder);
        intB = new EmptyBorder(0, 0, 8, 0);
        Border buttonBorder = new CompoundBorder(outB, intB);

        buttonPanel.setOpaque(false);
        buttonPanel.setBackground(Color.red);
        buttonPanel.setBorder(buttonBorder);

        FlowLayout flow = new FlowLayout(FlowLayout.RIGHT);
        // No vertical gap is added above or below the buttons.
        flow.setVgap(0);
        JPanel layoutPanel = new JPanel(flow);
        layoutPanel.setOpaque(false);
        layoutPanel.setBorder(null);

        for(int t = 0; t < buttons.length; t++) {
            layoutPanel.add(buttons[t]);
            if(t < buttons.length-1) {
            }
        }
        buttonPanel.add(layoutPanel, BorderLayout.EAST);

        mainC.add(buttonPanel, BorderLayout.SOUTH);

        if(buttons.length > 0)
            initialFocusOwner = (Component)buttons[0];

        // CANCEL KEY
        buttonPanel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
        // Escape anywhere in the window disposes the dialog directly, bypassing windowAction, so
        // resultValue keeps its previous value.
        buttonPanel.getActionMap().put("cancel", new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    dispose();
                }
            });

        setHeaderText(null);
    }

    /**
     * Matches by identity and returns -1 for a button that is not in this dialog's array.
     */
    private int getIndexOfButton(JButton button) {
        for(int t = 0; t < buttons.length; t++) {
            if(buttons[t] == button)
                return t;
        }
        return -1;
    }

    private void windowAction(ActionEvent event) {
        String cmd = event.getActionCommand();
        Object src = event.getSource();

        // The command is checked first; a JButton source then maps by index, e.g. names
        // {"OK","Cancel"} with values {0, 1} give 1 for Cancel. Any other source leaves
        // resultValue unchanged.
        if(cmd.equals(DEFAULT_ACTION)) {
            resultValue = DEFAULT_RESULT_VALUE;
        } else if(src instanceof JButton) {
            int index = getIndexOfButton((JButton)src);
            if(index != -1) {
                resultValue = returnValues[index];
            } else {
                resultValue = DEFAULT_RESULT_VALUE;
            }
        }

        setVisible(false);
        dispose();
    }


    /**
     * Gets the result value
     *
     * @return the result value
     */
    public int getResultCode() {
        // Same value as the public resultValue field.
        return resultValue;
    }


}
