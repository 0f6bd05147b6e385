package ch.dunes.gui.workflow.editor.schemadesigner.handlers;

import ch.dunes.gui.DunesDialog2;
import ch.dunes.gui.workflow.editor.schemadesigner.WorkflowEditorView;
import ch.dunes.gui.workflow.editor.schemadesigner.diagrammodel.ElementDragHelper;
import ch.dunes.gui.workflow.editor.schemadesigner.tools.BreakpointTool;
import ch.dunes.gui.workflow.editor.schemadesigner.tools.FigureActionTool;
import ch.dunes.model.workflow.ConditionElement;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowItem;
import ch.dunes.model.workflow.WorkflowItemCondition;
import ch.dunes.model.workflow.WorkflowItemEnd;
import ch.dunes.model.workflow.WorkflowItemSwitch;
import ch.dunes.model.workflow.WorkflowNote;
import ch.dunes.util.Localizator;

import com.mxgraph.model.mxCell;
import com.mxgraph.util.mxEventObject;
import com.mxgraph.util.mxEventSource;
import com.mxgraph.view.mxGraph;
import com.vmware.o11n.workflow.schemadesigner.diagrammodel.WorkflowItemCell;
import com.vmware.o11n.workflow.schemadesigner.diagrammodel.WorkflowModelHelper;
import com.vmware.o11n.workflow.schemadesigner.figures.ConditionFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.DefaultErrorHandlerFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.EndFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.Figure;
import com.vmware.o11n.workflow.schemadesigner.figures.ItemLink;
import com.vmware.o11n.workflow.schemadesigner.figures.StartFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.WorkflowItemFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.WorkflowNoteFigure;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Listener for cell removal on the graph: keeps the workflow model in step with the deleted cells,
 * reconnects around a single deleted vertex, and then drops End elements left without edges.
 */
public class CellDeletedHandler implements mxEventSource.mxIEventListener {

    private final static Localizator LOCALIZATOR = new Localizator(
            WorkflowEditorView.class.getClassLoader(),
            "ch/dunes/gui/workflow/editor/Editor");
    
    /**
     * The current workflow.
     */
    private final Workflow workflow;

    private final FigureActionTool handler;

    private final BreakpointTool breakpointTool;
    
    private final mxEventSource workflowCanvasEventSource;

    /**
     * Set around each removeDisconnectedSubgraph call so that any removal event fired during it
     * takes the delete-everything path instead of reconnecting or opening the branch dialog; it is
     * reset to false straight after each call.
     */
    private boolean forceDelete = false;

    public CellDeletedHandler(Workflow workflow, mxEventSource eventSource,
            FigureActionTool figureHandler,
            BreakpointTool breakpointTool) {
        this.workflow = workflow;
        handler = figureHandler;
        this.breakpointTool = breakpointTool;
        workflowCanvasEventSource = eventSource;
    }

    @Override
    public void invoke(Object sender, mxEventObject event) {
        mxGraph graph = (mxGraph) sender;
        // The "cells" property holds every cell removed in this event, both vertices and edges.
        Object[] removedCells = (Object[]) event.getProperty("cells");
        List<mxCell> edges = new ArrayList<mxCell>();
        List<mxCell> vertices = new ArrayList<mxCell>();

        for (Object objCell : removedCells) {
            mxCell cell = (mxCell) objCell;
            // A vertex with a null value has no Figure behind it, so there is nothing in the model
            // to update.
            if (cell.isVertex() && cell.getValue() != null) {
                removeVertex((Figure) cell.getValue());
                vertices.add(cell);
                // We must delete breakpoints of deleted item
                removeBreakpointIfAny(cell);
            } else if (cell.isEdge()) {
                // Only edges with a target are unlinked in the model, but every edge is still
                // collected so that reconnection can see it.
                if (cell.getTarget() != null) {
                    //there may be situations when target is not defined
                    //howevr then, source must be defined and has its models linket to edge
                    removeEdge((Figure) cell.getSource().getValue(), (Figure) cell.getTarget().getValue(), (ItemLink) cell.getValue());
                }
                edges.add(cell);                
            }
        }
        // Reconnection only happens when exactly one vertex was deleted; removing several vertices
        // at once leaves their neighbours as they are.
        if(vertices.size() == 1) {
            reconnectSubgraph(graph, edges, vertices);
        }

        // This runs after reconnection, because reconnection can leave End elements with no edges.
        deleteDanglingEndElements(graph);
    }
   
