/*
 * Proposes where a new cell goes beside a given cell: one offset to the right, on a row one offset
 * below the lowest target cell its edges lead to, or on the cell's own row when it has none.
 */
package ch.dunes.gui.workflow.editor.schemadesigner.layout;

import com.mxgraph.model.mxCell;

import java.awt.geom.Point2D;

public class AdjacentRowLocationStrategy extends LocationStrategy {


    @Override
    public Point2D.Double execute(mxCell nextToCell) {

        // exit early if no following elements exist.
        if (nextToCell.getEdgeCount() == 0) {
            return new Point2D.Double(nextToCell.getGeometry().getCenterX() + NEXT_ITEM_DEFAULT_OFFSET,
                    nextToCell.getGeometry().getCenterY());
        }

        double theHighestY = 0;

        for (int i = 0; i < nextToCell.getEdgeCount(); i++) {

            mxCell edge = (mxCell) nextToCell.getEdgeAt(i);

            mxCell nextCell = (mxCell) edge.getTarget();

            // Edges whose target is the cell itself are skipped, so only cells it points to set
            // the row.
            if (nextCell != nextToCell) {
                theHighestY = Math.max(theHighestY, nextCell.getGeometry().getY());
            }
        }

        // A maximum of 0 counts as no neighbour found; for example, neighbours at y 0 and 80 give
        // y 220, while a lone neighbour at y 0 falls back to the cell's own y.
        double y = theHighestY != 0 ? theHighestY + NEXT_ITEM_DEFAULT_OFFSET :
                nextToCell.getGeometry().getY();

        return new Point2D.Double(nextToCell.getGeometry().getX() + NEXT_ITEM_DEFAULT_OFFSET, y);
    }


}
