/*
 * Shows the owner of a content approval and offers a button that verifies its signature.
 * setContentApproval must be called first with a non-null delegate. The field asks the delegate
 * for the approval each time it needs one rather than keeping it. The owner title decides whether
 * checking is enabled. A check runs through ProcessDialog and ends in a success, info or error
 * dialog depending on ContentApprovalHelper's outcome.
 */
package ch.dunes.vso.app.x509;

import ch.dunes.gui.DunesDialog2;
import ch.dunes.gui.ProcessDialog;
import ch.dunes.gui.Processable;
import ch.dunes.gui.UIUtils;
import ch.dunes.model.IVSOFactory;
import ch.dunes.model.dunes.DunesObjectContentHolderHelper;
import ch.dunes.model.dunes.IContentApproval;
import ch.dunes.util.Localizator;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;

public class ContentApprovalField extends JPanel {
	
	protected Localizator _local = new Localizator(getClass().getClassLoader(),
		"ch/dunes/vso/app/x509/CertificatePanel");
	
	private JLabel  ownerField;
	/**
	 * Asked for the approval on every update and check.
	 */
	private ContentApprovalFieldDelegate  delegate;
	private IVSOFactory  factory;
	/**
	 * Enabled only while the approval has a non-empty owner title; see updateFields.
	 */
	private Action  action_checkSignature = new AbstractAction(_local.getResourceString("CHECK_SIGNATURE")) {
		public void actionPerformed(ActionEvent e) {
			checkSignature();
		}
	};
	
	// Konstruktion
	
	public ContentApprovalField() {
		initialize();
	}
	
	// Initialisierung
	
	protected void initialize() {
		setOpaque(false);
		setLayout(new BorderLayout());
		
		ownerField = new JLabel();
		ownerField.setBorder(new LineBorder(UIUtils.dunesGrayBorder));
		ownerField.setFont(UIUtils.getNormalTextFont());
		ownerField.setForeground(UIUtils.dunesGrayText);
		
		JButton  button = UIUtils.createButton(action_checkSignature);
		add(ownerField, BorderLayout.CENTER);
		// The button sits at the left and the owner label fills the remaining width.
		add(button, BorderLayout.WEST);
	}
	
	// Methoden

	public void  setContentApproval(IVSOFactory  factory, ContentApprovalFieldDelegate  del) {
		// A missing delegate fails here at once instead of later inside updateFields.
		if (del == null) {
			throw new NullPointerException("delegate == null");
		}
		this.delegate = del;
		this.factory = factory;
		updateFields();
	}

	private void updateFields() {
		String  title = DunesObjectContentHolderHelper.getOwnerTitle(this.factory, this.delegate.getContentApproval(this));
		// A null or empty owner title shows the anonymous text and disables checking, leaving no
		// owner to verify.
		if (title != null && title.length() > 0) {
			ownerField.setText(title);
			action_checkSignature.setEnabled(true);
		}
		else {
			ownerField.setText(_local.getResourceString("ANONYMOUS"));
			action_checkSignature.setEnabled(false);
		}
	}
	
	private void checkSignature() {
		Window  w = UIUtils.getParentWindow(this);
		// Wraps the check for ProcessDialog; the result dialogs are raised from inside
		// _checkSignature, so nothing is returned.
		Processable   process = new Processable() {
			public Object execute() throws Exception {
				_checkSignature();
				return null;
			}
		};
		try {
			String  pTitle = _local.getResourceString("CHECKING_SIGNATURE_TITLE");
			String  pName = _local.getResourceString("CHECKING_SIGNATURE_TEXT");
			// Exceptions from running the process are dropped here; _checkSignature reports
			// failures of the check itself in its own error dialog.
			ProcessDialog.executeProcess(w, process, pTitle, pName);
		}
		catch (Exception  e) {
			/* ignore */
		}
	}
	
	private void _checkSignature() {
		// Fetched fresh from the delegate so the check uses the approval current at that moment.
		IContentApproval  contentApproval = this.delegate.getContentApproval(this);
		
		boolean  hasSignature = false;
		try {
			// Any exception from loading or verifying becomes an error dialog titled with the
			// owner and carrying the exception text.
			hasSignature = ContentApprovalHelper.checkSignature(this.factory, contentApproval);
		}
		catch (Exception  e) {
			String  title = _local.getResourceString("OWNER")
			  + " : " +DunesObjectContentHolderHelper.getOwnerTitle(this.factory, contentApproval);
			String  header = _local.getResourceString("CHECK_SIGNATURE_RESULT_ERROR");
			String  text = e.getMessage();
			String[]  actions = new String[] { _local.getResourceString("CONTINUE") };
			int[]  results = new int[] {-1};
			DunesDialog2.runErrorDialog(UIUtils.getParentWindow(this), title, header, text, actions, results);
			return;
		}

		// True means a signature was found and verified; false means the approval has no content
		// signature, reported as an info dialog.
		if (hasSignature) {
			String  title = _local.getResourceString("OWNER")
			  + " : " +DunesObjectContentHolderHelper.getOwnerTitle(this.factory, contentApproval);
			String  header = _local.getResourceString("CHECK_SIGNATURE_RESULT_SUCCESS");
			String  text = _local.getResourceString("CHECK_SIGNATURE_RESULT_SUCCESS_TEXT");
			String[]  actions = new String[] { _local.getResourceString("CONTINUE") };
			int[]  results = new int[] {-1};
			DunesDialog2.runSuccessDialog(UIUtils.getParentWindow(this), title, header, text, actions, results);
		}
		else {
			String  title = _local.getResourceString("CHECK_SIGNATURE_RESULT_TITLE");
			String  header = _local.getResourceString("CHECK_SIGNATURE_RESULT_INFO");
			String  text = _local.getResourceString("CHECK_SIGNATURE_RESULT_NO_OWNER");
			String[]  actions = new String[] { _local.getResourceString("CONTINUE") };
			int[]  results = new int[] {-1};
			DunesDialog2.runInfoDialogDialog(UIUtils.getParentWindow(this), title, header, text, actions, results);
		}
	}

}
