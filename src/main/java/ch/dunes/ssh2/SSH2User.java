/*
 * Adapts a script object to the SSH library's UserInfo callbacks. Each callback looks up a
 * function of the same name on m_userInfo, calls it through callJSFunc and turns the result into
 * the Java type the library expects. A missing function gives a default instead of an error: null
 * for the passphrase, the stored m_password for the password, and true for the prompts. callJSFunc
 * is the one shared path, and it needs a Rhino Context already entered on the calling thread.
 */
package ch.dunes.ssh2;

import com.jcraft.jsch.UserInfo;

import java.util.Arrays;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.log4j.Logger;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class SSH2User implements UserInfo {

	private static final Logger log = Logger.getLogger(SSH2User.class);

	public String m_username;
	public String m_password;
	/**
	 * Script object whose functions answer the callbacks; when it is null, every callback falls
	 * back to its default.
	 */
	public NativeObject m_userInfo;

	public SSH2User(String username, String password, NativeObject userInfo) {
		m_username = username;
		m_password = password;
		m_userInfo = userInfo;
	}

	/**
	 * Returns result of function getPassphrase of userInfo param, or null if
	 * it is not defined.
	 */
	public String getPassphrase() {

		if (log.isDebugEnabled())
			log.debug("getPassphrase");

		String res = (String) callJSFunc("getPassphrase", String.class);

		return res;
	}

	/**
	 * Returns first defined & not null from: 1- function getPassword of
	 * userInfo param 2- this.password passed in session object on constuction
	 */
	public String getPassword() {

		if (log.isDebugEnabled())
			log.debug("getPassword");

		// Any non-null script result wins, even one converted from a non-string; only a missing
		// function or a null return falls back to m_password.
		String res = (String) callJSFunc("getPassword", String.class);

		if (res == null)
			return m_password;
		else
			return res;
	}

	/*
	 * Returns function promptPassword of userInfo param result or defalut true.
	 */
	public boolean promptPassword(String message) {
		if (log.isDebugEnabled())
			log.debug("promptPassword: " + message);

		Boolean res = (Boolean) callJSFunc("promptPassword", Boolean.class, message);

		// Only an explicit false refuses the prompt; null from a missing function counts as true,
		// and a script returning the text "false" also gives false after conversion in callJSFunc.
		return !Boolean.FALSE.equals(res);
	}

	/*
	 * Returns function promptPassphrase of userInfo param result or defalut
	 * true.
	 */
	public boolean promptPassphrase(String message) {
		if (log.isDebugEnabled())
			log.debug("promptPassphrase: " + message);

		Boolean res = (Boolean) callJSFunc("promptPassphrase", Boolean.class, message);

		return !Boolean.FALSE.equals(res);
	}

	/*
	 * Returns function promptYesNo of userInfo param result or defalut true.
	 */
	public boolean promptYesNo(String message) {
		if (log.isDebugEnabled())
			log.debug("promptYesNo: " + message);

		Boolean res = (Boolean) callJSFunc("promptYesNo", Boolean.class, message);

		return !Boolean.FALSE.equals(res);
	}

	/*
	 * Calls function showMessage of userInfo param if it exists.
	 */
	public void showMessage(String message) {
		if (log.isDebugEnabled())
			log.debug("showMessage: " + message);

		callJSFunc("showMessage", null, message);
	}

	/*
	 * Calls function promptKeyboardInteractive of userInfo param if it exists.
	 */
	public String[] promptKeyboardInteractive(String destination, String name, String instruction, String[] prompt, boolean[] echo) {
		if (log.isDebugEnabled()) {
			log.debug(new ToStringBuilder("promptKeyboardInteractive").append("destination", destination).append("name", name).append("instruction", instruction).append("prompt", prompt).append("echo", echo));
		}

		String[] result = null;

		if (m_userInfo != null) {

			// This array is passed as the varargs array itself, so the script function receives
			// five separate arguments; the two Java arrays are turned into script arrays by
			// callJSFunc.
			Object args[] = new Object[] { destination, name, instruction, prompt, echo };
			result = (String[]) callJSFunc("promptKeyboardInteractive", String[].class, args);

			if (result == null) {
				log.debug("Result from function call is null - auth canceled.");
			} else {
				// A null prompt makes the expected length -1, so any non-null result logs this
				// warning; a mismatch is only logged and the result is still returned.
				if (result.length != (prompt == null ? -1 : prompt.length)) {
					log.warn("Result from function call is different length " + result.length + " expected " + (prompt == null ? -1 : prompt.length));
				}
			}
		}

		return result;
	}

	/*
	 * Calls the named function of userInfo param (if defined) and converts its
	 * result to Boolean, String or String[] depending on resClass.
	 */
	private Object callJSFunc(String funcName, Class<?> resClass, Object... args) {

		if (m_userInfo == null) {
			return null;
		}

		// With a null start, has checks only the object's own properties; a missing property and a
		// script null both fall back quietly.
		if (!m_userInfo.has(funcName, null)) {
			log.debug("There is no " + funcName + " defined.");
			return null;
		}

		Object ofunc = m_userInfo.get(funcName, null);
		if (ofunc == null) {
			log.debug("There is no " + funcName + " defined.");
			return null;
		}

		// A property that exists but is not callable, such as a string, throws instead of falling
		// back, so the callback fails.
		if (!(ofunc instanceof Function)) {
			String msg = "Object " + funcName + " is not a function." + ofunc;
			log.error(msg);
			throw new RuntimeException(msg);
		}

		Function func = (Function) ofunc;

		// getCurrentContext gives null when no Context is entered on this thread; each call builds
		// a fresh standard scope, which serves as both scope and this for the call.
		Context cx = Context.getCurrentContext();
		ScriptableObject scope = cx.initStandardObjects();

		Object[] jsArgs;
		if (args == null) {
			jsArgs = null;
		} else {
			jsArgs = new Object[args.length];
			for (int i = 0; i < args.length; i++) {
				Object arg = args[i];
				// Java arrays are converted so the script can index them and read their length;
				// other values pass through unchanged.
				if (arg instanceof String[]) {
					arg = toJSArray((String[]) arg, cx, scope);
				} else if (arg instanceof boolean[]) {
					arg = toJSArray((boolean[]) arg, cx, scope);
				}
				jsArgs[i] = arg;
			}
		}

		Object result = null;

		log.debug("Calling JS func " + funcName);
		Object funcRes = func.call(cx, scope, scope, jsArgs);

		// A null resClass, as in showMessage, discards the result; Boolean is tested first, then
		// String, and any other class takes the array path.
		if (funcRes != null && resClass != null) {
			if (resClass.isAssignableFrom(Boolean.class)) {

				if (funcRes instanceof Boolean) {
					result = ((Boolean) funcRes);
				} else {
					log.warn("Result from SSH callback func " + funcName + " is not Boolean " + funcRes);
					// Non-Boolean results go through their text: a script returning the string
					// "true" gives TRUE, and anything else gives FALSE.
					result = Boolean.valueOf(funcRes.toString());
				}

			} else if (resClass.isAssignableFrom(String.class)) {

				if (funcRes instanceof String) {
					result = (String) funcRes;
				} else {
					log.warn("Result from SSH callback func " + funcName + " is not String " + funcRes);
					result = funcRes.toString();
				}

			} else {

				// Elements follow the order of getIds; numeric ids are read by index and others by
				// name, so ["a","b"] gives {"a","b"} and {x:"p"} gives {"p"}.
				if (funcRes instanceof Scriptable) {
					Scriptable funcResScr = (Scriptable) funcRes;
					Object[] funcResIdxs = funcResScr.getIds();
					String[] resultArr = new String[funcResIdxs.length];

					for (int i = 0; i < funcResIdxs.length; i++) {
						Object value;
						if (funcResIdxs[i] instanceof Number) {
							value = funcResScr.get(((Number) funcResIdxs[i]).intValue(), null);
						} else {
							value = funcResScr.get(String.valueOf(funcResIdxs[i]), null);
						}
						resultArr[i] = value == null ? null : value.toString();
					}

					result = resultArr;

				} else {
					// A single non-array value, such as a string, becomes a one-element array.
					result = new String[] { funcRes.toString() };
				}

			}
		}

		// Arrays are logged by content rather than by reference.
		if (log.isDebugEnabled()) {
			if (result instanceof Object[]) {
				log.debug("JS result is " + Arrays.toString((Object[]) result));
			} else {
				log.debug("JS result is " + result);
			}
		}

		return result;
	}

	/**
	 * Builds a script array of the same length in scope and writes element i at index i; a null
	 * array stays null.
	 */
	private Scriptable toJSArray(String[] array, Context cx, Scriptable scope) {
		if (array == null)
			return null;
		Scriptable jsArray = cx.newArray(scope, array.length);
		for (int i = 0; i < array.length; i++) {
			scope.put(i, jsArray, array[i]);
		}
		return jsArray;
	}

	/**
	 * Same as the String version, with each boolean stored as a boxed value.
	 */
	private Scriptable toJSArray(boolean[] array, Context cx, Scriptable scope) {
		if (array == null)
			return null;
		Scriptable jsArray = cx.newArray(scope, array.length);
		for (int i = 0; i < array.length; i++) {
			scope.put(i, jsArray, array[i]);
		}
		return jsArray;
	}

}
