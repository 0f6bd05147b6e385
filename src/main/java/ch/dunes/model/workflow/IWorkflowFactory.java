package ch.dunes.model.workflow;

import ch.dunes.model.IObjectFactory;
import ch.dunes.model.dunes.IContentApproval;
import ch.dunes.util.DunesServerException;
import ch.dunes.vso.sdk.api.IUserToken;

import java.rmi.RemoteException;

/**
 * Server operations the workflow objects call on the factory they were read from.
 */
public interface IWorkflowFactory extends IObjectFactory {

    /**
     * Reads the workflow stored under the id, with its own fields; its content is read separately
     * when first needed.
     */
    Workflow getWorkflowForId(String id) throws RemoteException, DunesServerException;

    /**
     * Saves the workflow's own fields (name, description, lock, version...), not its content.
     */
    void updateWorkflowOnly(Workflow workflow) throws RemoteException, DunesServerException;

    /**
     * Saves the workflow's own fields and its content (the XML of its schema).
     */
    void updateWorkflowWithContent(Workflow workflow, IContentApproval content)
            throws RemoteException, DunesServerException;

    /**
     * Reads what the waiting run of the input asks a user for: the values asked, the run's
     * variables and the form.
     */
    WorkflowInputContent getWorkflowInputContent(WorkflowInput input) throws RemoteException, DunesServerException;

    /**
     * Replaces the credentials a running token goes on with.
     */
    void changeWorkflowTokenCredential(String workflowTokenId, IUserToken userToken)
            throws RemoteException, DunesServerException;
}
