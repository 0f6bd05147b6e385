/*
 * Shows an undecorated modal dialog with a title, a text line and either a stop link or a progress
 * bar while a Processable runs, then returns its result or rethrows its exception to the caller.
 * The static executeProcess variants build a dialog and call doIt, which blocks in showMe for as
 * long as the modal dialog is visible. When the window opens, a launcher thread waits 200 ms and
 * then runs the DisplayTask. It runs the task on the event dispatch thread, or on the launcher
 * thread itself in asynchronous mode. The task stores the outcome and disposes the dialog, which
 * releases the blocked show. The static _dialogs list tracks shown dialogs for hasProcess and
 * clearDialogs.
 */
package ch.dunes.gui;

import ch.dunes.gui.graphics.VCOColors;
import ch.dunes.gui.graphics.VCOFonts;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.gui.plaf.VCONimbusProgressBarUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.FocusManager;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * <b> Displays the GUI elements which represent an advancement in a process,
 * and account for the fact that it can be sometimes very long. </b>
 */
public class ProcessDialog extends JDialog implements ActionListener {
    private static final long serialVersionUID = 1L;

    /**
     * Launcher thread, created when the window opens and null until then. stopProcess and
     * clearDialogs interrupt it, which cancels the run while it is still in its 200 ms start
     * delay, or reaches the processable when asynchronous mode runs it on this thread.
     */
    private Thread mainThread = null;

    /**
     * Holds the run's outcome. doIt reads it after the modal show returns and sets it to null
     * after a successful run, so doIt must be called at most once per dialog.
     */
    private DisplayTask innerTask = null;

    /**
     * Shared by every instance. A dialog is added in showMe and removed in disposeMe or when its
     * task completes, so this lists the dialogs currently shown through this class.
     */
    private static Vector<ProcessDialog> _dialogs = new Vector<ProcessDialog>();

    private boolean m_stopable = false;

    /**
     * Set by stopProcess or by an interrupt during the start delay. The launcher checks it once,
     * after the delay, to choose between running the task and disposing the dialog.
     */
    private boolean m_stopIt = false;

    private String m_stopableText = null;

    private JPanel mainPanel = null;

    /**
     * Read by the launcher thread: false hands the task to the event dispatch thread through
     * invokeLater, true runs it directly on the launcher thread.
     */
    private boolean asychronous = false;

    private JLabel infoText;

    private JProgressBar progressBar;

    /**
     * Read only by createUI, where a stop button takes precedence over the progress bar in the
     * south area.
     */
    private boolean showProgressBar = true;

    /**
     * Create a new WindowModal Dialog running the given Processable.
     *
     * @param f
     *            the parent frame
     * @param main
     *            the processable to execute
     * @param title
     *            the title of the window
     * @param text
     *            the main text of the window
     * @param stopableText
     *            a text to give to the stop button, or null for no button
     */
    public ProcessDialog(Frame f,
            Processable main, String title,
            String text, String stopableText) {
        // Frame-owned and modal from the start, so showing it blocks until the dialog is disposed.
        super(f, true);
        initialize(main, title, text, stopableText);
    }

    private void initialize(Processable main, String title, String text,
            String stopableText) {
        // m_stopable must be set before createUI runs, because createUI uses it to choose between
        // the stop button and the progress bar.
        if (stopableText != null) {
            m_stopable = true;
            m_stopableText = stopableText;
        }
        // The user cannot close the window. It goes away only through dispose, called by the task,
        // by disposeMe or by the launcher after a stop.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        setUndecorated(true);
        createUI(title, text);
        // The task must exist before the listeners are installed, since the windowOpened handler
        // passes innerTask to the launcher thread.
        innerTask = new DisplayTask(main);
        initListeners();
        final Cursor waitCursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
        setCursor(waitCursor);
    }

    public ProcessDialog(Window d,
            Processable main, String title,
            String text, String stopableText) {
        // This super constructor takes no modal flag, so modality is set on the next line.
        super(d);
        setModal(true);
        initialize(main, title, text, stopableText);
    }

