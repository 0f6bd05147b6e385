/*
 * Shows a list of attributes in a read-only AttributesView for the inspector, with this object
 * acting as the view's delegate. setEditorValue stores the incoming list and calls reloadAll, and
 * the view then reads the stored list back through getAttributes. The other delegate callbacks
 * return fixed answers: no factory, every name accepted and no navigation.
 */
package ch.dunes.vso.app.inspector;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.editor.Inspector;
import ch.dunes.model.Attribute;
import ch.dunes.model.IParameter;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.configuration.ConfigurationElement;
import ch.dunes.vso.attributes.editor.AttributesView;
import ch.dunes.vso.attributes.editor.AttributesViewDelegate;

import java.awt.Dimension;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

/**
 * This class is a facade to the AttributesView to be used as an Editor to the inspector.
 * @see AttributesView
 */
public class AttributesInspector implements Inspector, AttributesViewDelegate {
    
    /**
     * One view instance serves every value; getComponent returns this same object each time.
     */
    private AttributesView attributesView = new AttributesView(false);
    private List elements;
    
    
    public AttributesInspector( ) {
        
        attributesView.setOpaque(false);
        attributesView.setMinimumSize( new Dimension( 100, 100 ) );
        attributesView.setEditable(false);
        // The view asks this object for its data, so elements must be set before reloadAll runs.
        attributesView.setDelegate(this);
        
        Border inBorder = new LineBorder(UIUtils.dunesGrayBorder);
        Border outBorder = new EmptyBorder( 4, 0, 4, 0 );
        // The empty outer border adds 4 pixels above and below, outside the gray line.
        attributesView.setBorder( new CompoundBorder( outBorder, inBorder ) );
    }

    
    public void setEditorValue( Object val ) {
    
        if( val instanceof List ) {
        
            // The list is kept by reference and handed back unchanged by getAttributes. Values
            // that are not lists are ignored, so the previous list stays on screen.
            elements = (List) val;
            attributesView.reloadAll();
        
        }
    
    }

    
    public JComponent getComponent( boolean editableMode, boolean isSelected, boolean hasBorder ) {
    
        return attributesView;
    
    }

    public IVSOFactoryClient getFactory(AttributesView attributesView) {
        
        // No factory is supplied, so the view always receives null here.
        return null;
        
    }
    

    public List<Attribute> getAttributes( AttributesView attributesView ) {
        
        return elements;
        
    }

    
    public boolean isAttributeNameValid( IParameter original, String newName ) {
    
        // Every name is accepted; the view is set non-editable in the constructor.
        return true;
    
    }

    
    public boolean navigateConfigurationElement(AttributesView attributesView, ConfigurationElement group, String name) {
        return false;
    }

    
    
}
