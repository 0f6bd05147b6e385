/*
 * Base panel for editing a list of dates or times. Each entry is a subclass-made DateTimeField
 * paired with a remove button, and the toolbar action appends new entries. Changes to the list of
 * rows are followed by refreshPanel, which rebuilds the visible rows and reapplies the editable
 * flag. getPattern and setPattern convert between the entries and a pattern string through
 * RecurrencePattern, using the mode number each subclass returns. Additions, removals and field
 * edits call notifyValueChanged so the owning RecurrencePatternEditorPanel learns of them;
 * setPattern and initDefaults do not call it.
 */
package ch.dunes.gui.date.recurrence;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.date.DateTimeField;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.util.Localizator;
import ch.dunes.util.RecurrencePattern;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.border.EmptyBorder;

public abstract class AbstractDateEditor extends JPanel
        implements RecurrenceEditor, ActionListener {

    private static final long serialVersionUID = 1L;

    private static Localizator _localizator = new Localizator(
            RecurrencePatternEditorPanel.class.getClassLoader(),
            "ch/dunes/gui/date/recurrence/RecurrenceEditor");

    /**
     * Runs parallel to removeButtons: index i in each list belongs to the same row, and every add,
     * remove and clear below keeps both lists the same length.
     */
    private Vector<DateTimeField> timeField = new Vector<DateTimeField>();
    private Vector<JButton> removeButtons = new Vector<JButton>();
    private JPanel fieldPanel;
    private boolean editable = true;
    private RecurrencePatternEditorPanel editorPanel;

    private JToolBar toolBar;

    /**
     * Field initializers run before the constructor body, so this action already exists when
     * initialize builds the add button from it.
     */
    private Action actionCreateNewField = new AbstractAction(
            _localizator.getResourceString("ADD_ENTRY"),
            UIUtils.getIconImage(getClass(),
                    "/ch/dunes/gui/graphics/buttons/add.png")) {

        private static final long serialVersionUID = 1L;

        public void actionPerformed(ActionEvent e) {

            addNewField();
            refreshPanel();
            notifyValueChanged();
        }
    };

    /**
     * One action is shared by all remove buttons; the clicked button arrives as the event source
     * and identifies which row to drop.
     */
    private Action actionRemoveSelectedField = new AbstractAction(
            _localizator.getResourceString("DELETE_ENTRY")) {

        private static final long serialVersionUID = 1L;

        public void actionPerformed(ActionEvent e) {

            removeSelectedField((JButton) e.getSource());
            notifyValueChanged();

        }
    };

    /**
     * Class constructor
     */
    public AbstractDateEditor(RecurrencePatternEditorPanel ep) {
        super(new BorderLayout());
        // initialize runs before editorPanel is set, which is harmless because it sends no
        // notification and notifyValueChanged checks for null anyway.
        initialize();

        editorPanel = ep;
    }

    private void initialize() {
        setOpaque(false);
        fieldPanel = new JPanel();
        fieldPanel.setOpaque(false);

        fieldPanel.setBorder(null);

        JScrollPane scroll = new JScrollPane(fieldPanel);

        scroll.getViewport().setBackground(VCONimbusStyle.PANEL_BACKGROUND);
        scroll.setBorder(new EmptyBorder(4, 4, 4, 4));
        scroll.setBorder(null);

        scroll.getViewport().setBorder(null);

        add(scroll, BorderLayout.CENTER);

        JButton addButton = UIUtils.createLinkButton(actionCreateNewField);

        addButton.setBorder(new EmptyBorder(1, 1, 1, 1));

        toolBar = new JToolBar();
        toolBar.setRollover(true);
        toolBar.setFloatable(false);
        toolBar.add(addButton);

        add(toolBar, BorderLayout.NORTH);
        refreshPanel();
    }

    /**
     * Rebuilds fieldPanel from scratch on each call with a fresh GridBagLayout, one full-width row
     * per entry, using the field on the left and its remove button on the right.
     */
    private void refreshPanel() {
        if (timeField.size() > 0) {

            fieldPanel.setVisible(true);
            GridBagLayout layout = new GridBagLayout();
            GridBagConstraints c = new GridBagConstraints();

            c.fill = GridBagConstraints.HORIZONTAL;
            c.anchor = GridBagConstraints.NORTH;
            c.weightx = 1;

            int pos = 0;

            fieldPanel.removeAll();
            fieldPanel.setLayout(layout);
            for (int i = 0; i < timeField.size(); i++) {
                JPanel panel = new JPanel(new BorderLayout());
                panel.setOpaque(false);
                JButton remove = removeButtons.get(i);
                DateTimeField field = timeField.get(i);

                panel.add(field, BorderLayout.WEST);
                JToolBar toolbar = UIUtils.createToolBar();

                toolbar.add(remove);
                panel.add(toolbar, BorderLayout.EAST);
                // Each row takes the next grid row, so with two fields the rows sit at gridy 0 and
                // 1.
                c.gridy = pos;
                layout.setConstraints(panel, c);
                fieldPanel.add(panel);
                pos++;

            }

            // A filler box at the following row (gridy 2 in the two-field case) with weighty 1
            // takes the spare height and keeps the rows pinned to the top.
            c.gridy = pos;
            c.fill = GridBagConstraints.BOTH;
            c.weighty = 1.0;
            JComponent south = Box.createVerticalBox();
            south.setOpaque(false);
            layout.setConstraints(south, c);
            fieldPanel.add(south);
            revalidate();
            repaint();
            // Reapplies the editable flag so rows built since the last call match it.
            setupFields();
        } else {
            // With no entries the panel is only hidden, and its old rows stay until the next
            // rebuild.
            fieldPanel.setVisible(false);

        }
    }

    private JButton createRemoveButton() {
        JButton remove = UIUtils.createToolBarButton(actionRemoveSelectedField);

        remove.setIcon(UIUtils.getIconImage(getClass(),
                "/ch/dunes/gui/graphics/buttons/delete.png"));
        remove.setToolTipText(_localizator.getResourceString("DELETE_ENTRY"));
        return remove;
    }

    /**
     * Creates the field through the subclass, listens to its actions, and appends it together with
     * a new remove button. It does not rebuild the panel; callers call refreshPanel themselves.
     */
    private DateTimeField addNewField() {
        DateTimeField newField = createTimeField();
        newField.addActionListener(this);
        JButton remove = createRemoveButton();
        timeField.add(newField);
        removeButtons.add(remove);
        return newField;

    }

    /**
     * Walks both lists in step and drops each pair whose button is the same object as the source,
     * then rebuilds.
     */
    private void removeSelectedField(JButton source) {
        Iterator<JButton> cbIter = removeButtons.iterator();
        Iterator<DateTimeField> fieldIter = timeField.iterator();
        while (cbIter.hasNext()) {
            JButton but = cbIter.next();
            fieldIter.next();
            if (but == source) {
                cbIter.remove();
                fieldIter.remove();

            }

        }
        refreshPanel();
    }

    protected abstract DateTimeField createTimeField();

    protected abstract int getMode();

    /**
     * Fired by the entry fields, which are registered in addNewField.
     */
    public void actionPerformed(ActionEvent e) {
        setupFields();
        notifyValueChanged();
    }

    private void setupFields() {
        Iterator<JButton> cbIter = removeButtons.iterator();
        Iterator<DateTimeField> fieldIter = timeField.iterator();
        while (cbIter.hasNext()) {
            JButton but = cbIter.next();
            DateTimeField field = fieldIter.next();
            field.setEditable(editable);
            but.setEnabled(editable);

        }

    }

    /**
     * Clones each field's calendar before handing the list to RecurrencePattern with the subclass
     * mode; with no fields the list passed is empty.
     */
    public String getPattern() {
        List calendars = new Vector();
        for (int i = 0; i < timeField.size(); i++) {
            Calendar cal = (Calendar) timeField.get(i)
                    .getCalendar().clone();
            calendars.add(cal);
        }
        String pattern = RecurrencePattern.formatPattern(calendars, getMode());
        return pattern;

    }

    public void setPattern(String value, Date referenceDate) {

        try {
            // The lists are cleared only after parsing succeeds. On a ParseException the trace is
            // printed and the current entries stay as they were.
            List calendars = RecurrencePattern.parsePattern(value, getMode(),
                    null);
            int i = 0;
            timeField.clear();
            removeButtons.clear();
            Iterator iter = calendars.iterator();
            while (iter.hasNext()) {
                DateTimeField field = addNewField();
                Calendar cal = (Calendar) iter.next();
                field.setCalendar(cal);
                i++;

            }
            refreshPanel();
        } catch (ParseException e) {

            e.printStackTrace();
        }
        // Guarantees at least one row. If nothing was parsed, one field is added holding the
        // current date with Calendar.HOUR, MINUTE, SECOND and MILLISECOND set to zero.
        if (timeField.size() == 0) {
            DateTimeField field = addNewField();
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            field.setCalendar(cal);
            refreshPanel();
        }
    }

    /**
     * Adds the same default row as setPattern, but only when the editor is empty.
     */
    public void initDefaults() {
        if (timeField.size() == 0) {
            DateTimeField field = addNewField();
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            field.setCalendar(cal);
            refreshPanel();
        }

    }

    /**
     * Hides the add toolbar and disables its action, then applies the flag to every field and
     * remove button.
     */
    public void setEditable(boolean value) {
        editable = value;
        toolBar.setVisible(value);
        actionCreateNewField.setEnabled(value);
        setupFields();

    }

    public JComponent getEditorComponent() {
        return this;
    }

    /**
     * Forwards to the owning panel and does nothing when none was given.
     */
    protected void notifyValueChanged() {
        if (editorPanel != null) {
            editorPanel.valueChanged();
        }

    }

}
