/*
 * Parses a plugin's VSO-INF/vso.xml descriptor with a validating SAX2 parser and builds an
 * SDKModuleDescription from it. loadByUrl sets up the parser with this object as both the content
 * handler and the error handler. From then on the start and end hooks dispatch on the element
 * name. A start tag creates the object for that element (datasource, finder, event, property,
 * scripting object, mapping, parameter and so on) in one of the m_current fields. The matching end
 * tag attaches it to its parent and usually clears the field, so the XML nesting decides where
 * each piece lands. Text is gathered in m_readingBuffer, elements and text nested in an open
 * finder are also forwarded to it, and getModule returns the result.
 */
package ch.dunes.vso.sdk.xml;

import ch.dunes.io.FileHelper;
import ch.dunes.log.IgnoredException;
import ch.dunes.model.sdk.SDKFinderException;
import ch.dunes.model.sdk.SDKInventoryTab;
import ch.dunes.model.webview.WebviewComponentsLibrary;
import ch.dunes.net.URLHelper;
import ch.dunes.reflection.Reflector;
import ch.dunes.reflection.ReflectorException;
import ch.dunes.util.xml.BasicXmlReader;
import ch.dunes.vso.sdk.SDKDatasource;
import ch.dunes.vso.sdk.SDKDynamicFinder;
import ch.dunes.vso.sdk.SDKDynamicTypesFinder;
import ch.dunes.vso.sdk.SDKFinder;
import ch.dunes.vso.sdk.SDKFinderRelation;
import ch.dunes.vso.sdk.SDKFinderSorting;
import ch.dunes.vso.sdk.SDKModuleDescription;
import ch.dunes.vso.sdk.api.IPluginAdaptor;
import ch.dunes.vso.sdk.api.SDKFinderProperty;
import ch.dunes.vso.sdk.install.AbstractInstallationAction;
import ch.dunes.vso.sdk.install.InstallationActionFactory;
import ch.dunes.vso.sdk.policy.SDKFinderEvent;
import ch.dunes.vso.sdk.policy.SDKFinderGauge;
import ch.dunes.vso.sdk.policy.SDKFinderTrigger;
import ch.dunes.vso.sdk.policy.SDKTriggerProperty;
import ch.dunes.vso.sdk.scripting.SDKConstructor;
import ch.dunes.vso.sdk.scripting.SDKMapping;
import ch.dunes.vso.sdk.scripting.SDKObjectDescription;
import ch.dunes.vso.sdk.scripting.SDKParameter;
import ch.dunes.vso.sdk.xml.dynamic.SDKDynamicEnumeration;
import ch.dunes.vso.sdk.xml.enumeration.SDKFinderEnumeration;
import ch.dunes.vso.sdk.xml.enumeration.SDKFinderEnumerationEntry;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * A simple SAX2 parser class to parse the vso.xml file in the plugin jar
 * files.
 */
public class XmlModuleDescriptionReader extends BasicXmlReader implements ErrorHandler
{

    /**
     * Shared by every instance; used for duplicate definitions, bad property accessors, failed
     * installation actions and SAX diagnostics.
     */
    private static final Logger log = LoggerFactory.getLogger(XmlModuleDescriptionReader.class);

    /**
     * Jar URL given to loadByUrl. It becomes the module's base URL and names the file in SAX
     * messages, so warning, error and fatalError rely on loadByUrl having set it before parsing
     * starts.
     */
    private URL                 m_baseUrl;
    /**
     * Created by the module element and returned by getModule. Most other branches call methods on
     * it, so those elements must come after the module start tag.
     */
    private SDKModuleDescription    m_currentModule;
    /**
     * Scripting object opened by an object element. singleton, attribute, method, constructor and
     * url elements work on it until its end tag adds it to the module.
     */
    private SDKObjectDescription    m_currentObject;
    /**
     * Mapping opened by an attribute or method element; parameters closing while it is set are
     * added to it.
     */
    private SDKMapping              m_currentMapping;
    private SDKParameter            m_currentParameter;
    /**
     * Collects character data for the element that last created a new buffer; null when no text is
     * being gathered.
     */
    private StringBuffer        m_readingBuffer;
    /**
     * Paths gathered from file elements between the classpath start and end tags.
     */
    private Collection          m_classPathCollection;
    /**
     * Finder, dynamic finder or enumeration currently open. While it is set it also receives
     * nested start, end and character events, and it is reset to null at its own end tag.
     */
    private SDKFinder               m_currentFinder;
    private SDKFinderProperty       m_currentProperty;
    private SDKConstructor          m_currentConstructor;
    private SDKFinderEnumerationEntry m_currentEntry;
    /**
     * Set only between inventory-children tags; relation-link elements are rejected when it is
     * null.
     */
    private SDKInventoryChildren    m_currentInventoryChildren;
    /**
     * Trigger or gauge being built. It is attached to the open finder at its end tag and is
     * checked before the finder when routing description text.
     */
    private SDKFinderEvent          m_currentFinderEvent;
    private SDKTriggerProperty      m_currentTriggerProperty;
    /**
     * Datasource built at the finder-datasource start tag and registered with the module at its
     * end tag; it is not cleared afterwards.
     */
    private SDKDatasource           m_currentDatasource;

