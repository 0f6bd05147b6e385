/*
 * Proposes a spot for a new cell, either right of or below a given cell and one offset away,
 * judged against the cells it is already connected to. For each edge, the cell at the other end is
 * used to predict a candidate spot. The first candidate that does not lie along any existing edge
 * is returned, and if every candidate is rejected, the one from the last edge is kept. A cell with
 * no edges gets the right-hand spot.
 */
package ch.dunes.gui.workflow.editor.schemadesigner.layout;

import com.mxgraph.model.mxCell;

import java.awt.geom.Point2D;

public class EastSouthLocationStrategy extends LocationStrategy {


    @Override
    public Point2D.Double execute(mxCell nextToCell) {

        Point2D.Double selectedPoint = null;

        // exit early if no following elements exist.
        if (nextToCell.getEdgeCount() == 0) {
            return new Point2D.Double(nextToCell.getGeometry().getX() + NEXT_ITEM_DEFAULT_OFFSET,
                    nextToCell.getGeometry().getY());
        }


        for (int i = 0; i < nextToCell.getEdgeCount(); i++) {

            mxCell prevEdge = (mxCell) nextToCell.getEdgeAt(i);

            mxCell prevCell = (mxCell) prevEdge.getSource();

            // Edges may point either way, so the neighbour is whichever end is not the cell
            // itself.
            if (prevCell == nextToCell) {
                prevCell = (mxCell) prevEdge.getTarget();
            }

            selectedPoint = predictPositionEmptySpace(prevCell, nextToCell);

            if (hasNoAdjasentNodes(selectedPoint, nextToCell)) {
                break;
            }
        }

        return selectedPoint;
    }

    private Point2D.Double predictPositionEmptySpace(mxCell prevCell, mxCell targetCell) {

        // Top-left corners are compared here, not centres.
        Point2D.Double targetPoint = new Point2D.Double(targetCell.getGeometry().getX(), targetCell.getGeometry().getY());
        Point2D.Double prevPoint = new Point2D.Double(prevCell.getGeometry().getX(), prevCell.getGeometry().getY());

        Point2D.Double nextToTargetRightPoint = new Point2D.Double(targetPoint.getX() + NEXT_ITEM_DEFAULT_OFFSET, targetPoint.getY());
        Point2D.Double nextToTargetBottomPoint = new Point2D.Double(targetPoint.getX(), targetPoint.getY() + NEXT_ITEM_DEFAULT_OFFSET);

        // angle at the target between the previous point and each candidate point
        double angleOnRight = GeometryUtil.findAngle(prevPoint, targetPoint, nextToTargetRightPoint);
        double angleOnBottom = GeometryUtil.findAngle(prevPoint, targetPoint, nextToTargetBottomPoint);

        Point2D.Double selectedPoint;

        // For example, a neighbour straight left gives right 180 and bottom 90, a sum of 270, so
        // the smaller angle, the bottom spot, wins; a neighbour straight right gives right 0 and
        // bottom 90, a sum of 90, so the larger angle, again the bottom spot, wins; a neighbour
        // straight above gives right 90 and bottom 180, so the right spot wins.
        if (angleOnBottom + angleOnRight > 180) {
            selectedPoint = angleOnRight > angleOnBottom ? nextToTargetBottomPoint : nextToTargetRightPoint;
        } else {
            selectedPoint = angleOnRight > angleOnBottom ? nextToTargetRightPoint : nextToTargetBottomPoint;
        }
        return selectedPoint;
    }

    private boolean hasNoAdjasentNodes(Point2D.Double selectedPoint, mxCell nextToCell) {
        for (int i = 0; i < nextToCell.getEdgeCount(); i++) {

            mxCell edge = (mxCell) nextToCell.getEdgeAt(i);

            mxCell source = (mxCell) edge.getSource();

            if (source == nextToCell) {
                source = (mxCell) edge.getTarget();
            }

            // a small angle at the connected cell means the selected point lies along an existing edge
            double angle = GeometryUtil.findAngle(selectedPoint, source.getGeometry().getPoint(), nextToCell.getGeometry().getPoint());

            // Any single neighbour within 10 degrees rejects the candidate; for example, a
            // neighbour 280 right of the cell and a candidate 140 right of it give an angle of 0.
            if (Math.abs(angle) < 10) {
                return false;
            }

        }
        return true;
    }
}
