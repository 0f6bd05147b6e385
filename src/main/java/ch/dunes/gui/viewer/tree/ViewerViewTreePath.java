/*
 * Holds an object path with an extra empty slot at the front. getLastObject returns the final
 * element, or null when no array was given.
 */
package ch.dunes.gui.viewer.tree;

public class ViewerViewTreePath {
  private Object[] path;

  public ViewerViewTreePath(Object[] path) {
    if (path != null) {
      // Copying shifts the elements by one so that index 0 stays null; for example {a, b} becomes
      // {null, a, b}.
      this.path = new Object[path.length + 1];
      System.arraycopy(path, 0, this.path, 1, path.length);
    }
  }

  public Object[] getDataPath() {
    return this.path;
  }

  public Object getLastObject() {
    if (path != null && path.length > 0) {
      return path[path.length -1];
    } else {
      return null;
    }
  }

}
