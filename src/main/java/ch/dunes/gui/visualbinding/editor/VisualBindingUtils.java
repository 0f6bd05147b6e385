package ch.dunes.gui.visualbinding.editor;

import ch.dunes.gui.workflow.editor.BindingVariable;
import ch.dunes.model.IParameter;
import ch.dunes.model.type.Type;

/**
 * This Class checks if a Binding between a BindingVariable and a BindingElement
 * is a valid Binding or not
 */
public class VisualBindingUtils {

	/**
	 * Declared but never read by the shown methods. Whether any type matches everything is left to
	 * Type.isAssignableFrom.
	 */
	private final static String ANY_DATA_TYPE = "Any";

	/**
	 * @param source
	 * @param target
	 * @return true if the source type may be bound to the target, false
	 *         otherwise
	 */
	public static boolean isBindingAllowed(IParameter source, IParameter target) {
		// Every overload returns false for a null source or target before it reads a type, and
		// then delegates down to the string/string form.
		return source != null && target != null && isBindingAllowed(source
				.getType(), target);
	}

	/**
	 * @param source
	 * @param target
	 * @return true if the source type may be bound to the target, false
	 *         otherwise
	 */
	public static boolean isBindingAllowed(IParameter source,
			BindingVariable target) {
		return source != null && target != null && isBindingAllowed(source
				.getType(), target);
	}

	/**
	 * @param source
	 * @param target
	 * @return true if the source type may be bound to the target, false
	 *         otherwise
	 */
	public static boolean isBindingAllowed(BindingVariable source,
			IParameter target) {
		return source != null && target != null && isBindingAllowed(source
				.getType(), target);
	}

	/**
	 * @param sourceType
	 * @param target
	 * @return true if the source type may be bound to the target, false
	 *         otherwise
	 */
	public static boolean isBindingAllowed(String sourceType, IParameter target) {
		return sourceType != null && target != null
				&& isBindingAllowed(sourceType, target.getType());
	}

	/**
	 * @param sourceType
	 * @param target
	 * @return true if the source type may be bound to the target, false
	 *         otherwise
	 */
	public static boolean isBindingAllowed(String sourceType,
			BindingVariable target) {
		return sourceType != null && target != null
				&& isBindingAllowed(sourceType, target.getType());
	}

	/**
	 * @param source
	 * @param targetType
	 * @return true if the source type may be bound to the target type, false
	 *         otherwise
	 */
	public static boolean isBindingAllowed(IParameter source, String targetType) {
		return source != null && targetType != null
				&& isBindingAllowed(source.getType(), targetType);
	}

	/**
	 * @param source
	 * @param targetType
	 * @return true if the source type may be bound to the target type, false
	 *         otherwise
	 */
	public static boolean isBindingAllowed(BindingVariable source,
			String targetType) {
		return source != null && targetType != null
				&& isBindingAllowed(source.getType(), targetType);
	}

	/**
	 * @param sourceType
	 * @param targetType
	 * @return true if the source type may be bound to the target type, false
	 *         otherwise
	 */
	public static boolean isBindingAllowed(String sourceType, String targetType) {
		// Compares by type name only. The third argument is passed as false on every path.
		return sourceType != null
				&& targetType != null
				&& Type.isAssignableFrom(sourceType, targetType,
						false);
	}
}
