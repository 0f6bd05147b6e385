package ch.dunes.gui.application.xml;

import ch.dunes.gui.ProgressWindow;
import ch.dunes.gui.SplashScreen;
import ch.dunes.gui.application.Application;
import ch.dunes.gui.exception.ExceptionCenter;
import ch.dunes.gui.exception.ExceptionDialogLauncher;
import ch.dunes.util.DynamicInfo;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

public class AppLoader implements Runnable {

	static private ResourceBundle bundle = null;
	private SplashScreen sc = null;
	private String[] executionArguments;
	ApplicationReader appReader = null;

	/**
	 * Installs the dialog exception consumer first, so errors raised while the reader parses or
	 * the application starts are shown to the user.
	 */
	public AppLoader(ApplicationReader r, String[] args) {
		this.executionArguments = args;
		// We need that before the reader/loader start
		ExceptionCenter.getDefaultCenter().setDefaultExceptionConsumer(new ExceptionDialogLauncher());

		appReader = r;
		// load bundle for internal strings
		bundle = PropertyResourceBundle.getBundle("ch.dunes.gui.application.xml.AppLoader",
				Locale.getDefault(), getClass().getClassLoader());
	}

	/**
	 * Runs on the "Application loader" thread. The default application is registered before
	 * initialize(), and the splash is hidden only after applicationDidStart() returns.
	 */
	public void run() {

		try {
			appReader.doParsing();
		} catch (Exception e) {
			e.printStackTrace();
			Application.initError(e);
		}

		Application app = appReader.getCurrentApplication();
		Application.setDefaultApplication(app);
		// parsing done
		app.initialize();
		String infoText = app.getApplicationTitle();
		ProgressWindow.getSharedProgressWindow().setMainText(infoText);
		ProgressWindow.getSharedProgressWindow().setValues(0L, infoText, getResourceString("STARTING_TEXT"));

		app.applicationStarted(this.executionArguments);
		app.applicationDidStart();

		// End the loading
		hideSplash();
	}

	/**
	 * Start the application loading without knowing we are in the main thread
	 */
	public void start() {
		// On Linux - no splash screen at all!
		if (!System.getProperty("os.name").toLowerCase().contains("linux")) {
			displaySplash();
		}
		
		System.out.println("Running infos");

		System.out.println("Runtime :" + System.getProperty("java.runtime.name"));
		System.out.println("VM Name :" + System.getProperty("java.vm.name"));
		Thread t = new Thread(this, "Application loader");
		// run will be called in the new thread

		try {
			t.start();
		} catch (Exception e) {
			Application.initError(e);
		}
	}

	/**
	 * get a localized by name for this non usual string (should not be
	 * necessary)
	 */
	public String getResourceString(String value) {
		String result = value;
		if (bundle != null) {
			try {
				result = bundle.getString(value);
			} catch (MissingResourceException e) {
				result = "[" + value + "]";
			}
		}
		return result;
	}

	private void displaySplash() {
		String imagePath = DynamicInfo.getSplashName();
		if (imagePath == null)
			imagePath = "ch/dunes/gui/graphics/images/splash.png";
		sc = new SplashScreen(imagePath);

		sc.run();
	}

	/**
	 * Uses the same Linux test as start(), because the splash screen is only created when that
	 * test fails.
	 */
	private void hideSplash() {
		if (!System.getProperty("os.name").toLowerCase().contains("linux")) {
			sc.setVisible(false);
		}
	}

}
