/*
 * Stands in the tree while a search runs. Its title is the localized SEARCHING text, its document
 * is an empty HTMLDocument, and it has no URL and no matches. It ignores added subpages, so its
 * child list stays empty.
 */
package ch.dunes.gui.help;

import ch.dunes.util.Localizator;

import java.net.URL;
import java.util.List;
import java.util.Vector;

import javax.swing.JEditorPane;
import javax.swing.text.Document;
import javax.swing.text.html.HTMLDocument;

/**
 * A page shown while searching takes place.
 */
public class SearchingPage implements HelpPage
{
    /**
     * Localized strings come from the HelpPanel bundle, loaded through DunesHelpPanel's class
     * loader.
     */
    protected static Localizator _localizator = 
        new Localizator(DunesHelpPanel.class.getClassLoader(), "ch/dunes/gui/help/HelpPanel");
    
    private HTMLDocument document = new HTMLDocument();
    private Vector sub = new Vector();
    
    public String getTitle()
    {
        return _localizator.getResourceString("SEARCHING");
    }

	public Document getDocument()
	{
		return document;
	}
	
	public URL getUrl()
	{
	    return null;
	}

	public void invalidate()
	{
	    // EMPTY
	}
	
    public List findOccurrence(String text, boolean word, boolean caseSensitive)
    {
        return null;
    }
    
    public void addSubPage(HelpPage page)
    {
        // EMPTY
    }
    
    public void removeSubPage(HelpPage page)
    {
        // EMPTY
    }

    public List subPages()
    {
        return sub;
    }

    public void highlight(JEditorPane editor)
    {
        // EMPTY
    }

}
