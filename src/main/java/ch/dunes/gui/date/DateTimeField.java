/*
 * A Swing panel for editing a date and time, or a time alone, through separate day, month, year,
 * hour, minute and second inputs, with the date inputs in the order the default locale's short
 * date format uses. initialize creates the inputs through lazy getters and places them in an inner
 * panel. setCalendar writes a Calendar into the inputs, and getCalendar reads them back into a new
 * Calendar. Enter, focus loss and arrow keys in a text field all pass through fieldChanged, which
 * wraps out-of-range values and pads them; then every registered ActionListener is notified.
 * setEnabled switches between the editable inputs and a read-only label that shows the formatted
 * value or a fixed title.
 */
package ch.dunes.gui.date;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.graphics.VCOColors;
import ch.dunes.gui.graphics.VCOFonts;
import ch.dunes.gui.plaf.VCOComboBoxEditor;
import ch.dunes.gui.plaf.VCOComboBoxRenderer;
import ch.dunes.util.TimeHelper;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;

import javax.swing.FocusManager;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;

public class DateTimeField extends JPanel implements ActionListener, FocusListener
{
	private static final long serialVersionUID = 1L;
	/**
	 * Values for the mode field: date-time mode adds the day, month and year inputs before the
	 * time inputs, and time mode shows only hours, minutes and seconds.
	 */
	public static final int MODE_TIME = 1;
	public static final int MODE_DATE_TIME = 0;

	//===========================================================================
	private static int YEAR_MARKER = 99;
	/**
	 * The three markers are distinct numbers, so each token of the formatted marker date can be
	 * matched to exactly one of day, month or year by getDateComponent.
	 */
	private static int DAY_MARKER = 15;
	private static int MONTH_MARKER = 1;
	/**
	 * Used only for preferred sizes: the read-only label is FIELD_WIDTH wide, and the unit labels
	 * are FIELD_HEIGHT square plus two pixels of height.
	 */
	private static int FIELD_WIDTH = 25;
	private static int FIELD_HEIGHT = 18;

	private JTextField dayField = null;

	/**
	 * Separator placed after the first date input, whichever of day, month or year the locale puts
	 * first.
	 */
	private JLabel jLabel = null;

	/**
	 * Separator placed after the second date input in locale order.
	 */
	private JLabel jLabel1 = null;

	private JTextField yearField = null;

	private JComboBox monthComboBox = null;

	/**
	 * Separator between the last date input and the hour input.
	 */
	private JLabel jLabel2 = null;

	private JPanel hourPanel = null;

	private JTextField hoursField = null;

	/**
	 * Created only when amPmMode is true; setHour and fillHour use it only under that flag.
	 */
	private JComboBox amPmCombo = null;

	private JLabel jLabel3 = null;

	private JTextField minuteField = null;

	private JLabel jLabel4 = null;

	private JTextField secondField = null;

	private JLabel jLabel5;

	private JLabel uneditableLabel = null;
	
	private JPanel editablePanel = null;

	private int mode = MODE_DATE_TIME;

	/**
	 * Set by initAmPmMode and never reset to false, so the hour input then runs from 1 to 12
	 * together with the AM/PM combo.
	 */
	private boolean amPmMode = false;

