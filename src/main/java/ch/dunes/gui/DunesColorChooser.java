/*
 * Shows a modal dialog that lists a fixed palette of colors in a one-column table and returns the
 * one the user picks. showDialog finds the owning window and builds a chooser. show() then fills a
 * fresh table model from the palette, preselects the initial color or the first row, and fixes the
 * size. It blocks in setVisible until an accept or cancel path sets result and disposes the
 * dialog. The palette and the resource bundle are each built once and cached in static fields
 * shared by all instances. Every row is painted by one renderer through one shared icon whose
 * color and width are reset for each cell.
 */
package ch.dunes.gui;

import ch.dunes.gui.graphics.VCONimbusStyle;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/**
 * Dialog allowing the selection of a Color from a list
 * 
 */

public class DunesColorChooser extends JDialog implements ActionListener {

    /** List of available Colors */
    private static Vector<Color> sColors = null; 
    
    /** The color list */
    private JTable colorListTable = null;
    /** Title label */
    private JLabel titleLabel = null;
    
    /** OK button */
    private JButton okButton = null;
    /** Cancel button */
    private JButton cancelButton = null;
    
    /** Selected Color */
    private Color result = null;

    /**
     * Stays null until the first successful lookup, so a failed lookup is retried on the next
     * call.
     */
    private static ResourceBundle _resourceBundle = null;

    /**
     * Get the resource bundle for GUI strings
     * 
     * @return
     *      The resource bundle.
     */
    public static ResourceBundle getResourceBundle() {
        // On a missing bundle the exception is only printed and null is returned, so callers get
        // null rather than an exception.
        if (_resourceBundle == null) {
            try {
                _resourceBundle = PropertyResourceBundle.getBundle("ch/dunes/gui/resources/DialogPanel",
                        Locale.getDefault(), StringChooser.class.getClassLoader());
            }
            catch (MissingResourceException e) {
                e.printStackTrace();
            }
        }
        return _resourceBundle;
    }

    /**
     * Field initializers run before the constructor body, so this action and actionCancel already
     * exist when createUI binds them to the buttons and keys. Accepting with no selected row
     * leaves result null, and dispose lets the blocked setVisible in show return.
     */
    private Action actionAccept = new AbstractAction(getResourceBundle().getString("OK_BUTTON"), null) {
        public void actionPerformed(ActionEvent e) {
            int row = colorListTable.getSelectedRow();
            if (row != -1) {
                result = (Color)colorListTable.getModel().getValueAt(row, 0);
            }
            dispose();
        }
    };

    /**
     * Used by the Cancel button and the Escape key; clearing result makes show return null.
     */
    private Action actionCancel = new AbstractAction(getResourceBundle().getString("CANCEL_BUTTON"), null) {
        public void actionPerformed(ActionEvent e) {
            result = null;
            dispose();
        }
    };

    /**
     * Standard Constructor.
     * 
     * @param owner
     *            The owner window.
     */
    public DunesColorChooser(Frame owner) {
        // Modal, so setVisible in show blocks until an action disposes the dialog.
        super(owner, true);
        createUI();
        addWindowListener(new WindowAdapter() {
            public void windowOpened(WindowEvent e) {
                // Gives the table focus on opening, because the Enter binding only fires while the
                // table is focused.
                colorListTable.requestFocus();
            }
        });
    }

    /**
     * Standard Constructor.
     * 
     * @param owner
     *            The owner dialog.
     */
    public DunesColorChooser(Dialog owner) {
        super(owner, true);
        createUI();
        addWindowListener(new WindowAdapter() {
            public void windowOpened(WindowEvent e) {
                colorListTable.requestFocus();
            }
        });
    }
    
