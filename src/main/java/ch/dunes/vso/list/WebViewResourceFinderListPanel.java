/*
 * Finder panel that searches the server for resource elements whose name matches the typed text
 * and whose MIME type is application/zip. It shows each one's name, category path and description.
 * computeQuery builds the query and findElements runs it through the factory set with
 * setVSOFactory, which must be set before a search runs. Sorting, display and local filtering are
 * done by the remaining overridden hooks.
 */
package ch.dunes.vso.list;

import ch.dunes.gui.UIUtils;
import ch.dunes.io.FileHelper;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.resource.ResourceElement;
import ch.dunes.query.DunesQuery;
import ch.dunes.query.DunesQueryResult;
import ch.dunes.query.QueryAnd;
import ch.dunes.query.QueryExpression;
import ch.dunes.query.QueryExpressionLike;
import ch.dunes.vso.state.ResourceElementStateHelper;

import javax.swing.Icon;

public class WebViewResourceFinderListPanel extends FinderGenericListPanel {

    protected IVSOFactoryClient factory;
    private Icon icon_html;
    
    public WebViewResourceFinderListPanel() {
        icon_html = UIUtils.getIconImage(this,"/ch/dunes/gui/graphics/icons/htmlElement_16x16.png");
               
    }


    /**
     * Generate a  query to find resource elements
     *
     * @param inputText input text
     * @return DunesQuery
     */
    @Override
    protected DunesQuery computeQuery(String inputText) {
        // Typing "site" gives "*site*"; null or empty input gives "*", which matches every name.
        String pattern = ((inputText != null) && (inputText.length() > 0)) ? ("*" + inputText + "*") : "*";

        QueryExpression exp = new QueryExpressionLike("name", pattern);
        QueryExpression mimeExp = new QueryExpressionLike("mimeType", "application/zip");
        // Both conditions must hold, so only zip resources whose name matches are returned, capped
        // at the application's default fetch size.
        QueryAnd expFull = new QueryAnd(exp, mimeExp);

        // query size
        DunesQuery dq = new DunesQuery(expFull, getApplcationDefaultFetchSize());
        return dq;
    }



    /**
     * Launch the query
     *
     * @param query DunesQuery
     * @return DunesQueryResult
     * @throws java.lang.InterruptedException exception
     * @throws FinderGenericException
     */
    @Override
    protected DunesQueryResult findElements(DunesQuery query) throws InterruptedException, FinderGenericException {

        try
        {
        // Queries the "ResourceElement" type with the constraints built by computeQuery.
        return getVSOFactory().findForQuery("ResourceElement", query);
        }
        catch (Exception e)
        {
           // Any exception, including InterruptedException, is wrapped with the cause's message,
           // so callers see a single exception type.
           throw new FinderGenericException("Cannot fetch objects, reason : " + e.getMessage(), e);
        }
    }

    protected String[] getColumnsTitle() {
        return new String[]{_localizator.getResourceString("NAME"),
                    _localizator.getResourceString("PATH"),
                    _localizator.getResourceString("DESCRIPTION")};
    }

    /**
     * Sort keys are the same values getObjectValue displays, so the order matches what is shown;
     * unknown columns give null.
     */
    @Override
    protected Comparable getComparisonValue(int column, Object object) {
        ResourceElement item = (ResourceElement) object;


        switch (column) {
            // name
            case 0:
                return FileHelper.getFileName(item.getName());


            // path
            case 1:
                return item.getCategoryPath();

            // description
            case 2:
                return item.getDescription();
        }
        return null;
    }

    @Override
    protected String[] getInformationKeys(Object value) {
        ResourceElement item = (ResourceElement) value;


        return new String[]{
                    _localizator.getResourceString("DESCRIPTION"),
        };

    }

    @Override
    protected String[] getInformationValues(Object value) {
        ResourceElement item = (ResourceElement) value;


        return new String[]{
                    item.getDescription(),
        };

    }



/**
 * The icon reflects the element's state through the shared state helper.
 */
private Icon getIconForItem(ResourceElement item) {
             return ResourceElementStateHelper.getIcon(item, true);
    }

    /**
     * Column 0 returns an icon and name pair for the renderer; columns 1 and 2 return plain text.
     */
    protected Object getObjectValue(Object value, int column) {

        ResourceElement item = (ResourceElement) value;
        Icon icon = getIconForItem(item);

        switch (column) {
            // icon + name
            case 0:
                String name = FileHelper.getFileName(item.getName());
                return new Object[]{icon, name};
            // folder
            case 1:
                return item.getCategoryPath();

            // description
            case 2:
                return item.getDescription();
        }
        return null;
    }

    /**
     * Local filtering matches either the name or the MIME type.
     */
    protected boolean matchSearch(Object value, String string) {
        ResourceElement item = (ResourceElement) value;
        if (matchInputString(item.getName(), string)) {
            return true;
        }
        if (matchInputString(item.getMimeType(), string)) {
            return true;
        }



        return false;
    }

    /**
     * Must be called before a search, since findElements uses this factory directly.
     */
    public void setVSOFactory(IVSOFactoryClient factory) {
        this.factory = factory;
    }

    public IVSOFactoryClient getVSOFactory() {
        return factory;
    }


}
