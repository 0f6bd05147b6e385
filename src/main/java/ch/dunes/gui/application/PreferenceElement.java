/*
 * Groups preference items under one titled section with an icon, builds a cached Swing panel with
 * one labelled row per item, and moves values between the items' editors and the Application's
 * preference store. createPanel asks each non-separator item for its editor through
 * getDisplayComponent, so the panel must be built before applyPreferences, which reads editor
 * values. loadPreferences pushes stored values or defaults back into those editors.
 * placeSpecialComponentCentered is public and static and lays out one row of a five-column grid,
 * so rows can be placed the same way in other containers.
 */
package ch.dunes.gui.application;

import ch.dunes.gui.ControllerHelper;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

/**
 * Preference entry for settings definition.
 */
public class PreferenceElement {

    /**
     * List of preferences associated with this element.
     */
    private Vector items = new Vector();

    /**
     * Name of this element.
     */
    private String name;
    /**
     * Icon associated with this element.
     */
    private Icon icon;

    /**
     * Panel proposed by this renderer.
     */
    private JComponent panel;

    /**
     * Construct from element name.
     */
    public PreferenceElement(String name, Icon icon) {
        this.name = name;
        this.icon = icon;
    }

    /**
     * add an item into this element.
     */
    public synchronized void addPreferenceItem(PreferenceItem item) {
        // Items are shown in the panel and saved in the order they are added.
        items.add(item);
    }

    /**
     * Get preference panel for display.
     */
    public JComponent getPreferencePanel() {
        // The panel is built on the first call and then reused, so items added after that call do
        // not appear in it.
        if (panel == null) {
            createPanel();
        }
        return panel;
    }

    /**
     * Get title for this element.
     */
    public String getTitle() {
        return name;
    }

    /**
     * Create preference panel.
     */
    private synchronized void createPanel() {
        panel = new JPanel(new BorderLayout());
        panel.setOpaque(false);
        JPanel centerPanel = new JPanel();
        centerPanel.setOpaque(false);
        GridBagConstraints c = new GridBagConstraints();
        GridBagLayout layout = new GridBagLayout();
        centerPanel.setLayout(layout);
        centerPanel.setOpaque(false);
        c.fill = GridBagConstraints.HORIZONTAL;
        // pos counts grid rows. Each item, separator or not, takes one row and the closing
        // separator takes the next: three items fill rows 0 to 2, and the closing separator goes
        // in row 3.
        int pos = 0;
        c.insets = new Insets(4, 2, 4, 2);
        c.weighty = 0;
        Enumeration loop = items.elements();
        while (loop.hasMoreElements()) {
            PreferenceItem item = (PreferenceItem) loop.nextElement();
            // Render item.
            if (item.isSeparator()) {
                ControllerHelper.createSeparation(
                        centerPanel, pos++, layout, c);
            } else {
                String name = item.getDisplayTitle();
                JComponent component = item.getDisplayComponent();
                String tt = item.getToolTip();
                placeSpecialComponentCentered(centerPanel, pos++, name,
                        layout, c, component, tt);
            }
        }
        // Update end of layout
        JSeparator lower = new JSeparator();
        // The closing separator spans columns 0 to 3 with weighty 1 and fill NONE, so it takes up
        // the spare vertical space in the grid while keeping its preferred size.
        c.weightx = 1.0;
        c.gridx = 0;
        c.gridwidth = 4;
        c.fill = GridBagConstraints.NONE;
        c.weighty = 1;
        c.gridy = pos++;
        layout.setConstraints(lower, c);
        centerPanel.add(lower);
        // The rows are pinned to NORTH and the empty transparent panel at CENTER takes the
        // remaining height, so the rows keep their natural size.
        panel.add(centerPanel, BorderLayout.NORTH);
        JPanel back = new JPanel();
        back.setOpaque(false);
        panel.add(back, BorderLayout.CENTER);
    }

