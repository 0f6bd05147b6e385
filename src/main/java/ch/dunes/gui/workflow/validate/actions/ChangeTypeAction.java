/*
 * Quick fix that lets the user pick a replacement for a parameter type that was not recognised.
 * execute loads a list of types from the shared TypeConverter. The kind code given to the
 * constructor decides which list is loaded. It shows that list in a StringListChooser owned by the
 * focused window and writes the chosen type onto the parameter. Cancelling the chooser leaves the
 * parameter untouched and returns EXECUTION_RESULT_NOTHING.
 */
package ch.dunes.gui.workflow.validate.actions;

import ch.dunes.gui.StringListChooser;
import ch.dunes.gui.workflow.editor.IWorkflowItemEditorTool;
import ch.dunes.gui.workflow.validate.QuickFixAction;
import ch.dunes.gui.workflow.validate.QuickFixException;
import ch.dunes.model.IParameter;
import ch.dunes.model.type.TypeConverter;
import ch.dunes.model.workflow.Workflow;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.FocusManager;

public class ChangeTypeAction extends QuickFixAction {

    /**
     * Kind codes passed as pType; each one selects which list of available types the chooser
     * offers.
     */
    public static final int TYPE_INPUT = 1;

    public static final int TYPE_OUTPUT = 2;

    public static final int TYPE_ATTRIBUTE = 3;

    private IParameter parameter;

    /**
     * Holds one of TYPE_INPUT, TYPE_OUTPUT or TYPE_ATTRIBUTE, compared in execute.
     */
    private int parameterType;

    /**
     * The unrecognised type, shown in the chooser title so the user knows what is being replaced.
     */
    private String oldType;

    public ChangeTypeAction(IWorkflowItemEditorTool workflowEditorPanel,
            Workflow workflow, IParameter parameter, int pType, String oldType) {
        // No workflow item is passed to the base class; the fix acts only on the parameter held
        // here.
        super("cmd.parameter.set-type", workflowEditorPanel, workflow, null);
        this.parameter = parameter;
        parameterType = pType;
        this.oldType = oldType;
    }

    @Override
    public int execute(ActionEvent e) throws QuickFixException {
        // The chooser needs an owner window, so the window that currently has focus is taken as
        // its parent.
        Window window = FocusManager.getCurrentManager().getFocusedWindow();

        StringListChooser chooser = null;
        String newType = null;

        /*
         * retrieve the list of type
         */
        String[] allTypes = null;
        // Example: pType 2 (TYPE_OUTPUT) offers the output types; a code other than the three
        // constants leaves allTypes null.
        if (parameterType == TYPE_INPUT)
            allTypes = TypeConverter.getSharedConverter()
                    .getAvailableInputTypes();
        else if (parameterType == TYPE_OUTPUT)
            allTypes = TypeConverter.getSharedConverter()
                    .getAvailableOutputTypes();
        else if (parameterType == TYPE_ATTRIBUTE)
            allTypes = TypeConverter.getSharedConverter()
                    .getAvailableAttributesTypes();

        /*
         * choose a new type in the list
         */
        if (window instanceof Dialog)
            chooser = new StringListChooser((Dialog) window);
        else if (window instanceof Frame)
            chooser = new StringListChooser((Frame) window);

        // With oldType "Foo" the title reads "Unknown type : Foo"; a null result is treated as a
        // cancel.
        newType = chooser.show("Unknown type : " + oldType, "Type", allTypes);
        if (newType != null) {
            /*
             * set the new type
             */
            parameter.setType(newType);
            // EXECUTION_RESULT_REMOVE is returned only after the new type has been set.
            return EXECUTION_RESULT_REMOVE;
        }
        return EXECUTION_RESULT_NOTHING;
    }
}
