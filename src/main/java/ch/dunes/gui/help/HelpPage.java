package ch.dunes.gui.help;

import java.net.URL;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.text.Document;

public interface HelpPage
{
    public String getTitle();

    /**
     * Returns the document of the page
     * <p>
     * The returned document can be used for highlighting.
     */
	public Document getDocument();
	
	/**
	 * Returns the URL to the page if existing, otherwise null
	 */
	public URL getUrl();

	/**
	 * Invalidate all resources that are created for the page
	 */
	public void invalidate();
	
	/**
	 * Returns SearchResultPage.Range offsets into getDocument(). Implementations may return null
	 * or an empty list when there is no match.
	 */
	public List findOccurrence(String text, boolean word, boolean caseSensitive);
	
    public void addSubPage(HelpPage page);

    public void removeSubPage(HelpPage page);

    public List subPages();
    
    public void highlight(JEditorPane editor);
}
