/*
 * Builds workflow token attribute stacks and token state from an XML stream, one SAX callback at a
 * time. processStartElement opens the current stack or attribute and starts a text buffer,
 * characters appends element text to that buffer, and processEndElement decodes the text,
 * optionally decrypts it, and files the value. All progress lives in instance fields shared by
 * these callbacks, so one instance handles one parse at a time. Each loadFrom method parses a
 * string and then copies the collected stacks, and for full tokens the exception and flow flags,
 * into the caller's object.
 */
package ch.dunes.model.workflow;

import ch.dunes.io.UnicodeHelper;
import ch.dunes.model.IArgument;
import ch.dunes.model.task.Task;
import ch.dunes.model.type.ConvertorException;
import ch.dunes.util.xml.BasicXmlReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * A reader which handles workflow tokens, attribute stacks and attributes.<BR>
 * The tokens and everything inside are stored in one or more
 * {@link WorkflowTokenAttributeStack} objects, collected in {@link #getStacks()}.
 * <BR>
 *
 * This reader will decode data found in the stream (xml output), and decrypt
 * sensitive values if requested.
 */

public class XmlWorkflowTokenAttributeReader extends BasicXmlReader {

    protected static final Logger m_log = LoggerFactory.getLogger(XmlWorkflowTokenAttributeReader.class);

    /**
     * Finished stacks in document order. The list is never cleared, so stacks from every parse on
     * this instance collect here, and getStacks hands out this same list.
     */
    private final ArrayList<WorkflowTokenAttributeStack> m_allStacks = new ArrayList<WorkflowTokenAttributeStack>();

    /**
     * Stack opened by the last "stack" start tag; attributes are added to it until its end tag
     * moves it into m_allStacks.
     */
    private WorkflowTokenAttributeStack m_currentStack; 
    private WorkflowTokenAttribute m_currentAttribute;
    private String currentException;
    private String currentExceptionElementName;
    private TransitionType currentTransitionType; 
    /**
     * Defaults to true, so a token without a resume-from-failure element ends up with
     * failFromException false.
     */
    private boolean resumeFromFailure = true;
    private boolean inDefaultErrorHandler;


    // ======================================================================
    // Reading Properties & optional Buffer
    // ======================================================================

    /** Current character reading buffer */
    private StringBuffer m_readingBuffer;

    /** Running attribute is eventually encoded (needs to be decoded) */
    private boolean currentIsEncoded;

    /**
     * Fixed at construction; when set, each attribute value goes through WorkflowTokenHelper after
     * any Unicode decoding.
     */
    private final boolean decryptSensitives;

    public XmlWorkflowTokenAttributeReader() {
        this(false);
    }
    /**
     * @param decryptSensitives if true, sensitive values will be decrypted. Else they will remain encrypted
     */
    public XmlWorkflowTokenAttributeReader(boolean decryptSensitives) {
        super();
        this.decryptSensitives = decryptSensitives;
    }


    // ======================================================================
    // BasicXmlReader Implementation
    // ======================================================================

    /* (non-Javadoc)
    * @see ch.dunes.util.xml.BasicXmlReader#processStartElement(java.lang.String, org.xml.sax.Attributes)
    */
    @Override
    protected void processStartElement(String elm, Attributes att) throws SAXException {
        // Any exception thrown while reading a start tag, such as an unknown transition name, is
        // logged and parsing goes on, leaving the affected field as it was.
        try {
            if (elm.equals("stack")) { // create new stack, and keep adding att to it
                m_currentStack = new WorkflowTokenAttributeStack();
            } else if (elm.equals("att")) {
                String name = att.getValue("n");
                String type = att.getValue("t");
                String encoded = att.getValue("e");
                String scope = att.getValue("s");
                String isNull = att.getValue("isnull");

                // Matches "y" or "Y"; a missing e attribute means the text is taken as is. The
                // flag holds until the next att or exception start tag.
                if (encoded != null && encoded.equalsIgnoreCase("y")) {
                    currentIsEncoded = true;
                } else {
                    currentIsEncoded = false;
                }

                m_currentAttribute = new WorkflowTokenAttribute(name, type);
                // Only "g" maps to TOKEN scope; any other value, or no s attribute, gives LOCAL.
                m_currentAttribute.setScope("g".equals(scope) ? IArgument.Scope.TOKEN : IArgument.Scope.LOCAL);
                // Boolean.valueOf is true only for "true" in any case, so a missing isnull opens a
                // buffer, while isnull="true" opens none here.
                if(!Boolean.valueOf(isNull)){
                	m_readingBuffer = new StringBuffer();
                }
            } else if (elm.equals("exception")) {
                String encoded = att.getValue("encoded");
                if (encoded != null && encoded.equalsIgnoreCase("y")) {
                    currentIsEncoded = true;
                } else {
                    currentIsEncoded = false;
                }
                // Passed through unchanged to the token content as its exception element name.
                currentExceptionElementName = att.getValue("element");
                m_readingBuffer = new StringBuffer();
            } else if (elm.equals("transitionType")) {
                String transitionType = att.getValue("value");
                if (StringUtils.isNotBlank(transitionType)) {
                    // valueOf needs the exact enum constant name; an unknown name throws, which
                    // the catch below logs, and the earlier transition type is kept.
                    currentTransitionType = TransitionType.valueOf(transitionType); 
                }
                m_readingBuffer = new StringBuffer();
            } else if (elm.equals("auth-token")) {
                m_readingBuffer = new StringBuffer();
            } else if (elm.equals("resume-from-failure")) {
                // Boolean.valueOf of a missing value, or anything but "true", gives false, so a
                // resume-from-failure tag without value turns failFromException on.
                this.resumeFromFailure = Boolean.valueOf(att.getValue("value"));
            } else if (elm.equals("in-default-error-handler")) {
                // The tag's presence alone sets the flag; its attributes are not read.
                this.inDefaultErrorHandler = true;
            }
        } catch (Exception ex) {
            m_log.error("Error while parsing", ex); // log and continue
        }
    }

    /* (non-Javadoc)
    * @see ch.dunes.util.xml.BasicXmlReader#processEndElement(java.lang.String)
    */
    @Override
    protected void processEndElement(String elm) throws SAXException {
        if (elm.equals("att")) {
            String val;
            // A null buffer means no text was collected for this attribute, as with isnull="true",
            // and the value stays null.
            if (this.m_readingBuffer != null) {
                val = this.m_readingBuffer.toString();
                m_readingBuffer = null;
            } else {
                val = null;
            }

            // Decoding runs before decryption, so the decryption helper receives the decoded text;
            // a bad encoding aborts the parse with a SAXException instead of being logged.
            if (currentIsEncoded) {
                try {
                    val = UnicodeHelper.decodeString(val);
                } catch (IOException e) {
                    throw new SAXException("Incorrect Unicode String :" + e.getMessage(),e);
                }
            }

            // The attribute's declared type goes to the helper along with the value; a conversion
            // failure aborts the parse and names the attribute.
            if (decryptSensitives) {
                try {
                    val = WorkflowTokenHelper.decryptSensitiveValues(m_currentAttribute.getType(), val);
                } catch (ConvertorException e) {
                    throw new SAXException("cannot convert value of "+m_currentAttribute.getName()+" to decrypt it", e);
                }
            }

            m_currentAttribute.setValue(val);

            // An att element outside any stack element aborts the parse, after its value has been
            // set.
            if (m_currentStack!=null) {

                m_currentStack.add(m_currentAttribute);

            } else {
                throw new SAXException("Attribute without stack");
            }

            m_currentAttribute = null; // garbage
        } else if (elm.equals("stack")) {

            // A stack joins the result list only when its end tag is seen.
            m_allStacks.add(m_currentStack);
            m_currentStack = null;

        } else              if (elm.equals("exception")) {
            String val = null;
            // Empty exception text yields a null exception rather than an empty string, and empty
            // text is never decoded.
            if (m_readingBuffer!=null) {
                if (m_readingBuffer.length()>0) {
                    val = m_readingBuffer.toString();
                    if (currentIsEncoded) {
                        try {
                            val = UnicodeHelper.decodeString(val);
                        } catch (IOException e) {
                            throw new SAXException("Unable to decode exception, reason : "+   e.getMessage(), e);
                        }
                    }
                }
                m_readingBuffer = null;
            }

            this.currentException = val;
        }

    }

    @Override
    protected void postProcessDocument() throws SAXException {
    }

    @Override
    protected void preProcessDocument() throws SAXException {
    }

    /* (non-Javadoc)
    * @see ch.dunes.util.xml.BasicXmlReader#characters(char[], int, int)
    */
    @Override
    public void characters (char[] chars, int start, int length) throws SAXException {

        // SAX may deliver one element's text in several chunks, so chunks are appended; text
        // arriving while no buffer is open is dropped.
        if (m_readingBuffer!=null) {
            m_readingBuffer.append(chars,start,length);
        }
    }

    // ======================================================================
    // Public Methods
    // ======================================================================

    public List<WorkflowTokenAttributeStack> getStacks() {

        return m_allStacks;
    }

    public void loadFromXmlContent(String xmlContent, WorkflowTokenContent tokenContent) {
        // parseWithContent drives the callbacks above, so the fields copied below hold their final
        // values only after it returns.
        parseWithContent(xmlContent);

        // in any case, some new Attribute Stacks are retrieved from the content to use in the WorkflowToken
        tokenContent.attributeStacks = this.getStacks();

        tokenContent.exception = this.currentException;

        tokenContent.exceptionElementName = this.currentExceptionElementName;

        tokenContent.transitionType = this.currentTransitionType;

        // Inverted: the token fails from the exception whenever the XML set resume-from-failure to
        // anything but "true".
        tokenContent.failFromException = !this.resumeFromFailure;
        
        tokenContent.inDefaultErrorHandler = this.inDefaultErrorHandler;

        // Marks the content as filled; the sub-workflow and task loaders below copy only the
        // stacks.
        tokenContent.loaded = true;
    }

    // ======================================================================
    // Public Methods
    // ======================================================================

    public void loadFromXmlSubContent(String xmlContent, SubWorkflowTokenContent tokenContent) {
        parseWithContent(xmlContent);
        tokenContent.attributeStacks = this.getStacks();
    }

    public void loadFromXmlTaskContent(String xmlParameters, Task task) {
        parseWithContent(xmlParameters);
        task.parameterStacks = this.getStacks();
    }
}
