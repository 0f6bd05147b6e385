package ch.dunes.vso.app.util;

import ch.dunes.model.ar.AccessRightsHelper;
import ch.dunes.model.ar.IAccessRightsOwner;
import ch.dunes.model.dunes.IDunesObjectFactory;
import ch.dunes.model.dunes.ILockable;
import ch.dunes.model.dunes.Policy;
import ch.dunes.model.dunes.PolicyTemplate;
import ch.dunes.model.dunes.ScriptModule;
import ch.dunes.model.webview.IWebViewFactory;
import ch.dunes.model.webview.WebView;
import ch.dunes.model.workflow.IWorkflowFactory;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.util.DunesServerException;

import java.rmi.RemoteException;

public class LockableHelper {

	/**
	 * Set the lock value for an element and, if a change was made, updates it in the server
	 * @param lockable to set value
	 * @param value true to lock an element, false to unlock
	 * @return true if a change was executed, false otherwise (already locked/unlocked)
	 */
	public static boolean setElementLocked(ILockable lockable, boolean value) throws RemoteException, DunesServerException {
		// The element is saved only on a real change, which avoids a server round trip when the
		// state already matches.
		if (lockable.isLocked() != value) {
			lockable.setLocked(value);
			saveElement(lockable);
			return true;
		}
		return false;
	}
	
	
	/**
	 * Only Workflow, ScriptModule, WebView, Policy and PolicyTemplate are persisted; any other
	 * ILockable changes only in memory and is still reported as changed.
	 */
	private static void saveElement(Object object) throws RemoteException, DunesServerException {
		
		if (object instanceof Workflow) {
			IWorkflowFactory factory = (IWorkflowFactory) ((Workflow)object).getFactory();
			factory.updateWorkflowOnly((Workflow) object);
		}
		else
		if (object instanceof ScriptModule) {
			IDunesObjectFactory factory = (IDunesObjectFactory) ((ScriptModule)object).getFactory();
			factory.updateScriptModuleOnly((ScriptModule) object);
		}
		else
		if (object instanceof WebView) {
			IWebViewFactory factory = (IWebViewFactory) ((WebView)object).getFactory();
			factory.updateWebViewOnly((WebView) object);
		}
		else
		if (object instanceof Policy) {
			IDunesObjectFactory factory = (IDunesObjectFactory) ((Policy)object).getFactory();
			factory.updatePolicyOnly((Policy) object);
		}
		else
		if (object instanceof PolicyTemplate) {
			IDunesObjectFactory factory = (IDunesObjectFactory) ((PolicyTemplate)object).getFactory();
			factory.updatePolicyTempateOnly((PolicyTemplate) object);
		}	
	}

	
	/**
	 * Returns true if lock state is different from current one and user has access rights to change it
	 * In this case the access rights are considered to be the same of current user
	 * @param element
	 * @param state
	 * @return
	 */
	public static boolean isLockStateAllowed(ILockable element, boolean state) {
		// This casts without checking, so an element that is not an IAccessRightsOwner throws
		// ClassCastException here.
		return isLockStateAllowed(element, state, AccessRightsHelper.canAdmin((IAccessRightsOwner) element));
	}
	
	
	/**
	 * Returns true if lock state is different from current one and user has access rights to change it
	 * @param element
	 * @param state
	 * @param canAdmin indicates if user can administrate the lockable in the current context
	 * @return
	 */
	public static boolean isLockStateAllowed(ILockable element, boolean state, boolean canAdmin) {

		// canAdmin is checked only for access-rights owners; other lockables depend only on their
		// current state.
		if (element instanceof IAccessRightsOwner) {
			if (canAdmin == false) return false;
		}

		// Allowed only when the requested state differs from the current one; a null element is
		// never allowed.
		if (element != null)
			return (state != element.isLocked());
		else
			return false;
	}
	
}
