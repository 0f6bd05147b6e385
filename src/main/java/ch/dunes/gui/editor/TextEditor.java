/*
 * Wraps a word-wrapping, transparent JTextArea in a borderless scroll pane and exposes it through
 * the Editor methods. getComponent returns the scroll pane, restyled for editable or read-only
 * display. The value goes in through setEditorValue and comes out as the text area's current
 * string. Registered ActionListeners hear of changes from two sources: every focus loss, and every
 * document edit while the scroll pane sits in a parent that is not a table. Both paths go through
 * fireActionPerformed, which builds one ActionEvent carrying the last command set by
 * setActionCommand.
 */
package ch.dunes.gui.editor;

import ch.dunes.gui.UIUtils;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.type.TypeQualifierValue;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.EventListenerList;

public class TextEditor implements Editor 
{
	private JTextArea textArea;
	private JScrollPane scroll;
	/**
	 * Only stored and returned by its accessors; nothing else in this class reads it.
	 */
	private String noSetText;
	
	public TextEditor (  ) 
	{
		initizlize (  );
	}
	
	private void initizlize(  )
	{
		textArea = new JTextArea();
		textArea.setLineWrap ( true );
		textArea.setWrapStyleWord ( true );

		textArea.setFont ( UIUtils.getNormalTextFont (  ) );
		textArea.setOpaque ( false );
		textArea.setForeground(UIUtils.dunesGrayText);

		// Focus loss notifies listeners wherever the editor is hosted, so an editor inside a table
		// still reports its edit when the user leaves the field.
		textArea.addFocusListener ( new FocusAdapter (  ) 
		{
			@Override
			public void focusLost(FocusEvent e) 
			{
				fireActionPerformed ( );
			}});
		
		// Changes are only notified when the editor is not hosted in a table
		textArea.getDocument (  ).addDocumentListener ( new DocumentListener (  )
		{
			public void insertUpdate ( DocumentEvent e ) 
			{
				// A scroll pane with no parent also suppresses notification, for example while
				// text is set before the component is added to a container.
				if ( scroll.getParent (  ) != null
					&& ( ! ( scroll.getParent (  ) instanceof JTable)) )
				fireActionPerformed ( );
			}

			public void removeUpdate ( DocumentEvent e ) 
			{
				if ( scroll.getParent (  ) != null
					&& ( ! ( scroll.getParent (  ) instanceof JTable)) )
				fireActionPerformed ( );
			}

			public void changedUpdate ( DocumentEvent e ) 
			{
				if ( scroll.getParent (  ) != null
					&& ( ! ( scroll.getParent (  ) instanceof JTable)) )fireActionPerformed ( );
			}
			
		});
		
		scroll = new JScrollPane(textArea);
		scroll.setOpaque(false);
		scroll.getViewport (  ).setOpaque ( false );
		scroll.setBorder (new EmptyBorder(0,0,0,0));
		scroll.setMinimumSize(new Dimension(60, 60));
		scroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
	}
	  
	/**
	 * Both variants pad 3 pixels left and right inside a one-pixel line; edit mode draws the line
	 * in dunesGrayBorder and read-only mode in dunesGray50.
	 */
	public static Border getFieldBorder(boolean edit)
	{
		Border border;
		
		if (edit)
		{
			Border in = new EmptyBorder(0,3,0,3);
			Border out = new LineBorder(UIUtils.dunesGrayBorder);
			border = new CompoundBorder(out, in);
		}
		else
		{
			Border in = new EmptyBorder(0,3,0,3);
			Border out = new LineBorder(UIUtils.dunesGray50);
			border = new CompoundBorder(out, in);
		}
		
		return border;
	}
	
	public static Border getNormalFieldBorder()
	{
		// Padding only, with no line: 4 pixels top, left and bottom, and 1 on the right.
		return new EmptyBorder(4,4,4,1);
	}
	
	public void setEditorValue(Object val) 
	{
		// null becomes an empty string, so getEditorValue then returns "" rather than null.
		if (val != null)
			textArea.setText(val.toString());
		else
			textArea.setText("");
	}

	public void setupEditor(List<TypeQualifierValue> tqv, Map<String, ?> ognlMap)
	{
		
	}
	
	public Object getEditorValue() 
	{
		return textArea.getText();
	}

	public void endEdition() 
	{
		
	}

	/**
	 * Restyles and returns the same shared scroll pane on every call rather than the text area;
	 * isSelected selects all the text, and hasBorder is not consulted.
	 */
	public JComponent getComponent(boolean editableMode, boolean isSelected, boolean hasBorder) 
	{
		if (editableMode)
		{
			textArea.setOpaque(true);
			textArea.setBackground(UIUtils.dunesControlBackground);
			scroll.setBorder (TextEditor.getFieldBorder(true));	
		}
		else
		{
			scroll.setBorder (TextEditor.getNormalFieldBorder(  ));
			textArea.setOpaque ( false );
		}
			

		if (isSelected)
		{
			textArea.selectAll();
		}
		
		textArea.setEditable(editableMode);
		return scroll;
	}

	public int clickCount() {
		return 2;
	}

	public void setEditable(boolean f) 
	{
		textArea.setEditable ( f);
	}
	
	/**
	 * The command string is copied into every fired event and stays null until setActionCommand is
	 * called.
	 */
	protected EventListenerList listenerList = new EventListenerList ();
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
		// Listeners are stored as class/listener pairs in one flat array, so the loop steps by two
		// from the end and notifies the most recently added listener first.
		ActionEvent ae = new ActionEvent(this, 10, actionCommand);
		Object listeners[] = listenerList.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2) 
		{
			if (listeners[i] == ActionListener.class) 
			{
				((ActionListener) listeners[i + 1]).actionPerformed(ae);
			}
		}
	}

	public void initializeData(  ) 
	{
		
	}

	public void selectAll(  ) 
	{
		textArea.selectAll (  );
	}

	public void setFactory(IVSOFactoryClient factory) {

	}

	public String getNotSetText(  ) 
	{
		return noSetText;
	}

	public void setNotSetText( String txt ) 
	{
		noSetText = txt;
	}
	
	/**
	 * The name is kept on the text area, not on this editor object.
	 */
	public String getName()
	{
		return textArea.getName();
	}
	
	public void setName(String name)
	{
		textArea.setName(name);
	}

	public void setError(String error) 
	{
		
	}
}
