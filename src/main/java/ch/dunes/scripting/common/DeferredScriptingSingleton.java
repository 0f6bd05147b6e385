package ch.dunes.scripting.common;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Delegator;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

/**
 * A scripting singleton created when a script first uses it: every access goes to the object
 * {@link #create()} returns (created again while it returns null). Its functions are called with
 * that object as "this".
 */
public abstract class DeferredScriptingSingleton extends Delegator {

	/**
	 * The scripting object, or null when it cannot be created now.
	 */
	public abstract Object create();

	/**
	 * Synchronized so that concurrent first accesses call create() only once while the object is
	 * missing.
	 */
	@Override
	public synchronized Scriptable getDelegee() {
		if (obj == null) {
			Object created = create();
			// A result that is not Scriptable is treated like null, so the next access tries
			// create() again.
			if (created instanceof Scriptable) {
				obj = (Scriptable) created;
			}
		}
		if (obj == null) {
			// Surfaces as a script runtime error in the calling script rather than as a Java
			// exception.
			throw Context.reportRuntimeError("The scripting singleton is not available");
		}
		return obj;
	}

	@Override
	public Object get(String name, Scriptable start) {
		final Scriptable target = getDelegee();
		// The target is also passed as the start object, so lookups resolve against the real
		// object, not this delegator.
		Object value = target.get(name, target);
		if (value instanceof Function) {
			final Function function = (Function) value;
			// The wrapper forces "this" to be the target. A new wrapper is made on each read, so
			// two reads of one function are not the same object.
			return new Delegator(function) {
				@Override
				public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
					return function.call(cx, scope, target, args);
				}
			};
		}
		return value;
	}

	@Override
	public void put(String name, Scriptable start, Object value) {
		Scriptable target = getDelegee();
		target.put(name, target, value);
	}

	@Override
	public boolean has(String name, Scriptable start) {
		Scriptable target = getDelegee();
		return target.has(name, target);
	}
}
