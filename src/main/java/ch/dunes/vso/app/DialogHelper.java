/*
 * Builds and shows the application's standard confirmation, error, info and warning dialogs. Each
 * method looks up its title, header, body and button labels in one shared Localizator, sometimes
 * fills MessageFormat placeholders with caller values, and passes the texts with a parallel array
 * of result codes to a static DunesDialog2 runner. In every options array the first button carries
 * -1, and confirming buttons carry positive codes. Question dialogs return the runner's int, while
 * most error and info dialogs return nothing. Only confirmePackageImport assembles its own
 * DunesDialog2 to show a certificate panel.
 */
package ch.dunes.vso.app;

import ch.dunes.gui.DunesDialog2;
import ch.dunes.gui.SimpleAttributeView;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.util.Localizator;
import ch.dunes.util.SizeHelper;
import ch.dunes.vso.app.x509.CertificateAttributeViewHelper;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.math.BigDecimal;
import java.security.cert.X509Certificate;
import java.text.MessageFormat;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

public class DialogHelper
{
	/**
	 * Shared by every method below: it loads the VSO resource bundle through this class's class
	 * loader, and all titles, headers, button labels and most body texts come from it.
	 */
	public static Localizator _localizator = new Localizator(DialogHelper.class.getClassLoader(), "ch/dunes/vso/app/resources/VSO");

	
	/**
	 * Passes the same type for header and body; the three-argument form lets the header use a
	 * different word.
	 */
	public static int confirmeDelete(Window frame, String type)
	{
		return confirmeDelete( frame, type, type );
	}
	
	/**
	 * Fills the header and the delete button label with a type name, and the body through
	 * MessageFormat, which treats apostrophes in the pattern as quote marks, so a translated text
	 * needs two of them to show one. For example type "Workflow" replaces {0} in the body with
	 * Workflow. Only this method passes a trailing 1 to runQuestionDialog.
	 */
	public static int confirmeDelete(Window frame, String type, String headerType)
	{
		String 	title = _localizator.getResourceString("DELETE_ELEMENT_TITLE"),
				header = _localizator.getResourceString("DELETE_ELEMENT_HEADER", new Object[] { headerType }), 
				pattern = _localizator.getResourceString("DELETE_ELEMENT_TEXT"), 
				text = MessageFormat.format(pattern, type);
		
		String[] actions = new String[] { 	_localizator.getResourceString("CANCEL_ACTION"),
											_localizator.getResourceString("DELETE_ACTION", new Object[] { type }) };
		// Built in step with actions, one code per label: cancel is -1 and delete is 1.
		int[] options = new int[] { -1, 1 };

		return DunesDialog2.runQuestionDialog( frame, title, header, text, actions, options, 1 );
	}

	/**
	 * Unlike confirmeDelete, the type only reaches the body text; the header and the delete-all
	 * button are fixed strings.
	 */
	public static int confirmeDeleteAll(Window frame, String type)
	{
		String 	title = _localizator.getResourceString("DELETE_ALL_ELEMENT_TITLE"),
				header = _localizator.getResourceString("DELETE_ALL_ELEMENT_HEADER"), 
				pattern = _localizator.getResourceString("DELETE_ALL_ELEMENT_TEXT"), 
				text = MessageFormat.format(pattern, type);
		
		String[] actions = new String[] { 	_localizator.getResourceString("CANCEL_ACTION"),
											_localizator.getResourceString("DELETE_ALL_ACTION") };
		int[] options = new int[] { -1, 1 };

		return DunesDialog2.runQuestionDialog( frame, title, header, text, actions, options );
	}

