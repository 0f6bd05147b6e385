/*
 * Weekly recurrence editor made of seven day checkboxes and one time field. The checkboxes are
 * ordered from the default calendar's first day of the week and labelled with short day names.
 * getPattern builds one Calendar per checked day, each carrying the time field's time, and formats
 * them with mode 4. setPattern parses the text back, ticks the matching days and fills the time
 * field. Every checkbox or time change calls the owning panel's valueChanged.
 */
package ch.dunes.gui.date.recurrence;

import ch.dunes.gui.date.DateTimeField;
import ch.dunes.gui.graphics.VCOColors;
import ch.dunes.gui.graphics.VCOFonts;
import ch.dunes.util.Localizator;
import ch.dunes.util.RecurrencePattern;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * The editor panel for weeks recurrence.
 */
public class WeekEditor extends JPanel implements RecurrenceEditor, ActionListener
{
    private static Localizator _localizator = new Localizator(
            RecurrencePatternEditorPanel.class.getClassLoader(),
            "ch/dunes/gui/date/recurrence/RecurrenceEditor");
    /**
     * Used as the array size and loop bound, and to wrap negative day offsets in setPattern.
     */
    private static final int DAYS_IN_WEEK = 7;

    /**
     * Index d is an offset from the first day of the week, not a Calendar constant. For a
     * Monday-first calendar (first day 2), index 0 is Monday and index 6 is 8, which the lenient
     * calendar resolves to the same week's Sunday.
     */
    private JCheckBox[] dayCb = new JCheckBox[DAYS_IN_WEEK];
    private DateTimeField timeField;
    private RecurrencePatternEditorPanel editorPanel;

    /**
     * 
     * @param panel
     *            to notify value changed
     */
    public WeekEditor(final RecurrencePatternEditorPanel panel)
    {
        super(new BorderLayout());

        initialize();
        // Assigned after initialize has added the listeners, so actionPerformed checks for null.
        editorPanel = panel;
    }

    private void initialize()
    {
        setOpaque(false);

        // "EEE" gives the short day name in the default locale.
        final SimpleDateFormat stringFormat = new SimpleDateFormat("EEE");
        final FlowLayout layout = new FlowLayout();

        layout.setAlignment(FlowLayout.LEFT);

        final JPanel daysPanel = new JPanel(layout);

        daysPanel.setOpaque(false);
        add(daysPanel);

        // One calendar reused for all seven labels; only its DAY_OF_WEEK is changed on each pass.
        final java.util.Calendar cal = java.util.Calendar.getInstance();

        for (int d = 0; d < DAYS_IN_WEEK; d++)
        {
            final int day = d + cal.getFirstDayOfWeek();

            cal.set(java.util.Calendar.DAY_OF_WEEK, day);

            final String str = stringFormat.format(cal.getTime());

            dayCb[d] = new JCheckBox(str);

            dayCb[d].setOpaque(false);
            dayCb[d].setForeground(VCOColors.FIELDLABEL);
            dayCb[d].setFont(VCOFonts.FIELDLABEL);
            dayCb[d].addActionListener(this);
            daysPanel.add(dayCb[d]);
        }

        timeField = new DateTimeField(DateTimeField.MODE_TIME);
        timeField.addActionListener(this);

        final JPanel toPanel = new JPanel(new BorderLayout());

        toPanel.setOpaque(false);
        toPanel.add(timeField);

        final JLabel label = new JLabel(_localizator.getResourceString("TIME")
                + " : ");

        label.setFont(VCOFonts.FIELDLABEL);
        label.setForeground(VCOColors.FIELDLABEL);
        label.setBorder(new EmptyBorder(3, 3, 3, 4));
        toPanel.add(label, "West");
        toPanel.setBorder(new EmptyBorder(0, 0, 4, 0));
        // The time row goes North, and the days panel added earlier fills the center.
        add(toPanel, "North");

    }

    public String getPattern()
    {

        final List calendars = new Vector();

        for (int i = 0; i < DAYS_IN_WEEK; i++)
        {
            if (dayCb[i].isSelected())
            {
                // Cloned so that setting the day leaves the time field's own calendar untouched;
                // each selected day keeps the field's time.
                final java.util.Calendar cal = (java.util.Calendar) timeField.getCalendar()
                        .clone();

                // Same offset mapping as the labels, so checkbox i yields the day it shows.
                cal.set(java.util.Calendar.DAY_OF_WEEK, i
                        + cal.getFirstDayOfWeek());
                calendars.add(cal);
            }
        }

        // 4 = weekly recurrence mode
        final String pattern = RecurrencePattern.formatPattern(calendars,
                4);

        return pattern;
    }

    public void setPattern(final String value, final Date ref)
    {
        // Cleared first so that days missing from the value end up unchecked, and so that
        // everything stays unchecked if parsing fails.
        for (int i = 0; i < DAYS_IN_WEEK; i++)
        {
            dayCb[i].setSelected(false);
        }
        try
        {

            final List calendars = RecurrencePattern.parsePattern(value,
                    4, null);
            Date anyDate = null;
            final Iterator iter = calendars.iterator();

            while (iter.hasNext())
            {
                final java.util.Calendar cal = (java.util.Calendar) iter
                        .next();

                // Reverses the offset mapping. With Monday first, Sunday gives 1 - 2 = -1, which
                // wraps to 6, the last checkbox.
                int dow = cal.get(java.util.Calendar.DAY_OF_WEEK)
                        - cal.getFirstDayOfWeek();

                if (dow < 0)
                    dow += DAYS_IN_WEEK;
                dayCb[dow].setSelected(true);
                // The last parsed entry's time is the one shown in the time field.
                anyDate = cal.getTime();
            }
            if (anyDate != null)
            {
                timeField.setDate(anyDate);
            }
            else if (ref != null)
            {
                timeField.setDate(ref);
            }
            else
            {
                // Fallback when nothing was parsed and no reference date was given: the current
                // date with its hour, minute and second fields set to 0.
                final java.util.Calendar cal = java.util.Calendar.getInstance();

                cal.set(java.util.Calendar.HOUR,
                        0);
                cal.set(java.util.Calendar.MINUTE,
                        0);
                cal.set(java.util.Calendar.SECOND,
                        0);
                timeField.setCalendar(cal);
            }
        }
        catch (final ParseException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Disables every checkbox and makes the time field read-only, or reverses both.
     */
    public void setEditable(final boolean value)
    {
        for (int i = 0; i < DAYS_IN_WEEK; i++)
        {
            dayCb[i].setEnabled(value);
        }
        timeField.setEditable(value);
    }

    public JComponent getEditorComponent()
    {
        return this;
    }

    /**
     * Nothing to reset; the panel calls this each time it switches to this editor.
     */
    public void initDefaults()
    {
    }

    //  ActionListener
    public void actionPerformed(final ActionEvent e)
    {
        // Both the checkboxes and the time field route here, so any edit notifies the panel.
        if (editorPanel != null)
        {
            editorPanel.valueChanged();
        }
    }
}
