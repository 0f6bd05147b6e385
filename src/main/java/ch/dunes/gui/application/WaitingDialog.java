/*
 * Shows a modal, undecorated progress dialog while a WaitingProcess runs on a separate thread,
 * then hands back the process's result or rethrows its exception. executeProcess builds the dialog
 * through createWaitingDialog and calls setVisible, which blocks because the dialog is modal. The
 * windowOpened handler starts the worker thread, which stores executionResult or executionError
 * and then disposes the dialog, letting setVisible return. The worker reports progress through a
 * WaitingToken bound to the dialog's progress bar and text area, and main with the two test
 * methods exercises the success and failure paths.
 */
package ch.dunes.gui.application;

import ch.dunes.gui.HyperTextArea;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.graphics.VCOColors;
import ch.dunes.gui.graphics.VCOFonts;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.gui.plaf.VCONimbusProgressBarUI;
import ch.dunes.util.Localizator;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.EmptyBorder;

public class WaitingDialog extends JDialog {

	private static final long serialVersionUID = 1L;
	
	private static Localizator _localizator = new Localizator(
            WaitingDialog.class.getClassLoader(),
    "ch/dunes/gui/application/EditionPane");
        
	
	/**
	 * Also acts as a started-once flag: windowOpened starts the worker only while this field is
	 * null.
	 */
	private ProcessExecutionThread statusChecker; 
	
	private JLabel headerLabel;
	private JProgressBar progressBar;
	private HyperTextArea infoArea;
	private WaitingProcess process;
	private WaitingToken token;
	/**
	 * Written by the worker thread and read by executeProcess after setVisible returns. When the
	 * process throws, executionResult stays null.
	 */
	private Object executionResult;
	private Exception executionError;
	
	public WaitingDialog (Dialog parent) {
		super(parent, true);
        init();
	}
	
	public WaitingDialog (Frame parent) {
		super(parent, true);
        init();
    }
	
	/**
	 * Window-close requests are ignored, so the dialog ends only when the worker disposes it.
	 */
	private void init () {
        setTitle(_localizator.getResourceString("TITLE"));
        this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        initialize();
        this.addWindowListener(new WindowAdapter() {       	
        	// Starting the worker here means the process runs while the modal setVisible call is
        	// blocking the caller.
        	public void windowOpened(WindowEvent e) {       			
        		if (statusChecker == null)
        			startup();
            }      
        });
    }
	
	protected void startup() {
		// The token is created before the thread starts, so the process can report progress from
		// its very first call. Subclasses can override startup.
		token = new WaitingToken(progressBar, infoArea);
		statusChecker = new ProcessExecutionThread();
		statusChecker.start();
	}

	private void initialize() {
        getContentPane().setLayout(new BorderLayout());
        getContentPane().setBackground(VCONimbusStyle.PROGRESS_PANEL_BACKGROUND);
        this.setUndecorated(true);
        
        JPanel global = new JPanel(new BorderLayout());
        global.setBorder(BorderFactory.createLineBorder(VCOColors.POPUP.DARKBORDER, 1));
        global.setOpaque(false);
        getContentPane().add(global, BorderLayout.CENTER);
        
        global.add(createCenterPane(), BorderLayout.CENTER);
        global.add(createProgressBarComponent(), BorderLayout.SOUTH);
	}
	
	
	private JComponent createCenterPane () {
        JPanel center = new JPanel(new BorderLayout());
        center.setOpaque(false);
        infoArea = new HyperTextArea();
        infoArea.setBorder(new EmptyBorder(0, 8, 4, 8));
        infoArea.setOpaque(false);
        infoArea.setPreferredSize(new Dimension(48, 40));
        infoArea.setForeground(VCONimbusStyle.PROCESS_DIALOG_FOREGROUND);
        infoArea.setFont(VCOFonts.PROCESSTEXT);
        center.add(infoArea);
        
        
        headerLabel = new JLabel(" ");
        headerLabel.setOpaque(false);
        headerLabel.setForeground(VCONimbusStyle.PROCESS_DIALOG_FOREGROUND);
        headerLabel.setFont(VCOFonts.PROCESSTITLE);
        headerLabel.setOpaque(false);
        headerLabel.setBorder(new EmptyBorder(8, 8, 8, 8));
        
        center.add(headerLabel, BorderLayout.NORTH);

        return center;
	}
	
	private JComponent createProgressBarComponent () {
        JPanel progressBarContainer = new JPanel(new BorderLayout());
        progressBarContainer.setPreferredSize(new Dimension(150, 10));
        progressBarContainer.setBorder(new EmptyBorder(0, 8, 5, 8));
        progressBarContainer.setOpaque(false);

        progressBar = new JProgressBar();   
        progressBar.setBackground(VCONimbusStyle.PROGRESS_BAR_BACKGROUND);
        progressBar.setForeground(VCONimbusStyle.PROGRESS_BAR_FOREGROUND);
        progressBar.setUI(new VCONimbusProgressBarUI());
        progressBarContainer.add(progressBar);
        
        return progressBarContainer;
	}
	
    /**
     * Runs process.execute(token) once, at one step above normal priority. It keeps either the
     * returned value or the thrown Exception, then calls notifyFinished so the dialog closes on
     * both paths.
     */
    private class ProcessExecutionThread extends Thread {

