/*
 * Creates an empty policy named by the user and selects it in the viewer. createPolicy prompts for
 * a name and stops without a message on blank input. It then uses nameAlreadyExists to scan every
 * policy from the factory for an exact match. A new name yields a policy that runs as the
 * connected user with that user's password; the policy is inserted on the server, reported to the
 * root object and selected. A taken name shows the already-exists dialog.
 */
package ch.dunes.vso.app.controller;

import ch.dunes.gui.StringChooser;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.viewer.ViewerPane;
import ch.dunes.gui.viewer.ViewerSelection;
import ch.dunes.model.IVSOFactory;
import ch.dunes.model.ServerDunesObject;
import ch.dunes.model.client.VSOFactoryClient;
import ch.dunes.model.dunes.Policy;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.StringUtil;
import ch.dunes.vso.app.DialogHelper;

import java.awt.Frame;
import java.rmi.RemoteException;
import java.util.Collection;

public class Action_NewEmptyPolicy {
    public static void createPolicy(ViewerPane viewerPane, ServerDunesObject root) {
        Frame f = UIUtils.getParentFrame(viewerPane);
        String choice = StringChooser.chooseString(f, viewerPane.getResourceString("POLICY_NAME_TITLE"),
                viewerPane.getResourceString("NAME_FIELD"), viewerPane.getResourceString("NEW_POLICY"));
        // Blank input ends the action without any dialog.
        if (StringUtil.isBlank(choice) == false) {
            try {
                boolean already = nameAlreadyExists(choice, (IVSOFactory) root.getFactory());
                if (already == false) {
                    VSOFactoryClient factory = (VSOFactoryClient) root.getFactory();
                    // create the new policy
                    Policy newPolicy = new Policy(root.getFactory(), null);
                    newPolicy.setName(choice);
                    // The running credentials are copied from the logged-in user: the principal of
                    // the input user token, and the password characters turned into a String.
                    newPolicy.setRunningUserName((String) factory.getVSOUser().getInputUserToken().getPrincipal());
                    String pwd = new String(factory.getVSOUser().getPassword());
                    newPolicy.setRunningPassword(pwd);
                    newPolicy.setHolderId("server");
                    // The object name is derived from the chosen name; for example, "Daily" gives
                    // "policy:name=Daily".
                    newPolicy.setObjectName("policy:name=" + choice);
                    // send it to the server
                    newPolicy = factory.insertPolicy(newPolicy);
                    // The root and the selection receive the policy returned by the server, not
                    // the local object.
                    root.objectInserted(newPolicy);
                    // indicates the root object has been modified
                    viewerPane.didModifyObject(root);
                    // create the viewer path and select the policy
                    ViewerSelection selection = new ViewerSelection("policy", newPolicy);
                    viewerPane.setSelection(selection);
                } else {
                    DialogHelper.elementAlreadyExist(f);
                }
            } catch (Exception e) {
                viewerPane.errorHandler(e);
            }
        }
    }

    /**
     * Linear scan over all policies; equals is case-sensitive, so "Daily" and "daily" count as
     * different names.
     */
    private static boolean nameAlreadyExists(String choice, IVSOFactory factory) throws RemoteException,
            DunesServerException {
        Collection<Policy> policies = factory.getAllPolicies();
        for (Policy policy : policies) {
            if (choice.equals(policy.getName())) {
                return true;
            }
        }
        return false;
    }
}
