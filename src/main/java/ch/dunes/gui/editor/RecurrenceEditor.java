/*
 * Swing panel that edits a RecurrencePattern and plugs into the FactoryEditor contract. A value
 * given to setEditorValue is shown by the inherited panel, and each change the panel reports
 * through valueChanged is saved back and then broadcast to registered ActionListeners. Qualifiers,
 * factory, error and selection hooks are accepted and ignored.
 */
package ch.dunes.gui.editor;

import ch.dunes.gui.date.recurrence.RecurrencePatternEditorPanel;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.type.TypeQualifierValue;
import ch.dunes.util.RecurrencePattern;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.event.EventListenerList;

/**
 * A recurrence pattern editor.
 */
public class RecurrenceEditor extends RecurrencePatternEditorPanel implements
		FactoryEditor {

	private static final long serialVersionUID = 1L;
	private RecurrencePattern internalValue;
	private String noSetText;

	public RecurrenceEditor() {
		setMinimumSize(new Dimension(200, 200));
		setOpaque(false);
		setShowTitle(false);
	}

	/**
	 * The argument must be a RecurrencePattern or null, because the cast throws on any other type.
	 */
	public void setEditorValue(Object val) {
		internalValue = (RecurrencePattern) val;
		if (internalValue == null) {
			try {
				// A null value is replaced by a one-time pattern built from an empty string. If
				// that parse fails, internalValue stays null and null is passed to the panel.
				internalValue = new RecurrencePattern("", "one-time");
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		setRecurrencePattern(internalValue, null);
	}

	public Object getEditorValue() {
		return internalValue;
	}

	/**
	 * Writes the panel's current fields back through saveRecurrencePattern. A ParseException is
	 * only printed, so editing ends even when the input cannot be parsed.
	 */
	public void endEdition() {
		try {
			saveRecurrencePattern();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The same panel instance is returned for every call. Only editability follows the flags, and
	 * selection and border are ignored.
	 */
	public JComponent getComponent(boolean editableMode, boolean isSelected,
			boolean hasBorder) {
		setEditable(editableMode);
		return this;
	}

	public int clickCount() {
		return 0;
	}

	/**
	 * Field initializers run after the superclass constructor, so this list is still null during
	 * that constructor.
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
		ActionEvent ae = new ActionEvent(this, 10,
				actionCommand);
		Object[] listeners = listenerList.getListenerList();
		// EventListenerList stores flat class/listener pairs, so the loop steps by two and
		// notifies the most recently added listener first.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == ActionListener.class) {
				((ActionListener) listeners[i + 1]).actionPerformed(ae);
			}
		}
	}

	/**
	 * Each edit in the panel is saved before listeners hear of it, so a listener that calls
	 * getEditorValue sees the saved state.
	 */
	@Override
	protected void valueChanged() {
		super.valueChanged();
		try {
			saveRecurrencePattern();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Guards against valueChanged arriving while the superclass is still constructing, before
		// listenerList has been assigned.
		if (listenerList != null) {
			fireActionPerformed();
		}
	}

	public void selectAll() {
	}

	public void setupEditor(
			List<TypeQualifierValue> tqv, Map<String, ?> ognlMap) {
	}

	public void setFactory(IVSOFactoryClient factory) {
	}

	public String getNotSetText() {
		return noSetText;
	}

	public void setNotSetText(String txt) {
		this.noSetText = txt;
	}

	public void initializeData() {
		// Nothing to do here.
		
	}

	@Override
	public void setError(String error) {
		// nothing to do
		
	}

}
