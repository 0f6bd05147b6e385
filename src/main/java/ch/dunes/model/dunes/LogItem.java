/*
 * Holds one log line as a factory-made element with an id: a millisecond timestamp, a severity and
 * its text, with the timestamp given back as a Calendar.
 */
package ch.dunes.model.dunes;

import ch.dunes.model.IObjectFactory;

import java.util.Calendar;

/**
 * A line of a log: when, how severe (-1 debug, 0 info, 1 warning, 2 error) and its text.
 */
public class LogItem extends DunesObject {

    private static final long serialVersionUID = 1L;

    private long timestamp;
    private int severity;
    private String text;

    public LogItem(IObjectFactory factory, String id) {
        super(factory, id);
    }

    public Calendar getWhen() {
        // A new Calendar in the default time zone is built per call, so changing it leaves the
        // stored timestamp as it was.
        Calendar when = Calendar.getInstance();
        when.setTimeInMillis(timestamp);
        return when;
    }

    public void setTimestampe(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getSeverity() {
        return severity;
    }

    public void setSeverity(int severity) {
        this.severity = severity;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
