package ch.dunes.gui.info;

/**
 * Supplies the text and icon that views show for an object.
 */
public interface ObjectDisplayer
{
	/**
	 * Returns a string that could be/should be used to represent the object for
	 * instance in tree or table views.
	 */
	String getDisplayableName(Object obj);

	/**
	 * Returns an icon that should be displayed for the given object.
	 * Note that this icon may be used in table or tree views but also in other views or labels.
	 */
	javax.swing.Icon getDisplayableIcon(Object object);
}
