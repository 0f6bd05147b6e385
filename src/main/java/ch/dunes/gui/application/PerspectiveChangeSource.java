package ch.dunes.gui.application;

/**
 * Source of perspective change notifications.
 */
public interface PerspectiveChangeSource {

	/**
	 * Adds the given perspective change listener.
	 *
	 * @param listener the listener to add
	 */
	public void addPerspectiveChangeListener(PerspectiveChangeListener listener);
	
}
