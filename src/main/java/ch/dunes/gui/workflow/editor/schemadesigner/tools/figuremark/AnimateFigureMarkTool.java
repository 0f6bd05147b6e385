/*
 * Marks workflow figures as its parent does and, when a mark is removed, plays a short Trident
 * timeline that recolors the figure's icon in ten steps. markCell and unmarkCell share lastRunTime
 * and numOfElementsUpdatedRecently: a RUNNING mark stamps the time, and an unmark that follows it
 * quickly lengthens a chain whose length sets the new timeline's start delay, so rapid successive
 * unmarks play staggered. Each timeline drives MyColoredObject through its colorAndColorBase
 * property, whose setter renders a channel-mixed PNG of the icon, memoized as a style string in
 * ImagesCache, and applies it to the cell. Timelines are tracked per cell id so that a later mark
 * can abort a fade still playing.
 */
package ch.dunes.gui.workflow.editor.schemadesigner.tools.figuremark;

import ch.dunes.gui.animation.AnimateComponentProperyHandler;
import ch.dunes.gui.graphics.ChannelMixOp;
import ch.dunes.gui.workflow.editor.schemadesigner.palette.FigureIconResolver;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.workflow.Workflow;

import com.mxgraph.model.mxCell;
import com.mxgraph.view.mxGraph;
import com.vmware.o11n.workflow.schemadesigner.figures.WorkflowItemFigure;
import com.vmware.o11n.workflow.schemadesigner.style.StyleResolver;
import com.vmware.o11n.workflow.schemadesigner.style.StyleType;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;

import javax.imageio.ImageIO;

import org.pushingpixels.trident.Timeline;
import org.pushingpixels.trident.TimelinePropertyBuilder;
import org.pushingpixels.trident.callback.TimelineCallback;
import org.pushingpixels.trident.interpolator.PropertyInterpolator;

public class AnimateFigureMarkTool extends FigureMarkTool {
    /**
     * Fade length in milliseconds; the interpolator switches tables every tenth of it, so each of
     * the ten steps lasts about 30 ms.
     */
    private static final int FADE_OUT_DURATION = 300;
    /**
     * Delay added per link of the chain: a chain of 3 starts its fade 300 ms late.
     */
    private static final int SEQUENCE_DELAY_TIME = 100;
    /**
     * Cap on the chain length, so the start delay never exceeds 10 × 100 = 1000 ms.
     */
    private static final int ELEMENTS_TO_CONSIDER_IN_SEQUENCE = 10;
    /**
     * An unmark within this many milliseconds of a RUNNING mark extends the chain; it is also the
     * floor of the gap beyond which the chain resets.
     */
    private static final int MIN_TIME_BETWEEN_RUNS = 100;
    /**
     * Six values per table: the first three go to ChannelMixOp as float colors, the last three are
     * truncated to int bases. TO_9 down to TO_0 step evenly from these values to 1,1,1,0,0,0. This
     * array is only the nominal start given to the property builder, because the interpolator
     * never returns it.
     */
    private static final float[] COLOR_AND_BASE_FROM = new float[]{2.0f, 2.0f, 2.0f, -25f, -140f, 255f};
    private static final float[] COLOR_AND_BASE_TO_9 = new float[]{1.9f, 1.9f, 1.9f, -22f, -126f, 230f};
    private static final float[] COLOR_AND_BASE_TO_8 = new float[]{1.8f, 1.8f, 1.8f, -20f, -112f, 204f};
    private static final float[] COLOR_AND_BASE_TO_7 = new float[]{1.7f, 1.7f, 1.7f, -17f, -98f, 178f};
    private static final float[] COLOR_AND_BASE_TO_6 = new float[]{1.6f, 1.6f, 1.6f, -15f, -84f, 153f};
    private static final float[] COLOR_AND_BASE_TO_5 = new float[]{1.5f, 1.5f, 1.5f, -12f, -70f, 127f};
    private static final float[] COLOR_AND_BASE_TO_4 = new float[]{1.4f, 1.4f, 1.4f, -10f, -56f, 102f};
    private static final float[] COLOR_AND_BASE_TO_3 = new float[]{1.3f, 1.3f, 1.3f, -7f, -42f, 76f};
    private static final float[] COLOR_AND_BASE_TO_2 = new float[]{1.2f, 1.2f, 1.2f, -5f, -28f, 51f};
    private static final float[] COLOR_AND_BASE_TO_1 = new float[]{1.1f, 1.1f, 1.1f, -2f, -14f, 25f};
    private static final float[] COLOR_AND_BASE_TO_0 = new float[]{1f, 1f, 1f, 0f, 0f, 0f};
    private static final String IMAGE_FORMAT = "png";
    /**
     * Playing timelines keyed by cell id, added in animateUnmark and removed when one reaches DONE
     * or when markCell aborts it.
     */
    private final HashMap<String, Timeline> timelines = new HashMap<String, Timeline>();
    /**
     * Chain length, kept between 0 and 10, counting unmarks that came soon after a RUNNING mark.
     */
    private int numOfElementsUpdatedRecently = 0;
    /**
     * Time of the last RUNNING mark; zeroed after every unmark, so an unmark without a fresh
     * RUNNING mark sees a huge gap and resets the chain.
     */
    private long lastRunTime;

