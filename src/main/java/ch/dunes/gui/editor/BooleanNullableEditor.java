/*
 * Tri-state Boolean editor built on a nullable radio component whose buttons are keyed by the
 * strings "true" and "false" and labelled Yes and No; no selection stands for null. Selection
 * actions are relayed as ActionEvents to this editor's own listeners, and refresh shows the error
 * component only while an error string is set.
 */
package ch.dunes.gui.editor;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.widget.NullableRadioComponent;
import ch.dunes.model.type.TypeQualifierValue;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.event.EventListenerList;

public class BooleanNullableEditor extends BaseEditor implements Editor {
	private static final long serialVersionUID = 1L;

	private NullableRadioComponent mainComponent;

	// ////////////////////////////////////////////////////////////////
	//
	// CONSTRUCTOR
	//
	// ////////////////////////////////////////////////////////////////
	public BooleanNullableEditor() {
		mainComponent = new NullableRadioComponent();
		// Keys come from Boolean.toString, so they match what setEditorValue passes and what
		// Boolean.valueOf parses back in getEditorValue.
		mainComponent.addRadioButton(Boolean.TRUE.toString(), "Yes");
		mainComponent.addRadioButton(Boolean.FALSE.toString(), "No");
		mainComponent.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				notifyActionListeners();
			}
		});

		add(errorComponent, BorderLayout.EAST);
		add(mainComponent);
	}

	// ////////////////////////////////////////////////////////////////
	//
	// PUBLIC METHODS
	//
	// ////////////////////////////////////////////////////////////////

	// ////////////////////////////////////////////////////////////////
	// Rendering
	// ////////////////////////////////////////////////////////////////

	public JComponent getComponent(boolean editableMode, boolean isSelected,
			boolean hasBorder) {
		// Editability follows the requested mode each time the component is fetched; unselected
		// rows turn transparent but keep their last background.
		setEditable(editableMode);
		if (isSelected) {
			setOpaque(true);
			setBackground(UIUtils.dunesBlueSelection);
		} else {
			setOpaque(false);
		}
		return this;
	}

	// ////////////////////////////////////////////////////////////////
	// UIEditor Implementation
	// ////////////////////////////////////////////////////////////////

	public void setEditorValue(Object val) {
		if (val instanceof Boolean)
			mainComponent.setSelectedButton(((Boolean) val).toString());
		else
			mainComponent.setSelectedButton(null);
	}

	public void setupEditor(List<TypeQualifierValue> qvs,
			Map<String, ?> ognlMap) {

	}

	public Object getEditorValue() {
		String btn = mainComponent.getSelectedButton();
		// No selected button reads as null; otherwise "true" becomes Boolean.TRUE and "false"
		// Boolean.FALSE.
		if (btn == null)
			return null;
		return Boolean.valueOf(btn);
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

	public void invalidateTitle() {
		// The radio component shows this text for the unset state, so a changed label is pushed on
		// each call.
		mainComponent.setNullDisplayText(getNotSetDisplayText());
	}

	public void refresh() {
		if (this.errorString != null) {
			errorComponent.setVisible(true);
		} else {
			errorComponent.setVisible(false);
		}
	}

	// ////////////////////////////////////////////////////////////////
	//
	// ACTION LISTENER MANAGEMENT
	//
	// ////////////////////////////////////////////////////////////////

	private EventListenerList listenerList = new EventListenerList();

	public void addActionListener(ActionListener l) {
		listenerList.add(ActionListener.class, l);
	}

	public void removeActionListener(ActionListener l) {
		listenerList.remove(ActionListener.class, l);
	}

	protected void notifyActionListeners() {

		// Listeners see this editor as the source, with id 0 and a null command, not the radio
		// component's own event.
		ActionEvent e = new ActionEvent(this, 0,
				null);

		// Guaranteed to return a non-null array
		ActionListener[] listeners = listenerList.getListeners(ActionListener.class);

		// Process the listeners
		for (ActionListener listener : listeners) {
			listener.actionPerformed(e);
		}
	}

}
