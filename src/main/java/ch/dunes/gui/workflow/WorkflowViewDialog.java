/*
 * Shows one workflow read-only in its own frame. A WorkflowEditorPanel with editing and revert
 * turned off fills the window, and a right-aligned Close button disposes the frame. setWorkflow
 * loads a workflow into the panel and appends its name to the application title.
 */
package ch.dunes.gui.workflow;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.application.Application;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.gui.workflow.editor.WorkflowEditorPanel;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.util.Localizator;
import ch.dunes.vso.app.views.PackageViewerView;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GraphicsConfiguration;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class WorkflowViewDialog extends JFrame {

	private static final long serialVersionUID = 1L;

	/**
	 * The bundle is found through PackageViewerView's class loader and supplies the CLOSE_ACTION
	 * label.
	 */
	private Localizator _localizator = new Localizator(PackageViewerView.class.getClassLoader(),
			"ch/dunes/vso/app/resources/VSO");

	private WorkflowEditorPanel workflowInspector = new WorkflowEditorPanel();

	public WorkflowViewDialog() {
		super();
		if (Application.getDefaultApplication() != null) {
			setTitle(Application.getDefaultApplication().getApplicationTitle());
			setIconImage(Application.getDefaultApplication().getApplicationIcon().getImage());
		}

		// Before the frame is shown this can be null, in which case the fixed 800x700 size
		// applies.
		GraphicsConfiguration c = getGraphicsConfiguration();

		if (c != null) {
			// Two thirds of the screen bounds, for example 1920x1080 gives 1280x720.
			setSize((2 * c.getBounds().width) / 3, (2 * c.getBounds().height) / 3);
		} else {
			setSize(800, 700);
		}

		initialize();
	}

	private void initialize() {
		setLayout(new BorderLayout());

		// The window's close box only hides the frame, while the Close button disposes it.
		setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);

		workflowInspector.setBackground(VCONimbusStyle.MAIN_TAB_PANEL_BACKGROUND);

		workflowInspector.setOpaque(true);
		workflowInspector.setEditable(false);
		workflowInspector.setRevertEnabled(false);

		add(workflowInspector);

		JPanel buttonPnl = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));
		buttonPnl.setBackground(VCONimbusStyle.MAIN_TAB_PANEL_BACKGROUND);

		JButton btn = UIUtils.createButton(new AbstractAction() {

			private static final long serialVersionUID = 1L;

			{
				putValue(NAME, _localizator.getResourceString("CLOSE_ACTION"));
			}

			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});

		buttonPnl.add(btn);

		add(buttonPnl, BorderLayout.SOUTH);
	}

	public void setWorkflow(Workflow workflow) {
		workflowInspector.setCurrentWorkflow(workflow);

		if (Application.getDefaultApplication() != null) {
			// workflow must be non-null here whenever a default application exists, because its
			// name is read.
			setTitle(Application.getDefaultApplication().getApplicationTitle() + " - " + workflow.getName());
		}
	}

}
