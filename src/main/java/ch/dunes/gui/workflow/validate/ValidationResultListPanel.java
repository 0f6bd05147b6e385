/*
 * Shows validation results as a three-column table (severity icon with title, owner name, and a
 * quick-fix link), with an info panel holding the selected result's description. Its protected
 * overrides supply the column titles, cell values, sort values and search matches for each
 * ValidationElement. The quick-fix column uses ButtonEditor as both renderer and editor. Clicking
 * a link runs the element's QuickFixAction, and the returned code decides whether the owning
 * ValidationPanel reruns validation, the element is dropped, or the dialog is hidden. The editable
 * flag, set by ValidationPanel, disables every quick-fix link while validation runs.
 */
package ch.dunes.gui.workflow.validate;

import ch.dunes.gui.ComponentBlinker;
import ch.dunes.gui.UIUtils;
import ch.dunes.util.Localizator;
import ch.dunes.vso.list.GenericListPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * List of validation results with a quick fix column.
 */
public class ValidationResultListPanel extends GenericListPanel
{

    private static final long serialVersionUID = 1L;

    /** The internationalization tools. */
    private static Localizator _localizator = new Localizator(ValidationPanel.class.getClassLoader(),
            "ch/dunes/gui/workflow/validate/Validation");

    /**
     * One icon per severity, chosen by getIconForElement for column 0.
     */
    private static Icon _infoIcon = UIUtils.getIconImage(ValidationResultListPanel.class,
            "/ch/dunes/gui/graphics/icons/info16x.png");

    private static Icon _warningIcon = UIUtils.getIconImage(ValidationResultListPanel.class,
            "/ch/dunes/gui/graphics/icons/warning_xtra_small.png");

    private static Icon _errorIcon = UIUtils.getIconImage(ValidationResultListPanel.class,
            "/ch/dunes/gui/graphics/icons/error.png");

    /**
     * May be null; the two ask methods check it before forwarding.
     */
    private ValidationPanel validationPanel;

    /**
     * False while ValidationPanel runs a validation; setEditorValue enables a quick-fix link only
     * when this is true.
     */
    private boolean editable;

    /**
     * ValidationResultListPanel constructor.
     */
    public ValidationResultListPanel(ValidationPanel validationPanel)
    {
        this.validationPanel = validationPanel;
    }

    protected void initialize()
    {
        super.initialize();
        // Separate ButtonEditor instances are used for editing and for painting, so painting other
        // cells does not overwrite the action held by the active editor.
        getTable().getColumnModel().getColumn(2).setCellEditor(new ButtonEditor());
        getTable().getColumnModel().getColumn(2).setCellRenderer(new ButtonEditor());
        // Single selection keeps getSelectedElement to one row, which the REMOVE quick-fix result
        // relies on.
        getTable().getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }

    protected String[] getInformationKeys(Object value)
    {
        // The info panel gets one key, the localized INFO label, paired with the element
        // description from getInformationValues.
        return new String[] { _localizator.getResourceString("INFO") };
    }

    protected String[] getInformationValues(Object value)
    {
        ValidationElement elm = (ValidationElement) value;
        return new String[] { elm.getDescription() };
    }

    /**
     * Column 0 sorts by the element's own ordering and column 1 by owner name. Column 2 returns
     * the same empty string for every row, so sorting on it changes nothing; other columns give
     * null.
     */
    protected Comparable getComparisonValue(int column, Object object)
    {
        ValidationElement elm = (ValidationElement) object;
        switch (column)
        {
            case 0:
                return elm;
            case 1:
                return elm.getOwnerName();
            case 2:
                return "";
        }
        return null;
    }

    protected String[] getColumnsTitle()
    {
        return new String[] { _localizator.getResourceString("TITLE"), _localizator.getResourceString("OWNER"),
                _localizator.getResourceString("QUICK_FIX") };
    }

