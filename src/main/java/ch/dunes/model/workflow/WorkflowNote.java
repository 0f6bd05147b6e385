/*
 * Holds a schema note's text, color, position and size. Position and size are each set as a pair.
 */
package ch.dunes.model.workflow;

import java.io.Serializable;

/**
 * A text note on the workflow schema, with its place, size and color.
 */
public class WorkflowNote implements Serializable {

	private static final long serialVersionUID = 1L;

	private String text;
	private String itemColor;
	/**
	 * These are plain doubles with no range check, so a new note sits at 0,0 with zero size until
	 * it is placed and sized.
	 */
	private double x;
	private double y;
	private double width;
	private double height;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getItemColor() {
		return itemColor;
	}

	public void setItemColor(String itemColor) {
		this.itemColor = itemColor;
	}

	public double getGraphX() {
		return x;
	}

	public double getGraphY() {
		return y;
	}

	public void setLocation(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public double getWidth() {
		return width;
	}

	public double getHeight() {
		return height;
	}

	public void setSize(double width, double height) {
		this.width = width;
		this.height = height;
	}
}
