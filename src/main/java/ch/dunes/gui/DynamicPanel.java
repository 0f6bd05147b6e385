package ch.dunes.gui;

/**
 * The panel with a normal view and an iconize view
 * 
 */
public class DynamicPanel extends FramePanel {

	private static final long serialVersionUID = 1L;

	/* (non-Javadoc)
	 * @see ch.dunes.gui.FramePanel#isResizable()
	 */
	public boolean isResizable() {
		return true;
	}

	/* (non-Javadoc)
	 * @see ch.dunes.gui.FramePanel#hasCollapseButton()
	 */
	public boolean hasCollapseButton() {
		return true;
	}

	/* (non-Javadoc)
	 * @see ch.dunes.gui.FramePanel#hasMaximizeButton()
	 */
	public boolean hasMaximizeButton() {
		return false;
	}
}
