/*
 * Drives edge drawing in the workflow schema graph, where edges start from port child cells whose
 * values are "out" or "err". Hovering a vertex that can still gain outgoing links makes
 * isValidSource reveal its free ports and remember them in visiblePorts. Those ports are hidden
 * again once a target is tested, or when the mouse is over no cell while no preview runs. When a
 * drag starts on a port, the preview is re-anchored on the port's parent vertex, and the edge
 * style is picked from the port kind and the parent figure. That style is mapped back to an
 * ItemLink type stored as the new edge's value, while the mouse icon switches between a default
 * and an error connector by port kind.
 */
package ch.dunes.gui.workflow.editor.schemadesigner.tools;

import ch.dunes.gui.workflow.editor.palette.PaletteContext;
import ch.dunes.model.workflow.WorkflowItem;
import ch.dunes.model.workflow.WorkflowItemCondition;

import com.mxgraph.model.mxCell;
import com.mxgraph.model.mxICell;
import com.mxgraph.swing.handler.mxConnectPreview;
import com.mxgraph.swing.handler.mxConnectionHandler;
import com.mxgraph.swing.mxGraphComponent;
import com.mxgraph.view.mxCellState;
import com.vmware.o11n.workflow.schemadesigner.figures.ConditionFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.EndFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.Figure;
import com.vmware.o11n.workflow.schemadesigner.figures.ItemLink;
import com.vmware.o11n.workflow.schemadesigner.figures.Link;
import com.vmware.o11n.workflow.schemadesigner.figures.NoteFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.StartFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.SwitchFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.WorkflowItemFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.WorkflowNoteFigure;
import com.vmware.o11n.workflow.schemadesigner.style.StyleResolver;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;

/**
 * A connection handler tool.
 */
public class ConnectionTool extends mxConnectionHandler {

    /**
     * Connect icons swapped in mouseMoved depending on whether the hovered cell is an "err" port.
     */
    private ImageIcon defaultConnectorIcon;
    private ImageIcon errorConnectorIcon;

    /**
     * Ports made visible while hovering a source vertex; clearEdgePorts hides them and empties the
     * list, so only the current vertex's free ports stay revealed.
     */
    private List<mxICell> visiblePorts = new ArrayList<mxICell>();

    /**
     * Edge styles from this resolver are compared with equals in calculateEdgeType, so the preview
     * style and the type mapping must come from the same resolver.
     */
    private StyleResolver styleResolver = PaletteContext.getInstance().getStyleResolver();

    public ConnectionTool(mxGraphComponent graphComponent) {
        super(graphComponent);

        this.defaultConnectorIcon = new ImageIcon(
                                                  this
                                                      .getClass()
                                                      .getResource(
                                                                   "/ch/dunes/gui/workflow/editor/palette/icons/defaultConnector.png"));
        this.errorConnectorIcon = new ImageIcon(
                                                this
                                                    .getClass()
                                                    .getResource(
                                                                 "/ch/dunes/gui/workflow/editor/palette/icons/errorConnector.png"));
        setBounds(new Rectangle(20, 20, 10, 10));
    }

