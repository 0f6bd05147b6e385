/*
 * Provides the shared Swing base for a workflow schema designer: a panel wrapping a
 * WorkflowEditorView, an inspector that holds the editor for the current graph selection, a
 * toolbar with run, debug, validate, zoom and open-in-new-window controls, and a lazily built
 * floating dialog that shows the inspector. Graph events drive it: selectionChange swaps and
 * refreshes the editor through CellSelectedHandler, while zoomIn, zoomOut and expandBounds keep
 * the zoom combo and the view's scale in step. The editor field is the state every action shares,
 * and run, debug and validate save it first so they act on pending edits. setWorkflow must run
 * before any selection event, because the encryption check reads the workflow. Subclasses supply
 * child-dialog registration and may override the empty message-bar, trace-panel and popup hooks.
 */
package ch.dunes.gui.workflow.editor.schemadesigner;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.application.Application;
import ch.dunes.gui.graphics.VCOColors;
import ch.dunes.gui.graphics.VCOFonts;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.gui.plaf.nimbus.VCOSplitPaneUI;
import ch.dunes.gui.workflow.WorkflowViewDialog;
import ch.dunes.gui.workflow.editor.EditorItem;
import ch.dunes.gui.workflow.editor.EditorItemFactory;
import ch.dunes.gui.workflow.editor.WorkflowEditorPanel;
import ch.dunes.gui.workflow.editor.schemadesigner.handlers.OpenAction;
import ch.dunes.gui.workflow.editor.schemadesigner.handlers.WorkflowViewListener;
import ch.dunes.gui.workflow.validate.ValidationDialog;
import ch.dunes.model.OperationsUtilities;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.util.Localizator;

import com.mxgraph.model.mxCell;
import com.mxgraph.util.mxEventObject;
import com.mxgraph.util.mxEventSource;
import com.vmware.o11n.gui.controls.MessageBarControl;
import com.vmware.o11n.workflow.schemadesigner.diagrammodel.WorkflowItemCell;
import com.vmware.o11n.workflow.schemadesigner.figures.Figure;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;

public abstract class WorkflowDesignerState extends JPanel
{
	/**
	 * Resolves every user-visible string (button labels, tooltips) from the Editor resource
	 * bundle, loaded through this class's class loader.
	 */
	private static Localizator _localizator = new Localizator( WorkflowDesignerState.class.getClassLoader( ),"ch/dunes/gui/workflow/editor/Editor");

	private static final long serialVersionUID = 1L;

	protected WorkflowEditorView view;

	protected JPanel inspector = new JPanel( );

	protected EditorItemFactory editorItemFactory = new EditorItemFactory( );
	
	/**
	 * The editor currently shown in the inspector; it is replaced on each selection change and is
	 * the object that run, debug, validate and dialog hiding call saveObject on.
	 */
	protected EditorItem editor;
	
	protected JSplitPane verticalSplit;

	protected JButton openButton;
	protected MessageBarControl messageBar;
	protected JPanel messageBarPanel;
	/**
	 * Identity of the figure the message bar was shown for; a selection change to any other figure
	 * closes the bar, so the comparison is by reference, not equals.
	 */
	protected Object messageBarTarget;
	
