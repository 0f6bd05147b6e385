package ch.dunes.gui;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Repainter runs a thread which repaints a JComponent (graphic or not).
 * It's not always possible to repaint a component since it may change its paintable area during painting.
 * In fact, during painting, if a repaint occurs, the component can often crash during the lock of its internal graphics tiles.
 * Except this, the Repainter is a simple class which is delay timer based.
 */
public class Repainter implements Runnable {
	
	/**
	 * The running thread.
	 */
	private volatile Thread t = null;
	
	/**
	 * Running flag.
	 */
	private boolean running = true;
	
	/**
	 * Repaint delay.
	 */
	private long delay = 1000;
	
	/**
	 * Component to repaint.
	 */
	private JComponent component = null;
	
	/**
	 * Thread priority.
	 */
	private int priority = Thread.NORM_PRIORITY;
	
	/**
	 * Inner runnable so that repaint operations are done on the AWT dispatch thread.
	 */
	private RepainterInternal _repainter = new RepainterInternal();
	
	/**
	 * The internal repainter when an AWT repaint is needed since AWT operation are not thread safe.
	 */
	class RepainterInternal implements Runnable {
		
		/**
		 * @see java.lang.Runnable#run()
		 */
		public void run() {
			// This runs on the event dispatch thread, and a repaint is skipped while a tile is
			// being painted or while the component is hidden.
			if (!component.isPaintingTile() && component.isVisible()) {
				component.repaint();
			}
		}
	}
	
	/**
	 * Creates a repainter with a specified delay.
	 */
	public Repainter(JComponent cmp, long delay) {
		this(cmp, delay, Thread.NORM_PRIORITY);
	}

	/**
	 * Creates a repainter with a specified delay AND a thread desired priority.
	 */
	public Repainter(JComponent cmp, long delay, int priority) {
		if (cmp == null)
			throw new IllegalArgumentException("Component cannot be null !");
		this.delay = delay;
		this.component = cmp;
		this.priority = priority;
	}

	/**
	 * Starts the repaint thread (1 per instance).
	 */
	public void start() {
		// Only one thread is started per instance; after stop, t is null again, so a later start
		// creates a new thread.
		if (t == null) {
			running = true;
			t = new Thread(this, "Repainter of " + component);
			t.start();
		}
	}
	
	/**
	 * Stops the repaint thread.
	 */
	public void stop() {
		running = false;
		// stop does not wait; the old thread may still post one more repaint before it sees the
		// flag.
		t = null;
	}
	
	
	/**
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		while(running && t == Thread.currentThread()) {
			try {
				// The repaint is queued to the event thread, and this thread only waits for the
				// next delay.
				SwingUtilities.invokeLater(_repainter);
				Thread.sleep(delay);
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception, including an interrupt, ends the loop permanently.
				running = false;
			}
		}
	}
}
