/*
 * Quick fix that asks the user for a value for a workflow attribute and stores it. The workflow's
 * factory, cast to IVSOFactoryClient, and the attribute's type configure an EditorValueChooser
 * owned by the focused window. The value is written only when show returns 1. A conversion failure
 * is rethrown as a QuickFixException that carries the converter's message.
 */
package ch.dunes.gui.workflow.validate.actions;

import ch.dunes.gui.editor.EditorValueChooser;
import ch.dunes.gui.workflow.editor.IWorkflowItemEditorTool;
import ch.dunes.gui.workflow.validate.QuickFixAction;
import ch.dunes.gui.workflow.validate.QuickFixException;
import ch.dunes.model.Attribute;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.type.ConvertorException;
import ch.dunes.model.workflow.Workflow;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.FocusManager;

public class SetAttributeValueAction extends QuickFixAction {
	private Attribute attribute;
	/**
	 * Kept in its own field because execute reads the factory from it.
	 */
	private Workflow  workflow;

	public SetAttributeValueAction(
		IWorkflowItemEditorTool workflowEditorPanel,
		Workflow workflow,Attribute att) {
		super("cmd.attribute.set-value", workflowEditorPanel, workflow, null);
		attribute=att;
		this.workflow=workflow;
	}

	/* (non-Javadoc)
	 * @see ch.dunes.gui.workflow.validate.QuickFixAction#execute(java.awt.event.ActionEvent)
	 */
	@Override
	public int execute(ActionEvent e) throws QuickFixException {
		Window window= FocusManager.getCurrentManager().getFocusedWindow();
		EditorValueChooser ch=null;
		
		// The cast requires the workflow's factory to be an IVSOFactoryClient, otherwise a
		// ClassCastException is thrown.
		IVSOFactoryClient factory=(IVSOFactoryClient)workflow.getFactory();

		if (window instanceof Frame)
		    ch = new EditorValueChooser((Frame)window, attribute.getType(),factory);
		else if (window instanceof Dialog)
			ch = new EditorValueChooser((Dialog)window, attribute.getType(),factory);
		
		// With type "string" and name "host" the title is "Choose a 'string' for attribute :
		// host"; null is passed as the third argument.
		int ret = ch.show("Choose a '"+attribute.getType()+"' for attribute : "+attribute.getName(), "value",null);
		// Any return value other than 1 leaves the attribute unchanged and yields
		// EXECUTION_RESULT_NOTHING.
		if (ret == 1) {
			try {
				// getEditorValue is read only after the user has confirmed, and setValue may fail
				// converting it.
				attribute.setValue(ch.getEditorValue());
				return EXECUTION_RESULT_REMOVE;
			} catch (ConvertorException e1) {
				// The thrown message starts with "Cannot reset value, reason : " followed by the
				// converter's message.
				throw new QuickFixException("Cannot reset value, reason : "+e1.getMessage());
			}
		}
		return EXECUTION_RESULT_NOTHING;
	}

}