    /**
     * Column 0 yields an icon and title pair. Column 2 yields the QuickFixAction, which may be
     * null and then renders as not available.
     */
    protected Object getObjectValue(Object value, int column)
    {
        ValidationElement elm = (ValidationElement) value;
        switch (column)
        {
            case 0:
                return new Object[] { getIconForElement(elm), elm.getTitle() };
            case 1:
                return elm.getOwnerName();
            case 2:
                return elm.getQuickFixAction();
        }
        return "";
    }

    // Severity: 2 = error, 1 = warning, 0 = info
    private Object getIconForElement(ValidationElement elm)
    {
        // Any severity other than the three constants gives a null icon.
        if (elm.getSeverity() == ValidationElement.SEVERITY_ERROR)
            return _errorIcon;
        if (elm.getSeverity() == ValidationElement.SEVERITY_INFO)
            return _infoIcon;
        if (elm.getSeverity() == ValidationElement.SEVERITY_WARNING)
            return _warningIcon;
        return null;
    }

    protected boolean matchSearch(Object value, String string)
    {
        ValidationElement elm = (ValidationElement) value;
        // Case-insensitive substring match on the title only; an empty search string matches every
        // row, because indexOf returns 0.
        return (elm.getTitle().toLowerCase().indexOf(string.toLowerCase()) != -1);
    }

    protected boolean isQuickFixEnabled()
    {
        return true;
    }

    /**
     * Checks if a cell of the table is editable.
     * 
     * @param object
     * @param column
     */
    protected boolean isTableCellEditable(Object object, int column)
    {
        // Only the quick-fix column accepts editing, which is what makes its link clickable.
        return column == 2;
    }

    private void askPanelToRevalidate()
    {
        // restart cancels any run in progress and starts a new one, which clears the list.
        if (validationPanel != null)
            validationPanel.restart();
    }

    private void askPanelToRemoveValidationElement(ValidationElement element)
    {
        if (validationPanel != null)
            validationPanel.validationElementRemoved(element);
    }

