/*
 * Fallback editor that shows a fixed "Default Editor" label, leaves the edited object unchanged
 * and has no tabs, so any tab name is rejected and the selected viewer is empty.
 */
package ch.dunes.gui.workflow.editor;

import java.awt.BorderLayout;

import javax.swing.JLabel;

/**
 * This class is the default editor
 */
public class EIDefault extends EditorItem {
    //	 Constant
    private final static long serialVersionUID = -7519026126412521486L;

    protected void initizlize() {
        super.initizlize();
        JLabel l = new JLabel("Default Editor");
        add(l, BorderLayout.CENTER);
    }

    public void updateField() {
    }

    /**
     * @see ch.dunes.gui.workflow.editor.EditorItem#updateObject()
     */
    public Object updateObject() {
        return getEditedObject();
    }

    public boolean selectViewer(String tabName) {
        return false;
    }

    public String getSelectedViewer() {
        return "";
    }
}
