/*
 * Builds a small plug-in for tests: descriptor text plus a tiny image, written into a folder by
 * write. The descriptor names Adaptor as its datasource adaptor, Host as the Java class behind
 * both the TestHost script object and the Host finder, and a hidden Root finder whose "hosts"
 * relation leads to hosts. Adaptor's only working callback hands out a new Factory. That factory
 * serves three fixed Host objects by exact name, by name prefix, and as the root's "hosts"
 * relation.
 */
package ch.dunes.vso.sdk;

import ch.dunes.vso.sdk.api.HasChildrenResult;
import ch.dunes.vso.sdk.api.IPluginAdaptor;
import ch.dunes.vso.sdk.api.IPluginEventPublisher;
import ch.dunes.vso.sdk.api.IPluginFactory;
import ch.dunes.vso.sdk.api.IPluginNotificationHandler;
import ch.dunes.vso.sdk.api.IPluginPublisher;
import ch.dunes.vso.sdk.api.PluginLicense;
import ch.dunes.vso.sdk.api.PluginWatcher;
import ch.dunes.vso.sdk.api.QueryResult;
import ch.dunes.vso.sdk.api.ScriptingAttribute;
import ch.dunes.vso.sdk.api.ScriptingFunction;
import ch.dunes.vso.sdk.api.ScriptingParameter;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A small plug-in for the tests: its descriptor, and an adaptor whose factory knows three hosts.
 */
public class TestPlugin {

	/**
	 * Descriptor text, kept in memory so write can put it on disk. The 'state' property has no
	 * getter of its own; its accessor expression turns load into a word, written with &gt; because
	 * it sits inside an XML attribute. For example, beta at 80 gives "busy" and alpha at 10 gives
	 * "idle". The State enumeration lists two entries with the same id 'idle'.
	 */
	static final String DESCRIPTOR = "<?xml version='1.0' encoding='UTF-8'?>\n"
			+ "<module name='TEST' display-name='Test plug-in' version='1.2' build-number='7'>\n"
			+ " <description>Hosts for tests</description>\n"
			+ " <installation mode='version'><action type='install-package' resource='packages/test.package'/></installation>\n"
			+ " <finder-datasource name='main' adaptor-class='ch.dunes.vso.sdk.TestPlugin$Adaptor' invoker-mode='direct' timeout-find='1234'/>\n"
			+ " <inventory type='Root'/>\n"
			+ " <object script-name='TestHost' java-class='ch.dunes.vso.sdk.TestPlugin$Host' strict='true'>\n"
			+ "  <description>A host</description>\n"
			+ "  <singleton script-name='TestHosts' datasource='main'/>\n"
			+ "  <attribute script-name='hostName' java-name='name' read-only='true'>The host name</attribute>\n"
			+ "  <method script-name='send' java-name='send(o)' return-type='string'><description>Sends</description>"
			+ "<parameter name='text' type='string'>What to send</parameter></method>\n"
			+ " </object>\n"
			+ " <finder type='Root' datasource='main' hidden='true'>\n"
			+ "  <inventory-children><relation-link name='hosts'/></inventory-children>\n"
			+ "  <relation name='hosts' type='Host'/>\n"
			+ " </finder>\n"
			+ " <finder type='Host' datasource='main' script-object='TestHost' java-class='ch.dunes.vso.sdk.TestPlugin$Host' image='images/host.png'>\n"
			+ "  <description>A host</description>\n"
			+ "  <id accessor='name'/>\n"
			+ "  <property name='name' display-name='Name'/>\n"
			+ "  <property name='load' bean-property='load' show-in-column='false'/>\n"
			+ "  <property name='secret' hidden='true'/>\n"
			+ "  <property name='state' property-accessor='load &gt; 50 ? \"busy\" : \"idle\"' linked-enumeration='State'/>\n"
			+ "  <relation name='parent' type='Root' cardinality='to-one' show-in-tab='false'/>\n"
			+ "  <sorting property-name='name' order='descending'/>\n"
			+ "  <inventory-tab type='query' display-name='Others' finder-type='Host'/>\n"
			+ "  <trigger name='Down'><description>The host stops</description>"
			+ "<trigger-property name='reason' display-name='Reason' type='string'/></trigger>\n"
			+ "  <gauge name='cpu' min-value='0' max-value='100' unit='%'/>\n"
			+ " </finder>\n"
			+ " <enumeration type='State'>\n"
			+ "  <entry id='busy' name='Busy'>Loaded</entry>\n"
			+ "  <entry id='idle' name='Idle'/>\n"
			+ "  <entry id='idle' name='Twice'/>\n"
			+ " </enumeration>\n"
			+ "</module>\n";