	/**
	 * Shared by all instances; formatDate uses these for the read-only label, and the time format
	 * also decides amPmMode.
	 */
	private static DateFormat fullDateFormat = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG);

	private static DateFormat timeDateFormat = DateFormat.getTimeInstance(DateFormat.LONG);

	/**
	 * When not null, this text is shown in the read-only label in place of the formatted date.
	 */
	private String uneditableTitle;

	/**
	 * Replaced on each initialize, so an alignment set through setHorizontalAlignement goes back
	 * to LEFT after setMode.
	 */
	FlowLayout mainLayout = new FlowLayout();


	public DateTimeField()
	{
		this(MODE_DATE_TIME);
	}

	public DateTimeField(int mode)
	{
		// A 1x1 grid makes the single child, either the editable panel or the read-only label,
		// fill this panel.
		super(new GridLayout(1,1));
		this.mode = mode;		
		initialize();
	}

	private void initialize()
	{

		// removeAll lets setMode rebuild the layout; inputs already created are reused because
		// each getter creates its input only while the field is null.
		removeAll();
		setOpaque(false);
		initAmPmMode();

		mainLayout = new FlowLayout();
   		mainLayout.setVgap(0);
		mainLayout.setHgap(0);
		mainLayout.setAlignment(FlowLayout.LEFT);		

		// Format a known marker date to find the locale's order of day, month and year
		DateFormat format = DateFormat.getDateInstance(DateFormat.SHORT);
		// Fields other than year, month and day keep their current values; only those three are
		// needed to read the token order.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, YEAR_MARKER);
		c.set(Calendar.MONTH, (MONTH_MARKER - 1));
		c.set(Calendar.DAY_OF_MONTH, DAY_MARKER);
		String dateTxt = format.format(c.getTime());
		// Only the first three tokens split at '/', '-' or '.' are used; a format that yields
		// fewer tokens makes nextToken throw NoSuchElementException.
		StringTokenizer token = new StringTokenizer(dateTxt, "/-.");
		String[] pos =
		{
				token.nextToken().trim(), token.nextToken().trim(), token.nextToken().trim()
		};

		editablePanel = new JPanel();
		editablePanel.setOpaque(false);
        editablePanel.setLayout(mainLayout);

		// Date inputs are added only in date-time mode, and separators go between them in the
		// locale's order.
		if (mode == MODE_DATE_TIME)
		{
			editablePanel.add(getDateComponent(pos[0]), null);
	        editablePanel.add(getJLabel(), null);
	        editablePanel.add(getDateComponent(pos[1]), null);
	        editablePanel.add(getJLabel1(), null);
	        editablePanel.add(getDateComponent(pos[2]), null);
	        editablePanel.add(getJLabel2(), null);
		}

		// The hour, minute and second inputs are added in both modes, so minuteField, secondField
		// and hoursField always exist after initialize.
		editablePanel.add(getHourField(), null);
        editablePanel.add(getJLabel3(), null);
        editablePanel.add(getMinuteField(), null);
        editablePanel.add(getJLabel4(), null);
        editablePanel.add(getSecondField(), null);
        editablePanel.add(getJLabel5(), null);

		// Built here but not added; setEnabled(false) swaps it in for the editable panel.
		uneditableLabel = new JLabel();
		uneditableLabel.setFont(UIUtils.getNormalTextFont());
		uneditableLabel.setForeground(UIUtils.dunesGrayText);
		uneditableLabel.setOpaque(false);
		uneditableLabel.setPreferredSize(new Dimension(FIELD_WIDTH, FIELD_HEIGHT + 2));

		add(editablePanel);
	}

	private void initAmPmMode()
	{
		// Looks only for the literal text AM or PM in the current time as formatted with the LONG
		// time style of the default locale.
		String format = timeDateFormat.format(new Date());
		if (format.indexOf("AM") != -1 || format.indexOf("PM") != -1)
			amPmMode = true;
	}

	public Component getDateComponent(String val)
	{
		// A non-numeric token makes parseInt throw NumberFormatException. For tokens "1", "15",
		// "99", position 0 maps to the month combo, position 1 to the day field and position 2 to
		// the year field.
		int value = Integer.parseInt(val);
		if (value == DAY_MARKER)
			return getDayField();
		if (value == MONTH_MARKER)
			return getMonthComboBox();
		if (value == YEAR_MARKER)
			return getYearField();
		else
			throw new IllegalArgumentException("Unable to parse local date");
	}

	//===========================================================================
	/**
	 * This method initializes dayField
	 *
	 * @return javax.swing.JTextField
	 */
	private JTextField getDayField()
	{
		// Starts as "00"; its range of 1 to 31 is enforced in fieldChanged and does not depend on
		// the month.
		if (dayField == null)
			dayField = createCommonTextField(2);
		return dayField;
	}

	//===========================================================================
	/**
	 * This method initializes jLabel
	 *
	 * @return javax.swing.JLabel
	 */
	private JLabel getJLabel()
	{
		if (jLabel == null)
		{
			jLabel = new JLabel();
			// This separator follows the first date input, whichever that is in locale order.
			jLabel.setText(" / ");
			jLabel.setForeground(VCOColors.FIELDLABEL);
			jLabel.setFont(VCOFonts.FIELDLABEL);
		}
		return jLabel;
	}

	//===========================================================================
	/**
	 * This method initializes jLabel1
	 *
	 * @return javax.swing.JLabel
	 */
	private JLabel getJLabel1()
	{
		if (jLabel1 == null)
		{
			jLabel1 = new JLabel();
			jLabel1.setText(" / ");
			jLabel1.setForeground(VCOColors.FIELDLABEL);
			jLabel1.setFont(VCOFonts.FIELDLABEL);
		}
		return jLabel1;
	}

	//===========================================================================
	/**
	 * This method initializes yearField
	 *
	 * @return javax.swing.JTextField
	 */
	private JTextField getYearField()
	{
		if (yearField == null)
		{
			// Starts as "0000". fieldChanged only checks that it holds an integer, so any year
			// value is accepted.
			yearField = createCommonTextField(4);
		}
		return yearField;
	}

	//===========================================================================
	/**
	 * This method initializes monthComboBox
	 *
	 * @return javax.swing.JComboBox
	 */
	private JComboBox getMonthComboBox()
	{
		if (monthComboBox == null)
		{
			// The selected index equals the 0-based Calendar.MONTH value that setCalendar writes
			// and getCalendar reads.
			monthComboBox = new JComboBox(getMonthItems());
			monthComboBox.setRenderer(new VCOComboBoxRenderer());
			monthComboBox.setEditor(new VCOComboBoxEditor());
			monthComboBox.setBorder(new LineBorder(UIUtils.dunesControlBorder));

			// Up selects the previous month and down the next, clamped at the first and last item
			// with no wrap. Up on index 0 stays at 0. The event is consumed so the combo's own key
			// handling does not run as well.
			monthComboBox.addKeyListener(new KeyAdapter()
			{
				public void keyPressed(KeyEvent e)
				{
					int inc = 0;

					switch (e.getKeyCode())
					{
						case KeyEvent.VK_UP:
							inc = -1;
							break;
						case KeyEvent.VK_DOWN:
							inc = 1;
							break;
						default:
							break;
					}

					if (inc != 0)
					{
						int p = monthComboBox.getSelectedIndex();
						p += inc;
						p = (p < 0) ? 0 : p;
						p = (p >= monthComboBox.getItemCount()) ? (monthComboBox.getItemCount() - 1) : p;
						monthComboBox.setSelectedIndex(p);
						e.consume();
					}

				}
			});
		}
		return monthComboBox;
	}

	private MonthItem[] getMonthItems()
	{
		return MonthItem.items;
	}

	public static class MonthItem
	{
		/**
		 * Shared by every combo and built once when the class loads; the index equals the 0-based
		 * month.
		 */
		public static MonthItem[] items = new MonthItem[12];
		public int month;
		public String name;
		/**
		 * Must be declared above the static block: static initializers run in text order, and the
		 * constructors called from that block use df.
		 */
		static DateFormat df = new SimpleDateFormat("MMM");

		static
		{
			for (int t = 0; t < 12; t++)
				items[t] = new MonthItem(t);
		}

		public MonthItem(int m)
		{
			// The day of month is set to 1 first, so setting a shorter month cannot roll over
			// into the next month.
			Calendar c = Calendar.getInstance();
			c.set(Calendar.DAY_OF_MONTH, 1);
			c.set(Calendar.MONTH, m);
			// The abbreviated month name in the default locale, which toString returns for
			// display.
			name = df.format(c.getTime());
			month = m;
		}

		public String toString()
		{
			return name;
		}

	}

	//===========================================================================
	/**
	 * This method initializes jLabel2
	 *
	 * @return javax.swing.JLabel
	 */
	private JLabel getJLabel2()
	{
		if (jLabel2 == null)
		{
			jLabel2 = new JLabel();
			// Separates the date part from the time part.
			jLabel2.setText(" - ");
			jLabel2.setForeground(VCOColors.FIELDLABEL);
			jLabel2.setFont(VCOFonts.FIELDLABEL);
		}
		return jLabel2;
	}

	//===========================================================================
	/**
	 * This method initializes hourPanel
	 *
	 * @return javax.swing.JComponent
	 */
	private JComponent getHourField()
	{
		if (hourPanel == null)
		{
			// In AM/PM mode this grid panel is replaced by a BorderLayout panel, so the combo can
			// sit to the east of the hour text.
			hourPanel = new JPanel(new GridLayout(1,1));
			if (amPmMode) hourPanel = new JPanel(new BorderLayout());
			hourPanel.setOpaque(false);
			hoursField = createCommonTextField(2);
			hourPanel.add(hoursField);
			if (amPmMode)
			{
				amPmCombo = new JComboBox(new String[] { "AM", "PM" });
				hourPanel.add(amPmCombo, BorderLayout.EAST);
			}
		}
		return hourPanel;
	}

	//===========================================================================
	/**
	 * This method initializes jLabel3
	 *
	 * @return javax.swing.JLabel
	 */
	private JLabel getJLabel3()
	{
		if (jLabel3 == null)
		{
			jLabel3 = new JLabel();
			jLabel3.setText(" h");
			jLabel3.setForeground(VCOColors.FIELDLABEL);
			jLabel3.setFont(VCOFonts.FIELDLABEL);
			// Fixed size so the unit label takes the same space whatever the font width of its
			// text.
			jLabel3.setPreferredSize(new Dimension(FIELD_HEIGHT, FIELD_HEIGHT + 2));
		}
		return jLabel3;
	}

	//===========================================================================
	/**
	 * This method initializes minuteField
	 *
	 * @return javax.swing.JTextField
	 */
	private JTextField getMinuteField()
	{
		if (minuteField == null)
		{
			minuteField = createCommonTextField(2);
		}
		return minuteField;
	}

	//===========================================================================
	/**
	 * This method initializes jLabel4
	 *
	 * @return javax.swing.JLabel
	 */
	private JLabel getJLabel4()
	{
		if (jLabel4 == null)
		{
			jLabel4 = new JLabel();
			jLabel4.setText(" m");
			jLabel4.setFont(VCOFonts.FIELDLABEL);
			jLabel4.setForeground(VCOColors.FIELDLABEL);
			jLabel4.setPreferredSize(new Dimension(FIELD_HEIGHT, FIELD_HEIGHT + 2));
		}
		return jLabel4;
	}

	//===========================================================================
	/**
	 * This method initializes secondField
	 *
	 * @return javax.swing.JTextField
	 */
	private JTextField getSecondField()
	{
		if (secondField == null)
		{
			secondField = createCommonTextField(2);
		}
		return secondField;
	}

	//===========================================================================
	/**
	 * This method initializes jLabel5
	 *
	 * @return javax.swing.JLabel
	 */
	private JLabel getJLabel5()
	{
		if (jLabel5 == null)
		{
			jLabel5 = new JLabel(" s");
			jLabel5.setForeground(VCOColors.FIELDLABEL);
			jLabel5.setFont(VCOFonts.FIELDLABEL);
			jLabel5.setPreferredSize(new Dimension(FIELD_HEIGHT, FIELD_HEIGHT + 2));
		}
		return jLabel5;
	}

	//===========================================================================
	private JTextField createCommonTextField(int size)
	{
		// The initial text is size zeros, "00" or "0000", so the field opens with that many
		// characters.
		StringBuffer buffer = new StringBuffer("");
		JTextField result = new JTextField("");
		for (int t = 0; t < size; t++)
			buffer.append("0");
		result.setText(buffer.toString());
		result.setForeground(VCOColors.FIELDTEXT_EDITABLE);
		result.setHorizontalAlignment(JTextField.CENTER);
		// Enter goes to actionPerformed and focus loss to focusLost, and both validate through
		// fieldChanged.
		result.addActionListener(this);
		result.addFocusListener(this);
		result.setOpaque(true);
		// Up adds 1 and down subtracts 1, the opposite direction from the month combo. With Shift
		// held the step is 10. Shift+Up on minute "55" gives 65, which boundField wraps to 0 and
		// shows as "00".
		result.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent e)
			{
				int inc = 0;

				switch (e.getKeyCode())
				{
					case KeyEvent.VK_UP:
						inc = 1;
						break;
					case KeyEvent.VK_DOWN:
						inc = -1;
						break;
					default:
						break;
				}

				if (inc != 0)
				{
					if (e.isShiftDown()) inc *= 10;
					incrementField(result, inc);
					e.consume();
				}

			}
		});
		return result;
	}

	//===========================================================================
	public void setDate(Date d)
	{
		// The date is read in the default time zone of Calendar.getInstance.
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		setCalendar(c);
	}

	//===========================================================================
	public void setGmtDate(Date d)
	{
		// A null date shows the current time, because setCalendar replaces null with
		// Calendar.getInstance.
		if (d != null)
		{
			Calendar c = Calendar.getInstance();
			Date converted = TimeHelper.convertGmtToLocal(d);
			c.setTime(converted);
			setCalendar(c);
		}
		else
		{
			setCalendar(null);
		}
	}

	//===========================================================================
	public Date getGmtDate()
	{
		// Reads the inputs as local time and converts the result through TimeHelper; text that is
		// not a number makes getCalendar throw NumberFormatException.
		Calendar c = getCalendar();
		Date d = c.getTime();
		return TimeHelper.convertLocalToGmt(d);
	}

	//===========================================================================
	public void setCalendar(Calendar c)
	{

		// Null means the current time, so every later step works on a non-null Calendar.
		if (c == null)
			c = Calendar.getInstance();

		// The date inputs exist only once date-time mode has created them. The day text is written
		// without padding or a touchField call, so the 5th shows as "5".
		if (dayField != null)
			dayField.setText("" + c.get(Calendar.DAY_OF_MONTH));

		if (monthComboBox != null)
			monthComboBox.setSelectedIndex(c.get(Calendar.MONTH));

		if (yearField != null)
			yearField.setText("" + c.get(Calendar.YEAR));

		setHour(c);
		// touchField runs boundField without notifying listeners, so 7 minutes is shown as "07".
		minuteField.setText("" + c.get(Calendar.MINUTE));
		touchField(minuteField);
		secondField.setText("" + c.get(Calendar.SECOND));
		touchField(secondField);

		// c is non-null at this point, so the branch depends only on whether uneditableTitle is
		// set, and a title takes precedence.
		if (c != null && uneditableTitle == null)
			uneditableLabel.setText(formatDate(c.getTime()));
		else if (uneditableTitle != null)
			uneditableLabel.setText(uneditableTitle);
		else
			uneditableLabel.setText("");

	}

	//===========================================================================
	private void setHour(Calendar c)
	{
		if (amPmMode)
		{
			// Combo index 0 is AM and 1 is PM, which match the Calendar.AM_PM values.
			amPmCombo.setSelectedIndex(c.get(Calendar.AM_PM));
			hoursField.setText("" + c.get(Calendar.HOUR));
			touchField(hoursField);
		}
		else
		{
			// Calendar.HOUR runs from 0 to 11. At 00:30 in AM/PM mode, "0" is written and then
			// wrapped by boundField(1, 12) to "12", next to AM.
			hoursField.setText("" + c.get(Calendar.HOUR_OF_DAY));
			touchField(hoursField);
		}
	}

	//===========================================================================
	private void fillHour(Calendar c)
	{
		if (hoursField != null)
		{
			if (amPmMode)
			{
				// Text that is not a number makes parseInt throw NumberFormatException here.
				int hour = Integer.parseInt(hoursField.getText());
				int ampm = amPmCombo.getSelectedIndex();
				// 12 maps back to Calendar.HOUR 0, so 12 with AM gives midnight and 12 with PM
				// gives noon, which reverses setHour.
				if (hour == 12) hour = 0;
				c.set(Calendar.AM_PM, ampm);
				c.set(Calendar.HOUR, hour);
			}
			else
			{
				// In 24-hour mode the text is used directly as HOUR_OF_DAY, 0 to 23.
				c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hoursField.getText()));
			}
		}
	}

	//===========================================================================
	private String formatDate(Date d)
	{
		// Long date and time in date-time mode; long time alone in time mode.
		if (mode == MODE_DATE_TIME)
			return fullDateFormat.format(d);
		else
			return timeDateFormat.format(d);
	}

	//===========================================================================
	public Calendar getCalendar()
	{
		// The result starts from a parsed reference value, so any calendar field not set from an
		// input keeps that reference's value. If parsing fails, the trace is printed and the
		// current time stays.
		Calendar result = Calendar.getInstance();
		try
		{
			Date refDate = new SimpleDateFormat("yyyy.MM.dd HH:mm:SS.sss").parse("0000.00.00 00:00:00.000");
			result.setTime(refDate);
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}

		// Each parseInt throws NumberFormatException on text that is not a number; fieldChanged
		// normally replaces such text first.
		if (dayField != null)
			result.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dayField.getText()));

		if (monthComboBox != null)
			result.set(Calendar.MONTH, monthComboBox.getSelectedIndex());

		if (yearField != null)
		{
			// ERA is set to AD so the typed year counts forward from year 1 whatever era the
			// reference value had.
			result.set(Calendar.ERA, GregorianCalendar.AD);
			result.set(Calendar.YEAR, Integer.parseInt(yearField.getText()));
		}

		// Sets the hour from hoursField, together with AM_PM in AM/PM mode.
		fillHour(result);

		if (minuteField != null)
			result.set(Calendar.MINUTE, Integer.parseInt(minuteField.getText()));

		if (secondField != null)
			result.set(Calendar.SECOND, Integer.parseInt(secondField.getText()));

		return result;
	}

	//===========================================================================
	public static void main(String[] args)
	{

		// Small demo: opens a frame holding a date-time field set to the current time.
		UIUtils.setDunesLookAndFeel();
		JFrame f = new JFrame();
		DateTimeField dtf = new DateTimeField();
		f.getContentPane().add(dtf);
		f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		f.pack();
		f.setVisible(true);
		dtf.setCalendar(Calendar.getInstance());

	}

	//===========================================================================
	public void actionPerformed(ActionEvent e)
	{
		// The boolean result does not matter here: listeners are notified, and then focus moves
		// on.
		fieldChanged(e);
		fireActionPerformed();
		// Enter moves focus to the next component, as Tab would.
		FocusManager.getCurrentManager().focusNextComponent();
	}

	//===========================================================================
	public void focusLost(FocusEvent e)
	{
		// Unless the field just left is a time field that held a number, the text of the field
		// receiving focus is selected for overwriting.
		if (!fieldChanged(e) && e.getOppositeComponent() instanceof JTextField)
			((JTextField) e.getOppositeComponent()).selectAll();
		// Listeners are notified on every focus loss, even when the value did not change.
		fireActionPerformed();
	}

	//===========================================================================
	/**
	 * The listener is told of each field checked after an edit: on Enter, on leaving the field and
	 * on the arrow keys.
	 */
	public void addActionListener(ActionListener l)
	{
		listenerList.add(ActionListener.class, l);
	}

	//===========================================================================
	private void fireActionPerformed()
	{
		// Each listener receives its own event with this panel as source and a null action
		// command.
		for (ActionListener l : listenerList.getListeners(ActionListener.class))
			l.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null));
	}

	//===========================================================================
	private boolean boundField(JTextField f, int min, int max)
	{
		// Returns false only when the text is not an integer. In that case the value is taken as 0
		// and the text is selected so the user can retype it.
		boolean result = true;

		int val = 0;
		try
		{
			val = Integer.parseInt(f.getText());
		}
		catch (NumberFormatException e1)
		{
			val = 0;
			f.selectAll();
			result = false;
		}

		// Out-of-range values wrap to the opposite end. Day "0" is below 1 and becomes 31. Hour
		// "24" with a maximum of 23 becomes 0.
		if (val < min)
		{
			val = max;
			f.setText("" + max);
		}
		else
		{
			if (val > max)
			{
				val = min;
				f.setText("" + min);
			}
		}

		// Single digits get a leading zero, so 0 from non-numeric minute text is shown as "00".
		if (val < 10)
			f.setText("0" + val);

		return result;
	}

	//===========================================================================
	protected void incrementField(JTextField f, int value)
	{
		int val = 0;
		try
		{
			// Text that is not a number restarts at 0 instead of being stepped.
			val = Integer.parseInt(f.getText());
			val += value;
		}
		catch (NumberFormatException e1)
		{
			val = 0;
		}

		// The value is written unbounded first; fieldChanged then wraps it to the field's range.
		f.setText("" + val);
		// fieldChanged uses only the event's source, so the id has no effect.
		ComponentEvent e = new ComponentEvent(f, 1);
		fieldChanged(e);
		fireActionPerformed();
	}

	//===========================================================================
	protected void touchField(JTextField f)
	{
		// Validates and pads the field without notifying listeners, which is why setCalendar uses
		// it for values it writes itself.
		ComponentEvent e = new ComponentEvent(f, 1);
		fieldChanged(e);
	}

	//===========================================================================
	public boolean fieldChanged(AWTEvent e)
	{
		// Dispatches on the event's source. The month combo is not among the sources, since it
		// needs no text check.
		if (e.getSource().equals(dayField))
			boundField(dayField, 1, 31);
		else if (e.getSource().equals(yearField))
		{
			try
			{
				// A year is only checked for being an integer. Failing text is replaced with the
				// current year and selected, and false is returned in both cases.
				Integer.parseInt(yearField.getText());
			}
			catch (NumberFormatException e1)
			{
				yearField.setText("" + Calendar.getInstance().get(Calendar.YEAR));
				yearField.selectAll();
				return false;
			}
		}
		else if (e.getSource().equals(hoursField))
		{
			// We handle am/pm with the other combo
			return boundField(hoursField, (amPmMode) ? 1 : 0, (amPmMode) ? 12 : 23);
		}
		else if (e.getSource().equals(minuteField))
		{
			// Minutes and seconds run from 0 to 59, and the result of boundField is returned.
			return boundField(minuteField, 0, 59);
		}
		else if (e.getSource().equals(secondField))
		{
			return boundField(secondField, 0, 59);
		}
		// Day and year changes, and events from any other source, return false.
		return false;
	}

	//===========================================================================
	public void focusGained(FocusEvent e)
	{
		((JTextField) e.getSource()).selectAll();
	}

	//===========================================================================
	public void select()
	{
		// The day field exists only once the panel has been built in date-time mode.
		dayField.selectAll();
	}

	//===========================================================================
	public void setEnabled(boolean b)
	{
		// Both children are removed first, so exactly one of them is present afterward whichever
		// was showing before.
		remove(editablePanel);
		remove(uneditableLabel);

		if (b)
		{
			add(editablePanel);
		}
		else
		{
			add(uneditableLabel);
		}
		revalidate();
		// The inputs inside the editable panel keep their own enabled state; setEditable changes
		// them.
		super.setEnabled(b);
	}

	//===========================================================================
	public void setMode(int m)
	{
		// The current values are read before the rebuild and written back after it. Text that is
		// not a number makes this read throw NumberFormatException.
		Calendar c = getCalendar();
		mode = m;
		initialize();
		// getCalendar never returns null, so the values are always written back.
		if (c != null)
			setCalendar(c);
		repaint();
	}

	//===========================================================================
	public int getMode()
	{
		return mode;
	}

	//===========================================================================
	public void setHorizontalAlignement(int value)
	{
		// Values other than LEFT, RIGHT and CENTER are ignored.
		if (value == JTextField.LEFT)
		{
			mainLayout.setAlignment(FlowLayout.LEFT);
			uneditableLabel.setHorizontalAlignment(JTextField.LEFT);
		}
		else if (value == JTextField.RIGHT)
		{
			mainLayout.setAlignment(FlowLayout.RIGHT);
			uneditableLabel.setHorizontalAlignment(JTextField.RIGHT);
		}
		else if (value == JTextField.CENTER)
		{
			mainLayout.setAlignment(FlowLayout.CENTER);
			uneditableLabel.setHorizontalAlignment(JTextField.CENTER);
		}
	}
	/**
	 * @return Returns the uneditableTitle.
	 */
	public String getUneditableTitle()
	{
		return uneditableTitle;
	}
	/**
	 * @param uneditableTitle
	 *   The uneditableTitle to set.
	 */
	public void setUneditableTitle(String uneditableTitle)
	{
		// Clearing the title with null empties the label until the next setCalendar, which then
		// shows the formatted date.
		this.uneditableTitle = uneditableTitle;
		uneditableLabel.setText(uneditableTitle);
	}

	public void setShowHours(boolean b)
	{
		// The AM/PM combo lives inside hourPanel, so it is hidden with the hour text.
		if (hourPanel != null)
		{
			hourPanel.setVisible(b);
			jLabel3.setVisible(b);
		}
	}

	public void setShowMinutes(boolean b)
	{
		if (minuteField != null)
		{
			minuteField.setVisible(b);
			jLabel4.setVisible(b);
		}
	}

	public void setShowYear(boolean b)
	{
		// Hides jLabel, the separator after the first date input in locale order, together with
		// the year field.
		if (yearField != null)
		{
			yearField.setVisible(b);
			jLabel.setVisible(b);
		}
	}

	public void setShowMonth(boolean b)
	{
		// Hides jLabel1, the separator after the second date input in locale order.
		if (monthComboBox != null)
		{
			monthComboBox.setVisible(b);
			jLabel1.setVisible(b);
		}
	}
	
	public void setEditable(boolean editable)
	{
		// Only inputs already created are changed. The combos are enabled or disabled, and the
		// text fields go through UIUtils.setComponentState.
		if (yearField != null) 
			UIUtils.setComponentState(yearField,editable);
		if (dayField != null) 
			UIUtils.setComponentState(dayField,editable);
		if (monthComboBox != null) 
			monthComboBox.setEnabled(editable);
		if (hoursField != null) 
			UIUtils.setComponentState(hoursField,editable);
		if (amPmCombo != null) 
			amPmCombo.setEnabled(editable);
		if (minuteField != null) 
			UIUtils.setComponentState(minuteField,editable);
		if (secondField != null) 
			UIUtils.setComponentState(secondField,editable);
	}
	

}
