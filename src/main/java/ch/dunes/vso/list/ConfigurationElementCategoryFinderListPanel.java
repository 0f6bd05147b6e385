/*
 * Finder panel for configuration element categories. computeQuery turns the typed text into a name
 * LIKE query, and findElements runs it through the factory given to setVSOFactory. Rows show each
 * category's name with a folder icon, its parent path and how many elements it holds. Sorting uses
 * the same three values, with the count as an Integer, while the local search filter looks only at
 * the name. Without a factory, findElements fails with a FinderGenericException.
 */
package ch.dunes.vso.list;

import ch.dunes.gui.UIUtils;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.configuration.ConfigurationElementCategory;
import ch.dunes.query.DunesQuery;
import ch.dunes.query.DunesQueryResult;
import ch.dunes.query.QueryExpression;
import ch.dunes.query.QueryExpressionLike;
import ch.dunes.vso.gui.VMATableCell;

import javax.swing.Icon;
import javax.swing.SwingConstants;

public class ConfigurationElementCategoryFinderListPanel extends FinderGenericListPanel implements ListPanelWithFactory {


    protected IVSOFactoryClient factory;
    private Icon configurationCategoryIcon = UIUtils.getIconImage(this,"/ch/dunes/gui/graphics/ui/icons/folder-closed.png");

    @Override
    protected void initialize() {
        super.initialize();
        // The path column gets its own left-aligned renderer.
        VMATableCell resultTableCell = createTableCell();
        resultTableCell.setHorizontalAlignment(SwingConstants.LEFT);
        getTable().getColumnModel().getColumn(1).setCellRenderer(resultTableCell);

    }

    @Override
    protected String[] getInformationKeys(Object value){
        String[] keys = new String[]{_localizator.getResourceString("DESCRIPTION")
        };
        return keys;
    }
    @Override
    protected String[] getInformationValues(Object value){
        ConfigurationElementCategory cat = (ConfigurationElementCategory)value;
        // A null description becomes "" so the detail area never receives null.
        String desc = "";
        if (cat.getDescription() != null)
        	desc = cat.getDescription();

        String[] values = new String[]{
                desc
        };
        return values;
    }


    @Override
    protected String[] getColumnsTitle() {

        String[] values = new String[]{ _localizator.getResourceString("NAME_COLUMN"),
                _localizator.getResourceString("PATH_COLUMN"),
                _localizator.getResourceString("COUNT_COLUMN")
        };
        return values;

    }
    @Override
    protected Object getObjectValue(Object value,int column){
        ConfigurationElementCategory cat = (ConfigurationElementCategory)value;
        switch(column){
            case 0:

                return new Object[]{
                        configurationCategoryIcon,
                        cat.getName()
                };

            case 1:
                return getCategoryDisplay(cat);
            case 2:
                try {
                    // A count of exactly one uses the singular ELEMENT text, any other count
                    // ELEMENT(S); if fetching the elements throws, the cell shows the exception
                    // message instead.
                    if (cat.getConfigurationElements().size() == 1){
                        return cat.getConfigurationElements().size()+" "+_localizator.getResourceString("ELEMENT");
                    }
                    else
                    {
                        return cat.getConfigurationElements().size()+" "+_localizator.getResourceString("ELEMENT(S)");
                    }
                } catch (Exception ex) {
                    return ex.getMessage();
                }


        }
        return "";
    }

    /**
     * Builds the path of the category's ancestors, without the category itself, by prepending
     * names while walking up. For Root > A > B the result for B is " / Root / A", and a top-level
     * category gives " / ".
     */
    private String getCategoryDisplay(ConfigurationElementCategory cat) {
        cat = cat.getParentConfigurationElementCategory();
        StringBuffer buffer = new StringBuffer("");
        while (cat != null) {
            buffer.insert(0, cat.getName());
            cat = cat.getParentConfigurationElementCategory();
            if (cat != null) {
                buffer.insert(0, " / ");
            }
        }
        buffer.insert(0, " / ");
        return buffer.toString();
    }

    @Override
    protected Comparable getComparisonValue(int column, Object value){
        ConfigurationElementCategory cat = (ConfigurationElementCategory)value;
        switch(column){
            case 0:
                return cat.getName();
            case 1:
                return getCategoryDisplay(cat);
            case 2:
                // Wrapped as an Integer so the column sorts by number, putting 10 after 9 rather
                // than before it as text would.
                return new Integer(cat.getConfigurationElements().size());


        }
        return "";
    }

    @Override
    protected boolean matchSearch(Object value,String string){
        ConfigurationElementCategory cat= (ConfigurationElementCategory)value;
        if(matchInputString(cat.getName(), string)) {
            return true;
        }
        return false;
    }


    @Override
    protected DunesQueryResult findElements(DunesQuery query) throws InterruptedException, FinderGenericException {
        try {
            // Any failure, including a missing factory, is rethrown as a FinderGenericException
            // with the cause attached.
            return getVSOFactory().findForQuery("ConfigurationElementCategory", query);

        } catch (Exception e) {
            throw new FinderGenericException("Cannot fetch objects, reason : " + e.getMessage(),e);
        }
    }

    @Override
    protected DunesQuery computeQuery(String inputText) {
        // Wraps the input in wildcards for a contains match, so "net" becomes "*net*"; null or
        // empty input becomes "*", which matches every name. The fetch size comes from the
        // application default.
        String str = (inputText!= null && inputText.length() >0 )?"*"+inputText+"*":"*";
        QueryExpression exp = new QueryExpressionLike("name", str);
        DunesQuery dq = new DunesQuery(exp,getApplcationDefaultFetchSize());
        return dq;
    }

    public void setVSOFactory(IVSOFactoryClient factory) {
        this.factory=factory;
    }


    public IVSOFactoryClient getVSOFactory() {
        return this.factory;
    }
}