	/**
	 * Error dialog with fixed texts and a single continue button carrying -1; nothing is returned
	 * to the caller.
	 */
	public static void elementAlreadyExist(Window frame)
	{
		String 	title = _localizator.getResourceString( "ALREADY_EXIST_TITLE" ),
				header = _localizator.getResourceString( "ALREADY_EXIST_HEADER" ), 
				text = _localizator.getResourceString( "ALREADY_EXIST_TEXT" );
		
		String[] actions = new String[] { _localizator.getResourceString( "CONTINUE" ) };
		int[] options = new int[] { 	-1 };
		DunesDialog2.runErrorDialog( frame, title, header, text, actions, options );
	}
	
	/**
	 * Fixed texts; cancel is -1 and overwrite is 1.
	 */
	public static int confirmeOverwrite(Window frame)
	{
		String 	title = _localizator.getResourceString("FILE_OVERWRITE_TITLE"),
				header = _localizator.getResourceString("FILE_OVERWRITE_HEADER"),
				text = _localizator.getResourceString("FILE_OVERWRITE_TEXT");
		
		String[] actions = new String[] {	_localizator.getResourceString("CANCEL_ACTION"),
											_localizator.getResourceString("OVERWRITE") };
		int[] options = new int[] { -1, 1 };

		return DunesDialog2.runQuestionDialog( frame, title, header, text, actions, options );
	}
	
	public static int confirmeClose(Window frame)
	{
		// Boolean.getBoolean is true only when the JVM system property exists and equals "true"
		// ignoring case. In that case no dialog is shown and 1 is returned, the same code as the
		// close button, so callers proceed as if the user confirmed.
		if ( Boolean.getBoolean( "com.vmware.vco.confirmclose-disabled" ) )
		{
			return 1;
		}
		else
		{
			String 	title = _localizator.getResourceString("CLOSE_WINDOW_TITLE"),
					header = _localizator.getResourceString("CLOSE_WINDOW_HEADER"), 
					text = _localizator.getResourceString("CLOSE_WINDOW_TEXT");
			
			String[] actions = new String[] { 	_localizator.getResourceString("CANCEL_ACTION"),
												_localizator.getResourceString("CLOSE_ACTION") };
			int[] options = new int[] { 	-1, 1 };
	
			return DunesDialog2.runQuestionDialog( frame, title, header, text, actions, options );
		}
	}
	
	/**
	 * Same buttons and codes as confirmeClose, but the body is the caller's text as given, and the
	 * system property check is not applied.
	 */
	public static int confirmeCloseWithReason(Window frame, String text)
	{
		String 	title = _localizator.getResourceString("CLOSE_WINDOW_TITLE"),
				header = _localizator.getResourceString("CLOSE_WINDOW_HEADER");
		String[] actions = new String[] { 	_localizator.getResourceString("CANCEL_ACTION"),
											_localizator.getResourceString("CLOSE_ACTION") };
		int[] options = new int[] { 	-1, 1 };

		return DunesDialog2.runQuestionDialog( frame, title, header, text, actions, options );
	}
	
	/**
	 * Only the body changes with the flag, LOCK_TEXT when locking and UNLOCK_TEXT otherwise; the
	 * title, the header and the execute button with code 1 stay the same.
	 */
	public static int confirmeLockUnlockPackage(Window frame, boolean locking)
	{
		String 	title = _localizator.getResourceString("LOCK_UNLOCK_TITLE"),
				header = _localizator.getResourceString("LOCK_UNLOCK_HEADER");
		
		String text = null;
		if ( locking )
			text = _localizator.getResourceString("LOCK_TEXT");
		else
			text = _localizator.getResourceString("UNLOCK_TEXT");
		
		String[] actions = new String[] { 	_localizator.getResourceString("CANCEL_ACTION"),
											_localizator.getResourceString("EXECUTE") };
		int[] options = new int[] { 	-1, 1 };

		return DunesDialog2.runQuestionDialog( frame, title, header, text, actions, options );
	}
	
