package ch.dunes.gui.info;

/**
 * Utility class that is used by the GUI to display information about objects (in the table views, etc.)
 * This class utilizes the ObjectDisplayer (interface) to actually extract the wanted information.
 * It also accepts (flexible) definitions for arbitrary classes to extract the information that should constitute
 * the display information for those classes.
 */
public class ObjectDisplayCenter
{
	/**
	 * Text shown in place of a null object.
	 */
	static final String NULL_VALUE_INFO = "<<NULL>>";
	private static ObjectDisplayCenter s_shared;
	public java.util.Hashtable m_map = new java.util.Hashtable();

	/**
	 * Lazily creates one shared instance; the check is unsynchronized, so first use from two
	 * threads can build two.
	 */
	public static ObjectDisplayCenter getSharedInfo()
	{
		if (s_shared == null) { s_shared = new ObjectDisplayCenter(); }
		return s_shared;
	}

	private ObjectDisplayCenter()
	{
	}

	/**
	 * Returns a displayable name for the given object.
	 * Depending on the class of the object and depending on the declared ObjectDisplayer object
	 * for the class at hand a different string may be returned.
	 */
	public String getDisplayableName(Object obj)
	{
		if (obj == null) { return NULL_VALUE_INFO; }

		// A registered displayer takes priority; without one the object's own toString is used.
		ObjectDisplayer d = getBestMatchingDisplayer(obj.getClass());
		if (d != null)
		{
			return d.getDisplayableName(obj);
		}


		return obj.toString();
	}

	public javax.swing.Icon getDisplayableIcon(Object obj)
	{
		if (obj == null) { return null; }

		ObjectDisplayer d = getBestMatchingDisplayer(obj.getClass());
		if (d != null)
		{
			return d.getDisplayableIcon(obj);
		}


		return null;
	}

	/**
	 * Returns the first registered class or interface the given class is assignable to. Hashtable
	 * order is unspecified, so when several registered types match, which one wins is not defined.
	 */
	private ObjectDisplayer getBestMatchingDisplayer(Class clazz)
	{
		java.util.Enumeration keys = m_map.keys();
		while (keys.hasMoreElements())
		{
			Class cl = (Class) keys.nextElement();
			if (cl.isAssignableFrom(clazz))
			{
				return (ObjectDisplayer) m_map.get(cl);
			}
		}

		return null;
	}

	/**
	 * A second registration for the same class replaces the first.
	 */
	private void registerDefaultDisplayerInfo(Class clazz, ObjectDisplayer displayer)
	{
		m_map.put(clazz, displayer);
	}
}
