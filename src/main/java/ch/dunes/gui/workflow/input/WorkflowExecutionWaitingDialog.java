/*
 * Modal dialog that follows one workflow token while it runs, polling it once a second and
 * reflecting its global state in the header, progress bar, info text and buttons. The constructor
 * builds the panes and disables the actions; when the window first opens a StatusChecker thread
 * starts, and each tick posts updateFields to the Swing event thread. Once checking stops (run in
 * background, close, show execution, a failed cancel or answer, a null token, an interrupt), the
 * thread leaves its loop and hides the dialog. The runInBackgroundButton is swapped between
 * actions as the state changes.
 */
package ch.dunes.gui.workflow.input;

import ch.dunes.gui.HyperTextArea;
import ch.dunes.gui.SoloLineBorder;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.application.Application;
import ch.dunes.gui.viewer.ViewerPane;
import ch.dunes.gui.viewer.ViewerSelection;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.workflow.WorkflowInput;
import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.util.Localizator;
import ch.dunes.util.UserToken;
import ch.dunes.vso.app.controller.Action_AnswerWorkflowInput;
import ch.dunes.vso.app.finder.FinderDialog;
import ch.dunes.vso.plaf.VSOProgressBarUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

public class WorkflowExecutionWaitingDialog extends JDialog {

    private static final long serialVersionUID = 1L;
    private static Localizator _localizator = new Localizator(WorkflowExecutionWaitingDialog.class.getClassLoader(), "ch/dunes.gui.workflow.input.WorkflowDialogs");
    private static Icon iconProcess = UIUtils.getIconImage(FinderDialog.class, "/ch/dunes/gui/graphics/images/progress_16x16.gif");
	
    private WorkflowToken token;
    private ViewerPane viewerPane;
    
    private StatusChecker statusChecker;

    private JLabel headerLabel;
    private JTextPane headerDesrcription;
    private JProgressBar progressBar;
    private HyperTextArea infoArea;
    
