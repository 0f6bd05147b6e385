/*
 * Applies a policy template. The frame-based entry lets the user pick one template in a chooser,
 * and the viewer-pane entry loads that template, runs the apply-policy wizard on it, creates the
 * policy and selects it in the policy viewer. Cancelling the chooser or the wizard leaves
 * everything unchanged.
 */
package ch.dunes.vso.app.controller;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.application.ApplicationFrame;
import ch.dunes.gui.policy.input.ApplyPolicyWizard;
import ch.dunes.gui.viewer.ViewerPane;
import ch.dunes.gui.viewer.ViewerSelection;
import ch.dunes.model.IParameter;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.client.VSOFactoryClient;
import ch.dunes.model.dunes.IPolicyHolder;
import ch.dunes.model.dunes.Policy;
import ch.dunes.model.dunes.PolicyTemplate;
import ch.dunes.model.presentation.ParameterPresentation;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.Localizator;
import ch.dunes.vso.app.VSOApplicationFrame;
import ch.dunes.vso.chooser.GenericChooser;
import ch.dunes.vso.list.PolicyTemplateFinderListPanel;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class Action_ApplyPolicyTemplate {
	
	/**
	 * Texts come from the VSO bundle, loaded through Action_CreateTask's class loader.
	 */
	protected static Localizator _localizator = new Localizator (
			Action_CreateTask.class.getClassLoader(),
			"ch/dunes/vso/app/resources/VSO" );

	public static void applyPolicyTemplate(VSOApplicationFrame frame, IPolicyHolder holder, VSOFactoryClient factory, boolean changeUser)
	{
		try
		{ 
			PolicyTemplate pt = null;
			// Null means the chooser was cancelled or returned nothing, and then no wizard is
			// shown.
			pt = choosePolicyTemplate( frame, holder, factory );
			if ( pt != null )
			{
				applyPolicyTemplate( frame.getViewerPane(), pt, changeUser );
			}
		}
		catch ( Exception e )
		{
			// Any failure in choosing or applying is shown through the frame's viewer pane.
			frame.getViewerPane().errorHandler( e );
		}
	}
	
	/**
	 * Only the first element of the chooser's result is used; a null or empty result gives null.
	 */
	private static PolicyTemplate choosePolicyTemplate( ApplicationFrame frame, IPolicyHolder holder, VSOFactoryClient factory )
		throws RemoteException, DunesServerException
	{
		PolicyTemplateFinderListPanel list = new PolicyTemplateFinderListPanel(); 
		list.setVSOFactory( factory );
		GenericChooser chooser = new GenericChooser( list, false,
				_localizator.getResourceString( "APPLY_POLICY" ) );
		Collection result = chooser.show( frame );
		if ( result != null && result.size() > 0 )
		{
			Iterator iter = result.iterator();
			if ( iter.hasNext() )
			{
				PolicyTemplate pt = (PolicyTemplate) iter.next();
				return pt;
			}
		}
		return null;
	}
	
	public static void applyPolicyTemplate(  final ViewerPane viewerPane, final PolicyTemplate policyTemplate, boolean changeUser )
	{
		// The wizard is parented to the frame holding the viewer pane, which must be a JFrame for
		// this cast.
		JFrame frame = (JFrame) UIUtils.getParentFrame( viewerPane );

		// ensure the full content of the policy template is properly loaded
		policyTemplate.loadContent();
		// Starts empty, is passed to createApplyPolicyPresentation and then given to the wizard as
		// its initial parameters.
		List<IParameter> parameters = new ArrayList<IParameter>();
		ParameterPresentation presentation = ApplyPolicyWizard.createApplyPolicyPresentation( policyTemplate, parameters ); 
		ApplyPolicyWizard wizard = new ApplyPolicyWizard( frame, changeUser, false, false );
		wizard.setPresentation( presentation );
		wizard.setInitialParameters( parameters );
		wizard.setItemName( policyTemplate.getName() );
		wizard.setPolicyTemplateDescription( policyTemplate.getDescription() );
		wizard.setFactory( (IVSOFactoryClient)policyTemplate.getFactory() );
		wizard.showDialog();

		if ( wizard.isFinished() )
		{
			try
			{
				final Policy policy = wizard.createPolicyOnHolder( policyTemplate );
				// The policy viewer is invalidated so that it includes the new policy before the
				// policy is selected.
				viewerPane.invalidateViewer( "policy" );

				// Selecting later on the event thread lets the current event finish first, after
				// the invalidation above.
				SwingUtilities.invokeLater( new Runnable( )
				{
					public void run()
					{
						ViewerSelection selection = new ViewerSelection( null, "policy", policy, null );
						viewerPane.setSelection( selection );
					}
				} );
			}
			catch( Exception ex )
			{
				viewerPane.getLogger().error( "executeWorkflow() -->", ex );
				// Creation failures are both logged and shown to the user, and no selection is
				// made.
				viewerPane.errorHandler( ex );
			}
		}
	}
	
}
