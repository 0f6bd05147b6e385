/*
 * Editor whose entries are time-only DateTimeFields with both hours and minutes hidden; patterns
 * are read and written with mode 1.
 */
package ch.dunes.gui.date.recurrence;

import ch.dunes.gui.date.DateTimeField;

public class MinuteEditor extends AbstractDateEditor {

    public MinuteEditor(RecurrencePatternEditorPanel ep) {
        super(ep);

    }

    protected DateTimeField createTimeField() {
        DateTimeField tf = new DateTimeField(DateTimeField.MODE_TIME);
        tf.setShowHours(false);
        tf.setShowMinutes(false);
        return tf;
    }

    protected int getMode() {

        return 1;
    }

}
