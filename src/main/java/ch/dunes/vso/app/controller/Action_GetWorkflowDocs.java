/*
 * Lets the user pick a local PDF file, runs a documentation report workflow on the server for one
 * workflow or one workflow category, and writes the report's returned attachment to that file. The
 * report workflow is found by exact name inside the root category "Library" and its child
 * "Workflow documentation". Each public entry method supplies the object to document through an
 * anonymous subclass of ResultFileListener. That listener registers with the factory client,
 * starts the workflow once its progress dialog opens, and waits for the change notification
 * reporting that the token has finished. It then saves the result, unregisters itself and closes
 * the dialog.
 */
package ch.dunes.vso.app.controller;

import ch.dunes.gui.ProcessDialogBase;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.viewer.ViewerPane;
import ch.dunes.model.IModelObject;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.client.VSOFactoryChangeToken;
import ch.dunes.model.client.VSOFactoryClient;
import ch.dunes.model.client.VSOFactoryClientListener;
import ch.dunes.model.client.VSOFactoryMessage;
import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.model.fileattachment.MimeAttachment;
import ch.dunes.model.type.ConvertorException;
import ch.dunes.model.type.TypeConverter;
import ch.dunes.model.type.UnsupportedTypeException;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowCategory;
import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.model.workflow.WorkflowTokenAttribute;
import ch.dunes.util.DunesServerException;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Collection;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Generates PDF documentation for a workflow or a workflow category.
 */
public class Action_GetWorkflowDocs {
    /**
     * The two report names are compared exactly with workflow names in the report category, while
     * the plugin name is looked up as a module name.
     */
    private static final String DOCS_WORKFLOW_SINGLE = "Get documentation for workflow";
    private static final String DOCS_WORKFLOW_CATEGORY = "Get documentation for workflow category";
    private static final String DOCS_PLUGIN_NAME = "Workflow documentation";

    /**
     * Execute the workflow to create documentation for the given workflow.
     *
     * @param viewerPane
     * @param workflow
     */
    public static void getWorkflowDocs(ViewerPane viewerPane, Workflow workflow) {
        // The parent frame owns the save dialog, so the chooser opens over the viewer's window.
        JFrame frame = (JFrame) UIUtils.getParentFrame(viewerPane);

        // A null file means the user cancelled, and nothing is run on the server.
        File targetFile = getAttachmentFileName(frame, workflow.getName(), viewerPane.getResourceString("EXPORT_DOCUMENTATION"));
        if (targetFile != null) {
            try {
                // If the report category or workflow is missing this returns null, and the
                // exception raised by the next call is rethrown below wrapped.
                Workflow reportWorkflow = getWorkflowReportWorkflow((IVSOFactoryClient) workflow.getFactory());
                reportWorkflow.loadContent();
                // The anonymous subclass binds the documented workflow as the value for the report
                // workflow's first parameter.
                new ResultFileListener(viewerPane, reportWorkflow, (VSOFactoryClient) workflow.getFactory(), targetFile) {
                    @Override
                    protected Object getReportWorkflowArgument() {
                        return workflow;
                    }
                }.execute();
            } catch (Exception e) {
                // Checked server and remote exceptions are rethrown unchecked, so callers need no
                // throws clause.
                throw new IllegalArgumentException(e);
            }
        }
    }

    /**
     * Execute the workflow to create documentation for the given category.
     *
     * @param viewerPane
     * @param category
     */
    public static void getWorkflowCategoryDocs(ViewerPane viewerPane, WorkflowCategory category) {
        JFrame frame = (JFrame) UIUtils.getParentFrame(viewerPane);

        // The suggested file name is the category name plus ".pdf" in the user's home directory.
        File targetFile = getAttachmentFileName(frame, category.getName(), viewerPane.getResourceString("EXPORT_DOCUMENTATION"));
        if (targetFile != null) {
            try {
                Workflow reportWorkflow = getWorkflowCategoryReportWorkflow((IVSOFactoryClient) category.getFactory());
                reportWorkflow.loadContent();
                // Same flow as the single-workflow case, with the category as the report argument.
                new ResultFileListener(viewerPane, reportWorkflow, (VSOFactoryClient) category.getFactory(), targetFile) {
                    @Override
                    protected Object getReportWorkflowArgument() {
                        return category;
                    }
                }.execute();
            } catch (Exception e) {
                throw new IllegalArgumentException(e);
            }
        }
    }

    /**
     * Executes the report workflow on the server and waits for its token to finish.
     * <p>
     * Once the token is finished, the resulting file attachment is stored in the target
     * file on the local file system. While the report is generated a progress dialog is shown.
     */
    private static abstract class ResultFileListener implements VSOFactoryClientListener {
        private final ViewerPane viewerPane;
        private final Workflow report;
        private final VSOFactoryClient factoryClient;
        private final File targetFile;

