/*
 * Pushes workflow elements apart after one element is inserted between two connected elements, so
 * that a gap of REQUIRED_DISTANCE separates them. The inserted cell is first snapped onto the
 * straight line between the centers of previous and next. Then offsets are queued on the
 * RepositionStrategy, whose execute call closes the run: for the inserted cell, for next and
 * everything reachable from it through outgoing edges, for the notes under those cells and for any
 * cell they would overlap. The strategy is asked to expand the canvas whenever an offset would
 * push a cell's top-left corner below zero, and calculatedBounds tracks the right and bottom
 * extent that the moved cells reach.
 */
package ch.dunes.gui.workflow.editor.schemadesigner.layout;

import com.mxgraph.model.mxCell;
import com.mxgraph.model.mxGeometry;
import com.mxgraph.util.mxRectangle;
import com.mxgraph.view.mxGraph;
import com.vmware.o11n.workflow.schemadesigner.figures.WorkflowNoteFigure;

import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PartialRepositioningLayout {

	/**
	 * Target center-to-center gap, in graph units, between the inserted cell and its neighbours
	 * along the direction from previous.
	 */
	public static final int REQUIRED_DISTANCE = 140;
	/**
	 * A per-axis offset for next that is smaller than this is treated as zero, so a nearly aligned
	 * next is left alone.
	 */
	static final int TOLERABLE_DISTANCE = 5;

	private mxGraph graph;

	private RepositionStrategy reposition;
	/**
	 * Spans from the origin to the farthest right and bottom edges seen, and never shrinks,
	 * because each update starts from the current width and height.
	 */
	private Rectangle calculatedBounds;
	
	public Rectangle getCalculatedBound() {
		return calculatedBounds;
	}

	public PartialRepositioningLayout(mxGraph graph, RepositionStrategy reposition) {
		this.graph = graph;
		this.reposition = reposition;
		this.calculatedBounds = new Rectangle(0,0,0,0);
		// Seeds the bounds from every vertex under the default parent.
		calculateBounds();
	}

	public void execute(mxCell inserted, mxCell previous, mxCell next) {
		execute(inserted, previous, next, null);

	}

	public void execute(mxCell inserted, mxCell previous, mxCell next, mxCell splitedElement) {
		
		// project moves the cells through graph.moveCells before the centers below are read, so
		// they are the projected positions.
		project(inserted, previous, next, splitedElement);

		Point2D.Double previousP = new Point2D.Double(previous.getGeometry()
				.getCenterX(), previous.getGeometry().getCenterY());
		Point2D.Double insertedP = new Point2D.Double(inserted.getGeometry()
				.getCenterX(), inserted.getGeometry().getCenterY());

		// Example: previous is centered at (100,100) and inserted is projected to (160,100), so
		// dist is 60, v is (1,0) and newPosition is (240,100), and inserted is queued to shift
		// about 80 to the right. When dist is already at least REQUIRED_DISTANCE, newPosition
		// stays at the projected center and nothing is queued for inserted.
		double dist = insertedP.distance(previousP);
		Point2D.Double v = new Point2D.Double((insertedP.x - previousP.x) / dist,
				(insertedP.y - previousP.y) / dist);

		Point2D.Double newPosition = new Point2D.Double(previousP.x
				+ (REQUIRED_DISTANCE * v.x), previousP.y + (REQUIRED_DISTANCE * v.y));

		if (dist < PartialRepositioningLayout.REQUIRED_DISTANCE) {
			moveInserted(inserted, insertedP, newPosition);
		} else {
			newPosition = insertedP;
		}

		if (splitedElement != null) {
			// The split element gets the snapped offset that the inserted cell's top-left corner
			// would receive, and it is queued on the strategy's separate from-list.
			double dx = graph.snap(inserted.getGeometry().getX() + newPosition.x - insertedP.x) - inserted.getGeometry().getX();
			double dy = graph.snap(inserted.getGeometry().getY() + newPosition.y - insertedP.y) - inserted.getGeometry().getY();
			moveAdditionalElement(splitedElement, insertedP, dx, dy);
		}

		moveSubsequent(inserted, previous, next, v, newPosition);

		// Runs only after every offset of this insertion has been queued.
		reposition.execute();
	}

	/**
	 * Moves inserted, together with splitElement when one is given, by the snapped offset from the
	 * inserted center to its foot on the line from previous to next.
	 */
	private void project(mxCell inserted, mxCell previous, mxCell next, mxCell splitElement) {
		Point2D.Double insertedP = new Point2D.Double(inserted.getGeometry().getCenterX(),
				inserted.getGeometry().getCenterY());

		Point2D.Double projection = findProjection(inserted, previous, next);

		Object[] cells = null;
		if (splitElement != null) {
			cells = new Object[] { inserted, splitElement };
		} else {
			cells = new Object[] { inserted };
		}

		graph.moveCells(cells, graph.snap(projection.x - insertedP.x), graph.snap(projection.y - insertedP.y));
	}

	private Point2D.Double findProjection(mxCell inserted, mxCell previous, mxCell next) {
		Point2D.Double previousP = new Point2D.Double(previous.getGeometry()
				.getCenterX(), previous.getGeometry().getCenterY());
		Point2D.Double nextP = new Point2D.Double(next.getGeometry().getCenterX(),
				next.getGeometry().getCenterY());
		Point2D.Double insertedP = new Point2D.Double(inserted.getGeometry()
				.getCenterX(), inserted.getGeometry().getCenterY());

		double dist = nextP.distance(previousP);
		// u places the foot along the line as a fraction of the distance from previous to next: 0
		// at previous, 1 at next, and outside 0..1 beyond the ends, since the line is not clamped.
		// Example: previous (0,0), next (200,0) and inserted (50,30) give u = 0.25 and the point
		// (50,0).
		double u = (((insertedP.x - previousP.x) * (nextP.x - previousP.x)) + ((insertedP.y - previousP.y) * (nextP.y - previousP.y)))
				/ (dist * dist);
		return new Point2D.Double(previousP.x + (u * (nextP.x - previousP.x)), previousP.y
				+ (u * (nextP.y - previousP.y)));
	}

	private void moveAdditionalElement(mxCell splitedElement, Point2D.Double insertedP, double dx, double dy) {
		reposition.addElementToRepositionFrom(splitedElement, insertedP, dx, dy);
	}

	private void moveInserted(mxCell inserted, Point2D.Double insertedP, Point2D.Double newPosition) {
		double dx = (newPosition.x - insertedP.x);
		double dy = (newPosition.y - insertedP.y);

		// Only a negative resulting top-left coordinate triggers expansion, and the unsnapped
		// offset is passed to it.
		if (!hasAvailableSpace(inserted, dx, dy)) {
			reposition.expandCanvas(dx, dy);
		}

		// Snap the offsets to the graph grid
		dx = graph.snap(inserted.getGeometry().getX() + dx)
				- inserted.getGeometry().getX();
		dy = graph.snap(inserted.getGeometry().getY() + dy)
				- inserted.getGeometry().getY();
		
		// The offset is only queued here, and the geometry of the inserted cell is not changed.
		reposition.addElementsToReposition(new mxCell[]{inserted}, dx, dy);
	}

	private void moveSubsequent(mxCell inserted, mxCell previous, mxCell next,
			Point2D.Double v, Point2D.Double newPosition) {
		// These are how far next must move so that its center lies REQUIRED_DISTANCE beyond
		// newPosition along v.
		double dx = computeDx(next, v.x, newPosition.x);
		double dy = computeDy(next, v.y, newPosition.y);

		// This is false only when both offsets are zero, that is, when next already sits within
		// tolerance of its target.
		if (dx != dy || dx != 0) {
			double nextDist = newPosition.distance(next.getGeometry().getCenterX(), next.getGeometry().getCenterY());
			// A next that lies farther than REQUIRED_DISTANCE from the new position leaves the
			// whole chain where it is.
			if (nextDist > REQUIRED_DISTANCE) {
				return;
			}

			ArrayList<mxCell> cellsToMove = connectedTo(next, new HashSet<String>());
			// When the walk loops back to previous, a cell is kept only if it is centered exactly
			// on next, or if GeometryUtil.findAngle gives at most 90 degrees from the shifted
			// center of next, through its current center, to the cell's center.
			if (cellsToMove.contains(previous)) {
				cellsToMove = filterAdjasent(dx, dy, next.getGeometry().getCenterX(), next.getGeometry().getCenterY(), cellsToMove);
			}
			// The inserted cell is handled by moveInserted and must not receive a second offset.
			cellsToMove.remove(inserted);

			if (!hasAvailableSpace(cellsToMove, dx, dy)) {
				reposition.expandCanvas(dx, dy);
			}

			Collection<? extends mxCell> notesToMove = connectedNotes(cellsToMove);
			List<mxCell> underlyingNotesOfInserted = getUnderlyingNotes(inserted, getAllNotes());
			for (mxCell note : underlyingNotesOfInserted) {
				if (notesToMove.contains(note)) {
					// Removing from the values view also removes the entry from the backing map,
					// so a note stretched here is not queued as a moved note too.
					notesToMove.remove(note);
					moveOrResizeNote(note, dx, dy);
				}
			}

			ArrayList<mxCell> notesAndCellsToMove = new ArrayList<mxCell>();
			notesAndCellsToMove.addAll(cellsToMove);
			notesAndCellsToMove.addAll(notesToMove);
			
			reposition.addElementsToReposition(notesAndCellsToMove.toArray(new mxCell[notesAndCellsToMove.size()]),
					dx, dy);
			// The bounds are computed from the queued offsets because the cells have not moved
			// yet.
			calculateBounds(notesAndCellsToMove, dx, dy);
			
			ArrayList<mxCell> elementsToCheckFor = new ArrayList<mxCell>(
					cellsToMove);
			ArrayList<mxCell> elementsToIgnore = new ArrayList<mxCell>();
			elementsToIgnore.addAll(underlyingNotesOfInserted);
			elementsToIgnore.addAll(notesToMove);
			// The inserted cell and the notes already handled are never pushed as collisions.
			elementsToIgnore.add(inserted);
			
			// Cells that the moved group would overlap are pushed by the same offset, and so are
			// cells that those in turn would overlap.
			List<mxCell> newCellsToMove = findPossibleCollisionCells(elementsToCheckFor, elementsToIgnore, dx, dy);

			if (newCellsToMove.size() > 0) {
				reposition.addElementsToReposition(newCellsToMove
						.toArray(new mxCell[newCellsToMove.size()]), dx, dy);
				calculateBounds(newCellsToMove, dx, dy);
			}
		}

	}

	private double computeDy(mxCell next, double vy, double y) {
		double nextY = y + (REQUIRED_DISTANCE * vy);
		double dy = nextY - next.getGeometry().getCenterY();

		// Example: a target 3 units from the current center of next gives 0, while a target 80
		// units away gives that offset snapped to the grid.
		if (Math.abs(dy) < TOLERABLE_DISTANCE) {
			return 0.;
		}

		dy = graph.snap(next.getGeometry().getY() + dy)	- next.getGeometry().getY();
		return dy;
	}

	private double computeDx(mxCell next, double vx, double x) {
		// Example: newPosition.x of 240 and vx of 1 give a target of 380, so a next centered at
		// 300 yields 80, which is then snapped so that its left edge lands on the grid.
		double nextX = x + (REQUIRED_DISTANCE * vx);

		double dx = nextX - next.getGeometry().getCenterX();

		if (Math.abs(dx) < TOLERABLE_DISTANCE) {
			return 0.;
		}

		dx = graph.snap(next.getGeometry().getX() + dx)	- next.getGeometry().getX();
		return dx;
	}

	private ArrayList<mxCell> filterAdjasent(double dx, double dy, double startX, double startY, ArrayList<mxCell> toMove) {
		ArrayList<mxCell> filtered = new ArrayList<mxCell>();

		for (mxCell cell : toMove) {
			double testPointX = cell.getGeometry().getCenterX();
			double testPointY = cell.getGeometry().getCenterY();

			double angle = GeometryUtil.findAngle(startX + dx, startY + dy, startX, startY, testPointX, testPointY);

			// A cell centered exactly on the start point is always kept, because there is no
			// direction to it.
			if (testPointX == startX && testPointY == startY) {
				filtered.add(cell);
			} else if (Math.abs(angle) <= 90.) {
				filtered.add(cell);
			}

		}

		return filtered;

	}

	private Collection<? extends mxCell> connectedNotes(ArrayList<mxCell> toMove) {
		// Notes are keyed by id, so a note under several moved cells is listed once.
		Map<String, mxCell> notesMap = new HashMap<String, mxCell>();

		List<mxCell> allNotes = getAllNotes();
		for (mxCell cell : toMove) {
			List<mxCell> notes = getUnderlyingNotes(cell, allNotes);
			for (mxCell note : notes) {
				notesMap.put(note.getId(), note);
			}
		}

		return notesMap.values();
	}

	private List<mxCell> getAllNotes() {
		// Only direct children of the default parent are searched.
		mxCell root = (mxCell) graph.getDefaultParent();
		ArrayList<mxCell> notes = new ArrayList<mxCell>();
		for (int i = 0; i < graph.getModel().getChildCount(root); i++) {
			mxCell child = (mxCell) graph.getModel().getChildAt(root, i);
			if (child.getValue() instanceof WorkflowNoteFigure) {
				notes.add(child);
			}
		}
		return notes;
	}

	private List<mxCell> getUnderlyingNotes(mxCell cell, List<mxCell> notes) {
		List<mxCell> result = new ArrayList<mxCell>();

		double x = cell.getGeometry().getCenterX();
		double y = cell.getGeometry().getCenterY();

		for (mxCell note : notes) {
			// A note counts as underlying when its integer rectangle contains the cell's center.
			if (note.getGeometry().getRectangle().contains(x, y)) {
				result.add(note);
			}
		}
		return result;
	}

	private void moveOrResizeNote(mxCell note, double dx, double dy) {
		// The note's own geometry object is edited in place. Its width and height always grow by
		// |dx| and |dy|, and for a negative offset the note is also moved by that offset: with dx
		// = -40 it grows 40 wider and moves 40 to the left, so its right edge stays fixed.
		mxRectangle bounds = note.getGeometry();
		bounds.setWidth(bounds.getWidth() + Math.abs(dx));
		bounds.setHeight(bounds.getHeight() + Math.abs(dy));
		graph.resizeCell(note, bounds);

		if ((dx < 0) || (dy < 0)) {
			double newDx = (dx < 0) ? dx : 0;
			double newDy = (dy < 0) ? dy : 0;

			graph.moveCells(new Object[] { note }, newDx, newDy);
		}
	}

	/**
	 * elementsToCheckFor is extended by this call. Each round adds its hits to the checked set and
	 * drops them from the candidates, so the loop ends when a round finds nothing.
	 */
	private List<mxCell> findPossibleCollisionCells(ArrayList<mxCell> elementsToCheckFor, ArrayList<mxCell> elementsToIgnore, double dx, double dy) {
		List<mxCell> complementCells = findComplementCells(elementsToCheckFor);

		ArrayList<mxCell> filteredComplementCells = new ArrayList<mxCell>();
		for(mxCell complementCell : complementCells) {
			if (!elementsToIgnore.contains(complementCell)) {
				filteredComplementCells.add(complementCell);
			}
		}

		List<mxCell> intersectingCells = findVisuallyIntersectingCells(elementsToCheckFor, dx, dy, filteredComplementCells);

		List<mxCell> cellsInCollision = new ArrayList<mxCell>();
		while (intersectingCells.size() > 0) {
			cellsInCollision.addAll(intersectingCells);
			elementsToCheckFor.addAll(intersectingCells);
			filteredComplementCells.removeAll(intersectingCells);

			intersectingCells = findVisuallyIntersectingCells(elementsToCheckFor, dx, dy, filteredComplementCells);
		}

		return cellsInCollision;
	}

	private List<mxCell> findComplementCells(ArrayList<mxCell> cells) {
		// getAllCells returns a new list, so this removal does not touch the graph.
		List<mxCell> allCellsList = getAllCells();
		allCellsList.removeAll(cells);
		return allCellsList;
	}

	private boolean hasAvailableSpace(ArrayList<mxCell> mxCells, double dx,
			double dy) {
		for (mxCell cell : mxCells) {
			if (!hasAvailableSpace(cell, dx, dy)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Only the top-left corner is checked against zero, and right and bottom extents are not
	 * limited.
	 */
	private boolean hasAvailableSpace(mxCell cell, double dx, double dy) {
		double newX = cell.getGeometry().getX() + dx;
		double newY = cell.getGeometry().getY() + dy;

		if ((newX < 0) || (newY < 0)) {
			return false;
		}
		return true;
	}

	/**
	 * Depth-first walk along outgoing edges only. The visited ids stop cycles and repeated
	 * branches so that each cell appears once, and an edge with no target is skipped.
	 */
	private ArrayList<mxCell> connectedTo(mxCell start, Set<String> visited) {
		ArrayList<mxCell> result = new ArrayList<mxCell>();

		if (visited.contains(start.getId())) {
			return result;
		}
		result.add(start);
		visited.add(start.getId());

		if (start.getEdgeCount() > 0) {
			for (int i = 0; i < start.getEdgeCount(); i++) {
				mxCell edge = (mxCell) start.getEdgeAt(i);
				mxCell target = (mxCell) edge.getTarget();
				if (edge.getSource() == start && target != null && !visited.contains(target.getId())) {
					result.addAll(connectedTo((mxCell) edge.getTarget(), visited));
				}
			}
		}

		return result;
	}

	private List<mxCell> getAllCells() {
		Object[] childVertices = graph.getChildVertices(graph.getDefaultParent());
		mxCell[] allCells = Arrays.copyOf(childVertices, childVertices.length, mxCell[].class);
		return new ArrayList<mxCell>(Arrays.asList(allCells));
	}

	private List<mxCell> findVisuallyIntersectingCells(List<mxCell> sourceCells, double dx, double dy, List<mxCell> targetCells) {
		List<mxCell> result = new ArrayList<mxCell>();

		for (mxCell sourceCell : sourceCells) {
			for (mxCell targetCell : targetCells) {
				if (areIntersecting(sourceCell, dx, dy, targetCell) && !result.contains(targetCell)) {
					result.add(targetCell);
				}
			}
		}
		return result;
	}

	private boolean areIntersecting(mxCell source, double dx, double dy, mxCell target) {
		Rectangle sourceRectangle = source.getGeometry().getRectangle();
		// The offset is truncated to int to match the integer rectangles, and the target is tested
		// where it stands now.
		sourceRectangle = new Rectangle(sourceRectangle.x + (int) dx, sourceRectangle.y + (int) dy, sourceRectangle.width, sourceRectangle.height);
		Rectangle targetRectangle = target.getGeometry().getRectangle();
		return sourceRectangle.intersects(targetRectangle);
	}

	private void calculateBounds() {
		calculateBounds(getAllCells(), 0., 0.); 
	}
	
	private void calculateBounds(List<mxCell> movedCells, double dx, double dy) {
		double maxWidth = calculatedBounds.getWidth();
		double maxHeight = calculatedBounds.getHeight();
		
		// Negative offsets are clamped to zero because only the right and bottom extent are
		// tracked.
		dx = dx > 0 ? dx : 0;
		dy = dy > 0 ? dy : 0;
		
		for (mxCell cell : movedCells) {
			mxGeometry geometry = cell.getGeometry();
			if (geometry.getRectangle().getMaxX() + dx > maxWidth) {
				maxWidth = geometry.getRectangle().getMaxX() + dx;
			}
			if (geometry.getRectangle().getMaxY() + dy > maxHeight) {
				maxHeight = geometry.getRectangle().getMaxY() + dy;
			}
		}
		
		// The origin stays at 0,0, and fractional extents are truncated.
		calculatedBounds = new Rectangle(0, 0, (int) maxWidth, (int) maxHeight);
	}

}
