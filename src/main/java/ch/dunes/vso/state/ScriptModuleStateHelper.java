/*
 * Returns the script-module icon, or a derived variant of it when the module is locked.
 */
package ch.dunes.vso.state;

import ch.dunes.gui.UIUtils;
import ch.dunes.model.dunes.ScriptModule;
import ch.dunes.vso.gui.ObfuscationHelper;

import javax.swing.Icon;

public class ScriptModuleStateHelper
{
	
	private static Icon scriptModuleIcon = UIUtils.getIconImage(ScriptModuleStateHelper.class, "/ch/dunes/gui/graphics/icons/action_vco5.1_small.png");
	private static Icon obfuscatedScriptModuleIcon = ObfuscationHelper.createObfuscatedIcon(scriptModuleIcon);
	
	
	
	/**
	 * The second argument is ignored; only isLocked decides, so a locked module gets the variant
	 * regardless of it.
	 */
	public static Icon getIcon(ScriptModule module, boolean displayObfuscation)
	{
		Icon i = scriptModuleIcon;
		if (module.isLocked())
			i = obfuscatedScriptModuleIcon;
		return i;
	}
}
