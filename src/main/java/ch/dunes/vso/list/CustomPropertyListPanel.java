/*
 * Shows custom properties in a three-column table (key, content type, value) with an inspector
 * component to the right in a horizontal split. Each property gets one DisplayToken, made on first
 * lookup and cached in a weak map. For a "MimeAttachment" property the token schedules itself on
 * the shared Timer to build a thumbnail and an inspector off the event thread. It then has the
 * event thread refresh the value cell, reset the row height and re-inspect if the property is
 * still selected. Selection changes, startup and setElements all go through insepctElement, which
 * swaps what the inspector panel shows.
 */
package ch.dunes.vso.list;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.gui.mime.DiagonalTextPanel;
import ch.dunes.gui.mime.MimeElementViewCreator;
import ch.dunes.model.CustomProperty;
import ch.dunes.model.fileattachment.MimeAttachment;
import ch.dunes.model.type.TypeConverter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Image;
import java.util.Collection;
import java.util.Timer;
import java.util.TimerTask;
import java.util.WeakHashMap;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

/**
 * List panel for custom properties.
 */
public class CustomPropertyListPanel extends GenericListPanel {

    /**
     * Timer for creating thumbnails in a background thread.
     */
    protected static Timer thumbnailCreatorQueue;

    /**
     * Panel for displaying inspection component.
     */
    protected JPanel inspectorPanel;

    public CustomPropertyListPanel() {
        super();

        // One Timer serves every instance and is made by the first constructor call; its single
        // thread runs the thumbnail tasks one after another.
        if (thumbnailCreatorQueue == null) {
            thumbnailCreatorQueue = new Timer("Custom property Thumbnail");
        }
    }

    protected void initialize() {
        super.initialize();
        setBackground(VCONimbusStyle.PANEL_BACKGROUND);
        inspectorPanel = new JPanel(new GridLayout());
        inspectorPanel.setOpaque(false);
        inspectorPanel.setPreferredSize(new Dimension(200, 200));

        //setup auto inspection of selection
        add(inspectorPanel, BorderLayout.SOUTH);

        addListPanelListener(new ListPanelListener() {
            public void listPanelSelectionChanged(ListPanelEvent e) {
                final CustomProperty prop = (CustomProperty) e.getElement();
                insepctElement(prop);
            }

            public void listPanelDidSelect(ListPanelEvent e) {
            }
        });

        //create layout
        JPanel newCenter = new JPanel(new BorderLayout());
        newCenter.setOpaque(false);

        JScrollPane scroll = new JScrollPane(mainTable);
        scroll.getViewport().setBackground(VCONimbusStyle.PANEL_BACKGROUND);

        newCenter.add(scroll, BorderLayout.CENTER);
        newCenter.add(topPanel, BorderLayout.NORTH);

        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, newCenter, inspectorPanel);
        split.setDividerSize(6);
        split.setBorder(null);
        split.setOpaque(false);
        // For a horizontal split the top component is the left one, so the table side keeps at
        // least 300 pixels when the divider is dragged.
        split.getTopComponent().setMinimumSize(new Dimension(300, 0));

