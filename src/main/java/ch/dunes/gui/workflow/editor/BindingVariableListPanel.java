/*
 * Table panel for choosing binding variables, with name, type, origin and description columns.
 * getColumnsTitle, getObjectValue and getComparisonValue must keep the same column order, since
 * each maps indexes 0 to 3 to the same BindingVariable fields and falls back to an empty string
 * otherwise. When iterator support is on, iterator variables show their element type in the type
 * column, and the custom cell renderer colors them and adds a tooltip. The flag can be set in the
 * constructor or changed later.
 */
package ch.dunes.gui.workflow.editor;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.model.type.Type;
import ch.dunes.vso.gui.VMATableCell;
import ch.dunes.vso.list.GenericListPanel;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;

/**
 * Panel for the selection of binding variables
 */
public class BindingVariableListPanel extends GenericListPanel {
  private static final long serialVersionUID = 1L;

  /**
   * Read by both the type column and the renderer, so a change affects rows rendered afterwards.
   */
  private boolean isIteratorBindingsSupportEnabled = false;

  //*****************************************************************************

  public BindingVariableListPanel(boolean isIteratorBindingsSupportEnabled) {
    super();
    this.isIteratorBindingsSupportEnabled = isIteratorBindingsSupportEnabled;
  }

  protected VMATableCell createTableCell() {
    // Every row uses this renderer, but it changes appearance only while iterator support is
    // enabled.
    return new IteratorVariableBindingRenderer();
  }

  /**
   * Get the information keys
   * @param value the element
   */
  protected String [] getInformationKeys(Object value) {
    String [] values = {
        _localizator.getResourceString("DESCRIPTION"),
    };
    return values;
  }

  /**
   * Get the values corresponding to the information keys
   * @param value the element
   */
  protected String [] getInformationValues(Object value) {
    // The information area holds a single pair, the description, matching the one key returned by
    // getInformationKeys.
    BindingVariable param = (BindingVariable)value;
    String [] values = {
        param.getDescription(),
    };

    return values;
  }

  /**
   * Returns the comparison value of the table elements
   * @param index the index of the column
   * @param value the object
   */
  protected Comparable getComparisonValue(int index, Object value) {
    BindingVariable param = (BindingVariable)value;

    // Sorting uses the full declared type even for iterators, while the displayed type column may
    // show the element type instead.
    switch (index) {
    case 0:
      return param.getName();
    case 1:
      return param.getType();
    case 2:
      return param.getOrigin();
    case 3:
      return param.getDescription();

    default:
      return "";
    }
  }

  /**
   * Returns the headers of the columns
   */
  protected String [] getColumnsTitle() {
    String[] values = {
        _localizator.getResourceString("NAME_COLUMN"),
        _localizator.getResourceString("RESULT_TYPE_COLUMN"),
        _localizator.getResourceString("RESULT_ORIGIN_COLUMN"),
        _localizator.getResourceString("DESCRIPTION")
    };

    return values;
  }

  /**
   * Returns the value displayed at the given column index
   */
  protected Object getObjectValue(Object createdObject, int index) {
    BindingVariable param = (BindingVariable)createdObject;

    switch (index) {
    case 0:
      return param.getName();
    case 1:
      // For an iterator variable, the shown type is the element type that Type.getElementType
      // derives from its declared type.
      if(isIteratorBindingsSupportEnabled && param.isIterator()) {
        return Type.getElementType(param.getType());
      }
      return param.getType();
    case 2:
      return param.getOrigin();
    case 3:
      return param.getDescription();

    default:
      return "";
    }
  }

  /**
   * Returns true if the search string matched the object
   */
  protected boolean matchSearch(Object search, String val) {
    BindingVariable param = (BindingVariable)search;

    // Search matches the name or the type only; origin and description text are not searched.
    if (matchInputString(param.getName(), val))
      return true;
    if (matchInputString(param.getType(), val))
      return true;

    return false;
  }

  // -------------------------------------------------------------------------

  // VCMA Renderer that displays text differently for iterator variables
  private class IteratorVariableBindingRenderer extends VMATableCell {
    private static final long serialVersionUID = 1L;

     public Component getTableCellRendererComponent(JTable table, Object value, 
         boolean isSelected, boolean hasFocus, int row, int column)
     {
       JComponent cmp = (JComponent)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

       if(!isIteratorBindingsSupportEnabled) {
         return cmp;
       }

       // The BindingVariable is fetched from the panel's elements by row index, not taken from the
       // cell value.
       BindingVariable var = (BindingVariable)getElementAt(row);

       if (var.isIterator()) {
         cmp.setForeground(VCONimbusStyle.ITERATOR_BINDING_COLOR);
         cmp.setToolTipText(_localizator.getResourceString("ITERATOR_BINDING_TOOLTIP"));
       } else {
         cmp.setForeground(UIUtils.dunesBlackColor);
         cmp.setToolTipText(null);
       }

       return cmp;
     }
   }

  // -------------------------------------------------------------------------

  public void setIteratorBindingsSupportEnabled(boolean isIteratorBindingsSupportEnabled) {
    this.isIteratorBindingsSupportEnabled = isIteratorBindingsSupportEnabled;
  }
}
