/*
 * Shows a workflow task's bindings as six linked tables (in and out parameters, in and out
 * attributes, in and out bindings) and paints a line from each binding row to the workflow
 * variable its export name refers to. Callers set the workflow, task, bindings and title, then
 * call updateTable, which loads the table models from those fields and from the workflow's
 * variables. Selecting a row in any table clears the other five, writes the row's name, type and
 * description into the bottom label, and selects the row linked to it. Each paint rebuilds the
 * per-line cut buttons and hover polygons that the mouse motion handler shows or hides. Model
 * events are relayed to registered VisualViewListeners.
 */
package ch.dunes.gui.visualbinding.editor;

import ch.dunes.gui.ColorHelper;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.graphics.VCOColors;
import ch.dunes.gui.graphics.VCOFonts;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.gui.plaf.VMOLightPanelUI;
import ch.dunes.gui.visualbinding.attribute.InAttributeTableModel;
import ch.dunes.gui.visualbinding.attribute.InAttributeVisualDropScrollPane;
import ch.dunes.gui.visualbinding.attribute.OutAttributeTableModel;
import ch.dunes.gui.visualbinding.attribute.OutAttributeVisualDropScrollPane;
import ch.dunes.gui.visualbinding.bindings.InBindingTableModel;
import ch.dunes.gui.visualbinding.bindings.InBindingVisualDropScrollPane;
import ch.dunes.gui.visualbinding.bindings.OutBindingTableModel;
import ch.dunes.gui.visualbinding.bindings.OutBindingVisualDropScrollPane;
import ch.dunes.gui.visualbinding.parameter.InParameterTableModel;
import ch.dunes.gui.visualbinding.parameter.InParameterVisualDropScrollPane;
import ch.dunes.gui.visualbinding.parameter.OutParameterTableModel;
import ch.dunes.gui.visualbinding.parameter.OutParameterVisualDropScrollPane;
import ch.dunes.gui.workflow.editor.BindingVariable;
import ch.dunes.gui.workflow.editor.VisualViewEditorDelegate;
import ch.dunes.gui.workflow.editor.WorkflowVariablesHelper;
import ch.dunes.model.Attribute;
import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.model.workflow.BindingElement;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowItem;
import ch.dunes.util.Localizator;
import ch.dunes.vso.gui.VMASortableTableHeader;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Also acts as the VisualViewDataSource, whose getters below return copies of the binding,
 * attribute and parameter lists, never the live vectors.
 */
public class VisualView extends JPanel implements VisualViewDataSource {

    private static final long serialVersionUID = 2955385399287743042L;
    /**
     * Starts true. setEditable pushes the flag to all six tables. While it is false, the mouse
     * handler stops toggling cut buttons and a focused binding table drops to single selection.
     */
    private boolean editable = true;
    /**
     * Starts false. setAllowBindingChange forwards the flag only to the two binding scroll panes,
     * not to the attribute or parameter panes.
     */
    private boolean allowBindingChange;

    /**
     * Both binding lists are read and written only while holding the vector's own lock, in
     * setInBinding, getInBinding and their out counterparts. The getters return copies taken under
     * that lock.
     */
    private Vector<BindingElement> outBindings = new Vector<BindingElement>();
    private Vector<BindingElement> inBindings = new Vector<BindingElement>();

    /**
     * Filled by setAttribute, setInputParameter and setOutputParameter, with null input leaving
     * them empty. updateTable does not read them: the attribute and parameter tables are loaded
     * from the workflow's variables instead.
     */
    private Vector<BindingElement> attributes = new Vector<BindingElement>();
    private Vector<BindingElement> outparameters = new Vector<BindingElement>();
    private Vector<BindingElement> inparameters = new Vector<BindingElement>();

    /**
     * Read only when updateTable copies it into titleLabel. setTitle on its own does not change
     * what the label shows.
     */
    private String title;
    private JLabel titleLabel;

    /**
     * description and type are only stored and returned by their accessors. Nothing in this view
     * displays them.
     */
    private String description;
    private String type;

    /**
     * Bottom status line. Every table's selection listener rewrites it with the selected row's
     * name, type and, when one is present, its description.
     */
    private JLabel descriptionLabel;

    private Workflow workflow;
    private WorkflowItem task;

    private JPanel inBindingPanel;
    private VMASortableTableHeader inBindingLabel;
    private InVisualTable inBindingTable;
    private InBindingVisualDropScrollPane inBindingScroll;
    private InBindingTableModel inBindingModel;
    private JViewport inBindingViewPort;

    private JPanel outBindingPanel;
    private VMASortableTableHeader outBindingLabel;
    private OutVisualTable outBindingTable;
    private OutBindingVisualDropScrollPane outBindingScroll;
    private OutBindingTableModel outBindingModel;
    private JViewport outBindingViewPort;

    private JPanel inAttributePanel;
    private VMASortableTableHeader inAttributeLabel;
    private InVisualTable inAttributeTable;
    private InAttributeVisualDropScrollPane inAttributeScroll;
    private InAttributeTableModel inAttributeModel;
    private JViewport inAttributeViewPort;

    private JPanel outAttributePanel;
    private VMASortableTableHeader outAttributeLabel;
    private OutVisualTable outAttributeTable;
    private OutAttributeVisualDropScrollPane outAttributeScroll;
    private OutAttributeTableModel outAttributeModel;
    private JViewport outAttributeViewPort;

    private JPanel inParameterPanel;
    private VMASortableTableHeader inParameterLabel;
    private InVisualTable inParameterTable;
    private InParameterVisualDropScrollPane inParameterScroll;
    private InParameterTableModel inParameterModel;
    private JViewport inParameterViewPort;

    private JPanel outParameterPanel;
    private VMASortableTableHeader outParameterLabel;
    private OutVisualTable outParameterTable;
    private OutParameterVisualDropScrollPane outParameterScroll;
    private OutParameterTableModel outParameterModel;
    private JViewport outParameterViewPort;

    /**
     * Places the panels by the constraint names passed in initialize. It also supplies the in and
     * out rectangles that paintInRectangle and paintOutRectangle repaint at once.
     */
    private VisualViewLayoutManager layout;

    /**
     * start and stop fields are scratch endpoints reused by every line drawn in paintComponent,
     * overwritten row by row. The select fields describe a dashed line drawn at the start of each
     * paint and stay at 0 until their setters are called.
     */
    private double startX = 0, startY = 0, stopX = 0, stopY = 0, selectStartX = 0, selectStartY = 0, selectStopX = 0,
            selectStopY = 0;
    /**
     * Kept as the string passed to setColor, which also converts it into the title label's
     * background colour.
     */
    private String color;

