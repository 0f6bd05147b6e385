/*
 * Edits the exception binding name of a workflow's default error handler on one exception tab.
 * getEditedObject returns a fresh anonymous WorkflowItem whose binding-name accessors read and
 * write the workflow setting directly, so anything editing the binding through it changes the
 * workflow. updateField and updateObject copy the name between the tab and the workflow.
 */
package ch.dunes.gui.workflow.editor;

import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowItem;
import ch.dunes.vso.plaf.VSOUIUtils;

import com.vmware.o11n.workflow.schemadesigner.figures.DefaultErrorHandlerFigure;

import javax.swing.JTabbedPane;

public class EIGlobalErrorHandler extends EditorItem {
	private static final long serialVersionUID = 1L;

	private JTabbedPane tabbedPane;

	protected void initizlize() {
		super.initizlize();

		tabbedPane = VSOUIUtils.getTabbedPane();
		tabbedPane.add(getResourceString("TAB_EXCEPTION"), 
				createExceptionTab());	
		add(tabbedPane);
	}

	@Override
	public Object getEditedObject() {
		// Proxy item forwarding the exception binding to the workflow's default error handler
		return new WorkflowItem() {
			private static final long serialVersionUID = 1L;

			public void setExceptionBindingName(String exceptionBindingName) {
				getWorkflow().setDefaultErrorHandlerExceptionBindingName(exceptionBindingName);
			}

			public String getExceptionBindingName() {
				return getWorkflow().getDefaultErrorHandlerExceptionBindingName();
			}

			public Workflow getWorkflow() {
				return EIGlobalErrorHandler.this.getWorkflow();
			}
		};
	}

	private Workflow getWorkflow() {
		// The edited figure must be a DefaultErrorHandlerFigure; its workflow is looked up again
		// on every call.
		return ((DefaultErrorHandlerFigure) (Object) getEditedFigure()).getWorkflow();
	}

	public void updateField() {
		setExceptionBindName(getWorkflow().getDefaultErrorHandlerExceptionBindingName());
	}

	protected Object updateObject() {
		getWorkflow().setDefaultErrorHandlerExceptionBindingName(getExceptionBindName());
		return getWorkflow();
	}

	@Override
	public boolean selectViewer(String tabName) {
		// There are no named viewers, so selection requests always return false and the current
		// viewer is null.
		return false;
	}

	@Override
	public String getSelectedViewer() {
		return null;
	}
	
}
