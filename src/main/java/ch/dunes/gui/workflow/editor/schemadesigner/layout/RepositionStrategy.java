/*
 * Queues the offsets that a layout pass wants applied, as packs of cells that share one x and y
 * shift, in two lists: a main list and a list for elements moved from a starting point. The base
 * execute does nothing with them. expandCanvas acts at once instead.
 */
package ch.dunes.gui.workflow.editor.schemadesigner.layout;

import com.mxgraph.model.mxCell;
import com.mxgraph.view.mxGraph;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

public abstract class RepositionStrategy {

	public void execute() {}
	
	protected mxGraph graph;

	/**
	 * Packs added by addElementsToReposition, in call order.
	 */
	protected List<RepositionPack> elementsToReposition;
	/**
	 * Packs added by addElementToRepositionFrom, each holding one cell.
	 */
	protected List<RepositionPack> elementsToRepositionFrom;
	
	protected RepositionStrategy(mxGraph graph) {
		this.graph = graph;
		elementsToReposition = new ArrayList<RepositionPack>();
		elementsToRepositionFrom = new ArrayList<RepositionPack>();
	}
	
	/**
	 * Pairs a cell array, stored as given, with the x and y shift shared by all of its cells.
	 */
	protected class RepositionPack {
		private double xBy = 0;
		private double yBy = 0;
		private mxCell[] cells;
		
		public RepositionPack(mxCell[] cells, double xBy, double yBy) {
			this.cells = cells;
			this.xBy = xBy; 
			this.yBy = yBy; 
		}
		
		public mxCell[] getCells() {
			return cells;
		}
		
		public double getXBy() {
			return xBy;
		}
		
		public double getYBy() {
			return yBy;
		}
	}
	
	public void addElementsToReposition(mxCell[] elements, double xBy, double yBy) {
		elementsToReposition.add(new RepositionPack(elements, xBy, yBy));
	}
	
	public void addElementToRepositionFrom(mxCell element, Point2D startingPoint, double xBy, double yBy) {
		elementsToRepositionFrom.add(new RepositionPack(new mxCell[]{element}, xBy, yBy));
	}
	
	public void expandCanvas(double dx, double dy) {
		mxCell root = (mxCell) graph.getDefaultParent();
		ArrayList<mxCell> cells = new ArrayList<mxCell>();
		for (int i = 0; i < graph.getModel().getChildCount(root); i++) {
			mxCell child = (mxCell) graph.getModel().getChildAt(root, i);
			cells.add(child);
		}
		// Absolute values are used, so dx = -30 moves every direct child of the default parent 30
		// units to the right.
		graph.moveCells(cells.toArray(), Math.abs(dx), Math.abs(dy));
	}
	
}
