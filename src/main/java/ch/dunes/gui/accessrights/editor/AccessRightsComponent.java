/*
 * A Swing panel that shows one checkbox for each valid access-right character, labelled from
 * localized resources under "ACCESS_RIGHTS_" plus that character. setAccessRights turns a rights
 * string into checkbox states, and getAccessRights turns the states back into a string. Both walk
 * the valid-rights array by index, so the string that comes back follows that array's order rather
 * than the input's. The static getReadableDescription turns any rights string into a
 * comma-separated list of localized labels without needing an instance.
 */
package ch.dunes.gui.accessrights.editor;

import ch.dunes.gui.ComponentBlinker;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.graphics.VCOFonts;
import ch.dunes.model.ar.AccessRights;
import ch.dunes.util.Localizator;

import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class AccessRightsComponent extends JPanel {

    private static final long serialVersionUID = 1L;

    /**
     * Room for five boxes; box i stands for accessRights[i], and every method below relies on that
     * index pairing.
     */
    private JCheckBox[] m_checkBoxes = new JCheckBox[5];

    private char[] accessRights;

    /**
     * Static so that the static getReadableDescription can use the same resource bundle as the
     * checkbox labels.
     */
    protected static Localizator _localizator = new Localizator(
            AccessRightsEditor.class.getClassLoader(),
            "ch/dunes/gui/accessrights/editor/AccessRightsEditor");

    protected static String[] m_displayValue;

    protected static String[] m_storedValues;

    public AccessRightsComponent() {
        this(AccessRights.RIGHTS);
    }

    public AccessRightsComponent(char[] validAccessRights) {
        accessRights = validAccessRights;
        initialize();
    }

    protected void initialize() {

        GridLayout layout;
        layout = new GridLayout(3, 3);

        setLayout(layout);
        for (int i = 0; i < accessRights.length; i++) {
            m_checkBoxes[i] = new JCheckBox();
            m_checkBoxes[i].setFont(VCOFonts.FIELD);
            m_checkBoxes[i].setText(_localizator.getResourceString(
                    "ACCESS_RIGHTS_" + accessRights[i]));
            m_checkBoxes[i].setOpaque(false);
            add(m_checkBoxes[i]);
        }
        setOpaque(false);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (int i = 0; i < accessRights.length; i++) {
            m_checkBoxes[i].setEnabled(enabled);
        }
    }

    /**
     * A box is selected when its character occurs anywhere in value, so order and unknown
     * characters don't matter; value must not be null. With rights {'r','w','x'}, "xr" selects the
     * first and third boxes.
     */
    public void setAccessRights(String value) {
        for (int i = 0; i < accessRights.length; i++) {
            boolean ok = false;
            if (value.indexOf(accessRights[i]) != -1) {
                ok = true;
            }
            m_checkBoxes[i].setSelected(ok);
        }
    }

    /**
     * Appends the selected rights in valid-array order, so after setAccessRights("xr") with rights
     * {'r','w','x'} this returns "rx"; it returns an empty string when no box is selected.
     */
    public String getAccessRights() {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < accessRights.length; i++) {
            if (m_checkBoxes[i].isSelected()) {
                char c = accessRights[i];
                buffer.append(c);
            }
        }
        return buffer.toString();
    }

    public void doBlink() {
        ComponentBlinker cb = new ComponentBlinker(ComponentBlinker.MODE_BACKGROUND, this, "",
                UIUtils.dunesBlueColor);
        cb.blink();
    }

    /**
     * Walks ar rather than the valid array, so labels keep ar's order and a repeated character
     * repeats its label; characters outside validAccessRights are dropped. For "xr" the result is
     * the label for x, then ", ", then the label for r.
     */
    public static String getReadableDescription(String ar,
            char[] validAccessRights) {

        StringBuffer buffer = new StringBuffer();

        for (int i = 0; i < ar.length(); i++) {
            char c = ar.charAt(i);
            if (contains(validAccessRights, c)) {
                String value = _localizator.getResourceString("ACCESS_RIGHTS_"
                        + c);
                if (buffer.length() > 0) {
                    buffer.append(", ");
                }
                buffer.append(value);
            }
        }
        return buffer.toString();
    }

    private static boolean contains(char[] validAccessRights, char ch) {
        for (char c : validAccessRights) {
            if (c == ch) {
                return true;
            }
        }
        return false;
    }
}
