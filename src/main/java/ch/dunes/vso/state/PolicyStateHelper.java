/*
 * Maps a policy's state string to table-cell content and to a tree icon. getPolicyCellState pairs
 * a small state icon with text looked up by the state string, while getPolicyIcon returns one of
 * the prebuilt CompositeIcon instances. Each is the policy icon with a badge fitted to
 * SUB_ICON_SIZE, built once and shared.
 */
package ch.dunes.vso.state;

import ch.dunes.gui.UIUtils;
import ch.dunes.model.dunes.Policy;
import ch.dunes.model.dunes.PolicyItem;
import ch.dunes.model.dunes.PolicyItemObject;
import ch.dunes.util.Localizator;

import java.util.Collection;
import java.util.Iterator;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class PolicyStateHelper
{
	private final static int SUB_ICON_SIZE = 14;
	private static Localizator _stateLocalizator = new Localizator(PolicyStateHelper.class.getClassLoader(), "ch/dunes/vso/resources/State");
	private static Icon emptyIcon = UIUtils.getIconImage(PolicyStateHelper.class, "/ch/dunes/gui/graphics/icons/blank_16x16.png");
	private static Icon startedIcon = UIUtils.getIconImage(PolicyStateHelper.class, "/ch/dunes/vso/app/resources/images/State-started-16x16.png");

	private static Icon policyIcon = UIUtils.getIconImage(PolicyStateHelper.class, "/ch/dunes/gui/graphics/icons/Policy16x.png");
	
	/**
	 * No badge, but this composite still reports the enlarged 1.3 size, so it lines up with the
	 * badged variants.
	 */
	static Icon neutralIcon = new CompositeIcon(policyIcon, null);
	static Icon runningIcon = new CompositeIcon(policyIcon, new ImageIcon(UIUtils.getImageFittingSize(UIUtils.getIconImage(PolicyStateHelper.class, "/ch/dunes/gui/graphics/icons/state_running.png").getImage(), SUB_ICON_SIZE)));
	static Icon warningIcon = new CompositeIcon(policyIcon, new ImageIcon(UIUtils.getImageFittingSize(UIUtils.getIconImage(PolicyStateHelper.class, "/ch/dunes/gui/graphics/icons/stateWarning_10x10.png").getImage(), SUB_ICON_SIZE)));
	static Icon errorIcon = new CompositeIcon(policyIcon, new ImageIcon(UIUtils.getImageFittingSize(UIUtils.getIconImage(PolicyStateHelper.class, "/ch/dunes/gui/graphics/icons/state_error.png").getImage(), SUB_ICON_SIZE)));
	
	/**
	 * Returns a two-element array, icon then text; a null state becomes the key "unknown" for the
	 * localizer.
	 */
	public static Object[] getPolicyCellState(Policy pol)
	{
		String state = pol.getState();

		if ( state == null ) {
			state = "unknown";
		}

		Icon i = emptyIcon;

		// Only the exact, case-sensitive string "started" gets the started icon; any other state
		// shows the blank icon.
		if ( state.equals("started") ) {
			i = startedIcon;
		}

		String text = _stateLocalizator.getResourceString(state);
		return new Object[] { i, text };
	}
	
	public static Icon getPolicyIcon(Policy pol, boolean reportErrors)
	{
		// A null state counts as not started, like getPolicyCellState, which maps null
		// to "unknown".
		if ("started".equals(pol.getState()))
			return runningIcon;
		
		if( reportErrors )
		{
			// a policy item without a bound object is reported as a warning
			Collection items = pol.getPolicyItems();
			// getPolicyItems must not return null, and every element must be a PolicyItem for the
			// cast. Other PolicyItem types are skipped, and an empty collection yields the neutral
			// icon.
			for (Iterator iter = items.iterator(); iter.hasNext();)
			{
				PolicyItem pi = (PolicyItem) iter.next();
				if ( pi instanceof PolicyItemObject ) {
					PolicyItemObject pio = (PolicyItemObject) pi;
					
					if ( pio.getObject() == null )
						return warningIcon;
				}
			}
		}
		
		return neutralIcon;
	}
	
}
