package ch.dunes.vso.api.view;

import ch.dunes.scripting.api.EnumerationDescription;
import ch.dunes.scripting.api.ObjectDescription;
import ch.dunes.scripting.api.SDKModule;
import ch.dunes.scripting.api.TypeDescription;

import java.util.Vector;

/**
 * Source of API descriptions for the browser tree; getAll* results are treated as vectors of the
 * matching description type.
 */
public interface ViewDatasource {

	/**
	 * Returns all available Objects
	 */
	public Vector getAllObjects();
	
	/**
	 * Returns one object specified by its name
	 */
	public ObjectDescription getObjectWithName(String name);
	
	/**
	 * Returns the Enumerations
	 */
	public Vector getAllEnumerations();
	
	/**
	 * Returns one enumeration specified by its name
	 */
	public EnumerationDescription getEnumerationWithName(String name);
	
	/**
	 * Returns all SDK modules
	 */
	public Vector getAllSKDModules();
	
	/**
	 * Returns one module specified by it's name
	 */
	public SDKModule getSDKModuleWithName(String name);
	
	/**
	 * Returns all types
	 */
	public Vector getAllTypes();
	
	/**
	 * Returns one type with a specified name
	 */
	public TypeDescription getTypeWithName(String name);
	
	/**
	 * Listeners are told through datasourceChanged when the content changes.
	 */
	public void addApiDatasourceListener(ViewDatasourceListener listener);
	public void removeApiDatasourceListener(ViewDatasourceListener listener);
}