	public static int confirmeImport(Window frame, String message)
	{
		String title = _localizator.getResourceString("IMPORT_ELEMENT_TITLE");
		String header = _localizator.getResourceString("IMPORT_ELEMENT_HEADER");
		String text = _localizator.getResourceString("IMPORT_ELEMENT_TEXT");
		
		// A non-null message goes after a line break, so body A with message B becomes A, newline,
		// B; null leaves the fixed text as it is.
		if ( message != null )
		{
			text += "\n" + message;
		}
		
		String[] actions = new String[] { _localizator.getResourceString("CANCEL_ACTION"), _localizator.getResourceString("IMPORT_ACTION") };
		int[] options = new int[] { 	-1, 1 };

		return DunesDialog2.runQuestionDialog( frame, title, header, text, actions, options );
	}

	/**
	 * Builds its own DunesDialog2 instead of using a static runner, so the certificate can be
	 * shown as an attribute view between messageUp above and messageDown below. With an unknown
	 * certificate there are three buttons: cancel (-1), import without certificate (1) and import
	 * with certificate (2). Otherwise there are two: cancel (-1) and import (1). The dialog's
	 * resultValue is returned after show().
	 */
	public static int confirmePackageImport(Window parent, X509Certificate cert, String messageUp, String messageDown, boolean certificateUnknown)
	{
		String title = _localizator.getResourceString("IMPORT_PACKAGE_ELEMENT_TITLE");
		String header = _localizator.getResourceString("IMPORT_PACKAGE_ELEMENT_HEADER");

		String[] actions = null;
		int[] options = null;
		if ( certificateUnknown )
		{
			actions = new String[] { 	_localizator.getResourceString("CANCEL_ACTION"),
										_localizator.getResourceString("IMPORT_WITHOUT_CERT_ACTION"),
										_localizator.getResourceString("IMPORT_WITH_CERT_ACTION") };
			
			options = new int[] { 	-1, 1, 
									2 };
		}
		else
		{
			actions = new String[] { _localizator.getResourceString("CANCEL_ACTION"), _localizator.getResourceString("IMPORT_ACTION") };
			options = new int[] { -1, 1 };
		}

		DunesDialog2 dialog;
		// Picks the constructor by owner type; any other Window, or null, falls back to a null
		// Dialog owner, and the cast is what selects that overload.
		if ( parent instanceof Frame )
			dialog = new DunesDialog2( (Frame)parent, true, actions, options );
		else if (parent instanceof Dialog)
			dialog = new DunesDialog2( (Dialog)parent, true, actions, options );
		else
			dialog = new DunesDialog2( (Dialog)null, true, actions, options );
		
		SimpleAttributeView attView = new SimpleAttributeView();
		attView.setOpaque(false);
		
		CertificateAttributeViewHelper.setupView(attView, cert);
		
		// The body text is empty because the content component set below carries both messages.
		dialog.setText(title, header, "");
		
		JPanel fullPanel = new JPanel(new BorderLayout());
		fullPanel.setOpaque(false);
		
		JTextArea taUp = new JTextArea(messageUp);
		taUp.setOpaque(false);
		taUp.setLineWrap(true);
		taUp.setWrapStyleWord(true);
		taUp.setEditable(false);
		taUp.setFont(UIUtils.getNormalTextFont());
		taUp.setForeground(UIUtils.dunesGrayText);
		
		JTextArea taDown = new JTextArea(messageDown);
		taDown.setLineWrap(true);
		taDown.setWrapStyleWord(true);
		taDown.setBackground(VCONimbusStyle.MAIN_TAB_PANEL_BACKGROUND);
		taDown.setOpaque(false);
		taDown.setEditable(false);
		taDown.setFont(UIUtils.getNormalTextFont());
		taDown.setForeground(UIUtils.dunesGrayText);
		taDown.setBorder(new EmptyBorder(10, 0, 10, 0));
		
		JPanel insidePanel = new JPanel(new BorderLayout());
		insidePanel.setOpaque(false);
		insidePanel.setBorder(new LineBorder(UIUtils.dunesGrayBorder));
		
		// With no constraint BorderLayout places the view in CENTER, so it fills the bordered box
		// under the caption label added at NORTH.
		insidePanel.add(attView);
		JLabel label = new JLabel(_localizator.getResourceString("CERTIFICATE"));
		label.setOpaque(true);
		label.setBackground(UIUtils.dunesGrayBorder);
		label.setFont(UIUtils.getNormalTextFont());
		label.setForeground(UIUtils.dunesControlBackground);
		label.setBorder(new EmptyBorder(2, 2, 2, 2));
		insidePanel.add(label, BorderLayout.NORTH);
		
		fullPanel.add(insidePanel);
		// The upper message sits above the certificate box and the lower message below it, with
		// the box taking the remaining height.
		fullPanel.add(taUp, BorderLayout.NORTH);
		fullPanel.add(taDown, BorderLayout.SOUTH);
		fullPanel.setBorder(new EmptyBorder(2, 6, 2, 6));
		
		dialog.setContentComponent(fullPanel);
		dialog.setImage("/ch/dunes/gui/graphics/ui/icons/msg_question.png");
		dialog.setSize(600, 350);
		// A null argument centers the dialog on the screen rather than on the parent window.
		dialog.setLocationRelativeTo(null);
		dialog.show();
		
		return dialog.resultValue;
	}
	
	
	/**
	 * Fixed-text error dialog with one continue button; nothing is returned.
	 */
	public static void importedVersionSamller(Window frame)
	{
		String title = _localizator.getResourceString("VERSION_SMALLER_TITLE");
		String header = _localizator.getResourceString("VERSION_SMALLER_HEADER");
		String text = _localizator.getResourceString("VERSION_SMALLER_TEXT");

		String[] actions = new String[] { _localizator.getResourceString("CONTINUE") };
		int[] options = new int[] { 	-1 };
		
		DunesDialog2.runErrorDialog( frame, title, header, text, actions, options);
	}

