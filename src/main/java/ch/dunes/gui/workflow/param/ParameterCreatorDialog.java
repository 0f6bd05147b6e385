/*
 * Runs a modal dialog that creates or edits a workflow attribute or an input or output parameter,
 * with a name field, a description area, a list of type names with a simple/array switch, and a
 * value area. The static chooseElement builds the dialog for a Frame or Dialog owner, fills in the
 * name, description, type and value, then shows it; when the modal setVisible returns it reads
 * canceled and, after OK, builds the result through getResult. Selecting a type row, or clicking
 * the simple/array switch, calls changeEditor, which fetches an Editor for getSelectedType and
 * places it, or a fixed label, in the value panel. The mode given at construction picks the
 * resource keys, icon, type list, value display and the kind of object built.
 */
package ch.dunes.gui.workflow.param;

import ch.dunes.gui.ControllerHelper;
import ch.dunes.gui.JComponentFocuseDisplayAdapter;
import ch.dunes.gui.JTableKeySelectionAdapter;
import ch.dunes.gui.MemberDocument;
import ch.dunes.gui.SoloLineBorder;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.editor.Editor;
import ch.dunes.gui.editor.FactoryEditor;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.model.Attribute;
import ch.dunes.model.IParameter;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.configuration.ConfigurationElement;
import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.model.type.ConvertorException;
import ch.dunes.model.type.TypeConverter;
import ch.dunes.util.Localizator;
import ch.dunes.vso.attributes.editor.AttributesCellDelegate;
import ch.dunes.vso.attributes.editor.AttributesCellEditor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/**
 * A Dialog for creating new parameters. 
 */
