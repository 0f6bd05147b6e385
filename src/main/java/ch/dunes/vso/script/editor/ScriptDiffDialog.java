/*
 * Modal dialog that shows two scripts side by side in a ScriptDiffView, with a close button below.
 * showDiff loads both texts into the view and gives the window a size if it has none. It then
 * blocks on setVisible until actionPerformed sets the result flag and disposes the dialog, and
 * returns that flag. showDiffDialog builds the dialog for a Frame or Dialog owner and restores
 * saved bounds under "ACTION_DIFF_FRAME" before showing it. It stores the bounds again once the
 * dialog closes.
 */
package ch.dunes.vso.script.editor;

import ch.dunes.gui.SoloLineBorder;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.application.Application;
import ch.dunes.io.ByteArrayHelper;
import ch.dunes.util.Localizator;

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

/**
 * Simple dialog to show diff visualization for scripts.
 */
public class ScriptDiffDialog extends JDialog implements ActionListener {
	private static final long serialVersionUID = 1L;
	private ScriptDiffView diffView;
	/**
	 * Written by actionPerformed just before dispose and read by showDiff after the modal
	 * setVisible returns; stays false unless "cmd.commit" arrives.
	 */
	private boolean result = false;
	private Localizator _localizator;

	public ScriptDiffDialog(Frame owner, String title) throws HeadlessException {
		super(owner, title, true);
		// Resource strings such as the close button label come from the shared ScriptEditor
		// bundle.
		this._localizator = new Localizator(getClass().getClassLoader(), "ch/dunes/vso/script/editor/ScriptEditor");
		initialize();
	}

	public ScriptDiffDialog(Dialog owner, String title) throws HeadlessException {
		super(owner, title, true);
		this._localizator = new Localizator(getClass().getClassLoader(), "ch/dunes/vso/script/editor/ScriptEditor");
		initialize();
	}

	private void initialize() {
		this.diffView = new ScriptDiffView();
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(this.diffView, BorderLayout.CENTER);
		// Draws a line along the view's bottom edge, separating it from the button row.
		this.diffView.setBorder(new SoloLineBorder(SwingConstants.SOUTH, UIUtils.dunesGrayBorder));

		JPanel southPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		// The button's action command "cmd.cancel" with this as listener routes clicks to
		// actionPerformed, which sets result false and disposes.
		JButton cancelButton = UIUtils.createButton(this._localizator.getResourceString("CLOSE_BUTTON"), "cmd.cancel",
				null, this);
		southPanel.add(cancelButton);

		southPanel.add(Box.createHorizontalBox());

		getContentPane().add(southPanel, BorderLayout.SOUTH);

		// Gives the diff view keyboard focus once the window first appears.
		addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				diffView.grabFocus();
			}
		});
	}

	/**
	 * Show editor and diff text.
	 * 
	 * @param leftScript the first script content
	 * @param rightScript the secnd script content
	 * @return true if the diff was committed, false otherwise
	 */
	public boolean showDiff(String leftScript, String rightScript) {
		// Null scripts become empty strings, so the diff and both text areas always receive
		// strings.
		this.diffView.synchronize(leftScript != null ? leftScript : "", rightScript != null ? rightScript : "");
		// A dialog still under 100 pixels in either direction, as a freshly built one with no
		// bounds set, gets 640x480 and is centred; bounds restored by showDiffDialog are kept.
		if (getHeight() < 100 || getWidth() < 100) {
			setSize(640, 480);
			UIUtils.centerWindow(this);
		}
		// The dialog is modal, so this call blocks until dispose, and result holds the closing
		// choice when it returns.
		setVisible(true);
		return this.result;
	}

	/**
	 * Return left script.
	 * 
	 * @return left script
	 */
	public String getLeftScript() {
		return diffView.getLeftScript();
	}

	/**
	 * Return right script.
	 * 
	 * @return right script
	 */
	public String getRightScript() {
		return diffView.getRightScript();
	}

	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		// Only these two commands close the dialog; any other command leaves it open and result
		// unchanged.
		if (cmd.equals("cmd.commit")) {
			this.result = true;
			dispose();
		} else if (cmd.equals("cmd.cancel")) {
			this.result = false;
			dispose();
		}
	}

	/**
	 * Copies the stream through the helper in 128-byte chunks and decodes with the platform
	 * default charset.
	 */
	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayHelper.fillOutputStream(in, out, 128);
		return new String(out.toByteArray());
	}

	/**
	 * Demo that diffs the a.txt and b.txt resources next to this class and prints the left script
	 * or "CANCELED".
	 */
	public static void main(String[] args) {
		UIUtils.setDunesLookAndFeel();

		try {
			String a = read(ScriptDiffDialog.class.getResourceAsStream("a.txt"));
			String b = read(ScriptDiffDialog.class.getResourceAsStream("b.txt"));

			ScriptDiffDialog editor = new ScriptDiffDialog((Frame) null, "Demo Diff");
			boolean ok = editor.showDiff(a, b);
			if (ok) {
				System.out.println(editor.getLeftScript());
			} else {
				System.out.println("CANCELED");
			}
		} catch (HeadlessException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Ends the program after the modal dialog closes, also after either caught exception.
		System.exit(0);
	}

	/**
	 * Show diff dialog with preemtive dimension settings.
	 * 
	 * @param w the parent ownwer
	 * @param title the title of the dialog
	 * @param leftScript the left script
	 * @param rightScript the right script
	 */
	public static void showDiffDialog(Window w, String title, String leftScript, String rightScript) {
		ScriptDiffDialog dialog = null;
		// Any owner that is not a Frame is cast to Dialog, so a null window takes the Dialog
		// constructor with a null owner.
		if (w instanceof Frame) {
			dialog = new ScriptDiffDialog((Frame) w, title);
		} else {
			dialog = new ScriptDiffDialog((Dialog) w, title);
		}
		// Saved bounds apply only when a default application exists and holds a rectangle; setting
		// them before showDiff stops its 640x480 fallback unless the saved size is under 100.
		if (Application.getDefaultApplication() != null) {
			Rectangle r = Application.getDefaultApplication().getRectanglePreference("ACTION_DIFF_FRAME");
			if (r != null) {
				dialog.setBounds(r);
			}
		}
		dialog.showDiff(leftScript, rightScript);
		// Runs after the modal dialog closes, so the next dialog opens with the size and place the
		// user left; showDiff's result is discarded.
		if (Application.getDefaultApplication() != null) {
			Application.getDefaultApplication().setRectanglePreferences("ACTION_DIFF_FRAME", dialog.getBounds());
		}
	}

}