	public static void unknownType(Window frame, String type)
	{
		String title = _localizator.getResourceString("UNKNOWN_TYPE_TITLE");
		String header = _localizator.getResourceString("UNKNOWN_TYPE_HEADER");
		String pattern = _localizator.getResourceString("UNKNOWN_TYPE_TEXT");
		
		// The type fills both {0} and {1}; a pattern that uses only one of them ignores the other.
		MessageFormat mf = new MessageFormat(pattern);
		String text = mf.format( new Object[] { type, type } );

		String[] actions = new String[] { _localizator.getResourceString("CONTINUE") };
		int[] options = new int[] { 	-1 };
		
		DunesDialog2.runErrorDialog( frame, title, header, text, actions, options);
	}

	public static void importedVersionObfuscated(Window frame)
	{
		String title = _localizator.getResourceString("VERSION_OBFUSCATED_TITLE");
		String header = _localizator.getResourceString("VERSION_OBFUSCATED_HEADER");
		String text = _localizator.getResourceString("VERSION_OBFUSCATED_TEXT");

		String[] actions = new String[] { _localizator.getResourceString("CONTINUE") };
		int[] options = new int[] { 	-1 };
		
		DunesDialog2.runErrorDialog( frame, title, header, text, actions, options);
	}
	
	/**
	 * The first button, the choice not to cancel, keeps -1 like the dismiss button of every other
	 * dialog here, and cancelling the workflow is 1, so 1 means the workflow should be cancelled.
	 */
	public static int confirmeCancelWorkflow(Window frame)
	{
		String title = _localizator.getResourceString("CANCEL_WORKFLOW_TITLE");
		String header = _localizator.getResourceString("CANCEL_WORKFLOW_HEADER");
		String text = _localizator.getResourceString("CANCEL_WORKFLOW_TEXT");

		String[] actions = new String[] { 	_localizator.getResourceString("DONT_CANCEL_WORKFLOW_ACTION"),
											_localizator.getResourceString("CANCEL_WORKFLOW_ACTION") };
		int[] options = new int[] { 	-1, 1 };
		
		return DunesDialog2.runQuestionDialog( frame, title, header, text, actions, options );
	}
	
