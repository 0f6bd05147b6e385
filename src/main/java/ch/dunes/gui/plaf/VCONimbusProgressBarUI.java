package ch.dunes.gui.plaf;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.plaf.ProgressBarUI;

/**
 * An animated striped {@code UI} for {@link JProgressBar}.
 *
 */
@SuppressWarnings("serial")
public class VCONimbusProgressBarUI extends ProgressBarUI {
    /** The animation frame currently in display. */
    private int currentFrame = 0;
    /** The total number of animation frames. */
    private int animationCount = 24;

    /** The progress bar. */
    private JProgressBar progressBar;
    /** The animator. */
    private Animator animator = new Animator();

    /**
     * Invokes the main function.
     *
     * @param args
     *            the arguments
     */
    public static void main(final String[] args) {
        final JFrame frame = new JFrame();

        frame.getContentPane().setLayout(new BorderLayout());

        final JProgressBar progressBar = new JProgressBar();
        progressBar.setIndeterminate(true);

        progressBar.setBackground(new Color(0x0ea2ff));
        progressBar.setForeground(new Color(0x86d0ff));

        progressBar.setUI(new VCONimbusProgressBarUI());

        frame.getContentPane().add(progressBar);

        frame.setSize(600, 40);

        frame.setLocationByPlatform(true);

        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                frame.setVisible(true);
            }
        });
    }

    /**
     * This is an {@link ActionListener} driven by a {@link Timer} that
     * advances the animation frame and repaints the progress bar.
     *
     */
    private class Animator implements ActionListener {
        /** The underlying {@link Timer} to notify the {@link ActionListener} of
         * specific occasions. */
        private Timer timer = new Timer(35, this);

        /**
         * Creates the {@link Animator}.
         */
        public Animator() {
        }

        /**
         * Stops the animation when the hierachy is not displayable.
         */
        public void stop() {
            timer.stop();
        }

        @Override
        public void actionPerformed(final ActionEvent ae) {
            currentFrame++;
            // Keeps the frame in 0..animationCount-1; animationCount is reset on every paint, so a
            // resize changes the wrap point.
            currentFrame %= animationCount;

            progressBar.repaint();
        }

        /**
         * Starts the animation when the hierachy is displayable.
         */
        public void start() {
            timer.start();
        }
    }

    @Override
    public void installUI(final JComponent c) {
        progressBar = (JProgressBar) c;

        // Listen for changes in visibility -- if we just became displayable, start the
        // animation.  If we're no longer displayable, stop it.
        progressBar.addHierarchyListener(new HierarchyListener() {
            @Override
            public void hierarchyChanged(final HierarchyEvent e) {
                // Starts the timer only while the bar is displayable and stops it otherwise, so a
                // removed bar does not keep repainting.
                if (progressBar.isDisplayable()) {
                    animator.start();
                } else {
                    animator.stop();
                }
            }
        });

        // Also make sure it's running here.
        if (progressBar.isDisplayable()) {
            animator.start();
        }
    }

    @Override
    public void paint(final Graphics g, final JComponent c) {
        // Make sure we're Graphics2D.
        if (!(g instanceof Graphics2D)) {
            return;
        }

        // Account for insets
        Insets b = c.getInsets();

        // Determine the width and height for our use.  This accounts for the component's width
        // /height regardless of how the insets are configured.  We need to know this because
        // the component may have specified a border
        int barRectWidth =  c.getWidth() - (b.right + b.left);
        int barRectHeight = c.getHeight() - (b.top + b.bottom);


        Graphics2D g2 = (Graphics2D) g;

        int[] x = new int[4];
        int[] y = new int[4];

        // This just draws a rectangle in the rect's background color.
        g2.setColor(c.getBackground());
        g2.fillRect(0, 0, barRectWidth, barRectHeight);

        // Then set the bar foreground's paint to the bar's foreground color.  We want this for our slices
        g2.setColor(c.getForeground());

        // The length of one strip; one full animation cycle moves by this length
        int stripLength = 4 * barRectHeight;
        // The cycle length follows the bar height, so a taller bar gives a longer cycle; with
        // height 10 a strip is 40 px and the frame wraps after 40 steps.
        animationCount = stripLength;

        // Two extra strips cover the partial strip at the right edge and the one shifted in from
        // the left by the animation offset.
        int stripCount = (barRectWidth / stripLength) + 3;

        // Each frame moves the stripes 2 px; after animationCount frames the shift equals two
        // strip lengths, one full stripe period.
        int start = currentFrame * 2;
        // Stepping by 2 draws every other strip, leaving background gaps between the stripes.
        for(int i = 0; i <= stripCount; i += 2) {
            // Starting one strip length to the left means a stripe is already entering from the
            // left edge when the offset is 0.
            int offset = i * stripLength + start - stripLength;

            // The coordinates don't have to be on the screen, but there is
            // no reason to draw in areas that wont show up, so they are clamped.
            x[0] = offset;
            x[1] = x[0] + stripLength;
            // The bottom edge is shifted left by the bar height, which slants the parallelogram;
            // x[3] lies one strip length left of x[2].
            x[2] = x[1] - barRectHeight;
            x[3] = x[2] - stripLength;

            x[0] = Math.min(x[0], barRectWidth);
            x[1] = Math.min(x[1], barRectWidth);
            x[2] = Math.min(x[2], barRectWidth);
            // Clamping keeps the points within 0..barRectWidth; a shape lying wholly outside
            // collapses to a line on the edge.
            x[3] = Math.max(x[3], 0);

            // Top edge at 0, bottom edge at the bar height.
            y[0] = 0;
            y[1] = 0;
            y[2] = barRectHeight;
            y[3] = barRectHeight;


            g2.fillPolygon(x, y, 4);
        }
    }
}
