/*
 * Modal dialog for choosing a date and time, made of a calendar view, a time field, and Cancel and
 * OK buttons. show loads a starting value into both widgets, resets the result and blocks in
 * setVisible until the dialog goes away. OK, or finishing a selection in the calendar view, merges
 * the day and time into result. Cancel or closing the window leaves result null, and show returns
 * that field.
 */
package ch.dunes.gui.date;

import ch.dunes.gui.ControllerHelper;
import ch.dunes.gui.StringChooser;
import ch.dunes.gui.UIUtils;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Calendar;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class DateTimeChooser extends JDialog implements ActionListener {
	private static final long serialVersionUID = 1L;
	private DateTimeField dateField = null;
	private JLabel titleLabel = null;
	private JButton okButton = null;
	private JButton cancelButton = null;
	private String patternMatching = null;
	private Calendar result = null;
	private JCalendarView dateView = null;
	private static ResourceBundle _resourceBundle = null;

	/**
	 * Loaded lazily and shared by all instances. On a missing bundle the trace is printed and null
	 * is returned, so the next call retries.
	 */
	public static ResourceBundle getResourceBundle() {
		if (_resourceBundle == null) {
			try {
				_resourceBundle =
					PropertyResourceBundle.getBundle(
						"ch/dunes/gui/resources/DialogPanel",
						Locale.getDefault(),
						StringChooser.class.getClassLoader());
			} catch (MissingResourceException e) {
				e.printStackTrace();
			}
		}
		return _resourceBundle;
	}

	/**
	 * super(owner) alone gives a modeless dialog, hence the explicit setModal(true). Once the
	 * window opens, selection goes to the time field. A Frame owner also takes this constructor.
	 */
	public DateTimeChooser(Window owner) {
		super(owner);
		setModal(true);
		createUI();
		addWindowListener(new WindowAdapter() {
			/**
			 * @see java.awt.event.WindowAdapter#windowOpened(WindowEvent)
			 */
			public void windowOpened(WindowEvent e) {
				dateField.select();
			}
		});
	}
	public DateTimeChooser(Dialog owner) {
		super(owner, true);

		createUI();
		addWindowListener(new WindowAdapter() {
			/**
			 * @see java.awt.event.WindowAdapter#windowOpened(WindowEvent)
			 */
			public void windowOpened(WindowEvent e) {
				dateField.select();
			}
		});
	}

	/**
	 * result is cleared first so a value from an earlier use of the same dialog is not returned.
	 * Because the dialog is modal, setVisible(true) returns only after dispose or a window close,
	 * and result is then null unless OK or a calendar selection computed it.
	 */
	public Calendar show(String title, String label, Calendar initialCalendar) {
		result = null;
		setTitle(title);
		if (initialCalendar != null) {
			dateField.setCalendar(initialCalendar);
			dateView.setCalendar(initialCalendar);
		} else {
			// Without a starting value the time field shows now, while the view receives the null
			// as given.
			dateField.setCalendar(Calendar.getInstance());
			dateView.setCalendar(initialCalendar);
		}

		titleLabel.setText(label + " : ");
		pack();
		setResizable(false);
		UIUtils.centerWindow(this);
		setVisible(true);

		return result;
	}

	private void createUI() {
		JPanel datePanel = new JPanel(new BorderLayout());
		datePanel.setOpaque(false);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().setBackground(UIUtils.dunesControlBackground);

		// Fields
		dateField = new DateTimeField();
		dateView = new JCalendarView();
		dateView.setOpaque(true);

		dateField.setMode(DateTimeField.MODE_TIME);
		dateField.setHorizontalAlignement(JTextField.CENTER);
		titleLabel = ControllerHelper.getCommonLabel("");
		JLabel timeLabel =
			ControllerHelper.getCommonLabel(getResourceBundle().getString("TIME") + " - ");
		timeLabel.setBorder(BorderFactory.createEmptyBorder(3, 6, 0, 0));
		timeLabel.setHorizontalAlignment(SwingConstants.RIGHT);

		// Calendar
		datePanel.add(dateView, BorderLayout.CENTER);
		JPanel southPanel = new JPanel(new BorderLayout());
		southPanel.setOpaque(false);
		southPanel.add(timeLabel, BorderLayout.WEST);
		southPanel.add(dateField, BorderLayout.CENTER);

		// Panneau principal
		datePanel.add(southPanel, BorderLayout.SOUTH);
		getContentPane().add(datePanel, BorderLayout.CENTER);
		getContentPane().add(createActionPanel(), BorderLayout.SOUTH);

		// Completing a selection in the calendar acts like OK: the result is computed and the
		// dialog closes.
		dateView.addSelectionDoneListener(new SelectionDoneListener() {
			public void selectionDone(ICalendarChooser chooser) {
				computeResult();
				dispose();
			}
		});
	}

	private JPanel createActionPanel() {
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));
		buttonPanel.setOpaque(false);
		buttonPanel.setBackground(UIUtils.dunesControlBackground);

		cancelButton =
			getCommonButton(
				getResourceBundle().getString("CANCEL_BUTTON"),
				"cmd.cancel",
				BoxLayout.X_AXIS);
		cancelButton.setDefaultCapable(false);
		buttonPanel.add(cancelButton);

		okButton =
			getCommonButton(
				getResourceBundle().getString("OK_BUTTON"),
				"cmd.ok",
				BoxLayout.X_AXIS);
		okButton.setDefaultCapable(false);
		
		buttonPanel.add(okButton);
		
		return buttonPanel;
	}

	/**
	 * The mnemonic is the name's first character, so name must not be empty.
	 */
	private JButton getCommonButton(String name, String cmd, int pos) {
		JButton result = UIUtils.createButton(name, cmd, null, this);
		result.setMnemonic(name.charAt(0));
		result.setHorizontalAlignment(SwingConstants.LEFT);
		result.setBorderPainted(true);
		result.addActionListener(this);

		return result;
	}

	public void actionPerformed(ActionEvent event) {
		String action = event.getActionCommand();

		if (action.equals("cmd.ok")) {
			computeResult();
			dispose();
		} else if (action.equals("cmd.cancel")) {
			result = null;
			dispose();
		}
	}

	/**
	 * The day comes from the calendar view and the time of day from the time field, with
	 * milliseconds zeroed. A view set to 3 March and a field at 09:30:15 give 3 March
	 * 09:30:15.000.
	 */
	private void computeResult() {
		result = dateView.getCalendar();
		Calendar timeResult = dateField.getCalendar();

		result.set(Calendar.MILLISECOND, 0);
		result.set(Calendar.HOUR_OF_DAY, timeResult.get(Calendar.HOUR_OF_DAY));
		result.set(Calendar.MINUTE, timeResult.get(Calendar.MINUTE));
		result.set(Calendar.SECOND, timeResult.get(Calendar.SECOND));
	}

	public String getPatternMatching() {
		return patternMatching;
	}

	/**
	 * Wraps the argument in a negated character class repeated one or more times, so "abc" is
	 * stored as "[^abc]+", which matches runs of characters other than a, b and c.
	 */
	public void setPatternMatching(String string) {
		patternMatching = "[^" + string + "]+";
	}
	public static Calendar chooseDateTime(Window owner, String title, String label, Calendar start) {
		DateTimeChooser ch = new DateTimeChooser(owner);
		Calendar result = ch.show(title, label, start);
		return result;
	}

	/**
	 * Starts from now with seconds and milliseconds cleared, plus five minutes, so 10:42:37.512
	 * becomes 10:47:00.000. The Frame goes to the Window constructor.
	 */
	public static Calendar chooseDateTime(Frame owner, String title, String label) {
		DateTimeChooser ch = new DateTimeChooser(owner);
		Calendar start = Calendar.getInstance();
		start.set(Calendar.MILLISECOND, 0);
		start.set(Calendar.SECOND, 0);
		start.add(Calendar.MINUTE, 5);
		Calendar result = ch.show(title, label, start);
		return result;
	}
}
