package ch.dunes.gui.viewer;

/**
 * Returning false asks the publisher to drop this listener.
 */
public interface VSOObjectUpdatesListener<T>
{
  /**
   * Called when a list of elements of a given object changed of state.
   * 
   * @param object 
   * @return true if this listener persists in listeners, false if it should be removed
   */
  boolean update(T object);
}
