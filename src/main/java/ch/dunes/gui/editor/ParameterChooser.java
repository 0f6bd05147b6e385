/*
 * Modal dialog that lists IParameter objects in a one-column table with no header and returns the
 * one the user accepts, or null. The static chooseIParameter methods build a dialog for a Frame or
 * Dialog owner and call show. show fills the table, stores the row to preselect in initialRow and
 * blocks in setVisible until one of the two actions disposes the window. When the window opens, a
 * listener selects initialRow and scrolls to it. actionAccept writes the selected row into result
 * and actionCancel clears it, and show returns that field once the modal loop ends; typing in the
 * table jumps to matching names through searchForText.
 */
package ch.dunes.gui.editor;

import ch.dunes.gui.UIUtils;
import ch.dunes.model.Attribute;
import ch.dunes.model.IParameter;
import ch.dunes.util.Localizator;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collection;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/**
 * This dialog is used to choose a single IParameter (IN, OUT, Attribute,...).
 *
 */
public class ParameterChooser extends JDialog
{
	private JTable stringListTable = null;
	private JButton okButton = null;
	private JButton cancelButton = null;
	/**
	 * The two actions write this while the dialog is up, and show reads it after setVisible
	 * returns; show resets it to null first so an earlier choice does not carry into a new call.
	 */
	private IParameter result = null;
	/**
	 * Row to select when the window opens; show sets it before setVisible, and the windowOpened
	 * listener reads it.
	 */
	private int initialRow;
	/**
	 * Filled by the static block at the end of the class, which class initialization runs before
	 * any instance field below reads it.
	 */
	private static Localizator _localizator;

    /**
     * Accepts the selected row; shared by the OK button, the Enter binding and the double-click
     * listener.
     */
    private Action actionAccept = new AbstractAction(_localizator.getResourceString("ACCEPT"), null)
    {
        public void actionPerformed(ActionEvent e)
        {
            int row = stringListTable.getSelectedRow();
            // No selection gives row -1, and result then keeps the null that show set, so
            // accepting with nothing selected returns null like a cancel.
            if(row != -1)
                result = (IParameter) stringListTable.getModel().getValueAt(row, 0);
            // Disposing ends the modal setVisible call in show, which then returns result.
            dispose(); // hide window
        }
    };

    private Action actionCancel = new AbstractAction(_localizator.getResourceString("CANCEL"), null)
    {
        public void actionPerformed(ActionEvent e)
        {
            result = null;
            dispose();
        }
    };

    /**
	 *Constructor for the ParameterChooser object.
	 */
	public ParameterChooser(Frame owner)
	{
		// The second argument makes the dialog modal, which is what lets show block until a choice
		// is made.
		super(owner, true);
		createUI();
		// initialRow is only known once show runs, so the selection waits until the window
		// actually opens.
		addWindowListener(new WindowAdapter()
		{
			public void windowOpened(WindowEvent e)
			{
				stringListTable.requestFocus();
				stringListTable.getSelectionModel().setSelectionInterval(initialRow, initialRow);
				// The chosen row's cell rectangle is scrolled into view, so a preselected row far
				// down the list is visible.
				stringListTable.scrollRectToVisible(stringListTable.getCellRect(initialRow, 0, false));
			}
		});
	}
	/**
     * Constructor for the ParameterChooser object.
     */
	public ParameterChooser(Dialog owner)
    {
        // Same setup as the Frame constructor, with a dialog as owner.
        super(owner, true);
        createUI();
		addWindowListener(new WindowAdapter()
		{
			public void windowOpened(WindowEvent e)
			{
				stringListTable.requestFocus();
				stringListTable.getSelectionModel().setSelectionInterval(initialRow, initialRow);
				stringListTable.scrollRectToVisible(stringListTable.getCellRect(initialRow, 0, false));
			}
		});
    }

