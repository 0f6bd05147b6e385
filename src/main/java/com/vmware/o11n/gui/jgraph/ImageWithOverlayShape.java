/*
 * Paints a graph cell's normal image, then draws a second image named by the cell's overlay style
 * key. The overlay is scaled by the canvas zoom and centred on the cell's top-right corner. A path
 * that does not start with "/" is resolved against the canvas image base path; with no style entry
 * or an unloadable image, only the base image is drawn.
 */
package com.vmware.o11n.gui.jgraph;

import com.mxgraph.canvas.mxGraphics2DCanvas;
import com.mxgraph.shape.mxImageShape;
import com.mxgraph.util.mxUtils;
import com.mxgraph.view.mxCellState;

import java.awt.Image;
import java.awt.image.BufferedImage;

public class ImageWithOverlayShape extends mxImageShape {

	@Override
	public void paintShape(mxGraphics2DCanvas canvas, mxCellState state) {		
		super.paintShape(canvas, state);

		String overlayImagePath = getOverlayImage(canvas, state);
		if (overlayImagePath == null)
			return;

		BufferedImage overlayImage = canvas.loadImage(overlayImagePath);
		if (overlayImage == null)
			return;

		double scale = canvas.getScale();

		double imageSizeX = overlayImage.getWidth() * scale;
		double imageSizeY = overlayImage.getHeight() * scale;
		
		// Math.max keeps each dimension at least 1 pixel: a 16-pixel overlay at scale 0.05 gives
		// 0.8, which truncates to 0 and becomes 1.
		Image scaledImage = overlayImage.getScaledInstance(Math.max(1, (int) imageSizeX), Math.max(1, (int) imageSizeY), Image.SCALE_SMOOTH);
		
		// centre the overlay on the top right corner of the cell
		canvas.getGraphics()
		.drawImage(scaledImage,
				(int) (state.getX() + state.getWidth() - imageSizeX/2), 
				(int) (state.getY() - imageSizeY/2), null);

	}

	public String getOverlayImage(mxGraphics2DCanvas canvas, mxCellState state) {
		String filename = mxUtils.getString(state.getStyle(), JGraphConstants.STYLE_OVERLAYIMAGE);

		// For example, base path "images/" and "warn.png" give "images/warn.png".
		if (filename != null && !filename.startsWith("/")) {
			filename = canvas.getImageBasePath() + filename;
		}
		return filename;
	}

}
