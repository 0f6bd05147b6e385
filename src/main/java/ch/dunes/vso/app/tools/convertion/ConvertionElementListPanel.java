/*
 * Shows ConvertionElement items in the converter dialog by filling in GenericListPanel's hooks.
 * There are two columns: the owner (icon and name) and the info (icon and message). Sorting uses
 * the plain owner name and message, search looks only at the owner name, and the detail view shows
 * the message under the description key. Every hook casts its value to ConvertionElement, so the
 * list must hold only those.
 */
package ch.dunes.vso.app.tools.convertion;

import ch.dunes.vso.list.GenericListPanel;

public class ConvertionElementListPanel extends GenericListPanel
{

    @Override
    protected void initialize()
    {
        super.initialize();
    }

    @Override
    protected String[] getInformationKeys(Object value)
    {
        String[] keys = { _localizator.getResourceString("DESCRIPTION") };
        return keys;
    }
    
    @Override
    protected String[] getInformationValues(Object value)
    {
        ConvertionElement ce = (ConvertionElement) value;
        String[] values = { ce.getMessage() };
        return values;
    }    

    @Override
    protected String[] getColumnsTitle()
    {
        String[] values = { _localizator.getResourceString("OWNER_COLUMN"),_localizator.getResourceString("INFO_COLUMN") };
        return values;
    }

    @Override
    protected Object getObjectValue(Object value, int column)
    {
        ConvertionElement ce = (ConvertionElement) value;
        switch(column)
        {
            case 0 : return ce.getOwnerDisplayInfo();
            // Builds the icon and message pair directly, so a null icon still goes into the array,
            // unlike getCellValue.
            case 1 : return new Object[]{ce.getIcon(),ce.getMessage()};
            default :  return "";
        }
    }    

    @Override
    protected Comparable getComparisonValue(int column, Object value)
    {
        ConvertionElement ce = (ConvertionElement) value;
        switch(column)
        {
            // Plain strings are compared here, not the icon arrays shown in the cells, so the sort
            // order depends only on names and messages.
            case 0 : return ce.getOwnerDisplayName();
            case 1 : return ce.getMessage();
            default :  return "";
        }        
    }

    @Override
    protected boolean matchSearch(Object value, String string)
    {
        ConvertionElement ce = (ConvertionElement) value;
        // Only the owner name is searched, so text that appears only in a message will not match.
        return matchInputString(ce.getOwnerDisplayName(),string);
    }
    
    
}
