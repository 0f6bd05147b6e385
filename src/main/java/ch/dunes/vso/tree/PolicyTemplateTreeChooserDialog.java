/*
 * Shows a modal chooser in which the user browses a policy template tree and picks one object,
 * optionally limited to a set of type names. Both constructors build the accept and cancel actions
 * and then call initialize, which sets up the viewer pane, its listeners and the button row. Each
 * selection change goes through didSelectElement, which stores result and enables accept only for
 * an allowed object. showAndSelect restores saved bounds and blocks while the dialog is open. It
 * then stores the bounds and split location and returns result, which cancel and window closing
 * reset to null.
 */
package ch.dunes.vso.tree;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.application.Application;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.gui.viewer.ViewerPane;
import ch.dunes.gui.viewer.ViewerSelection;
import ch.dunes.gui.viewer.ViewerSelectionListener;
import ch.dunes.gui.viewer.ViewerViewDisplayFilter;
import ch.dunes.gui.viewer.tree.ViewerViewTree;
import ch.dunes.gui.viewer.tree.ViewerViewTreePath;
import ch.dunes.model.ServerDunesObject;
import ch.dunes.model.dunes.DunesObject;
import ch.dunes.util.Localizator;
import ch.dunes.vso.app.views.PolicyTemplateView;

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

public class PolicyTemplateTreeChooserDialog extends JDialog
{

    private ViewerPane viewerPane;
    private ViewerViewTree policyTemplateViewerView;
    private ActionMap actionMap;
    private ServerDunesObject serverRootObject;
    private JButton cancelButton;
    private JButton okButton;
    /**
     * Type names a selected object must match, ignoring case; null accepts any DunesObject, and an
     * empty array accepts none.
     */
    private String restrictedTypes[];
	/**
	 * Value returned by showAndSelect; null when nothing valid is selected or the dialog was
	 * cancelled or closed.
	 */
	private Object result;
	private Action actionAccept ;
	private Action actionCancel ;
    private static final long serialVersionUID = 1L;

    /**
     * Modal on the owner dialog; restrictedTypes is assigned before initialize, so the selection
     * check sees it from the first event.
     */
    public PolicyTemplateTreeChooserDialog(Dialog owner, ServerDunesObject serverObject, Object rootObject, String[] restricted)
    {
        super(owner, true);
        actionMap = new ActionMap();
        restrictedTypes = null;
        result = null;
        // Accept only closes the dialog; result keeps whatever didSelectElement last stored, and
        // showAndSelect returns that.
        actionAccept = new AbstractAction(getLocalizator().getResourceString("SELECT_TITLE"))
            {
                public void actionPerformed(ActionEvent e)
                {
                    dispose();
                }
            }
;
        actionCancel = new AbstractAction(getLocalizator().getResourceString("CANCEL_TITLE"))
            {

                public void actionPerformed(ActionEvent e)
                {
                    // Cleared before dispose so that showAndSelect returns null after a cancel.
                    result = null;
                    dispose();
                }
            }
;
        serverRootObject = serverObject;
        restrictedTypes = restricted;
        initialize();
    }

    /**
     * Same setup as the Dialog-owned constructor, for a Frame owner.
     */
    public PolicyTemplateTreeChooserDialog(Frame owner, ServerDunesObject serverObject, Object rootObject, String[] restricted)
    {
        super(owner, true);
        actionMap = new ActionMap();
        restrictedTypes = null;
        result = null;
        actionAccept = new AbstractAction(getLocalizator().getResourceString("SELECT_TITLE"))
            {
                public void actionPerformed(ActionEvent e)
                {
                    dispose();
                }
            }
;
        actionCancel = new AbstractAction(getLocalizator().getResourceString("CANCEL_TITLE"))
            {

                public void actionPerformed(ActionEvent e)
                {
                    result = null;
                    dispose();
                }
            }
;

        serverRootObject = serverObject;
        restrictedTypes = restricted;
        initialize();
    }

    /**
     * Must run after both actions exist, because createActionPanel builds its buttons from them.
     */
    protected void initialize()
    {
        viewerPane = new ViewerPane(getActionMap(), true,null);
        viewerPane.setLocalizator(getLocalizator());
        viewerPane.setOpaque(true);
        viewerPane.setBackground(UIManager.getColor("title-background"));
        viewerPane.historyManager.action_navigateBack.putValue(Action.SMALL_ICON, UIUtils.getIconImage(this, "/ch/dunes/vso/app/resources/images/History-Backward-16x16.png"));
        viewerPane.historyManager.action_navigateForward.putValue(Action.SMALL_ICON, UIUtils.getIconImage(this, "/ch/dunes/vso/app/resources/images/History-Forward-16x16.png"));
        policyTemplateViewerView = PolicyTemplateView.createViewerView(viewerPane, getRootObject());
        viewerPane.registerView(policyTemplateViewerView);
        addWindowListener(new WindowAdapter()
        {

            public void windowActivated(WindowEvent e)
            {
                // A stored value of 0 is taken as no saved divider, so the pane keeps its own
                // split; this runs on every activation and reapplies the saved position each time.
                int div = Application.getDefaultApplication().getIntegerPreference("POLICY_TEMPLATE_TREE_CHOOSER_SPLIT_LOCATION");
                if(div != 0)
                    viewerPane.setSplitViewLocation(div);
                viewerPane.activated();
            }

            public void windowClosing(WindowEvent e)
            {
                // Closing through the window frame counts as a cancel and also disposes the tree
                // view.
                result = null;
                disposeViewerView();
            }

        }
);
        // Tree selection and inspector selection feed the same check, so result follows whichever
        // changed last.
        viewerPane.addViewerSelectionListener(new ViewerSelectionListener()
        {
        	public void selectionChanged(ViewerPane pane, ViewerSelection selection)
            {
                didSelectElement(selection.getObject());
            }

            public void inspectorSelectionChanged(ViewerPane pane, Object object)
            {
                didSelectElement(object);
            }

        }
);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(viewerPane, "Center");
        getContentPane().add(createActionPanel(), "South");
    }

