/*
 * SAX reader that turns workflow input content XML into a WorkflowInputContent. Parameters come
 * from "param" elements, attributes from "att" elements, and the presentation is built by a nested
 * XmlPresentationReader. preProcessDocument creates fresh lists and an empty presentation. The
 * start, end and characters callbacks fill them through shared per-element state.
 * fillWorkflowInputContent runs the parse and copies the results into a given content object. That
 * shared state makes one instance unsuitable for parsing two documents at once.
 */
package ch.dunes.model.workflow;

import ch.dunes.io.UnicodeHelper;
import ch.dunes.model.XmlModelReader;
import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.model.presentation.ParameterPresentation;
import ch.dunes.model.presentation.XmlPresentationReader;
import ch.dunes.model.type.ConvertorException;
import ch.dunes.util.xml.BasicXmlReader;

import java.io.IOException;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class XmlWorkflowInputContentReader extends BasicXmlReader implements XmlModelReader {

	private static Logger log = LoggerFactory.getLogger(XmlWorkflowInputContentReader.class);

	private ArrayList<ScriptModuleParameter> m_parameters;
	private ArrayList<WorkflowTokenAttribute> m_attributes;

	private ScriptModuleParameter m_currentParameter;
	private WorkflowTokenAttribute m_currentAttribute;

	private ParameterPresentation m_presentation;

	private XmlPresentationReader m_presentationReader;

	/**
	 * Collects text from an "att" or "description" start until an "att" or "param" end. Text
	 * arriving while it is null is not buffered.
	 */
	private StringBuffer m_readingBuffer;
	
	private boolean currentIsEncoded;
	/**
	 * When true, each attribute value is passed through WorkflowTokenHelper.decryptSensitiveValues
	 * along with its type.
	 */
	private final boolean decryptSensitives;

	public XmlWorkflowInputContentReader() {
		// The default is to return attribute values as stored, without decryption.
		this(false);
	}

	public XmlWorkflowInputContentReader(boolean decryptSensitives) {
		this.decryptSensitives = decryptSensitives;
	}

	@Override
	protected void processStartElement(String elm, Attributes att) throws SAXException {
		if (elm.equals("atts")) {
			m_attributes = new ArrayList<WorkflowTokenAttribute>();
		} else if (elm.equals("parameters")) {
			m_parameters = new ArrayList<ScriptModuleParameter>();
		} else if (elm.equals("att")) {
			String name = att.getValue("n");
			String type = att.getValue("t");
			String encoded = att.getValue("e");
			// The "e" flag is compared case-insensitively with "y". Any other value, or no flag at
			// all, means plain text.
			if (encoded != null && encoded.equalsIgnoreCase("y") ) {
				//each Attribute with this "e" flag should be encoded and we should decode it
				currentIsEncoded =	true;	
			} else {
				currentIsEncoded =	false;
			}
			m_currentAttribute = new WorkflowTokenAttribute(name, type);
			m_readingBuffer = new StringBuffer();
		} else if (elm.equals("param")) {
			String type = att.getValue("type");
			String name = att.getValue("name");
			// The index is the number of parameters already read, so parameters are numbered 0, 1,
			// 2 in document order.
			m_currentParameter = new ScriptModuleParameter(m_parameters.size(), name, type);
		} else if (elm.equals("description")) {
			m_readingBuffer = new StringBuffer();
		} else if (elm.equals("presentation")) {
			// The nested reader fills the m_presentation object created in preProcessDocument.
			m_presentationReader = new XmlPresentationReader(m_presentation);
		}

		// Because the reader was just created, it also receives the "presentation" start element
		// itself, and then every event until the matching end.
		if (m_presentationReader != null) {
			m_presentationReader.processStartElement(elm, att);
		}
	}

	@Override
	protected void processEndElement(String elm) throws SAXException {
		if (elm.equals("att")) {
			if (m_currentAttribute != null) {

				String val = "";
				if (m_readingBuffer != null) {
					val = m_readingBuffer.toString();
					m_readingBuffer = null;
					// Unicode decoding runs before decryption, so decryption always sees the
					// decoded text.
					if( currentIsEncoded ){
						try {
							val = UnicodeHelper.decodeString(val);			
						} catch (IOException e) {
							
							// A bad encoded value aborts the whole parse.
							throw new SAXException("Incorrect Unicode String :" 
									+ e.getMessage() );
						}
						
					}
					
					if( decryptSensitives ) {
						try {
							val = WorkflowTokenHelper.decryptSensitiveValues(m_currentAttribute.getType(), val);
						} catch (ConvertorException e) {
							throw new SAXException("cannot convert value of " + m_currentAttribute.getName() + " to decrypt it", e);
						}
					}
					
				}

				// An empty att element yields "" as its value.
				m_currentAttribute.setValue(val);
				m_attributes.add(m_currentAttribute);
				m_currentAttribute = null;
			}
			m_readingBuffer = null;
		} else if (elm.equals("param")) {
			if (m_currentParameter != null) {
				m_parameters.add(m_currentParameter);
				m_currentParameter = null;
			}
			m_readingBuffer = null;
		} else if (elm.equals("description")) {
			// Only non-empty descriptions inside a "param" element are kept; others are dropped.
			if (m_readingBuffer != null && m_readingBuffer.length() > 0&& m_currentParameter != null ) {
				String desc = m_readingBuffer.toString() ;
				m_currentParameter.setDescription(desc);
			}
		} else if (elm.equals("presentation")) {
			if (m_presentationReader != null) {
				// The reader is cleared after handling its own end element, so the forwarding
				// check below does not send that element twice.
				m_presentationReader.processEndElement(elm);
				m_presentationReader = null;
			}
		}

		if (m_presentationReader != null) {
			m_presentationReader.processEndElement(elm);
		}
	}

	@Override
	protected void postProcessDocument() throws SAXException {
	}

	@Override
	protected void preProcessDocument() throws SAXException {
		m_parameters = new ArrayList<ScriptModuleParameter>();
		m_attributes = new ArrayList<WorkflowTokenAttribute>();
		m_presentation = new ParameterPresentation();
	}

	@Override
	public Object readFromXml(String xml) {

		// The content is built with no factory and no id, keeps the raw XML, and is then filled
		// from it.
		WorkflowInputContent wic = new WorkflowInputContent(null, null);
		wic.setXmlContent(xml);
		fillWorkflowInputContent(wic, xml);
		return wic;
	}

	@Override
	public String getExportedId() {
		return null;
	}

	@Override
	public String getExportedVersion() {
		return null;
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// Text inside a presentation goes to the nested reader, and also to the buffer whenever
		// one is open.
		if (m_presentationReader != null) {
			m_presentationReader.characters(ch, start, length);
		}
		if (m_readingBuffer != null) {
			m_readingBuffer.append(ch, start, length);
		}
	}

	public void fillWorkflowInputContent(WorkflowInputContent wic, String xmlContent) {
		// Null XML leaves wic untouched. Otherwise, its parameters, attributes and presentation
		// are replaced with this parse's results.
		if (xmlContent != null) {
			parseWithContent( xmlContent );

			wic.setParameters(m_parameters);
			wic.setAttributes(m_attributes);
			wic.setPresentation(m_presentation);
		}
	}

}
