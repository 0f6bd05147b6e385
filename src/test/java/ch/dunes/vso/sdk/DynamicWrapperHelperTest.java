/*
 * Loads a test plug-in from a temporary folder through ModulesFactory, defines its script types in
 * a Rhino scope and runs a script against them. A second test checks which overloaded Java method
 * a wrapper translator accepts for a mapped name, with and without a signature.
 */
package ch.dunes.vso.sdk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.dunes.scripting.jsmodel.Definitions;
import ch.dunes.vso.sdk.api.ScriptingFunction;

import java.io.File;
import java.lang.reflect.Method;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptableObject;

public class DynamicWrapperHelperTest {

	@TempDir
	File root;

	@Test
	void scriptsUsePluginObjectsThroughTheirWrappers() throws Exception {
		TestPlugin.write(root);
		// load reads the plug-in just written into the root folder; the shared mappers are loaded
		// after it.
		ModulesFactory factory = new ModulesFactory(root.getPath(), null, null, null, null);
		factory.load();
		Definitions.getSharedDefinition().loadMappers();
		// Context.enter is paired with Context.exit in finally, even when the script fails.
		Context cx = Context.enter();
		try {
			ScriptableObject scope = cx.initStandardObjects();
			factory.getModules().get("TEST").defineTypesInScope(scope);
			String script = "var h = new TestHost('x', 70);"
					// mapped attribute and method, arguments converted to Java
					+ "var out = h.hostName + ' ' + h.send('hi');"
					// a Java array comes back as a script array of wrapped plug-in objects
					+ "var more = h.heavier(5);"
					+ "out += ' ' + more.length + ' ' + (more[0] instanceof TestHost) + ' ' + more[0].hostName;"
					// a strict object hides the getters without annotation
					+ "out += ' ' + (typeof h.load);"
					+ "out;";
			// The result builds as "x" plus " " plus "x:hi", then " 1 true x" from heavier(5)
			// returning one host, then "undefined" for the hidden getter.
			assertEquals("x x:hi 1 true x undefined", Context.toString(cx.evaluateString(scope, script, "test", 1, null)));
		} finally {
			Context.exit();
		}
	}

	public static class Overloads {

		@ScriptingFunction("By number")
		public String pick(int number) {
			return "number";
		}

		@ScriptingFunction("By text")
		public String pick(String text) {
			return "text";
		}
	}

	@Test
	void mappedSignatureChoosesItsAnnotatedOverload() throws Exception {
		Method byNumber = Overloads.class.getMethod("pick", int.class);
		Method byText = Overloads.class.getMethod("pick", String.class);
		// With this signature the int overload is refused and the String one accepted.
		DynamicWrapperTranslator signed = new DynamicWrapperTranslator("pick(o)", null, false);
		assertFalse(signed.isMatching(byNumber));
		assertTrue(signed.isMatching(byText));
		// without a signature every annotated overload fits
		DynamicWrapperTranslator any = new DynamicWrapperTranslator("pick", null, false);
		assertTrue(any.isMatching(byNumber));
		assertTrue(any.isMatching(byText));
	}
}
