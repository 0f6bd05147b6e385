package ch.dunes.gui.editor;

import ch.dunes.gui.JComponentFocuseDisplayAdapter;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.graphics.VCOColors;
import ch.dunes.gui.graphics.VCOFonts;
import ch.dunes.gui.plaf.VCOComboBoxEditor;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.presentation.ValueConvertionException;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.type.TypeConverter;
import ch.dunes.model.type.TypeQualifierValue;
import ch.dunes.model.type.qualifier.TQDefaultValue;
import ch.dunes.model.type.qualifier.TQGenericEnumeration;
import ch.dunes.model.type.qualifier.TQNumberFormat;
import ch.dunes.model.type.qualifier.TQSudgeredEnumeration;
import ch.dunes.model.type.qualifier.TQTextInput;
import ch.dunes.util.ObjectCompare;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.ComboBoxEditor;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.EventListenerList;
import javax.swing.plaf.basic.BasicComboBoxRenderer;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base implementation of the editor helper that support enumerable editio mode.
 * Indeed, these editors support different edition mode such as combo list
 * editon, text area edition or simple text edition. Furthermore, they support
 * an implementation of {@link FactoryEditor} and {@link InputValidationDelegate}.
 *
 */
public abstract class EnumerableEditor extends JPanel implements FactoryEditor, InputValidationDelegate, KeyboardInputEditor {

    private static final long serialVersionUID = 1L;
    private static final Logger LOGGER = LoggerFactory.getLogger(EnumerableEditor.class);

    private static boolean VALIDATE_ON_CHANGE = false;

    /**
     * The edition mode indicates which UI should be used for the edition of
     * the property.
     */
    public enum EditionMode {
        /** The edition is based on a text field */
        TEXT_FIELD,
        /** The edition is based on a combo field */
        COMBO_BOX,
        /** The edition is based on a text area field */
        TEXT_AREA
    }
    /** The leist of current type qualifier values */
    private final Vector<TypeQualifierValue> qualifierValues = new Vector<>();
    /** The displayed ui for simple text edition (when available) */
    protected JTextField simpleTextField;
    /** The displayed ui for combo list edition (when available) */
    protected JComboBox comboTextField;
    private boolean isComboBoxDefaultValue;
    /** The edition mode detected from the qualifier values */
    private EditionMode editionMode = EditionMode.TEXT_FIELD;
    /** This flags indicates if the combo box is editable. */
    private boolean allowComboBoxEdition;
    /** The default value that should be displayed in case of null value */
    protected Object defaultValue;
    private String errorString = null;
    private Exception setupError;
    private JTextArea textArea;
    private JScrollPane textAreaScroll;
    private JComponent errorComponent;
    private final ValidatedDocument inputDocument;
    private final ValidatedDocument inputDocumentArea;
    /** The active factory */
    protected IVSOFactoryClient factory;
    private String noSetText;
    /** The current OGNL map */
    protected Map<String, ? extends Object> ognlMap;
    private Border simpleTextFieldBorder;
    private Border textAreaBorder;
    
    private boolean sensitiveToKeyPress = true;

    /**
     * Creates a new editor
     */
    public EnumerableEditor(final String size) {
        setLayout(new BorderLayout());
        setOpaque(false);
        // The error component is added first and set EAST; the editing field later goes into the
        // CENTER region.
        setupErrorComponent();
        inputDocument = new ValidatedDocument(this);
        inputDocumentArea = new ValidatedDocument(this);
        initTextField(size);
        initComboBox();
        initTextArea();
        // Runs with an empty qualifier list and null factory, so the editor starts in TEXT_FIELD
        // mode.
        setupEditor();
    }

    /**
     * The child names are derived from the panel name so that each inner component can be found by
     * name.
     */
    @Override
    public void setName(String name) {
        super.setName(name);
        simpleTextField.setName(name + " Text Field");
        comboTextField.setName(name + " Combo Text Field");
        textArea.setName(name + " Text Area");
        errorComponent.setName(name + " Error Message");
    }

