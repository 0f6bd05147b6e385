/*
 * Supplies one static icon for configuration elements, loaded once at class initialization;
 * getIcon ignores both its arguments and returns that shared instance for every element.
 */
package ch.dunes.vso.state;

import ch.dunes.gui.UIUtils;
import ch.dunes.model.configuration.ConfigurationElement;

import javax.swing.Icon;

public class ConfigurationElementStateHelper
{
	private static Icon configurationElementIcon = UIUtils.getIconImage(ConfigurationElementStateHelper.class, "/ch/dunes/gui/graphics/icons/Config-element16x.png");

	public static Icon getIcon(ConfigurationElement elm, boolean displayObfuscation)
	{
		Icon i = configurationElementIcon;
		return i;
	}
}
