/*
 * Manages a workspace directory whose ".o11nWorkspace" XML file lists its projects under a
 * projects element, each as a project entry with a type of relative or absolute. An in-memory DOM
 * document is the working copy: the constructor makes an empty one with the root element, load
 * replaces it with the parsed file and builds a Project for each entry, addProject and setName
 * edit it, and storeXml writes it back. create must run once to write the file before load can
 * succeed. load must succeed before getProjects, which otherwise throws IllegalStateException.
 */
package com.vmware.o11n.model.loader.project.model;

import ch.dunes.crypto.KeyStoreManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class Workspace {
	private static Logger log = LoggerFactory.getLogger(Workspace.class);
	private static final String ROOT_NAME = "o11nWorkspace";
	private static final String WORKSPACE_FILE_NAME = ".o11nWorkspace";


	/**
	 * The constant names are written as the type attribute text and parsed back with valueOf, so
	 * they must match the stored values exactly.
	 */
	public enum ProjectType {
		relative,
		absolute
	}


	/**
	 * Cleared and refilled from the document on each load.
	 */
	private final Vector<Project> projects = new Vector<Project>();

	private KeyStoreManager keystoreManager;
	private File location;
	private Document xmlDocument;
	/**
	 * Set only after loadXml completes without throwing.
	 */
	private boolean loaded;

	public Workspace(KeyStoreManager keystoreManager, File location) {
		this.location = location;
		this.keystoreManager = keystoreManager;


		// create an empty doc
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			this.xmlDocument = db.newDocument();

			Element root = this.xmlDocument.createElement(ROOT_NAME);
			// Inserting before null appends, making this element the document root.
			this.xmlDocument.insertBefore(root, null);
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException("XML parser not installed, reason : " + e.getMessage(), e);
		}

	}

	public Vector<Project> getProjects() {
		if (!loaded) {
			throw new IllegalStateException("Workspace not yet loaded");
		}
		return projects;
	}

	public void addProject(Project project) throws IOException {
		File file = project.getFile();
		// The test uses File.equals, so it compares paths as given. For example, with location
		// /ws, project /ws/p1 is stored as relative "p1", while /other/p2 is stored by its
		// absolute path.
		if (file.getParentFile().equals(this.getLocation())) {
			// child of workspace
			addProjectLocation(ProjectType.relative, file.getName());
		} else {
			// external project
			addProjectLocation(ProjectType.absolute, file.getAbsolutePath());
		}
		this.projects.add(project);
		// addProject does not require a prior load; the entry is added to both the document and
		// the list, and the file is rewritten each time.
		this.storeXml();
	}

	public void addProjectFile(File location) throws IOException {
		Project project = new Project(this, location);
		this.addProject(project);
	}

	public KeyStoreManager getKeystoreManager() {
		return keystoreManager;
	}

	public File getLocation() {
		return this.location;
	}

	// -------------------------------------------------------------------------
	// Xml document access
	// -------------------------------------------------------------------------

	private File getWorkspaceFile() {
		return new File(this.location, WORKSPACE_FILE_NAME);
	}

	private void loadXml() throws IOException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

		// The stream is opened outside the try, so the finally block closes it whether parsing
		// succeeds or fails.
		InputStream in = new FileInputStream(getWorkspaceFile());
		try {
			// reject DOCTYPE declarations so that no external entities are resolved
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			// Use the factory to get a new document builder
			DocumentBuilder builder = factory.newDocumentBuilder();
			// Parse an input stream and build a DOM object
			this.xmlDocument = builder.parse(in);

			// Rebuilds the project list from the freshly parsed document, loading each project's
			// information as it goes.
			this.loadProjects();

			if (this.xmlDocument.getDocumentElement() == null
					|| !ROOT_NAME.equals(this.xmlDocument.getDocumentElement().getNodeName())) {
				// The file is accepted only if its root element is named o11nWorkspace.
				throw new IOException("Not a valide project file");
			}
		} catch (ParserConfigurationException e) {
			throw new IOException("Error while reading config, xml parser exception : " + e.getMessage(), e);
		} catch (SAXException e) {
			throw new IOException("Error while reading xml config : " + e.getMessage(), e);
		} finally {
			if (in != null) {
				in.close();
			}
		}

	}

	public void storeXml() throws IOException {
		try {
			// A missing directory and file are created first; the transform then overwrites the
			// file with the whole document.
			if (!getWorkspaceFile().exists()) {
				if (!this.getLocation().exists()) {
					if (!this.getLocation().mkdirs()) {
						throw new IOException("Unable to create directory : " + getLocation().getAbsolutePath());
					}
				}
				if (!getWorkspaceFile().createNewFile()) {
					throw new IOException("Unable to create file : " + getWorkspaceFile().getAbsolutePath());
				}
			}

			Source source = new DOMSource(xmlDocument);
			Result result = new StreamResult(getWorkspaceFile());

			// Write the DOM document to the file
			TransformerFactory factory = TransformerFactory.newInstance();
			Transformer trans = factory.newTransformer();
			// The output is indented and encoded as UTF-8.
			trans.setOutputProperty(OutputKeys.INDENT, "yes");
			trans.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			trans.transform(source, result);
		} catch (TransformerException e) {
			throw new IOException("Unable to store xml file, reason : " + e.getMessage(), e);
		}
	}

	public Document getXmlDocument() {
		return xmlDocument;
	}

	// -------------------------------------------------------------------------
	// Project
	// -------------------------------------------------------------------------

	private void loadProjects() throws DOMException, IOException {
		this.projects.clear();

		// A missing projects element is created empty, so a document with no projects yields an
		// empty list.
		Element elm = this.getOrCreateElement("projects");
		// Matches every project element under projects, in document order.
		NodeList list = elm.getElementsByTagName("project");
		for (int i = 0; i < list.getLength(); i++) {
			Element element = (Element) list.item(i);
			String projectPath = element.getTextContent();

			String type = element.getAttribute("type");
			// Enum.valueOf throws IllegalArgumentException for a missing or unknown type, which
			// aborts the whole load.
			ProjectType projectType = ProjectType.valueOf(type);

			File projectLoc = null;
			if (projectType == ProjectType.relative) {
				projectLoc = new File(this.location, projectPath);
			} else if (projectType == ProjectType.absolute) {
				projectLoc = new File(projectPath);// absolute path
			}
			// Any entry whose path is not an existing directory aborts the load with an
			// IOException; projects already added stay in the list.
			if (projectLoc == null || !projectLoc.exists() || !projectLoc.isDirectory()) {
				if (projectLoc != null) {
					throw new IOException("Project at path '" + projectLoc.getAbsolutePath() + "' does not exist");
				} else {
					throw new IOException("Project has no location");
				}
			}

			Project project = new Project(this, projectLoc);
			// Each project reads its own information right away, so its dependencies and factory
			// are ready once the workspace is loaded.
			project.loadProjectInformation();
			this.projects.add(project);
		}

	}

	private synchronized Element addProjectLocation(ProjectType type, String location) {
		Element elm = this.getOrCreateElement("projects");
		Element newProject = xmlDocument.createElement("project");
		newProject.setAttribute("type", type.name());
		newProject.setTextContent(location);
		// New entries are appended after the existing ones; the file changes only when storeXml
		// runs.
		elm.insertBefore(newProject, null);
		return elm;
	}

	/**
	 * Removes only the first entry whose text equals the location exactly as stored, which is the
	 * folder name for relative projects. The projects list and the file are left unchanged.
	 */
	public synchronized void removeProjectLocation(String location) {
		if (location == null) {
			throw new NullPointerException("Location cannot be null");
		}
		Element elm = this.getOrCreateElement("projects");
		NodeList list = elm.getElementsByTagName("project");
		for (int i = 0; i < list.getLength(); i++) {
			Element dep = (Element) list.item(i);
			if (dep.getTextContent().equals(location)) {
				elm.removeChild(dep);
				break;
			}
		}
	}


	private Element getOrCreateElement(String elementName) {
		Element root = this.xmlDocument.getDocumentElement();
		// getElementsByTagName searches all descendants of the root, and the first match in
		// document order is used; if there is none, an empty element is created and appended to
		// the root.
		NodeList list = root.getElementsByTagName(elementName);
		Element eName = null;
		if ((list == null) || (list.getLength() == 0)) {
			eName = this.xmlDocument.createElement(elementName);
			root.insertBefore(eName, null);
		} else {
			eName = (Element) list.item(0);
		}
		return eName;
	}

	/**
	 * @return the name of this workspace
	 */
	public synchronized String getName() {
		// On a workspace with no name element, this creates an empty one and returns its empty
		// text.
		return getOrCreateElement("name").getTextContent();
	}

	/**
	 * @param value the name of this workspace
	 */
	public synchronized void setName(String value) {
		getOrCreateElement("name").setTextContent(value);
	}

	// -------------------------------------------------------------------------
	// Methods for creating / loading the workspace
	// -------------------------------------------------------------------------
	public boolean isCreated() throws IOException {
		File file = this.getWorkspaceFile();
		return file.exists();
	}

	public void create() throws IOException {
		if (this.isCreated()) {
			// Refuses to overwrite an existing workspace file.
			throw new IOException("Workspace already created");
		}
		this.storeXml();
	}

	public void load() throws IOException {
		if (!this.isCreated()) {
			throw new IOException("Workspace not yet created, call create() first");
		}
		this.loadXml();
		// loaded stays false if reading or parsing throws.
		this.loaded = true;
	}

	public boolean isLoaded() {
		return this.loaded;
	}

}
