/*
 * Runs a Swing desktop application that opens one ApplicationFrame per root object and keeps the
 * frames, shared menus, actions and user preferences in one place. Construction loads a properties
 * file into the system properties; initialize() registers the standard actions, and
 * applicationStarted() loads, completes and stores the preferences before parsing arguments.
 * showWindow() and related methods look up or reflectively build a frame for a reference, give it
 * a menu bar built from the registered AppMenus, place it offset from the focused frame and
 * register it in the windows table. This instance listens to every frame's window events, so
 * closing the last frame exits the process. Named menus are rebuilt across all frames whenever a
 * frame is shown or closed.
 */
package ch.dunes.gui.application;

import ch.dunes.gui.AboutPanel;
import ch.dunes.gui.DunesDialog2;
import ch.dunes.gui.HelpPanel;
import ch.dunes.gui.PreferencesHolder;
import ch.dunes.gui.ProcessDialog;
import ch.dunes.gui.Processable;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.exception.ExceptionPrinter;
import ch.dunes.gui.plaf.VMOMenuBarUI;
import ch.dunes.io.Preferences;
import ch.dunes.log.LoggingOutputStream;
import ch.dunes.util.Localizator;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.WeakHashMap;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JSplitPane;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Application implements WindowListener, MenuListener,
		PreferencesHolder {

	/**
	 * Name of the folder for preferences shared between applications; getSharedPreferencesFolder()
	 * returns it unchanged.
	 */
	private static String SHARED_PREFERENCE_FOLDER = "Preferences";

	/**
	 * Menu descriptions from addMenu(); each new frame turns every entry into its own JMenu, in
	 * insertion order.
	 */
	private Vector<AppMenu> menus;

	private Vector<AppToolBarItem> toolbarItems;

	/**
	 * Open frames keyed by their root object; a reference maps to at most one frame, so showing
	 * the same reference again reuses that frame.
	 */
	private Hashtable<Object, ApplicationFrame> windows;

	private String appName;

	private String appTitle;

	private ImageIcon appIcon;

	private Vector<ViewerInfo> viewerList;

	private Class frameClass;

	/**
	 * Key/value pairs from setFrameProperty(), handed to setupFrame() of every frame created
	 * afterwards.
	 */
	private Properties customFrameProperties;

	/**
	 * Parent action map of every frame, so an action registered here can be reached from any
	 * frame.
	 */
	private ActionMap actionMap;

	private Localizator localizator;

	private String defaultViewerName;

	private String versionString;

	private String largeIconName;

	/**
	 * Last ApplicationFrame that fired windowActivated; it owns dialogs and sets where new frames
	 * are placed.
	 */
	private ApplicationFrame focusFrame;

	private String helpUrl;

	/**
	 * For each named AppMenu, the JMenu built for it in each frame, so computeDynamicMenus() can
	 * refill them all together.
	 */
	private Hashtable<String, Vector<JMenu>> dynamicMenu;

	/**
	 * Replaced by setApplicationName() and again by applicationStarted(), which is the only place
	 * shown here that loads it from storage.
	 */
	private Preferences prefs;

	/**
	 * Bounds for the next frame when no frame has focus; createFrame() moves the origin 20 pixels
	 * down and right after each frame.
	 */
	private int startX, startY, startHeight, startWidth;

	/**
	 * The frame we return to show some dialogs (when we close all frames).<br>
	 * This frame is created once (if the application does not have a frame, and
	 * when we need to show a dialog (ie. : show a help panel)
	 */
	private JFrame _emptyFrame;

	/**
	 * A 'default' application which can be used everywhere to share
	 * informations between classes (ie. : preferences).<br>
	 * (note : this is not a singleton)
	 */
	private static Application _defaultApplication = null;

	/**
	 * Stores a process-wide reference read by the static helpers and by applyDefaultPreferences();
	 * passing null clears it.
	 */
	public static void setDefaultApplication(Application a) {
		_defaultApplication = a;
	}

	/**
	 * 
	 * @return the application to use in order to share data between classes
	 */
	public static Application getDefaultApplication() {
		return _defaultApplication;
	}

	/**
	 * With a default application the call goes to its getEmptyFrame(), which reuses one frame;
	 * otherwise a new 1x1 frame is made on each call and is not kept.
	 */
	public static JFrame createEmptyFrame(boolean showIt) {
		// if we have a default application, we'll create an empty frame
		// in this application
		// if not, we create a new one, the object will be lost after that ...
		if (getDefaultApplication() == null) {
			JFrame emptyFrame = new JFrame();
			// Both coordinates come from the screen height plus one, which places the frame
			// outside the visible area, so showing it leaves nothing visible.
			int x = (int) Toolkit.getDefaultToolkit().getScreenSize()
					.getHeight() + 1;
			int y = (int) Toolkit.getDefaultToolkit().getScreenSize()
					.getHeight() + 1;
			emptyFrame.setBounds(x, y, 1, 1);
			ImageIcon imageIcon = UIUtils
					.getIconImage(
							Application.class,
							"/ch/dunes/gui/graphics/images/appIcon_32x32.png");
			if (imageIcon != null) {
				emptyFrame.setIconImage(imageIcon.getImage());
			}
			emptyFrame.setVisible(showIt);
			return emptyFrame;
		} else {
			return getDefaultApplication().getEmptyFrame(showIt);
		}

	}

	/**
	 * Sets every field, then loads the properties file and calls the applicationWillStart() hook.
	 * A subclass's override of getPropertyPath() runs here, before the subclass's own field
	 * initializers.
	 */
	public Application() {
		menus = new Vector<AppMenu>();
		toolbarItems = new Vector<AppToolBarItem>();
		windows = new Hashtable<Object, ApplicationFrame>();
		appName = null;
		appTitle = null;
		appIcon = null;
		viewerList = new Vector<ViewerInfo>();
		frameClass = null;
		customFrameProperties = new Properties();
		actionMap = new ActionMap();
		defaultViewerName = null;
		versionString = null;
		largeIconName = null;
		focusFrame = null;
		helpUrl = "http://localhost/help.html";
		dynamicMenu = new Hashtable<String, Vector<JMenu>>();
		prefs = new Preferences("Default");
		startX = 100;
		startY = 100;
		startHeight = 200;
		startWidth = 200;
		loadProperties();
		applicationWillStart();
	}

	/**
	 * Must run before frames are created if the standard commands are to be found in the frames'
	 * parent action map.
	 */
	public void initialize() {
		setupActions();
	}

	protected void setupActions() {
		registerAction("cmd.app.showPreferences", action_showPreferences);
		registerAction("cmd.app.showAbout", action_showAbout);
		registerAction("cmd.app.exit", action_exitApplication);
	}

	/**
	 * Relative path, so it resolves against the process working directory.
	 */
	protected String getPropertyPath() {
		return "./default.properties";
	}

	/**
	 * Load the properties file of the application into the system properties.
	 */
	private void loadProperties() {
		// Copies every key of the properties file into the system properties and overwrites values
		// already set with -D. A missing file is logged and ignored; any other failure is logged
		// without stopping the constructor.
		log
				.info("Loading properties at : "
						+ new File(getPropertyPath()).getAbsolutePath()
						+ " ...");

		Properties prop = new Properties();
		try {
			InputStream is = new FileInputStream(
					new File(getPropertyPath()));
			try {
				prop.load(is);

			} finally {
				// Closed in the finally block, so the stream is released even when load() throws.
				is.close();
			}
			// Add every properties in the system !
			Enumeration loop = prop.keys();
			while (loop.hasMoreElements()) {
				String key = (String) loop.nextElement();
				String value = prop.getProperty(key);
				System.getProperties().setProperty(key, value);
			}
			log.info("...Loaded");
		} catch (FileNotFoundException ex) {
			// No properties detected, so we use -Dxxx=yyy as
			// specified to the command-line
			log.info("No properties found !");
		} catch (Exception ex) {
			log.info("Cannot load application properties : "
					+ getPropertyPath() + ", Reason : " + ex);

			log.debug("Stack", ex);
		}

	}

	/**
	 * Logs and prints the exception, then ends the process with status 0.
	 */
	public static void initError(Exception e) {
		log.error("Exception : " + e);
		e.printStackTrace();
		System.exit(0);
	}

	/**
	 * Class.forName throws ClassNotFoundException for an unknown name. A class that is not an
	 * ApplicationFrame subclass is refused with IllegalArgumentException.
	 */
	public void setFrameClassName(String className)
			throws ClassNotFoundException {
		frameClass = Class.forName(className);
		if (frameClass != null && !(ApplicationFrame.class.isAssignableFrom(frameClass))) {
			throw new IllegalArgumentException(
					"Frame class in application must be a sub-class of "
							+ ApplicationFrame.class.getName());
		}
	}

	/**
	 * Builds the frame through a public (Application, Object) constructor of the configured class,
	 * or of ApplicationFrame when none is set. Then it wires the parent action map, applies the
	 * custom frame properties and builds the UI, in that order. A SecurityException, direct or
	 * thrown by the constructor, shows an alert and quits when no window is open. Other failures
	 * go to errorHandle(), which exits the process.
	 */
	private ApplicationFrame createAppliactionFrame(Application owner, Object root) {
		boolean notAllowed = false;
		try {
			Class clazz = frameClass;
			if (clazz == null) {
				clazz = ApplicationFrame.class;
			}
			Class[] params = { Application.class, Object.class };
			Constructor constructor = clazz.getConstructor(params);
			Object[] args = { owner, root };
			ApplicationFrame af = (ApplicationFrame) constructor
					.newInstance(args);
			// Set before setupFrame() and createUI(), so UI built there can already find the
			// application-wide actions.
			af.setParentActionMap(getActionMap());
			af.setupFrame(customFrameProperties);
			af.createUI();
			return af;
		} catch (SecurityException e) {
			log.error("ERROR Application frame", e);
			notAllowed = true;
		} catch (InvocationTargetException e) {
			log.error("ERROR Application frame : " + e, e);
			Throwable t = e.getCause();
			if (t instanceof SecurityException) {
				notAllowed = true;
			}
		} catch (Exception e) {
			log.debug("ERROR Application frame", e);
			errorHandle(e);
		}
		if (notAllowed) {
			String[] cmd = { getResourceString("OK_BUTTON") };
			int[] act = { -1 };
			DunesDialog2.runErrorDialog(null, getResourceString("SECURITY_ALERT_TITLE"),
					getResourceString("SECURITY_APP_HEADER"), getResourceString("SECURITY_APP_TEXT"), cmd, act);
			if (windows.size() == 0) {
				forceQuitApplication();
			}
		}
		// Reached only after a failure that did not end the process; callers treat null as "no
		// frame".
		return null;
	}

	/**
	 * Runs initializeAndShowWindow() through ProcessDialog with the localized opening title and
	 * text. The resulting frame, if any, is brought to the front; exceptions are printed and give
	 * a null result.
	 */
	public Window showWindow(final Object reference) {
		Window w = null;
		try {
			w = (Window) ProcessDialog.executeProcessAsynchronous(
					getFocusFrame(), new Processable() {
						public Object execute() {
							return initializeAndShowWindow(reference, true);
						}
					},
					getResourceString("OPENING_TITLE"),
					getResourceString("OPENING_TEXT"));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (w != null) {
			w.toFront();
		}
		return w;
	}

	/**
	 * Returns the frame already mapped to the reference, or creates one, then shows it. The asynch
	 * flag only controls whether progress text is posted to ProcessDialog. A failure while showing
	 * goes to errorHandle(), which exits the process.
	 */
	private ApplicationFrame initializeAndShowWindow(Object theReference,
			boolean asynch) {
		ApplicationFrame result = windows.get(theReference);
		try {
			if (result == null) {
				if (asynch) {
					ProcessDialog.setAdditionalProcessText("Creating base UI...");
				}
				result = createFrame(theReference);
			}
			if (result == null) {
				return result;
			}
			internal_showWindow(result);
		} catch (Exception e) {
			System.err
					.println("Error while creating 'Application' window (Reason : "
							+ e.getMessage() + ")");
			e.printStackTrace();
			errorHandle(e);
		}
		return result;
	}

	/**
	 * Same opening path as showWindow(), then the frame is asked to select the given object; any
	 * exception is printed and logged instead of being thrown.
	 */
	public void showWindowAndSelect(final Object reference,
			final Object selected) {
		try {
			Window w = (Window) ProcessDialog.executeProcess(getFocusFrame(),
					new Processable() {
						public Object execute() {
							return initializeAndShowWindow(reference, true);
						}
					}, getResourceString("OPENING_TITLE"),
					getResourceString("OPENING_TEXT"));
			w.toFront();
			ApplicationFrame frame = (ApplicationFrame) w;
			frame.setSelectedObject(selected, null);
		} catch (Exception ex) {
			ExceptionPrinter.printException(ex);
			log.error("showWindowAndSelect ERROR");
		}
	}

	/**
	 * The menus are recomputed after the frame is visible so the new frame's dynamic menus are
	 * filled like the others. Any frame that reports isFirstFrame() is then closed through the
	 * usual close path.
	 */
	protected void internal_showWindow(ApplicationFrame frame) {
		frame.beforeShow();
		frame.redisplayTitle();
		frame.setVisible(true);
		computeDynamicMenus();
		// Close the first frame if possible
		closeFirstFrame();
		frame.validate();
		frame.repaint();
	}

	/**
	 * Frames are registered in the windows table only after finishLoading(), so a frame that fails
	 * earlier is never tracked. Each new frame copies the focused frame's size and sits 20 pixels
	 * below and right of it. With no focused frame it uses the stored start bounds.
	 */
	public ApplicationFrame createFrame(Object reference) {
		ApplicationFrame frame = createAppliactionFrame(this, reference);
		if (frame == null) {
			return null;
		}
		if (appIcon != null) {
			frame.setIconImage(appIcon.getImage());
		}
		createWindowMenuBarForFrame(frame);
		int frameX = startX;
		int frameY = startY;
		int frameW = startWidth;
		int frameH = startHeight;

		if (getFocusFrame() != null) {
			Rectangle currentRect = getFocusFrame().getBounds();
			frameX = currentRect.x + 20;
			frameY = currentRect.y + 20;
			frameW = currentRect.width;
			frameH = currentRect.height;
		}
		// Set bounds to the ApplicationFrame
		frame.setBounds(frameX, frameY, frameW, frameH);
		// The start origin advances even when the focused frame's bounds were used. Example: with
		// start 100,100 and size 200x200 on a 1920x1080 screen, the origin resets to 20,20 once
		// startY passes 880.
		startX += 20;
		startY += 20;
		if ((startX + startWidth > Toolkit.getDefaultToolkit().getScreenSize().width)
				|| (startY + startHeight > Toolkit.getDefaultToolkit()
						.getScreenSize().height)) {
			startX = 20;
			startY = 20;
		}

		// This object handles the frame's close requests through windowClosing().
		frame.addWindowListener(this);
		frame.finishLoading();
		windows.put(reference, frame);
		return frame;
	}

	/**
	 * Hook called after a frame has been removed, hidden and closed, and before the menus are
	 * recomputed; empty here.
	 */
	public void windowDidClose(ApplicationFrame frame, Object reference) {
	}

	public void setDefaultViewerName(String value) {
		defaultViewerName = value;
	}

	/**
	 * Null is ignored, so an existing localizator is kept.
	 */
	public void setLocalizator(Localizator local) {
		if (local != null) {
			localizator = local;
		}
	}

	/**
	 * Creates a localizator on first use from this class's loader and its runtime class name.
	 */
	public Localizator getLocalizator() {
		if (localizator == null) {
			localizator = new Localizator(getClass().getClassLoader(),
					getClass().getName());
		}
		return localizator;
	}

	/**
	 * Reads the field directly and never creates one, so before setLocalizator() or
	 * getLocalizator() the key itself is returned.
	 */
	public String getResourceString(String value) {
		if (localizator != null) {
			return localizator.getResourceString(value);
		}
		return value;
	}

	/**
	 * A malformed URL is swallowed and nothing is shown.
	 */
	public void openUrl(String value) {
		try {
			HelpPanel.showHelpPanel(value);
		} catch (MalformedURLException e) {
			// Invalid URL : nothing is shown
		}
	}

	/**
	 * Returns the live list of JMenus for the name, or null if no frame built a menu by that name.
	 */
	public Vector getDynamicMenu(String name) {
		Vector res = (Vector) dynamicMenu.get(name);
		return res;
	}

	private void addDynamicMenu(String name, JMenu menu) {
		Vector res = (Vector) dynamicMenu.get(name);
		if (res == null) {
			res = new Vector();
			dynamicMenu.put(name, res);
		}
		res.add(menu);
	}

	public void refreshMenus() {
		computeDynamicMenus();
	}

	/**
	 * For every named menu in every frame, empties the menu and refills it from
	 * createDynamicMenuItemForMenu(). The factory is called once per JMenu, not once per name, so
	 * each frame gets its own components; a Swing component can have only one parent. A null or
	 * empty result leaves the menu empty.
	 */
	private void computeDynamicMenus() {
		Enumeration keys = dynamicMenu.keys();
		while (keys.hasMoreElements()) {
			String name = (String) keys.nextElement();
			Vector menus = dynamicMenu.get(name);
			if (menus != null) {
				Enumeration menuLoop = menus.elements();
				while (menuLoop.hasMoreElements()) {
					JMenu menu = (JMenu) menuLoop.nextElement();
					JComponent[] items = createDynamicMenuItemForMenu(name);
					// Remove every items in this menu
					menu.removeAll();
					// Add every specified items
					if ((items != null) && (items.length > 0)) {
						for (int t = 0; t < items.length; t++) {
							menu.add(items[t]);
						}
					}
				}
			}
		}
	}

	/**
	 * 
	 * @param name
	 *            Menu concerned
	 * @return a list of JMenuItem or JComponents
	 */
	protected JComponent[] createDynamicMenuItemForMenu(String name) {
		// Default returns null, so dynamic menus stay empty unless a subclass supplies items.
		return null;
	}

	/**
	 * Only affects frames created later while no frame has focus, and the sizes used by
	 * cascadeWindow().
	 */
	public void setSize(int w, int h) {
		startWidth = w;
		startHeight = h;
	}

	public void setPosition(int x, int y) {
		startX = x;
		startY = y;
	}

	/**
	 * Asks each frame in turn with shouldClose(true) and closes and hides it when allowed. The
	 * first refusal stops the loop and cancels the quit. Frames already closed by then stay
	 * closed.
	 */
	public void forceQuitApplication() {
		boolean quitOk = true;
		Enumeration loop = windows.keys();
		while (loop.hasMoreElements()) {
			Object key = loop.nextElement();
			ApplicationFrame frame = windows.get(key);
			if (!frame.shouldClose(true)) {
				quitOk = false;
				break;
			} else {
				frame.close();
				frame.setVisible(false);
			}
		}
		if (quitOk) {
			quitApplication();
		}
	}

	public void addMenu(AppMenu menu) {
		menus.add(menu);
	}

	/**
	 * Also replaces the preferences with a new, unloaded store under that name, so values set
	 * earlier on the old store are no longer reachable.
	 */
	public void setApplicationName(String value) {
		appName = value;
		prefs = new Preferences(value);
	}

	public String getApplicationName() {
		return appName;
	}

	/**
	 * @return the name of the application use to compose the preferences file
	 *         name . By defaut, it is the same has the application name
	 */
	public String getApplicationPreferencesName() {
		return getApplicationName();
	}

	public void setApplicationTitle(String value) {
		appTitle = value;
	}

	public String getApplicationTitle() {
		return getResourceString(appTitle);
	}

	public void setIconPath(String path) {
		appIcon = UIUtils.getIconImage(this, path);
	}

	public ImageIcon getApplicationIcon() {
		return appIcon;
	}

	/**
	 * An I/O failure is printed and not rethrown, so callers cannot tell whether the store
	 * succeeded.
	 */
	public void synchronizePreferences() {
		try {
			prefs.store();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * set a preference for the default application (useful for servlets...)
	 * 
	 * @param key
	 * @param value
	 */
	public static void setApplicationPreference(String key, String value) {
		if (getDefaultApplication() != null) {
			getDefaultApplication().setPreference(key, value);
		} else {
			log.info("Cannot store preferences : Application not defined");
		}
	}

	/**
	 * return a preference for the default application (useful for servlets...)
	 * 
	 * @param key
	 * @return the preference value, or null if no default application is defined
	 */
	public static String getApplicationPreference(String key) {
		if (getDefaultApplication() != null) {
			return getDefaultApplication().getPreference(key);
		} else {
			log.info("Cannot get preferences : Application not defined");
			return null;
		}
	}

	public void setPreference(String key, String value) {
		setPreference(key, value, true);
	}

	/**
	 * A null value removes the key instead of storing null. With persist false the change stays in
	 * memory until the next store.
	 */
	public void setPreference(String key, String value, boolean persist) {
		if (value != null) {
			prefs.put(key, value);
		} else {
			prefs.remove(key);
		}
		if (persist) {
			synchronizePreferences();
		}
	}

	public String getPreference(String key) {
		return prefs.get(key);
	}

	/**
	 * Stores several values under one key and persists at once.
	 */
	public void setPreferences(String key, Collection values) {
		prefs.putAll(key, values);
		synchronizePreferences();
	}

	public void setPreferences(String key, String[] values) {
		prefs.putAll(key, values);
		synchronizePreferences();
	}

	/**
	 * True only for the text "true" in any letter case; a missing or other value gives false.
	 */
	public boolean getBooleanPreference(String key) {
		String v = getPreference(key);
		if (v != null) {
			return Boolean.valueOf(v).booleanValue();
		}
		return false;
	}

	/**
	 * Text conversion is done by Preferences; an unset key gives null.
	 */
	public Rectangle getRectanglePreference(String key) {
		String v = getPreference(key);
		if (v != null) {
			return Preferences.extractRectanglePreferences(v);
		}
		return null;
	}

	/**
	 * A null rectangle removes the key; the change is persisted immediately.
	 */
	public void setRectanglePreferences(String key, Rectangle rec) {
		if (rec != null) {
			String s = Preferences.computeRectanglePreferences(rec);
			setPreference(key, s);
		} else {
			setPreference(key, null);
		}
	}

	/**
	 * Same as the two-argument form but lets the caller defer the store.
	 */
	public void setRectanglePreferences(String key, Rectangle rec,
			boolean persist) {
		if (rec != null) {
			String s = Preferences.computeRectanglePreferences(rec);
			setPreference(key, s, persist);
		} else {
			setPreference(key, null, persist);
		}
	}

	/**
	 * An unset key gives null rather than a default color.
	 */
	public Color getColorPreference(String key) {
		String v = getPreference(key);
		if (v != null) {
			return Preferences.extractColorPreferences(v);
		}
		return null;
	}

	/**
	 * A null color removes the key; the change is persisted immediately.
	 */
	public void setColorPreferences(String key, Color c) {
		if (c != null) {
			String s = Preferences.computeColorPreferences(c);
			setPreference(key, s);
		} else {
			setPreference(key, null);
		}
	}

	public String[] getPreferences(String key) {
		return prefs.getAll(key);
	}

	/**
	 * Never returns null; a key with no values gives an empty vector.
	 */
	public Vector getPreferencesAsVector(String key) {
		String[] strings = prefs.getAll(key);
		Vector vector = new Vector();
		if (strings != null) {
			for (int i = 0; i < strings.length; i++) {
				vector.add(strings[i]);
			}
		}
		return vector;
	}

	/**
	 * Missing and unparsable values both give 0; a parse error is only printed.
	 */
	public int getIntegerPreference(String key) {
		String v = getPreference(key);
		int result = 0;
		if (v != null) {
			try {
				result = Integer.parseInt(v);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public void setIntegerPreference(String key, int value) {
		setPreference(key, "" + value);
	}

	public void setIntegerPreference(String key, int value, boolean persist) {
		setPreference(key, "" + value, persist);
	}

	/**
	 * Builds a fresh menu bar for one frame, with the custom bar UI on every platform except
	 * macOS. Menus with a name are registered so they can be refilled later; a null JMenu from the
	 * frame is skipped.
	 */
	private void createWindowMenuBarForFrame(ApplicationFrame frame) {
		JMenuBar result = new JMenuBar();
		if (!(UIUtils.isMacOs())) {
			result.setUI(new VMOMenuBarUI());
		}
		result.setBorder(null);
		Enumeration loop = menus.elements();
		while (loop.hasMoreElements()) {
			AppMenu appMenu = (AppMenu) loop.nextElement();
			JMenu menu = frame.createMenu(this, appMenu);
			if (menu != null) {
				if (appMenu.getName() != null) {
					addDynamicMenu(appMenu.getName(), menu);
				}
				result.add(menu);
			}
		}
		frame.setJMenuBar(result);
	}

	public void addViewerPath(String value) {
		ViewerInfo vInfo = new ViewerInfo(false, value);
		viewerList.add(vInfo);
	}

	public void addViewerResource(String value) {
		ViewerInfo vInfo = new ViewerInfo(true, value);
		viewerList.add(vInfo);
	}

	/**
	 * Pairs a viewer location with whether it is a resource path (addViewerResource) or a plain
	 * path (addViewerPath).
	 */
	private class ViewerInfo {
		String viewerPath = null;

		boolean useResource = false;

		public ViewerInfo(boolean isResource, String path) {
			viewerPath = path;
			useResource = isResource;
		}

		public boolean isResource() {
			return useResource;
		}

		public String getPath() {
			return viewerPath;
		}
	}

	/**
	 * Exits with status 0; subclasses may override it to change what happens when the last window
	 * goes away.
	 */
	protected void quitApplication() {
		System.exit(0);
	}

	public void windowOpened(WindowEvent e) {
		if (e.getWindow() instanceof ApplicationFrame) {
			((ApplicationFrame) e.getWindow()).activate();
			((ApplicationFrame) e.getWindow()).repaint();
		}
	}

	/**
	 * Unregisters the frame before hiding and closing it, so the hook and menu rebuild already see
	 * it gone. Once the table is empty the application quits.
	 */
	protected void executeDoCloseWindow(final ApplicationFrame frame) {
		Object root = frame.getRootObject();
		// Remove from windows table
		windows.remove(root);
		// Hide the window
		frame.setVisible(false);
		// Close it
		frame.close();
		windowDidClose(frame, root);
		// Recompute the menus
		computeDynamicMenus();
		// If no window left, we quit the application
		if (windows.size() < 1) {
			quitApplication();
		}
	}

	/**
	 * Asks the frame with shouldClose(false); the non-forced variant lets the frame veto normally.
	 * The close runs inside ProcessDialog, and any exception from it is discarded.
	 */
	public void doCloseWindow(final ApplicationFrame frame) {
		boolean closeIt = frame.shouldClose(false);
		if (closeIt) {
			try {
				ProcessDialog.executeProcess(frame, new Processable() {
					public Object execute() throws Exception {
						executeDoCloseWindow(frame);
						return null;
					}
				}, getResourceString("CLOSE_W_PROCESS_TITLE"),
						getResourceString("CLOSE_W_PROCESS_TEXT"));
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Replace the reference of oldRoot by the newRoot in the window list.
	 * 
	 * @param oldRoot
	 * @param newRoot
	 */
	protected void replaceRootObject(Object oldRoot, Object newRoot) {
		// No-op when oldRoot has no frame. Otherwise the same frame stays registered under the new
		// key, so later lookups must use newRoot.
		ApplicationFrame f = windows.get(oldRoot);
		if (f != null) {
			windows.remove(oldRoot);
			windows.put(newRoot, f);
		}
	}

	/**
	 * Closing goes through doCloseWindow(), so the frame can refuse and table updates and quitting
	 * follow the same path.
	 */
	public void windowClosing(WindowEvent e) {
		Window w = e.getWindow();
		if (w instanceof ApplicationFrame) {
			ApplicationFrame frame = (ApplicationFrame) w;
			doCloseWindow(frame);
		}
	}

	public void windowClosed(WindowEvent e) {
	}

	public void windowIconified(WindowEvent e) {
	}

	public void windowDeiconified(WindowEvent e) {
	}

	/**
	 * Records the activated frame as the focus frame, then activates it.
	 */
	public void windowActivated(WindowEvent e) {
		if (e.getWindow() instanceof ApplicationFrame) {
			focusFrame = (ApplicationFrame) e.getWindow();
		}
		focusFrame.activate();
	}

	public void windowDeactivated(WindowEvent e) {
	}

	/**
	 * Restacks every frame from 24,24, offsetting each by 24 pixels, at the start size. Hashtable
	 * enumeration order is unspecified, so stacking order may differ from opening order.
	 */
	protected void cascadeWindow() {
		// Compute the position for each frame and recompute the selected one
		Enumeration frames = windows.elements();
		int x = 24, y = 24;
		while (frames.hasMoreElements()) {
			ApplicationFrame frame = (ApplicationFrame) frames.nextElement();
			// Give it a position
			frame.setBounds(x, y, startWidth, startHeight);
			frame.setState(Frame.NORMAL);
			frame.setVisible(true);
			x += 24;
			y += 24;
		}
	}

	public int questionHandle(String title, String content, String[] actions,
			int[] result) {
		return DunesDialog2.runQuestionDialog(focusFrame, getApplicationTitle(), title, content,
				actions, result);
	}

	/**
	 * Prints the exception, then ends the process with status -1.
	 */
	public void errorHandle(Exception e) {
		ExceptionPrinter.printException(e);
		System.exit(-1);
	}

	public ApplicationFrame getFocusFrame() {
		return focusFrame;
	}

	public void doValidateMenu(JMenu menu) {
	}

	public void setHelpBaseUrl(String value) {
		helpUrl = value;
	}

	/**
	 * Splits the screen into a grid: rows are the rounded square root of the window count, and
	 * columns the integer square root of (count - 1) plus one. Example: 5 windows on 1920x1080
	 * give 2 rows and 3 columns of 640x540. After the third window posX reaches 1920, above 1917,
	 * so the next row starts at y 540.
	 */
	public void tileWindow() {
		int width = Toolkit.getDefaultToolkit().getScreenSize().width;
		int height = Toolkit.getDefaultToolkit().getScreenSize().height;
		int nbWindow = windows.size();
		int nbSquareH = (int) Math.round(Math.sqrt(nbWindow));
		int nbSquareW = (int) Math.sqrt(nbWindow - 1) + 1;
		int stepH = height / nbSquareH;
		int stepW = width / nbSquareW;
		int posX = 0, posY = 0;
		Enumeration loop = windows.elements();
		while (loop.hasMoreElements()) {
			ApplicationFrame frame = (ApplicationFrame) loop.nextElement();
			frame.setBounds(posX, posY, stepW, stepH);
			frame.setState(Frame.NORMAL);
			frame.setVisible(true);
			posX += stepW;
			if (posX > (width - nbSquareW)) {
				posY += stepH;
				posX = 0;
			}
		}
	}

	/**
	 * Handles names of the form "method.xxx" by calling a public no-argument method xxx on this
	 * object through reflection. Any failure, including an exception thrown by the method, returns
	 * false.
	 */
	public boolean tryPerformSelector(String name) {
		if (name != null && name.startsWith("method.")) {
			String mName = name.substring(7);
			try {
				Method m = getClass().getMethod(mName, (Class[]) null);
				m.invoke(this, (Object[]) null);
				return true;
			} catch (Exception e) {
				return false;
			}
		}
		return false;
	}

	// Menu related methods
	public void menuSelected(MenuEvent e) {
		// Lets subclasses enable or disable items just before a menu opens.
		doValidateMenu((JMenu) e.getSource());
	}

	public void menuDeselected(MenuEvent e) {
	}

	public void menuCanceled(MenuEvent e) {
	}

	public void registerAction(String key, Action action) {
		actionMap.put(key, action);
	}

	public void unregisterAction(String key) {
		actionMap.remove(key);
	}

	public Action getActionNamed(String name) {
		return actionMap.get(name);
	}

	protected ActionMap getActionMap() {
		return actionMap;
	}

	public void dispatchKeyEvent(KeyEvent e) {
		if (e.isConsumed()) {
			return;
		}
		if (e.getID() != KeyEvent.KEY_PRESSED) {
			return;
		}
	}

	// listener methods
	public void applicationWillStart() {
		log.info("Loading ...");
	}

	/**
	 * 
	 * @param args
	 * @return true if frame components must be built for this application,
	 *         false otherwise
	 */
	public boolean applicationStarted(String args[]) {
		// Rebuilds the store under the preferences name, loads it, adds defaults from the
		// registered elements, stores it back and only then parses the arguments. An I/O failure
		// returns false, meaning no frame components are built.
		log.info("Starting...");
		prefs = new Preferences(getApplicationPreferencesName());
		if (prefs != null) {
			try {
				prefs.load();
				// create missing preferences according to descriptions
				applyDefaultPreferences();
				// re-store
				prefs.store();
				return parseApplicationArguments(args);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Copies the element list before iterating. Each element loads into the static default
	 * application, not necessarily this instance, so the two coincide only after
	 * setDefaultApplication(this).
	 */
	private void applyDefaultPreferences() {
		Vector prefs = new Vector(getPreferenceElements());
		Enumeration loop = prefs.elements();
		while (loop.hasMoreElements()) {
			PreferenceElement elm = (PreferenceElement) loop.nextElement();
			elm.loadPreferences(getDefaultApplication());
		}
	}

	/**
	 * Default asks for no frame components; subclasses return true to have frames built.
	 */
	protected boolean parseApplicationArguments(String[] args) {
		return false;
	}

	public void applicationDidStart() {
		// From here on, output written to System.out and System.err goes to the logger.
		LoggingOutputStream.redirectOutAndErr(log);
		log.info("Finish loading...");
	}

	public String getLargeIconName() {
		return largeIconName;
	}

	public void setLargeIconName(String value) {
		largeIconName = value;
	}

	public ImageIcon getLargeIcon() {
		return UIUtils.getIconImage(this, getLargeIconName());
	}

	public String getVersionString() {
		return versionString;
	}

	public void setVersionString(String value) {
		versionString = value;
	}

	/**
	 * Closes at most one frame, the first one found reporting isFirstFrame(); it may still refuse
	 * through shouldClose().
	 */
	public void closeFirstFrame() {
		Enumeration loop = windows.elements();
		while (loop.hasMoreElements()) {
			ApplicationFrame frame = (ApplicationFrame) loop.nextElement();
			if (frame.isFirstFrame()) {
				doCloseWindow(frame);
				return;
			}
		}
	}

	public void closeCurrentWindow() {
		if (getFocusFrame() != null) {
			doCloseWindow(getFocusFrame());
		}
	}

	public ApplicationFrame getFrameForObject(Object o) {
		if (o == null) {
			return null;
		}
		return windows.get(o);
	}

	public int getWindowsCount() {
		return windows.size();
	}

	/**
	 * Returns the table's live key view, so later opens and closes show through it.
	 */
	public Set getAllFrameObjects() {
		return windows.keySet();
	}
	
	/**
	 * Returns null on macOS. Otherwise one off-screen 1x1 frame is created on first use and
	 * reused. It is made visible once and hidden again when showIt is false; later calls with
	 * showIt true make it visible.
	 */
	public JFrame getEmptyFrame(boolean showIt){
		if(UIUtils.isMacOs()){
			return null;
		}
		//On crée notre frame s'il n'existe pas
		if(_emptyFrame == null){
			_emptyFrame = new JFrame(getApplicationTitle());
			if (getApplicationIcon()!=null) {
				_emptyFrame.setIconImage(getApplicationIcon().getImage());
			}
			//Pas besoin d'avoir cette fenêtre (elle sert juste de relais)
			int x = (int)Toolkit.getDefaultToolkit().getScreenSize().getHeight() + 1;
			int y = (int)Toolkit.getDefaultToolkit().getScreenSize().getHeight() + 1;
			_emptyFrame.setBounds(x, y, 1, 1);
			_emptyFrame.setVisible(true);
			if(showIt == false){
				_emptyFrame.setVisible(false);
			}
		}
        if(showIt){
			_emptyFrame.setVisible(true);
		}
		return _emptyFrame;
	}
	
	/**
	 * Only hides the frame; it is kept for reuse.
	 */
	public void closeEmptyFrame(){
		if(_emptyFrame != null)		{
			_emptyFrame.setVisible(false);
		}
	}
	
	// When we select 'about' in the main menu, we display this pane
	// It may be overwritten if necessary
	public void showAboutPanel(){
		String icon = getLargeIconName();
		String name = getApplicationTitle();
		String version = getVersionString();
		String copyright = "(C) Copyright Example Software, Inc. 2002-2012" ;
		AboutPanel panel = new AboutPanel(focusFrame, icon, name, version, copyright);
		panel.show();
	}
	
	//Preference panel :
	private Vector preferenceElements  = new Vector();
	
	/**
	 * Returns the live list; elements are used by applyDefaultPreferences() and presumably the
	 * preference dialog.
	 */
	public Vector getPreferenceElements(){
		return preferenceElements;
	}
	public void addPreferenceElements(PreferenceElement elm){
		preferenceElements.add(elm);
	}
	public void showPreferencesPanel(){
		// Without a focused frame, the empty frame is the owner of the dialog
		Frame f = getFocusFrame();
		if (f==null) {
			f = getEmptyFrame(true);
		}
		PreferenceDialog pref = new PreferenceDialog(f);
		pref.setVisible(true);
	}
	
	public void didChangePreferences(){
		
		
	}

    /**
     * Action fields are set by instance initializers before the constructor body runs, so
     * setupActions() always finds them non-null.
     */
    protected final Action action_showPreferences = new AbstractAction("SHOW_PREFERENCES") {
		public void actionPerformed(ActionEvent e) {
			showPreferencesPanel();
		}
	};
	
	protected final Action action_showAbout = new AbstractAction("SHOW_ABOUT") {
		public void actionPerformed(ActionEvent e) {
			showAboutPanel();
		}
	};

    /**
     * Quits through forceQuitApplication(), so any open frame can still cancel the exit.
     */
    protected final Action action_exitApplication  = new AbstractAction("EXIT_APPLICAITON") {
		public void actionPerformed(ActionEvent e) {
			forceQuitApplication();
		}
	};

	/**
	 * Replaces the whole list; null leaves it empty.
	 */
	public void setToolBarItems(Vector currentToolBarVector) {
		toolbarItems.clear();
		if(currentToolBarVector != null){
			toolbarItems.addAll(currentToolBarVector);
		}
		
	}
	
	protected static Logger log = LoggerFactory.getLogger(Application.class);
	
	
/**
 * Create a persistence for the specified split panel.
 * it does not Remove previous preferences concerning this split
 * 
 * @param split
 * @param name name of the preference
 */
public void registerSplitPaneForPreferences(final JSplitPane split, final  String name){
	// A listener is added only when the pane has no entry in componentsPreferenceMap.
	if(componentsPreferenceMap.get(split) == null){
		split.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				if(evt.getPropertyName().equals("dividerLocation")){
					// An old value of -1 marks the divider's first placement, so the stored
					// position is restored. An unset preference reads as 0 and keeps the pane's
					// own position. Every later move is persisted immediately.
					if(((Number)evt.getOldValue()).intValue() == -1){
						// This case correspond to the first initialization of the divider's position 
						// we try to retrieve it (from a previously stored preference
						int newPos = getIntegerPreference(name + "_splitPosition");
						if(newPos != 0){
							split.setDividerLocation(newPos);
						}
					} else {
						// The position of the divider changed : store it
						if(evt.getNewValue() != null){
							int newVal = ((Number)evt.getNewValue()).intValue();
							setIntegerPreference(name + "_splitPosition", newVal);
						}
					}
				}
			}
		});
	}
}
/**
 * Weak keys, so a registered component can be garbage collected once nothing else references it.
 */
private WeakHashMap<Component, Object> componentsPreferenceMap = new WeakHashMap<Component, Object>();

/**
 * Only frames created after this call receive the property.
 */
public void setFrameProperty(String key, String value){
	// put the key in the 'custom' properties passed to each new frame
	customFrameProperties.put(key, value);
}

public String getSharedPreferencesFolder() {
	return SHARED_PREFERENCE_FOLDER;
}
}