        boolean running = true;

        ProcessExecutionThread () {
            super("Waiting execution");
            setPriority(NORM_PRIORITY + 1);
        }	

        public void run() {
            if (running) {
                try {
                    executionResult = process.execute(token);
                } catch (Exception e) {
                    executionError = e;
                }
            }

            running = false;
            notifyFinished();
        }
    }
	
	/**
	 * Disposing the dialog ends the modal setVisible call in executeProcess. An override that does
	 * not close the dialog leaves the caller blocked.
	 */
	protected void notifyFinished() {
		dispose();
	}
	
	
	protected static WaitingDialog createWaitingDialog(
			Window w, 
			String title, 
			String header, 
			WaitingProcess process)
	{
        // A null window is replaced by the focused window. If that is also null, instanceof is
        // false and the Frame constructor receives null.
        if (w == null) w = UIUtils.getFocusedWindow();

        if (process == null) {
        	throw new NullPointerException("Process cannot be null");
        }

        WaitingDialog dialog = null;
        
        if (w instanceof Dialog) {
        	dialog = new WaitingDialog((Dialog) w);
        } else {
        	dialog = new WaitingDialog((Frame) w);
        }
    
        // Set of text and static-element
        dialog.setTitle(title);
        dialog.headerLabel.setText(header);
         
        dialog.process = process;
        
        // Packs the dialog, then widens it by 32 pixels with a 350-pixel minimum. A packed width
        // of 280 becomes 312 and is then raised to 350, while 400 becomes 432.
        dialog.pack();
        Dimension size = dialog.getSize();
        size.width += 32;
        if (size.width < 350) size.width = 350;
        dialog.setSize(size);
        UIUtils.centerWindow(dialog);
        
        return dialog;
	}
		
    
	public static Object executeProcess (
			Window owner,
			WaitingProcess process, 
			String title, 
			String header) throws Exception 
	{		
		WaitingDialog dialog = createWaitingDialog(owner, title, header, process);
                
        // Blocks until the worker disposes the dialog, because the dialog is modal.
        dialog.setVisible(true);
        
        // An exception from the process is rethrown unchanged; otherwise the stored result is
        // returned, which may be null.
        if (dialog.executionError != null) {
        	throw dialog.executionError;
        } else {
        	return dialog.executionResult;
        }        	
	}
	
	public static Object executeProcess (
			Component owner,
			final WaitingProcess process, 
			String title, 
			String header)  throws Throwable
	{
        // Resolves the component's window and delegates to the Window overload. Because this
        // overload is declared to throw Throwable, callers must catch Throwable.
        Window w = UIUtils.getParentWindow(owner);	
        return executeProcess(w, process, title, header);
	}
	
    
	/**
	 * Passing -1 as the progress makes the bar indeterminate. The process runs 100 steps of two
	 * seconds each before returning.
	 */
	private static void testLaunch() {
        WaitingProcess p = new WaitingProcess() {
            
            public Object execute(WaitingToken token) throws Exception {
                    System.out.println("Starting...");
                    try {
                            for (int i = 0; i < 100; i++) {
                                    token.setProgress(-1, "State : " + i);
                                    Thread.sleep(2000);
                            }
                    } catch (InterruptedException e) {
                            e.printStackTrace();
                    }

                    return "Success";
            }
        };

        Object ret;
        try {
                ret = executeProcess(null, p,
                                "Ceci est un titre",
                                "And this is an header");
                System.out.println("Result : " + ret);
        } catch (Throwable e) {
                System.err.println("ERROR : " + e);
        }
	}

	
	/**
	 * Reports 0 to 90 percent over ten half-second steps, then throws, so executeProcess rethrows
	 * an IOException that the catch below prints.
	 */
	private static void testLaunchWithError() {
        WaitingProcess p = new WaitingProcess() {
            
            public Object execute(WaitingToken token) throws Exception {
                try {                        
                    for (int i = 0; i < 10; i++) {
                            Thread.sleep(500);
                            token.setProgress((double)i*10, "State : " + i);
                    }
                } catch (InterruptedException e) {
                        e.printStackTrace();
                } 

                throw new IOException("Fake error"); 
            }
        };

        Object ret;
        try {
                ret = executeProcess(null, p,
                                "Ceci est un titre",
                                "And this is an header");
                System.out.println("Result : " + ret);
        } catch (Throwable e) {
                System.err.println("ERROR : " + e);
        }
	}
	
    
	/**
	 * Demo frame with one button per test path. Each click runs executeProcess from the event
	 * thread, and the modal dialog keeps processing events while it waits.
	 */
	public static void main(String[] args) {
        JFrame frame = new JFrame("Test");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        
        JButton button1 = new JButton("START");
        button1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				testLaunch();
			}        	
        });
        
        JButton button2 = new JButton("START (error)");
        button2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				testLaunchWithError();
			}        	
        });
        
        JPanel panel = new JPanel(new FlowLayout());
        panel.add(button1);
        panel.add(button2);
        frame.getContentPane().add(panel);
        
        frame.setBounds(100, 100, 320, 200);
        frame.setVisible(true);
        

	}
}
