package ch.dunes.net;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Opens pages in the user's web browser.
 */
public final class BrowserOpener {

    private static final Logger log = LoggerFactory.getLogger(BrowserOpener.class);

    private BrowserOpener() {
    }

    /**
     * Opens the URL with the desktop's browser, or where the desktop offers none, with the
     * platform's opener command (xdg-open, open or the Windows URL handler). A failure is only
     * logged.
     */
    public static void openUrl(String url) {
        try {
            // isDesktopSupported is false on a headless system, and some desktops do not support
            // BROWSE. Both cases fall back to the opener command.
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(new URI(url));
                return;
            }
            // With no os.name the empty default lowers to "", which takes the xdg-open branch.
            String os = System.getProperty("os.name", "").toLowerCase();
            String[] command;
            if (os.startsWith("windows")) {
                command = new String[] { "rundll32", "url.dll,FileProtocolHandler", url };
            } else if (os.startsWith("mac")) {
                command = new String[] { "open", url };
            } else {
                command = new String[] { "xdg-open", url };
            }
            // The URL is passed as one argument with no shell in between. The process is not
            // waited for, so a failing opener is never logged.
            new ProcessBuilder(command).start();
        } catch (IOException e) {
            log.error("Unable to open browser on " + url, e);
        } catch (URISyntaxException e) {
            log.error("Invalid URL " + url, e);
        } catch (UnsupportedOperationException e) {
            log.error("Unable to open browser on " + url, e);
        }
    }
}
