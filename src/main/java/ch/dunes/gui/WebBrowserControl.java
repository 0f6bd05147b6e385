package ch.dunes.gui;

import java.awt.Desktop;
import java.net.URI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Opens pages in the system's web browser.
 */
public class WebBrowserControl {
	private static final Logger log = LoggerFactory.getLogger(WebBrowserControl.class);

	/**
	 * @return whether a browser was asked to show the URL
	 */
	public static boolean displayURL(String url) {
		try {
			// Headless or unsupported desktops lead to the warning and false instead of an
			// exception.
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				Desktop.getDesktop().browse(new URI(url));
				return true;
			}
			log.warn("No web browser to show " + url);
		} catch (Exception e) {
			// A malformed URL or a failure to launch the browser is logged and gives false.
			log.error("Cannot show " + url, e);
		}
		return false;
	}
}
