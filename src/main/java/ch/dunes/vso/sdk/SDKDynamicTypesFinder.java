package ch.dunes.vso.sdk;

import ch.dunes.model.sdk.FinderResult;
import ch.dunes.model.sdk.SDKFinderException;
import ch.dunes.util.IPropertyBean;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A finder whose objects have sub-types only known at run time: it accepts its type and any
 * "type.subtype", and an object that is a property bean takes the type the bean reports.
 */
public class SDKDynamicTypesFinder extends SDKFinder {

	private final Map<String, SDKFinder> subTypeFinders = new ConcurrentHashMap<String, SDKFinder>();

	public SDKDynamicTypesFinder(SDKModuleDescription module, String type, SDKDatasource datasource) {
		super(module, type, datasource);
	}

	@Override
	public boolean acceptsType(String otherType) {
		// The dot is required: for type "a", "a.b" is accepted but "ab" is not.
		return super.acceptsType(otherType) || (otherType != null && getType() != null && otherType.startsWith(getType() + "."));
	}

	/**
	 * A sub-type gets a finder of its own, sharing this definition.
	 */
	@Override
	public SDKFinder getByType(String acceptedType) {
		if (super.acceptsType(acceptedType)) {
			return this;
		}
		// One finder per sub-type, created once even with concurrent callers. It is a plain
		// SDKFinder, so it accepts only its exact sub-type.
		return subTypeFinders.computeIfAbsent(acceptedType, t -> new SDKFinder(this, t));
	}

	@Override
	public FinderResult convertToResult(Object object) throws SDKFinderException {
		FinderResult result = super.convertToResult(object);
		if (object instanceof IPropertyBean && ((IPropertyBean) object).getType() != null) {
			String beanType = ((IPropertyBean) object).getType();
			// A bean type without ':' is qualified with this module's name, the same way
			// getFullType builds its value.
			String fullType = beanType.indexOf(':') != -1 ? beanType : getModule().getModuleName() + ":" + beanType;
			if (!fullType.equals(result.getType())) {
				// A new result is built only when the type differs. The id and all property values
				// are copied over.
				FinderResult typed = new FinderResult(fullType, result.getId());
				typed.getProperties().putAll(result.getProperties());
				return typed;
			}
		}
		return result;
	}
}
