/*
 * Panel that shows a java.util.Properties as a read-only two-column key/value table inside a
 * scroll pane. setProperties copies the properties and takes a snapshot of their keys, and the
 * inner table model reads both outer fields on each query. reloadData tells the table to query
 * again. An optional Localizator translates the headers, keys and title; when it is null, the raw
 * text is shown. showProperties wraps a new panel in a frame or a modal dialog, and Escape hides
 * the window around the table.
 */
package ch.dunes.gui.properties;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.util.Localizator;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Properties;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

public class PropertiesPanel  extends JPanel {

    /**
     * May be null; each use checks for that and falls back to plain text.
     */
    private Localizator _localizator;
    private Properties  m_properties;

    private boolean editable;

    private LocalTableModel tableModel;

    private JTable          table;


    /**
     * Row order is the iteration order of the copied Properties' key set, which is not sorted.
     * Null means no properties and gives zero rows.
     */
    private Vector          m_keys;


    public PropertiesPanel(Localizator localizator){
        super(new BorderLayout());
        _localizator = localizator;
        initialize();
    }

    private void initialize() {
        tableModel = new LocalTableModel();
        table = new JTable(tableModel);
        table.setFillsViewportHeight(true);
        table.getTableHeader().setReorderingAllowed(false);
        table.setFillsViewportHeight(true);

        final JScrollPane scroll = new JScrollPane(table);
        scroll.getViewport().setBackground(VCONimbusStyle.PANEL_BACKGROUND);
        add(scroll, BorderLayout.CENTER);



        // Escape hides the window containing the table
        Action closeAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                // The window is hidden, not disposed.
                UIUtils.getParentWindow(table).setVisible(false);
            }
        };

        // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes Escape work while focus is on the table or
        // anything inside it.
        table.getInputMap(javax.swing.JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false), "escape");
        table.getActionMap().put("escape",closeAction);
    }

    public void setHeaderCellRenderer(TableCellRenderer renderer) {
        table.getTableHeader().setDefaultRenderer(renderer);
    }

    public void setCellRenderer(TableCellRenderer renderer) {
        // Columns 0 and 1 exist because JTable builds its columns from the model's fixed count of
        // two.
        table.getColumnModel().getColumn(0).setCellRenderer(renderer);
        table.getColumnModel().getColumn(1).setCellRenderer(renderer);
        reloadData();
    }


    public void reloadData() {
        tableModel.fireTableDataChanged();
    }

    public void setProperties(Properties p){
        if(p!=null){
            // A shallow copy, so later changes to the caller's Properties do not show until
            // setProperties is called again. The key snapshot is taken from this copy.
            m_properties = (Properties)p.clone();
            m_keys = new Vector(m_properties.keySet());

        }else{
            m_properties = null;
            m_keys = null;
        }
        reloadData();
    }


    /**
     * The model does not use DefaultTableModel's own data vector; row count and cell values are
     * read from the outer panel's fields.
     */
    private class LocalTableModel extends DefaultTableModel{

        public int getColumnCount() {
            return 2;
        }

        public boolean isCellEditable(int row, int column) {
            return false;
        }

        public String getColumnName(int column) {
            switch (column) {
                case 0:
                    if(_localizator!=null)
                        return _localizator.getResourceString("KEY_COLUMN");
                    else
                        return "Key";
                case 1:
                    if(_localizator!=null)
                        return _localizator.getResourceString("VALUE_COLUMN");
                    else
                        return "Value";
            }
            return "";
        }

        /**
         * Returns zero before any setProperties call or after setProperties(null), so an empty
         * table is safe.
         */
        public int getRowCount() {
            if((PropertiesPanel.this==null)||(PropertiesPanel.this.m_keys==null))
                return 0;
            return PropertiesPanel.this.m_keys.size();
        }

        public Object getValueAt(int row, int column) {
            // Keys must be Strings; any other key type fails this cast.
            String k = (String)PropertiesPanel.this.m_keys.get(row);
            switch (column) {
            case 0:
                if(_localizator!=null)
                    return _localizator.getResourceString(k);
                else
                    return k;
            case 1:
                // get reads only the map's own entries, matching the keySet snapshot, so chained
                // default values are neither listed nor looked up.
                return PropertiesPanel.this.m_properties.get(k);
            }
            return "";
        }


    };


    public static void showProperties(Localizator localizator, Properties p, java.awt.Frame owner) {
        PropertiesPanel panel = new PropertiesPanel(localizator);
        Window win;
        String title = "Properies";
        if(localizator!=null){
            title = localizator.getResourceString("TITLE");
        }
        // With no owner, the panel goes in a standalone frame disposed on close; otherwise it goes
        // in a modal dialog on the owner.
        if(owner == null){
            JFrame f = new JFrame(title);
            f.getContentPane().setLayout( new BorderLayout() );
            f.setDefaultCloseOperation( JDialog.DISPOSE_ON_CLOSE );
            f.getContentPane().add(panel, BorderLayout.CENTER);
            win = f;
        }else{
            JDialog f = new JDialog(owner,title , true);
            f.getContentPane().setLayout( new BorderLayout() );
            f.getContentPane().add(panel, BorderLayout.CENTER);
            win = f;
        }

        win.setSize(400,300);
        UIUtils.centerWindow(win);
        // This must come before show, because for the modal dialog show blocks until the window is
        // hidden.
        panel.setProperties(p);
        win.show();

    }

    /**
     * Demo entry point: prints the system properties and shows them in a standalone frame without
     * localization.
     */
    public static void main(String[] args) {
        Properties p = System.getProperties();
        System.out.println("" + p);
        showProperties(null,p,null);
    }



}
