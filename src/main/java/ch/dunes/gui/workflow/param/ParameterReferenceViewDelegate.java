/*
 * Callback through which a ParameterReferenceView passes on requests to navigate to a parameter, a
 * binding on a workflow item, or a presentation property.
 */
package ch.dunes.gui.workflow.param;

import ch.dunes.model.IParameter;
import ch.dunes.model.workflow.BindingElement;
import ch.dunes.model.workflow.WorkflowItem;

public interface ParameterReferenceViewDelegate {

	public void navigateParameter(ParameterReferenceView pv, IParameter parameter);
	public void navigateBinding(ParameterReferenceView pv, WorkflowItem item, BindingElement w);
	public void navigatePresentation(ParameterReferenceView pv, IParameter property);
	
	
	
}
