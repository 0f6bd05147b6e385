package ch.dunes.model.dunes;

import java.io.Serializable;
import java.util.Date;

/**
 * An event logged by the server about an element (its originator): what happened, how serious it
 * is (0 info, 1 warning, 2 error), when, and for which user.
 */
public class LogEvent implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 0 info, 1 warning, 2 error. Unlike LogItem, there is no -1 debug level.
     */
    private final int severity;
    private final String shortDescription;
    private final String longDescription;
    /**
     * The same Date object is stored and returned, without a copy.
     */
    private final Date logTimeStamp;
    private final String originatorUserName;
    private final String originatorUri;
    /**
     * Identifies the element the event is about, next to its URI.
     */
    private final String originatorId;

    public LogEvent(int severity, String shortDescription, String longDescription, Date logTimeStamp,
            String originatorUserName, String originatorUri, String originatorId) {
        this.severity = severity;
        this.shortDescription = shortDescription;
        this.longDescription = longDescription;
        this.logTimeStamp = logTimeStamp;
        this.originatorUserName = originatorUserName;
        this.originatorUri = originatorUri;
        this.originatorId = originatorId;
    }

    public int getSeverity() {
        return severity;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public String getLongDescription() {
        return longDescription;
    }

    public Date getLogTimeStamp() {
        return logTimeStamp;
    }

    public String getOriginatorUserName() {
        return originatorUserName;
    }

    /** The URI of the element the event is about. */
    public String getOriginatorUri() {
        return originatorUri;
    }

    public String getOriginatorId() {
        return originatorId;
    }
}