    /**
     * Adds one shared End element for the incoming edges whose source was left with no outgoing
     * edge of the link's type. The first such source gets it placed next to it, and the others are
     * linked to it with the same link type.
     */
    private void addEndElementIfNeeded(FigureActionTool tool, List<mxCell> incomingEdges) {
        WorkflowItemFigure endFigure = null;

        for (mxCell edge : incomingEdges) {
            mxCell source = (mxCell) edge.getSource();
            Figure item = (Figure) source.getValue();
            ItemLink link = (ItemLink) edge.getValue();

            // We ignore errors and item with outgoing edge
            if (link.getType() != ItemLink.ERROR && !WorkflowModelHelper.hasOutgoingEdge(source, link.getType())) {

                // At first create new end element
                if (endFigure == null) {
                    endFigure = new EndFigure(new WorkflowItemEnd());
                    tool.addNextTo(item, endFigure);
                } else {
                    // Then attach the rest to this element
                    ItemLink newLink = new ItemLink(item, endFigure, link.getType(), 0);
                    tool.addFigure(newLink);
                }
            }
        }
    }

    /**
     * Removes all dangling end elements in the graph. Dangling means
     * no connection.
     *
     * @param graph the graph
     */
    private void deleteDanglingEndElements(mxGraph graph) {
        // Cells are collected first and removed afterwards, because removing them inside the loop
        // would shift the child indexes being walked.
        List<mxCell> toDelete = new ArrayList<mxCell>();
        for (int i = 0; i < graph.getModel().getChildCount(graph.getDefaultParent()); i++) {
            mxCell cell = (mxCell) graph.getModel().getChildAt(graph.getDefaultParent(), i);
            if (cell.getValue() instanceof EndFigure && cell.getEdgeCount() == 0) {
                toDelete.add(cell);
            }

            //default error handler is treated as a special case of EndFigure
            if (cell.getValue() instanceof DefaultErrorHandlerFigure && cell.getEdgeCount() == 0) {
                toDelete.add(cell);
            }
        }
        if (toDelete.size() > 0) {
            graph.removeCells(toDelete.toArray());
        }


    }

    /**
     * Reconnects the subgraph that remains after deletion if needed.
     *
     * @param graph the graph
     * @param edges the edges
     * @param vertices the vertices, must contain exactly one vertex
     */
    private void reconnectSubgraph(mxGraph graph, List<mxCell> edges, List<mxCell> vertices) {

        // A non-condition vertex reconnects its type 0 (normal) outgoing edge. A condition under
        // forceDelete uses Integer.MAX_VALUE, which no link type equals, so all of its non-error
        // branches are deleted.
        if (!(vertices.get(0).getValue() instanceof ConditionFigure)) {
            reconnectOrDeleteNextItems(graph, vertices.get(0), edges, ItemLink.NORMAL);
        } else if (forceDelete) {
            reconnectOrDeleteNextItems(graph, vertices.get(0), edges, Integer.MAX_VALUE);
        } else {
            reconnectOrDeleteBranches(graph, edges, vertices.get(0));
        }
    }


