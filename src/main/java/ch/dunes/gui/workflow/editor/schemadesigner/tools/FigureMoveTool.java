/*
 * Moves every selected graph cell by one grid step up, down, left or right. The grid size is read
 * once from the graph when the tool is built, so later changes to the grid size are not seen.
 */
package ch.dunes.gui.workflow.editor.schemadesigner.tools;

import com.mxgraph.swing.mxGraphComponent;

public class FigureMoveTool {

	private mxGraphComponent canvas;
	
	private int gridSize = 0;
	
	public FigureMoveTool(mxGraphComponent graphComponent) {
		canvas = graphComponent;
		this.gridSize = canvas.getGraph().getGridSize();
	}
	
	public void moveUp() {
		move(0, -gridSize);
	}
	
	public void moveDown() {
		move(0, gridSize);
	}
	
	public void moveRight() {
		move(gridSize, 0);
	}
	
	public void moveLeft() {
		move(-gridSize, 0);
	}
	
	private void move(int directionX, int directionY) {
		Object[] selectedCells = canvas.getGraph().getSelectionCells();
		canvas.getGraph().moveCells(selectedCells, directionX, directionY);
	}
}
