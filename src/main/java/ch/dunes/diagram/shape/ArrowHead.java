package ch.dunes.diagram.shape;

import java.awt.geom.GeneralPath;

/**
 * Arrow heads for drawing links and markers.
 */
public class ArrowHead {

	/**
	 * A closed triangle pointing right with its tip at (x, y), size long and size wide; rotate the
	 * path around the tip to point elsewhere.
	 *
	 * @param path a path to reuse (reset first), or null for a new one
	 */
	public static GeneralPath createArrowHead2(double size, double x, double y, GeneralPath path) {
		if (path == null) {
			path = new GeneralPath();
		} else {
			// reset drops the segments of the previous head, so the same path can be passed again
			// on every paint.
			path.reset();
		}
		path.moveTo(x, y);
		// Example: size 10 at (100, 50) gives the corners (100, 50), (90, 45) and (90, 55).
		path.lineTo(x - size, y - size / 2);
		path.lineTo(x - size, y + size / 2);
		path.closePath();
		return path;
	}
}
