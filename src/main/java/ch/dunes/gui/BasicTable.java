/*
 * Displays a list of arbitrary objects in a JTable, one row per element, where each column's value
 * comes from evaluating the matching expression in m_methods on the element through Reflector. The
 * fields m_columns, m_methods, m_elements and m_sorters are shared by the model, the comparator
 * and the renderers. m_sorters must be re-sized by setupSorters whenever the columns change,
 * because getColumnName and the comparator index it by column. The model encodes each column's
 * sort state as a trailing character of its name, and the header renderer strips that character
 * and shows an arrow icon instead.
 */
package ch.dunes.gui;

import ch.dunes.gui.graphics.VCONimbusBorders;
import ch.dunes.reflection.Reflector;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

/** Generic table component, with model, get methods, sorting.
 *
 */
public class BasicTable
  extends JPanel
{
  private JTable m_table;
  private BasicModel m_model;
  
  private String[] m_columns;
  private String[] m_methods;
  private List m_elements;
  /**
   * Per-column sort state: 0 means the column is ignored, 1 ascending, -1 descending; its length
   * always equals m_columns.length.
   */
  private int[] m_sorters;
  
  /**
   * Defaults to a single column whose value is each element's toString().
   */
  public BasicTable() {
    this(new String[]{"first"}, new String[]{"toString()"});
  }
  
  public BasicTable(String[] columns) {
    this(columns, new String[]{"toString()"});
  }
  
  /**
   * setupSorters must run before createUI, since the model reads m_sorters as soon as the table
   * asks for column names.
   */
  public BasicTable(String[] columns, String[] meth) {
    super(new GridLayout(1, 1));
    m_table = null;
    m_model = null;
    m_elements = null;
    m_columns = columns;
    m_methods = meth;
    setupSorters();
    createUI();
  }
  
  public void setDatas(String[] cols, String[] meth) {
    this.m_columns = cols;
    this.m_methods = meth;
    setupSorters();
    m_model.fireTableStructureChanged();
    setupSorters();
  }
  
  /**
   * The list is copied into a new Vector, so later sorting never reorders the caller's list; the
   * new elements are not sorted here, and every sort state is reset to 0.
   */
  public void setDatas(String[] cols, String[] meth, List v) {
    this.m_columns = cols;
    this.m_methods = meth;
    setupSorters();
    m_elements = new Vector(v);
    m_model.fireTableStructureChanged();
    setupSorters();
  }
  
  /**
   * A null vector leaves the table with zero rows; otherwise elements are sorted with the current
   * sort states before the table is told the data changed.
   */
  public void setElements(Vector v) {
    if (v != null) {
      m_elements = new Vector(v);
    }
    else {
      m_elements = null;
    }
    doSortElements();
    m_model.fireTableDataChanged();
  }

  /**
   * Allocates a fresh all-zero array, so any column change also clears all sort states.
   */
  private void setupSorters() {
    int max = m_columns.length;
    m_sorters = new int[max];
  }
  
  private void createUI() {
    m_model = new BasicModel();
    m_table      = new JTable( m_model );
    // Makes the table fill the scroll pane's height even when there are few rows.
    m_table.setFillsViewportHeight(true);
    m_table.getTableHeader().setDefaultRenderer(new HeaderTableCellRenderer());
    m_table.setCellSelectionEnabled(false);
    m_table.setColumnSelectionAllowed(false);
    m_table.setShowGrid(false);
    m_table.setShowVerticalLines(false);
    m_table.setShowHorizontalLines(false);
    m_table.setRowHeight(20);
    // Zero spacing means cells touch; the column separators come from the cell renderer's borders
    // instead.
    m_table.setIntercellSpacing(new Dimension(0, 0));
    m_table.setOpaque(false);
    m_table.setForeground(UIUtils.dunesGrayText);
    m_table.setBackground(UIUtils.dunesGray50);
    m_table.setFont(UIUtils.getNormalTextFont());
    m_table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    
    m_table.setDefaultRenderer(Object.class, new TitleTableCellRenderer());
    
    m_table.setBorder(VCONimbusBorders.TABLE_BORDER);
    this.add(new JScrollPane(m_table));
    
    // Clicking a header cycles the column sort: none -> ascending -> descending
    MouseListener headerMouseListener = new MouseAdapter() {
      public void mouseClicked(MouseEvent evt) {
        if (SwingUtilities.isLeftMouseButton(evt)) {
          int col = m_table.columnAtPoint(new Point(evt.getX(), evt.getY()));
          // A structure change is fired rather than a data change so the header re-reads the
          // column names with their new sort suffix.
          if (col < m_columns.length) {
            // Cycle example: 0 becomes 1, then 2 is folded to -1, then -1 becomes 0, which wraps
            // back to unsorted.
            m_sorters[col]++;
            if (m_sorters[col] > 1) {
              m_sorters[col] = -1;
            }
            doSortElements();
            m_model.fireTableStructureChanged();
          }
        }
      }
    };
    m_table.getTableHeader().addMouseListener(headerMouseListener);
  }

  protected void doSortElements() {
    if (m_elements != null) {
      Collections.sort(m_elements, createComparator());
    }
  }

  public Comparator createComparator() {
    return new InternalComparator();
  }
  
  
  /** InternalComparator
   * 
   */
  public class InternalComparator
    implements Comparator
  {
    /**
     * Columns are tried from left to right, and the first column that has a non-zero sort state
     * and unequal values decides the order. For example, with sorters {0, -1} and column 1 values
     * "b" and "a", compareTo gives a positive number, which times -1 becomes negative, so "b"
     * sorts first. Values that are null, of incompatible classes, or not Comparable count as
     * equal.
     */
    public int compare(final Object o1, final Object o2) {
      int ret = 0;
      for (int i = 0 ; i < m_model.getColumnCount(); i++) {
        Object ret1 = getObjectValue(o1, i);
        Object ret2 = getObjectValue(o2, i);
        
        int val = 0;
        if (ret1 != null && ret2 != null && ret1.getClass().isAssignableFrom(ret2.getClass())
            && ret1 instanceof Comparable) {
          val = ((Comparable)ret1).compareTo(ret2);
        }
        // Multiplying by the sort state both disables unsorted columns (0) and reverses descending
        // ones (-1).
        val *= m_sorters[i];
        if (val != 0) {
          return val;
        }
      }
      
      // else, consider equals
      return 0;
    }
  }

  /**
   * Columns beyond the method list fall back to o.toString(). If the expression throws, the
   * exception's text becomes the cell value, so errors show up in the table and also take part in
   * sorting.
   */
  public Object getObjectValue(Object o, int col) {
    Object ret = null;
    if (col < m_methods.length) {
      try {
        ret = Reflector.invokeExpressionOnTarget(m_methods[col], o);
      }
      catch (Exception ex) {
        ret = "" + ex;
      } 
    }
    else {
      ret = o.toString();
    }
    return ret;
  }

  /**
   * Reads rows and columns directly from the enclosing table's fields rather than from
   * DefaultTableModel's own data vector.
   */
  public class BasicModel
    extends DefaultTableModel {
    
    /**
     * getRowCount reports 0 until the constructor has set this flag.
     */
    private boolean init;
    
    BasicModel() {
      super();
      init = true;
    }
    
    public int getColumnCount() {
      return m_columns != null ? m_columns.length : 0;
    }
    
    /**
     * Appends "-" for descending, "+" for ascending and a space otherwise; the header renderer
     * always strips that last character.
     */
    public String getColumnName(int column) {
      if (m_columns != null 
          ) {
        if (column < m_columns.length) {
          String base = m_columns[column];
          switch (m_sorters[column]) {
            case -1 : return base + "-";
            case 1  : return base + "+";
            default:
              return base + " ";
          }
        }
        else {
          return " ";
        }
      }
      else {
        return " ";
      }
    }
    
    public Class getColumnClass(int columnIndex) {
      return Object.class;
    }
    
    public int getRowCount() {
      if (!init)
        return 0;
      else {
        if (m_elements != null) {
          return m_elements.size(); 
        }
        else {
          return 0;
        }
      }
    }
    
    /**
     * Returns an empty string when there are no elements, the row element is null or no methods
     * are set.
     */
    public Object getValueAt(int row, int column) {
      if (m_elements != null) {
        Object o = m_elements.get(row);
        if (o != null && m_methods != null) {
          Object ret = getObjectValue(o, column);
          return ret;
        }
      }
      return "";
    }
  }
  
  
  /**
   * C'est le HeaderRenderer.
   */
  public class HeaderTableCellRenderer
    extends DefaultTableCellRenderer
  {
    /**
     * Loaded once per renderer; arrow icons are shared by every header cell.
     */
    private Font nFont = null;
    private Icon iconUp = null;
    private Icon iconDown = null;
    private Border fullBorder = null;
    
    public HeaderTableCellRenderer() {
      nFont  = UIUtils.getNormalTextFont();
      iconUp = UIUtils.getIconImage(this, "/ch/dunes/gui/resources/images/ArrowUp_12.gif");
      iconDown = UIUtils.getIconImage(this, "/ch/dunes/gui/resources/images/ArrowDown_12.gif");
      
      // The header cell gets a one-pixel line on its east side plus 3 pixels of left padding.
      Border outBorder = new SoloLineBorder(SwingConstants.EAST, UIUtils.dunesGray50, 1);
      Border inBorder = new EmptyBorder(0, 3, 0, 0);
      fullBorder = new CompoundBorder(outBorder, inBorder);
    }
    
    public Component getTableCellRendererComponent(  javax.swing.JTable table
                                                   , Object value
                                                   , boolean sel
                                                   , boolean hasFocus
                                                   , int row
                                                   , int column) {
      super.getTableCellRendererComponent(table, value, sel, hasFocus, row, column);
      if (value instanceof String) {
        String display = (String)value;
        
        setIcon(null);
        // Only names longer than one character are stripped, so a column named "" keeps its single
        // space. For "Name+" the last character selects iconDown and the displayed text becomes
        // "Name".
        if (display != null && display.length() > 1) {
          char c = display.charAt(display.length() - 1);
          switch (c) {
            case '-' : setIcon(iconUp); break;
            case '+' : setIcon(iconDown); break;
            default :
              setIcon(null);
              break;
          }
          display = display.substring(0, display.length() - 1);        
        }

        setText(display);

        setOpaque(true);
        setHorizontalAlignment(SwingConstants.LEFT);
        setBackground(UIUtils.dunesGrayBorder);
        setForeground(UIUtils.dunesControlBorder);
        setBorder(fullBorder);
      }
      return this;
    }
  }
  
  
  /**
   * C'est l'affichage de cellule normale.<br/>
   * Gestion des types String, Number et Boolean.
   */
  public class TitleTableCellRenderer
    extends DefaultTableCellRenderer
  {
    private Font nFont = null;
    /**
     * Icons used to show Boolean cell values as yes or no marks.
     */
    private Icon iconYes = UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/icons/yes_16x16.png");
    private Icon iconNo = UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/icons/no_16x16.png");
    
    public TitleTableCellRenderer() {
      nFont  = UIUtils.getNormalTextFont();
    }
    
    public Component getTableCellRendererComponent(    javax.swing.JTable table
                                                     , Object value
                                                     , boolean sel
                                                     , boolean hasFocus
                                                     , int row
                                                     , int column ) {
      super.getTableCellRendererComponent(table, value, sel, hasFocus, row, column);
      
      setBorder(null);
      // Every column except the last draws a one-pixel line on its right edge as a column
      // separator.
      if (column < table.getColumnCount() - 1) {
        setBorder(new SoloLineBorder(SwingConstants.EAST, UIUtils.dunesGrayBorder, 1));
      }
      setOpaque(false);
      setHorizontalAlignment(SwingConstants.LEFT);
      if (value instanceof String) {
        String display = (String)value;

        // Strings get a leading space as padding, and numbers a trailing one, because the cells
        // have no inner border.
        setText(" " + display);
        setIcon(null);
      }
      else if (value instanceof Number) {
        setHorizontalAlignment(SwingConstants.RIGHT);
        
        setText(value + " ");
        setIcon(null);
        
      }
      else if (value instanceof Boolean) {
        // Booleans show only a centered icon with no text; other value types keep the text set by
        // the superclass call.
        setHorizontalAlignment(SwingConstants.CENTER);
        setText(null);
        Icon i = ((Boolean)value).booleanValue() ? iconYes : iconNo;
        setIcon(i);
      }
      return this;
    }
  }
  
}
