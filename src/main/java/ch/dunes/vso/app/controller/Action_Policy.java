/*
 * Starts and stops policies after checking that the current user may do so. Both methods use the
 * same gate: admins pass directly, and so does a user whose name equals the policy's running user.
 * Anyone else must type the running user's password, which is compared with the password stored on
 * the policy. Internal policies have extra rules: only admins may start them, and stopping one
 * needs admin or running-user rights plus a confirmation. The server call runs inside a progress
 * dialog, and the selection refresh is scheduled after the attempt whether or not it failed.
 */
package ch.dunes.vso.app.controller;

import ch.dunes.gui.PasswordChooser;
import ch.dunes.gui.ProcessDialog;
import ch.dunes.gui.Processable;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.viewer.ViewerPane;
import ch.dunes.model.client.VSOFactoryClient;
import ch.dunes.model.dunes.Policy;
import ch.dunes.vso.app.DialogHelper;

import javax.swing.JFrame;

public class Action_Policy {

    public static void startPolicy(ViewerPane viewerPane, final Policy policy) {
        JFrame frame = (JFrame) UIUtils.getParentFrame(viewerPane);
        final VSOFactoryClient factory = (VSOFactoryClient) policy.getFactory();
        // True for non-admins; cleared below when the connected user is the running user.
        boolean shouldLogin = !factory.hasAdminRights();
        String username = policy.getRunningUserName();
        String password = policy.getRunningPassword();
        String couldStartText = null;

        // in any case, if this is the same user, it is allowed to start
        // the policy
        if (shouldLogin && factory.getUserToken().getUserName().equals(username)) {
            shouldLogin = false;
        }

        // no one but an admin can start an internal policy
        if (policy.isInternal() && (factory.hasAdminRights() == false)) {
            DialogHelper.notAllowed(frame, viewerPane.getResourceString("INTERNAL_POLICY_NON_MANAGEABLE"));
            return;
        }

        if (shouldLogin) {
            String title = viewerPane.getResourceString("PASSWORD");
            String text = viewerPane.getResourceString("INPUT_PASSWORD_FIELD") + " '" + username + "'";
            String oldPassword = PasswordChooser.chooseString(frame, title, text, "");
            // Null means the prompt was cancelled; nothing is shown or started.
            if (oldPassword == null) {
                return;
            }
            // couldStartText carries the outcome: null means allowed, otherwise it holds the
            // message to show. For example, a wrong password for user "ops" gives the
            // WRONG_PASSWORD_FOR_USER text followed by " ops".
            if (oldPassword.equals(password)) {
                couldStartText = null;
            } else {
                couldStartText = viewerPane.getResourceString("WRONG_PASSWORD_FOR_USER") + " " + username;
            }
        } else {
            couldStartText = null;
        }
        if (couldStartText == null) {
            String pTitle = viewerPane.getResourceString("START_POLICY_TITLE");
            String pText = viewerPane.getResourceString("START_POLICY_TEXT");
            // The anonymous task captures the final factory and policy; ProcessDialog runs it
            // while showing the title and text.
            Processable proc = new Processable() {
                public Object execute() throws Exception {
                    factory.startPolicy(policy);
                    return null;
                }
            };
            try {
                ProcessDialog.executeProcess(frame, proc, pTitle, pText);
            } catch (Exception e1) {

                viewerPane.errorHandler(e1);
            }
            // indicates that the selected policy status should be retrieved
            viewerPane.scheduleSelectionRefresh();
        } else {
            // can not start the policy with the password.
            DialogHelper.infoDialog(frame, viewerPane.getResourceString("COULD_NOT_START_POLICY"), couldStartText);
        }
    }

    public static void stopPolicy(ViewerPane viewerPane, final Policy policy) {
        JFrame frame = (JFrame) UIUtils.getParentFrame(viewerPane);
        final VSOFactoryClient factory = (VSOFactoryClient) policy.getFactory();
        boolean shouldLogin = !factory.hasAdminRights();
        String couldStartText = null;
        String username = policy.getRunningUserName();
        String password = policy.getRunningPassword();

        // in any case, if this is the same user, it is allowed to stop
        // the policy
        if (shouldLogin && factory.getUserToken().getUserName().equals(username)) {
            shouldLogin = false;
        }

        // only an admin or the running user can stop an internal policy
        if (policy.isInternal()) {
            if (shouldLogin) {
                DialogHelper.notAllowed(frame, viewerPane.getResourceString("INTERNAL_POLICY_NON_MANAGEABLE"));
                return;
            } else {
                int ret = DialogHelper.confirmeOperation(frame,
                        viewerPane.getResourceString("CONFIRM_STOP_INTERNAL_POLICY"));
                if (ret == -1) {
                    return;
                }
            }
        }

        // Same password check as startPolicy; here couldStartText holds the reason a stop was
        // refused.
        if (shouldLogin) {
            String title = viewerPane.getResourceString("PASSWORD");
            String text = viewerPane.getResourceString("INPUT_PASSWORD_FIELD") + " '" + username + "'";
            String oldPassword = PasswordChooser.chooseString(frame, title, text, "");
            if (oldPassword == null) {
                return;
            }
            if (oldPassword.equals(password)) {
                couldStartText = null;
            } else {
                couldStartText = viewerPane.getResourceString("WRONG_PASSWORD_FOR_USER") + " " + username;
            }
        } else {
            couldStartText = null;
        }
        if (couldStartText == null) {
            String pTitle = viewerPane.getResourceString("STOP_POLICY_TITLE");
            String pText = viewerPane.getResourceString("STOP_POLICY_TEXT");
            Processable proc = new Processable() {
                public Object execute() throws Exception {
                    factory.stopPolicy(policy);
                    return null;
                }
            };
            try {
                ProcessDialog.executeProcess(frame, proc, pTitle, pText);
            } catch (Exception e1) {
                viewerPane.errorHandler(e1);
            }
            // The refresh is scheduled even after an error, so the displayed status is fetched
            // again.
            viewerPane.scheduleSelectionRefresh();
        } else {
            // can not stop the policy with the password.
            DialogHelper.infoDialog(frame, viewerPane.getResourceString("COULD_NOT_STOP_POLICY"), couldStartText);
        }
    }

}
