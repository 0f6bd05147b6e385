package ch.dunes.array;

/**
 * Array helpers.
 */
public class ArrayUtil {

	/**
	 * @return whether the array (null counts as empty) holds an element equal to the value
	 */
	public static boolean contains(String[] array, Object value) {
		if (array != null) {
			for (String element : array) {
				// A null element matches only a null value; equals is called on the element, not
				// on the value.
				if (element == null ? value == null : element.equals(value)) {
					return true;
				}
			}
		}
		return false;
	}
}