    /**
     * Load a plugin-config/sdk-module description file. The
     * plugin descriptions are loaded from the "/VSO-INF/vso.xml" files.
     * @param baseURl The jar file URL on which the parser will look for the "vso.xml" file as base path
     */
    public void loadByUrl(URL baseURl) throws FileNotFoundException, SAXException, IOException
    {
        // Stored before parsing so that error callbacks fired during the parse can name the file.
        m_baseUrl = baseURl;

        // The descriptor is always read from VSO-INF/vso.xml under the base URL, joined by
        // URLHelper.
        URL xmlUrl = URLHelper.appendPath(baseURl, "/VSO-INF/vso.xml");

        // parser and input are inherited fields. This instance is the content handler, so the
        // parse events come back to this object.
        parser = XMLReaderFactory.createXMLReader();
        parser.setContentHandler(this);

        // The stream is opened before any feature is set, so a missing descriptor fails here with
        // an IOException such as FileNotFoundException and no parsing happens.
        input = new InputSource(xmlUrl.openStream());

        // Turns on XML validation plus Xerces schema validation and full schema checking. Validity
        // problems are reported through error() below rather than thrown.
        parser.setFeature( "http://xml.org/sax/features/validation", true );
        parser.setFeature( "http://apache.org/xml/features/validation/schema", true );
        parser.setFeature( "http://apache.org/xml/features/validation/schema-full-checking", true );
        // Do not resolve external entities declared in the plugin description
        parser.setFeature( "http://xml.org/sax/features/external-general-entities", false );
        parser.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
        // Resolved relative to this class's package, so plugin-4-1.xsd must be packaged next to
        // it. It is handed to the parser through the JAXP schemaSource property.
        InputStream schema = getClass().getResourceAsStream("plugin-4-1.xsd");
        parser.setProperty( "http://java.sun.com/xml/jaxp/properties/schemaSource",
          schema);
        // Routes warnings, validity errors and fatal errors to the logging methods at the end of
        // this class.
        parser.setErrorHandler(this);

        // The whole module is built during this call; when it returns, getModule holds the result.
        parser.parse(input);

    }


