/*
 * Reads scripting API descriptions from XML into SDKModule objects. One test writes a test plug-in
 * to a temporary folder and has ModulesFactory produce its documentation XML. It then checks how
 * that plug-in's objects, attributes, methods, types and enumerations come back. The other test
 * loads the built-in API into an ApiXmlReader and checks name lookups as modules are added and
 * then replaced under the same name.
 */
package ch.dunes.scripting.api.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.dunes.scripting.api.AttributeDescription;
import ch.dunes.scripting.api.EnumerationDescription;
import ch.dunes.scripting.api.MethodDescription;
import ch.dunes.scripting.api.ObjectDescription;
import ch.dunes.scripting.api.SDKModule;
import ch.dunes.scripting.api.TypeDescription;
import ch.dunes.vso.sdk.ModulesFactory;
import ch.dunes.vso.sdk.TestPlugin;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ApiXmlReaderTest {

	@TempDir
	File root;

	@Test
	void pluginApiWrittenByTheServerIsReadBack() throws Exception {
		// The plug-in files must be written into root before ModulesFactory is built on that path.
		TestPlugin.write(root);
		ModulesFactory factory = new ModulesFactory(root.getPath(), null, null, null, null);
		// load must run before getAllModuleInfo; the test plug-in is expected as the first module
		// info.
		factory.load();
		String xml = factory.getAllModuleInfo()[0].getXmlDocumentation();

		SDKModule module = ApiXmlReader.readSDKModule("TEST", xml);
		assertEquals("Hosts for tests", module.getDescrption());
		assertEquals("1.2", module.getVersion());

		ObjectDescription host = module.getObjectDescriptions().get(0);
		assertEquals("TestHost", host.getName());
		// The expected FUNCTIONS type is asserted for an object that has a singleton.
		assertEquals(ObjectDescription.FUNCTIONS, host.getType(), "an object with a singleton is used through functions");
		AttributeDescription hostName = host.getAttributeWithName("hostName");
		assertEquals("string", hostName.getType());
		assertTrue(hostName.isReadonly());
		assertNull(host.getAttributeWithName("name"), "a mapped Java name is not listed twice");
		assertEquals("string", host.getMethodWithName("send").getReturnType().getType());
		// Counting by name checks that send appears once in the method list, not only that a
		// lookup finds it.
		assertEquals(1, host.getMethods().stream().filter(m -> m.getName().equals("send")).count(), "a mapped annotated method is not listed twice");
		MethodDescription heavier = host.getMethodWithName("heavier");
		assertEquals("[TestHost", heavier.getReturnType().getType(), "plug-in classes take their scripting name");
		assertEquals("number", heavier.getParameters().get(0).getType());
		assertEquals("Added load", heavier.getParameters().get(0).getDescrption());

		TypeDescription type = module.getTypeDescriptions().get(0);
		assertEquals("TEST:Host", type.getName());
		assertEquals("TestHost", type.getScriptObjectName());
		EnumerationDescription states = module.getEnumerationDescriptions().get(0);
		assertEquals("TEST:State", states.getName());
		assertEquals("Busy", states.getPossibleValues().get(0).getDisplayName());
		assertEquals("Loaded", states.getPossibleValues().get(0).getDescrption());
	}

	@Test
	void lookupsSeeTheBuiltInApiAndThePlugins() throws Exception {
		// load must run before any lookup; it brings in the built-in objects such as System and
		// Server.
		ApiXmlReader reader = new ApiXmlReader();
		reader.load();
		ObjectDescription system = reader.getObjectWithName("System");
		assertNotNull(system.getMethodWithName("getModule"));
		assertNotNull(reader.getObjectWithName("Server"));

		// Inline XML giving a module with one object holding one method, and one type that points
		// to that object by its script name.
		SDKModule module = ApiXmlReader.readSDKModule("P", "<module><object name='Thing'><method name='run'/></object>"
				+ "<type name='P:Thing' script-object='Thing'/></module>");
		reader.addSDKModule(module);
		// assertSame: the reader returns the very ObjectDescription held by the module.
		assertSame(module.getObjectDescriptions().get(0), reader.getObjectWithName("Thing"));
		assertEquals("Thing", reader.getTypeWithName("P:Thing").getScriptObjectName());

		// A second, empty module named P replaces the first, so Thing can no longer be found while
		// the built-in objects remain.
		reader.addSDKModule(ApiXmlReader.readSDKModule("P", "<module/>"));
		// Only one module is counted after two were added under the name P, and the built-in API
		// is not among them.
		assertEquals(1, reader.getAllSKDModules().size(), "a module replaces the one of the same name");
		assertNull(reader.getObjectWithName("Thing"));
		assertFalse(reader.getAllObjects().isEmpty());
	}
}