    /**
     * Shows the color selection dialog.
     * 
     * @param title The dialog title
     * @param label The label text to show above the list
     * 
     * @return the selected Color or null if the selection was cancelled
     */
    public Color show(String title, String label, Color initialColor) {
        // Reset so a reused chooser does not return the previous pick when the dialog is closed
        // without an action.
        result = null;
        setTitle(title);
        
        // The returned Vector is the shared static palette, so it is only read here.
        Vector<Color> availableColors = getAvailableColors();
        
        int selRow = -1;
        
        // DefaultTableModel takes rows as Vectors, so each color is wrapped in a one-element row;
        // row index i matches palette index i.
        Vector cols = new Vector();
        
        for (int i=0; i<availableColors.size(); i++){
        	Color c = availableColors.get(i);
        	Vector row = new Vector();
            row.add(c);
            cols.add(row);
            
            // Color.equals compares the packed RGB and alpha value. Duplicates are removed from
            // the palette, so at most one row can match.
            if (initialColor != null && c.equals(initialColor)) {
            	selRow = i;
            }
        }
        
        Vector names = new Vector();
        // One column name is needed for one column; the header is removed in createUI, so it is
        // never shown.
        names.add("datas");

        TableModel model = new LocalTableModel(cols, names);
        colorListTable.setModel(model);

        if (selRow != -1) {
        	colorListTable.getSelectionModel().setSelectionInterval(selRow, selRow);
        } else {
        	// With no initial color, or one outside the palette, the first row (a gray) is
        	// selected, so OK always has a row.
        	colorListTable.getSelectionModel().setSelectionInterval(0, 0);
        }
        
        titleLabel.setText(label + " : ");
        int h = 285;
        // pack lays out the components, then a fixed 150 by 285 size replaces the packed size.
        pack();
        int w = getWidth();
        w = 150;
        setSize(w, h);
        setResizable(false);
        
        UIUtils.centerWindow(this);
        // Blocks here because the dialog is modal; the line below runs only after dispose.
        setVisible(true);
        
        return result;
    }

    /**
     * Return available colors.
     * Fills the list of colors if needed.
     * 
     * @return The list of colors
     */
    private Vector<Color> getAvailableColors() {
    	
    	// Built lazily once. Saturation takes 0 and 64, hue goes from 0 to 255 in steps of 21.25
    	// (13 values, each 1/12 of the color wheel), and brightness takes 215, 235 and 255. That
    	// gives 78 candidates. At saturation 0 every hue gives the same gray, and hue 255/255
    	// repeats hue 0, so the contains check drops those repeats. This leaves 3 grays first,
    	// then at most 36 tinted colors.
    	if (sColors == null) {
    		sColors = new Vector<Color>();
        	
        	float saturation;
            float hue;
            float brightness;
            for ( saturation = 0; saturation <= 64; saturation +=64 ) {
              for ( hue = 0; hue <= 255; hue += 21.25 ) {
          	      for ( brightness = 215; brightness <= 255; brightness += 20 ) {
          	    	  Color c = Color.getHSBColor(hue/255,saturation/255,brightness/255);
          	    	  
          	    	  // A linear equals scan, which keeps the first occurrence and its order.
          	    	  if (!sColors.contains(c)) {
          	    		sColors.add(c);
          	    	  }
          	      }
              }
            }
    	}
    	
    	return sColors;
	}

