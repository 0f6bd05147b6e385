/*
 * Wraps a WorkflowDiffView in a modal dialog with a Close button, and returns from showDiff
 * whether the user accepted. showDiff fills the view, gives the dialog an 800x600 centered size
 * when either side is under 100 pixels, then blocks in setVisible until actionPerformed sets
 * result and disposes the dialog. The static showDiffDialog helpers pick a constructor by owner
 * type, restore the saved bounds under a preference key before the blocking call and store them
 * again afterwards.
 */
package ch.dunes.gui.workflow.diff;

import ch.dunes.gui.SoloLineBorder;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.application.Application;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.io.ByteArrayHelper;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.util.Localizator;
import ch.dunes.vso.script.editor.ScriptDiffDialog;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class WorkflowDiffDialog extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;

	private WorkflowDiffView diffView;

	/**
	 * Stays false unless a cmd.commit action arrives, so closing the window by any other route
	 * reports false.
	 */
	private boolean result = false;

	/**
	 * This bundle supplies the CLOSE_BUTTON label.
	 */
	private Localizator _localizator = new Localizator(getClass().getClassLoader(),
			"ch/dunes/vso/script/editor/ScriptEditor");

	public WorkflowDiffDialog(Frame owner, String title) throws HeadlessException {
		super(owner, title, true);
		initialize();
	}

	public WorkflowDiffDialog(Dialog owner, String title) throws HeadlessException {
		super(owner, title, true);

		// With a dialog owner the modality is narrowed to the owner's document, whereas the Frame
		// constructor keeps the default application-wide modality.
		setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
		initialize();
	}

	private void initialize() {
		diffView = new WorkflowDiffView();

		getContentPane().setLayout(new BorderLayout());

		getContentPane().add(diffView, BorderLayout.CENTER);
		diffView.setBorder(new SoloLineBorder(SwingConstants.SOUTH, UIUtils.dunesGrayBorder));
		JPanel southPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		southPanel.setBackground(VCONimbusStyle.MAIN_TAB_PANEL_BACKGROUND);

		// The button sends cmd.cancel to this dialog's actionPerformed, which sets result to
		// false.
		JButton cancelButton = UIUtils.createButton(_localizator.getResourceString("CLOSE_BUTTON"),
				"cmd.cancel",
				null,
				this);

		southPanel.add(cancelButton);
		southPanel.add(Box.createHorizontalBox());

		getContentPane().add(southPanel, BorderLayout.SOUTH);

		// Focus goes to the diff view once the window has opened, so keyboard input reaches it.
		addWindowListener(new WindowAdapter() {

			public void windowOpened(WindowEvent e) {
				diffView.grabFocus();
			}
		});
	}

	/**
	 * Shows comparing dialog with contents of the two workflows and returns
	 * <code>true</code> if editing left workflow is accepted or
	 * <code>false</code> if the edit operation was canceled.
	 */
	public boolean showDiff(Workflow leftWorkflow, Workflow rightWrokflow) {
		// Passing null labels makes the view fall back to its localized LOCAL_TEXT and REMOTE_TEXT
		// captions.
		return showDiff(null, leftWorkflow, null, rightWrokflow);
	}

	/**
	 * Shows comparing dialog with contents of the two workflows and returns
	 * <code>true</code> if editing left workflow is accepted or
	 * <code>false</code> if the edit operation was canceled.
	 */
	public boolean showDiff(String leftLable, Workflow leftWorkflow, String rightLabel, Workflow rightWrokflow) {

		diffView.synchronize(leftLable, leftWorkflow, rightLabel, rightWrokflow);

		// A fresh dialog has zero size and gets 800x600 centered, while bounds restored by
		// showDiffDialog are kept if both sides are at least 100.
		if (getHeight() < 100 || getWidth() < 100) {
			setSize(800, 600);
			UIUtils.centerWindow(this);
		}

		// The modal setVisible call returns only after dispose, so result holds the value set by
		// actionPerformed.
		setVisible(true);

		return result;
	}

	/**
	 * Returns the workflow shown on the left side
	 */
	public Workflow getLeftWorkflow() {
		return diffView.getLeftWorkflow();
	}

	/**
	 * Returns the workflow shown on the right side
	 */
	public Workflow getRightWorkflow() {
		return diffView.getRightWorkflow();
	}

	public void actionPerformed(ActionEvent e) {
		// cmd.commit accepts and cmd.cancel rejects; other commands are ignored. Both branches
		// dispose, which ends the blocking setVisible.
		String cmd = e.getActionCommand();
		if (cmd.equals("cmd.commit")) {
			result = true;
			dispose();
		} else if (cmd.equals("cmd.cancel")) {
			result = false;
			dispose();
		}
	}

	private static Workflow read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayHelper.fillOutputStream(in, out, 128);
		return null;
	}

	/**
	 * Standalone launcher that shows two workflows read from resources next to ScriptDiffDialog,
	 * prints the left workflow on accept or CANCELED otherwise, and exits the VM in every case so
	 * the AWT threads don't keep it running.
	 */
	public static void main(String[] args) {

		UIUtils.setDunesLookAndFeel();

		try {

			Workflow a = read(ScriptDiffDialog.class.getResourceAsStream("a.txt"));
			Workflow b = read(ScriptDiffDialog.class.getResourceAsStream("b.txt"));

			WorkflowDiffDialog editor = new WorkflowDiffDialog((Frame) null, "Demo Diff");

			boolean ok = editor.showDiff(a, b);
			if (ok) {
				System.out.println(editor.getLeftWorkflow());
			} else {
				System.out.println("CANCELED");
			}
		} catch (HeadlessException e) {

			e.printStackTrace();

		} catch (IOException e) {

			e.printStackTrace();

		}
		System.exit(0);
	}

	public static void showDiffDialog(Window w, String title, Workflow left, Workflow right) {
		showDiffDialog(w, title, null, left, null, right);
	}

	public static void showDiffDialog(Window w, String title, String leftLabel, Workflow left, String rightLabel,
			Workflow right) {

		WorkflowDiffDialog dialog = null;
		// w must be a Frame or a Dialog; a null w takes the Dialog branch and passes a null owner.
		if (w instanceof Frame) {
			dialog = new WorkflowDiffDialog((Frame) w, title);
		} else {
			dialog = new WorkflowDiffDialog((Dialog) w, title);
		}

		if (Application.getDefaultApplication() != null) {
			// Restores the bounds saved when the last diff dialog closed, if any.
			Rectangle r = Application.getDefaultApplication().getRectanglePreference("WORKFLOW_DIFF_FRAME");
			if (r != null) {
				dialog.setBounds(r);
			}
		}

		dialog.showDiff(leftLabel, left, rightLabel, right);

		if (Application.getDefaultApplication() != null) {
			// Runs after the modal showDiff returns, so it stores the bounds the dialog had when
			// it was closed.
			Application.getDefaultApplication().setRectanglePreferences("WORKFLOW_DIFF_FRAME", dialog.getBounds());
		}

	}
}
