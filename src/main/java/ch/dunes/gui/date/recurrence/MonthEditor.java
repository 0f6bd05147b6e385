/*
 * Editor whose entries are date-time DateTimeFields with year and month hidden; patterns are read
 * and written with mode 5.
 */
package ch.dunes.gui.date.recurrence;

import ch.dunes.gui.date.DateTimeField;

public class MonthEditor extends AbstractDateEditor {

    public MonthEditor(RecurrencePatternEditorPanel ep) {
        super(ep);

    }

    protected DateTimeField createTimeField() {
        DateTimeField tf = new DateTimeField(DateTimeField.MODE_DATE_TIME);
        tf.setShowYear(false);
        tf.setShowMonth(false);
        return tf;
    }

    protected int getMode() {

        return 5;
    }

}