    public AnimateFigureMarkTool(mxGraph model, Workflow workflow, StyleResolver styleResolver) {
        super(model, workflow, styleResolver);
    }

    /**
     * The base mark is applied first; any timeline for this cell is then taken out of the map
     * before it is aborted, so its DONE callback finds nothing left to remove. Only RUNNING marks
     * stamp the time that unmarkCell measures.
     */
    protected void markCell(mxCell cell, StyleType type) {
        super.markCell(cell, type);
        // if we've got an active timeline (we received two running notifications
        // in a row), stop that timeline
        if (this.timelines.containsKey(cell.getId())) {
            Timeline existingTimeline = this.timelines.remove(cell.getId());
            existingTimeline.abort();
        }
        if (type == StyleType.RUNNING) {
            // we're in running state - mark the last run time
            lastRunTime = Calendar.getInstance().getTimeInMillis();
        }
    }

    @Override
    protected void unmarkCell(final mxCell cell) {
        super.unmarkCell(cell);
        // check if this is a sequence of animations
        long now = Calendar.getInstance().getTimeInMillis();
        // Example with a chain of 2: a gap of 50 ms is recent, 250 ms exceeds max(200, 100) and is
        // late, and 150 ms is neither, so the chain stays at 2.
        boolean wasUpdatedRecently = (now - this.lastRunTime < MIN_TIME_BETWEEN_RUNS);
        boolean wasUpdatedLately = (now - this.lastRunTime > Math.max(SEQUENCE_DELAY_TIME
                * this.numOfElementsUpdatedRecently, MIN_TIME_BETWEEN_RUNS));

        // The late test runs first, so a long gap always resets the chain to 0 even when it is
        // already at the cap.
        if (wasUpdatedLately) {
            // clear any pending elements
            this.numOfElementsUpdatedRecently = 0;
        }
        else if (wasUpdatedRecently) {
            // add one more in the chain
            if (this.numOfElementsUpdatedRecently < ELEMENTS_TO_CONSIDER_IN_SEQUENCE) {
                this.numOfElementsUpdatedRecently++;
            }
        }

        // synch with other animations on sequence changes
        long initialDelay = SEQUENCE_DELAY_TIME * this.numOfElementsUpdatedRecently;
        // A chain of 1 delays the fade by 100 ms and a reset chain by 0, so fades in a quick
        // sequence start one after another.
        this.animateUnmark(cell, initialDelay);

        // reset the run time
        this.lastRunTime = 0;
    }

    /**
     * Builds the fade for one cell, registers it under the cell id and starts it; the timeline
     * calls the MyColoredObject setter on each pulse.
     */
    private void animateUnmark(final mxCell cell, long initialDelay) {
        Timeline tl = new Timeline(new MyColoredObject(cell, model));
        tl.setInitialDelay(initialDelay);
        tl.setDuration(FADE_OUT_DURATION);
        // steps through the fixed color tables in tenths of the timeline
        PropertyInterpolator<float[]> colorAndBaseInterpolator = new PropertyInterpolator<float[]>() {
            public Class<float[]> getBasePropertyClass() {
                return float[].class;
            }

            // The from and to arrays are ignored; the position alone picks a shared table, e.g.
            // 0.05 gives TO_9, 0.45 gives TO_5, and 0.9 or more gives TO_0.
            public float[] interpolate(float[] from, float[] to, float timelinePosition) {
                if (timelinePosition < 0.1) {
                    return COLOR_AND_BASE_TO_9;
                }
                if (timelinePosition < 0.2) {
                    return COLOR_AND_BASE_TO_8;
                }
                if (timelinePosition < 0.3) {
                    return COLOR_AND_BASE_TO_7;
                }
                if (timelinePosition < 0.4) {
                    return COLOR_AND_BASE_TO_6;
                }
                if (timelinePosition < 0.5) {
                    return COLOR_AND_BASE_TO_5;
                }
                if (timelinePosition < 0.6) {
                    return COLOR_AND_BASE_TO_4;
                }
                if (timelinePosition < 0.7) {
                    return COLOR_AND_BASE_TO_3;
                }
                if (timelinePosition < 0.8) {
                    return COLOR_AND_BASE_TO_2;
                }
                if (timelinePosition < 0.9) {
                    return COLOR_AND_BASE_TO_1;
                }

                return COLOR_AND_BASE_TO_0;
            }
        };

        // This name must match the getColorAndColorBase and setColorAndColorBase pair on
        // MyColoredObject, since Trident finds the property through those accessors.
        TimelinePropertyBuilder<float[]> propBuilder = Timeline.property("colorAndColorBase"); //$NON-NLS-1$
        propBuilder.from(COLOR_AND_BASE_FROM).to(COLOR_AND_BASE_TO_0).interpolatedWith(colorAndBaseInterpolator);
        tl.addPropertyToInterpolate(propBuilder);

        // The timeline is stored before play so that markCell can abort it even while its initial
        // delay is still pending.
        timelines.put(cell.getId(), tl);

        tl.addCallback(new TimelineCallback() {
            public void onTimelinePulse(float durationFraction, float timelinePosition) {
            }

            public void onTimelineStateChanged(Timeline.TimelineState oldState, Timeline.TimelineState newState,
                                               float durationFraction, float timelinePosition) {
                // Other state changes are ignored; only DONE drops the map entry.
                if (newState == Timeline.TimelineState.DONE) {
                    // remove the timeline
                    timelines.remove(cell.getId());
                }
            }
        });

        tl.play();
    }

