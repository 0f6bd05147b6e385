/*
 * Editor for a text value that is entered in a modal text dialog opened from an ElementComponent
 * and then shown as the component's label. Choosing the element opens the dialog prefilled with
 * the current text, stores any non-empty answer, and always notifies listeners afterwards. The
 * clear button sets the value to null and redraws, but does not notify listeners. The value is
 * held only in the text field, and invalidateTitle keeps the label and the clear button consistent
 * with it.
 */
package ch.dunes.gui.editor;

import ch.dunes.gui.TextChooser;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.widget.ElementComponent;
import ch.dunes.gui.widget.ElementComponentListener;
import ch.dunes.model.type.TypeQualifierValue;
import ch.dunes.util.Localizator;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.event.EventListenerList;

import org.apache.commons.lang.StringUtils;

public class TextDialogEditor extends BaseEditor implements Editor {
    private static final long serialVersionUID = 1L;
    protected static final Localizator _localizator = new Localizator(TextDialogEditor.class.getClassLoader(),
            "ch/dunes/gui/presentation/input/Editor");


    /**
     * Either null or the last stored String; an empty string is displayed like null.
     */
    private String text;
    private ElementComponent mainComponent;
    private EventListenerList listenerList = new EventListenerList();

    public TextDialogEditor() {
        mainComponent = new ElementComponent();
        mainComponent.addElementComponentListener(new ElementComponentListener() {

            public void elementComponentSelected(ElementComponent ec) {
                showTextDialog();
            }

            @Override
            public void elementComponentClearing(ElementComponent ec) {
                // Goes through setEditorValue, so the text becomes null and the title is redrawn;
                // unlike the dialog path, no listener is told.
                setEditorValue(null);

            }
        });

        add(mainComponent);
        add(errorComponent, BorderLayout.EAST);
    }

    protected void showTextDialog() {
        Window win = UIUtils.getParentWindow(mainComponent);
        String newText = TextChooser.chooseText(win, _localizator.getResourceString("ENTER_TEXT"), "", text);
        // A null or empty answer, for example after cancelling, keeps the old text, so the dialog
        // can never clear the value; listeners are notified in either case.
        if (StringUtils.isNotEmpty(newText)) {
            setEditorValue(newText);
        }
        notifyActionListeners();
    }

    /**
     * Returns this panel itself, so the same instance serves both rendering and editing; hasBorder
     * is not used.
     */
    public JComponent getComponent(boolean editableMode, boolean isSelected, boolean hasBorder) {
        setEditable(editableMode);
        if (isSelected) {
            setBackground(UIUtils.dunesBlueSelection);
            setOpaque(true);
        } else {
            setOpaque(false);
        }
        return this;
    }


    public void setEditorValue(Object val) {
        // Non-String values, including null, reset the text to null rather than being converted.
        if (val instanceof String) {

            text = (String) val;
        } else {
            text = null;
        }
        invalidateTitle();

    }

    public void setupEditor(List<TypeQualifierValue> qvs, Map<String, ?> ognlMap) {
    }

    public Object getEditorValue() {
        return text;
    }

    public void endEdition() {
    }

    public int clickCount() {
        return 1;
    }

    public void setEditable(boolean f) {
        mainComponent.setEnabled(f);
    }

    public void addActionListener(ActionListener l) {
        listenerList.add(ActionListener.class, l);
    }

    public void removeActionListener(ActionListener l) {
        listenerList.remove(ActionListener.class, l);
    }



    protected void notifyActionListeners() {
        ActionEvent e = new ActionEvent(this, 0, null);
        ActionListener[] listeners = listenerList.getListeners(ActionListener.class);
        for (ActionListener listener : listeners) {
            listener.actionPerformed(e);
        }
    }

    public void initializeData() {
    }

    public void selectAll() {
    }

    public void invalidateTitle() {
        // Null and empty text both show the not-set placeholder with clearing disabled; only real
        // text becomes the label and info object.
        if (StringUtils.isEmpty(text)) {
            mainComponent.setText(getNotSetDisplayText());
            mainComponent.setClearEnabled(false);
        } else {
            mainComponent.setText(text);
            mainComponent.setInfoObject(text);
            mainComponent.setClearEnabled(true);
        }
    }

    /**
     * Shows the error component exactly when errorString is set, and hides it otherwise.
     */
    public void refresh() {
        if (errorString != null) {
            errorComponent.setVisible(true);
        } else {
            errorComponent.setVisible(false);
        }
    }
}
