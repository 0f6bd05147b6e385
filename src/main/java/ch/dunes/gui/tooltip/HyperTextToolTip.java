package ch.dunes.gui.tooltip;

import ch.dunes.gui.HyperTextArea;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JToolTip;
import javax.swing.plaf.basic.BasicToolTipUI;

/**
 * Tooltip whose text is shown by a hyper text area, so it may use the same tags (bold, italic,
 * titles, line breaks).
 */
public class HyperTextToolTip extends JToolTip {
	private static final long serialVersionUID = 1L;
	private static final int MAX_WIDTH = 400;

	private final HyperTextArea area = new HyperTextArea();

	public HyperTextToolTip() {
		setLayout(new BorderLayout());
		area.setEditable(false);
		area.setOpaque(false);
		add(area);
	}

	@Override
	public void updateUI() {
		// Replacing updateUI keeps this UI when the look and feel changes.
		setUI(new BasicToolTipUI() {
			@Override
			public void paint(Graphics g, JComponent c) {
				// the text area paints the text
			}

			@Override
			public Dimension getPreferredSize(JComponent c) {
				Insets insets = c.getInsets();
				// The width is fixed first so that a text area which wraps reports the height of
				// its text at that width.
				area.setSize(MAX_WIDTH, Short.MAX_VALUE);
				Dimension size = area.getPreferredSize();
				// The width is capped at MAX_WIDTH (400) plus the insets.
				return new Dimension(Math.min(size.width, MAX_WIDTH) + insets.left + insets.right, size.height + insets.top + insets.bottom);
			}
		});
	}

	@Override
	public void setTipText(String tipText) {
		// The text is kept on the tooltip too, so getTipText still returns it.
		super.setTipText(tipText);
		area.setText(tipText);
	}
}