	/**
	 * Uses fixed security-alert texts; the overload below takes its body from the caller under a
	 * different title and header.
	 */
	public static void notAllowed(Window frame)
	{
		String 	title = _localizator.getResourceString("SECURITY_ALERT_TITLE"),
				header = _localizator.getResourceString("SECURITY_ALERT_HEADER"), 
				text = _localizator.getResourceString("SECURITY_ALERT_TEXT");
		
		String[] actions = new String[] { 	_localizator.getResourceString("CONTINUE") };
		int[] options = new int[] { 	-1 };
		
		DunesDialog2.runErrorDialog( frame, title, header, text, actions, options );
	}

	public static void notAllowed(Window frame, String reason)
	{
		String 	title = _localizator.getResourceString("NOT_ALLOWED_TITLE"),
				header = _localizator.getResourceString("NOT_ALLOWED_HEADER"), 
				text = reason;
		
		String[] actions = new String[] { 	_localizator.getResourceString("CONTINUE") };
		int[] options = new int[] { 	-1 };
		
		DunesDialog2.runErrorDialog( frame, title, header, text, actions, options );
	}

	/**
	 * The body is the caller's reason as given, with no formatting; the same holds for
	 * exportFileError.
	 */
	public static void importFileError(Window frame, String reason)
	{
		String 	title = _localizator.getResourceString("IMPORT_ERROR_TITLE"),
				header = _localizator.getResourceString("IMPORT_ERROR_HEADER"), 
				text = reason;
		
		String[] actions = new String[] { 	_localizator.getResourceString("CONTINUE") };
		int[] options = new int[] { 	-1 };
		
		DunesDialog2.runErrorDialog( frame, title, header, text, actions, options );
	}
	
	public static void exportFileError(Window frame, String reason)
	{
		String 	title = _localizator.getResourceString("EXPORT_ERROR_TITLE"),
				header = _localizator.getResourceString("EXPORT_ERROR_HEADER"), 
				text = reason;
		
		String[] actions = new String[] { 	_localizator.getResourceString("CONTINUE") };
		int[] options = new int[] { 	-1 };
		
		DunesDialog2.runErrorDialog( frame, title, header, text, actions, options );
	}
	
	public static int confirmeOperation( Window w, String resourceString)
	{
		String 	title = _localizator.getResourceString("CONFIRM_OPERATION_TITLE"),
				header = _localizator.getResourceString("CONFIRM_OPERATION_HEADER"), 
				text = resourceString;
		
		String[] actions = new String[] { 	_localizator.getResourceString("CANCEL_ACTION"),
											_localizator.getResourceString("OK_BUTTON")};
		
		int[] options = new int[] {-1,
								   1 };
		
		return DunesDialog2.runQuestionDialog( w, title, header, text, actions, options );
	}

	/**
	 * Returns the runner's int even though the only button carries -1.
	 */
	public static int operationSuccess( Window w, String header, String reason)
	{
		String 	title = _localizator.getResourceString("OPERATION_SUCCESS"),
				text = reason;
		
		String[] actions = new String[] { 	_localizator.getResourceString("CONTINUE") };
		int[] options = new int[] {-1 };
		
		return DunesDialog2.runSuccessDialog(w, title, header, text, actions, options);
	}
	
	/**
	 * The caller supplies the header and the body; only the title is looked up, and the runner's
	 * int is returned.
	 */
	public static int operationFailed( Window f, String header, String reason)
	{
		String 	title = _localizator.getResourceString("OPERATION_FAILED"),
				text = reason;
		
		String[] actions = new String[] { 	_localizator.getResourceString("CONTINUE") };
		int[] options = new int[] { 	-1};
		
		return DunesDialog2.runErrorDialog(f, title, header, text, actions, options);
	}
	
