/*
 * Edits a single MimeAttachment value with a link button that opens a file chooser, plus small
 * download and clear buttons beside it. Picking a file loads it into a MimeAttachment inside a
 * progress dialog, stores it with setEditorValue and notifies registered ActionListeners. Clearing
 * stores TypeConverter.NULL_OBJECT and notifies the same way. Every value change passes through
 * setEditorValue and invalidateTitle, which relabel the button, check the mandatory qualifier and
 * show or hide the error component. Qualifier values and the OGNL map given to setupEditor feed
 * both validation and the list of possible values, and the last-used directory is kept in the
 * application preference FILE_ATTACHMENT_DIRECTORY.
 */
package ch.dunes.gui.editor;

import ch.dunes.gui.ProcessDialog;
import ch.dunes.gui.Processable;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.application.Application;
import ch.dunes.gui.exception.ExceptionCenter;
import ch.dunes.io.FileHelper;
import ch.dunes.model.IVSOFactory;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.fileattachment.MimeAttachment;
import ch.dunes.model.fileattachment.MimeTypeHelper;
import ch.dunes.model.presentation.ValueConvertionException;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.type.TypeConverter;
import ch.dunes.model.type.TypeQualifier;
import ch.dunes.model.type.TypeQualifierValue;
import ch.dunes.model.type.qualifier.TQGenericEnumeration;
import ch.dunes.model.type.qualifier.TQMandatory;
import ch.dunes.util.Localizator;
import ch.dunes.vso.app.DialogHelper;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.EventListenerList;
import javax.swing.filechooser.FileFilter;

import org.slf4j.LoggerFactory;

public class MimeAttachmentEditor extends BaseEditor implements FactoryEditor {

	/**
	 * Supplies the ATTACH_FILE, UPLOADING, DOWNLOADING, CLEAR and DOWNLOAD_FILE texts from the
	 * Editors bundle, shared by instances and by the static downloadFile.
	 */
	private static Localizator _localizator = new Localizator(MimeAttachmentEditor.class.getClassLoader(), "ch/dunes/gui/editor/Editors");

	/**
	 * Holds whatever setEditorValue received, with null replaced by TypeConverter.NULL_OBJECT;
	 * download and clear are enabled only while it differs from that marker.
	 */
	protected Object internalValue;
	protected JButton button;
	protected JPanel buttonPanel;
	protected IVSOFactory factory;
	/**
	 * Replaced under its own lock by setupEditor; validateInput reads it for TQMandatory and the
	 * private setupEditor for TQGenericEnumeration.
	 */
	protected Vector<TypeQualifierValue> qualifierValues = new Vector<TypeQualifierValue>();
	/**
	 * Values of the last TQGenericEnumeration qualifier that produced an array, or null when none
	 * did.
	 */
	protected Vector possibleValues;

	/**
	 * Mirrors whether errorComponent is shown, so refresh changes visibility only when the error
	 * state flips.
	 */
	private boolean errorActivated;
	private JPanel insidePanel;

	protected MimeAttachmentEditor() {
		initialize();
	}

