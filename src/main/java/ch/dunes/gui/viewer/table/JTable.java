package ch.dunes.gui.viewer.table;

import java.awt.Container;

import javax.swing.JViewport;
import javax.swing.table.TableModel;

/**
 * Table of a viewer view: it fills the height of its viewport, so clicks below the last row still
 * reach the table (and clear or show menus there).
 */
public class JTable extends javax.swing.JTable {
	private static final long serialVersionUID = 1L;

	public JTable(TableModel model) {
		super(model);
	}

	@Override
	public boolean getScrollableTracksViewportHeight() {
		Container parent = getParent();
		// Stretch to the viewport only while it is taller than the rows; otherwise the rows keep
		// their height and scroll.
		return parent instanceof JViewport && parent.getHeight() > getPreferredSize().height;
	}
}
