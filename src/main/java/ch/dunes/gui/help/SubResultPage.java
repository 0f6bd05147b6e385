/*
 * Represents a single match inside a SearchResultPage. It keeps only the parent and the match
 * offsets, and takes its document and URL from the parent, so the offsets refer to the parent's
 * shared document. The title is a short preview of the paragraph that holds the match, and
 * highlight marks just this match and moves the caret there.
 */
package ch.dunes.gui.help;

import java.net.URL;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.html.HTMLDocument;

/**
 * A page representing one specific occurene of a search result.
 * <p>
 * It shows the paragraph where found, and will force this paragraph into view.
 * <p>
 * A child of a SearchResultPage.
 */
public class SubResultPage implements HelpPage
{
    private HelpPage parentPage;
    private int locationStart;
    private int locationEnd;

    public SubResultPage(HelpPage parent, int start, int end)
    {
        parentPage = parent;
        
        locationStart = start;
        locationEnd = end;
    }
    
    public String getTitle()
    {
        // The paragraph is the one containing the match start; the cast assumes the parent's
        // document is an HTMLDocument.
        AbstractDocument.AbstractElement elm = 
            (AbstractDocument.AbstractElement)((HTMLDocument)getDocument()).getParagraphElement(locationStart);
        
        int s = elm.getStartOffset();
        int e = elm.getEndOffset();
        
        String base = "";
        try
        {
            String para = getDocument().getText(s, e - s);
            
            // Previews are cut at 20 characters: a 45-character paragraph gives its first 20
            // characters followed by "...", while a 12-character one is shown whole.
            if (para.length() > 20)
            {
                base = para.substring(0, 20) + "...";
            }
            else
            {
                base = para;
            }
        }
        catch (BadLocationException ex)
        {
            // A paragraph that cannot be read yields an empty title.
            ex.printStackTrace();
            
            base = "";
        }
        return base;
    }

	public Document getDocument()
	{
		return parentPage.getDocument();
	}

	public URL getUrl()
	{
		return parentPage.getUrl();
	}

    public List findOccurrence(String text, boolean word, boolean caseSensitive)
    {
        return null;
    }
    
    public void addSubPage(HelpPage page)
    {
        // IGNORE
    }
    
    public void removeSubPage(HelpPage page)
    {
        // IGNORE
    }
    
    public List subPages()
    {
        // Null, not an empty list, is returned; addSubPage ignores pages, so these nodes never
        // have children.
        return null;
    }

    public void highlight(JEditorPane editor)
    {
        try
        {
            editor.getHighlighter().addHighlight(
                locationStart, locationEnd, SearchHighlighter.getDefault());
        }
        catch (BadLocationException e)
        {
            // Should not happen
            // If so, we can not handle anyway
        }

        // Moving the caret scrolls the editor to the match.
        editor.setCaretPosition(locationStart);
    }

    public void invalidate()
    {
        // IGNORE
    }
    
}
