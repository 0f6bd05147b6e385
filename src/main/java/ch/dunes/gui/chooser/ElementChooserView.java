package ch.dunes.gui.chooser;

import ch.dunes.gui.DunesBevelBorder;
import ch.dunes.gui.HyperTextArea;
import ch.dunes.gui.UIUtils;
import ch.dunes.util.Localizator;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

/**
 * ElementChooserView is a generic GUI element that allows the user to find easily an
 * entry in a list and select it. A text field filters the list; each list entry is
 * shown with a short title, and the header and description of the element selected
 * by the user are shown in the right part of the view.
 * <p>
 * An ElementChooserView is typically used in a dialog to return a single result. The
 * ElementChooserView simply offers a convenient graphical user interface to select one
 * element from a list, but does not deal with the object presented in the list in any
 * way. Sub-classes define how elements are presented through the following methods:
 * <ul>
 *   <li>getTitleForElement()</li>
 *   <li>getIconForElement()</li>
 *   <li>getHeaderForElement()</li>
 *   <li>getDescriptionForElement()</li>
 * </ul>
 * </p>
 * <p>
 * The ElementChooserView does not know anything about the type of objects it uses,
 * and simply dispatches any selection event to its delegate. This delegate
 * is then asked to interpret this selection.
 * </p>
 *
 * @see ChooserElement
 * @see ElementChooserDialog
 */