    protected mxConnectPreview createConnectPreview() {

        return new mxConnectPreview(graphComponent) {

            public void start(MouseEvent e, mxCellState startState, String style) {

                // start the preview from the port's parent cell
                mxCell cell = (mxCell) startState.getCell();
                // The press lands on a port, but the edge must start at the figure vertex, so the
                // parent's state replaces the port's; the port cell is kept only to choose the
                // style.
                startState = graphComponent.getGraph().getView().getState((mxCell) cell.getParent(), false);

                String edgeStyle = calculateEdgeStyle(cell, (mxCell) startState.getCell());

                super.start(e, startState, edgeStyle);
            }

            private String calculateEdgeStyle(mxCell cell, mxCell parent) {
                if (parent.getValue() instanceof ConditionFigure) {
                    // For a condition, an "err" port gives the false-branch style and any other
                    // port the true-branch style; other figures get the error or default style in
                    // the same way.
                    return "err".equals(cell.getValue()) ? styleResolver.getFalseEdgeStyle() : styleResolver.getTrueEdgeStyle();
                } else {
                    return "err".equals(cell.getValue()) ? styleResolver.getErrorEdgeStyle() : styleResolver.getDefaultEdgeStyle();
                }
            }

            protected Object createCell(mxCellState startState, String style) {
                mxCell edge = (mxCell) super.createCell(startState, style);
                mxCell startCell = (mxCell) startState.getCell();
                Figure startFigure = (Figure) startCell.getValue();
                // The link starts with the source figure at both ends. Its type comes from the
                // style; for example, a drag from a condition's "err" port yields the false style
                // and therefore ItemLink.FALSE.
                ItemLink link = new ItemLink(
                                             startFigure, startFigure, calculateEdgeType(startFigure, style), 0);
                edge.setValue(link);
                return edge;
            }
        };
    }

    /**
     * Only ports can be the connection sources.
     */
    public boolean isValidSource(Object cellObj) {
        // A port is a valid source only when its parent vertex can still have outgoing edges. A
        // vertex with children is never itself a source: it only reveals each child port that
        // isPortEnabled accepts, so the user can grab one, and false is returned.
        final mxCell portCell = (mxCell) cellObj;
        if (portCell != null && portCell.getParent() != null) {

            if (graphComponent.getGraph().isPort(portCell)) {

                mxCell cell = (mxCell) portCell.getParent();

                return canHaveOutEdges(cell);

            } else if (graphComponent.getGraph().getModel().isVertex(portCell) && canHaveOutEdges(portCell) && !(portCell.getChildCount() == 0)) {
                for (int i = 0; i < portCell.getChildCount(); i++) {
                    mxICell port = portCell.getChildAt(i);
                    // Port values must be the strings "out" or "err"; any other value makes
                    // isPortEnabled throw IllegalArgumentException.
                    boolean state = isPortEnabled((String) ((mxCell) port).getValue(), portCell);
                    if (state) {
                        visiblePorts.add(port);
                        graphComponent.getGraph().getModel().setVisible(port, true);
                    }
                }
            }
        }
        return false;
    }

    /**
     * Switch links are always NORMAL. A condition link is TRUE only for the true style and FALSE
     * otherwise. A workflow item link is NORMAL only for the default style and ERROR otherwise;
     * any other figure gives NORMAL.
     */
    private int calculateEdgeType(Figure figSource, String style) {
        if (figSource instanceof SwitchFigure) {
            return ItemLink.NORMAL;
        }

        if (figSource instanceof ConditionFigure) {
            return style.equals(styleResolver.getTrueEdgeStyle()) ? ItemLink.TRUE : ItemLink.FALSE;
        }

        if (figSource instanceof WorkflowItemFigure) {
            return style.equals(styleResolver.getDefaultEdgeStyle()) ? ItemLink.NORMAL : ItemLink.ERROR;
        }

        return ItemLink.NORMAL;
    }

    /**
     * A port is offered only while its slot is free: "out" needs no out item, and is always
     * offered on a start figure. "err" is never offered on start or switch figures; a condition
     * needs no alternative out item, and other items need no catch item.
     */
    private boolean isPortEnabled(String portType, mxCell cell) {
        Figure figure = (Figure) cell.getValue();
        if (portType.equals("out")) {
            if (figure instanceof StartFigure)
                return true;
            WorkflowItemFigure itemFigure = (WorkflowItemFigure) figure;
            WorkflowItem item = itemFigure.getWorkflowItem();
            return item.getOutItem() == null;
        } else if (portType.equals("err")) {
            if (figure instanceof StartFigure || figure instanceof SwitchFigure) {
                return false;
            } else if (figure instanceof ConditionFigure) {
                ConditionFigure itemFigure = (ConditionFigure) figure;
                return ((WorkflowItemCondition) itemFigure.getWorkflowItem()).getAltOutItem() == null;
            } else {
                WorkflowItemFigure itemFigure = (WorkflowItemFigure) figure;
                return itemFigure.getWorkflowItem().getCatchItem() == null;
            }
        } else {
            throw new IllegalArgumentException("Unknow port type " + portType + ".");
        }
    }

