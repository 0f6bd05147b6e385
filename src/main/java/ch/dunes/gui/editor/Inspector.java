/*
 * Contract for a component that displays a value and renders itself for editable or selected
 * states.
 */
package ch.dunes.gui.editor;

import javax.swing.JComponent;

public interface Inspector {

    public void setEditorValue(Object val);

    public JComponent getComponent(boolean editableMode,
                                   boolean isSelected,
                                   boolean hasBorder);

}
