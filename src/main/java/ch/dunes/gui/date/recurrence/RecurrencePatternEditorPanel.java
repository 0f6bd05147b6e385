/*
 * Swing panel for viewing and editing one RecurrencePattern. A combo box lists six localized cycle
 * names, and its selected index is the mode. The mode picks one of six editors, which is then
 * shown in a single-cell zone below the combo box. setRecurrencePattern loads a pattern and a
 * reference date. revertRecurrencePattern pushes the stored pattern text into the current editor,
 * and saveRecurrencePattern writes the combo index and the editor's text back into the same
 * pattern object. Changing the mode clears the pattern text, while reselecting the current mode
 * keeps it. Editors report user changes through the valueChanged hook.
 */
package ch.dunes.gui.date.recurrence;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.graphics.VCOColors;
import ch.dunes.gui.graphics.VCOFonts;
import ch.dunes.gui.plaf.VCOComboBoxEditor;
import ch.dunes.util.Localizator;
import ch.dunes.util.RecurrencePattern;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class RecurrencePatternEditorPanel extends JPanel {
    private static final long serialVersionUID = 1L;
    /**
     * The same resource bundle is loaded by WeekEditor, so both share the "RECURRENCE" and "TIME"
     * keys.
     */
    private static Localizator _localizator = new Localizator(
                                                             RecurrencePatternEditorPanel.class.getClassLoader(),
                                                             "ch/dunes/gui/date/recurrence/RecurrenceEditor");

    protected JComboBox cbRecurrenceType;
    protected JPanel    m_recurrenceZone;
    protected JLabel    recurrenceLabel;

    /**
     * Current recurrence managed by the panel.
     */
    protected RecurrencePattern m_recurrencePatern;
    /**
     * Handed to the current editor's setPattern on revert and may be null, as the demo in main
     * passes.
     */
    protected Date              m_referenceDate;
    /**
     * Compared by identity in modeDidChanged, so the editor is only swapped and re-initialized
     * when the mode maps to a different instance.
     */
    protected RecurrenceEditor  m_currentEditor;

    /**
     * Applied to each editor as it becomes current, so an editor shown later picks up the state
     * set earlier.
     */
    protected boolean           m_editable       = true; 
    /**
     * The editors are built once as field initializers, before the constructor body and initialize
     * run, and are reused on every mode switch.
     */
    protected RecurrenceEditor _emptyEditor = new EmptyEditor();
    protected RecurrenceEditor _weekEditor = new WeekEditor(this);
    protected RecurrenceEditor _dayEditor = new DayEditor(this);
    protected RecurrenceEditor _hourEditor = new HourEditor(this);
    protected RecurrenceEditor _minuteEditor = new MinuteEditor(this);
    protected RecurrenceEditor _monthEditor = new MonthEditor(this);

    /**
     * Constructor for RecurrencePatternEditorPanel.
     */
    public RecurrencePatternEditorPanel() {
        super(new BorderLayout());
        // Must be set before initialize, because modeDidChanged(0) reads the pattern's mode.
        m_recurrencePatern = new RecurrencePattern();
        initialize();
    }

    public void setRecurrencePattern(RecurrencePattern pat, Date referenceDate) {
        m_recurrencePatern = pat;
        if (m_recurrencePatern == null)
            throw new IllegalArgumentException("RecurrencePattern == null");

        // The index equals the pattern's own mode, so any listener call this triggers does not
        // clear the pattern text.
        cbRecurrenceType.setSelectedIndex(m_recurrencePatern.getMode());
        modeDidChanged(m_recurrencePatern.getMode());
        // Stored before revertRecurrencePattern, which passes it to the editor.
        m_referenceDate = referenceDate;
        revertRecurrencePattern();
    }

    /**
     * The combo index becomes the mode and the current editor's text becomes the pattern. For
     * example, index 4 with the week editor stores its day and time list. A ParseException from
     * the pattern propagates to the caller.
     */
    public RecurrencePattern saveRecurrencePattern() throws ParseException {
        int mode = cbRecurrenceType.getSelectedIndex();
        String pat = m_currentEditor.getPattern();
        m_recurrencePatern.setRecurrencePattern(mode, pat);

        return m_recurrencePatern;
    }

    public void revertRecurrencePattern() {
        // Makes sure the editor shown matches the stored mode before its text is loaded into that
        // editor.
        modeDidChanged(m_recurrencePatern.getMode());
        m_currentEditor.setPattern(m_recurrencePatern.getPattern(),
                                   m_referenceDate);
    }

    private void initialize() {
        JPanel toPanel = new JPanel(new BorderLayout());

        toPanel.setOpaque(false);
        // The items are in mode order 0 to 5, which is why getSelectedIndex is used directly as
        // the mode everywhere.
        cbRecurrenceType = new JComboBox(getRecurrenceModes());
        cbRecurrenceType.setEditor(new VCOComboBoxEditor());
        cbRecurrenceType.setFont(VCOFonts.FIELD);
        toPanel.add(cbRecurrenceType);

        recurrenceLabel = new JLabel(_localizator.getResourceString("RECURRENCE")
                                     + " : ");
        recurrenceLabel.setFont(VCOFonts.FIELDLABEL);
        recurrenceLabel.setForeground(VCOColors.FIELDLABEL);
        toPanel.add(recurrenceLabel, "West");

        add(toPanel, "North");

        // Each user selection goes through modeDidChanged, which resets the pattern text when the
        // mode differs.
        cbRecurrenceType.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int mode = cbRecurrenceType.getSelectedIndex();

                modeDidChanged(mode);
            }
        });

        // A 1x1 grid makes the single editor component fill the zone.
        m_recurrenceZone = new JPanel(new GridLayout(1, 1));

        m_recurrenceZone.setOpaque(false);
        m_recurrenceZone.setBorder(new EmptyBorder(4, 4, 4, 4));
        add(m_recurrenceZone);

        // With a fresh pattern this shows the empty editor and calls valueChanged once during
        // construction.
        modeDidChanged(0);
    }

    /**
     * Returns the cbRecurrenceType.
     * @return JComboBox
     */
    public JComboBox getCbRecurrenceType() {
        return cbRecurrenceType;
    }

    private String[] getRecurrenceModes() {
        // Six entries matching modes 0 to 5; getEditorForMode maps 1 to 5 to editors and falls
        // back to the empty editor.
        int modeMax = 6;
        String[] result = new String[modeMax];
        
        for (int i= 0; i < modeMax; i++) {
            result[i] = _localizator.getResourceString(RecurrencePattern.getCycleAsString(i));
        }
        return result;
    }

    /**
     * Used to update the editor panel with a confiration for the
     * recurrence.
     * 
     * @param mode
     */
    private void modeDidChanged(int mode) {
        // Switching to another mode discards the old pattern text by setting it to null. A
        // ParseException is only printed, and the method then carries on with whatever mode the
        // pattern holds.
        if (m_recurrencePatern.getMode() != mode) {
            try {
                m_recurrencePatern.setRecurrencePattern(mode, null);
            }
            catch(ParseException e) {
                e.printStackTrace(); 
            }
        }
        // The editor is chosen from the pattern's mode after the reset, not directly from the
        // argument.
        RecurrenceEditor editor = getEditorForMode(m_recurrencePatern.getMode());

        if (m_currentEditor != editor) {
            m_currentEditor = editor;
            // Editability is applied before initDefaults, then the zone is emptied and refilled
            // with the new component.
            m_currentEditor.setEditable(m_editable);
            m_currentEditor.initDefaults();
            m_recurrenceZone.removeAll();
            m_recurrenceZone.add(editor.getEditorComponent());
            // Needed after removeAll and add on a container that may already be displayed; without
            // it the old editor could stay painted.
            m_recurrenceZone.revalidate();
            m_recurrenceZone.repaint();
            valueChanged();
        }
    }

    // 1 = minutes, 2 = hours, 3 = days, 4 = weeks, 5 = months; anything else shows the empty editor
    private RecurrenceEditor getEditorForMode(int mode) {
        RecurrenceEditor editor = _emptyEditor;

        if (mode == 1)
            editor = _minuteEditor;
        else if (mode == 2)
            editor = _hourEditor;
        else if (mode == 3)
            editor = _dayEditor;
        else if (mode == 4)
            editor = _weekEditor;
        else if (mode == 5)
            editor = _monthEditor;
        return editor;
    }

    /**
     * Only the combo box and the current editor are updated here; other editors receive the flag
     * when modeDidChanged makes them current.
     */
    public void setEditable(boolean flag) {
        m_editable = flag;
        UIUtils.setComponentState(cbRecurrenceType, m_editable);
        if (m_currentEditor != null) {
            m_currentEditor.setEditable(m_editable);
        }
    }

    public void setShowTitle(boolean value) {
        recurrenceLabel.setVisible(value);
    }

    /**
     * Empty hook, called after each editor switch and by WeekEditor on every checkbox or time
     * change; subclasses override it to react to edits.
     */
    protected void valueChanged() {
    }

    /**
     * Editor shown when no recurrence mode is selected.
     */
    private class EmptyEditor extends JPanel implements RecurrenceEditor
    {
        private static final long serialVersionUID = 1L;
        private EmptyEditor () {
            setOpaque(false);
        }
        
        /**
         * Makes saveRecurrencePattern store an empty pattern text for mode 0.
         */
        public String getPattern() {
            return "";
        }

        public void setPattern(String value, Date referenceDate) {
        }

        public void setEditable(boolean value) {
        }

        public JComponent getEditorComponent() {
            return this;
        }

        public void initDefaults() {
        }
    }

    /**
     * Demo frame: the TEST button saves the pattern, prints it and prints the next execution
     * computed from a fixed time of day.
     */
    public static void main(String[] args) {
        UIUtils.setDunesLookAndFeel();
        JFrame frame = new JFrame();

        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        RecurrencePatternEditorPanel editor = new RecurrencePatternEditorPanel();
        RecurrencePattern pattern = null;

        try {
            pattern = new RecurrencePattern("Sun 17:00:00", "every-weeks");
            // Replaces the weekly pattern built just above, so the hourly one is what gets loaded.
            pattern = new RecurrencePattern("10:00,20:00,30:00", "every-hours");
            frame.getContentPane().setLayout(new BorderLayout());
            frame.getContentPane().setBackground(Color.white);
            frame.getContentPane().add(editor);
            editor.setOpaque(false);

            JButton button = new JButton("TEST");

            button.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            try {
                                RecurrencePattern pattern = editor.saveRecurrencePattern();

                                System.out.println("Pattern : "
                                                   + pattern.getPattern());
                                Calendar cal = Calendar.getInstance();

                                cal.set(Calendar.HOUR, 16);
                                cal.set(Calendar.MINUTE, 15);
                                cal.set(Calendar.SECOND, 0);
                                // Asks the saved pattern for the next run after the calendar's
                                // time, in milliseconds.
                                long next = pattern.computeNextExecution(cal.getTimeInMillis());

                                System.out.println("Next : "
                                                   + new Date(next));
                            }
                            catch (ParseException e1) {
                                e1.printStackTrace();
                            }
                        }
                    });
            frame.getContentPane().add(button, "South");
            frame.setBounds(100, 100, 200, 200);
            frame.setVisible(true);
            // Runs after the frame is visible, with no reference date.
            editor.setRecurrencePattern(pattern, null);
        }
        catch (ParseException e) {
            e.printStackTrace();
            System.exit(-1);
        }
    }
}