	/**
	 * The action fields are set by instance initializers before the constructor body runs, so they
	 * already exist when the buttons are built and when setEditorValue toggles them. The final
	 * setEditorValue call sets the not-set label and disables download and clear.
	 */
	protected void initialize() {
		insidePanel = new JPanel(new BorderLayout());
		insidePanel.setOpaque(false);

		// The text given here is overwritten by invalidateTitle when initialize ends with
		// setEditorValue.
		button = UIUtils.createLinkButton("NOTHING", "select", null, null);
		button.setBorder(new EmptyBorder(0, 4, 0, 4));
		button.setOpaque(false);
		button.setBackground(UIUtils.dunesControlBackground);

		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selectElement();
			}
		});

		insidePanel.add(button);

		// Two equal cells, download then clear, placed east of the link button.
		buttonPanel = new JPanel(new GridLayout(1, 2));
		buttonPanel.add(createActionButtons(action_download));
		buttonPanel.add(createActionButtons(action_clear));

		insidePanel.add(buttonPanel, BorderLayout.EAST);

		add(insidePanel);
		// errorComponent comes from BaseEditor; refresh decides whether it is visible.
		add(errorComponent, BorderLayout.EAST);

		setEditorValue(TypeConverter.NULL_OBJECT);
	}

	/**
	 * Builds a fixed 18x18 bevel button that never takes focus; its icon and tooltip come from the
	 * action, whose getValue supplies the localized SHORT_DESCRIPTION.
	 */
	private JButton createActionButtons(Action action) {
		JButton button = new JButton(action);
		button.setFocusPainted(false);
		setFocusable(false);
		button.setPreferredSize(new Dimension(18, 18));
		button.setMaximumSize(new Dimension(18, 18));
		button.setBorder(UIUtils.getBevelButtonBorder());
		button.setFocusable(false);
		return button;
	}

	/**
	 * Returns this same instance each time, so the borders, enabled state and background set by
	 * the latest call remain in effect. Editable mode shows a gray line border and the action
	 * buttons; otherwise a one-pixel empty border keeps the size the same.
	 */
	public JComponent getComponent(boolean editableMode, boolean isSelected, boolean hasBorder) {
		if (editableMode) {
			insidePanel.setBorder(new LineBorder(UIUtils.dunesGrayBorder));

		} else {
			insidePanel.setBorder(new EmptyBorder(1, 1, 1, 1));
		}

		button.setEnabled(editableMode);
		buttonPanel.setVisible(editableMode);

		if (isSelected) {
			setOpaque(true);
			setBackground(UIUtils.dunesBlueSelection);
		} else {
			setOpaque(false);
		}

		return this;
	}

	/**
	 * Only stores the value and refreshes the display; listeners are notified by unlinkElement and
	 * selectElement, not here.
	 */
	public void setEditorValue(Object val) {
		if (val == null)
			val = TypeConverter.NULL_OBJECT;

		internalValue = val;
		action_download.setEnabled(internalValue != TypeConverter.NULL_OBJECT);
		action_clear.setEnabled(internalValue != TypeConverter.NULL_OBJECT);
		invalidateTitle();
	}

	/**
	 * An attachment named report.pdf of type application/pdf is shown as "report.pdf
	 * (application/pdf)" with the type as tooltip. The null marker or any other object keeps the
	 * not-set text and "click to select". Validation runs after the label update, and refresh then
	 * shows or hides the error component.
	 */
	public void invalidateTitle() {
		String txt = getNotSetDisplayText();
		String tt = "click to select";

		if (internalValue != null) {

			if (internalValue instanceof TypeConverter.NullObject) {
				txt = getNotSetDisplayText();
			} else if (internalValue instanceof MimeAttachment) {
				MimeAttachment fa = (MimeAttachment) internalValue;
				txt = fa.getName() + " (" + fa.getMimeType() + ")";
				tt = fa.getMimeType();
			}
		}

		button.setText(txt);
		button.setToolTipText(tt);
		errorString = validateInput(getEditorValue());

		this.refresh();
	}

	public Object getEditorValue() {
		return internalValue;
	}

	public void endEdition() {
	}

	/**
	 * A single click is enough to start editing.
	 */
	public int clickCount() {
		return 1;
	}

	public void setEditable(boolean editable) {
		button.setEnabled(editable);
		buttonPanel.setVisible(editable);
	}

	/**
	 * Clears the value and then notifies listeners, the same two steps the clear action triggers.
	 */
	public void unlinkElement() {
		setEditorValue(TypeConverter.NULL_OBJECT);
		fireActionPerformed();
	}

	public void setFactory(IVSOFactoryClient factory) {
		this.factory = factory;
	}

	/*****************************************************
	 * Action Listener code
	 *****************************************************/

	protected EventListenerList listenerList = new EventListenerList();
	protected String actionCommand;

	public void setActionCommand(String val) {
		actionCommand = val;
	}

	public void addActionListener(ActionListener l) {
		listenerList.add(ActionListener.class, l);
	}

	public void removeActionListener(ActionListener l) {
		listenerList.remove(ActionListener.class, l);
	}

	/**
	 * EventListenerList stores class and listener pairs in one flat array, so the loop steps by
	 * two from the end and notifies the most recently added listener first. The event uses id 10
	 * and the command from setActionCommand, which is null until set.
	 */
	public void fireActionPerformed() {
		ActionEvent ae = new ActionEvent(this, 10, actionCommand);
		Object[] listeners = listenerList.getListenerList();

		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == ActionListener.class)
				((ActionListener) listeners[i + 1]).actionPerformed(ae);
		}
	}

	// FACTORYEDITOR interface

	private Map<String, ?> ognlMap;

	/**
	 * A null list leaves no qualifiers at all. Validation is not rerun here; the next
	 * invalidateTitle uses the new qualifiers.
	 */
	public void setupEditor(List<TypeQualifierValue> tqv, Map<String, ?> ognlMap) {
		synchronized (qualifierValues) {
			qualifierValues.clear();
			if (tqv != null)
				qualifierValues.addAll(tqv);
		}
		this.ognlMap = ognlMap;
		setupEditor();
	}

	/**
	 * Each TQGenericEnumeration qualifier overwrites the array, so with several the last one wins.
	 * A conversion failure is printed and that qualifier is skipped.
	 */
	private void setupEditor() {
		Object[] arrayOfPossible = null;
		if (qualifierValues != null) {
			for (TypeQualifierValue tqv : qualifierValues) {
				try {
					if (tqv.getTypeQualifier() instanceof TQGenericEnumeration) {
						arrayOfPossible = (Object[]) tqv.getValue(factory, ognlMap, false, new ConvertorContext(ConvertorContext.Mode.Remote));

					}
				} catch (ValueConvertionException e) {
					e.printStackTrace();
				}
			}
		}

		if (arrayOfPossible != null) {
			possibleValues = new Vector<Object>();
			Collections.addAll(possibleValues, arrayOfPossible);
		} else {
			possibleValues = null;
		}
	}

	public void initializeData() {
		// do nothing
	}

	public void selectAll() {
	}

	/**
	 * Activate error button
	 * 
	 * @param enabled
	 *            true or false
	 */
	private void setErrorButtonAnbled(boolean enabled) {
		// invalidate marks the layout as needing a new pass, since showing or hiding the error
		// component changes the space left for the link.
		errorActivated = enabled;
		errorComponent.setVisible(enabled);
		this.invalidate();
	}

	/**
	 * Refresh (not validate) the input
	 */
	public void refresh() {
		if (errorString != null) {
			if (!errorActivated)
				setErrorButtonAnbled(true);
		} else if (errorActivated)
			setErrorButtonAnbled(false);
	}

	/**
	 * Returns null when the input is valid. The first TQMandatory qualifier that evaluates true
	 * rejects null or NULL_OBJECT, and an OGNL failure returns its message. A qualifier with no
	 * TypeQualifier is logged and skipped, and other qualifier kinds are ignored here.
	 */
	public String validateInput(Object input) {
		for (TypeQualifierValue qualifierValue : qualifierValues) {

			TypeQualifier qualifier = qualifierValue.getTypeQualifier();
			if (qualifier instanceof TQMandatory) {
				try {
					boolean mandatory = qualifierValue.getBooleanValue(factory, ognlMap);
					if (mandatory) {
						if ((input == null) || (TypeConverter.NULL_OBJECT.equals(input)))
							return "This field is required.";
					}
				} catch (ValueConvertionException e) {
					return "OGNL Error : " + e.getMessage();
				}
			} else if (qualifier == null)
				LoggerFactory.getLogger(ValidatedDocument.class).warn("Unable to find TypeQualifier with name : " + qualifierValue.getName());
		}

		return null;
	}

	/**
	 * Returns null for the null marker or any other non-attachment value.
	 */
	protected MimeAttachment getMimeAttachment() {
		if (internalValue instanceof MimeAttachment)
			return (MimeAttachment) internalValue;
		else
			return null;
	}

	/**
	 * If the helper lists txt and log for text/plain, the description reads "text/plain ( *.txt
	 * *.log  )".
	 */
	static class FAFileFilter extends FileFilter {
		private String ffTitle;

		Collection<String> availableExt;

		FAFileFilter(String mimeType) {
			availableExt = MimeTypeHelper.getSharedHelper().getPossibleExtensions(mimeType);

			StringBuffer title = new StringBuffer(mimeType + " ( ");
			for (String ext : availableExt) {
				title.append("*." + ext + " ");
			}
			title.append(" )");

			ffTitle = title.toString();
		}

		/**
		 * Directories are always accepted so the user can navigate. Matching uses String.endsWith,
		 * so it is case-sensitive: NOTES.TXT is rejected for extension txt.
		 */
		public boolean accept(File f) {
			if (f.isDirectory())
				return true;

			for (String ext : availableExt) {
				if (f.getName().endsWith("." + ext))
					return true;
			}

			return false;
		}

		public String getDescription() {
			return ffTitle;
		}
	}

	/**
	 * The chooser opens in the remembered directory, or the JFileChooser default when there is
	 * none. When the current value is an attachment with a type, the filter is limited to that
	 * type's extensions and its name is preselected.
	 */
	protected void selectElement() {
		String old = null;
		if (Application.getDefaultApplication() != null)
			old = Application.getDefaultApplication().getPreference("FILE_ATTACHMENT_DIRECTORY");

		JFileChooser chooser = new JFileChooser(old);
		chooser.setApproveButtonText(_localizator.getResourceString("ATTACH_FILE"));

		if ((getMimeAttachment() != null) && (getMimeAttachment().getMimeType() != null)) {
			String mimeType = getMimeAttachment().getMimeType();
			FileFilter ff = new FAFileFilter(mimeType);
			chooser.setFileFilter(ff);
			chooser.setSelectedFile(new File(getMimeAttachment().getName()));
		}

		int ret = chooser.showOpenDialog(this);

		if (ret == JFileChooser.APPROVE_OPTION) {
			final File selection = chooser.getSelectedFile();
			// Files larger than MAXIMUM_FILE_SIZE_ERROR are refused with a dialog and never
			// loaded.
			if (selection.length() > MimeAttachment.MAXIMUM_FILE_SIZE_ERROR) {
				Window win = UIUtils.getParentWindow(button);
				DialogHelper.fileSizeTooBig(win, selection, MimeAttachment.MAXIMUM_FILE_SIZE_ERROR);
			} else {

				// Loading runs inside ProcessDialog, which shows the UPLOADING texts while the
				// file is read.
				Processable proc = new Processable() {
					public Object execute() throws Exception {
						MimeAttachment ma = MimeAttachment.loadFromFile(selection);
						return ma;
					}
				};

				try {
					Window win = UIUtils.getParentWindow(button);
					MimeAttachment ma = (MimeAttachment) ProcessDialog.executeProcess(win, proc, _localizator.getResourceString("UPLOADING"), _localizator.getResourceString("UPLOADING_TEXT"));
					// Value, notification and remembered directory change only after a successful
					// load; any failure goes to errorHandler, which hides this editor.
					setEditorValue(ma);
					fireActionPerformed();
					if (Application.getDefaultApplication() != null) {
						String dir = FileHelper.getDirectory(selection.getAbsolutePath());
						Application.getDefaultApplication().setPreference("FILE_ATTACHMENT_DIRECTORY", dir);
					}
				} catch (Exception e) {
					errorHandler(e);
				}
			}
		}
	}

	/**
	 * Button to clear the value
	 */
	private Action action_clear = new AbstractAction(null, UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/clean_12x12.png")) {

		private static final long serialVersionUID = 1L;

		// Same path as unlinkElement: clear, then notify listeners.
		public void actionPerformed(ActionEvent e) {
			unlinkElement();
		}

		// The tooltip text is looked up on every request instead of being stored with putValue.
		public Object getValue(String key) {
			if (Action.SHORT_DESCRIPTION.equals(key)) {
				return _localizator.getResourceString("CLEAR");
			} else {
				return super.getValue(key);
			}
		}
	};

	/**
	 * Button to download file
	 */
	private Action action_download = new AbstractAction(null, UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/download_16x16.png")) {

		public void actionPerformed(ActionEvent e) {
			// Writes the current attachment through the shared static helper, with this editor as
			// the dialog parent.
			downloadFile(MimeAttachmentEditor.this, getMimeAttachment());
		}

		public Object getValue(String key) {
			if (Action.SHORT_DESCRIPTION.equals(key)) {
				return _localizator.getResourceString("DOWNLOAD_FILE");
			} else {
				return super.getValue(key);
			}
		}
	};

	/**
	 * Saves the attachment to a user-chosen path. Any exception is reported to the exception center
	 * and returned instead of thrown, and null means success or cancel. The attachment must not be
	 * null, since its type is read before the dialog opens.
	 */
	public static Exception downloadFile(Component cmp, final MimeAttachment attachment) {
		String old = null;
		if (Application.getDefaultApplication() != null)
			old = Application.getDefaultApplication().getPreference("FILE_ATTACHMENT_DIRECTORY");

		String mimeType = attachment.getMimeType();

		JFileChooser chooser = new JFileChooser(old);

		FileFilter ff = new FAFileFilter(mimeType);
		chooser.setFileFilter(ff);
		chooser.setSelectedFile(new File(attachment.getName()));

		int ret = chooser.showSaveDialog(cmp);

		if (ret == JFileChooser.APPROVE_OPTION) {

			try {
				final File selection = chooser.getSelectedFile();
				Processable proc = new Processable() {
					public Object execute() throws Exception {
						// writeToFile takes directory and file name separately, so the chosen
						// absolute path is split with FileHelper.
						String dir = FileHelper.getDirectory(selection.getAbsolutePath());
						String fname = FileHelper.getFileName(selection.getAbsolutePath());
						attachment.writeToFile(dir, fname);
						return null;
					}
				};

				Window win = UIUtils.getParentWindow(cmp);
				ProcessDialog.executeProcess(win, proc, _localizator.getResourceString("DOWNLOADING"), _localizator.getResourceString("DOWNLOADING_TEXT"));
				// The directory is remembered only when the write finished without an exception.
				if (Application.getDefaultApplication() != null) {
					String dir = FileHelper.getDirectory(selection.getAbsolutePath());
					Application.getDefaultApplication().setPreference("FILE_ATTACHMENT_DIRECTORY", dir);
				}
			} catch (Exception e) {
				ExceptionCenter.getDefaultCenter().raisesException(UIUtils.getParentFrame(cmp), e, false);
				return e;
			}

		}

		return null;
	}

	/**
	 * Hides the editor and reports the exception to the exception center.
	 */
	protected void errorHandler(Exception ex) {
		Frame frame = UIUtils.getParentFrame(this);

		// The stack trace is printed and the editor hidden before the exception center is told.
		ex.printStackTrace();
		setVisible(false);
		ExceptionCenter.getDefaultCenter().raisesException(frame, ex, false);
	}
}