    /**
     * Process the elements and attributes values for each of the specified element in
     * the plugin description xml file loaded.
     * @param elm The Element on which the parser is
     * @param att An instance of a class providing access to the attributes set for a given Element
     * @exception org.xml.sax.SAXException Unable to parse the specified XML Elements for building the description
     */
    protected void processStartElement(String elm, Attributes att) throws SAXException
    {

        //Search for the Finder events
        if(m_currentFinder != null)
        {
            // Forwarded before the dispatch and before any new finder is created below, so a
            // finder receives the start tags nested inside it but not its own.
            m_currentFinder.processStartElement(elm,att);
        }
        // Each branch handles one element name. Names matching no branch are ignored here,
        // although an open finder has already seen them above.
        if( elm.equals("module") )
        {
            String name = att.getValue("name");
            String displayName = att.getValue("display-name");
            att.getValue("config-file");
            String version = att.getValue("version");
            String buildNumberString = att.getValue("build-number");
            String img = att.getValue("image");
            String useInterfaceLookup = att.getValue("interface-mapping-allowed");

            // display-name falls back to name. When name is also missing, the exception below
            // stops the parse.
            if(displayName == null)
                displayName = name;

            if(name == null)
                throw new SAXException("Module has no 'name'");


            // Replaces any module read earlier; the jar URL is kept as the module's base.
            m_currentModule = new SDKModuleDescription(name, m_baseUrl);
            m_currentModule.setVersion(version);
            m_currentModule.setDisplayName(displayName);
            m_currentModule.setImageResourceName(img);

            // A missing or non-numeric build number both become -1. For example "1234" gives 1234,
            // while "12a" or an absent attribute gives -1.
            if(buildNumberString != null)
            {
                try
                {
                    m_currentModule.setBuildNumber( Long.parseLong(buildNumberString) );
                }
                catch(NumberFormatException ex)
                {
                    m_currentModule.setBuildNumber( -1L );
                }
            }
            else
                m_currentModule.setBuildNumber( -1L );

            // Left at the module's default when absent. parseBoolean makes any text other than
            // true, ignoring case, false.
            if (useInterfaceLookup != null)
                m_currentModule.setUseInterfaceLookup( Boolean.parseBoolean(useInterfaceLookup) );
        }
        else if( elm.equals("installation") )
        {
            // Any value other than version or always, including a missing attribute, selects mode
            // 0.
            String mode = att.getValue("mode");
            // 2: per version, 1: always, 0: once
            if( "version".equals(mode) )
                m_currentModule.setServerInstallationMode( 2 );
            else if( "always".equals(mode) )
                m_currentModule.setServerInstallationMode( 1 );
            else
                m_currentModule.setServerInstallationMode( 0 );
        }
        else if( elm.equals("action") )
        {
            try
            {
                // The action is built from the raw attributes by the shared factory; a null result
                // is skipped without a message.
                AbstractInstallationAction action = InstallationActionFactory.getSharedFactory().createAction(att);
                if(action != null)
                    m_currentModule.addInstallationActions(action);
            }
            catch(Exception e)
            {
                // Any failure while building an action is logged, and the rest of the descriptor
                // still loads.
                log.error("Error in server installation information for plugin '" + m_currentModule.getModuleName() + "', " + e.getMessage());
            }
        }
        else if(elm.equals("finder-datasource"))
        {
            String jName = att.getValue("adaptor-class");
            String name = att.getValue("name");
            String sAllowsConcurrentCall = att.getValue( "concurrent-call" );
            // invoker-mode takes precedence; the older direct-invoker attribute is read only when
            // invoker-mode is absent.
            String sInvokerMode = att.getValue( "invoker-mode" );
            if ( sInvokerMode == null ) {
                String sDirectInvoker = att.getValue( "direct-invoker" );
                if ( sDirectInvoker != null ) {
                    // Converts the boolean form to the enum's string value so both forms go
                    // through the one match below. true becomes DIRECT's value, while false or any
                    // other text becomes TIMEOUT's.
                    sInvokerMode = Boolean.parseBoolean( sDirectInvoker )
                            ?
                        SDKDatasource.InvokerMode.DIRECT.getValue()
                            :
                        SDKDatasource.InvokerMode.TIMEOUT.getValue();
                }
            }
            // adaptor-class is mandatory. The datasource name may still be null in the message,
            // since name is not checked.
            if(jName == null)
                throw new SAXException("Module '"
                    + m_currentModule.getModuleName()
                    + "' datasource named '"
                    + name
                    + "' has not 'adaptor-class' attribute defnied !");

            String        sAnonymousLogin     = att.getValue( "anonymous-login-mode" );
            m_currentDatasource = new SDKDatasource( m_currentModule, name );
            m_currentDatasource.setAdaptorClassName( jName );
            m_currentDatasource.setAnonymousLoginMode( sAnonymousLogin );

            // A string matching neither enum value leaves the datasource's own invoker mode
            // unchanged.
            if ( sInvokerMode != null ) {
                if ( sInvokerMode.equals( SDKDatasource.InvokerMode.DIRECT.getValue() ) )
                    m_currentDatasource.setInvokerMode( SDKDatasource.InvokerMode.DIRECT );
                else if ( sInvokerMode.equals( SDKDatasource.InvokerMode.TIMEOUT.getValue() ) )
                    m_currentDatasource.setInvokerMode( SDKDatasource.InvokerMode.TIMEOUT );
            }
            // Only a true value calls the setter; false or an absent attribute leaves the
            // datasource's default.
            if ( sAllowsConcurrentCall != null ) {
                boolean allows = new Boolean( sAllowsConcurrentCall ).booleanValue();
                if ( allows ) {
                    m_currentDatasource.setAllowsConcurrentCall( allows );
                }
            }
            // Timeouts for the datasource methods
            String sFetchRelation = att.getValue( "timeout-fetch-relation" );
            String sFindAll = att.getValue( "timeout-find-all" );
            String sFind = att.getValue( "timeout-find" );
            String sHasChildrenInRelation = att.getValue( "timeout-has-children-in-relation" );
            String sExecutePluginCommand = att.getValue( "timeout-execute-plugin-command" );
            try {
                // Each timeout is parsed as an int and widened to long. An absent attribute makes
                // parseInt throw on null, which is caught like bad text, so the setter is skipped.
                // For example "30000" sets 30000, while "30s" or nothing leaves the default. The
                // five blocks are independent, so one bad value does not affect the others.
                long iFetchRelation = Integer.parseInt( sFetchRelation );
                m_currentDatasource.setFetchRelationTimeout( iFetchRelation );
            } catch ( NumberFormatException e ) {
                IgnoredException.ignore( e );
            }
            try {
                long iFindAll = Integer.parseInt( sFindAll );
                m_currentDatasource.setFindAllTimeout( iFindAll );
            } catch ( NumberFormatException e ) {
                IgnoredException.ignore( e );
            }
            try {
                long iFind = Integer.parseInt( sFind );
                m_currentDatasource.setFindTimeout( iFind );
            } catch ( NumberFormatException e ) {
                IgnoredException.ignore( e );
            }
            try {
                long iHasChildrenInRelation = Integer.parseInt( sHasChildrenInRelation );
                m_currentDatasource.setHasChildrenInRelationTimeout( iHasChildrenInRelation );
            } catch ( NumberFormatException e ) {
                IgnoredException.ignore( e );
            }
            try {
                long iExecutePluginCommand = Integer.parseInt( sExecutePluginCommand );
                m_currentDatasource.setExecutePluginCommandTimeout( iExecutePluginCommand );
            } catch ( NumberFormatException e ) {
                IgnoredException.ignore( e );
            }
        }
        else if( elm.equals("inventory") )
        {
            String type = att.getValue("type");
            if(type == null)
                throw new SAXException("Module '"
                    + m_currentModule.getModuleName()
                    + "' inventory, No 'type' attribute specified !");

            // The inventory type is mandatory; a missing type aborts the parse with a
            // SAXException.
            m_currentModule.setInventoryType(type);
        }
        else if( elm.equals("trigger") )
        {
            String name = att.getValue("name");
            // Trigger names are used as given; the trigger is attached to the open finder at its
            // end tag.
            m_currentFinderEvent = new SDKFinderTrigger(name);
        }
        else if( elm.equals("gauge") )
        {
            String name = att.getValue("name");
            String min = att.getValue("min-value");
            String max = att.getValue("max-value");
            String unit = att.getValue("unit");
            String format = att.getValue("format");
            // Gauge names get a fixed prefix; for example a gauge named cpu becomes Threshold.cpu.
            String gaugeName = "Threshold."+name;
            // min, max, unit and format are stored as raw strings, null when the attribute is
            // absent.
            m_currentFinderEvent = new SDKFinderGauge(gaugeName);
            ((SDKFinderGauge)m_currentFinderEvent).setMinValueString(min);
            ((SDKFinderGauge)m_currentFinderEvent).setMaxValueString(max);
            ((SDKFinderGauge)m_currentFinderEvent).setFormat(format);
            ((SDKFinderGauge)m_currentFinderEvent).setUnit(unit);
        }

        else if( elm.equals("trigger-property") )
        {
            String name = att.getValue("name");
            String dName = att.getValue("display-name");
            String type = att.getValue("type");
            // Attached to the open trigger at its end tag; under a gauge it is discarded there.
            m_currentTriggerProperty = new SDKTriggerProperty(name);
            m_currentTriggerProperty.setDisplayName(dName);
            m_currentTriggerProperty.setType(type);
        }

        else if( elm.equals("inventory-children") )
        {
            // Uses the open finder. The new object is linked to the finder at once, and
            // relation-link names are added to it as they appear.
            m_currentInventoryChildren = new SDKInventoryChildren(m_currentFinder);
            m_currentFinder.setInventoryChildren(m_currentInventoryChildren);
        }
        else if( elm.equals("relation-link") )
        {
            // relation-link is only valid while inventory-children is open.
            if(m_currentInventoryChildren == null)
                throw new SAXException("Module '"+m_currentModule.getModuleName()+"' element 'relation-link' outside 'inventory-children' element !");

            String name = att.getValue("name");
            m_currentInventoryChildren.addLinkedRelationName(name);
        }
        else if( elm.equals("description") )
        {
            // description and url only open a buffer; their text is routed to an owner at the end
            // tag.
            m_readingBuffer = new StringBuffer();
        }
        else if( elm.equals("url") )
        {
            m_readingBuffer = new StringBuffer();
        }
        else if( elm.equals("finder") )
        {
            String type = att.getValue("type");
            String datasourceName = att.getValue("datasource");
            String img = att.getValue("image");
            String scriptClass = att.getValue("script-class");
            // script-class takes precedence, and script-object is read as a fallback for the same
            // setting.
            if ( scriptClass == null )
                scriptClass = att.getValue("script-object");
            String hiddenS= att.getValue("hidden");
            String javaClass = att.getValue("java-class");
            IPluginAdaptor adaptor = null;
            boolean hidden = false;
            if(hiddenS != null)
                hidden = Boolean.parseBoolean(hiddenS);
            // Every finder must name a datasource.
            if(datasourceName == null)
                throw new SAXException("Finder '"+type+"',No 'datasource' attribute specified !");

            // The datasource is registered only at the finder-datasource end tag, so datasources
            // must be declared before the finders that use them.
            SDKDatasource ds = m_currentModule.getDatasourceNamed(datasourceName);
            if (ds == null)
                throw new SAXException("Finder '"+type+"',datasource named '"+datasourceName+"' not defined !");

            // ** DynamicFinder case **
            String isDynamic = att.getValue("dynamic-finder");
            // dynamic-finder is checked first, so when both flags are true a dynamic finder is
            // built.
            if (isDynamic != null && Boolean.parseBoolean(isDynamic)) {
                m_currentFinder = new SDKDynamicFinder(m_currentModule, type, ds);
            }
            // ** DynamicTypesFinder case **
            else {
                String isTyped = att.getValue("dynamic-types");
                if (isTyped != null && Boolean.parseBoolean(isTyped)) {
                    m_currentFinder = new SDKDynamicTypesFinder(m_currentModule, type, ds);
                } else
                    m_currentFinder = new SDKFinder(m_currentModule, type, ds);
            }

            // These setters are called even with null values; for example a finder without an
            // image gets a null image resource name.
            m_currentFinder.setImageResourceName(img);
            m_currentFinder.setAssociatedJavaClassName(javaClass);
            m_currentFinder.setLinkedScriptClass(scriptClass);
            m_currentFinder.setHidden(hidden);
        }
        else if( elm.equals("dynamic-finder") || elm.equals("dynamic-enumeration") )
        {
            String type = att.getValue("type");
            String img = att.getValue("image");
            String scriptClass = att.getValue("script-class");

            // Both element names build the same kind of object. It takes no datasource and no
            // hidden or java-class setting.
            m_currentFinder = new SDKDynamicEnumeration(m_currentModule, type);
            m_currentFinder.setImageResourceName(img);
            m_currentFinder.setLinkedScriptClass(scriptClass);
        }
        else if( elm.equals("enumeration") )
        {
            String type = att.getValue("type");
            String img = att.getValue("image");


            // Entries are added to this enumeration as entry elements close.
            m_currentFinder = new SDKFinderEnumeration(m_currentModule, type);

            m_currentFinder.setImageResourceName(img);
        }
        else if( elm.equals("relation") )
        {
            String relationName = att.getValue("name");
            String relationType = att.getValue("type");
            String displayName = att.getValue("display-name");
            String sInDescription = att.getValue("show-in-tab");
            String sCardinality = att.getValue("cardinality");


            // name and type are mandatory.
            if(relationName == null || relationType == null)
                throw new SAXException("Relation in finder '"+ m_currentFinder.getType() +"' tag without 'name' or 'type' attribute !");

            if(displayName == null)
                displayName = relationName;

            SDKFinderRelation relation = new SDKFinderRelation(relationName, relationType);
            // Cardinality is passed on as the raw string, null when absent.
            relation.setCardinalityAsString( sCardinality );
            relation.setDisplayName(displayName);

            // show-in-tab drives the show-in-description flag; an absent attribute means shown.
            if(sInDescription != null)
            {
                boolean inDescription = Boolean.parseBoolean(sInDescription);
                relation.setShowInDescription(inDescription);
            }
            else
                relation.setShowInDescription(true);

            m_currentFinder.addFinderRelation(relation);
        }
        else if( elm.equals("entry") )
        {
            // Entry text becomes its description, and the id is used for the duplicate check at
            // the end tag.
            String id = att.getValue("id");
            String name = att.getValue("name");

            m_currentEntry = new SDKFinderEnumerationEntry(id, name);
            m_readingBuffer = new StringBuffer();
        }
        else if( elm.equals("id") )
        {
            // accessor takes precedence over query-method. When both are absent, the id accessor
            // is set to null.
            String accessor = att.getValue("accessor");
            if ( accessor == null ) {
                accessor = att.getValue("query-method");
            }
            m_currentFinder.setIdAccessor( accessor );
        }
        else if( elm.equals("property") )
        {
            String name = att.getValue("name");
            String displayName = att.getValue("display-name");
            // display-name falls back to the name attribute before name itself falls back to
            // bean-property. A property with only bean-property therefore gets a null display
            // name.
            if(displayName == null)
                displayName = name;

            String beanProperty = att.getValue("bean-property");
            String propertyAccessor = att.getValue("property-accessor");
            String sInTable = att.getValue("show-in-column");
            String sInDescription = att.getValue("show-in-description");

            String linkedResult = att.getValue("linked-enumeration");

            if(name == null)
                name = beanProperty;

            // The raw accessor string is stored even when parsing it below fails.
            m_currentProperty = new SDKFinderProperty(name, displayName, beanProperty, propertyAccessor);
            if(propertyAccessor != null)
            {
                try
                {
                    // The accessor expression is parsed once here. A bad expression is logged, and
                    // the property is kept without a tree.
                    Object propertyAccessorTree = Reflector.parseExpression(propertyAccessor);
                    m_currentProperty.setPropertyAccessorTree(propertyAccessorTree);
                }
                catch(ReflectorException e)
                {
                    String error = "processStartElement() --> Finder '"+m_currentFinder.getFullType()+"' property-accessor '"+propertyAccessor+"', unable to parse the expression";
                    log.warn(error, e);
                }
            }
            // show-in-column and show-in-description both default to true when absent.
            if(sInTable != null)
            {
                boolean inTable = Boolean.parseBoolean(sInTable);
                m_currentProperty.setShowInColumn(inTable);
            }
            else
                m_currentProperty.setShowInColumn(true);

            if(sInDescription != null)
            {
                boolean inDescription = Boolean.parseBoolean(sInDescription);
                m_currentProperty.setShowInDescription(inDescription);
            }
            else
                m_currentProperty.setShowInDescription(true);

            if(linkedResult != null)
            {
                m_currentProperty.setPossibleResultType(linkedResult);
            }

            // hidden defaults to false when absent.
            String hiddenS= att.getValue("hidden");

            boolean hidden = false;
            if(hiddenS != null)
                hidden = Boolean.parseBoolean(hiddenS);

            m_currentProperty.setHidden(hidden);
        }
        else if( elm.equals("object") )
        {
            String sName = att.getValue("script-name");
            String jName = att.getValue("java-class");
            String strict = att.getValue("strict");

            m_currentObject = new SDKObjectDescription(sName, jName);

            // Only a true value changes the object; otherwise strictness stays at the object's
            // default.
            if(strict != null)
            {
                if(Boolean.valueOf(strict))
                {
                    m_currentObject.setStrict(true);
                }
            }
        }
        else if( elm.equals("singleton") )
        {
            String sName = att.getValue("script-name");
            String dsName = att.getValue("datasource");
            // Applies to the open object, so singleton must sit inside an object element.
            m_currentObject.setSingletonName(sName);
            m_currentObject.setSingletonDatasource(dsName);
        }
        else if( elm.equals("attribute") )
        {
            String sName = att.getValue("script-name");
            String jName = att.getValue("java-name");
            // Boolean(String) is true only for the text true, ignoring case. Absent attributes
            // leave the mapping's defaults.
            String readOnly = att.getValue("read-only");
            String showInApi = att.getValue("show-in-api");
            String retType = att.getValue("return-type");

            m_currentMapping = new SDKMapping(SDKMapping.ATTRIBUTE, sName, jName);
            if(readOnly != null)
            {
                Boolean bool = new Boolean(readOnly);
                m_currentMapping.setReadonly(bool);
            }
            if(showInApi != null)
            {
                Boolean bool = new Boolean(showInApi);
                m_currentMapping.setShowInApi(bool);
            }
            if(retType != null)
            {
                m_currentMapping.setReturnType(retType);
            }

            // Text inside an attribute element becomes the mapping's description at its end tag. A
            // method only gets a description through a description element.
            m_readingBuffer = new StringBuffer();
        }
        else if( elm.equals("method") )
        {
            String sName = att.getValue("script-name");
            String jName = att.getValue("java-name");
            String showInApi = att.getValue("show-in-api");
            String retType = att.getValue("return-type");

            m_currentMapping = new SDKMapping(SDKMapping.METHOD, sName, jName);
            if(showInApi != null)
            {
                Boolean bool = new Boolean(showInApi);
                m_currentMapping.setShowInApi(bool);
            }
            if(retType != null)
            {
                m_currentMapping.setReturnType(retType);
            }
        }
        else if( elm.equals("constructor") )
        {
            // Parameters closing while the constructor is open are added to it.
            m_currentConstructor = new SDKConstructor();
        }
        else if( elm.equals("parameter") )
        {
            String name = att.getValue("name");
            String type = att.getValue("type");
            // Note that type comes first in the constructor's argument order.
            m_currentParameter = new SDKParameter(type, name);
            // The buffered text becomes the parameter's description at its end tag.
            m_readingBuffer = new StringBuffer() ;
        }
        else if( elm.equals("classpath") )
        {
            // A fresh list for each classpath element; it is handed to the module at the end tag.
            m_classPathCollection = new Vector();
        }
        else if( elm.equals("file") )
        {
            String path = att.getValue("path");
            // file elements without a path are skipped.
            if(path != null)
                m_classPathCollection.add(path);
        }
        else if( elm.equals("sorting") )
        {
            String pName = att.getValue("property-name");
            String order = att.getValue("order");
            // The raw property name and order string are added to the open finder.
            SDKFinderSorting sorting = new SDKFinderSorting(pName, order);
            m_currentFinder.addFinderSorting(sorting);
        }
        else if( elm.equals("inventory-tab") )
        {
            String type = att.getValue("type");
            String displayName = att.getValue("display-name");
            String finderType = att.getValue("finder-type");
            String follow = att.getValue("follow-selection");
            String relationName = att.getValue("relation-name");
            SDKInventoryTab inventoryTab = new SDKInventoryTab();
            inventoryTab.setType( type );
            // Tab settings are stored as string properties. follow-selection defaults to the
            // string true.
            inventoryTab.setProperty( "short-description", displayName );
            inventoryTab.setProperty( "sdk-type", finderType );
            if ( follow != null ) {
                inventoryTab.setProperty( "follow-selection", follow );
            } else {
                inventoryTab.setProperty( "follow-selection", "true" );
            }
            inventoryTab.setProperty( "relation-name", relationName );

            m_currentFinder.addInventoryTab(inventoryTab);
        }
        else if( elm.equals("webview-components-library") )
        {
            WebviewComponentsLibrary lib = new WebviewComponentsLibrary();
            lib.setJarName(att.getValue("jar"));
            // The library prefix is the module name, so the module element must come first.
            lib.setPrefix(m_currentModule.getModuleName());
            lib.setSpecificationPath(att.getValue("specification-path"));
            
            // A second library element replaces the first.
            m_currentModule.setWebviewComponentLibrary(lib);
        }
    }

