/*
 * Turns a workflow token's global state string into display values. getWorkflowTokenCellState
 * pairs a small icon with localized text, and getWorkflowTokenIcon returns a standalone state
 * icon. Both compare the raw string with equals, so matching is exact and case-sensitive, and both
 * fall back to a default icon for unknown states. The icons and the localizer are loaded once into
 * static fields.
 */
package ch.dunes.vso.state;

import ch.dunes.gui.UIUtils;
import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.util.Localizator;

import javax.swing.Icon;

public class WorkflowTokenStateHelper
{
	private static Localizator _stateLocalizator = new Localizator(PolicyStateHelper.class.getClassLoader(), "ch/dunes/vso/resources/State");
	private static Icon emptyIcon = UIUtils.getIconImage(PolicyStateHelper.class, "/ch/dunes/gui/graphics/icons/blank_16x16.png");
	private static Icon startedIcon = UIUtils.getIconImage(PolicyStateHelper.class, "/ch/dunes/vso/app/resources/images/State-started-16x16.png");
	private static Icon waitingInputIcon = UIUtils.getIconImage(PolicyStateHelper.class, "/ch/dunes/vso/app/resources/images/State-waiting-16x16.png");

	/**
	 * Unlike the task and policy helpers, these are plain images rather than composites, so no
	 * enlarged size or base icon is involved.
	 */
	static Icon neutralIcon = UIUtils.getIconImage(PolicyStateHelper.class, "/ch/dunes/gui/graphics/icons/workflowExecution_16x16.png");
	static Icon runningIcon = UIUtils.getIconImage(PolicyStateHelper.class, "/ch/dunes/gui/graphics/icons/state_running.png");
	static Icon errorIcon = UIUtils.getIconImage(PolicyStateHelper.class, "/ch/dunes/gui/graphics/icons/state_error.png");
	static Icon successIcon = UIUtils.getIconImage(PolicyStateHelper.class, "/ch/dunes/gui/graphics/icons/state_success.png");
	static Icon initIcon = UIUtils.getIconImage(PolicyStateHelper.class, "/ch/dunes/gui/graphics/icons/state_initialize.png");
	static Icon canceledIcon = UIUtils.getIconImage(PolicyStateHelper.class, "/ch/dunes/gui/graphics/icons/state_cancel.png");
	static Icon waitingIcon = UIUtils.getIconImage(PolicyStateHelper.class, "/ch/dunes/gui/graphics/icons/state_user_input.png");
	static Icon suspendedIcon = UIUtils.getIconImage(PolicyStateHelper.class, "/ch/dunes/gui/graphics/icons/state_suspended.png");

	
	
	/**
	 * A null state becomes "unknown", which is also the localizer key. Only "running", "waiting"
	 * and "waiting-signal" get a non-blank icon, so "completed" and "failed" show the blank one.
	 */
	public static Object[] getWorkflowTokenCellState(WorkflowToken pol)
	{
		String state = pol.getGlobalState();

		if ( state == null ) {
			state = "unknown";
		}

		Icon i = emptyIcon;

		if ( state.equals("running") ) {
			i = startedIcon;
		} else if ( state.equals("completed") ) {
			i = emptyIcon;
		} else if ( state.equals("running") ) {
			i = emptyIcon;
		} else if ( state.equals("failed") ) {
			i = emptyIcon;
		} else if ( state.equals("waiting") ) {
			i = waitingInputIcon;
		} else if ( state.equals("waiting-signal") ) {
			i = suspendedIcon;
		}

		// The text key is the state string itself, such as "waiting-signal", not an upper-case
		// constant as in TaskStateHelper.
		String text = _stateLocalizator.getResourceString(state);
		return new Object[] { i, text };
	}


	public static Icon getWorkflowTokenIcon(WorkflowToken token)
	{
		// The first "running" test returns, so the later ones, including the init icon, never
		// match; a null state gets the neutral icon.
		if (token.getGlobalState() == null)
			return neutralIcon;
		if (token.getGlobalState().equals("running"))
			return runningIcon;
		if (token.getGlobalState().equals("running"))
			return runningIcon;
		if (token.getGlobalState().equals("failed"))
			return errorIcon;
		if (token.getGlobalState().equals("completed"))
			return successIcon;
		if (token.getGlobalState().equals("running"))
			return initIcon;
		if (token.getGlobalState().equals("canceled"))
			return canceledIcon;
		// "waiting" gets the user-input icon, while "suspended" and "waiting-signal" share the
		// suspended icon. A string such as "Running" matches nothing and gets the neutral icon.
		if (token.getGlobalState().equals("waiting"))
			return waitingIcon;
		if (token.getGlobalState().equals("suspended"))
			return suspendedIcon;
		if (token.getGlobalState().equals("waiting-signal"))
			return suspendedIcon;
			
		
		return neutralIcon;
	}
}
