/*
 * Describes one preference setting by key, type code, default value and, for enum settings, a list
 * of choice strings, and lazily creates a Swing editor that matches the type. The constructor
 * fixes the type from a name compared without regard to case. getDisplayComponent builds the
 * editor on its first call, and the setters and applyDefaultValue then go through the
 * PreferenceItemEditor interface, leaving the display untouched while no editor exists.
 * getStringValue needs the editor and, for enum items, turns the selected string into its index,
 * so the stored value is a number such as "1". The typed getters and setters all convert through
 * that same string value.
 */
package ch.dunes.gui.application;

import ch.dunes.gui.ColorField;
import ch.dunes.gui.NumberDocument;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.graphics.VCOColors;
import ch.dunes.gui.graphics.VCOFonts;
import ch.dunes.io.Preferences;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * An item referenced into Preference dialog box.
 * Corresponds roughly to a preference setting.
 */
public class PreferenceItem {

    /**
     * Types for editors.
     */
    public static final int TYPE_SEPARATOR = -1;
    /**
     * These type codes are set by the constructor, and createComponent picks the editor class from
     * them. TYPE_SEPARATOR gets no editor.
     */
    public static final int TYPE_STRING = 0;
    public static final int TYPE_BOOLEAN = 1;
    public static final int TYPE_ENUM = 2;
    public static final int TYPE_PATH = 3;
    public static final int TYPE_LONG = 4;
    public static final int TYPE_DOUBLE = 5;
    public static final int TYPE_COLOR = 6;


    /**
     * Related preference key into Application.
     */
    private String key = null;

    /**
     * Default value.
     */
    private String defaultValue = null;

    /**
     * Type of item.
     */
    private int type = TYPE_STRING;

    /**
     * Enums linked to the item.
     */
    private Vector<String> enums = new Vector();

    /**
     * Editor.
     */
    private PreferenceItemEditor editor = null;

    /**
     * Create a new preference item.
     */
    public PreferenceItem(String editorType) {
        // Create corresponding editor.
        if (editorType.equalsIgnoreCase("STRING")) {
            type = TYPE_STRING;
        } else if (editorType.equalsIgnoreCase("ENUM")) {
            type = TYPE_ENUM;
        } else if (editorType.equalsIgnoreCase("BOOLEAN")) {
            type = TYPE_BOOLEAN;
        } else if (editorType.equalsIgnoreCase("PATH")) {
            type = TYPE_PATH;
        } else if (editorType.equalsIgnoreCase("LONG")) {
            type = TYPE_LONG;
        } else if (editorType.equalsIgnoreCase("DOUBLE")) {
            type = TYPE_DOUBLE;
        } else if (editorType.equalsIgnoreCase("SEPARATOR")) {
            type = TYPE_SEPARATOR;
        } else if (editorType.equalsIgnoreCase("COLOR")) {
            type = TYPE_COLOR;
        } else {
            // Names are compared without regard to case, so "Long" gives TYPE_LONG. Any name
            // outside the eight listed is rejected here, and a null name fails earlier with a
            // NullPointerException from the first comparison.
            throw new IllegalArgumentException("Unknown preference editor : " +
                    editorType);
        }
    }

    /**
     * Defines preference Key.
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Get the displayable title for the item.
     */
    public String getDisplayTitle() {
        // The key is also used as a resource name, so the row label is the localized text for the
        // key.
        return Application.getDefaultApplication().getResourceString(getKey());
    }

    /**
     * Get the Tool tip for this item.
     */
    public String getToolTip() {
        // The tooltip resource name is the key followed by "_TIP". A result beginning with "[" is
        // treated as no tip, and null is returned so the label gets no tooltip.
        String val = Application.getDefaultApplication().getResourceString(
                getKey() + "_TIP");
        if (val.startsWith("[")) {
            return null;
        }
        return val;
    }

    /**
     * get Preference key.
     */
    public String getKey() {
        return key;
    }

    /**
     * Defines enum value at given index.
     */
    public void setEnumValue(int index, String value) {
        // Indexes may be set in any order because the vector grows with null gaps. Setting index 2
        // on an empty list gives size 3, with slots 0 and 1 null until they are set.
        if (index >= enums.size()) {
            enums.setSize(index + 1);
        }
        enums.setElementAt(value, index);
    }

