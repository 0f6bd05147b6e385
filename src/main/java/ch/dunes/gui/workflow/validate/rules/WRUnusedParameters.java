/*
 * Warns about workflow input parameters, output parameters and attributes that nothing references,
 * and reports names declared more than once. collectParameterKeys builds one name-keyed table of
 * every declared name. checkItem and the default error handler check then remove each name that is
 * referenced by bindings, condition variables, sub-element credentials or exception bindings.
 * Names still left are looked up in the workflow presentation, and whatever survives gets a
 * warning with a quick fix that removes the declaration. The table is shared, mutable state that
 * each step only shrinks, so the steps must run in this order before the warnings are built.
 */
package ch.dunes.gui.workflow.validate.rules;

import ch.dunes.gui.workflow.validate.QuickFixAction;
import ch.dunes.gui.workflow.validate.ValidationElement;
import ch.dunes.gui.workflow.validate.ValidationRuleProcess;
import ch.dunes.gui.workflow.validate.actions.RemoveAttributeAction;
import ch.dunes.gui.workflow.validate.actions.RemoveParameterAction;
import ch.dunes.model.Attribute;
import ch.dunes.model.IParameter;
import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.model.presentation.PresentationDependencies;
import ch.dunes.model.presentation.PresentationElement;
import ch.dunes.model.presentation.PresentationHelper;
import ch.dunes.model.workflow.BindingElement;
import ch.dunes.model.workflow.ConditionElement;
import ch.dunes.model.workflow.InvalideWorkflowException;
import ch.dunes.model.workflow.WorkflowItem;
import ch.dunes.model.workflow.WorkflowItemGenericCondition;
import ch.dunes.model.workflow.WorkflowItemSubElement;
import ch.dunes.model.workflow.WorkflowItemSubElements;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class WRUnusedParameters extends ValidationRuleProcess
{

    public WRUnusedParameters()
    {
    }

    @Override
    protected Collection<ValidationElement> validate() throws InvalideWorkflowException
    {
        // Duplicate-name errors from collectParameterKeys and unused-name warnings both go into
        // this one list.
        Vector errors = new Vector();

        // The first declaration of a name stays in the table; later ones only produce a duplicate
        // error.
        Hashtable parametersKeys = collectParameterKeys(errors);

        // navigate through the workflow items and see what input parameters are mapped

        Collection items = getWorkflow().getWorkflowItems();
        if (items != null)
        {
            Iterator iter = items.iterator();
            while (iter.hasNext())
            {
                WorkflowItem item = (WorkflowItem) iter.next();
                // Every item of the workflow is scanned, whether or not it is reachable, so a
                // binding on an unreachable item still counts as a use.
                checkItem(errors, item, parametersKeys);
            }
        }

        // The default handler's exception binding counts as a use only when a default handler name
        // is set as well.
        if (getWorkflow().getDefaultErrorHandlerItemName() != null
            && getWorkflow().getDefaultErrorHandlerExceptionBindingName() != null)
        {
            markAsUsed(getWorkflow().getDefaultErrorHandlerExceptionBindingName(), parametersKeys);
        }

        // The presentation is consulted only while some names are still unused; if bindings
        // already cover every name, this block is skipped.
        if (parametersKeys.size() > 0)
        {

            PresentationDependencies.createValueDependencies(getWorkflow().getPresentation());

            // also check in the presentation
            for (Iterator keys = parametersKeys.keySet().iterator(); keys.hasNext();)
            {
                String k = (String) keys.next();
                List<PresentationElement> dep =
                    PresentationHelper.findAllPresentationElementsUsingParameter(getWorkflow().getPresentation(), k, false);
                if (dep != null && dep.size() > 0)
                {
                    // Removal goes through the iterator so the key-set iteration stays valid;
                    // removing from the table directly during the loop would make the iterator
                    // throw ConcurrentModificationException.
                    keys.remove();
                }
            }

        }

        // Each value is the declaring object stored by collectParameterKeys, and its type chooses
        // the message and the removal quick fix.
        for (Enumeration keys = parametersKeys.keys(); keys.hasMoreElements();)
        {
            String k = (String) keys.nextElement();
            Object type = parametersKeys.get(k);

            QuickFixAction action = null;
            if (type instanceof ScriptModuleParameter)
            {
                ScriptModuleParameter smp = (ScriptModuleParameter) type;
                action = new RemoveParameterAction(getWorkflowEditorPanel(), getWorkflow(), smp);
                addWarning(errors,
                           "Workflow parameter : '" + smp.getName() + "' is never used",
                           "Workflow parameter is never used in any tasks nor decisions",
                           smp,
                           action);
            }
            else if (type instanceof Attribute)
            {
                Attribute att = (Attribute) type;
                action = new RemoveAttributeAction(getWorkflowEditorPanel(), getWorkflow(), att);
                addWarning(errors,
                           "Workflow attribute : '" + att.getName() + "' is never used",
                           "Workflow attribute is never used in any tasks nor decisions",
                           att,
                           action);
            }

        }

        return errors;
    }

    /**
     * Input parameters, then output parameters, then attributes are added, so a clash is reported
     * against the later kind. For example, an attribute "x" declared after an input parameter "x"
     * gives "Duplicate attribute : 'x'", and the input parameter stays in the table. Hashtable
     * rejects null keys, so every name must be non-null.
     */
    private Hashtable collectParameterKeys(Vector errors)
    {
        // build a hashtable of parameter names
        Hashtable parametersKeys = new Hashtable();
        if (getWorkflow().getParameters() != null)
        {
            Iterator iter = getWorkflow().getParameters().iterator();
            ScriptModuleParameter smp;
            while (iter.hasNext())
            {
                smp = (ScriptModuleParameter) iter.next();
                // The fourth argument here is a label for the kind of declaration rather than the
                // declaring object.
                if (parametersKeys.get(smp.getName()) != null)
                {
                    QuickFixAction action = null;
                    addError(errors,
                             "Duplicate parameter : '" + smp.getName() + "'",
                             "Duplicate parameter or attribute name",
                             "Workflow input parameter",
                             action);
                }
                else
                {
                    parametersKeys.put(smp.getName(), smp);
                }
            }
        }
        if (getWorkflow().getOutParameters() != null)
        {
            Iterator iter = getWorkflow().getOutParameters().iterator();
            ScriptModuleParameter smp;
            while (iter.hasNext())
            {
                smp = (ScriptModuleParameter) iter.next();
                if (parametersKeys.get(smp.getName()) != null)
                {
                    QuickFixAction action = null;
                    addError(errors,
                             "Duplicate parameter : '" + smp.getName() + "'",
                             "Duplicate parameter or attribute name",
                             "Workflow output parameter",
                             action);
                }
                else
                {
                    parametersKeys.put(smp.getName(), smp);
                }
            }
        }

        // build a hashtable of attributes
        if (getWorkflow().getAttributes() != null)
        {
            Iterator iter = getWorkflow().getAttributes().iterator();
            Attribute att;
            while (iter.hasNext())
            {
                att = (Attribute) iter.next();
                if (parametersKeys.get(att.getName()) != null)
                {
                    QuickFixAction action = null;
                    addError(errors,
                             "Duplicate attribute : '" + att.getName() + "'",
                             "Duplicate parameter or attribute name",
                             "Workflow attribute",
                             action);
                }
                else
                {
                    parametersKeys.put(att.getName(), att);
                }
            }
        }
        return parametersKeys;
    }

    /**
     * Removes from the table every name this item refers to; it reports nothing itself, so errors
     * is not written to here.
     */
    protected void checkItem(Vector errors, WorkflowItem item, Hashtable parametersKeys)
    {

        // An item's exception binding name counts as a use whatever kind of item it is.
        if (item.getExceptionBindingName() != null)
        {
            markAsUsed(item.getExceptionBindingName(), parametersKeys);
        }

        // Generic conditions contribute only their condition variables, because their bindings are
        // not scanned in this branch; any other item takes the else branch, and there the export
        // names of its in and out bindings count.
        if (item instanceof WorkflowItemGenericCondition)
        {
            WorkflowItemGenericCondition wic = (WorkflowItemGenericCondition) item;
            Collection conditions = wic.getConditions();
            if (conditions != null)
            {
                Iterator iter = conditions.iterator();
                while (iter.hasNext())
                {
                    ConditionElement ce = (ConditionElement) iter.next();
                    if (ce.getVariable() != null)
                    {
                        markAsUsed(ce.getVariable(), parametersKeys);
                    }
                }
            }
        }
        else if (item instanceof WorkflowItem)
        {
            // check inbinding from ressource
            WorkflowItem wir = item;
            Collection inBindings = wir.getInBinding();
            if (inBindings != null)
            {
                Iterator iter = inBindings.iterator();
                while (iter.hasNext())
                {
                    BindingElement be = (BindingElement) iter.next();
                    if (be.getExportName() != null)
                    {
                        markAsUsed(be.getExportName(), parametersKeys);
                    }
                }
            }
            // verify binding to workflow parameters
            Collection outBindings = wir.getOutBinding();
            if (outBindings != null)
            {
                Iterator iter = outBindings.iterator();
                while (iter.hasNext())
                {
                    BindingElement be = (BindingElement) iter.next();
                    if (be.getExportName() != null)
                    {
                        markAsUsed(be.getExportName(), parametersKeys);
                    }
                }
            }
        }

        // This check is separate from the branch above: items that also carry sub-elements have
        // each sub-element's in and out bindings and its linked credential parameter name marked.
        if ((Object) item instanceof WorkflowItemSubElements)
        {
            WorkflowItemSubElements wises = (WorkflowItemSubElements) (Object) item;
            Collection elements = wises.getWfItemSubElements();
            if (elements != null)
            {
                WorkflowItemSubElement wise;
                Collection bindings;
                BindingElement be;

                Iterator iterMain = elements.iterator();

                while (iterMain.hasNext())
                {
                    wise = (WorkflowItemSubElement) iterMain.next();

                    bindings = wise.getInBinding();
                    if (bindings != null)
                    {
                        Iterator iter = bindings.iterator();
                        while (iter.hasNext())
                        {
                            be = (BindingElement) iter.next();
                            if (be.getExportName() != null)
                            {
                                markAsUsed(be.getExportName(), parametersKeys);
                            }
                        }
                    }
                    bindings = wise.getOutBinding();
                    if (bindings != null)
                    {
                        Iterator iter = bindings.iterator();
                        while (iter.hasNext())
                        {
                            be = (BindingElement) iter.next();
                            if (be.getExportName() != null)
                            {
                                markAsUsed(be.getExportName(), parametersKeys);
                            }
                        }
                    }

                    // A credential link on a sub-element keeps its parameter from being reported
                    // even if no binding uses it.
                    if (wise.getLinkedCredentialParameterName() != null)
                    {
                        markAsUsed(wise.getLinkedCredentialParameterName(), parametersKeys);
                    }
                }
            }
        }
    }

    /**
     * Mark parameter as used.
     * 
     * @param exportName
     * @param parameters
     */
    private void markAsUsed(String exportName, Map<String, IParameter> parameters)
    {
        // Each entry is compared in turn and removed through the iterator, so one call can drop
        // several keys. An exact match or a dotted path counts as a use: "server.name" removes key
        // "server", but "serverName" does not, because only the key plus "." is tested as a
        // prefix.
        for (Iterator<Map.Entry<String, IParameter>> it = parameters.entrySet().iterator(); it.hasNext();)
        {
            Map.Entry<String, IParameter> entry = it.next();
            if (exportName.equals(entry.getKey()))
            {
                it.remove();
            }
            else if (exportName.startsWith(entry.getKey().concat(".")))
            {
                it.remove();
            }
        }
    }

    @Override
    public String getRuleName()
    {
        return "Unused Parameters/Attributes";
    }

}