    private void setupErrorComponent() {
        errorComponent = new JLabel(UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/icons/error.png"));
        errorComponent.setVisible(false);
        errorComponent.setFocusable(false);
        errorComponent.setBorder(new EmptyBorder(2, 4, 0, 0));
        errorComponent.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        errorComponent.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(java.awt.event.MouseEvent e) {
                popupMenuButton();
            }
        });
        add(errorComponent, BorderLayout.EAST);
    }

    /** 
     * Create the combo box editor 
     */
    protected void initComboBox() {
        comboTextField = new JComboBox();
        if (!UIUtils.isMacOs()) {
            comboTextField.setFont(VCOFonts.FIELD);
        }
        // The default editor component is not a JTextComponent, so this branch normally does
        // nothing; the editor is replaced just below anyway.
        if (comboTextField.getEditor() instanceof JTextComponent) {
            ((JTextComponent) comboTextField.getEditor()).setDocument(new ValidatedDocument(this));
        }
        comboTextField.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                validateEditorFormat();
                fireActionPerformed();
            }
        });
        comboTextField.addFocusListener(new FocusAdapter() {

            @Override
            public void focusLost(FocusEvent e) {
                refresh();
            }
        });
        // Set after the listeners; the combo's own action and focus listeners are unaffected by
        // the editor swap.
        comboTextField.setEditor(new VCOComboBoxEditor());
    }

    /** 
     * Init the scrolled text area 
     */
    protected void initTextArea() {
        int height = 60;
        textArea = new JTextArea();
        textAreaBorder = textArea.getBorder();
        textArea.setFont(VCOFonts.FIELD);
        textArea.setBackground(VCOColors.FIELDBACKGROUND_EDITABLE_COLOR2);
        textAreaScroll = new JScrollPane(textArea);
        JComponentFocuseDisplayAdapter.register(textArea, textAreaScroll);
        textAreaScroll.setBorder(new LineBorder(UIUtils.dunesGrayBorder));
        textAreaScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        textAreaScroll.setPreferredSize(new Dimension(0, height));
        textAreaScroll.setMinimumSize(new Dimension(0, height));
        if (VALIDATE_ON_CHANGE) {
            inputDocumentArea.addDocumentListener(new DocumentListener() {

                @Override
                public void insertUpdate(DocumentEvent e) {
                    // Inside a JTable the table's editor handling commits the value, so change
                    // events are not fired per keystroke there.
                    if (getParent() != null && !(getParent() instanceof JTable)) {
                        fireActionPerformed();
                    }
                }

                @Override
                public void removeUpdate(DocumentEvent e) {
                    if (getParent() != null && !(getParent() instanceof JTable)) {
                        fireActionPerformed();
                    }
                }

                @Override
                public void changedUpdate(DocumentEvent e) {
                    if (getParent() != null && !(getParent() instanceof JTable)) {
                        fireActionPerformed();
                    }
                }
            });
        } else {
            textArea.addFocusListener(new FocusAdapter() {

                @Override
                public void focusLost(FocusEvent e) {
                    // Moving focus to a component named "no-validation" skips the commit, so such
                    // a control can be clicked without triggering validation of the pending text.
                    String opositeName = e.getOppositeComponent() != null ? e.getOppositeComponent().getName() : null;
                    if (opositeName == null || !opositeName.equals("no-validation")) {
                        fireActionPerformed();
                        validateEditorFormat();
                        refresh();
                    }
                }
            });
            InputMap input = textArea.getInputMap();
            KeyStroke enterKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
            KeyStroke ctrlEnter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, getMenuShortcutKeyMask());
            KeyStroke tabKey = KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0);
            // Ctrl+Enter (Cmd+Enter on macOS) takes over the normal newline action, and plain
            // Enter is disabled so it can reach enclosing components such as a dialog's default
            // button.
            input.put(ctrlEnter, input.get(enterKeyStroke));
            input.put(enterKeyStroke, "none");
            // Tab moves focus instead of inserting a tab character.
            input.put(tabKey, new AbstractAction() {

                private static final long serialVersionUID = 1L;

                @Override
                public void actionPerformed(ActionEvent e) {
                    textArea.transferFocus();
                }
            });
        }
        textArea.setDocument(inputDocumentArea);
    }

    /**
     * Falls back to Ctrl when the toolkit cannot report a platform menu shortcut, such as in a
     * headless environment.
     */
    private int getMenuShortcutKeyMask() {
        try {
            return Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
        } catch (UnsupportedOperationException he) {
            return java.awt.Event.CTRL_MASK;
        }
    }

    /**
     * Creates a new field border
     * @param hasBorder Whether the border has border
     * @return A border
     */
    public static Border getFieldBorder(boolean hasBorder) {
        Border border = null;
        if (hasBorder) {
            border = new LineBorder(UIUtils.dunesGrayBorder);
        }
        return border;
    }

    /** 
     * Init the text field editor
     */
    protected void initTextField(String size) {
        simpleTextField = createSimpleField();

        simpleTextField.setFont(VCOFonts.FIELD);
        if (size != null) {
            // Size variant such as "small" or "mini" is honoured by the macOS look and feel; the
            // tree UI update makes it take effect.
            simpleTextField.putClientProperty("JComponent.sizeVariant", size);
            SwingUtilities.updateComponentTreeUI(simpleTextField);
        }
        // The original border is saved so getComponent can restore it after a borderless table
        // render.
        simpleTextFieldBorder = simpleTextField.getBorder();
        if (VALIDATE_ON_CHANGE) {
            inputDocument.addDocumentListener(new DocumentListener() {

                @Override
                public void insertUpdate(DocumentEvent e) {
                    if (getParent() != null && !(getParent() instanceof JTable)) {
                        fireActionPerformed();
                    }
                }

                @Override
                public void removeUpdate(DocumentEvent e) {
                    if (getParent() != null && !(getParent() instanceof JTable)) {
                        fireActionPerformed();
                    }
                }

                @Override
                public void changedUpdate(DocumentEvent e) {
                    if (getParent() != null && !(getParent() instanceof JTable)) {
                        fireActionPerformed();
                    }
                }
            });
        } else {
            simpleTextField.addFocusListener(new FocusAdapter() {

                @Override
                public void focusLost(FocusEvent e) {
                    String opositeName = e.getOppositeComponent() != null ? e.getOppositeComponent().getName() : null;
                    if (opositeName == null || !opositeName.equals("no-validation")) {
                        fireActionPerformed();
                        validateEditorFormat();
                        refresh();
                    }
                }
            });
            simpleTextField.addKeyListener(new KeyAdapter() {

                @Override
                public void keyReleased(KeyEvent e) {
                    
                    // Every key release commits and revalidates; setSensitiveToKeyPress(false)
                    // turns this off, for instance while another component drives the text.
                    if(sensitiveToKeyPress){
                        fireActionPerformed();
                        validateEditorFormat();
                        refresh();
                    }
                }
            });
        }
        simpleTextField.setDocument(inputDocument);
    }

    /**
     * Creates the getInputTextField().
     * @return A text field
     */
    protected JTextField createSimpleField() {
        return new JTextField();
    }

    @Override
    public void endEdition() {
        simpleTextField.repaint();
        comboTextField.repaint();
    }

    /**
     * The provided component correspond to the inline edition field representation. Thank to this
     * component it will be possible to edit the data of the cell. The provided component has three
     * parameters to react with editable, selected and border state.
     * @param editableMode If set to TRUE, the editor is editable
     * @param isSelected If set to TRUE, the cell is selected
     * @param hasBorder If set to TRUE, a border should be displayed
     * @return Always return the current editor because it should be already set up
     */
    @Override
    public JComponent getComponent(boolean editableMode, boolean isSelected, boolean hasBorder) {
        setEditable(editableMode);
        if (isSelected) {
            simpleTextField.setOpaque(true);
            simpleTextField.setBackground(UIUtils.dunesBlueSelection);
        } else {
            simpleTextField.setBackground(UIUtils.dunesControlBackground);
        }
        if (!hasBorder) {
            // Borderless mode is used for inline cell rendering; the saved borders are restored
            // when hasBorder is true again.
            simpleTextField.setBorder(null);
            textArea.setBorder(null);
        } else {
            simpleTextField.setBorder(simpleTextFieldBorder);
            textArea.setBorder(textAreaBorder);
        }
        if (editableMode) {
            simpleTextField.setForeground(null);
            // Only the editable branch sets editable; setEditable above has already handled the
            // false case.
            simpleTextField.setEditable(editableMode);
            textArea.setForeground(null);
        } else {
            simpleTextField.setForeground(UIUtils.dunesGrayText);
            textArea.setForeground(UIUtils.dunesGrayText);
        }
        return this;
    }

    @Override
    public void setEditorValue(Object val) {
        setEditorValue(val, true);
    }


    /**
     * Private entry point so setupEditor can show the default value without validating it; the
     * public setEditorValue always validates.
     */
    private void setEditorValue(Object val, boolean validate) {
        // Null falls back to defaultValue first, so a default that is TypeConverter.NULL_OBJECT
        // still ends up as a real null below.
        if (val == null) {
            val = defaultValue;
        }
        if (val == TypeConverter.NULL_OBJECT) {
            val = null;
        }
        String strVal = convertEditorString(val);
        if (editionMode == EditionMode.COMBO_BOX) {
            // A combo left editable by an earlier list of suggested answers is left untouched
            // until setEditable; one that takes suggested answers shows the value.
            if (!comboTextField.isEditable() || allowComboBoxEdition) {
                // Listeners are detached while the selection changes so that programmatic
                // selection does not trigger validateEditorFormat or fireActionPerformed; they are
                // reattached in the same order afterwards.
                ActionListener[] listeners = removeAllActionListeners(comboTextField);
                if (val != null) {
                    isComboBoxDefaultValue = false;
                    selectComboBoxItem(val);
                } else {
                    // With no value, the first item is selected and its text is what gets
                    // validated. With an empty list, strVal stays the converted null.
                    if (comboTextField.getItemCount() > 0) {
                        comboTextField.setSelectedIndex(0);
                        strVal = comboTextField.getItemAt(0).toString();
                    }
                    // Marks the selection as a placeholder, so a later setupEditor may overwrite
                    // it with defaultValue.
                    isComboBoxDefaultValue = true;
                }
                addAllActionListeners(listeners, comboTextField);
            }
        } else if (editionMode == EditionMode.TEXT_AREA) {
            textArea.setText(strVal);
        } else {
            simpleTextField.setText(strVal);
        }
        // When validate is false, the previous error state is kept as it was.
        if (validate) {
            setError(validateInput(strVal));
        }
    }

    /**
     * Select the item in the combo
     */
    protected void selectComboBoxItem(Object val) {
        comboTextField.setSelectedItem(val);
    }

    private void addAllActionListeners(ActionListener[] listeners, JComboBox combo) {
        for (ActionListener l : listeners) {
            combo.addActionListener(l);
        }
    }

    private ActionListener[] removeAllActionListeners(JComboBox combo) {
        ActionListener[] listeners = combo.getActionListeners();
        for (ActionListener l : listeners) {
            combo.removeActionListener(l);
        }
        return listeners;
    }

    @Override
    public Object getEditorValue() {
        if (editionMode == EditionMode.COMBO_BOX) {
            return comboTextField.getSelectedItem();
        } else if (editionMode == EditionMode.TEXT_FIELD) {
            return convertEditorValue(simpleTextField.getText());
        } else if (editionMode == EditionMode.TEXT_AREA) {
            String txt = textArea.getText();
            return convertEditorValue(txt);
        }
        return null;
    }

    /**
     * This function convert the string provided into the of the text field object. This function
     * should be used during the setEditorValue() function.
     * @param val The value to display
     * @return A displayable string representation
     */
    public abstract String convertEditorString(Object val);

    /**
     * This function convert the string provided into a valid property value. This function
     * should be used during the getEditorValue() function.
     * @param input The string from the to the property
     * @return the property value
     */
    public abstract Object convertEditorValue(String input);

    @Override
    public int clickCount() {
        // A combo opens with a single click; text editors need a double click, so a single click
        // can select the cell.
        if (editionMode == EditionMode.COMBO_BOX) {
            return 1;
        }
        return 2;
    }
    protected EventListenerList listenerList = new EventListenerList();
    protected String actionCommand;

    /**
     * Define the action command that should receive the component change event.
     */
    public void setActionCommand(String val) {
        actionCommand = val;
    }

    @Override
    public void addActionListener(ActionListener l) {
        listenerList.add(ActionListener.class, l);
    }

    @Override
    public void removeActionListener(ActionListener l) {
        listenerList.remove(ActionListener.class, l);
    }

    /**
     * Inform listener that this editor has been updated
     */
    public void fireActionPerformed() {
        ActionEvent ae =
                new ActionEvent(this,
                ActionEvent.ACTION_PERFORMED, actionCommand);
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ActionListener.class) {
                ((ActionListener) listeners[i + 1]).actionPerformed(ae);
            }
        }
    }

    @Override
    public void setupEditor(List<TypeQualifierValue> tqv, Map<String, ?> ognlMap) {
        // Synchronized so that the clear and refill happen as one step for other threads holding
        // the same lock; the loops in setupEditor and initializeData do not take it.
        synchronized (qualifierValues) {
            qualifierValues.clear();
            if (tqv != null) {
                qualifierValues.addAll(tqv);
            }
        }
        this.ognlMap = ognlMap;
        setupEditor();
    }

    public String getErrorMessage() {
        return errorString;
    }

    /**
     * Unused reset of formatters and combo edit state.
     */
    private void resetEditor() {
        inputDocument.setFormatter(null);
        inputDocumentArea.setFormatter(null);
        comboTextField.setEditable(false);

    }

    

    /**
     * refresh the current editor value. This function will enable or disable the combo box.
     */
    protected void setupEditor() {
        Object[] arrayOfPossible = null;
        
        DecimalFormat formater = null;
        boolean useTextArea = false;
        setupError = null;
        defaultValue = null;
        allowComboBoxEdition = false;
        if (qualifierValues != null) {
            for (TypeQualifierValue tqv : qualifierValues) {
                try {
                    if (tqv.getTypeQualifier() instanceof TQGenericEnumeration) {
                        Object obj = tqv.getValue(factory, ognlMap, false, new ConvertorContext(ConvertorContext.Mode.Remote));
                        // A missing or non-array choice value still switches the editor to combo
                        // mode, with no items, and records the error for validateInput.
                        if (obj == null || !obj.getClass().isArray()) {
                            arrayOfPossible = new Object[0];
                            throw new ValueConvertionException("Not choice available");
                        }
                        arrayOfPossible = (Object[]) obj;
                    }
                    if (tqv.getTypeQualifier() instanceof TQDefaultValue) {
                        defaultValue = tqv.getValue(factory, ognlMap, false, new ConvertorContext(ConvertorContext.Mode.Remote));
                    }
                    if (tqv.getTypeQualifier() instanceof TQTextInput) {
                        useTextArea = true;
                    }
                    if (tqv.getTypeQualifier() instanceof TQNumberFormat) {
                    }
                    // Called for every qualifier, including ones that threw above only if they
                    // threw after this point; a conversion failure skips the hook for that
                    // qualifier.
                    setupQualifierValue(tqv);
                } catch (ValueConvertionException e) {
                    // Only the last failing qualifier's error is kept; validateInput reports it
                    // instead of validating the input.
                    setupError = e;
                }
            }
        }
        // formater is always null here, so both documents lose any formatter set by a subclass
        // before this call.
        inputDocument.setFormatter(formater);
        inputDocumentArea.setFormatter(formater);
        // ADD THE COMBOBO
        if (arrayOfPossible != null) {
            // Enumeration takes priority over text input; a qualifier list with both yields a
            // combo box.
            editionMode = EditionMode.COMBO_BOX;
            // A list filled for the first time starts from a placeholder selection, which the
            // defaultValue check at the end of this method replaces; a refill keeps the choice.
            isComboBoxDefaultValue |= comboTextField.getItemCount() == 0;
            setComoboBoxItems(arrayOfPossible);
        } else if (useTextArea) {
            editionMode = EditionMode.TEXT_AREA;
        } else {
            editionMode = EditionMode.TEXT_FIELD;
        }
        // REFRESH INTERFACE
        remove(comboTextField);
        remove(simpleTextField);
        remove(textAreaScroll);
        if (editionMode == EditionMode.COMBO_BOX) {
            add(comboTextField);
            // Ensures a non-empty combo always shows a selection (an answer typed in a combo of
            // suggested answers counts), selected without notifying listeners.
            if (comboTextField.getItemCount() > 0 && (comboTextField.getSelectedItem() == null || comboTextField.getSelectedIndex() >= comboTextField.getItemCount())) {
                ActionListener[] listeners = removeAllActionListeners(comboTextField);
                comboTextField.setSelectedIndex(0);
                addAllActionListeners(listeners, comboTextField);
            }
        } else if (editionMode == EditionMode.TEXT_FIELD) {
            add(simpleTextField);
        } else if (editionMode == EditionMode.TEXT_AREA) {
            add(textAreaScroll);
        }
        // The default replaces an empty editor or a placeholder combo selection, but never a value
        // the user has already typed or chosen.
        if (defaultValue != null
                && (getEditorValue() == null
                || "".equals(getEditorValue())
                || isComboBoxDefaultValue)) {
            // DON'T VALIDATE THE DEFAULT VALUE
            setEditorValue(defaultValue, false);
        }
    }

    protected void setupQualifierValue(TypeQualifierValue tqv) {
        if (tqv.getTypeQualifier() instanceof TQSudgeredEnumeration) {
            comboTextField.setEditable(true);
            allowComboBoxEdition = true;
        }
    }

    /**
     * Set the combo box editor items
     */
    protected void setComoboBoxItems(Object[] arrayOfPossible) {
        // Null leaves the current items unchanged, unlike an empty array, which clears them.
        if (arrayOfPossible == null) {
            return;
        }
        ActionListener[] listeners = removeAllActionListeners(comboTextField);
        // The previous selection is reselected after repopulating when it is still among the
        // items; listeners are off so this is silent.
        Object item = comboTextField.getSelectedItem();
        comboTextField.removeAllItems();
        
        for (int i = 0; i < arrayOfPossible.length; i++) {
            Object object = arrayOfPossible[i];            
            comboTextField.addItem(object);
        }
        if (item != null) {
            selectComboBoxItem(item);
        }
        addAllActionListeners(listeners, comboTextField);
    }

    @Override
    public String validateInput(String input) {
        // A setup failure overrides any input, so the editor stays in error until setupEditor
        // succeeds.
        if (setupError != null) {
            return setupError.getLocalizedMessage();
        }
        Object val = convertEditorValue(input);
        return ValidatedDocument.validate(qualifierValues, val, factory, ognlMap);
    }

    @Override
    public void setEditable(boolean f) {
        if (simpleTextField != null) {
            simpleTextField.setEditable(f);
        }
        if (comboTextField != null) {
            comboTextField.setEnabled(f);
            comboTextField.setEditable(f && allowComboBoxEdition);
        }
        if (textArea != null) {
            textArea.setEditable(f);
        }
    }

    @Override
    public void initializeData() {
        if (qualifierValues != null) {
            for (TypeQualifierValue tqv : qualifierValues) {
                if (tqv.getTypeQualifier() instanceof TQGenericEnumeration) {
                    try {
                        // A missing or non-array value keeps the empty list setupEditor made for it.
                        Object choices = tqv.getValue(factory, ognlMap, false, new ConvertorContext(ConvertorContext.Mode.Remote));
                        setComoboBoxItems(choices instanceof Object[] ? (Object[]) choices : null);
                    } catch (ValueConvertionException e) {
                        LOGGER.error(e.getMessage(), e);
                    }
                }
            }
        }
    }

    @Override
    public void setDocumentError(Document doc, String error) {
        // Skips redundant updates so the "state" property change and relayout fire only when the
        // message actually changes.
        if (!ObjectCompare.equals(errorString, error)) {
            setError(error);
        }
    }

    /**
     * Refresh the editor
     */
    public void refresh() {
        if (errorString != null) {            
            setErrorButtonEnabled(true);
        } else {
            setErrorButtonEnabled(false);
        }
    }

    @Override
    public void setError(String error) {        
        errorString = error;        
        refresh();
        // Old value "unknown" differs from both new values, so listeners always receive the event.
        firePropertyChange("state", "unknown", errorString == null ? "valid" : "error");
    }
    
    
    
    /**
     * This function will be called during the loss of focus event. The focus will be used to
     * force the validation with the correct format specified by the factory.
     */
    protected void validateEditorFormat() {
        // Reformatting runs only when a formatter is set; a parse failure reported as
        // IllegalArgumentException becomes the displayed error instead of propagating.
        if (inputDocument.getFormatter() != null && editionMode == EditionMode.TEXT_FIELD) {
            try {
                Object obj = getEditorValue();
                setEditorValue(obj);
            } catch (IllegalArgumentException ex) {
                setError(ex.getMessage());
            }
        } else if (inputDocumentArea.getFormatter() != null && editionMode == EditionMode.TEXT_AREA) {
            try {
                Object obj = getEditorValue();
                setEditorValue(obj);
            } catch (IllegalArgumentException ex) {
                setError(ex.getMessage());
            }
        }
    }

    private void setErrorButtonEnabled(boolean enabled) {
        errorComponent.setVisible(enabled);
        // Showing or hiding the icon changes the layout of the EAST region, so the panel is laid
        // out again at once.
        validate();
    }

    /**
     * Return the input validated document
     * @return the "input" document
     */
    protected ValidatedDocument getInputValidatedDocument() {
        return inputDocument;
    }

    /**
     * Return the input validated document
     * @return the "input" document
     */
    protected ValidatedDocument getInputValidatedDocumentArea() {
        return inputDocumentArea;
    }

    /**
     * Return the input text field
     * @return the text field 
     */
    protected JTextField getInputTextField() {
        return simpleTextField;
    }

    /**
     * Return the combo box document
     * @return always null here
     */
    protected ValidatedDocument getComboBoxTextField() {
        return null;
    }

    @Override
    public void selectAll() {
        simpleTextField.selectAll();
    }

    /**
     * Build the popup menu and display it
     */
    private void popupMenuButton() {
        JPopupMenu popupMenu = UIUtils.getContextualMenu();
        popupMenu.setBorder(new EmptyBorder(0, 0, 0, 0));
        Color base = new Color(255, 255, 255);
        JLabel label = new JLabel(errorString);
        label.setForeground(new Color(255, 0, 0));
        label.setBackground(base);
        label.setOpaque(true);
        Border inB = new EmptyBorder(0, 4, 0, 4);
        Border outB = new LineBorder(Color.black);
        label.setBorder(new CompoundBorder(outB, inB));
        label.setFont(UIUtils.getNormalTextFont());
        popupMenu.add(label);
        java.awt.Rectangle bnd = errorComponent.getBounds();
        Insets in = errorComponent.getInsets();
        // Places the popup 5 pixels to the right of the error icon, aligned with its top.
        java.awt.Point pos = new java.awt.Point(bnd.x - in.left + bnd.width + 5, bnd.y + 0 - in.bottom);
        // Revalidate so the popup size is computed before it is measured; before the first show
        // the size may still be zero.
        popupMenu.revalidate();
        // Bottom-right corner of the popup in screen coordinates; if it runs past the screen edge
        // the popup is flipped to the left or above the icon.
        java.awt.Point test = new java.awt.Point(pos.x + popupMenu.getWidth(), pos.y + popupMenu.getHeight());
        SwingUtilities.convertPointToScreen(test, EnumerableEditor.this);
        java.awt.Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
        if (test.x >= d.width) {
            pos.x = pos.x - popupMenu.getWidth();
        }
        if (test.y >= d.height) {
            pos.y = pos.y - popupMenu.getHeight();
        }
        popupMenu.show(this, pos.x, pos.y);
        popupMenu.grabFocus();
    }

    /**
     * Combo box renderer that keeps a proper height for empty labels.
     */
    static class LocalComboBoxRenderer extends JLabel implements ListCellRenderer, Serializable {

        public LocalComboBoxRenderer() {
        }

        /**
         * Fix empty label
         */
        @Override
        public java.awt.Dimension getPreferredSize() {
            java.awt.Dimension size;

            // An empty label would have zero text height, so a space is measured instead, keeping
            // empty rows as tall as others.
            if ((getText() == null) || getText().equals("")) {
                setText(" ");
                size = super.getPreferredSize();
                setText("");
            } else {
                size = super.getPreferredSize();
            }

            return size;
        }

        @Override
        public Component getListCellRendererComponent(JList list,
                Object value, // value to display
                int index, // cell index
                boolean isSelected, // is the cell selected
                boolean cellHasFocus) // the list and the cell have the focus
        {
            if (isSelected) {
                setBackground(UIUtils.dunesBlueSelection);
                setForeground(UIUtils.dunesGrayText);
            } else {
                setBackground(list.getBackground());
                setForeground(UIUtils.dunesGrayText);
            }
            setFont(list.getFont());

            if (value instanceof Icon) {
                setIcon((Icon) value);
            } else {
                setText((value == null) ? "" : value.toString());
            }

            return this;
        }

        public static class UIResource extends BasicComboBoxRenderer implements javax.swing.plaf.UIResource {
        }
    }

    /**
     * The editor returns the shared simpleTextField and routes item changes through this editor's
     * value conversion; its own listener list is never fired.
     */
    class LocalComboBoxEditor implements ComboBoxEditor {

        protected EventListenerList listenerList = new EventListenerList();

        @Override
        public java.awt.Component getEditorComponent() {
            return simpleTextField;
        }

        @Override
        public void setItem(Object anObject) {
            setEditorValue(anObject);
        }

        @Override
        public Object getItem() {

            return getEditorValue();
        }

        @Override
        public void selectAll() {
            EnumerableEditor.this.selectAll();
        }

        @Override
        public void addActionListener(ActionListener l) {
            listenerList.add(ActionListener.class, l);
        }

        @Override
        public void removeActionListener(ActionListener l) {
            listenerList.remove(ActionListener.class, l);
        }
    }

    /**
     * Set the current factory
     * @param factory the factory
     */
    @Override
    public void setFactory(IVSOFactoryClient factory) {
        this.factory = factory;
    }

    /**
     * Access the current client factory if needed by the editor.
     * @return The current client factory
     */
    public IVSOFactoryClient getFactory() {
        return factory;
    }

    

    /**
     * Define the text that can be displayed if no value is set.
     */
    public void setNotSetText(String txt) {
        this.noSetText = txt;
    }

    /**
     * Return the text that is displayed if no value is set.
     */
    public String getNotSetText() {
        return noSetText;
    }

    /**
     * The editor should give focus to the content editor. 
     * 
     * @return The content editor focus response
     */
    @Override
    public boolean requestFocusInWindow() {
        // Focus is forwarded to the inner field only if the panel itself accepted focus; a text
        // area is not covered by this forwarding.
        boolean ok = super.requestFocusInWindow();
        if (ok) {
            // Removed components stay visible, so the text field is chosen whenever it is visible,
            // even in combo mode.
            if (simpleTextField.isVisible()) {
                ok = simpleTextField.requestFocusInWindow();
            } else if (comboTextField.isVisible()) {
                ok = comboTextField.requestFocusInWindow();
            }
        }
        return ok;
    }

    @Override
    public void setSensitiveToKeyPress(boolean value) {
        sensitiveToKeyPress = value;
    }

    @Override
    public boolean getSensitiveToKeyPress() {
        return sensitiveToKeyPress;
    }
}
