package ch.dunes.gui.animation;

import java.awt.geom.Point2D;

import org.pushingpixels.trident.interpolator.PropertyInterpolator;

/**
 * Interpolators of the animation library for the property types the client animates.
 */
public class Interpolators {

	/** Moves a point along the straight line between two points. */
	public static class PointPropertyInterpolator implements PropertyInterpolator<Point2D> {
		public Class<?> getBasePropertyClass() {
			return Point2D.class;
		}

		public Point2D interpolate(Point2D from, Point2D to, float position) {
			// Position 0 gives from and 1 gives to. (0, 0) to (10, 20) at 0.5 gives (5, 10).
			return new Point2D.Double(from.getX() + (to.getX() - from.getX()) * position,
					from.getY() + (to.getY() - from.getY()) * position);
		}
	}

	/** Moves each value of an array from its start to its end value. */
	public static class FloatArrayInterpolator implements PropertyInterpolator<float[]> {
		public Class<?> getBasePropertyClass() {
			return float[].class;
		}

		public float[] interpolate(float[] from, float[] to, float position) {
			// The length follows from, so to must be at least as long. A new array each frame
			// leaves earlier values untouched.
			float[] values = new float[from.length];
			for (int i = 0; i < values.length; i++) {
				values[i] = from[i] + (to[i] - from[i]) * position;
			}
			return values;
		}
	}
}
