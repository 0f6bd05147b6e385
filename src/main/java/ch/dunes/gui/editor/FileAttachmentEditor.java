/*
 * Lets a user attach, save and remove a single file value in a Swing form. The shown value lives
 * in internalValue, which setEditorValue sets to a FileAttachment or the TypeConverter.NULL_OBJECT
 * sentinel, and which drives the label text, the enabled buttons and validation. Upload and
 * download each open a file chooser, run the transfer inside a ProcessDialog and save the chosen
 * directory as an application preference. setupEditor stores the type qualifiers and OGNL map that
 * validateInput later evaluates, and registered ActionListeners are fired after an upload or a
 * clear.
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
import ch.dunes.model.fileattachment.FileAttachment;
import ch.dunes.model.fileattachment.FileAttachmentHelper;
import ch.dunes.model.fileattachment.MimeTypeHelper;
import ch.dunes.model.presentation.ValueConvertionException;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.type.TypeConverter;
import ch.dunes.model.type.TypeQualifier;
import ch.dunes.model.type.TypeQualifierValue;
import ch.dunes.model.type.qualifier.TQGenericEnumeration;
import ch.dunes.model.type.qualifier.TQMandatory;
import ch.dunes.util.Localizator;

import java.awt.BorderLayout;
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
import java.util.UUID;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.EventListenerList;
import javax.swing.filechooser.FileFilter;

import org.slf4j.LoggerFactory;

/**
 * Swing editor for a single file attachment value: shows its name and mime type, and offers
 * upload, download and clear buttons. Listeners are notified when a file is uploaded or the value
 * is cleared through the editor.
 */
