package com.vmware.o11n.workflow.schemadesigner.figures;

import java.io.Serializable;

/**
 * Value of a cell in the schema designer graph. The graph shows {@link #toString()} as the cell
 * label. A copied cell gets a copy of its figure through {@link #clone()}, which mxCell calls on
 * Cloneable values.
 */
public abstract class Figure implements Cloneable, Serializable {
	private static final long serialVersionUID = 1L;

	private double x;
	private double y;
	private double width;
	private double height;

	/**
	 * Position starts at 0,0 until setBounds is called; only the size is set here.
	 */
	protected Figure(double width, double height) {
		this.width = width;
		this.height = height;
	}

	public void setBounds(double x, double y, double width, double height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public double getWidth() {
		return width;
	}

	public double getHeight() {
		return height;
	}

	/**
	 * @return the text shown as tooltip on the schema, null for none
	 */
	public String getToolTip() {
		return null;
	}

	/**
	 * Shallow copy: fields are shared with the original, so subclasses that own mutable state
	 * replace it in their override.
	 */
	@Override
	public Figure clone() {
		try {
			return (Figure) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
