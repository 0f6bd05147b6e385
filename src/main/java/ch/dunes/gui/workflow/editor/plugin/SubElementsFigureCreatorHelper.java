/*
 * Builds a multiple-workflows figure holding a single sub-element that points at a linked
 * workflow. Each createFigureFromWorkflow overload copies the linked workflow's id, name and
 * description into one WorkflowItemSubElement, takes its in bindings from
 * WorkflowLinkFigureCreatorHelper matched against the host workflow, puts it in a new
 * WorkflowItemSubElements owned by the host, and wraps that in a figure. The second overload also
 * records a server URI and running credentials. The private name matcher and parameter search are
 * a stricter variant of NameMatcherHelper: exact or suffix name match and an exact type string.
 */
package ch.dunes.gui.workflow.editor.plugin;

import ch.dunes.model.Attribute;
import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowItemSubElement;
import ch.dunes.model.workflow.WorkflowItemSubElements;

import com.vmware.o11n.workflow.schemadesigner.figures.WorkflowItemSubElementsFigure;

import java.util.Collection;
import java.util.Iterator;

public class SubElementsFigureCreatorHelper {

    /**
     * True when the names are equal ignoring case or one ends with the other; unlike
     * NameMatcherHelper, prefixes do not count, so vmName matches name but nameOfVm does not.
     */
    private static boolean isMatchingName(String param, String workflowParam) {
        if (param.equalsIgnoreCase(workflowParam)) {
            return true;
        }
        if (param.toLowerCase().endsWith(workflowParam.toLowerCase())) {
            return true;
        }
        if (workflowParam.toLowerCase().endsWith(param.toLowerCase())) {
            return true;
        }
        return false;
    }

    /**
     * Attributes are searched before in parameters and the first hit wins; a null name never
     * matches, and types must be equal strings rather than equivalent ones.
     */
    private static String findBestMatchingParameter(Workflow wf, String name, String type) {
        Collection col = wf.getAttributes();
        for (Iterator iter = col.iterator(); iter.hasNext();) {
            Attribute att = (Attribute) iter.next();
            boolean nameok = false;
            if (name != null && isMatchingName(name, att.getName())) {
                nameok = true;
            } else {
                nameok = false;
            }
            if (nameok) {
                if (type.equals(att.getTypeAsString())) {
                    return att.getName();
                }
            }
        }

        col = wf.getParameters();
        for (Iterator iter = col.iterator(); iter.hasNext();) {
            ScriptModuleParameter param = (ScriptModuleParameter) iter.next();
            boolean nameok = false;
            if (name != null && isMatchingName(name, param.getName())) {
                nameok = true;
            } else {
                nameok = false;
            }
            if (nameok) {
                if (type.equals(param.getType())) {
                    return param.getName();
                }
            }
        }

        return null;
    }


    public static WorkflowItemSubElementsFigure createFigureFromWorkflow(Workflow workflow, Workflow linked) {
        WorkflowItemSubElementsFigure figure = null;
        if (linked != null) {
            // Called before the linked workflow's parameters are read below; its return value is
            // discarded.
            linked.getWorkflowContent();

            WorkflowItemSubElements wises = new WorkflowItemSubElements();
            WorkflowItemSubElement element = new WorkflowItemSubElement();
            element.setLinkedWorkflowId(linked.getId());
            element.setDisplayName(linked.getName());
            element.setDescription(linked.getDescription());
            element.setInBinding(WorkflowLinkFigureCreatorHelper.manageInBinding(workflow, linked));
            // Passing null as the host means no export names are looked up, so every out binding
            // is created with a null export name.
            element.setOutBinding(WorkflowLinkFigureCreatorHelper.manageOutBinding(null, linked));

            wises.addWfItemSubElement(element);

            wises.setDisplayName(linked.getName());

            wises.setWorkflow(workflow);
            figure = new WorkflowItemSubElementsFigure(wises);

        }
        return figure;
    }


     public static WorkflowItemSubElementsFigure createFigureFromWorkflow(Workflow workflow, Workflow linked, String serverUri, String runningUserName, String runningPassword) {
        WorkflowItemSubElementsFigure figure = null;
        if (linked != null) {



            WorkflowItemSubElements wises = new WorkflowItemSubElements();
            WorkflowItemSubElement element = new WorkflowItemSubElement();
            element.setLinkedWorkflowId(linked.getId());
            element.setDisplayName(linked.getName());
            element.setDescription(linked.getDescription());
            // This overload also stores where and as whom the linked workflow is run, and it skips
            // the getWorkflowContent call made by the other overload.
            element.setServerUri(serverUri);
            element.setRunningUserName(runningUserName);
            element.setRunningPassword(runningPassword);

            element.setInBinding(WorkflowLinkFigureCreatorHelper.manageInBinding(workflow, linked));
            element.setOutBinding(WorkflowLinkFigureCreatorHelper.manageOutBinding(null, linked));

            wises.addWfItemSubElement(element);

            wises.setDisplayName(linked.getName());

            wises.setWorkflow(workflow);
            figure = new WorkflowItemSubElementsFigure(wises);

        }
        return figure;
    }




}