    /**
     * Asks user in a dialog which branches of the deleted condition
     * should be reconnected or deleted and does so.
     *
     * @param edges the edges
     * @param removed the removed condition
     */
    private void reconnectOrDeleteBranches(mxGraph graph, List<mxCell> edges, mxCell removed) {
        boolean hasTrue = false;
        boolean hasFalse = false;

        for (mxCell edge : edges) {
            // For edges coming off the removed vertex
            if (edge.getSource() == removed) {
                ItemLink value = (ItemLink) edge.getValue();
                if (value.getType() == ItemLink.FALSE) {
                    hasFalse = true;
                } else if (value.getType() == ItemLink.TRUE) {
                    hasTrue = true;
                }
            }
        }

        // The user is only asked when both branches exist. With a single branch that branch is
        // kept, and with none nothing is reconnected.
        if (hasTrue && hasFalse) {
            int result = DunesDialog2.runRadioButtonQuestionDialog(null, LOCALIZATOR.getResourceString("DELETE_BRANCH"), null, LOCALIZATOR.getResourceString("SELECT_BRANCH_TO_DELETE"),
                    LOCALIZATOR.getResourceString("BUTTON_OK"), new String[]{LOCALIZATOR.getResourceString("SUCCESS_BRANCH"),
                        LOCALIZATOR.getResourceString("FAILURE_BRANCH"), LOCALIZATOR.getResourceString("BOTH_BRANCHES"), LOCALIZATOR.getResourceString("NONE")}, new int[]{0, 1, 2, 3});

            //check result and decide what to do
            if (result == 0) {
                reconnectOrDeleteNextItems(graph, removed, edges, ItemLink.FALSE);
            } else if (result == 1) {
                reconnectOrDeleteNextItems(graph, removed, edges, ItemLink.TRUE);
            } else if (result == 2) {
                reconnectOrDeleteNextItems(graph, removed, edges, Integer.MAX_VALUE);
            }
        } else if (hasTrue && !hasFalse) {
            reconnectOrDeleteNextItems(graph, removed, edges, ItemLink.TRUE);
        } else if (hasFalse && !hasTrue) {
            reconnectOrDeleteNextItems(graph, removed, edges, ItemLink.FALSE);
        }
    }

    /**
     * @param removed the removed figure
     * @param edges the edges that the removed figure was part of
     * @param edgeType type of the outgoing edge to reconnect; other outgoing
     * non-error edges are deleted.
     */
    private void reconnectOrDeleteNextItems(mxGraph graph, mxCell removed,
            List<mxCell> edges, int edgeType) {
        mxCell normalEdge = null;
        mxCell errorEdge = null;
        List<mxCell> incomingEdges = new ArrayList<mxCell>();
        List<mxCell> toDelete = new ArrayList<mxCell>();

        // Find the edges that should be reconnected or deleted
        for (mxCell edge : edges) {
            ItemLink edgeValue = (ItemLink) edge.getValue();

            // The removed vertex's outgoing edges are sorted three ways: the one matching edgeType
            // is kept, the error edge is held back, and the rest are deleted. Incoming edges are
            // gathered for rewiring.
            if (edge.getSource() == removed) {
                // Edges coming off the removed vertex
                if (edgeValue.getType() == edgeType) {
                    // The one we are reconnecting
                    normalEdge = edge;
                } else if (edgeValue.getType() == ItemLink.ERROR) {
                    // Keep in mind a possible outgoing error edge
                    errorEdge = edge;
                } else {
                    // All other outgoing edges will be deleted
                    toDelete.add(edge);
                }
            } else if (edge.getTarget() == removed) {
                incomingEdges.add(edge);
            }
        }

        // Reconnect the edge if any
        if (normalEdge != null) {
            mxCell target = (mxCell) normalEdge.getTarget();
            for (mxCell edge : incomingEdges) {
                // Loops must not be allowed
                if (target != edge.getSource()) {
                    // The new edge reuses the old ItemLink value and style, so it keeps the type
                    // and id of the incoming link.
                    graph.insertEdge(graph.getDefaultParent(), "", edge.getValue(), edge.getSource(), target, edge.getStyle());
                }
            }
        }

        //add End element if needed
        addEndElementIfNeeded(handler, incomingEdges);

        // If we were bound to delete all attached subgraphs, the same applies
        // to the attached error handler subgraph
        if (errorEdge != null) {
            // An error subgraph is removed only when it leads straight to an End element, or when
            // the whole deletion is already forced. Otherwise it is left in the graph,
            // disconnected.
            if(ElementDragHelper.isEndFigure(errorEdge.getTarget()) || forceDelete) {
                forceDelete = true;
                WorkflowModelHelper.removeDisconnectedSubgraph(graph, (mxCell) errorEdge.getTarget());
                forceDelete = false;
            }
        }

        // Now delete what should be deleted
        for (mxCell edge : toDelete) {
            forceDelete = true;
            WorkflowModelHelper.removeDisconnectedSubgraph(graph, (mxCell) edge.getTarget());
            forceDelete = false;
        }
    }