	/**
	 * Writes the plug-in folder (descriptor and host image) under the root and returns it.
	 */
	public static File write(File root) throws IOException {
		// The folder is always named test-plugin under root, so a second call on the same root
		// writes over the same files.
		File plugin = new File(root, "test-plugin");
		// Files.write does not create parent folders, so VSO-INF must exist before the descriptor
		// is written into it.
		new File(plugin, "VSO-INF").mkdirs();
		Files.write(new File(plugin, "VSO-INF/vso.xml").toPath(), DESCRIPTOR.getBytes(StandardCharsets.UTF_8));
		// The image's path ends with the finder's image value, images/host.png; the file holds
		// only three bytes.
		new File(plugin, "resources/images").mkdirs();
		Files.write(new File(plugin, "resources/images/host.png").toPath(), new byte[] { 1, 2, 3 });
		return plugin;
	}

	/**
	 * Immutable host value. Its getters back the descriptor's name, load and secret properties.
	 */
	public static class Host {

		private final String name;
		private final int load;

		public Host(String name, int load) {
			this.name = name;
			this.load = load;
		}

		@ScriptingAttribute("The name of the host")
		public String getName() {
			return name;
		}

		public int getLoad() {
			return load;
		}

		/**
		 * Returns the same constant for every host; the descriptor marks this property hidden.
		 */
		public String getSecret() {
			return "hidden";
		}

		@ScriptingFunction("Sends a text")
		public String send(String text) {
			// Joins the host name and the text with a colon, e.g. alpha with "hi" gives
			// "alpha:hi".
			return name + ":" + text;
		}

		@ScriptingFunction("Adds load")
		public Host[] heavier(@ScriptingParameter("Added load") int more) {
			// Leaves this host unchanged and returns a one-element array holding a new host with
			// the same name and raised load. For example, alpha at 10 with more = 5 gives alpha at
			// 15, which the state accessor still shows as idle.
			return new Host[] { new Host(name, load + more) };
		}
	}

	/**
	 * Only createPluginFactory does anything; every other lifecycle and event callback is empty.
	 */
	public static class Adaptor implements IPluginAdaptor {

		public IPluginFactory createPluginFactory(String sessionId, String username, String password, IPluginNotificationHandler handler) {
			// Session, user, password and handler are ignored. Each call gets a new Factory with
			// its own Host objects.
			return new Factory();
		}

		public void uninstallPluginFactory(IPluginFactory factory) {
		}

		public void setPluginName(String pluginName) {
		}

		public void setPluginPublisher(IPluginPublisher pluginPublisher) {
		}

		public void installLicenses(PluginLicense[] licenses) {
		}

		public void registerEventPublisher(String type, String id, IPluginEventPublisher publisher) {
		}

		public void unregisterEventPublisher(String type, String id, IPluginEventPublisher publisher) {
		}

		public void addWatcher(PluginWatcher watcher) {
		}

		public void removeWatcher(String watcherId) {
		}
	}

	public static class Factory implements IPluginFactory {

		/**
		 * Fixed order alpha, beta, abc. Arrays.asList gives a fixed-size list, so adding or
		 * removing hosts throws.
		 */
		final List<Host> hosts = Arrays.asList(new Host("alpha", 10), new Host("beta", 80), new Host("abc", 60));

		/**
		 * Ignores the type and returns the first host whose name equals id exactly. An unknown id
		 * or a null id gives null.
		 */
		public Object find(String type, String id) {
			for (Host host : hosts) {
				if (host.getName().equals(id)) {
					return host;
				}
			}
			return null;
		}

		/**
		 * Ignores the type and matches names by prefix, keeping list order. A null query or ""
		 * returns all three; "a" returns alpha and abc.
		 */
		public QueryResult findAll(String type, String query) {
			List<Object> found = new ArrayList<Object>();
			for (Host host : hosts) {
				if (query == null || host.getName().startsWith(query)) {
					found.add(host);
				}
			}
			return new QueryResult(found);
		}

		public List<?> findRelation(String parentType, String parentId, String relationName) {
			// Hands back the factory's own list only for relation "hosts" asked from the root,
			// where parentId is null. Every other call gets null.
			return "hosts".equals(relationName) && parentId == null ? hosts : null;
		}

		public HasChildrenResult hasChildrenInRelation(String parentType, String parentId, String relationName) {
			// Decided by the relation name alone; parent type and id are not looked at.
			return "hosts".equals(relationName) ? HasChildrenResult.Yes : HasChildrenResult.No;
		}

		public void executePluginCommand(String command) {
		}

		public void invalidate(String type, String id) {
		}

		public void invalidateAll() {
		}
	}
}
