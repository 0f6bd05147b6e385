/*
 * Lets the current user answer a pending workflow input. It checks that the user may answer, opens
 * a wizard seeded with the input's presentation, parameters and copies of its token attributes,
 * and, when the wizard is finished, sends the answer to the server inside a progress dialog. The
 * result is true only when that answering step ran without an exception.
 */
package ch.dunes.vso.app.controller;

import ch.dunes.gui.ProcessDialog;
import ch.dunes.gui.Processable;
import ch.dunes.gui.presentation.input.PresentationWizard;
import ch.dunes.gui.workflow.input.ExecuteWorkflowWizard;
import ch.dunes.model.Attribute;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.client.VSOFactoryClient;
import ch.dunes.model.presentation.PresentationDescriptionFormat;
import ch.dunes.model.presentation.PresentationDescriptionFormatDelegate;
import ch.dunes.model.type.TypeConverter;
import ch.dunes.model.workflow.WorkflowInput;
import ch.dunes.model.workflow.WorkflowTokenAttribute;
import ch.dunes.util.Localizator;
import ch.dunes.vso.app.DialogHelper;

import java.awt.Frame;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import org.slf4j.Logger;

public class Action_AnswerWorkflowInput {

    /**
     * Texts come from the presentation editor bundle, loaded through PresentationWizard's class
     * loader.
     */
    private static Localizator _localizator = new Localizator(PresentationWizard.class.getClassLoader(), "ch/dunes/gui/presentation/input/Editor");

    public static boolean anserwWorkflowInput(final WorkflowInput workflowInput, Frame parentFrame, Logger logger) {

        // check here if the input is "sendable"...
        final VSOFactoryClient factory = (VSOFactoryClient) workflowInput.getFactory();
        boolean allowed = false;
        // Admins may answer without a server check; other users are checked with canAnswer.
        if (factory.getVSOUser().hasAdminRights()) {
            allowed = true;
        } else {
            try {
                allowed = factory.canAnswer(factory.getVSOUser(), workflowInput);
            } catch (RemoteException e) {
                // A remote failure during the check is rethrown unchecked to the caller rather
                // than treated as a refusal.
                throw new RuntimeException(e);
            }
        }

        if (!allowed) {
            // On refusal the user is told and no wizard is opened.
            DialogHelper.notAllowed(parentFrame);
            return false;
        }

        // copy the current workflow token attributes
        Vector<Attribute> addition = new Vector<Attribute>();

        Collection atts = getCurrentStackWorkflowTokenAttributes(workflowInput);
        Iterator iter = atts.iterator();
        while (iter.hasNext()) {
            WorkflowTokenAttribute att = (WorkflowTokenAttribute) iter.next();
            // Copies name, type and string value into plain attributes, so the wizard works on
            // copies and not on the input's token attributes.
            Attribute newAtt = new Attribute(att.getName(), att.getType(), att.getStringValue());
            addition.add(newAtt);
        }

        // create wizard
        ExecuteWorkflowWizard wizard = new ExecuteWorkflowWizard(parentFrame) {
            @Override
            protected String getDialogTitle() {
                return _localizator.getResourceString("INPUT_WINDOW_TITLE") + " - " + workflowInput.getName();
            }
        };

        wizard.setFactory((IVSOFactoryClient) workflowInput.getFactory());
        wizard.setPresentation(workflowInput.getPresentation());
        wizard.setInitialParameters(workflowInput.getParameters());
        wizard.setAttributes(addition);
        createDescription(workflowInput);
        wizard.showDialog();

        if (wizard.isFinished()) {
            try {
                Collection attributes = wizard.getWorkflowTokenAttributes();
                Processable process = new Processable() {
                    public Object execute() throws Exception {
                        // The input is invalidated only after the server call has returned; if the
                        // call throws, the invalidate step is skipped.
                        factory.answerWorkflowInput(workflowInput.getId(), attributes);
                        workflowInput.invalidate();
                        return null;
                    }
                };
                String pName = workflowInput.getName();
                String pTitle = _localizator.getResourceString("ANSWERING_WORKFLOW");
                ProcessDialog.executeProcess(parentFrame, process, pTitle, pName);
                return true;
            } catch (Exception ex) {
                // Failures are logged and the method falls through to return false.
                logger.error("answerWorkflowInput() -->", ex);
            }
        }
        return false;
    }

    /**
     * Picks the presentation's description, else the input's description, else its name, treating
     * empty text like null. A text argument equal to a token attribute's name is replaced by that
     * attribute's display value from the shared converter, and any other argument, or null, is
     * returned unchanged. If formatting throws, the stack trace is printed and the unformatted
     * text is returned.
     */
    private static String createDescription(WorkflowInput workflowInput) {
        final Collection<WorkflowTokenAttribute> tokenAttibutes = getCurrentStackWorkflowTokenAttributes(workflowInput);
        String desc = workflowInput.getPresentation().getDescription();
        if ((desc == null) || (desc.length() == 0)) {
            desc = workflowInput.getDescription();
        }
        if ((desc == null) || (desc.length() == 0)) {
            desc = workflowInput.getName();
        }
        PresentationDescriptionFormat formatter = new PresentationDescriptionFormat(
                new PresentationDescriptionFormatDelegate() {
                    public String convertTextArgument(String value) {
                        if (value != null) {
                            for (WorkflowTokenAttribute att : tokenAttibutes) {
                                if (att.getName().equals(value)) {
                                    return TypeConverter.getSharedConverter().toDisplayValue(att.getType(), att.getStringValue());
                                }
                            }
                        }
                        return value;
                    }
                });
        try {
            desc = formatter.format(desc);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return desc;
    }

    /**
     * The current stack's attributes are simply the attributes of the input itself.
     */
    private static Collection getCurrentStackWorkflowTokenAttributes(WorkflowInput workflowInput) {
        return workflowInput.getAttributes();
    }
}