public class ParameterCreatorDialog 
				extends JDialog
				implements ActionListener, AttributesCellDelegate {

	/**
	 * Localizator for this class.
	 */
	private static Localizator _localizator = new Localizator( 
						ParameterReferenceView.class.getClassLoader(),
				"ch/dunes/gui/workflow/param/ParameterReferenceView" );

    /** corresponding icons 
     */
    protected static Icon icon_parameterInput = 
			UIUtils.getIconImage( ParameterReferenceCellRender.class, 
					"/ch/dunes/gui/graphics/icons/input_16x16.png" );  
    protected static Icon icon_parameterOutput = 
		UIUtils.getIconImage( ParameterReferenceCellRender.class, 
				"/ch/dunes/gui/graphics/icons/output_16x16.png" );  
    protected static Icon icon_parameterAttribute = 
			UIUtils.getIconImage( ParameterReferenceCellRender.class, 
					"/ch/dunes/gui/graphics/icons/attribute_16x16.png" );
    

	/**
	 * Mode values are compared in getMode checks and also appended to resource keys, so mode 2
	 * reads "CREATOR_PARAMETER_TITLE_2" and "NEW_NAME_2". A value other than 1, 2 or 3 gives no
	 * icon, an empty type list and a null result.
	 */
	public final static int MODE_CREATE_ATTRIBUTE =		1;
	public final static int MODE_CREATE_PARAMETER_IN =	2;
	public final static int MODE_CREATE_PARAMETER_OUT =	3;

	/**
	 * showCreator keeps the packed width but forces this height.
	 */
	public final static int PREFERRED_HEIGHT = 400;
	
	/** table listing the available types 
	 */
	private JTable stringListTable;

	private JTextField tfName;

	private JTextArea taDescription;

	private JLabel headerLabel;
	
	/**
	 * Replaced by changeEditor each time the selected type changes; until a row is first selected
	 * it stays null.
	 */
	private Editor attributeEditor;

	/**
	 * Uses a one-cell GridLayout, so whichever component changeEditor adds fills the whole value
	 * row.
	 */
	private JPanel editorPanel; 
	
	/**
	 * Shown instead of an editor in the parameter modes; changeEditor swaps its text for each
	 * mode.
	 */
	private JLabel  uneditableLabel;	
	
	/**
	 * A Editor for Objects of all supported types.
	 * We use it via its interface <code>Editor</code>
	 */
	private AttributesCellEditor attributesCellEditor=
		new AttributesCellEditor( this );

	private JLabel titleLabel;
	/**
	 * Button OK
	 */
	private JButton okButton;
	/**
	 * Button CANCEL
	 */
	private JButton cancelButton;

	/**
	 * Starts true, so only the OK path (button or double-click) makes chooseElement return a
	 * result.
	 */
	private boolean canceled = true;

	private String[] m_restrictedNames;

	/**
	 * Type requested by chooseElement; reapplied on windowOpened and used to refill the selection
	 * when it becomes empty.
	 */
	private String m_desiredType;

	/**
	 * Shares a ButtonGroup with radioSimple; its state decides whether getSelectedType adds the
	 * "Array/" prefix.
	 */
	private JRadioButton radioArray;

	private JRadioButton radioSimple;

	/**
	 * Bit flags; ALLOW_ALL_MASK is 7, the OR of 0x1, 0x2 and 0x4.
	 */
	public final static int ALLOW_NON_BINDING_MASK = 		0x1;	
	public final static int ALLOW_PARAMETER_MASK = 			0x2;
	public final static int ALLOW_ATTRIBUTE_MASK = 			0x4;
	public final static int ALLOW_ALL_MASK = 				7;

	private int m_mode;

	/**
	 * Passed to any FactoryEditor that changeEditor creates; chooseElement sets it before
	 * selecting a type so that the first editor already receives it.
	 */
	private IVSOFactoryClient m_factory;
	
	/**
	 * Creates a modal dialog owned by a frame.
	 */
	public ParameterCreatorDialog( Frame owner, int mode, String[] restricted) {
		// Modal, so setVisible blocks the caller until actionPerformed disposes the dialog.
		super( owner, true );
		m_mode = mode;
		m_restrictedNames = restricted;
		// initialize builds every component, including tfName and the type table that the
		// windowOpened handler added by setup relies on.
		initialize();
		setup();
	}
	
	/**
	 * Creates a modal dialog owned by another dialog.
	 */
	public ParameterCreatorDialog( Dialog owner, int mode, String[] restricted) {
		super( owner, true );
		m_mode = mode;
		m_restrictedNames = restricted;
		initialize();
		setup();
	}

	private void setup() {
		addWindowListener( new WindowAdapter() {
			// The selection is set again once the window is open, after packing, so the desired
			// type stays selected and the name field gets focus with its text selected for
			// overwriting. The editor is left as the selection built it, with its value.
			public void windowOpened( WindowEvent e ) {
				tfName.requestFocus();
				tfName.selectAll();
				setSelectedType( m_desiredType );
			}
		});
	}
	
	/**
	 * Splits off an "Array/" prefix, compared without case, and selects the matching radio button
	 * and table row. For example, "array/Date" turns on the array option and looks for the row
	 * "Date". Row names are compared with equals, so case matters there. A null type selects the
	 * simple option. Changing the row selection fires the table's selection listener, which
	 * rebuilds the value editor.
	 */
	public void setSelectedType(String currentType) {
		boolean isArray = false;
		String type = currentType;
		if (currentType!=null && 
				currentType.toLowerCase().startsWith(
						"Array/".toLowerCase()
						)) {
			isArray  = true;
			type = currentType.substring("Array/".length());
		}
		
		if (isArray) {
			radioArray.setSelected(true);
		} else {
			radioSimple.setSelected(true);
		}
		
		// With an empty type list only the radio button is set.
		if (stringListTable.getModel().getRowCount()>0) {

			// Defaults to row 0 when no row matches, so "Array/Foo" with no "Foo" row selects the
			// first type with the array option on.
			int sel = 0;
			for( int i=0; i < stringListTable.getModel().getRowCount(); i++  ) {
				String elm = stringListTable.getModel().getValueAt(i,0).toString();
				if (elm.equals(type)) {
					sel = i;
					break;
				}
			}

			stringListTable.getSelectionModel().
						setSelectionInterval( sel, sel );
			stringListTable.scrollRectToVisible(
					stringListTable.getCellRect(sel,0,true ) );
		}
	}

	/**
	 * pack computes the width the components need, then the height is fixed at PREFERRED_HEIGHT
	 * and resizing is turned off. Because the dialog is modal, setVisible returns only after
	 * dispose.
	 */
	public void showCreator( ) {

		int h = PREFERRED_HEIGHT;
		this.pack();
		int w = this.getWidth();
		this.setSize(w, h);
		this.setResizable(false);
		UIUtils.centerWindow(this);
		this.setVisible(true);
	}
	
	private void initialize() {
		
		// The mode number is appended to the key, giving one title per mode.
		this.setTitle( _localizator.getResourceString( 
				"CREATOR_PARAMETER_TITLE_" + getMode()) );
		getContentPane().setLayout( new BorderLayout() );
		getContentPane().add( createTitlePanel(), BorderLayout.NORTH );
		getContentPane().add( createGeneralPanel(), BorderLayout.CENTER );
		getContentPane().add( createActionPanel(), BorderLayout.SOUTH );
	}

	
	/**
	 * Create the top part with the title and a border.
	 */
	private JComponent createTitlePanel() {
		// -- top --
		JPanel panel = new JPanel( new BorderLayout() );
		panel.setOpaque( true);
	    Border inBorder = new EmptyBorder( 6,6,6,6 );
	    // Draws a line on the south edge only, separating the header from the input rows; the
	    // empty border adds 6 pixels of padding inside it.
	    Border outBorder = new SoloLineBorder( SwingConstants.SOUTH, UIUtils.dunesGrayBorder );
	    Border fullBorder = new CompoundBorder( outBorder, inBorder );

		headerLabel = new JLabel( _localizator.getResourceString( 
				"CREATOR_PARAMETER_HEADER_" + getMode() ) );
		headerLabel.setFont( UIUtils.getTitleTextFont() );
		headerLabel.setForeground( UIUtils.dunesBlackColor );
		
		// An unknown mode leaves the header without an icon.
		Icon icon = null;
		if ( getMode() == MODE_CREATE_ATTRIBUTE){
			icon = icon_parameterAttribute;
		} else if ( getMode() == MODE_CREATE_PARAMETER_IN ) {
			icon = icon_parameterInput;
		} else if ( getMode() == MODE_CREATE_PARAMETER_OUT ) {
			icon = icon_parameterOutput;
		}
		headerLabel.setIcon( icon );
		panel.add( headerLabel, BorderLayout.WEST );
		panel.setBorder( fullBorder );
		return panel;
	}

	/**
	 * A null or empty value falls back to the generic header key, which has no mode suffix.
	 */
	public void setHeaderString(String value) {
		if ( value != null && value.length() > 0 ) {
			headerLabel.setText( value );
		} else {
			headerLabel.setText( _localizator.getResourceString( 
					"CREATOR_PARAMETER_HEADER" ) );
		}
	}

	/**
	 * Returns if this edit should be shown editable.
	 * @return true if the component can be edited by the user.
	 */
	public boolean isEditable() {
		return true;
	}
	
	/**
	 * Create the lower middle part with the all the input-fields.
	 * A box and enlarging of last element for a fixed padding to top.
	 */
	private JPanel createGeneralPanel() {
		JPanel generalPanel = new JPanel( new BorderLayout() );
		generalPanel.setBackground( UIUtils.dunesControlBackground );
		generalPanel.setOpaque( true );

		// -- middle part --
		JPanel centerPanel = new JPanel();
		GridBagConstraints c = new GridBagConstraints();
		GridBagLayout layout = new GridBagLayout(); 
		centerPanel.setLayout( layout );
		centerPanel.setOpaque( false );
		c.fill = GridBagConstraints.HORIZONTAL;
		// pos counts grid rows: name 0, description 1, type table 2, value 3, filler separator 4.
		int pos = 0;
		// Attribute panel, contains the enter fields for attributes.
		c.insets = new Insets( 4,2,4,2 );
		// Keeps the input rows at their preferred height; only the last row gets vertical weight.
		c.weighty = 0.0;
		// text field name and values
		tfName = ControllerHelper.createTextField( centerPanel, pos++, 
				_localizator.getResourceString( "NAME_FIELD" ), layout, c, null );
		tfName.setBorder( new LineBorder( UIUtils.dunesGrayBorder ) );
		
		MemberDocument.installInJTextField( tfName );
		taDescription	= ControllerHelper.createTextArea( centerPanel, pos++, 
				_localizator.getResourceString( "DESCRIPTION_FIELD" ), layout, c, null );
		taDescription.setBackground( UIUtils.dunesControlBackground );
		// type table
		createTypeTableComponent( centerPanel, pos++, layout, c);
		// editor
	
		editorPanel = new JPanel();
		// The minimum height of 18 keeps the value row visible while the panel is empty.
		editorPanel.setMinimumSize( new Dimension(0, 18) );
		editorPanel.setLayout( new GridLayout( 1,1 )  );
		editorPanel.setOpaque( false );
		
		// label shown when the value cannot be edited
		uneditableLabel = new JLabel(_localizator
				.getResourceString( "UNEDITABLE_VALUE_NO_CREATE" ));
		uneditableLabel.setFont( UIUtils.getNormalTextFont() );
		uneditableLabel.setForeground( UIUtils.dunesGrayText );
		
		ControllerHelper.placeSpecialComponent( centerPanel, pos++, 
				_localizator.getResourceString( "VALUE_FIELD" ), layout, c, editorPanel );
		
		JSeparator lower = new JSeparator();
		// the last row takes the remaining vertical space
		c.weightx=1.0;
		c.gridx=0;
		// Spans the four columns used by the type row, so the filler covers the full width.
		c.gridwidth=4;
		c.fill=c.NONE;
		// With weight 1 this row absorbs all spare height and keeps the other rows packed at the
		// top.
		c.weighty=1.0;
		c.gridy=pos++;
		layout.setConstraints( lower, c );
		centerPanel.add( lower );
		
		generalPanel.add( centerPanel, BorderLayout.CENTER );
		generalPanel.setBorder( new EmptyBorder( 12,0,0,0 ) );
		return generalPanel;
	}

	/**
	 * Lays out one grid row: the simple/array buttons at column 0, a thin separator at column 1,
	 * the type table across columns 2 and 3, and a filler label at column 4. It changes the shared
	 * constraints, restores weighty and gridwidth, and sets fill back to HORIZONTAL at the end so
	 * that later rows lay out as before.
	 */
	public void createTypeTableComponent(Container container, int line, GridBagLayout gbLayout, GridBagConstraints c ) {
		JPanel table = createTypePanel();
		
		// switching between simple and array type changes the editor
		ActionListener changeTypeListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				changeEditor();
			}
		};
		
		ButtonGroup bg = new ButtonGroup();
		JPanel arrayPanel = new JPanel();
		LayoutManager layout = new GridLayout(2,1);
		arrayPanel.setLayout(layout);
		arrayPanel.setOpaque(false);
		
		radioSimple = new JRadioButton(_localizator.getResourceString("TYPE_SIMPLE"));
		radioSimple.setOpaque(false);
		radioSimple.setHorizontalTextPosition(SwingConstants.LEFT);
		radioSimple.setForeground(UIUtils.dunesGrayText);
		radioSimple.setHorizontalAlignment(SwingConstants.RIGHT);
		radioSimple.addActionListener(changeTypeListener);
		arrayPanel.add(radioSimple);
		bg.add(radioSimple);
		
		radioArray = new JRadioButton(_localizator.getResourceString("TYPE_ARRAY"));
		radioArray.setOpaque(false);
		radioArray.setHorizontalTextPosition(SwingConstants.LEFT);
		radioArray.setForeground(UIUtils.dunesGrayText);
		radioArray.setHorizontalAlignment(SwingConstants.RIGHT);
		radioArray.addActionListener(changeTypeListener);
		arrayPanel.add(radioArray);
		
		JPanel fullArrayPanel = new JPanel(new BorderLayout());
		fullArrayPanel.add(arrayPanel, BorderLayout.NORTH);
		fullArrayPanel.setOpaque(false);
		bg.add(radioArray);
		
		// Set position into dialog
		int width = 2;
		c.weightx = 0;
		c.fill = c.BOTH;
		c.gridx = 0;
		c.gridy = line;
		gbLayout.setConstraints( fullArrayPanel, c );
		container.add(fullArrayPanel);
		
		c.gridx = 1;
		c.weightx = 0;
		JPanel sep = new JPanel(new BorderLayout());
		JSeparator sepa = ControllerHelper.getCommonSeparator();
		sep.setBorder(new EmptyBorder(8, 0, 0, 0));
		sep.add(sepa, BorderLayout.NORTH);
		sep.setOpaque(false);

		// The separator column is held to 5 pixels wide.
		sep.setPreferredSize(new Dimension(5, 2));
		sep.setMinimumSize(new Dimension(5, 2));
		sep.setMaximumSize(new Dimension(5, 0));
		
		gbLayout.setConstraints( sep, c );
		container.add(sep);

		c.gridx = 2;
		c.gridwidth = width;
		c.weightx = 1;
		// The table row must not grow vertically, so weighty is saved, forced to 0 for the table,
		// then restored.
		double oldWeighty = c.weighty;
		c.weighty = 0.0;
		gbLayout.setConstraints( table, c );
		container.add( table );
		c.weighty = oldWeighty;
		c.gridwidth = 1;

		c.gridx = 2 + width;
		// With width 2 the filler lands at column 4 and gets weight 0.01 against the table's 1, so
		// nearly all extra width goes to the table.
		if (width>1) {
			c.weightx = 0.01;
		} else {
			c.weightx = 0.3;
		}
		JLabel sep2 = new JLabel(" ");
		gbLayout.setConstraints( sep2, c );
		container.add( sep2 );

		c.fill = c.HORIZONTAL;
	}
	
	/**
	 * Loads the type names for the current mode from the shared TypeConverter into a one-column,
	 * non-editable table, one name per row; an unknown mode gives an empty table. It wires the
	 * selection listener, a double-click handler, the renderer and the scroll pane.
	 */
	private JPanel createTypePanel() {
		JPanel mainPanel = new JPanel( new BorderLayout() );
		mainPanel.setOpaque( false );

		String[] initialStrings = new String[0];
		if ( getMode() == MODE_CREATE_ATTRIBUTE ) {
			initialStrings = TypeConverter.getSharedConverter().
									getAvailableAttributesTypes();
		} else if ( getMode() == MODE_CREATE_PARAMETER_IN ) {
			initialStrings = TypeConverter.getSharedConverter().
									getAvailableInputTypes();
		} else if ( getMode() == MODE_CREATE_PARAMETER_OUT ) {
			initialStrings = TypeConverter.getSharedConverter().
									getAvailableOutputTypes();
		}
		 
		Vector cols = new Vector();
		for( int i=0; i < initialStrings.length; i++  ) {
			String string = initialStrings[i];
			Vector row = new Vector();
			row.add( string );
			cols.add( row );
		}

		// add a column name
		Vector names = new Vector();
		names.add( "datas" );
		TableModel model = new LocalTableModel( cols, names  );
		TypeConverter.getSharedConverter().getAvailableAttributesTypes();
		stringListTable = new JTable( model );
		stringListTable.setFillsViewportHeight( true );
		stringListTable.setSelectionBackground( UIUtils.dunesBlueSelection );
		stringListTable.setSelectionForeground( UIUtils.dunesControlBorder );
		stringListTable.setRowHeight( 16 );
		stringListTable.setShowGrid( false );
		stringListTable.setFont( UIUtils.getListTextFont() );
		stringListTable.getSelectionModel().setSelectionMode(
				ListSelectionModel.SINGLE_SELECTION );
		stringListTable.getSelectionModel().addListSelectionListener( 
				new ListSelectionListener( ) {
			public void valueChanged( ListSelectionEvent e ) {
				// When the selection becomes empty while rows exist, a type is selected again (the
				// desired type, or "string"). That fires this listener once more with a row
				// selected, which reaches changeEditor, so a type stays selected whenever the list
				// has rows.
				if ( 	stringListTable.getSelectedRow() == -1 &&
						stringListTable.getModel().getRowCount() > 0 ) {
					if ( m_desiredType == null ) {
						setSelectedType("string");
					} else {
						setSelectedType(m_desiredType);
					}
				} else {
					changeEditor();
				}
			}
		});
		stringListTable.addMouseListener( new MouseAdapter() {
			public void mouseClicked( MouseEvent e ) {
				// A double-click is turned into a "cmd.ok" event and routed through
				// actionPerformed, so it accepts and closes the dialog like the OK button.
				if ( e.getClickCount() > 1 ) {
					ActionEvent ae = new ActionEvent( e.getSource(), 
							e.getID() + 1, "cmd.ok");
					actionPerformed( ae );
				}
			}
		});
		stringListTable.setDefaultRenderer( Object.class, new LocalCellRenderer() );
		JTableKeySelectionAdapter.registerTable( stringListTable, 0 );

        JScrollPane scroll = new JScrollPane(stringListTable);
        scroll.getViewport().setBackground( VCONimbusStyle.PANEL_BACKGROUND );
        JComponentFocuseDisplayAdapter.register( stringListTable, scroll );
		// Removing the header leaves only the type names visible.
		stringListTable.setTableHeader( null );
        mainPanel.add( scroll, BorderLayout.CENTER );
		mainPanel.setMinimumSize( new Dimension(0,120) );
		return mainPanel;
	}
	
	/**
	 * Create the lower panel with the dialog buttons OK and CANCEL.
	 * @return a segment line with the buttons to action for the user.
	 */
	private JPanel createActionPanel() {
		JPanel fullPanel = new JPanel(new BorderLayout());

		JPanel buttonPanel = new JPanel();
		FlowLayout layout = new FlowLayout(FlowLayout.RIGHT);
		layout.setVgap(0);
		buttonPanel.setLayout(layout);
		buttonPanel.setOpaque(false);
		
		cancelButton = getCommonButton( _localizator.getResourceString( 
				"CANCEL_BUTTON" ), "cmd.cancel",
				JButton.CENTER );
		cancelButton.setDefaultCapable( false );
		buttonPanel.add(cancelButton);
		
		okButton = getCommonButton( _localizator.getResourceString( 
				"OK_BUTTON" ), "cmd.ok",
				JButton.CENTER );
		okButton.setDefaultCapable( false );
		buttonPanel.add( okButton );

		fullPanel.setOpaque( true );
		fullPanel.setBackground( UIUtils.dunesControlBackground );
		fullPanel.add(buttonPanel, BorderLayout.EAST );
		fullPanel.doLayout();

		Border outB = new SoloLineBorder( SwingConstants.NORTH, UIUtils.dunesGrayBorder, 1 );
		Border intB = BorderFactory.createEmptyBorder(8, 4, 0, 4 );
		Border fullBorder = BorderFactory.createCompoundBorder( outB, intB );
		fullPanel.setBorder( fullBorder );
	
		return fullPanel;
	}
	
	/**
	 * Create the RadioButton for the Mode selection with the given name and
	 * label.
	 * @param name
	 * @param title
	 */
	private JRadioButton getCommonRadioButton( String name, String title ) {
		JRadioButton result = new JRadioButton( title );
		result.setName( name );
		result.setMnemonic( name.charAt(0) );
		result.setToolTipText( "" );
		result.setHorizontalAlignment( JButton.LEFT );
		result.setBorderPainted( false );
		result.setOpaque( false );
		result.setFont( UIUtils.getNormalTextFont() );
		result.setForeground(UIUtils.dunesGrayText );
		result.setVerticalAlignment( JButton.TOP );
		result.setBorder( null );
		Border outB = new SoloLineBorder( SwingConstants.WEST, UIUtils.dunesGrayText, 1 );
		Border intB = BorderFactory.createEmptyBorder( 0, 4,0, 4 );
		Border fullBorder = BorderFactory.createCompoundBorder( outB, intB );
		result.setBorder( fullBorder );
		result.addActionListener( this );
		result.setActionCommand( "mode.change" );
		return result;
	}

	/**
	 * Create a button with the given label and action command; the first
	 * letter of the label is its mnemonic.
	 * @param name
	 * @param cmd
	 * @param pos
	 */
	private JButton getCommonButton( String name, String cmd, int pos ) {
		JButton result = UIUtils.createButton( name, cmd, null, this );
		result.setMnemonic( name.charAt(0) );
		return result;
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed( ActionEvent event ) {
		final String action = event.getActionCommand();
		 if( action.equals( "cmd.ok" ) ) {
			canceled = false;
			dispose();
		} else if( action.equals( "cmd.cancel" ) ) {
			canceled = true;
			dispose();
		} 
	}
	
	
    /**
     * Installs or removes the editor for the value depended on the type.
     */
    private void changeEditor() {
        Object oldVal=null;
        if(attributeEditor!=null) {
        }
        attributeEditor= attributesCellEditor.getEditorForType( getSelectedType() );
        try {
            attributeEditor.setEditorValue( oldVal );
            if ( attributeEditor instanceof FactoryEditor ) {
            	( ( FactoryEditor ) attributeEditor ).setFactory( getFactory() );
            }
		} catch (Exception ex) {
		}
        // An unknown mode falls through with the label and whatever text it already holds.
        JComponent c = uneditableLabel;
        if ( getMode() == MODE_CREATE_ATTRIBUTE) {
        	editorPanel.setBorder( new LineBorder( UIUtils.dunesGrayBorder ) );
            c=attributeEditor.getComponent( true, false, false );
        } else if ( getMode() == MODE_CREATE_PARAMETER_IN) {
        	editorPanel.setBorder( new EmptyBorder( 0,0,0,0 ) );
        	uneditableLabel.setText( 
        			_localizator.getResourceString( "UNEDITABLE_VALUE_PARAMETER" ) );
            c=uneditableLabel;
        } else if ( getMode() == MODE_CREATE_PARAMETER_OUT) {
        	editorPanel.setBorder( new EmptyBorder( 0,0,0,0 ) );
        	uneditableLabel.setText( 
        			_localizator.getResourceString( "UNEDITABLE_VALUE_NO_CREATE" ) );
            c=uneditableLabel;
        }
        // Swapping a child of a panel that is already visible needs revalidate and repaint before
        // the new component is laid out and drawn.
        editorPanel.removeAll();
        editorPanel.add(c);
        editorPanel.revalidate();
        editorPanel.repaint();
    }


    private String getCurrentName() {
        return tfName.getText();    
    }
    
    /**
     * @return the selected type, prefixed with "Array/" for arrays, or null
     */
    private String getSelectedType() {
        // A selected row "Date" with the array option on returns "Array/Date"; with no row
        // selected the result is null.
        int row = stringListTable.getSelectedRow();
        if (row!= -1) {
        	String val = stringListTable.getModel().getValueAt(row,0).toString();
        	if (radioArray.isSelected()) {
        		val = "Array/" + val;
        	}
        	return val;
        }
        return null;
    }

    private String getCurrentDescription() {
        return taDescription.getText();
    }
    

    private int getMode() {
    	return m_mode;
    }

    /**
     * @return the editor value converted to a string, or null
     */
    private String getCurrentValue() {
    	// Converts the editor value to a string with the selected type; a missing editor or any
    	// conversion exception yields null.
    	String result = null;
		if ( attributeEditor != null) {
        	Object val = attributeEditor.getEditorValue();
			try {
				result = TypeConverter.getSharedConverter().toString( 
						getSelectedType(), val);
			} catch (Exception e) {
				result = null;
			}
        }
        return result;
    }    
    
    /**
     * Attribute mode builds an Attribute from the name, type and converted value. Both parameter
     * modes build a ScriptModuleParameter from only the name and type. The name is the raw field
     * text, and an unknown mode returns null.
     */
    public IParameter getResult() {
     	IParameter result = null;
   		String name = tfName.getText();
   		String type = getSelectedType();
   		String desc = taDescription.getText(); 
   		if ( getMode() == MODE_CREATE_ATTRIBUTE) {
   			String val = getCurrentValue();
   	   		result = new Attribute( name, type, val );
   	   		result.setDescription(desc);
   		} else if ( getMode() == MODE_CREATE_PARAMETER_IN ) {
   			getCurrentValue();
   	   		result = new ScriptModuleParameter( name, type );
   	   		result.setDescription( desc );
   		} else if ( getMode() == MODE_CREATE_PARAMETER_OUT ) {
   			getCurrentValue();
   	   		result = new ScriptModuleParameter( name, type );
   	   		result.setDescription( desc );
   		}

        return result;
    }

	/**
	 * Defaults to type "string", an empty description, the localized "NEW_NAME_" + mode name and
	 * TypeConverter.NULL_OBJECT as the value; an existing parameter overrides all of these. The
	 * owner must be a Frame or a Dialog for a dialog to be built. Returns null when the dialog is
	 * cancelled or closed, otherwise the value of getResult.
	 */
	public static IParameter chooseElement(Window owner, int mode, 
			String [] restricted, IParameter existing, IVSOFactoryClient factory) {
		
		String desiredType = "string";
        String desc = "";
		String name = _localizator.getResourceString( "NEW_NAME_" + mode );
		Object edValue = TypeConverter.NULL_OBJECT;
		
		if (existing!=null) {
			desiredType = existing.getType();
			desc = existing.getDescription();
			name = existing.getName();
			if (existing instanceof Attribute) {
				try {
					// Only attributes carry a value; reading it goes through the factory, and a
					// ConvertorException falls back to NULL_OBJECT.
					edValue = ((Attribute)existing).getValue(factory);
				} catch (ConvertorException e) {
					edValue = TypeConverter.NULL_OBJECT;
				}
			}
		}
		
		ParameterCreatorDialog dialog = null;
		if (owner instanceof Frame) {
			dialog = new ParameterCreatorDialog( (Frame)owner, mode, restricted );
		}
		if (owner instanceof Dialog) {
			dialog = new ParameterCreatorDialog( (Dialog)owner, mode, restricted );
		}
		// Set before the type is selected, so the editor built by that selection gets the factory.
		dialog.setFactory( factory );
		
		dialog.tfName.setText(name);
		dialog.taDescription.setText(desc);
		// Stored so that windowOpened and the empty-selection handler can restore this type later.
		dialog.m_desiredType = desiredType;
		dialog.setSelectedType(desiredType);
		// Relies on setSelectedType having selected a row, which triggers changeEditor and creates
		// attributeEditor.
		dialog.attributeEditor.setEditorValue(edValue);
		
		dialog.showCreator();
		// Closing the window without a button leaves canceled true, so it is treated like Cancel.
		if (dialog.canceled) {
			return null;
		} else {
			return dialog.getResult();
		}
	}
 
	/**
	 * Ignores focus: selected rows get the table's selection colors and a blue line border, and
	 * other rows get the table colors and noFocusBorder.
	 */
	public class LocalCellRenderer extends DefaultTableCellRenderer {
		private LineBorder selBorder = new LineBorder( UIUtils.dunesBlueColor );
		
		/* (non-Javadoc)
		 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
		 */
		public Component getTableCellRendererComponent( JTable table, 
									Object value, boolean isSelected, 
									boolean hasFocus, int row, int column ) {
			if ( isSelected ) {
				super.setForeground( table.getSelectionForeground() );
				super.setBackground( table.getSelectionBackground() );
			} else {
				super.setForeground( table.getForeground() );
				super.setBackground( table.getBackground() );
			}
			setFont( table.getFont() );
			if (isSelected) {
				setBorder( selBorder );
			} else {
				setBorder( noFocusBorder );
			}
			setValue( value );
			return this;
		}
	}
	
	/**
	 * Runs the dialog once for each mode, a new attribute, an input edited from an existing Date
	 * parameter and a new output, printing each result before exiting.
	 */
	public static void main( String[] args ) {
		UIUtils.setDunesLookAndFeel();
		JFrame mainF = new JFrame();
		mainF.setBounds( 100, 100, 300, 300);
		mainF.setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE );
		mainF.setVisible( true );
		String [] values = {"one", "two", "three", "four", "five"};

		IParameter result = chooseElement( mainF, MODE_CREATE_ATTRIBUTE, values, null, null); 
        System.out.println( "Attribute Result : "+result );

        IParameter existing = new ScriptModuleParameter("gogol", "Date" );
		result = chooseElement( mainF, ParameterCreatorDialog.MODE_CREATE_PARAMETER_IN, values, existing, null ); 
        System.out.println( "Input Result : "+result );

		result = chooseElement( mainF, ParameterCreatorDialog.MODE_CREATE_PARAMETER_OUT, values, null, null); 
        System.out.println( "Output Result : "+result );
        
		System.exit( 0 );
	}
	
	public void navigateConfigurationElement(ConfigurationElement element, String key) {
		// nop
	}

	public void setFactory( IVSOFactoryClient factory) {
		m_factory = factory;
	}

	public IVSOFactoryClient getFactory() {
		return m_factory;
	}

	public boolean useFactory() {
		return false;
	}
	
	/**
	 * Cells are never editable, so clicks never start a cell editor.
	 */
	private class LocalTableModel extends DefaultTableModel {
		LocalTableModel( Vector data, Vector columnNames  ) {
			super( data, columnNames );
		}
			
		public boolean isCellEditable( int row, int column ) {
			return false;
		}
	}
}
