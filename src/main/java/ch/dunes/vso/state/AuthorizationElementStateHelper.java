/*
 * Supplies the single static icon for authorization elements; getIcon ignores both its arguments,
 * so every element gets the same shared icon.
 */
package ch.dunes.vso.state;

import ch.dunes.gui.UIUtils;
import ch.dunes.model.authorization.AuthorizationElement;

import javax.swing.Icon;

public class AuthorizationElementStateHelper
{
	private static Icon authorizytionElementIcon = UIUtils.getIconImage(ConfigurationElementStateHelper.class, "/ch/dunes/gui/graphics/icons/User-authorization16x.png");

	public static Icon getIcon(AuthorizationElement elm, boolean displayObfuscation)
	{
		Icon i = authorizytionElementIcon;
		return i;
	}
}
