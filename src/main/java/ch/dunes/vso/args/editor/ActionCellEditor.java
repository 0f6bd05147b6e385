package ch.dunes.vso.args.editor;

import ch.dunes.gui.UIUtils;
import ch.dunes.model.dunes.ScriptModuleArgument;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class ActionCellEditor
    extends AbstractCellEditor
    implements TableCellEditor, TableCellRenderer, ActionListener
{
    // Permet d'augmenter les performances
    private static Border fieldEditBorder = null;
    private static Border fieldNonEditBorder = null;
    private static Border fieldBorderNormal = null;

    // Le panneau de lecture/edition des arguments
    private ArgumentsView mainView = null;

    //--- Interface ---
    private JButton button = null;

    private int theRow;

    //--- Functions ---
    /**
     * Constructeur
     * N'instancie que l'interface
     */
    public ActionCellEditor(ArgumentsView view)
    {
        mainView = view;
        initialize();
    }

    private void initialize()
    {
        button = UIUtils.createButton("Show", "show", null, this);
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
    {

        // Proprietes Zone d'edition
        ActionDelegate ad = (ActionDelegate)value;
        theRow = ad.getRow();
        // A null title gives an empty, disabled editor button, so clicking does nothing.
        if (ad.getTitle() == null)
        {
            button.setText("");
            button.setEnabled(false);
        }
        else
        {
            button.setText(ad.getTitle());
            button.setEnabled(true);
        }
        return button;
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
        // Proprietes Zone Rendu
        ActionDelegate ad = (ActionDelegate)value;
        // The renderer and the editor share one button instance. The renderer sets only the text,
        // so the enabled state left by the last editor call shows in rendered cells.
        button.setText(ad.getTitle());
        return button;
    }

    public Object getCellEditorValue()
    {
        // The editor value is the button label, not the ActionDelegate. A table model that stores
        // the returned value will replace the delegate with a String.
        return button.getText();
    }

    public boolean isCellEditable(EventObject anEvent)
    {
        if ( anEvent instanceof MouseEvent )
        {
            // A single click is enough to start editing, so the button reacts on the first click
            // instead of needing a double click.
            return ( (MouseEvent)anEvent ).getClickCount() >= 1;
        }
        return true;
    }

    public boolean stopCellEditing()
    {
        return super.stopCellEditing();
    }

    /**
     * Appelle la fenetre de selection d'argument (set ArgumentObject)
     */
    protected void askDelegateSelect(int row)
    {
        ScriptModuleArgument arg = mainView.getArgumentAt(row);
        mainView.askDelegateSelectArgumentObject(arg);
    }

    //-------------------------------------------------------------------------
    // Utility
    //-------------------------------------------------------------------------

    // Retourne la bordure utilisee pour un champ de saisie lorsque cette derniere
    // est en edition (Editable) ou non
    public static Border getFieldBorder(boolean edit)
    {
        // Each border is built lazily on first request and cached in a static field. All callers
        // share the same instances across the application.
        if (edit)
        {
            if (fieldEditBorder == null)
            {
                // The inner empty border gives 3 pixels of horizontal padding inside the line.
                // Only the line color differs between editable and non-editable fields.
                Border in = new EmptyBorder(0, 3, 0, 3);
                Border out = new LineBorder(UIUtils.dunesGrayBorder);
                fieldEditBorder = new CompoundBorder(out, in);
            }
            return fieldEditBorder;
        }
        else
        {
            if (fieldNonEditBorder == null)
            {
                Border in = new EmptyBorder(0, 3, 0, 3);
                Border out = new LineBorder(UIUtils.dunesGray50);
                fieldNonEditBorder = new CompoundBorder(out, in);
            }
            return fieldNonEditBorder;
        }
    }

    // Defini la bordure standard utilisee pour un champ de saisie
    public static Border getNormalFieldBorder()
    {
        if (fieldBorderNormal == null)
            fieldBorderNormal = new EmptyBorder(0, 4, 0, 4);
        return fieldBorderNormal;
    }

    public void actionPerformed(ActionEvent e)
    {
        System.out.println("Click on : " + theRow);
        // theRow is taken from the edited cell's delegate, -1 for one bound to no row. The -1 guard
        // therefore matches only if the field is set to -1.
        if (theRow != -1)
        {
            ScriptModuleArgument arg = mainView.getArgumentAt(theRow);
            mainView.askDelegateSelectArgumentObject(arg);
        }
    }
}
