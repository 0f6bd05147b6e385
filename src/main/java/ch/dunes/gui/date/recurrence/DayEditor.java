/*
 * Editor whose entries are plain time-only DateTimeFields; patterns are read and written with mode
 * 3.
 */
package ch.dunes.gui.date.recurrence;

import ch.dunes.gui.date.DateTimeField;

public class DayEditor extends AbstractDateEditor {

    public DayEditor(RecurrencePatternEditorPanel ep) {
        super(ep);
    }

    protected DateTimeField createTimeField() {

        return new DateTimeField(DateTimeField.MODE_TIME);
    }

    protected int getMode() {

        return 3;
    }

}
