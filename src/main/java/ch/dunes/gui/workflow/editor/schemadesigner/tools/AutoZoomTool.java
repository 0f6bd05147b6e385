/*
 * Steps the zoom of an mxGraph component through a given array of scale values and reports each
 * change through an mxEventSource. zoomTo snaps a requested scale to the first array entry not
 * below it, applies it either directly or through a Trident timeline that drives
 * ZoomableAnimationElement, and then fires "zoomIn" or "zoomOut" with the new scale.
 * nextZoomInValue and nextZoomOutValue only move the shared index one step and return the entry,
 * leaving the zoom itself to the caller. checkGraphBounds compares the graph size at the last zoom
 * with the component size and fires "expandBounds" when the graph no longer fits.
 */
package ch.dunes.gui.workflow.editor.schemadesigner.tools;

import ch.dunes.gui.animation.AnimateComponentProperyHandler;

import com.mxgraph.swing.mxGraphComponent;
import com.mxgraph.util.mxEventObject;
import com.mxgraph.util.mxEventSource;

import java.awt.Rectangle;

import org.pushingpixels.trident.Timeline;

public class AutoZoomTool {

    public final static String EVENT_EXPAND_BOUNDS = "expandBounds";

    /**
     * Scale last applied by zoomTo or passed to setLastZoomValue; it is 0.0 until either happens.
     */
    private double lastZoomValue;
    private mxGraphComponent graphCanvas;
    private mxEventSource eventSource;
    private double lastAutoZoomValue;
    private int lastZoomValueIndex;
    private double[] zoomScale;

    public AutoZoomTool(mxGraphComponent graphCanvas, mxEventSource eventSource, double[] zoomScale, int lastZoomValueIndex) {
        this.graphCanvas = graphCanvas;
        this.eventSource = eventSource;
        this.zoomScale = zoomScale;
        this.lastZoomValueIndex = lastZoomValueIndex;
        // lastZoomValueIndex must be a valid index into zoomScale, otherwise this throws
        // ArrayIndexOutOfBoundsException.
        this.lastAutoZoomValue = zoomScale[this.lastZoomValueIndex];
    }

    public void setLastZoomValue(double lastZoomValue) {
        this.lastZoomValue = lastZoomValue;
    }

    public void checkGraphBounds(Rectangle bounds) {
        double scaledWidth = bounds.getWidth() * this.lastZoomValue;
        double scaledHeight = bounds.getHeight() * this.lastZoomValue;

        // is graph outside the area?
        if ((scaledWidth > this.graphCanvas.getWidth()) || (scaledHeight > this.graphCanvas.getHeight())) {
            // Fires only when the current zoom is not above the recorded auto value. After the
            // graph fits at 1.0, an overflow at 1.5 fires nothing, while an overflow at 0.8 fires
            // and records 0.8.
            if (this.lastZoomValue <= this.lastAutoZoomValue) {
                // notify that the graph no longer fits
                this.eventSource.fireEvent(new mxEventObject(EVENT_EXPAND_BOUNDS), this);

                this.lastAutoZoomValue = this.lastZoomValue;
            }
        } else {
            // While the graph fits, the recorded value follows the current zoom.
            this.lastAutoZoomValue = this.lastZoomValue;
        }
    }

    public void zoomTo(double scaleTo, boolean animate) {
        int index = this.findIndex(scaleTo);
        this.lastZoomValueIndex = index;

        // The request is replaced by the array entry, so with {0.5, 1.0, 2.0} a request of 0.7
        // zooms to 1.0.
        scaleTo = this.zoomScale[this.lastZoomValueIndex];

        // The animation starts from lastZoomValue, so it has to run before that field is
        // overwritten below.
        if (animate) {
            this.zoomWithAnimation(scaleTo);
        } else {
            this.graphCanvas.zoomTo(scaleTo, true);
        }

        String zoomAction = "";
        // The direction is decided against the previous value, and an unchanged scale counts as
        // zoomOut.
        if (this.lastZoomValue < scaleTo) {
            zoomAction = "zoomIn";
        } else {
            zoomAction = "zoomOut";
        }

        this.lastZoomValue = scaleTo;

        // notify about change
        mxEventObject evt = new mxEventObject(zoomAction);
        // Listeners read the applied scale from the "scaleTo" property.
        evt.getProperties().put("scaleTo", scaleTo);
        this.eventSource.fireEvent(evt);
    }

    /**
     * Returns the index of the first entry that is greater than or equal to scaleTo, or the last
     * index when there is none. With {0.5, 1.0, 2.0}, a request of 3.0 gives 2, and an empty array
     * gives -1.
     */
    private int findIndex(double scaleTo) {
        int index = -1;

        for (double value : this.zoomScale) {
            index++;

            if (scaleTo <= value) {
                // found
                return index;
            }
        }

        return index;
    }

    /**
     * Moves the index down one step, stopping at 0, and returns that entry without zooming.
     */
    public double nextZoomOutValue() {
        if (this.lastZoomValueIndex > 0) {
            this.lastZoomValueIndex--;
        }

        return this.zoomScale[this.lastZoomValueIndex];
    }

    public double nextZoomInValue() {
        if (this.lastZoomValueIndex < (this.zoomScale.length - 1)) {
            this.lastZoomValueIndex++;
        }

        return this.zoomScale[this.lastZoomValueIndex];
    }

    private void zoomWithAnimation(double scale) {
        long animationDuration = this.lastZoomValue < scale ? 300 : 300;


        //Create your component to be animated and pass it to
        //the handler constructor.
        ZoomableAnimationElement zae = new ZoomableAnimationElement(this.graphCanvas);

        // The timeline sets the element's zoomScale property from lastZoomValue to the target
        // scale over the duration, and each step goes through setZoomScale.
        Timeline zoomTimeline = new Timeline(zae);
        zoomTimeline.setDuration(animationDuration);

        //The first parameter is the property name, the second one is
        //the initial value for the property and the third one is
        //the end value. The types of the values must match the type
        //expected for the property.
        zoomTimeline.addPropertyToInterpolate("zoomScale", this.lastZoomValue, scale);
        zoomTimeline.play();
    }

    /**
     * Returns the entry at the current index, which the next*Value methods may have moved away
     * from the zoom actually applied.
     */
    public double lastValue() {
        return this.zoomScale[this.lastZoomValueIndex];
    }

    public static class ZoomableAnimationElement
            implements AnimateComponentProperyHandler {

        private mxGraphComponent graphCanvas;
        private double zoomScale;

        public ZoomableAnimationElement(mxGraphComponent graphCanvas) {
            this.graphCanvas = graphCanvas;
        }

        public double getZoomScale() {
            return zoomScale;
        }

        /**
         * Each interpolation step applies the scale to the component at once, with centering
         * turned off.
         */
        public void setZoomScale(double zoomScale) {
            this.zoomScale = zoomScale;
            this.graphCanvas.zoomTo(this.zoomScale, false);
        }
    }

}
