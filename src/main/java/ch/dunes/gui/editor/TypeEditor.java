/*
 * Editor that shows the current type name on a link button and, when the button is clicked, opens
 * TypeChooser with the types allowed for its mode plus any custom types. The value is held as a
 * string in internalValue; the button shows that string, or "any" when the value is null. A
 * non-null pick from the chooser replaces the value and notifies registered ActionListeners
 * through fireActionPerformed, while a cancelled chooser changes nothing. The composite-type
 * listener given to addCompositeTypeChangeListener is passed on to each chooser it opens.
 */
package ch.dunes.gui.editor;

import ch.dunes.gui.UIUtils;
import ch.dunes.model.type.TypeConverter;
import ch.dunes.model.type.TypeQualifierValue;

import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.EventListenerList;

import org.apache.commons.lang.ArrayUtils;

/**
 * This panel is used to edit types of attributes and aspects :
 * A button is displayed to select arbitrary type
 */
public class TypeEditor extends JPanel implements Editor 
{
	private static final long serialVersionUID = 1L;
	private String internalValue;
	private JButton button;
	/**
	 * Selects which TypeConverter list selectElement offers.
	 */
	public enum TypeEditorMode { MODE_INPUT, MODE_OUTPUT, MODE_ATTRIBUTE, MODE_RETURN };
	private Vector<TypeQualifierValue> qualifierValues = new Vector<TypeQualifierValue>(  );
	/**
	 * Null until setCustomTypes is called; after that these types are appended to the mode's list.
	 */
	private List<String> customTypes;
	private TypeEditorMode inputMode = TypeEditorMode.MODE_INPUT;	
	
	public TypeEditor ( TypeEditorMode inputMode ) 
	{
		FlowLayout layout = new FlowLayout (  );
		layout.setHgap ( 0 );
		layout.setVgap ( 0 );
		layout.setAlignment ( FlowLayout.LEFT );
		
		setLayout ( layout );
		this.inputMode = inputMode;
		
		setOpaque ( false );
		button = UIUtils.createLinkButton ( "NOTHING", "select", null, null );
		button.setBorder ( new EmptyBorder ( 0,4,0,4) );
		button.setOpaque ( false );
		button.setBackground ( UIUtils.dunesControlBackground );
		
		button.addActionListener ( new ActionListener (  )
				{ public void actionPerformed ( ActionEvent e )
					{ selectElement (  );}} );
		
		add ( button );
		setEditorValue ( TypeConverter.NULL_OBJECT );
	}

	/**
	 * Applies a 1-pixel empty border, enables the button only in editable mode, and paints
	 * dunesBlueSelection behind it when selected; returns the panel itself.
	 */
	public JComponent getComponent( boolean editableMode, boolean isSelected, boolean hasBorder ) 
	{		
		setBorder ( new EmptyBorder(1,1,1,1) );
		
		button.setEnabled (editableMode);
		
		if ( isSelected )
		{
			setOpaque ( true );
			setBackground ( UIUtils.dunesBlueSelection );
		}
		else
		{
			setOpaque ( false );
		}
		
		return this;
	}
	
	/**
	 * Copies the collection, so later changes to the argument are not seen here.
	 */
	public void setCustomTypes ( Collection<String> customTypes )
	{
		this.customTypes = new ArrayList<String> (  );
		this.customTypes.addAll ( customTypes );
	}
	
	public void setEditorValue(Object val) 
	{
		// Example: null shows "any" on the button but stores null, so getEditorValue then returns
		// null rather than "any".
		String txt = "any";
		
		if (val != null)				
			txt = val.toString(); 
			
		button.setText( txt );
		internalValue = val != null ? val.toString ( ) : null;
	}

	public Object getEditorValue() 
	{
		return internalValue;
	}
	
	public void endEdition() 
	{
	}

	public int clickCount() 
	{
		return 1;
	}

	public void setEditable( boolean f ) 
	{
		button.setEnabled ( f );
	}

	public void selectElement (  )
	{
		Window win = UIUtils.getParentWindow ( button );

		String[] types = null;
		
		switch (inputMode) 
		{
		case MODE_ATTRIBUTE:
			types = TypeConverter.getSharedConverter (  ).getAvailableAttributesTypes ( );
			break;
		case MODE_INPUT:
			types = TypeConverter.getSharedConverter (  ).getAvailableInputTypes ( );
			break;
		case MODE_OUTPUT:
			types = TypeConverter.getSharedConverter (  ).getAvailableOutputTypes ( );
			break;
		case MODE_RETURN:
			types = TypeConverter.getSharedConverter (  ).getAvailableReturnTypes ( );
			break;
		default:
			break;
		
		}
		
		if (this.customTypes != null)
			types = (String[]) ArrayUtils.addAll ( types, customTypes.toArray (  ) );
		
		// Arrays are always allowed here, and the current value is passed so the chooser can
		// preselect the matching entry.
		String result = TypeChooser.chooseType ( win, types, true, internalValue, compositeTypeChangeListener );
			
		if ( result != null )
		{
			setEditorValue ( result );
			fireActionPerformed ( );
		}
	}

	/**
	 * Resets the value to NULL_OBJECT and notifies listeners even when the value already was
	 * NULL_OBJECT.
	 */
	public void unlinkElement (  )
	{
		setEditorValue ( TypeConverter.NULL_OBJECT );
		fireActionPerformed ( );
	}
	
	protected EventListenerList listenerList = new EventListenerList();
	protected String actionCommand;

	public void setActionCommand(String val) 
	{
		actionCommand = val;
	}
	
	public void addActionListener(ActionListener l) 
	{
		listenerList.add(ActionListener.class, l);
	}

	public void removeActionListener(ActionListener l) 
	{
		listenerList.remove(ActionListener.class, l);
	}
	
	public void fireActionPerformed() 
	{
		ActionEvent ae = new ActionEvent(this, 10, actionCommand);
		Object listeners[] = listenerList.getListenerList();
		// Pairs of class and listener are walked from the end, so the latest listener is notified
		// first.
		for (int i = listeners.length - 2; i >= 0; i -= 2) 
		{
			if (listeners[i] == ActionListener.class) 
			{
				((ActionListener) listeners[i + 1]).actionPerformed(ae);
			}
		}
	}

	public void setupEditor ( List<TypeQualifierValue> tqv, Map<String, ?> ognlMap ) 
	{
		// Replaces the stored qualifiers under a lock on the vector; a null list just clears them.
		synchronized (qualifierValues)
		{
			qualifierValues.clear ( );
			if ( tqv != null )
				qualifierValues.addAll ( tqv );
		}
		
		setupEditor (  );
	}

	private void setupEditor (  ) 
	{
	}

	public void initializeData(  ) 
	{
	}

	public void selectAll(  ) 
	{
	}

	private CompositeTypeChangeListener compositeTypeChangeListener;

	public void setError(String error) {
	}

	public void addCompositeTypeChangeListener(CompositeTypeChangeListener listener) {
		this.compositeTypeChangeListener = listener;
	}
}
