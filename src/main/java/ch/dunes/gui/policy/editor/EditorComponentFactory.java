package ch.dunes.gui.policy.editor;

import ch.dunes.model.dunes.PolicyGaugeEventDescriptor;
import ch.dunes.model.dunes.PolicyGeneric;
import ch.dunes.model.dunes.PolicyItemObject;
import ch.dunes.model.dunes.PolicyItemSchedule;
import ch.dunes.model.dunes.PolicyTriggerEventDescriptor;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A factory for EditorComponents based on the DUNES objects
 */
public class EditorComponentFactory {
	
	/**
	 * Keys are the model classes, matched by assignability, so a subclass gets its superclass's
	 * editor. Hashtable order is unspecified, so if two keys both match an object, which one wins
	 * is not fixed.
	 */
	private Hashtable<Class,EditorComponent> componentsTable;
	private EditorComponent defaultComponent;
	
	private static EditorComponentFactory _default;
	/**
	 * Returns the default EditorComponentFactory
	 * @return the factory
	 */
	public static EditorComponentFactory getDefault() {
		// Lazy creation without synchronization: two threads arriving first could each build a
		// factory.
		if(_default == null) {
			_default = new EditorComponentFactory();
		}
		return _default;
	}
	
	/**
	 * Creates new EditorComponentFactory
	 */
	public EditorComponentFactory() {
		componentsTable = new Hashtable<Class,EditorComponent>();
		initialize();
	}
	
	/**
	 * Initializes default Editor components for the known classes
	 */
	private void initialize() {
		defaultComponent = new ECDefault();
		componentsTable.put(PolicyGeneric.class,new ECPolicyGeneric());
		componentsTable.put(PolicyItemSchedule.class,new ECPolicyItemSchedule());
		componentsTable.put(PolicyItemObject.class,new ECPolicyItemObject());	
		componentsTable.put(PolicyTriggerEventDescriptor.class,new ECTrigger());	
		componentsTable.put(PolicyGaugeEventDescriptor.class,new ECGauge());	

		// Only the table's components get initizlize() here; the default component is never passed
		// to it.
		Collection<EditorComponent> cmps = componentsTable.values();
		for(EditorComponent ec : cmps) {
			ec.initizlize();
		}
	}
	
	/**
	 * Returns the EditorComponent for the specified object
	 * 
	 * @param o A DUNES model object to retrieve the EditorComponent for
	 * @return an EditorComponent for the specified object. An instance of <code>ECDefault</code>
	 * is retrieved if no specific editor is known for the object
	 * 
	 */
	public EditorComponent getEditorForObject(Object o) {
		Enumeration keys = componentsTable.keys();
		while(keys.hasMoreElements()) {
			Class clazz = (Class)keys.nextElement();
			// A null o throws NullPointerException here. Assignability means an instance of a
			// subclass of a registered class also matches.
			if(clazz.isAssignableFrom(o.getClass())) {
				return componentsTable.get(clazz);
			}
		}
		// if we got here, there's no specific editor. So, we return the default
		return defaultComponent;
	}

}
