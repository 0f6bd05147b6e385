/*
 * Represents one searched page whose text matched. It reuses the matched page's document instead
 * of loading its own, so the stored ranges are valid offsets in it. The title shows the match
 * count, and highlight marks every range in the editor and then jumps to the first.
 */
package ch.dunes.gui.help;

import java.awt.Color;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JEditorPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.html.HTMLDocument;

/**
 *
 * <p>
 * This shows a page containing the results.
 * Highlights all occurrences in the page.
 * <p>
 */
public class SearchResultPage extends HtmlHelpPage
{
    private static final String HIGHTLIGHT_START = "<span style='background-color: #FFFF00'>";
    private static final String HIGHTLIGHT_END = "</span>";
    
    private List occurrences = new Vector();
    
    public SearchResultPage(HelpPage original, List found)
    {
        // Sharing the document keeps the Range offsets from findOccurrence valid here and in the
        // SubResultPage children.
        document = (HTMLDocument)original.getDocument();
        occurrences.addAll(found);
    }
    
    public String getTitle()
    {
        String base = super.getTitle();
        // Example: a page titled "Install" with three matches shows "Install [3]".
        return base + " [" + occurrences.size() + "]";
    }

    protected void loadContent()
    {
        super.loadContent();
    }

    public void highlight(JEditorPane editor)
    {
        try
        {
            Iterator iter = occurrences.iterator();
            while (iter.hasNext())
            {
                SearchResultPage.Range range = (SearchResultPage.Range)iter.next();
                
                int pos = range.start;
                int len = range.end - range.start;
                // A bad offset ends the loop, so any later ranges stay unmarked.
                editor.getHighlighter().addHighlight(pos, pos + len, SearchHighlighter.getDefault());
                
                editor.setSelectedTextColor(Color.black);
            }
        }
        catch (BadLocationException e)
        {
            // Should not happen
            // If so, we can not handle anyway
        }
        
        if (occurrences.size() > 0)
        {
            Range range = (Range)occurrences.get(0);
        
            // The caret moves to the first match so the editor scrolls it into view.
            editor.setCaretPosition(range.start);
        }
    }
    
    /**
     * Start and end are document offsets, with the end exclusive, as passed to the highlighter.
     */
    public static class Range
    {
        public int start;
        public int end;
        
        public Range(int s, int e)
        {
            start = s;
            end = e;
        }
    }
}
