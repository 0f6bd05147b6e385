/*
 * Edits an array-typed value through a single `ElementComponent`: selecting it opens a chooser
 * dialog, clearing it resets the value, and each change notifies the registered `ActionListener`s.
 * Qualifier values given to `setupEditor` provide a default value and input validation, and
 * qualifiers not valid in arrays are filtered out before the chooser opens. The element type from
 * `setGenericType` and the editable flag together decide whether the component is enabled. The
 * current value is held in one field, with a sentinel for "not set", and each change refreshes the
 * displayed text and info panel.
 */
package ch.dunes.gui.editor;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.exception.ExceptionCenter;
import ch.dunes.gui.plaf.ActionButtonUI;
import ch.dunes.gui.tooltip.HyperTextToolTip;
import ch.dunes.gui.widget.ElementComponent;
import ch.dunes.gui.widget.ElementComponentListener;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.presentation.ValueConvertionException;
import ch.dunes.model.sdk.SDKNoSuchTypeException;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.type.TypeConverter;
import ch.dunes.model.type.TypeQualifierValue;
import ch.dunes.model.type.qualifier.TQDefaultValue;
import ch.dunes.util.Localizator;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JToolTip;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.EventListenerList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ArrayEditor extends BaseEditor implements FactoryEditor {
    private static final long serialVersionUID = 1L;

    private static final Logger logger = LoggerFactory.getLogger(ArrayEditor.class);

    private static Localizator _local = new Localizator(FileAttachmentEditor.class.getClassLoader(), "ch/dunes/gui/editor/Editors");

    /**
     * Replaced by `setupEditor`; the vector itself also serves as the lock there.
     */
    private Vector<TypeQualifierValue> qualifierValues = new Vector<TypeQualifierValue>();
    /**
     * After any `setEditorValue` call this is never null; `TypeConverter.NULL_OBJECT` stands for
     * "not set".
     */
    private Object internalValue;
    private ElementComponent mainComponent;
    /**
     * Element type name; while it is null the component stays disabled and shows "Uneditable".
     */
    private String type;
    private IVSOFactoryClient factory;
    private boolean editable;
    /**
     * Taken from a `TQDefaultValue` qualifier and used in place of a null value.
     */
    private Object defaultValue;
    private Map<String, ?> ognlMap;

    public ArrayEditor() {
        setOpaque(false);
        mainComponent = new ElementComponent();
        mainComponent.addElementComponentListener(new ElementComponentListener() {
            @Override
            public void elementComponentClearing(ElementComponent ec) {
                ArrayEditor.this.unlinkElement();
            }

            @Override
            public void elementComponentSelected(ElementComponent ec) {
                ArrayEditor.this.selectElement();
            }
        });
        add(mainComponent);
        // No default is known yet here, so the editor starts with the not-set sentinel.
        setEditorValue(TypeConverter.NULL_OBJECT);
    }

    public void setGenericType(String type) {
        this.type = type;
        String pattern = _local.getResourceString("ARRAY_OF_PATTERN");
        String txt = MessageFormat.format(pattern, type);
        mainComponent.setToolTipText(txt);
        updateButtonState();
    }

    /**
     * Returns the editor itself for use in a table or list; a selected cell gets an opaque blue
     * background, otherwise the panel is transparent.
     */
    public JComponent getComponent(boolean editableMode, boolean isSelected, boolean hasBorder) {
        this.setBorder(null);
        this.setEditable(editableMode);
        if (isSelected) {
            this.setOpaque(true);
            this.setBackground(UIUtils.dunesBlueSelection);
        } else {
            this.setOpaque(false);
        }
        return this;
    }

    /**
     * A null input falls back first to the default value, then to the sentinel. For example,
     * `setEditorValue(null)` with no default stores `NULL_OBJECT` and disables the clear button.
     */
    public void setEditorValue(Object val) {
        if (val == null) {
            val = defaultValue;
        }
        if (val == null) {
            val = TypeConverter.NULL_OBJECT;
        }
        internalValue = val;
        mainComponent.setClearEnabled(internalValue != TypeConverter.NULL_OBJECT);
        invalidateTitle();
    }

    /**
     * Joins each element's display value with newlines and no trailing newline: three elements
     * give "a\nb\nc", and an empty array gives "".
     */
    private String getArrayInfo(Object[] objects) {
        StringBuffer buffer = new StringBuffer("");
        for (int i = 0; i < objects.length; i++) {
            buffer.append(TypeConverter.getSharedConverter().toDisplayValue(objects[i]));
            if (i < (objects.length - 1)) {
                buffer.append("\n");
            }
        }
        return buffer.toString();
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

    public void setEditable(boolean f) {
        editable = f;
        updateButtonState();
    }

    /**
     * Opens the chooser for the current array, or for an empty selection when the value is not an
     * `Object[]`. A null result leaves the value unchanged and fires no event.
     */
    public void selectElement() {
        Window win = UIUtils.getParentWindow(mainComponent);
        try {
            if (!TypeConverter.getSharedConverter().hasType(type)) {
                throw new SDKNoSuchTypeException(type);
            }
        } catch (Exception ex) {
            // An unknown type is reported to the user; the title is refreshed and the loading
            // state reset so the component does not stay busy.
            ExceptionCenter.getDefaultCenter().raisesException(win, ex, false);
            invalidateTitle();
            mainComponent.setLoading(false);
            return;
        }

        Object[] val = null;

        if (internalValue instanceof Object[]) {
            val = (Object[]) internalValue;
        }

        TypeQualifierValue[] qualifiers = null;
        List<TypeQualifierValue> realValues = null;
        if (qualifierValues != null) {
            // Filtering is done on a copy so the stored qualifiers, which validation also uses,
            // keep the entries not valid in arrays.
            realValues = new ArrayList<TypeQualifierValue>(qualifierValues);
            Iterator<TypeQualifierValue> it = realValues.iterator();
            while (it.hasNext()) {
                TypeQualifierValue tqv = it.next();
                if (!tqv.getTypeQualifier().isValidInArray()) {
                    it.remove();
                }
            }
        }
        Object[] ret = ArrayEditorElementsChooser.chooserArray(win, type, val, factory, realValues, ognlMap);
        if (ret != null) {
            setEditorValue(ret);
            fireActionPerformed();
        }
    }

    /**
     * Called when the component is cleared: the value returns to the sentinel and listeners are
     * notified.
     */
    public void unlinkElement() {
        setEditorValue(TypeConverter.NULL_OBJECT);
        fireActionPerformed();
    }

    public void setFactory(IVSOFactoryClient factory) {
        this.factory = factory;
    }

    /**
     * Stores listeners as pairs of class and instance in one flat array.
     */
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

    public void fireActionPerformed() {
        ActionEvent ae = new ActionEvent(this, 10, actionCommand);
        Object[] listeners = listenerList.getListenerList();
        // Walks the pairs from the end in steps of two, so the most recently added listener is
        // notified first.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ActionListener.class) {
                ((ActionListener) listeners[i + 1]).actionPerformed(ae);
            }
        }
    }

    /**
     * Replaces the qualifiers and recomputes the default using the factory set at the time of the
     * call, so `setFactory` should come first. When several `TQDefaultValue` qualifiers evaluate
     * successfully, the last one wins; a failing one is logged and leaves the previous result.
     */
    public void setupEditor(List<TypeQualifierValue> tqvs, Map<String, ?> ognlMap) {
        synchronized (qualifierValues) {
            qualifierValues.clear();
            this.ognlMap = ognlMap;
            defaultValue = null;
            if (tqvs != null) {
                qualifierValues.addAll(tqvs);
            }
            if (qualifierValues != null) {
                for (TypeQualifierValue tqv : qualifierValues) {
                    if (tqv.getTypeQualifier() instanceof TQDefaultValue) {
                        try {
                            defaultValue = tqv.getValue(factory, ognlMap, false, new ConvertorContext(ConvertorContext.Mode.Remote));
                        } catch (ValueConvertionException ex) {
                            logger.warn(ex.getMessage());
                            logger.debug("CONTEXT: " + ognlMap);
                            logger.debug(ex.getMessage(), ex);
                        } catch (Exception e) {
                            logger.warn("Error in calculating the default value of ArrayEditor " + e.getClass() + ": " + e.getMessage());
                            logger.debug("CONTEXT: " + ognlMap);
                            logger.debug(e.getMessage(), e);
                        }
                    }
                }
            }
            // The default is applied only when no real value is set, so an existing array is never
            // overwritten.
            if ((defaultValue != null) && ((internalValue == null) || (internalValue instanceof TypeConverter.NullObject))) {
                this.setEditorValue(defaultValue);
            }
        }
    }

    /**
     * Converts the text to the element type and accepts it only when validation returns null; any
     * conversion or validation exception yields false.
     */
    public boolean validateInput(String input) {
        try {
            Object val = TypeConverter.getSharedConverter().toObject(type, input, factory);
            if (ValidatedDocument.validate(qualifierValues, val, factory, getOgnlMap()) == null) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void initializeData() {
    };

    public void selectAll() {
    };

    protected void updateButtonState() {
        // Enabled only when editing is allowed and an element type is known.
        mainComponent.setEnabled(editable && (type != null));
        if (type == null) {
            mainComponent.setText("Uneditable");
        }
    }

    /**
     * Recomputes the display text and info panel from the current value. The sentinel shows the
     * not-set text; a `SecureString` array shows a fixed placeholder instead of its values, and
     * its info title stays null.
     */
    public void invalidateTitle() {
        String txt = getNotSetDisplayText();
        Object info = null;
        String infoTitle = null;

        if (internalValue != null) {
            if (internalValue instanceof TypeConverter.NullObject) {
                txt = getNotSetDisplayText();
            } else {
                txt = TypeConverter.getSharedConverter().toDisplayValue(internalValue);
                if (type == null) {
                    infoTitle = _local.getResourceString("ARRAY");
                } else if (type.equals("SecureString")) {
                    txt = TypeConverter.getSharedConverter().toDisplayValue(_local.getResourceString("SECURESTRING_ARRAY"));
                } else {
                    String pattern = _local.getResourceString("ARRAY_OF_PATTERN");
                    infoTitle = MessageFormat.format(pattern, type);
                }
                info = getInfoProperties(internalValue);
            }
        }

        mainComponent.setText(txt);
        mainComponent.setInfoObject(infoTitle, info);
    }

    /**
     * Builds a link-style button that borders, background and hand cursor make look like text. The
     * target is registered as its listener only when it implements `ActionListener`, and the
     * normal font is skipped on macOS.
     */
    public static ToolTipButton getActionButton(String title, String action, String icon, Object target) {
        Font bFont = UIUtils.getNormalTextFont();
        Icon image = UIUtils.getIconImage(target, icon);
        ToolTipButton result = new ToolTipButton(title, image);
        result.setUI(new ActionButtonUI(UIUtils.dunesRolloverButtonColor));
        result.setActionCommand(action);
        if (target instanceof ActionListener) {
            result.addActionListener((ActionListener) target);
        }
        if (!UIUtils.isMacOs()) {
            result.setFont(bFont);
        }
        result.setHorizontalAlignment(SwingConstants.LEFT);
        result.setFocusPainted(true);
        result.setBorderPainted(false);
        result.setBorder(new EmptyBorder(8, 1, 8, 1));
        result.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        result.setForeground(Color.blue);
        result.setRolloverEnabled(true);
        result.setMargin(new Insets(2, 8, 2, 8));
        result.setOpaque(false);
        result.setBackground(UIUtils.backgroundColor);

        // Clears the rollover state when focus leaves, so the hover highlight does not stay after
        // keyboard navigation.
        result.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent ev) {
                ((JButton) ev.getSource()).getModel().setRollover(false);
            }
        });
        return result;
    }

    /**
     * Button whose tooltip is a `HyperTextToolTip` rather than the default plain one.
     */
    public static class ToolTipButton extends JButton {
        public ToolTipButton(String title, Icon image) {
            super(title, image);
        }

        public JToolTip createToolTip() {
            return new HyperTextToolTip();
        }
    }

    /**
     * Fills the size and element fields only for `Object[]` values; anything else gives empty
     * properties. Only lengths above one use the plural label: 3 gives "3 " plus the `ELEMENTS`
     * text, while 1 and 0 use `ELEMENT`.
     */
    private Properties getInfoProperties(Object val) {
        Properties prop = new Properties();
        if (val instanceof Object[]) {
            if (((Object[]) val).length > 1) {
                setProperty(prop, _local.getResourceString("SIZE_FIELD"), ((Object[]) val).length + " " + _local.getResourceString("ELEMENTS"));
            } else {
                setProperty(prop, _local.getResourceString("SIZE_FIELD"), ((Object[]) val).length + " " + _local.getResourceString("ELEMENT"));
            }
            String elements = null;
            if ("SecureString".equals(type)) {
                elements = TypeConverter.getSharedConverter().toDisplayValue(_local.getResourceString("SECURESTRING_ARRAY"));
            } else {
                elements = getArrayInfo((Object[]) val);
            }
            setProperty(prop, _local.getResourceString("ELEMENTS_FIELD"), elements);
        }
        return prop;
    }

    private static void setProperty(Properties prop, String key, String value) {
        // `Properties` extends `Hashtable`, which rejects null values, so a null is stored as an
        // empty string.
        prop.setProperty(key, value != null ? value : "");
    }

    public void refresh() {
    }
}
