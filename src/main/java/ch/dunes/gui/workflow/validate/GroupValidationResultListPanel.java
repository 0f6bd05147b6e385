/*
 * Shows group validation results as a read-only table with six columns: a severity icon, the name,
 * the category, and the error, warning and info counts. It overrides GenericListPanel methods.
 * initialize fixes the column widths and allows single selection. getObjectValue fills the cells,
 * getComparisonValue gives each column's sort key, and matchSearch filters rows by name. Column
 * indexes 0 to 5 mean the same thing in getColumnsTitle, getObjectValue, getComparisonValue and
 * initialize, so changing one of these methods means changing all four.
 */
package ch.dunes.gui.workflow.validate;

import ch.dunes.gui.UIUtils;
import ch.dunes.model.dunes.ScriptModule;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.util.Localizator;
import ch.dunes.vso.list.GenericListPanel;

import javax.swing.Icon;
import javax.swing.ListSelectionModel;

public class GroupValidationResultListPanel extends GenericListPanel {

    private static final long serialVersionUID = 1L;

    /**
     * One shared bundle lookup serves every title and label in this panel, including the INFO key
     * and the column headers.
     */
    private static Localizator _localizator = new Localizator(GroupValidationPanel.class.getClassLoader(), "ch/dunes/gui/workflow/validate/Validation");
    private static Icon _infoIcon = UIUtils.getIconImage(GroupValidationResultListPanel.class, "/ch/dunes/gui/graphics/icons/info16x.png");
    private static Icon _warningIcon = UIUtils.getIconImage(GroupValidationResultListPanel.class, "/ch/dunes/gui/graphics/icons/warning_xtra_small.png");
    private static Icon _errorIcon = UIUtils.getIconImage(GroupValidationResultListPanel.class, "/ch/dunes/gui/graphics/icons/error.png");

    private static Icon _workflow = UIUtils.getIconImage(GroupValidationResultListPanel.class, "/ch/dunes/gui/graphics/icons/workflow_vco5.1_small.png");
    private static Icon _action = UIUtils.getIconImage(GroupValidationResultListPanel.class, "/ch/dunes/gui/graphics/icons/action_vco5.1_small.png");

    /**
     * Widths in pixels. Setting min and max to the same value pins a column so the user cannot
     * resize it.
     */
    private static int iconColumnSize = 20;
    private static int counterColumnSize = 65;

    @Override
    protected void initialize() {
        super.initialize();
        
        // Indexes follow getColumnsTitle: 0 is the icon, and 3, 4 and 5 are the error, warning and
        // info counts.
        getTable().getColumnModel().getColumn(0).setMinWidth(iconColumnSize);
        getTable().getColumnModel().getColumn(0).setMaxWidth(iconColumnSize);
        
        getTable().getColumnModel().getColumn(3).setMinWidth(counterColumnSize);
        getTable().getColumnModel().getColumn(3).setMaxWidth(counterColumnSize);
        
        getTable().getColumnModel().getColumn(4).setMinWidth(counterColumnSize);
        getTable().getColumnModel().getColumn(4).setMaxWidth(counterColumnSize);

        getTable().getColumnModel().getColumn(5).setMinWidth(counterColumnSize);
        getTable().getColumnModel().getColumn(5).setMaxWidth(counterColumnSize);
        
        // Only one result row can be selected at a time.
        getTable().getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    }

    @Override
    protected String[] getInformationKeys(Object value) {
        // The single key pairs with the single value from getInformationValues, so both arrays
        // must keep the same length.
        return new String[] { _localizator.getResourceString("INFO") };

    }

    @Override
    protected String[] getInformationValues(Object value) {
        GroupValidationElement elm = (GroupValidationElement) value;
        return new String[] { elm.getName() };
    }

    /**
     * Column 0 sorts on the element itself, so its order comes from the element's own Comparable
     * ordering. Any column outside 0 to 5 yields null.
     */
    protected Comparable getComparisonValue(int column, Object object) {
        GroupValidationElement elm = (GroupValidationElement) object;

        switch (column) {
            case 0:
                return elm;
            case 1:
                return elm.getName();
            case 2:
                return elm.getCategory();
            case 3:
                return elm.getErrorCount();
            case 4:
                return elm.getWarningCount();
            case 5:
                return elm.getInfoCount();
            default:
                return null;
        }
    }

    /**
     * Array order defines the column indexes. The blank first title heads the narrow icon column.
     */
    protected String[] getColumnsTitle() {
        return new String[] {
            " ",
            _localizator.getResourceString("NAME"),
            _localizator.getResourceString("CATEGORY"),
            _localizator.getResourceString("ERRORS"),
            _localizator.getResourceString("WARNINGS"),
            _localizator.getResourceString("INFOS") };
    }

    protected boolean isTableCellEditable(Object object, int column) {
        return false;
    }

    protected Object getObjectValue(Object value, int column) {
        GroupValidationElement elm = (GroupValidationElement) value;
        switch (column) {
            case 0:
                // The icon depends on severity and can be null.
                return getIconForElement(elm);
            case 1:
                // A workflow or action gets a type icon beside its name. Any other object shows
                // its name alone.
                if (elm.getObject() instanceof Workflow) {
                    // A workflow row returns a two-element array of icon and name instead of a
                    // plain string.
                    return new Object[] { _workflow, elm.getName() };
                } else if (elm.getObject() instanceof ScriptModule) {
                    return new Object[] { _action, elm.getName() };
                }
                return elm.getName();
            case 2:
                return elm.getCategory();
            case 3:
                return elm.getErrorCount();
            case 4:
                return elm.getWarningCount();
            case 5:
                return elm.getInfoCount();
        }

        // Columns outside 0 to 5 display an empty string.
        return "";
    }

    /**
     * Error, info and warning each map to their own icon. Any other severity value returns null.
     */
    private Object getIconForElement(GroupValidationElement elm) {
        if (elm.getSeverity() == ValidationElement.SEVERITY_ERROR) {
            return _errorIcon;
        }
        if (elm.getSeverity() == ValidationElement.SEVERITY_INFO) {
            return _infoIcon;
        }
        if (elm.getSeverity() == ValidationElement.SEVERITY_WARNING) {
            return _warningIcon;
        }
        return null;
    }

    protected boolean isQuickFixEnabled() {
        return true;
    }

    protected boolean matchSearch(Object value, String string) {
        GroupValidationElement elm = (GroupValidationElement) value;
        // Case-insensitive substring match. An empty search string matches every row, because
        // indexOf("") returns 0.
        return (elm.getName().toLowerCase().indexOf(string.toLowerCase()) != -1);
    }
}
