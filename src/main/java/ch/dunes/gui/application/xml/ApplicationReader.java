package ch.dunes.gui.application.xml;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.application.AppMenu;
import ch.dunes.gui.application.AppMenuItem;
import ch.dunes.gui.application.AppToolBarItem;
import ch.dunes.gui.application.Application;
import ch.dunes.gui.application.PreferenceElement;
import ch.dunes.gui.application.PreferenceItem;
import ch.dunes.util.Localizator;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.swing.Icon;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * SAX handler that builds the Application from the XML definition. Every start tag must be one of
 * the element names handled below, or parsing stops.
 */
public class ApplicationReader implements ContentHandler {
    private XMLReader parser = null;

    private InputSource input = null;
    private static AppLoader appLoader = null;

	private static String XML_ELM_APPLICATION = "application";
	private static String XML_ELM_PROPERTY = "property";
	private static String XML_ELM_HELP_URL = "help-url";
	private static String XML_ELM_RESOURCE_BUNDLE = "resource-bundle";
	private static String XML_ELM_WINDOW = "window";
	private static String XML_ELM_DEFAULT_VIEWER = "default-viewer";
	private static String XML_ELM_VIEWER = "viewer";
	private static String XML_ELM_MENU = "menu";

	private static String XML_ELM_MENU_ITEM = "menu-item";
	private static String XML_ELM_MENU_SEPARATOR = "menu-separator";
	private static String XML_ELM_SIZE = "size";
	private static String XML_ELM_POSITION = "position";

	// special attribute for frame (can be usefull for plafs or inheritance
	private static String XML_ELM_ATTRIBUTE = "attribute";
	private static String XML_ELM_PREFERENCE = "preference";
	private static String XML_ELM_PREF_ITEM = "pref-item";
    private static String XML_ELM_ITEM = "item";
    private static String XML_ELM_TOOLBAR = "toolbar";
    private static String XML_ELM_TOOLBAR_ITEM = "toolbar-item";

	private static String XML_ATT_NAME = "name";
	private static String XML_ATT_ICON = "icon";
	private static String XML_ATT_LARGE_ICON = "large-icon";
	private static String XML_ATT_VERSION = "version";
	private static String XML_ATT_TITLE = "title";
	private static String XML_ATT_ACTION = "action";

	private static String XML_ATT_CLASS = "class";
	private static String XML_ATT_VALUE = "value";
    private static String XML_ATT_ACCELERATOR = "accelerator";
	private static String XML_ATT_WIDTH = "width";
	private static String XML_ATT_HEIGHT = "height";
	private static String XML_ATT_X = "x";
	private static String XML_ATT_Y = "y";
	private static String XML_ATT_KEY = "key";
 	private static String XML_ATT_TYPE = "type";
	private static String XML_ATT_INDEX = "index";
	private static String XML_ATT_DEFAULT = "default";
	private static String XML_ATT_SELECTION_MENU = "is-selection-menu";
    private static String XML_ATT_TIP = "tip";


    // Cached value
	private Application currentApplication = null;
	private AppMenuItem currentAppMenuItem = null;
    private AppToolBarItem currentAppToolBarItem = null;
    private PreferenceElement currentPreference = null;
    private PreferenceItem currentIrem = null;
	/**
	 * Menu nesting: each menu, menu-item or separator start pushes the current item, and its end
	 * pops the parent and attaches the child to it.
	 */
	private Vector menuStack = new Vector();// a stack used to track sub menu
	// -> operation
	private Vector currentToolBarVector;// a vector to store toolbar elements

    public ApplicationReader() {

	}

	/**
	 * Only this constructor and the InputStream one set parser and input. An instance made with
	 * the no-argument constructor fails in doParsing().
	 */
	public ApplicationReader(String path) throws FileNotFoundException, SAXException, IOException {
		this();
		input = null;
		parser = XMLReaderFactory.createXMLReader();
		parser.setContentHandler(this);

		// we open the file
		input = new InputSource(new FileReader(path));
	}

