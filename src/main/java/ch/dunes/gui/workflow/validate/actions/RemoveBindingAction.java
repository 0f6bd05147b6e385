/*
 * Quick fix that deletes, from one workflow item, every binding whose name equals a given
 * parameter name. A flag set at construction picks either the in or the out binding collection.
 * The collection is walked with an iterator and matching entries are removed in place. The fix
 * then returns EXECUTION_RESULT_REVALIDATE.
 */
package ch.dunes.gui.workflow.validate.actions;

import ch.dunes.gui.workflow.editor.IWorkflowItemEditorTool;
import ch.dunes.gui.workflow.validate.QuickFixAction;
import ch.dunes.gui.workflow.validate.QuickFixException;
import ch.dunes.model.workflow.BindingElement;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowItem;

import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.Iterator;

public class RemoveBindingAction extends QuickFixAction {
    
    private String parameterName;
    /**
     * true works on the item's in bindings, false on its out bindings.
     */
    private boolean isInput;
    
    public RemoveBindingAction(IWorkflowItemEditorTool workflowEditorPanel,
            Workflow workflow,WorkflowItem item, String name, boolean isInput) {
        super("cmd.binding.remove", workflowEditorPanel, workflow, item);
        this.parameterName=name;
        this.isInput=isInput;
    }

    @Override
    public int execute(ActionEvent e) throws QuickFixException {
        if(isInput) {
            Collection in = getWorkflowItem().getInBinding();
            // A null collection is skipped, so no binding is removed on that side.
            if(in!=null) {
                // Entries are dropped through Iterator.remove; removing through the collection
                // during the loop would make a standard java.util iterator throw
                // ConcurrentModificationException.
                Iterator iter = in.iterator();
                while (iter.hasNext()) {
                    BindingElement be = (BindingElement) iter.next();
                    // Every entry with a matching name is removed, not just the first; getName()
                    // is called on each element, so each binding must carry a name.
                    if(be.getName().equals(parameterName))
                        iter.remove();
                }   
            }
        } else {
            // Same walk as the input branch, applied to the out bindings.
            Collection out = getWorkflowItem().getOutBinding();
            if(out!=null) {
                Iterator iter = out.iterator();
                while (iter.hasNext()) {
                    BindingElement be = (BindingElement) iter.next();
                    if(be.getName().equals(parameterName))
                        iter.remove();
                }    
            }
        }
        return EXECUTION_RESULT_REVALIDATE;
    }

}
