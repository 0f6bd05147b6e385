/*
 * Turns the scripting API's XML form into description objects. load() parses the built-in resource
 * into this reader's object, enumeration and type vectors. readSDKModule parses a plug-in document
 * into a new SDKModule, and addSDKModule stores it in place of any module with the same name. The
 * name lookups search the built-in lists first and then each module in the order the modules were
 * stored. Parsing runs from parse through readContent to readObject, readParameters and
 * readBrowsable, which read only direct child elements. Each mutator locks the vector it changes
 * and then calls didChange.
 */
package ch.dunes.scripting.api.xml;

import ch.dunes.scripting.api.AttributeDescription;
import ch.dunes.scripting.api.BrowsableDescription;
import ch.dunes.scripting.api.CodeExample;
import ch.dunes.scripting.api.ConstructorDescription;
import ch.dunes.scripting.api.EnumerationDescription;
import ch.dunes.scripting.api.EventDescription;
import ch.dunes.scripting.api.MethodDescription;
import ch.dunes.scripting.api.ObjectDescription;
import ch.dunes.scripting.api.ParameterDescription;
import ch.dunes.scripting.api.PossibleValue;
import ch.dunes.scripting.api.ReturnType;
import ch.dunes.scripting.api.SDKModule;
import ch.dunes.scripting.api.StringSetDescription;
import ch.dunes.scripting.api.TypeDescription;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads the scripting API from its XML form: the built-in API ({@code <api>}, resource
 * "vso-api.xml" beside this class) and the API of each plug-in ({@code <module>}, written by the
 * server). Both hold {@code object}, {@code enumeration} and {@code type} elements:
 *
 * <pre>
 * &lt;module name="" display-name="" version=""&gt;
 *   &lt;description/&gt;
 *   &lt;object name="" display-name="" type="0|1|3|4" state=""&gt;
 *     &lt;description/&gt;
 *     &lt;constructor&gt;&lt;description/&gt;&lt;parameter .../&gt;&lt;/constructor&gt;
 *     &lt;attribute name="" type="" read-only="true|false"&gt;&lt;description/&gt;&lt;example/&gt;&lt;/attribute&gt;
 *     &lt;method name="" return-type="" return-enumeration="" code=""&gt;
 *       &lt;description/&gt;&lt;return-description/&gt;
 *       &lt;parameter name="" type="" enumeration=""&gt;&lt;description/&gt;&lt;/parameter&gt;&lt;example/&gt;
 *     &lt;/method&gt;
 *     &lt;event name=""&gt;&lt;description/&gt;&lt;/event&gt;
 *   &lt;/object&gt;
 *   &lt;enumeration name="" display-name="" string-set="true|false"&gt;
 *     &lt;description/&gt;&lt;value name="" display-name=""&gt;&lt;description/&gt;&lt;/value&gt;
 *   &lt;/enumeration&gt;
 *   &lt;type name="module:type" display-name="" script-object=""&gt;&lt;description/&gt;&lt;/type&gt;
 * &lt;/module&gt;
 * </pre>
 */
public class ApiXmlReader {

	private static final Logger log = LoggerFactory.getLogger(ApiXmlReader.class);

	/**
	 * A relative name, so getResourceAsStream looks for it in this class's package directory.
	 */
	public static final String API_RESOURCE = "vso-api.xml";

	/**
	 * Filled by load and addObjectDescriptions; the getters hand out these same vectors, not
	 * copies.
	 */
	private final Vector<ObjectDescription> objects = new Vector<ObjectDescription>();
	private final Vector<EnumerationDescription> enumerations = new Vector<EnumerationDescription>();
	private final Vector<TypeDescription> types = new Vector<TypeDescription>();
	/**
	 * Plug-in APIs, searched after the built-in lists and in the order they were added.
	 */
	private final Vector<SDKModule> modules = new Vector<SDKModule>();

