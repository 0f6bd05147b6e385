package ch.dunes.gui.workflow.editor.schemadesigner.layout;

import java.awt.geom.Point2D;

public class GeometryUtil {


    /**
     * Find angle between three points.
     *
     * @param aX p1 X
     * @param aY p1 Y
     * @param bX p2 X
     * @param bY p2 Y
     * @param cX p3 X
     * @param cY p3 Y
     * @return value in degrees.
     */
    public static double findAngle(double aX, double aY, double bX, double bY, double cX, double cY) {
        return findAngle(new Point2D.Double(aX, aY), new Point2D.Double(bX, bY), new Point2D.Double(cX, cY));
    }

    /**
     * Find angle between three points.
     *
     * @param a p1 point
     * @param b p2 point
     * @param c p3 point
     * @return value in degrees.
     */
    public static double findAngle(Point2D a, Point2D b, Point2D c) {
        double ab = a.distance(b);
        double bc = b.distance(c);
        double ac = a.distance(c);

        // Law of cosines for the angle at b; if b coincides with a or c the divisor is zero and
        // the result is NaN.
        double rads = Math.acos((ab * ab + bc * bc - ac * ac) / (2 * ab * bc));
        return roundDecimals(Math.toDegrees(rads));
    }

    private static double roundDecimals(double d) {
        // Truncates toward zero to two decimals, e.g. 45.678 becomes 45.67.
        int i = (int) (d * 100);

        return (double) i / 100;
    }


}
