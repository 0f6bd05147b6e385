/*
 * Rebuilds a VersionHistory from XML. The items element creates the history with an empty item
 * list, and each item element creates a VersionHistoryItem that is appended at its end tag. Child
 * elements fill that item's version, date, user, comment and content. A last-content-signature
 * element sets the history's Base64-decoded signature. Text elements each open a fresh buffer at
 * their start tag; characters appends to it and the end tag reads it.
 */
package ch.dunes.model.dunes.xml;

import ch.dunes.login.Base64;
import ch.dunes.model.XmlModelReader;
import ch.dunes.model.dunes.VersionHistory;
import ch.dunes.model.dunes.VersionHistoryItem;
import ch.dunes.util.TimeHelper;
import ch.dunes.util.xml.BasicXmlReader;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * XmlVersionHistoryReader
 * translates a xml documents into a versionhistory object
 *
 */



public class XmlVersionHistoryReader extends BasicXmlReader implements XmlModelReader {
    
	/**
	 * Never reset to null after an end tag, so character data between elements is appended to the
	 * previous buffer until the next text element replaces it.
	 */
	private StringBuffer readingBuffer = null;
	private VersionHistory versionHistory = null;
	private VersionHistoryItem item = null;
	/**
	 * Initialized flag from the content start tag, passed to readContent at the matching end tag.
	 */
	private boolean contentInitialized;
    
    protected static final Logger log = LoggerFactory.getLogger(XmlVersionHistoryReader.class);
    
    
    public XmlVersionHistoryReader() {
    }
    
    
    /* (non-Javadoc)
     * 
     * @see ch.dunes.util.xml.BasicXmlReader#processStartElement(java.lang.String,
     *      org.xml.sax.Attributes)
     */
    protected void processStartElement(String elm, Attributes att) throws SAXException {
        try {
            if (elm.equals("items")) {
                // the "topmost" element
            	versionHistory = new VersionHistory(""); 
            	versionHistory.setVersionHistoryItems(new ArrayList<VersionHistoryItem>());
            } else if (elm.equals("item")) {
                item = new VersionHistoryItem();
            } else if (elm.equals("content")) {
            	// Boolean.valueOf yields true only for the text true in any case; a missing
            	// attribute gives false.
            	contentInitialized = Boolean.valueOf(att.getValue("initialized")).booleanValue();
            	readingBuffer = new StringBuffer();
            } else if (elm.equals("ver")) {
            	readingBuffer = new StringBuffer();
            } else if (elm.equals("date")) {
                readingBuffer = new StringBuffer();            
            } else if (elm.equals("user")) {
                readingBuffer = new StringBuffer();        
            } else if (elm.equals("cm")) {
                readingBuffer = new StringBuffer();        
            } else if (elm.equals("last-content-signature")) {
                readingBuffer = new StringBuffer();
            }
        } catch (Exception e) {
        	log.error("Error while parsing");
        	e.printStackTrace();
        }

    }
    
    /* (non-Javadoc)
     * 
     * @see ch.dunes.util.xml.BasicXmlReader#processEndElement(java.lang.String)
     */
    protected void processEndElement(String elm) throws SAXException {
        // An item or text element met before any items or item element leaves versionHistory or
        // item null. The resulting exception is logged and swallowed, so that element's data is
        // lost but parsing goes on.
        try {
        	if (elm.equals("items")) {
        		// nothing (all done)
        	} else if (elm.equals("item")) {
        		versionHistory.addVersionHistoryItem(item);
        	} else if (elm.equals("content")) {
        		item.readContent(readingBuffer.toString(), contentInitialized);
        	} else if (elm.equals("contentInitialized")) {
        		
        		// Handled only as an end tag; no buffer is opened for this element.
        		item.setContentInitialized();
        	} else if (elm.equals("ver")) {
        		item.setVersion(readingBuffer.toString());
        	} else if (elm.equals("date")) {
        		item.setDate(TimeHelper.dateFromString(readingBuffer.toString()));
        	} else if (elm.equals("user")) {
        		item.setUsername(readingBuffer.toString());
        	} else if (elm.equals("cm")) {
        		// Turns the escaped sequence back into a CDATA terminator, for example a]]&gt;b
        		// becomes a]]>b.
        		item.setComment(readingBuffer.toString().replaceAll("]]&gt;", "]]>"));	
            } else if (elm.equals("last-content-signature")) {
                versionHistory.setLastContentSignature(Base64.decode(readingBuffer.toString().toCharArray()));                
            }
        } catch (Exception e) {
        	log.error("Error while parsing");
        	e.printStackTrace();
        }

    }
    
    /* (non-Javadoc)
     * 
     * @see ch.dunes.util.xml.BasicXmlReader#postProcessDocument()
     */
    protected void postProcessDocument() throws SAXException {
        // nothing
    }
    
    /* (non-Javadoc)
     * 
     * @see ch.dunes.util.xml.BasicXmlReader#preProcessDocument()
     */
    protected void preProcessDocument() throws SAXException {
        // nothing
    }
    
    /**
     * Returns null if the document has no items element. Since preProcessDocument does nothing, a
     * reused reader instead returns the history from its previous parse.
     */
    public VersionHistory readFromXml(String xml) {
        parseWithContent(xml);
        return versionHistory;
    }

	public String getExportedId() {
		return null;	// Not supported here
	}

	@Override
	public String getExportedVersion() {
		return null;	// Not supported here
	}

	public void characters(char[] ch, int start, int length)
	throws SAXException {

        if (readingBuffer != null) {
            readingBuffer.append(ch, start, length);
        }
	}

	/**
	 * @return the versionHistory
	 */
	public VersionHistory getVersionHistory() {
		return versionHistory;
	}
}
