/*
 * Chooses between the plain policy-template icon and a derived variant of it, both built once at
 * class load.
 */
package ch.dunes.vso.state;

import ch.dunes.gui.UIUtils;
import ch.dunes.model.OperationsUtilities;
import ch.dunes.model.dunes.PolicyTemplate;
import ch.dunes.vso.gui.ObfuscationHelper;

import javax.swing.Icon;

public class PolicyTemplateStateHelper
{

	private static Icon policyTemplateIcon = UIUtils.getIconImage(ScriptModuleStateHelper.class, "/ch/dunes/gui/graphics/icons/Policy-template16x.png");
	private static Icon obfuscatedPolicyTemplateIcon = ObfuscationHelper.createObfuscatedIcon(policyTemplateIcon);

	public static Icon getIcon(PolicyTemplate module, boolean displayObfuscation)
	{
		Icon i = policyTemplateIcon;

		// Both must hold: the flag is tested first, so the OperationsUtilities check runs only
		// when it is true.
		if (displayObfuscation && OperationsUtilities.isObfuscated(module))
			i = obfuscatedPolicyTemplateIcon;

		return i;
	}
}
