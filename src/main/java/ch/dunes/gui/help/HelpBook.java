package ch.dunes.gui.help;

/**
 * This represents a book.
 * <p>
 * A book is just a collection of HtmlHelpPages, with an additional title 
 * thats possibly differs from the HTML-page-title.
 */

public class HelpBook extends HtmlHelpPage {

    private String title;
    private String path;
    
    public HelpBook(String title, String path) {
        this.title = title;
        this.path = path;
    }

    public String getBookTitle() {
        return title;
    }
    
    /**
     * Returns the book's own title, so it shows in place of the HTML page title.
     */
    public String getTitle() {
        return title;
    }
}
