/*
 * Stores plug-in endpoint configurations under root, one folder per plug-in and one properties
 * file per configuration id, with both names URL-encoded. Saving flattens a snapshot into
 * properties and reading rebuilds a snapshot from them. Both compute the checksum from the same
 * sorted key=value text, so a saved configuration and the same one read back give equal checksums.
 * getVersion hashes the sorted name=checksum pairs of one plug-in. Every public method
 * synchronizes on the repository, so calls through one instance don't interleave.
 */
package ch.dunes.vso.sdk;

import ch.dunes.vso.sdk.impl.EndpointConfigurationSnapshot;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;

/**
 * Keeps the endpoint configurations of all plug-ins as files: one properties file per
 * configuration, in one folder per plug-in. A configuration's checksum is computed from its
 * content, and a plug-in's version from the checksums of its configurations.
 */
public class PluginEndpointConfigurationRepository {

	private static final String SUFFIX = ".properties";
	private static final String NATIVE_ID = "native-id";
	private static final String PLUGIN_VERSION = "plugin-version";
	/**
	 * Keys take the form property.<type>.<name>. read splits them at the first dot after the
	 * prefix, so a name may contain dots but a type may not; e.g. property.T.a.b gives type T and
	 * name a.b.
	 */
	private static final String PROPERTY_PREFIX = "property.";

	private final File root;

	public PluginEndpointConfigurationRepository(File root) {
		this.root = root;
	}

	public synchronized Collection<EndpointConfigurationSnapshot> getEndpointConfigurations(String pluginName) throws IOException {
		List<EndpointConfigurationSnapshot> result = new ArrayList<EndpointConfigurationSnapshot>();
		File[] files = pluginFolder(pluginName).listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.getName().endsWith(SUFFIX)) {
					// Dropping the suffix and URL-decoding recovers the id encoded by file();
					// files with other suffixes are ignored.
					String name = URLDecoder.decode(file.getName().substring(0, file.getName().length() - SUFFIX.length()), "UTF-8");
					result.add(read(name, file));
				}
			}
		}
		return result;
	}

	/**
	 * Null when the plug-in has no configuration with this id.
	 */
	public synchronized EndpointConfigurationSnapshot getEndpointConfiguration(String pluginName, String id) throws IOException {
		File file = file(pluginName, id);
		return file.isFile() ? read(id, file) : null;
	}

	/**
	 * Writes the configuration under the id, replacing the one stored before, and returns its new
	 * checksum.
	 */
	public synchronized String saveEndpointConfiguration(String pluginName, String id, EndpointConfigurationSnapshot snapshot) throws IOException {
		Properties content = new Properties();
		if (snapshot.getNativeId() != null) {
			content.setProperty(NATIVE_ID, snapshot.getNativeId());
		}
		if (snapshot.getPluginVersion() != null) {
			content.setProperty(PLUGIN_VERSION, snapshot.getPluginVersion());
		}
		for (EndpointConfigurationSnapshot.Property property : snapshot.getProperties()) {
			content.setProperty(PROPERTY_PREFIX + property.getType() + "." + property.getName(), property.getValue());
		}
		File file = file(pluginName, id);
		// Creates the plug-in folder on the first save.
		file.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(file);
		try {
			content.store(out, null);
		} finally {
			out.close();
		}
		// Computed from the in-memory properties by the same routine read uses, so it matches what
		// a later read reports.
		return checksum(content);
	}

	public synchronized void deleteEndpointConfiguration(String pluginName, String id) throws IOException {
		File file = file(pluginName, id);
		// Deleting an id with no file does nothing; only a failed delete of an existing file
		// throws.
		if (file.exists() && !file.delete()) {
			throw new IOException("Unable to delete endpoint configuration " + file);
		}
	}

	/**
	 * Changes whenever a configuration of the plug-in is saved, added or deleted.
	 */
	public synchronized String getVersion(String pluginName) throws IOException {
		TreeSet<String> entries = new TreeSet<String>();
		for (EndpointConfigurationSnapshot snapshot : getEndpointConfigurations(pluginName)) {
			// Sorted "name=checksum" entries make the version independent of file listing order.
			// TreeSet.toString gives text like "[a=x, b=y]", which is then hashed.
			entries.add(snapshot.getName() + "=" + snapshot.getChecksum());
		}
		return digest(entries.toString());
	}

	private EndpointConfigurationSnapshot read(String name, File file) throws IOException {
		Properties content = new Properties();
		InputStream in = new FileInputStream(file);
		try {
			content.load(in);
		} finally {
			in.close();
		}
		EndpointConfigurationSnapshot snapshot = new EndpointConfigurationSnapshot();
		snapshot.setName(name);
		snapshot.setNativeId(content.getProperty(NATIVE_ID));
		snapshot.setPluginVersion(content.getProperty(PLUGIN_VERSION));
		// Sorted keys make properties be added in key order.
		for (String key : new TreeSet<String>(content.stringPropertyNames())) {
			if (key.startsWith(PROPERTY_PREFIX)) {
				String typeAndName = key.substring(PROPERTY_PREFIX.length());
				int dot = typeAndName.indexOf('.');
				// valueOf throws IllegalArgumentException for an unknown type name. A key with no
				// dot after the prefix makes indexOf return -1, and substring then throws.
				EndpointConfigurationSnapshot.Type type = EndpointConfigurationSnapshot.Type.valueOf(typeAndName.substring(0, dot));
				snapshot.addProperty(typeAndName.substring(dot + 1), type, content.getProperty(key));
			}
		}
		snapshot.setChecksum(checksum(content));
		return snapshot;
	}

	private File pluginFolder(String pluginName) throws IOException {
		// URL-encoding keeps a name containing path separators as a single folder name.
		return new File(root, URLEncoder.encode(pluginName, "UTF-8"));
	}

	private File file(String pluginName, String id) throws IOException {
		return new File(pluginFolder(pluginName), URLEncoder.encode(id, "UTF-8") + SUFFIX);
	}

	private static String checksum(Properties content) {
		StringBuilder text = new StringBuilder();
		// Keys are sorted so the text, and so the hash, does not depend on the iteration order of
		// Properties.
		for (String key : new TreeSet<String>(content.stringPropertyNames())) {
			text.append(key).append('=').append(content.getProperty(key)).append('\n');
		}
		return digest(text.toString());
	}

	private static String digest(String text) {
		try {
			byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : hash) {
				// Each byte becomes two lower-case hex digits, so a SHA-256 result is 64
				// characters.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
