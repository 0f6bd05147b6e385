/*
 * Serves as both renderer and editor for every cell of the attributes table, choosing the
 * component from the value and the row's attribute. Loading values get a placeholder, attributes
 * bound to a configuration element get a link panel, and others use an Editor for their type,
 * cached by type string and shared by rendering and editing. Any editor action stops editing, and
 * getCellEditorValue reads the current editor's value.
 */
package ch.dunes.vso.attributes.editor;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.editor.ArrayEditor;
import ch.dunes.gui.editor.Editor;
import ch.dunes.gui.editor.EditorFactory;
import ch.dunes.gui.editor.FactoryEditor;
import ch.dunes.gui.editor.KeyboardInputEditor;
import ch.dunes.model.Attribute;
import ch.dunes.model.configuration.ConfigurationElement;
import ch.dunes.util.Localizator;
import ch.dunes.vso.state.ConfigurationElementStateHelper;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractCellEditor;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Cell editor in the Attributes View.
 */
public class AttributesCellEditor extends AbstractCellEditor implements TableCellEditor, TableCellRenderer, ActionListener 
{
	private static final long serialVersionUID = 1L;

	/**
	 * Resource strings of the view, read here only for the loading text.
	 */
	private static Localizator _localizator = new Localizator(AttributesCellEditor.class.getClassLoader(), "ch/dunes/vso/attributes/editor/AttributesView");

	/**
	 * Shared borders, each built on first request and then reused by every instance.
	 */
	private static Border fieldEditBorder;
	private static Border fieldNonEditBorder;
	private static Border fieldBorderNormal;
	
	/**
	 * Editor handed out by the last getTableCellEditorComponent; its value is what
	 * getCellEditorValue returns.
	 */
	private Editor currentEditor;
	/**
	 * One Editor per type string; the same instance is reconfigured for each cell of that type.
	 */
	private final Map<String,Editor> editorMap = new HashMap<String,Editor>();

	private final AttributesCellDelegate cellDelegate;
	
	private JLabel linkedLabel; 
	/**
	 * The link button navigates to toSelect and toSelectKey as they stand when clicked, and
	 * getLinkedComponent overwrites them on each call.
	 */
	private ConfigurationElement toSelect;
	private String toSelectKey;
	
	/**
	 * Single label reused for every loading cell, created on first use.
	 */
	private JLabel loadingComponent;
	
	
	public AttributesCellEditor(AttributesCellDelegate d) 
	{
		super();
		
		if(d==null) throw new NullPointerException("delegate is null");
		
		this.cellDelegate = d;	
	}	
	
	/**
	 * Get the component when the value of the attribute yet loading.
	 * @param sel
	 * @return
	 */
	protected Component getLoadingComponent(boolean sel)
	{
		if(loadingComponent==null) 
		{
			loadingComponent = new JLabel(_localizator.getResourceString("LOADING_CELL_TEXT"));
			loadingComponent.setFont(UIUtils.getListDisabledTextFont());
		}
		
		// Opaque with the selection color when selected; otherwise transparent so the table
		// background shows through.
		if(sel) {
			loadingComponent.setOpaque(true);
			loadingComponent.setBackground(UIUtils.dunesBlueSelection);
		} else {
			loadingComponent.setOpaque(false);
		}
		return loadingComponent;
	}
	
