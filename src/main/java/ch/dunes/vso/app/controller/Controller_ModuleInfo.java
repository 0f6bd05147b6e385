/*
 * Shows a read-only inspector for a ModuleInfo data object: one tab with name, version and
 * description fields above an execution log view. getEditorComponent builds the UI on its first
 * call, and updateFields then copies the module's values into the fields and points the log view
 * at a reference derived from the module name. Editing is refused and the fields are disabled
 * whatever flag setEditable receives. When the plugin debug system property is true, the popup and
 * selection menus offer an action that prompts for a command string and sends it to the server for
 * this module through the root object's factory.
 */
package ch.dunes.vso.app.controller;

import ch.dunes.gui.DynamicPanel;
import ch.dunes.gui.FramePanelContainerBuilder;
import ch.dunes.gui.StringChooser;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.VCOPropertyView;
import ch.dunes.gui.VCOTextComponent;
import ch.dunes.gui.graphics.VCONimbusMetrics;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.gui.viewer.MenuHelper;
import ch.dunes.gui.viewer.VetoableEditionException;
import ch.dunes.gui.viewer.ViewerControllerContext;
import ch.dunes.gui.viewer.defaults.DefaultViewerController;
import ch.dunes.model.ServerDunesObject;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.client.VSOFactoryClient;
import ch.dunes.model.sdk.ModuleInfo;
import ch.dunes.util.Localizator;
import ch.dunes.vso.app.execlog.ExecutionLogView;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;

public class Controller_ModuleInfo extends DefaultViewerController {
    private VCOTextComponent taDescription;
    private VCOTextComponent tfName;
    private VCOTextComponent tfVersion;


	/**
	 * Stays null until getEditorComponent runs for the first time; that null check is what makes
	 * the UI get built only once.
	 */
	private JTabbedPane tabbedPane;

    /**
     * Root object given at construction; its factory serves both the execution log reference and
     * the debug command call.
     */
    private ServerDunesObject root;
    
    /**
     * Created in createExecutionLogs and retargeted by updateFields for each module shown.
     */
    private ExecutionLogView execLogView;


    public Controller_ModuleInfo(Localizator local, ActionMap map, ServerDunesObject root) {
    	super(local, map);
    	this.root = root;
    }

    public javax.swing.JComponent getEditorComponent() {
    	if (tabbedPane == null) {
    	    createUI();
    	}
    	return tabbedPane;
    }

    private void createUI() {
        this.tabbedPane = UIUtils.getTabbedPane();
        tabbedPane.setOpaque(true);
        tabbedPane.setBackground(VCONimbusStyle.MAIN_TAB_PANEL_BACKGROUND);
        
        tabbedPane.add(getResourceString("GENERAL_TAB"), createGeneralPanel());
        // Index 0 is valid because the general panel is the first and only tab added just above.
        tabbedPane.setTabComponentAt(0, UIUtils.createInspectorTabTitle(getResourceString("GENERAL_TAB")));
    }

    private JPanel createGeneralPanel() {
        JPanel generalPanel = UIUtils.createInspectorTabPanel();

        tfName = UIUtils.createTextComponent();
        tfVersion = UIUtils.createTextComponent();
        taDescription = UIUtils.createTextAreaComponent();
        taDescription.setPreferredSize(VCONimbusMetrics.PREFERRED_DESCRIPTION_SIZE);
        
        VCOPropertyView propView = new VCOPropertyView();
        String[] names = new String[] {
            getResourceString("NAME_FIELD"),
            getResourceString("VERSION_FIELD"),
            getResourceString("DESCRIPTION")
        };
        JComponent[] components = new JComponent[] {
        	tfName,
        	tfVersion,
            taDescription
        };
        // Labels and components are paired by position, so both arrays must keep the same order
        // and length.
        propView.setProperties(names, components);

        FramePanelContainerBuilder builder = new FramePanelContainerBuilder();
        builder.setTopComponent(propView);
        // The execution log panel is placed below the property view inside the same frame
        // container.
        builder.setBottomComponent(createExecutionLogs());        
    	generalPanel.add(builder.getComponent());
    	
    	return generalPanel;
    }

