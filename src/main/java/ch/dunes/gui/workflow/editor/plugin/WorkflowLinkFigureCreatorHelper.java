/*
 * Builds a workflow link item that calls another workflow from the host workflow being edited.
 * createWorkflowItemLink attaches the linked workflow, derives one in binding per linked input and
 * one out binding per linked output, and copies the linked name and description. The binding
 * builders are public and are also used by SubElementsFigureCreatorHelper.
 * createFigureFromWorkflow wraps the item in a figure or returns null when there is no linked
 * workflow.
 */
package ch.dunes.gui.workflow.editor.plugin;

import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.model.workflow.BindingElement;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowItemLink;

import com.vmware.o11n.workflow.schemadesigner.figures.WorkflowLinkFigure;

import java.util.Collection;
import java.util.Vector;

public class WorkflowLinkFigureCreatorHelper {
    

    public static WorkflowItemLink createWorkflowItemLink(Workflow workflow, Workflow linked) {
        // linked must not be null here; only createFigureFromWorkflow guards against that. The
        // return value of this call is discarded.
        linked.getWorkflowContent();
        
        WorkflowItemLink itemLink = new WorkflowItemLink();
        itemLink.setLinkedWorkflow(linked);
        
        itemLink.setInBinding(manageInBinding(workflow, linked));
        itemLink.setOutBinding(manageOutBinding(workflow, linked));
        
        itemLink.setDisplayName(linked.getName());
        itemLink.setDescription(linked.getDescription());
        
        itemLink.setWorkflow(workflow);        
        
        return itemLink;
    }

    /**
     * Builds the out bindings from the output parameters of the linked workflow, matched against the
     * output parameters of the current workflow.
     */
    public static Vector<BindingElement> manageOutBinding(Workflow workflow, Workflow linked) {
        // Never returns null: with no out parameters the vector is empty.
        Vector<BindingElement> outBinding = new Vector<BindingElement>();
        BindingElement be;
        Collection<ScriptModuleParameter> linkedOutParameters = linked.getOutParameters();
        if (linkedOutParameters != null) {
            for (ScriptModuleParameter param : linkedOutParameters) {
                String exportName = null;
                if (workflow != null) {
                    // The host's out parameters are searched, so a linked output binds to a host
                    // output or attribute of equivalent type.
                    exportName = NameMatcherHelper.findBestMatchingParameter(workflow, param.getName(), param.getType(), true);
                }
                be = new BindingElement(param.getName(), exportName, param.getType());
                be.setDescription(param.getDescription());
                outBinding.add(be);
            }
        }
        return outBinding;
    }

    public static Vector<BindingElement> manageInBinding(Workflow workflow, Workflow linked) {
        Vector<BindingElement> inBinding = new Vector<BindingElement>();
        BindingElement be;
        Collection<ScriptModuleParameter> linkedInParameters = linked.getParameters();
        if (linkedInParameters != null) {
            for (ScriptModuleParameter param : linkedInParameters) {
                String exportName = null;
                if (workflow != null) {
                    // The host's in parameters are searched; with no match the binding keeps a
                    // null export name. Bindings follow the iteration order of
                    // linked.getParameters().
                    exportName = NameMatcherHelper.findBestMatchingParameter(workflow, param.getName(), param.getType(), false);

                }
                // Keeps the linked parameter's own name and type; only the export name comes from
                // the host.
                be = new BindingElement(param.getName(), exportName, param.getType());
                
                be.setDescription(param.getDescription());
                inBinding.add(be);
            }
        }
        return inBinding;
    }



    
    public static WorkflowLinkFigure createFigureFromWorkflow(Workflow workflow, Workflow linked) {
        WorkflowLinkFigure figure = null;
        if (linked != null) {
            figure = new WorkflowLinkFigure(createWorkflowItemLink(workflow, linked));
        }
        return figure;
    }

    
}
