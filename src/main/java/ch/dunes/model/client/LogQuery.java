package ch.dunes.model.client;

import ch.dunes.util.URI;

import java.io.Serializable;

/**
 * A search of the server's log events: of an originator or a target, at least of a severity,
 * containing a text, at most a number of them.
 */
public class LogQuery implements Serializable {

    /**
     * The query is sent serialized; different values on client and server make the call fail with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private String originatorId;
    private URI targetUri;
    /**
     * The default of -1 in both int fields means no threshold and no limit.
     */
    private int severityThreshold = -1;
    private String userInputString;
    private int fetchLimit = -1;

    public String getOriginatorId() {
        return originatorId;
    }

    public void setOriginatorId(String originatorId) {
        this.originatorId = originatorId;
    }

    public URI getTargetUri() {
        return targetUri;
    }

    public void setTargetUri(URI targetUri) {
        this.targetUri = targetUri;
    }

    /** The lowest severity returned (-1: all). */
    public int getSeverityThreshold() {
        return severityThreshold;
    }

    public void setSeverityThreshold(int severityThreshold) {
        this.severityThreshold = severityThreshold;
    }

    /** Text the descriptions must contain (null or empty: any). */
    public String getUserInputString() {
        return userInputString;
    }

    public void setUserInputString(String userInputString) {
        this.userInputString = userInputString;
    }

    /** The most events returned (-1: no limit). */
    public int getFetchLimit() {
        return fetchLimit;
    }

    public void setFetchLimit(int fetchLimit) {
        this.fetchLimit = fetchLimit;
    }
}
