/*
 * A panel editor for a credential value. A link-style button shows the user name of the held
 * UserToken, or "Not set". Clicking it opens a credential input dialog seeded with the current
 * user name. A small clear button resets the value to TypeConverter.NULL_OBJECT. Both actions
 * store the result through setEditorValue and then notify the registered action listeners.
 * setupEditor reads the type qualifiers to find a default value and an optional list of possible
 * values, and it applies the default only while nothing is set.
 */
package ch.dunes.gui.editor;

import ch.dunes.gui.PasswordChangerDialog;
import ch.dunes.gui.UIUtils;
import ch.dunes.model.presentation.ValueConvertionException;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.type.TypeConverter;
import ch.dunes.model.type.TypeQualifierValue;
import ch.dunes.model.type.qualifier.TQDefaultValue;
import ch.dunes.model.type.qualifier.TQGenericEnumeration;
import ch.dunes.util.UserToken;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.EventListenerList;

public class CredentialEditor extends JPanel implements Editor {
	private static final long serialVersionUID = 1L;
	// the displayed value
	private Object internalValue;
	private JButton button;
	private JButton clearButton;
	// list of the qualifiers
	private Vector<TypeQualifierValue> qualifierValues = new Vector<TypeQualifierValue>();
	/**
	 * Filled by setupEditor with a copy of a TQGenericEnumeration qualifier's array. It is null
	 * when no such qualifier converted.
	 */
	private Vector possibleValues;
	private Map<String, ?> ognlMap; // OGNL qualifiers
	/**
	 * Value of the TQDefaultValue qualifier, reset to null on each setupEditor. setEditorValue
	 * substitutes it whenever it is passed null.
	 */
	private Object defaultValue;

