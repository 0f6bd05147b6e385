/*
 * Modal dialog that lets the user pick an object through a ViewerView. It shows a loading label
 * first; when the window opens it activates the view, applies the initial selection and swaps in
 * the view's component. As a selection listener it enables Select only for objects the optional
 * adaptor accepts. showChooser blocks in setVisible until the dialog closes, then returns the
 * view's current selection after Select, or null otherwise.
 */
package ch.dunes.gui.viewer.chooser;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.gui.viewer.ViewerView;
import ch.dunes.gui.viewer.ViewerViewSelectionListener;
import ch.dunes.util.Localizator;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class ViewerViewChooser extends JDialog implements ViewerViewSelectionListener {

  private static Localizator _localizator = new Localizator(ViewerViewChooser.class.getClassLoader(), "ch/dunes/gui/viewer/chooser/ViewerViewtChooser");

  /**
   * Select sets 1 and Cancel sets -1; the -1 start value means closing from the window frame
   * counts as cancel.
   */
  private int chooserResult = -1;

  // The underlying viewer view to use as the main source of information for this chooser
  private ViewerView viewerView;

  private ViewerViewChooserAdaptor adaptor;

  private JPanel loadingPanel;

  private Object initialSelection;

  /**
   * Constructor for the viewer view chooser with a frame as parent.
   */
  public ViewerViewChooser(Frame parent, ViewerView view, ViewerViewChooserAdaptor adaptor, Object initialSelection) {
    // Modality makes setVisible(true) in showChooser block until the dialog is hidden or disposed.
    super(parent, "", true);
    this.adaptor = adaptor;
    this.viewerView = view;
    this.initialSelection = initialSelection;
    // Registered before the dialog shows, so selections made while starting already update the
    // Select action.
    viewerView.addViewerViewSelectionListener(this);
    initialize();
    setSize(600, 400);
    UIUtils.centerWindow(this);
    // Opening starts the view swap; a close request from the window frame unregisters this chooser
    // from the view.
    addWindowListener(new WindowAdapter() {
      public void windowOpened(WindowEvent e) {
        starting();
      }

      public void windowClosing(WindowEvent e) {
        uninitialize();
      }

    });
    setTitle(_localizator.getResourceString("CHOOSER_TITLE"));
  }

  /**
   * Constructor for the viewer view chooser with a dialog as parent.
   */
  public ViewerViewChooser(Dialog parent, ViewerView view, ViewerViewChooserAdaptor adaptor, Object initialSelection) {
    // Same setup as the Frame constructor, with a Dialog as owner.
    super(parent, "", true);
    this.adaptor = adaptor;
    this.initialSelection = initialSelection;
    viewerView = view;
    viewerView.addViewerViewSelectionListener(this);
    initialize();
    setSize(600, 400);
    UIUtils.centerWindow(this);
    addWindowListener(new WindowAdapter() {
      public void windowOpened(WindowEvent e) {
        starting();
      }

      public void windowClosing(WindowEvent e) {
        uninitialize();
      }

    });
    setTitle(_localizator.getResourceString("CHOOSER_TITLE"));
  }

  private void initialize() {
    getContentPane().setLayout(new BorderLayout());

    // Bottom part with the 'Select and Cancel' buttons
    JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));

    buttonPanel.setBackground(VCONimbusStyle.MAIN_TAB_PANEL_BACKGROUND);

    // Cancel is added before Select, so in the right-aligned row Select ends up rightmost.
    JButton cancelButton = getCommonButton(action_cancel);
    buttonPanel.add(cancelButton);
    JButton okButton = getCommonButton(action_ok);
    buttonPanel.add(okButton);
    getContentPane().add(buttonPanel, BorderLayout.SOUTH);

    // Escape is bound for the whole focused window, so it cancels from any component. Enter is
    // bound only while the Select button itself has focus.
    cancelButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
    cancelButton.getActionMap().put("cancel", action_cancel);

    okButton.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "enter");
    okButton.getActionMap().put("enter", action_ok);

    // The single-cell grid centers the label over the whole area until starting removes the panel.
    loadingPanel = new JPanel(new GridLayout(1, 1));
    loadingPanel.setBackground(UIUtils.dunesControlBackground);
    JLabel label = new JLabel(_localizator.getResourceString("LOADING"));
    label.setFont(UIUtils.getNormalTextFont());
    label.setHorizontalAlignment(SwingConstants.CENTER);
    label.setVerticalAlignment(SwingConstants.CENTER);
    label.setForeground(UIUtils.dunesGrayText);
    loadingPanel.add(label);
    getContentPane().add(loadingPanel, BorderLayout.CENTER);

  }

  private JButton getCommonButton(Action action) {
    JButton result = UIUtils.createButton(action);
    return result;
  }

  /**
   * Called on the event thread when the dialog opens. Activation, which selects in the view's
   * components, the initial selection and the component swap are queued behind it, so the loading
   * panel shows first.
   */
  private void starting() {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        viewerView.activated();
        if (initialSelection != null) {
          viewerView.setSelectedObject(initialSelection, true);
        }
        // Removal and adding happen after the dialog is visible, so the content pane has to be
        // validated and repainted to show the new component.
        remove(loadingPanel);
        JComponent component = viewerView.getComponent();
        ViewerViewChooser.this.getContentPane().add(component, BorderLayout.CENTER);
        component.invalidate();
        ViewerViewChooser.this.getContentPane().validate();
        ViewerViewChooser.this.getContentPane().repaint();
      }
    });

  }

  /**
   * Field initializers run before the constructor body, so these actions exist when initialize
   * builds the buttons.
   */
  private Action action_ok = new AbstractAction(_localizator.getResourceString("SELECT_ACTION")) {
    public void actionPerformed(ActionEvent e) {
      chooserResult = 1;
      // Disposing ends the modal wait, and showChooser then reads chooserResult.
      dispose();
    }
  };
  private Action action_cancel = new AbstractAction(_localizator.getResourceString("CANCEL_ACTION")) {
    public void actionPerformed(ActionEvent e) {
      chooserResult = -1;
      dispose();
    }
  };

  private void uninitialize() {
    viewerView.removeViewerViewSelectionListener(this);
  }

  public static Object showChooser(Frame parent, ViewerView view, ViewerViewChooserAdaptor adaptor, Object selection) {
    ViewerViewChooser chooser = new ViewerViewChooser(parent, view, adaptor, selection);
    chooser.setVisible(true);
    // Read only after setVisible returns, when Select or Cancel has set the result or the window
    // was closed.
    int ret = chooser.chooserResult;
    if (ret != -1) {
      // The result is whatever the view has selected at this point.
      return chooser.getSelectedElement();
    }
    return null;
  }

  public static Object showChooser(Window parent, ViewerView view, ViewerViewChooserAdaptor adaptor, Object selection) {
    // A parent that is neither Frame nor Dialog, including null, gives a chooser without an owner.
    ViewerViewChooser chooser = null;
    if (parent instanceof Frame) {
      chooser = new ViewerViewChooser((Frame) parent, view, adaptor, selection);
    } else if (parent instanceof Dialog) {
      chooser = new ViewerViewChooser((Dialog) parent, view, adaptor, selection);
    } else {
      // The cast picks the Frame constructor for the null owner.
      chooser = new ViewerViewChooser((Frame) null, view, adaptor, selection);
    }
    chooser.setVisible(true);
    int ret = chooser.chooserResult;
    if (ret != -1) {
      return chooser.getSelectedElement();
    }
    return null;
  }

  private Object getSelectedElement() {
    return viewerView.getSelectedObject();
  }

  public void viewerViewDidSelectObject(ViewerView viewerView, Object oldObject, Object object) {
    boolean selectable = true;
    if (adaptor != null) {
      // Without an adaptor every object is selectable; when an adaptor is set, it also decides for
      // a null object.
      selectable = adaptor.isSelectable(this, object);
    }
    action_ok.setEnabled(selectable);
  }

  public void viewerViewDidDoubleClickObject(ViewerView viewerView, Object object) {
    // Not used here
  }

}
