package ch.dunes.vso.sdk;

import org.mozilla.javascript.Scriptable;

/**
 * Owner of scripting wrappers (a plug-in module): gives their class loader and name, and converts
 * between Java objects and scripting objects.
 */
public interface IWrapperFactory {

	String getWrapperName();

	ClassLoader getWrapperClassLoader();

	Scriptable wrapObject(Object object, Scriptable scope, String preferedResultType);

	/**
	 * The Java object behind a scripting object, or null.
	 */
	Object unwrapObject(Object object);
}
