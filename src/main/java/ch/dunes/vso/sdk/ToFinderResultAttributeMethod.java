/*
 * Scripting function tied to one wrapped plug-in object: it turns its first argument into a string
 * and asks the wrapper's factory, cast to SDKModuleDescription, for that attribute's value on the
 * wrapped Java object.
 */
package ch.dunes.vso.sdk;

import ch.dunes.model.sdk.SDKFinderException;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

/**
 * The scripting function "_finderResultAttribute(name)" of a plug-in object: the value the
 * inventory shows for that property of the object.
 */
public class ToFinderResultAttributeMethod extends BaseFunction {

	private static final long serialVersionUID = 1L;

	private final DynamicWrapper wrapper;

	public ToFinderResultAttributeMethod(DynamicWrapper wrapper) {
		this.wrapper = wrapper;
		setParentScope(wrapper);
	}

	@Override
	public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
		// Checked first so that a call without arguments gives a script error, not an index
		// exception.
		if (args.length == 0) {
			throw Context.reportRuntimeError("_finderResultAttribute() needs an attribute name");
		}
		try {
			return ((SDKModuleDescription) wrapper.getWrappedFactory()).getFinderResultAttributeValue(wrapper.getJavaObject(), Context.toString(args[0]));
		} catch (SDKFinderException e) {
			throw Context.reportRuntimeError(e.getMessage());
		}
	}
}
