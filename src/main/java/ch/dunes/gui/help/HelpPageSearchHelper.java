/*
 * Searches a page tree for text and returns the hits as a new tree. findInPages walks the model
 * depth-first from its root. Each page with matches becomes a SearchResultPage that shares that
 * page's document, with one SubResultPage child per match range. All result pages hang flat under
 * a fresh RootPage, in the order they were visited.
 */
package ch.dunes.gui.help;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Helper to manage searching for occurrences in tree model.
 */
public class HelpPageSearchHelper
{
    /**
     * Searches for occurrences of the given text
     * <p>
     * @param model the underlying help tree model
     * @param text the search text
     * @param word do search word wise
     * @param caseSensitive do case sensitiv search
     */
    public static RootPage findInPages(PagesModel model, String text, boolean word, boolean caseSensitive)
    {
        Vector result = new Vector();
        
        // The root itself is never searched; only its descendants are visited.
        searchInPages((HelpPage)model.getRoot(), text, result, word, caseSensitive);
        
        RootPage root = new RootPage();
        // subPages returns RootPage's own list, so adding to it fills the root.
        root.subPages().addAll(result);
        return root;
    }
    
    private static void searchInPages(HelpPage page, String value, Vector appendVector, boolean word, boolean caseSensitive)
    {
        List test = page.subPages();
        
        Iterator iter = test.iterator();
        while (iter.hasNext())
        {
            HelpPage hp = (HelpPage)iter.next();
            
            // Null here means no match, so a page without hits adds nothing but its children are
            // still searched.
            List found = searchStringInPage(hp, value, word, caseSensitive);
            if (found != null)
            {
                SearchResultPage resultPage = new SearchResultPage(hp, found);
                Iterator iterator = found.iterator();
                
                while (iterator.hasNext())
                {
                    SearchResultPage.Range range = (SearchResultPage.Range)iterator.next();
                    
                    SubResultPage sub = new SubResultPage(resultPage, range.start, range.end);
                    resultPage.subPages().add(sub);
                }
                
                appendVector.add(resultPage);
            }
            
            if (hp.subPages().size() > 0)
            {
                searchInPages(hp, value, appendVector, word, caseSensitive);
            }
        }
    }

    private static List searchStringInPage(HelpPage page, String value, boolean word, boolean caseSensitive)
    {
        // Null or empty search text gives null without asking the page, and an empty list from
        // findOccurrence is also turned into null.
        if ((page != null) && (value != null) && (value.length() > 0))
        {
            List found = page.findOccurrence(value, word, caseSensitive);
            if ((found != null) && (found.size() > 0))
            {
                return found;
            }
        }
        
        return null;
    }
}