	public CredentialEditor() {
		super(new BorderLayout());
		setOpaque(false);
		button = UIUtils.createLinkButton("NOTHING", "select", null, null);
		button.setBorder(new EmptyBorder(0, 4, 0, 4));
		button.setOpaque(false);
		button.setBackground(UIUtils.dunesControlBackground);
		
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selectElement();
			}
		});
		add(button);
		
		clearButton = createActionButtons("/ch/dunes/gui/graphics/buttons/clean_12x12.png", "clear");
		clearButton.setFocusable(false);
		clearButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				unlinkElement();
			}
		});
		add(clearButton, BorderLayout.EAST);
		
		// Starting from the null object makes the label read "Not set" and leaves the clear button
		// disabled.
		setEditorValue(TypeConverter.NULL_OBJECT);
	}
	
	private JButton createActionButtons(String iconName, String cmd) {
		JButton button = new JButton(UIUtils.getIconImage(this, iconName));
		button.setFocusPainted(false);
		button.setPreferredSize(new Dimension(18, 18));
		button.setMaximumSize(new Dimension(18, 18));
		button.setActionCommand(cmd);
		button.setBorder(UIUtils.getBevelButtonBorder());
		button.setFocusable(false);
		return button;
	}

	/**
	 * Returns this same panel on every call. Editable mode shows a line border and the clear
	 * button; read-only mode disables the select button and hides the clear button. Selection
	 * paints the panel opaque blue, otherwise it is transparent.
	 */
	public JComponent getComponent(boolean editableMode, boolean isSelected, boolean hasBorder) {
		if (editableMode)
			setBorder(new LineBorder(UIUtils.dunesGrayBorder));
		else
			setBorder(new EmptyBorder(1, 1, 1, 1));
		
		button.setEnabled(editableMode);
		clearButton.setVisible(editableMode);
		
		if (isSelected) {
			setOpaque(true);
			setBackground(UIUtils.dunesBlueSelection);
		} else {
			setOpaque(false);
		}
		return this;
	}

	/**
	 * Null resolves first to defaultValue and then to NULL_OBJECT, so internalValue is never null
	 * after this call. Any other value is cast to UserToken to build the label. For example, with
	 * a default token for "admin", setEditorValue(null) shows "admin".
	 */
	public void setEditorValue(Object val) {
		String txt = "Not set";
		if (val == null)
			val = defaultValue;
		if (val == null)
			val = TypeConverter.NULL_OBJECT;
		internalValue = val;
		if (internalValue != null){
			if (internalValue instanceof TypeConverter.NullObject)
				txt = "Not set";
			else
				txt = ((UserToken)internalValue).getUserName();
		}
		// The identity comparison with the shared NULL_OBJECT enables clearing only while a real
		// value is held.
		clearButton.setEnabled(internalValue != TypeConverter.NULL_OBJECT);
		button.setText(txt);
	}

	public Object getEditorValue() {
		return internalValue;
	}

	public void endEdition() {
	}

	public int clickCount() {
		return 1;
	}

	public void setEditable(boolean editable){
		button.setEnabled(editable);
		clearButton.setVisible(editable);
	}
	
	/**
	 * A null dialog result leaves the value unchanged and fires no event.
	 */
	public void selectElement(){
		Window win = UIUtils.getParentWindow(button);
		PasswordChangerDialog login = null;
		String username = "";
		if(internalValue instanceof UserToken) {
			username = ((UserToken)internalValue).getUserName();
		}
		login = PasswordChangerDialog.showCrendentialInputDialog(win,
				username,null);
		
		if ( login != null) {
			// The new token takes the dialog's user name and new password. Listeners are notified
			// after the value is stored, so getEditorValue already returns the new token.
			UserToken newUt = new UserToken(login.getUserName(), login.getNewPassword());
			setEditorValue(newUt);
			fireActionPerformed();
		}
	}
	
	/**
	 * Fires an event even when the value was already unset.
	 */
	public void unlinkElement(){
		setEditorValue(TypeConverter.NULL_OBJECT);
		fireActionPerformed();
	}
	
	protected EventListenerList listenerList = new EventListenerList();
	protected String actionCommand;

	public void setActionCommand(String val) {
		actionCommand = val;
	}

	public void addActionListener(ActionListener l){
		listenerList.add(ActionListener.class, l);
	}
	
	public void removeActionListener(ActionListener l){
		listenerList.remove(ActionListener.class, l);
	}
	
	/**
	 * Walks the listener/class pair array backwards, so the listener added last is called first.
	 * actionCommand stays null unless setActionCommand was called.
	 */
	public void fireActionPerformed(){
		ActionEvent ae = new ActionEvent(this, 10, actionCommand);
		Object[] listeners = listenerList.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == ActionListener.class) {
				((ActionListener) listeners[i + 1]).actionPerformed(ae);
			}
		}
		
	}

	/**
	 * Replaces the qualifier list under a lock; a null list simply clears it. The derived default
	 * and possible values are then recomputed.
	 */
	public void setupEditor(List<TypeQualifierValue> tqv, Map<String, ?> ognlMap) {
		synchronized(this.qualifierValues) {
			this.qualifierValues.clear();
			if (tqv != null) this.qualifierValues.addAll(tqv);
		}
		this.ognlMap = ognlMap;
		setupEditor();
	}

	/**
	 * When several qualifiers of one kind exist, the last one wins, because the loop overwrites. A
	 * failed conversion is printed and skipped, keeping whatever the earlier qualifiers gave.
	 */
	private void setupEditor(){
		Object[] arrayOfPossible = null;
		this.defaultValue = null;
		if (this.qualifierValues != null){
			for(TypeQualifierValue tqv : this.qualifierValues){
				try {
					if (tqv.getTypeQualifier() instanceof TQGenericEnumeration) {
						arrayOfPossible = (Object[])tqv.getValue(null, ognlMap, false,
								new ConvertorContext(ConvertorContext.Mode.Remote));
						
					} else if (tqv.getTypeQualifier() instanceof TQDefaultValue)
						defaultValue = tqv.getValue(null, ognlMap, false,
								new ConvertorContext(ConvertorContext.Mode.Remote));
				}
				catch (ValueConvertionException e) {
					e.printStackTrace();
				}
			}
		}
		if (arrayOfPossible != null){
			this.possibleValues = new Vector<Object>();
			Collections.addAll(possibleValues, arrayOfPossible);
		}
		else possibleValues = null;
		// A value already set is not overwritten by the default; only a null or null-object value
		// is replaced.
		if ((this.defaultValue != null) && 
				((this.internalValue == null) || (this.internalValue instanceof TypeConverter.NullObject))) setEditorValue(this.defaultValue);
	}

	public void initializeData() {}
	
	public void selectAll() {}
	
	public void setButtonBorder(Border border) {
		button.setBorder(border);
	}
	
	public void setError(String error) {
	}
}
