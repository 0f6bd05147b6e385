/*
 * Compact date-and-time field shown as a link button with the formatted date, or a placeholder
 * when unset, plus a small clear button. Clicking the link opens a modal DateTimeChooser prefilled
 * with the current value, and a delegate, if set, can veto the chosen date before it is stored.
 * setupTitle keeps the button text and the clear button's state in step with the date, the enabled
 * flag and the cleaning option.
 */
package ch.dunes.gui.date;

import ch.dunes.gui.UIUtils;
import ch.dunes.util.Localizator;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.border.EmptyBorder;

public class ChoosableDateTimeField extends JPanel implements ActionListener {

	private static final long serialVersionUID = 1L;
	private static Localizator _localizator =
		new Localizator(ChoosableDateTimeField.class.getClassLoader(), "ch/dunes/gui/date/ChoosableDateTimeField");
	/**
	 * Full date-and-time format built once when the class loads, so it uses the default locale in
	 * effect at that moment.
	 */
	private static DateFormat s_dateFormat = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.FULL, SimpleDateFormat.FULL);
	private JButton m_dateButton;
	private JButton m_clearButton;
	private Date m_currentDate;
	private String m_nullTitle;

	private ChoosableDateTimeFieldDelegate m_delegate;
	private boolean m_showCleanButton = true;

	public ChoosableDateTimeField() {
		initialize();
	}
	/**
	 * Returns the key unchanged, so the tooltip and the placeholder show the literal strings
	 * passed in.
	 */
	private String getResourceString(String val) {
		return val;
	}

	private void initialize() {
		m_dateButton = UIUtils.createLinkButton("", "cmd.choose-date", null, this);
		m_dateButton.setBorder(null);
		m_dateButton.setBorder(new EmptyBorder(2, 0, 0, 0));
		m_clearButton = UIUtils.createToolBarButton(UIUtils.getIconImage(getClass(), "/ch/dunes/gui/graphics/buttons/delete.png"));
		m_clearButton.setActionCommand("cmd.clearList");
		m_clearButton.addActionListener(this);
		m_clearButton.setFocusPainted(false);

		m_clearButton.setToolTipText(getResourceString("clear date"));

		FlowLayout layout = new FlowLayout(FlowLayout.LEFT);
		layout.setVgap(0);
		layout.setHgap(0);
		setLayout(layout);

		add(m_dateButton);
		add(Box.createHorizontalStrut(4));
		JToolBar bar = UIUtils.createToolBar();
		bar.add(m_clearButton);
		add(bar);
		m_nullTitle = getResourceString("not set");
		setOpaque(false);
		// Runs last so the placeholder title and the clear-button state are set on buttons that
		// already exist.
		setDate(null);
	}

	/**
	 * Refreshes the title so the clear button follows the new enabled state.
	 */
	public void setEnabled(boolean flag) {
		super.setEnabled(flag);
		m_dateButton.setEnabled(flag);
		setupTitle();
	}

	private String getButtonTitle() {
		String result = "";
		if (m_currentDate == null) {
			result = m_nullTitle;
		} else {
			result = s_dateFormat.format(m_currentDate);

		}
		return result;

	}

	public void setDate(Date d) {
		m_currentDate = d;
		setupTitle();
	}

	/**
	 * With a date, the clear button is enabled only while the field is enabled, and it is shown
	 * only if the field is enabled and cleaning is allowed. Without a date it is disabled but
	 * stays visible whenever cleaning is allowed.
	 */
	private void setupTitle() {
		m_dateButton.setText(getButtonTitle());
		if (m_currentDate != null) {
			m_clearButton.setEnabled(isEnabled());
			m_clearButton.setVisible(isEnabled() & m_showCleanButton);
		} else {
			m_clearButton.setEnabled(false);
			m_clearButton.setVisible(m_showCleanButton);
		}
	}

	public Date getDate() {
		return m_currentDate;
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == m_dateButton) {
			chooseNewDate();
		} else if (e.getSource() == m_clearButton) {
			// Clearing bypasses the delegate, so willSetDate is consulted only for dates picked in
			// the chooser.
			m_currentDate = null;
			setupTitle();
		}
	}

	/**
	 * Uses the enclosing dialog as owner when there is one, otherwise the enclosing frame. show
	 * blocks until the modal chooser closes and returns null on cancel, which leaves the date
	 * untouched.
	 */
	private void chooseNewDate() {

		Dialog d = UIUtils.getParentDialog(this);
		DateTimeChooser chooser;
		if (d != null) {
			chooser = new DateTimeChooser(d);
		} else {
			Frame f = UIUtils.getParentFrame(this);
			chooser = new DateTimeChooser(f);
		}

		Calendar cal = Calendar.getInstance();
		if (m_currentDate != null) {
			cal.setTime(m_currentDate);
		}
		Calendar newCal = chooser.show(_localizator.getResourceString("DATE_CHOOSER_TITLE"), "", cal);
		if (newCal != null) {
			boolean ok = true;
			if (m_delegate != null) {
				ok = m_delegate.willSetDate(newCal.getTime());
			}
			if (ok) {
				setDate(newCal.getTime());
			}
		}
	}

	/**
	 * Sets visibility directly; the enabled and date rules in setupTitle apply again at its next
	 * call.
	 */
	public void setAllowCleaning(boolean flag) {
		m_showCleanButton = flag;
		m_clearButton.setVisible(flag);
	}

	/**
	 * Only stored here; the button text changes at the next setDate, setEnabled or clear.
	 */
	public void setNullTitle(String resourceString) {
		m_nullTitle = resourceString;
	}

	public static void main(String[] args) {
		UIUtils.setDunesLookAndFeel();
		final ChoosableDateTimeField field = new ChoosableDateTimeField();
		Locale.setDefault(Locale.US);
		JFrame mainF = new JFrame();
		mainF.setBounds(100, 100, 300, 300);
		mainF.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		mainF.getContentPane().setLayout(new BorderLayout());
		mainF.getContentPane().add(field);
		mainF.show();
	}

	public ChoosableDateTimeFieldDelegate getDelegate() {
		return m_delegate;
	}

	public void setDelegate(ChoosableDateTimeFieldDelegate delegate) {
		this.m_delegate = delegate;
	}
}