public class FileAttachmentEditor extends BaseEditor
        implements FactoryEditor {

    private static final long serialVersionUID = 1L;

    /**
     * Shared by all instances; supplies the button tooltips and the progress dialog titles and
     * texts from the Editors resource bundle, loaded through this class's class loader.
     */
    private static Localizator _localizator = new Localizator(FileAttachmentEditor.class.getClassLoader(), "ch/dunes/gui/editor/Editors");

    /**
     * Holds either a FileAttachment or the NULL_OBJECT sentinel once setEditorValue has run,
     * because that method turns null into the sentinel.
     */
    protected Object internalValue;
    protected JLabel faLabel;
    protected JPanel buttonPanel;

    /**
     * Used both to evaluate qualifier values and as the factory of attachments created by an
     * upload when no value is set.
     */
    protected IVSOFactory factory;

    /**
     * Replaced as a whole under its own lock in setupEditor and read by validateInput on each
     * revalidation.
     */
    protected Vector<TypeQualifierValue> qualifierValues = new Vector<TypeQualifierValue>();

    protected Vector possibleValues;

    /**
     * Records whether the error component is currently shown, so refresh only toggles it when the
     * state changes.
     */
    private boolean errorActivated;

    private JPanel insidePanel;


    /**
     * Context map passed to every qualifier evaluation; stays null until setupEditor(List, Map) is
     * called.
     */
    private Map<String, ?> ognlMap;

    /**
     * initialize runs after the field initializers, so the actions, qualifierValues and
     * listenerList already exist when it uses them.
     */
    protected FileAttachmentEditor() {
        this.initialize();
    }

    protected void initialize() {
        insidePanel = new JPanel(new BorderLayout());
        insidePanel.setOpaque(false);
        this.setOpaque(false);
        faLabel = new JLabel("NOTHING");
        faLabel.setFont(UIUtils.getNormalTextFont());
        faLabel.setForeground(UIUtils.dunesGrayText);
        faLabel.setBorder(new EmptyBorder(0, 4, 0, 4));
        insidePanel.add(faLabel);
        // One row of three equal cells, in upload, download, clear order.
        buttonPanel = new JPanel(new GridLayout(1, 3));
        buttonPanel.add(createActionButtons(action_upload));
        buttonPanel.add(createActionButtons(action_download));
        buttonPanel.add(createActionButtons(action_clear));
        insidePanel.add(buttonPanel, BorderLayout.EAST);
        this.add(insidePanel);
        // errorComponent is inherited; refresh shows or hides it according to the validation
        // result.
        this.add(errorComponent, BorderLayout.EAST);
        // Puts the label, button states and error indicator into their empty-value state.
        setEditorValue(TypeConverter.NULL_OBJECT);
    }

    /**
     * Built with a null name so the button shows only the icon; getValue is overridden so the
     * tooltip is looked up from the localizator on each request instead of being stored.
     */
    private Action action_upload = new AbstractAction(null, UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/upload_16x16.png")) {
        private static final long serialVersionUID = 1L;

        public void actionPerformed(ActionEvent e) {
            uploadFile();
        }

        public Object getValue(String key) {
            if ("ShortDescription".equals(key)) {
                return _localizator.getResourceString("UPLOAD_FILE");
            } else {
                return super.getValue(key);
            }

        }
    };

    private Action action_download = new AbstractAction(null, UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/download_16x16.png")) {
        private static final long serialVersionUID = 1L;

        public void actionPerformed(ActionEvent e) {
            downloadFile();
        }

        public Object getValue(String key) {
            if ("ShortDescription".equals(key)) {
                return _localizator.getResourceString("DOWNLOAD_FILE");
            } else {
                return super.getValue(key);
            }

        }
    };

    private Action action_clear = new AbstractAction(null, UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/clean_12x12.png")) {
        private static final long serialVersionUID = 1L;

        public void actionPerformed(ActionEvent e) {
            unlinkElement();
        }

        public Object getValue(String key) {
            if ("ShortDescription".equals(key)) {
                return _localizator.getResourceString("CLEAR");
            } else {
                return super.getValue(key);
            }

        }
    };

    /**
     * Gives every action button the same fixed 18 by 18 pixel size, a bevel border and no focus.
     */
    private JButton createActionButtons(Action action) {
        JButton button = new JButton(action);
        button.setFocusPainted(false);
        this.setFocusable(false);
        button.setPreferredSize(new Dimension(18, 18));
        button.setMaximumSize(new Dimension(18, 18));
        button.setBorder(UIUtils.getBevelButtonBorder());
        button.setFocusable(false);
        return button;
    }

    /**
     * Only editableMode and isSelected change anything: the first shows or hides the label and
     * buttons together with their border, the second paints the selection background.
     */
    public JComponent getComponent(boolean editableMode,
            boolean isSelected,
            boolean hasBorder) {

        if (editableMode) {
            insidePanel.setBorder(new LineBorder(UIUtils.dunesGrayBorder));
        } else {
            insidePanel.setBorder(new EmptyBorder(1, 1, 1, 1));
        }
        insidePanel.setVisible(editableMode);
        if (isSelected) {
            this.setOpaque(true);
            this.setBackground(UIUtils.dunesBlueSelection);
        } else {
            this.setOpaque(false);
        }
        return this;
    }

    /**
     * Upload stays enabled in every state, while clear and download are enabled only when a real
     * value is held.
     */
    public void setEditorValue(Object val) {
        if (val == null) {
            val = TypeConverter.NULL_OBJECT;
        }
        internalValue = val;

        action_clear.setEnabled(internalValue != TypeConverter.NULL_OBJECT);
        action_upload.setEnabled(true);
        action_download.setEnabled(internalValue != TypeConverter.NULL_OBJECT);
        invalidateTitle();
    }

    /**
     * Rebuilds the label from the value, e.g. an attachment named report.pdf with mime type
     * application/pdf shows "report.pdf (application/pdf)" with the mime type as tooltip; the
     * sentinel or any other object keeps the not-set text. It then revalidates so the error
     * indicator follows the new value.
     */
    public void invalidateTitle() {
        String txt = getNotSetDisplayText();
        String tt = "click to select";
        if (internalValue != null) {
            if (internalValue instanceof TypeConverter.NullObject) {
                txt = getNotSetDisplayText();
            } else if (internalValue instanceof FileAttachment) {
                FileAttachment fa = (FileAttachment) internalValue;
                txt = fa.getName() + " (" + fa.getMimeType() + ")";
                tt = fa.getMimeType();
            }
        }
        faLabel.setText(txt);
        faLabel.setToolTipText(tt);
        errorString = validateInput(getEditorValue());
        refresh();
    }


    public Object getEditorValue() {
        return internalValue;
    }

    public void endEdition() {
    }

    public int clickCount() {
        return 1;
    }

    /**
     * Hides only the buttons; the label stays visible.
     */
    public void setEditable(boolean f) {
        buttonPanel.setVisible(f);
    }

    /**
     * Listeners are notified here and after an upload.
     */
    public void unlinkElement() {
        // Setting the sentinel disables clear and download and revalidates, so a mandatory field
        // shows its error right after clearing.
        setEditorValue(TypeConverter.NULL_OBJECT);
        fireActionPerformed();
    }


    public void setFactory(IVSOFactoryClient factory) {
        this.factory = factory;
    }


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
     * Every listener gets the same event carrying actionCommand, which is null until
     * setActionCommand is called.
     */
    public void fireActionPerformed() {
        ActionEvent ae = new ActionEvent(this,
                ActionEvent.ACTION_PERFORMED,
                actionCommand);

        Object[] listeners = listenerList.getListenerList();
        // The listener array holds class and listener pairs, so the walk steps by two from the
        // end; with [ActionListener.class, l1, ActionListener.class, l2] it calls l2 at index 2,
        // then l1 at index 0, so the listener added last is notified first.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ActionListener.class) {
                ((ActionListener) listeners[i + 1]).actionPerformed(ae);
            }
        }
    }


    /**
     * The ognlMap parameter is stored, so the ognlMap field used during evaluation is the one
     * supplied here.
     */
    public void setupEditor(List<TypeQualifierValue> tqv, Map<String, ?> ognlMap) {
        this.ognlMap = ognlMap;
        // A null list leaves no qualifiers, so validation then always passes and possibleValues
        // becomes null.
        synchronized (qualifierValues) {
            qualifierValues.clear();
            if (tqv != null) {
                qualifierValues.addAll(tqv);
            }
        }
        setupEditor();
    }

    /**
     * Evaluates each TQGenericEnumeration qualifier in remote conversion mode; if several exist,
     * the last one evaluated wins, and one that fails to convert is printed and skipped.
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
        // possibleValues is rebuilt on each call, so values from an earlier setup do not survive.
        if (arrayOfPossible != null) {
            possibleValues = new Vector();
            Collections.addAll(possibleValues, arrayOfPossible);
        } else {
            possibleValues = null;
        }
    }

    public void initializeData() {
    }

    public void selectAll() {
    }

    /**
     * invalidate marks the layout stale so the container can make room for, or reclaim, the error
     * component.
     */
    private void setErrorButtonAnbled(boolean b) {
        errorActivated = b;
        errorComponent.setVisible(b);
        invalidate();
    }

    public void refresh() {
        if (errorString != null) {
            if (!errorActivated) {
                setErrorButtonAnbled(true);
            }
        } else if (errorActivated) {
            setErrorButtonAnbled(false);
        }
    }

    /**
     * Returns the first error found, or null when the input is valid. Only TQMandatory qualifiers
     * are checked, evaluated against the stored factory and OGNL map; a qualifier with no resolved
     * type only logs a warning, and every other qualifier is ignored.
     */
    public String validateInput(Object input) {
        for (TypeQualifierValue qualifierValue : qualifierValues) {
            TypeQualifier qualifier = qualifierValue.getTypeQualifier();
            if (qualifier instanceof TQMandatory) {
                try {
                    boolean mandatory = qualifierValue.getBooleanValue(factory, ognlMap);

                    // Both a null input and the NULL_OBJECT sentinel count as missing.
                    if (mandatory && (input == null || TypeConverter.NULL_OBJECT.equals(input))) {
                        return "This field is required.";
                    }
                } catch (ValueConvertionException e) {
                    return "OGNL error : " + e.getMessage();
                }
            } else if (qualifier == null) {
                LoggerFactory.getLogger(ValidatedDocument.class).warn("Unable to find TypeQualifier with name : " + qualifierValue.getName());
            }
        }
        return null;
    }


    /**
     * Returns null for the sentinel, which upload treats as the signal to create a new attachment.
     */
    protected FileAttachment getFileAttachment() {
        if (internalValue instanceof FileAttachment) {
            return (FileAttachment) internalValue;
        } else {
            return null;
        }
    }

    protected void uploadFile() {
        String old = null;
        // The last directory used for an upload or download is kept as an application preference;
        // without a default application the chooser opens in its default directory.
        if (Application.getDefaultApplication() != null) {
            old = Application.getDefaultApplication().getPreference("FILE_ATTACHMENT_DIRECTORY");
        }

        JFileChooser chooser = new JFileChooser(old);

        // Filtering and preselection apply only when an attachment with a known mime type already
        // exists, so the user is steered towards a file of the same kind.
        if (getFileAttachment() != null && getFileAttachment().getMimeType() != null) {
            String mimeType = getFileAttachment().getMimeType();

            FileFilter ff = new FAFileFilter(mimeType);
            chooser.setFileFilter(ff);
            chooser.setSelectedFile(new File(getFileAttachment().getName()));
        }

        int ret = chooser.showOpenDialog(this);

        if (ret == JFileChooser.APPROVE_OPTION) {
            final File selection = chooser.getSelectedFile();

            Processable proc = new Processable() {
                public Object execute()
                        throws Exception {
                    // The chosen file is uploaded into the current attachment object, or into a
                    // new one of this editor's server when no attachment is set.
                    FileAttachment fa = FileAttachmentEditor.this.getFileAttachment();
                    if (fa == null) {
                        // New attachments get a random UUID string as their identifier and this
                        // editor's factory.
                        fa = new FileAttachment(UUID.randomUUID().toString());
                        fa.setFactory(factory);
                    }
                    FileAttachmentHelper.uploadFile(selection, fa, null);
                    return fa;
                }
            };

            try {
                Window win = UIUtils.getParentWindow(faLabel);
                // The value returned by the process becomes the new editor value, and only then
                // are listeners notified; if anything throws, the value, listeners and saved
                // directory are all left untouched.
                setEditorValue(ProcessDialog.executeProcess(win, proc, _localizator.getResourceString("UPLOADING"), _localizator.getResourceString("UPLOADING_TEXT")));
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

    protected void downloadFile() {
        String old = null;
        if (Application.getDefaultApplication() != null) {
            old = Application.getDefaultApplication().getPreference("FILE_ATTACHMENT_DIRECTORY");
        }


        // The download button is enabled only while a value is held, so an attachment is expected
        // here.
        String mimeType = getFileAttachment().getMimeType();
        JFileChooser chooser = new JFileChooser(old);
        FileFilter ff = new FAFileFilter(mimeType);
        chooser.setFileFilter(ff);
        chooser.setSelectedFile(new File(getFileAttachment().getName()));
        int ret = chooser.showSaveDialog(this);

        if (ret == JFileChooser.APPROVE_OPTION) {
            try {
                final File selection = chooser.getSelectedFile();

                Processable proc = new Processable() {
                    public Object execute()
                            throws Exception {
                        // The chosen path is split into directory and file name, which is how
                        // FileAttachmentHelper.downloadFile takes its target.
                        String dir = FileHelper.getDirectory(selection.getAbsolutePath());
                        String fname = FileHelper.getFileName(selection.getAbsolutePath());
                        FileAttachmentHelper.downloadFile(dir, fname, FileAttachmentEditor.this.getFileAttachment());

                        return null;
                    }
                };

                Window win = UIUtils.getParentWindow(faLabel);
                ProcessDialog.executeProcess(win,
                        proc,
                        _localizator.getResourceString("DOWNLOADING"),
                        _localizator.getResourceString("DOWNLOADING_TEXT"));

                // The directory is saved only after the download process returns without an
                // exception.
                if (Application.getDefaultApplication() != null) {
                    String dir = FileHelper.getDirectory(selection.getAbsolutePath());
                    Application.getDefaultApplication().setPreference("FILE_ATTACHMENT_DIRECTORY", dir);
                }

            } catch (Exception e) {
                errorHandler(e);
            }
        }
    }

    /**
     * Besides printing the stack trace and reporting through the ExceptionCenter with the parent
     * frame, it hides this editor.
     */
    protected void errorHandler(Exception ex) {
        Frame frame = UIUtils.getParentFrame(this);

        ex.printStackTrace();

        setVisible(false);
        ExceptionCenter.getDefaultCenter().raisesException(frame, ex, false);
    }


    /**
     * Limits the chooser to the extensions known for one mime type and names the filter after
     * them.
     */
    class FAFileFilter extends FileFilter {
        private String ffTitle;
        Collection<String> availableExt;

        FAFileFilter(String mimeType) {
            availableExt = MimeTypeHelper.getSharedHelper().getPossibleExtensions(mimeType);
            // If the helper returned only pdf for application/pdf, the title would read
            // "application/pdf ( *.pdf  )", with a double space from the trailing space of each
            // extension plus the one before the closing bracket.
            StringBuffer title = new StringBuffer(mimeType + " ( ");
            for (String ext : availableExt) {
                title.append("*." + ext + " ");
            }
            title.append(" )");

            ffTitle = title.toString();
        }

        /**
         * Directories always pass so the user can move through folders. Extensions are matched
         * case-sensitively after a dot, so "a.pdf" matches "pdf" and "a.PDF" does not; an empty
         * extension collection shows only directories.
         */
        public boolean accept(File f) {
            if (f.isDirectory()) {
                return true;
            }
            for (String ext : availableExt) {
                if (f.getName().endsWith("." + ext)) {
                    return true;
                }
            }
            return false;
        }

        public String getDescription() {
            return ffTitle;
        }
    }

}
