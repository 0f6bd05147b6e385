/*
 * Exposes a Java method to Rhino scripts as a callable function. At each call, the translator
 * resolves the Java Method from the script's this-object. The script arguments are then converted
 * to the parameter types, and missing trailing arguments are filled with defaults while extra ones
 * are dropped. For an instance method, the receiver is found by walking the prototype chain to a
 * wrapped object of the declaring class. The method is invoked reflectively under the wrapper
 * factory's class loader, and the result is converted back to a script value. Every failure is
 * turned into a script runtime error whose message names the plugin or the Java method.
 */
package ch.dunes.vso.sdk;

import ch.dunes.vso.sdk.api.PluginOperationException;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.WrappedException;
import org.mozilla.javascript.Wrapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WrappedJavaMethod extends BaseFunction {

	protected static Logger log = LoggerFactory.getLogger(WrappedJavaMethod.class);

	/**
	 * Gives the wrapper name used in error messages and the class loader installed for the
	 * duration of a call.
	 */
	private IWrapperFactory m_factory = null;
	private String methodName;
	private DynamicWrapperTranslator m_translator;
	/**
	 * Used only to name the class in getDefaultValue's error.
	 */
	private DynamicWrapper owner;

	public WrappedJavaMethod(IWrapperFactory factory, DynamicWrapperTranslator translator, String name, DynamicWrapper owner) {
		m_translator = translator;
		m_factory = factory;
		methodName = name;
		this.owner = owner;
	}

	/**
	 * Uses the same translator lookup as call, but without invoking anything, so a caller can
	 * probe before calling.
	 */
	public boolean methodExists(Scriptable thisObj) {

		Method matchingMethod = m_translator.findMethodForScritable(thisObj);
		if (matchingMethod == null) {
			return false;
		}
		return true;

	}

	@Override
	public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) throws JavaScriptException {

		Object result = null;
		Method matchingMethod = null;

		// The method is resolved again on every call from thisObj, so the result can differ with
		// the object the function is called on.
		matchingMethod = this.m_translator.findMethodForScritable(thisObj);

		if (matchingMethod == null) {
			StringBuffer message = new StringBuffer("Method not found : ");
			message.append("sdk-function : " + this.m_factory.getWrapperName() + ":" + ((DynamicWrapper) thisObj).getClassName() + "." + this.m_translator.getDescription() + "");
			throw new EvaluatorException(message.toString());
		}


		Object javaObject = null;

		ClassLoader oldClassLoader = Thread.currentThread().getContextClassLoader();
		// Plugin code that loads classes through the context class loader sees the wrapper's
		// classes; the finally block puts the old loader back even when the call throws.
		Thread.currentThread().setContextClassLoader(this.m_factory.getWrapperClassLoader());
		try {

			if (args.length > matchingMethod.getParameterTypes().length) {
				// extra arguments are simply discarded
			}

			// Example: for parameters (String, int, String[]) called with one argument, that
			// argument is converted to String, the int gets 0, and the array gets an empty
			// String[].
			Object[] newArgs = new Object[matchingMethod.getParameterTypes().length];
			Class[] argTypes = matchingMethod.getParameterTypes();

			for (int i = 0; i < newArgs.length; i++) {
				if (i < args.length) {
					newArgs[i] = DynamicWrapperHelper.convertArgument(args[i], argTypes[i]);
				} else {

					// missing arguments get a default value
					Class<?> optionalParameterType = matchingMethod.getParameterTypes()[i];

					if (optionalParameterType.isArray()) {
						// A missing array parameter gets an empty array of its component type, not
						// null.
						newArgs[i] = Array.newInstance(optionalParameterType.getComponentType(), 0);
					} else if (optionalParameterType.isPrimitive()) {

						if (optionalParameterType == byte.class) {
							newArgs[i] = (byte) 0;
						} else if (optionalParameterType == short.class) {
							newArgs[i] = (short) 0;
						} else if (optionalParameterType == int.class) {
							newArgs[i] = 0;
						} else if (optionalParameterType == long.class) {
							newArgs[i] = (long) 0;
						} else if (optionalParameterType == float.class) {
							newArgs[i] = (float) 0.0;
						} else if (optionalParameterType == double.class) {
							newArgs[i] = 0.0;
						} else if (optionalParameterType == char.class) {
							newArgs[i] = (char) 0;
						} else if (optionalParameterType == boolean.class) {
							newArgs[i] = false;
						}


					} else {
						newArgs[i] = null;
					}
				}

			}






			if (!Modifier.isStatic(matchingMethod.getModifiers())) {
				// walk up the prototype chain to find the wrapped java instance
				Scriptable o = thisObj;
				// The receiver must be an instance of the declaring class. A wrapper holding some
				// other object is skipped and the walk moves to its prototype.
				Class c = matchingMethod.getDeclaringClass();
				for (;;) {
					if (o == null) {
						StringBuffer message = new StringBuffer("Method not found : ");
						message.append("sdk-function : " + this.m_factory.getWrapperName() + "/"
								+ ((DynamicWrapper) thisObj).getClassName() + "/" + this.getFunctionName() + "");
						throw new EvaluatorException(message.toString());
					}
					if (o instanceof Wrapper) {
						javaObject = ((Wrapper) o).unwrap();
						if (c.isInstance(javaObject)) {
							break;
						}
					}
					o = o.getPrototype();
				}
			} else {
				// Static methods are invoked with a null target.
				javaObject = null;
			}

			log.debug("Calling method : " + matchingMethod);
			// Allows non-public methods, or methods of non-public classes, to be invoked.
			matchingMethod.setAccessible(true);
			result = matchingMethod.invoke(javaObject, newArgs);
			if (result != null) {
				log.debug("Pre-Result : " + result.getClass() + " - " + result);
			} else {
				log.debug("Pre-Result : NULL");
			}
			// Converts the Java result into a script value for the calling scope.
			result = DynamicWrapperHelper.javaToJS(scope, result);
			log.debug("Post-Result : " + result);

		} catch (WrappedException ex) {
			StringBuffer message = new StringBuffer("VSO-SDK Module error : " + ex.getMessage() + "\n");

			message.append("sdk-function : " + this.m_factory.getWrapperName() + "/" + ((DynamicWrapper) thisObj).getClassName() + "/" + this.getFunctionName() + "");
			throw Context.reportRuntimeError(message.toString());
		} catch (EvaluatorException ex) {
			// Passed through unchanged so that method-not-found errors raised above keep their
			// text.
			throw ex;
		} catch (InvocationTargetException ex) {
			log.debug("Invocation exception during  '" + matchingMethod + "' call on object '" + javaObject + "'", ex);
			// Unwraps the exception thrown by the Java method itself. Its message is shown to the
			// script, or its toString when the message is null or empty, so at least the exception
			// class appears.
			Throwable nat = ex.getTargetException();
			String message = nat.getMessage();

			if (message == null || message.length() == 0) {
				throw Context.reportRuntimeError(nat.toString());
			} else {
				throw Context.reportRuntimeError(message);
			}
		} catch (IllegalArgumentException ex) {

			String message;
			if (ex.getMessage() != null) {
				// Reached when reflection rejects the converted arguments or the target; the
				// message names the Java class and method.
				message = "Unable to call java method name '" + matchingMethod.getDeclaringClass().getName() + "." + matchingMethod.getName() + "()', reason : " + ex.getMessage();
			} else {
				message = "Unable to call java method name '" + matchingMethod.getDeclaringClass().getName() + "." + matchingMethod.getName() + "()', reason : " + ex.getClass().getName();
			}
			throw Context.reportRuntimeError(message);



		} catch (PluginOperationException ex)
 {

			// A PluginOperationException caught here directly is reported with its own message
			// only, without method details.
			String message = ex.getMessage();
			throw Context.reportRuntimeError(message);

		} catch (Exception ex) {

			String message;
			if (ex.getMessage() != null) {
				// Any other failure names the Java method, with the exception message or, when
				// that is null, the exception class name.
				message = "Plugin error in calling java method name '" + matchingMethod.getDeclaringClass().getName() + "." + matchingMethod.getName() + "()', reason : " + ex.getMessage();
			} else {
				message = "Plugin error in calling java method name '" + matchingMethod.getDeclaringClass().getName() + "." + matchingMethod.getName() + "()', reason : " + ex.getClass().getName();
			}
			throw Context.reportRuntimeError(message);

		} finally {
			Thread.currentThread().setContextClassLoader(oldClassLoader);

		}



		return result;
	}

	@Override
	public Object getDefaultValue(Class typeHint) {
		throw new EvaluatorException("Property named '" + methodName + "' not found for object : " + this.owner.getClassName());
	}
}
