/*
 * Modal dialog that lets the user pick one type name from a supplied list, optionally as an array
 * type, and returns the pick as a string. A static chooseType builds it against a Dialog or Frame
 * owner and calls show. show strips an "Array/" prefix from the current type to preset the radio
 * buttons, loads the list, and blocks in setVisible until an action disposes the window. The
 * accept and cancel actions, their key bindings, a list select event and the optional
 * composite-type link all write the shared result field before disposing, and show returns that
 * field. The initial selection is applied only in windowOpened, after the list has been started.
 */
package ch.dunes.gui.editor;

import ch.dunes.gui.UIUtils;
import ch.dunes.model.type.CompositeTypeDefinition;
import ch.dunes.model.type.Type;
import ch.dunes.util.Localizator;
import ch.dunes.vso.list.ListPanelEvent;
import ch.dunes.vso.list.ListPanelListener;
import ch.dunes.vso.list.TypeListPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Arrays;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableCellRenderer;

public class TypeChooser extends JDialog
{
	private static final long serialVersionUID = 1L;

	private TypeListPanel typeList;
	private JButton okButton = null;
	private JButton cancelButton = null;
	/**
	 * Reset to null by show; it stays null on cancel, on a plain window close, or when nothing is
	 * selected at accept.
	 */
	private String result = null; 

	private JRadioButton radioArray;
	private JRadioButton radioSimple;

	/**
	 * The current type with any array prefix removed, read in windowOpened to preselect the
	 * matching entry.
	 */
	private String initialType;

	private static Localizator _localizator = new Localizator( TypeChooser.class.getClassLoader(), "ch/dunes/gui/editor/Editors" );

	private Action actionAccept = new AbstractAction( _localizator.getResourceString("ACCEPT"), null )
	{
		private static final long serialVersionUID = 1L;

		// Example: with "four" selected and the array radio on, result becomes "Array/four". With
		// no selection, result keeps its value, which show has reset to null.
		public void actionPerformed( ActionEvent e )
		{
			String value = (String)typeList.getSelectedElement();
			if ( value != null )
			{
				result = value;
				if ( radioArray.isSelected() )
					result = "Array/" + result;
			}

			dispose();
		}
	};

	private Action actionCancel = new AbstractAction( _localizator.getResourceString("CANCEL"), null )
	{
		private static final long serialVersionUID = 1L;
		public void actionPerformed( ActionEvent e )
		{
			result = null;
			dispose();
		}
	};
	
	private CompositeTypeChangeListener compositeTypeChangeListener;
	