    /**
     * Invoked from a timeline callback to colorize the image.
     */
    public static class MyColoredObject implements AnimateComponentProperyHandler {
        /**
         * Holds the latest table received from the timeline; it is one of the shared static
         * arrays, not a copy.
         */
        private float[] colorAndColorBase;
        private final mxCell cell;
        private final mxGraph graph;

        public float[] getColorAndColorBase() {
            return colorAndColorBase;
        }

        /**
         * Each call looks up the figure's cached base icon, fetches or builds the style string for
         * this table, and replaces the cell's whole style with it through the graph.
         */
        public void setColorAndColorBase(float[] colorAndColorBase) {
            this.colorAndColorBase = colorAndColorBase;
            // show the animated image
            WorkflowItemFigure itemFigure = (WorkflowItemFigure) cell.getValue();
            BufferedImage vertexIcon = FigureIconResolver.getCachedFigureImage((IVSOFactoryClient) itemFigure
                                                                                       .getWorkflowItem().getWorkflow()
                                                                                       .getFactory(), itemFigure);

            // try to get the image from the cache
            String style = ImagesCache.getFromCache(vertexIcon, colorAndColorBase);

            // Cache miss: the image is mixed and encoded once per icon and table, so later fades
            // of the same icon reuse the stored style.
            if (style == null) {
                // didn't work - will need to render the image
                byte[] transform = transform(colorAndColorBase, vertexIcon);
                // make base64 encoded downloadable style
                style = StyleResolver.encodeStyle(transform);

                // put in the cache
                ImagesCache.addToCache(vertexIcon, colorAndColorBase, style);
            }

            // set the downloadable style
            this.graph.setCellStyle(style, new Object[]{cell});
        }

        public MyColoredObject(mxCell cell, mxGraph graph) {
            this.cell = cell;
            this.graph = graph;
        }

        /**
         * Splits the six values into three float colors and three truncated int bases, filters the
         * icon into a new image, and returns its PNG bytes.
         */
        private static byte[] transform(float[] colorAndColorBase, BufferedImage buffImg) {
            float[] colors = new float[]{colorAndColorBase[0], colorAndColorBase[1], colorAndColorBase[2]};
            int[] bases = new int[]{(int) colorAndColorBase[3], (int) colorAndColorBase[4],
                    (int) colorAndColorBase[5]};
            buffImg = new ChannelMixOp(colors, bases).filter(buffImg, null);

            // convert image juice
            ByteArrayOutputStream out = new ByteArrayOutputStream(2048);
            try {
                // The IOException is rethrown unchecked, so the property setter needs no throws
                // clause.
                ImageIO.write(buffImg, IMAGE_FORMAT, out);
            }
            catch (IOException e) {
                throw new RuntimeException(e);
            }

            return out.toByteArray();
        }
    }

    /**
     * A static map shared by every tool and cell; nothing removes entries, and it holds one style
     * per distinct icon and table.
     */
    private static class ImagesCache {
        private static final HashMap<String, String> figureStateToStyle
                = new HashMap<String, String>();

        /**
         * Stores the vertex style into the cache.
         * @param image  The base vertex image to refer to.
         * @param colorProps The color properties to check.
         * @param styleValue
         */
        public static void addToCache(BufferedImage image, float[] colorProps, String styleValue) {
            String styleKey = createKey(image, colorProps);
            ImagesCache.figureStateToStyle.put(styleKey, styleValue);
        }

        /**
         * Retrieves the vertex style from the cache.
         * @param image  The base vertex image to refer to.
         * @param colorProps The color properties to check.
         * @return String value of the vertex style, or <code>null</code> if not present in the cache.
         */
        public static String getFromCache(BufferedImage image, float[] colorProps) {
            String styleKey = createKey(image, colorProps);
            return ImagesCache.figureStateToStyle.get(styleKey);
        }

        private static String createKey(BufferedImage image, float[] colorProps) {
            StringBuilder colorPropsKey = new StringBuilder();
            for (float f : colorProps) {
                colorPropsKey.append(String.valueOf(f));
            }

            return String.valueOf(image.hashCode()) + ":" +colorPropsKey.toString();
        }
    }
}
