/*
 * Wraps a caller-supplied list panel in a chooser dialog with Cancel and Accept actions, and
 * returns the elements selected in it. The constructor registers this object as the panel's
 * listener, so panel events drive the dialog: a valid selection enables Accept, and a select event
 * on the panel closes the dialog as if Accept were pressed. Each call to show builds a fresh
 * dialog, starts the panel once the window opens, and maps the result of showChooser to a
 * selection or null. The dialog field is set only by show, so show must run before cancel, accept
 * or listPanelDidSelect.
 */
package ch.dunes.vso.chooser;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.application.Application;
import ch.dunes.util.Localizator;
import ch.dunes.vso.list.FinderGenericListPanel;
import ch.dunes.vso.list.GenericListPanel;
import ch.dunes.vso.list.ListPanelEvent;
import ch.dunes.vso.list.ListPanelListener;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collection;

public class GenericChooser implements ListPanelListener, Chooser {

  private static Localizator _localizator = new Localizator(GenericChooser.class.getClassLoader(), "ch/dunes/vso/chooser/resources/GenericChooser");
  private GenericListPanel listPanel;
  private ChooserDialog chooser;
  private String[] actions = new String[0];
  private int[] options;
  private String header;

  /**
   * Constructor for GenericChooser
   */
  public GenericChooser(GenericListPanel panel, boolean multi, String header) {
    super();
    listPanel = panel;
    listPanel.setAllowsMultiselection(multi);
    listPanel.addListPanelListener(this);
    this.header = header;

    // Index 0 is Cancel and index 1 is Accept, and options gives the value each one yields: Cancel
    // gives -1 and Accept gives 1, the same values that cancel and accept dispose with.
    actions = new String[]{_localizator.getResourceString("CANCEL"), _localizator.getResourceString("ACCEPT")};
    options = new int[]{-1, 1};

  } // GenericChooser


  /**
   *  Method to display the chooser
   */
  public Collection show(Window main) {

    // A Dialog owns the chooser as such; any other window (none when no window has the focus)
    // as a Frame, or not at all.
    if (main instanceof Dialog)
      chooser = new ChooserDialog((Dialog)main, true, actions, options);
    else
      chooser = new ChooserDialog(main instanceof Frame ? (Frame)main : null, true, actions, options);

    chooser.setTitle(_localizator.getResourceString("CHOOSER"));
    chooser.setContent(listPanel);
    chooser.setSize(640, 480);
    chooser.setHeaderText(header);

    // Accept starts disabled and is enabled only once listPanelSelectionChanged sees a valid
    // selection.
    chooser.setActionEnabled(1, false);

    chooser.addWindowListener(new WindowAdapter() {

      public void windowOpened(WindowEvent e) {
        // The panel's startup is deferred until the dialog window has opened.
        listPanel.startup();
        if (listPanel instanceof FinderGenericListPanel) {
        }
      }
    });

    UIUtils.centerWindow(chooser);
    chooser.setResizable(true);

    // Any result other than -1 counts as acceptance and returns the panel's current selection; -1
    // returns null.
    if(chooser.showChooser() != -1)
      return  listPanel.getSelectedElements();
    else
      return null;
 } // show



  /**
   *  Method to display the chooser on a application
   */
  public Collection show(Application app) {

    // Behaves like show(Window), except that the application owns the dialog.
    chooser = new ChooserDialog(app, true, actions, options);

    chooser.setTitle(_localizator.getResourceString("CHOOSER"));
    chooser.setContent(listPanel);
    chooser.setSize(640, 480);
    chooser.setHeaderText(header);

    chooser.setActionEnabled(1, false);

    chooser.addWindowListener(new WindowAdapter() {

      public void windowOpened(WindowEvent e) {
        listPanel.startup();
        if (listPanel instanceof FinderGenericListPanel) {
        }
      }
    });

    UIUtils.centerWindow(chooser);
    chooser.setResizable(true);

    if(chooser.showChooser() != -1)
      return  listPanel.getSelectedElements();
    else
      return null;
 } // show



  /**
   *  Returns the underlying list panel.
   */
  public GenericListPanel getListPanel() {
    return listPanel;

  } // getListPanel



  /**
   *  Enables the accept action only while the list panel holds a valid selection.
   */
  public void listPanelSelectionChanged(ListPanelEvent e) {

    // Selection events can arrive before show has created a dialog, and they are ignored then.
    if (chooser != null) {
      if (e.getListPanel().isSelectionValid())
        chooser.setActionEnabled(1, true);
      else
        chooser.setActionEnabled(1, false);
    }
  } // listPanelSelectionChanged

  public void listPanelDidSelect(ListPanelEvent e) {
    // Closes with the Accept value 1, so show returns the current selection.
    chooser.disposeWithValue(1);
  }

  public void cancel(){
    chooser.disposeWithValue(-1);
  } // cancel



  public void accept(){
    chooser.disposeWithValue(1);
  } // accept
}