    /**
     * Unwraps a tree path to its last node, then accepts only a DunesObject whose name equals one
     * of restrictedTypes ignoring case, or any DunesObject when restrictedTypes is null. For
     * example, with {"Policy"} an object named "policy" is accepted and one named "Template" is
     * not. result and the enabled state of accept are updated together.
     */
    private void didSelectElement(Object selected)
    {
    	boolean valid = false;
        Object obj = selected;
        if(obj instanceof ViewerViewTreePath)
            obj = ((ViewerViewTreePath)obj).getLastObject();
        // The else below pairs with the restrictedTypes check, not with this instanceof test, so
        // anything that is not a DunesObject stays invalid.
        if(obj instanceof DunesObject)
            if(restrictedTypes != null)
            {
                // accept only objects whose type name is among the restricted types
                for(String type : restrictedTypes)
                {
                    if(((DunesObject)obj).getDunesObjectName().equalsIgnoreCase(type))
                    {
                        valid = true;
                        break;
                    }
                }
            } else
            {
                valid = true;
            }
        result = valid ? obj : null;
        actionAccept.setEnabled(valid);
    }

    /**
     * Right-aligned Cancel then Select buttons with 10-pixel gaps; neither can become the root
     * pane's default button.
     */
    private JPanel createActionPanel()
    {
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
        fullPanel.setBackground(VCONimbusStyle.PANEL_BACKGROUND);
        fullPanel.add(buttonPanel, "East");
        fullPanel.doLayout();
        return fullPanel;
    }

    /**
     * Uses the saved frame rectangle, or else a 640x480 box centred on the screen: on a 1920x1080
     * screen x = 960 - 320 = 640 and y = 540 - 240 = 300.
     */
    public Object showAndSelect()
    {
        Rectangle rec = Application.getDefaultApplication().getRectanglePreference("POLICY_TEMPLATE_TREE_CHOOSER_FRAME");
        if(rec == null)
        {
            Dimension s = Toolkit.getDefaultToolkit().getScreenSize();
            Dimension d = new Dimension(640, 480);
            int x = ((int)(s.getWidth() / 2D) - (int)(d.getWidth() / 2D));
            int y = ((int)(s.getHeight() / 2D) - (int)(d.getHeight() / 2D));
            rec = new Rectangle(x, y, d.width, d.height);
        }
        setBounds(rec);
        // The dialog is modal, so this call blocks until accept, cancel or closing disposes it;
        // the lines after it run only then.
        setVisible(true);
        // Saves the final bounds and split position so that the next chooser opens the same way.
        Application.getDefaultApplication().setRectanglePreferences("POLICY_TEMPLATE_TREE_CHOOSER_FRAME", getBounds());
        Application.getDefaultApplication().setIntegerPreference("POLICY_TEMPLATE_TREE_CHOOSER_SPLIT_LOCATION", viewerPane.getSplitViewLocation());
        return result;
    }

    private Localizator getLocalizator()
    {
        return Application.getDefaultApplication().getLocalizator();
    }

    public ActionMap getActionMap()
    {
        return actionMap;
    }

    protected Object getRootObject()
    {
        return serverRootObject;
    }

    /**
     * Picks the constructor that matches the owner type and passes serverObject as both the server
     * and the root object; any other window, including null, yields null.
     */
    public static PolicyTemplateTreeChooserDialog createChooser(Window win, ServerDunesObject serverObject, String types[])
    {
        PolicyTemplateTreeChooserDialog result = null;
        if(win instanceof Dialog)
            result = new PolicyTemplateTreeChooserDialog((Dialog)win, serverObject, serverObject, types);
        else
        if(win instanceof Frame)
            result = new PolicyTemplateTreeChooserDialog((Frame)win, serverObject, serverObject, types);
        return result;
    }

    /**
     * Needs the view that initialize creates, so it works on any constructed chooser.
     */
    public void addTreeDisplayFilter(ViewerViewDisplayFilter filter)
    {
        policyTemplateViewerView.addDisplayFilter(filter);
    }

    /**
     * Called from windowClosing; the accept and cancel actions only dispose the dialog.
     */
    protected void disposeViewerView()
    {
        policyTemplateViewerView.dispose();
    }

    /**
     * Wraps obj in a selection tagged "action" and hands it to the pane; result changes only if
     * that selection reaches didSelectElement through the selection listener.
     */
    public void setSelectedElement(Object obj)
    {
        ViewerSelection sel = new ViewerSelection("action", obj);
        viewerPane.setSelection(sel);
    }
}
