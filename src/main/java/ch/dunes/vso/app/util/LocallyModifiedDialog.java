/*
 * Modal dialog that lists versionable elements in a check list and lets the user cancel, export,
 * or increment the versions of the checked elements. The constructor builds and shows the dialog,
 * and because it is modal the call returns only after it closes. The caller then reads
 * resultButton. Increment opens a second dialog for the version part and comment. It then bumps
 * and saves each checked Workflow, ScriptModule, WebView, PolicyTemplate or ResourceElement
 * through its own factory before closing.
 */
package ch.dunes.vso.app.util;

import ch.dunes.gui.SoloLineBorder;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.exception.ExceptionCenter;
import ch.dunes.gui.graphics.VCOColors;
import ch.dunes.gui.version.PakageIncrementVersion;
import ch.dunes.model.IVSOFactory;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.client.VSOFactoryClient;
import ch.dunes.model.dunes.DunesObject;
import ch.dunes.model.dunes.IVersionable;
import ch.dunes.model.dunes.PolicyTemplate;
import ch.dunes.model.dunes.ScriptModule;
import ch.dunes.model.dunes.VersionHistory;
import ch.dunes.model.dunes.VersionableHelper;
import ch.dunes.model.resource.ResourceElement;
import ch.dunes.model.webview.WebView;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.util.Localizator;
import ch.dunes.vso.list.VCOCheckListPanel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class LocallyModifiedDialog extends JDialog
{

	private static final long serialVersionUID = 1L;
	
	/**
	 * Resource strings for the title and button labels come from the Util bundle, loaded through
	 * this class's class loader.
	 */
	static Localizator _localizator =
		new Localizator(LocallyModifiedDialog.class.getClassLoader(),
				"ch/dunes/vso/app/util/Util");
                    
    
	private Collection<IVersionable> locallyModifiedElements;
	private VCOCheckListPanel locallyModifiedList = new VCOCheckListPanel();
	private boolean viewExportButton = false;
	
	/**
	 * Outcome read by the caller once the dialog has closed: -1 for cancel or a window closed
	 * without choosing, 0 once the versions were incremented and saved, 1 for export.
	 */
	public int resultButton = -1;
	
	/**
	 * Every field must be assigned before createUI runs, since createUI reads them and then blocks
	 * in setVisible until the dialog is disposed.
	 */
	public LocallyModifiedDialog(Collection<IVersionable> locallyModifiedElements,
			boolean viewExportButton)
	{
		super();
   		this.locallyModifiedElements = locallyModifiedElements;
   		this.viewExportButton = viewExportButton;
		this.createUI();
	}
	
	public LocallyModifiedDialog(Collection<IVersionable> locallyModifiedElements)
	{
		this(locallyModifiedElements, false);
	}
	
	
	/**
	 * Returns only after the user has closed the dialog, because construction shows it modally;
	 * the value returned is resultButton as left by the button handlers.
	 */
	public static int runLocallyModifiedDialog(Collection<IVersionable> locallyModifiedElements,
			boolean viewExportButton)
	{
   		LocallyModifiedDialog dialog = new LocallyModifiedDialog(locallyModifiedElements,
   				viewExportButton);
   		return dialog.resultButton;
	}
	
		
	private void createUI()
	{
		// Modality must be set before setVisible at the end, otherwise construction would return
		// at once with resultButton still -1.
		this.setModal(true);
		this.setResizable(true);
		this.setSize(600, 500);
		
		UIUtils.centerWindow(this);
		
		setTitle( _localizator.getResourceString("SHOW_LOCALLYMODIFIED") );
        this.setLayout(new BorderLayout());
        
        this.setLayout(new BorderLayout());
        
        this.setLocallyModifiedList(this.locallyModifiedElements);
        
        this.add(this.locallyModifiedList, BorderLayout.CENTER);
        this.add(this.getBottomComponent(), BorderLayout.SOUTH);
       
        this.setVisible(true);
	}

	
	private void setLocallyModifiedList(Collection<IVersionable> locallyModifiedElements)
	{
		this.locallyModifiedList.setElements(locallyModifiedElements);
	}
		
	private JComponent getBottomComponent() {
		JPanel panel = new JPanel(new BorderLayout());

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JButton bCancel =
			getCommonButton(_localizator.getResourceString("CANCEL_ACTION"), "cmd.cancel");
		JButton bSave =
			getCommonButton(_localizator.getResourceString("INCREMENT_ACTION"), "cmd.increment");
		
		buttonPanel.add(bCancel);
		buttonPanel.add(bSave);
		
		// The export button is added only when requested, so with the default constructor the
		// dialog can return only -1 or 0.
		if (this.viewExportButton == true)
		{
			JButton bExport =
				getCommonButton(_localizator.getResourceString("EXPORT_ACTION"), "cmd.export");
			buttonPanel.add(bExport);
			
		}
		
		panel.add(buttonPanel, BorderLayout.EAST);

		panel.setBorder(
			new SoloLineBorder(SwingConstants.NORTH, VCOColors.BUTTONAREA.BORDER));

		return panel;
	}	
	
	
	private JButton getCommonButton(String name, String cmd) {
		JButton result = UIUtils.createButton(name, cmd, null, this);
		// The mnemonic is the first character of the localized label, so an empty label string
		// would throw here.
		result.setMnemonic(name.charAt(0));
		result.addActionListener(new ActionListener()	{
			public void actionPerformed(ActionEvent e)	{
				String command = e.getActionCommand();
											
				if (command.equals("cmd.cancel")) {
					// Cancel closes the dialog without touching any element.
					resultButton = -1;
					LocallyModifiedDialog.this.cancelAction();
				}
				else
				if (command.equals("cmd.increment")) {
					// resultButton is set to 0 by incrementVersion once the versions are saved, so
					// it stays -1 if that dialog is canceled or nothing is selected.
					incrementVersionAction();
				}
				else
				if (command.equals("cmd.export")) {
					// Export only records the choice and closes; the caller decides what to
					// export.
					resultButton = 1;
					LocallyModifiedDialog.this.cancelAction();
				}
			}
		});
		return result;
	}
	
	private void cancelAction() {
		dispose();
	}
	
	private void incrementVersionAction() {
		// With nothing checked the click is ignored and the dialog stays open.
		if (this.locallyModifiedList.getSelectedElementsCount() > 0)
		{
			incrementVersion();
		}
    }
	
	
	private void incrementVersion()
	{
		Frame f = UIUtils.getParentFrame(this);

		PakageIncrementVersion dialog =
		new PakageIncrementVersion(f);
		
		UIUtils.centerWindow(dialog);

		// The fields isCanceled, typeVersion and comment on the increment dialog are read only
		// after this call returns.
		dialog.setVisible(true);
		

		try	{
			if (dialog.isCanceled == false) {
				VersionHistory.Part typeVersion = dialog.typeVersion;
				
				String comment = dialog.comment;
				// The user name is fetched lazily from the first checked element's factory, then
				// reused for every element, e.g. three checked workflows trigger one lookup.
				String username = "";
				
				for (IVersionable element : this.locallyModifiedList.getSelectedElements())
				{
					// make sure we have the user name to increment element
					if (username.length() == 0)
					{
						// This cast assumes every checked element is a DunesObject whose factory
						// is a VSOFactoryClient; otherwise a ClassCastException goes to the catch
						// below.
						VSOFactoryClient factory = (VSOFactoryClient) ((DunesObject) element).getFactory();
						username = factory.getVSOUser().getDisplayName();
					}
					
					// Each known type is incremented first and then saved with its type-specific
					// update call; an element of any other type is neither incremented nor saved.
					if (element instanceof Workflow)
					{
						Workflow workflow = (Workflow) element;
						VersionableHelper.incrementVersion((IVSOFactoryClient)workflow.getFactory(), 
								workflow, comment, username, typeVersion);		
						((IVSOFactory)workflow.getFactory()).updateWorkflowOnly(workflow);					
					}
					else
					if (element instanceof ScriptModule)
					{
						ScriptModule action = (ScriptModule) element;
						VersionableHelper.incrementVersion((IVSOFactoryClient)action.getFactory(), 
								action, comment, username, typeVersion);
						((IVSOFactory)action.getFactory()).updateScriptModuleOnly(action);					
					}
					else
					if (element instanceof WebView)
					{
						WebView webView = (WebView) element;
						VersionableHelper.incrementVersion((IVSOFactoryClient)webView.getFactory(), 
								webView, comment, username, typeVersion);
						((IVSOFactory)webView.getFactory()).updateWebViewOnly(webView);					
					}
					else
					if (element instanceof PolicyTemplate)
					{
						PolicyTemplate policyTemplate = (PolicyTemplate) element;
						VersionableHelper.incrementVersion((IVSOFactoryClient)policyTemplate.getFactory(), 
								policyTemplate, comment, username, typeVersion);
						((IVSOFactory)policyTemplate.getFactory()).updatePolicyTempateOnly(policyTemplate);					
					}
					else
					if (element instanceof ResourceElement)
					{
						ResourceElement resource = (ResourceElement) element;
						VersionableHelper.incrementVersion((IVSOFactoryClient)resource.getFactory(), 
								resource, comment, username, typeVersion);
						((IVSOFactory)resource.getFactory()).updateResourceElementOnly(resource);					
					}
									
				}

				// The dialog closes only after every element is saved; if one fails, the exception
				// is shown, the dialog stays open and earlier elements remain updated.
				resultButton = 0;
				this.dispose();
					
			} 
		}
		catch (Exception e) {
			// Failures are reported to the user through the exception center, and the stack trace
			// is also printed to standard error.
			ExceptionCenter.getDefaultCenter().raisesException(this, e, false);
			e.printStackTrace();
		}

	}

}
