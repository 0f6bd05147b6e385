/*
 * Parses a script module XML document into reader fields and copies them onto a ScriptModule. The
 * root element supplies the name, result type, id, version, allowed operations and category. Param
 * children become numbered parameters, and description text goes to the current parameter or,
 * outside a param, to the module. The script element's text becomes the script, and it is decoded
 * first when flagged. Each start tag of a text element opens a fresh buffer, which characters
 * fills and the matching end tag consumes and clears.
 */
package ch.dunes.model.dunes.xml;

import ch.dunes.io.UnicodeHelper;
import ch.dunes.model.XmlModelReader;
import ch.dunes.model.dunes.ScriptModule;
import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.util.URI;
import ch.dunes.util.xml.BasicXmlReader;

import java.io.IOException;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Create a Scriptmodule from xml input
 */

public class XmlScriptModuleReader extends BasicXmlReader implements XmlModelReader {

    private StringBuffer m_readingBuffer = null;
    private boolean m_bufferEncoded;
    private ScriptModuleParameter m_currentParameter = null;
    private Vector m_parameters = new Vector();
    private String m_scriptModuleDescription = null;
    private String m_scriptModuleName = null;	
    private String m_scriptModuleResultType = null;	
    private String m_script = null;
    private String m_categoryName = null;
    /**
     * Position for the next parameter, incremented at each param start tag so parameters are
     * numbered 0, 1, 2 in document order.
     */
    private int m_pos = 0;
    private String m_basePath = null;
    private URI currentUri;
    private String m_moduleId;
    private String m_moduleVersion;
    private String m_allowedOperations;
    
    protected static final Logger log = LoggerFactory.getLogger(XmlScriptModuleReader.class);
    
    public XmlScriptModuleReader(String path) {
        m_basePath = path;
    }
    
    public XmlScriptModuleReader() {
        this("");
    }

	protected void processStartElement(String elm, Attributes att) throws SAXException {
	    // Any exception raised while handling a start tag is logged and swallowed, so parsing
	    // continues.
	    try {
	    	if (elm.equals("dunes-script-module")) {
	    		m_scriptModuleName = att.getValue("name");
	    		m_scriptModuleResultType = att.getValue("result-type");
	    		m_moduleId = att.getValue("id");
	    		m_moduleVersion = att.getValue("version");
	    		m_allowedOperations = att.getValue("allowed-operations");
	    		m_categoryName = att.getValue("category-name");
	    	} else if (elm.equals("param")) {
					// a parameter
					String name = att.getValue("n");
					String type = att.getValue("t");
					m_currentParameter = new ScriptModuleParameter(m_pos, name, type);

					// A buffer is opened here too, so character data directly inside a param with
					// no description child, whitespace included, becomes its description at the
					// param end tag; a description child replaces this buffer.
					m_readingBuffer = new StringBuffer();
					
					m_pos++;	            
		    } else if (elm.equals("description")) {
				m_readingBuffer = new StringBuffer();
		    } else if (elm.equals("script")) {
		       String encoded = att.getValue("encoded");
		       // Only an encoded attribute equal to true, in any case, turns on decoding; a
		       // missing attribute gives false.
		       if (encoded != null && encoded.equalsIgnoreCase("true")) {
		           m_bufferEncoded = true;
		       } else {
		           m_bufferEncoded = false;
		       }
		        
		        m_readingBuffer = new StringBuffer();
		    }    
		} catch (Exception ex) {
			log.error("Error while parsing", ex);
		}
	}

