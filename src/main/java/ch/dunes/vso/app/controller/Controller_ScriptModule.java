/*
 * Provides the inspector and editor for a single script module: four tabs for general properties,
 * the script with its parameters and return type, the event log, and access rights. The model
 * object comes from getDataObject as a ScriptModule. updateFields copies it into the widgets,
 * updateObject copies the widgets back, and doSave persists the result through the module's
 * factory. The widgets are created in initialize, so initialize must run before updateFields,
 * setEditable or updateSignature, which all use them; the Action fields are built when the
 * controller is constructed. scriptModuleParametersXml is a shared snapshot of the parameter XML,
 * and cancelEdition restores it. Context actions cover delete, move, rename, duplicate, export,
 * lock, synchronize, script conversion and version history.
 */
package ch.dunes.vso.app.controller;

import ch.dunes.gui.ComponentBlinker;
import ch.dunes.gui.DunesDialog2;
import ch.dunes.gui.HyperTextArea;
import ch.dunes.gui.MemberDocument;
import ch.dunes.gui.ProblemMessage;
import ch.dunes.gui.SingleFramePanelContainerBuilder;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.VCOPropertyView;
import ch.dunes.gui.VCOTextComponent;
import ch.dunes.gui.application.Application;
import ch.dunes.gui.application.ApplicationFrame;
import ch.dunes.gui.application.WaitingDialog;
import ch.dunes.gui.application.WaitingProcess;
import ch.dunes.gui.application.WaitingToken;
import ch.dunes.gui.editor.TypeEditor;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.gui.jedit.BreakpointListener;
import ch.dunes.gui.version.VersionField;
import ch.dunes.gui.viewer.MenuHelper;
import ch.dunes.gui.viewer.VetoableEditionException;
import ch.dunes.gui.viewer.ViewerControllerContext;
import ch.dunes.gui.viewer.ViewerSelection;
import ch.dunes.io.FileHelper;
import ch.dunes.model.IModelObject;
import ch.dunes.model.IPackageable;
import ch.dunes.model.IParameter;
import ch.dunes.model.IVSOFactory;
import ch.dunes.model.OperationsUtilities;
import ch.dunes.model.ServerDunesObject;
import ch.dunes.model.ar.AccessRightsHelper;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.client.VSOFactoryClient;
import ch.dunes.model.debugger.Breakpoint;
import ch.dunes.model.debugger.BreakpointHelper;
import ch.dunes.model.dunes.IContentApproval;
import ch.dunes.model.dunes.LogEvent;
import ch.dunes.model.dunes.ScriptModule;
import ch.dunes.model.dunes.ScriptModuleCategory;
import ch.dunes.model.dunes.ScriptModuleHelper;
import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.model.dunes.VersionHistory;
import ch.dunes.model.dunes.VersionableHelper;
import ch.dunes.model.dunes.xml.XmlScriptModuleWriter;
import ch.dunes.model.dunes.xml.XmlVersionHistoryWriter;
import ch.dunes.model.pkg.PackageHelper;
import ch.dunes.model.type.OgnlParameterChangeHelper;
import ch.dunes.model.type.Type;
import ch.dunes.model.type.TypeConverter;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.Localizator;
import ch.dunes.util.URI;
import ch.dunes.vso.api.html.ScriptApiHelpHelper;
import ch.dunes.vso.app.DialogHelper;
import ch.dunes.vso.app.ScriptModuleApiHelper;
import ch.dunes.vso.app.VSOApplicationFrame;
import ch.dunes.vso.app.ops.OperationsPanel;
import ch.dunes.vso.app.synch.SynchronizerHelper;
import ch.dunes.vso.app.tools.convertion.ScriptingConverterDialog;
import ch.dunes.vso.app.util.LockableHelper;
import ch.dunes.vso.app.util.ScriptModuleFileFilter;
import ch.dunes.vso.app.util.ScriptModuleFileManager;
import ch.dunes.vso.app.views.VSOViewerHelper;
import ch.dunes.vso.app.x509.ContentApprovalField;
import ch.dunes.vso.app.x509.ContentApprovalFieldDelegate;
import ch.dunes.vso.chooser.GenericChooser;
import ch.dunes.vso.gui.ObfuscatorAccessory;
import ch.dunes.vso.list.GenericListPanel;
import ch.dunes.vso.list.ListPanelEvent;
import ch.dunes.vso.list.ListPanelListener;
import ch.dunes.vso.list.ScriptModuleCategoryListPanel;
import ch.dunes.vso.list.VersionHistoryListPanel;
import ch.dunes.vso.log.LogListPanel;
import ch.dunes.vso.param.editor.FunctionParameterView;
import ch.dunes.vso.param.editor.FunctionParameterViewDelegate;
import ch.dunes.vso.script.editor.ScriptEditorView;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.FocusManager;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.border.EmptyBorder;

import org.apache.commons.lang.StringUtils;

/**
 * Implements three callback interfaces so that the parameter table, the content approval field and
 * the event log list can all call back into this controller while it shows the current module.
 */
public class Controller_ScriptModule extends AccessRightsOwnerController implements FunctionParameterViewDelegate, ContentApprovalFieldDelegate, ListPanelListener
{
	/**
	 * Tabs are added in a fixed order: 0 general, 1 script, 2 events, 3 access rights.
	 * setSriptingTabEnabled and validateActions address the script tab by the literal index 1, so
	 * inserting a tab before it would change which tab they enable or disable.
	 */
	private JTabbedPane tabInspector;
	private VCOTextComponent tfName;
	private VCOTextComponent taDescription;
	private FunctionParameterView parameterView;
	private ScriptEditorView editorView;
	private HyperTextArea signatureArea;
	private TypeEditor typeEditor;
	private ContentApprovalField caField;
	private VersionField vfVersion;
	private JPopupMenu popupMenu;
	private JToolBar toolBar;
	private OperationsPanel operationsPanel;
	private JComponent[] menuItems;
	private LogListPanel logsView;
	/**
	 * Parameter XML as it stood after the last updateFields or successful doSave. Parameter edits
	 * are written into the module at once through saveParameters, so cancelEdition puts this copy
	 * back to undo them.
	 */
	private String scriptModuleParametersXml;

	public Controller_ScriptModule(Localizator local, ActionMap map)
	{
		super(local, map);
	}

