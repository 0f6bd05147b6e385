/*
 * Holds an HTML help page whose Swing document is built lazily. getDocument loads it on first use
 * from the page URL, or setContent builds it from a string; invalidate drops it so the next call
 * reloads. findOccurrence walks the document's element tree and returns offset ranges of matches,
 * which SearchResultPage and SubResultPage later highlight in the same document. Subpages are kept
 * in a list that is returned as is, so callers edit it directly.
 */
package ch.dunes.gui.help;

import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Vector;

import javax.swing.JEditorPane;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

/**
 * Implementation for a HelpPage with HTML-content.
 */
public class HtmlHelpPage implements HelpPage
{
    private URL url;
    private String pathComponent;

    private HTMLEditorKit htmlKit = null;

    /**
     * Protected so subclasses can install a document; SearchResultPage assigns another page's
     * document here so that match offsets line up.
     */
    protected HTMLDocument document;
    
    private Vector subpages = new Vector();
    
    public HtmlHelpPage()
    {
        initialize();
    }
    
    public HtmlHelpPage(URL url)
    {
        this.url = url;
        
        initialize();
    }
    
    protected void initialize()
    {
        htmlKit = new HTMLEditorKit();
    }

    public String getTitle()
    {
        // Calling getDocument here triggers a load, so asking a page for its title reads its URL
        // the first time.
        Object prop = getDocument().getProperty(Document.TitleProperty);
        if (prop != null)
        {
            return prop.toString();
        }
        
        // "?" is returned when the HTML has no title.
        return "?";
    }

    public Document getDocument()
    {
        if (document == null)
        {
            loadContent();
        }
        
        return document;
    }
    
    public void setContent(String value)
    {
        try
        {
            StringReader reader = new StringReader(value);
            
            htmlKit = new HTMLEditorKit();
            document = (HTMLDocument)htmlKit.createDefaultDocument();
            
            // Tells the HTML reader to ignore a charset meta tag; without it, such a tag can make
            // the kit throw a ChangedCharSetException in the middle of reading.
            document.putProperty("IgnoreCharsetDirective", new Boolean(true));
            
            htmlKit.read(reader, document, 0);
        }
        catch (Exception e)
        {
            // A failed read is only printed; document stays assigned with whatever the read put
            // into it.
            e.printStackTrace();
            System.err.println("ERROR : " + e);
            
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            String msg = sw.toString();
        }
        
    }
    
    protected void loadContent()
    {
        try
        {
            htmlKit = new HTMLEditorKit();
            document = (HTMLDocument)htmlKit.createDefaultDocument();
            
            document.putProperty("IgnoreCharsetDirective", new Boolean(true));
         
            // Setting the base lets relative links and images in the page resolve against the page
            // URL.
            document.setBase(getUrl());

            // Opened only once the document exists, so a page that cannot be read keeps it empty.
            InputStream in = getUrl().openStream();

            htmlKit.read(in, document, 0);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            System.err.println("ERROR : " + e);
            
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            String msg = sw.toString();
        }

    }

    public URL getUrl()
    {
        return url;
    }

    public void setUrl(URL url)
    {
        if (url != null)
        {
            // Example: a path "C:\temp\a.html" becomes "C:/temp/a.html".
            String path = url.getPath().replace('\\', '/');
            try
            {
                // Rebuilt from protocol, host, port and path only, so any query or fragment is
                // dropped.
                URL newUrl = new URL(
                    url.getProtocol(),
                    url.getHost(),
                    url.getPort(),
                    path);
                
                this.url = new URL(newUrl, "");
            }
            catch (MalformedURLException e)
            {
                // A URL that cannot be rebuilt is stored as null rather than kept.
                this.url = null;
            }
        }
        else
        {
            this.url = null;
        }
    }
    
    public void invalidate()
    {
        // The next getDocument call reloads from the URL; content set through setContent is not
        // restored.
        document = null;
    }

    public void addSubPage(HelpPage page)
    {
        subpages.add(page);
    }

    public void removeSubPage(HelpPage page)
    {
        subpages.remove(page);
    }
    
    public List subPages()
    {
        return subpages;
    }

    protected HTMLEditorKit getHtmlEditorKit()
    {
        return htmlKit;
    }

    public List findOccurrence(String text, boolean word, boolean caseSensitive)
    {
        // Exceptions during the walk are printed and the matches gathered so far are returned, so
        // the result is never null.
        Vector found = new Vector();
        
        try
        {
            HTMLDocument doc = (HTMLDocument)getDocument();
            Element elm = doc.getDefaultRootElement();

            _findOccurrence(doc, elm, found, text, word, caseSensitive);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        return found;
    }

    /**
     * Searches the text of leaf elements, recursing into the children of branch elements.
     */
    private void _findOccurrence(HTMLDocument doc, Element element, List found, String text, boolean word, boolean caseSensitive)
    {
        // Leaf elements have no children; cnt is used only in the branch case.
        int cnt = element.getElementCount();
        
        if (element instanceof AbstractDocument.LeafElement)
        {
            int start = element.getStartOffset();
            int end = element.getEndOffset();
            
            int len = end - start;
            
            try
            {
                boolean foundIt = false;
                
                // Leaf text is read straight from the document, so the offsets match those used
                // later for highlighting.
                String txt = doc.getText(start, len);
                
                int startPos = -1;
                
                if ((txt != null) && (txt.length() > 0))
                {
                    String toFind = text;
                    
                    if (!caseSensitive)
                    {
                        // Both sides are lowercased for a case-insensitive search.
                        txt = txt.toLowerCase();
                        
                        toFind = toFind.toLowerCase();
                    }

                    if (word)
                    {
                        // Word mode turns common punctuation and line breaks into spaces and pads
                        // both ends, so a word at the start or end also has spaces around it.
                        // Example: the leaf "Open file." searched for "file" becomes " open file
                        // ", where " file " is found at 5, which is also where "file" starts in
                        // the unpadded text.
                        String toFindTxt = txt.replaceAll("[,.:;\n\r]", " ");
                        toFindTxt = " "+toFindTxt+" ";
                        
                        int index = toFindTxt.indexOf(" "+toFind+" ");
                        
                        startPos = index;
                        foundIt = index != -1;
                    }
                    else
                    {
                        // Only the first match in each leaf is recorded.
                        int index = txt.indexOf(toFind);
                        
                        startPos = index;
                        foundIt = index != -1;
                    }
                }
                
                // Converts the leaf-relative index to a document offset; when nothing matched, the
                // sum is not used.
                startPos += start;
                
                if (foundIt)
                {
                    // The range ends at the start plus the length of the search text, and the end
                    // is exclusive.
                    found.add(new SearchResultPage.Range(startPos, startPos + text.length()));
                }
            }
            catch (BadLocationException e)
            {
                e.printStackTrace();
            }

        }
        else
        {
            // Branch elements recurse into every child in order, so ranges come out in document
            // order.
            for (int i=0; i < cnt; i++)
            {
                Element sub = element.getElement(i);
                _findOccurrence(doc, sub, found, text, word, caseSensitive);
            }
        }
    }

    /**
     * A plain page has nothing to highlight.
     */
    public void highlight(JEditorPane editor)
    {
    }
    
}
