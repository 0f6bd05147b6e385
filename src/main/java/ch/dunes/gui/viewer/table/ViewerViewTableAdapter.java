/*
 * Supplies a table viewer with its column descriptions, row objects and each cell's value, along
 * with a contextual menu, accessory component, menu items, toolbar and an action-validation hook.
 */
package ch.dunes.gui.viewer.table;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

public interface ViewerViewTableAdapter {
    public ViewerViewTableColumnInfo[] getColumnInfo();

    public List getRowValues();

    public Object getColumnValue(Object row, int column);

    public JPopupMenu getContextualMenu(Object selectedObject);

    public JComponent getAccessroyComponent();

    public JComponent[] getViewerMenuItems();

    public JToolBar getViewerToolBar();

    public void validateActions();
}
