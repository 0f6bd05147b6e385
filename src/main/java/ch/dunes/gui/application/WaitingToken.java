/*
 * Lets a running process update the dialog's progress bar and text from any thread, applying at
 * most one update per second on the event thread.
 */
package ch.dunes.gui.application;

import ch.dunes.gui.HyperTextArea;

import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public class WaitingToken {
	
	private JProgressBar progressBar;
	private HyperTextArea label;
	private long oldGuiDisplay = -1L;
	
	WaitingToken (JProgressBar pb, HyperTextArea label) {
		progressBar = pb;
		progressBar.setMaximum(100*10);
		this.label = label;
	}

	public void setProgress (final double percent, 
			final String information)
	{
		// Calls within 1000 ms of the last applied update are dropped, including a final one. The
		// -1 starting value lets the first call through.
		if (System.currentTimeMillis() - oldGuiDisplay > 1000L) {
			oldGuiDisplay = System.currentTimeMillis();
			Runnable run = new Runnable() {
				public void run() {
					if (percent >= 0 && percent <= 100) {
						progressBar.setIndeterminate(false);
						// The bar runs from 0 to 1000 in tenth-of-a-percent steps, so 42.37
						// becomes 424. A value outside 0 to 100, such as -1, makes the bar
						// indeterminate and full.
						progressBar.setValue((int) Math.round(percent * 10));
					} else {
						progressBar.setIndeterminate(true);
						progressBar.setValue(100*10);
					}
					if (information != null) {
						label.setText(information);
					} else {
						label.setText("");
					}
				}
			};

			try {
				if (SwingUtilities.isEventDispatchThread()) {
					run.run();
				} else {
					// Blocks the calling thread until the update has been applied.
					SwingUtilities.invokeAndWait(run);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
