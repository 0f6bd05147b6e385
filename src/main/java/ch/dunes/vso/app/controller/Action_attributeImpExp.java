/*
 * Exports web view data chosen through a save dialog. exportAttributes writes the attributes' XML
 * link form to a single file. exportAsTemplate writes a zip that holds that XML for the web view's
 * links under META-INF/attributes.xml, plus each item whose path counts as a web view file. Each
 * method remembers its own last directory under a separate preference key. That directory is
 * updated only after a successful write.
 */
package ch.dunes.vso.app.controller;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.application.Application;
import ch.dunes.gui.viewer.ViewerPane;
import ch.dunes.io.FileHelper;
import ch.dunes.model.Attribute;
import ch.dunes.model.webview.WebView;
import ch.dunes.model.webview.WebViewItem;
import ch.dunes.model.webview.WebViewItemFactory;
import ch.dunes.model.webview.XmlWebViewLinksWriter;
import ch.dunes.vso.app.DialogHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JFileChooser;
import javax.swing.JFrame;

public class Action_attributeImpExp
{
    public static void exportAttributes(ViewerPane viewerPane, Collection<? extends Attribute> attributes)
    {
        JFrame frame = (JFrame) UIUtils.getParentFrame(viewerPane);

        // The stored directory is joined directly with the default file name, so a stored
        // "/tmp/out/" proposes "/tmp/out/attributes.xml". A missing preference becomes "" and
        // proposes just "attributes.xml".
        String filePath = Application.getDefaultApplication().getPreference("LAST_SAVE_LOCATION_ATTRIBUTES");
        if(filePath == null) filePath = "";
        String fileName = filePath + "attributes.xml";

        JFileChooser chooser = new JFileChooser(filePath);

        chooser.setSelectedFile(new File(fileName));

        int returnVal = chooser.showSaveDialog(frame);
        if (returnVal == JFileChooser.APPROVE_OPTION)
        {
            String dir = null;
            try
            {
                File file = chooser.getSelectedFile();

                if (file.exists())
                {
                    // A -1 answer to the overwrite question returns before anything is written and
                    // leaves the preference unchanged.
                    if (DialogHelper.confirmeOverwrite(frame) == -1)
                    {
                        return;
                    }
                }
                
                XmlWebViewLinksWriter writer = new XmlWebViewLinksWriter();
                String xml = writer.getXmlLinksFromAttributes(attributes);
                
                FileOutputStream out = new FileOutputStream(file);
                // String.getBytes encodes with the platform's default charset.
                out.write(xml.getBytes());
                out.close();
                
                String fName = file.getAbsolutePath();
                // dir is set only after the file is written, so a failure caught below leaves it
                // null and the preference untouched.
                dir = FileHelper.getDirectory(fName);
            }
            catch (Exception e)
            {
                viewerPane.errorHandler(e);
            }
            
            if (dir != null)
            {
                Application.getDefaultApplication().setPreference("LAST_SAVE_LOCATION_ATTRIBUTES", dir);
            }
        }
    }

    public static void exportAsTemplate(ViewerPane viewerPane, WebView webView)
    {
        JFrame frame = (JFrame) UIUtils.getParentFrame(viewerPane);

        String filePath = Application.getDefaultApplication().getPreference("LAST_SAVE_LOCATION_WEBVIEW_TEMPLATE");
        if(filePath == null) filePath = "";
        // The web view's name becomes the proposed zip file name; a view named "sales" with no
        // stored directory proposes "sales.zip".
        String fileName = filePath + webView.getName() + ".zip";

        JFileChooser chooser = new JFileChooser(filePath);

        chooser.setSelectedFile(new File(fileName));

        int returnVal = chooser.showSaveDialog(frame);
        if (returnVal == JFileChooser.APPROVE_OPTION)
        {
            String dir = null;
            try
            {
                File file = chooser.getSelectedFile();

                if (file.exists())
                {
                    if (DialogHelper.confirmeOverwrite(frame) == -1)
                    {
                        return;
                    }
                }
                
                XmlWebViewLinksWriter writer = new XmlWebViewLinksWriter();
                String xml = writer.getXmlLinksFromAttributes(webView.getWebViewLinks());
                
                FileOutputStream out = new FileOutputStream(file);
                ZipOutputStream zip = new ZipOutputStream(out);
                
                // The links XML is always the first entry, at a fixed path; the items that follow
                // use their own paths as entry names.
                ZipEntry entry = new ZipEntry("META-INF/attributes.xml");
                zip.putNextEntry(entry);

                zip.write(xml.getBytes());
                
                zip.closeEntry();
                
                // now the items
                Collection<WebViewItem> items = webView.getWebViewItems();
                for (WebViewItem item : items)
                {
                    // The item's path is checked by the default WebViewItemFactory; items that
                    // fail the check are left out of the archive.
                    boolean valid = WebViewItemFactory.getDefaultFactory().isWebViewFile(item.getPath());
                    // only include items that are web view files
                    if (valid)
                    {
                        ZipEntry e = new ZipEntry(item.getPath());
                        zip.putNextEntry(e);
                        // Each item writes its content into the entry that was just opened on the
                        // shared zip stream.
                        item.store(zip);
                        zip.closeEntry();
                    }
                }
                // Closing the ZipOutputStream writes the archive's central directory, which a zip
                // needs to be readable.
                zip.close();
                out.close();
                
                String fName = file.getAbsolutePath();
                dir = FileHelper.getDirectory(fName);
            }
            catch (Exception e)
            {
                viewerPane.errorHandler(e);
            }
            
            if (dir != null)
            {
                Application.getDefaultApplication().setPreference("LAST_SAVE_LOCATION_WEBVIEW_TEMPLATE", dir);
            }
        }
    }
}
