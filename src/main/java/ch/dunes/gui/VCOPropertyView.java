package ch.dunes.gui;

import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The version specific VCO mode specific property view.<br>
 */
public class VCOPropertyView extends FramePanel {

	private static final long serialVersionUID = 1L;
	/**
	 * This single instance is compared by identity to tell whether a bar is already hidden.
	 */
	private static final Dimension EMPTY_DIMENSION = new Dimension(0, 0);
	private final PropertyPanel propertyPanel;

	/**
	 * Creates the property view with a scrollable property panel.
	 */
	public VCOPropertyView() {
		super();
		propertyPanel = new PropertyPanel();
		final JScrollPane scroll = new JScrollPane(propertyPanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		// Every viewport change (resize, scroll, content change) re-evaluates whether each bar is
		// needed.
		scroll.getViewport().addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(final ChangeEvent e) {
				hideAndShowScrollBars(scroll);
			}
		});
		scroll.setBorder(null);
		add(scroll);
		// This is called once at the end of construction, before layout. Both sizes are then zero,
		// so both bars start hidden.
		hideAndShowScrollBars(scroll);
	}

	@Override
	public boolean hasMaximizeButton() {
		return false;
	}

	@Override
	public boolean hasCollapseButton() {
		return true;
	}

	@Override
	public boolean isResizable() {
		return true;
	}

	/**
	 * Set the properties for the first selection.
	 * 
	 * @param names
	 *            Array of parameter names.
	 * @param values
	 *            Array of values.
	 */
	public void setProperties(final String[] names, final JComponent[] values) {
		propertyPanel.setProperties(names, values);
	}

	/**
	 * Clear all lines.
	 */
	public void clearProperties() {
		propertyPanel.clearProperties();
	}

	/**
	 * Set the properties for the first selection.
	 * 
	 * @param titlesResult
	 *            Array of parameter names.
	 * @param valuesResult
	 *            Array of values.
	 */
	public void setProperties(final String[] titlesResult, final String[] valuesResult) {
		propertyPanel.setProperties(titlesResult, valuesResult);
	}

	/**
	 * Add a new property.
	 * 
	 * @param title
	 *            Title of property.
	 * @param value
	 *            Value of property.
	 */
	public void addProperty(final String title, final JLabel value) {
		propertyPanel.addProperty(title, value);
	}

	/*
	 * The scroll bars stay always present; a scroll bar is hidden by giving it an empty preferred size
	 * while the content fits into the viewport in that direction.
	 */
	private void hideAndShowScrollBars(JScrollPane scroll) {
		final JViewport viewport = scroll.getViewport();
		// A bar is needed only when the view is larger than the viewport in that direction.
		final boolean needToShowVerticalScrollBarr = viewport.getHeight() < viewport.getView().getHeight();
		final JScrollBar verticalScrollBar = scroll.getVerticalScrollBar();
		// A null preferred size hands sizing back to the UI. The size is only set when it changes,
		// because each setPreferredSize triggers a new layout and so another viewport change.
		if (needToShowVerticalScrollBarr && verticalScrollBar.getPreferredSize() != null) {
			verticalScrollBar.setPreferredSize(null);
		} else if (!needToShowVerticalScrollBarr && verticalScrollBar.getPreferredSize() != EMPTY_DIMENSION) {
			verticalScrollBar.setPreferredSize(EMPTY_DIMENSION);
		}
		final boolean needToShowHorizontalScrollBarr = viewport.getWidth() < viewport.getView().getWidth();
		final JScrollBar horizontalScrollBar = scroll.getHorizontalScrollBar();
		if (needToShowHorizontalScrollBarr && horizontalScrollBar.getPreferredSize() != null) {
			horizontalScrollBar.setPreferredSize(null);
		} else if (!needToShowHorizontalScrollBarr && horizontalScrollBar.getPreferredSize() != EMPTY_DIMENSION) {
			horizontalScrollBar.setPreferredSize(EMPTY_DIMENSION);
		}
	}

}