    /**
     * One listener shared by all six table models. Each callback walks listenerList from the end
     * in steps of two, because EventListenerList stores alternating class and listener entries. It
     * forwards the event to every VisualViewListener with this view, not the model, as the source.
     */
    private VisualTableModelListener visualTableModelListener = new VisualTableModelListener() {
        @Override
        public void updatedInOutBinding() {
            // listenerList is read afresh on each call, so while updateTable has swapped in an
            // empty list these callbacks find no listeners.
            Object[] listeners = listenerList.getListenerList();
            // With two listeners registered the array holds four entries. i takes 2 then 0,
            // testing entries 2 and 0 and calling entries 3 and 1, so the most recently registered
            // listener is notified first.
            for (int i = listeners.length - 2; i >= 0; i -= 2) {

                if (listeners[i] == VisualViewListener.class) {
                    ((VisualViewListener) listeners[i + 1]).updateInOutBinding(VisualView.this);
                }
            }
        }

        @Override
        public void addInAttribute(InAttributeTableModel view, Attribute attrib) {
            Object[] listeners = listenerList.getListenerList();
            for (int i = listeners.length - 2; i >= 0; i -= 2) {

                if (listeners[i] == VisualViewListener.class) {
                    ((VisualViewListener) listeners[i + 1]).addInAttribute(VisualView.this, attrib);
                }
            }
        }

        @Override
        public void addOutAttribute(OutAttributeTableModel view, Attribute attrib) {
            Object[] listeners = listenerList.getListenerList();
            for (int i = listeners.length - 2; i >= 0; i -= 2) {

                if (listeners[i] == VisualViewListener.class) {
                    ((VisualViewListener) listeners[i + 1]).addOutAttribute(VisualView.this, attrib);
                }
            }
        }

        @Override
        public void addInParameter(InParameterTableModel view, ScriptModuleParameter param) {
            Object[] listeners = listenerList.getListenerList();
            for (int i = listeners.length - 2; i >= 0; i -= 2) {

                if (listeners[i] == VisualViewListener.class) {
                    ((VisualViewListener) listeners[i + 1]).addInParameter(VisualView.this, param);
                }
            }
        }

        @Override
        public void addOutParameter(OutParameterTableModel view, ScriptModuleParameter param) {
            Object[] listeners = listenerList.getListenerList();
            for (int i = listeners.length - 2; i >= 0; i -= 2) {

                if (listeners[i] == VisualViewListener.class) {
                    ((VisualViewListener) listeners[i + 1]).addOutParameter(VisualView.this, param);
                }
            }
        }

        @Override
        public void addInBinding(InBindingTableModel view, BindingElement binding) {
            Object[] listeners = listenerList.getListenerList();
            for (int i = listeners.length - 2; i >= 0; i -= 2) {

                if (listeners[i] == VisualViewListener.class) {
                    ((VisualViewListener) listeners[i + 1]).addInBinding(VisualView.this, binding);
                }
            }
        }

        @Override
        public void addOutBinding(OutBindingTableModel view, BindingElement binding) {
            Object[] listeners = listenerList.getListenerList();
            for (int i = listeners.length - 2; i >= 0; i -= 2) {

                if (listeners[i] == VisualViewListener.class) {
                    ((VisualViewListener) listeners[i + 1]).addOutBinding(VisualView.this, binding);
                }
            }
        }

    };
    /**
     * updateTable replaces this field with an empty list for the length of a refresh and restores
     * it afterwards. Code must therefore read the field each time instead of holding on to the
     * list.
     */
    protected EventListenerList listenerList = new EventListenerList();

    /**
     * Cut buttons for the lines drawn in the last paint, keyed by line. The map is rebuilt on
     * every paint, and a button is reused when its line appears again, so buttons are not
     * re-created on each repaint.
     */
    private Map<BindingLine, XBox> cutBindingButtons = new HashMap<>();

    /**
     * Hover areas keyed like cutBindingButtons. Both maps are cleared together at the start of
     * paintComponent and filled together in addCutBindingButton, so every polygon has a button.
     */
    private Map<BindingLine, Polygon> polygonWrappers = new HashMap<>();
    /**
     * Handed to all six tables by assignVisualViewEditorDelegate during initialize.
     */
    private final VisualViewEditorDelegate visualViewDelegate;

    /**
     * The six models must exist before initialize runs. The panel builders attach the shared
     * listener to the models and wrap them in tables and drop panes.
     */
    public VisualView(VisualViewEditorDelegate delegate) {
        this.visualViewDelegate = delegate;
        layout = new VisualViewLayoutManager();
        this.setLayout(layout);

        this.inBindingModel = new InBindingTableModel();
        this.outBindingModel = new OutBindingTableModel();

        this.inAttributeModel = new InAttributeTableModel();
        this.outAttributeModel = new OutAttributeTableModel();

        this.inParameterModel = new InParameterTableModel();
        this.outParameterModel = new OutParameterTableModel();

        setUI(new VMOLightPanelUI());

        initialize();
    }

    /**
     * All six panels are built before assignVisualViewEditorDelegate, which dereferences every
     * table. Selection listeners refer to tables created by later builders. This works because
     * those listeners only run on later user events, by which point every table exists.
     */
    public void initialize() {
        // The constraint strings are interpreted by the VisualViewLayoutManager installed in the
        // constructor, not by BorderLayout.
        this.add(createTitleLabel(), "North");
        this.add(createInBindingPanel(), "CenterWest");
        this.add(createOutBindingPanel(), "CenterEast");
        this.add(createInAttributePanel(), "SouthWest");
        this.add(createOutAttributePanel(), "SouthEast");
        this.add(createInParameterPanel(), "NorthWest");
        this.add(createOutParameterPanel(), "NorthEast");
        this.add(createDescriptionLabel(), "SouthType");
        // Mouse movement over the view shows the cut button of each binding line under the pointer
        // and hides the rest.
        addMouseMotionListener(new MouseMotionPolygonHandler());
        assignVisualViewEditorDelegate();
    }

    private JLabel createTitleLabel() {
        // title is still null when the constructor gets here, so the label starts empty until
        // updateTable sets its text.
        titleLabel = new JLabel(title, SwingConstants.CENTER);
        titleLabel.setFont(VCOFonts.TITLEBOLD);
        titleLabel.setForeground(VCOColors.DARKTITLETEXT);
        titleLabel.setOpaque(false);
        return titleLabel;
    }

    private JLabel createDescriptionLabel() {

        descriptionLabel = new JLabel();

        // The background only shows because the label is made opaque a few steps below.
        descriptionLabel.setBackground(VCONimbusStyle.MAIN_TAB_PANEL_BACKGROUND);

        descriptionLabel.setFont(VCOFonts.STATUS);
        descriptionLabel.setForeground(VCOColors.STATUSBARTEXT);
        descriptionLabel.setOpaque(true);

        return descriptionLabel;
    }