	private Workflow workflow;
	/**
	 * Stays null until createZoomComponent runs, and ExpandBoundsHandler reads it, so the toolbar
	 * must be built before an expandBounds event arrives.
	 */
	private JComboBox zoomComboBox;
	/**
	 * Constructor
	 * @param view View this designer state belongs to.
	 */
	public WorkflowDesignerState( WorkflowEditorView view )
	{
		this.setLayout( new BorderLayout( ) );
		this.setOpaque( false );
		this.view = view;

		// add graph selection listener
		this.view.addListener( "selectionChange", new CellSelectedHandler() );
		this.view.addListener( "expandBounds", new ExpandBoundsHandler() );
		// The breakpoint action is a field initializer, so it already exists here; it starts
		// disabled and is enabled only when exactly one WorkflowItemCell is selected.
		this.toggleBreakPoint.setEnabled( false );

		this.editor = this.editorItemFactory.getEmptyEditor( );
		
		// add editor panel to inspector in job inspector
		inspector.setLayout( new BorderLayout( ) );
		// A width of -1 leaves the width to the layout, while 350 fixes the preferred height of
		// the item editor area.
		inspector.setPreferredSize(new Dimension( -1, 350 ) );
		inspector.add( this.editor, BorderLayout.CENTER );

		verticalSplit = new JSplitPane( JSplitPane.VERTICAL_SPLIT );
		verticalSplit.setUI( new VCOSplitPaneUI( ) );
		verticalSplit.setBackground( VCONimbusStyle.MAIN_TAB_PANEL_BACKGROUND );
		verticalSplit.setBorder( null );		
		verticalSplit.setOpaque( true );
		verticalSplit.setDividerSize( 6 );
		// The default divider position is set before the listener below is attached, so this
		// starting value is not written back as a preference.
		verticalSplit.setDividerLocation( 630 );
		verticalSplit.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, new PropertyChangeListener( ) {

			@Override
			public void propertyChange( PropertyChangeEvent evt )
			{
				if ( Application.getDefaultApplication( ) == null ) return;
				// Each divider move is stored under WORKFLOW_SCHEMA_SPLIT_LOCATION; when no
				// default application exists, as in standalone use, the move is just not
				// persisted.
				Application.getDefaultApplication().setIntegerPreference( "WORKFLOW_SCHEMA_SPLIT_LOCATION", (Integer) evt.getNewValue( ), false );
			}
		} );

