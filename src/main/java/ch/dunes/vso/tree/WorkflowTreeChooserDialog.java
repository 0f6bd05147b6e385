/*
 * Lets the user pick one element from a workflow tree inside a modal dialog and hands it back from
 * showAndSelect. Construction stores the server object and type restriction, then initialize
 * registers a single workflow tree view in a ViewerPane, attaches listeners for window activation,
 * closing and selection, and adds a Cancel/Select bar. didSelectElement turns each selection into
 * either an accepted result with Select enabled or a null result with Select disabled. The
 * dialog's bounds and split position are read from application preferences when shown and written
 * back after it closes.
 */
package ch.dunes.vso.tree;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.application.Application;
import ch.dunes.gui.graphics.VCOColors;
import ch.dunes.gui.viewer.ViewerPane;
import ch.dunes.gui.viewer.ViewerSelection;
import ch.dunes.gui.viewer.ViewerSelectionListener;
import ch.dunes.gui.viewer.ViewerViewDisplayFilter;
import ch.dunes.gui.viewer.tree.ViewerViewTree;
import ch.dunes.gui.viewer.tree.ViewerViewTreePath;
import ch.dunes.model.ServerDunesObject;
import ch.dunes.model.dunes.DunesObject;
import ch.dunes.util.Localizator;
import ch.dunes.vso.app.views.WorkflowViewerView;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 *  WorkflowTreeChooserDialog is a dialog for selecting an element
 *  in the workflow tree.
 *
 */
public class WorkflowTreeChooserDialog extends JDialog {

    private ViewerPane viewerPane;
    private ViewerViewTree workflowViewerView;
    private ActionMap actionMap;
    private Object rootObject;
    private ServerDunesObject serverRootObject;
    private JButton cancelButton;
    private JButton okButton;
    /**
     * When non-null, only DunesObjects whose name equals one of these strings, compared without
     * case, can be accepted; an empty array therefore rejects every element.
     */
    private String[] restrictedTypes = null;
    /**
     * Holds the currently accepted element; Cancel and the window close box reset it to null, and
     * showAndSelect returns it.
     */
    private Object result = null;

    /**
     *  Create a new dialog with the given rootobject and parent dialog.
     *
     *  @param  owner The parent of the dialog.
     *  @param  rootObject The rootobject for the model.
     */
    public WorkflowTreeChooserDialog(Dialog owner, ServerDunesObject serverObject, Object rootObject, String[] restricted) {
        // Modal ownership makes setVisible block. The accept and cancel actions are field
        // initializers and so already exist when initialize calls createActionPanel.
        super(owner, true);
        // initialize hands getActionMap() to the ViewerPane, so this assignment has to come first.
        actionMap = new ActionMap();
        serverRootObject = serverObject;
        this.rootObject = rootObject;
        this.restrictedTypes = restricted;
        initialize();
    }

    /**
     *  Create a new dialog with the given rootobject and parent frame.
     *
     *  @param  owner The parent of the dialog.
     *  @param  rootObject The rootobject for the model.
     */
    public WorkflowTreeChooserDialog(Frame owner, ServerDunesObject serverObject, Object rootObject, String[] restricted) {
        super(owner, true);
        actionMap = new ActionMap();
        serverRootObject = serverObject;
        this.rootObject = rootObject;
        this.restrictedTypes = restricted;
        initialize();
    }


    /**
     *  Initializes this dialog window
     */
    protected void initialize() {

        viewerPane = new ViewerPane(getActionMap(), true, null);
        viewerPane.setLocalizator(getLocalizator());
        viewerPane.setOpaque(true);
        viewerPane.setBackground(UIManager.getColor("title-background"));
        viewerPane.historyManager.action_navigateBack.putValue(Action.SMALL_ICON, UIUtils.getIconImage(this, "/ch/dunes/vso/app/resources/images/History-Backward-16x16.png"));
        viewerPane.historyManager.action_navigateForward.putValue(Action.SMALL_ICON, UIUtils.getIconImage(this, "/ch/dunes/vso/app/resources/images/History-Forward-16x16.png"));

        //init viewer views
        this.workflowViewerView = WorkflowViewerView.createViewerView(viewerPane, getRootObject());
        viewerPane.registerView(workflowViewerView);
        // On every activation the saved split location is restored unless the preference reads 0,
        // which leaves the divider where the pane put it.
        addWindowListener(new WindowAdapter() {

            public void windowActivated(WindowEvent event) {
                int div = Application.getDefaultApplication().getIntegerPreference("WORKFLOW_TREE_CHOOSER_SPLIT_LOCATION");
                if (div != 0) {
                    viewerPane.setSplitViewLocation(div);
                }
                viewerPane.activated();
            }

            // The close box drops any pending selection and disposes the tree view; Select and
            // Cancel dispose the dialog without this step.
            public void windowClosing(WindowEvent event) {
                result = null;
                disposeViewerView();
            }
        });
        // Selections from the tree and from the inspector are handled alike, the most recent one
        // setting result.
        viewerPane.addViewerSelectionListener(new ViewerSelectionListener() {

            @Override
            public void selectionChanged(ch.dunes.gui.viewer.ViewerPane viewerPane, ch.dunes.gui.viewer.ViewerSelection currentSelection) {
                didSelectElement(currentSelection.getObject());
            }

            @Override
            public void inspectorSelectionChanged(ch.dunes.gui.viewer.ViewerPane viewerPane, Object inspectorObject) {
                didSelectElement(inspectorObject);
            }
        });

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(viewerPane, BorderLayout.CENTER);
        getContentPane().add(createActionPanel(), BorderLayout.SOUTH);
    }