    /**
     * Shows the dialog and let the user choose a IParameter. 
     * the available IParameter is defined by <code>availables</code>.
     *
     * @param availables     the list of availables IParameter.
     * @param currentType          is the current type of the value.
     * @return      the selected IParameter or <code>null</code> if user canceled.
     */
    public IParameter show(IParameter[] availables, String currentType)
    {
		setTitle(_localizator.getResourceString("IPARAMETER_CHOOSER_TITLE"));
		String type=currentType;
		// Array types are matched on their element type: a leading "Array/" in any letter case is
		// stripped, so "Array/Number" becomes "Number".
		if((currentType!=null) && (currentType.toLowerCase().startsWith("Array/".toLowerCase())))
		{
			type=currentType.substring("Array/".length());
		}
		result = null;
		int selRow=0;
        Vector cols = new Vector();
        for(int i=0; i<availables.length; i++)
        {
        	IParameter param = availables[i];
        	// Each row vector holds the parameter object itself; LocalCellRenderer turns it into
        	// text.
        	Vector row = new Vector();
        	row.add(param);
            cols.add(row);
			// The preselected row is the one whose name, not type, equals the type string ignoring
			// case; if several match the last wins, and with none row 0 stays. In main, passing
			// "two" selects row 1.
			if((type!=null)&&(param.getName().equalsIgnoreCase(type)))
					selRow = i;
        }
        Vector names = new Vector();
        names.add("datas");
        // A single column whose name is never shown, because createUI removes the table header.
        TableModel model = new LocalTableModel(cols, names);
        stringListTable.setModel(model);
        initialRow=selRow;

        // Height is fixed at 285 while pack supplies the width, and the user cannot resize
        // afterwards.
        int h = 285;
        pack();
		int w = getWidth();
		setSize(w, h);
		setResizable(false);
		UIUtils.centerWindow(this);	
        // Blocks here because the dialog is modal; if the window is closed without either action,
        // result keeps the null set above.
        setVisible(true);
        
        return result;
    }
    
