/*
 * Adapts one TypeEditor so it serves as both the editor and the renderer for JTable cells that
 * hold type names. The constructor builds the TypeEditor for the given mode and registers a
 * listener, so any action the editor fires ends the edit. stopCellEditing first calls endEdition
 * on the editor, then lets the base class notify the table. The table then reads
 * getCellEditorValue. Because one TypeEditor backs both roles, each get...Component call loads the
 * cell value into it before returning its component.
 */
package ch.dunes.gui.editor;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.graphics.VCONimbusStyle;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class TypeTableCellEditor extends AbstractCellEditor implements TableCellEditor,
  TableCellRenderer, ActionListener {
 
  private static final long serialVersionUID = 1L;
  
  private TypeEditor typeEditor;
 
  public TypeTableCellEditor(TypeEditor.TypeEditorMode mode) {
    // A null mode is rejected before any TypeEditor is built, so typeEditor is set on every
    // constructed instance.
    if(mode == null) {
      throw new NullPointerException("delegate is null");
    }
    this.typeEditor = new TypeEditor(mode);
    // Any ActionEvent from the type editor commits the edit at once, without waiting for the table
    // to stop it.
    typeEditor.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        stopCellEditing();
      }
    });
  }

  public void setCustomTypes(Collection<String> customTypes) {
    typeEditor.setCustomTypes(customTypes);
  }
  
  @Override
  public Component getTableCellEditorComponent(JTable table, Object value,
    boolean isSelected, int row, int column) {

    // A null value stays null, which the type editor shows as "any".
    String type = null;
    if(value != null) {
      type = value.toString();
    }
    typeEditor.setEditorValue(type);

    // Editing always asks for the editable component and paints it opaque with the table selection
    // background, whether or not the row is selected.
    final JComponent cmp = typeEditor.getComponent(true, isSelected, false);
    cmp.setForeground(UIUtils.dunesControlBorder);
    cmp.setOpaque(true);
    cmp.setBackground(VCONimbusStyle.TABLE_SELECTION_BACKGROUND);
    return cmp;
  }

  public Component getTableCellRendererComponent(JTable table, Object value,
    boolean isSelected, boolean hasFocus, int row, int column) {
    
    // Unlike the editor path, a null value is rendered as "?" rather than passed on as null.
    String type = "?";
    if(value != null) {
      type = value.toString();
    }
    typeEditor.setEditorValue(type);
    
    // The component's edit look follows the table's own editability, so read-only cells render in
    // non-edit mode.
    boolean editionMode = table.isCellEditable(row, column);

    final JComponent cmp = typeEditor.getComponent(editionMode, isSelected, false);
    cmp.setForeground(UIUtils.dunesControlBorder);
    // Only selected rows are painted opaque; unselected cells stay transparent so the table
    // background shows through.
    if(isSelected) {
      cmp.setOpaque(true);
      cmp.setBackground(VCONimbusStyle.TABLE_SELECTION_BACKGROUND);
    } else {
      cmp.setOpaque(false);
    }
    return cmp;
  }

  public Object getCellEditorValue() {
    return typeEditor.getEditorValue();
  }

  public boolean isCellEditable(EventObject anEvent) {
    // A mouse event starts editing only when its click count reaches the editor's clickCount, so
    // if that is 2, a single click is refused. Key and programmatic events always start editing.
    if (anEvent instanceof MouseEvent) {
      Editor view = typeEditor;
      return ((MouseEvent)anEvent).getClickCount() >= view.clickCount();
    }
    return true;
  }

  public boolean stopCellEditing() {
    if(typeEditor != null) {
      // endEdition runs before super.stopCellEditing, which notifies the table. So whatever it
      // does to the editor state is done before the table reads getCellEditorValue.
      typeEditor.endEdition();
    }
    return super.stopCellEditing();
  }
  
  public void actionPerformed(ActionEvent e) {
    stopCellEditing();
  }

 
  public String getResourceString(String key) {
    // Returns the key unchanged; no lookup is done.
    return key;
  }
  
  public void addCompositeTypeChangeListener(CompositeTypeChangeListener listener) {
    typeEditor.addCompositeTypeChangeListener(listener);
  }
}
