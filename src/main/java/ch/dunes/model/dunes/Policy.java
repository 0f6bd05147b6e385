package ch.dunes.model.dunes;

import ch.dunes.model.IObjectFactory;
import ch.dunes.model.IOperationsVerifier;
import ch.dunes.model.IVSOFactory;
import ch.dunes.model.ar.IAccessRightsOwner;
import ch.dunes.model.dunes.xml.XmlPolicyContentWriter;
import ch.dunes.util.DunesServerException;

import java.rmi.RemoteException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A policy running on the server: it watches its items and reacts to their events, as the user it
 * runs as. It is applied on a holder (holderId, "server" for the server itself) under an object
 * name.
 */
public class Policy extends PolicyGeneric implements IOperationsVerifier, IAccessRightsOwner {

    private static final long serialVersionUID = 1L;

    private static final Logger log = LoggerFactory.getLogger(Policy.class);

    /**
     * Settable, and also public. "server" names the server itself as holder.
     */
    public String holderId;
    private String objectName;
    private String state;
    private int priority;
    private int startMode;
    /** 1 when the policy can no longer be edited */
    private int sealedState;
    /** true for a policy of the server itself, which only administrators manage */
    private boolean internal;
    private String runningUserName;
    private String runningPassword;
    private String allowedOperations;

    public Policy(IObjectFactory factory, String id) {
        super(factory, id);
    }

    public void setHolderId(String holderId) {
        this.holderId = holderId;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    /**
     * The holder of a policy is known to the server only (holderId); the client holds no holder
     * object.
     */
    public IPolicyHolder getPolicyHolder() {
        return null;
    }

    /**
     * "started" or "stopped". A state set to null (on a change notification) is read again from
     * the factory: started when the factory lists the policy among the started ones.
     */
    public String getState() {
        // A null state is read again only through an IVSOFactory. With any other factory it stays
        // null.
        if (state == null && getFactory() instanceof IVSOFactory) {
            try {
                // One query lists all started policies. The contains test rests on how policies
                // compare in equals.
                state = ((IVSOFactory) getFactory()).getPoliciesForState("started").contains(this) ? "started" : "stopped";
            } catch (Exception e) {
                // On failure the state stays null, so the next call tries again.
                log.warn("Unable to read the state of policy " + getName() + ": " + e.getMessage(), e);
            }
        }
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /** 1 when the policy starts with the server, 0 when started by hand. */
    public int getStartMode() {
        return startMode;
    }

    public void setStartMode(int startMode) {
        this.startMode = startMode;
    }

    public int getSealed() {
        return sealedState;
    }

    public boolean isInternal() {
        return internal;
    }

    public String getRunningUserName() {
        return runningUserName;
    }

    public void setRunningUserName(String runningUserName) {
        this.runningUserName = runningUserName;
    }

    public String getRunningPassword() {
        return runningPassword;
    }

    public void setRunningPassword(String runningPassword) {
        this.runningPassword = runningPassword;
    }

    public String getAllowedOperations() {
        return allowedOperations;
    }

    public void setAllowedOperations(String allowedOperations) {
        this.allowedOperations = allowedOperations;
    }

    @Override
    protected String writeContent() {
        return new XmlPolicyContentWriter().getXmlContentFromPolicyGeneric(this, true, false);
    }

    @Override
    protected void storeWithContent(IDunesObjectFactory factory) throws RemoteException, DunesServerException {
        // Saves the own fields and the content in one call. The content holds the XML
        // savePolicyContent wrote just before.
        factory.updatePolicyWithContent(this, getPolicyContent());
    }

    /** Drops the content and the state read, to read them again. */
    @Override
    public void invalidate() {
        // super drops the content, its parsed elements and the touched flag. Dropping the state
        // here makes getState read it again.
        super.invalidate();
        state = null;
    }
}
