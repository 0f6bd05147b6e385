package ch.dunes.log;

import java.io.Serializable;

/**
 * One line of the execution log of a running script (workflow token or action).
 */
public class ScriptingExecutionLog implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Shared by all lines of one execution.
     */
    private final String id;
    private final long timestamp;
    /**
     * Values outside -1..2 are not rejected here.
     */
    private final int severity;
    private final String text;

    /**
     * @param id        id of the execution the line belongs to
     * @param timestamp when it was logged (ms since 1970)
     * @param severity  -1 debug, 0 info, 1 warning, 2 error
     */
    public ScriptingExecutionLog(String id, long timestamp, int severity, String text) {
        this.id = id;
        this.timestamp = timestamp;
        this.severity = severity;
        this.text = text;
    }

    public String getId() {
        return id;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getSeverity() {
        return severity;
    }

    public String getText() {
        return text;
    }
}
