/*
 * Modal date picker. The constructor builds a calendar view with a date label above it and a
 * button row below it, then loads the start date into both. The label follows the view through its
 * "calendar" property events. Either the view's selection-done callback or the OK command copies
 * the view's date into currentDate and disposes the dialog, while cancel clears currentDate.
 * showDateChooser blocks on the modal show and then reads currentDate, so it returns null unless a
 * date was accepted.
 */
package ch.dunes.gui.date;

import ch.dunes.gui.SoloLineBorder;
import ch.dunes.gui.UIUtils;
import ch.dunes.util.Localizator;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * Modal dialog letting the user pick a date from a calendar view.
 */
public class JDateChooser extends JDialog implements ActionListener, PropertyChangeListener, ICalendarChooser {

    /**
     * Created in createUI; propertyChange checks it for null before touching the label.
     */
    private JCalendarView calendarView = null;
    /**
     * Read by showDateChooser after the modal dialog closes; only doSelect sets it non-null, so
     * closing the window without accepting leaves it null.
     */
    private Date currentDate = null;
    private static Localizator _localizator = new Localizator(JDateChooser.class
            .getClassLoader(), "ch/dunes/gui/resources/DialogPanel");
    private JLabel dateLabel = null;

    /**
     * JDateChooser constructor.
     */
    public JDateChooser(Frame owner, Date start) {
        // Passing true makes the dialog modal, which lets showDateChooser read the result right
        // after show returns.
        super(owner, true);
        currentDate = null;
        createUI();
        // The start date goes into a fresh Calendar for the view, so start must not be null or
        // setTime fails.
        Calendar c = Calendar.getInstance();
        c.setTime(start);
        this.calendarView.setCalendar(c);
        // Uses the same long, default-locale format as propertyChange, so the label looks the same
        // before and after the user picks a date.
        DateFormat df = DateFormat.getDateInstance(DateFormat.LONG, Locale
                .getDefault());
        this.dateLabel.setText(df.format(start));
    }

    /**
     * This method creates the UI.
     */
    private void createUI() {
        this.dateLabel = new JLabel("");
        this.dateLabel.setFont(UIUtils.getNormalTextFont());
        this.dateLabel.setForeground(UIUtils.dunesControlBorder);
        this.dateLabel.setHorizontalAlignment(SwingConstants.CENTER);
        this.dateLabel.setBorder(new EmptyBorder(4, 0, 4, 0));
        this.getContentPane().setBackground(UIUtils.dunesControlBackground);
        this.getContentPane().setLayout(new BorderLayout());
        this.calendarView = new JCalendarView(1);
        this.calendarView.setBackground(UIUtils.dunesControlBackground);
        // Registered so the label follows every change of the view's calendar.
        this.calendarView.addPropertyChangeListener(JDateChooser.this);
        // Finishing a selection in the view accepts the date at once, the same as pressing OK.
        this.calendarView.addSelectionDoneListener(new SelectionDoneListener() {

            public void selectionDone(ICalendarChooser chooser) {
                doSelect();

            }
        });
        this.getContentPane().add(this.calendarView, BorderLayout.CENTER);
        this.getContentPane().add(createActionPanel(), BorderLayout.SOUTH);
        this.getContentPane().add(this.dateLabel, BorderLayout.NORTH);

    }

    public void show() {
        super.show();
    }

