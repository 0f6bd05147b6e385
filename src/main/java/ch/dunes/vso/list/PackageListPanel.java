/*
 * Lists packages with an icon and name, and the owner; the information area shows the package
 * description. A null owner is shown and sorted as the empty string. Search matches a
 * case-insensitive substring of the name, or an owner equal to the search text.
 */
package ch.dunes.vso.list;

import ch.dunes.gui.UIUtils;
import ch.dunes.util.ObjectCompare;
import ch.dunes.vso.gui.VMATableCell;

import javax.swing.Icon;
import javax.swing.SwingConstants;

public class PackageListPanel extends GenericListPanel {

  /**
   * Set when the field initializer runs and set again in initialize.
   */
  private Icon packageIcon = UIUtils.getIconImage(PackageListPanel.class, "/ch/dunes/gui/graphics/icons/Package16x.png");

  protected void initialize() {
    super.initialize();
    VMATableCell resultTableCell = createTableCell();
    resultTableCell.setHorizontalAlignment(SwingConstants.LEFT);
    getTable().getColumnModel().getColumn(1).setCellRenderer(resultTableCell);

    packageIcon = UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/icons/Package16x.png");
  }

  protected String[] getInformationKeys(Object value) {
    String[] keys = new String[] { _localizator.getResourceString("DESCRIPTION") };
    return keys;
  }

  protected String[] getInformationValues(Object value) {
    ch.dunes.model.pkg.Package pkg = (ch.dunes.model.pkg.Package) value;
    String[] values = new String[] { pkg.getDescription() };
    return values;
  }

  protected Comparable getComparisonValue(int column, Object object) {
    ch.dunes.model.pkg.Package pkg = (ch.dunes.model.pkg.Package) object;
    switch (column) {
    case 0:
      return pkg.getName();
    case 1:
      // A null owner is mapped to the empty string so the comparison never receives null.
      if (pkg.getOwner() == null)
        return "";
      return pkg.getOwner();
    default:
      return "";
    }
  }

  protected String[] getColumnsTitle() {
    String[] values = new String[] { _localizator.getResourceString("NAME_COLUMN"),
        _localizator.getResourceString("OWNER_COLUMN") };
    return values;
  }

  protected Object getObjectValue(Object value, int column) {
    ch.dunes.model.pkg.Package pkg = (ch.dunes.model.pkg.Package) value;
    switch (column) {
    case 0:
      return new Object[] { packageIcon, pkg.getName() };
    case 1:
      if (pkg.getOwner() == null)
        return "";
      return pkg.getOwner();
    default:
      return "";
    }
  }

  protected boolean matchSearch(Object value, String string) {

    ch.dunes.model.pkg.Package pkg = (ch.dunes.model.pkg.Package) value;
    if (pkg.getName().toUpperCase().indexOf(string.toUpperCase()) != -1)
      return true;
    // The owner must equal the search text exactly, so "admin" matches owner "admin" but not
    // "Admin" or "administrator".
    if (ObjectCompare.equals(pkg.getOwner(), string))
      return true;
    return false;
  }
}
