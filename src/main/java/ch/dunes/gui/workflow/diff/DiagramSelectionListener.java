package ch.dunes.gui.workflow.diff;

import com.vmware.o11n.workflow.schemadesigner.figures.Figure;

/**
 * Receives selection changes of a workflow diagram, one call per figure.
 */
public interface DiagramSelectionListener {

	/**
	 * Invoked when a figure is added to the selection.
	 */
	void figureAdded(Figure figure);

	/**
	 * Invoked when a figure is no longer part of the selection.
	 */
	void figureRemoved(Figure figure);
}
