/*
 * Highlights, on the workflow schema, the item that a tracked workflow token is executing. A token
 * is attached with setWorkflowToken, and each update call is ignored unless its id matches that
 * token's id. A matching update turns an item-stack string into one item name through
 * WorkflowExecutionSimpleStackView.computeCurrentItemName at the current stack index. It then
 * marks that name with a style chosen from the token's state. Passing a null token clears all
 * marks and resets the index to 0.
 */
package ch.dunes.gui.workflow.editor.schemadesigner;

import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.util.StringUtil;

import com.vmware.o11n.workflow.schemadesigner.style.StyleType;

import java.util.Iterator;
import java.util.List;

import org.springframework.util.StringUtils;

public class WorkflowExecutionSchemaMarker {
    private final WorkflowEditorView view;
    private WorkflowToken token;
    private int stackItemIndex=0;
    public WorkflowExecutionSchemaMarker(WorkflowEditorView view) {
        super();
        this.view=view;
    }
    /**
     * Sets marked Schema Item.
     * The style follows the token's global state; a waiting token with an
     * exception marks the element that raised it instead.
     */
    private void markSchemaFigure(WorkflowToken token, String name) {
        // computeCurrentItemName returns an empty string when the index is past the end of the
        // stack string, so such updates mark nothing.
        if(StringUtil.isBlank(name)) {
            return;
        }
        StyleType type = StyleType.DEFAULT;
        if (token.getGlobalState().equals("failed")) {
            type = StyleType.FAILED;
        }
        else if (token.getGlobalState().equals("canceled")) {
            type = StyleType.CANCELED;
        }
        else if (token.getGlobalState().equals("waiting") && StringUtils.hasText(token.getException()) && StringUtils.hasText(token.getExceptionElementName())) {
            type = StyleType.FAILED;
            name = token.getExceptionElementName();
        }
        else {
            type = StyleType.RUNNING;
        }
        view.getMarkHandler().mark(name, type);
    }
    /**
     * Marks each entry in list order through the same path as a single-item update.
     */
    public void update(String id, List<String> lastProcessedItems) {
        if (token==null || !token.getId().equals(id)) {
            return;
        }
        for (Iterator<String> iterator = lastProcessedItems.iterator(); iterator.hasNext();) {
            String itemStackForDisplay = iterator.next();
            update(itemStackForDisplay);
        }
    }
    public void update(String id, String item) {
        if (token==null || !token.getId().equals(id)) {
            return;
        }
        update(item);
    }
    private void update(String itemStackForDisplay) {
        markSchemaFigure(token, WorkflowExecutionSimpleStackView.computeCurrentItemName(itemStackForDisplay,stackItemIndex));
    }
    public void setWorkflowToken(WorkflowToken token) {
        this.token=token;
        if (this.token==null) {
            if (view.getMarkHandler()!=null) {
                view.getMarkHandler().unmarkAll();
            }
            stackItemIndex=0;
        }
    }
    /**
     * Selects which segment of each item-stack string is marked, e.g. 1 picks b from a/b/c;
     * setting a non-null token keeps this index.
     */
    public void setStackItemIndex(int index) {
        stackItemIndex=index;
    }
}
