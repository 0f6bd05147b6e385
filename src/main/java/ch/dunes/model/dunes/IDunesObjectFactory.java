package ch.dunes.model.dunes;

import ch.dunes.model.IObjectFactory;
import ch.dunes.util.DunesServerException;

import java.rmi.RemoteException;

/**
 * Reads element contents and their signatures, and saves the own fields (not the content) of
 * actions, policies and policy templates.
 */
public interface IDunesObjectFactory extends IObjectFactory {

    /**
     * The content of the element (null when the server holds none for it).
     */
    DunesObjectContent getDunesObjectContent(DunesObject owner) throws RemoteException, DunesServerException;

    /**
     * The signature approving the content of the element with this id (null when unsigned).
     */
    ContentSignature getContentSignature(String dunesObjectId) throws RemoteException, DunesServerException;

    /**
     * Saves only the action's own fields, not its content.
     */
    void updateScriptModuleOnly(ScriptModule scriptModule) throws RemoteException, DunesServerException;

    /**
     * Saves only the own fields. updatePolicyWithContent saves the content as well.
     */
    void updatePolicyOnly(Policy policy) throws RemoteException, DunesServerException;

    /**
     * Saves only the template's own fields. updatePolicyTemplateWithContent saves the content too.
     */
    void updatePolicyTempateOnly(PolicyTemplate policyTemplate) throws RemoteException, DunesServerException;

    /**
     * Saves the policy's own fields and its content (the XML of its items, events and attributes).
     */
    void updatePolicyWithContent(Policy policy, IContentApproval content) throws RemoteException, DunesServerException;

    /**
     * Saves the policy template's own fields and its content.
     */
    void updatePolicyTemplateWithContent(PolicyTemplate policyTemplate, IContentApproval content)
            throws RemoteException, DunesServerException;
}
