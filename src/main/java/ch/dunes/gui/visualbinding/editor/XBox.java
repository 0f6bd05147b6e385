/*
 * A small clickable component painted as a red rounded box with a white cross. Clicking it calls
 * buttonPressed on each XButtonEventListener registered through the listenerList that JComponent
 * provides.
 */
package ch.dunes.gui.visualbinding.editor;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

/**
 * Small button marked with a cross, shown on a binding line to cut the binding.
 */
public class XBox extends JComponent {
	private static final long serialVersionUID = 1L;

	public XBox() {
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		// The listeners are read at click time, so listeners added after construction are notified
		// too.
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				for (XButtonEventListener listener : listenerList.getListeners(XButtonEventListener.class)) {
					listener.buttonPressed();
				}
			}
		});
	}

	public void addEventListener(XButtonEventListener listener) {
		listenerList.add(XButtonEventListener.class, listener);
	}

	@Override
	protected void paintComponent(Graphics g) {
		// Painting happens on a copy of the Graphics so the antialiasing hint and colours do not
		// reach other painting; the copy is disposed at the end.
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		int w = getWidth() - 1;
		int h = getHeight() - 1;
		g2.setColor(new Color(0xD32F2F));
		g2.fillRoundRect(0, 0, w, h, 4, 4);
		g2.setColor(Color.WHITE);
		int m = Math.min(w, h) / 4;
		// The cross is a square of side h - 2m, centred horizontally. For a 16x16 box, w = h = 15
		// and m = 3, so left = (15 - 9) / 2 = 3 and the strokes run from (3,3) to (12,12) and from
		// (3,12) to (12,3).
		int left = (w - (h - 2 * m)) / 2;
		g2.drawLine(left, m, left + h - 2 * m, h - m);
		g2.drawLine(left, h - m, left + h - 2 * m, m);
		g2.dispose();
	}
}
