package com.vmware.o11n.gui.jgraph;

/**
 * Style keys and shape names used with the graph shapes.
 */
public final class JGraphConstants {

	// style key holding the path of the overlay image
	public static String STYLE_OVERLAYIMAGE = "overlayImage";

	/**
	 * Shape name for an image with an overlay image.
	 */
	public static String SHAPE_IMAGE_WITH_OVERLAY = "imageWithOverlay";

	private JGraphConstants(){}
}
