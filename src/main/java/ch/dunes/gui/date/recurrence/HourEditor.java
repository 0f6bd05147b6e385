/*
 * Editor whose entries are time-only DateTimeFields with the hour part hidden; patterns are read
 * and written with mode 2.
 */
package ch.dunes.gui.date.recurrence;

import ch.dunes.gui.date.DateTimeField;

public class HourEditor extends AbstractDateEditor {

    public HourEditor(RecurrencePatternEditorPanel ep) {
        super(ep);

    }

    protected DateTimeField createTimeField() {
        DateTimeField tf = new DateTimeField(DateTimeField.MODE_TIME);
        tf.setShowHours(false);
        return tf;
    }

    protected int getMode() {

        return 2;
    }

}
