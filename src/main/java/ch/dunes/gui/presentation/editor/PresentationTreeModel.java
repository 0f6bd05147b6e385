package ch.dunes.gui.presentation.editor;

import ch.dunes.model.presentation.Presentation;
import ch.dunes.model.presentation.PresentationElement;
import ch.dunes.model.presentation.PresentationGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.EventListenerList;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * The presentation of a workflow as a tree: the presentation, its steps, their groups and the
 * parameters they show. The nodes are the presentation's own elements.
 */
public class PresentationTreeModel implements TreeModel {
	private final EventListenerList listeners = new EventListenerList();
	private Presentation presentation;

	public PresentationTreeModel(Presentation presentation) {
		this.presentation = presentation;
	}

	public Presentation getPresentation() {
		return presentation;
	}

	public void setPresentation(Presentation presentation) {
		this.presentation = presentation;
		// The whole tree is rebuilt from the new root.
		reloadStructure();
	}

	public Object getRoot() {
		return presentation;
	}

	private static List<?> children(Object parent) {
		// Only groups have children; every other node, and null, has none.
		return parent instanceof PresentationGroup ? ((PresentationGroup) parent).getElements() : Collections.emptyList();
	}

	public Object getChild(Object parent, int index) {
		return children(parent).get(index);
	}

	public int getChildCount(Object parent) {
		return children(parent).size();
	}

	public boolean isLeaf(Object node) {
		return !(node instanceof PresentationGroup);
	}

	public int getIndexOfChild(Object parent, Object child) {
		// -1 for a null parent or child, and for a child not in the parent.
		return parent == null || child == null ? -1 : children(parent).indexOf(child);
	}

	/** Editing a title in the tree sets it on the group or step. */
	public void valueForPathChanged(TreePath path, Object newValue) {
		Object node = path.getLastPathComponent();
		if (node instanceof PresentationGroup && newValue != null) {
			((PresentationGroup) node).setTitle(newValue.toString());
			// An event without child indices tells the tree that the node at the path itself
			// changed.
			fire(new TreeModelEvent(this, path), 0);
		}
	}

	/**
	 * @return the path from the presentation to the element
	 */
	public TreePath getPathToRoot(PresentationElement element) {
		List<Object> path = new ArrayList<Object>();
		// Built upward from the element, each parent put in front, so the path starts at the
		// presentation.
		for (PresentationElement node = element; node != null; node = node == presentation ? null : presentation.findParent(node)) {
			path.add(0, node);
		}
		return new TreePath(path.toArray());
	}

	/**
	 * Tells the tree that the element was added to the group.
	 */
	public void didAddElement(PresentationElement element, PresentationGroup parent) {
		// Call after the element is in the group, since its index is read from the group.
		fire(new TreeModelEvent(this, getPathToRoot(parent), new int[] {getIndexOfChild(parent, element)}, new Object[] {element}), 1);
	}

	/**
	 * Removes the element from the group and tells the tree.
	 */
	public void performRemoveElement(PresentationElement element, PresentationGroup parent) {
		// Index and path are taken before the removal; afterwards the element is no longer found
		// in the group.
		int index = getIndexOfChild(parent, element);
		// An element not in the group changes nothing and fires no event.
		if (index >= 0) {
			TreePath path = getPathToRoot(parent);
			parent.removeElement(element);
			fire(new TreeModelEvent(this, path, new int[] {index}, new Object[] {element}), 2);
		}
	}

	/**
	 * Moves the element into the group, at the index (counted in the group before the move).
	 */
	public void moveElement(PresentationElement element, PresentationGroup target, int index) {
		PresentationGroup parent = presentation.findParent(element);
		if (parent != null) {
			// Moving down in the same group: removing the element shifts the later ones up by one.
			// Element at 1, index 4: it goes in at 3, just before the element that was at 4.
			if (parent == target && getIndexOfChild(parent, element) < index) {
				index--;
			}
			parent.removeElement(element);
		}
		// Clamped to 0..count, so any index is accepted.
		target.insertElement(Math.max(0, Math.min(index, target.getElementCount())), element);
		// A full reload is sent instead of separate remove and insert events.
		reloadStructure();
	}

	public void reloadStructure() {
		// A path holding only the root: the whole structure changed.
		fire(new TreeModelEvent(this, new Object[] {presentation}), 3);
	}

	/** @param kind 0 changed, 1 inserted, 2 removed, 3 structure changed */
	private void fire(TreeModelEvent event, int kind) {
		// Kinds other than 0, 1 and 2 are all sent as a structure change.
		for (TreeModelListener listener : listeners.getListeners(TreeModelListener.class)) {
			switch (kind) {
			case 0:
				listener.treeNodesChanged(event);
				break;
			case 1:
				listener.treeNodesInserted(event);
				break;
			case 2:
				listener.treeNodesRemoved(event);
				break;
			default:
				listener.treeStructureChanged(event);
			}
		}
	}

	public void addTreeModelListener(TreeModelListener listener) {
		listeners.add(TreeModelListener.class, listener);
	}

	public void removeTreeModelListener(TreeModelListener listener) {
		listeners.remove(TreeModelListener.class, listener);
	}
}