	/**
	 * Info and warning dialogs label their single button OK rather than continue and return
	 * nothing.
	 */
	public static void infoDialog( Window f, String header, String text)
	{
		String 	title = _localizator.getResourceString("INFO_TITLE");
		
		String[] actions = new String[] { 	_localizator.getResourceString("OK_BUTTON") };
		int[] options = new int[] { -1 };
		
		DunesDialog2.runInfoDialogDialog(f, title, header, text, actions, options);
	}
	
	/**
	 * Same shape as infoDialog, but the title comes from the WARNING key and the warning runner is
	 * used.
	 */
	public static void warningDialog( Window f, String header, String text)
	{
		String 	title = _localizator.getResourceString("WARNING");
		
		String[] actions = new String[] { 	_localizator.getResourceString("OK_BUTTON") };
		int[] options = new int[] { -1 };
		
		DunesDialog2.runWarningDialog(f, title, header, text, actions, options);
	}

	public static void fileSizeTooBig(Window w, File selection, long maxsize)
	{
		String 	title = _localizator.getResourceString("FILE_SIZE_TOO_LARGE_TITLE"),
				header = _localizator.getResourceString("FILE_SIZE_TOO_LARGE_HEADER");

		// Placeholders are {0} the absolute path, {1} the file's current size and {2} the limit,
		// both sizes formatted by SizeHelper.
		MessageFormat format = new MessageFormat(_localizator.getResourceString("FILE_SIZE_TOO_LARGE_MESSAGE"));
		
		String maxVal = SizeHelper.formatBytesSize( new BigDecimal(maxsize) );
		// File.length() is 0 for a file that does not exist, so that case shows a size of 0 rather
		// than throwing.
		String curVal = SizeHelper.formatBytesSize( new BigDecimal(selection.length()) );
		String text = format.format(new Object[] { selection.getAbsolutePath(), curVal, maxVal} );
		
		String[] actions = new String[] { 	_localizator.getResourceString("CONTINUE") };
		int[] options = new int[] { 	-1 };
		
		DunesDialog2.runErrorDialog( w, title, header, text, actions, options );
	}

	/**
	 * Fixed texts; cancel is -1 and unlock is 1.
	 */
	public static int confirmeUnlockingWorkflow(Window w)
	{
		String 	title = _localizator.getResourceString("UNLOCK_WORKFLOW_TITLE"),
				header = _localizator.getResourceString("UNLOCK_WORKFLOW_HEADER"),
				text = _localizator.getResourceString("UNLOCK_WORKFLOW_TEXT");
		
		String[] actions = new String[] { 	_localizator.getResourceString("CANCEL_ACTION"),
											_localizator.getResourceString("UNLOCK") };
		int[] options = new int[] { -1, 1 };

		return DunesDialog2.runQuestionDialog( w, title, header, text, actions, options );
	}
	
	/**
	 * Takes a Frame rather than a Window and offers three outcomes: cancel (-1), keep shared (0)
	 * and delete with content (1), so 0 is a separate result from both cancel and full deletion.
	 */
	public static int confirmeDeleteWithContent(Frame f, String resourceString)
	{
		String title = _localizator.getResourceString("DELETE_WITH_CONTENT_TITLE");
		String header = _localizator.getResourceString("DELETE_WITH_CONTENT_HEADER");
		String pattern = _localizator.getResourceString("DELETE_WITH_CONTENT_TEXT");
		// The caller's string fills {0} of the body pattern, with the same apostrophe quoting rule
		// as in confirmeDelete.
		String text = MessageFormat.format(pattern, resourceString);
		
		String[] actions = new String[] { 	_localizator.getResourceString("CANCEL_ACTION"),
				_localizator.getResourceString("KEEP_SHARED"),
				_localizator.getResourceString("DELETE_WITH_CONTENT_ACTION")};
		
		int[] options = new int[] { -1, 0, 1 };

		return DunesDialog2.runQuestionDialog( f, title, header, text, actions, options );
	}
}
