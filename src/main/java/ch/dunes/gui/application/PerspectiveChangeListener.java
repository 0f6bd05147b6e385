package ch.dunes.gui.application;

/**
 * Simple interface to get notified about a perspective change
 */
public interface PerspectiveChangeListener {
	
	/**
	 * Call to tell that the perspective of the view has changed.
	 */
	public void perspectiveChanged(Perspective pers);
	
}
