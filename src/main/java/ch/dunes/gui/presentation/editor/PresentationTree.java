package ch.dunes.gui.presentation.editor;

import ch.dunes.model.presentation.PresentationElement;
import ch.dunes.model.presentation.PresentationGroup;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

/**
 * Tree of a presentation that can mark the group a dragged element would drop into.
 */
public class PresentationTree extends JTree {
	private static final long serialVersionUID = 1L;

	/**
	 * Compared by identity in the cell renderer; null means no element is framed.
	 */
	private PresentationElement presentationGroupDropTarget;

	public PresentationTree(PresentationTreeModel model) {
		super(model);
		setRootVisible(true);
		setShowsRootHandles(true);
		setInvokesStopCellEditing(true);
	}

	/** @return the element drawn as drop target, null for none */
	public PresentationElement getPresentationGroupDropTarget() {
		return presentationGroupDropTarget;
	}

	/**
	 * Only stores the target; nothing here repaints, so the frame changes on the tree's next
	 * paint.
	 */
	public void setPresentationGroupDropTarget(PresentationElement target) {
		presentationGroupDropTarget = target;
	}

	/** Only titles of steps and groups can be edited. */
	@Override
	public boolean isPathEditable(TreePath path) {
		// A path of a single element is the root presentation, so its title cannot be edited here.
		return super.isPathEditable(path) && path.getLastPathComponent() instanceof PresentationGroup
				&& path.getPathCount() > 1;
	}
}
