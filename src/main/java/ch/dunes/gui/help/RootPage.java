/*
 * Serves as the top of a help tree: it has a fixed title, an empty plain-text document, no URL and
 * no text to search, and only holds children. findInPages creates one to carry search results.
 */
package ch.dunes.gui.help;

import java.net.URL;
import java.util.List;
import java.util.Vector;

import javax.swing.JEditorPane;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * Main implementation of a help page = Main parent.
 */
public class RootPage implements HelpPage
{
    private Document rootDoc;
    private Vector subpages = new Vector();
    
    public RootPage()
    {
        rootDoc = new PlainDocument();
    }

    public String getHelpPath()
    {
        return "/";
    }
    
    public String getTitle()
    {
        return "ROOT_HELP_PAGE";
    }

	public Document getDocument()
	{
		return rootDoc;
	}
	
    public void invalidate()
    {
        // EMPTY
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
        // The live list is returned, so callers can add to it directly, as findInPages does with
        // addAll.
        return subpages;
    }
    
    public URL getUrl()
    {
        return null;
    }
    
    public List findOccurrence(String text, boolean word, boolean caseSensitive)
    {
        // Null stands for no matches, and the search helper treats it that way.
        return null;
    }
    
    public void highlight(JEditorPane editor)
    {
        // EMPTY
    }

}