    private void initListeners() {
        addWindowListener(new WindowAdapter() {
            // Work starts only once the window is open, so the dialog can be painted before the
            // processable begins.
            public void windowOpened(WindowEvent e) {
                mainPanel.revalidate();
                final Runnable r = new Runnable() {
                    public void run() {
                        try {
                            // The start delay is the window in which an interrupt from stopProcess
                            // or clearDialogs cancels the run entirely.
                            Thread.sleep(200);
                        } catch (final InterruptedException e) {
                            m_stopIt = true;
                        }
                        if (!m_stopIt) {
                            if (!asychronous) {
                                // In synchronous mode the processable is queued behind pending
                                // events such as painting the dialog, then runs on the event
                                // dispatch thread.
                                SwingUtilities.invokeLater(innerTask);
                            } else {
                                innerTask.run();
                            }
                        } else {
                            // The run was stopped before it started, so the dialog is disposed
                            // without running the processable. doIt then returns null, because the
                            // task holds neither a result nor an error.
                            dispose();
                        }
                    }
                };
                mainThread = new Thread(r, "Prossed window launcher !");
                mainThread.setPriority(2);
                mainThread.start();
            }
        });
    }

    /**
     * Places the title in the centre and the text below it. The south area holds either the stop
     * link or the progress bar, so with a stop button the progressBar field stays null.
     */
    private void createUI(String title, String text) {
        getContentPane().setLayout(new BorderLayout());
        setResizable(false);
        final JPanel content = new JPanel(new BorderLayout());
        content.setBackground(VCONimbusStyle.PROGRESS_PANEL_BACKGROUND);
        getContentPane().add(content, BorderLayout.CENTER);
        content
                .setBorder(BorderFactory.createLineBorder(
                        VCOColors.POPUP.DARKBORDER, 1));
        mainPanel = new JPanel(new BorderLayout());
        mainPanel.setOpaque(false);
        mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        final JLabel info = new JLabel(title);
        info.setFont(VCOFonts.PROCESSTITLE);
        info.setForeground(VCONimbusStyle.PROCESS_DIALOG_FOREGROUND);
        info.setOpaque(false);
        info.setVerticalAlignment(SwingConstants.TOP);
        mainPanel.add(info, BorderLayout.CENTER);
        infoText = new JLabel(text);
        infoText.setFont(VCOFonts.PROCESSTEXT);
        infoText.setForeground(VCONimbusStyle.PROCESS_DIALOG_FOREGROUND);
        infoText.setOpaque(false);
        infoText.setVerticalAlignment(SwingConstants.TOP);
        infoText.setBorder(BorderFactory.createEmptyBorder(10, 0, 5, 0));
        mainPanel.add(infoText, BorderLayout.SOUTH);
        content.add(mainPanel, BorderLayout.CENTER);
        if (m_stopable) {
            final JPanel southPanel = new JPanel(new BorderLayout());
            southPanel.setBorder(new SoloLineBorder(SwingConstants.NORTH,
                    UIUtils.dunesGrayBorder));
            final JButton b = UIUtils.createLinkButton(m_stopableText,
                    "cmd.stop", null, this);
            b.setBorder(null);
            southPanel.add(b, BorderLayout.EAST);
            content.add(southPanel, BorderLayout.SOUTH);
        } else if (showProgressBar) {
            content.add(createProgressBarComponent(), BorderLayout.SOUTH);
        }
        // The final width is the packed width, raised to at least 150, plus a quarter. For
        // example, a packed width of 120 becomes 150 and then 187 (37.5 truncated), and 300
        // becomes 375.
        pack();
        Dimension d = getSize();
        int w = d.width;
        if (w < 150) {
            w = 150;
        }
        w += (int) (w * 0.25);
        d.width = w;
        setSize(d);
        UIUtils.centerWindow(this);
    }

    /**
     * Replaces the secondary text under the title; setAdditionalProcessText reaches it through the
     * active window.
     */
    public void setInfoText(String txt) {
        infoText.setText(txt);
        infoText.repaint();
    }

