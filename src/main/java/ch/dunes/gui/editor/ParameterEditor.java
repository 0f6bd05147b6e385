/*
 * Panel holding a single link button that shows an IParameter's name and, when clicked, asks for a
 * new name and renames the parameter in place. selectElement takes the dialog texts and an
 * allowed-name pattern from the EditorMode and lets the ParameterEditorDelegate veto the name. It
 * then calls setName and fireActionPerformed so registered ActionListeners learn of the change.
 * Separately, setupEditor collects enumeration values from type qualifiers into possibleValues,
 * resolved with the factory and ognlMap stored beforehand.
 */
package ch.dunes.gui.editor;

import ch.dunes.gui.StringChooser;
import ch.dunes.gui.UIUtils;
import ch.dunes.model.IParameter;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.presentation.ValueConvertionException;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.type.TypeConverter;
import ch.dunes.model.type.TypeQualifierValue;
import ch.dunes.model.type.qualifier.TQGenericEnumeration;
import ch.dunes.util.Localizator;
import ch.dunes.vso.app.DialogHelper;
import ch.dunes.vso.app.controller.Controller_ConfigurationElement;
import ch.dunes.vso.attributes.editor.AttributesView;

import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.EventListenerList;

/**
 * Component used to edit the name of an IParameter.
 *
 */

public class ParameterEditor extends JPanel implements FactoryEditor
{
	private static final long serialVersionUID = 1L;

	public enum EditorMode {
		MODE_INPUT,
		MODE_OUTPUT,
		MODE_ATTRIBUTE
 	};
 	
	private static Localizator _localizator;

	/**
	 * The parameter being edited, or null when the last value given was not an IParameter;
	 * selectElement does nothing while it is null.
	 */
	private IParameter internalValue;
	private JButton button;

	/**
	 * Replaced under its own lock in setupEditor(List, Map).
	 */
	private Vector<TypeQualifierValue> qualifierValues = new Vector<TypeQualifierValue>();
	
	@SuppressWarnings("unused")
	private ArrayList<Object> possibleValues;

	private EditorMode inputMode = EditorMode.MODE_INPUT;
	private ParameterEditorDelegate delegate;

