/*
 * Contract for a pattern editor: get and set the pattern string, toggle editing, supply the Swing
 * component to embed, and seed default entries.
 */
package ch.dunes.gui.date.recurrence;

import java.util.Date;

import javax.swing.JComponent;

public interface RecurrenceEditor {

    public String getPattern();

    public void setPattern(String value, Date referenceDate);

    public void setEditable(boolean value);

    public JComponent getEditorComponent();

    public void initDefaults();

}
