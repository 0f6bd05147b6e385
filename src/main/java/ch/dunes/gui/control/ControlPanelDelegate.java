package ch.dunes.gui.control;

import java.awt.event.ActionListener;

/**
 * Delegate interface for the control panel.
 */
public interface ControlPanelDelegate extends ActionListener {
	/**
	 * The delegate is notified of an error when charging the status. It can
	 * customize the message displayed.
	 */
	public void errorAskingStatus(Exception ex);
}
