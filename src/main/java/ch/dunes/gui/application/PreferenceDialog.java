/*
 * Modal dialog that lists the application's preference elements in a one-column table, with the
 * selected element's panel shown on the right under its title. The constructor copies the elements
 * from the default Application and builds one table row and one panel for each, in the same order,
 * so a row index is also a panel index. It then lets every element load its values and selects the
 * first row. Save applies every element, refreshes the focus frame's selection and hides the
 * dialog; cancel hides it without applying anything.
 */
package ch.dunes.gui.application;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.graphics.VCOFonts;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.util.Localizator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

public class PreferenceDialog extends JDialog
	implements ActionListener, ListSelectionListener
{
	private static final long serialVersionUID = 1L;
	private JTable table = null;
	/**
	 * Shown when an index has no matching panel, for example when there are no elements.
	 */
	private JComponent emptyInsepctor = new JPanel();
	private JPanel displayPanel = null;
	/**
	 * Panels kept parallel to the table rows: entry i belongs to row i.
	 */
	private Vector components = new Vector();
	private DefaultTableModel tableModel = null;
	private JScrollPane scroll = null;
	private Vector elements = new Vector();
	private JLabel titleLabel;
	/**
	 * Reads its labels from the same bundle path that EditionPane uses.
	 */
	static Localizator _local = new Localizator(PreferenceDialog.class.getClassLoader(), "ch/dunes/gui/application/EditionPane");
	
	public PreferenceDialog(Frame frame)
	{
		super(frame, true);
		Application app = Application.getDefaultApplication();
		setTitle(_local.getResourceString("PREFERENCES_PANEL_TITLE")+ " - "+ app.getApplicationTitle());
		// Copying into a new Vector keeps later changes to the application's collection out of the
		// dialog.
		elements = new Vector(app.getPreferenceElements());
		
		createUI();
		loadPreferences();
		table.getSelectionModel().setSelectionInterval(0,0);
	}
	
	private void createUI()
	{
		getContentPane().setBackground(VCONimbusStyle.MAIN_TAB_PANEL_BACKGROUND);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(getMiddleComponent(),BorderLayout.CENTER);
		getContentPane().add(getBottomComponent(),BorderLayout.SOUTH);
		// Must follow getMiddleComponent, because addElement uses tableModel, table and scroll,
		// which that method creates.
		populateTabs();
		placePanel(0);
	}
	
	private void populateTabs()
	{
		Enumeration loop = elements.elements();
		
		while (loop.hasMoreElements())
		{
			PreferenceElement elm = (PreferenceElement)loop.nextElement();
			addElement(elm);
		}
	}
	
	private JComponent getMiddleComponent()
	{
		JPanel panel = new JPanel(new BorderLayout());
		panel.setOpaque(false);
		tableModel = new LocalTableModel();
		table = new JTable(tableModel);
		table.setFillsViewportHeight(true);
		table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setFont(VCOFonts.LISTICON);
		table.setSelectionForeground(UIUtils.dunesSelectionColor);
		table.setSelectionBackground(VCONimbusStyle.TABLE_SELECTION_BACKGROUND);
		table.setShowGrid(false);
		// Tall rows leave room for the icon that the renderer draws above the title.
		table.setRowHeight(56);	    
		
		table.setBackground(Color.white);
		
		table.setDefaultRenderer(Object.class, new LocalTableCellRenderer());
		table.setIntercellSpacing(new Dimension(2, 2));
		table.setTableHeader(null);
		table.setBackground(VCONimbusStyle.PANEL_BACKGROUND);
		table.getSelectionModel().addListSelectionListener(this);
		
		table.setBorder(new EmptyBorder(0,0,0,0));
		scroll = new JScrollPane(table);
		scroll.setOpaque(false);
		scroll.getViewport().setOpaque(false);
		panel.add(scroll, BorderLayout.WEST);
		displayPanel = new JPanel(new GridLayout(1,1));
		displayPanel.setOpaque(false);
		
		JPanel rightPanel = new JPanel(new BorderLayout());
		rightPanel.add(displayPanel);
		rightPanel.setOpaque(false);
		JPanel topPanel = new JPanel(new BorderLayout());
		topPanel.setOpaque(false);
		titleLabel = new JLabel("TEST");
		titleLabel.setFont(VCOFonts.TITLEBOLD);
		titleLabel.setForeground(VCONimbusStyle.TEXT);
		titleLabel.setBorder(new EmptyBorder(2,6,2,6));
		titleLabel.setOpaque(false);
		topPanel.setBorder(new EmptyBorder(0,6,6,6));
		topPanel.add(titleLabel);
		rightPanel.add(topPanel, BorderLayout.NORTH);
		panel.add(rightPanel, BorderLayout.CENTER);
		panel.setBorder(new EmptyBorder(6,6,6,6));
		return panel;
	}
	
	private JComponent getBottomComponent()
	{
		JPanel panel = new JPanel(new BorderLayout());
		panel.setOpaque(false);
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		buttonPanel.setOpaque(false); 
		JButton bCancel = getCommonButton(_local.getResourceString("CANCEL_TITLE"), "cmd.cancel");
		JButton bSave = getCommonButton(_local.getResourceString("SAVE_TITLE"),"cmd.save");
		buttonPanel.add(bCancel);
		buttonPanel.add(bSave);
		panel.add(buttonPanel, BorderLayout.EAST);
		return panel;
	}

	private JButton getCommonButton(String name, String cmd)
	{
		JButton result = UIUtils.createButton(name, cmd, null, this);
		// The mnemonic is the first character of the localized label; an empty label would throw
		// StringIndexOutOfBoundsException.
		result.setMnemonic(name.charAt(0));
		return result;
	}

	private void addElement(PreferenceElement elm)
	{
		Application app = Application.getDefaultApplication();
		String name = app.getResourceString(elm.getTitle());
		JComponent c = elm.getPreferencePanel();
		c.setName(name);
		
		
		// The row holds the element itself, and the renderer reads its icon and title; the panel
		// is appended to components so that both lists keep the same index.
		tableModel.addRow(new Object[] {elm});
		components.add(c);
		// Example: a title 120 px wide needs 150 px; if that is more than the list's current
		// minimum width, the list widens. It never shrinks, so it ends at the widest title plus
		// 30.
		int offset = 30;
		int w = SwingUtilities.computeStringWidth(table.getFontMetrics(table.getFont()), name)
				+ offset;
		
		int minW = scroll.getMinimumSize().width;
		
		if (w > minW)
		{
			scroll.setMinimumSize(new Dimension(w, 0));
			scroll.setPreferredSize(new Dimension(w, 0));
		}
		getContentPane().doLayout();
	}
	
	public void actionPerformed(ActionEvent e)
	{
		String command = e.getActionCommand();
		
		// These commands match the ones given to the buttons in getBottomComponent.
		if (command.equals("cmd.cancel"))
			cancelPreferences();
		else if (command.equals("cmd.save"))
			applyPreference();
	}
	
	private void cancelPreferences()
	{
		setVisible(false);
	}
	
	private void loadPreferences()
	{
		Enumeration loop = elements.elements();
		
		while (loop.hasMoreElements())
		{
			PreferenceElement elm = (PreferenceElement)loop.nextElement();
			elm.loadPreferences(Application.getDefaultApplication() );
		}
	}
	
	private void applyPreference()
	{
		Enumeration loop = elements.elements();
		
		while (loop.hasMoreElements())
		{
			PreferenceElement elm = (PreferenceElement)loop.nextElement();
			elm.applyPreferences(Application.getDefaultApplication());
		}
		
		Application.getDefaultApplication().getFocusFrame().refreshSelection();
		setVisible(false);
	}
	
	/**
	 * Showing packs first, then raises the size to at least 640 by 550 (for example, a packed 500
	 * by 600 becomes 640 by 600) and centres the dialog; hiding only hides it.
	 */
	public void setVisible(boolean flag)
	{
		if (flag)
		{
			pack();
			Dimension size = getSize();
			if (size.width < 640)
				size.width = 640;
			if (size.height < 550)
				size.height = 550;
			setSize(size);
			UIUtils.centerWindow(this);
		}
		super.setVisible(flag);
	}
	
	/**
	 * table selection change listener
	 */
	public void valueChanged(ListSelectionEvent e)
	{
		int index = table.getSelectedRow();

		// Adjusting events are ignored. A cleared selection is forced back to row 0, and that
		// fires another event, which places the first panel, so a panel is always shown.
		if (!e.getValueIsAdjusting())
		{
			if (index == -1)
				table.getSelectionModel().setSelectionInterval(0, 0);
			else 
			{
				placePanel(index);
			}
		}
	}

	private void placePanel(int index)
	{
		JComponent cmp = emptyInsepctor;
		
		// Any index that has no panel falls back to the empty panel, and the title then shows that
		// panel's name.
		if (index != -1 && components.size() > index) 
			cmp =(JComponent) components.get(index);
		
		titleLabel.setText(cmp.getName());
		// The one-cell grid holds exactly one panel, so the old one is removed before the new one
		// is added.
		displayPanel.removeAll();
		displayPanel.add(cmp);
		cmp.revalidate();
		displayPanel.invalidate();
		displayPanel.repaint();
	}
	
	/**
	 * Non-editable table model for the preferences panel
	 */
	public class LocalTableModel extends DefaultTableModel
	{
		public LocalTableModel()
		{
			// Starts with no rows and a single column that holds PreferenceElement objects.
			super(0,1);
		}
		
		/**
		 * Always false, so a click only selects a row and never opens a cell editor.
		 */
		public boolean isCellEditable(int row, int column)
		{
			return false;
		}
	}
	
	/**
	 * Cell renderer for the preferences panel
	 */
	public class LocalTableCellRenderer extends DefaultTableCellRenderer
	{
		private Font nFont = null;
		public LocalTableCellRenderer()
		{
			nFont = UIUtils.getNormalTextFont();
			setBackground(UIUtils.dunesControlBackground);
			setOpaque(true);
			setVerticalTextPosition(JLabel.BOTTOM);
			setHorizontalTextPosition(JLabel.CENTER);
			setHorizontalAlignment(JLabel.CENTER);
			setVerticalAlignment(JLabel.NORTH);
			
		}
		
		/**
		 * The superclass call sets the default selection and focus state first; for a
		 * PreferenceElement the text, icon and colours are then replaced, while any other value
		 * keeps the default rendering.
		 */
		public Component getTableCellRendererComponent(JTable table, Object value, boolean sel,
				boolean hasFocus, int row, int column)
		{
			super.getTableCellRendererComponent(table, value, sel, hasFocus, row, column);
			
			if (value instanceof PreferenceElement)
			{
				PreferenceElement pe = (PreferenceElement)value;
				setIcon(pe.getIcon());
				Application app = Application.getDefaultApplication();
				String name = app.getResourceString(pe.getTitle());
				setText(name);
				
				if (sel)
				{
					setForeground(UIUtils.dunesBlackColor);
					setBackground(UIUtils.dunesBlueSelection);
				}
				else
				{
					setForeground(UIUtils.dunesBlackColor);
					setBackground(UIUtils.dunesControlBackground);
				}
			}
			return this;
		}
	}
}
