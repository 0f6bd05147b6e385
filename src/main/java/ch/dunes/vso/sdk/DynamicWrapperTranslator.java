/*
 * Turns a mapping pattern such as name(i,o) into a Java method name plus optional per-parameter
 * type codes, and selects the reflected Java method that fits it. The constructor parses the
 * pattern once; isMatching checks a candidate's name, annotations and parameter codes; the two
 * find methods scan public methods, keeping static ones for prototypes and instance ones
 * otherwise, and return the first fit. isMatching can overwrite args from an annotated method,
 * which carries into later checks on the same translator.
 */
package ch.dunes.vso.sdk;

import ch.dunes.vso.sdk.api.ScriptingAttribute;
import ch.dunes.vso.sdk.api.ScriptingFunction;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.StringTokenizer;
import java.util.Vector;

import org.mozilla.javascript.Scriptable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DynamicWrapperTranslator {
	
    protected static Logger log = LoggerFactory.getLogger(DynamicWrapperTranslator.class);

    /**
     * Null when the pattern has no parentheses, empty for "name()"; entries are type codes or type
     * names.
     */
    private String[] args;
    /**
     * Read only in non-strict mode, where a signed pattern keeps its parsed codes instead of
     * deriving them.
     */
    private boolean signed;
    
	private String javaName;
	private String preferedResult;
	private boolean isStrict;
	
	public DynamicWrapperTranslator(String pattern, String preferedResult, boolean isStrict)
	{
		this.isStrict = isStrict;
		parseSignature(pattern);
		// Must follow parseSignature, which sets args.
		signed = args != null;
		this.preferedResult = preferedResult;
	}
	
	public String getJavaName()
	{
		return javaName;
	}

	// -------------------------- Package and protected methods -------------------------------------
	
	public boolean isMatching(Method m)
	{
		// checking method name
		boolean ok = true;
		
		if (m.getName().equals(getJavaName()))
		{
			// Strict: a ScriptingFunction method gets args rebuilt from its own parameters, so its
			// check passes; a ScriptingAttribute method is checked against existing args; a method
			// with neither is rejected.
			if (isStrict)
			{
				if (m.getAnnotation(ScriptingFunction.class) != null)
				{
					Class<?>[] paramTypes = m.getParameterTypes();
					if (paramTypes != null)
					{
						args = new String[paramTypes.length];
						for (int i=0; i< paramTypes.length; i++)
						{
							if (paramTypes[i] != null)
							{
								args[i] = getTypeStrCode(paramTypes[i]);
							}
						}
					}
				}
				
				else if (m.getAnnotation(ScriptingAttribute.class) == null )
				{
					ok = false;
				}
			}
			else // ----- non strict
			{
				// Non-strict: args is rebuilt only for an unsigned pattern and a ScriptingFunction
				// method; with args null any method of that name is accepted.
				if (!signed && m.getAnnotation(ScriptingFunction.class) != null)
				{
					Class<?>[] paramTypes = m.getParameterTypes();
					if (paramTypes != null)
					{
						args = new String[paramTypes.length];
						for (int i=0; i< paramTypes.length; i++)
						{
							if (paramTypes[i] != null)
							{
								args[i] = getTypeStrCode(paramTypes[i]);
							}
						}
					}
				}
			}
			
			// checking method signature
			if (ok == true)
			{ 
				if (args == null)
				{
					// got no signature to check => it is ok !
					ok = true;
				}
				else
				{
					if (isMatchingSignature(m))
					{
						// all signature type matched correctly
						ok = true;
					}
					else
					{
						// SDK specs is violated !
						ok = false;
					}
				}
			}
		}
		else ok = false;
		
		return ok;
	}

	// ------------------------------------- Private methods ----------------------------------------
	
	private boolean isMatchingSignature(Method m)
	{
		Class[] clazz = m.getParameterTypes();

		// Counts must agree before types are compared: foo(i,o) fits foo(int, String) but not
		// foo(int) or foo(long, String).
		if (clazz.length == args.length)
		{
			for (int i = 0; i < clazz.length; i++) {
				if (!isMatchingType(args[i], clazz[i])) {
					return false;
				}
			}
			
			log.debug("SDK method Matching method : "+getDescription());
			return true;
		}else
		{
			log.debug("SDK method bad number of arguments : "+getDescription());
			return false;
		}
	}

	private boolean isMatchingType(String str, Class<?> type) {
		// Accepts the full or simple class name, or a code by first letter: i, s, l, f, d, b, c,
		// and h for byte, each only for that exact primitive, and o or O for any non-primitive. So
		// "integer" fits int, while Integer needs "Integer", "java.lang.Integer" or an o-code.
		if (type.getName().equals(str)) {
			return true;
		} else if (type.getSimpleName().equals(str)) {
			return true;
		} else if (type.isAssignableFrom(int.class)) {
			if (str.startsWith("i")) {
				return true;
			}
		} else if (type.isAssignableFrom(short.class)) {
			if (str.startsWith("s")) {
				return true;
			}
		} else if (type.isAssignableFrom(long.class)) {
			if (str.startsWith("l")) {
				return true;
			}
		} else if (type.isAssignableFrom(float.class)) {
			if (str.startsWith("f")) {
				return true;
			}
		} else if (type.isAssignableFrom(double.class)) {
			if (str.startsWith("d")) {
				return true;
			}
		} else if (type.isAssignableFrom(boolean.class)) {
			if (str.startsWith("b")) {
				return true;
			}
		} else if (type.isAssignableFrom(byte.class)) {
			if (str.startsWith("h")) {
				return true;
			}
		} else if (type.isAssignableFrom(char.class)) {
			if (str.startsWith("c")) {
				return true;
			}
		} else {
			// Force mode OBJECT ONLY
			if (str.startsWith("o") || str.startsWith("O")) {
				return true;
			}
		}
		return false;
	}
	
	private String getTypeStrCode(Class<?> type) {
		// Codes that isMatchingType accepts; wrapper classes such as Integer get "o".
		if (type.isAssignableFrom(int.class)) {
			return "i";
		} else if (type.isAssignableFrom(short.class)) {
			return "s";
		} else if (type.isAssignableFrom(long.class)) {
			return "l";
		} else if (type.isAssignableFrom(float.class)) {
			return "f";
		} else if (type.isAssignableFrom(double.class)) {
			return "d";
		} else if (type.isAssignableFrom(boolean.class)) {
			return "b";
		} else if (type.isAssignableFrom(byte.class)) {
			return "h";
		} else if (type.isAssignableFrom(char.class)) {
			return "c";
		} else {
			// Force mode OBJECT ONLY
			return "o";
		}
	}

	private void parseSignature(String pattern) {
		// The name is the text before the first '('; codes are the trimmed comma tokens before the
		// first ')', so "setSize( i , o )" gives setSize with [i, o]. A '(' with no ')' leaves
		// args null, and empty tokens are skipped: "f(i,,o)" gives two codes.
		int index = pattern.indexOf('(');

		if (pattern.indexOf('(') == -1) {
			// no signature given, the pattern is the java name
			javaName = pattern;
		} else {
			javaName = pattern.substring(0, index);
			// get each argument
			int end = pattern.indexOf(')');

			if (end != -1) {
				String array = pattern.substring(index + 1, end);

				// tokenize
				if (array.length() > 0) {
					StringTokenizer tokenizer = new StringTokenizer(array, ",");

					args = new String[tokenizer.countTokens()];

					int i = 0;
					while (tokenizer.hasMoreTokens()) {
						String argsStr = tokenizer.nextToken().trim();
						args[i] = argsStr;
						i++;
					}
				} else {
					args = new String[0];
				}
			}
		}
	}

	public Method findMethodForClass(Class javaClass, boolean prototype)
	{
		// Includes inherited public methods; the first match in the unspecified getMethods order
		// wins.
		Method[] methods = javaClass.getMethods();
		Vector all = new Vector<Method>();

		for (int i = 0; i < methods.length; i++) {
			Method method = methods[i];
			int mod = method.getModifiers();
			if (isMatching(method) ) {

				if (prototype) {
					if (Modifier.isStatic(mod) && Modifier.isPublic(mod)) {
						all.add(method);
					}
				} else {
					if (!Modifier.isStatic(mod) && Modifier.isPublic(mod)) {
						all.add(method);
					}
				}
			}
		}

		if (all.size() > 0) {
			return (Method) all.get(0);
		}

		return null;
	}

	
	public Method findMethodForScritable(Scriptable thisObj) {
		Class javaClass = null;
		boolean prototype = true;
		// Uses the wrapped object's runtime class when set, so subclass methods are found, else
		// the declared class; any non-DynamicWrapper throws.
		if (thisObj instanceof DynamicWrapper) {
			if (((DynamicWrapper) thisObj).getJavaObject() != null) {
				javaClass = ((DynamicWrapper) thisObj).getJavaObject().getClass();
			}else {
				javaClass = ((DynamicWrapper) thisObj).getWrappedClass();
			}
			prototype = ((DynamicWrapper) thisObj).isPrototype();
		}else {
			throw new RuntimeException("Cannot find method for a non Wrapped Object !");
		}
		
		Method[] methods = javaClass.getMethods();
		Vector all = new Vector<Method>();

		for (int i = 0; i < methods.length; i++) {
			Method method = methods[i];
			int mod = method.getModifiers();
			if (isMatching(method) ) {

				if (prototype) {
					if (Modifier.isStatic(mod) && Modifier.isPublic(mod)) {
						all.add(method);
					}
				} else {
					if (!Modifier.isStatic(mod) && Modifier.isPublic(mod)) {
						all.add(method);
					}
				}
			}
		}

		if (all.size() > 0) {
			return (Method) all.get(0);
		}

		return null;
	}
	
	public String getDescription()
	{
		// foo with [i, o] gives "foo(i,o)", with no args "foo()"; used in debug logs.
		StringBuffer buffer = new StringBuffer(getJavaName()+"(");
		if (args != null) {
           for(int i=0; i<args.length; i++)
           {
        	  String arg = args[i];
        	  buffer.append(arg);
        	  if (i<args.length-1)
        	  {
        		  buffer.append(",");
        	  } 
           }
		}
		buffer.append(")");
		return buffer.toString();
	}
	
	public String getPreferedResultType()
	{
		return preferedResult;
	}
}