	/**
	 * delegate may be null; names are then accepted without the delegate check, and the
	 * configuration-element rule in selectElement never applies.
	 */
	public ParameterEditor(EditorMode inputMode, ParameterEditorDelegate delegate)
	{ 
		this.delegate = delegate;
		
		// no margin and not fill the area
		FlowLayout layout = new FlowLayout(); 
		layout.setHgap(0);
		layout.setVgap(0);
		layout.setAlignment(FlowLayout.LEFT);
		setLayout(layout);		

		this.inputMode = inputMode;
		
		setOpaque(false);
		button = UIUtils.createLinkButton("NOTHING", "select", null, null);
		button.setBorder(new EmptyBorder(0,4,0,4));
		button.setOpaque(false);
		button.setBackground(UIUtils.dunesControlBackground);
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selectElement();
			}
		});

		add(button);
		
		// Goes through setEditorValue so the button text and internalValue start out consistent.
		setEditorValue(TypeConverter.NULL_OBJECT);
	}
	
	@Override
	public JComponent getComponent(boolean editableMode, boolean isSelected, boolean hasBorder)
	{
		if(editableMode)
			setBorder(new EmptyBorder(1,1,1,1));
		else
			setBorder(new EmptyBorder(1,1,1,1));
		
		// The button is clickable only in editable mode; selected rows get an opaque selection
		// background, and others stay transparent so the host's background shows.
		button.setEnabled(editableMode);
		if(isSelected)
		{
			setOpaque(true);
			setBackground(UIUtils.dunesBlueSelection);
		}
		else
			setOpaque(false);
		
		return this;
	}

	@Override
	public void setEditorValue(Object val) {
		// Any other value, null included, shows "ERROR" and clears internalValue.
		if(val instanceof IParameter) {
			String txt = ((IParameter)val).getName();
			button.setText(txt);
			internalValue = (IParameter)val;
		} else {
			button.setText("ERROR");
			internalValue = null;
		}
	}

	@Override
	public Object getEditorValue() {
		return internalValue;
	}
	
	@Override
	public void endEdition()
	{
	}
	
	@Override
	public int clickCount() {
		return 1;
	}

	@Override
	public void setEditable(boolean f) {
		button.setEnabled(f);
	}
	
	public void selectElement() {
		if(internalValue == null)
			return;
		Window win = UIUtils.getParentWindow(this.button);
		String title = "";
		String label = "";
		// Default name rule: one or more letters or connector punctuation such as '_', then
		// letters, digits or connector punctuation; "_count1" fits and "1count" does not.
		String regexpPattern = "[\\p{L}\\p{Pc}]+[\\p{L}\\p{N}\\p{Pc}]*";
		
		
		switch(inputMode) {
			case MODE_ATTRIBUTE :
				title = _localizator.getResourceString("CHOOSE_ATTRIBUTE_NAME");
				label = _localizator.getResourceString("ATTRIBUTE_NAME");

				// when editing attributes of a configuration element, also allow '-' in names
				if((delegate!=null) && (delegate.context() instanceof AttributesView)
						&& (((AttributesView)delegate.context()).getDelegate() instanceof Controller_ConfigurationElement))
				{
					// Reached only when the delegate's context is an AttributesView whose own
					// delegate is a Controller_ConfigurationElement; "max-size" then fits.
					regexpPattern = "[\\p{L}\\p{Pc}-]+[\\p{L}\\p{N}\\p{Pc}-]*";
				}
				break;

			case MODE_INPUT :
				title = _localizator.getResourceString("CHOOSE_IN_PARAMETER_NAME");
				label = _localizator.getResourceString("IN_PARAMETER_NAME");
				break;

			case MODE_OUTPUT :
				title = _localizator.getResourceString("CHOOSE_OUT_PARAMETER_NAME");
				label = _localizator.getResourceString("OUT_PARAMETER_NAME");
				break;
		}

		// openDialog box
		String result = StringChooser.chooseString(win, title, label, internalValue.getName(), regexpPattern);
		
		if(delegate != null) {
			// The delegate is asked before the null check, so it also receives a null result; a
			// non-null reason shows an info dialog and leaves the name and the listeners
			// untouched.
			String error = delegate.reasonForParameterNameValueNotValid(internalValue, result);
			if(error != null) {
				// something is wrong
				DialogHelper.infoDialog(win, _localizator.getResourceString("UNABLE_TO_CHANGE_NAME"), error);
				return;
			}
		}

		if(result != null) {
			// Renames the held object itself; ParameterTableCellEditor hands this editor a clone,
			// so the table's value changes only when editing stops.
			internalValue.setName(result);
			fireActionPerformed();
		}
	}
	
	public void unlinkElement() {
		 // Clears the value through setEditorValue, then notifies listeners, which inside a table
		 // ends editing.
		 setEditorValue(TypeConverter.NULL_OBJECT);
		 fireActionPerformed();
	}

	/**
	 * protected attributes for event management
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
		
		// EventListenerList stores pairs of class and listener, so the loop steps by two from the
		// end and notifies the most recently added listener first.
		for (int i = listeners.length-2; i>=0; i-=2) {
			 if (listeners[i]==ActionListener.class) { 
				 ((ActionListener)listeners[i+1]).actionPerformed(ae);
			 }
		 }
    }	
	
	protected Map<String, ?> ognlMap;
	protected IVSOFactoryClient factory;
	protected String notSetText;
	
	/**
	 * Setup the editor according to the type qualifier values.
	 * @param tqv	List of type qualifier values.
	 * @param ognlMap	bean map for full ognl expression
	 * @see TypeQualifierValue
	 */
	public void setupEditor(List<TypeQualifierValue> tqv, Map<String, ?> ognlMap)
	{
		// A null list simply empties the vector.
		synchronized(qualifierValues)
		{
			qualifierValues.clear();
			if(tqv!=null)
				qualifierValues.addAll(tqv);
		}
		this.ognlMap = ognlMap;
		setupEditor();
	}
	
	/**
	 * Use the list of type qualifier values to setup the editor.
	 */
	private void setupEditor()
	{
		Object[] arrayOfPossible = null;
		if(qualifierValues != null) {
			// Only TQGenericEnumeration qualifiers count; if several succeed the last one wins,
			// and a conversion failure is printed and that qualifier skipped.
			for(TypeQualifierValue tqv : qualifierValues) {
				try {
					if(tqv.getTypeQualifier() instanceof TQGenericEnumeration) {
						// Resolved in remote mode with whatever factory setFactory stored, which
						// is null until it is called.
						arrayOfPossible = (Object[]) tqv.getValue(factory, ognlMap, false, new ConvertorContext(ConvertorContext.Mode.Remote));
					}
				} catch(ValueConvertionException e) {
					e.printStackTrace();
				}
			}
		}
		
		// With no enumeration found, possibleValues is null rather than empty.
		if(arrayOfPossible != null) {
			possibleValues = new ArrayList<Object>();
			Collections.addAll(possibleValues, arrayOfPossible);
		} else {
			possibleValues = null;
		}
	}

	@Override
	public void initializeData()
	{
	}

	@Override
	public void selectAll() {
	}

	@Override
	public void setFactory(IVSOFactoryClient factory) {
		this.factory = factory;
	}

	public String getNotSetText() {
		return notSetText;
	}

	public void setNotSetText(String txt) {
		notSetText = txt;		
	}

	@Override
	public void setError(String error) {
	}
	
	static
	{
		// Same Editors resource bundle as ParameterChooser, loaded through TypeChooser's class
		// loader.
		_localizator =new Localizator(TypeChooser.class.getClassLoader(), "ch/dunes/gui/editor/Editors");
	}

}
