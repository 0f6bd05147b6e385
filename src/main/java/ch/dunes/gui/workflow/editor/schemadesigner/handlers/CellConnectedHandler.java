/*
 * Reacts to one end of an edge being attached to a vertex, using the event's source, terminal,
 * edge and previous properties. On the source side, edges starting at an end figure are removed.
 * Reattaching an existing edge's source replaces its ItemLink, with a type and style chosen by the
 * new source figure. On the target side, an edge leaving a switch first gets a condition id, and
 * the switch routes that condition to the target item. Afterwards the link is connected into the
 * model unless its sink is a start figure.
 */
package ch.dunes.gui.workflow.editor.schemadesigner.handlers;

import ch.dunes.model.workflow.ConditionElement;
import ch.dunes.model.workflow.WorkflowItemSwitch;

import com.mxgraph.model.mxCell;
import com.mxgraph.util.mxEventObject;
import com.mxgraph.util.mxEventSource;
import com.mxgraph.view.mxGraph;
import com.vmware.o11n.workflow.schemadesigner.figures.ConditionFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.EndFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.Figure;
import com.vmware.o11n.workflow.schemadesigner.figures.ItemLink;
import com.vmware.o11n.workflow.schemadesigner.figures.StartFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.SwitchFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.WorkflowItemFigure;
import com.vmware.o11n.workflow.schemadesigner.style.StyleResolver;

/**
 * Connects the cells when the connection between the part is made.
 */
public class CellConnectedHandler implements mxEventSource.mxIEventListener {

    private mxGraph model;
    private StyleResolver styleResolver;
    private mxEventSource workflowCanvasEventSource;

    public CellConnectedHandler(mxGraph model, mxEventSource eventSource, StyleResolver styleResolver) {
        this.model = model;
        this.styleResolver = styleResolver;
        this.workflowCanvasEventSource = eventSource;
    }

    public void invoke(Object sender, mxEventObject evt) {
        boolean isSource = (Boolean) evt.getProperty("source");
        mxCell terminal = (mxCell) evt.getProperty("terminal");
        mxCell edge = (mxCell) evt.getProperty("edge");
        mxCell previousTerminal = (mxCell) evt.getProperty("previous");

        // if vertex was removed from model then terminal will not have a parent
        if (terminal.getParent() == null) {
            return;
        }

        if (isSource) {
            if (terminal.getValue() instanceof EndFigure) {
                model.removeCells(new Object[] {edge});
                return;
            }
            ((ItemLink) edge.getValue()).setSource((Figure) terminal.getValue());

            // A non-null previous terminal means an existing edge was moved. The link is rebuilt
            // so its type matches the new source: a condition source gives TRUE, anything else
            // gives NORMAL. The target stays the edge's current target.
            if (previousTerminal != null) {
                int type = getType((Figure) terminal.getValue());

                ItemLink link = new ItemLink((Figure) terminal.getValue(),
                        (Figure) edge.getTarget().getValue(), type, 0);

                edge.setStyle(getStyle(type));
                edge.setValue(link);
            }

        } else {
            // if switch - add new condition
            if (edge.getSource() != null
                    && edge.getSource().getValue() instanceof SwitchFigure) {
                addSwitchCondition(terminal, edge);
            }
            ((ItemLink) edge.getValue()).setSink((Figure) terminal.getValue());
        }

        // Links ending at a start figure keep their source and sink but are never connected into
        // the model.
        if (((ItemLink) edge.getValue()).getSink() instanceof StartFigure) {
            return;
        }

        ((ItemLink) edge.getValue()).connectModel();
    }

    /**
     * Integer.MIN_VALUE marks an edge that has no condition yet. Such an edge reuses a
     * disconnected condition of the switch before an empty one is created, so no condition is left
     * without an edge. An edge that already has an id keeps its condition and is only rerouted.
     */
    private void addSwitchCondition(mxCell terminal, mxCell edge) {
        SwitchFigure switchFigure = (SwitchFigure) edge.getSource().getValue();
        WorkflowItemSwitch switchItem = (WorkflowItemSwitch) switchFigure.getWorkflowItem();

        ItemLink edgeValue = (ItemLink) edge.getValue();
        int currentId = edgeValue.getId();
        // Is Link New and condition is not yet connected
        if(currentId == Integer.MIN_VALUE) {
            ConditionElement element = switchItem.getDisconnectedCondition();
            if(element == null) {
                // there is no disconnected condition, so create a new one
                edgeValue.setId(switchItem.addEmptyCondition().getId());
            } else {
                edgeValue.setId(element.getId());
            }
        }

        // Assumes the target is a workflow item figure; the switch connects the condition by the
        // target item's name.
        WorkflowItemFigure targetFigure = (WorkflowItemFigure) terminal.getValue();
        switchItem.connectOutItem(edgeValue.getId(), targetFigure.getWorkflowItem().getName());

        workflowCanvasEventSource.fireEvent(new mxEventObject("switchItemDataModified"));

    }


    // link type 0 is a normal link, 1 a "true" link
    private String getStyle(int type) {
        if (type == ItemLink.NORMAL) {
            return styleResolver.getDefaultEdgeStyle();
        }
        return styleResolver.getTrueEdgeStyle();

    }

    /**
     * Only condition figures produce TRUE links; every other source produces NORMAL.
     */
    private int getType(Figure value) {
        if (value instanceof ConditionFigure) {
            return ItemLink.TRUE;
        }
        return ItemLink.NORMAL;
    }
}
