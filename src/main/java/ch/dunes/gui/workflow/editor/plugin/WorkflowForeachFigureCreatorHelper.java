/*
 * Builds a foreach item that runs a linked workflow once per element of array inputs.
 * initializeWorkflowItemForeach fills a given item: the linked workflow becomes the iteration
 * element, each linked input becomes an array-typed iterator in binding, all linked outputs are
 * folded into one array-typed out binding, and the host workflow is searched for matching names to
 * bind them to. createFigureFromWorkflow wraps the result in a figure and returns null when there
 * is no linked workflow.
 */
package ch.dunes.gui.workflow.editor.plugin;

import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.model.type.CompositeTypeDefinition;
import ch.dunes.model.type.Type;
import ch.dunes.model.workflow.BindingElement;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowItemForeach;
import ch.dunes.model.workflow.WorkflowReferenceElement;

import com.vmware.o11n.workflow.schemadesigner.figures.WorkflowItemForeachFigure;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class WorkflowForeachFigureCreatorHelper {

    public static WorkflowItemForeach createWorkflowItemForeach(Workflow workflow, Workflow linked) {
        WorkflowItemForeach foreach = new WorkflowItemForeach();
        initializeWorkflowItemForeach(workflow, linked, foreach);
        return foreach;
    }

    /**
     * linked must not be null, since it is dereferenced at once; workflow may be null, in which
     * case no export names are looked up.
     */
    public static void initializeWorkflowItemForeach(Workflow workflow, Workflow linked, WorkflowItemForeach foreach) {


                linked.getWorkflowContent();


            foreach.setIterationElement(new WorkflowReferenceElement(linked));


                manageInBinding(workflow, linked, foreach);

                manageOutBinding(workflow, linked, foreach);

                // For a linked workflow named Clone VM the display name is Foreach (Clone VM).
                foreach.setDisplayName(String.format("Foreach (%s)", linked.getName()));
                foreach.setDescription(linked.getDescription());

                foreach.setWorkflow(workflow);

    }

    private static void manageOutBinding(Workflow workflow, Workflow linked, WorkflowItemForeach foreachItem) {
        // With no outputs there is no out binding at all, which also keeps the null type returned
        // by createForeachOutputBindingType from reaching a BindingElement.
        if (linked.getOutParameters() == null || linked.getOutParameters().size() == 0) {
            return;
        }

        BindingElement be;
            be = new BindingElement(createForeachOutputBindingType(linked));
            String exportName = null;
            if (workflow != null) {
                // A null name means the first output of equivalent type is matched. The searched
                // type is be.getType() itself, which is already an array type.
                exportName = NameMatcherHelper.findBestMatchingParameter(workflow, null, be.getType(), true);
            }
            be.setExportName(exportName);

            // Marks the single out binding as an iterator, like each in binding.
            be.setIterator(true);
            foreachItem.addOutBinding(be);
    }

    public static String createForeachOutputBindingType(Workflow linkedWorkflow) {
        if (linkedWorkflow.getOutParameters() == null || linkedWorkflow.getOutParameters().size() == 0) {
            return null;
        }
        List<CompositeTypeDefinition.FieldDefinition> fieldDefinitions = new ArrayList<CompositeTypeDefinition.FieldDefinition>();
        // One output of type T gives an array of T; two outputs, such as vm and ok, give an array
        // of a composite type with one field per output, each field built from that output's type
        // and name.
        if (linkedWorkflow.getOutParameters().size() == 1) {
            ScriptModuleParameter parameter = linkedWorkflow.getOutParameters().iterator().next();
            return Type.createArrayType(parameter.getType());
        }
            for (ScriptModuleParameter parameter : linkedWorkflow.getOutParameters()) {
                    fieldDefinitions.add(new CompositeTypeDefinition.FieldDefinition(parameter.getType(), parameter.getName()));
            }
        return Type.createArrayType(new CompositeTypeDefinition(null, fieldDefinitions).toString());
    }

    private static void manageInBinding(Workflow workflow, Workflow linked, WorkflowItemForeach foreach) {
        List<BindingElement> inBinding = new ArrayList<BindingElement>();
        Collection<ScriptModuleParameter> linkedInParameters = linked.getParameters();
        if (linkedInParameters != null) {
            for (ScriptModuleParameter param : linkedInParameters) {
                String exportName = null;
                if (workflow != null) {
                    exportName = NameMatcherHelper.findBestMatchingParameter(workflow, param.getName(), Type.createArrayType(param.getType()), false);
                }

                // The binding keeps the linked parameter's own name, while both the lookup and the
                // binding use the array of its type, so an input of type T binds only to a host
                // input or attribute equivalent to an array of T.
                BindingElement be = new BindingElement(param.getName(), exportName, Type.createArrayType(param.getType()));
                be.setIterator(true);
                be.setDescription(param.getDescription());
                inBinding.add(be);
            }
        }

        foreach.setInBinding(inBinding);

    }

    public static WorkflowItemForeachFigure createFigureFromWorkflow(Workflow workflow, Workflow linked) {
        WorkflowItemForeachFigure figure = null;
        if (linked != null) {
            figure = new WorkflowItemForeachFigure(createWorkflowItemForeach(workflow, linked));
        }
        return figure;
    }

}
