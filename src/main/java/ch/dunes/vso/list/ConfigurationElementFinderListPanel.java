/*
 * Finder panel for configuration elements. computeQuery builds a name LIKE query from the typed
 * text, and findElements runs it on the factory set through setVSOFactory. Each row shows the
 * element's state icon and name, its version and its category path. Sorting uses the name, the
 * version and the path text, and the local search filter checks the name only.
 */
package ch.dunes.vso.list;

import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.configuration.ConfigurationElement;
import ch.dunes.model.configuration.ConfigurationElementCategory;
import ch.dunes.query.DunesQuery;
import ch.dunes.query.DunesQueryResult;
import ch.dunes.query.QueryExpression;
import ch.dunes.query.QueryExpressionLike;
import ch.dunes.vso.gui.VMATableCell;
import ch.dunes.vso.state.ConfigurationElementStateHelper;

import javax.swing.SwingConstants;

public class ConfigurationElementFinderListPanel extends FinderGenericListPanel implements ListPanelWithFactory {


    protected IVSOFactoryClient factory;

    @Override
    protected void initialize() {
        super.initialize();
        VMATableCell resultTableCell = createTableCell();
        resultTableCell.setHorizontalAlignment(SwingConstants.LEFT);
        // The version column gets a separate left-aligned renderer.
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
        ConfigurationElement element = (ConfigurationElement)value;
        String[] values = new String[]{
                element.getDescription()
        };
        return values;
    }


    @Override
    protected String[] getColumnsTitle() {

        String[] values = new String[]{ _localizator.getResourceString("NAME_COLUMN"),
                _localizator.getResourceString("VERSION_COLUMN"),
                _localizator.getResourceString("CATEGORY_COLUMN")
        };
        return values;

    }
    @Override
    protected Object getObjectValue(Object value,int column){
        // A null row shows "?" in every column instead of failing the cast.
        if(value==null){
            return "?";
        }
        ConfigurationElement element = (ConfigurationElement)value;
        switch(column){
            case 0:

                return new Object[]{
                        ConfigurationElementStateHelper.getIcon(element, true),
                        element.getName()
                };

            case 1:
                return element.getVersion();
            case 2:
                return getCategoryDisplay(element);

        }
        return "";
    }

    /**
     * Builds the full path from the root down to the element's own category by prepending each
     * name while walking up the parents. Category B under A under Root gives "Root / A / B", and
     * an element without a category gives "".
     */
    private String getCategoryDisplay(ConfigurationElement element) {
        StringBuffer buffer = new StringBuffer("");
        ConfigurationElementCategory cat = element.getConfigurationElementCategory();
        while (cat != null) {
            buffer.insert(0, cat.getName());
            cat = cat.getParentConfigurationElementCategory();
            if (cat != null) {
                buffer.insert(0, " / ");
            }
        }
        return buffer.toString();
    }

    @Override
    protected Comparable getComparisonValue(int column, Object value){
        ConfigurationElement element = (ConfigurationElement)value;
        switch(column){
            case 0:
                return element.getName();
            case 1:
                return element.getVersion();
            case 2:
                // Sorting on this column compares the path as text, so elements group by their
                // root category first.
                return getCategoryDisplay(element);

        }
        return "";
    }

    @Override
    protected boolean matchSearch(Object value,String string){
        ConfigurationElement element = (ConfigurationElement)value;
        if(matchInputString(element.getName(), string)){
            return true;
        }
        return false;
    }


    @Override
    protected DunesQueryResult findElements(DunesQuery query) throws InterruptedException, FinderGenericException {
        try {
            // Any failure, including a missing factory, is rethrown as a FinderGenericException
            // carrying the cause.
            return getVSOFactory().findForQuery("ConfigurationElement", query);

        } catch (Exception e) {
            throw new FinderGenericException("Cannot fetch objects, reason : " + e.getMessage(),e);
        }
    }

    @Override
    protected DunesQuery computeQuery(String inputText) {
        // "abc" becomes "*abc*" for a contains match on the name, and null or empty input becomes
        // "*"; results are limited to the application default fetch size.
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
