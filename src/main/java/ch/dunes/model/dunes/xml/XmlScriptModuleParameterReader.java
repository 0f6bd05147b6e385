/*
 * Builds ScriptModuleParameter objects from SAX events, either from a single param document or
 * from a parameters element holding several param children. Start tags create the parameter or a
 * text buffer, characters fills the buffer, and end tags move the buffered description onto the
 * current parameter. Inside a parameters list, each parameter is also given its position and
 * appended to the list. readFromXml returns the lone parameter, and getParameters returns the
 * list.
 */
package ch.dunes.model.dunes.xml;

import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.util.xml.BasicXmlReader;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * XmlScriptmoduleParameterReader
 * a simpler read manager to decode a scriptmodule parameter
 * 
 */

public class XmlScriptModuleParameterReader extends BasicXmlReader {

    /**
     * Parameter under construction; in a parameters document it is cleared at each param end tag,
     * so readFromXml then returns null and the list must be read through getParameters.
     */
    private ScriptModuleParameter m_currentParameter;
    private StringBuffer m_readingBuffer;
    private Vector m_parameters;
    /**
     * Zero-based index given to the next listed parameter: two param children get positions 0 and
     * 1.
     */
    private int m_position;
    
    public XmlScriptModuleParameterReader() {
        // nothing
    }
    
	protected void processStartElement(String elm, Attributes att) throws SAXException {
		if (elm.equals("parameters")) {
		    m_parameters = new Vector();
		} else if (elm.equals("param")) {
            // a parameter
            String name = att.getValue("n");
            String type = att.getValue("t");
            m_currentParameter = new ScriptModuleParameter(name, type);
        } else if (elm.equals("description")) {
            m_readingBuffer = new StringBuffer();
        }
	}

	protected void processEndElement(String elm) throws SAXException {
	    if (elm.equals("description")) {
	        if (m_readingBuffer!=null) {
	            // Descriptions that are empty or that appear outside a param are dropped, and
	            // setDescription is not called.
	            if (m_readingBuffer.length()>0 && m_currentParameter!= null) {
	                String desc = m_readingBuffer.toString();
	                m_currentParameter.setDescription(desc);
	            }
	        }
	        m_readingBuffer = null;
	    } else if (elm.equals("param")) {
	        if (m_parameters!=null) {
	            m_currentParameter.setPosition(m_position);
	            m_parameters.add(m_currentParameter);
	            m_position++;
	            m_currentParameter = null;
	        }
	        // a single parameter document keeps its parameter for readFromXml
	    }
	}

	protected void postProcessDocument() throws SAXException {
		// nothing
	}

	protected void preProcessDocument() throws SAXException {
	    m_parameters = null;
	    m_currentParameter = null;
	    m_readingBuffer = null;
	    m_position = 0;
	}

    /* (non-Javadoc)
     * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
     */
    public void characters(char[] ch, int start, int length) throws SAXException {
        if (m_readingBuffer != null) {
            m_readingBuffer.append(ch, start, length);
        }
    }

    public ScriptModuleParameter readFromXml(String xml) {
        parseWithContent(xml);
        return m_currentParameter;
    }

    public ScriptModuleParameter getScriptModuleParameter() {
        return m_currentParameter;
    }
    
    public Vector getParameters() {
        return m_parameters;
    }

}
