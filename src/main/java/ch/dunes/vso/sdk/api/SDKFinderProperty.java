package ch.dunes.vso.sdk.api;

import ch.dunes.reflection.Reflector;
import ch.dunes.reflection.ReflectorException;

/**
 * A property a finder shows for its objects. Its value is read from the plug-in object with the
 * property accessor (an OGNL expression) when there is one, else with the bean property, else
 * with the property name.
 */
public class SDKFinderProperty {

	/**
	 * The key the value is shown under, and the last fallback expression.
	 */
	private final String attributeName;
	private final String displayName;
	private final String beanProperty;
	private final String propertyAccessor;
	/**
	 * Once set, getValue uses it instead of the accessor text; it must be the parse of
	 * propertyAccessor or the two would disagree.
	 */
	private Object propertyAccessorTree;
	/**
	 * Shown in columns and description and not hidden unless set otherwise.
	 */
	private boolean showInColumn = true;
	private boolean showInDescription = true;
	private boolean hidden;
	private String possibleResultType;

	public SDKFinderProperty(String attributeName, String displayName, String beanProperty, String propertyAccessor) {
		this.attributeName = attributeName;
		this.displayName = displayName;
		this.beanProperty = beanProperty;
		this.propertyAccessor = propertyAccessor;
	}

	public String getAttributeName() {
		return attributeName;
	}

	public String getDisplayName() {
		return displayName;
	}

	/**
	 * The parsed form of the property accessor, so it is not parsed for each object.
	 */
	public void setPropertyAccessorTree(Object propertyAccessorTree) {
		this.propertyAccessorTree = propertyAccessorTree;
	}

	public boolean isShowInColumn() {
		return showInColumn;
	}

	public void setShowInColumn(boolean showInColumn) {
		this.showInColumn = showInColumn;
	}

	public boolean isShowInDescription() {
		return showInDescription;
	}

	public void setShowInDescription(boolean showInDescription) {
		this.showInDescription = showInDescription;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	/**
	 * The (unqualified) enumeration type whose ids the values are.
	 */
	public String getPossibleResultType() {
		return possibleResultType;
	}

	public void setPossibleResultType(String possibleResultType) {
		this.possibleResultType = possibleResultType;
	}

	/**
	 * Reads the property on a plug-in object.
	 */
	public Object getValue(Object pluginObject) throws ReflectorException {
		// Order: parsed accessor, accessor text, bean property, attribute name; the first non-null
		// one wins.
		if (propertyAccessorTree != null) {
			return Reflector.invokeExpressionOnTarget(propertyAccessorTree, pluginObject);
		}
		if (propertyAccessor != null) {
			return Reflector.invokeExpressionOnTarget(propertyAccessor, pluginObject);
		}
		// With neither accessor nor bean property, the attribute name itself is evaluated as the
		// expression.
		return Reflector.invokeExpressionOnTarget(beanProperty != null ? beanProperty : attributeName, pluginObject);
	}
}