    /**
     * Dispatches on the command strings given to the buttons in createActionPanel; any other
     * command is ignored.
     */
    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        if (command.equals("cmd.cancel")) {
            doCancel();
        } else if (command.equals("cmd.ok")) {
            doSelect();
        }
    }

    /**
     * Reads the view's calendar at the moment of acceptance, then disposes the dialog, which ends
     * the blocking modal show.
     */
    private void doSelect() {
        this.currentDate = this.calendarView.getCalendar().getTime();
        this.dispose();
    }

    private void doCancel() {
        this.currentDate = null;
        this.dispose();
    }

    /**
     * This method creates the panel containing the action buttons.
     * 
     * @return a JPanel containing the action buttons
     */
    private JPanel createActionPanel() {
        JPanel fullPanel = new JPanel(new BorderLayout());
        fullPanel.setOpaque(false);
        JPanel buttonPanel = new JPanel();
        buttonPanel.setOpaque(false);
        GridLayout layout = new GridLayout(1, 1);
        buttonPanel.setLayout(layout);
        buttonPanel.setOpaque(false);
        // getCommonButton gives each button its command string and registers this dialog as its
        // listener.
        JButton cancelButton = getCommonButton(_localizator
                .getResourceString("CANCEL_BUTTON"), "cmd.cancel", 0);
        cancelButton.setPreferredSize(new Dimension(80, 24));

        // Neither button is default-capable, so neither becomes the root pane's default button.
        cancelButton.setDefaultCapable(false);
        JButton okButton = getCommonButton(_localizator
                .getResourceString("OK_BUTTON"), "cmd.ok", 0);
        okButton.setDefaultCapable(false);
        buttonPanel.add(okButton);

        fullPanel.setBackground(UIUtils.dunesGray50);
        fullPanel.setBorder(new EmptyBorder(8, 0, 0, 0));
        fullPanel.add(buttonPanel, BorderLayout.EAST);
        fullPanel.doLayout();
        return fullPanel;
    }

    private JButton getCommonButton(String name, String cmd, int pos) {
        JButton result = UIUtils.createLinkButton(name, cmd, null, this);

        // The mnemonic is the first character of the localized label, so the label must not be
        // empty.
        result.setMnemonic(name.charAt(0));
        result.setToolTipText("");
        result.setHorizontalAlignment(SwingConstants.LEFT);
        result.setBorderPainted(true);

        Border outerBorder = null;

        outerBorder = new SoloLineBorder(SwingConstants.WEST, UIUtils.dunesGrayText, 1);
        Border innerBorder = BorderFactory.createEmptyBorder(0, 4, 4, 4);
        Border fullBorder = BorderFactory.createCompoundBorder(outerBorder,
                innerBorder);
        result.setBorder(fullBorder);
        result.addActionListener(this);

        return result;
    }

    /**
     * Shows the modal date chooser and waits for the user's choice.
     * 
     * @return the selected date, or null if the dialog was cancelled
     */
    public static Date showDateChooser(Frame owner, Date initial) {
        final JDateChooser chooser = new JDateChooser(owner, initial);
        // Sets a fixed size in pixels before the window is centered and shown.
        chooser.setSize(new Dimension(183, 220));
        UIUtils.centerWindow(chooser);
        // Blocks here until doSelect or doCancel disposes the dialog or the user closes the
        // window.
        chooser.show();
        return chooser.currentDate;
    }

    public void propertyChange(PropertyChangeEvent evt) {
        if (this.calendarView != null) {
            // Only the "calendar" property is handled, and its new value is cast to Calendar.
            if (evt.getPropertyName().equals("calendar")) {
                Calendar calendar = (Calendar) evt.getNewValue();
                DateFormat df = DateFormat.getDateInstance(DateFormat.LONG,
                        Locale.getDefault());
                this.dateLabel.setText(df.format(calendar.getTime()));
            }
        }
    }

    /**
     * Starts the application.
     * 
     * @param args
     *            an array of command-line arguments
     */
    public static void main(java.lang.String[] args) {

        // Manual test entry point: opens a frame, shows the chooser, and prints either the date or
        // "Closed". It then exits the VM because the frame is still open.
        UIUtils.setDunesLookAndFeel();
        JFrame f = new JFrame("TEST");
        f.show();
        Date d = showDateChooser(f, new Date());
        if (d != null) {
            System.out.println("Date :" + d);
        } else {
            System.out.println("Closed");
        }

        System.exit(0);

    }

}
