/*
 * Wraps a ValidationPanel in a dialog. The dialog is modal unless a boolean system property is
 * set, in which case it stays non-modal and always on top. Its bounds come from the stored
 * rectangle preference "workflow_validation_frame_bounds", or default to a centered 600x400. The
 * bounds are written back when the dialog is hidden, closing or closed. Opening the window starts
 * validation, closing it through the window cancels validation, and Escape disposes the dialog.
 */
package ch.dunes.gui.workflow.validate;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.application.Application;
import ch.dunes.gui.workflow.editor.IWorkflowItemEditorTool;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.util.Localizator;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

/**
 * Dialog of workflow validation.
 * 
 */
public class ValidationDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    private static Localizator _localizator = new Localizator(ValidationPanel.class.getClassLoader(), "ch/dunes/gui/workflow/validate/Validation");

    // Main panel.
    private ValidationPanel validationPanel;

    /**
     * Build the dialog.
     */
    public ValidationDialog(Window parent, Workflow workflow, IWorkflowItemEditorTool view) {
        // Uses the standard preference-filtered rule set.
        this(parent, workflow, view, new StandardValidationRuleFactory());
    }

    public ValidationDialog(Window parent, Workflow workflow, IWorkflowItemEditorTool view, ValidationRuleFactory ruleFactory) {
        super(parent);
        setModal(true);
        // Boolean.getBoolean is true only when the system property exists and equals "true",
        // ignoring case. In every other case the dialog stays modal.
        if (Boolean.getBoolean("com.vmware.vco.modalvalidator-disabled")) {
            setModal(false);
            setAlwaysOnTop(true);
        }
            
        
        setTitle(_localizator.getResourceString("VALIDATION_TITLE"));

        initialize(workflow, view, ruleFactory);
    }

    // Action for escape.
    private final Action actionCancel = new AbstractAction("cancel", null) {

        private static final long serialVersionUID = 1L;

        public void actionPerformed(ActionEvent e) {
            // dispose fires windowClosed, where the bounds are saved. windowClosing is not fired
            // on this path.
            dispose();
        }
    };

    /**
     * Dialog's initialization.
     */
    private void initialize(Workflow workflow, IWorkflowItemEditorTool workflowEditorPanel, ValidationRuleFactory ruleFactory) {
        getContentPane().setLayout(new BorderLayout());

        // Main validation panel.
        validationPanel = new ValidationPanel(workflow, workflowEditorPanel, ruleFactory);
        // WHEN_IN_FOCUSED_WINDOW makes Escape work wherever focus sits inside the dialog. The
        // "cancel" key ties this input map entry to the action map entry below.
        validationPanel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
        validationPanel.getActionMap().put("cancel", actionCancel);
        getContentPane().add(validationPanel, BorderLayout.CENTER);

        // Read preferences.
        Rectangle rec = Application.getDefaultApplication() != null ? Application.getDefaultApplication().getRectanglePreference("workflow_validation_frame_bounds") : null;

        // No stored bounds: default size, centered
        if (rec == null) {
            setSize(600, 400); // default size in case
            UIUtils.centerWindow(this);
            
            // After centering, a location that falls outside the screen holding the parent is
            // replaced by a position relative to the parent.
            if (getParent() != null) {
                Rectangle parentBounds = getParent().getGraphicsConfiguration().getBounds();

                if (!parentBounds.contains(getLocation())) {
                    setLocationRelativeTo(getParent());
                }
            }
        } else {
            // A stored rectangle is applied instead of the default size and centering.
            UIUtils.applyDialogPreferences(this, rec);
        }

        // save and cancel window actions.
        addComponentListener(new ComponentAdapter() {
            // Hiding the dialog also saves its bounds. The null check covers running without an
            // application.
            public void componentHidden(ComponentEvent e) {
                Rectangle rec = ValidationDialog.this.getBounds();
                if (Application.getDefaultApplication() != null)
                    Application.getDefaultApplication().setRectanglePreferences("workflow_validation_frame_bounds", rec);
            }
        });

        addWindowListener(new WindowAdapter() {
            public void windowOpened(WindowEvent e) {
                // Validation starts only once the window is open, so the panel is already showing
                // while it runs.
                validationPanel.start();
            }

            public void windowClosing(WindowEvent e) {
                // Running validation is cancelled before the bounds are saved.
                validationPanel.cancel();
                Rectangle rec = ValidationDialog.this.getBounds();
                if (Application.getDefaultApplication() != null)
                    Application.getDefaultApplication().setRectanglePreferences("workflow_validation_frame_bounds", rec);
            }

            public void windowClosed(WindowEvent e) {
                // Saving on close as well covers paths that skip windowClosing, such as Escape
                // calling dispose.
                Rectangle rec = ValidationDialog.this.getBounds();
                if (Application.getDefaultApplication() != null)
                    Application.getDefaultApplication().setRectanglePreferences("workflow_validation_frame_bounds", rec);
            }
        });
    }
}