    /**
     * Callback method called at the end of Element processing.
     * The trigger will be applied only for a limited number of elements
     * @param elm The string representation associated to Element
     * @exception org.xml.sax.SAXException Unable to process the end of the Element (properly) and to retrieve the data
     */
    protected void processEndElement(String elm) throws SAXException
    {
        // The module needs no closing work; getModule returns it as built.
        if( elm.equals("module") )
        {
            // nothing to do at the end of the module
        }
        else if( elm.equals("description") )
        {
            // Empty text assigns nothing. Otherwise the text goes to the first open owner in this
            // order: trigger property, event, finder, mapping, constructor, object, module. For
            // example, a description inside a gauge inside a finder goes to the gauge, because the
            // event is checked before the finder.
            if(m_readingBuffer != null && m_readingBuffer.length() > 0)
            {
                String desc = m_readingBuffer.toString();
                if(m_currentTriggerProperty != null)
                    m_currentTriggerProperty.setDescription(desc);
                else if(m_currentFinderEvent != null)
                    m_currentFinderEvent.setDescription(desc);
                else if(m_currentFinder != null)
                    m_currentFinder.setDescription(desc);
                else if(m_currentMapping != null)
                    m_currentMapping.setDescription(desc);
                else if(m_currentConstructor != null)
                    m_currentConstructor.setDescription(desc);
                else if(m_currentObject != null)
                    m_currentObject.setDescription(desc);
                else if(m_currentModule != null)
                    m_currentModule.setDescription(desc);

                m_readingBuffer = null;
            }
        }
        else if( elm.equals("url") )
        {
            if(m_readingBuffer != null && m_readingBuffer.length() > 0)
            {
                String url = m_readingBuffer.toString();
                // The finder takes priority over the object; with neither open, the text is
                // dropped.
                if(m_currentFinder != null)
                    m_currentFinder.setExternalUrl(url);
                else if(m_currentObject != null)
                    m_currentObject.setExternalUrl(url);
                m_readingBuffer = null;
            }
        }
        else if( elm.equals("finder") )
        {
            try
            {
                // Duplicates and finder errors are logged rather than thrown, so the rest of the
                // module still loads. The finder is cleared either way.
                m_currentModule.addFinder(m_currentFinder);
            }
            catch(AlreadyExistsException e)
            {
                log.error("Finder : " + m_currentFinder.getType() + " defined twice", e);
            }
            catch (SDKFinderException e)
            {
                log.error("Finder : " + m_currentFinder.getType() + " error : " + e.getMessage(), e);
            }
            // Cleared before the forwarding at the end of this method, so a finder never receives
            // its own end tag.
            m_currentFinder = null;
        }
        else if( elm.equals("inventory-children") )
        {
            m_currentInventoryChildren = null;
        }
        else if( elm.equals("dynamic-finder") || elm.equals("dynamic-enumeration") )
        {
            try
            {
                m_currentModule.addFinder(m_currentFinder);
            }
            catch(AlreadyExistsException e)
            {
                log.error("DynamicFinder : " + m_currentFinder.getType() + " defined twice", e);
            }
            catch (SDKFinderException e)
            {
                log.error("DynamicFinder : " + m_currentFinder.getType() + " error : " + e.getMessage(), e);
            }
            m_currentFinder = null;
        }
        else if( elm.equals("enumeration") )
        {
            try
            {
                m_currentModule.addFinder(m_currentFinder);
            }
            catch(AlreadyExistsException e)
            {
                log.error("Enumeration : " + m_currentFinder.getType() + " defined twice", e);
            }
            catch (SDKFinderException e)
            {
                log.error("Enumeration : " + m_currentFinder.getType() + " error : " + e.getMessage(), e);
            }
            m_currentFinder = null;
        }
        else if( elm.equals("entry") )
        {
            // An entry is kept only while an enumeration is open. With a duplicate id the first
            // entry is kept and the second is logged and skipped.
            if(m_currentEntry != null)
            {
                if(m_readingBuffer != null && m_readingBuffer.length() > 0)
                {
                    String desc = m_readingBuffer.toString();
                    m_currentEntry.setDescription(desc);
                }

                if(m_currentFinder instanceof SDKFinderEnumeration)
                {
                    if(((SDKFinderEnumeration) m_currentFinder).hasEntry(m_currentEntry.getId()) == false)
                    {
                        ((SDKFinderEnumeration) m_currentFinder).addEntry(m_currentEntry);
                    }
                    else
                    {
                        log.error("Enumeration.entry.id : "+ m_currentEntry.getId()+ " error , added twice, skipped !");
                    }
                }
            }
            m_currentEntry = null;
        }
        else if( elm.equals("property") )
        {
            // A duplicate property name is logged and that property is dropped.
            try
            {
                m_currentFinder.addFinderProperty(m_currentProperty);
            }
            catch(AlreadyExistsException e)
            {
                log.error("Finder property : " + m_currentProperty.getAttributeName() + " defined twice", e);
            }
            m_currentProperty = null;
        }
        else if( elm.equals("object") )
        {
            try
            {
                // Added only at the end tag, so its mappings, constructors and singleton settings
                // are already in place.
                m_currentModule.addObjectDefinition(m_currentObject);
                m_currentObject = null;
            }
            catch(AlreadyExistsException e)
            {
                log.error("Object description : " + m_currentObject.getScriptingName() + " defined twice", e);
            }
        }
        else if( elm.equals("attribute") )
        {
            // Text buffered since the attribute start tag becomes the mapping's description before
            // the mapping is added.
            if(m_readingBuffer != null && m_readingBuffer.length() > 0)
            {
                String desc = m_readingBuffer.toString();
                if(m_currentMapping != null)
                    m_currentMapping.setDescription(desc);
            }

            try
            {
                // A duplicate script name is logged rather than thrown.
                m_currentObject.addMapping(m_currentMapping);
                m_currentMapping = null;
            }
            catch(AlreadyExistsException e)
            {
                log.error("Attribute description : " + m_currentMapping.getScriptingName() + " defined twice", e);
            }
        }
        else if( elm.equals("method") )
        {
            try
            {
                m_currentObject.addMapping(m_currentMapping);
                m_currentMapping = null;
            }
            catch(AlreadyExistsException e)
            {
                log.error("Method description : " + m_currentMapping.getScriptingName() + " defined twice", e);
            }
        }
        else if( elm.equals("constructor") )
        {
            // A constructor is dropped when no object is open.
            if(m_currentObject != null)
                m_currentObject.addConstructor(m_currentConstructor);

            m_currentConstructor = null;
        }
        else if( elm.equals("parameter") )
        {
            if(m_readingBuffer != null && m_readingBuffer.length() > 0)
            {
                String desc = m_readingBuffer.toString();
                if(m_currentParameter != null)
                    m_currentParameter.setDescription(desc);
            }

            // The parameter is added to each open owner: inside a method it goes to the mapping,
            // inside a constructor to the constructor, and to both if both are set.
            if(m_currentMapping != null && m_currentParameter != null)
                m_currentMapping.addSDKParameter(m_currentParameter);
            if(m_currentConstructor != null && m_currentParameter != null)
                m_currentConstructor.addSDKParameter(m_currentParameter);
            m_currentParameter = null;
        }
        else if( elm.equals("classpath") )
        {
            // Passes the list built since the classpath start tag.
            m_currentModule.setClassPath(m_classPathCollection);
        }
        else if( elm.equals("trigger") )
        {
            // Triggers and gauges are both attached to the open finder as events.
            m_currentFinder.addEvent(m_currentFinderEvent);
            m_currentFinderEvent = null;
        }
        else if( elm.equals("gauge") )
        {
            m_currentFinder.addEvent(m_currentFinderEvent);
            m_currentFinderEvent = null;
        }
        else if( elm.equals("trigger-property") )
        {
            // Only triggers hold trigger properties; under a gauge the property is discarded.
            if(m_currentFinderEvent instanceof SDKFinderTrigger)
            {
                ((SDKFinderTrigger)m_currentFinderEvent).addTriggerProperty(m_currentTriggerProperty);
            }
            m_currentTriggerProperty = null;
        }
        else if( elm.equals("finder-datasource") )
        {
            // Unlike finders, a duplicate datasource name stops the parse with a SAXException.
            if( m_currentDatasource != null ) {
                try
                {
                    m_currentModule.addDatasource( m_currentDatasource );
                }
                catch(AlreadyExistsException e)
                {
                    throw new SAXException("Datasource with same name registered twice : " + e.getMessage());
                }
            }
        }

        // Forwarded after the branches above, so an open finder sees the end of each nested
        // element after this reader has handled it.
        if(m_currentFinder != null)
            m_currentFinder.processEndElement(elm);
    }