    /**
     * Apply defined preferences into the application.
     */
    public synchronized void applyPreferences(Application app) {
        // Writes each item's current editor text to the application under its key. getStringValue
        // reads the editor directly, so getPreferencePanel must have run first. Enum items store
        // the index of the selected entry rather than its text.
        Enumeration loop = items.elements();
        while (loop.hasMoreElements()) {
            PreferenceItem item = (PreferenceItem) loop.nextElement();
            // Separators without a key have no value to store and are skipped.
            if (item.isSeparator() && (item.getKey() == null)) {
                continue;
            }
            String key = item.getKey();
            String value = item.getStringValue();
            app.setPreference(key, value);
        }
    }

    /**
     * Load preferences back from the application.
     */
    public synchronized void loadPreferences(Application app) {
        Enumeration loop = items.elements();
        while (loop.hasMoreElements()) {
            PreferenceItem item = (PreferenceItem) loop.nextElement();
            if (item.isSeparator() && (item.getKey() == null)) {
                continue;
            }
            String key = item.getKey();
            // When no value is stored, the item falls back to its default, which applyDefaultValue
            // also writes to the application. A stored value goes straight to the editor, but
            // before the panel exists setStringValue changes nothing because no editor has been
            // created yet.
            String value = app.getPreference(key);
            if (value == null) {
                item.applyDefaultValue();
            } else {
                item.setStringValue(value);
            }
        }
    }

    /**
     * Helper, places a labelled component at specified line.
     */
    public static void placeSpecialComponentCentered(Container container,
                                                     int line,
                                                     String name,
                                                     GridBagLayout layout,
                                                     GridBagConstraints c,
                                                     Component cmp,
                                                     String toolTip) {
        // Label
        JLabel label = ControllerHelper.getCommonLabel(name);
        // Lays out one row in five columns: column 0 holds the right-aligned label, column 1 a
        // fixed 5-pixel transparent spacer, columns 2 and 3 the component, and column 4 a blank
        // filler label. The constraints object c is changed in place and is left with fill
        // HORIZONTAL, gridwidth 1 and the filler's weightx, so a caller reusing it must reset
        // those.
        label.setHorizontalAlignment(SwingConstants.RIGHT);
        label.setVerticalAlignment(SwingConstants.CENTER);
        label.setVerticalTextPosition(SwingConstants.TOP);
        label.setToolTipText(toolTip);
        int width = 2;
        c.weightx = ControllerHelper.LABEL_X;
        c.fill = GridBagConstraints.BOTH;
        c.gridx = 0;
        c.gridy = line;
        layout.setConstraints(label, c);
        container.add(label);
        // Place the separator
        c.gridx = 1;
        c.weightx = 0;
        JPanel sep = new JPanel();
        sep.setOpaque(false);
        sep.setPreferredSize(new Dimension(5, 2));
        sep.setMinimumSize(new Dimension(5, 2));
        sep.setMaximumSize(new Dimension(5, 0));
        layout.setConstraints(sep, c);
        container.add(sep);
        // Place the field.
        c.gridx = 2;
        c.weightx = 1;
        c.gridwidth = width;
        // weighty is raised to 1 only for the component and is then restored, so later rows and
        // the closing separator see the caller's value.
        double oldWeighty = c.weighty;
        c.weighty = 1;
        layout.setConstraints(cmp, c);
        container.add(cmp);
        // Restore weighty
        c.weighty = oldWeighty;
        // Add separator
        c.gridwidth = 1;
        c.gridx = 2 + width;
        // width is fixed at 2, so the filler in column 4 gets weightx 0.01 and almost all spare
        // width goes to the component, whose weight is 1.
        if (width > 1) {
            c.weightx = 0.01;
        } else {
            c.weightx = 0.3;
        }
        JLabel sep2 = new JLabel(" ");
        layout.setConstraints(sep2, c);
        container.add(sep2);
        // Back to normal size
        c.fill = GridBagConstraints.HORIZONTAL;
    }

    /**
     * An element without its own icon shows the default application's large icon.
     */
    public Icon getIcon() {
        if (icon == null) {
            return Application.getDefaultApplication().getLargeIcon();
        }
        return icon;
    }
}