    /**
     * Build the user interface
     */
    private void createUI()
    {
    	JPanel mainPanel = new JPanel(new BorderLayout());
    	mainPanel.setOpaque(false);
    	mainPanel.setBorder(new EmptyBorder(8, 8, 8, 8));
    	getContentPane().setLayout(new java.awt.BorderLayout());
        getContentPane().setBackground(UIUtils.dunesGray50);
        stringListTable = new JTable();
        stringListTable.setFillsViewportHeight(true);
        stringListTable.setSelectionBackground(UIUtils.dunesBlueSelection);
        stringListTable.setSelectionForeground(UIUtils.dunesControlBorder);
        stringListTable.setRowHeight(16);
        stringListTable.setShowGrid(false);
        stringListTable.setFont(UIUtils.getListTextFont());
        stringListTable.addKeyListener(new KeyAdapter()
		{
			// Characters typed close together build up one search string, held per listener.
			private StringBuffer typingBuffer = new StringBuffer();
			private long lastInput = -1; 
			public void keyTyped(KeyEvent e)
			{
				long now = System.currentTimeMillis();
				// A gap of more than 500 ms starts a new search; lastInput starting at -1 makes
				// the first key start fresh. Typing "t" then "h" quickly searches "th"; after a
				// pause, "o" searches just "o".
				if(now - lastInput > 500)
				{
					typingBuffer.delete(0, typingBuffer.length());
				}
				lastInput = now;
				typingBuffer.append(e.getKeyChar());
				searchForText(typingBuffer.toString());
			}
        });
        stringListTable.addMouseListener(new MouseAdapter()
        {
        	
        	public void mouseClicked(MouseEvent e)
        	{
        		// A click count above one accepts the currently selected row, as the OK button
        		// does; actionAccept does not read the event built here.
        		if(e.getClickCount() > 1)
        		{
        			// double - click
        			ActionEvent ae = new ActionEvent(e.getSource(), e.getID() + 1, "cmd.ok");
        			actionAccept.actionPerformed(ae);
        		}
        	}
        });
    	// Object.class covers every cell, since DefaultTableModel reports Object as the column
    	// class.
    	stringListTable.setDefaultRenderer(Object.class, new LocalCellRenderer());
		// the table is embedded into a scrollpane
		JScrollPane scroll = new JScrollPane(stringListTable);
		scroll.getViewport().setBackground(UIUtils.dunesControlBackground);
		scroll.getViewport().setOpaque(true);
		scroll.setBorder(new LineBorder(UIUtils.dunesGrayBorder));
		stringListTable.setTableHeader(null);
		JPanel leftPanel = new JPanel();
        BoxLayout layout = new BoxLayout(leftPanel, BoxLayout.Y_AXIS);
        leftPanel.setLayout(layout);
        leftPanel.setOpaque(false);
		// Label placed in a vertical box on the west side, left of the list.
		JLabel label = new JLabel(_localizator.getResourceString("IPARAMETER") + "  :  ");
		label.setFont(UIUtils.getNormalTextFont());
        leftPanel.add(label);
        mainPanel.add(leftPanel, BorderLayout.WEST);
		mainPanel.add(scroll, BorderLayout.CENTER);
        // create the OK/Cancel buttons
        getContentPane().add(createActionPanel(), BorderLayout.SOUTH);
	    getContentPane().add(mainPanel, BorderLayout.CENTER);

        // Escape is bound for the whole focused window so it cancels wherever focus sits, while
        // Enter accepts only when the table itself has focus.
        stringListTable.getInputMap(JTable.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
        stringListTable.getActionMap().put("cancel", actionCancel);
        stringListTable.getInputMap(JTable.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "enter");
        stringListTable.getActionMap().put("enter", actionAccept);
    }

    /**
     * Create the button OK/Cancel
     */
    
    private JPanel createActionPanel()
    {
        JPanel fullPanel = new JPanel(new BorderLayout());
        JPanel buttonPanel = new JPanel();
        GridLayout layout = new GridLayout(1, 2);
        buttonPanel.setLayout(layout);
        buttonPanel.setOpaque(false);
        // Cancel sits left of OK in a one-row grid pinned to the east edge; neither button may
        // become the default button, so Enter stays with the table binding.
        cancelButton = getCommonButton(actionCancel);
		// GridLayout gives every cell the largest preferred size, so this size also governs the OK
		// button unless that one is wider.
		cancelButton.setPreferredSize(new Dimension(80, 24));
        cancelButton.setDefaultCapable(false);
        buttonPanel.add(cancelButton);
        okButton = getCommonButton(actionAccept);
        okButton.setDefaultCapable(false);
        buttonPanel.add(okButton);
        fullPanel.setOpaque(true);
        fullPanel.setBackground(UIUtils.dunesGray50);
        fullPanel.add(buttonPanel, BorderLayout.EAST);

        fullPanel.doLayout();
        return fullPanel;
    }

    /**
     * Set the specific look and feel for a JButton
     */
	private JButton getCommonButton(Action action)
	{
		JButton result = UIUtils.createButton(action);
		return result;
	}

    /**
     * Shows a IParameter chooser.
     * the available IParameter is defined by <code>initials</code>.
     *
     * @param win    The window, can be a <code>Frame</code> or a <code>Dialog</code>.
     * @param initials     the initial values.
     * @param current      the current choice.
     * @return      the selected value or <code>null</code> if user canceled.
     */
    public static IParameter chooseIParameter(Window win, IParameter[] initials, String current)
    {
        ParameterChooser chooser = null;
        // Dialog is tested before Frame; any other Window, or null, fails with
        // IllegalArgumentException before a dialog is built.
        if(win instanceof Dialog)
            chooser = new ParameterChooser((Dialog)win);
        else if(win instanceof Frame)
            chooser = new ParameterChooser((Frame)win);
        else
            throw new IllegalArgumentException("Unsupported owner : " + win);
        return chooser.show(initials, current);
    }
	/**
     * Shows a IParameter chooser.
     * the available IParameter is defined by <code>listOfIParameter</code>.
     *
     * @param win    The window, can be a <code>Frame</code> or a <code>Dialog</code>.
     * @param listOfIParameter     the initial Parameters.
     * @param current          is the current choice.
     * @return      the selected value or <code>null</code> if user canceled.
     */
    public static IParameter chooseIParameter(Window win, Collection<IParameter> listOfIParameter, String current)
    {
        ParameterChooser chooser = null;
        if(win instanceof Dialog)
            chooser = new ParameterChooser((Dialog)win);
        else if(win instanceof Frame)
            chooser = new ParameterChooser((Frame)win);
        else
            throw new IllegalArgumentException("Unsupported owner : " + win);
        IParameter[] initialParams=null;
        // A null collection is treated as an empty list.
        if(listOfIParameter!=null)
        {
        	initialParams=new IParameter[listOfIParameter.size()];
        	// toArray fills the presized array in the collection's iteration order.
        	listOfIParameter.toArray(initialParams);
        }
        else
        	initialParams=new IParameter[0];

        return chooser.show(initialParams, current);
    }
	/**
	 * Cells report not editable, so a double click reaches the accept listener instead of opening
	 * an in-place editor.
	 */
	private class LocalTableModel extends DefaultTableModel
	{
		LocalTableModel(Vector columns, Vector names)
		{
			super(columns,names);
		}
		public boolean isCellEditable(int row, int column)
		{
			return false;
		}
	}
	public class LocalCellRenderer extends DefaultTableCellRenderer
	{
		private LineBorder selBorder = new LineBorder(UIUtils.dunesBlueColor);
		/**
		 * Colours follow the selection state, and a selected row also gets a line border in
		 * dunesBlueColor. Each parameter shows as name and type, e.g. "three (Array/Number)"; a
		 * null cell shows empty text.
		 */
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			if(isSelected)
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
			if(isSelected)
				setBorder(selBorder);
			else
				setBorder(noFocusBorder);

			IParameter param = (IParameter)value;
			if(param!=null)
			{
				String txt = param.getName() + " (" + param.getType() + ")";
				setValue(txt);
			}
			else
			{
				setValue("");
			}
			return this;
		}
	}

