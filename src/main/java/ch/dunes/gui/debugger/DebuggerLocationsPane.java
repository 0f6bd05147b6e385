/*
 * Lists the debugger's current debug locations in a single-select table with four columns: token
 * state icon, object name with icon, element name and line number. initialize creates the table
 * and must run before startup or reloadTable, since the constructor does not call it. reloadTable
 * pulls every location from the debugger pane's factory and sends any exception to the pane's
 * errorHandler. Selecting a row asks the pane to navigate to that location and its workflow token.
 */
package ch.dunes.gui.debugger;

import ch.dunes.gui.SoloLineBorder;
import ch.dunes.gui.UIUtils;
import ch.dunes.model.IVSOFactory;
import ch.dunes.model.debugger.DebugLocation;
import ch.dunes.model.debugger.ScriptSlotEntry;
import ch.dunes.model.type.TypeConverter;
import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.vso.list.GenericListPanel;
import ch.dunes.vso.list.ListPanelEvent;
import ch.dunes.vso.list.ListPanelListener;
import ch.dunes.vso.list.VSOListPanel;
import ch.dunes.vso.state.WorkflowTokenStateHelper;

import java.util.List;

import javax.swing.Icon;
import javax.swing.SwingConstants;

/**
 * GUI class to display the debug locations.
 */
public class DebuggerLocationsPane extends DebuggerComponent implements DebugEntryPanelAdaptor {

    /**
     * Stays null until initialize runs.
     */
    private LocationListPanel locationTable;

    /**
     * Constructor for DebuggerLocationsPane.
     *
     * @param pane DebuggerPane
     */
    public DebuggerLocationsPane(DebuggerPane pane) {
        super();
        setDebuggerPane(pane);
    }

    /**
     * A null icon leaves the state column blank when there is no location or no token.
     */
    public Icon getIconState(DebugLocation location) {
        if (location == null || location.getWorkflowToken() == null) {
            return null;
        } else {
            WorkflowToken token = location.getWorkflowToken();
            return WorkflowTokenStateHelper.getWorkflowTokenIcon(token);
        }
    }

    protected void initialize() {
        locationTable = new LocationListPanel();
        locationTable.setAllowsMultiselection(false);
        locationTable.setFilterPanelVisible(false);
        // Pinning both the minimum and maximum width to 24 fixes the icon column's size.
        locationTable.getTable().getColumnModel().getColumn(0).setMaxWidth(24);
        locationTable.getTable().getColumnModel().getColumn(0).setMinWidth(24);
    	locationTable.setBorder(new SoloLineBorder(SwingConstants.SOUTH, UIUtils.dunesGrayBorder));        
        
        locationTable.addListPanelListener(new ListPanelListener() {

        public void listPanelSelectionChanged(ListPanelEvent e) {}

        public void listPanelDidSelect(ListPanelEvent e) {
            // Multiselection is off, so this is the only selected row; a null selection is
            // ignored.
            DebugLocation selected = (DebugLocation) locationTable.getSelectedElement();
            if (selected != null) {
                getDebuggerPane().navigateLocation(selected, selected.getWorkflowToken());
            }
        }
    });
        add(locationTable);
    }

    public class LocationListPanel extends GenericListPanel {

        protected String[] getColumnsTitle() {
            // The first title is blank because that column shows only the state icon.
            return new String[]{"", "Element", "item", "line"};
        }

        /**
         * Sort keys per column. Column 3 sorts by the int line number, so -1 sorts before real
         * lines even though it is shown blank. Column 0 sorts a missing token as empty.
         */
        protected Comparable getComparisonValue(int column, Object object) {
            DebugLocation dl = (DebugLocation) object;
            // Every call resolves the location's object through the pane's factory, cast to
            // IVSOFactory, whatever the column, so that factory must implement IVSOFactory.
            Object dunesObject = dl.getObject((IVSOFactory) (getDebuggerPane().getDebuggerFactory()));
            String elmName = dl.getElementName();
            String state = (dl.getWorkflowToken() != null) ? dl.getWorkflowToken().getGlobalState() : "";
            int lineNumber = dl.getLineNumber();
            String name = TypeConverter.getSharedConverter().toDisplayValue(dunesObject);
            switch (column) {
                case 0:
                    return state;
                case 1:
                    return name;
                case 2:
                    return ((elmName != null) ? elmName : "");
                case 3:
                    // The int is autoboxed to Integer, so this column sorts numerically rather
                    // than as text.
                    return lineNumber;
                default:
                    return "";
            }
        }

        protected String[] getInformationKeys(Object value) {
            DebugLocation dl = (DebugLocation) value;
            // Both information methods return empty arrays, so no extra details are shown for a
            // location.
            return new String[]{};
        }

        protected String[] getInformationValues(Object value) {
            DebugLocation dl = (DebugLocation) value;
            return new String[]{};
        }        

        protected Object getObjectValue(Object value, int column) {
            DebugLocation dl = (DebugLocation) value;
            Object dunesObject = dl.getObject((IVSOFactory) (getDebuggerPane().getDebuggerFactory()));
            String elmName = dl.getElementName();
            int lineNumber = dl.getLineNumber();
            String name = TypeConverter.getSharedConverter().toDisplayValue(dunesObject);
            switch (column) {
                case 0:
                    return getIconState(dl);
                case 1:
                    // Column 1 returns an icon and name pair rather than a single value.
                    return new Object[]{VSOListPanel.getIconValue(dunesObject), name};
                case 2:
                    return ((elmName != null) ? elmName : "");
                case 3:
                    // Any value below zero is shown blank, while 0 is shown as "0".
                    return (lineNumber > -1 ? ("" + lineNumber) : "");
                default:
                    return "";
            }
        }

        protected boolean matchSearch(Object value, String string) {
            // Every element matches any search text, so a search never hides rows.
            return true;
        }

    }

    public List<ScriptSlotEntry> getChildrenEntries(ScriptSlotEntry parent) {
        // Returns null for every parent.
        return null;
    }

    public void startup() {
        reloadTable();
    }

    public void reloadTable() {
        try {
            List<DebugLocation> locations =
                    getDebuggerPane().getDebuggerFactory().getAllDebugLocations();
            // A null list is passed on as null, leaving GenericListPanel to decide how to show it.
            if (locations != null) {
                locationTable.setElements(locations);
            } else {
                locationTable.setElements(null);
            }
        } catch (Exception e) {
            // If the factory call throws, the table keeps its previous elements.
            getDebuggerPane().errorHandler(e);
        }
    }


}
