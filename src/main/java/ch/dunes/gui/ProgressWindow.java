package ch.dunes.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

/**
 * A progress window to show that the program is busy executing a lengthy
 * task. The progress window does not give an estimation of the completed work
 * but show status text as well as a progressbar that moves indeterminately.
 */
public class ProgressWindow extends javax.swing.JWindow {
	private javax.swing.JTextArea infoArea = null;
	private javax.swing.JLabel infoField = null;
	private static ProgressWindow _shared = null;
	private long estimatedTime = 10000;
	private java.awt.Color currentColor = null;
	private java.awt.Color startColor = UIUtils.dunesControlBorder;
	private javax.swing.JProgressBar progress = null;
	private java.util.Date startDate = null;
	private javax.swing.ImageIcon backgroundImage = UIUtils.getIconImage(this, "/ch/dunes/gui/resources/images/ProgressBackground.gif");
	private javax.swing.ImageIcon fieldImage = null;
	private FieldBlinker _blinker = new FieldBlinker();
	private static boolean dontDisplay = false;
	
	/**
	 * Gets the current shared (thus always the same) progress window.
	 */
	public synchronized static ProgressWindow getSharedProgressWindow() {
		// Lazy creation is guarded by the class lock, so concurrent callers get the same instance.
		if (_shared == null)
			_shared = new ProgressWindow();
		return _shared;
	}
	
	/**
	 * Default constructor.
	 */
	public ProgressWindow() {
		createUI();
	}
	
	/**
	 * Sets the progress text.
	 */
	public void setMainText(String text) {
		infoArea.setText(text);
	}

	/**
	 * Shows the progress window by specifying an estimated execution time, the 
	 * progress texts and the field title. 
	 */
	public static void showProgress(long estimatedTime, String info, String title) {
		ProgressWindow w = getSharedProgressWindow();
		w.setValues(estimatedTime, info, title);
		
		// The window is sized and shown on a separate thread so the caller is not blocked; every
		// call starts a new thread.
		Thread t = new Thread(new Runnable() {
			public void run() {
				dontDisplay = false;
				// The fixed size 302 by 152 replaces the packed size each time the window is
				// shown.
				getSharedProgressWindow().setSize(302, 152);
				getSharedProgressWindow().startProgress();
				dontDisplay = true;
			}
		}, "Progress Window");
		t.start();
	}

	public static void stopProgress() {
		getSharedProgressWindow().endProgress();
	}
	
	/**
	 * Creates the UI (not shown yet).
	 */
	private void createUI() {
		infoArea = new javax.swing.JTextArea("");
		infoArea.setBorder(new javax.swing.border.EmptyBorder(8, 8, 8, 8));
		infoArea.setOpaque(false);
		infoArea.setFont(UIUtils.getNormalTextFont());
		infoArea.setWrapStyleWord(true);
		infoArea.setLineWrap(true);
		infoArea.setEditable(false);
		infoArea.setForeground(UIUtils.dunesControlBorder);
		
		infoField = new javax.swing.JLabel("", fieldImage, SwingConstants.LEFT);
		infoField.setVerticalTextPosition(SwingConstants.CENTER);
		infoField.setHorizontalTextPosition(SwingConstants.CENTER);
		infoField.setBorder(new javax.swing.border.EmptyBorder(4, 8, 4, 8));
		infoField.setFont(UIUtils.getNormalTextFont());
		infoField.setOpaque(true);
		infoField.setBackground(UIUtils.dunesControlBackground);
		
		javax.swing.JPanel blankPanel = new javax.swing.JPanel();
		blankPanel.setBorder(new javax.swing.border.EmptyBorder(8, 8, 8, 8));
		blankPanel.setOpaque(false);
		// The very large minimum height keeps the blank column from collapsing vertically, while
		// the preferred size sets its normal width of 150.
		blankPanel.setMinimumSize(new Dimension(150, 10000));
		blankPanel.setPreferredSize(new Dimension(150, 150));

		ImagePanel mainPanel = new ImagePanel(new BorderLayout());
		if (backgroundImage != null)
			mainPanel.setBackImage(backgroundImage.getImage());

		progress = new JProgressBar(0, 100);
		progress.setUI(new ch.dunes.gui.plaf.DunesAltProgressBarUI());
		progress.setBorder(new javax.swing.border.LineBorder(UIUtils.dunesControlBorder, 8));
		progress.setForeground(UIUtils.dunesSelectionColor);
		progress.setBackground(UIUtils.dunesControlBackground);
		
		progress.setIndeterminate(true);
		javax.swing.JPanel bottomPanel = new javax.swing.JPanel(new BorderLayout());
		bottomPanel.setOpaque(false);
		bottomPanel.add(infoField, BorderLayout.WEST);
		bottomPanel.add(progress);
		
		mainPanel.add(blankPanel, BorderLayout.WEST);
		mainPanel.add(infoArea, BorderLayout.CENTER);
		mainPanel.add(bottomPanel, BorderLayout.SOUTH);

		mainPanel.setBorder(new LineBorder(UIUtils.dunesControlBorder, 3));
		mainPanel.setBackground(new Color(100, 102, 100));
		mainPanel.setOpaque(false);
		getContentPane().add(mainPanel, BorderLayout.CENTER);
		pack();
		// center the window to the main screen
		UIUtils.centerWindow(this);
	}

	/**
	 * Sets the progress window values.
	 */
	public void setValues(long estimatedTime, String info, String title) {
		infoArea.setText(info);
		this.estimatedTime = estimatedTime;
		infoField.setText(title);
	}

	/**
	 * @see java.awt.Window#pack()
	 */
	public void pack() {
		super.pack();
		// Every pack also re-centers the window, so any later pack keeps it centered.
		UIUtils.centerWindow(this);
	}
	
	/**
	 * Starts the progress (shows the window).
	 */
	public void startProgress() {
		infoField.setForeground(UIUtils.dunesGrayText);
		show();
		repaint();
		// A blinker thread is started only if none is running, so repeated calls do not start
		// extra animation threads.
		if (!_blinker.running) {
			startDate = new java.util.Date();
			_blinker.running = true;
			Thread t = new Thread(_blinker);
			t.start();
		}
	}
	
	/**
	 * Stops the progress.
	 */
	public void endProgress() {
		dontDisplay = true;
		// Clearing the flag makes the blinker loop exit after its current 100 ms sleep.
		_blinker.running = false;
		dispose();
	}

	/**
	 * Progress callback.
	 */
	public void _doThreadJob(int c, int max) {
		progress.repaint();
	}

	/**
	 * Progress bar animation text blinker. 
	 */
	public class FieldBlinker implements Runnable {
		/**
		 * Running status.
		 */
		public boolean running = false;
		/**
		 * Current counter.
		 */
		private int current = 0;
		/**
		 * Max counter.
		 */
		private int max = 100;

		/**
		 * @see java.lang.Runnable#run()
		 */
		public void run() {
			running = true;
			// The loop runs every 100 ms until running is cleared or the thread is interrupted.
			while (running) {
				try {
					current++;
					ProgressWindow.this._doThreadJob(current, max);
					Thread.sleep(100);
				} catch(InterruptedException e) {
					running = false;
				}
			}
		}
		
	}

	/**
	 * Method used for test. 
	 */
	public static void main(String args[]) {
		// just to test...
		ProgressWindow.showProgress(2000, "This is a sample progress panel with a large text info to test the wraping", "loading...");
		try {
			Thread.sleep(20000);
		} catch (InterruptedException e) {
		    // ignore
		}
		ProgressWindow.stopProgress();
		
		System.exit(0);
	}
}
