/*
 * Runs one reflective plug-in factory call on a new daemon thread that uses the factory's class
 * loader. It returns the call's value or rethrows its failure as InvocationTargetException.
 */
package ch.dunes.vso.sdk;

import ch.dunes.vso.sdk.api.IPluginFactory;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Calls the plug-in in a thread of its own and waits at most the timeout. While a call runs
 * (even one the caller stopped waiting for) the same invoker refuses other calls with a
 * ConcurrentInvocationException.
 */
public class TimeoutedInvoker implements IInvoker {

	private final AtomicBoolean running = new AtomicBoolean();

	public Object invoke(final IPluginFactory factory, String methodName, Class[] parameterTypes, final Object[] args, long timeout)
			throws ConcurrentInvocationException, InvocationTargetException, TimeoutException, NoSuchMethodException, InterruptedException {
		// The method is looked up before the flag is taken, so NoSuchMethodException never leaves
		// the invoker busy.
		final Method method = factory.getClass().getMethod(methodName, parameterTypes);
		method.setAccessible(true);
		if (!running.compareAndSet(false, true)) {
			throw new ConcurrentInvocationException("A call to " + factory.getClass().getName() + " is still running, '" + methodName + "' refused");
		}
		FutureTask<Object> task = new FutureTask<Object>(() -> {
			try {
				return method.invoke(factory, args);
			} finally {
				// The flag is cleared by the worker, so a timed-out call holds the invoker until
				// the method really ends.
				running.set(false);
			}
		});
		Thread worker = new Thread(task, "plugin-call-" + methodName);
		worker.setDaemon(true);
		worker.setContextClassLoader(factory.getClass().getClassLoader());
		try {
			worker.start();
		} catch (RuntimeException | Error e) {
			running.set(false);
			throw e;
		}
		try {
			// A timeout of zero or less waits without limit. On expiry, TimeoutException
			// propagates while the worker keeps running.
			return timeout > 0 ? task.get(timeout, TimeUnit.MILLISECONDS) : task.get();
		} catch (ExecutionException e) {
			Throwable cause = e.getCause();
			// Method.invoke already wraps the plug-in's exception, so it passes through as is;
			// other causes get wrapped.
			if (cause instanceof InvocationTargetException) {
				throw (InvocationTargetException) cause;
			}
			throw new InvocationTargetException(cause);
		}
	}
}
