/*
 * Shows a list of policy items as a three-column table of tag, name and description, using a
 * GenericListPanel subclass whose filter and info panels are hidden. setEditorValue passes a List
 * straight to the panel and clears it for any other value. The panel asks getObjectValue for what
 * each cell shows and getComparisonValue for how it sorts. Both read the same fields, so sorting
 * follows exactly what is displayed.
 */
package ch.dunes.vso.app.inspector;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.editor.Inspector;
import ch.dunes.model.dunes.PolicyItem;
import ch.dunes.model.dunes.PolicyItemObject;
import ch.dunes.model.dunes.PolicyItemSchedule;
import ch.dunes.model.type.TypeConverter;
import ch.dunes.util.Localizator;
import ch.dunes.vso.list.GenericListPanel;

import java.awt.Dimension;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

public class PolicyItemsInspector implements Inspector {
    /**
     * Column titles are looked up in the VSO resource bundle under the keys TAG, NAME and
     * DESCRIPTION.
     */
    private static Localizator _localizator = new Localizator( PolicyItemsInspector.class.getClassLoader(), "ch/dunes/vso/app/resources/VSO" );
    
    private PolicyItemListPanel listPanel = new PolicyItemListPanel();
    
    
    /**
     * An inner class, so its cell methods can call the outer getDisplayName.
     */
    class PolicyItemListPanel extends GenericListPanel {
        /**
         * Info entries are empty and search never matches, which fits the info and filter panels
         * being hidden in the constructor.
         */
        protected String[] getInformationKeys( Object value ) { return new String[0]; }
        protected String[] getInformationValues( Object value ) { return new String[0]; }
        protected boolean matchSearch( Object value, String string ) { return false; }
    
        protected Comparable getComparisonValue( int column, Object object ) {
        
            // The cast assumes every row is a PolicyItem; any other object throws
            // ClassCastException.
            PolicyItem item = (PolicyItem) object;
        
            switch( column ) {
                
                case 0 : return item.getTag();
                case 1 : return getDisplayName(item);
                case 2 : return item.getDescription();
                // A column outside 0 to 2 sorts and displays as the empty string.
                default : return "";
            
            }
        
        }
    
        protected String[] getColumnsTitle() {
        
            return new String[] {
                            _localizator.getResourceString( "TAG" ),
                            _localizator.getResourceString( "NAME" ),
                            _localizator.getResourceString( "DESCRIPTION" )
                        };
        
        }
    
        protected Object getObjectValue( Object value, int column ) {
        
            PolicyItem item = (PolicyItem) value;
        
            switch( column ) {
                
                case 0 : return item.getTag();
                case 1 : return getDisplayName(item);
                case 2 : return item.getDescription();
                default : return "";
            
            }
        
        }
    }
    
    /**
     * The name depends on the item type. An object item with a value gives the best matching type
     * and the display value joined by " - ". An object item with no value and type 0 gives a fixed
     * "Any" text. A schedule item gives "Timer". Anything else, including an empty object item
     * whose type is not 0, falls back to the item's own display name.
     */
    private String getDisplayName( PolicyItem item) {
        if (item instanceof PolicyItemObject) {
            PolicyItemObject pio = (PolicyItemObject)item;
            Object obj = pio.getObject();
            if (obj != null) {
                String type = TypeConverter.getSharedConverter().getBestMatchingTypeForObject(obj);
                String name = TypeConverter.getSharedConverter().toDisplayValue(obj);
                return type + " - " + name;
            } else {
                if (pio.getType() == 0) {
                    return "Any - Not set ";
                }
            }
        } else if (item instanceof PolicyItemSchedule) {
            PolicyItemSchedule pis = (PolicyItemSchedule) item;
            // Every schedule shows the same label, whatever its settings.
            return "Timer";
        }
        return item.getDisplayName();
    }
    
    public PolicyItemsInspector( ) {
        
        listPanel.setFilterPanelVisible(false);
        listPanel.setInfoPanelVisible(false);
        listPanel.setMinimumSize( new Dimension( 100, 100 ) );
        
        Border inBorder = new LineBorder(UIUtils.dunesGrayBorder);
        Border outBorder = new EmptyBorder( 4, 0, 4, 0 );
        listPanel.setBorder( new CompoundBorder( outBorder, inBorder ) );
    }

    
    public void setEditorValue( Object val ) {
    
        if( val instanceof List ) {
        
            List elements = (List) val;
            listPanel.setElements( elements );
        
        }
        else {
        
            // Any non-list value, including null, empties the table.
            listPanel.setElements( null );
            
        }
    
    }
    
    
    public JComponent getComponent( boolean editableMode, boolean isSelected, boolean hasBorder ) {
    
        return listPanel;
    
    }
    
}
