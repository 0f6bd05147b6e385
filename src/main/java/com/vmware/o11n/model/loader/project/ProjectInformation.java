/*
 * Holds a project's name, dependencies and plug-in usages, and converts them to and from the
 * project XML file. loadXml parses the document, checks the root element, then replaces the name
 * and both lists. storeXml builds a new document from the current state and writes it indented in
 * UTF-8. Getters hand out array copies, and only dependencies can be added from outside.
 */
package com.vmware.o11n.model.loader.project;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The project file of a project (.o11nproject): its name, dependencies and plug-ins.
 * <pre>
 * &lt;o11nProject&gt;
 *   &lt;name&gt;My project&lt;/name&gt;
 *   &lt;dependencies&gt;&lt;dependency type="file"&gt;file:/libs/base.package&lt;/dependency&gt;&lt;/dependencies&gt;
 *   &lt;plugins&gt;&lt;plugin name="SSH" version="1.0" location="file:/plugins/ssh.dar"/&gt;&lt;/plugins&gt;
 * &lt;/o11nProject&gt;
 * </pre>
 */
public class ProjectInformation {

	private static final String ROOT_NAME = "o11nProject";

	private String name;
	/**
	 * Kept in insertion order, which is also the order written to the file.
	 */
	private final List<ProjectDependency> dependencies = new ArrayList<ProjectDependency>();
	private final List<ProjectPluginUsage> pluginUsages = new ArrayList<ProjectPluginUsage>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void addDependency(ProjectDependency dependency) {
		dependencies.add(dependency);
	}

	public ProjectDependency[] getDependencies() {
		// Returns a new array, so changing it leaves the project's own list untouched.
		return dependencies.toArray(new ProjectDependency[dependencies.size()]);
	}

	public ProjectPluginUsage[] getPluginUsages() {
		return pluginUsages.toArray(new ProjectPluginUsage[pluginUsages.size()]);
	}

	/**
	 * Replaces the information with that of the project file.
	 *
	 * @throws IOException if the file cannot be read or is not a project file
	 */
	public void loadXml(URL url) throws IOException {
		Document doc;
		InputStream in = url.openStream();
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Makes any DOCTYPE declaration a parse error, which surfaces as an IOException, so no
			// entities can be declared or pulled in.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			doc = factory.newDocumentBuilder().parse(in);
		} catch (ParserConfigurationException e) {
			throw new IOException("XML parser not installed: " + e.getMessage(), e);
		} catch (SAXException e) {
			throw new IOException("Unable to read project file " + url + ": " + e.getMessage(), e);
		} finally {
			in.close();
		}
		Element root = doc.getDocumentElement();
		if (!ROOT_NAME.equals(root.getNodeName())) {
			throw new IOException("Not a project file: " + url);
		}
		NodeList names = root.getElementsByTagName("name");
		// getElementsByTagName searches all descendants, so the first "name" element anywhere
		// under the root is taken; if there is none, the name becomes null.
		name = names.getLength() == 0 ? null : names.item(0).getTextContent();
		// The lists are cleared only after the root check, so a file with the wrong root leaves
		// this object unchanged.
		dependencies.clear();
		NodeList list = root.getElementsByTagName("dependency");
		for (int i = 0; i < list.getLength(); i++) {
			Element dependency = (Element) list.item(i);
			try {
				// The type attribute must match a constant exactly, "file" or "project"; "File",
				// for example, throws IllegalArgumentException, which is rethrown as an
				// IOException naming the type.
				dependencies.add(new ProjectDependency(ProjectDependency.Type.valueOf(dependency.getAttribute("type")),
						dependency.getTextContent()));
			} catch (IllegalArgumentException e) {
				throw new IOException("Unknown dependency type '" + dependency.getAttribute("type") + "' in " + url, e);
			}
		}
		pluginUsages.clear();
		list = root.getElementsByTagName("plugin");
		for (int i = 0; i < list.getLength(); i++) {
			Element plugin = (Element) list.item(i);
			pluginUsages.add(new ProjectPluginUsage(plugin.getAttribute("name"), plugin.getAttribute("version"),
					plugin.getAttribute("location")));
		}
	}

	public void storeXml(File file) throws IOException {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = doc.createElement(ROOT_NAME);
			doc.appendChild(root);
			// The name element is written only when a name is set, while the dependencies and
			// plugins elements are always written, even when they are empty.
			if (name != null) {
				root.appendChild(doc.createElement("name")).setTextContent(name);
			}
			Element deps = (Element) root.appendChild(doc.createElement("dependencies"));
			for (ProjectDependency dependency : dependencies) {
				Element elm = (Element) deps.appendChild(doc.createElement("dependency"));
				// Writes the constant's name, the same spelling that loadXml's valueOf expects
				// back.
				elm.setAttribute("type", dependency.getType().name());
				elm.setTextContent(dependency.getLocation());
			}
			Element plugins = (Element) root.appendChild(doc.createElement("plugins"));
			for (ProjectPluginUsage usage : pluginUsages) {
				Element elm = (Element) plugins.appendChild(doc.createElement("plugin"));
				elm.setAttribute("name", usage.getName());
				elm.setAttribute("version", usage.getVersion());
				elm.setAttribute("location", usage.getPluginLocation());
			}
			// A transformer with no stylesheet writes the DOM as it is, adding only indentation
			// and the UTF-8 encoding.
			Transformer trans = TransformerFactory.newInstance().newTransformer();
			trans.setOutputProperty(OutputKeys.INDENT, "yes");
			trans.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			trans.transform(new DOMSource(doc), new StreamResult(file));
		} catch (ParserConfigurationException e) {
			throw new IOException("XML parser not installed: " + e.getMessage(), e);
		} catch (TransformerException e) {
			throw new IOException("Unable to write project file " + file + ": " + e.getMessage(), e);
		}
	}
}
