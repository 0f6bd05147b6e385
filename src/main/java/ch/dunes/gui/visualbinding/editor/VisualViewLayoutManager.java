package ch.dunes.gui.visualbinding.editor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Map;

/**
 * Lays out the binding view: the title ("North") on top, the description ("SouthType") below,
 * and between them, from left to right, the workflow's input parameters ("NorthWest") over its
 * attributes ("SouthWest"), a gap for the input binding lines, the item's input ("CenterWest")
 * and output ("CenterEast") bindings, a gap for the output binding lines, and the workflow's
 * output parameters ("NorthEast") over its attributes ("SouthEast"). Other components place
 * themselves.
 */
public class VisualViewLayoutManager implements LayoutManager {
	/**
	 * Neither gap around the binding columns gets narrower than this, however narrow the
	 * container.
	 */
	private static final int MIN_GAP = 60;
	private static final int SPACE = 6;

	private final Map<String, Component> regions = new HashMap<String, Component>();
	private Rectangle inRectangle = new Rectangle();
	private Rectangle outRectangle = new Rectangle();

	public void addLayoutComponent(String name, Component comp) {
		regions.put(name, comp);
	}

	public void removeLayoutComponent(Component comp) {
		// Removing through the values view also drops the region name that mapped to the
		// component.
		regions.values().remove(comp);
	}

	/** @return the area where the input binding lines are drawn */
	public Rectangle getInRectangle() {
		// A copy, so callers cannot move the stored area. It holds an empty rectangle until the
		// first layout and is replaced by each layout.
		return new Rectangle(inRectangle);
	}

	/** @return the area where the output binding lines are drawn */
	public Rectangle getOutRectangle() {
		return new Rectangle(outRectangle);
	}

	private int height(String region) {
		Component c = regions.get(region);
		// A missing or hidden title or description takes no height, so the columns take that
		// space.
		return c == null || !c.isVisible() ? 0 : c.getPreferredSize().height;
	}

	private void place(String region, int x, int y, int width, int height) {
		Component c = regions.get(region);
		if (c != null) {
			// A container smaller than the minimum size gives negative sizes, which are clamped to
			// 0.
			c.setBounds(x, y, Math.max(0, width), Math.max(0, height));
		}
	}

	public void layoutContainer(Container parent) {
		Insets insets = parent.getInsets();
		int x = insets.left;
		int width = parent.getWidth() - insets.left - insets.right;
		int title = height("North");
		int description = height("SouthType");
		int top = insets.top + title + SPACE;
		int middle = parent.getHeight() - insets.bottom - description - SPACE - top;
		// Width 800 gives gap max(60, 800 / 8) = 100 and column (800 - 200 - 6) / 4 = 148.
		// Anything left over by the division stays unused on the right.
		int gap = Math.max(MIN_GAP, width / 8);
		int column = (width - 2 * gap - SPACE) / 4;
		// The north and south components of a side column share the middle height, with SPACE
		// between them.
		int half = (middle - SPACE) / 2;

		place("North", x, insets.top, width, title);
		place("SouthType", x, top + middle + SPACE, width, description);
		place("NorthWest", x, top, column, half);
		place("SouthWest", x, top + half + SPACE, column, half);
		int bindings = x + column + gap;
		place("CenterWest", bindings, top, column, middle);
		place("CenterEast", bindings + column + SPACE, top, column, middle);
		int east = bindings + 2 * column + SPACE + gap;
		place("NorthEast", east, top, column, half);
		place("SouthEast", east, top + half + SPACE, column, half);
		// The line areas cover exactly the two gaps beside the binding columns.
		inRectangle = new Rectangle(x + column, top, gap, middle);
		outRectangle = new Rectangle(east - gap, top, gap, middle);
	}

	public Dimension preferredLayoutSize(Container parent) {
		Insets insets = parent.getInsets();
		return new Dimension(4 * 150 + 2 * MIN_GAP + SPACE + insets.left + insets.right,
				height("North") + height("SouthType") + 300 + 2 * SPACE + insets.top + insets.bottom);
	}

	public Dimension minimumLayoutSize(Container parent) {
		Insets insets = parent.getInsets();
		return new Dimension(4 * 60 + 2 * MIN_GAP + SPACE + insets.left + insets.right,
				height("North") + height("SouthType") + 120 + 2 * SPACE + insets.top + insets.bottom);
	}
}
