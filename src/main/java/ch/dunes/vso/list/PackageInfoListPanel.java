/*
 * Lists PackageInfo entries in three columns of name, owner and size. The size cell shows the
 * readable form while sorting uses the raw size. The information area shows a description key with
 * an empty value. Search is a case-insensitive substring match on the name.
 */
package ch.dunes.vso.list;

import ch.dunes.gui.UIUtils;
import ch.dunes.model.pkg.impexp.PackageInfo;
import ch.dunes.vso.gui.VMATableCell;

import javax.swing.Icon;
import javax.swing.SwingConstants;

public class PackageInfoListPanel extends GenericListPanel {

  private Icon packageIcon;

  protected void initialize() {
    super.initialize();
    VMATableCell resultTableCell = createTableCell();
    resultTableCell.setHorizontalAlignment(SwingConstants.LEFT);
    // Column 1, the owner column, gets a left-aligned renderer.
    getTable().getColumnModel().getColumn(1).setCellRenderer(resultTableCell);

    packageIcon = UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/icons/Package16x.png"); //$NON-NLS-1$
  }

  protected String[] getInformationKeys(Object value) {
    String[] keys = new String[] { _localizator.getResourceString("DESCRIPTION") };
    return keys;
  }

  protected String[] getInformationValues(Object value) {
    PackageInfo pInfo = (PackageInfo) value;
    String[] values = new String[] { "" };
    return values;
  }

  protected Comparable getComparisonValue(int column, Object object) {
    PackageInfo pInfo = (PackageInfo) object;
    switch (column) {
    case 0:
      return pInfo.getName();
    case 1:
      return pInfo.getOwner();
    case 2:
      // Sorting uses getSize while the cell shows getReadableSize, so the order follows the raw
      // value rather than the displayed text.
      return pInfo.getSize();
    }
    return "";
  }

  protected String[] getColumnsTitle() {
    String[] values = new String[] { _localizator.getResourceString("NAME_COLUMN"),
        _localizator.getResourceString("OWNER_COLUMN"),
        _localizator.getResourceString("SIZE") };
    return values;
  }

  protected Object getObjectValue(Object value, int column) {
    PackageInfo pInfo = (PackageInfo) value;
    switch (column) {
    case 0:
      return pInfo.getName();
    case 1:
      return pInfo.getOwner();
    case 2:
      return pInfo.getReadableSize();
    default:
      return "";
    }
  }

  protected boolean matchSearch(Object value, String string) {

    PackageInfo pInfo = (PackageInfo) value;
    // Both sides are upper-cased, so "core" matches "Core-Lib".
    if (pInfo.getName().toUpperCase().indexOf(string.toUpperCase()) != -1)
      return true;
    return false;
  }
}