    /**
     * Button editor/renderer for quick fix.
     * 
     */
    public class ButtonEditor extends AbstractCellEditor implements ActionListener, TableCellEditor,
            TableCellRenderer
    {

        /** Table that owns the button. */
        private JTable     tableOwner;

        /**
         * The action from the last value shown; for the active editor, it is the one a link click
         * executes.
         */
        private QuickFixAction quickFixAction;

        private JButton    button;

        private JPanel     panelButton;

        private boolean editionMode = false;

        /** Constructor. */
        public ButtonEditor()
        {
            panelButton = new JPanel(new BorderLayout());
            // This editor is the link's action listener, so a click reaches actionPerformed below.
            button = UIUtils.createLinkButton("", "select", null, this);
            button.setBorder(new EmptyBorder(0, 4, 0, 4));
            button.setBorderPainted(true);
            button.setOpaque(false);
            // Placed WEST so the link keeps its preferred width at the left edge of the cell.
            panelButton.add(button, BorderLayout.WEST);
        }

        /**
         * Sets the value of the button editor.
         * 
         * @param val Object
         * @param sel boolean
         * @param focus boolean
         */
        public void setEditorValue(Object val, boolean sel, boolean focus)
        {
            String display;
            if (val instanceof QuickFixAction)
            {
                quickFixAction = (QuickFixAction) val;
                // The fix title is used as a resource key.
                display = _localizator.getResourceString(quickFixAction.getFixTitle());
                button.setText(display);
                button.setHorizontalAlignment(SwingConstants.LEFT);
                // A link is clickable only when its action is enabled and the list is editable, so
                // all links stay disabled during a run.
                button.setEnabled(quickFixAction.isEnabled() && isEditable());
                if (!quickFixAction.isEnabled())
                    _localizator.getResourceString("QUICK_FIX_UNAVALIABLE");
            } else
            {
                // Any other value, including null, shows a disabled not available label and clears
                // the stored action.
                quickFixAction = null;
                display = "not available";
                button.setText(display);
                button.setHorizontalAlignment(SwingConstants.LEFT);
                button.setEnabled(false);
            }
            panelButton.setForeground(UIUtils.dunesControlBorder);
            // Selected rows get the selection background; other rows are transparent, so the table
            // background shows.
            if (sel)
            {
                panelButton.setBackground(UIUtils.dunesBlueSelection);
                panelButton.setOpaque(true);
            } else
                panelButton.setOpaque(false);
        }

        /**
         * Returns the component used for editing.
         * @param editableMode
         * 
         * @param table JTable
         * @return JComponent
         */
        public JComponent getComponent(boolean editableMode, JTable table)
        {
            // Remembers the table and returns the one shared panel; editableMode is not consulted.
            tableOwner = table;
            return panelButton;
        }

        /** Performs the target's action. */
        public void actionPerformed(ActionEvent e)
        {
            tableOwner.getEditingRow();
            // Editing is stopped before the fix runs, so the table takes back the cell before any
            // row is removed or the list is rebuilt.
            endEdition();
            try
            {
                validationPanel.deselectAllItems();
                int result = quickFixAction.execute(e);
                // 4 = revalidate all, 1 = remove this item, 2 = close dialog
                if (result == QuickFixAction.EXECUTION_RESULT_REVALIDATE)
                    askPanelToRevalidate();
                else if (result == QuickFixAction.EXECUTION_RESULT_REMOVE)
                {
                    // The element removed is the table's current selection, not the editing row.
                    // It is dropped from this list first, then from the validator through
                    // ValidationPanel, which recomputes the status.
                    ValidationElement ve = (ValidationElement) getSelectedElement();
                    removeElement(ve);
                    askPanelToRemoveValidationElement(ve);
                } else if (result == QuickFixAction.EXECUTION_RESULT_DISPOSE)
                {
                    // Hides the enclosing dialog, if there is one, the same way the Close button
                    // does.
                    Dialog di = UIUtils.getParentDialog(ValidationResultListPanel.this);
                    if (di != null)
                        di.setVisible(false);
                }
            } catch (QuickFixException e1)
            {
                // A failed fix is reported by blinking the table with the exception message; the
                // list is left unchanged.
                ComponentBlinker.doBlinking(getTable(), e1.getMessage());
            }
        }

        /**
         * Stops editing and repaints the table.
         */
        public void endEdition()
        {
            // Tells the table's listeners that editing stopped, then repaints so the cell is drawn
            // by the renderer again.
            fireEditingStopped();
            getTable().repaint();
        }

        /**
         * Returns the number of clicks needed to start editing.
         * 
         * @return int
         */
        public int clickCount()
        {
            return 1;
        }

        /**
         * Returns the value contained in the editor.
         */
        public Object getCellEditorValue()
        {
            return quickFixAction;
        }

        /**
         * Returns the component used for editing.
         * 
         * @param table JTable
         * @param value Object
         * @param isSelected boolean
         * @param row int
         * @param column int
         * @return Component
         */
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row,
                int column)
        {
            // Focus is passed as true, but setEditorValue does not use it; the link takes focus
            // only when its row is the selected one.
            setEditorValue(value, isSelected, true);
            if (table.getSelectedRow() == row)
                button.requestFocus();
            return getComponent(isQuickFixEnabled(), getTable());
        }

        /**
         * Returns the component used for drawing the cell.
         * 
         * @param table JTable
         * @param value Object
         * @param isSelected boolean
         * @param hasFocus boolean
         * @param row int
         * @param column int
         * @return Component
         */
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                boolean hasFocus, int row, int column)
        {
            setEditorValue(value, isSelected, table.hasFocus());
            // Both the renderer and editor paths return the same panel after reconfiguring it for
            // this cell.
            return getComponent(isQuickFixEnabled(), getTable());

        }

    }

    public boolean isEditable()
    {
        return editable;
    }

    public void setEditable(boolean editable)
    {
        // Takes effect for each cell the next time it is rendered or edited, since setEditorValue
        // reads it then.
        this.editable = editable;
    }

}
