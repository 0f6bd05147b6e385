/*
 * Supplies cached inspector panels for the VSO, built from an XML description and a resource
 * bundle that are passed to the ObjectInspectorFactory base class. getSharedFactory creates a
 * single instance on its first call. getObjectInspectorPanelForClass builds each panel once per
 * class and reuses it after that.
 */
package ch.dunes.vso.app.inspector;

import ch.dunes.gui.inspector.ObjectInspectorFactory;
import ch.dunes.gui.inspector.ObjectInspectorPanel;

import java.util.Hashtable;

/**
 * <strong>VSOInspectorFactory</strong>
 * <p>This class implements the functionnality of the Object Inspector for the VSO.<br>
 */

public class VSOInspectorFactory extends ObjectInspectorFactory {
    
    /**
     * Created on the first call to getSharedFactory and then returned on every later call.
     */
    private static VSOInspectorFactory _shared;
    
    private Hashtable<Class, ObjectInspectorPanel> panels = new Hashtable<Class, ObjectInspectorPanel>();
    
    
    public VSOInspectorFactory( ) {
        
        super( "/ch/dunes/vso/app/inspector/VSOInspector.xml", "ch/dunes/vso/app/resources/VSO" );
        
    }
    
    
    public static VSOInspectorFactory getSharedFactory( ) {
        
        if( _shared == null ) {
            
            _shared = new VSOInspectorFactory();
            
        }
        
        return _shared;
        
    }
    
    
    public ObjectInspectorPanel getObjectInspectorPanelForClass( Class clazz ) {

        // Keyed by the exact Class, so a subclass gets and caches its own panel.
        ObjectInspectorPanel panel = panels.get( clazz );

        if( panel == null ) {
            
            // A null result is not stored, so the next request for that class tries again and logs
            // the failure again.
            panel = createPanelForClass( clazz );
            
            if( panel != null ) {
                
                panels.put( clazz, panel );
                
            }
            else {
                
                System.err.println( "Unable to create inspector panel for class : " + clazz );
                
            }
            
        }
        
        return panel;
        
    }
    
    
    
}