	// Cell linked to a configuration element
	protected Component getLinkedComponent(Attribute att,boolean isSelected) 
	{
		// Builds a new panel each call: a link icon scaled to 16 pixels on the west and the
		// element label in the center.
		JPanel linkedPanel = new JPanel(new BorderLayout());
		
		linkedLabel = new JLabel();
		linkedLabel.setForeground(UIUtils.dunesGrayText);
		linkedPanel.add(linkedLabel);
		
		Border in = new EmptyBorder(1, 1, 1, 1);
		linkedPanel.setBorder(in);
		linkedLabel.setFont(new Font(UIUtils.getFontFamilyName(),Font.ITALIC,11));
		
		ImageIcon i = UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/icons/Config-element16x.png");
		
		Image img = i.getImage();
		img = UIUtils.getImageFittingSize(img, 16);
		i = new ImageIcon(img);
		
		JButton linkButton = new JButton(i);
		linkButton.setBorderPainted(false);
		linkButton.setFocusPainted(false);
		linkButton.setFocusable(false);
		linkButton.setOpaque(false);
		linkButton.setBorder(new EmptyBorder(0, 0, 0, 4));
		
		linkButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if(cellDelegate!=null && toSelect!=null)
				{
					cellDelegate.navigateConfigurationElement(toSelect, toSelectKey);
				}
			}
		});
		
		JToolBar toolbar = UIUtils.createToolBar();
		toolbar.add(linkButton);
		linkedPanel.add(toolbar,BorderLayout.WEST);
		
		try 
		{
			// Looks up the element by its id; any exception shows an ERROR label with its message.
			ConfigurationElement elm = cellDelegate.getFactory().getConfigurationElementForId(att.getConfigurationElementId());
			toSelect = elm;
			toSelectKey = null;
			if(elm!=null) 
			{
				linkedLabel.setIcon(null);
				// An element named Mail with key host shows Mail : host, with its category path
				// and name as tooltip.
				linkedLabel.setText(elm.getName() + " : "+att.getConfigurationElementKey());
				toSelectKey = att.getConfigurationElementKey();
				linkedLabel.setToolTipText(elm.getCategoryPath() + " / "+elm.getName());
			}
			else
			{
				// No element for the id: a warning icon with Missing resource, and toSelect stays
				// null so the button does nothing.
				Icon warningIcon = UIUtils.getIconImage(ConfigurationElementStateHelper.class,"/ch/dunes/gui/graphics/icons/error.png");
				
				linkedLabel.setIcon(warningIcon);
				linkedLabel.setText("Missing resource");
				linkedLabel.setToolTipText("");
			}
		} catch (Exception e) {
			Icon warningIcon = UIUtils.getIconImage(ConfigurationElementStateHelper.class,"/ch/dunes/gui/graphics/icons/error.png");
			linkedLabel.setIcon(warningIcon);
			linkedLabel.setText("ERROR - "+e.getMessage());
		}
		
		if(isSelected) 
		{
			linkedPanel.setOpaque(true);
			linkedPanel.setBackground(UIUtils.dunesBlueSelection);
		} 
		else
		{
			linkedPanel.setOpaque(false);
		}
		
		return linkedPanel;
	}
	
	/**
	 * Builds the editing component; isSelected is forced to true so the edited cell always has the
	 * selection look, and a loading value gets the placeholder.
	 */
	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) 
	{
		// Force the selected state
		isSelected = true;
		
		// Loading ?
		if(value == AttributesView.LoadingObject)
		{
			return getLoadingComponent(isSelected);
		}
		
		// The table model must be an AttributesView; the attribute comes from the row, not from
		// value.
		Attribute att = ((AttributesView)table.getModel()).getAttributeAt(row);
		
		// Get the linked component for attributes using a configuration element
		if(att.isUsingConfigurationElement()) 
		{
			return getLinkedComponent(att,isSelected);
		}
		
		// Fetches the cached editor for the type, gives it an empty qualifier list and sets the
		// cell value; a value of the wrong class clears the editor instead.
		currentEditor = getEditorForType(att.getTypeAsString());
		currentEditor.setupEditor(new ArrayList<ch.dunes.model.type.TypeQualifierValue>(),null);
		try {
			currentEditor.setEditorValue(value);
		} catch (ClassCastException e) {
			// The value does not fit the editor, it is cleared
			currentEditor.setEditorValue(null);
		}

		if (currentEditor instanceof FactoryEditor) 
		{
			boolean usingFactory = cellDelegate.useFactory();
			if (usingFactory) {			
				((FactoryEditor)currentEditor).setFactory(cellDelegate.getFactory());
			}
		}

		// ((AttributesView)table.getModel()).isEditable() instead of the isSelected
		boolean edit = ((AttributesView)table.getModel()).isEditable();
		
		// No text field editor in this cell !
		if(att.isUsingConfigurationElement()) edit = false;
		
		
		// Editing mode comes from the model's isEditable rather than from selection, and the
		// delegate's isEditable is passed separately.
		return currentEditor.getComponent(edit,isSelected,cellDelegate.isEditable());
	}
	
	/**
	 * Renders the same way as editing but keeps the table's selection state; exceptions while
	 * building the editor component become a label showing their message.
	 */
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) 
	{		
		// Loading ?
		if (value == AttributesView.LoadingObject) {
			return getLoadingComponent(isSelected);
		}

		Attribute att = ((AttributesView)table.getModel()).getAttributeAt(row);
		
		// Get the linked component for attributes using a config element
		if(att.isUsingConfigurationElement()) 
		{
			return getLinkedComponent(att,isSelected);
		}
		
		try {
			Editor view = getEditorForType(att.getTypeAsString());		
			if(view==null) {
				return null;
			}
				
			try {
				view.setEditorValue(value);
			} catch (ClassCastException e) {
				// The value does not fit the editor, it is cleared
				view.setEditorValue(null);
			}
			
			// ((AttributesView)table.getModel()).isEditable() instead of the isSelected
			boolean edit = ((AttributesView)table.getModel()).isEditable();
			
			if (view instanceof FactoryEditor) {
				boolean usingFactory = cellDelegate.useFactory();
				if (usingFactory) {
					((FactoryEditor)view).setFactory(cellDelegate.getFactory());
				}
			}
			
			return view.getComponent(edit,isSelected,cellDelegate.isEditable());		
		} catch (Exception e) {
			return new JLabel(e.getMessage());
		}
	}
	
	/**
	 * Editor has changed, stop cell editor !
	 */
	protected void editorChanged() 
	{
		this.stopCellEditing();
	}
	
	/**
	 * Creates and caches an editor for a type on first use, in the mini size, with an action
	 * listener that stops editing and key-press sensitivity turned off; a null type throws
	 * NullPointerException.
	 */
	public Editor getEditorForType(String type) 
	{
		if(type!=null) 
		{
			Editor editor = editorMap.get(type);	
			if(editor==null) {
				
				editor = EditorFactory.getSharedFactory().createEditorForType(type,EditorFactory.EditorSize.MINI);
				
				editor.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						editorChanged();
					}						
				});
				
				if (editor instanceof KeyboardInputEditor) {
					((KeyboardInputEditor)editor).setSensitiveToKeyPress(false);
				}
				editorMap.put(type,editor);
			}
			
			// For array types the element type is set on every call; Array/string gives string
			// after the six-character prefix.
			if(editor instanceof ArrayEditor && type.startsWith("Array/")) {
				String subtype = type.substring("Array/".length());
				((ArrayEditor)editor).setGenericType(subtype);
			}
			
			return editor;
		}
		throw new NullPointerException("Type is null !");
	}
	
	@Override
	public Object getCellEditorValue() 
	{
		if (currentEditor == null) {
			return null;
		}

		return currentEditor.getEditorValue();
	}
	
	@Override
	public boolean isCellEditable(EventObject anEvent) 
	{
		// A mouse click starts editing only when its click count reaches the editor's clickCount,
		// so 2 needs a double click; the event source must be the JTable, and other events always
		// start editing.
		if(anEvent instanceof MouseEvent) 
		{
			JTable t = (JTable) anEvent.getSource();
			int row = t.rowAtPoint(((MouseEvent)anEvent).getPoint());
			
			Attribute att = ((AttributesView)t.getModel()).getAttributeAt(row);
			
			Editor view = getEditorForType(att.getTypeAsString());

			return ((MouseEvent)anEvent).getClickCount()>=view.clickCount();
			 
		}
		return true;
	}

	@Override
	public boolean stopCellEditing() 
	{
		// End the edition of the current editor
		if(currentEditor !=null) {
			currentEditor.endEdition();
		}
		// Runs after endEdition, so the base class notifies listeners only once the editor has
		// finished.
		return super.stopCellEditing();
	}
	
	public void actionPerformed(ActionEvent e) 
	{
		this.stopCellEditing();
	}
	
	/**
	 * Get a resource string.
	 */
	public String getResourceString(String key)
	{
		// Returns the key unchanged; the localizator is not consulted.
		return key;
	}
	
	/**
	 * Border used to display text fields in edit or non-edit mode.
	 */
	public static Border getFieldBorder(boolean edit)
	{
		// Both borders draw a one-pixel line with 3 pixels of side padding; only the line color
		// differs between edit and non-edit mode.
		if(edit) {
			if(fieldEditBorder ==null) {
				Border in = new EmptyBorder(0, 3,0 , 3);
				Border out = new LineBorder(UIUtils.dunesGrayBorder);
				fieldEditBorder = new CompoundBorder(out, in);
			}
			return fieldEditBorder;
		} else {
			if(fieldNonEditBorder ==null) {
				Border in = new EmptyBorder(0, 3, 0, 3);
				Border out = new LineBorder(UIUtils.dunesGray50);
				fieldNonEditBorder = new CompoundBorder(out, in);
			}
			return fieldNonEditBorder;
		}
		
	}
	
	public static Border getNormalFieldBorder() 
	{
		if(fieldBorderNormal ==null) {
			// Padding only, 4 pixels on each side, with no line.
			fieldBorderNormal = new EmptyBorder(0, 4, 0, 4);			
		}
		return fieldBorderNormal;
	}
}
