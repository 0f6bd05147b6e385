/*
 * Validates a collection of workflows one at a time and lists those with findings. Each workflow
 * gets its own WorkflowValidator with this panel as listener. When a validator ends, endValidation
 * posts doEnd to the Swing event thread. doEnd records the result, advances the shared iterator,
 * builds the next validator and calls start again, until the last workflow sets finished. Running
 * error, warning and info totals drive the progress bar colour and the final status line.
 * Selecting a listed element asks the parent frame, as a FinderDelegate, to navigate to that
 * workflow.
 */
package ch.dunes.gui.workflow.validate;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.graphics.VCOColors;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.gui.workflow.editor.IWorkflowItemEditorTool;
import ch.dunes.gui.workflow.editor.WorkflowEditorPanel;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowItem;
import ch.dunes.util.Localizator;
import ch.dunes.vso.app.finder.FinderDelegate;
import ch.dunes.vso.list.ListPanelEvent;
import ch.dunes.vso.list.ListPanelListener;
import ch.dunes.vso.plaf.VSOProgressBarUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class GroupValidationPanel extends JPanel implements ActionListener, WorkflowValidatorListener, ListSelectionListener{
	
	/** For serialization */
	private static final long serialVersionUID = 1L;
	
	/** Localization */
	private static Localizator _localizator = new Localizator(ValidationPanel.class.getClassLoader(), "ch/dunes/gui/workflow/validate/Validation");
		
	/** The list of validation errors */
	private GroupValidationResultListPanel listPanel;
	
    /** Validation progress Bar */
    private JProgressBar progress;

    /** Label with detailed information about validation */
    private JLabel statusLabel;
    
    /** The validator engine */
    private WorkflowValidator validator;

    /** Busy flag */
    private boolean running;

    /** Set once the last workflow has been validated or the validation was canceled */
    private boolean finished;

    /** Icon label at left */
    private JLabel iconLabel;

    /** Running Icon */
    private static ImageIcon runningIcon;
    
    /** Error Icon */
    private static ImageIcon errorIcon;
    
    /** Warning Icon */
    private static ImageIcon warningIcon;
    
    /** Success Icon */
    private static ImageIcon successIcon;
    
    /**
     * These iteration fields and the counters below are static, so every panel instance shares
     * them. The constructor reassigns or resets them, and the newest panel's state replaces any
     * earlier one's.
     */
    private static Collection<Workflow> wkfls;
    private static Workflow currentWorkflow;
    private static Iterator<Workflow> iter;
    private static String workflowName;
    private final Frame parent;
    private final ValidationRuleFactory ruleFactory;
    
    /**
     * Position of the workflow being validated, counted from 1 and shown as [counter/size].
     */
    private static int counter = 0;
    /**
     * Running totals of errors, warnings and infos, summed over the workflows validated so far.
     */
    private static int err = 0;
    private static int war = 0;
    private static int inf = 0;
    
    /**
     * Set from parent on each navigateSelection call.
     */
    private FinderDelegate delegate;
    
    static {
	    runningIcon = UIUtils.getIconImage(ValidationPanel.class, "/ch/dunes/gui/graphics/images/validating2_16x16.gif");
	    warningIcon = UIUtils.getIconImage(ValidationPanel.class, "/ch/dunes/gui/graphics/icons/warning_xtra_small.png");
	    errorIcon = UIUtils.getIconImage(ValidationPanel.class, "/ch/dunes/gui/graphics/icons/error.png");
	    successIcon = UIUtils.getIconImage(ValidationPanel.class, "/ch/dunes/gui/graphics/icons/ok16x16.png");
    }
	

	public GroupValidationPanel(Frame parent, Collection<Workflow> workflows, WorkflowEditorPanel workflowEditorPanel, ValidationRuleFactory ruleFactory) {
		
		super(new BorderLayout());
		wkfls = workflows;
		this.ruleFactory = ruleFactory;
		this.parent = parent;
		err = 0;
		war = 0;
		inf = 0;
		counter = 0;
		// With an empty collection, no iterator or validator is made, and start just reports that
		// zero workflows were analysed.
		if (!wkfls.isEmpty()) {
			iter = wkfls.iterator();
			// The first workflow is prepared here, and doEnd moves on to each following one.
			currentWorkflow = iter.next();
			workflowName = currentWorkflow.getName();
			validator = new WorkflowValidator(currentWorkflow, ruleFactory);
	        validator.addWorkflowValidatorListener(this);
		}
    	initialize();
	}


	/**
     * Initializes the component (UI)
     */
    private void initialize() {
    	
    	// the list panel
    	listPanel = new GroupValidationResultListPanel();
    	listPanel.getSelectionModel().addListSelectionListener(this);
    	listPanel.addListPanelListener(new ListPanelListener() {
    		// Only the did-select event acts. Plain selection changes reach valueChanged through
    		// the selection model listener instead.
    		public void listPanelSelectionChanged(ListPanelEvent e) {}

    		public void listPanelDidSelect(ListPanelEvent e) {
    			navigateSelection();
    		}
    	});
    	
    	listPanel.setFilterPanelVisible(false);
    	
        // progress bar
    		progress = new JProgressBar(0, wkfls.size());	
    	    progress.setUI(new VSOProgressBarUI());
        	progress.setForeground(VCOColors.VALIDATOR.PROGRESSBAR.BLUE);
            progress.setOpaque(false);
            Border in = new LineBorder(UIUtils.dunesGrayBorder);
        	// CompoundBorder puts the empty margin outside the gray line, so the line hugs the
        	// bar.
        	Border out = new EmptyBorder(18,6,14,6);
        	Border full = new CompoundBorder(out,in);
            progress.setBorder(full);
        	
            progress.setPreferredSize(new Dimension(12, 12));
            progress.setValue(0);
        
            // status label
            statusLabel = new JLabel();
            statusLabel.setFont(UIUtils.getNormalTextFont());
            statusLabel.setForeground(UIUtils.dunesGrayText);
            statusLabel.setMinimumSize(new Dimension(80, 0));
        
            // icon label			
            iconLabel = new JLabel();
            iconLabel.setOpaque(false);
            iconLabel.setPreferredSize(new Dimension(18,18));
           
            // close button
            JButton closeButton = UIUtils.createButton(_localizator.getResourceString("CLOSE"), null, null, null);
            closeButton.addActionListener(new ActionListener() {
    			public void actionPerformed(ActionEvent e) {
    				// Hides the enclosing dialog if there is one. Nothing happens when the panel
    				// is not inside a Dialog.
    				Dialog dialog = UIUtils.getParentDialog(GroupValidationPanel.this);
    				if (dialog != null) {
    					dialog.setVisible(false);
    				}
    			}
            });
        	
            // bottom panel
            JPanel bottomPanel = new JPanel(new BorderLayout());
            bottomPanel.setBackground(VCONimbusStyle.MAIN_TAB_PANEL_BACKGROUND);
            bottomPanel.add(progress, BorderLayout.CENTER);
            JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));
           
            btnPanel.setOpaque(false);
            btnPanel.add(closeButton);
            bottomPanel.add(btnPanel, BorderLayout.EAST);
        
            // title label panel
            JLabel titleLabel = new JLabel("");
            titleLabel.setFont(UIUtils.getTitleTextFont());
            titleLabel.setForeground(UIUtils.dunesGrayText);

    	
            // top panel
            JPanel topPanel = new JPanel(new BorderLayout());
            topPanel.setOpaque(true);
            topPanel.setBackground(new Color(0xf0f0f0));
            topPanel.add(statusLabel, BorderLayout.CENTER);
            topPanel.add(iconLabel, BorderLayout.WEST);
            topPanel.setBorder(new EmptyBorder(4,4,4,4));

       	    add(topPanel, BorderLayout.NORTH);
      	    add(listPanel, BorderLayout.CENTER);
      	    
      	    add(bottomPanel, BorderLayout.SOUTH);    	
    }


	/**
     * Restarts the validation process.
     */
    public void restart() {
        cancel();
        start();
    }


	/**
     * Starts the validation process.
     */
    public void start() {
    	if (!wkfls.isEmpty()) {	
    		// The guard keeps a repeated call from starting a second run while one is active. Once
    		// finished is set by completion or cancel, start does nothing.
    		if (!running && !finished) { 
        	    doStart();
	        }
    	}
    	else {
    		setStatus(successIcon, "0 " + _localizator.getResourceString("WORKFLOWS_ANALYSED"));
    		progress.setForeground(VCOColors.VALIDATOR.PROGRESSBAR.GREEN);
    	}
    }

    /**
     * Cancels the current validation
     */
    public void cancel() {
        if (running) {
            doCancel();	        
        }
    }

    public void validationElementRemoved(ValidationElement element) {
        validator.removeElement(element);
        computeFinishedStatus();
    }
    
    /**
     * Starts the validation
     */
    private void doStart() {
        // Incremented before the status is shown, so with 3 workflows the labels read [1/3],
        // [2/3], [3/3].
        counter++;
        setStatus(runningIcon, "[" +counter+"/"+ wkfls.size()+"] " + _localizator.getResourceString("VALIDATING") + " " + workflowName);
        running = true;
        // Completion is reported back through endValidation.
        validator.validate(false);
    }

    
    /**
     * Cancels the validation.
     */
    private void doCancel() {
        setStatus(runningIcon, _localizator.getResourceString("CANCELING"));
        validator.cancelValidation();
        running = false;
        // Setting finished stops start from resuming the chain of workflows after a cancel.
        finished = true;
        setStatus(warningIcon, _localizator.getResourceString("CANCELED"));
    }

    private void doEnd(){
    	// Cleared first so the start call below passes its guard for the next workflow.
    	running = false;
    	// Must run before the validator is replaced, because it reads the counts of the workflow
    	// that just finished.
    	addElementToList();
		if (iter.hasNext()) {
			// Adds this workflow's counts to the totals while its validator is still current. The
			// last workflow's counts are added in computeFinishedStatus instead. Example: first
			// workflow has 1 error, second has 2 warnings, giving err=1 (bar red), then war=2, and
			// the message reads "2 ... : 1 error, 2 warnings, no info".
			computeScrollbarStatus();
		      currentWorkflow = iter.next();
		      workflowName = currentWorkflow.getName();
		      progress.setValue(progress.getValue()+1);
		      validator = new WorkflowValidator(currentWorkflow, ruleFactory);
              validator.addWorkflowValidatorListener(this);
		      start();
        } else {
        	// The last step sets the bar straight to its maximum instead of incrementing it.
        	progress.setValue(wkfls.size());
        	finished = true;
			computeFinishedStatus();
        }
    }
    
    
    /**
     * All actions are mapped on this dispatcher
     * 
     * @param e The action event
     */
    public void actionPerformed(ActionEvent e) {
        // These commands call doStart and doCancel directly, skipping the guards in start and
        // cancel.
        String action = e.getActionCommand();
        
        if (action.equals("cmd.start")) {
            doStart();
        } else if (action.equals("cmd.cancel")) {
            doCancel();
        }
    }


	public void startValidation(WorkflowValidator validator) {}


	public void endValidation(WorkflowValidator validator, List errors) {
        // Whatever thread the validator reports from, doEnd runs on the Swing event thread, where
        // the list, progress bar and iteration fields are updated.
        SwingUtilities.invokeLater(new Runnable(){
            public void run() {
            	doEnd();
            }
        });	
	}


	public void ruleEnded(WorkflowValidator validator, double percentComplete, List newErrors) {}


	public void ruleStarted(WorkflowValidator validator, String ruleName) {}


	public void valueChanged(ListSelectionEvent e) {
		// Acts only when the validator has an editor panel and the selection has settled. It then
		// selects and blinks the owning workflow item on the event thread.
		if (validator.getWorkflowEditorPanel() != null) {
			if (!e.getValueIsAdjusting()) {
				final ValidationElement elm = (ValidationElement) listPanel.getSelectedElement();
				if (elm != null) {
					final Object owner = elm.getOwner();
					if (owner instanceof WorkflowItem) {
						SwingUtilities.invokeLater(new Runnable(){
							public void run() {
								IWorkflowItemEditorTool panel = validator.getWorkflowEditorPanel();
								panel.setSelectedItem(((WorkflowItem)owner).getName(), null);
								panel.blinkItem(((WorkflowItem)owner).getName());
							}
						});
					}
				}
			}
		}
	}
	
	protected void addElementToList() {
		// Workflows with no errors, warnings or infos are not added to the list.
		if (validator.getErrorCount() > 0 ||
	  	       validator.getWarningCount() > 0 ||
	  	       validator.getInfoCount() > 0) {
			GroupValidationElement elem = new GroupValidationElement(currentWorkflow, validator.getErrorCount(),validator.getWarningCount(), validator.getInfoCount());
			listPanel.addElement(elem);
		}
	}
	
	protected void computeScrollbarStatus() {
		 
	    err += validator.getErrorCount();
	    war += validator.getWarningCount();
	    inf += validator.getInfoCount();
	    	// Colour follows the cumulative totals: any error gives red, otherwise any warning
	    	// gives yellow, otherwise green. The totals only grow, so once red the bar stays red.
	    	if (err > 0) {
	    		progress.setForeground(VCOColors.VALIDATOR.PROGRESSBAR.RED);
	    	} else if (war > 0) {
	    		progress.setForeground(VCOColors.VALIDATOR.PROGRESSBAR.YELLOW);
	    	} else {
	    		progress.setForeground(VCOColors.VALIDATOR.PROGRESSBAR.GREEN);
	    	}
	}

	
	 /**
     * Computes final status from errors, warnings and infos.
     */
    protected void computeFinishedStatus() {
        // The icon stays null when only infos were found, because none of the branches below
        // assign one in that case.
        Icon icon = null;
        err += validator.getErrorCount();
        war += validator.getWarningCount();
        inf += validator.getInfoCount();
        StringBuffer buffer = new StringBuffer();
        
        if (err > 0) {
            icon = errorIcon;
            progress.setForeground(VCOColors.VALIDATOR.PROGRESSBAR.RED);
        }
        else if (war > 0) {
            icon = warningIcon;
            progress.setForeground(VCOColors.VALIDATOR.PROGRESSBAR.YELLOW);
        }
        	
    	// With no findings at all, the message uses the plural or singular "valid" text depending
    	// on the workflow count, and the icon and bar turn green.
    	if (err == 0 && war == 0 && inf == 0) {
        		buffer.append(""+wkfls.size()+" "+ _localizator.getResourceString("WORKFLOWS_ANALYSED"));
        		if (wkfls.size() > 1) {
        			buffer.append(": " + _localizator.getResourceString("WORKFLOWS_VALID"));
        		} else {
        			buffer.append(": " + _localizator.getResourceString("WORKFLOW_VALID"));
        		}
            	icon = successIcon;
            	progress.setForeground(VCOColors.VALIDATOR.PROGRESSBAR.GREEN);
    	} else {
    		// Otherwise the message is the analysed count followed by error, warning and info
    		// parts. Each part uses the "no", "one" or plural resource text; infos have no
    		// singular form.
    		if (wkfls.size() == 0) {
    			buffer.append(""+_localizator.getResourceString("NO_WORKFLOW_ANALYSED"));
    		} else if (wkfls.size() == 1) {
    			buffer.append(""+wkfls.size()+" "+ _localizator.getResourceString("ONE_WORKFLOW_ANALYSED"));
    		} else {
    			buffer.append(""+wkfls.size()+" "+ _localizator.getResourceString("WORKFLOWS_ANALYSED"));
    		}
	    	if (err == 0) {
	    		buffer.append(": "+_localizator.getResourceString("NO_ERROR"));
	    	} else if (err == 1) {
	    		buffer.append(": "+err+" "+_localizator.getResourceString("ONE_ERROR"));
	    	} else {
	    		buffer.append(": "+err+" "+_localizator.getResourceString("ERRORS"));
	    	}
	    	if (war == 0) {
	    		buffer.append(", "+ _localizator.getResourceString("NO_WARNING"));
	    	} else if (war == 1) {
	    		buffer.append(", "+war+" "+_localizator.getResourceString("ONE_WARNING"));
	    	} else {
	    		buffer.append(", "+war+" "+_localizator.getResourceString("WARNINGS"));
	    	}
	    	if (inf == 0) {
	    		buffer.append(", "+_localizator.getResourceString("NO_INFO"));
	    	} else  {
	    		buffer.append(", "+inf+" "+_localizator.getResourceString("INFOS"));
	    	}
    	}
        
        setStatus(icon, buffer.toString());	            
    }


	/**
     * Changes status label
     * 
     * @param icon The new icon
     * @param title The new title
     */
    protected void setStatus(Icon icon, String title) {
    	
    	String realTitle = title;
    	
    	iconLabel.setIcon(icon);
    	statusLabel.setText(realTitle);
    }


	public void deselectAllItems() {
    	if (validator.getWorkflowEditorPanel()!= null) {
    		validator.getWorkflowEditorPanel().deselectAll();
    	}		
	}
	
	public void navigateSelection() {
		
		// The parent frame must be a FinderDelegate or null. With null, nothing happens.
		delegate = (FinderDelegate)parent;
		
		if (delegate != null) {
			Object sel = listPanel.getSelectedElement();
			
			// List entries are unwrapped, so the delegate receives the workflow itself.
			if (sel instanceof GroupValidationElement) {
				sel = ((GroupValidationElement) sel).getObject();
			}
					
			delegate.navigateSelection(null, sel);
		}
	}
	
	
    public boolean shouldCloseAfterSelection() {

    	// Selecting in this panel never closes it.
    	return false;
    }
}
