package ch.dunes.gui.visualbinding.editor;

import java.util.Objects;

/**
 * The line drawn for a binding between two tables; equal lines (same binding, same ends) keep
 * the same cut button from one paint to the next.
 */
public class BindingLine {
	private final String name;
	private final int x1;
	private final int y1;
	private final int x2;
	private final int y2;

	/**
	 * The name may be null; equals and hashCode accept it.
	 */
	public BindingLine(String name, int x1, int y1, int x2, int y2) {
		this.name = name;
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
	}

	public int getX1() {
		return x1;
	}

	public int getY1() {
		return y1;
	}

	public int getX2() {
		return x2;
	}

	public int getY2() {
		return y2;
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof BindingLine)) {
			return false;
		}
		BindingLine line = (BindingLine) other;
		// Name and both ends must match, so moving either end makes a new line and with it a new
		// cut button.
		return Objects.equals(name, line.name) && x1 == line.x1 && y1 == line.y1 && x2 == line.x2 && y2 == line.y2;
	}

	@Override
	public int hashCode() {
		// Uses the same fields as equals, so lines work as keys of hash maps and sets.
		return Objects.hash(name, x1, y1, x2, y2);
	}

	@Override
	public String toString() {
		return name + " (" + x1 + "," + y1 + ")-(" + x2 + "," + y2 + ")";
	}
}
