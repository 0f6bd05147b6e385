/*
 * A fallback editor: a borderless red text field that shows "Unknown !!" for any value and always
 * reports null as its value. It ignores qualifiers, initialization and errors.
 */
package ch.dunes.gui.editor;

import ch.dunes.gui.UIUtils;
import ch.dunes.model.type.TypeQualifierValue;

import java.awt.Color;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class DefaultEditor extends JTextField implements Editor{

	public DefaultEditor(){
		super();
		this.setBorder(null);
		this.setFont(UIUtils.getNormalTextFont());
		this.setForeground(Color.red);
		this.setBorder(new EmptyBorder(0, 4, 0, 4));
	}

	public void endEdition(){
	}

	/**
	 * Opacity follows editable mode, and the same field is returned on every call.
	 */
	public JComponent getComponent(boolean editableMode, boolean isSelected, boolean hasBorder){
		if(!editableMode)
			setOpaque(false);
		else
			setOpaque(true);
		return this;
	}

	public void setEditorValue(Object val){
		this.setText("Unknown !!");
	}

	public Object getEditorValue(){
		return null;
	}

	public int clickCount(){
		return 1;
	}

    public void setupEditor(List<TypeQualifierValue> tqv, Map<String, ?> ognlMap) {}
    
	public void initializeData() {}
	
	public void setError(String error) {}

}