    /**
     * Only Start-to-item links and item-to-item links change the model. Links that touch notes or
     * other figures are ignored.
     */
    private void removeEdge(Figure src, Figure trg, ItemLink item) {
        if (src instanceof WorkflowItemFigure && trg instanceof WorkflowItemFigure) {
            WorkflowItem srcItem = ((WorkflowItemFigure) src).getWorkflowItem();
            WorkflowItem trgItem = ((WorkflowItemFigure) trg).getWorkflowItem();
            disconnectWorkflowItem(srcItem, trgItem, item);
        }

        //if src = Start Item
        if (src instanceof StartFigure && trg instanceof WorkflowItemFigure) {
            String targetItemName = ((WorkflowItemFigure) trg).getWorkflowItem().getName();
            // The start pointer is cleared only if it still names this target, so that a pointer
            // already moved to another item is left alone.
            if (((StartFigure) src).getItemName() != null && ((StartFigure) src).getItemName().equals(targetItemName)) {
                ((StartFigure) src).setItemName(null);
            }
        }
    }
    
    private void removeVertex(Figure figure) {
        if (figure instanceof WorkflowItemFigure) {
            WorkflowItem wi = ((WorkflowItemFigure) figure).getWorkflowItem();
            workflowItemRemoved(wi);
        } else if (figure instanceof WorkflowNoteFigure) {
            WorkflowNote wn = ((WorkflowNoteFigure) figure).getWorkflowNote();
            workflow.removeWorkflowNote(wn);
        } else if (figure instanceof StartFigure) {
            ((StartFigure)figure).setItemName(null);
        }
    }

    /**
     * When user deletes link between two workflow items or if parent is deleted,
     * this method is called and modifies connections between workflow items in the
     * workflow.
     *
     * @param srcItem Source workflow item which has outgoing link.
     * @param trgItem Target workflow item to which the link was pointing.
     * @param link Active <code>ItemLink</code> object of the removed edge.
     * Its <code>type</code> field is used to indicate which type of link will be
     * removed.
     *
     * If value of <code>link</code> parameter is null, all links are removed from
     * source and target workflow items.
     */
    private void disconnectWorkflowItem(WorkflowItem srcItem, WorkflowItem trgItem,
            ItemLink link) {
        // A null link means the whole item is going away, so every link type between the two items
        // is cleared.
        if (link != null) {
            if (link.getType() == ItemLink.NORMAL) {
                removeNormalLink(srcItem, trgItem, link);
            } else if (link.getType() == ItemLink.ERROR) {
                removeErrorLink(srcItem, trgItem);
            } else if (link.getType() == ItemLink.TRUE) {
                removeTrueLink(srcItem, trgItem);
            } else if (link.getType() == ItemLink.FALSE) {
                removeFalseLink(srcItem, trgItem);
            }
        } else {
            removeNormalLink(srcItem, trgItem, null);
            removeErrorLink(srcItem, trgItem);
            removeTrueLink(srcItem, trgItem);
            removeFalseLink(srcItem, trgItem);
        }
    }

    /**
     * Removes "false" link between two <code>WorkflowItem</code>s.
     *
     * @param srcItem Source <code>WorkflowItem</code> which has outgoing link.
     * @param trgItem Target <code>WorkflowItem</code> to which the link was pointing.
     */
    private void removeFalseLink(WorkflowItem srcItem, WorkflowItem trgItem) {
        if (srcItem instanceof WorkflowItemCondition) {
            WorkflowItemCondition wiCondition = (WorkflowItemCondition) srcItem;
            // Links are matched by item name rather than by object identity.
            if (wiCondition.getAltOutItem() != null && wiCondition.getAltOutItem().getName().equals(trgItem.getName())) {
                // Remove connection between the two workflow items.
                wiCondition.setAltOutItem(null);
                wiCondition.setAltOutName(null);
            }
        }
    }

    /**
     * Removes "true" link between two <code>WorkflowItem</code>s.
     *
     * @param srcItem Source <code>WorkflowItem</code> which has outgoing link.
     * @param trgItem Target <code>WorkflowItem</code> to which the link was pointing.
     */
    private void removeTrueLink(WorkflowItem srcItem, WorkflowItem trgItem) {
        if (srcItem instanceof WorkflowItemCondition) {
            WorkflowItemCondition wiCondition = (WorkflowItemCondition) srcItem;
            if (wiCondition.getOutItem() != null && wiCondition.getOutItem().getName().equals(trgItem.getName())) {
                // Remove connection between the two workflow items.
                wiCondition.setOutItem(null);
                wiCondition.setOutName(null);
            }
        }
    }

