package ch.dunes.vso.app.finder;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Collection of the elements found by a reference search, telling its listeners of each element
 * added or removed. An element is held once.
 */
public class ReferenceCollection<T> extends LinkedHashSet<T> {
	private static final long serialVersionUID = 1L;

	private final List<ReferenceCollectionListener> listeners = new ArrayList<ReferenceCollectionListener>();

	public void addReferenceCollectionListener(ReferenceCollectionListener listener) {
		listeners.add(listener);
	}

	public void removeReferenceCollectionListener(ReferenceCollectionListener listener) {
		listeners.remove(listener);
	}

	@Override
	public boolean add(T element) {
		boolean added = super.add(element);
		// Only a new element is announced; adding one already held is silent.
		if (added) {
			// Listeners are called on a copy, so a listener may add or remove listeners from
			// within its callback.
			for (ReferenceCollectionListener listener : new ArrayList<ReferenceCollectionListener>(listeners)) {
				listener.didAddElement(this, element);
			}
		}
		return added;
	}

	/**
	 * clear() and removal through an iterator notify no listener.
	 */
	@Override
	public boolean remove(Object element) {
		boolean removed = super.remove(element);
		if (removed) {
			for (ReferenceCollectionListener listener : new ArrayList<ReferenceCollectionListener>(listeners)) {
				listener.didRemoveElement(this, element);
			}
		}
		return removed;
	}
}
