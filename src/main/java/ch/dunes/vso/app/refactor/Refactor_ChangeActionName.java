/*
 * Exposes a shared localizator for the refactor resource bundle, and a static execute method that
 * takes the application frame and has an empty body.
 */
package ch.dunes.vso.app.refactor;

import ch.dunes.util.Localizator;
import ch.dunes.vso.app.VSOApplicationFrame;
import ch.dunes.vso.app.controller.Action_DuplicateScriptModule;

public class Refactor_ChangeActionName {
	
	public static Localizator _localizator = new Localizator(
			Action_DuplicateScriptModule.class.getClassLoader(),
			"ch/dunes/vso/app/refactor/Refactor");
	
	public static void execute(VSOApplicationFrame vsoApplicationFrame) {
		
	}
}
