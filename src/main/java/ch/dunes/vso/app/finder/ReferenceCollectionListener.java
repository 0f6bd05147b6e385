/*
 * Callbacks fired when a ReferenceCollection gains or loses an element.
 */
package ch.dunes.vso.app.finder;

public interface ReferenceCollectionListener {
  void didAddElement(ReferenceCollection collection, Object object);
  void didRemoveElement(ReferenceCollection collection, Object object);
}