	/**
     * Create the dialog UI.
     */
    private void createUI() {
        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.setOpaque(false);
        mainPanel.setBorder(new EmptyBorder(8, 8, 8, 8));

        getContentPane().setLayout(new BorderLayout());
        getContentPane().setBackground(VCONimbusStyle.MAIN_TAB_PANEL_BACKGROUND);

        // Initializes the table
        colorListTable = new JTable();
        // The table's colors feed the renderer, which copies the selection or normal colors into
        // each cell.
        colorListTable.setSelectionBackground(UIUtils.dunesBlueSelection);
        colorListTable.setSelectionForeground(UIUtils.dunesControlBorder);
        colorListTable.setBackground(UIUtils.dunesControlBackground);
        colorListTable.setForeground(UIUtils.dunesControlBorder);
        colorListTable.setRowHeight(24);
        colorListTable.setShowGrid(false);

        colorListTable.setFont(UIUtils.getListTextFont());
        
        // Only one selection
        colorListTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // Any click count above one, including a triple click, accepts the selection.
        colorListTable.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent e) {
                // Double click validates
                if (e.getClickCount() > 1) {
                    // Builds a synthetic event with command cmd.ok and routes it through
                    // actionPerformed, which does the same as actionAccept.
                    java.awt.event.ActionEvent ae = new java.awt.event.ActionEvent(e.getSource(), e.getID() + 1,
                            "cmd.ok");
                    actionPerformed(ae);
                }
            }
        });
        
        // DefaultTableModel reports Object as the class of every column, so this renderer draws
        // every cell.
        colorListTable.setDefaultRenderer(Object.class, new LocalCellRenderer());

        JScrollPane scroll = new JScrollPane(colorListTable);
        scroll.getViewport().setBackground(UIUtils.dunesControlBackground);
        scroll.getViewport().setOpaque(true);
        
        // Remove the header
        colorListTable.setTableHeader(null);


        titleLabel = ControllerHelper.getCommonLabel("");
        titleLabel.setVerticalAlignment(JLabel.TOP);
 
        mainPanel.add(scroll, BorderLayout.CENTER);

        // Buttons go south and the list takes the center.
        getContentPane().add(createActionPanel(), BorderLayout.SOUTH);
        getContentPane().add(mainPanel, BorderLayout.CENTER);

        // Keyboard listener
        colorListTable.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                "cancel");
        colorListTable.getActionMap().put("cancel", actionCancel);
        
        colorListTable.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "enter");
        colorListTable.getActionMap().put("enter", actionAccept);
    }

    /**
     * @return The panel containing the buttons.
     */
    private JPanel createActionPanel() {
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT,10,10));
        buttonPanel.setOpaque(false);
        
        // create the cancel button
        cancelButton = UIUtils.createButton(actionCancel);
        // Neither button is made the root pane default, so Enter is handled only by the table
        // binding.
        cancelButton.setDefaultCapable(false);
        buttonPanel.add(cancelButton);

        // create the OK button
        okButton = UIUtils.createButton(actionAccept);
        okButton.setDefaultCapable(false);
        // Added after Cancel, so FlowLayout places OK rightmost.
        buttonPanel.add(okButton);
        
        return buttonPanel;
    }

    /**
     * Handles the OK and Cancel commands.
     * 
     * @param event
     *            The ActionEvent that occurred.
     */
    public void actionPerformed(ActionEvent event) {
        // Commands other than cmd.ok and cmd.cancel are ignored and leave the dialog open.
        String action = event.getActionCommand();
        if (action.equals("cmd.ok")) {
            int row = colorListTable.getSelectedRow();
            if (row != -1) {
                result = (Color)colorListTable.getModel().getValueAt(row, 0);
            }
            dispose();
        }
        else if (action.equals("cmd.cancel")) {
            result = null;
            dispose();
        }
    }

    /**
     * The local table model.
     */
    private class LocalTableModel extends DefaultTableModel {
        /**
         * Standard constructor.
         * 
         * @param data
         *            The datas stored in a Vector.
         * @param columnNames
         *            The columns name stored in a Vector.
         */
        @SuppressWarnings("unchecked") // because called without type parameters
		LocalTableModel(Vector data, Vector columnNames) {
            super(data, columnNames);
        }

        /**
         * {@inheritDoc}
         */
        public boolean isCellEditable(final int row, final int column) {
            // With editable cells a double click would start an editor. Returning false keeps it a
            // selection click, which the mouse listener turns into an accept.
            return false;
        }
    }
    
    /**
     * Renderer used in the table.
     */
    
    public class LocalCellRenderer extends DefaultTableCellRenderer {

        /** The border of the selected icon */
        private LineBorder selBorder = new LineBorder(UIUtils.dunesBlueColor);
        
        /** Shared icon */
        private LocalIcon sharedIcon = new LocalIcon(60,20);
        
        /**
         * Constructor, sets the shared icon
         */
        public LocalCellRenderer() {
            // A single renderer component is reused for every cell, so each call below must reset
            // colors, border, icon state and text.
            super();
            
            // The icon is attached once; later calls only change its color and width.
            setIcon(sharedIcon);
        }
        
        public Component getTableCellRendererComponent(JTable table, 
                Object value, 
                boolean isSelected, 
                boolean hasFocus, 
                int row, 
                int column) {
            
            if (isSelected) {
                super.setForeground(table.getSelectionForeground());
                super.setBackground(table.getSelectionBackground());
            }
            else {
                super.setForeground(table.getForeground());
                super.setBackground(table.getBackground());
            }
            
            setFont(table.getFont());

            // Draws the component border
            if (isSelected) {
                // A selected row gets a blue line border; other rows get the default no-focus
                // border.
                setBorder(selBorder);
            } else {
                setBorder(noFocusBorder);
            }
            
            if (value instanceof Color) {
            	Color c = (Color) value;
            	
            	sharedIcon.setColor(c);
            	
            	// Stretches the swatch across the row, for example a 120 pixel table with no
            	// insets gives a 116 pixel icon.
            	int w = table.getWidth()-table.getInsets().left-table.getInsets().right-4;
            	sharedIcon.setWidth(w);
            	// Empty text so only the swatch is shown.
            	setValue("");
            }
            else {
                setValue(value);
            }
            
            return this;
        }
    }

    
    /**
     * An icon for the color list
     * 
     */
    
    class  LocalIcon implements Icon {
        
        /** Icon width */
        private int width = 0;
        /** Icon height */
        private int height = 0;
        
        /** Color to draw */
        private Color color;
        
        /**
         * Icon constructor.
         * 
         * @param w
         *            The icons width
         * @param h
         *            The icons height
         */
        public LocalIcon(int w, int h) {
            // Width starts at the constructor value and is overwritten by the renderer on every
            // call.
            width = w;
            height = h;
        }
        
        /**
         * Set the width of the icon
         * 
         * @param w the new width
         */
        public void setWidth(int w) {
        	width = w;
        }

        /**
         * {@inheritDoc}
         */
        public void paintIcon(Component c, Graphics g, int x, int y) {
            if (color != null) {
                
                // Antialiasing is turned on only when the system property
                // ch.dunes.gui.antialiasing is set to true, and it is reset to the default after
                // painting.
                if (Boolean.getBoolean("ch.dunes.gui.antialiasing")) {
                    ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                }
                
                // Shadow
                
                // Level 3
                g.setColor(new Color(50,50,50,25));
                // Three translucent layers at offsets 6, 5 and 4, each with alpha 25, overlap into
                // a darker shadow toward the swatch. The swatch at offset 3 is drawn last over
                // them. For width 116 and height 20, each shape is 110 by 14.
                g.fillRoundRect(x + 6, y + 6 , width-6, height-6, 8, 8);
                
                // Level 2
                g.setColor(new Color(50,50,50,25));
                g.fillRoundRect(x + 5, y + 5, width-6, height-6, 8, 8);
                
                // Level 1
                g.setColor(new Color(50,50,50,25));
                g.fillRoundRect(x + 4, y + 4 , width-6, height-6, 8, 8);
                
                g.setColor(color);
                g.fillRoundRect(x + 3, y + 3, width-6, height-6, 8, 8);
                // The outline is the fill color passed through ColorHelper.colorAddingBrightness
                // with -0.1.
                g.setColor(ColorHelper.colorAddingBrightness(color, -0.1f));
                g.drawRoundRect(x + 3, y + 3, width-6, height-6, 8, 8);

                if (Boolean.getBoolean("ch.dunes.gui.antialiasing")) {
                    ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_DEFAULT);
                }
            }
            else {
                // With no color set, draws a gray box crossed by a diagonal line instead of a
                // swatch.
                g.setColor(UIUtils.dunesGrayBorder);
                g.drawLine(x + 3, y + 3, x + width-4, y + height-4);
                g.drawRect(x + 3, y + 3, width-7, height-7);
            }
        }

        /**
         * {@inheritDoc}
         */
        public int getIconWidth() {
            return width;
        }

        /**
         * {@inheritDoc}
         */
        public int getIconHeight() {
            return height;
        }

		/**
		 * @return the color
		 */
		public Color getColor() {
			return color;
		}

		/**
		 * @param color the color to set
		 */
		public void setColor(Color color) {
			this.color = color;
		}
        
    }

    public static Color showDialog(Component source, String title, Color original) {
    	
    	DunesColorChooser chooser = null;
    	
        Window win = UIUtils.getParentWindow(source);

        // Dialog is checked before Frame. Any other owner, including null, throws
        // IllegalArgumentException.
        if (win instanceof Dialog) {
        	chooser = new DunesColorChooser((Dialog) win);
        } else if (win instanceof Frame) {
        	chooser = new DunesColorChooser((Frame) win);
        } else {
            throw new IllegalArgumentException("Unsupported owner : " + win);
        }

    	// An empty label is passed, and the result is the picked color or null.
    	return chooser.show(title, "", original);
    }
}
