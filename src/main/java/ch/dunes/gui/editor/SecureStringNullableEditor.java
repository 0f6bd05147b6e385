/*
 * Swing editor for a password value that may be unset, built around a single
 * NullablePasswordComponent. Strings go into the component through setEditorValue, and
 * getEditorValue reads the password back from it, so the component is the only store of the value.
 * Any action on the component is fired again to this editor's own listeners, with the editor as
 * the event source. The setup, edit-ending, selection and refresh hooks do nothing here.
 */
package ch.dunes.gui.editor;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.widget.NullablePasswordComponent;
import ch.dunes.model.type.TypeQualifierValue;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.event.EventListenerList;

public class SecureStringNullableEditor extends BaseEditor implements Editor {
    private static final long serialVersionUID = 1L;

    /**
     * Sole child of this panel and sole owner of the value; the editor keeps no copy of the
     * password.
     */
    private NullablePasswordComponent mainComponent;

    private EventListenerList listenerList = new EventListenerList();

    public SecureStringNullableEditor() {
        mainComponent = new NullablePasswordComponent();
        // Bridges component actions to listeners registered on the editor, so callers never
        // subscribe to the inner component directly.
        mainComponent.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                notifyActionListeners();
            }
        });
        add(mainComponent);
    }

    /**
     * Returns this same panel rather than a new one, so rendering and editing share one component
     * and its state; hasBorder is not used.
     */
    public JComponent getComponent(boolean editableMode, boolean isSelected, boolean hasBorder) {
        setEditable(editableMode);
        if (isSelected) {
            setOpaque(true);
            setBackground(UIUtils.dunesBlueSelection);
        } else {
            setOpaque(false);
        }
        return this;
    }

    public void setEditorValue(Object val) {
        // Anything that is not a String, including null or a null-marker object, clears the
        // password instead of being converted with toString.
        if (val instanceof String) {
            mainComponent.setPassword((String) val);
        } else {
            mainComponent.setPassword(null);
        }

    }

    public void setupEditor(List<TypeQualifierValue> qvs, Map<String, ?> ognlMap) {
    }

    public Object getEditorValue() {
        return mainComponent.getPassword();
    }

    public void endEdition() {
    }

    public int clickCount() {
        return 0;
    }

    public void setEditable(boolean f) {
        mainComponent.setEnabled(f);
    }

    public void initializeData() {
    }

    public void selectAll() {
    }

    /**
     * Only refreshes the placeholder shown while no password is set; the password itself is left
     * untouched.
     */
    public void invalidateTitle() {
        mainComponent.setNullDisplayText(getNotSetDisplayText());
    }

    public void refresh() {
    }

    public void addActionListener(ActionListener l) {
        listenerList.add(ActionListener.class, l);

    }

    public void removeActionListener(ActionListener l) {
        listenerList.remove(ActionListener.class, l);
    }


    /**
     * Each call builds a new event with id 0 and no command; getListeners returns a fresh array,
     * so a listener that adds or removes listeners does not disturb this loop.
     */
    protected void notifyActionListeners() {
        ActionEvent e = new ActionEvent(this, 0, null);
        ActionListener[] listeners = listenerList.getListeners(ActionListener.class);
        for (ActionListener listener : listeners) {
            listener.actionPerformed(e);
        }
    }
}
