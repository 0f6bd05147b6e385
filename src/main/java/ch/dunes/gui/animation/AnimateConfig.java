/*
 * Singleton that registers Trident animation support once per JVM: a Swing toolkit handler plus
 * interpolators for points and float arrays. Call setUp before animations rely on them.
 */
package ch.dunes.gui.animation;

import org.pushingpixels.trident.TridentConfig;

public class AnimateConfig {
    private static final AnimateConfig instance = new AnimateConfig();

    private boolean isSetUp;

    private AnimateConfig() {

    }

    public static AnimateConfig getInstance() {
        return instance;
    }

    /**
     * Synchronized together with the isSetUp flag, so repeated or concurrent calls register the
     * handlers only once.
     */
    public synchronized void setUp() {
        if (!isSetUp) {
            TridentConfig.getInstance().addUIToolkitHandler(
                    new SwingNonVisualToolkitHandler());
            TridentConfig.getInstance().addPropertyInterpolator(
                    new Interpolators.PointPropertyInterpolator());
            TridentConfig.getInstance().addPropertyInterpolator(
                    new Interpolators.FloatArrayInterpolator());

            this.isSetUp = true;
        }
    }
}
