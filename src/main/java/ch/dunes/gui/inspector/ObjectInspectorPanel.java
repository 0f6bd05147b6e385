/*
 * Tabbed pane with one tab, holding a scrollable TableLayout grid of a descriptor's fields, one
 * row per field in descriptor order. The columns are the label, a narrow middle separator and the
 * field component. Row heights are fixed at construction from each component's minimum height.
 * setValue later pushes the inspected object to every field, which updates the components placed
 * here.
 */
package ch.dunes.gui.inspector;

import ch.dunes.gui.UIUtils;
import ch.dunes.util.Localizator;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableModel;

import info.clearthought.layout.TableLayout;

public class ObjectInspectorPanel extends JTabbedPane {

  private Localizator localizator;
  
  private ObjectInspectorDescriptor descriptor;
  
  /**
   * Rows shorter than this many pixels are stretched to it.
   */
  private final int MIN_ROW_HEIGHT = 22;

  private TableLayout tableLayout;
  
  public ObjectInspectorPanel(ObjectInspectorDescriptor descriptor, Localizator localizator) {
    this.descriptor = descriptor;
    this.localizator = localizator;
    initialize();
  }

  private void initialize() {
    setFont(UIUtils.getNormalTextFont());
    setForeground(UIUtils.dunesBlackColor);
    setFocusable(false);
    setBackground(UIManager.getColor("title-background"));
    setOpaque(false);
    setBorder(null);
    setMinimumSize(new Dimension(0,34));
    
    double[][] sizes = new double[2][];
    // The label column takes its preferred width, the middle separator column its minimum, and the
    // value column fills the rest.
    sizes[0] = new double[] {TableLayout.PREFERRED,TableLayout.MINIMUM,TableLayout.FILL};
    sizes[1] = new double[descriptor.getFields().size()];
    int pos = 0;
    for (ObjectInspectorField field : descriptor.getFields()) {
      JComponent cmp = field.getComponent();
      // For example, a minimum height of 18 becomes 22, and 30 stays 30. Separator rows are always
      // 6, whatever their component reports.
      double h = cmp.getMinimumSize().getHeight();
      if (h < MIN_ROW_HEIGHT) {
        h = MIN_ROW_HEIGHT;
      }
      if (field instanceof SeparatorField) {
        h = 6;
      }
      sizes[1][pos] = h;
      pos ++;
    }
    
    tableLayout = new TableLayout(sizes);
    // Declared final so the resize listener below can reach it.
    final JPanel centerPanel=new JPanel(tableLayout);
    centerPanel.setOpaque(false);

    centerPanel.setBorder(new EmptyBorder(2,6,2,6));
    
    pos = 0;    
    for (ObjectInspectorField field : descriptor.getFields()) {
      String constraint;
      if (field instanceof SeparatorField) {
        // Separator rows span columns 1 to 2 and leave the label column empty. For pos 3 the
        // constraint is "1,3, 2,3". Box fields span all three columns.
        constraint = "1," + pos + ", 2," + pos;
        centerPanel.add(getSeparator(),constraint);
      } else if (field instanceof BoxField) {
        constraint = "0," + pos + ", 2," + pos;
        centerPanel.add(field.getComponent(),constraint);
      } else {
        constraint = "0," + pos;
        
        // Field titles are resource keys, translated here before becoming labels.
        String title = localizator.getResourceString(field.getTitle());
        centerPanel.add(getLabel(title),constraint);
        // "F,T" makes the middle separator fill its cell horizontally and align to the top
        // vertically.
        constraint = "1," + pos + ", F,T";
        
        centerPanel.add(getMiddleSeparator(),constraint);
        constraint = "2," + pos;
        
        // This is the field's lazily created inspector component, so later setValue calls update
        // what is shown here.
        centerPanel.add(field.getComponent(),constraint);
      }
     pos ++;
    }

    JScrollPane scroll = new JScrollPane(centerPanel);
    scroll.setOpaque(false);
    scroll.getViewport().setOpaque(false);
    scroll.setBorder(new EmptyBorder(0,0,0,0));    
    scroll.addComponentListener(new ComponentAdapter(){
      // When the viewport is narrower than the grid's preferred width, that width is clamped to
      // the viewport. The preferred size is then fixed, so later resizes can only shrink it
      // further.
      public void componentResized(ComponentEvent e) {
        JScrollPane scr = (JScrollPane)e.getSource();
        Dimension dim = centerPanel.getPreferredSize();
        int maxW = scr.getViewport().getWidth();
        if (dim.getWidth() > maxW) {
          dim.width = maxW;
          centerPanel.setPreferredSize(dim);
        }
      }
    });
    

    add(localizator.getResourceString("GENERAL_TAB"), scroll);
    // Only the scroll pane takes the opaque background; the viewport and grid stay transparent, so
    // that color shows through.
    if (descriptor.isOpaque()) {
      scroll.setOpaque(true);
      scroll.setBackground(descriptor.getBackgroundColor());    
    }
  }
  
  private JLabel getLabel(String title) {
    JLabel label = new JLabel(title);
    label.setHorizontalAlignment(JLabel.RIGHT);
    label.setVerticalAlignment(JLabel.TOP);
    label.setForeground(UIUtils.dunesGrayText );
    label.setBorder(new EmptyBorder(4,2,4,2));
    return label;
  }
  
  private JComponent getMiddleSeparator() {
    JPanel separator = new JPanel(new GridLayout(1,1));
    separator.setOpaque(false);
    JSeparator sep = new JSeparator(JSeparator.HORIZONTAL);

    separator.add(sep);

    separator.setMinimumSize(new Dimension(8,8));
    separator.setBorder(new EmptyBorder(10,2,2,2));
    return separator;
  }
  
  private JComponent getSeparator() {
    JPanel separator = new JPanel(new GridLayout(1,1));
    separator.setOpaque(false);
    JSeparator sep = new JSeparator(JSeparator.HORIZONTAL);
    separator.setBorder(new EmptyBorder(2,0,2,6));
    separator.add(sep);
    return separator;
  }
  
  public void setValue(Object testObject) {
    // Each field evaluates its own call against the same object.
    for (ObjectInspectorField field : descriptor.getFields()) {
      field.setFieldValue(testObject);
    }    
  }
  
  
  
  /**
   * Read-only model with three columns and one row per descriptor field; getValueAt returns the
   * field object whatever the column.
   */
  class LocalTableModel extends DefaultTableModel {

    public LocalTableModel () {
      super();
    }

    public int getColumnCount() {
      return 3;
    }

    public int getRowCount() {
      return ((ObjectInspectorPanel.this == null) || (ObjectInspectorPanel.this.descriptor == null)) ? 0 : ObjectInspectorPanel.this.descriptor.getFields().size();
    }

    public Object getValueAt(int row, int column) {
      return ObjectInspectorPanel.this.descriptor.getFields().get(row);
    }

    public boolean isCellEditable(int row, int column) {
      return false; 
    }
  }
}
