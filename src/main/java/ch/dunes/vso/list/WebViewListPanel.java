/*
 * Lists web views in three columns: a state icon with the name, the version, and rights drawn as
 * an icon in a narrow centered column. Search matches names only, ignoring case. Overridden hooks
 * supply headers, cell values, sort keys and information entries for each WebView row.
 */
package ch.dunes.vso.list;

import ch.dunes.gui.UIUtils;
import ch.dunes.model.OperationsUtilities;
import ch.dunes.model.dunes.VersionableHelper;
import ch.dunes.model.webview.WebView;
import ch.dunes.vso.app.util.OperationsDisplayHelper;
import ch.dunes.vso.gui.VMATableCell;
import ch.dunes.vso.state.WebViewStateHelper;

import javax.swing.Icon;
import javax.swing.SwingConstants;

public class WebViewListPanel extends GenericListPanel {

    private Icon webViewIcon, groupIcon, checkIcon, uncheckIcon;
   

    @Override
   protected void initialize() {
       // Column renderers are changed after the superclass has built the table.
       super.initialize();

       VMATableCell resultTableCell = createTableCell();
       resultTableCell.setHorizontalAlignment(SwingConstants.LEFT);        
       
       webViewIcon = UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/icons/Web-view16x.png");
       groupIcon = UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/icons/group16x16.png");
       
       // Setting both the minimum and maximum width to 50 pins the rights column at 50 pixels; its
       // icon is centered.
       VMATableCell stateTableCell = createTableCell();
       stateTableCell.setHorizontalAlignment(SwingConstants.CENTER);
       getTable().getColumnModel().getColumn(2).setCellRenderer(stateTableCell);
       getTable().getColumnModel().getColumn(2).setMaxWidth(50);
       getTable().getColumnModel().getColumn(2).setMinWidth(50);
       
       checkIcon = UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/icons/yes_16x16.png");
       uncheckIcon = UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/icons/no_16x16.png");


   }

    protected String[] getInformationKeys(Object value) {
        String[] keys = {
            _localizator.getResourceString("NAME")
        };

        return keys;
    }

    protected String[] getInformationValues(Object value) {
        WebView wv = (WebView) value;

        String[] values = {
            wv.getName()
        };

        return values;
    }

    /**
     * Column 2 sorts on the displayable rights value, while the cell itself shows an icon from
     * OperationsDisplayHelper. Columns past 2 sort on "".
     */
    protected Comparable getComparisonValue(int column, Object object) {
        WebView wv = (WebView) object;

        switch (column) {
            case 0:
                return wv.getName();
            case 1:
                return wv.getVersion();
            case 2:
                return OperationsUtilities.getDisplayableRgihts(wv);
            default:
                return "";
        }
    }

    protected String[] getColumnsTitle() {
        String[] values = {
            _localizator.getResourceString("NAME_COLUMN"),
            _localizator.getResourceString("VERSION_COLUMN"),
            _localizator.getResourceString("RIGHTS_COLUMN"),
        };

        return values;
    }
    
    /**
     * A locally modified web view gets a trailing marker, so "Portal" is shown as "Portal *".
     */
    private Object[] getWebViewInfoCell(WebView wv) {
        String itemName = wv.getName();
        if (VersionableHelper.isLocallyModified(wv)) {
            itemName += " *";
        }
        
        return new Object[] { WebViewStateHelper.getIcon(wv, true), itemName};
    }
    
    private Icon getWevViewStateIcon (WebView wv) {
       if (wv.getState() == 0)
           return uncheckIcon;
       else 
           return checkIcon;
        
    }

    /**
     * Cases follow the three headers of getColumnsTitle; any other column shows "".
     */
    protected Object getObjectValue(Object value, int column) {

        WebView wv = (WebView) value;

        switch (column) {
            case 0:
                return getWebViewInfoCell(wv);
            case 1:
                return wv.getVersion();
            case 2:
                return OperationsDisplayHelper.getDisplayableIcon(wv);
            default :
                return "";
        }
       
    }

    // search in name
    protected boolean matchSearch(Object value, String string) {

        WebView wv = (WebView) value;
        
        // Case-insensitive substring test: "view" matches "MyWebView".
        if(wv.getName().toUpperCase().indexOf(string.toUpperCase()) != -1)
            return true;
        else
            return false;
        

    }
}