	/**
	 * Selects the first row whose name starts with str, ignoring case; failing that, the first
	 * whose name contains it; with no match the selection stays. With main's rows, "t" selects
	 * "two" (row 1) before "three", and "hr" finds "three" in the second pass.
	 */
	public void searchForText(String str)
	{
		int rowCount = stringListTable.getModel().getRowCount();
		
		for(int i=0;i<rowCount;i++)
		{
			IParameter param = (IParameter)stringListTable.getModel().getValueAt(i,0);
			if(param.getName().toLowerCase().startsWith(str.toLowerCase()))
			{
				stringListTable.getSelectionModel().setSelectionInterval(i,i);
				Rectangle rec = stringListTable.getCellRect(i,0, true);
				stringListTable.scrollRectToVisible(rec);				
				return;
			}
		}
		// Runs only when no name started with str.
		for(int i=0;i<rowCount;i++)
		{
			IParameter param = (IParameter)stringListTable.getModel().getValueAt(i,0);
			if(param.getName().toLowerCase().indexOf(str.toLowerCase())!=-1)
			{
				stringListTable.getSelectionModel().setSelectionInterval(i,i);
				Rectangle rec = stringListTable.getCellRect(i,0, true);
				stringListTable.scrollRectToVisible(rec);				
				return;
			}
		}
	}
	/**
	 * Demo that shows an empty frame, offers four attributes with "two" preselected, prints the
	 * choice and exits the JVM.
	 */
	public static void main(String args[])
	{
		
		UIUtils.setDunesLookAndFeel();
		JFrame mainF = new JFrame();
		mainF.setBounds(100, 100, 300, 300);
		mainF.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		mainF.setVisible(true);
		
		IParameter[] values = { 
		        new Attribute("one", "string"),
		        new Attribute("two", "number"),
		        new Attribute("three", "Array/Number"),
		        new Attribute("four", "string")		        
		        };
		
		IParameter result = ParameterChooser.chooseIParameter(mainF, values, "two");
		System.out.println("Result : " + result);
		
		System.exit(0);

		
	}
	static
	{
		// Loads the "Editors" resource strings through TypeChooser's class loader, the same bundle
		// ParameterEditor uses.
		_localizator =new Localizator(TypeChooser.class.getClassLoader(), "ch/dunes/gui/editor/Editors");
	}

}