    /**
     * Defines default values.
     */
    public void setDefaultValue(String value) {
        this.defaultValue = value;
    }

    /**
     * Get default value for preference.
     */
    public String getDefaultValue() {
        return this.defaultValue;
    }

    /**
     * Set value for the item.
     */
    public void setStringValue(String s) {
        // If getDisplayComponent has not yet created the editor, the value is dropped rather than
        // kept.
        if (editor != null) {
            editor.setStringValue(s);
        }
    }

    /**
     * Get value as a string.
     */
    public String getStringValue() {
        // Unlike the setter, this reads the editor without a null check, so the display component
        // must exist first.
        String value = editor.getStringValue();
        if (type == TYPE_ENUM) {
            // The combo's entries are the enum strings themselves, so indexOf maps the selection
            // back to its position. With choices a, b and c and b selected, the stored value is
            // "1". A string that is not in the list gives null.
            int index = enums.indexOf(value);
            if (index != -1) {
                return index + "";
            } else {
                return null;
            }
        } else {
            return value;
        }
    }

    /**
     * Get value as boolean.
     */
    public boolean getBooleanValue() {
        // Boolean.parseBoolean accepts only "true", in any case. Anything else, including null,
        // gives false.
        return Boolean.parseBoolean(getStringValue());
    }

    /**
     * Defines value as boolean.
     */
    public void setBooleanValue(boolean b) {
        setStringValue(b ? "true" : "false");
    }

    /**
     * Get value as double.
     */
    public double getDoubleValue() {
        // The double and long editors normalise their text, so for those types this parse succeeds
        // even on an empty field, which reads as zero.
        return Double.parseDouble(getStringValue());
    }

    /**
     * Defines value as double.
     */
    public void setDoubleValue(double v) {
        setStringValue(v + "");
    }

    /**
     * Get value as long.
     */
    public long getLongValue() {
        return Long.parseLong(getStringValue());
    }

    /**
     * set value as a long.
     */
    public void setLongValue(long l) {
        setStringValue(l + "");
    }

    /**
     * Get displayble component.
     */
    public JComponent getDisplayComponent() {
        if (editor == null) {
            createComponent();
        }
        return (JComponent) editor;
    }

    /**
     * Test if this item is a separator.
     */
    public boolean isSeparator() {
        return (type == TYPE_SEPARATOR);
    }

    /**
     * Apply default value.
     */
    public void applyDefaultValue() {
        // A default is both shown in the editor and written back to the application's preference
        // store. With no default, the editor gets "", which each editor handles its own way: empty
        // text, 0.0, 0, an unchecked box, an unchanged colour, or, for an enum, a printed parse
        // error with the selection kept.
        if (getDefaultValue() != null) {
            setStringValue(getDefaultValue());
            Application.getDefaultApplication().setPreference(getKey(),
                    getDefaultValue());
        } else {
            setStringValue("");
        }
    }

