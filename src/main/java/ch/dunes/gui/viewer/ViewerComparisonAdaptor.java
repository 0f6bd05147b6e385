/*
 * Strategy interface deciding whether two objects count as the same, as an int.
 */
package ch.dunes.gui.viewer;

public interface ViewerComparisonAdaptor
{
public int isSameObject(Object a, Object b);
}