    private DynamicPanel createExecutionLogs() {
        DynamicPanel pnl = new DynamicPanel();
        pnl.setBackground(VCONimbusStyle.PANEL_BACKGROUND);
        execLogView = new ExecutionLogView();
        pnl.add(execLogView);
        return pnl;
    }

    /**
     * Always false: module info is display-only here, which matches the empty doSave and the no-op
     * lock methods.
     */
    public boolean isEditionAllowed() {
        return false;
    }

    public ViewerControllerContext getSelectionContext() {
        return null;
    }

    public void setSelectedContext(ViewerControllerContext context) {
    	// nothing
    }

    public String updateObject(Object data) {
    	return null;
    }

    /**
     * Relies on getEditorComponent having created the fields and log view first; with a null data
     * object the fields keep whatever they showed before.
     */
    public void updateFields() {
        ModuleInfo mi = (ModuleInfo) getDataObject();
        if (mi != null) {
            tfName.setText(mi.getModuleName());
            tfVersion.setText(mi.getModuleVersion());
            taDescription.setText(mi.getModuleDescription());
        	// The root's factory must be a VSOFactoryClient, otherwise this cast throws
        	// ClassCastException.
        	VSOFactoryClient factory = (VSOFactoryClient)root.getFactory();
            // The reference is the fixed prefix plus the module name, so a module named "foo"
            // gives "__SDKModule/foo".
            execLogView.setReference(factory, "__SDKModule/"+mi.getModuleName());
        }
    }

    /**
     * The flag is ignored: every call puts all three fields in the non-editable state.
     */
    public void setEditable(boolean flag) {
            UIUtils.setComponentState(tfName, false);
            UIUtils.setComponentState(tfVersion, false);
            UIUtils.setComponentState(taDescription, false);
    }

    public void doSave() {
        // nothing
    }

    public void initialize() {
    	// nothing
    }

    public void validateActions() {
        // nothing
    }

    public JToolBar getToolBar() {
    	return null;
    }

    public JPopupMenu getPopupMenu() {
    	// only offered when plugin debugging is enabled
    	if (Boolean.getBoolean("com.vmware.ui.plugin-debug-enable")) {
    	    // The menu is built once and reused on later calls while the property stays true.
    	    if (popupMenu == null) {
    	        popupMenu = UIUtils.getContextualMenu();
    	        popupMenu.add(UIUtils.getMenuItem(action_sendDebugCommand, null));
    	    }
    	    return popupMenu;
    	}
        return null;
    }

    public JComponent[] getSelectionMenuItems() {
    	// Same property gate as getPopupMenu; the item array is also built once and cached.
    	if (Boolean.getBoolean("com.vmware.ui.plugin-debug-enable")) {
        	if (menuItems == null) {
        	    menuItems = MenuHelper.createMenuItems(new Object[] {
        	    		action_sendDebugCommand
        	        });
        	}
        	return menuItems;
        	}
    	return null;
    }

    /**
     * Lazily filled by getPopupMenu and getSelectionMenuItems.
     */
    private JPopupMenu popupMenu;
    private JComponent[] menuItems;


    protected Action action_sendDebugCommand = new AbstractAction("Send debug command...", UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/inventorySendDebugCommand_16x16.png")) {
        private static final long serialVersionUID = 1L;
        public void actionPerformed(java.awt.event.ActionEvent e) {
        	// The chooser dialog is parented to the frame that holds this editor.
        	java.awt.Frame f = UIUtils.getParentFrame(getEditorComponent());
        	IVSOFactoryClient factory = (IVSOFactoryClient)root.getFactory();
        	ModuleInfo mi = (ModuleInfo)getDataObject();
            String value = StringChooser.chooseString(f,
                    "Send debug command...",
                    "Command",
                    "");
            // Nothing is sent when the chooser returns null.
            if (value != null) {
            	try {
					// The command goes to the server under the current module's name; any
					// exception is passed to the viewer pane's error handler instead of escaping
					// the Swing event.
					factory.executePluginCommand(mi.getModuleName(), value);
				} catch (Exception e1) {
					getViewerPane().errorHandler(e1);
				}
            }
        }
    };

	/**
	 * Locking is a no-op because this view never enters edition.
	 */
	public void tryLockResource() throws VetoableEditionException {
	}

	public void unlockResource() {
	}
	public boolean isResourceLocked() {
		return false;
	}
}
