package ch.dunes.gui.animation;

import javax.swing.SwingUtilities;

import org.pushingpixels.trident.UIToolkitHandler;

/**
 * Lets animations change objects that are no Swing components (figures, cells) on the Swing
 * event thread.
 */
public class SwingNonVisualToolkitHandler implements UIToolkitHandler {

	/** Handles what the Swing handler of the animation library does not: non-component objects. */
	public boolean isHandlerFor(Object mainTimelineObject) {
		// Components are left to the library's own Swing handler.
		return !(mainTimelineObject instanceof java.awt.Component);
	}

	public boolean isInReadyState(Object mainTimelineObject) {
		// Plain objects have no displayable state to wait for.
		return true;
	}

	public void runOnUIThread(Object mainTimelineObject, Runnable runnable) {
		// On the event thread the change runs at once; otherwise it is queued, and this call
		// returns before it runs.
		if (SwingUtilities.isEventDispatchThread()) {
			runnable.run();
		} else {
			SwingUtilities.invokeLater(runnable);
		}
	}
}
