/*
 * Shows any object as its TypeConverter display string in a single untitled column, using that
 * same string for sorting and search. The information keys and values are null.
 */
package ch.dunes.vso.list;

import ch.dunes.model.type.TypeConverter;

public class ObjectListPanel extends GenericListPanel {

  protected String[] getInformationKeys(Object value) {
    return null;
  }

  protected String[] getInformationValues(Object value) {
    return null;
  }

  /**
   * The column is ignored because the panel has only one.
   */
  protected Comparable getComparisonValue(int column, Object object) {
    String title = TypeConverter.getSharedConverter().toDisplayValue(object);
    return title;
  }

  protected String[] getColumnsTitle() {
    return new String[] { "" }; //$NON-NLS-1$
  }

  protected Object getObjectValue(Object value, int column) {
    String title = TypeConverter.getSharedConverter().toDisplayValue(value);
    return title;
  }

  /**
   * Matches the display value of the object against the search text.
   */
  protected boolean matchSearch(Object value, String string) {
    String title = TypeConverter.getSharedConverter().toDisplayValue(value);
    return matchInputString(title, string);
  }
}