    /**
     * Create component.
     */
    private void createComponent() {
        // A separator matches no branch and keeps a null editor. PreferenceElement's panel does
        // not ask separators for a component.
        if (type == TYPE_ENUM) {
            String[] items = new String[enums.size()];
            for (int i = 0; i < items.length; i++) {
                Application app = Application.getDefaultApplication();
                String val = app.getResourceString(enums.get(i));
                items[i] = val;
            }
            // items has exactly enums.size() slots, so toArray copies the enum strings into it
            // over the resource texts. The combo therefore lists the same strings that
            // getStringValue searches with indexOf.
            enums.toArray(items);
            editor = new EditorEnum(items);
        } else if (type == TYPE_STRING) {
            editor = new EditorString();
        } else if (type == TYPE_BOOLEAN) {
            editor = new EditorBoolean();
        } else if (type == TYPE_DOUBLE) {
            editor = new EditorDouble();
        } else if (type == TYPE_LONG) {
            editor = new EditorLong();
        } else if (type == TYPE_COLOR) {
            editor = new EditorColor();
        } else if (type == TYPE_PATH) {
            // If building the path editor throws, the stack trace is printed and editor stays
            // null, so getDisplayComponent returns null for this item.
            try {
                editor = new EditorPath();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * String editor.
     */
    private class EditorString
            extends JTextField implements PreferenceItemEditor {

        private static final long serialVersionUID = 1L;

        public EditorString() {
            setFont(VCOFonts.FIELD);
            setForeground(VCOColors.FIELDTEXT_EDITABLE);
        }

        public void setEditable(boolean f) {
            super.setEditable(f);
            // Read-only fields are shown on gray and editable ones on white.
            if (f) {
                setBackground(Color.white);
            } else {
                setBackground(UIUtils.dunesGray50);
            }
        }

        public void setStringValue(String s) {
            // null clears the field, so a missing value shows as empty text.
            if (s == null) {
                this.setText("");
            } else {
                this.setText(s);
            }
        }

        public String getStringValue() {
            return this.getText();
        }
    }

    /**
     * Double editor.
     */
    private class EditorDouble
            extends JTextField implements PreferenceItemEditor {

        private static final long serialVersionUID = 1L;

        public EditorDouble() {
            setDocument(new NumberDocument(false));
            setFont(VCOFonts.FIELD);
            setForeground(VCOColors.FIELDTEXT_EDITABLE);
        }

        public void setEditable(boolean f) {
            super.setEditable(f);
            if (f) {
                setBackground(Color.white);
            } else {
                setBackground(UIUtils.dunesGray50);
            }
        }

        public void setStringValue(String s) {
            if (s == null) {
                this.setText("0.0");
            } else {
                // The input is normalised through double parsing: "3" shows as "3.0", and
                // unparseable text shows as "0.0".
                double d = 0.0;
                try {
                    d = Double.parseDouble(s);
                } catch (NumberFormatException e) {
                    d = 0.0;
                }
                this.setText(d + "");
            }
        }

        public String getStringValue() {
            // An empty or invalid field reads as "0.0", so getDoubleValue on this editor does not
            // throw.
            double d = 0;
            try {
                d = Double.parseDouble(getText());
            } catch (NumberFormatException e) {
                d = 0;
            }
            return d + "";
        }
    }

    /**
     * Long editor.
     */
    private class EditorLong
            extends JTextField implements PreferenceItemEditor {

        private static final long serialVersionUID = 1L;

        public EditorLong() {
            setDocument(new NumberDocument(false));
            setFont(VCOFonts.FIELD);
            setForeground(VCOColors.FIELDTEXT_EDITABLE);
        }

        public void setEditable(boolean f) {
            super.setEditable(f);
            if (f) {
                setBackground(Color.white);
            } else {
                setBackground(UIUtils.dunesGray50);
            }
        }

        public void setStringValue(String s) {
            if (s == null) {
                this.setText("0");
            } else {
                // Only whole numbers are kept: "12.5" and "abc" both fail Long.parseLong and show
                // as "0".
                long l = 0;
                try {
                    l = Long.parseLong(s);
                } catch (NumberFormatException e) {
                    l = 0;
                }
                this.setText(l + "");
            }
        }

        public String getStringValue() {
            // An empty or invalid field reads as "0", so getLongValue on this editor does not
            // throw.
            long l = 0;
            try {
                l = Long.parseLong(getText());
            } catch (NumberFormatException e) {
                l = 0;
            }
            return l + "";
        }
    }

    /**
     * Boolean editor.
     */
    private class EditorBoolean
            extends JCheckBox implements PreferenceItemEditor {

        private static final long serialVersionUID = 1L;

        public EditorBoolean() {
            super("");
            this.setOpaque(false);
        }

        public void setEditable(boolean f) {
            // A check box is made read-only by disabling it.
            super.setEnabled(f);
            if (f) {
                setBackground(Color.white);
            } else {
                setBackground(UIUtils.dunesGray50);
            }
        }

        public void setStringValue(String s) {
            if (s == null) {
                this.setSelected(false);
            } else {
                // Only "true", in any case, checks the box, and any other text unchecks it.
                boolean b = Boolean.valueOf(s).booleanValue();
                this.setSelected(b);
            }
        }

        public String getStringValue() {
            return this.isSelected() ? "true" : "false";
        }
    }

    /**
     * Path editor.
     */
    private class EditorPath
            extends JPanel
            implements PreferenceItemEditor, ActionListener {

        /**
         * Serialization ID
         */
        private static final long serialVersionUID = 1L;

        /**
         * Field used to display path.
         */
        JTextField pathField = null;

        /**
         * Browse button.
         */
        JButton browseButton = null;

        /**
         * Create the editor.
         */
        public EditorPath() {
            // The path text sits in the centre with a link-style browse button to its right. The
            // editor itself is that button's listener and handles it in actionPerformed.
            super(new BorderLayout());
            pathField = new JTextField();
            pathField.setFont(UIUtils.getFieldTextFont());
            this.add(pathField, BorderLayout.CENTER);
            browseButton = UIUtils.createLinkButton(
                    PreferenceDialog._local.getResourceString("BROWSE"),
                    "browse",
                    null, this);
            this.add(browseButton, BorderLayout.EAST);
            setOpaque(false);
        }

        public void setEditable(boolean f) {
            super.setEnabled(f);
            if (f) {
                setBackground(Color.white);
            } else {
                setBackground(UIUtils.dunesGray50);
            }
        }

        /**
         * Defines the content.
         */
        public void setStringValue(String s) {
            if (s == null) {
                pathField.setText("");
            } else {
                pathField.setText(s);
            }
        }

        /**
         * Get the contents.
         */
        public String getStringValue() {
            return pathField.getText();
        }

        public void actionPerformed(ActionEvent e) {
            // The chooser opens at the current text and is shown over the application's focus
            // frame. Only an approved choice replaces the field, with the file's absolute path,
            // and cancelling leaves the field unchanged.
            String v = getStringValue();
            // Display file browse dialog.
            JFileChooser chooser = new JFileChooser(v);
            Application app = Application.getDefaultApplication();
            int ret = chooser.showOpenDialog(app.getFocusFrame());
            if (ret == JFileChooser.APPROVE_OPTION) {
                File f = chooser.getSelectedFile();
                String path = f.getAbsolutePath();
                setStringValue(path);
            }
        }
    }

    /**
     * This editor display an enumeration.
     */
    private class EditorEnum
            extends JComboBox
            implements PreferenceItemEditor {

        public EditorEnum(String[] vals) {
            super(vals);
        }

        public String getStringValue() {
            // Returns the selected entry's string, which PreferenceItem.getStringValue converts to
            // an index for storage.
            return getSelectedItem().toString();
        }

        public void setEditable(boolean flag) {
            // Disabling as well as toggling editability stops the user from changing the selection
            // while the editor is read-only.
            super.setEditable(flag);
            super.setEnabled(flag);
            if (!flag) {
                this.setBackground(SystemColor.control);
                this.setForeground(Color.black);
            } else {
                this.setBackground(SystemColor.text);
                this.setForeground(Color.black);
            }
        }

        /**
         * Select the entry whose index is given as a string.
         */
        public void setStringValue(String s) {
            if (s == null) {
                // The value is an index given as text. null selects the first entry, "-1" leaves
                // the selection unchanged, and a non-number or an index outside the list is
                // caught, printed, and also leaves the selection unchanged.
                this.setSelectedIndex(0);
            } else {
                try {
                    int i = Integer.parseInt(s);
                    if (i == -1) {
                        // Do nothing
                    } else {
                        this.setSelectedIndex(i);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        }
    }

    /**
     * Color editor.
     */
    private class EditorColor
            extends ColorField implements PreferenceItemEditor {

        public EditorColor() {
            super("");
            this.setOpaque(false);
        }

        public void setEditable(boolean f) {
            // Only the enabled state is toggled, and the background is left as it is.
            super.setEnabled(f);
        }

        public void setStringValue(String s) {
            // Null color
            if (s == null) {
                this.setColor(null);
            } else if (!s.equals("")) {
                this.setColor(Preferences.extractColorPreferences(s));
            }
        }

        public String getStringValue() {
            // Serialises the current colour with Preferences.computeColorPreferences for storage.
            return Preferences.computeColorPreferences(getColor());
        }
    }

}