        // Clears whatever super.initialize() and the SOUTH add placed in this panel, so the split
        // pane is the only child and inspectorPanel lives only in the split's right side.
        removeAll();
        add(split, BorderLayout.CENTER);
    }

    public void startup() {
        super.startup();
        // Fills the inspector for any selection that already exists at startup.
        insepctElement(getSelectedCustomProperty());
    }

    protected void insepctElement(CustomProperty prop) {
        inspectorPanel.removeAll();
        if (prop != null) {
            // While a MimeAttachment token's task has not run, inspection is still null and
            // nothing is added; the task re-inspects later if the property is still selected.
            JComponent cmp = getDisplayToken(prop).inspection;
            if (cmp != null) {
                inspectorPanel.add(cmp);
            }
        }
        inspectorPanel.revalidate();
        inspectorPanel.repaint();
    }

    /**
     * Returns first selected custom property.
     */
    public CustomProperty getSelectedCustomProperty() {
        return (CustomProperty) getSelectedElement();
    }

    /**
     * Return selected elements.
     */
    public Collection getSelectedPolicies() {
        return getSelectedElements();
    }

    protected String[] getInformationKeys(Object value) {
        String[] keys = new String[1];
        keys[0] = _localizator.getResourceString("DESCRIPTION");
        return keys;
    }

    protected String[] getInformationValues(Object value) {
        return new String[0];
    }

    /**
     * The column order here matches cases 0 to 2 in getObjectValue and getComparisonValue.
     */
    protected String[] getColumnsTitle() {
        String[] values = new String[3];
        values[0] = _localizator.getResourceString("KEY_COLUMN");
        values[1] = _localizator.getResourceString("TYPE_COLUMN");
        values[2] = _localizator.getResourceString("VALUE_COLUMN");
        return values;
    }

    protected Object getObjectValue(Object value, int column) {
        CustomProperty cp = (CustomProperty) value;
        switch (column) {
            case 0:
                return cp.getKey();
            case 1:
                return cp.getContentType();
            case 2:
                // hasThumbnail is also true while the thumbnail is still pending, so this can
                // return a null thumbnail until the task fires the cell update.
                if (getDisplayToken(cp).hasThumbnail()) {
                    return getDisplayToken(cp).thumbnail;
                }

                return TypeConverter.getSharedConverter().toDisplayValue(cp.getContent());

        }
        return "";
    }

    protected Comparable getComparisonValue(int column, Object value) {
        CustomProperty cp = (CustomProperty) value;
        switch (column) {
            case 0:
                return cp.getKey();
            case 1:
                return cp.getContentType();
            case 2:
                // Sorting always uses the converted text, so rows that show an image are ordered
                // by their content's display value.
                return TypeConverter.getSharedConverter().toDisplayValue(cp.getContent());

        }
        return "";
    }

    protected boolean matchSearch(Object value, String string) {
        CustomProperty cp = (CustomProperty) value;
        // Tries key, then content type, then content string, and stops at the first match.
        boolean ok = matchInputString(cp.getKey(), string);
        if (!ok) {
            ok = matchInputString(cp.getContentType(), string);
        }
        if (!ok) {
            ok = matchInputString(cp.getContentString(), string);
        }
        return ok;
    }

    /**
     * Weak keys let a token go once its property is no longer referenced elsewhere; lookups use
     * CustomProperty's equals and hashCode.
     */
    private transient WeakHashMap<CustomProperty, DisplayToken> displayTokens = new WeakHashMap<CustomProperty, DisplayToken>();

    /**
     * Returns null for a null item. Otherwise it returns one token per property, and making one
     * for a MimeAttachment schedules its thumbnail work, so the first lookup from any caller
     * starts it.
     */
    private DisplayToken getDisplayToken(CustomProperty item) {
        if (item == null) {
            return null;
        }
        synchronized (displayTokens) {
            DisplayToken dt = displayTokens.get(item);
            if (dt == null) {
                dt = new DisplayToken(item);
                displayTokens.put(item, dt);
            }
            return dt;
        }
    }

    /**
     * The same 64 pixels is used for the row height and for both bounds of the thumbnail.
     */
    protected int getThumbnailHeight() {
        return 64;
    }

    protected boolean isRowHeightManaged() {
        return true;
    }

    public void setElements(Collection hs) {
        super.setElements(hs);
        // Clears the inspector so a component from the previous element set is not left on screen.
        insepctElement(null);
    }

    /**
     * A MimeAttachment row is 64 pixels high while its task is pending; if no thumbnail was built,
     * it falls back to the base height once the task ends.
     */
    protected int getRowHeight(Object value) {
        CustomProperty item = (CustomProperty) value;
        if (getDisplayToken(item).hasThumbnail()) {
            return getThumbnailHeight();
        }
        return super.getRowHeight(value);
    }

    /**
     * Each token is scheduled at most once, from its constructor, and only for a "MimeAttachment"
     * property.
     */
    private class DisplayToken extends TimerTask {
        public DisplayToken(CustomProperty item) {
            if ("MimeAttachment".equals(item.getContentType())) {
                workingProperty = item;

                //schedule thumbnail creation
                thumbnailCreatorQueue.schedule(this, 0);

            } else {
                // Other content types get a fixed placeholder inspector at once and never run on
                // the timer.
                inspection = new DiagonalTextPanel("No inspector");
                inspection.setBackground(UIUtils.dunesControlBackground);
            }
        }

        public boolean hasThumbnail() {
            if (workingProperty != null) {
                return true;
            }
            return thumbnail != null;
        }

        /**
         * Unlike hasThumbnail, this ignores a finished thumbnail and is true only while the task
         * is still pending.
         */
        public boolean isThumbnailCapable() {
            if (workingProperty != null) {
                return true;
            }
            return false;
        }

        public void run() {
            if (workingProperty != null) {
                try {
                    long freeMemory = Runtime.getRuntime().freeMemory();
                    // Below 10000 free bytes the task returns; the finally block then clears
                    // workingProperty, so the row gets no thumbnail and nothing schedules the task
                    // again.
                    if (freeMemory < 10000) {
                        System.out.println("Memory too low, avoiding thumbnail creation...");
                        return;
                    }

                    MimeAttachment mimeAttachment = (MimeAttachment) workingProperty
                            .getContent();

                    MimeElementViewCreator creator = new MimeElementViewCreator(
                            mimeAttachment.getMimeType(), mimeAttachment.getContent());

                    if (creator.canCreateThumbnail()) {

                        // The thumbnail is bounded to a 64 by 64 box.
                        Image img = creator.createThumbnail(getThumbnailHeight(), getThumbnailHeight());
                        thumbnail = new ImageIcon(img);

                        inspection = creator.createInspectorPanel(workingProperty.key);
                    }
                    // Makes sure the inspector is not null when no thumbnail could be made,
                    // showing the MIME type as text instead.
                    if (inspection == null) {
                        inspection = new DiagonalTextPanel(mimeAttachment.getMimeType());
                        inspection.setBackground(UIUtils.dunesControlBackground);
                    }

                    // Row and selection are read on the timer thread; the table update and
                    // reinspection are then done on the event thread. The property is no longer
                    // pending, so its row takes the height of what was built.
                    final CustomProperty property = workingProperty;
                    final int row = getRowForElement(workingProperty);
                    final boolean reinspect = getSelectedCustomProperty() == workingProperty;
                    workingProperty = null;
                    // A row of -1 means the property is not currently in the table, so no UI
                    // update is queued.
                    if (row != -1) {
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                // Column 2 is the value column, where the thumbnail now appears.
                                tableModel.fireTableCellUpdated(row, 2);
                                mainTable.setRowHeight(row, getRowHeight(property));
                                if (reinspect) {
                                    insepctElement(getSelectedCustomProperty());
                                }
                            }
                        });
                    }
                } finally {
                    // Runs on an early return or an exception as well, so afterwards hasThumbnail
                    // depends only on whether a thumbnail was built.
                    workingProperty = null;
                }
            }
        }

        /**
         * Non-null only from construction until run ends; it marks the token as pending.
         */
        private transient CustomProperty workingProperty;
        private ImageIcon thumbnail;
        private JComponent inspection;
    }

}