	/**
	 * Each setTabComponentAt index matches the order of the add call just before it, so reordering
	 * the adds also requires renumbering the title indexes.
	 */
	public void initialize()
	{
		tabInspector = UIUtils.getTabbedPane();
		tabInspector.setBackground(VCONimbusStyle.MAIN_TAB_PANEL_BACKGROUND);
		tabInspector.setOpaque(false);
		tabInspector.setBorder(null);

		tabInspector.add(getResourceString("GENERAL_TAB"), createGeneralPanel());
		tabInspector.setTabComponentAt(0, UIUtils.createInspectorTabTitle(getResourceString("GENERAL_TAB")));

		tabInspector.add(getResourceString("SCRIPT_TAB"), createScriptPanel());
		tabInspector.setTabComponentAt(1, UIUtils.createInspectorTabTitle(getResourceString("SCRIPT_TAB")));
		
		tabInspector.add(getResourceString("EVENTS_TAB"), createEventsPanel());
		tabInspector.setTabComponentAt(2, UIUtils.createInspectorTabTitle(getResourceString("EVENTS_TAB")));
		
		tabInspector.add(getResourceString("ACCESS_RIGHTS_TAB"), getAccessRightsEditor());
		tabInspector.setTabComponentAt(3, UIUtils.createInspectorTabTitle(getResourceString("ACCESS_RIGHTS_TAB")));
	}
	
	/**
	 * Registers this controller on the log list so that selecting an event runs
	 * listPanelDidSelect, which navigates to the event's originator.
	 */
	private JPanel createEventsPanel()
	{
		JPanel pnl = UIUtils.createInspectorTabPanel();
		
		logsView = new LogListPanel();
		logsView.setInfoPanelVisible(false);
		logsView.addListPanelListener(this);
		
		pnl.add(logsView);
		
		return pnl;
	}