    /**
     * Every panel builder follows one pattern. A bordered BorderLayout panel holds a header label
     * and a drop scroll pane around a table. The shared listener goes on the model, a selection
     * listener links rows across tables, and a viewport listener repaints the connecting lines.
     */
    private JPanel createInBindingPanel() {

        inBindingPanel = new JPanel(new BorderLayout());
        inBindingPanel.setBorder(new MatteBorder(1, 1, 1, 1, VCOColors.BINDINGPANEL));
        inBindingLabel = new VMASortableTableHeader();
        inBindingLabel.setText(_localizator.getResourceString("IN_BINDINGS"));

        inBindingModel.addVisualTableModelListener(visualTableModelListener);

        // Binding tables receive their own model twice. Attribute and parameter tables receive
        // their own model plus the binding model of the same side.
        inBindingTable = new InVisualTable(inBindingModel, inBindingModel);
        inBindingTable.getTableHeader().setReorderingAllowed(false);

        inBindingTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent e) {
                // A read-only view with this table focused allows one row at a time. Every other
                // state allows multiple intervals, so rows added programmatically from other
                // tables are not cut down to one.
                if (!isEditable() && inBindingTable.hasFocus()) {
                    inBindingTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                } else {
                    inBindingTable.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
                }
                int row = inBindingTable.getSelectedRow();
                // Nothing to describe once the selection is empty. The clearSelection calls made
                // by other tables' listeners end here.
                if (row == -1) {
                    return;
                }
                // Reacts only to user selection in this table. When another table's listener
                // selects a row here, this table lacks focus, so the listener stops before it can
                // clear the other tables and undo that selection.
                if (!inBindingTable.hasFocus()) {
                    return;
                }
                // Clearing the other tables fires their listeners, which return early because they
                // now have no selection or no focus.
                inParameterTable.getSelectionModel().clearSelection();
                inAttributeTable.getSelectionModel().clearSelection();
                outParameterTable.getSelectionModel().clearSelection();
                outAttributeTable.getSelectionModel().clearSelection();
                outBindingTable.getSelectionModel().clearSelection();

                // Column 0 of the binding model yields the BindingElement for the selected row.
                BindingElement newOne = (BindingElement) inBindingModel.getVisualValueAt(row, 0);

                String exportName = newOne.getExportName();

                // A binding named vm of type string with no description shows "  Name : vm - Type
                // : string". When a description exists, " - Description : " and its text are
                // appended.
                if (newOne.getDescription() == null) {
                    descriptionLabel.setText(
                            "  Name : " + newOne.getName() + " - Type : " + newOne.getType());
                }

                else {
                    descriptionLabel.setText("  Name : " + newOne.getName() + " - Type : " + newOne.getType()
                            + " - Description : " + newOne.getDescription());
                }

                // The export name links the binding to a workflow variable. The in-side variable
                // whose name matches ignoring case is looked up, and its origin decides whether
                // the in-parameter or in-attribute table gets the linked row.
                if (exportName != null) {
                    BindingVariable bv = getParameterWithName(exportName);
                    if (bv != null) {
                        if (bv.getOrigin().equals(BindingVariable.ORIGIN_IN_PARAMETER)) {
                            int variableRow = inParameterModel.getRowOf(bv);
                            if (variableRow != -1) {
                                // addRowSelectionInterval adds to the selection just cleared. The
                                // target table's listener ignores the change because that table
                                // lacks focus.
                                inParameterTable.addRowSelectionInterval(variableRow, variableRow);
                                inParameterTable
                                        .scrollRectToVisible(inParameterTable.getCellRect(variableRow, 0, true));
                            }
                        }
                        if (bv.getOrigin().equals(BindingVariable.ORIGIN_ATTRIBUTE)) {
                            int variableRow = inAttributeModel.getRowOf(bv);
                            if (variableRow != -1) {
                                inAttributeTable.addRowSelectionInterval(variableRow, variableRow);
                                inAttributeTable
                                        .scrollRectToVisible(inAttributeTable.getCellRect(variableRow, 0, true));
                            }
                        }

                    }
                }

                // Repaints the in-side line area at once, so the bold line for the new selection
                // appears without waiting for a queued repaint.
                paintInRectangle();
            }
        });

        inBindingScroll = new InBindingVisualDropScrollPane(inBindingModel, inBindingTable);
        inBindingViewPort = inBindingScroll.getViewport();

        // Scrolling moves rows under the lines painted on this view, so any viewport change
        // repaints the whole view.
        inBindingViewPort.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                repaint();
            }
        });

        inBindingScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

        inBindingScroll.setBorder(new EmptyBorder(0, 0, 0, 0));

        JScrollBar inScroll = new JScrollBar();
        inScroll = inBindingScroll.getVerticalScrollBar();

        inBindingScroll.setVerticalScrollBar(inScroll);

        // Each corner gets its own button from getMenuButton, since a Swing component can have
        // only one parent.
        inBindingScroll.setCorner(JScrollPane.UPPER_RIGHT_CORNER, getMenuButton());
        inBindingScroll.getViewport().setBackground(UIUtils.dunesControlBackground);
        inBindingPanel.add(inBindingLabel, "North");
        inBindingPanel.add(inBindingScroll, "Center");

        return inBindingPanel;
    }

    private JPanel createOutBindingPanel() {

        outBindingPanel = new JPanel(new BorderLayout());
        outBindingPanel.setBorder(new MatteBorder(1, 0, 1, 1, VCOColors.BINDINGPANEL));
        outBindingLabel = new VMASortableTableHeader();
        outBindingLabel.setText(_localizator.getResourceString("OUT_BINDINGS"));

        outBindingModel.addVisualTableModelListener(visualTableModelListener);
        outBindingTable = new OutVisualTable(outBindingModel, outBindingModel);
        outBindingTable.getTableHeader().setReorderingAllowed(false);

        outBindingTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent e) {
                if (!isEditable() && outBindingTable.hasFocus()) {
                    outBindingTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                } else {
                    outBindingTable.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
                }

                int row = outBindingTable.getSelectedRow();
                if (row == -1) {
                    return;
                }
                if (!outBindingTable.hasFocus()) {
                    return;
                }
                inParameterTable.getSelectionModel().clearSelection();
                inAttributeTable.getSelectionModel().clearSelection();
                outParameterTable.getSelectionModel().clearSelection();
                outAttributeTable.getSelectionModel().clearSelection();
                inBindingTable.getSelectionModel().clearSelection();
                BindingElement newOne = (BindingElement) outBindingModel.getVisualValueAt(row, 0);

                if (newOne.getDescription() == null) {
                    descriptionLabel.setText(
                            "  Name : " + newOne.getName() + " - Type : " + newOne.getType());

                }

                else {
                    descriptionLabel.setText(
                            "  Name : " + newOne.getName() + " - Type : " + newOne.getType() + " - Description : "
                                    + newOne.getDescription());

                }

                // The out-side lookup searches only the out-side variables. An in-side variable
                // with the same name is never matched here.
                String exportName = newOne.getExportName();

                if (exportName != null) {
                    BindingVariable bv = getOutParameterWithName(exportName);
                    if (bv != null) {
                        // Only an out-parameter or attribute origin selects a row. Other origins
                        // leave the selection on the binding alone.
                        if (bv.getOrigin().equals(BindingVariable.ORIGIN_OUT_PARAMETER)) {
                            int parameterRow = outParameterModel.getRowOf(bv);
                            if (parameterRow != -1) {
                                outParameterTable.addRowSelectionInterval(parameterRow, parameterRow);
                                outParameterTable
                                        .scrollRectToVisible(outParameterTable.getCellRect(parameterRow, 0, true));
                            }
                        }

                        if (bv.getOrigin().equals(BindingVariable.ORIGIN_ATTRIBUTE)) {
                            int attributeRow = outAttributeModel.getRowOf(bv);
                            if (attributeRow != -1) {
                                outAttributeTable.addRowSelectionInterval(attributeRow, attributeRow);
                                outAttributeTable
                                        .scrollRectToVisible(outAttributeTable.getCellRect(attributeRow, 0, true));
                            }
                        }

                    }
                }

                // Repaints the out-side line area at once so the selection's bold line shows
                // immediately.
                paintOutRectangle();
            }
        });

        outBindingScroll = new OutBindingVisualDropScrollPane(outBindingModel, outBindingTable);
        outBindingViewPort = outBindingScroll.getViewport();

        outBindingViewPort.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                repaint();
            }
        });

        outBindingScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        outBindingScroll.setBorder(new EmptyBorder(0, 0, 0, 0));

        outBindingScroll.setCorner(JScrollPane.UPPER_LEFT_CORNER, getMenuButton());
        outBindingScroll.getViewport().setBackground(UIUtils.dunesControlBackground);

        JScrollBar outScroll = new JScrollBar();
        outScroll = outBindingScroll.getVerticalScrollBar();

        outBindingScroll.setVerticalScrollBar(outScroll);

        // Right-to-left orientation puts the vertical scroll bar on the left edge, below the
        // upper-left corner button set above.
        outBindingScroll.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);

        outBindingPanel.add(outBindingLabel, "North");
        outBindingPanel.add(outBindingScroll, "Center");

        return outBindingPanel;
    }

    private JPanel createInAttributePanel() {

        inAttributePanel = new JPanel(new BorderLayout());
        inAttributePanel
                .setBorder(new MatteBorder(1, 1, 1, 1, VCOColors.BINDINGPANEL));
        inAttributeLabel = new VMASortableTableHeader();
        inAttributeLabel.setText(_localizator.getResourceString("IN_ATTRIBUTES"));
        inAttributeModel.addVisualTableModelListener(visualTableModelListener);

        // The in binding model is paired with the attribute model, the same pairing the attribute
        // drop pane receives below.
        inAttributeTable = new InVisualTable(inAttributeModel, inBindingModel);
        inAttributeTable.getTableHeader().setReorderingAllowed(false);

        inAttributeTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                int row = inAttributeTable.getSelectedRow();
                if (row == -1) {
                    return;
                }
                if (!inAttributeTable.hasFocus()) {
                    return;
                }
                inParameterTable.getSelectionModel().clearSelection();
                inBindingTable.getSelectionModel().clearSelection();
                outParameterTable.getSelectionModel().clearSelection();
                outAttributeTable.getSelectionModel().clearSelection();
                outBindingTable.getSelectionModel().clearSelection();

                BindingVariable variable = inAttributeModel.getVisualValueAt(row, 0);

                if (variable.getDescription() == null) {
                    descriptionLabel.setText(
                            "  Name : " + variable.getName() + " - Type : " + variable.getType());

                }

                else {
                    descriptionLabel
                            .setText("  Name : " + variable.getName() + " - Type : " + variable.getType()
                                    + " - Description : " + variable.getDescription());
                }

                // getRowOfBindingTo finds the in binding row that refers to this variable. A
                // result of -1 means the variable is unbound, and no binding is selected.
                int bindingRow = inBindingModel.getRowOfBindingTo(variable);
                if (bindingRow != -1) {
                    inBindingTable.addRowSelectionInterval(bindingRow, bindingRow);
                    inBindingTable.scrollRectToVisible(inBindingTable.getCellRect(bindingRow, 0, true));
                }

                paintInRectangle();
            }
        });

        // The in attribute drop pane receives both attribute models and the in binding model.
        inAttributeScroll = new InAttributeVisualDropScrollPane(inAttributeModel, outAttributeModel, inBindingModel,
                inAttributeTable);
        inAttributeViewPort = inAttributeScroll.getViewport();

        inAttributeViewPort.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                repaint();
            }
        });

        inAttributeScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

        inAttributeScroll.setBorder(new EmptyBorder(0, 0, 0, 0));

        inAttributeScroll.setCorner(JScrollPane.UPPER_LEFT_CORNER, getMenuButton());

        inAttributeScroll.getViewport().setBackground(UIUtils.dunesControlBackground);

        // As with the out binding pane, the scroll bar moves to the left under the upper-left
        // corner button.
        inAttributeScroll.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);

        inAttributePanel.add(inAttributeLabel, "North");
        inAttributePanel.add(inAttributeScroll, "Center");

        return inAttributePanel;
    }

    private JPanel createOutAttributePanel() {

        outAttributePanel = new JPanel(new BorderLayout());
        outAttributePanel
                .setBorder(new MatteBorder(1, 1, 1, 1, VCOColors.BINDINGPANEL));
        outAttributeLabel = new VMASortableTableHeader();
        outAttributeLabel.setText(_localizator.getResourceString("OUT_ATTRIBUTES"));
        outAttributeModel.addVisualTableModelListener(visualTableModelListener);

        outAttributeTable = new OutVisualTable(outAttributeModel, outBindingModel);
        outAttributeTable.getTableHeader().setReorderingAllowed(false);

        outAttributeTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                int row = outAttributeTable.getSelectedRow();
                if (row == -1) {
                    return;
                }
                if (!outAttributeTable.hasFocus()) {
                    return;
                }
                inParameterTable.getSelectionModel().clearSelection();
                inBindingTable.getSelectionModel().clearSelection();
                outParameterTable.getSelectionModel().clearSelection();
                inAttributeTable.getSelectionModel().clearSelection();
                outBindingTable.getSelectionModel().clearSelection();
                BindingVariable attr = outAttributeModel.getVisualValueAt(row, 0);

                if (attr.getDescription() == null) {
                    descriptionLabel.setText(
                            "  Name : " + attr.getName() + " - Type : " + attr.getType());

                }

                else {
                    descriptionLabel
                            .setText("  Name : " + attr.getName() + " - Type : " + attr.getType()
                                    + " - Description : " + attr.getDescription());
                }
                // Selects the out binding that targets this attribute, if one exists, so its line
                // is drawn bold.
                int bindingRow = outBindingModel.getRowOfBindingTo(attr);
                if (bindingRow != -1) {
                    outBindingTable.addRowSelectionInterval(bindingRow, bindingRow);
                    outBindingTable.scrollRectToVisible(outBindingTable.getCellRect(bindingRow, 0, true));
                }
                paintOutRectangle();
            }
        });
        // The out attribute drop pane also takes both attribute models, plus the out binding
        // model.
        outAttributeScroll = new OutAttributeVisualDropScrollPane(inAttributeModel, outAttributeModel, outBindingModel,
                outAttributeTable);

        outAttributeViewPort = outAttributeScroll.getViewport();

        outAttributeViewPort.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                repaint();
            }
        });

        outAttributeScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        outAttributeScroll.setBorder(new EmptyBorder(0, 0, 0, 0));

        outAttributeScroll.setCorner(JScrollPane.UPPER_RIGHT_CORNER, getMenuButton());
        outAttributeScroll.getViewport().setBackground(UIUtils.dunesControlBackground);

        outAttributePanel.add(outAttributeLabel, "North");
        outAttributePanel.add(outAttributeScroll, "Center");

        return outAttributePanel;
    }

    private JPanel createInParameterPanel() {

        inParameterPanel = new JPanel(new BorderLayout());

        // The bottom edge of the border is left open on both parameter panels.
        inParameterPanel.setBorder(new MatteBorder(1, 1, 0, 1, VCOColors.BINDINGPANEL));

        inParameterLabel = new VMASortableTableHeader();
        inParameterLabel.setText(_localizator.getResourceString("IN_PARAMETERS"));

        inParameterModel.addVisualTableModelListener(visualTableModelListener);
        inParameterTable = new InVisualTable(inParameterModel, inBindingModel);
        inParameterTable.getTableHeader().setReorderingAllowed(false);

        inParameterTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                int row = inParameterTable.getSelectedRow();
                if (row == -1) {
                    return;
                }
                if (!inParameterTable.hasFocus()) {
                    return;
                }
                inAttributeTable.getSelectionModel().clearSelection();
                inBindingTable.getSelectionModel().clearSelection();
                outParameterTable.getSelectionModel().clearSelection();
                outAttributeTable.getSelectionModel().clearSelection();
                outBindingTable.getSelectionModel().clearSelection();
                BindingVariable variable = inParameterModel.getVisualValueAt(row, 0);

                if (variable.getDescription() == null) {
                    descriptionLabel.setText(
                            "  Name : " + variable.getName() + " - Type : " + variable.getType());

                }

                else {
                    descriptionLabel
                            .setText("  Name : " + variable.getName() + " - Type : " + variable.getType()
                                    + " - Description : " + variable.getDescription());

                }

                // Selects the in binding fed by this parameter, if any, so its line is drawn bold
                // when the in area is repainted.
                int bindingRow = inBindingModel.getRowOfBindingTo(variable);
                if (bindingRow != -1) {
                    inBindingTable.addRowSelectionInterval(bindingRow, bindingRow);
                    inBindingTable.scrollRectToVisible(inBindingTable.getCellRect(bindingRow, 0, true));
                }

                paintInRectangle();

            }
        });

        // Each parameter drop pane takes only its own model and the binding model of the same
        // side.
        inParameterScroll = new InParameterVisualDropScrollPane(inParameterModel, inBindingModel,
                inParameterTable);

        inParameterViewPort = inParameterScroll.getViewport();

        inParameterViewPort.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                repaint();
            }
        });

        inParameterScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        inParameterScroll.setBorder(new EmptyBorder(0, 0, 0, 0));

        inParameterScroll.setCorner(JScrollPane.UPPER_LEFT_CORNER, getMenuButton());
        inParameterScroll.getViewport().setBackground(UIUtils.dunesControlBackground);

        // Like the in attribute pane, the scroll bar sits on the left below the upper-left corner
        // button.
        inParameterScroll.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);

        inParameterPanel.add(inParameterLabel, "North");
        inParameterPanel.add(inParameterScroll, "Center");

        return inParameterPanel;
    }

    private JPanel createOutParameterPanel() {
        outParameterPanel = new JPanel(new BorderLayout());

        outParameterPanel.setBorder(new MatteBorder(1, 1, 0, 1, VCOColors.BINDINGPANEL));

        outParameterLabel = new VMASortableTableHeader();
        outParameterLabel.setText(_localizator.getResourceString("OUT_PARAMETERS"));

        outParameterModel.addVisualTableModelListener(visualTableModelListener);
        outParameterTable = new OutVisualTable(outParameterModel, outBindingModel);
        outParameterTable.getTableHeader().setReorderingAllowed(false);

        outParameterTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                int row = outParameterTable.getSelectedRow();
                if (row == -1) {
                    return;
                }
                if (!outParameterTable.hasFocus()) {
                    return;
                }
                inAttributeTable.getSelectionModel().clearSelection();
                inBindingTable.getSelectionModel().clearSelection();
                inParameterTable.getSelectionModel().clearSelection();
                outAttributeTable.getSelectionModel().clearSelection();
                outBindingTable.getSelectionModel().clearSelection();

                BindingVariable param = outParameterModel.getVisualValueAt(row, 0);

                if (param.getDescription() == null) {
                    descriptionLabel.setText(
                            "  Name : " + param.getName() + " - Type : " + param.getType());

                }

                else {
                    descriptionLabel.setText("  Name : " + param.getName() + " - Type : "
                            + param.getType() + " - Description : " + param.getDescription());
                }

                // Selects the out binding that writes this parameter, if any. -1 means no binding
                // targets it.
                int bindingRow = outBindingModel.getRowOfBindingTo(param);
                if (bindingRow != -1) {
                    outBindingTable.addRowSelectionInterval(bindingRow, bindingRow);
                    outBindingTable.scrollRectToVisible(outBindingTable.getCellRect(bindingRow, 0, true));
                }

                paintOutRectangle();
            }
        });

        outParameterScroll = new OutParameterVisualDropScrollPane(outParameterModel, outBindingModel,
                outParameterTable);

        outParameterViewPort = outParameterScroll.getViewport();

        outParameterViewPort.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                repaint();
            }
        });

        outParameterScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

        outParameterScroll.setBorder(new EmptyBorder(0, 0, 0, 0));

        outParameterScroll.setCorner(JScrollPane.UPPER_RIGHT_CORNER, getMenuButton());
        outParameterScroll.getViewport().setBackground(UIUtils.dunesControlBackground);

        outParameterPanel.add(outParameterLabel, "North");
        outParameterPanel.add(outParameterScroll, "Center");

        return outParameterPanel;
    }

    /**
     * Builds a hidden 16 by 10 box centred on the given point. For centre (100, 50) it is placed
     * at (92, 45). Pressing it cuts the binding stored in its "binding" client property, read at
     * press time because addCutBindingButton refreshes that property on every paint. It then
     * repaints so the line disappears.
     */
    private XBox createCutBindingButton(Point2D centerPoint, BindingElement bindingElement, boolean isInBinding) {
        XBox box;
        box = new XBox();
        final int width = 16;
        final int height = 10;
        box.setSize(width, height);
        int centerX = (int) centerPoint.getX();
        int centerY = (int) centerPoint.getY();
        box.setLocation(centerX - (width / 2), centerY - (height / 2));
        box.setVisible(false);
        box.addEventListener(new XButtonEventListener() {
            @Override
            public void buttonPressed() {
                // isInBinding is fixed when the box is created, so a reused box always cuts
                // through the same binding table.
                if (isInBinding) {
                    inBindingTable.cutBinding((BindingElement) box.getClientProperty("binding"));
                } else {
                    outBindingTable.cutBinding((BindingElement) box.getClientProperty("binding"));
                }
                repaint();
            }

        });

        // The pattern's first argument is the line's start end and the second its stop end. In
        // bindings pass export name then local name; out bindings pass local name then export
        // name.
        String pattern = _localizator.getResourceString("REMOVE_BINDING_PATTERN");
        Object[] patternElements;
        if (isInBinding) {
            patternElements = new Object[] { bindingElement.getExportName(), bindingElement.getLocalName() };
        } else {
            patternElements = new Object[] { bindingElement.getLocalName(), bindingElement.getExportName() };
        }

        String tooltip = MessageFormat.format(pattern, patternElements);
        box.setToolTipText(tooltip);
        return box;
    }

    /**
     * Pushes the stored bindings, workflow and task into the six models and six drop panes,
     * refreshes custom types and the title, then repaints. The setters only store values, so this
     * must run after them for changes to show.
     */
    public void updateTable() {
        // The registered listeners are parked and an empty list is installed. Events raised while
        // the models reload, including the explicit updatedInOutBinding call, therefore reach no
        // VisualViewListener. The finally block restores the original list even if a step throws.
        EventListenerList currentListners = listenerList;
        listenerList = new EventListenerList();
        try {
            // The models receive copies from getInBinding and getOutBinding. Later calls to
            // setInBinding do not reach them until the next updateTable.
            inBindingModel.setParameter(getInBinding());
            outBindingModel.setParameter(getOutBinding());

            inBindingScroll.setWorkflow(getWorkflow());
            outBindingScroll.setWorkflow(getWorkflow());

            inBindingScroll.setTask(getTask());
            outBindingScroll.setTask(getTask());

            // Attribute and parameter rows come from the workflow's variables, split by origin,
            // not from the lists set through setAttribute and the parameter setters.
            inAttributeModel.setParameter(getInputAttributes(getWorkflow()));
            outAttributeModel.setParameter(getOutputAttributes(getWorkflow()));
            inParameterModel.setParameter(getInputParameters(getWorkflow()));
            outParameterModel.setParameter(getOutputParameters(getWorkflow()));

            inParameterScroll.setWorkflow(getWorkflow());
            outParameterScroll.setWorkflow(getWorkflow());
            inParameterScroll.setTask(getTask());
            outParameterScroll.setTask(getTask());

            inAttributeScroll.setWorkflow(getWorkflow());
            outAttributeScroll.setWorkflow(getWorkflow());
            inAttributeScroll.setTask(getTask());
            outAttributeScroll.setTask(getTask());

            // Each model gets a reference to the table that displays it.
            inAttributeModel.setTable(inAttributeTable);
            outAttributeModel.setTable(outAttributeTable);
            inParameterModel.setTable(inParameterTable);
            outParameterModel.setTable(outParameterTable);
            inBindingModel.setTable(inBindingTable);
            outBindingModel.setTable(outBindingTable);

            // Every table receives the same collection of custom types gathered from the current
            // workflow.
            Collection<String> customTypes = WorkflowVariablesHelper.collectCustomTypes(workflow);
            inAttributeTable.setCustomTypes(customTypes);
            inParameterTable.setCustomTypes(customTypes);
            inBindingTable.setCustomTypes(customTypes);
            outAttributeTable.setCustomTypes(customTypes);
            outParameterTable.setCustomTypes(customTypes);
            outBindingTable.setCustomTypes(customTypes);

            titleLabel.setText(getTitle());

            visualTableModelListener.updatedInOutBinding();
            repaint();
        } finally {
            listenerList = currentListners;
        }
    }

    /**
     * Runs at the end of initialize, once all six tables exist.
     */
    private void assignVisualViewEditorDelegate() {
        inAttributeTable.setVisualViewEditorDelegate(visualViewDelegate);
        inParameterTable.setVisualViewEditorDelegate(visualViewDelegate);
        inBindingTable.setVisualViewEditorDelegate(visualViewDelegate);

        outAttributeTable.setVisualViewEditorDelegate(visualViewDelegate);
        outParameterTable.setVisualViewEditorDelegate(visualViewDelegate);
        outBindingTable.setVisualViewEditorDelegate(visualViewDelegate);
    }

    public void setWorkflow(Workflow w) {
        this.workflow = w;
    }

    public Workflow getWorkflow() {
        return this.workflow;
    }

    /**
     * Replaces the contents while holding the vector's lock. A null argument leaves the list
     * empty.
     */
    public void setInBinding(Collection<BindingElement> prop) {
        synchronized (inBindings) {
            inBindings.clear();
            if (prop != null) {
                inBindings.addAll(prop);
            }
        }

    }

    /**
     * Same contract as setInBinding, for the out side.
     */
    public void setOutBinding(Collection<BindingElement> prop) {
        synchronized (outBindings) {
            outBindings.clear();
            if (prop != null) {
                outBindings.addAll(prop);
            }
        }
    }

    /**
     * Returns a copy taken under the lock, so a caller iterating it cannot collide with
     * setInBinding.
     */
    @Override
    public Vector<BindingElement> getInBinding() {

        synchronized (inBindings) {
            return new Vector<BindingElement>(inBindings);
        }
    }

    @Override
    public Vector<BindingElement> getOutBinding() {

        synchronized (outBindings) {
            return new Vector<BindingElement>(outBindings);
        }
    }

    /**
     * The caller's elements are copied in, not the collection itself. A null argument leaves the
     * list empty.
     */
    public void setAttribute(Collection<BindingElement> value) {
        attributes.clear();
        if (value != null) {
            attributes.addAll(value);
        }
    }

    /**
     * Returns a fresh copy on each call.
     */
    @Override
    public Vector<BindingElement> getAttribute() {
        return new Vector<BindingElement>(attributes);
    }

    public void setInputParameter(Collection<BindingElement> value) {
        inparameters.clear();
        if (value != null) {
            inparameters.addAll(value);
        }
    }

    @Override
    public Vector<BindingElement> getInputParameter() {
        return new Vector<>(inparameters);
    }

    public void setOutputParameter(Collection<BindingElement> value) {
        outparameters.clear();
        if (value != null) {
            outparameters.addAll(value);
        }
    }

    @Override
    public Vector<BindingElement> getOutputParameter() {
        return new Vector<>(outparameters);
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {

        this.title = title;

    }

    /**
     * Top-left corner of the scroll pane, moved down by the height of the in binding table's
     * header, converted from panel P into this view's coordinates. It is the upper clamp for line
     * ends that meet a table on its left side.
     */
    public Point getStopTopPoint(JScrollPane p, JPanel P) {
        Point point = p.getBounds().getLocation();
        point.translate(0, inBindingTable.getTableHeader().getHeight());

        return SwingUtilities.convertPoint(P, point, this);
    }

    /**
     * Bottom-left corner of the scroll pane in this view's coordinates. It is the lower clamp for
     * left-side line ends.
     */
    public Point getStopBottomPoint(JScrollPane p, JPanel P) {
        Point point = p.getBounds().getLocation();
        point.translate(0, (int) p.getBounds().getHeight());

        return SwingUtilities.convertPoint(P, point, this);
    }

    /**
     * Top-right corner below the header height. It is the upper clamp for line ends leaving a
     * table on its right side.
     */
    public Point getStartTopPoint(JScrollPane p, JPanel P) {
        Point point = p.getBounds().getLocation();
        point.translate((int) p.getBounds().getWidth(), inBindingTable.getTableHeader().getHeight());

        return SwingUtilities.convertPoint(P, point, this);
    }

    /**
     * Bottom-right corner. It is the lower clamp for right-side line ends.
     */
    public Point getStartBottomPoint(JScrollPane p, JPanel P) {
        Point point = p.getBounds().getLocation();
        point.translate((int) p.getBounds().getWidth(), (int) p.getBounds().getHeight());

        return SwingUtilities.convertPoint(P, point, this);
    }

    /**
     * Midpoint of the cell's right edge. A cell at (0, 32) sized 80 by 16 gives (80, 40) in table
     * coordinates. Converting from the table into this view also applies the table's scroll
     * offset.
     */
    public Point getStartPoint(Rectangle rect, JTable table) {
        Point point = rect.getLocation();
        point.translate(rect.width, rect.height / 2);
        return SwingUtilities.convertPoint(table, point, this);
    }

    /**
     * Midpoint of the cell's left edge. The same cell gives (0, 40) before conversion.
     */
    public Point getStopPoint(Rectangle rect, JTable table) {

        Point point = rect.getLocation();
        point.translate(0, rect.height / 2);
        return SwingUtilities.convertPoint(table, point, this);
    }

    /**
     * Clamps the y between top and bottom, pinning the ends of rows scrolled out of view to the
     * visible edge of their pane. With top 20 and bottom 250, y 300 gives 250, y 5 gives 20, and y
     * 100 stays 100.
     */
    public double getYPoint(Point point, Point bottom, Point top) {
        if (point.getY() > bottom.getY()) {
            return bottom.getY();
        }

        else if (point.getY() < top.getY()) {
            return top.getY();
        }

        else {
            return point.getY();
        }

    }

    /**
     * paintImmediately paints the region synchronously. Both variants are called from selection
     * listeners.
     */
    public void paintInRectangle() {
        paintImmediately(layout.getInRectangle());

    }

    public void paintOutRectangle() {
        paintImmediately(layout.getOutRectangle());

    }

    /**
     * Draws every binding line and rebuilds the cut-button and polygon maps to match. Buttons from
     * the previous paint are reused for lines drawn again, and removed from the view for lines
     * that are gone.
     */
    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        // The old buttons are copied before clearing so addCutBindingButton can reuse them.
        Map<BindingLine, XBox> oldCutBindingButtons = new HashMap<>(cutBindingButtons);
        cutBindingButtons.clear();
        polygonWrappers.clear();
        Graphics2D g2 = (Graphics2D) g;

        // Boolean.getBoolean is true only when the system property's value is "true", ignoring
        // case. Any other value, or no property, keeps the default rendering.
        if (Boolean.getBoolean("ch.dunes.gui.antialiasing")) {
            ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        }

        float epaisseur = 1.0f;
        // Dashes of 5 pixels drawn and 2 skipped, one pixel wide. This stroke only affects the
        // selection line drawn next, since every binding row sets its own solid stroke.
        float[] style = { 5.0f, 2.0f };

        g2.setStroke(new BasicStroke(epaisseur, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, style, 0.0f));

        // Drawn one pixel above the stored y, like the binding lines. With the select values still
        // at 0, it is a zero-length line at the corner.
        g.drawLine((int) getSelectStartX(), (int) getSelectStartY() - 1, (int) getSelectStopX(),
                (int) getSelectStopY() - 1);
        // In bindings: each line runs from the right edge of column 2 of the source parameter or
        // attribute row to the left edge of column 0 of the binding row.
        for (int j = 0; j < inBindingModel.getRowCount(); j++) {
            BindingElement newOne = (BindingElement) inBindingModel.getVisualValueAt(j, 0);

            Rectangle rect = inBindingTable.getCellRect(j, 0, true);
            // A selected row in the focused binding table gets a 2-pixel black line. Any other row
            // gets a 1-pixel line in the UI background colour. A selected, focused source row can
            // switch to bold below.
            if (inBindingTable.isCellSelected(j, 0) && inBindingTable.hasFocus()) {
                Stroke s = new BasicStroke(2.0f);
                g2.setColor(Color.BLACK);
                g2.setStroke(s);
            } else {
                Stroke s = new BasicStroke(1.0f);

                g2.setColor(UIUtils.backgroundColor);

                g2.setStroke(s);

            }
            Point stopPoint = getStopPoint(rect, inBindingTable);

            Point bottomPoint = getStopBottomPoint(inBindingScroll, inBindingPanel);

            Point topPoint = getStopTopPoint(inBindingScroll, inBindingPanel);

            stopX = stopPoint.getX();
            // Clamped so rows scrolled out of the binding pane end at its top or bottom edge.
            stopY = getYPoint(stopPoint, bottomPoint, topPoint);

            String exportName = newOne.getExportName();

            // Rows without an export name draw no line and get no cut button.
            if (exportName != null) {

                BindingVariable bv = getParameterWithName(exportName);
                if (bv != null) {
                    if (bv.getOrigin().equals(BindingVariable.ORIGIN_IN_PARAMETER)) {

                        int row = inParameterModel.getRowOf(bv);
                        if (row != -1) {
                            // Selection is tested on column 2, the cell the line starts from.
                            if (inParameterTable.isCellSelected(row, 2) && inParameterTable.hasFocus()) {
                                Stroke s = new BasicStroke(2.0f);
                                g2.setColor(Color.BLACK);
                                g2.setStroke(s);
                            }
                            Rectangle cellRect = inParameterTable.getCellRect(row, 2, true);

                            Point startPoint = getStartPoint(cellRect, inParameterTable);
                            Point bottomStartPoint = getStartBottomPoint(inParameterScroll, inParameterPanel);
                            Point topStartPoint = getStartTopPoint(inParameterScroll, inParameterPanel);
                            startX = startPoint.getX();
                            startY = getYPoint(startPoint, bottomStartPoint, topStartPoint);

                        }

                    }

                    if (bv.getOrigin().equals(BindingVariable.ORIGIN_ATTRIBUTE)) {

                        int row = inAttributeModel.getRowOf(bv);
                        if (row != -1) {
                            if (inAttributeTable.isCellSelected(row, 2) && inAttributeTable.hasFocus()) {
                                Stroke s = new BasicStroke(2.0f);
                                g2.setColor(Color.BLACK);
                                g2.setStroke(s);

                            }
                            Rectangle cellRect = inAttributeTable.getCellRect(row, 2, true);

                            Point startPoint = getStartPoint(cellRect, inAttributeTable);
                            Point bottomStartPoint = getStartBottomPoint(inAttributeScroll, inAttributePanel);
                            Point topStartPoint = getStartTopPoint(inAttributeScroll, inAttributePanel);
                            startX = startPoint.getX();
                            startY = getYPoint(startPoint, bottomStartPoint, topStartPoint);

                        }

                    }
                } else {
                    // When no in-side variable has this export name, the export name is cleared on
                    // the binding element itself. All four coordinates are reset to zero before
                    // the line is drawn.
                    newOne.setExportName(null);
                    startX = 0;
                    startY = 0;
                    stopX = 0;
                    stopY = 0;

                }

                // Drawn one pixel above the computed y. The BindingLine below keeps the unshifted
                // values, and its hover polygon is built from them.
                g.drawLine((int) startX, (int) startY - 1, (int) stopX, (int) stopY - 1);

                // The line built from the binding name and integer endpoints is the key for both
                // maps.
                BindingLine line = new BindingLine(newOne.getName(), (int) startX, (int) startY, (int) stopX,
                        (int) stopY);
                addCutBindingButton(oldCutBindingButtons, line, newOne, true);

            }

        }

        // Out bindings run the other way. Each line goes from the right edge of column 2 of the
        // binding row to the left edge of column 0 of the target out parameter or out attribute
        // row.
        for (int j = 0; j < outBindingModel.getRowCount(); j++) {
            BindingElement newOne = (BindingElement) outBindingModel.getVisualValueAt(j, 0);

            Rectangle rect = outBindingTable.getCellRect(j, 2, true);
            if (outBindingTable.isCellSelected(j, 2) && outBindingTable.hasFocus()) {
                Stroke s = new BasicStroke(2.0f);
                g2.setColor(Color.BLACK);
                g2.setStroke(s);

            } else {
                Stroke s = new BasicStroke(1.0f);

                g2.setColor(UIUtils.backgroundColor);
                g2.setStroke(s);

            }

            Point startPoint = getStartPoint(rect, outBindingTable);

            Point bottomPoint = getStartBottomPoint(outBindingScroll, outBindingPanel);

            Point topPoint = getStartTopPoint(outBindingScroll, outBindingPanel);

            startX = startPoint.getX();
            // Clamped to the out binding pane, so a scrolled-out row starts at its top or bottom
            // right corner.
            startY = getYPoint(startPoint, bottomPoint, topPoint);

            String exportName = newOne.getExportName();

            if (exportName != null) {
                BindingVariable bv = getOutParameterWithName(exportName);
                if (bv != null) {

                    if (bv.getOrigin().equals(BindingVariable.ORIGIN_OUT_PARAMETER)) {

                        int row = outParameterModel.getRowOf(bv);

                        if (row != -1) {
                            // Selection on the target side is tested on column 0, the cell the
                            // line ends at.
                            if (outParameterTable.isCellSelected(row, 0) && outParameterTable.hasFocus()) {
                                Stroke s = new BasicStroke(2.0f);
                                g2.setColor(Color.BLACK);
                                g2.setStroke(s);

                            }
                            Rectangle cellRect = outParameterTable.getCellRect(row, 0, true);
                            Point stopPoint = getStopPoint(cellRect, outParameterTable);
                            Point bottomStopPoint = getStopBottomPoint(outParameterScroll, outParameterPanel);
                            Point topStopPoint = getStopTopPoint(outParameterScroll, outParameterPanel);
                            stopX = stopPoint.getX();
                            stopY = getYPoint(stopPoint, bottomStopPoint, topStopPoint);

                        }
                    }

                    if (bv.getOrigin().equals(BindingVariable.ORIGIN_ATTRIBUTE)) {
                        int row = outAttributeModel.getRowOf(bv);
                        if (row != -1) {
                            if (outAttributeTable.isCellSelected(row, 0) && outAttributeTable.hasFocus()) {
                                Stroke s = new BasicStroke(2.0f);
                                g2.setColor(Color.BLACK);
                                g2.setStroke(s);
                            }
                            Rectangle cellRect = outAttributeTable.getCellRect(row, 0, true);

                            Point stopPoint = getStopPoint(cellRect, outAttributeTable);
                            Point bottomStopPoint = getStopBottomPoint(outAttributeScroll, outAttributePanel);
                            Point topStopPoint = getStopTopPoint(outAttributeScroll, outAttributePanel);
                            stopX = stopPoint.getX();
                            stopY = getYPoint(stopPoint, bottomStopPoint, topStopPoint);
                        }

                    }
                } else {
                    // As on the in side, an unknown export name is cleared on the element and the
                    // coordinates reset to zero.
                    newOne.setExportName(null);
                    startX = 0;
                    startY = 0;
                    stopX = 0;
                    stopY = 0;
                }

                g.drawLine((int) startX, (int) startY - 1, (int) stopX, (int) stopY - 1);

                BindingLine line = new BindingLine(newOne.getName(), (int) startX, (int) startY, (int) stopX,
                        (int) stopY);
                addCutBindingButton(oldCutBindingButtons, line, newOne, false);
            }

        }
        // Drops from the old map every line drawn this time. Remaining buttons belong to lines no
        // longer present and are taken out of the view.
        for (BindingLine l : cutBindingButtons.keySet()) {
            oldCutBindingButtons.remove(l);
        }
        for (XBox box : oldCutBindingButtons.values()) {
            remove(box);
        }

        // Puts the antialias hint back to its default after the lines.
        if (Boolean.getBoolean("ch.dunes.gui.antialiasing")) {
            ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_DEFAULT);
        }

        // Leaves a plain one-pixel stroke so the dashed or bold strokes set above do not carry
        // into later drawing with this Graphics.
        Stroke s = new BasicStroke(1.0f);

        g2.setStroke(s);

    }

    /**
     * Rebuilds the in-side variables from the workflow on every call and returns the first whose
     * name equals val ignoring case, or null if none matches. paintComponent calls it once per
     * bound row, so every repaint repeats this lookup.
     */
    private BindingVariable getParameterWithName(String val) {
        Collection<BindingVariable> export = getInBindingVariables(null);
        Iterator<BindingVariable> iter = export.iterator();
        while (iter.hasNext()) {
            BindingVariable param = iter.next();
            if (param.getName().equalsIgnoreCase(val)) {
                return param;
            }
        }
        return null;
    }

    /**
     * Filters the in-side variables down to those whose origin is in-parameter. The workflow used
     * is the field read inside getInBindingVariables.
     */
    private Collection<BindingVariable> getInputParameters(Workflow workflow) {
        return filterBindingVariablesBasedOnOrigin(getInBindingVariables(null), BindingVariable.ORIGIN_IN_PARAMETER);
    }

    private Collection<BindingVariable> getOutputParameters(Workflow workflow) {

        return filterBindingVariablesBasedOnOrigin(getOutBindingVariables(null), BindingVariable.ORIGIN_OUT_PARAMETER);

    }

    private Collection<BindingVariable> getInputAttributes(Workflow workflow) {
        return filterBindingVariablesBasedOnOrigin(getInBindingVariables(null), BindingVariable.ORIGIN_ATTRIBUTE);
    }

    private Collection<BindingVariable> getOutputAttributes(Workflow workflow) {
        return filterBindingVariablesBasedOnOrigin(getOutBindingVariables(null), BindingVariable.ORIGIN_ATTRIBUTE);
    }

    /**
     * Keeps the variables whose origin equals origin, in input order. origin must not be null
     * since equals is called on it. A variable with a null origin simply fails the test.
     */
    private Collection<BindingVariable> filterBindingVariablesBasedOnOrigin(Collection<BindingVariable> variables,
            String origin) {
        Collection<BindingVariable> filtered = new ArrayList<>();
        for (BindingVariable bindingVariable : variables) {
            if (origin.equals(bindingVariable.getOrigin())) {
                filtered.add(bindingVariable);
            }
        }
        return filtered;
    }

    /**
     * In-side lookups pass true and out-side lookups pass false as the last argument. Every caller
     * in this class passes null for type.
     */
    private Collection<BindingVariable> getInBindingVariables(String type) {
        return WorkflowVariablesHelper.fillBindingVariables(workflow, null, type, true);
    }

    /**
     * Same case-insensitive first match as getParameterWithName, over the out-side variables.
     */
    private BindingVariable getOutParameterWithName(String val) {
        Collection<BindingVariable> export = getOutBindingVariables(null);
        Iterator<BindingVariable> iter = export.iterator();
        while (iter.hasNext()) {
            BindingVariable param = iter.next();
            if (param.getName().equalsIgnoreCase(val)) {
                return param;
            }
        }
        return null;
    }

    private Collection<BindingVariable> getOutBindingVariables(String type) {
        return WorkflowVariablesHelper.fillBindingVariables(workflow, null, type, false);
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String desc) {
        this.description = desc;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Registered under VisualViewListener.class, the key the relay loops compare each entry
     * against.
     */
    public void addVisualViewListener(VisualViewListener l) {
        listenerList.add(VisualViewListener.class, l);
    }

    public void removeVisualViewListener(VisualViewListener l) {
        listenerList.remove(VisualViewListener.class, l);
    }

    public WorkflowItem getTask() {
        return task;
    }

    public void setTask(WorkflowItem task) {
        this.task = task;
    }

    public boolean isEditable() {
        return editable;
    }

    /**
     * Besides the tables, the flag is read by the binding selection listeners and by the mouse
     * handler.
     */
    public void setEditable(boolean e) {
        this.editable = e;
        inBindingTable.setEditable(e);
        outBindingTable.setEditable(e);
        inAttributeTable.setEditable(e);
        outAttributeTable.setEditable(e);
        inParameterTable.setEditable(e);
        outParameterTable.setEditable(e);
    }

    public String getColor() {
        return this.color;
    }

    /**
     * ColorHelper converts the string for the title label. titleLabel already exists here, since
     * the constructor runs initialize.
     */
    public void setColor(String color) {
        this.color = color;
        titleLabel.setBackground(ColorHelper.toColor(color));

    }

    public double getSelectStartX() {
        return selectStartX;
    }

    public void setSelectStartX(double selectStartX) {
        this.selectStartX = selectStartX;
    }

    public double getSelectStartY() {
        return selectStartY;
    }

    public void setSelectStartY(double selectStartY) {
        this.selectStartY = selectStartY;
    }

    public double getSelectStopX() {
        return selectStopX;
    }

    public void setSelectStopX(double selectStopX) {
        this.selectStopX = selectStopX;
    }

    public double getSelectStopY() {
        return selectStopY;
    }

    public void setSelectStopY(double selectStopY) {
        this.selectStopY = selectStopY;
    }

    /**
     * Each call creates a new borderless, non-opaque button showing the table icon loaded through
     * UIUtils.
     */
    private JButton getMenuButton() {

        Icon i = UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/tableButton_16x15.png");

        JButton result = new JButton(i);
        result.setBorderPainted(true);
        result.setFocusPainted(false);
        result.setOpaque(false);

        result.setBorder(new EmptyBorder(0, 0, 0, 0));

        result.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
            }

        });

        return result;
    }

    public boolean isAllowBindingChange() {
        return allowBindingChange;
    }

    /**
     * Only the two binding drop panes receive the flag. The attribute and parameter panes are
     * unaffected.
     */
    public void setAllowBindingChange(boolean allowBindingChange) {
        this.allowBindingChange = allowBindingChange;

        inBindingScroll.setEditable(allowBindingChange);
        outBindingScroll.setEditable(allowBindingChange);
    }

    /**
     * Static resource bundle for the header texts and the cut-button tooltip pattern. Static
     * initialisation completes before any constructor runs, so the panel builders can use it.
     */
    private static Localizator _localizator = new Localizator(VisualView.class.getClassLoader(),
            "ch/dunes/gui/visualbinding/editor/VisualBinding");

    /**
     * Records the hover polygon for the line. If the old map holds this line as a key, its button
     * is reused; otherwise a new button is created at the centre of the polygon's bounds and added
     * to this view. The binding property is set on every call, so a reused button cuts the element
     * from the current paint.
     */
    private void addCutBindingButton(Map<BindingLine, XBox> oldCutBindingButtons, BindingLine line,
            BindingElement bindingElement, boolean isInBinding) {
        Polygon polygon = createWrappingPolyginOverLine(line);
        if (!polygonWrappers.containsKey(line)) {
            String lineDebug = line.toString();
        }
        polygonWrappers.put(line, polygon);

        XBox box;
        if (oldCutBindingButtons.containsKey(line)) {
            box = oldCutBindingButtons.get(line);

        } else {

            double centerX = polygon.getBounds2D().getCenterX();
            double centerY = polygon.getBounds2D().getCenterY();
            box = createCutBindingButton(new Point2D.Double(centerX, centerY), bindingElement, isInBinding);

            add(box);

        }

        box.putClientProperty("binding", bindingElement);

        cutBindingButtons.put(line, box);

    }

    /**
     * Four-point band 10 pixels above and below the line. X1=10, Y1=50, X2=110, Y2=80 gives
     * corners (10,40), (10,60), (110,90), (110,70). The bounds centre of that band, (60,65), is
     * where a new button goes.
     */
    private Polygon createWrappingPolyginOverLine(BindingLine line) {
        int[] xPoints = new int[] { line.getX1(), line.getX1(), line.getX2(), line.getX2() };
        int[] yPoints = new int[] { line.getY1() - 10, line.getY1() + 10, line.getY2() + 10, line.getY2() - 10 };

        return new Polygon(xPoints, yPoints, xPoints.length);
    }

    /**
     * Hit-tests the pointer against every band on each move. A pointer over several overlapping
     * bands shows all of their buttons.
     */
    private class MouseMotionPolygonHandler implements MouseMotionListener {

        @Override
        public void mouseMoved(MouseEvent e) {

            // When not editable it returns before touching the buttons, so they keep whatever
            // visibility they last had.
            if (!isEditable()) {
                return;
            }
            for (BindingLine line : polygonWrappers.keySet()) {
                Polygon poly = polygonWrappers.get(line);
                if (poly.contains(e.getX(), e.getY())) {
                    // get finds a button for every polygon key because both maps are filled and
                    // cleared together.
                    cutBindingButtons.get(line).setVisible(true);
                } else {
                    cutBindingButtons.get(line).setVisible(false);

                }

            }

        }

        @Override
        public void mouseDragged(MouseEvent e) {

        }

    }

    /**
     * Applies only to the two binding tables; attribute and parameter tables keep their own
     * setting.
     */
    public void setLocalBindingNamesEditable(boolean b) {
        inBindingTable.setParameterNameEditable(b);
        outBindingTable.setParameterNameEditable(b);
    }

}