    /**
     * Callback method called on data Elements.
     * @param chars The character sequence to read
     * @param start The start position in the character array
     * @param length The number of characters to use from the array
     * @exception org.xml.sax.SAXException Unable to retrieve the data (properly)
     */
    @Override
    public void characters(char[] chars, int start, int length) throws SAXException
    {
        // SAX may deliver one text node in several chunks, so text is appended rather than
        // assigned.
        if(m_readingBuffer != null)
            m_readingBuffer.append(chars, start, length);
        // An open finder also receives all character data, whether or not a buffer is active.
        if(m_currentFinder != null)
            m_currentFinder.characters(chars, start, length);
    }

    /**
     * Callback method called at the end of the "vso.xml"
     * file parsing ([This is a dummy one]).
     * @exception org.xml.sax.SAXException Any SAX error
     */
    protected void postProcessDocument() throws SAXException
    {
    }

    /**
     * Callback method called at the beginning of the "vso.xml"
     * file parsing ([This is a dummy one]).
     * @exception org.xml.sax.SAXException Any SAX error
     */
    protected void preProcessDocument() throws SAXException
    {
    }

    /**
     * Retrieve the parsed module description.
     * @return The SDKModuleDescription instance built from the file
     */
    public SDKModuleDescription getModule()
    {
        // Null until a module element has been read.
        return(m_currentModule);
    }

	/**
	 * Warnings are only logged.
	 */
	@Override
	public void warning(SAXParseException exception) throws SAXException {
		String module = FileHelper.getFileName(m_baseUrl.getPath());
		log.warn("Plugin config file '" + module +"' : SAX parsing exception '"+exception.getMessage()+"'");
		
	}

	/**
	 * Validity errors are only logged, at warn level, so a descriptor that breaks the schema can
	 * still load.
	 */
	@Override
	public void error(SAXParseException exception) throws SAXException {
		String module = FileHelper.getFileName(m_baseUrl.getPath());
		log.warn("Plugin config file '" + module +"' : SAX parsing exception '"+exception.getMessage()+"'");		
	}

	/**
	 * Logged at error level. Under the SAX contract, the document is unusable after a fatal error
	 * even though this method returns normally.
	 */
	@Override
	public void fatalError(SAXParseException exception) throws SAXException {
		String module = FileHelper.getFileName(m_baseUrl.getPath());
		log.error("Plugin config file '" + module +"' : SAX parsing exception '"+exception.getMessage()+"'");
		
	}
}
