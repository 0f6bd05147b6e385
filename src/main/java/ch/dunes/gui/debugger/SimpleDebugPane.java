/*
 * Builds a debugger panel with two tabs, the call stack and the breakpoints, and forwards token
 * updates, breakpoint refreshes and breakpoint listener registration to those child panes. It also
 * listens to an attributes view, where only value edits are accepted: each edit is sent to the
 * debugger factory of the current token for that token's debug location. Both `update` and
 * `attachToolbar` are optional before an edit. Without a token the edit is dropped, and without a
 * toolbar no actions are toggled.
 */
package ch.dunes.gui.debugger;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.gui.jedit.BreakpointListener;
import ch.dunes.gui.plaf.VMOLightPanelUI;
import ch.dunes.gui.workflow.editor.schemadesigner.WorkflowDesignerState;
import ch.dunes.model.Attribute;
import ch.dunes.model.debugger.Breakpoint;
import ch.dunes.model.debugger.DebugLocation;
import ch.dunes.model.debugger.IDebuggerFactory;
import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.model.workflow.WorkflowTokenAttribute;
import ch.dunes.util.Localizator;
import ch.dunes.vso.attributes.editor.AttributesView;
import ch.dunes.vso.attributes.editor.AttributesViewListener;

import java.awt.BorderLayout;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

public class SimpleDebugPane extends JPanel implements AttributesViewListener{
	private static final long serialVersionUID = 1L;
	private static Localizator _localizator = new Localizator(WorkflowDesignerState.class.getClassLoader(),"ch.dunes.gui.debugger.Debugger");
	private static final Logger LOGGER = LoggerFactory.getLogger(SimpleDebugPane.class);

	/**
	 * Set by `update`, and the only source of the debug location and debugger factory; while it is
	 * null, attribute edits have no effect.
	 */
	private WorkflowToken token;
	private DebuggerBreakpointPane breakpointPane;
	private DebuggerStackPane stackPane;
	/**
	 * Stays null until `attachToolbar` is called, so every use is guarded by a null check.
	 */
	private DebuggerToolbar toolbar;

	
	public SimpleDebugPane(){
		initialize();
	}

	public void attachToolbar(DebuggerToolbar toolbar){
		this.toolbar = toolbar;
	}
	
	protected void initialize() {
		setLayout(new BorderLayout());	
        setBackground(VCONimbusStyle.MAIN_TAB_PANEL_BACKGROUND);
        setOpaque(true);

        // Each child pane is added at a fixed index, stack at 0 and breakpoints at 1, and the
        // following `setTabComponentAt` calls must use the same index as the matching `add`.
        JTabbedPane tabbedPane = UIUtils.getTabbedPane();
        tabbedPane.add(createDebugStackPanel(),0);
        tabbedPane.setTabComponentAt(0, UIUtils.createInspectorTabTitle(_localizator.getResourceString("DEBUGGER")));
        tabbedPane.add(createBreakpointsPanel(),1);     
        tabbedPane.setTabComponentAt(1, UIUtils.createInspectorTabTitle(_localizator.getResourceString("BREAKPOINTS")));

        JPanel tabsPanel = new JPanel();
        tabsPanel.setLayout(new BorderLayout());
        tabsPanel.setUI(new VMOLightPanelUI());
        tabsPanel.add(tabbedPane);

        add(tabsPanel);		
	}
	
	private JPanel createDebugStackPanel() {
		stackPane = new DebuggerStackPane();
		stackPane.setUI(new VMOLightPanelUI());
		stackPane.setOpaque(true);
		return stackPane;
	}
	
	private JPanel createBreakpointsPanel() {
		breakpointPane = new DebuggerBreakpointPane();
		breakpointPane.setUI(new VMOLightPanelUI());
		breakpointPane.setOpaque(true);
		return breakpointPane;
	}

    /**
     * Keeps the token for later attribute edits and pushes it to both panes, so the stack and
     * breakpoint views always show the same token.
     */
    public void update(WorkflowToken token) {
        this.token = token;
    	breakpointPane.update(token);
    	stackPane.update(token);
    }

	public void refreshBreakpoints(){
		breakpointPane.reloadTable();
	}

	public void refreshBreakpoint(Breakpoint breakpoint){
		breakpointPane.refreshBreakpoint(breakpoint);
	}

	/**
	 * Adding attributes from the view is rejected; only edits of existing values are supported.
	 */
	@Override
	public void didAddAttribute(AttributesView view, Attribute attrib) {
		throw new UnsupportedOperationException("Not supported!!!");		
	}

	/**
	 * Removing attributes is rejected for the same reason as adding.
	 */
	@Override
	public void didRemoveAttribute(AttributesView view, Attribute[] attrib) {
		throw new UnsupportedOperationException("Not supported!!!");		
	}

	@Override
	public void didModifyAttribute(AttributesView view, Attribute attrib,
			Attribute oldValue, Map<String, String> compositeTypeChagnes) {

		// Spring's `Assert` throws `IllegalArgumentException` when the name or type changed or the
		// value is null, so such edits never reach the debugger.
		Assert.isTrue(attrib.getName().equals(oldValue.getName()), "Attrbiute name cannot be modified!");
		Assert.isTrue(attrib.getType().equals(oldValue.getType()), "Attrbiute type cannot be modified!");
		Assert.notNull(attrib.getStringValue(), "Attrbiute value cannot be null!");
		
		System.out.println("attribute "+attrib.getName()+" value "+attrib.getStringValue()+" changed!");
		
		DebugLocation selected = getCurrentDebugLocation();		
			
		// With no token, or a token without a debug location, the edit is silently ignored.
		if (selected!=null){
			try {
				// Actions are disabled while the value is applied; they are re-enabled afterwards
				// even if applyAttributes throws.
				if (toolbar!=null) toolbar.disableActions();
								
				String newValue = attrib.getStringValue();
		        WorkflowTokenAttribute modifiedAttribute = new WorkflowTokenAttribute(attrib.getName(), attrib.getType(), newValue);	
		        // The factory receives a one-element collection holding only the changed
		        // attribute, not the whole attribute set.
		        Collection<WorkflowTokenAttribute> attributes = Collections.singleton(modifiedAttribute);
		        getDebuggerFactory().applyAttributes(selected.getId(),attributes);
				
			} catch (Exception e) {
				handleException(e);
			} finally {
				if (toolbar!=null) toolbar.enableActions();
			}
		}						
	}

	public void addBreakpointListener(BreakpointListener listener) {
		breakpointPane.addBreakpointListener(listener);		
	}

	public void removeBreakpointListener(BreakpointListener listener) {
		breakpointPane.removeBreakpointListener(listener);		
	}

	/**
	 * Returns null when no token has been set, which the edit handler treats as "nothing to apply
	 * to".
	 */
	private DebugLocation getCurrentDebugLocation() {
		if (token!=null){
			return token.getDebugLocation();
		}else{
			return null;
		}
	}

	private IDebuggerFactory getDebuggerFactory() {
		if (token!=null){
			return (IDebuggerFactory)token.getFactory();
		}else{
			return null;
		}
	}

	private void handleException(Exception e) {
		LOGGER.error(e.getMessage());
	}
}
