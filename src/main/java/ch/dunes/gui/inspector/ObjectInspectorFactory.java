/*
 * Builds ObjectInspectorPanels from descriptors loaded out of a resource when the factory is
 * constructed. XmlDescriptorReader parses the resource with this factory as its target, and
 * descriptors are added through addDescritor. A lookup returns the first registered descriptor
 * whose class accepts the requested class, so registration order decides between overlapping
 * descriptors. No match gives null instead of a panel.
 */
package ch.dunes.gui.inspector;

import ch.dunes.util.Localizator;

import java.util.Collection;
import java.util.Vector;

public class ObjectInspectorFactory {

  private Collection<ObjectInspectorDescriptor> descriptors;
  
  private Localizator localizator;
  
  public ObjectInspectorFactory(String resourceName, String localizatorName) {
    descriptors = new Vector<ObjectInspectorDescriptor>();
    // The Localizator is loaded through this class's class loader using the given bundle name.
    localizator = new Localizator(getClass().getClassLoader(), localizatorName);
    
    XmlDescriptorReader reader = new XmlDescriptorReader();
    // descriptors is created before parse because the reader receives this factory while it is
    // still being constructed.
    reader.parse(this,resourceName);
  }
  
  public ObjectInspectorFactory(String resourceName, Localizator localizator) {
    descriptors = new Vector<ObjectInspectorDescriptor>();
    this.localizator = localizator;
    
    XmlDescriptorReader reader = new XmlDescriptorReader();
    reader.parse(this,resourceName);
  }
  
  public ObjectInspectorPanel createPanelForObject(Object o) {
    // o must not be null, since getClass is called on it. Each call builds a new panel.
    ObjectInspectorDescriptor descriptor = getDescriptorForClass(o.getClass());
    if (descriptor != null) { 
      ObjectInspectorPanel panel = new ObjectInspectorPanel(descriptor, localizator);
      return panel;
    }
    return null;
  }
  
  public ObjectInspectorPanel createPanelForClass(Class clazz) {
    ObjectInspectorDescriptor descriptor = getDescriptorForClass(clazz);
    if (descriptor != null) { 
      ObjectInspectorPanel panel = new ObjectInspectorPanel(descriptor, localizator);
      return panel;
    }
    return null;
  }
  
  public void addDescritor(ObjectInspectorDescriptor currentDescriptor) {
    descriptors.add(currentDescriptor);
  }
  
  protected ObjectInspectorDescriptor getDescriptorForClass(Class clazz) {
    // First match wins. For example, with descriptors for Object then String registered in that
    // order, a request for String returns the Object descriptor.
    for (ObjectInspectorDescriptor descriptor: descriptors) {
      if (descriptor.match(clazz)) return descriptor;
    }
    return null;
  }
  
  
}
