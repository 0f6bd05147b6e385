package ch.dunes.gui.inspector;

import ch.dunes.gui.editor.Inspector;
import ch.dunes.util.xml.BasicXmlReader;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Builds inspector descriptors from an XML document into the factory passed to parse. Descriptor,
 * field, separator and box elements are expected in that nesting; other element names are ignored.
 */
public class XmlDescriptorReader extends BasicXmlReader {

	/** The current factory which creates the descriptor */
	private ObjectInspectorFactory currentFactory = null;
	
	/** The current descriptor currently parsed and created */
	private ObjectInspectorDescriptor currentDescriptor = null;
	
	/** The current field currently parsed and created */
	private ObjectInspectorField currentField = null; 

	/**
	 * @see BasicXmlReader#processStartElement(String, Attributes)
	 */
	protected void processStartElement(String elm, Attributes att) throws SAXException {
		// Element names match case-insensitively, so "Descriptor" and "DESCRIPTOR" open a
		// descriptor too.
		if (elm.equalsIgnoreCase("descriptor")) {				
			String clazzString = att.getValue("class");
			String opaqueString = att.getValue("opaque");
			String bgcolor = att.getValue("bgcolor");
			
			// The descriptor is created before the class lookup, so a failed lookup leaves a
			// half-built descriptor in currentDescriptor while the SAXException propagates.
			currentDescriptor = new ObjectInspectorDescriptor();
			try {
				// We load the class of this object
				Class clazz = Class.forName(clazzString, false, currentFactory.getClass().getClassLoader());
				
				// We update the current descriptor
				currentDescriptor.setClassType(clazz);
				
				// We apply some style for this component panel
				if (opaqueString != null)
					currentDescriptor.setOpaque(new Boolean(opaqueString));
				
				if (bgcolor != null)
					currentDescriptor.setBgColor(bgcolor);
				
			} catch (ClassNotFoundException e) {
				// Class.forName is told not to initialize the class; only its identity is needed
				// here.
				throw new SAXException("Unable to create descriptor for class : " + clazzString + ", reason : "+e.getMessage());
			}
			
		} else if (elm.equalsIgnoreCase("field")) {
			String name = att.getValue("name");
			String type = att.getValue("type");
			String inspectorClassName = att.getValue("inspector-class");
			String call = att.getValue("call");
			// A field needs either a type or an inspector class; type wins when both are given and
			// the inspector class is then never loaded.
			currentField = new ObjectInspectorField(name, call);
			if (type != null) {
				currentField.setType(type);
			} else {
				if (inspectorClassName == null) {
					throw new SAXException("Descriptor field : " + name + " as no type nor inspector class defined !");
				}
				
				try {
					// Unlike the descriptor class, the inspector class is initialized because an
					// instance is created right away through its no-argument constructor.
					Class clazz = Class.forName(inspectorClassName, true, currentFactory.getClass().getClassLoader());
					Inspector ins = (Inspector)clazz.newInstance();
					currentField.setInsepctor(ins);
				} catch (ClassNotFoundException e) {
					throw new SAXException("Descriptor field : " + name + " inspector class not found : " + e.getMessage());
				} catch (InstantiationException e) {
					throw new SAXException("Descriptor field : " + name + " inspector class not instantiable : " + e.getMessage());
				} catch (IllegalAccessException e) {
					throw new SAXException("Descriptor field : " + name + " inspector class not accessible : " + e.getMessage());
				}		
			}

		} else if (elm.equalsIgnoreCase("separator")) {
			String name = att.getValue("name");
			currentField = new SeparatorField(name);
		
		} else if (elm.equalsIgnoreCase("box")) {
			String h = att.getValue("height");
			currentField = new BoxField(h);
		}

	}
	
	/**
	 * @see BasicXmlReader#processEndElement(String)
	 */
	protected void processEndElement(String elm) throws SAXException {
		// End tags commit the object built by the matching start tag, then clear it so a later
		// element cannot add it twice.
		if (elm.equalsIgnoreCase("descriptor")) {
			
			// We add the built descriptor to the factory
			if (currentDescriptor != null)
				currentFactory.addDescritor(currentDescriptor);
			
			currentDescriptor = null;
			
		} else if (elm.equalsIgnoreCase("field")) {
			
			// We add the field to the descriptor
			if (currentField != null)
				currentDescriptor.addField(currentField);
			
			// Field, separator and box all share currentField, so they cannot nest inside each
			// other.
			currentField = null;
			
		} else if (elm.equalsIgnoreCase("separator")) {
		
			// We add the field to the descriptor
			if (currentField != null)
				currentDescriptor.addField(currentField);
		
			currentField = null;
			
		} else if (elm.equalsIgnoreCase("box")) {
			// We add the field to the descriptor
			if (currentField != null)
				currentDescriptor.addField(currentField);
		
			currentField = null;
		}
	}
	
	/**
	 * @see BasicXmlReader#postProcessDocument()
	 */
	protected void postProcessDocument() throws SAXException {
	}
	
	/**
	 * @see BasicXmlReader#preProcessDocument()
	 */
	protected void preProcessDocument() throws SAXException {
	}
	
	
	/**
	 * Parse the given document and add the descriptors to the given factory
	 * @param factory		the factory receiving the descriptors
	 * @param resourceName	resource name of the document to parse
	 */
	public void parse(ObjectInspectorFactory factory, String resourceName) {
		// The factory must be set before parsing, because the start handler uses its class loader
		// to resolve class names.
		this.currentFactory = factory;
		parseWithResource(resourceName);
	}
}