    private void didSelectElement(Object selectedObject) {
        boolean valid = false;
        // A tree selection is a path, and only its last object, the picked node, is validated.
        if(selectedObject instanceof ViewerViewTreePath) {
            selectedObject = ((ViewerViewTreePath)selectedObject).getLastObject();
        }
        if(selectedObject instanceof DunesObject) {
            if(restrictedTypes != null) {
                // Returns as soon as one entry matches, e.g. {"xyz"} accepts an element named
                // "Xyz"; an unmatched name leaves valid false and reaches the common assignment
                // below.
                for(String string : restrictedTypes) {
                    if(((DunesObject)selectedObject).getDunesObjectName().equalsIgnoreCase(string)) {
                        valid = true;
                        result = valid ? selectedObject:null;
                        actionAccept.setEnabled(valid);
                        return;
                    }
                }
            } else {
                valid = true;
            }
        }
        result = valid ? selectedObject:null;
        actionAccept.setEnabled(valid);
    }

    /**
     * Buttons are added Cancel first, then Select, right-aligned with 10-pixel gaps, and made not
     * default-capable so neither acts as the default button.
     */
    private JPanel createActionPanel() {
        JPanel fullPanel = new JPanel(new BorderLayout());
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));
        buttonPanel.setOpaque(false);

        cancelButton = UIUtils.createButton(actionCancel);
        cancelButton.setDefaultCapable(false);
        buttonPanel.add(cancelButton);

        okButton = UIUtils.createButton(actionAccept);
        okButton.setDefaultCapable(false);
        buttonPanel.add(okButton);

        fullPanel.setOpaque(true);
        fullPanel.setBackground(VCOColors.BUTTONAREA.BACKGROUND);
        fullPanel.add(buttonPanel, BorderLayout.EAST);
        fullPanel.doLayout();
        return fullPanel;
    }

    /**
     *  Show the dialog, sets the preferences
     *  and returns the chosen object or null
     *  if no object was selected.
     *
     *  @return The object which was chosen by the user or null
     *          if no object was chosen.
     */
    public Object showAndSelect() {
        // Without saved bounds the dialog is 640x480 and centered; on a 1280x1024 screen x = 640 -
        // 320 = 320 and y = 512 - 240 = 272.
        Rectangle rec = Application.getDefaultApplication().getRectanglePreference("WORKFLOW_TREE_CHOOSER_FRAME");
        if (rec == null) {
            // center panel
            Dimension s = Toolkit.getDefaultToolkit().getScreenSize();
            Dimension d = new Dimension(640, 480);
            int x = (int) (s.getWidth() / 2) - (int) (d.getWidth() / 2);
            int y = (int) (s.getHeight() / 2) - (int) (d.getHeight() / 2);
            rec = new Rectangle(x, y, d.width, d.height);
        }
        setBounds(rec);
        setVisible(true);
        // Preferences are saved whether the user selected or cancelled, so the next chooser
        // reopens at the same place and split.
        Application.getDefaultApplication().setRectanglePreferences("WORKFLOW_TREE_CHOOSER_FRAME", getBounds());
        Application.getDefaultApplication().setIntegerPreference("WORKFLOW_TREE_CHOOSER_SPLIT_LOCATION", viewerPane.getSplitViewLocation());
        return result;
    }
    // ___________________________________________________________________________
    // Actions
    private Action actionAccept = new AbstractAction(getLocalizator().getResourceString("SELECT_TITLE"), null) {

        public void actionPerformed(ActionEvent e) {
            dispose();
        }
    };
    /**
     * Cancel discards any earlier valid selection before closing.
     */
    private Action actionCancel = new AbstractAction(getLocalizator().getResourceString("CANCEL_TITLE"), null) {

        public void actionPerformed(ActionEvent e) {
            result = null;
            dispose();
        }
    };

    private Localizator getLocalizator() {
        return Application.getDefaultApplication().getLocalizator();
    }

    public ActionMap getActionMap() {
        return actionMap;
    }

    /**
     * The server object is what initialize passes to WorkflowViewerView as the tree root.
     */
    protected Object getRootObject() {
        return serverRootObject;
    }

    // ___________________________________________________________________________
    // Factory method
    /**
     *  Create and return the fitting chooser for the given window.
     *
     *  @param  win The owner window for the dialog.
     */
    public static WorkflowTreeChooserDialog createChooser(Window win, ServerDunesObject serverObject, String[] types) {
        // A Dialog or Frame owner selects the matching constructor, with serverObject used as both
        // server and root object; any other window, or null, gives a null return.
        WorkflowTreeChooserDialog result = null;
        if (win instanceof Dialog) {
            result = new WorkflowTreeChooserDialog((Dialog) win, serverObject, serverObject, types);
        } else if (win instanceof Frame) {
            result = new WorkflowTreeChooserDialog((Frame) win, serverObject, serverObject, types);
        }
        return result;
    }

    // ___________________________________________________________________________
    // Filters
    public void addTreeDisplayFilter(ViewerViewDisplayFilter filter)  {
        this.workflowViewerView.addDisplayFilter(filter);
    }

    // ___________________________________________________________________________
    // Misc
    protected void disposeViewerView() {
        workflowViewerView.dispose();
    }

    public void setSelectedElement(Object obj) {
        // Builds the selection with the pane's current perspective and the string "workflow", then
        // makes it the pane's selection.
        ViewerSelection sel = new ViewerSelection(viewerPane.getCurrentPerspective(),"workflow", obj);
        viewerPane.setSelection(sel);
    }
}
