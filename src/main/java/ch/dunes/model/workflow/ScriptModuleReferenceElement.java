/*
 * Refers to a script module by its id, given directly or taken from a module object, and reports
 * "ScriptModule" as the referenced type.
 */
package ch.dunes.model.workflow;

import ch.dunes.model.dunes.ScriptModule;

/**
 * Reference to an action by its id.
 */
public class ScriptModuleReferenceElement extends ReferenceElement<ScriptModule> {

	private static final long serialVersionUID = 1L;

	public ScriptModuleReferenceElement(String id) {
		super(id);
	}

	public ScriptModuleReferenceElement(ScriptModule module) {
		super(module.getId());
	}

	@Override
	public String getReferencedType() {
		return "ScriptModule";
	}
}
