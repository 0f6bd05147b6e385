/*
 * Shows two workflows side by side in read-only WorkflowEditorPanels under a header row of caption
 * labels, and keeps the two panels in step. A tab change on either side selects the same tab on
 * the other, and a pair of LocalDiagramSelectionListener objects mirror diagram selection between
 * the diagrams. synchronize loads both workflows, sets the captions from the given titles or from
 * localized LOCAL_TEXT and REMOTE_TEXT defaults, and cross-links the listeners to the opposite
 * view before registering them.
 */
package ch.dunes.gui.workflow.diff;

import ch.dunes.gui.SoloLineBorder;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.gui.jedit.TextAreaDefaults;
import ch.dunes.gui.workflow.editor.WorkflowEditorPanel;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.util.Localizator;

import com.vmware.o11n.workflow.schemadesigner.figures.Figure;
import com.vmware.o11n.workflow.schemadesigner.figures.StartFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.WorkflowItemFigure;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class WorkflowDiffView extends JComponent {

	private static final long serialVersionUID = 1L;

	protected static Localizator _local = new Localizator(WorkflowDiffView.class.getClassLoader(),
			"ch/dunes/gui/workflow/diff/Diff");

	private WorkflowEditorPanel leftView;
	private WorkflowEditorPanel rightView;
	private JLabel leftTextLabel;
	private JLabel rightTextLabel;

	private JSplitPane split;

	/**
	 * One listener per side; until synchronize runs, their otherView and otherListener fields are
	 * null.
	 */
	private LocalDiagramSelectionListener itemSelListenerLeft = new LocalDiagramSelectionListener();
	private LocalDiagramSelectionListener itemSelListenerRight = new LocalDiagramSelectionListener();

	public WorkflowDiffView() {
		super();
		initialize();
	}

	private void initialize() {

		// A 1x1 grid makes the single split pane fill this component.
		setLayout(new GridLayout(1, 1));
		setBackground(VCONimbusStyle.PANEL_BACKGROUND);

		JPanel bottomPanel = new JPanel(new GridLayout(1, 2));
		bottomPanel.setBackground(VCONimbusStyle.MAIN_TAB_PANEL_BACKGROUND);

		JPanel topPanel = new JPanel(new BorderLayout());
		topPanel.setBackground(VCONimbusStyle.PANEL_BACKGROUND);

		leftTextLabel = new JLabel();
		// A single space keeps the label at text height, so the header row doesn't collapse while
		// no workflow is shown.
		leftTextLabel.setText(" ");
		rightTextLabel = new JLabel();
		rightTextLabel.setText(" ");

		JPanel headerPanel = new JPanel(new GridLayout(1, 2));
		headerPanel.add(leftTextLabel);
		headerPanel.add(rightTextLabel);
		headerPanel.setOpaque(false);

		TextAreaDefaults def = TextAreaDefaults.getDefaults();
		def.lineHighlight = false;

		leftView = new WorkflowEditorPanel();

		def = TextAreaDefaults.getDefaults();
		def.lineHighlight = false;

		rightView = new WorkflowEditorPanel();
		rightView.setBorder(new SoloLineBorder(SwingConstants.WEST, UIUtils.dunesGrayBorder));

		leftView.setEditable(false);
		rightView.setEditable(false);

		bottomPanel.add(leftView);
		bottomPanel.add(rightView);

		topPanel.add(headerPanel, BorderLayout.SOUTH);

		// The upper pane holds only the header row at its south edge, and the lower pane holds the
		// two editors in equal halves.
		split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, topPanel, bottomPanel);
		split.setDividerSize(8);
		split.setBorder(new EmptyBorder(0, 0, 0, 0));
		split.setBackground(VCONimbusStyle.PANEL_BACKGROUND);

		add(split);

		// Tabs are matched by the string name of the selected tab, so both sides show the same
		// part of their workflow.
		rightView.getTabComponent().addChangeListener(new ChangeListener() {

			public void stateChanged(ChangeEvent e) {
				String sel = rightView.getSelectedTab();
				leftView.setSelectedTab(sel);
			}
		});

		leftView.getTabComponent().addChangeListener(new ChangeListener() {

			public void stateChanged(ChangeEvent e) {
				String sel = leftView.getSelectedTab();
				rightView.setSelectedTab(sel);
			}
		});

	}

	/**
	 * Titles stay null for a null workflow, and the four-argument overload then shows a blank
	 * caption.
	 */
	public void synchronize(Workflow leftWorkflow, Workflow rightWrokflow) {

		String leftTitle = null;
		String rightTitle = null;

		if (leftWorkflow != null) {
			leftTitle = _local.getResourceString("LOCAL_TEXT", new Object[] { leftWorkflow.getName() });
		}
		if (rightWrokflow != null) {
			rightTitle = _local.getResourceString("REMOTE_TEXT", new Object[] { rightWrokflow.getName() });
		}

		synchronize(leftTitle, leftWorkflow, rightTitle, rightWrokflow);
	}

	public void synchronize(String leftTitle, Workflow leftWorkflow, String rightTitle, Workflow rightWrokflow) {
		leftView.setCurrentWorkflow(leftWorkflow);
		rightView.setCurrentWorkflow(rightWrokflow);

		// Example: with a null title and a workflow named X, the caption is LOCAL_TEXT formatted
		// with X; with a null workflow it is a single space.
		if (leftWorkflow != null) {
			if (leftTitle == null) {
				leftTitle = _local.getResourceString("LOCAL_TEXT", new Object[] { leftWorkflow.getName() });
			}
			leftTextLabel.setText(leftTitle);
		} else {
			leftTextLabel.setText(" ");
		}

		if (rightWrokflow != null) {
			if (rightTitle == null) {
				rightTitle = _local.getResourceString("REMOTE_TEXT", new Object[] { rightWrokflow.getName() });
			}
			rightTextLabel.setText(rightTitle);
		} else {
			rightTextLabel.setText(" ");
		}

		// The cross links are set before each listener is registered, so the first selection event
		// already finds its opposite view and listener.
		itemSelListenerLeft.otherView = rightView;
		itemSelListenerLeft.otherListener = itemSelListenerRight;
		leftView.getWorkflowDesigner().addSelectionListener(itemSelListenerLeft);

		itemSelListenerRight.otherView = leftView;
		itemSelListenerRight.otherListener = itemSelListenerLeft;
		rightView.getWorkflowDesigner().addSelectionListener(itemSelListenerRight);

	}

	public Workflow getLeftWorkflow() {
		return leftView.getCurrentWorkflow();
	}

	public Workflow getRightWorkflow() {
		return rightView.getCurrentWorkflow();
	}

	/**
	 * Mirrors the selection of one diagram onto the other one; the other
	 * view's listener is detached meanwhile to avoid selection ping-pong.
	 */
	private class LocalDiagramSelectionListener implements DiagramSelectionListener {

		/**
		 * Guards against re-entry in this same listener while it drives the other view.
		 */
		boolean adding = false;

		private WorkflowEditorPanel otherView;
		private LocalDiagramSelectionListener otherListener;

		public void figureAdded(Figure figure) {

			if (adding) {
				return;
			}

			adding = true;

			// Detaching the opposite listener stops the mirrored selection from being mirrored
			// back here.
			otherView.getWorkflowDesigner().removeSelectionListener(otherListener);

			if (figure instanceof WorkflowItemFigure) {
				String itemName = ((WorkflowItemFigure) figure).getWorkflowItem().getName();
				// Figures are matched by item name rather than by object, since each diagram has
				// its own figure instances.
				otherView.getWorkflowItemEditorCallback().setSelectedItem(itemName, "");
			} else if ((Object) figure instanceof StartFigure) {
				// A start figure has no workflow item, so it is addressed by the name start.
				otherView.getWorkflowItemEditorCallback().setSelectedItem("start", "");
			}

			otherView.getWorkflowDesigner().addSelectionListener(otherListener);

			adding = false;
		}

		public void figureRemoved(Figure figure) {
			// Any removal clears the whole selection on the other side, and this path has neither
			// the re-entry guard nor the listener detachment.
			otherView.getWorkflowItemEditorCallback().deselectAll();
		}

	}

}