	/**
	 * Reads the built-in API; without the resource the API stays empty.
	 */
	public void load() {
		InputStream in = ApiXmlReader.class.getResourceAsStream(API_RESOURCE);
		if (in == null) {
			log.warn("Scripting API resource " + API_RESOURCE + " not found");
			return;
		}
		// The inner try closes the stream even when parsing fails. The outer catch logs every
		// failure, including one from close, so load never throws. Descriptions read before the
		// failure stay in the lists.
		try {
			try {
				Element root = parse(new InputSource(in));
				readContent(root, objects, enumerations, types);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			log.error("Unable to read the scripting API : " + e.getMessage(), e);
		}
		// Runs after a failed parse too, but not when the resource is missing, because of the
		// early return.
		didChange();
	}

	/**
	 * Reads the API of a plug-in; the module takes the given name.
	 */
	public static SDKModule readSDKModule(String moduleName, String xml) throws IOException, SAXException {
		// The root element's name is not checked, so an api root and a module root are read the
		// same way.
		Element root = parse(new InputSource(new StringReader(xml)));
		SDKModule module = new SDKModule(moduleName);
		// Takes display-name, state and description from the root element.
		readBrowsable(root, module);
		module.setName(moduleName);
		// Null when the version attribute is absent or empty.
		module.setVersion(attribute(root, "version"));
		readContent(root, module.getObjectDescriptions(), module.getEnumerationDescriptions(), module.getTypeDescriptions());
		return module;
	}

	/**
	 * Adds a plug-in API, replacing the one of the same name.
	 */
	public void addSDKModule(SDKModule module) {
		synchronized (modules) {
			// Walks backwards so that removing index i does not shift entries still to be checked.
			// Every earlier module with the same name is removed, not just the first.
			for (int i = modules.size() - 1; i >= 0; i--) {
				if (modules.get(i).getName().equals(module.getName())) {
					modules.remove(i);
				}
			}
			modules.add(module);
		}
		// Called after the lock is released.
		didChange();
	}

	/**
	 * Adds objects, replacing those of the same name.
	 */
	public void addObjectDescriptions(Collection<ObjectDescription> descriptions) {
		synchronized (objects) {
			for (ObjectDescription description : descriptions) {
				// Each description also removes ones added earlier from the same collection, so
				// the last one wins. For example, adding A and then a second A leaves only the
				// second.
				for (int i = objects.size() - 1; i >= 0; i--) {
					if (objects.get(i).getName().equals(description.getName())) {
						objects.remove(i);
					}
				}
				objects.add(description);
			}
		}
		didChange();
	}

	/**
	 * Called after the API changed.
	 */
	protected void didChange() {
	}

	/**
	 * The live vector; later loads and additions show through it.
	 */
	public Vector<ObjectDescription> getAllObjects() {
		return objects;
	}

	public Vector<EnumerationDescription> getAllEnumerations() {
		return enumerations;
	}

	public Vector<TypeDescription> getAllTypes() {
		return types;
	}

	public Vector<SDKModule> getAllSKDModules() {
		return modules;
	}

	/**
	 * A built-in object, else a plug-in object; null when none has this name.
	 */
	public ObjectDescription getObjectWithName(String name) {
		// A built-in object wins over a plug-in one. Among plug-ins, the first module that has the
		// name wins, and a replaced module moves to the end because addSDKModule appends it.
		ObjectDescription found = find(objects, name);
		synchronized (modules) {
			for (int i = 0; found == null && i < modules.size(); i++) {
				found = find(modules.get(i).getObjectDescriptions(), name);
			}
		}
		return found;
	}

	public EnumerationDescription getEnumerationWithName(String name) {
		EnumerationDescription found = find(enumerations, name);
		synchronized (modules) {
			for (int i = 0; found == null && i < modules.size(); i++) {
				found = find(modules.get(i).getEnumerationDescriptions(), name);
			}
		}
		return found;
	}

	public TypeDescription getTypeWithName(String name) {
		TypeDescription found = find(types, name);
		synchronized (modules) {
			for (int i = 0; found == null && i < modules.size(); i++) {
				found = find(modules.get(i).getTypeDescriptions(), name);
			}
		}
		return found;
	}

	/**
	 * Matches the module name exactly, case included.
	 */
	public SDKModule getSDKModuleWithName(String name) {
		return find(modules, name);
	}

	private static <T extends BrowsableDescription> T find(List<T> list, String name) {
		// Holds the list's own lock during the scan. For a Vector this is the lock its
		// synchronized methods use.
		synchronized (list) {
			for (T description : list) {
				if (description.getName().equals(name)) {
					return description;
				}
			}
		}
		return null;
	}

	// ----------------------------------------------------------------- reading

	private static Element parse(InputSource source) throws IOException, SAXException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Any document that contains a DOCTYPE declaration fails to parse with a SAXException.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse(source);
			return document.getDocumentElement();
		} catch (ParserConfigurationException e) {
			// Wrapped so callers see only IOException or SAXException.
			throw new SAXException(e);
		}
	}

	private static void readContent(Element root, List<ObjectDescription> objects, List<EnumerationDescription> enumerations, List<TypeDescription> types) {
		// Objects first, then enumerations, then types, each in document order and only from
		// direct children of the root.
		for (Element element : children(root, "object")) {
			objects.add(readObject(element));
		}
		for (Element element : children(root, "enumeration")) {
			// Only the exact value "true" gives a StringSetDescription; an absent attribute or any
			// other value gives a plain enumeration.
			EnumerationDescription enumeration = "true".equals(attribute(element, "string-set")) ? new StringSetDescription(attribute(element, "name"))
					: new EnumerationDescription(attribute(element, "name"));
			readBrowsable(element, enumeration);
			for (Element valueElement : children(element, "value")) {
				PossibleValue value = new PossibleValue(attribute(valueElement, "name"));
				value.setDisplayName(attribute(valueElement, "display-name"));
				value.setDescrption(text(valueElement, "description"));
				enumeration.addPossibleValue(value);
			}
			enumerations.add(enumeration);
		}
		for (Element element : children(root, "type")) {
			TypeDescription type = new TypeDescription(attribute(element, "name"));
			readBrowsable(element, type);
			type.setScriptObjectName(attribute(element, "script-object"));
			types.add(type);
		}
	}

	private static ObjectDescription readObject(Element element) {
		ObjectDescription object = new ObjectDescription(attribute(element, "name"));
		readBrowsable(element, object);
		String type = attribute(element, "type");
		// An absent or empty type leaves the object's default. A non-numeric type throws
		// NumberFormatException: load catches it, but readSDKModule passes it on to its caller.
		if (type != null) {
			object.setType(Integer.parseInt(type));
		}
		for (Element child : children(element, "constructor")) {
			// A constructor takes the name of the object it builds.
			ConstructorDescription constructor = new ConstructorDescription(object.getName());
			readBrowsable(child, constructor);
			for (ParameterDescription parameter : readParameters(child)) {
				constructor.addParameter(parameter);
			}
			object.addConstructor(constructor);
		}
		for (Element child : children(element, "attribute")) {
			AttributeDescription attribute = new AttributeDescription(attribute(child, "name"));
			readBrowsable(child, attribute);
			attribute.setType(attribute(child, "type"));
			// Only the exact value "true" makes the attribute read-only; absent means writable.
			attribute.setReadonly("true".equals(attribute(child, "read-only")));
			for (Element example : children(child, "example")) {
				attribute.addCodeExample(new CodeExample(example.getTextContent()));
			}
			object.addAttribute(attribute);
		}
		for (Element child : children(element, "method")) {
			MethodDescription method = new MethodDescription(attribute(child, "name"));
			readBrowsable(child, method);
			method.setAutocompletionCode(attribute(child, "code"));
			String returnType = attribute(child, "return-type");
			// An absent, empty or "void" return type sets no ReturnType, so return-enumeration and
			// return-description are not read.
			if (returnType != null && !"void".equals(returnType)) {
				ReturnType ret = new ReturnType();
				ret.setType(returnType);
				ret.setEnumerationName(attribute(child, "return-enumeration"));
				ret.setDescrption(text(child, "return-description"));
				method.setReturnType(ret);
			}
			for (ParameterDescription parameter : readParameters(child)) {
				method.addParameter(parameter);
			}
			// getTextContent keeps the example's whitespace and line breaks as written.
			for (Element example : children(child, "example")) {
				method.addCodeExample(new CodeExample(example.getTextContent()));
			}
			object.addMethod(method);
		}
		for (Element child : children(element, "event")) {
			EventDescription event = new EventDescription(attribute(child, "name"));
			readBrowsable(child, event);
			object.addEvent(event);
		}
		return object;
	}

	/**
	 * Keeps document order. State is not read here, unlike elements that go through readBrowsable.
	 */
	private static List<ParameterDescription> readParameters(Element element) {
		List<ParameterDescription> parameters = new ArrayList<ParameterDescription>();
		for (Element child : children(element, "parameter")) {
			ParameterDescription parameter = new ParameterDescription(attribute(child, "name"));
			parameter.setDisplayName(attribute(child, "display-name"));
			parameter.setType(attribute(child, "type"));
			parameter.setEnumerationName(attribute(child, "enumeration"));
			parameter.setDescrption(text(child, "description"));
			parameters.add(parameter);
		}
		return parameters;
	}

	/**
	 * Each value is null when its attribute or child element is missing. Only the first
	 * description child is used.
	 */
	private static void readBrowsable(Element element, BrowsableDescription description) {
		description.setDisplayName(attribute(element, "display-name"));
		description.setState(attribute(element, "state"));
		description.setDescrption(text(element, "description"));
	}

	/**
	 * Null when the attribute is absent or empty.
	 */
	private static String attribute(Element element, String name) {
		String value = element.getAttribute(name);
		// DOM getAttribute returns an empty string for an absent attribute, so absent and empty
		// both come out as null.
		return value.length() == 0 ? null : value;
	}

	/**
	 * The text of the first child element of that name, or null.
	 */
	private static String text(Element element, String childName) {
		List<Element> found = children(element, childName);
		// getTextContent joins the text of any nested elements as well.
		return found.isEmpty() ? null : found.get(0).getTextContent();
	}

	private static List<Element> children(Element element, String name) {
		List<Element> result = new ArrayList<Element>();
		// Only direct children are scanned. Unlike getElementsByTagName, a nested element of the
		// same name, such as a parameter's description, is not picked up for its parent.
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			// getNodeName is the qualified name, so an element written with a namespace prefix
			// does not match.
			if (node instanceof Element && name.equals(node.getNodeName())) {
				result.add((Element) node);
			}
		}
		return result;
	}
}