public abstract class ElementChooserView extends JPanel 
                                        implements ActionListener {

    private static Localizator _localizator=new Localizator(
                ElementChooserView.class.getClassLoader(),
                "ch/dunes/gui/chooser/ElementChooser");
    
    private JTable table;
    private HyperTextArea taDescription;
    private JLabel signatureLabel;    
    private JTextField inputField;
    
    private Vector allElements=new Vector();
    protected Vector filteredElements=new Vector();
       
    private InternalTableModel tableModel;
    private JSplitPane split;
    
    private ElementChooserDelegate delegate;
    
    private boolean emptyIfNoText=false;

    //--------------------------------------------------------------------------------
    // INIT
    //--------------------------------------------------------------------------------

    /**
     * Creates a new ElementChooserView with no delegate. The delegate can be modified
     * by using setDelegate( ... ).
     */
    public ElementChooserView() {
        // A one-by-one grid makes the split pane fill the whole panel.
        super(new GridLayout(1, 1));
        initialize();
    }
    
    /**
     * Creates a new ElementChooserView with the given delegate. If an element is
     * selected, then the delegate is called so that it can interpret this event.
     * For example, this delegate can be a dialog with ok and cancel buttons, or 
     * can simply ignore the selected element until it is asked for it by the one
     * who is responsible of displaying this view.
     */
    public ElementChooserView(ElementChooserDelegate d) {
        super(new GridLayout(1, 1));
        delegate=d;
        initialize();
    }

    /**
     * Builds the split pane holding the list panel and the description panel.
     */
    void initialize() {
        JPanel leftPanel=createLeftPanel();
        JPanel rightPanel=createRightPanel();

        split=new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, leftPanel, rightPanel);
        split.setDividerSize(8);
        setBorder(null);
        split.setBorder(new DunesBevelBorder(1));
        add(split);
    }

    /**
     * This method is called upon view startup. It sets the divider location and
     * the focus to the input field.
     */
    public void startup() {
        // Proportional location takes effect only once the split pane has a size, which is why
        // this runs after the window is shown.
        split.setDividerLocation(.4);
        inputField.requestFocus();        
    }

    private JPanel createRightPanel() {
        JPanel result=new JPanel(new BorderLayout());

        taDescription=new HyperTextArea();
        taDescription.setEditable(false);
        // Disabled so the description area cannot take focus or react to user input.
        taDescription.setEnabled(false);
        taDescription.setBackground(UIUtils.dunesGray50);
        taDescription.setFont(UIUtils.getNormalTextFont());
        taDescription.setForeground(UIUtils.dunesGrayText);
        Border in=new EmptyBorder(4,4,4,4);
        Border out=new LineBorder(UIUtils.dunesGrayBorder);
        Border full=new CompoundBorder(out, in);
        taDescription.setBorder(null);
        
        JScrollPane descriptionScroll=new JScrollPane(taDescription);
        descriptionScroll.setBorder(full);
        
        result.add(descriptionScroll, BorderLayout.CENTER);
        
        signatureLabel=new JLabel("");
        signatureLabel.setFont(UIUtils.getNormalTextFont());
        signatureLabel.setForeground(UIUtils.dunesControlBorder);
        signatureLabel.setBorder(new EmptyBorder(0,4,6,4));
        result.add(signatureLabel, BorderLayout.NORTH);
        
        result.setBorder(new EmptyBorder(4,4,4,4));
        return result;
    }

    private JPanel createLeftPanel() {
        JPanel result=new JPanel(new BorderLayout());

        //---------------------------------------------
        //TABLE

        tableModel=new InternalTableModel();
        table=new JTable(tableModel);
        // Lets the table fill the viewport even with few rows.
        table.setFillsViewportHeight(true);
        // Single selection keeps getSelectedRow the only selection that matters.
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getSelectionModel().addListSelectionListener(
                    new ListSelectionListener() {
                        public void valueChanged(ListSelectionEvent e) {
                            tableSelectionChanged();
                        }
                    }
                );
        table.addMouseListener(
                    new MouseAdapter() {
                        public void mouseClicked(MouseEvent e) {
                            // Click counts of two or more act like Enter and confirm the selection
                            // through actionPerformed.
                            if (e.getClickCount()>=2) {
                                ActionEvent ev
                                  =new ActionEvent(table, e.getID(), "cmd.double-click");
                                actionPerformed(ev);
                            }
                        }
                    }
                );
        table.setBackground(UIUtils.dunesControlBackground);
        table.setGridColor(UIUtils.dunesControlBackground);
        table.setShowGrid(false);
        // Removing the header leaves only the title column visible.
        table.setTableHeader(null);
        // The renderer is registered for String because getColumnClass always reports String, even
        // though cells hold an icon and title pair.
        table.setDefaultRenderer(String.class, new LocalCellRenderer());
        // Enter anywhere inside the table's ancestors confirms the selected element.
        table.registerKeyboardAction(this, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0)
                                         , JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

        JScrollPane scroll=new JScrollPane(table);
        result.add(scroll, BorderLayout.CENTER);

        //---------------------------------------------
        //INPUT AREA
        
        JPanel inputPanel=new JPanel(new BorderLayout());
        inputPanel.setBorder(new EmptyBorder(4,4,0,4));
        inputField=new JTextField("");
        inputField.addCaretListener(
            new CaretListener() {
                public void caretUpdate(CaretEvent e) {
                    // Caret events fire on every edit and on plain caret moves, so the list is
                    // refiltered often; refilter keeps the selection when it can.
                    refilter();
                }
            }
            );          
        inputField.setFont(UIUtils.getFieldTextFont());
        inputPanel.add(inputField, BorderLayout.CENTER);
        
        result.add(inputPanel, BorderLayout.NORTH);

        return result;
    }

    /**
     * Calback from the table selection model when the selected row changes. This
     * informs the delegate and updates the description area.
     */
    protected void tableSelectionChanged() {
        int row=table.getSelectedRow();
        Object elm=null;
        // Maps the view row straight to the filtered list; this works because the table is never
        // sorted on its own.
        if (row!=-1) elm=getElementAt(row);
        setSelectedElement(elm);
    }

    /**
     *  This method is used to load in the description panel the additional
     *  information about the choosable element.
     */
    public void setSelectedElement(Object elm) {
        if (elm!=null) {
            taDescription.setText(getDescriptionForElement(elm));
            signatureLabel.setText(getHeaderForElement(elm));
        } else {
            taDescription.setText("");
            signatureLabel.setText("");
        }
        // The delegate is told even when the selection is cleared.
        if (delegate!=null) delegate.selectedElementChanged(this);
    }

    //--------------------------------------------------------------------------------
    // Model Methods (should be redefined by sub-classes)
    //--------------------------------------------------------------------------------

    /**
     * Gets the description of the given element.
     */
    protected abstract String getDescriptionForElement(Object element);

    /**
     * Gets the header of the given element.
     */
    protected abstract String getHeaderForElement(Object element);
    
    /**
     * Gets the title of the given element.
     */
    protected abstract String getTitleForElement(Object element);

    /**
     * Gets the icon of the given element.
     */
    protected abstract Icon getIconForElement(Object element);

    /**
     * Returns true if the element given as first parameter, should be
     * displayed according to the filtering string also given as parameter.
     * 
     *
     * @param element   the model element to check
     * @param text      the currently selected filtering string
     */
    protected abstract boolean isElementMatching(Object element, String text);

    /**
     * Method used to sort elements in the list.
     *
     * @return an integer < 0 if e1 is before e2, 0 if they're the same and > 0
     *         otherwise.
     */
    protected abstract int compareElement(Object e1, Object e2);

    /**
     * Returns true if the element given as first parameter, should be
     * displayed according to the filtering string also given as parameter.
     * <p>
     * Simple case in which it tests, ignoring case, if the given text belongs
     * to the title of the element.
     * </p>
     *
     * @param element   the model element to check
     * @param text      the currently selected filtering string
     */
    protected boolean isElementMatchingTitle(Object element, String text) {
        // Assumes a non-null title; matching ignores case by upper-casing both strings.
        return (getTitleForElement(element).toUpperCase().indexOf(text.toUpperCase())!=-1);
    }

    /**
     * Comparison method used to sort elements in the list by their title.
     * 
     * @return an integer < 0 if e1 is before e2, 0 if they're the same and > 0
     *         otherwise.
     */
    protected int compareElementTitle(Object e1, Object e2) {
        String t1=getTitleForElement(e1);
        String t2=getTitleForElement(e2);
        // Case-sensitive natural String order; a null title throws NullPointerException.
        return t1.compareTo(t2);
    }

    //--------------------------------------------------------------------------------
    // Accessors
    //--------------------------------------------------------------------------------

    /**
     * Sets the elements shown by this ElementChooserView, clears the search
     * string and refilters the list.
     */
    public void setAllElements(Collection elms) {
        allElements.clear();
        filteredElements.clear();
        // Clearing the field fires caret events that may refilter against the old list before the
        // new elements are added.
        inputField.setText("");
        allElements.addAll(elms);
        refilter();
    }

    /**
     * Updates the search string presented in the input field text and
     * refilters the list.
     */
    public void setSearchString(String val) {
        inputField.setText(val);
        refilter();
    }

    /**
     * Gets the ChooserElement at the given row (filtered element).
     */
    public Object getElementAt(int row) {
        // Out-of-range rows give null; negative rows still throw from Vector.get.
        if (row<filteredElements.size()) return filteredElements.get(row);
        else return null;
    }

    /**
     * Filters all elements, keeping only elements which math the search string.
     * The method also sort the filtered elements and updates the table display.
     */
    private void refilter() {
        /** Note: this method is also called during the callback of the JTextField.
         *        The previous selection is kept if it is still in the filtered list.
         */
        Object oldSelect=getSelectedElement();
        
        //get only elements matching the search criterion.
        String str=inputField.getText();
        // An empty or null search string shows every element unless emptyIfNoText is set; that
        // flag is never changed here, so all elements are shown.
        filteredElements.clear();
        boolean done=false;
        if (str==null || str.length()==0) {
            if (!emptyIfNoText) filteredElements.addAll(allElements);
            done=true;
        }
        if (!done) {
            Iterator iter=allElements.iterator();
            while (iter.hasNext()) {
                Object elementToCheck=iter.next();
                if (isElementMatching(elementToCheck, str))
                        filteredElements.add(elementToCheck);
            }
        }
        
        //sort elements.
        java.util.Collections.sort(filteredElements, new Comparator() {
            public int compare(Object o1, Object o2) {
                return compareElement(o1, o2);
            }
        });

        //update and fire events.
        tableModel.fireTableDataChanged();

        //get the selected row according to the old selection and the new filtered elements.
        int rowSel=-1;
        // The old selection is found with equals, so elements equal by equals count as the same
        // selection.
        if (oldSelect!=null) rowSel=filteredElements.indexOf(oldSelect);
        // When the old selection is filtered out, the first row is selected, so the delegate
        // always sees a selection while rows exist.
        if ((rowSel==-1) && (filteredElements.size()>0)) rowSel=0;
        if (rowSel!=-1) {
            table.getSelectionModel().setSelectionInterval(rowSel, rowSel);
            // Called explicitly because setting the same row index may not fire a selection event,
            // even when the element at that row changed.
            setSelectedElement(getElementAt(rowSel));
        } else setSelectedElement(null);

    }

    /**
     * Gets the currently selected chooser element.
     */
    public Object getSelectedElement() {
        int row=table.getSelectedRow();
        if (row!=-1) return getElementAt(row);
        else return null;
    }

    /**
     * Gets the filtered elements displayed in the table.
     */
    private Vector getTableElements() {
        return filteredElements;
    }
    
    //--------------------------------------------------------------------------------
    // Table Model
    //--------------------------------------------------------------------------------
    
    /**
     * The Table Model used by this ElementChooserView.
     */
    public class InternalTableModel extends DefaultTableModel {
        
        public int getColumnCount() {
            return 1;
        }

        public int getRowCount() {
            // An inner-class outer reference is never null once constructed; the guard only
            // matters while DefaultTableModel's constructor calls getRowCount before the outer
            // field is set.
            if (ElementChooserView.this==null) return 0;
            return ElementChooserView.this.getTableElements().size();
        }

        public Object getValueAt(int row, int column) {
            Object elm=ElementChooserView.this.getTableElements().get(row);
            String title=ElementChooserView.this.getTitleForElement(elm);
            Icon icon=ElementChooserView.this.getIconForElement(elm);
            // The cell value is an icon and title pair, which LocalCellRenderer handles as an
            // Object array.
            return new Object[]{icon, title};
        }

        public boolean isCellEditable(int row, int column) {
            return false;
        }

        public Class getColumnClass(int columnIndex) {
            return String.class;
        }
        
    }
    
    /**
     * A simple icon/text label font implementation for this view.
     */
    public static class LocalCellRenderer extends JLabel
                                      implements TableCellRenderer {

        public LocalCellRenderer() {
            setFont(UIUtils.getListTextFont());
            // Transparent when not selected so the table background shows through.
            setOpaque(false);
        }

        public Component getTableCellRendererComponent(JTable table,
                                                       Object value, 
                                                       boolean isSelected, 
                                                       boolean hasFocus, 
                                                       int row, 
                                                       int column) {
            if (isSelected) {
                setOpaque(true);
                // Only the background is changed on selection; the foreground stays at its last
                // unselected color.
                setBackground(UIUtils.dunesBlueSelection);
            } else {
                setOpaque(false);
                setForeground(UIUtils.dunesControlBorder);
            }

            if (value instanceof String) {
                setIcon(null);
                setText((String) value);
            } else if (value instanceof Icon) {
                setIcon((Icon) value);
                setText("");
            } else if (value instanceof Object[]) {
                try {
                    Object o1=((Object[]) value)[0];
                    Object o2=((Object[]) value)[1];
                    if (o1 instanceof Icon) {
                        // An icon in the first slot puts the text to its right; in the second
                        // slot, to its left.
                        setHorizontalTextPosition(SwingConstants.RIGHT);
                        setIcon((Icon) o1);
                        setText((String) o2);
                    } else if (o2 instanceof Icon) {
                        setHorizontalTextPosition(SwingConstants.LEFT);
                        setIcon((Icon) o2);
                        setText((String) o1);
                    } else {
                        setIcon(null);
                        if (o1 instanceof String) setText((String) o1);
                        else if (o2 instanceof String) setText((String) o2);
                        else setText("");
                    }
                } catch (Exception e) {
                    setIcon(null);
                    // A malformed array, too short or holding a non-String text, shows the
                    // exception message instead of failing the paint.
                    setText(e.getMessage());
                }
            } else {
                setIcon(null);
                // A null value would throw NullPointerException here.
                setText(value.toString());
            }
                        
            return this;
        }
    }
        
    //--------------------------------------------------------------------------------
    // EVENTS
    //--------------------------------------------------------------------------------
    
    public void actionPerformed(ActionEvent e) {
        // Confirming with nothing selected is ignored, so the delegate never receives an empty
        // confirmation.
        if (getSelectedElement()!=null) {
            if (delegate!=null) delegate.didSelectElement(this);
        }
    }

    //--------------------------------------------------------------------------------
    // Accessors
    //--------------------------------------------------------------------------------

    /**
     * Gets the delegate of this Element Chooser View.
     */
    public ElementChooserDelegate getDelegate() {
        return delegate;
    }

    /**
     * Sets the delegate of this Element Chooser View.
     */
    public void setDelegate(ElementChooserDelegate delegate) {
        this.delegate = delegate;
    }
}
