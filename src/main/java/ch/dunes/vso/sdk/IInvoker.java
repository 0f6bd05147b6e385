package ch.dunes.vso.sdk;

import ch.dunes.vso.sdk.api.IPluginFactory;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.TimeoutException;

/**
 * Calls a method of a plug-in factory by reflection, with the plug-in class loader as context
 * class loader. An exception thrown by the plug-in comes back as InvocationTargetException.
 */
public interface IInvoker {

	/**
	 * @param timeout in milliseconds; 0 or less waits without limit (when the invoker honours
	 *            timeouts at all)
	 */
	Object invoke(IPluginFactory factory, String methodName, Class[] parameterTypes, Object[] args, long timeout)
			throws ConcurrentInvocationException, InvocationTargetException, TimeoutException, NoSuchMethodException, IllegalAccessException,
			InterruptedException;
}
