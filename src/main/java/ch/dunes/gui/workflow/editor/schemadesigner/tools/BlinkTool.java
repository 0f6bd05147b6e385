package ch.dunes.gui.workflow.editor.schemadesigner.tools;

import ch.dunes.diagram.shape.ArrowHead;

import com.mxgraph.swing.mxGraphComponent;
import com.mxgraph.swing.util.mxICellOverlay;
import com.mxgraph.util.mxRectangle;
import com.mxgraph.view.mxCellState;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.lang.reflect.InvocationTargetException;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Class is responsible to draw arrow like blinking points in the the four
 * corners of a figure, which is currently editable by user. Tool make use
 * of timers, and therefore don't block user interaction with editable
 * figure. In other words it's dynamically added to a figure before user
 * editing, and then automatically removed (of course after a few seconds).
 *
 * @see #start(mxCellState)
 */
public class BlinkTool extends JComponent implements mxICellOverlay {

    private static final long serialVersionUID = 1L;
    /**
     * A daemon timer so pending blinks never keep the JVM alive.
     */
    private Timer blinkTimer = new Timer(true);
    private mxGraphComponent graphComponent;
    // currently running blinker
    FigureBlinker blinker = null;

    /**
     * construct a blinking tool for the cells of a graph component.
     *
     * @param graphComponent
     * 		graph component the blinking overlay is added to
     */
    public BlinkTool(mxGraphComponent graphComponent) {
        this.graphComponent = graphComponent;
    }

    /**
     * @see
     * java.awt.Component#paint(java.awt.Graphics)
     */
    public void paint(Graphics g) {
        // Undoes the 12-pixel growth from getBounds: an inset of 6 on each side leaves a 12-pixel
        // smaller rectangle.
        Rectangle r = new Rectangle(6, 6, this.getWidth() - 12, this.getHeight() - 12);
        // Paints only while a blinker exists; the overlay is added only by a running blinker.
        paintBlink(g, r, this.blinker.getMode());
    }

    /**
     * Method draws in a specific mode the blinking arrows on a figure. The arrows
     * are moved towards the center by mode MOD 3.
     *
     * @param g
     * @param r
     * @param mode
     */
    public void paintBlink(Graphics g, Rectangle r, int mode) {

        // mode % 3 is always 0 to 2, so this test never returns.
        if (mode % 3 == 5) {
            return;
        }

        if (Boolean.getBoolean("ch.dunes.gui.antialiasing")) {
            ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        }

        g.setColor(Color.red);

        double size = 10f;
        // Size 10 gives offsets 5, 4 and 3 for mode % 3 of 0, 1 and 2, so the arrows step one
        // pixel each blink.
        double offset = size / 2 - (mode % 3);
        double px = 0D;
        double py = 0D;
        GeneralPath path = new GeneralPath();
        AffineTransform af = new AffineTransform();

        // body LT ->
        // draw head
        px = r.x + offset;
        py = r.y + offset;
        // Rotation is reset from the origin for each corner, so every arrow points outward along
        // its own diagonal.
        af.setToRotation(Math.PI * 5D / 4D, px, py);
        path = ArrowHead.createArrowHead2(size, px, py, path);
        path.transform(af);
        ((Graphics2D) g).fill(path);

        // body RT ->
        // draw head
        px = r.x + r.width - offset;
        py = r.y + offset;
        path = ArrowHead.createArrowHead2(size, px, py, path);
        af.setToRotation(-Math.PI / 4D, px, py);
        path.transform(af);
        ((Graphics2D) g).fill(path);

        // body LB -->
        // draw head
        px = r.x + offset;
        py = r.y + r.height - offset;
        path = ArrowHead.createArrowHead2(size, px, py, path);
        af.setToRotation(Math.PI * 3D / 4D, px, py);
        path.transform(af);
        ((Graphics2D) g).fill(path);

        // body RB->
        // draw head
        px = r.x + r.width - offset;
        py = r.y + r.height - offset;
        path = ArrowHead.createArrowHead2(size, px, py, path);
        af.setToRotation(Math.PI / 4D, px, py);
        path.transform(af);
        ((Graphics2D) g).fill(path);

        if (Boolean.getBoolean("ch.dunes.gui.antialiasing")) {
            ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_DEFAULT);
        }
    }

    public void start(mxCellState markedState) {
        // Stops the previous chain before starting again, so only one blinker runs at a time.
        if (this.blinker != null) {
            this.blinker.stop();
        }

        // 30 counts at 150 ms apart make roughly four and a half seconds of blinking.
        this.blinker = new FigureBlinker(markedState, 30);
        this.blinkTimer.schedule(this.blinker, 0);
    }

    /**
     * Method stops the tool
     */
    public void stop() {
        if (this.blinker != null) {
            this.blinker.stop();
        }
    }

    public mxRectangle getBounds(mxCellState state) {
        Rectangle rectangle = state.getRectangle();
        rectangle.grow(12, 12);

        return new mxRectangle(rectangle);
    }

    /**
     * Local class that used as a timer. It stores the figure to
     * show the handler and a given time for the life of a handler
     */
    private class FigureBlinker extends TimerTask {

        private mxCellState toBlink;
        private int blinkCount;
        private volatile boolean isStopped = false;

        public FigureBlinker(mxCellState f, int counter) {
            this.toBlink = f;
            this.blinkCount = counter;
        }

        /**
         * signal to the thread, that the thread shall be stopped
         */
        public void stop() {
            this.isStopped = true;
        }

        public void run() {
            try {
                // Overlay changes run on the Swing thread, and the timer thread waits so
                // blinkCount is read after its update.
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {

                        if (isStopped) {
                            // A stopped blinker removes its overlay once and chains nothing more.
                            removeFigure();
                            return;
                        }

                        blinkCount--;
                        if (blinkCount > 0) {
                            // The overlay is removed and added again so it repaints with the new
                            // mode.
                            removeFigure();
                            addFigure();
                        } else {
                            removeFigure();
                        }
                    }
                });
            } catch (InterruptedException e) {

                // An interrupted wait ends the chain without rescheduling.
                return;
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e);
            }

            // chain another blinking with lower counter
            if (this.blinkCount > 0 && !this.isStopped) {
                // A TimerTask cannot be scheduled twice, so each blink is a new task that carries
                // the count; the field is replaced so stop() reaches the newest one.
                blinker = new FigureBlinker(this.toBlink, this.blinkCount);
                blinkTimer.schedule(blinker, 150 /*millis*/);
            }
        }

        /**
         * add the BlinkTool figure to the graph component
         */
        private void addFigure() {
            graphComponent.addCellOverlay(this.toBlink.getCell(), BlinkTool.this);
        }

        /**
         * remove the BlinkTool from the graph component
         */
        private void removeFigure() {
            graphComponent.removeCellOverlay(this.toBlink.getCell(), BlinkTool.this);
        }

        public int getMode() {
            return this.blinkCount;
        }
    }
}
