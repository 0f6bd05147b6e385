/*
 * Writes a test plug-in into a temporary folder and reads it back two ways. The XML descriptor
 * reader is checked field by field. ModulesFactory is checked as it answers finder queries,
 * relations and enumerations within a session and builds the module info for the client. The last
 * test adds a runtime finder after the module info was first built and checks that the new type
 * joins the inventory.
 */
package ch.dunes.vso.sdk;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.dunes.jms.LocalPublisher;
import ch.dunes.model.sdk.FinderAttribute;
import ch.dunes.model.sdk.FinderEvent;
import ch.dunes.model.sdk.FinderResult;
import ch.dunes.model.sdk.ModuleInfo;
import ch.dunes.model.sdk.SDKNoSuchTypeException;
import ch.dunes.model.sdk.SDKTypeDescription;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.query.DunesQueryResult;
import ch.dunes.util.UserToken;
import ch.dunes.vso.sdk.api.SDKRuntimeFinderDefinition;
import ch.dunes.vso.sdk.scripting.SDKMapping;
import ch.dunes.vso.sdk.scripting.SDKObjectDescription;
import ch.dunes.vso.sdk.xml.XmlModuleDescriptionReader;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class SDKModuleTest {

	@TempDir
	File root;

	@Test
	void descriptorIsReadIntoTheModule() throws Exception {
		XmlModuleDescriptionReader reader = new XmlModuleDescriptionReader();
		// write returns the descriptor file it wrote, which is passed to the reader as a URL.
		reader.loadByUrl(TestPlugin.write(root).toURI().toURL());
		SDKModuleDescription module = reader.getModule();

		assertEquals("TEST", module.getModuleName());
		assertEquals("1.2", module.getVersion());
		assertEquals(7, module.getBuildNumber());
		assertEquals(2, module.getServerInstallationMode());
		assertEquals(1, module.getInstallationActions().size());

		SDKDatasource ds = module.getDatasourceNamed("main");
		assertEquals(SDKDatasource.InvokerMode.DIRECT, ds.getInvokerMode());
		assertEquals(1234, ds.getFindTimeout());

		// TestHost's mappings come in descriptor order: the read-only name attribute first, then a
		// method whose first parameter carries a description.
		SDKObjectDescription od = module.getObjectDefinitionsWithScriptName("TestHost").iterator().next();
		assertEquals("TestHosts", od.getSingletonName());
		assertEquals("main", od.getSingletonDatasource());
		SDKMapping attribute = od.getMappings().get(0);
		assertEquals("name", attribute.getJavaName());
		assertTrue(attribute.isReadonly());
		assertEquals("The host name", attribute.getDescription());
		assertEquals("What to send", od.getMappings().get(1).getParameters().get(0).getDescription());

		SDKFinder host = module.getFinderWithType("Host");
		assertEquals("name", host.getIdAccessor());
		assertEquals("TestHost", host.getLinkedScriptClass());
		assertEquals(SDKFinderRelation.TO_ONE, host.getRelationWithName("parent").getCardinality());
		// Events come in descriptor order: a trigger with its reason attribute, then a gauge named
		// Threshold.cpu.
		FinderEvent[] events = host.getEvents();
		assertEquals("Down", events[0].getEventName());
		assertEquals(FinderEvent.TRIGGER, events[0].getType());
		assertEquals("reason", events[0].getTriggerAttributes()[0].getName());
		assertEquals("Threshold.cpu", events[1].getEventName());
		assertEquals(FinderEvent.GAUGE, events[1].getType());
		// Root's inventory children list hosts first; State is an enumeration finder.
		assertEquals("hosts", module.getFinderWithType("Root").getInventoryChildren().getRlinkedRelations().get(0));
		assertEquals("enumeration", module.getFinderWithType("State").getKind());
	}

	@Test
	void findersAnswerThroughTheModulesFactory() throws Exception {
		TestPlugin.write(root);
		ModulesFactory factory = new ModulesFactory(root.getPath(), null, null, null, null);
		factory.load();
		assertTrue(List.of(factory.getAvailableTypes()).containsAll(List.of("TEST:Root", "TEST:Host", "TEST:State")));
		// Every finder call below names the session s1, created here with a user token.
		factory.createSDKSession("s1", new UserToken("user", "pwd"));
		assertTrue(factory.hasActiveSession("s1"));

		// query matching, sorted by name descending, objects converted to finder results
		DunesQueryResult found = factory.find("s1", "TEST:Host", "a", ConvertorContext.REMOTE_CONTEXT);
		FinderResult first = (FinderResult) found.getElements().get(0);
		FinderResult second = (FinderResult) found.getElements().get(1);
		assertEquals(2, found.getElements().size());
		assertEquals("alpha", first.getId());
		assertEquals("abc", second.getId());
		assertEquals("TEST:Host", first.getType());
		assertEquals("10", first.get("load"));
		assertEquals("idle", first.get("state"));
		assertEquals("busy", second.get("state"));

		// local context: the plug-in objects themselves
		assertTrue(factory.findForId("s1", "TEST:Host", "beta", null) instanceof TestPlugin.Host);
		assertNull(factory.findForId("s1", "TEST:Host", "none", ConvertorContext.REMOTE_CONTEXT));

		// "module:" is the inventory root, CHILDREN its inventory relations
		List<?> roots = factory.findRelation("s1", "TEST:", null, SDKFinder.CHILDREN, ConvertorContext.REMOTE_CONTEXT);
		assertEquals(3, roots.size());
		assertEquals("TEST:Host", ((FinderResult) roots.get(0)).getType());
		// hasChildrenInRelation answers 1 for the root and -1 for host alpha.
		assertEquals(1, factory.hasChildrenInRelation("s1", "TEST:", null, SDKFinder.CHILDREN).getValue());
		assertEquals(-1, factory.hasChildrenInRelation("s1", "TEST:Host", "alpha", SDKFinder.CHILDREN).getValue());

		// enumerations answer from the descriptor, the first of two same ids is kept
		DunesQueryResult states = factory.find("s1", "TEST:State", "", ConvertorContext.REMOTE_CONTEXT);
		assertEquals(2, states.getElements().size());
		assertEquals("Idle", ((FinderResult) factory.findForId("s1", "TEST:State", "idle", null)).get("name"));

		// A type the module does not declare throws SDKNoSuchTypeException.
		assertThrows(SDKNoSuchTypeException.class, () -> factory.find("s1", "TEST:Nothing", null, null));
	}

	@Test
	void moduleInfoDescribesTheTypesForTheClient() throws Exception {
		TestPlugin.write(root);
		ModulesFactory factory = new ModulesFactory(root.getPath(), null, null, null, null);
		factory.load();
		// The info of the only module; the data stored under the key icon:type:TEST:Host is
		// checked byte for byte.
		ModuleInfo info = factory.getAllModuleInfo()[0];
		assertTrue(info.hasInventory());
		assertArrayEquals(new byte[] { 1, 2, 3 }, info.getData("icon:type:TEST:Host"));

		SDKTypeDescription host = null;
		// The Host type is picked out by its type name among the declared types.
		for (SDKTypeDescription type : info.getDeclaredSDKTypes()) {
			if (type.getType().equals("TEST:Host")) {
				host = type;
			}
		}
		assertTrue(host.isInInventory());
		assertEquals("TEST:Host", host.getInventoryTabs()[0].getProperty("sdk-type"));
		assertEquals("TEST:Root", host.getTypeRelation()[0].getType());
		// Root's first relation type is given as "[TEST:Host".
		assertEquals("[TEST:Host", factory.getRelationsForType("TEST:Root")[0].getType());

		// Four attributes are left once the hidden property is dropped: the second is kept out of
		// tables, the third points to State, and the fourth is a relation to Root.
		FinderAttribute[] attributes = factory.getAttributesForType("TEST:Host");
		assertEquals(4, attributes.length, "the hidden property is left out");
		assertFalse(attributes[1].isShowInTable());
		assertEquals("TEST:State", attributes[2].getPossibleResultType());
		assertEquals(FinderAttribute.RELATION, attributes[3].getType());
		assertEquals("TEST:Root", attributes[3].getRelationType());
	}

	@Test
	void runtimeFinderUnderTheInventoryJoinsIt() throws Exception {
		TestPlugin.write(root);
		// This factory gets a local publisher, where the other tests pass null.
		ModulesFactory factory = new ModulesFactory(root.getPath(), new LocalPublisher("sdk", false), null, null, null);
		factory.load();
		// Module info is built once before the runtime finder Disk under Host is added for the
		// main datasource, and again after, so the check sees Disk in the later build.
		factory.getAllModuleInfo();
		factory.getModules().get("TEST").setRuntimeFinders(List.of(new SDKRuntimeFinderDefinition("Disk", "Host")), "main");
		SDKTypeDescription disk = null;
		for (SDKTypeDescription type : factory.getAllModuleInfo()[0].getDeclaredSDKTypes()) {
			if (type.getType().equals("TEST:Disk")) {
				disk = type;
			}
		}
		assertTrue(disk.isInInventory());
	}
}
