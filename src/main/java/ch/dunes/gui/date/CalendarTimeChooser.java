/*
 * Embeddable panel for picking a date and a time of day. A JCalendarView supplies the day, and a
 * DateTimeField in time mode supplies hours, minutes and seconds. setCalendar pushes one starting
 * value into both widgets, and getCalendar merges them back into one Calendar on each call.
 */
package ch.dunes.gui.date;

import ch.dunes.gui.ControllerHelper;
import ch.dunes.gui.SoloLineBorder;
import ch.dunes.gui.StringChooser;
import ch.dunes.gui.UIUtils;

import java.awt.BorderLayout;
import java.util.Calendar;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

public class CalendarTimeChooser extends JPanel  {
	private DateTimeField dateField = null;
	private String patternMatching = null;
	private Calendar result = null;
	private JCalendarView dateView = null;
	private static ResourceBundle _resourceBundle = null;

	/**
	 * Lazily loads the dialog strings shared by the class. If the bundle is missing, the stack
	 * trace is printed and null is returned, so a later call tries the load again.
	 */
	public static ResourceBundle getResourceBundle() {
		if (_resourceBundle == null) {
			try {
				_resourceBundle = PropertyResourceBundle.getBundle("ch/dunes/gui/resources/DialogPanel", Locale.getDefault(), StringChooser.class.getClassLoader());
			} catch (MissingResourceException e) {
				e.printStackTrace();
			}
		}
		return _resourceBundle;
	}

	public CalendarTimeChooser() {
		initialize();
	}


	/**
	 * The calendar fills the center, and a row holding the localized time label and the time field
	 * sits below it.
	 */
	private void initialize() {
		JPanel datePanel = new JPanel(new BorderLayout());
		setLayout(new BorderLayout());
		setBackground(UIUtils.dunesGray50);
		

		// Fields
		dateField = new DateTimeField();
		dateView = new JCalendarView();
		Border in = new EmptyBorder(8, 8, 8, 8);
		Border out = new SoloLineBorder(SwingConstants.SOUTH, UIUtils.dunesGrayBorder);
		Border full = new CompoundBorder(out, in);
		dateView.setBorder(full);
		dateField.setBorder(new EmptyBorder(8, 8, 8, 8));

		dateField.setMode(DateTimeField.MODE_TIME);
		dateField.setHorizontalAlignement(JTextField.CENTER);
		ControllerHelper.getCommonLabel("");
		JLabel timeLabel =
			ControllerHelper.getCommonLabel(getResourceBundle().getString("TIME") + " - ");
		timeLabel.setHorizontalAlignment(SwingConstants.RIGHT);

		// Calendar
		datePanel.add(dateView, BorderLayout.CENTER);
		
		JPanel southPanel = new JPanel(new BorderLayout());
		southPanel.add(timeLabel, BorderLayout.WEST);
		southPanel.add(dateField, BorderLayout.CENTER);

		datePanel.add(southPanel, BorderLayout.SOUTH);
		add(datePanel, BorderLayout.CENTER);
	}

	/**
	 * Takes the day from the calendar view and overwrites its time fields with those of the time
	 * field, zeroing milliseconds, so a field showing 14:05:09.750 yields 14:05:09.000 on the
	 * chosen day.
	 */
	private void computeResult() {
		result = dateView.getCalendar();
		Calendar timeResult = dateField.getCalendar();

		result.set(Calendar.MILLISECOND, 0);
		result.set(Calendar.HOUR_OF_DAY, timeResult.get(Calendar.HOUR_OF_DAY));
		result.set(Calendar.MINUTE, timeResult.get(Calendar.MINUTE));
		result.set(Calendar.SECOND, timeResult.get(Calendar.SECOND));
	}

	public void setCalendar(Calendar initialCalendar) {
		if (initialCalendar != null) {
			dateField.setCalendar(initialCalendar);
			dateView.setCalendar(initialCalendar);
		} else {
			dateField.setCalendar(Calendar.getInstance());
			dateView.setCalendar(initialCalendar);
		}
	}
	
	/**
	 * Recomputed on every call, so it reflects the widgets' current state rather than a cached
	 * value.
	 */
	public Calendar getCalendar(){
		computeResult();
		return result;
	}
	
	public void select(){
		dateField.select();
	}
}
