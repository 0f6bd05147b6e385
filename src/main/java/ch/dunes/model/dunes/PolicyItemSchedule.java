package ch.dunes.model.dunes;

import ch.dunes.util.RecurrencePattern;

import java.text.ParseException;

/**
 * A policy item raising its events on a schedule: a recurrence cycle (mode) and the pattern of the
 * moments in each cycle (see RecurrencePattern).
 */
public class PolicyItemSchedule extends PolicyItem {

    private static final long serialVersionUID = 1L;

    private String mode;
    private String pattern;

    public PolicyItemSchedule(String tag, RecurrencePattern recurrence) {
        super(tag);
        // Only the cycle and pattern strings are kept, not the RecurrencePattern itself.
        setRecurrentPattern(recurrence);
    }

    /** An item scheduled every day at midnight. */
    public static PolicyItemSchedule createPolicyItemScheduledEveryDay(String tag) throws ParseException {
        // The RecurrencePattern constructor may throw ParseException, hence the throws clause.
        return new PolicyItemSchedule(tag, new RecurrencePattern("00:00:00", "every-days"));
    }

    /** The cycle name ("every-days"...). */
    public String getModeAsString() {
        return mode;
    }

    public String getPattern() {
        return pattern;
    }

    public void setRecurrentPattern(RecurrencePattern recurrence) {
        // Mode and pattern are always replaced together, so they come from the same recurrence.
        mode = recurrence.getCycle();
        pattern = recurrence.getPattern();
    }
}
