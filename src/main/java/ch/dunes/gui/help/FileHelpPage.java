/*
 * Turns a local file into an HtmlHelpPage by building a file URL from its absolute path; setUrl
 * then swaps any backslashes for forward slashes.
 */
package ch.dunes.gui.help;

import java.io.File;
import java.net.URL;

public class FileHelpPage extends HtmlHelpPage {

    public FileHelpPage(File file) {
        URL theUrl = null;
        try {
            theUrl = new URL("file", "", file.getAbsolutePath());
        }
        catch (Exception ex) {
            // Should not happen
            ex.printStackTrace();
        }
        setUrl (theUrl);
    }

    public static void main(String[] args) {
        FileHelpPage page = new FileHelpPage(new File("C:/temp/TEST.html"));
        // getTitle loads the document on first use, so this line reads the file.
        System.out.println("TITLE : " + page.getTitle());        
    }
}