	/**
	 * Builds a vertical split: the top holds the parameter table with the return type row above
	 * it, and the bottom holds the read-only signature line above the script editor.
	 */
	private JComponent createScriptPanel()
	{
		JPanel globalPanel = UIUtils.createInspectorTabPanel();
		JPanel generalPanel = new JPanel(new BorderLayout());
		generalPanel.setOpaque(false);
		
		editorView = new ScriptEditorView();
		editorView.setFunctionMode(true);

		// Ctrl+S compiles the editor text and then calls doSave. The save happens even though the
		// compile result is not checked here.
		editorView.addKeyBinding("C+s", new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				editorView.compile();
				doSave();
			}
		});
		
		editorView.setDebugEnabled(true);
		// Keeps the editor gutter and the server's breakpoints in step. Setting a breakpoint adds
		// one for this module at that line. Clearing one fetches all breakpoints, keeps those for
		// this module, and removes every one whose line matches, so duplicates at the same line
		// all go.
		editorView.addBreakpointListener(new BreakpointListener()
		{
			public void setBreakpointAtLine(int linenumber, boolean state)
			{
				ScriptModule inobject = getScriptModule();
				if (state)
				{					
					try
					{
						((IVSOFactoryClient)getScriptModule().getFactory()).addBreakpoint(getScriptModule().getId(), null, linenumber);
					}
					catch (Exception e)
					{
						e.printStackTrace();
						// The server call failed, so the gutter mark is flipped back to show that
						// no breakpoint was stored.
						editorView.toggleBreakPoint(linenumber);
					}
				}
				else
				{
					try
					{
						// If the server returns null, nothing is removed and the gutter mark stays
						// cleared.
						List<Breakpoint> breakpoints = ((IVSOFactoryClient)getScriptModule().getFactory()).getAllBreakpoints();
						if (breakpoints != null)
						{
							breakpoints = BreakpointHelper.getReleventBreakpoints(breakpoints, getScriptModule().getId(), null);
							for (Breakpoint breakpoint : breakpoints)
							{
								if (breakpoint.getLineNumber() == linenumber)
								{
									((IVSOFactoryClient) getScriptModule().getFactory()).removeBreakpoint(breakpoint.getId());
								}
							}
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
						// Same rollback as the add branch: the gutter is restored when removal
						// failed.
						editorView.toggleBreakPoint(linenumber);
					}
				}
				// Runs after both branches, including after a rollback, so the application frame
				// always hears about the change.
				VSOApplicationFrame.breakpointChanged(editorView);
			}
			
			@Override
			public void removeBreakpoint(String breakpointId)
			{
				throw new UnsupportedOperationException("Not implemented yet!!!");
			}
			
			@Override
			public void enableBreakpoint(String breakpointId)
			{
				throw new UnsupportedOperationException("Not implemented yet!!!");
			}
			
			@Override
			public void disableBreakpoint(String breakpointId)
			{
				throw new UnsupportedOperationException("Not implemented yet!!!");
			}
		});
		
		editorView.setOpaque(false);
		editorView.setBorder(null);
		generalPanel.add(editorView, BorderLayout.CENTER);

		// Shows the markup text that updateSignature builds from the return type, the module name
		// and the parameters.
		signatureArea = new HyperTextArea();
		signatureArea.setOpaque(false);
		generalPanel.add(signatureArea, BorderLayout.NORTH);
		
		
		JPanel topPanel = new JPanel(new BorderLayout());
		topPanel.setOpaque(false);
		
		// The view does not own the parameter list. It pulls it through getParameters and reports
		// changes through the didAdd, didRemove and didModify callbacks below.
		parameterView = new FunctionParameterView(false, true);
		parameterView.setBaseParameterName("arg"); //todo: localize
		parameterView.setDelegate(this);
		parameterView.setOpaque(false);
		topPanel.add(parameterView);
		

		JPanel returnPanel = new JPanel(new BorderLayout());
		returnPanel.setOpaque(false);
		returnPanel.setBorder(new EmptyBorder(4,4,4,4));
		JLabel label = new JLabel(getResourceString("RETURN_TYPE_FIELD")+"  :  ");
		label.setFont(UIUtils.getNormalTextFont());
		label.setForeground(UIUtils.dunesGrayText);
		typeEditor = new TypeEditor(TypeEditor.TypeEditorMode.MODE_RETURN);
		// A new return type changes the signature line, and a composite return type must also
		// appear in the type choices, so both the signature and the custom types are refreshed.
		typeEditor.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				updateSignature();
				updateCustomTypes();
			}
		});
		returnPanel.add(label, BorderLayout.WEST);
		returnPanel.add(typeEditor);
		
		topPanel.add(returnPanel, BorderLayout.NORTH);		
		
		JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		// Fires once. On the first resize the divider goes to a third of the height, about 200 px
		// of a 600 px pane for the top part. The listener then removes itself, so later resizes
		// keep wherever the user dragged the divider.
		split.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e)
			{
		    	((JSplitPane)e.getComponent()).setDividerLocation(0.33);
		   		((JSplitPane)e.getComponent()).removeComponentListener(this);
			}
		   });			
		split.setTopComponent(topPanel);	
		split.setBottomComponent(generalPanel);
		split.revalidate();
		split.setDividerSize(6);
		split.setOpaque(false);

		globalPanel.add(split);

		return globalPanel;
	}
	
	
	/**
	 * names and components are paired by index into the property view: name with tfName, version
	 * with vfVersion, owner with caField, allowed operations with operationsPanel, description
	 * with taDescription. Both arrays must change together.
	 */
	private JPanel createGeneralPanel()
	{
		JPanel generalPanel = UIUtils.createInspectorTabPanel();

		String[] names = {
			getResourceString("NAME_FIELD"),
			getResourceString("VERSION_FIELD"),
			getResourceString("OWNER_FIELD"),
			getResourceString("ALLOWED_OPERATIONS_FIELD"),
			getResourceString("DESCRIPTION") };

		tfName = UIUtils.createTextComponent();
		MemberDocument.installInJTextField(tfName);
		// Attaches the wrapped text component of the name field to the inherited edition
		// validation; the check specific to this class is doValidateEdition.
		triggerValidationFor(tfName.getWrappedComponent());
		
		// Passing action_showVersionHistory lets the version field open the history dialog, which
		// can end in revertToVersion.
		vfVersion = new VersionField(action_showVersionHistory);
		caField = new ContentApprovalField();
		operationsPanel = new OperationsPanel(0);
		// The allowed operations are only displayed here; updateFields fills them from the module.
		operationsPanel.setEditable(false);
		operationsPanel.setShowHeader(false);

		taDescription = UIUtils.createTextAreaComponent();

		JComponent[] components = {	tfName, vfVersion, caField, operationsPanel, taDescription };

		VCOPropertyView propView = new VCOPropertyView();
		propView.setProperties(names, components);

		SingleFramePanelContainerBuilder builder = new SingleFramePanelContainerBuilder();
		builder.setContent(propView);

		generalPanel.add(builder.getComponent());

		return generalPanel;
	}
	
    /**
     * If the script tab is disabled while it is the selected tab, selection moves to tab 0 so the
     * user is not left on a disabled tab.
     */
    private void setSriptingTabEnabled(boolean flag)
    {
    	int scriptingIndex = 1;
    	tabInspector.setEnabledAt(scriptingIndex, flag);
        if (!flag && tabInspector.getSelectedIndex() == scriptingIndex) 
        {
        	tabInspector.setSelectedIndex(0);
        }
    }
	
    /**
     * Lists every output type known to the shared TypeConverter.
     */
    protected String[] getAllReturnType() {
    	TypeConverter itc = TypeConverter.getSharedConverter();
    	return itc.getAvailableOutputTypes();
    }
	

	public ScriptModule getScriptModule()
	{
		return (ScriptModule)getDataObject();
	}

	public JComponent getEditorComponent()
	{
		return tabInspector;
	}

    /**
     * Returns the same tab pane as getEditorComponent, so the editor and the inspector are one
     * component.
     */
    public JComponent getInspector()
    {
    	JComponent result = tabInspector;
        return result;
    }

	/**
	 * super.startEdition may veto by throwing VetoableEditionException. In that case
	 * setEditable(true) is never reached and the fields stay read-only.
	 */
	public void startEdition() throws VetoableEditionException
	{
		super.startEdition();
		setEditable(true);
	}


	/**
	 * Accepts unconditionally; a blank name is reported through doValidateEdition instead.
	 */
	public boolean validateContent()
	{
		return true;
	}

	/**
	 * Order matters. The parameter table's pending cell edit is ended first so its value reaches
	 * the module before saving. The module is then saved together with the version history held by
	 * the version field. Any failure shows the error and calls cancelEdition, which reloads the
	 * module and restores the parameter snapshot.
	 */
	public void doSave()
	{
		parameterView.endEdition();
		ScriptModule sm = getScriptModule();
		try
		{
			IVSOFactory factory = (IVSOFactory)sm.getFactory();
			
			VersionHistory versionHistory = vfVersion.getVersionHistory();
			VersionableHelper.saveVersionableElement(sm, (IVSOFactoryClient)factory, versionHistory);
			
			// After the save, the default script module API is rebuilt from the factory.
			ScriptModuleApiHelper.defineDefaultScriptModuleInApi((IVSOFactory)sm.getFactory());
			// The saved parameters become the new baseline, so a later cancel returns to this
			// saved state rather than to the state before the save.
			scriptModuleParametersXml = sm.xmlParameterString;
			saveAccessRights();
		}
		catch (Exception ex)
		{
			getViewerPane().errorHandler(ex);
			cancelEdition();
		}
	}

	/**
	 * Checks in order and stops at the first failure: the edit right, then not locked, then
	 * editable by OperationsUtilities, then the server allowing "updateScriptModuleOnly". Any
	 * exception from that last check counts as not allowed.
	 */
	public boolean isEditionAllowed()
	{
		if (!AccessRightsHelper.canEdit(getScriptModule()))
		{
			return false;
		}
		
		boolean ok = true;
		if (ok)
		{
			ok = !getScriptModule().isLocked();
		}
    	if (ok)
    	{
    		ok = OperationsUtilities.isEditable(getScriptModule());
    	}
    	
		if (ok)
		{
			VSOFactoryClient factory = (VSOFactoryClient)getScriptModule().getFactory();
			try { factory.checkIfMethodAllowed("updateScriptModuleOnly"); }
			catch (Exception ex) { ok = false; }
		}
    	return ok;
	}

	/**
	 * Copies the module into every widget. The return type is set before updateSignature reads it,
	 * and the parameter snapshot is taken before reloadAll so that both match the module. With no
	 * module, only the editor breakpoints are cleared and the other widgets keep their old
	 * contents.
	 */
	public void updateFields()
	{
		ScriptModule sm = getScriptModule();
		if (sm != null)
		{
            vfVersion.setFactory((VSOFactoryClient)sm.getFactory());
            vfVersion.setVersionHistory(sm.getVersionHistory());
            vfVersion.setVersion(sm.getVersion(), VersionableHelper.isLocallyModified(sm));
            vfVersion.setElement(sm);
			tfName.setText(sm.getName());
			taDescription.setText(sm.getDescription());
			typeEditor.setEditorValue(sm.getResultType());
			
			if (sm.getScriptModuleContent() != null)
			{
				editorView.setText(sm.getScriptModuleContent().getScript());
				// Scrolls back to the top after the text is replaced, so a newly selected module
				// opens at its first line.
				editorView.scrollRectToVisible(new Rectangle(0, 0, 1, 1));
			}
			
			scriptModuleParametersXml = sm.xmlParameterString;
			parameterView.reloadAll();
			updateSignature();
			
			// When the script content reports an owner, the script tab is disabled. Null content,
			// or content with no owner, leaves the tab enabled.
			if (sm.getScriptModuleContent() != null && sm.getScriptModuleContent().getObfuscationOwner() != null)
			{
				setSriptingTabEnabled(false);
			}
			else
			{
				setSriptingTabEnabled(true);
			}
			
			operationsPanel.setAllowedOperations(sm.getAllowedOperations());
			caField.setContentApproval((VSOFactoryClient)sm.getFactory(), this);
			
			// realBreakpoints stays null when debugging is off or the fetch fails, and the editor
			// then shows no breakpoints. Otherwise it holds only the server breakpoints for this
			// module's id.
			List<Breakpoint> realBreakpoints = null;
			if (VSOApplicationFrame.isDebugEnabled(editorView))
			{
				editorView.setDebugEnabled(true);
				try
				{
					List<Breakpoint> breakpoints = ((IVSOFactoryClient)getScriptModule().getFactory()).getAllBreakpoints();
					if (breakpoints != null)
					{
						realBreakpoints = BreakpointHelper.getReleventBreakpoints(breakpoints, getScriptModule().getId(),null);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				editorView.setDebugEnabled(false);
			}
			editorView.setBreakpoints(realBreakpoints);

			logsView.loadForOwner(sm);
		}
		else
		{
			editorView.setBreakpoints(null);
		}

	}

	/**
	 * Gives the approval field the module's script content, which is the object carrying approval
	 * data for this module.
	 */
	public IContentApproval getContentApproval(ContentApprovalField field)
	{
		return getScriptModule().getScriptModuleContent();
	}

    /**
     * Builds the signature as markup. For example, return type string, name foo and parameters
     * (number a, string b) give "string <b>foo</b>(<i>number</i> a,<i>string</i> b)", with no
     * space after the comma. A null return type prints "void". The editor also receives the
     * parameters so it can highlight them in the script.
     */
    protected void updateSignature()
    {
    	ScriptModule sm = getScriptModule();
    	if (sm != null)
		{
    		StringBuffer buffer = new StringBuffer();
    		Object retType = typeEditor.getEditorValue();
    		if (retType != null)
    		{
    			buffer.append(retType.toString());
    		}
    		else
    		{
    			buffer.append("void");
    		}
    		buffer.append(" <b>"+sm.getName()+"</b>(");
    		Collection params = sm.getParameters();
    		if (params != null && params.size()>0)
    		{
    			Iterator iter = params.iterator();
    			while (iter.hasNext())
    			{
    				ScriptModuleParameter smp = (ScriptModuleParameter)iter.next();
    				buffer.append("<i>"+smp.getType()+"</i> "+smp.getName());
    				if (iter.hasNext())
    				{
    					buffer.append(",");
    				}
    			}
    		}
    		buffer.append(")");
    		signatureArea.setText(buffer.toString());
		}
    	else
    	{
    		signatureArea.setText("");
    	}
    	if (sm != null)
    	{
    		Collection params = sm.getParameters();
    		editorView.setHighlightedParameters(params);
    	}
    }

	/**
	 * The new name is checked first. If another module already has it, the field blinks and the
	 * key "NAME_ALREADY_EXISTS" is returned without writing anything. If the check itself throws,
	 * the error is shown and the update continues. A null return means success. The values come
	 * from the widgets, not from the modelObject argument.
	 */
	public String updateObject(Object modelObject)
	{
		ScriptModule sm = getScriptModule();
		String newName = tfName.getText();
		try
		{
	    	if (ScriptModuleHelper.nameAlreadyExists(newName, (IVSOFactory)sm.getFactory(), sm))
	    	{
	    		ComponentBlinker.doBlinking(tfName, getResourceString("NAME_ALREADY_EXISTS"));
	    		return "NAME_ALREADY_EXISTS";
	    	}
    	}
    	catch (Exception ex)
    	{
    		getViewerPane().errorHandler(ex);
    	}
		sm.setVersion(vfVersion.getVersion());    	
		sm.setName(tfName.getText());
		sm.setDescription(taDescription.getText());
		
		// Requires non-null script content on the module; the script text is copied from the
		// editor into it.
		sm.getScriptModuleContent().setScript(editorView.getText());
		// Return type is stored as the editor value, null (void) kept as null.
		sm.setResultType((String) typeEditor.getEditorValue());
		return null;
	}
	
	public JComponent getInitialFocusOwner()
	{
		return tfName;
	}

	/**
	 * Opacity is set again after editorView.setEditable so the editor stays transparent over the
	 * tab background.
	 */
	public void setEditable(boolean flag)
	{
		super.setEditable(flag);
		vfVersion.setEnabled(flag);
		
		UIUtils.setComponentState(tfName, flag);
		UIUtils.setComponentState(taDescription, flag);		
		typeEditor.setEditable(flag);
		parameterView.setEditable(flag);
		editorView.setEditable(flag);
		editorView.setOpaque(false);
	}

	/**
	 * Action fields are initialized during construction, before initialize, so their
	 * actionPerformed bodies must not run before the widgets exist.
	 */
	protected Action action_deleteThis = new AbstractAction(
		getResourceString("DELETE_MENU"),
		UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/delete.png"))
	{
		private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) { deleteThis(); }
	};

	/**
	 * ret starts at 1 (proceed), and -1 means cancel. When the dependency preference is on, usage
	 * is checked in a waiting dialog with indeterminate progress (-1.0); any error there is
	 * swallowed, which leaves used false. A used module gets a Cancel(-1)/Delete(1) question.
	 * Otherwise a confirmation appears only in the case described next.
	 */
	private void deleteThis()
	{
		final ScriptModule sm = getScriptModule();

    	Frame f = UIUtils.getParentFrame(tabInspector);
		boolean used = false;
		int ret = 1;

		if (Application.getDefaultApplication().getBooleanPreference("CHECK_DEPENDENCIES_BEFORE_DELETE"))
		{
			WaitingProcess process = new WaitingProcess()
			{
				public Object execute(WaitingToken token) throws Exception
				{
					token.setProgress(-1.0, getResourceString("CHECKING_DEPENDENCIES_TEXT"));
					boolean used = checkWorkflowScriptModule(sm);
					return new Boolean(used);
				}
			};

			String pTitle = getResourceString("CHECKING_DEPENDENCIES_TITLE");
			Boolean bUsed = Boolean.FALSE;
			try
			{
				bUsed = (Boolean)WaitingDialog.executeProcess(f, process, pTitle, pTitle);
			}
			catch(Throwable ex){}

			used = bUsed.booleanValue();
		}

		if (used)
		{
			String title = getResourceString("SCRIPT_MODULE_USED_BY_OTHER_TITLE");
			String header = getResourceString("SCRIPT_MODULE_USED_BY_OTHER_HEADER");
			String text = getResourceString("SCRIPT_MODULE_USED_BY_OTHER_TEXT");
			String[] actions = {
				getResourceString("CANCEL_ACTION"),
				getResourceString("DELETE_ACTION") };
			int[] options = {
				-1,
				1 };
			ret = DunesDialog2.runQuestionDialog(
				f, title, header, text, actions, options);
		}
		else
		{
			// && binds tighter than ||, so a confirmation is shown when the content is null or the
			// script is non-empty. Content whose script is "" or null is deleted without asking,
			// because ret stays 1.
			if(sm.getScriptModuleContent() == null || sm.getScriptModuleContent().getScript() != null && sm.getScriptModuleContent().getScript().length() > 0)
			{
				ret = DialogHelper.confirmeDelete(f, getResourceString("SCRIPT_MODULE"));
			}
		}

		if (ret != -1)
		{
			// After the server delete, the module is taken out of its category's list, the
			// scripting API and its help book are rebuilt, and the selection and list panels are
			// told it is gone.
			VSOFactoryClient factory = (VSOFactoryClient)sm.getFactory();
			try
			{
				factory.deleteScriptModule(sm);
				sm.getScriptModuleCategory().getScriptModules().remove(sm);
				ScriptModuleApiHelper.defineDefaultScriptModuleInApi(factory);
				ScriptApiHelpHelper.defineScriptingApiBook();
				getViewerPane().deleteCurrentSelection();
				GenericListPanel.notifyObjectDeleted(sm);
			}
			catch (Exception ex)
			{
				getViewerPane().errorHandler(ex);
			}
		}
	}

	/**
	 * With no module, every action keeps its previous enabled state. Delete, move, convert and
	 * synchronize need both edit permission and an unlocked module. Duplicate needs only view
	 * rights, and access rights editing needs admin rights.
	 */
	public void validateActions()
	{
		ScriptModule scriptModule = getScriptModule();
		if(scriptModule != null)
		{
			boolean isEditionAllowed = isEditionAllowed();
			boolean isNotLocked = !scriptModule.isLocked();
			
			action_exportScriptModule.setEnabled(OperationsUtilities.isExportable(scriptModule));
		
			action_deleteThis.setEnabled(isEditionAllowed && isNotLocked);
			
			action_moveScriptModule.setEnabled(isEditionAllowed && isNotLocked);
			
			action_lock.setEnabled(LockableHelper.isLockStateAllowed(scriptModule, true));
			action_unlock.setEnabled(LockableHelper.isLockStateAllowed(scriptModule, false));
			
			action_convertToVersion3ForVMware.setEnabled(isEditionAllowed && isNotLocked);
			action_convertToVersion3ForMicrosoft.setEnabled(isEditionAllowed && isNotLocked);
			action_synchronize.setEnabled(isEditionAllowed && isNotLocked);
			action_duplicateScriptModule.setEnabled(AccessRightsHelper.canView(scriptModule));
			action_editAccessRights.setEnabled(AccessRightsHelper.canAdmin(scriptModule));
			
			// Index 1 is the script tab, which is usable only with inspect rights.
			UIUtils.setTabbedPaneEnable(tabInspector, 1, AccessRightsHelper.canInspect(scriptModule));
			
		}
	}

	/**
	 * Invalidates the module first, then puts back the parameter XML snapshot and reloads the
	 * content, so the widgets are refilled from restored data. updateFields also retakes the
	 * snapshot from the restored module.
	 */
	public void cancelEdition()
	{
		ScriptModule module = getScriptModule();
		if (module != null)
		{
			module.invalidate();
			module.xmlParameterString = scriptModuleParametersXml;
			module.loadContent();
			revertAccessRights();
			updateFields();		
		}
	}
	
	/**
	 * The server reverts the module to the given version and the local copy is invalidated.
	 * updateFields runs whether or not the revert succeeded; on failure, cancelEdition has already
	 * restored the module.
	 */
	public void revertToVersion(String version)
	{
		try
		{
			ScriptModule module = getScriptModule();
			IVSOFactoryClient factory = (IVSOFactoryClient)module.getFactory();
			factory.revertScriptModuleToVersion(module, version);
			module.invalidate();
		}
		catch (Exception ex)
		{
			getViewerPane().errorHandler(ex);
			cancelEdition();
		}
		updateFields();
	}

    // FunctionParameterViewDelegate

    public void didAddParameter(FunctionParameterView view, ScriptModuleParameter parameter)
    {
    	// Each parameter callback writes the current parameter list into the module with
    	// saveParameters and then redraws the signature, so the signature always shows what has
    	// been stored.
    	ScriptModule sm = getScriptModule();
        sm.saveParameters();
    	updateSignature();
    }

    public void didRemoveParameter(FunctionParameterView view, Collection parameters)
    {
    	ScriptModule sm = getScriptModule();
        sm.saveParameters();
    	updateSignature();
    }

    public void didModifyParameter(FunctionParameterView view, ScriptModuleParameter parameter, ScriptModuleParameter oldValue, Map<String, String> compositeTypeChanges)
    {
    	ScriptModule sm = getScriptModule();
        sm.saveParameters();
    	updateSignature();
		String script = editorView.getText();
		// A changed parameter may be renamed or retyped, so references to the old parameter in the
		// script text are rewritten to the new one. The editor is then refilled and scrolled to
		// the top.
		String newScript = OgnlParameterChangeHelper.computeStringForParameterChange(script, oldValue, parameter, false);
		editorView.setText(newScript);
		editorView.scrollRectToVisible(new Rectangle(0, 0, 1, 1));
		updateCustomTypes();
    }

	/**
	 * Update custom types in typeEditor and parameterView.
	 */
	private void updateCustomTypes()
	{
		// Combines the custom types collected from the module with the return type when it is
		// composite, and gives the same collection to both the return type editor and the
		// parameter view so they offer the same choices.
		Collection<String> customTypes = ScriptModuleHelper.collectCustomTypes(getScriptModule());
		String retType = (String) typeEditor.getEditorValue();
		if (Type.isCompositeType(retType))
		{
			customTypes.add(retType);
		}
		
		typeEditor.setCustomTypes(customTypes);		
		parameterView.setCustomTypes(customTypes);
	}
	
    public List<ScriptModuleParameter> getParameters(FunctionParameterView view)
    {
        ScriptModule sm = getScriptModule();
        // Returns null when no module is shown; otherwise the module's parameter collection is
        // handed over as a List.
        if (sm != null) return (List)sm.getParameters();

        return null;
    }

	protected Action action_moveScriptModule = new AbstractAction(
	getResourceString("MOVE_SCRIPT_MODULE"),
		UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/Move-object16x.png"))
	{
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e)
		{			
			moveScriptModule();
		}
	};

	protected Action action_renameScriptModule = new AbstractAction(
	getResourceString("RENAME_SCRIPT_MODULE"),
		UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/edit_16x16.png"))
	{
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e)
		{
			renameScriptModule();
		}
	};

	protected Action action_duplicateScriptModule = new AbstractAction(
	getResourceString("DUPLICATE_SCRIPT_MODULE"),
		UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/duplicate_16x16.png"))
	{
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e)
		{
			Action_DuplicateScriptModule.duplicateScriptModule(getViewerPane(), getScriptModule());
		}
	};

	/**
	 * The input dialog is prefilled with the current name. Cancel (null) or an unchanged name does
	 * nothing. A name already used in the same category is refused. Otherwise the name is stored
	 * with updateScriptModuleOnly, and answering Yes (0) to the follow-up question runs
	 * relinkForNewActionName. Exceptions go to the viewer's error handler.
	 */
	private void renameScriptModule()
	{
		try
		{
			final ScriptModule scriptModule = (ScriptModule) getDataObject();
			final Window win = FocusManager.getCurrentManager().getFocusedWindow();
			final VSOFactoryClient factory = (VSOFactoryClient)scriptModule.getFactory();
			String oldName = scriptModule.getName(); 
			String newName = (String)JOptionPane.showInputDialog(
                    win,
                    getResourceString("RENAME_ACTION_INPUT_MESSAGE"),
                    getResourceString("RENAME_ACTION_DIALOG_HEADER"),
                    JOptionPane.PLAIN_MESSAGE,
                    null,
                    null,
                    scriptModule.getName());
			if(newName == null || newName.equals(oldName))
			{
				return;
			}
			else if(!canBeRenamed(factory, scriptModule, newName))
			{
			    DialogHelper.notAllowed(win, getResourceString("SCRIPT_MODULE_CANNOT_BE_RENAMED"));
			    return;
			}
			scriptModule.setName(newName);
        	factory.updateScriptModuleOnly(scriptModule);
        	
			int doRelink =  JOptionPane.showConfirmDialog(win,
					getResourceString("REFACTOR_AFTER_ACTION_RENAME_MESSAGE"),
					getResourceString("REFACTOR_AFTER_ACTION_RENAME_HEADER"),
					JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE);
        	if(0 == doRelink)
        	{
        		relinkForNewActionName(scriptModule, oldName, newName);
        	}
		}
		catch (Exception ex)
		{
			getViewerPane().errorHandler(ex);
		}
	}

	/**
	 * True only when the server has no module with newName in this module's category.
	 */
	private boolean canBeRenamed(final VSOFactoryClient factory,
			final ScriptModule scriptModule, String newName)
			throws RemoteException, DunesServerException
	{
		return (factory.getScriptModule(scriptModule.getScriptModuleCategoryName(), newName) == null);
	}

	/**
	 * Shows a single-selection chooser over the root categories and uses the first chosen one. If
	 * the move is allowed, the module is removed from its old category's list before its category
	 * is changed and saved. The new category is then invalidated, both categories are reported as
	 * modified, and the moved module is selected again.
	 */
	private void moveScriptModule()
	{
		final ScriptModule scriptModule = (ScriptModule) getDataObject();
		final Window win = FocusManager.getCurrentManager().getFocusedWindow();
		final VSOFactoryClient factory = (VSOFactoryClient)scriptModule.getFactory();
		ScriptModuleCategoryListPanel panel = new ScriptModuleCategoryListPanel();
		final ScriptModuleCategory parent = scriptModule.getScriptModuleCategory(); 
		String category = scriptModule.getScriptModuleCategory().getName();
		
		try
		{
    		JPanel askForRelinkPanel = new JPanel();
    		askForRelinkPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
    		panel.setAccesoryComponent(askForRelinkPanel);
    		
			panel.setElements(factory.getRootScriptModuleCategorys());
			GenericChooser chooser = new GenericChooser(panel,
					false/*multiSelection*/,
					getResourceString("MOVE_SCRIPT_MODULE_HEADER"));
			Collection<?> result = chooser.show(win);
			if ((result != null) && (result.size() > 0))
			{
				ScriptModuleCategory newCat = (ScriptModuleCategory)result.iterator().next();
				
				if(canBeMoved(scriptModule, newCat))
				{
					String newparent = newCat.getName();
					// The old category's list is updated locally because only the module itself is
					// sent to the server.
					scriptModule.getScriptModuleCategory().getScriptModules().remove(scriptModule);
					scriptModule.setScriptModuleCategory(newCat);
					factory.updateScriptModuleOnly(scriptModule);
					
					newCat.invalidate();
					getViewerPane().didModifyObject(parent);
					getViewerPane().didModifyObject(newCat);
					
					ViewerSelection selection = new ViewerSelection(null, null, scriptModule, null);
					getViewerPane().setSelection(selection);
				}
				else
				{
					DialogHelper.notAllowed(win, getResourceString("SCRIPT_MODULE_CANNOT_BE_MOVED"));
				}
			}
		}
		catch (Exception ex)
		{
			getViewerPane().errorHandler(ex);
		}
	}

	private void relinkForMovedAction(ScriptModule scriptModule, String oldPackageName, String newPackageName)
	{
		throw new IllegalStateException("refactor for action modification not implemented.");
	}

	private void relinkForNewActionName(ScriptModule scriptModule, String oldName, String newName)
	{
		throw new IllegalStateException("refactor for action modification not implemented.");
	}
	
	/**
	 * Refuses a target that already holds this module or a module with the same name; otherwise
	 * the answer depends on edit rights, on the target category or on the server root object.
	 */
	private boolean canBeMoved(ScriptModule moving, ScriptModuleCategory target)
	{
		if(target.getScriptModules().contains(moving))
		{
			return false;
		}
		if(target.getScriptModuleWithName(moving.getName()) != null)
		{
			return false;
		}
		if(target == null)
		{
			VSOFactoryClient factory = (VSOFactoryClient)moving.getFactory();
			ServerDunesObject root = null;
			try { root = factory.getServerObject();	} catch (Exception ex) {}
			if(root != null)
			{
				return AccessRightsHelper.canEdit(root);
			}
			else
			{
				return false;
			}
		}
		else
		{
			return AccessRightsHelper.canEdit(target);
		}
	}
	
	protected Action action_exportScriptModule= new AbstractAction(
	getResourceString("EXPORT_SCRIPT_MODULE"),UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/export-from-vco16x.png"))
	{
		private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) { exportScriptModule(); }
	};
	
	
	/**
	 * The default file is the LAST_SAVE_LOCATION preference, prefixed as-is, followed by the
	 * module name and ".action". The chosen path gets ".action" appended if it is missing. For an
	 * existing file, an overwrite answer of -1 cancels. After writing, the file's directory
	 * becomes the new LAST_SAVE_LOCATION.
	 */
	private void exportScriptModule()
	{
		String filePath = Application.getDefaultApplication().getPreference("LAST_SAVE_LOCATION");		
		String fileName = "";
		if(filePath != null)
		{
			fileName += filePath;
		}
		fileName += getScriptModule().getName()+ "." + "action";			
		
		JFileChooser chooser = new JFileChooser(filePath);	
		chooser.setSelectedFile(new java.io.File(fileName));
		chooser.addChoosableFileFilter(new ScriptModuleFileFilter());
		
		ObfuscatorAccessory ownerChooser = new ObfuscatorAccessory(getResourceString("OBFUSCATOR_OWNER_FIELD"),
																	getResourceString("OBFUSCATOR_OWNER_TEXT"));
		chooser.setAccessory(ownerChooser);
		
		JFrame parentFrame = (JFrame)UIUtils.getParentFrame(tabInspector);
		int returnVal = chooser.showSaveDialog(parentFrame);
		if(returnVal == JFileChooser.APPROVE_OPTION)
		{		
			// The owner string typed into the save dialog's accessory is passed to the file writer
			// together with the module XML.
			String owner = ownerChooser.getString();
			
			File f = chooser.getSelectedFile();
			String fName = f.getAbsolutePath();
		
			if(!fName.endsWith("."+"action"))
			{
				fName += "."+"action";
			}
			if(new File(fName).exists())
			{
				int ret = DialogHelper.confirmeOverwrite(parentFrame);
				if(ret == -1)
				{
					return;
				}
			}
			
			exportScriptModule(fName,owner);
			
			String dir = FileHelper.getDirectory(fName);
			Application.getDefaultApplication().setPreference("LAST_SAVE_LOCATION", dir);
			
		}
	}

	/**
	 * The file contains the module XML, the owner string and the version history XML.
	 * loadItemsContent is called first so the history items carry their content into the written
	 * XML. Errors are reported, not thrown.
	 */
	private void exportScriptModule(String path,String owner)
	{	
		try
		{
			String xml = XmlScriptModuleWriter.getXmlString(getScriptModule());
			if(!path.endsWith("action"))
			{
				path += "action";
			}	
			ScriptModuleFileManager fm = new ScriptModuleFileManager(path);
			XmlVersionHistoryWriter vhWriter = new XmlVersionHistoryWriter();
			VersionHistory vh = getScriptModule().getVersionHistory();
			vh.loadItemsContent();
			String vhXml = vhWriter.writeAsXml(vh);		
			fm.writeContent(xml, owner, vhXml);		
		}
		catch(Exception e)
		{
			getViewerPane().errorHandler(e);
		}
	}

    // check if the module is used in any workflow => can't be deleted
    public boolean checkWorkflowScriptModule(ScriptModule toCheck)
    {
    	try
		{
			// Returns whether PackageHelper finds the module in use. Errors are reported and then
			// count as not used, which lets deleteThis go on to its normal confirmation.
			return PackageHelper.checkForUsed(toCheck);
		}
		catch (Exception e)
		{
			getViewerPane().errorHandler(e);
		}
    	return false;
    }

		
	protected Action action_findReferences = new AbstractAction(
				getResourceString("FIND_REFERENCES"),
					UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/search16x16.png")) {
		
				private static final long serialVersionUID = 1L;
		
				public void actionPerformed(ActionEvent e) { findReferences(); }
			};

	/**
	 * Opens the references panel for the current model object in the focused application frame.
	 */
	private void findReferences() 
	{
		ApplicationFrame af = Application.getDefaultApplication().getFocusFrame();
		Object obj = getDataObject();	
		Action_DisplayReferences.displayReferencePanel(af, (IModelObject)obj);
	}
	
	protected Action action_showVersionHistory = new AbstractAction(
            getResourceString("SHOW_VERSION_HISTORY"),
                UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/History16x.png")) {
        
                private static final long serialVersionUID = 1L;
        
                public void actionPerformed(ActionEvent e) { showVersionHistory(); }
            };
	
	/**
	 * A module without a history gets an empty VersionHistory first, so the list panel always has
	 * items to show. The dialog returns the version chosen for revert, or null when nothing is
	 * chosen.
	 */
	public void showVersionHistory()
	{
		VersionHistoryListPanel versionHistoryListPanel = new VersionHistoryListPanel();
		if(getScriptModule().getVersionHistory() == null)
		{
			getScriptModule().setVersionHistory(new VersionHistory(""));
		}
		versionHistoryListPanel.setElements(getScriptModule().getVersionHistory().getVersionHistoryItems());
		versionHistoryListPanel.setRevertSupported(true);
		versionHistoryListPanel.setElement(getScriptModule());
		String versionToRevert = versionHistoryListPanel.showMeInDialog(UIUtils.getParentFrame(getInspector()));
		if(versionToRevert != null)
		{
			revertToVersion(versionToRevert);
		}
	}
	
    /**
     * This controller keeps no selection context, so it returns null and ignores any context it is
     * given.
     */
    public ViewerControllerContext getSelectionContext() { return null; }
    public void setSelectedContext(ViewerControllerContext context) {}

    /**
     * Built lazily and cached, so later changes to getEditAction are not reflected. The edit
     * button is added only when an edit action exists.
     */
    public JToolBar getToolBar()
	{
		if (toolBar == null)
		{
			toolBar = UIUtils.createToolBar();
			toolBar.add(createToolBarButton(action_exportScriptModule));
			toolBar.add(createToolBarButton(action_duplicateScriptModule));
			if(getEditAction() != null)
			{
				toolBar.add(createToolBarButton(getEditAction()));
			}
		}
		return toolBar;
	}

	/**
	 * Built once and cached. The grouping matches getSelectionMenuItems, so a new action usually
	 * has to be added in both places.
	 */
	public JPopupMenu getPopupMenu()
	{

		if (popupMenu == null)
		{
			popupMenu = UIUtils.getContextualMenu();
			popupMenu.add(UIUtils.getMenuItem (action_duplicateScriptModule, null));
			popupMenu.add(UIUtils.getMenuItem (action_moveScriptModule, null));
			popupMenu.add(UIUtils.getMenuItem (action_exportScriptModule, null));
			popupMenu.add(UIUtils.getMenuSeparator());
			popupMenu.add(UIUtils.getMenuItem(action_showVersionHistory, null));
			popupMenu.add(UIUtils.getMenuItem(action_findReferences, null));
			popupMenu.add(UIUtils.getMenuSeparator());
			
			JMenu menuLock = UIUtils.getMenu(getResourceString("LOCKING_MENU"), null);
			menuLock.add(UIUtils.getMenuItem (action_lock, null));
			menuLock.add(UIUtils.getMenuItem (action_unlock, null));
			popupMenu.add(menuLock);
			
			popupMenu.add(UIUtils.getMenuSeparator());
			popupMenu.add(UIUtils.getMenuItem (action_deleteThis, null));
			popupMenu.add(UIUtils.getMenuSeparator());
			popupMenu.add(UIUtils.getMenuItem (action_synchronize, null));
			popupMenu.add(UIUtils.getMenuSeparator());
			popupMenu.add(UIUtils.getMenuItem (action_editAccessRights, null));
			popupMenu.add(UIUtils.getMenuItem (getEditAction(), null));
		}
		return popupMenu;
	}

	protected Action action_convertToVersion3ForVMware = new AbstractAction(
	getResourceString("CONVERT_SCRIPTING_FOR_VMWARE"),
	UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/convert_16x16.png"))
	{
		private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) { convertToVersion3(1); }
	};
	
	protected Action action_convertToVersion3ForMicrosoft = new AbstractAction(
	getResourceString("CONVERT_SCRIPTING_FOR_MICROSOFT"),
	UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/convert_16x16.png"))
	{
		private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) { convertToVersion3(0); }
	};
	
	/**
	 * type 1 comes from the VMware action and 0 from the Microsoft action. When the dialog reports
	 * a conversion to keep, the parameters are serialized and the module is updated on the server
	 * together with its content, and the selection is then refreshed to show the result.
	 */
	private void convertToVersion3(int type)
	{
    	Frame f = UIUtils.getParentFrame(tabInspector);
		boolean saveIt = false;

		if (type == 1)
		{
			saveIt = ScriptingConverterDialog.convertScriptModuleForVMware(f, getScriptModule());
		}
		else
		{
			saveIt = ScriptingConverterDialog.convertScriptModuleForVMware(f, getScriptModule());
		}
		
		if (saveIt)
		{
			try
			{
				ScriptModule sm = getScriptModule();
				sm.saveParameters();
				((IVSOFactory)sm.getFactory()).updateScriptModuleWithContent(sm, sm.getScriptModuleContent());
				
				getViewerPane().scheduleSelectionRefresh();
			}
			catch (Exception ex)
			{
				getViewerPane().errorHandler(ex);
			}
		}
	}
	
	protected Action action_lock = new AbstractAction(
	getResourceString("LOCK_MENU"),
		UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/lock_16x16.png"))
	{
		private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) { setLocked(true); }
	};
	
	protected Action action_unlock = new AbstractAction(
	getResourceString("UNLOCK_MENU"),
		UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/unlock_16x16.png"))
	{
		private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) { setLocked(false); }
	};
	
	protected Action action_synchronize = new AbstractAction(
	getResourceString("SYNCHRONIZE_MENU"),
	UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/synchronize.png"))
	{
		private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e)
		{ 
			// The synchronizer works on a collection, so the single module is wrapped in a
			// one-element Vector.
			Collection<IPackageable> elements = new Vector<IPackageable>();
			elements.add(getScriptModule());
			
			SynchronizerHelper.synchronizeElements(getViewerPane(), elements, (IVSOFactoryClient)getScriptModule().getFactory());
		}
	};
	
	/**
	 * Cached after the first call. The "sep" strings mark separators at the same places as in the
	 * popup menu.
	 */
	public JComponent[] getSelectionMenuItems()
	{
		if (menuItems == null)
		{
			JMenu menuLock = UIUtils.getMenu(getResourceString("LOCKING_MENU"), null);
			menuLock.add(UIUtils.getMenuItem (action_lock, null));
			menuLock.add(UIUtils.getMenuItem (action_unlock, null));
			
			menuItems = MenuHelper.createMenuItems(
				new Object[] {
						action_duplicateScriptModule,
						action_moveScriptModule,
						action_exportScriptModule,
						"sep",
						action_showVersionHistory,
						action_findReferences,
						"sep",
						menuLock,
						"sep",
						action_deleteThis,
						"sep",
						action_synchronize,
						"sep",
						action_editAccessRights,
						getEditAction() });
		}

		return menuItems;
	}
	
	/**
	 * The selection is refreshed only when LockableHelper reports that the lock state changed;
	 * failures go to the error handler.
	 */
	protected void setLocked(boolean b)
	{
		try
		{
			if (LockableHelper.setElementLocked(getScriptModule(), b))
			{
				getViewerPane().scheduleSelectionRefresh();
			}
		}
		catch (Exception ex)
		{
			getViewerPane().errorHandler(ex);
		}
	}
	
	   /**
	    * Hands the duplicate-name check for a parameter rename to the module itself.
	    */
	   public boolean isParameterNameValid(IParameter original, String newName)
	    {
		return getScriptModule().checkDuplicateParameterName(original,newName);
	    }

	@Override
	public void listPanelSelectionChanged(ListPanelEvent e)
	{
		
	}

	/**
	 * Ignored while the focused frame is in edit mode, so navigation cannot abandon unsaved edits.
	 * A log event navigates to the workflow token whose id is in its originator URI; an empty or
	 * missing URI, or an unknown token, does nothing. Any other non-null element is selected
	 * directly.
	 */
	@Override
	public void listPanelDidSelect(ListPanelEvent e)
	{
		if(Application.getDefaultApplication().getFocusFrame().isEditing())
		{
			return;
		}
		
		Object target = e.getElement();
		if(target instanceof LogEvent)
		{
			try
			{			
				IModelObject mo = (IModelObject)getDataObject();
				String uriString = ((LogEvent)target).getOriginatorUri();
				if(uriString != null && uriString.length()>0)
				{
					URI uri = new URI(uriString);
					Object pol = ((VSOFactoryClient)mo.getFactory()).getWorkflowTokenForId(uri.getId()); 
					if(pol != null)
					{
						VSOViewerHelper.setSelectedObject(getViewerPane(), pol);
					}
				}
			}			
			catch(Exception e1)
			{
				getViewerPane().errorHandler(e1);
			}
		}
		else if(target != null)
		{	
			VSOViewerHelper.setSelectedObject(getViewerPane(), target);			
		}
	}
	
    /**
     * StringUtils.isBlank treats null, "" and whitespace such as "   " as empty, and each of these
     * adds the ACTION_NAME_IS_EMPTY problem.
     */
    protected void doValidateEdition(List<ProblemMessage> messages)
    {
    	if (StringUtils.isBlank(tfName.getText()))
    	{
    		messages.add(new ProblemMessage(getResourceString("ACTION_NAME_IS_EMPTY")));
    	}
    }
	
}