	public ApplicationReader(java.io.InputStream input) throws FileNotFoundException, SAXException, IOException {
		this();
		this.input = null;
		parser = XMLReaderFactory.createXMLReader();
		parser.setContentHandler(this);

		this.input = new InputSource(input);
	}

	/**
	 * Dispatch uses localName, so element names must arrive as local names from the parser.
	 */
	public void doParsing() throws SAXException, IOException {
		if ((parser != null) && (input != null)) {
			System.out.println("Parsing...");
			parser.parse(input);
		} else {
			throw new RuntimeException("Error cannot create parser or input stream");
		}
	}

	/**
	 * return true when the reader is parsing an application. Usuful to know
	 * where we are or to prevent from launching two application at the same
	 * time.
	 */
	public static boolean isLoading() {
		return appLoader != null;
	}

	/**
	 * Parsing does not happen here. It runs later on the loader thread, so XML errors surface
	 * there and not to this caller.
	 */
	public static void loadApplication(String path, String[] args) throws FileNotFoundException, SAXException, IOException {
		if (Application.getDefaultApplication() != null) {
			throw new RuntimeException("Application already loaded, cannot load 2 applications !");
		}

		ApplicationReader r = new ApplicationReader(path);
		appLoader = new AppLoader(r, args);
		appLoader.start();
	}

	/**
	 * @param nameFile
	 *            - The file name is relative to the <code>ClassLoader</code>
	 *            path.
	 */
	public static void loadResourceApplication(ClassLoader loader, String nameFile, String[] args)
			throws FileNotFoundException, SAXException, IOException {
		if (Application.getDefaultApplication() != null) {
			throw new RuntimeException("Application already loaded, cannot load 2 applications !");
		}

		// The returned stream is passed to the reader as is.
		InputStream is = loader.getResourceAsStream(nameFile);

		ApplicationReader r = new ApplicationReader(is);
		appLoader = new AppLoader(r, args);
		appLoader.start();
	}

	public Application getCurrentApplication() {
		return currentApplication;
	}

	/*
	 * ///---- // ContentHandler methods start
	 */
	/**
	 * End of the XML document.
	 * 
	 * @see org.xml.sax.ContentHandler#endDocument()
	 */
	public void endDocument() throws SAXException {
		postProcessDocument();

	}

	/**
	 * Start of the XML document.
	 * 
	 * @see org.xml.sax.ContentHandler#startDocument()
	 */
	public void startDocument() throws SAXException {
	}