    private JButton runInBackgroundButton;
    private JLabel downLabel;
    
    
	public WorkflowExecutionWaitingDialog(ViewerPane vp, WorkflowToken wt) {
		// Modal and owned by the frame that contains the viewer pane.
		super(UIUtils.getParentFrame(vp), true);
        setTitle(_localizator.getResourceString("HEADER"));
        setIconImage(Application.getDefaultApplication().getApplicationIcon().getImage());
	
		this.token = wt;
		this.viewerPane = vp;
		// The title-bar close is ignored, so the dialog is left only through its actions, which
		// stop the polling thread.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		
		initialize();
		// Actions stay disabled until the first poll's updateFields enables the ones fitting the
		// token's state.
		disableAll();

		addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				// Polling starts only once the window is shown, and the null check keeps it to a
				// single checker thread; the progress icon set here is cleared again by
				// setFinished.
				if (statusChecker == null) {
					downLabel.setIcon(iconProcess);
					statusChecker = new StatusChecker();
					statusChecker.start();
				}
			}
		});
		
	}
	
	private void initialize() {
		
		getContentPane().setLayout(new BorderLayout());
		getContentPane().setBackground(UIUtils.dunesControlBackground);
		getContentPane().add(createCenterPane(), BorderLayout.CENTER);
		getContentPane().add(createActionPanel(), BorderLayout.SOUTH);
		getContentPane().add(createHeaderPane(), BorderLayout.NORTH);
		
		setSize(480, 200);
		UIUtils.centerWindow(this);
		
	}

	private JComponent createCenterPane() {
		JPanel center = new JPanel(new BorderLayout());
		center.setBorder(new SoloLineBorder(SwingConstants.NORTH, UIUtils.dunesControlBackground));
		center.setOpaque(false);
		
		infoArea = new HyperTextArea();
		infoArea.setBorder(new EmptyBorder(4, 4, 4, 4));
		infoArea.setBackground(UIUtils.dunesControlBackground);
		center.add(infoArea);
		
		progressBar = new JProgressBar(JProgressBar.HORIZONTAL);
		progressBar.setIndeterminate(true);
		progressBar.setUI(new VSOProgressBarUI());
		Border out = new SoloLineBorder(SwingConstants.SOUTH, UIUtils.dunesGrayBorder);
		Border in = new LineBorder(UIUtils.dunesGray50, 3);
		progressBar.setBorder(new CompoundBorder(out, in));
		progressBar.setForeground(UIUtils.dunesBlueSelection);
		progressBar.setBackground(UIUtils.dunesControlBackground);
		
		center.add(progressBar, BorderLayout.NORTH);
		
		return center;

	}

    private JButton createButton(Action action) {
        JButton result = UIUtils.createButton(action);
        return result;
    }
    
    private JPanel createActionPanel() {
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));
        buttonPanel.setOpaque(false);
        
        // This button's action is replaced by setFinished, setWaiting and the running branch of
        // updateFields, so its role follows the token's state.
        runInBackgroundButton = createButton(action_runInBackground);
        buttonPanel.add(runInBackgroundButton);
        JButton but = createButton(action_cancelWorkflow);
        but.setDefaultCapable(false);
        buttonPanel.add(but);
        but = createButton(action_showExecution);
        buttonPanel.add(but);

        downLabel = new JLabel(iconProcess);
        downLabel.setForeground(Color.red);
        downLabel.setVerticalAlignment(JLabel.TOP);
		downLabel.setVisible(false);
		buttonPanel.add(downLabel, BorderLayout.WEST);
		
        return buttonPanel;
    }
    
    private JComponent createHeaderPane() {
		JPanel headerPanel = new JPanel(new BorderLayout());
		headerPanel.setOpaque(false);
		headerPanel.setBorder(new SoloLineBorder(SwingConstants.SOUTH, UIUtils.dunesGrayBorder));
		
		JPanel infoPanel = new JPanel(new BorderLayout());
		infoPanel.setOpaque(false);
		
		headerLabel = new JLabel(" ");
		headerLabel.setBorder(new EmptyBorder(4, 4, 4, 4));
		headerLabel.setFont(UIUtils.getTitleTextFont());
		infoPanel.add(headerLabel, BorderLayout.NORTH);
		
		headerDesrcription = new JTextPane();
		headerDesrcription.setEditable(false);
		headerDesrcription.setDisabledTextColor(UIUtils.dunesGrayText);
		headerDesrcription.setFont(UIUtils.getNormalTextFont());
		headerDesrcription.setBorder(new EmptyBorder(4, 14, 4, 4));
		infoPanel.add(headerDesrcription);
		
		headerPanel.add(infoPanel, BorderLayout.CENTER);
		
		Icon icon = UIUtils.getIconImage(getClass(), "/ch/dunes/gui/graphics/buttons/start_workflow48x48.png");
		JLabel label = new JLabel(icon);
		label.setBorder(new EmptyBorder(3, 3, 3, 3));
		headerPanel.add(label, BorderLayout.EAST);
		
		return headerPanel;
	}


	// UI Action
	private void doDisplayInfo() {
		// The checker thread calls this, so the Swing update is posted to the event thread rather
		// than run on the polling thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				updateFields();
			}
		});
	}

	private void executeDispose() {
		// Hides the dialog without disposing it; posted to the event thread because the checker
		// thread calls it after its loop ends.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				setVisible(false);
			}
		});
	}
	/**
	 * Rebuilds the dialog from the token's current state; detail text is built only while the
	 * state is running, so for canceled or unrecognised states the info area is emptied.
	 */
	protected void updateFields() {
		// find the running status
		String state = this.token.getGlobalState();

		headerLabel.setText(token.getDisplayTitle());
		headerDesrcription.setText(_localizator.getResourceString("STATUS")+" : "+token.getGlobalState());

		StringBuffer buffer = new StringBuffer("");
		
		// only if running get more info
		if (state.equals("running")) {
			// Business state wins over the current item's display name; with neither, the
			// initializing message is shown, without the trailing blank lines the other two get.
			if (token.getBusinessState() != null) {
	    	    buffer.append(_localizator.getResourceString("CURRENTLY_DOING")+"  :  <i>"+token.getBusinessState()+"</i>\n\n");
	        } else {
	        	if (token.getCurrentItemDisplayName() != null) {
	                buffer.append(_localizator.getResourceString("CURRENTLY_DOING")+"  :  <i>"+token.getCurrentItemDisplayName()+"</i>\n\n");
	        	} else {
	                buffer.append(_localizator.getResourceString("INITIALIZING"));
	        	}
	        }
			
			// A failure while reading the current workflow is shown inline, wrapped in e tags,
			// instead of aborting the refresh.
			try {
				if ((token.getCurrentWorkflow() != null) && (token.getCurrentWorkflow().getDescription() != null)) {
					buffer.append(token.getCurrentWorkflow().getDescription());
				}
			} catch (Exception e) {
				buffer.append("<e>"+e.getMessage()+"</e>");
			}
		}
    	
        String txt = buffer.toString();
        // Completed gives a green full bar and success text, turns the button into close, then
        // runInBackground stops and interrupts the checker, so the dialog hides by itself.
        if (state.equals("completed")) {
			progressBar.setIndeterminate(false);
			progressBar.setValue(100);
			progressBar.setBackground(new Color(100, 200, 100));
			progressBar.setForeground(new Color(50, 200, 50));
			txt = "<b>" + _localizator.getResourceString("EXECUTION_SUCCESS") + "</b>";
			setFinished();
			runInBackground();
        } else if (state.equals("failed")) {
			setFinished();
			action_runInBackground.setEnabled(true);
			action_cancelWorkflow.setEnabled(false);
			action_showExecution.setEnabled(true);
			progressBar.setIndeterminate(false);
			progressBar.setValue(100);
			progressBar.setBackground(new Color(200, 100, 100));
			progressBar.setForeground(new Color(200, 50, 50));
			txt = "<e>" + _localizator.getResourceString("EXECUTION_FAILED") + "</e>";
		} else if (state.equals("running")) {
			// Puts run in background back on the button, which an earlier waiting state replaced
			// with the answer action.
			runInBackgroundButton.setAction(action_runInBackground);
			action_runInBackground.setEnabled(true);
			action_cancelWorkflow.setEnabled(true);
			
			action_showExecution.setEnabled(true);
			progressBar.setForeground(UIUtils.dunesSelectionColor);
			progressBar.setIndeterminate(true);
			progressBar.setBackground(UIUtils.dunesControlBackground);
		} else if (state.equals("waiting") || state.equals("waiting-signal")) {
			setWaiting();
			progressBar.setIndeterminate(false);
			progressBar.setValue(100);
			progressBar.setBackground(new Color(200, 200, 100));
			progressBar.setForeground(new Color(200, 200, 50));
			if ("waiting".equals(state)) {
				action_anserwWorkflowInput.setEnabled(true);
				txt = "<b>" + _localizator.getResourceString("EXECUTION_WAITING") + "</b>";
			} else {
				action_anserwWorkflowInput.setEnabled(false);
				txt = "<b>" + _localizator.getResourceString("EXECUTION_WAITING_SIGNAL") + "</b>";
			}

			action_runInBackground.setEnabled(true);
			action_cancelWorkflow.setEnabled(true);
			
			action_showExecution.setEnabled(true);
		} else if (state.equals("canceled")) {
			setFinished();
			action_runInBackground.setEnabled(true);
			action_cancelWorkflow.setEnabled(false);
			action_showExecution.setEnabled(true);
		} else {
			action_runInBackground.setEnabled(false);
			action_cancelWorkflow.setEnabled(false);
			action_showExecution.setEnabled(false);
		}

		infoArea.setText(txt);
	}

	/**
	 * Used for terminal states; the close action calls runInBackground, so pressing it stops
	 * polling and hides the dialog.
	 */
	protected void setFinished() {
		runInBackgroundButton.setAction(action_closeWindow);
		// remove the progress icon if any
		downLabel.setIcon(null);
	}

	protected void setWaiting() {
		runInBackgroundButton.setAction(action_anserwWorkflowInput);
	}

	protected void setContinue() {
		runInBackgroundButton.setAction(action_runInBackground);
	}

	//Thread to check status of the token and update the ui if necessary
	private class StatusChecker extends Thread {
		/**
		 * Cleared from the event thread by stopChecking, or from this thread on an interrupt or a
		 * null token; the loop reads it once per tick.
		 */
		boolean checkStatus = true;

		public void stopChecking() {
			checkStatus = false;
		}
		
	  	public void run() {
	  		// After stopChecking without an interrupt the thread still finishes its current
	  		// one-second sleep, so hiding can lag by up to a second; executeDispose runs however
	  		// the loop ends.
	  		while(checkStatus) {
	  			try {
	        		if (token != null) {
				  		doDisplayInfo();
	        		} else {
	        			checkStatus = false;
	        		}
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					checkStatus = false;
				}
	  		}
	  		executeDispose();
	  	}
	}
	
    /**
     * Instance field initializers run before the constructor body, so these actions already exist
     * when initialize creates the buttons that use them.
     */
    protected Action action_runInBackground = new AbstractAction(_localizator.getResourceString("RUN_IN_BACKGROUND")) {
        private static final long serialVersionUID = 1L;
        public void actionPerformed(ActionEvent e) {
        	runInBackground();
        }
    };

    protected Action action_cancelWorkflow = new AbstractAction(_localizator.getResourceString("CANCEL_EXECUTION")) {
        private static final long serialVersionUID = 1L;
        public void actionPerformed(ActionEvent e) {
        	cancelWorkflow();
        }
    };

    protected Action action_showExecution = new AbstractAction(_localizator.getResourceString("SHOW_EXECUTION")) {
        private static final long serialVersionUID = 1L;
        public void actionPerformed(ActionEvent e) {
        	showExecution();
        }
    };
    
    protected Action action_closeWindow = new AbstractAction(_localizator.getResourceString("CLOSE_WINDOW")) {
        private static final long serialVersionUID = 1L;
        public void actionPerformed(ActionEvent e) {
        	runInBackground();
        }
    };
    
    protected Action action_anserwWorkflowInput = new AbstractAction(_localizator.getResourceString("ANSWER_INPUT_ACTION")) {
        private static final long serialVersionUID = 1L;
        public void actionPerformed(ActionEvent e) {
			anserwWorkflowInput();
        }
    };

    /**
     * Interrupting wakes the checker from its sleep, so it exits and hides the dialog at once
     * instead of after the next tick.
     */
    protected void runInBackground() {
    	disableAll();
    	statusChecker.stopChecking();
    	statusChecker.interrupt();
    }
    
	/**
	 * On success polling continues, so the canceled state shows up on a later tick; any failure,
	 * including the factory or user-token lookup, stops polling and goes to the viewer pane's
	 * error handler.
	 */
	protected void cancelWorkflow() {
    	Exception error = null;
		disableAll();
    	if (token != null) {
    		try {
    			IVSOFactoryClient factory = (IVSOFactoryClient)token.getFactory();
    			UserToken ut = factory.getUserToken();
    			factory.cancelWorkflow(token, ut);
    		} catch (Exception e) {
    			error = e; 
    		}
    	}

    	// if error
    	if (error != null) {
    		statusChecker.stopChecking();
    		viewerPane.errorHandler(error);
    	}
    }

	/**
	 * Selects the token in the viewer pane as a workflow item and stops polling without an
	 * interrupt, so the dialog hides after the checker's current sleep.
	 */
	protected void showExecution() {
		// disable buttons
		disableAll();

		ViewerSelection selection = new ViewerSelection(null, "workflow", token, null);
		viewerPane.setSelection(selection);
    	statusChecker.stopChecking();
    }

	/**
	 * Leaves the close and answer actions untouched; those are governed by the button swaps and
	 * the waiting branch.
	 */
	private void disableAll() {
		action_cancelWorkflow.setEnabled(false);
		action_runInBackground.setEnabled(false);						
		action_showExecution.setEnabled(false);
	}
	
	/**
	 * After the answer dialog returns, the answer action is disabled and this token is marked
	 * running, so the next updateFields takes the running branch and restores run in background on
	 * the button. A null workflow input does nothing; failures stop polling and go to the error
	 * handler.
	 */
	protected void anserwWorkflowInput() {
		Exception error = null;
		try {
			WorkflowInput wi = token.getWorkflowInput();
			if (wi != null) {
				Action_AnswerWorkflowInput.anserwWorkflowInput(wi, UIUtils.getParentFrame(viewerPane), viewerPane.getLogger());
				action_anserwWorkflowInput.setEnabled(false);
				token.setGlobalState("running");
			}
		} catch (Exception e) {
			error = e;
		}
    	// if error
    	if (error != null) {
    		statusChecker.stopChecking();
    		viewerPane.errorHandler(error);
    	}
	}
	
}