	protected void processEndElement(String elm) throws SAXException {
		if (elm.equals("dunes-script-module")) {
			// Nothing
		} else if (elm.equals("script")) {
			if (m_readingBuffer != null) {
				// An empty script element leaves m_script unchanged, which after
				// preProcessDocument is null.
				if (m_readingBuffer.length() > 0) {
				    String currentScript = m_readingBuffer.toString();
				    if (m_bufferEncoded) {
				        try {
                            currentScript = UnicodeHelper.decodeString(currentScript);
                        } catch (IOException e) {
                            // Unlike start-tag errors, a decoding failure is rethrown as a
                            // SAXException.
                            throw new SAXException("Unable to decode script", e);
                        }
				    }
				    
					m_script = currentScript; 
				}
			}
			
			m_readingBuffer = null;
		} else if (elm.equals("description")) {
			if (m_readingBuffer != null) {
				if (m_readingBuffer.length() > 0) {
					String desc = m_readingBuffer.toString();
					if (m_currentParameter != null) {
						m_currentParameter.setDescription(desc);
					} else {
						// The scriptmodule itself
						m_scriptModuleDescription = desc;
					}
				}
			}
			m_readingBuffer = null;
		} else if (elm.equals("param")) {
			// After a description child the buffer is already null, so that description is not
			// overwritten here.
			if (m_readingBuffer != null) {
				if (!(m_readingBuffer.length() == 0)) {
					String desc = m_readingBuffer.toString();
					m_currentParameter.setDescription(desc);
				}
			} 
			
			m_parameters.add(m_currentParameter);
			m_currentParameter = null;
			m_readingBuffer = null;	        
		}
	}

	protected void postProcessDocument() throws SAXException {
		// nothing
	}

	protected void preProcessDocument() throws SAXException {
	    // A new Vector is assigned rather than clearing the old one, so a Vector returned earlier
	    // is not emptied by the next parse. Name, result type, id, version, allowed operations and
	    // category are not reset here. They change only when a root start tag is read, and each
	    // becomes null if its attribute is missing.
	    m_parameters = new Vector();

	    m_pos = 0;
	    m_script = null;
	    m_scriptModuleDescription = null;
	}

    /**
     * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
     */
    public void characters(char[] ch, int start, int length) throws SAXException {
        if (m_readingBuffer != null) {
            m_readingBuffer.append(ch, start, length);
        }
    }

	public Vector getScriptModuleParameters() {
		return m_parameters;
	}

	public String getScriptModuleName() {
		return m_scriptModuleName;
	}

	public String getScriptModuleDescription() {
		return m_scriptModuleDescription;
	}

	public String getScriptModuleResultType() {
		return m_scriptModuleResultType;
	}

	public String getScriptModuleScript() {
		return m_script;
	}

	public String getScriptModuleCategoryName() {
		return m_categoryName;
	}
	

	public void readScriptModuleFromFile(ScriptModule sm, String path) {
		parseWithPath(path);
		
		// fill the scriptmodule with data
		fillScriptModule(sm, false);
	}

	public void readScriptModuleFromFileContent(ScriptModule sm,
			String content) {
		
		parseWithContent(content);
		
		// fill the scriptmodule with data
		fillScriptModule(sm, false);
	}
	
	private void fillScriptModule(ScriptModule sm, boolean loadFromDatabase) {
		
		// Both callers pass false, so name, description and result type are always copied from the
		// parsed document.
		if (!loadFromDatabase) {	
			sm.setName(getScriptModuleName());
			sm.setDescription(getScriptModuleDescription());
			sm.setResultType(getScriptModuleResultType());
		}
		sm.setParameters(getScriptModuleParameters());
		sm.setAllowedOperations(m_allowedOperations);
		// A document without a version attribute gets 0.0.0.
		if (m_moduleVersion != null) {
			sm.setVersion(m_moduleVersion);
		} else {
			sm.setVersion("0.0.0");
		}
		
	}

	public String getExportedId() {
		return m_moduleId;
	}

	@Override
	public String getExportedVersion() {
		return m_moduleVersion;
	}

	public Object readFromXml(String xml) {
		ScriptModule sm = new ScriptModule(null,null);
		// The content object is initialised before the script is stored through
		// getScriptModuleContent; the category name is not applied to the module here.
		sm.initScriptModuleContent();
		readScriptModuleFromFileContent(sm, xml);
		sm.getScriptModuleContent().setScript(getScriptModuleScript());
		sm.setAllowedOperations(m_allowedOperations);
		sm.setId(m_moduleId);
		
		return sm;
	}
}
