/*
 * Shows a centered icon with a message below it, taken from getText, which a subclass overrides to
 * change the message. Editing does nothing here: updateField is empty, updateObject returns the
 * edited object unchanged, selectViewer rejects every tab and getSelectedViewer returns an empty
 * string.
 */
package ch.dunes.gui.workflow.editor;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.graphics.VCOColors;
import ch.dunes.gui.graphics.VCOFonts;
import ch.dunes.gui.plaf.VMOLightPanelUI;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * This class is a empty panel.
 */
public class EIEmpty extends EditorItem {
    private final static long serialVersionUID = 1L;
    protected JLabel       label;
    protected JLabel       icon;

    /**
     * @see ch.dunes.gui.workflow.editor.EditorItem#initizlize()
     */
    protected void initizlize() {
        super.initizlize();

        setUI(new VMOLightPanelUI());
        setOpaque(true);

        // getText is called only here, so a subclass override decides the message when the panel
        // is initialized.
        label = new JLabel(getText());

        label.setIcon(UIUtils.getIconImage(this,
                "/ch/dunes/gui/graphics/images/emptyIcon_80x80.png"));

        // Places the text centered under the icon, with the whole label centered in the panel.
        label.setHorizontalTextPosition(SwingConstants.CENTER);
        label.setVerticalTextPosition(SwingConstants.BOTTOM);
        label.setFont(VCOFonts.EMPTYLABEL_SMALL);
        label.setForeground(VCOColors.EMPTYLABEL_SMALL);
        label.setHorizontalAlignment(SwingConstants.CENTER);
        label.setVerticalAlignment(SwingConstants.CENTER);

        add(label, BorderLayout.CENTER);
    }

    /**
     * get the text from resources bundle
     */
    protected String getText() {
        return getResourceString("EMPTY_SELECTION");
    }

    /**
     * @see ch.dunes.gui.workflow.editor.EditorItem#updateField()
     */
    public void updateField() {
    }

    /**
     * @see ch.dunes.gui.workflow.editor.EditorItem#updateObject()
     */
    public Object updateObject() {
        return getEditedObject();
    }

    /**
     * @see ch.dunes.gui.workflow.editor.EditorItem#selectViewer(String)
     */
    public boolean selectViewer(String tabName) {
        return false;
    }

    /**
     * @see ch.dunes.gui.workflow.editor.EditorItem#getSelectedViewer()
     */
    public String getSelectedViewer() {
        return "";
    }
}
