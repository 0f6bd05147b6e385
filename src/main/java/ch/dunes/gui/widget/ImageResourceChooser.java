/*
 * Opens a GenericChooser over a resource list whose search combines a name pattern built from the
 * typed text with a MIME type pattern of "image*". showDialog blocks on the chooser's show call
 * and returns the first chosen ResourceElement, or null when the chooser returns null.
 */
package ch.dunes.gui.widget;

import ch.dunes.gui.application.Application;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.resource.ResourceElement;
import ch.dunes.query.DunesQuery;
import ch.dunes.query.QueryAnd;
import ch.dunes.query.QueryExpression;
import ch.dunes.query.QueryExpressionLike;
import ch.dunes.vso.chooser.GenericChooser;
import ch.dunes.vso.list.ResourceElementFinderListPanel;

import java.awt.Window;
import java.util.Collection;

import javax.swing.JDialog;

public class ImageResourceChooser extends JDialog
{
    private static final long serialVersionUID = 1L;

    public static ResourceElement showDialog(IVSOFactoryClient factory, Window parent)
    {
        ResourceElementFinderListPanel listPanel = new ResourceElementFinderListPanel()
        {
            private static final long serialVersionUID = 1L;

            protected DunesQuery computeQuery(String inputText)
            {
                // The typed text is wrapped in asterisks, so "logo" becomes "*logo*"; null or
                // empty input becomes a lone "*".
                String pattern = inputText != null && inputText.length() > 0 ? "*" + inputText + "*" : "*";

                QueryExpression nameLike = new QueryExpressionLike("name", pattern);
                QueryExpression typeLike = new QueryExpressionLike("mimeType", "image*");

                QueryAnd and = new QueryAnd(nameLike, typeLike);
                // Both patterns must hold, and the result size is bounded by the application's
                // default fetch size.
                DunesQuery dq = new DunesQuery(and, getApplcationDefaultFetchSize());
                return dq;
            }
        };
        listPanel.setVSOFactory(factory);
        GenericChooser chooser = new GenericChooser(listPanel, false, "ResourceElement");

        Collection result = null;
        // Without a parent window the chooser is anchored to the default application instead.
        if (parent != null)
            result = chooser.show(parent);
        else
            result = chooser.show(Application.getDefaultApplication());
        // Only the first element of the returned collection is used, so the chooser is created
        // with false as its second argument.
        if (result != null)
            return (ResourceElement) result.iterator().next();
        else
            return null;
    }
}
