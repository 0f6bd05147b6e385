/*
 * Shows a modal dialog that holds an ElementChooserView above a Cancel and a Select button, and
 * returns the element the user picked. showShooser builds the dialog, loads the elements into the
 * view, and blocks in show() until dispose() is called. Before each dispose(), the buttons or
 * didSelectElement set chooserResult, and showShooser reads it afterwards. A result other than -1
 * makes it return the view's current selection. Otherwise it returns null.
 */
package ch.dunes.gui.chooser;

import ch.dunes.gui.UIUtils;
import ch.dunes.util.Localizator;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Simple dialog used to help select an entry from a list.
 * 
 * @see ChooserElement
 * @see ElementChooserView
 * @see DefaultChooserView
 */
public class ElementChooserDialog extends JDialog 
                                  implements ActionListener
                                           , ElementChooserDelegate {

    /**
     * Static and shared by all dialogs. It reads from the same resource bundle path that
     * ElementChooserView uses.
     */
    private static Localizator _localizator=new Localizator(
                ElementChooserDialog.class.getClassLoader()
                              , "ch/dunes/gui/chooser/ElementChooser");


    /**
     * The value -1 means cancelled and 1 means chosen. It starts at -1, so closing the window from
     * its frame returns null.
     */
    private int chooserResult;
    private ElementChooserView moduleView;
    private JButton okButton, cancelButton;

    /**
     * Creates a new modal Dialog with the given frame as parent frame. The view
     * is used to display the elements to choose from.
     */
    public ElementChooserDialog(Frame parent, ElementChooserView view) {
        // The dialog is modal, so show() in showShooser does not return until dispose().
        super(parent, "", true);
        chooserResult=-1;
        initialize(view);
        setSize(600, 400);
        UIUtils.centerWindow(this);
        // startup() is deferred until the window is open, because a proportional divider location
        // has no effect before the split pane has a size, and focus can only go to a shown field.
        addWindowListener(
            new WindowAdapter() {
                public void windowOpened(WindowEvent e) {
                    moduleView.startup();
                }
            }
            );
        setTitle(_localizator.getResourceString("CHOOSER_TITLE"));
    }

    //--------------------------------------------------------------------------------
    // INIT
    //--------------------------------------------------------------------------------
    
    private void initialize(ElementChooserView view) {
        moduleView=view;
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(moduleView, BorderLayout.CENTER);

        //creates panel for buttons
        GridLayout gl=new GridLayout(1, 2);
        gl.setHgap(8);
        JPanel buttonPanel=new JPanel(gl);
        // actionPerformed tells the two buttons apart by event source, not by these command
        // strings.
        cancelButton=UIUtils.createLinkButton(_localizator.getResourceString("CANCEL_BUTTON")
                                            , "cmd.cancel", null, this);
        buttonPanel.add(cancelButton);
        okButton=UIUtils.createLinkButton(_localizator.getResourceString("SELECT_BUTTON")
                                            , "cmd.ok", null, this);
        buttonPanel.add(okButton);

        //creates south panel holding the buttons
        JPanel southPanel=new JPanel(new BorderLayout());
        southPanel.add(buttonPanel, BorderLayout.EAST);

        //adds panel to dialog
        getContentPane().add(southPanel, BorderLayout.SOUTH);
    }
  
    //--------------------------------------------------------------------------------
    // Methods
    //--------------------------------------------------------------------------------

    public static Object showShooser(Frame parent
                            , ElementChooserView moduleView, Vector allElements) {
        ElementChooserDialog chooser=new ElementChooserDialog(parent, moduleView);
        chooser.moduleView.setAllElements(allElements);
        // show() blocks here. Once it returns, the disposed dialog still holds the view, so its
        // table selection can still be read.
        chooser.show();
        int ret=chooser.chooserResult;
        if (ret!=-1) {
            // This can still be null: Select sets the result to 1 even when no row is selected.
            return chooser.getSelectedElement();
        } else return null;
    }

    //--------------------------------------------------------------------------------
    // Accessors
    //--------------------------------------------------------------------------------

    private Object getSelectedElement() {
        return moduleView.getSelectedElement();
    }

    //--------------------------------------------------------------------------------
    // EVENTS
    //--------------------------------------------------------------------------------
    
    public void actionPerformed(ActionEvent e) {
        // Both branches dispose the dialog, which releases the show() call in showShooser.
        if (e.getSource()==okButton) {
            chooserResult=1;
            dispose();
        } else if (e.getSource()==cancelButton) {
            chooserResult=-1;
            dispose();
        } 
    }

    //--------------------------------------------------------------------------------
    // ElementChooserDelegate Methods
    //--------------------------------------------------------------------------------

    public void didSelectElement(ElementChooserView view) {
        // The view calls this on a double-click or Enter only when a row is selected, and only if
        // this dialog was set as its delegate through setDelegate. The constructor does not do
        // that.
        chooserResult=1;
        dispose();
    }


    /**
     * Selection changes do not affect the result, so nothing is done here.
     */
    public void selectedElementChanged(ElementChooserView view) {
        
    }

    //--------------------------------------------------------------------------------
    // Test Case
    //--------------------------------------------------------------------------------
    
    static class TESTElement implements ChooserElement {
        
        String title;
        String header;
        String description;
        
        TESTElement(String t, String h, String d) {
            title=t; header=h; description=d;
        }
        
        public String getTitle() {
            return title;
        }

        public String getHeader() {
            return header;
        }
        
        public String getDescription() {
            return description;
        }
    
        public boolean matching(String text) {     
            // Matching is a case-insensitive substring test on the title. For example, "IR"
            // matches "first" and "third". text must be non-null, and refilter only calls this
            // with a non-empty string.
            return (title.toUpperCase().indexOf(text.toUpperCase())!=-1);
        }
        
        public int compareTo(Object o) {
            // Titles sort by String order, so the list shows first, fourth, second, third, and row
            // 0 ("first") is preselected.
            return title.compareTo(((TESTElement)o).title);
        }

    }
    
    public static void main(String[] args) {
        UIUtils.setDunesLookAndFeel();

        Vector elements = new Vector();
        elements.add(new TESTElement("first", "My First Object", "Simple first object description"));
        elements.add(new TESTElement("second", "My second Object", "Simple second object description"));
        elements.add(new TESTElement("third", "My third Object", "Simple third object description"));
        elements.add(new TESTElement("fourth", "My fourth Object", "Simple fourth object description"));

        DefaultChooserView view=new DefaultChooserView();
        
        // A null parent is allowed here, which gives the dialog no owner frame.
        Object sel=ElementChooserDialog.showShooser(null, view, elements);

        // This prints "SEL : null" when the dialog was cancelled or closed.
        System.out.println("SEL : "+sel);
        // Exits the process even though Swing threads are still running after the dialog is
        // disposed.
        System.exit(0);
    }


}
