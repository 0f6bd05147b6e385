/*
 * Shows a transparent bar with a text message at the leading edge and a row of buttons at the
 * trailing edge, with a small round close button drawn by the inner CrossButtonUI at the end. The
 * constructor builds the message label first and then the action panel. After that, callers set
 * the text, insert action buttons ahead of the close button and register listeners on the close
 * button. The close button's action command is ACTION_CLOSE, so a listener shared with other
 * buttons can tell its clicks apart.
 */
package com.vmware.o11n.gui.controls;

import ch.dunes.gui.ColorHelper;
import ch.dunes.gui.UIUtils;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.EventListenerList;
import javax.swing.plaf.basic.BasicButtonUI;

public class MessageBarControl extends JPanel {
	/**
	 * Action command given to the close button, prefixed with this class's fully qualified name.
	 */
	public static final String ACTION_CLOSE = MessageBarControl.class
			.getName() + ".CLOSE";
	private static final long serialVersionUID = 1L;
	private JLabel messageLabel;
	private JButton closeButton;
	private JPanel actionArea;
	private EventListenerList listeners;

	public MessageBarControl() {
		super(new BorderLayout());
		this.listeners = new EventListenerList();

		// Not opaque, so the parent's background shows behind the bar.
		setOpaque(false);
		createUI();
	}

	private void createUI() {
		createMessageArea();
		createActionArea();
	}

	private void createActionArea() {
		actionArea = new JPanel();
		actionArea.setOpaque(false);

		closeButton = new JButton("");
		closeButton.setRolloverEnabled(true);
		// CrossButtonUI paints the whole button, so the empty text and null border leave only the
		// drawn circle and cross.
		closeButton.setUI(new CrossButtonUI());
		closeButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		closeButton.setBorder(null);
		closeButton.setOpaque(false);
		closeButton.setActionCommand(ACTION_CLOSE);
		actionArea.add(closeButton);

		add(actionArea, BorderLayout.LINE_END);
	}

	private void createMessageArea() {
		messageLabel = UIUtils.createLabel();
		add(messageLabel, BorderLayout.LINE_START);
	}

	public String getMessage() {
		return messageLabel.getText();
	}

	public void setMessage(String message) {
		messageLabel.setText(message);
	}

	public void clearActionArea() {
		// Removes every component except the close button, so the bar always keeps its close
		// control.
		for (Component component : actionArea.getComponents()) {
			if (component == closeButton)
				continue;
			actionArea.remove(component);
		}
	}

	public void addActionButton(Action action) {
		JButton button = UIUtils.createButton(action);
		// Index 0 puts each new button at the front, so buttons show in reverse order of adding:
		// adding A and then B gives B, A, close.
		actionArea.add(button, 0);
	}

	public void addCloseActionListener(ActionListener listener) {
		closeButton.addActionListener(listener);
	}

	public void removeCloseActionListener(ActionListener listener) {
		closeButton.removeActionListener(listener);
	}

	@Override
	public void setForeground(Color fg) {
		super.setForeground(fg);
		// The look and feel can set colours while the JPanel constructor runs, before messageLabel
		// is assigned, so the label may still be null here.
		if (messageLabel != null)
			messageLabel.setForeground(fg);
	}

	private class CrossButtonUI extends BasicButtonUI {
		/**
		 * Reused on every paint call and recomputed from the current size each time.
		 */
		private Rectangle viewRect = new Rectangle();
		private Color baseColor = new Color(175, 175, 175);
		/**
		 * Fill and highlight colours are derived from baseColor through ColorHelper, with
		 * brightness offsets of -0.10 and +0.20.
		 */
		private Color backColor = ColorHelper.colorAddingBrightness(baseColor,
				-0.10f);
		private Color highColor = ColorHelper.colorAddingBrightness(baseColor,
				+0.20f);

		@Override
		public void paint(Graphics g, JComponent c) {
			AbstractButton b = (AbstractButton) c;
			ButtonModel model = b.getModel();

			// Boolean.getBoolean is true only when the system property equals "true", ignoring
			// case; the hint is put back to default at the end of paint.
			if (Boolean.getBoolean("ch.dunes.gui.antialiasing"))
				((Graphics2D) g).setRenderingHint(
						RenderingHints.KEY_ANTIALIASING,
						RenderingHints.VALUE_ANTIALIAS_ON);

			Insets i = c.getInsets();
			viewRect.x = i.left + 2;
			viewRect.y = i.top + 2;
			// The circle is inset 2 pixels at the top and left and 3 more at the right and bottom:
			// at the preferred 18x18 with no insets, x is 2 and width is 18 - 2 - 3 = 13.
			viewRect.width = c.getWidth() - (i.right + viewRect.x) - 3;
			viewRect.height = c.getHeight() - (i.bottom + viewRect.y) - 3;

			// A disabled button paints nothing at all.
			if (model.isEnabled()) {
				if (model.isPressed()) {
					g.setColor(highColor);
					g.fillOval(viewRect.x, viewRect.y, viewRect.width,
							viewRect.height);
				} else {
					g.setColor(backColor);
					g.fillOval(viewRect.x, viewRect.y, viewRect.width,
							viewRect.height);
				}

				// Rollover adds a 1.5-pixel ring, and the stroke is set back to 1.0 afterwards.
				if (model.isRollover()) {
					((Graphics2D) g).setStroke(new BasicStroke(1.5f));
					g.setColor(highColor);
					g.drawOval(viewRect.x, viewRect.y, viewRect.width,
							viewRect.height);
					((Graphics2D) g).setStroke(new BasicStroke(1.0f));
				}

				// draw cross
				if (model.isPressed()) {
					// When pressed, the colours swap: a bright fill with a base-coloured cross.
					g.setColor(baseColor);
				} else {
					g.setColor(highColor);
				}

				int s = 0;
				int x = 0;
				int y = 0;

				// Cross size and offset differ on macOS; elsewhere, with viewRect.x at 2, the
				// cross spans x 6 to 11.
				if (UIUtils.isMacOs()) {
					s = 4;
					x = viewRect.x + 5;
					y = viewRect.y + 4;
				} else {
					s = 5;
					x = viewRect.x + 4;
					y = viewRect.y + 3;
				}

				((Graphics2D) g).setStroke(new BasicStroke(2.0f));
				((Graphics2D) g).drawLine(x, y, x + s, y + s);
				// The second diagonal completes the X inside the same s by s square.
				g.drawLine(x, y + s, x + s, y);

				((Graphics2D) g).setStroke(new BasicStroke(1.0f));

			}

			if (Boolean.getBoolean("ch.dunes.gui.antialiasing"))
				((Graphics2D) g).setRenderingHint(
						RenderingHints.KEY_ANTIALIASING,
						RenderingHints.VALUE_ANTIALIAS_DEFAULT);
		}

		@Override
		public Dimension getPreferredSize(JComponent c) {
			// Fixed size whatever the insets or text.
			return new Dimension(18, 18);
		}
	}
}
