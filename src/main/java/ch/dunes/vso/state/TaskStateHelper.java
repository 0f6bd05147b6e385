/*
 * Turns a task's integer state code into display values. getTaskIcon picks the task icon carrying
 * a state badge, and getTaskCellState pairs a small icon with the text that getStateString
 * produces from the code. The icons and the localizer are static, built once and shared by every
 * call.
 */
package ch.dunes.vso.state;

import ch.dunes.gui.UIUtils;
import ch.dunes.model.task.Task;
import ch.dunes.util.Localizator;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class TaskStateHelper
{
	
	/**
	 * Badge images are scaled by getImageFittingSize to this size before being wrapped as
	 * overlays.
	 */
	private final static int SUB_ICON_SIZE = 14;
	
	private static Localizator _stateLocalizator = new Localizator(TaskStateHelper.class.getClassLoader(), "ch/dunes/vso/resources/State");
	private static Icon emptyIcon = UIUtils.getIconImage(TaskStateHelper.class, "/ch/dunes/vso/app/resources/images/Empty-16x16.gif");
	private static Icon startedIcon = UIUtils.getIconImage(TaskStateHelper.class, "/ch/dunes/vso/app/resources/images/State-started-16x16.png");
	private static Icon erroredIcon = UIUtils.getIconImage(TaskStateHelper.class, "/ch/dunes/gui/graphics/icons/error.png");

	private static Icon taskIcon = UIUtils.getIconImage(TaskStateHelper.class, "/ch/dunes/gui/graphics/icons/Scheduled-task16x.png");
	
	static Icon neutralIcon = new CompositeIcon(taskIcon, null);
	static Icon runningIcon = new CompositeIcon(taskIcon, new ImageIcon(UIUtils.getImageFittingSize(UIUtils.getIconImage(TaskStateHelper.class, "/ch/dunes/gui/graphics/icons/state_running.png").getImage(),SUB_ICON_SIZE)));
	/**
	 * This badge is not fitted to SUB_ICON_SIZE, so it is drawn at its own size; CompositeIcon
	 * still aligns it to the lower-right corner.
	 */
	static Icon warningIcon = new CompositeIcon(taskIcon, UIUtils.getIconImage(TaskStateHelper.class, "/ch/dunes/gui/graphics/icons/stateWarning_10x10.png"));
	static Icon errorIcon = new CompositeIcon(taskIcon, new ImageIcon(UIUtils.getImageFittingSize(UIUtils.getIconImage(TaskStateHelper.class, "/ch/dunes/gui/graphics/icons/state_error.png").getImage(),SUB_ICON_SIZE)));
	static Icon successIcon = new CompositeIcon(taskIcon, new ImageIcon(UIUtils.getImageFittingSize(UIUtils.getIconImage(TaskStateHelper.class, "/ch/dunes/gui/graphics/icons/state_success_2.png").getImage(),SUB_ICON_SIZE)));
	static Icon initIcon = new CompositeIcon(taskIcon, new ImageIcon(UIUtils.getImageFittingSize(UIUtils.getIconImage(TaskStateHelper.class, "/ch/dunes/gui/graphics/icons/state_initialize.png").getImage(),SUB_ICON_SIZE)));
	static Icon canceledIcon = new CompositeIcon(taskIcon, new ImageIcon(UIUtils.getImageFittingSize(UIUtils.getIconImage(TaskStateHelper.class, "/ch/dunes/gui/graphics/icons/state_cancel.png").getImage(),SUB_ICON_SIZE)));
	static Icon suspendedIcon = new CompositeIcon(taskIcon, new ImageIcon(UIUtils.getImageFittingSize(UIUtils.getIconImage(TaskStateHelper.class, "/ch/dunes/gui/graphics/icons/state_suspended.png").getImage(),SUB_ICON_SIZE)));

	
	/**
	 * Codes 2, 0, -1, 3 and -2 are tested before STATE_SUSPENDED, so that constant only matters if
	 * it differs from them. Any other code, such as 1, gets the neutral icon.
	 */
	public static Icon getTaskIcon(Task task)
	{
		if (task.getState() == 2)
			return runningIcon;
		if (task.getState() == 0)
			return errorIcon;
		if (task.getState() == -1)
			return errorIcon;
		if (task.getState() == 3)
			return successIcon;
		if (task.getState() == -2)
			return canceledIcon;
		if (task.getState() == Task.STATE_SUSPENDED)
			return suspendedIcon;
		return neutralIcon;
	}

	
	public static Object[] getTaskCellState(Task task)
	{
		int state = task.getState();
		Icon i = emptyIcon;
		// Codes 2 and 3 share the started icon and -1 shows the error icon; all other codes,
		// including 0, get the blank icon.
		if ( state == 2 ) {
			i = startedIcon;
		} else if ( state == 3 ) {
			i = startedIcon;
		} else if ( state == -1 ) {
			i = erroredIcon;
		}

		String text = getStateString(state);
		return new Object[] { i, text };
	}
	
	/**
	 * Code 0 and any unmatched code both resolve to the UNKNOWN key, so 7 yields the same text as
	 * 0; 1 maps to PENDING.
	 */
	public static String getStateString(int state)
	{
		if ( state == 2 ) {
			return _stateLocalizator.getResourceString("RUNNING");
		} else if ( state == 0 ) {
			return _stateLocalizator.getResourceString("UNKNOWN");
		} else if ( state == -1 ) {
			return _stateLocalizator.getResourceString("ERROR");
		} else if ( state == 3 ) {
			return _stateLocalizator.getResourceString("FINISHED");
		} else if ( state == 1 ) {
			return _stateLocalizator.getResourceString("PENDING");
		} else if ( state == -2 ) {
			return _stateLocalizator.getResourceString("CANCELED");
		} else if ( state == Task.STATE_SUSPENDED ) {
			return _stateLocalizator.getResourceString("SUSPENDED");
		} else {
			return _stateLocalizator.getResourceString("UNKNOWN");
		}
	}
}