        /**
         * The token returned by executeWorkflow, set in windowOpened. Until then it is null, so
         * notifications that arrive earlier match no owner.
         */
        private WorkflowToken result;
        /**
         * Set in execute and cleared by disposeDialog, so a second disposal does nothing.
         */
        private ProcessDialogBase processDialog;

        private ResultFileListener(ViewerPane viewerPane, Workflow report, VSOFactoryClient factoryClient, File targetFile) {
            this.viewerPane = viewerPane;
            this.report = report;
            this.factoryClient = factoryClient;
            this.targetFile = targetFile;
        }

        /**
         * The returned object is converted to a string according to the type of the report
         * workflow's first parameter.
         */
        protected abstract Object getReportWorkflowArgument();

        public void execute() throws DunesServerException, RemoteException {
            // The listener is registered before the workflow starts so that the finish
            // notification cannot be missed. Only factoryObjectsChanged removes it; a lost
            // connection closes the dialog but leaves the listener registered.
            this.factoryClient.addPolicyFactoryClientListener(this);

            processDialog = new ProcessDialogBase(
                    UIUtils.getParentFrame(viewerPane),
                    report.getName(),
                    viewerPane.getResourceString("STARTING_WORKFLOW"),
                    null);

            // Execution starts from windowOpened, so it begins only after the dialog is shown and
            // can receive info-text updates.
            processDialog.addWindowListener(new WindowAdapter() {
                public void windowOpened(WindowEvent e) {
                    // Only the first declared parameter is filled; if the report workflow declares
                    // none, iterator().next() throws NoSuchElementException.
                    java.util.Collection attributes = Arrays.asList(
                            createParameterAttribute(report.getParameters().iterator().next(), getReportWorkflowArgument())
                    );
                    try {
                        processDialog.setInfoText(viewerPane.getResourceString("EXPORTING_DOC_REPORT"));
                        // The returned token is later matched by identity in factoryObjectsChanged
                        // to detect completion.
                        result = factoryClient.executeWorkflow(report, attributes, factoryClient.getUserToken());
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        // On failure the dialog is closed, and the error message is queued with
                        // invokeLater instead of being shown from inside the window listener.
                        processDialog.dispose();

                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                JOptionPane.showMessageDialog(UIUtils.getParentFrame(viewerPane), viewerPane.getResourceString("EXPORTING_DOC_REPORT_ERROR"), viewerPane.getResourceString("ERROR"), JOptionPane.ERROR_MESSAGE);
                            }
                        });
                    }
                }
            });
            // Showing the dialog fires windowOpened, which starts the report workflow.
            processDialog.setVisible(true);
        }

        private void disposeDialog() {
            // dispose the window
            if (processDialog != null) {
                processDialog.dispose();
                processDialog = null;
            }
        }

        /**
         * A lost connection only closes the progress dialog.
         */
        public void factoryConnectionLost(VSOFactoryClient factory, Exception ex) {
            disposeDialog();
        }

        public void factoryConnectionAvailable(VSOFactoryClient factory) {
        }

        public void factoryObjectsChanged(VSOFactoryClient factory, VSOFactoryChangeToken token) {
            // Notifications for every changed object arrive here. Only one owned by the same
            // instance as result, with the token in a finished state, is handled, so intermediate
            // token states are ignored.
            IModelObject owner = token.getOwner();
            if (owner == result && result.isFinishedState()) {
                try {
                    // getTokenResult returns null when there is no "result" attribute; the write
                    // below then throws and ends in the error message.
                    MimeAttachment attachment = (MimeAttachment) getTokenResult(result);

                    // store the result as a file
                    processDialog.setInfoText(viewerPane.getResourceString("SAVING_REPORT_FILE"));
                    Thread.sleep(2000);

                    // FileOutputStream truncates any existing file, so an earlier report at the
                    // same path is replaced.
                    FileOutputStream outputStream = new FileOutputStream(targetFile);
                    try {
                        outputStream.write(attachment.getContent());
                    } finally {
                        // The stream is closed in finally even when the write fails.
                        outputStream.close();
                    }
                } catch (Exception e) {
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            JOptionPane.showMessageDialog(UIUtils.getParentFrame(viewerPane), viewerPane.getResourceString("SAVING_REPORT_FILE_ERROR"), viewerPane.getResourceString("ERROR"), JOptionPane.ERROR_MESSAGE);
                        }
                    });
                } finally {
                    // On success and on failure alike the listener unregisters and the dialog
                    // closes, so each listener handles at most one finished token.
                    this.factoryClient.removePolicyFactoryClientListener(this);
                    disposeDialog();

                }
            }
        }

        public void factoryError(VSOFactoryClient factory, Exception ex) {
        }

        public void factoryJMSReceived(VSOFactoryClient factory, VSOFactoryMessage m) {
        }
    }

    /**
     * Prompt the user for the file the documentation is stored in.
     * The user may cancel the prompt which results in a null file.
     *
     * @param frame
     * @return the selected file or null if the user cancelled
     */
    private static File getAttachmentFileName(JFrame frame, String fileName, String dialogTitle) {
        // The chooser opens in the user's home directory and suggests the object name plus ".pdf";
        // for a workflow named "Backup" it proposes home/Backup.pdf.
        File currentDir = new File(System.getProperty("user.home"));
        final JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(dialogTitle);
        chooser.setCurrentDirectory(currentDir);
        chooser.setSelectedFile(new File(currentDir, fileName + ".pdf"));

        // The chosen file is returned as is; no ".pdf" extension is added if the user removes it.
        return chooser.showSaveDialog(frame) == JFileChooser.APPROVE_OPTION
                ? chooser.getSelectedFile()
                : null;
    }

    private static WorkflowTokenAttribute createParameterAttribute(ScriptModuleParameter parameter, final Object value) {
        try {
            // The attribute takes the parameter's name and type, so the server binds it to that
            // parameter.
            WorkflowTokenAttribute attribute = new WorkflowTokenAttribute(parameter.getName(), parameter.getType());
            // The shared TypeConverter turns the value into its string form for the parameter
            // type. Unsupported types and conversion errors are rethrown unchecked.
            attribute.setStringValue(TypeConverter.getSharedConverter().toString(parameter.getType(), value));

            return attribute;
        } catch (UnsupportedTypeException e) {
            throw new IllegalArgumentException(e);
        } catch (ConvertorException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Reads only the first attribute stack of the token and returns the first attribute named
     * "result", converted to an object using the token's factory. It returns null for a null token
     * or when no such attribute exists.
     */
    private static Object getTokenResult(WorkflowToken token) throws UnsupportedTypeException, ConvertorException {
        if (token != null) {
            Collection<WorkflowTokenAttribute> attributes = token.getAttributeStacks().get(0).getWorkflowAttributes();
            for (WorkflowTokenAttribute attribute : attributes) {
                if ("result".equals(attribute.getName())) {
                    return TypeConverter.getSharedConverter().toObject(attribute.getType(), attribute.getStringValue(),
                            token.getFactory());
                }
            }
        }
        return null;
    }

    /**
     * @param factoryClient
     * @return the workflow to convert the report for a workflow or null if the report workflow was not found.
     * @throws DunesServerException
     * @throws RemoteException
     */
    public static Workflow getWorkflowReportWorkflow(IVSOFactoryClient factoryClient) throws DunesServerException, RemoteException {
        return getWorkflow(factoryClient, DOCS_WORKFLOW_SINGLE);
    }

    /**
     * @param factoryClient
     * @return the workflow to convert the report for a workflow category or null if the report workflow was not found.
     * @throws DunesServerException
     * @throws RemoteException
     */
    public static Workflow getWorkflowCategoryReportWorkflow(IVSOFactoryClient factoryClient) throws DunesServerException, RemoteException {
        return getWorkflow(factoryClient, DOCS_WORKFLOW_CATEGORY);
    }

    /**
     * The plugin counts as enabled when module info exists for its name; any exception during the
     * lookup counts as disabled.
     */
    public static boolean isWorkflowDocumentationPluginEnabled(IVSOFactoryClient factoryClient) {
        try {
            return factoryClient.getModuleInfoForName(DOCS_PLUGIN_NAME) != null;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns the first workflow in the report category whose name matches exactly, or null when
     * the category or the workflow is missing.
     */
    private static Workflow getWorkflow(IVSOFactoryClient factory, String name) throws DunesServerException, RemoteException {
        WorkflowCategory category = getReportCategory(factory);
        if (category != null) {
            for (Workflow workflow : category.getWorkflows()) {
                if (name.equals(workflow.getName())) {
                    return workflow;
                }
            }
        }
        return null;
    }

    /**
     * Searches only two levels, a root category named "Library" and then its direct child
     * "Workflow documentation"; deeper categories are not searched.
     */
    private static WorkflowCategory getReportCategory(IVSOFactoryClient factory) throws DunesServerException, RemoteException {
        WorkflowCategory library = getCategory(factory.getRootWorkflowCategorys(), "Library");
        if (library != null) {
            return getCategory(library.getWorkflowCategorys(), "Workflow documentation");
        }
        return null;
    }

    /**
     * Linear, case-sensitive search that returns the first match; a null collection or no match
     * yields null.
     */
    private static WorkflowCategory getCategory(Collection<WorkflowCategory> categories, String name) {
        if (categories != null) {
            for (WorkflowCategory category : categories) {
                if (name.equals(category.getName())) {
                    return category;
                }
            }
        }
        return null;
    }
}
