/*
 * Edits a scheduled policy item: a tag, a description and a recurrence pattern on one General tab,
 * with a fixed icon and the item's display name as tree title. updateField parses the item's
 * stored pattern string and mode into a RecurrencePattern for the editor panel. updateObject
 * writes the panel's pattern back, blinking the panel and returning null when it cannot be saved.
 * The triggers offered are the scheduled events, independent of any object type.
 */
package ch.dunes.gui.policy.editor;

import ch.dunes.gui.ComponentBlinker;
import ch.dunes.gui.ControllerHelper;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.date.recurrence.RecurrencePatternEditorPanel;
import ch.dunes.gui.plaf.VMOLightPanelUI;
import ch.dunes.model.dunes.PolicyItemSchedule;
import ch.dunes.model.sdk.FinderEvent;
import ch.dunes.util.RecurrencePattern;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.ParseException;
import java.util.Collection;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class ECPolicyItemSchedule extends ECPolicyItem
{
    /** contains trigger possibilities */
    private Vector possibleTriggers;

    /** icon shown in the tree */
    private Icon icon = UIUtils.getIconImage(
        this, "/ch/dunes/gui/graphics/icons/periodicTask_16x16.png");

    /** component used to edit date */
    private RecurrencePatternEditorPanel reccurenceEditor;

    // initialization method ................................................
    protected void initizlize()
        {
            // The base initialization creates the tab pane used by addTab below, so it runs first.
            super.initizlize();

            JPanel centerPanel = new JPanel();
            GridBagConstraints c = new GridBagConstraints();
            GridBagLayout layout = new GridBagLayout();
            centerPanel.setLayout(layout);
            centerPanel.setOpaque(true);
            centerPanel.setUI(new VMOLightPanelUI());

            // Fields initialisation
            c.fill = GridBagConstraints.HORIZONTAL;
            // Rows are tag 0, description 1, recurrence editor 2; the editor is created before the
            // description but placed after it.
            int pos = 0;
            c.insets = new Insets(4,2,4,2);

            // tag of this object
            c.weighty = 0;
            tfTag = ControllerHelper.createTextField(centerPanel, pos++,
                                                     getResourceString("TAG_FIELD"),
                                                     layout, c, null);
            registerComponentEdition(tfTag);

            // recurrence editor
            reccurenceEditor = new RecurrencePatternEditorPanel();
            reccurenceEditor.setOpaque(false);
            // The panel's own title is hidden because the row label added by placeRecurenceEditor
            // names the field.
            reccurenceEditor.setShowTitle(false);

            // description field
            taDescription = ControllerHelper.createTextArea(centerPanel, pos++,
                                                            getResourceString("DESCRIPTION"),
                                                            layout, c, null);
            registerComponentEdition(taDescription);

            // Periode field
            placeRecurenceEditor(centerPanel, pos++, getResourceString("PERIODE_FIELD"), layout, c,
                                 reccurenceEditor);
            // Focus loss on the recurrence panel saves the item, which runs updateObject and its
            // pattern check.
            registerComponentEdition(reccurenceEditor);

            addTab(getResourceString("GENERAL_TAB"), centerPanel);
        }

    /**
     * Lays out one row: a right- and top-aligned label in column 0, a 5-pixel separator in column
     * 1, the component across columns 2 and 3, and a spacer in column 4. The component gets
     * weighty 1.0, so this row takes the extra vertical height.
     */
    protected void placeRecurenceEditor(Container container,
                                        int      line,
                                        String   name,
                                        GridBagLayout layout,
                                        GridBagConstraints c,
                                        Component  component)
        {
            JLabel label = ControllerHelper.getCommonLabel(name);
            label.setHorizontalAlignment(SwingConstants.RIGHT);
            label.setVerticalAlignment(SwingConstants.TOP);
            label.setVerticalTextPosition(SwingConstants.TOP);
            label.setBorder(new EmptyBorder(2, 0, 0, 0));

            int width = 2;

            c.weightx = ControllerHelper.LABEL_X;
            c.fill = GridBagConstraints.BOTH;
            c.gridx = 0;
            c.gridy = line;
            layout.setConstraints(label, c);

            container.add(label);

            // separator

            c.gridx = 1;
            c.weightx = 0;

            JPanel sep = new JPanel(new BorderLayout());
            JSeparator separator = ControllerHelper.getCommonSeparator();

            sep.setBorder(new EmptyBorder(8,0,0,0));
            sep.add(separator, BorderLayout.NORTH);
            sep.setOpaque(false);
            sep.setPreferredSize(new Dimension(5,2));
            sep.setMinimumSize(new Dimension(5,2));
            sep.setMaximumSize(new Dimension(5,0));

            layout.setConstraints(sep, c);
            container.add(sep);

            // field

            c.gridx = 2;
            c.gridwidth = width;
            c.weightx = 1.0;
            // weighty is saved and restored so only this row grows vertically; rows added later
            // with the same constraints keep the caller's weight.
            double oldWeighty = c.weighty;
            c.weighty = 1.0;

            layout.setConstraints(component, c);
            container.add(component);

            c.weighty = oldWeighty;
            c.gridwidth = 1;
            // With width 2 the spacer lands in column 4 with weightx 0.01, so nearly all
            // horizontal slack goes to the component, whose weight is 1.0.
            c.gridx = 2 + width;
            if (width > 1)
                c.weightx = 0.01;
            else
                c.weightx = 0.3;

            // filler
            JLabel spacer = new JLabel(" ");
            layout.setConstraints(spacer, c);
            container.add(spacer);

            // fill goes back to HORIZONTAL, the value the caller's rows use, since this method
            // switched it to BOTH; weightx stays at the spacer's value.
            c.fill = GridBagConstraints.HORIZONTAL;
        }

    protected String[] getPeriods()
        {
            // A new array is built on each call, so callers may change it without affecting later
            // calls.
            return new String[]
            {
                "every-minutes", "every-hours", "every-days", "every-weeks", "every-months"
            };
        }

    // overriding fields management .............................................
    public Icon getTreeIcon()
        {
            return icon;
        }

    private PolicyItemSchedule getPolicyItemSchedule()
        {
            return (PolicyItemSchedule) getEditedObject();
        }

    public String getTreeTitle()
        {
            return getPolicyItemSchedule().getDisplayName();
        }

    public void updateField()
        {
            // The superclass fills the shared fields first, then the pattern is rebuilt from the
            // stored string and mode.
            super.updateField();

            String cycle = getPolicyItemSchedule().getModeAsString();
            String patString = getPolicyItemSchedule().getPattern();

            try
            {
                RecurrencePattern pattern = new RecurrencePattern(patString, cycle);
                reccurenceEditor.setRecurrencePattern(pattern, null);
            }
            catch (ParseException e)
            {
                // On a parse failure the trace is printed and the editor keeps the pattern it
                // showed before.
                e.printStackTrace();
            }
        }

    public Object updateObject()
        {
            super.updateObject();

            try
            {
                RecurrencePattern pattern = this.reccurenceEditor.saveRecurrencePattern();
                getPolicyItemSchedule().setRecurrentPattern(pattern);
            }
            catch (ParseException e)
            {
                // A pattern the panel cannot save makes the editor blink with the BAD_PATTERN
                // message and returns null instead of the edited object; the item keeps its
                // previous pattern.
                ComponentBlinker.doBlinking(reccurenceEditor, getResourceString("BAD_PATTERN"));

                return null;
            }

            return getEditedObject();
        }

    public void setEditable(boolean editable)
        {
            super.setEditable(editable);
            // The recurrence panel follows the editable flag along with the superclass fields.
            reccurenceEditor.setEditable(editable);
        }

    protected Collection<FinderEvent> getPossibleTriggers()
        {
            // Scheduled events do not depend on the item's type or factory.
            return EventsHelper.getScheduledEvents();
        }
}
