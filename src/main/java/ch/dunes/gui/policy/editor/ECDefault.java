/*
 * Fallback editor component that shows only a fixed "Default Editor" label, titles its tree node
 * from the edited object's toString, and hands the object back unchanged because it offers no
 * fields to edit.
 */
package ch.dunes.gui.policy.editor;

import java.awt.BorderLayout;

import javax.swing.Icon;
import javax.swing.JLabel;

@SuppressWarnings("serial")
public class ECDefault extends EditorComponent {


    @Override
    protected void initizlize() {
        super.initizlize();
        final JLabel l = new JLabel("Default Editor");
        add(l,BorderLayout.CENTER);
    }

    @Override
    public Icon getTreeIcon() {
        return null;
    }

    @Override
    public String getTreeTitle() {
        return "OBJECT : " + getEditedObject().toString();
    }

    @Override
    public void updateField() {
    }

    @Override
    public Object updateObject() {
        return getEditedObject();
    }

    @Override
    public void setTreeTitle(final String value) {
    }
}
