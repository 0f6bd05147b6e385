/*
 * Shows a dialog that validates every workflow under a server object, a package or a workflow
 * category. The constructor resolves the object into a workflow collection and hands it to a
 * GroupValidationPanel that does the validation. Validation starts when the window first opens.
 * The dialog's bounds are restored from the application preferences and saved back when it closes.
 */
package ch.dunes.gui.workflow.validate;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.application.Application;
import ch.dunes.gui.workflow.editor.WorkflowEditorPanel;
import ch.dunes.model.ServerDunesObject;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.dunes.DunesObject;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowCategory;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.Localizator;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

public class GroupValidationDialog extends JDialog {
	
	private static final long serialVersionUID = 1L;
	

	/** Localization */
	private static Localizator _localizator = new Localizator(ValidationPanel.class.getClassLoader(), "ch/dunes/gui/workflow/validate/Validation");

	private GroupValidationPanel validationPanel;
	
	/** Workflow editor panel */
	private final WorkflowEditorPanel view;
	/**
	 * Stays null when the object is not a ServerDunesObject, Package or WorkflowCategory.
	 */
	private Collection<Workflow> workflows;
	private final Frame parent;
	
	/**
	 * Cancel action
	 */
	private final Action actionCancel = new AbstractAction("cancel", null) {

		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			dispose();
		}
	};

	/**
	 * Creates the dialog.
	 * 
	 * @param _parent A Frame, or null.
	 * @param dunesObject DunesOject
	 */
	public GroupValidationDialog(Frame _parent, DunesObject dunesObject, WorkflowEditorPanel _view) {
		// Delegates with a StandardValidationRuleFactory as the default rule source.
		this(_parent, dunesObject, _view, new StandardValidationRuleFactory());
	}

	/**
	 * Creates the dialog.
	 * 
	 * @param _parent A Frame, or null.
	 * @param dunesObject DunesOject
	 */
	public GroupValidationDialog(Frame _parent, DunesObject dunesObject, WorkflowEditorPanel _view, ValidationRuleFactory ruleFactory) {
		// Modal unless the system property checked below turns that off.
		super(_parent, true);
		
		// Optionally show the dialog non-modal and always on top
		if (Boolean.getBoolean("com.vmware.vco.modalvalidator-disabled")) {
			setModal(false);
			setAlwaysOnTop(true);
		}
		
		setTitle(_localizator.getResourceString("WORFLOWSVALIDATION_TITLE"));
		
		parent = _parent;
		
		// Each source yields its workflows differently, and categories are walked recursively
		// through getAllWorkflows.
		if (dunesObject instanceof ServerDunesObject) {
    		this.workflows = ((ServerDunesObject)dunesObject).getAllWorkflows();
    	} else if (dunesObject instanceof ch.dunes.model.pkg.Package) {
    		this.workflows = ((ch.dunes.model.pkg.Package)dunesObject).getWorkflows();
    	} else if (dunesObject instanceof WorkflowCategory) {
    		this.workflows = getAllWorkflows((WorkflowCategory)dunesObject);
    	} else {
    		this.workflows = null;
    	}
		
		view = _view;
		// Runs last because the panel built in initialize reads workflows, view and parent, which
		// must already be set.
		initialize(ruleFactory);
	}
	
	/**
	 * Walks the category and all its subcategories depth first, appending subcategory workflows to
	 * the collection the factory returned for this category. On a remote or server error the trace
	 * is printed and what was gathered so far is returned, which is empty if the first fetch
	 * failed.
	 */
	public static Collection<Workflow> getAllWorkflows(WorkflowCategory _workflowCategory) {
		IVSOFactoryClient factory = (IVSOFactoryClient)_workflowCategory.getFactory();
		Collection<Workflow> wrkfs = new ArrayList<Workflow>();
		try {
			wrkfs = factory.getWorkflows(_workflowCategory);
			for(WorkflowCategory wrkfsCat : factory.getWorkflowCategorys(_workflowCategory)) {
				wrkfs.addAll(getAllWorkflows(wrkfsCat));
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (DunesServerException e) {
			e.printStackTrace();
		}
		return wrkfs;
	}
	
   /**
     * Creates and adds all components on the dialog.
     */
    private void initialize(ValidationRuleFactory ruleFactory) {
    	
    	getContentPane().setLayout(new BorderLayout());

    	validationPanel = new GroupValidationPanel(parent, workflows, view, ruleFactory);
		// Escape is bound in the panel's focused-window input map, so it works wherever focus sits
		// inside the dialog. The bound action disposes the dialog, which fires windowClosed and
		// saves the bounds.
		validationPanel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).
		put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
        validationPanel.getActionMap().put("cancel", actionCancel);
        getContentPane().add(validationPanel, BorderLayout.CENTER);
		
		// A missing application or missing stored bounds both lead to the default 700 by 500 size,
		// centered.
		Rectangle rec = (Application.getDefaultApplication() != null) 
		? Application.getDefaultApplication().getRectanglePreference("workflow_validation_frame_bounds") : null;
		
		if(rec == null) {
			setSize(700, 500);
			UIUtils.centerWindow(this);			
		}else {
			setBounds(rec);
		}

		addWindowListener(new WindowAdapter() {
			
	    	@Override
	    	public void windowOpened(WindowEvent e) {
	    		// windowOpened fires once, on first display, so validation begins only after the
	    		// dialog is visible.
	    		validationPanel.start();
	    	}

	    	@Override
	    	public void windowClosing(WindowEvent e) {
	    		// Stops a validation still in progress before the window goes away.
	    		validationPanel.cancel();
	    		// JDialog hides on close by default and then fires no windowClosed, so it is
	    		// called here directly to make sure the bounds are stored.
	    		windowClosed(e);
	    	}
	    	
	    	@Override
	    	public void windowClosed(WindowEvent e) {
	    		// The current bounds are written under the same key read in initialize, so the
	    		// next dialog reopens at this size and place.
	    		Rectangle rec = GroupValidationDialog.this.getBounds();
	    		if(Application.getDefaultApplication() != null) {
	    			Application.getDefaultApplication().setRectanglePreferences("workflow_validation_frame_bounds", rec);
	    		}
	    	}
	    });
	}

}