	public TypeChooser(Frame owner, boolean canDefineCompositeTypes, CompositeTypeChangeListener listener) {
		super(owner, true);
		this.compositeTypeChangeListener = listener;
		createUI(canDefineCompositeTypes);

		// The selection can only be applied once the list panel has been started, and that happens
		// when the window first opens.
		addWindowListener (new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				typeList.startup();
				typeList.setSelectedElement(initialType);
			}
		});
	}
	
	public TypeChooser(Dialog owner, boolean canDefineCompositeTypes, CompositeTypeChangeListener listener) {
		super(owner, true);
		this.compositeTypeChangeListener = listener;
		createUI(canDefineCompositeTypes);

		addWindowListener (new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				typeList.startup();
				typeList.setSelectedElement(initialType);
			}
		});
	}
	
	/**
	 * The dialog is modal, so this blocks in setVisible until an action disposes it, then returns
	 * whatever the actions left in result.
	 */
	public String show( String[] availableTypes, boolean canCreateArray, String currentType )
	{
		setTitle( _localizator.getResourceString("TYPE_CHOOSER_TITLE") );

		boolean isArray = false;
		String type = currentType;

		// The prefix test ignores case, so "array/x" is also treated as an array of "x". The
		// accept action always writes the prefix back as "Array/".
		if ( currentType != null && currentType.toLowerCase().startsWith("Array/".toLowerCase()) )
		{
			isArray = true;
			type = currentType.substring( "Array/".length() );
		}

		// Disabling only greys out the radio; a current array type still leaves it selected.
		radioArray.setEnabled( canCreateArray );

		if ( isArray )
			radioArray.setSelected( true );

		else
			radioSimple.setSelected( true );

		// Clearing result here means that closing the window without an action returns null.
		result = null;
		initialType = type;

		typeList.setElements( Arrays.asList( availableTypes ) );

		// The width comes from the packed layout, the height is fixed at 285, and the dialog
		// cannot be resized.
		int h = 285;
		pack();				
		int w = getWidth();
		setSize( w, h );
		setResizable( false );

		UIUtils.centerWindow (this);

		setVisible( true );

		return result;      
	}

	private void createUI(boolean canDefineCompositeTypes)
	{
		JPanel mainPanel = new JPanel(new BorderLayout());
		
		if (UIUtils.isMacOs ( ))
		{
			mainPanel.setOpaque(false);
			mainPanel.setBorder(new EmptyBorder(8,8,8,8));
		}
		else
		{
			mainPanel.setOpaque(true);
			mainPanel.setBackground(UIUtils.dunesControlBackground);
			mainPanel.setBorder(new EmptyBorder(0,0,0,0));
		}

		this.getContentPane().setLayout( new BorderLayout() );
		this.getContentPane().setBackground(UIUtils.dunesGray50);

		typeList = new TypeListPanel();


		ButtonGroup bg = new ButtonGroup();

		JPanel leftPanel = new JPanel();
		BoxLayout layout = new BoxLayout( leftPanel, BoxLayout.Y_AXIS );
		leftPanel.setLayout( layout );
		leftPanel.setOpaque( false );

		radioSimple = new JRadioButton( _localizator.getResourceString("TYPE_SIMPLE") );
		radioSimple.setOpaque( false );
		radioSimple.setHorizontalAlignment( SwingConstants.RIGHT );
		leftPanel.add( radioSimple );
		bg.add( radioSimple );

		radioArray = new JRadioButton( _localizator.getResourceString("TYPE_ARRAY") );
		radioArray.setOpaque( false );
		leftPanel.add( radioArray );
		bg.add( radioArray );

		typeList.setAccesoryComponent( leftPanel );
		
		if (canDefineCompositeTypes) {
			JPanel bottomPanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 0, 0));
			bottomPanel.setOpaque(false);
			
			// Opens CompositeTypeDialog seeded with the selected type when that type parses as a
			// composite definition; a parse failure is ignored and the dialog starts empty.
			JButton defineCompositeTypeLink = UIUtils.createLinkButton(_localizator.getResourceString("DEFINE_COMPOSITE_TYPE"), "defineComposite", null, new ActionListener() {
				public void actionPerformed(ActionEvent e) {
				
					String currentType = (String) typeList.getSelectedElement();
					CompositeTypeDefinition typeDefinition = null;
					if (ch.dunes.model.type.Type.isCompositeType(currentType)) {
						try {
							typeDefinition = CompositeTypeDefinition.newInstance(currentType);
						} catch (IllegalArgumentException ex) {
						}
					}
					
					CompositeTypeDialog dialog = new CompositeTypeDialog(TypeChooser.this, typeDefinition);
					if (compositeTypeChangeListener != null) {
						dialog.addCompositeTypeChangeListener(compositeTypeChangeListener);
					}
					dialog.setVisible(true);
					
					String compositeType;
					// A null dialog result leaves the chooser open. A non-null one becomes the
					// chooser's result, wrapped by createArrayType when the array radio is on, and
					// the chooser is closed.
					if ((compositeType = dialog.getResult()) != null) {
						if (radioArray.isSelected()) {
							result = ch.dunes.model.type.Type.createArrayType(compositeType);
						} else {
							result = compositeType;
						}
						TypeChooser.this.dispose();
					}
				}
			});
			bottomPanel.add(defineCompositeTypeLink);
			
			typeList.setBottomAccessoryComponent(bottomPanel);
		}
		
		typeList.addListPanelListener( new  ListPanelListener()
		{
			public void listPanelDidSelect(ListPanelEvent e)
			{
				// A listPanelDidSelect event runs the accept action directly, so it closes the
				// dialog just as the accept button does.
				actionAccept.actionPerformed( null );
			}

			public void listPanelSelectionChanged(ListPanelEvent e)
			{}		  	
		});

		mainPanel.add( typeList, BorderLayout.CENTER );

		this.getContentPane().add( createActionPanel(), BorderLayout.SOUTH );
		this.getContentPane().add( mainPanel, BorderLayout.CENTER );

		// Escape cancels from anywhere in the window, while Enter is bound only when the list
		// panel itself has focus.
		typeList.getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW ).put( KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0 ), "cancel" );

		typeList.getActionMap().put( "cancel", actionCancel );

		typeList.getInputMap( JComponent.WHEN_FOCUSED ).put( KeyStroke.getKeyStroke( KeyEvent.VK_ENTER, 0 ), "enter" );

		typeList.getActionMap().put( "enter", actionAccept );
	}

	private JPanel createActionPanel()
	{
		JPanel fullPanel = new JPanel( new BorderLayout() );

		JPanel buttonPanel = new JPanel( new FlowLayout(FlowLayout.RIGHT,10,10) );
		buttonPanel.setOpaque ( false );

		// CANCEL BUTTON
		cancelButton = getCommonButton( actionCancel );
		// Neither button can become the root pane's default button, so Enter is handled only by
		// the list binding.
		cancelButton.setDefaultCapable( false );
		buttonPanel.add( cancelButton );

		okButton = getCommonButton( actionAccept );
		okButton.setDefaultCapable( false );
		buttonPanel.add( okButton );

		if (!UIUtils.isMacOs ( ))
		{
			fullPanel.setOpaque(true);
			fullPanel.setBackground(UIUtils.dunesControlBackground);
		}
		else
			fullPanel.setOpaque(false);

		fullPanel.add( buttonPanel, BorderLayout.EAST );

		fullPanel.doLayout();

		return fullPanel;
	}

	private JButton getCommonButton( Action action )
	{
		JButton result = UIUtils.createButton(action);
		return result;
	}
	
	/**
	 * Same as the six-argument form with composite type definition enabled.
	 */
	public static String chooseType( Window win, String[] initialStrings, boolean canCreateArray, String current, CompositeTypeChangeListener listener )
	{
		return TypeChooser.chooseType(win, initialStrings, canCreateArray, current, true, listener);
	}

	/**
	 * Only Dialog and Frame owners are accepted; any other Window, including null, raises
	 * IllegalArgumentException before any dialog is shown.
	 */
	public static String chooseType( Window win, String[] initialStrings, boolean canCreateArray, String current, boolean canCreateCompositeTypes, CompositeTypeChangeListener listener )
	{
		TypeChooser chooser = null;

		if ( win instanceof Dialog )
		{
			chooser = new TypeChooser( (Dialog)win, canCreateCompositeTypes, listener );
		}
		else if (win instanceof Frame)
		{
			chooser = new TypeChooser( (Frame)win, canCreateCompositeTypes, listener );
		}
		else 
		{
			throw new IllegalArgumentException( "Unsupported owner : "+win );
		}

		return chooser.show( initialStrings, canCreateArray, current );
	}
	
	/**
	 * Same as the six-argument collection form with composite type definition enabled.
	 */
	public static String chooseType( Window win, Collection<String> listOfString, boolean canCreateArray, String current, CompositeTypeChangeListener listener )
	{
		return TypeChooser.chooseType(win, listOfString, canCreateArray, current, true, listener);
	}

	public static String chooseType( Window win, Collection<String> listOfString, boolean canCreateArray, String current, boolean canCreateCompositeTypes, CompositeTypeChangeListener listener )
	{
		TypeChooser chooser = null;

		if ( win instanceof Dialog )
		{
			chooser = new TypeChooser( (Dialog)win, canCreateCompositeTypes, listener );
		}
		else if (win instanceof Frame)
		{
			chooser = new TypeChooser( (Frame)win, canCreateCompositeTypes, listener );
		}
		else 
		{
			throw new IllegalArgumentException( "Unsupported owner : "+win );
		}

		String[] initialStrings;
		// A null collection yields an empty list rather than an error.
		if ( listOfString != null )
		{
			initialStrings = new String[listOfString.size()];
			listOfString.toArray( initialStrings );
		}
		else
		{
			initialStrings = new String[0];
		}

		return chooser.show( initialStrings, canCreateArray, current );
	}

	/**
	 * Table renderer that uses the table's selection colours and a dunesBlueColor line border for
	 * selected cells, and the inherited no-focus border otherwise.
	 */
	public class LocalCellRenderer extends DefaultTableCellRenderer
	{
		private static final long serialVersionUID = 1L;
		private LineBorder selBorder = new LineBorder( UIUtils.dunesBlueColor ); 
		
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column)
		{
			if( isSelected )
			{
				super.setForeground(table.getSelectionForeground());
				super.setBackground(table.getSelectionBackground());
			}
			else
			{
				super.setForeground(table.getForeground());
				super.setBackground(table.getBackground());
			}
			setFont(table.getFont());

			if ( isSelected )
				setBorder( selBorder );	//set the border
			else
				setBorder( noFocusBorder );

			setValue(value);

			return this;
		}
	}
	
	/**
	 * Demo that preselects "four" as an array type, prints the chosen type and exits.
	 */
	public static void main( String[] args )
	{
		JFrame mainF = new JFrame();
		mainF.setBounds( 100, 100, 300, 300 );
		mainF.setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE );
		mainF.setVisible( true );

		String[] values = { "one", "two", "three", "four", "five", "CompositeType(name:string,age:number):composite" };
		String result = chooseType( mainF, values, true, "Array/four", true, null );

		System.out.println( "Result : "+result );

		System.exit( 0 );
	}
}