		// Runs after the split pane is built but is overridable, so a subclass version executes
		// before that subclass's own field initializers.
		initExecutionTraceDialog();		
		add( verticalSplit, BorderLayout.CENTER );

	}
	/**
	 * Register child dialog to the parent.
	 * @param dialog Dialog to register due to its modal state.
	 */
	public abstract void registerChildDialog( WorkflowViewDialog dialog );
	
	/**
	 * Set workflow for designer to edit.
	 * @param workflow Workflow to set.
	 */
	public void setWorkflow( Workflow workflow ) {
		this.workflow = workflow;
		// The view gets the workflow first; the inspector is then reset to an empty editor,
		// because an editor left over from the previous workflow would point at a figure that no
		// longer belongs to it.
		view.setWorkflow( workflow );
		view.doLayout( );
		inspector.removeAll( );
		inspector.setBackground( VCONimbusStyle.PANEL_BACKGROUND );
        editor = editorItemFactory.getEmptyEditor( );
        inspector.add( editor, BorderLayout.CENTER );
        inspector.doLayout( );
	}
	protected JDialog dialog;
	private JPanel dialogContent;

	protected WorkflowExecutionTracePanel executionTracePanel;
	/**
	 * Show inspector dialog
	 * @param component component to use as a parent
	 * 
	 */
	protected void showInspectorDialog(Component component)
	{
		// The dialog and its content are built once and reused; later calls skip straight to
		// re-attaching the inspector and showing it.
		if (dialog == null)
		{
			dialog = new JDialog( UIUtils.getParentWindow(this) );		
			// Restores the last saved bounds under this key, or falls back to 750 by 500 centred
			// on the given component.
			applyWindowPreferences(dialog, component, "workflow_designer_item_editor_bounds", 750, 500);

			dialog.setAlwaysOnTop(true);
			if (Application.getDefaultApplication( ) != null) {
				dialog.setIconImage( Application.getDefaultApplication( ).getApplicationIcon( ).getImage( ) );
				dialog.setTitle( Application.getDefaultApplication( ).getApplicationTitle( ) );
			}
			dialog.setDefaultCloseOperation( JDialog.HIDE_ON_CLOSE );
			dialogContent = new JPanel( new BorderLayout( ) );
			inspector.setBackground( VCONimbusStyle.MAIN_TAB_PANEL_BACKGROUND );
			dialogContent.add( inspector, BorderLayout.CENTER );
			dialogContent.add( createButtonPanel( dialog ), BorderLayout.SOUTH );
			dialog.add( dialogContent );
			// Hiding by any path (Close button, Escape, Cmd+W or the window close box with
			// HIDE_ON_CLOSE) lands here, so edits are saved, the edition is ended and the bounds
			// are stored in one place.
			dialog.addComponentListener( new ComponentAdapter() {
				@Override
				public void componentHidden(ComponentEvent e)
				{
					if (editor != null)
					{
						editor.saveObject( );
						editor.endEdition( );
					}
					saveWindowPreference("workflow_designer_item_editor_bounds", dialog);
				}
			} );
			dialog.getRootPane( ).registerKeyboardAction( new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					dialog.setVisible( false );
				}
			}, KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW );

			// On macOS the menu shortcut mask is Command, so Cmd+W hides the dialog there as
			// Escape does everywhere.
			if (UIUtils.isMacOs( ))
			{
				int cmdMask = Toolkit.getDefaultToolkit( ).getMenuShortcutKeyMask( );		
				dialog.getRootPane( ).registerKeyboardAction( new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {
						dialog.setVisible( false );
					}
				}, KeyStroke.getKeyStroke( KeyEvent.VK_W , cmdMask), JComponent.WHEN_IN_FOCUSED_WINDOW );
			}
			
			registerEditorPopupActions(dialog);
		}
		// A Swing component has only one parent, so the inspector is re-added on every call to
		// take it back from any container that adopted it in the meantime.
		dialogContent.add( inspector, BorderLayout.CENTER );

		// keep the dialog on the screen of its parent
		Rectangle parentBounds = dialog.getParent( ).getGraphicsConfiguration( ).getBounds();
		// If the saved top-left corner lies outside the screen of the parent window, for example
		// after a monitor was disconnected, the dialog is re-centred on the parent instead.
		if (!parentBounds.contains( dialog.getLocation( ) )) {
			dialog.setLocationRelativeTo( dialog.getParent( ) );
		}
		dialog.setVisible( true );
	}
	private void saveWindowPreference(String prefId, JDialog dialog) {
	    if (Application.getDefaultApplication( ) != null) {
	        Application.getDefaultApplication( ).setRectanglePreferences(prefId, dialog.getBounds());
	    }
	}
    /**
     * A stored rectangle wins over the defaults; without a default application, or with no stored
     * value, the dialog gets the default size and is centred on parent.
     */
    private void applyWindowPreferences(JDialog dialog, Component parent, String prefId, int defaultWidth, int defaultHeight) {
        Rectangle prefs = null;
        if (Application.getDefaultApplication( ) != null) {
            prefs = Application.getDefaultApplication( ).getRectanglePreference(prefId);
        }

        if (prefs != null) {
            UIUtils.applyDialogPreferences(dialog, prefs);
        } else {
            dialog.setSize( defaultWidth, defaultHeight );
            dialog.setLocationRelativeTo( parent );
        }
    }
    /**
     * Hook called once, while the inspector dialog is first built, so subclasses can bind extra
     * actions or keys to that dialog.
     */
    protected void registerEditorPopupActions(JDialog dialog) {
        // specific to derived classes override
        
    }
    protected void showInspectorDialog( )
	{
		// default to this as parent
		showInspectorDialog((Component)this);
	}
	private Component createButtonPanel(final JDialog dialog) {
		JPanel pnl = new JPanel( new FlowLayout( FlowLayout.RIGHT, 10, 10 ) );
		pnl.setBackground( VCONimbusStyle.MAIN_TAB_PANEL_BACKGROUND );
		JButton btn = UIUtils.createButton( new AbstractAction( _localizator.getResourceString("CLOSE_BUTTON") ) {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed( ActionEvent e )
			{
				dialog.setVisible( false );
			}
		} );
		
		pnl.add( btn );
		return pnl;
	}
	/**
	 * Create and return tool-bar for this panel. 
	 * @return tool-bar
	 */
	protected JToolBar createToolBar( ) {
		// Buttons are added by placeToolsButtons after the toolbar is styled; the toolbar is not
		// floatable, so it cannot be dragged out of the panel.
		JToolBar toolBar = new JToolBar( );
		toolBar.setRollover(true);	
		toolBar.setFloatable( false );
		toolBar.setBorder( null );
		toolBar.setOrientation( JToolBar.HORIZONTAL );		
		toolBar.setBackground( VCONimbusStyle.MAIN_TAB_PANEL_BACKGROUND );
		placeToolsButtons(toolBar);
		return toolBar;
	}
	
	protected MessageBarControl createMessageBar() {
		messageBar = new MessageBarControl();
		messageBar.setBackground(new Color(80, 80, 80));
		messageBar.setForeground(Color.WHITE);
		messageBar.setOpaque(true);
		messageBar.setBorder(new EmptyBorder(0, 5, 0, 0));
		// The close button goes through closeMessageBarUser rather than closeMessageBar, so a
		// subclass can treat a close by the user differently from one done by code.
		messageBar.addCloseActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				closeMessageBarUser();
				
			}
		});
		messageBar.setMessage("Dummy message");
		messageBar.addActionButton(new AbstractAction("Dummy action") {
			
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				
			}
		});
		return messageBar;
	}
	/**
	 * Empty here; subclasses override it to hide the bar, and CellSelectedHandler calls it
	 * whenever the selection moves away from messageBarTarget.
	 */
	protected void closeMessageBar()
	{
		
	}
	protected void closeMessageBarUser() {
		closeMessageBar();
	}
	/**
	 * Empty here; subclasses override it to show msg with the given actions for target.
	 */
	public void showMessageBar(Object target, String msg, List<? extends Action> actions) {
		
	}
	/**
	 * Place buttons on tools bar.
	 * @param toolBar tool bar to place buttons on.
	 */
	private void placeToolsButtons(final JToolBar toolBar) 
	{
		// Running 
		toolBar.add( createRunButton(  ) );

		// Key bindings are put in the WHEN_IN_FOCUSED_WINDOW map because the buttons are not
		// focusable, so Ctrl+R (Cmd+R on macOS) and F11 work wherever focus sits in the window.
		toolBar.getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW ).put( runActionKeystroke, "run" );
		toolBar.getActionMap().put( "run", runAction );
		//debug 
		toolBar.add( createDebugButton(  ) );
		toolBar.getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW ).put( debugActionKeystroke, "debug" );
		toolBar.getActionMap().put( "debug", debugAction );
		// Validation button
		toolBar.add( createValidateButton() );
		//Zoom component
		toolBar.add( createZoomComponent() );
		// Open in new window
		toolBar.add( createOpenButton() );
	}
	/**
	 * getMenuShortcutKeyMask gives Ctrl on Windows and Linux and Command on macOS, so the run
	 * shortcut follows the platform.
	 */
	private final KeyStroke runActionKeystroke = KeyStroke.getKeyStroke(KeyEvent.VK_R, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
	protected final Action runAction = new AbstractAction(_localizator.getResourceString("RUN_BUTTON"), UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/startWorkflow.png")) {
		private static final long serialVersionUID = 1L;

		{
			putValue(Action.ACCELERATOR_KEY, runActionKeystroke);
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			// Order matters: the edit in progress is pushed into the model object first, then the
			// whole workflow is saved, and only then is it run, so the run uses what the user
			// sees.
			editor.saveObject();
			//Workflow is saved
			Action saveAction = view.getViewContext().getActionMap().get( "cmd.frame.save.no.quit");
			saveAction.actionPerformed(e);
			
	        Action runWorkflow = view.getViewContext().getActionMap().get( "cmd.workflow.editview.run");
			// we want to execute the workflow from the designer
			e.setSource(WorkflowDesignerState.this);
			runWorkflow.actionPerformed(e);
		}
	};
	private final KeyStroke debugActionKeystroke = KeyStroke.getKeyStroke(KeyEvent.VK_F11, 0);
	protected final Action debugAction = new AbstractAction(_localizator.getResourceString("DEBUG_BUTTON"), UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/debugWorkflow_16x16.png")) {
		private static final long serialVersionUID = 1L;

		{
			putValue(Action.ACCELERATOR_KEY, debugActionKeystroke);
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			// Same sequence as run: flush the editor, save the workflow, re-source the event to
			// this designer, then invoke the debug command.
			editor.saveObject();
			//Workflow is saved
			Action saveAction = view.getViewContext().getActionMap().get( "cmd.frame.save.no.quit");
			saveAction.actionPerformed(e);		
	        Action debugWorkflow = view.getViewContext().getActionMap().get( "cmd.workflow.editview.debug");
			// we want to execute the workflow from the designer
			e.setSource(WorkflowDesignerState.this);
			debugWorkflow.actionPerformed(e);
		}
	};

    public void fillPopupMenu(JPopupMenu menu) {
        // Specific to each designer and overriden
        
    }
	/**
	 * Does nothing until initExecutionTraceDialog has created the panel.
	 */
	protected final Action showHideWorkflowTracePanel = new AbstractAction(_localizator.getResourceString("SHOW_HIDE_TRACE_PANEL"), UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/show_trace_view.png")) {
		private static final long serialVersionUID = 1L;
		
		@Override
		public void actionPerformed(ActionEvent e) {			
			if (executionTracePanel == null) return;
			// Both checks are needed because isVisible stays true for a panel that is not in a
			// displayed hierarchy, and such a panel must be shown, not hidden.
			if (executionTracePanel.isVisible() && executionTracePanel.isShowing()) {
				hideExecutionTracePanel();
			} else {
				// Re-opens the panel in the same mode it last had, debug or plain run, as reported
				// by getInDebug.
				showExecutionTracePanel(executionTracePanel.getInDebug());
			}
		}
	};
	protected final Action toggleBreakPoint = new AbstractAction(_localizator.getResourceString("TOGGLE_BREAKPOINT"), null) {
		private static final long serialVersionUID = 1L;
		
		@Override
		public void actionPerformed(ActionEvent e) {
			// Each breakpoint action delegates to the view's breakpoint tool, which works on the
			// current graph selection.
			view.getBreakpointTool( ).toggleBreakpoint( );
		}
	};
	protected final Action disableBreakpoint = new AbstractAction(_localizator.getResourceString("DISABLE_BREAKPOINT"), null) {
		private static final long serialVersionUID = 1L;
		
		@Override
		public void actionPerformed(ActionEvent e) {
			view.getBreakpointTool( ).disableBreakpoint( );
		}
	};
	protected final Action enableBreakpoint = new AbstractAction(_localizator.getResourceString("ENABLE_BREAKPOINT"), null) {
		private static final long serialVersionUID = 1L;
		
		@Override
		public void actionPerformed(ActionEvent e) {
			view.getBreakpointTool( ).enableBreakpoint( );
		}
	};
	
	/**
	 * Empty here; subclasses override this and hideExecutionTracePanel to place or remove the
	 * trace panel in their layout.
	 */
	public void showExecutionTracePanel(boolean isInDebug) {
		
	}

	public void hideExecutionTracePanel() {

	}
	
	protected void initExecutionTraceDialog( ) {
		executionTracePanel = new WorkflowExecutionTracePanel();
		// The trace panel's own close control routes to hideExecutionTracePanel, so closing it
		// there has the same effect as the toolbar toggle.
		executionTracePanel.addCloseListener( new ActionListener() {
			
			@Override
			public void actionPerformed( ActionEvent e )
			{
				hideExecutionTracePanel();
			}
		} );
	}
	
	
	public void setWorkflowToken( WorkflowToken workflowToken ) {
		if ( executionTracePanel != null )
		{
			executionTracePanel.setWorkflowToken( workflowToken );
			// A null token clears the trace and also hides the panel, since there is no execution
			// left to show.
			if ( workflowToken == null )
			{
				hideExecutionTracePanel();
			}
		}
	}
	
	/**
	 * Create and return button Open in a new window.
	 */
	protected JButton createOpenButton() {
		OpenAction action = new OpenAction();
		// Each workflow view dialog the action opens is passed to registerChildDialog, so the
		// concrete designer can track it.
		action.addWorkflowViewListener( new WorkflowViewListener() {
			
			@Override
			public void dialogCreated( WorkflowViewDialog dialog )
			{
				registerChildDialog(dialog);
			}
		});
		openButton = new JButton( action );		
		openButton.setText( _localizator.getResourceString("OPEN_IN_NEW_WINDOW"));
		openButton.setCursor( Cursor.getPredefinedCursor( Cursor.HAND_CURSOR ) );
		// Starts disabled; nothing in this class enables it, so enabling is left to subclasses.
		openButton.setEnabled( false );
		openButton.setIcon( UIUtils.getIconImage( this, "/ch/dunes/gui/graphics/buttons/open_in_new_window.png"));
		openButton.setToolTipText( _localizator.getResourceString("OPEN_IN_NEW_WINDOW_TOOLTIP"));
		openButton.setFocusable(false);
		return openButton;
	}


	/**
	 * Create and return button for validation button. 
	 * @return validation button.
	 */
	protected JButton createValidateButton( ){
		final JButton validateButton = new JButton(_localizator.getResourceString("VALIDATE_ACTION"));
		validateButton.setCursor( Cursor.getPredefinedCursor( Cursor.HAND_CURSOR ) );
		validateButton.setIcon( UIUtils.getIconImage( this, "/ch/dunes/gui/graphics/buttons/ok16x16.png") );
		validateButton.setToolTipText( _localizator.getResourceString("VALIDATE_WORKFLOW") );
		validateButton.addActionListener( new ActionListener() {
			
			@Override
			public void actionPerformed( ActionEvent e )
			{
				// Pending editor changes are saved into the model before the validation dialog is
				// built, so validation sees them; the item editor tool lets the dialog jump to
				// items it reports.
				editor.saveObject( );
		        Window window = UIUtils.getParentWindow( view );
				ValidationDialog dialog = new ValidationDialog( window, workflow, view.getItemEditorTool(WorkflowDesignerState.this) );
				dialog.setVisible( true );
			}
		} );
		validateButton.setFocusable(false);
		return validateButton;
	}

	/**
	 * Create and return button for Run button. 
	 * @return Run button.
	 */
	protected JButton createRunButton( ){
		final JButton runButton = new JButton(this.runAction);
		runButton.setCursor( Cursor.getPredefinedCursor( Cursor.HAND_CURSOR ) );
		// The tooltip text embeds the platform rendering of the run keystroke, for example Ctrl+R,
		// through a message argument.
		runButton.setToolTipText( _localizator.getResourceString("RUN_BUTTON_TOOLTIP",
				new Object[] { UIUtils.getKeyStrokeText(this.runActionKeystroke) }) );
		runButton.setFocusable(false);
		return runButton;
	}
	
	/**
	 * Create and return button for Debug button. 
	 * @return Debug button.
	 */
	protected JButton createDebugButton( ){
		final JButton debugButton = new JButton(this.debugAction);
		debugButton.setCursor( Cursor.getPredefinedCursor( Cursor.HAND_CURSOR ) );
		debugButton.setToolTipText( _localizator.getResourceString("DEBUG_BUTTON_TOOLTIP",
				new Object[] { UIUtils.getKeyStrokeText(this.debugActionKeystroke) }) );
		debugButton.setFocusable(false);
		return debugButton;
	}
	/**
	 * Create component for zoom value. 
	 * @return zoom component.
	 */
	protected JComponent createZoomComponent( ){
		JPanel globalPanel =  new JPanel( new FlowLayout( FlowLayout.LEFT ) );
		globalPanel.setOpaque( false );
		double[] zoomScale = view.zoomScale();
		String[] comboValues= new String[zoomScale.length];
		// Each scale becomes a whole percent string, truncated by intValue: 1.5 gives "150", 0.333
		// gives "33".
		for (int i = 0 ; zoomScale.length > i ; i++)
		{
			comboValues[i] = Integer.toString(new Double( zoomScale[i] * 100).intValue());
		}
		final JComboBox zoomCombo = new JComboBox( comboValues );
		final ActionListener zoomActionListener = new ActionListener() {
			
			@Override
			public void actionPerformed( ActionEvent e )
			{
				String elm = zoomCombo.getSelectedItem().toString();
				// The item is a percent string such as "75", so dividing by 100 gives the scale
				// 0.75 passed to the view.
				Double percent = Double.parseDouble(elm);
				view.zoomTo(percent / 100);					
			}
		};	
		// The initial selection is made before the listener is attached, so setting it does not
		// call zoomTo.
		zoomCombo.setSelectedItem(Integer.toString(new Double(view.initialZoomValue() * 100).intValue()));
		zoomCombo.addActionListener(zoomActionListener);
		zoomCombo.setToolTipText( _localizator.getResourceString("ZOOM_IN_OUT", 
				new Object[] { UIUtils.getKeyStrokeHtmlStyledText( WorkflowEditorView.KS_ZOOM_IN),
				UIUtils.getKeyStrokeHtmlStyledText( WorkflowEditorView.KS_ZOOM_OUT) } ));
		
		mxEventSource.mxIEventListener schemaZoomListner = new mxEventSource.mxIEventListener() {
			
			public void invoke( Object sender, mxEventObject event )
			{
				Double scaleTo = (Double)event.getProperty( "scaleTo" );
				// The listener is detached while the combo is synced to the view's new scale,
				// because changing the selection fires the combo's action listeners and would
				// otherwise call zoomTo again.
				zoomCombo.removeActionListener(zoomActionListener);
				// scaleTo is turned into the same truncated percent string the combo holds, so
				// 1.25 selects "125".
				zoomCombo.getModel().setSelectedItem(Integer.toString(new Double(scaleTo * 100).intValue()));
				zoomCombo.addActionListener(zoomActionListener);
			}
		};
		view.addListener( "zoomIn", schemaZoomListner);
		view.addListener( "zoomOut", schemaZoomListner);
		
		// store combo box
		zoomComboBox = zoomCombo;
		JLabel percent = new JLabel("%");
		percent.setForeground(VCOColors.FIELDLABEL);
		percent.setFont(VCOFonts.FIELDLABEL);
		globalPanel.add( zoomCombo );
		globalPanel.add( percent );
		return globalPanel;
	}
	
	public void setViewContext(WorkflowEditorPanel viewContext)
	{
		view.setViewContext(viewContext);			
	}
	/**
	 * @return the editor
	 */
	public EditorItem getItemEditor() {
		return editor;
	}
	
	/**
	 * Translates the graph's selectionChange event into an editor swap in the inspector.
	 */
	class CellSelectedHandler implements mxEventSource.mxIEventListener
	{

		/**
		 * Invoked when the selection change event is fired by the graph.
		 */
		public void invoke(Object sender, mxEventObject evt)
		{
			// The event carries the selection count, the figure and the mxCell; figure and cell
			// describe the single selected item, which is the case that uses them to pick an
			// editor.
			int seclectionCount = (Integer)evt.getProperty( "selectedCount" );
			Figure figure = (Figure) evt.getProperty( "selectedFigure" );
			mxCell cell = (mxCell) evt.getProperty( "selectedCell" );
			selectionDidChange(seclectionCount, figure, cell);
		}
		void selectionDidChange(int selectionCount, Figure selection, mxCell cell)
		{
			// Any selection other than the figure the message bar was raised for closes the bar
			// and turns off promote-inputs for the new selection.
			if (  messageBarTarget != selection )
			{
				closeMessageBar( );
				view.getViewContext().getWorkflowDesigner( ).enablePromoteInputsFor( selection, false );
			}
			EditorItem newEditor = null;
			// An encrypted workflow always gets the encrypted editor, whatever the selection
			// count, so its item contents are never shown.
			if (isEncrypted()) {
				newEditor = editorItemFactory.getEncryptedEditor( );
				
			} else {
				// 0 gives the empty editor, 1 an editor for the selected figure, and any other
				// count, including negative ones, the multi-selection editor.
				switch (selectionCount)
				{
					case 0 :
						newEditor = editorItemFactory.getEmptyEditor( );
						toggleBreakPoint.setEnabled( false );
						break; 
					case 1 :
						newEditor = editorItemFactory.getEditorForObject( selection );
						// Breakpoints are only offered for a single workflow item cell, not for
						// other cell kinds such as links.
						toggleBreakPoint.setEnabled( cell instanceof WorkflowItemCell);
						break;
					default:
						newEditor = editorItemFactory.getMultiEditor( );
						toggleBreakPoint.setEnabled( false );
						break;
				}
			}
			// Editability follows the view's read-only flag on every selection, even when the
			// factory hands back the same editor instance.
			newEditor.setEditable(! view.isReadOnly( ) );
			if (editor != null)
			{
				// The outgoing editor is saved and closed before the swap, so edits to the
				// previously selected item are kept.
				editor.saveObject( );
				editor.endEdition( );
			}
			// The factory may return the current editor again; it is then left in place and only
			// gets the new figure, avoiding a remove and re-add.
			if ( editor != newEditor )
			{
				inspector.removeAll( );
				inspector.add( newEditor, BorderLayout.CENTER );
				editor = newEditor;
				// The edition callback is set only when an editor is first installed here.
				editor.setEditionCallback( view.getItemEditorTool( WorkflowDesignerState.this ) );
			}
			editor.setEditedFigure( selection );
			editor.updateField( );
			inspector.revalidate( );
			inspector.doLayout( );
			
			// The inspector's parent is laid out and repainted too, because a new editor can
			// change the inspector's size and its container would otherwise keep the old layout.
			if (inspector.getParent() != null) {
			    // Needed to have inspector resize 
			    inspector.getParent().doLayout( );
			    inspector.getParent().repaint( );
			}
		}

		private boolean isEncrypted() {
			// A workflow with no allowed-operations list counts as not encrypted; with a list, it
			// is encrypted when OperationsUtilities reports 'v' as not allowed.
			return workflow.getAllowedOperations() != null && !OperationsUtilities.isOperationAllowed( workflow.getAllowedOperations(), 'v' );
		}
	}
	
	class ExpandBoundsHandler implements mxEventSource.mxIEventListener {
		@Override
		public void invoke( Object sender, mxEventObject event )
		{
			// Moves the zoom combo one entry back; selecting it fires the combo's listener, which
			// calls zoomTo with that entry's scale.
			int selectedIndex = zoomComboBox.getSelectedIndex( );
			// At the first entry (index 0), or with no selection (-1), there is no previous entry,
			// so the zoom is left as it is.
			if ( selectedIndex < 1) return;
			zoomComboBox.setSelectedIndex( selectedIndex - 1 );
			
		}
	}
}
