package ch.dunes.vso.sdk;

import ch.dunes.vso.sdk.api.IPluginFactory;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Calls the plug-in in the caller's thread; the timeout is not applied.
 */
public class DirectInvoker implements IInvoker {

	private final ClassLoader classLoader;

	public DirectInvoker(ClassLoader classLoader) {
		this.classLoader = classLoader;
	}

	public Object invoke(IPluginFactory factory, String methodName, Class[] parameterTypes, Object[] args, long timeout)
			throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
		// getMethod finds only public methods, inherited ones included.
		Method method = factory.getClass().getMethod(methodName, parameterTypes);
		// The caller's loader is put back in the finally block, even when the plug-in throws, so
		// the thread never keeps the plug-in's loader.
		ClassLoader callerLoader = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(classLoader);
		try {
			method.setAccessible(true);
			return method.invoke(factory, args);
		} finally {
			Thread.currentThread().setContextClassLoader(callerLoader);
		}
	}
}