    /**
     * Puts a branding component in the west of the panel, trying three sources in order. The first
     * is the large icon of the default Application found by reflection. The second is an icon
     * named by the system property ch.dunes.ProcessDialog.iconName. The third is a component class
     * named by ch.dunes.ProcessDialog.componentClass.
     */
    private void addApplicationIcon(Container panel) {
        boolean iconSet = false;
        try {
            final Class appC = Class
                    .forName("ch.dunes.gui.application.Application");
            if (appC != null) {
                Method m = appC.getMethod("getDefaultApplication",
                        (Class[]) null);
                // getDefaultApplication is invoked with the class as target and no arguments. Any
                // failure, including the class being absent, is printed and falls through to the
                // property-based sources.
                final Object app = m.invoke(appC, (Object[]) null);
                if (app != null) {
                    m = app.getClass().getMethod("getLargeIcon", (Class[]) null);
                    final Object i = m.invoke(app, (Object[]) null);
                    if (i instanceof Icon) {
                        final JLabel iconLabel = new JLabel((Icon) i);
                        panel.add(iconLabel, BorderLayout.WEST);
                        iconLabel.setBorder(BorderFactory.createMatteBorder(0,
                                0, 0, 1, VCOColors.POPUP.DARKBORDER));
                        // Optional application colour from the UIManager; when the key has no
                        // value the label stays transparent.
                        final Color c = UIManager
                                .getColor("ch.dunes.application.color");
                        if (c != null) {
                            iconLabel.setOpaque(true);
                            iconLabel.setBackground(c);
                        }
                        iconSet = true;
                    }
                }
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
        if (!iconSet) {
            final String iName = System
                    .getProperty("ch.dunes.ProcessDialog.iconName");
            if (iName != null) {
                final ImageIcon ii = UIUtils.getIconImage(this, iName);
                if (ii != null) {
                    final JLabel iconLabel = new JLabel(ii);
                    panel.add(iconLabel, BorderLayout.WEST);
                    final Border in = BorderFactory.createEmptyBorder(0, 10,
                            0, 10);
                    final Border out = new SoloLineBorder(SwingConstants.EAST,
                            UIUtils.dunesGrayBorder);
                    final Border out2 = new SoloLineBorder(SwingConstants.EAST,
                            UIUtils.dunesControlBackground);
                    // The icon is wrapped from the outside in: the out2 line, then the out line,
                    // then 10 px of horizontal padding.
                    final Border full = BorderFactory.createCompoundBorder(
                            out,
                            in);
                    final Border full2 = BorderFactory.createCompoundBorder(
                            out2,
                            full);
                    iconLabel.setBorder(full2);
                    final Color c = UIManager
                            .getColor("ch.dunes.application.color");
                    if (c != null) {
                        iconLabel.setOpaque(true);
                        iconLabel.setBackground(c);
                    }
                    iconSet = true;
                }
            } else {
                // Consulted only when the iconName property is unset; if iconName is set but no
                // icon loads, nothing is added.
                final String componentClassName = System
                        .getProperty("ch.dunes.ProcessDialog.componentClass");
                if (componentClassName != null) {
                    try {
                        final Class clazz = Class.forName(componentClassName);
                        // The named class must be a Component with a public no-argument
                        // constructor; any failure is printed and nothing is added.
                        final Component cmp = (Component) clazz.newInstance();
                        cmp.setPreferredSize(new Dimension(100, 100));
                        panel.add(cmp, BorderLayout.WEST);
                    } catch (final Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Shows the dialog, blocks until it closes, and returns the processable's result or throws its
     * exception, exactly as doIt does.
     */
    public Object execute() throws Exception {
        return doIt();
    }

    private Object doIt() throws Exception {
        // showMe blocks while the modal dialog is visible, so the result below is read only after
        // the task or a stop has disposed it.
        showMe();
        final Object ret = innerTask.getResult();

        if (innerTask.hasError()) {
            // The processable's own exception reaches the caller unchanged, on the caller's
            // thread.
            throw innerTask._throwable;
        }
        innerTask = null;
        return ret;
    }

    /**
     * Shows the dialog.
     */
    public void showMe() {
        // Registration and show happen together on the event dispatch thread. A modal show returns
        // only once the dialog is hidden or disposed, so invokeAndWait keeps a calling thread
        // blocked for the same time. Failures of invokeAndWait are printed, and doIt continues
        // with whatever the task holds.
        final Runnable run = new Runnable() {
            public void run() {
                _dialogs.add(ProcessDialog.this);
                ProcessDialog.super.show();
            }
        };
        if (SwingUtilities.isEventDispatchThread()) {
            run.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(run);
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Dispose the dialog.
     */
    public void disposeMe() {
        // Unlike showMe, off the event dispatch thread this only queues the work and returns at
        // once.
        final Runnable run = new Runnable() {
            public void run() {
                _dialogs.remove(ProcessDialog.this);
                dispose();
            }
        };
        if (SwingUtilities.isEventDispatchThread()) {
            run.run();
        } else {
            SwingUtilities.invokeLater(run);
        }
    }

    /**
     * Stops all process dialogs.
     */
    public static void clearDialogs() {
        // Iterates over a copy because disposeMe removes entries from _dialogs, synchronously when
        // it is called on the event dispatch thread.
        final Enumeration loop = ((Vector) _dialogs.clone()).elements();
        while (loop.hasMoreElements()) {
            final ProcessDialog pDial = (ProcessDialog) loop.nextElement();
            pDial.disposeMe();
            if (pDial.mainThread != null) {
                // The interrupt cancels a run still in its start delay; otherwise it reaches only
                // a processable running on the launcher thread.
                pDial.mainThread.interrupt();
            }
        }
    }

    /**
     * Whether a process is running.
     */
    public static boolean hasProcess() {
        // True while any dialog added by showMe has not yet been removed.
        return _dialogs.size() != 0;
    }

    /**
     * Also triggered by the stop button. The dialog closes at once, so doIt returns null unless
     * the task has already finished. An interrupt is only a request, so a processable running on
     * the launcher thread keeps going unless it reacts to it.
     */
    public void stopProcess() {
        m_stopIt = true;
        if (mainThread != null) {
            mainThread.interrupt();
        }
        disposeMe();
    }

    public void actionPerformed(ActionEvent e) {
        final String am = e.getActionCommand();
        // Matches the command string given to the stop button in createUI; other commands are
        // ignored.
        if (am.equals("cmd.stop")) {
            stopProcess();
        }
    }

    /**
     * Executes a processable while showing the dialog.
     *
     * @param c
     *            the parent component
     * @param main
     *            the processable to run
     * @param title
     *            the window title
     * @param text
     *            the window text
     */
    public static Object executeProcess(Component c,
    Processable main, String title,
    String text) throws Exception {
        // The owner is the frame found for the component. There is no stop button, and the run is
        // synchronous.
        final Frame f = UIUtils.getParentFrame(c);
        final ProcessDialog pr = new ProcessDialog(f, main, title, text, null);
        return pr.doIt();
    }

    /**
     * Executes a processable while showing the dialog.
     *
     * @param win
     *            the parent window
     * @param main
     *            the processable to run
     * @param title
     *            the window title
     * @param text
     *            the window text
     */
    public static Object executeProcess(Window win,
    Processable main, String title,
    String text) throws Exception {
        ProcessDialog pr = null;
        // Dialog is a Window, so the Dialog branch and the last branch both use the Window
        // constructor; only Frame owners take the Frame constructor.
        if (win instanceof Frame) {
            pr = new ProcessDialog((Frame) win, main, title, text, null);
        } else if (win instanceof Dialog) {
            pr = new ProcessDialog((Dialog) win, main, title, text, null);
        } else {
            pr = new ProcessDialog(win, main, title, text, null);
        }
        return pr.doIt();
    }

    /**
     * Executes a processable while showing the dialog.
     *
     * @param f
     *            the parent frame
     * @param main
     *            the processable to run
     * @param title
     *            the window title
     * @param text
     *            the window text
     */
    public static Object executeProcess(Frame f,
    Processable main, String title,
    String text) throws Exception {
        final ProcessDialog pr = new ProcessDialog(f, main, title, text,
                null);
        return pr.doIt();
    }

    /**
     * Asynchronously executes a processable.
     *
     * @param f
     *            the parent window
     * @param main
     *            the processable to run
     * @param title
     *            the window title
     * @param text
     *            the window text
     */

    public static Object executeProcessAsynchronous(Window f,
    Processable main, String title,
    String text) throws Exception {
        final ProcessDialog pr = new ProcessDialog(f, main, title, text,
                null);
        // The mode must be set before doIt, since the launcher reads it when the window opens. The
        // processable then runs on the launcher thread, leaving the event dispatch thread
        // unoccupied by it.
        pr.setAsychronousMode(true);
        return pr.doIt();
    }

    /**
     * In asynchronous mode the processable runs on the launcher thread
     * instead of the event dispatch thread, and the progress bar is shown.
     *
     * @param b
     *            the given mode
     */
    public void setAsychronousMode(boolean b) {
        // progressBar exists only when createUI built it, that is when there is no stop button.
        // Synchronous mode hides the bar.
        if (progressBar != null) {
            progressBar.setVisible(b);
        }
        asychronous = b;
    }

    /**
     * Executes a processable while showing the dialog.
     *
     * @param d
     *            the parent dialog
     * @param main
     *            the processable to run
     * @param title
     *            the window title
     * @param text
     *            the window text
     */
    public static Object executeProcess(Dialog d,
    Processable main, String title,
    String text) throws Exception {
        final ProcessDialog pr = new ProcessDialog(d, main, title, text,
                null);
        return pr.doIt();
    }

    /**
     * Executes a stopable process.
     *
     * @param f
     *            the parent frame
     * @param main
     *            the processable to run
     * @param title
     *            the window title
     * @param text
     *            the window text
     * @param buttonTitle
     *            the text of the stop button
     */
    public static Object executeStopableProcess(Frame f,
    Processable main, String title,
    String text, String buttonTitle)
            throws Exception {
        // A non-null buttonTitle replaces the progress bar with a stop link. Clicking the link
        // disposes the dialog, and doIt returns without waiting for the processable.
        final ProcessDialog pr = new ProcessDialog(f, main, title, text,
                buttonTitle);
        return pr.doIt();
    }

    /**
     * A small internal class that runs the processable and closes the
     * dialog when it is done.
     */
    private class DisplayTask extends TimerTask {
        private Processable _main = null;

        private Object _result = null;

        private Exception _throwable = null;

        private boolean _isFinished = false;

        public DisplayTask(Processable r) {
            _main = r;
        }

        public void run() {
            try {
                // Exceptions are captured rather than propagated, so doIt can rethrow them on the
                // caller's thread.
                _result = _main.execute();
            } catch (final Exception t) {
                _throwable = t;
                _result = null;
            }
            // Removing the dialog and disposing it ends the modal show and unblocks doIt;
            // _isFinished becomes true only after that.
            _dialogs.remove(ProcessDialog.this);
            ProcessDialog.this.dispose();
            _isFinished = true;
        }

        public boolean isFinished() {
            return _isFinished;
        }

        public Object getResult() {
            return _result;
        }

        public Exception getError() {
            return _throwable;
        }

        public boolean hasError() {
            return _throwable != null;
        }
    }

    /**
     * Demonstration task for main: 50 iterations of 100 ms, about five seconds, then "Hello". An
     * interrupt only shortens the current sleep.
     */
    public static class TestProcess implements Processable {
        public Object execute() throws IOException {
            for (int t = 0; t < 50; t++) {
                System.out.println("THREAD : " + t);
                try {
                    Thread.sleep(100);
                } catch (final InterruptedException ex) {
                }
                if (t == 51) {
                    throw new IOException("ERROR");
                }
            }
            return "Hello";
        }
    }

    public static void setAdditionalProcessText(String value) {
        // Acts only on the currently active window; if that window is not a ProcessDialog, the
        // call does nothing.
        final Window w = FocusManager.getCurrentManager().getActiveWindow();
        if (w instanceof ProcessDialog) {
            ((ProcessDialog) w).setInfoText(value);
        }
    }

    /**
     * Manual demo that opens a frame, runs TestProcess synchronously behind a stop link, prints
     * the result and exits. Any exception is discarded.
     */
    public static void main(String[] args) {
        final JFrame frame = new JFrame("test");
        frame.setSize(100, 100);
        frame.show();
        try {
            final ProcessDialog pr = new ProcessDialog(frame, new TestProcess(),
                    "Running test process !", "Please wait...", "Yo ba");
            pr.setAsychronousMode(false);
            final Object o = pr.doIt();
            System.out.println("RESULT : " + o);
        } catch (final Exception ex) {
        }
        System.exit(0);
    }

    /**
     * Stores the bar in progressBar so setAsychronousMode can show or hide it. The wrapper asks
     * for 150 by 10 pixels and pads the bar 10 px at the sides and 5 px below.
     */
    private JComponent createProgressBarComponent() {
        final JPanel progressBarContainer = new JPanel(new BorderLayout());
        progressBarContainer.setPreferredSize(new Dimension(150, 10));
        progressBarContainer.setBorder(new EmptyBorder(0, 10, 5, 10));
        progressBarContainer.setOpaque(false);

        progressBar = new JProgressBar();
        progressBar.setBackground(VCONimbusStyle.PROGRESS_BAR_BACKGROUND);
        progressBar.setForeground(VCONimbusStyle.PROGRESS_BAR_FOREGROUND);
        // update UI
        progressBar.setUI(new VCONimbusProgressBarUI());
        progressBarContainer.add(progressBar);

        return progressBarContainer;
    }

    /**
     * Only sets the flag that createUI reads when choosing the south component.
     */
    public void addProgressBar() {
        showProgressBar = true;
    }

    public void removeProgressBar() {
        showProgressBar = false;
    }
}
