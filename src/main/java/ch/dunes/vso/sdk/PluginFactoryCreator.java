package ch.dunes.vso.sdk;

import ch.dunes.vso.sdk.api.IPluginFactory;

/**
 * Creates the plug-in factory of a session when it is first needed, with the plug-in class loader
 * as context class loader. A creation that failed is tried again at the next use; the last failure
 * stays readable.
 */
public abstract class PluginFactoryCreator {

	private final ClassLoader classLoader;
	private IPluginFactory factory;
	private String errorMessage;

	public PluginFactoryCreator(ClassLoader classLoader) {
		this.classLoader = classLoader;
	}

	/**
	 * Creates the factory; on failure returns {@link #markAsError}.
	 */
	public abstract IPluginFactory create();

	public synchronized IPluginFactory getPluginFactory() {
		if (factory == null) {
			ClassLoader callerLoader = Thread.currentThread().getContextClassLoader();
			// The caller's loader is restored in finally, so the thread keeps its own loader even
			// when create throws.
			Thread.currentThread().setContextClassLoader(classLoader);
			try {
				// Cleared before each attempt, so hasError reflects only the latest one. A null
				// result leaves factory null, and the next call tries again.
				errorMessage = null;
				factory = create();
			} finally {
				Thread.currentThread().setContextClassLoader(callerLoader);
			}
		}
		return factory;
	}

	/**
	 * The factory created so far, without creating it.
	 */
	public synchronized IPluginFactory getCurrentPluginFactory() {
		return factory;
	}

	public synchronized boolean hasError() {
		return errorMessage != null;
	}

	public synchronized String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * Records why the creation failed; returns null, the result of a failed creation.
	 */
	protected IPluginFactory markAsError(Exception e, String message) {
		// When called from create, this runs under the lock that getPluginFactory holds. A null
		// message falls back to the exception text.
		errorMessage = message != null ? message : e.toString();
		SDKDatasource.log.warn("Plug-in factory creation failed : " + errorMessage, e);
		return null;
	}
}
