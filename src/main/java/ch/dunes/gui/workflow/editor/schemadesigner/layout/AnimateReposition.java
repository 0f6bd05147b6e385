/*
 * Moves graph cells to new positions with a Trident animation instead of all at once. Moves are
 * queued through the inherited add methods. execute then builds one parallel scenario with a
 * timeline for each queued pack, starts it and empties both queues. Each timeline interpolates a
 * moveBy point on a MoveHandler, which turns every step into a small incremental graph move.
 */
package ch.dunes.gui.workflow.editor.schemadesigner.layout;

import ch.dunes.gui.animation.AnimateComponentProperyHandler;

import com.mxgraph.model.mxCell;
import com.mxgraph.view.mxGraph;

import java.awt.geom.Point2D;

import org.pushingpixels.trident.Timeline;
import org.pushingpixels.trident.TimelineScenario;

public class AnimateReposition extends RepositionStrategy {

    private TimelineScenario scenario;


    public AnimateReposition(mxGraph graph) {
        super(graph);
    }

    @Override
    public void addElementToRepositionFrom(mxCell element, Point2D startingPoint, double xBy, double yBy) {

        double oldX = element.getGeometry().getCenterX();
        double oldY = element.getGeometry().getCenterY();

        // The cell first jumps so its centre sits on startingPoint, and the queued offset adds
        // back the distance to its old centre, so the animation runs from startingPoint to the old
        // centre plus (xBy, yBy); for example, centre 100, start 40 and xBy 20 give a jump of -60
        // and then an animated move of +80, ending at 120.
        graph.moveCells(new Object[]{element}, startingPoint.getX() - oldX,
                startingPoint.getY() - oldY);

        super.addElementToRepositionFrom(element, startingPoint,
                oldX - startingPoint.getX() + xBy,
                oldY - startingPoint.getY() + yBy);

    }


    @Override
    public void execute() {

        scenario = new TimelineScenario.Parallel();
        long animationDuration;

        for (RepositionPack element : elementsToReposition) {
            // Packs holding a single cell animate for 300 ms and larger packs for 200 ms.
            animationDuration = 200;
            if (element.getCells().length == 1) {
                animationDuration = 300;
            }
            prepareToAnimate(element.getCells(), element.getXBy(), element.getYBy(), animationDuration);
        }

        for (RepositionPack element : elementsToRepositionFrom) {
            animationDuration = 200;
            if (element.getCells().length == 1) {
                animationDuration = 300;
            }
            prepareToAnimate(element.getCells(), element.getXBy(), element.getYBy(), animationDuration);
        }


        scenario.play();

        // The queues are cleared once the scenario is started, since each timeline has already
        // captured its cells and offsets.
        elementsToReposition.clear();
        elementsToRepositionFrom.clear();

    }

    private void prepareToAnimate(Object[] elements, double xBy, double yBy, long duration) {

        MoveHandler mover = new MoveHandler(graph, elements);
        Timeline timelineX = new Timeline(mover);
        // Trident drives setMoveBy through the "moveBy" property name with points interpolated
        // from (0,0) to (xBy, yBy).
        timelineX.addPropertyToInterpolate("moveBy", new Point2D.Double(0, 0), new Point2D.Double(xBy, yBy));
        timelineX.setDuration(duration);
        scenario.addScenarioActor(timelineX);
    }

    public static class MoveHandler implements AnimateComponentProperyHandler {

        private Point2D moveBy;
        private Object[] cells;
        private mxGraph graph;

        public MoveHandler(mxGraph graph, Object[] cells) {
            this.cells = cells;
            this.graph = graph;
            this.moveBy = new Point2D.Double(0, 0);
        }


        public void setMoveBy(Point2D moveBy) {

            // moveBy holds the total offset reached so far, so only the difference from the
            // previous step is applied; for example, steps (10,0) then (25,0) move the cells by 10
            // and then by 15.
            double xBy = moveBy.getX() - this.moveBy.getX();
            double yBy = moveBy.getY() - this.moveBy.getY();

            graph.moveCells(cells, xBy, yBy);
            this.moveBy = moveBy;
        }

        public Point2D getMoveBy() {
            return this.moveBy;
        }
    }


}
