package ch.dunes.xml.sdk;

import ch.dunes.util.security.FileHandlerAccessRights;
import ch.dunes.util.security.FileHandlerAccessRightsFactory;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.Charset;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 *
 *
* This class provides a simplest use of a XML file.
 */
public class XMLManager {
    /**
     * <p/>
     * Class factory to simplify the use of xml and xsl files.
     */
    public XMLManager() {

    }


    /**
     * <p/>
     * Creates a new, empty Document object using Xerces.
     *
     * @param dtd document type def.
     * @return The created document.
     * @exception java.io.IOException 
     * @exception org.xml.sax.SAXException 
     * @exception javax.xml.parsers.ParserConfigurationException 
     */
    static public Document newDocument(String dtd) throws IOException,SAXException,ParserConfigurationException
    {
        DocumentBuilder builder = null;
        DocumentBuilderFactory factory = createDocumentBuilderFactory();
        
       	factory.setNamespaceAware(true);
       	factory.setValidating(true);
    	builder = factory.newDocumentBuilder();
        Document document = builder.newDocument();

        return document;
    }


    /**
     * <p/>
      * Creates a new, empty Document object using Xerces.
     *
     * @return The created document.
     * @exception java.io.IOException
     * @exception org.xml.sax.SAXException
     * @exception javax.xml.parsers.ParserConfigurationException
   */
    static public Document newDocument() throws IOException,SAXException,ParserConfigurationException
    {
        DocumentBuilder builder = null;
        DocumentBuilderFactory factory = createDocumentBuilderFactory();
       	factory.setNamespaceAware(true);
    	builder = factory.newDocumentBuilder();
        Document document = builder.newDocument();

        return document;
    }


    /**
     * <p/>
     * Factory method to create a document builder factory for the xerces parser
     *
     * @return The created DocumentBuilderFactory.
     * @exception org.xml.sax.SAXException
     */
    static public DocumentBuilderFactory createDocumentBuilderFactory() throws SAXException {
    	try {
        // The factory class is loaded by name rather than through
        // DocumentBuilderFactory.newInstance(), so every builder in this class uses the JDK's
        // internal Xerces whatever the JAXP lookup settings say.
        String className = "com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl";

    		Class<?> clazz = Class.forName(className);
    		DocumentBuilderFactory factory = (DocumentBuilderFactory)clazz.newInstance();
    		// External general and parameter entities are switched off on every factory this
    		// method returns, so parsed documents do not pull in content those entities declare.
    		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    		// XInclude is off, so xi:include elements stay in the tree as ordinary elements.
    		factory.setXIncludeAware(false);
    		return factory;

    	}
    	catch(Exception e) {
    		throw new SAXException("Xerces parser not installed !",e);
    	}
    }


    /**
     * <p/>
     * Loads a document from a file using Xerces.
     *
     * @param path file path. No mull !
     * @param validate whether the document is validated while parsing
     * @return The obtained document.
     * @exception java.io.IOException
     * @exception org.xml.sax.SAXException
     * @exception javax.xml.parsers.ParserConfigurationException
     * @exception java.lang.NullPointerException
     */
    static public Document loadDocument(String path,boolean validate)
        throws IOException,SAXException,ParserConfigurationException
    {
        // The platform default charset is used, so the same file may decode differently on JVMs
        // with different settings.
        return loadDocumentWithEncoding(path, Charset.defaultCharset().name(), validate);
    }
    /**
     * <p/>
     * Loads a document from a file using Xerces.
     *
     * @param path file path. No mull !
     * @param validate whether the document is validated while parsing
     * @param encoding encoding used to read the file. Must not be null
     * @return The obtained document.
     * @exception java.io.IOException
     * @exception org.xml.sax.SAXException
     * @exception javax.xml.parsers.ParserConfigurationException
     * @exception java.lang.NullPointerException
     */
    static public Document loadDocumentWithEncoding(String path, String encoding, boolean validate)
        throws IOException,SAXException,ParserConfigurationException
    {
        if (path==null)
            throw new NullPointerException("path");
        if (encoding==null)
            throw new NullPointerException("encoding");

        // The read-rights check comes before any stream is opened, so a denied file fails with
        // IOException and is never touched.
        if(!FileHandlerAccessRightsFactory.getDefaultFileHandlerAccessRights().hasRights(new java.io.File(path), FileHandlerAccessRights.Rights.read))
        	throw new IOException("Permission denied on file '" +path +"', read not allowed");

        DocumentBuilder builder = null;
    	DocumentBuilderFactory factory = createDocumentBuilderFactory();
    	factory.setNamespaceAware(true);
     
    	factory.setValidating(validate);
       	builder = factory.newDocumentBuilder();
        builder.setEntityResolver(new LocalEntityResolver(path));

        // Because the parser receives a character stream, the bytes are decoded with the given
        // encoding, not with the encoding named in the XML declaration.
        InputSource source = new InputSource(new InputStreamReader(new FileInputStream(path),encoding));
        // The file URI as system id lets a relative DTD reference resolve against the file's
        // directory, e.g. "/data/a.xml" gives "file:/data/a.xml".
        source.setSystemId(new java.io.File(path).toURI().toString());
        // Set before parse so that validation errors abort it; see LocalErrorHandler.
        builder.setErrorHandler(new LocalErrorHandler());
        Document document = null;
        document = builder.parse(source);

		return document;
    }