	/**
	 * Element name
	 * 
	 * @see org.xml.sax.ContentHandler#endElement(java.lang.String,
	 *      java.lang.String, java.lang.String)
	 */
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// dispatch
		processEndElement(localName);
	}

	/**
	 * element name
	 * 
	 * @see org.xml.sax.ContentHandler#startElement(java.lang.String,
	 *      java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	public void startElement(String namespaceURI, String localName, String qName, org.xml.sax.Attributes att)
			throws SAXException {
		// dispatch depending on element
		processStartElement(localName, att);

	}

	/**
	 * @see org.xml.sax.ContentHandler#endPrefixMapping(java.lang.String)
	 */
	public void endPrefixMapping(String arg0) throws SAXException {
		// not needed
	}

	/**
	 * space
	 * 
	 * @see org.xml.sax.ContentHandler#characters(char[], int, int)
	 */
	public void characters(char[] str, int start, int length) throws SAXException {
		// unused
	}

	/**
	 * @see org.xml.sax.ContentHandler#ignorableWhitespace(char[], int, int)
	 */
	public void ignorableWhitespace(char[] arg0, int arg1, int arg2) throws SAXException {

	}

	/**
	 * instruction no need here
	 * 
	 * @see org.xml.sax.ContentHandler#processingInstruction(java.lang.String,
	 *      java.lang.String)
	 */
	public void processingInstruction(String arg0, String arg1) throws SAXException {
		// no processing for instruction here
	}

	/**
	 * the locator
	 */
	public void setDocumentLocator(Locator arg0) {
	}

	/**
	 * @see org.xml.sax.ContentHandler#skippedEntity(java.lang.String)
	 */
	public void skippedEntity(String arg0) throws SAXException {

	}

	/**
	 * @see org.xml.sax.ContentHandler#startPrefixMapping(java.lang.String,
	 *      java.lang.String)
	 */
	public void startPrefixMapping(String arg0, String arg1) throws SAXException {
		// no need for that actually
	}

	/**
	 * depending on the type of element we do something
	 * 
	 * @param elm
	 * @param att
	 * @throws SAXException
	 */
	private void processStartElement(String elm, Attributes att) throws SAXException {

		// Application element - create currentApp
		if (elm.equals(XML_ELM_APPLICATION)) {

			// The class must be an Application subclass with a no-argument constructor. Any
			// failure, including a missing class attribute, is rethrown as a SAXException.
			String className = att.getValue(XML_ATT_CLASS);
			try {
				// we create the subclass as assumed in the dtd
				Class c = Class.forName(className);

				currentApplication = (Application) c.newInstance();

				// initialize the application
				currentApplication.setApplicationName(att.getValue(XML_ATT_NAME));

				currentApplication.setApplicationTitle(att.getValue(XML_ATT_TITLE));

				currentApplication.setIconPath(att.getValue(XML_ATT_ICON));
				currentApplication.setLargeIconName(att.getValue(XML_ATT_LARGE_ICON));

				currentApplication.setVersionString(att.getValue(XML_ATT_VERSION));

			} catch (Exception e) {
				throw new SAXException("Cannot create Application Class : " + className + " reason : " + e, e);
			}
			// Resource bundle
		} else if (elm.equals(XML_ELM_RESOURCE_BUNDLE)) {

			String path = att.getValue(XML_ATT_VALUE);

			// Get a class loader
			Localizator localizator = new Localizator(currentApplication.getClass().getClassLoader(), path);
			currentApplication.setLocalizator(localizator);

			// Frame class, frame is in the application we assume support of
			// unique
			// frame per application
		} else if (elm.equals(XML_ELM_WINDOW)) {
			String name = att.getValue(XML_ATT_CLASS);
			try {
				// set the frame class name
				currentApplication.setFrameClassName(name);
			} catch (ClassNotFoundException e) {
				throw new SAXException("Unable to found frame class " + name + " for application "
						+ currentApplication.getApplicationName(), e);
			}

			// Menu creation
		} else if (elm.equals(XML_ELM_MENU)) {

			if (currentAppMenuItem != null) {
				// push previous menu
				menuStack.add(currentAppMenuItem);
			}

			String title = att.getValue(XML_ATT_TITLE);
			String iconPath = att.getValue(XML_ATT_ICON);
			String name = att.getValue(XML_ATT_NAME);
			String isSel = att.getValue(XML_ATT_SELECTION_MENU);

			Icon icon = UIUtils.getIconImage(this, iconPath);

			currentAppMenuItem = new AppMenu(title, icon);
			AppMenu m = (AppMenu) currentAppMenuItem;
			m.setName(name);

			// if menu is a selection menu (used later in menu update
			if (isSel != null){
				// Boolean.valueOf accepts only "true", ignoring case. Any other value leaves the
				// menu at its default type.
				if (Boolean.valueOf(isSel).booleanValue()){
					currentAppMenuItem.setType(AppMenuItem.TYPE_SELECTION);
				}
			}

			// MenuItem creation
		} else if (elm.equals(XML_ELM_MENU_ITEM)) {
			if (currentAppMenuItem != null) {
				// push previous menu
				menuStack.add(currentAppMenuItem);
			}

			String title = att.getValue(XML_ATT_TITLE);
			String iconPath = att.getValue(XML_ATT_ICON);
			String action = att.getValue(XML_ATT_ACTION);
            String acc = att.getValue(XML_ATT_ACCELERATOR);

			Icon icon = null;

			icon = UIUtils.getIconImage(this, iconPath);

			// we switch the to the AppMenubar
			currentAppMenuItem = new AppMenuItem(title, icon);
			currentAppMenuItem.setActionCommand(action);
            currentAppMenuItem.setAcceleratorString(acc);

            // Toolbar item
        } else if (elm.equals(XML_ELM_TOOLBAR)) {
            if (currentToolBarVector==null){
                currentToolBarVector = new Vector();
            }
            
        } else if (elm.equals(XML_ELM_TOOLBAR_ITEM)){
            // Toolbar items need an enclosing toolbar start. The vector is created once and reused
            // if the toolbar element appears again.
            if (currentToolBarVector==null) throw new SAXException("No toolbar element defined");
            String title = att.getValue(XML_ATT_TITLE);
            String iconPath = att.getValue(XML_ATT_ICON);
            String action = att.getValue(XML_ATT_ACTION);
            String tip = att.getValue(XML_ATT_TIP);

            Icon icon = UIUtils.getIconImage(this, iconPath);

            currentAppToolBarItem = new AppToolBarItem(title, icon);
            currentAppToolBarItem.setActionCommand(action);
            currentAppToolBarItem.setTooltip(tip);

			// viewer
		} else if (elm.equals(XML_ELM_DEFAULT_VIEWER)) {
			String value = att.getValue(XML_ATT_NAME);
			currentApplication.setDefaultViewerName(value);

		} else if (elm.equals(XML_ELM_MENU_SEPARATOR)) {
			if (currentAppMenuItem != null) {
				// push previous menu
				menuStack.add(currentAppMenuItem);
			}
			currentAppMenuItem = new AppMenuItem();

		} else if (elm.equals(XML_ELM_SIZE)) {
			String w = att.getValue(XML_ATT_WIDTH);
			String h = att.getValue(XML_ATT_HEIGHT);
			// A missing or non-numeric width or height throws NumberFormatException, which is not
			// wrapped in a SAXException.
			int iw = Integer.parseInt(w);
			int ih = Integer.parseInt(h);
			currentApplication.setSize(iw, ih);
		} else if (elm.equals(XML_ELM_POSITION)) {
			String x = att.getValue(XML_ATT_X);
			String y = att.getValue(XML_ATT_Y);
			// Same parsing rule as size: x and y must both be present integers.
			int ix = Integer.parseInt(x);
			int iy = Integer.parseInt(y);
			currentApplication.setPosition(ix, iy);
		} else if (elm.equals(XML_ELM_HELP_URL)) {
			String url = att.getValue(XML_ATT_VALUE);
			if (url != null) {
				currentApplication.setHelpBaseUrl(url);
			}
			// preferences
		} else if (elm.equals(XML_ELM_PREFERENCE)) {
			String name = att.getValue(XML_ATT_NAME);
			String iconName = att.getValue(XML_ATT_ICON);
			Icon i = null;
			// The icon is looked up only when an icon name is given. Without a name, no preference
			// element is created.
			if (iconName != null) {
				i = UIUtils.getIconImage(this, iconName);
			}
			if (name != null) {
				currentPreference = new PreferenceElement(name, i);
			}
		} else if (elm.equals(XML_ELM_PREF_ITEM)) {
			String key = att.getValue(XML_ATT_KEY);
			String type = att.getValue(XML_ATT_TYPE);
			String def = att.getValue(XML_ATT_DEFAULT);
			currentIrem = new PreferenceItem(type);
			currentIrem.setKey(key);
			currentIrem.setDefaultValue(def);
		} else if (elm.equals(XML_ELM_ITEM)) {
			String val = att.getValue(XML_ATT_VALUE);
			String index = att.getValue(XML_ATT_INDEX);
			// Enum values are stored only inside a pref-item. The index must then parse as an
			// integer.
			if (currentIrem != null) {
				int i = Integer.parseInt(index);
				this.currentIrem.setEnumValue(i, val);
			}

			// user property stuff
		} else if (elm.equals(XML_ELM_PROPERTY)) {
			String val = att.getValue(XML_ATT_VALUE);
			String key = att.getValue(XML_ATT_KEY);

			// Sets a JVM-wide system property, visible to all code in the process after parsing.
			if ((key != null) && (val != null)) {
				// we set it an now we can retrieve it everywhere in our code
				System.setProperty(key, val);
			}

		} else if (elm.equals(XML_ELM_ATTRIBUTE)) {
			String val = att.getValue(XML_ATT_VALUE);
			String key = att.getValue(XML_ATT_KEY);

			if ((key != null) && (val != null)) {
				// we set it an now we can access it everywhere in our code
				if (currentApplication != null) {
					currentApplication.setFrameProperty(key, val);
				}
			}
		} else {
			// Every element name in the definition must be handled above, or the whole load fails.
			throw new SAXException("Unknown element " + elm + " in application definition "
					+ currentApplication.getApplicationName());
		}
	}

	/**
	 * So actually we just do what has to be done at the end of the element like
	 * adding the element to the parent group
	 * 
	 * @param elm
	 * @throws SAXException
	 */
	private void processEndElement(String elm) throws SAXException {
		// depending on the element we do something different

		// VIEWER not released (no more viewer we focus on menu
		if (!elm.equals(XML_ELM_APPLICATION) && !elm.equals(XML_ELM_VIEWER)) {

			// MENU/MENU MENUITEMS or MENU SEPARATOR
			if (elm.equals(XML_ELM_MENU) || elm.equals(XML_ELM_MENU_ITEM) || elm.equals(XML_ELM_MENU_SEPARATOR)) {
				// pop the previous element

				AppMenuItem old = null;
				// Example: <menu A><menu-item B/></menu>. Start A makes A current with an empty
				// stack. Start B pushes A and makes B current. End B pops A, adds B to A, and
				// makes A current. End A finds the stack empty, so A is added to the application
				// as a root menu.
				if (menuStack.size() > 0) {
					old = (AppMenuItem) menuStack.remove(menuStack.size() - 1);
				}
				// it was the root, so add it in the app
				if (old == null) {
					// A root element must be an AppMenu, so a menu-item or separator outside a
					// menu is rejected.
					if (currentAppMenuItem instanceof AppMenu) {
						currentApplication.addMenu((AppMenu) currentAppMenuItem);
					} else {
						throw new SAXException("Menu-item cannot be a root menu");
					}
					currentAppMenuItem = null;
				}

				// we add the current menu item to the previous for
				// building
				// the
				// tree
				if (old instanceof AppMenu) {
					((AppMenu) old).addAppMenuItem(currentAppMenuItem);
					// The parent becomes current again, so following siblings attach to it.
					currentAppMenuItem = old;
				} else {
					// Reached with old null after a root menu ends, which leaves no current item
					// for the next root.
					currentAppMenuItem = old;
				}
                // Toolbar item
            } else if (elm.equals(XML_ELM_TOOLBAR_ITEM)) {
                // Added at the end tag, so the item is complete before it is stored.
                currentToolBarVector.add(currentAppToolBarItem);


            } else if (elm.equals(XML_ELM_TOOLBAR)) {
                // Hands over the shared vector itself, so a later toolbar element appends to the
                // same list.
                currentApplication.setToolBarItems(currentToolBarVector);

                // preference stuff
            } else if (elm.equals(XML_ELM_PREF_ITEM)) {
				if (currentPreference != null) {
					// An item is added only when it sits inside a preference that had a name. The
					// item is cleared either way.
					currentPreference.addPreferenceItem(currentIrem);
				}
				currentIrem = null;

			} else if (elm.equals(XML_ELM_PREFERENCE)) {
				// Called even when no preference element was created because the name was missing.
				currentApplication.addPreferenceElements(currentPreference);
				currentPreference = null;
			}
		}// end if app or viewer
	}

	/**
	 * Called at the end of the document; does nothing.
	 */
	private void postProcessDocument() throws SAXException {

	}

}