    /**
     * Start figures with an item name, end and workflow note figures all return false. Conditions
     * with both out and alternative out set also do, as do items with no workflow or with both
     * catch and out set; switches always may.
     */
    private boolean canHaveOutEdges(mxCell cell) {
        if (!graphComponent.getGraph().getModel().isVertex(cell))
            return false;

        Figure figSource = (Figure) cell.getValue();
        if (figSource == null)
            return false;
        if (figSource instanceof StartFigure) {
            StartFigure fig = (StartFigure) figSource;
            if (fig.getItemName() != null) {
                return false;
            }
            return true;
        } else if (figSource instanceof EndFigure || figSource instanceof WorkflowNoteFigure) {
            return false;
        } else if (figSource instanceof SwitchFigure) {
            return true;
        } else if (figSource instanceof ConditionFigure) {
            WorkflowItemCondition wic = (WorkflowItemCondition) (((WorkflowItemFigure) figSource).getWorkflowItem());
            if (wic.getAltOutItem() != null && wic.getOutItem() != null) {
                return false;
            } else
                return true;
        } else {
            WorkflowItem wit = ((WorkflowItemFigure) figSource).getWorkflowItem();
            if (wit.getWorkflow() == null)
                return false;
            if (wit.getCatchItem() != null && wit.getOutItem() != null) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Only a cell and not itself can be used as connection targets.
     */
    public boolean isValidTarget(Object cellObj) {
        mxCell cell = (mxCell) cellObj;

        // Null cells, the source port's own parent vertex and parentless cells are rejected, so an
        // edge cannot loop back onto the figure it starts from.
        if (cell == null || ((mxCell) this.source.getCell()).getParent() == cell || cell.getParent() == null)
            return false;

        // Ports revealed for the source are hidden as soon as any target is tested, because the
        // drag has left the source.
        if (!visiblePorts.isEmpty()) {
            clearEdgePorts();
        }

        // Only figure vertices, not ports, can be targets, and links, notes and start figures are
        // excluded.
        if (graphComponent.getGraph().getModel().isVertex(cell) && !graphComponent.getGraph().isPort(cell)) {
            Figure sink = (Figure) cell.getValue();
            return sink != null
                   && !(sink instanceof Link)
                   && !(sink instanceof NoteFigure)
                   && !(sink instanceof StartFigure);
        }

        return false;
    }

    private void clearEdgePorts() {
        for (mxICell port : visiblePorts) {
            graphComponent.getGraph().getModel().setVisible(port, false);
        }
        // Clearing keeps the list matching what is shown, so later hides do not touch ports
        // already hidden.
        visiblePorts.clear();
    }

    /**
     * Does nothing; the handler is reset in {@link #mouseReleased(MouseEvent)}.
     */
    public void reset() {
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        mxCell cell = (mxCell) graphComponent.getCellAt(e.getX(), e.getY());
        if (cell == null) {
            // Ports are hidden only over empty space with no preview running; during a drag they
            // stay until isValidTarget clears them.
            if (!visiblePorts.isEmpty() && !connectPreview.isActive()) {
                clearEdgePorts();
            }
        } else {
            if ("err".equals(cell.getValue())) {
                setConnectIcon(errorConnectorIcon);
            } else {
                setConnectIcon(defaultConnectorIcon);
            }
        }
        // The icon is chosen before delegating, so the superclass uses the connector matching the
        // hovered port for this move.
        super.mouseMoved(e);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        super.mouseReleased(e);
        // The overridden reset does nothing, so the superclass reset is called explicitly to clear
        // this drag's state once the release is handled.
        super.reset();
    }
}