    /**
     * Removes error link between two <code>WorkflowItem</code>s.
     *
     * @param srcItem Source <code>WorkflowItem</code> which has outgoing link.
     * @param trgItem Target <code>WorkflowItem</code> to which the link was pointing.
     */
    private void removeErrorLink(WorkflowItem srcItem, WorkflowItem trgItem) {
        // The owning workflow must be non-null, and both the catch item and the catch name must be
        // set, before the error link is cleared.
        if (srcItem.getWorkflow() != null && srcItem.getCatchItem() != null && srcItem.getCatchName() != null && srcItem.getCatchName().equals(trgItem.getName())) {
            srcItem.setCatchItem(null);
            srcItem.setCatchName(null);
        }
    }

    /**
     * Removes normal link between two <code>WorkflowItem</code>s.
     *
     * @param srcItem Source <code>WorkflowItem</code> which has outgoing link.
     * @param trgItem Target <code>WorkflowItem</code> to which the link was pointing.
     * @param link Active <code>ItemLink</code> object of the removed edge.
     * <code>link.getId()</code> value is used to indicate which
     * condition in case statement will be deleted.
     *
     * If value of <code>link</code> parameter is null, all normal links are removed
     * from source and target <code>WorkflowItem</code>s.
     */
    private void removeNormalLink(WorkflowItem srcItem, WorkflowItem trgItem,
            ItemLink link) {
        // The plain out-link is cleared whatever the link's type or id; the switch cases below
        // also need the link id.
        if (srcItem.getOutName() != null && srcItem.getOutName().equals(trgItem.getName())) {
            // Remove connection between the two workflow items.
            srcItem.setOutItem(null);
            srcItem.setOutName(null);
        }

        // This is the null-link path taken when an item is deleted. In that case switch cases are
        // left untouched.
        if (link == null) {
            return;
        }

        // Also need to modify conditions if user deletes 'case' in 'switch' workflow item.
        // User deleted link from switch workflow item
        if (srcItem instanceof WorkflowItemSwitch) {
            Collection<ConditionElement> conditions = ((WorkflowItemSwitch) srcItem).getConditions();
            for (ConditionElement condition : conditions) {
                // Label of 'case' wf. item is the same as name of current workflow item and link id is the same as link's id
                if (trgItem.getName().equals(condition.getConditionLabel()) && condition.getId() == link.getId()) {
                    // Clear label and then remove whole line
                    condition.setConditionLabel("");
                }
            }

            // Modified switch workflow item, we need to regenerate script code according
            // to all conditions in the case workflow item
            ((WorkflowItemSwitch) srcItem).generateScript();
            // Fire model data changed
            workflowCanvasEventSource.fireEvent(new mxEventObject("switchItemDataModified"));
        }
    }

    /**
     * Callback method called when user deletes workflow item from
     * our schema designer.
     *
     * @param wi Workflow Item that is being deleted.
     */
    private void workflowItemRemoved(WorkflowItem wi) {
        // Determine if we need to reconnect existing workflow
        // items to avoid orphans.
        for (WorkflowItem item : workflow.getWorkflowItems()) {
            // Every remaining item first drops its links to wi, so no item keeps pointing at the
            // removed one.
            disconnectWorkflowItem(item, wi, null);
        }

        // Then remove item from model
        workflow.removeWorkflowItem(wi);
    }

    /**
     * Deletes breakpoints that might be assigned to removed figure.
     *
     * @param cell removed graph cell
     */
    private void removeBreakpointIfAny(mxCell cell) {
        // Only WorkflowItemCell cells can hold breakpoints.
        if(cell instanceof WorkflowItemCell) {
            WorkflowItemCell wfCell = (WorkflowItemCell)cell;
            if(wfCell.getBreakpoint() != null) {
                breakpointTool.removeBreakpointFor(wfCell);
            }
        }        
    }    
}