    /**
     * <p/>
     * Creates a document from an inline XML string using Xerces.
     *
     * @param stringValue Must not be null
     * @return The obtained document.
     * @exception java.io.IOException
     * @exception org.xml.sax.SAXException
     * @exception javax.xml.parsers.ParserConfigurationException
     * @exception java.lang.NullPointerException
     */
    static public Document fromString(String stringValue)
        throws IOException,SAXException,ParserConfigurationException
    {
        if (stringValue==null)
            throw new NullPointerException(stringValue);

        DocumentBuilder builder = null;
        DocumentBuilderFactory factory = createDocumentBuilderFactory();
    	factory.setNamespaceAware(true);
    	// Strings are never validated, and the resolver below has no base path.
    	factory.setValidating(false);
    	builder = factory.newDocumentBuilder();
    	
        builder.setEntityResolver(new LocalEntityResolver());
        StringReader reader = new StringReader(stringValue);

        InputSource source = new InputSource(reader);

        builder.setErrorHandler(new LocalErrorHandler());
        Document document = null;
        document = builder.parse(source);

        return document;
    }

    /**
     * <p/>
     * Save the document with associated XML file and file path.
     *
     * @param document The DOM document to save.  Must not be null.
     * @param path The destination path name of the file to save. Must not be null.
     * @param systemDtD The path of DTD.
     * @param publicDtD The public name to use for the DTD. null for not using a public name reference.
     * @exception java.io.IOException
     * @exception org.xml.sax.SAXException
     * @exception javax.xml.transform.TransformerException
     */
    static public void saveDocument(Document document, String path, String systemDtD, String publicDtD)
        throws IOException,SAXException,TransformerException
    {
        // The platform default charset is used for both the declaration and the written bytes, so
        // output depends on JVM settings.
        saveDocumentWithEncoding(document, path, Charset.defaultCharset().name(), systemDtD, publicDtD);
    }
    /**
     * <p/>
     * Save the document with associated XML file and file path.
     *
     * @param document The DOM document to save.  Must not be null.
     * @param path The destination path name of the file to save. Must not be null.
     * @param encoding The desired output encoding for the transformation.  Never null.
     * @param systemDtD The path of DTD.
     * @param publicDtD The public name to use for the DTD. null for not using a public name reference.
     * @exception java.io.IOException
     * @exception org.xml.sax.SAXException
     * @exception javax.xml.transform.TransformerException
     */
    static public void saveDocumentWithEncoding(Document document, String path, String encoding, String systemDtD, String publicDtD)
        throws IOException,SAXException,TransformerException
    {
        if (document==null)
            throw new NullPointerException("document");
        if (encoding==null)
            throw new NullPointerException("encoding");

        // This check must come before the FileOutputStream is created, since opening that stream
        // creates or truncates the file.
        if(!FileHandlerAccessRightsFactory.getDefaultFileHandlerAccessRights().hasRights(new java.io.File(path), FileHandlerAccessRights.Rights.write))
        	throw new IOException("Permission denied on file '" +path +"', write not allowed");

        Transformer transformer = null;
        TransformerFactory tFactory = TransformerFactory.newInstance();
        transformer = tFactory.newTransformer();
        // The same encoding goes to the XML declaration and to the writer below, so the declared
        // and actual encodings always agree.
        transformer.setOutputProperty(OutputKeys.ENCODING, encoding);
        if (publicDtD!=null)
            transformer.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, publicDtD);
        if (systemDtD!=null)
            transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, systemDtD);

        DOMSource source = new DOMSource(document);
		OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(path), encoding);
        StreamResult result = new StreamResult(writer);
        transformer.transform(source, result);
        
        writer.flush();
        writer.close();
    }
    /**
    * <p/>
    * Validate the document with DTD. Check if DTD is correct.
    *
    * @param document The DOM document to validate.  Must not be null.
    * @param systemDtD The path of DTD.
    * @param publicDtD The public name to use for the DTD. null for not using a public name reference.
    * @exception java.io.IOException
    * @exception org.xml.sax.SAXException
    * @exception javax.xml.transform.TransformerException 
    * @exception javax.xml.parsers.ParserConfigurationException 
    */
   static public void validateDocument(Document document, String systemDtD, String publicDtD)
       throws IOException,SAXException,TransformerException,ParserConfigurationException
   {
       if (document==null)
           throw new NullPointerException("document");

       Transformer transformer = null;
       TransformerFactory tFactory = TransformerFactory.newInstance();
       transformer = tFactory.newTransformer();
       if (publicDtD!=null)
           transformer.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, publicDtD);
       if (systemDtD!=null)
           transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, systemDtD);

       DOMSource source = new DOMSource(document);
       final StringWriter writer = new StringWriter();
       // Each byte written by the transformer is appended to the writer as a single char
       OutputStream outStream = new OutputStream() {
    	   public void write(int b) throws java.io.IOException{
    		   writer.write(b);
    	   }
       };
       StreamResult result = new StreamResult(outStream);
       transformer.transform(source, result);
       // The serialized text carries the DOCTYPE set above, which is what gives the validating
       // parse below a DTD to check against.
       String content = writer.getBuffer().toString();

       DocumentBuilder builder = null;
       DocumentBuilderFactory factory = createDocumentBuilderFactory();
       factory.setNamespaceAware(true);
       factory.setValidating(true);
	   builder = factory.newDocumentBuilder();

       builder.setEntityResolver(new LocalEntityResolver());
       InputSource inSource = new InputSource(new StringReader(content));

       builder.setErrorHandler(new LocalErrorHandler());
       // The parsed document is discarded; the call succeeds only if the error handler raised
       // nothing.
       builder.parse(inSource);
   }
  /**
   * <p/>
   * Returns the string content of the xml document.
   *
   * @param document
   * @return stringContent
   * @exception java.io.IOException
   * @exception org.xml.sax.SAXException
   * @exception javax.xml.transform.TransformerException
   */
  static public String getDocumentContent(Document document)
      throws IOException,SAXException,TransformerException
  {
      if (document==null)
          throw new NullPointerException("document");

      Transformer transformer = null;
      TransformerFactory tFactory = TransformerFactory.newInstance();
      transformer = tFactory.newTransformer();

      DOMSource source = new DOMSource(document);
      StringWriter writer = new StringWriter();
      StreamResult result = new StreamResult(writer);
      transformer.transform(source, result);
      writer.flush();

      return writer.getBuffer().toString();
   }

   /**
    * Turns parser errors into exceptions so that validity errors, which a validating parser
    * otherwise reports and keeps going past, stop the parse; warnings are ignored.
    */
   static public class LocalErrorHandler implements ErrorHandler
   {
       public LocalErrorHandler()
       {
       }
       public void error(SAXParseException ex) throws SAXException
       {
           throw new SAXParseException("Validation error XML file, line "+ex.getLineNumber()+" : "+ex.getMessage(),
                                            ex.getPublicId(), ex.getSystemId(), ex.getLineNumber(), ex.getColumnNumber());
       }
       public void fatalError(SAXParseException ex) throws SAXException
       {
           throw new SAXParseException("Validation fatal error XML file, line "+ex.getLineNumber()+" : "+ex.getMessage(),
                                            ex.getPublicId(), ex.getSystemId(), ex.getLineNumber(), ex.getColumnNumber());
       }
       public void warning(SAXParseException exception) throws SAXException
       {
       }
   }

   static public class LocalEntityResolver implements EntityResolver
   {
       private String basePath;

       public LocalEntityResolver()
       {
       }
       /**
        * basePath is the directory of the absolute path with forward slashes, e.g. "C:\data\a.xml"
        * gives "C:/data"; with no slash at all it is "./".
        */
       public LocalEntityResolver(String realFile)
       {
           java.io.File f = new java.io.File(realFile);
           String full = f.getAbsolutePath();
           try
           {
               full = full.replace('\\','/');
               int lastSlash = full.lastIndexOf("/");
               if(lastSlash == -1)
               {
                   basePath = "./";
               }
               else
               {
                   basePath = full.substring(0, lastSlash);
               }
           }
           catch(RuntimeException e)
           {
               e.printStackTrace();
           }
       }

       public InputSource resolveEntity(String publicId, String systemId)
       {
           // A system id ending in ".dtd" is opened directly from that id; for anything else null
           // makes the parser fall back to its default resolution.
           if (systemId.endsWith(".dtd"))
           {
               return new InputSource(systemId);
           }
           return null;
       }
   }
}
