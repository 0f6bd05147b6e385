/*
 * Builds the base finder result, then uses JavaBeans introspection to add each readable getter
 * whose name holds no non-null value yet, so declared properties keep their values.
 */
package ch.dunes.vso.sdk;

import ch.dunes.model.sdk.FinderResult;
import ch.dunes.model.sdk.SDKFinderException;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;

/**
 * A finder whose properties are not all declared: besides the declared ones, the finder result
 * gets every readable bean property of the object.
 */
public class SDKDynamicFinder extends SDKFinder {

	public SDKDynamicFinder(SDKModuleDescription module, String type, SDKDatasource datasource) {
		super(module, type, datasource);
	}

	@Override
	public FinderResult convertToResult(Object object) throws SDKFinderException {
		FinderResult result = super.convertToResult(object);
		// The base returns a FinderResult argument unchanged; introspecting it would add its own
		// getters as properties.
		if (object == result) {
			return result;
		}
		try {
			// Stopping at Object leaves out getClass.
			BeanInfo info = Introspector.getBeanInfo(object.getClass(), Object.class);
			for (PropertyDescriptor descriptor : info.getPropertyDescriptors()) {
				if (descriptor.getReadMethod() == null || result.get(descriptor.getName()) != null) {
					continue;
				}
				try {
					result.set(descriptor.getName(), descriptor.getReadMethod().invoke(object));
				} catch (Exception e) {
					log.debug("Finder " + getFullType() + " : property '" + descriptor.getName() + "' not readable : " + e);
				}
			}
		} catch (IntrospectionException e) {
			log.debug("Finder " + getFullType() + " : no bean properties on " + object + " : " + e.getMessage());
		}
		return result;
	}
}
