package ch.dunes.vso.app.controller;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.dunes.gui.viewer.ViewerPane;
import ch.dunes.gui.viewer.ViewerSelection;
import ch.dunes.model.webview.WebView;
import ch.dunes.standin.StandInFactory;
import ch.dunes.vso.app.MainWindowHarness;
import ch.dunes.vso.app.VSOApplicationFrame;

import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/**
 * In the main window: a web view is added, a folder imported into it and saved, it is enabled
 * and disabled, its files exported to a folder and as a template, from which a second one is made.
 */
class WebViewJobsTest {

    @Test
    void newImportEnableExportAndFromTemplate() throws Exception {
        VSOApplicationFrame frame = MainWindowHarness.open();
        ViewerPane pane = frame.getViewerPane();
        StandInFactory server = MainWindowHarness.server().getFactory();
        String name = "Board " + UUID.randomUUID();
        File site = Files.createTempDirectory("site").toFile();
        Files.write(new File(site, "index.html").toPath(), "<h1>Board</h1>".getBytes(StandardCharsets.UTF_8));
        new File(site, "css").mkdir();
        Files.write(new File(site, "css/site.css").toPath(), "h1 {}".getBytes(StandardCharsets.UTF_8));

        // the web view controller asks the focused frame whether it is editing: the user's click
        // on the window makes it the focused one
        DialogAnswer.onEdt(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_ACTIVATED)));
        DialogAnswer.onEdt(() -> pane.setSelection(new ViewerSelection("webview")));
        // Each answer is queued before the action whose dialog takes it; the answers are used in
        // the order queued.
        DialogAnswer.next(DialogAnswer.name(name));
        DialogAnswer.onEdt(() -> Action_NewWebView.createWebView(pane, frame.getServerDunesObject()));
        WebView webView = (WebView) pane.getSelection().getObject();
        assertEquals(name, ((WebView) server.findDunesObjectForId("WebView", webView.getId())).getName());

        // import the folder (the controller asks to confirm), then save as its Save does
        Controller_WebView controller = (Controller_WebView) pane.getCurrentViewerController();
        // Two answers, in this order: the folder for the chooser, then the button of the
        // confirmation the import asks for.
        DialogAnswer.next(DialogAnswer.file(site));
        DialogAnswer.next(DialogAnswer.press("Import"));
        DialogAnswer.onEdt(() -> controller.action_importFromDirectory.actionPerformed(null));
        DialogAnswer.onEdt(controller::doSave);
        WebView stored = (WebView) server.findDunesObjectForId("WebView", webView.getId());
        // The stored copy is invalidated before its items are counted, as is done for the copy
        // made from the template.
        stored.invalidate();
        // Two items: index.html and css/site.css, the file in the subfolder included.
        assertEquals(2, stored.getWebViewItems().size());

        DialogAnswer.onEdt(() -> controller.action_lock.actionPerformed(null));
        assertTrue(((WebView) server.findDunesObjectForId("WebView", webView.getId())).isLocked());
        DialogAnswer.onEdt(() -> controller.action_unlock.actionPerformed(null));
        assertFalse(((WebView) server.findDunesObjectForId("WebView", webView.getId())).isLocked());

        File exported = Files.createTempDirectory("exported").toFile();
        DialogAnswer.next(DialogAnswer.file(exported));
        DialogAnswer.onEdt(() -> controller.action_exportToDirectory.actionPerformed(null));
        // Only the file in the subfolder is compared, so the export must rebuild the css folder as
        // well as write the bytes.
        assertArrayEquals(Files.readAllBytes(new File(site, "css/site.css").toPath()),
                Files.readAllBytes(new File(exported, "css/site.css").toPath()));

        // a second web view from the first one exported as a template
        File template = new File(exported.getParentFile(), exported.getName() + ".zip");
        DialogAnswer.next(DialogAnswer.file(template));
        DialogAnswer.onEdt(() -> controller.action_exportAsTemplate.actionPerformed(null));
        String copy = "Copy " + name;
        DialogAnswer.next(DialogAnswer.name(copy));
        // The stream stays open until the block run on the event thread has read the template.
        try (InputStream in = new FileInputStream(template)) {
            DialogAnswer.onEdt(() -> {
                try {
                    Action_NewWebView.createWebViewFromTemplate(pane, frame.getServerDunesObject(), in, "copy");
                } catch (Exception e) {
                    // The block run on the event thread cannot throw checked exceptions, so they
                    // are wrapped.
                    throw new IllegalStateException(e);
                }
            });
        }
        WebView fromTemplate = (WebView) pane.getSelection().getObject();
        WebView storedCopy = (WebView) server.findDunesObjectForId("WebView", fromTemplate.getId());
        storedCopy.invalidate();
        assertEquals(copy, storedCopy.getName());
        // The copy holds the same two items as the first web view.
        assertEquals(2, storedCopy.getWebViewItems().size());
    }
}
