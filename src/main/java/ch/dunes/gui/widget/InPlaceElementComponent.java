/*
 * Wraps a value editor in a rounded panel. A CardLayout switches between a "set" link, shown while
 * the subclass reports no value, and the editor the subclass creates, with a round clear button on
 * the right. Pressing "set" calls initializeValue and then refresh, and refresh asks
 * shouldShowElementComponent which card to show and whether to show the clear button. Clearing
 * calls doClear, then refresh, then notifies ActionListeners. Subclasses supply the model and the
 * editor through the five abstract methods, and can register their own listener types in the
 * shared listenerList.
 */
package ch.dunes.gui.widget;

import ch.dunes.gui.ColorHelper;
import ch.dunes.gui.UIUtils;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.EventListenerList;
import javax.swing.plaf.basic.BasicButtonUI;
import javax.swing.plaf.basic.BasicPanelUI;

/**
 * Represents the basis for a value holder component with the possibility to select {@code null} values.<br>
 * Subclasses override the {@code abstract methods}; the component shows two buttons:
 * <ul>
 * <li>"SET" button: is visible as long as no value is selected (i.e. <i>shouldShowElementComponent()</i> returns {@code false})</li>
 * <li>"CLEAR" button: visible while a value is selected; calls <i>doClear()</i>-method</li>
 * </ul>
 */
public abstract class InPlaceElementComponent extends JPanel {
	private static final long serialVersionUID = 1L;

	private JButton clearButton;

	private JPanel rightPanel;

	private JPanel mainPanel;

	private JComponent elementComponent;

	private JButton nullLabel;

	protected EventListenerList listenerList = new EventListenerList();

	/**
	 * init runs inside this constructor, before any subclass constructor or subclass field
	 * initializer, so createElementComponent runs on a partly built subclass object.
	 */
	public InPlaceElementComponent() {
		init();
	}

	/**
	 * Triggers a refresh of the displayed components, always called after some non-graphical setup (e.g. initialization, clearing)
	 */
	protected void refresh() {
		// With no value, the null card is shown and the clear button is swapped for a strut.
		// Otherwise the editor card and clear button are shown.
		if (!shouldShowElementComponent()) {
			setButtonPanelVisible(false);
			setClearEnabled(false);
		} else {
			setButtonPanelVisible(true);
			setClearEnabled(true);
			// The editor card is made visible before it receives the value, so
			// setupElementComponent can act on a showing component, for example to request focus.
			setupElementComponent();
		}
		validate();
		repaint();
	}

	/**
	 * Returns a flag indicating whether the (wrapped) elementComponent should be visible, in this case executes
	 * <i>setupElementComponent()</i> to set up the elementComponent with the current value.
	 */
	protected abstract boolean shouldShowElementComponent();

	/**
	 * Sets the current value from the model into the element component.
	 */
	protected abstract void setupElementComponent();

	/**
	 * Sets the current value (resident in model) to {@code null}
	 */
	protected abstract void doClear();

	/**
	 * Initializes the model (already existing) with some appropriate default value indicated that a value is in place (e.g.
	 * replaces {@code null} by empty {@code String} in {@code String}-fields)
	 */
	protected abstract void initializeValue();

	/**
	 * Creates the actual visible element UI (i.e. JComponent), which will be wrapped in this container
	 */
	protected abstract JComponent createElementComponent();

	/**
	 * The event has id 0 and a null command. getListeners filters by class, so other listener
	 * types that subclasses keep in the same list are not called here.
	 */
	protected void fireActionPerformed() {
		ActionEvent ev = new ActionEvent(this, 0, null);
		ActionListener[] listeners = listenerList.getListeners(ActionListener.class);
		for (ActionListener listener : listeners) {
			listener.actionPerformed(ev);
		}
	}

	public void addActionListener(ActionListener l) {
		listenerList.add(ActionListener.class, l);
	}

	public void removeActionListener(ActionListener l) {
		listenerList.remove(ActionListener.class, l);
	}

	/**
	 * doClear must run first so that refresh sees no value and switches to the null card.
	 * Listeners are notified only after the display matches the cleared model.
	 */
	protected void clear() {
		doClear();
		refresh();
		fireActionPerformed();
	}

	public void setEnabled(boolean enabled) {
		nullLabel.setEnabled(enabled);
		elementComponent.setEnabled(enabled);
		clearButton.setEnabled(enabled);
		super.setEnabled(enabled);
		validate();
	}

	public void setNullDisplayText(String text) {
		nullLabel.setText(text);
	}

	/**
	 * The right panel is rebuilt on each call. When clear is off, an 8 px strut keeps the right
	 * padding for the rounded end.
	 */
	public void setClearEnabled(boolean b) {
		rightPanel.removeAll();
		if (b) {
			rightPanel.add(clearButton);
		} else {
			rightPanel.add(Box.createHorizontalStrut(8));
		}
		validate();
		repaint();
	}

	private void setButtonPanelVisible(boolean visible) {
		// The card names here must match the ones used when the cards are added in init.
		CardLayout layoutMgr = (CardLayout) mainPanel.getLayout();
		if (visible) {
			layoutMgr.show(mainPanel, "elementComponent");
		} else {
			layoutMgr.show(mainPanel, "nullPanel");
		}
		validate();
		repaint();
	}

	protected void init() {
		setLayout(new BorderLayout());
		setOpaque(false);

		// The custom panel UI paints the rounded background and outline behind the children.
		setUI(new ElementUI());

		mainPanel = new JPanel(new CardLayout());
		mainPanel.setOpaque(false);
		add(mainPanel);

		// Pressing "set" fills in a default value and shows the editor. Unlike clear, it fires no
		// ActionEvent.
		nullLabel = UIUtils.createLinkButton("", "set", null, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				initializeValue();
				refresh();
			}
		});
		nullLabel.setBorder(new EmptyBorder(2, 8, 2, 8));
		mainPanel.add(nullLabel, "nullPanel");

		elementComponent = createElementComponent();
		mainPanel.add(elementComponent, "elementComponent");

		clearButton = new JButton("c");
		clearButton.setFocusable(false);
		clearButton.setRolloverEnabled(true);
		clearButton.setUI(new RoundedButtonUI(RoundedButtonUI.TYPE_CLOSE));
		clearButton.setBorder(null);
		clearButton.setOpaque(false);
		clearButton.setToolTipText("clear");
		clearButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				clear();
			}
		});

		// A 1x1 grid makes its single child fill the cell. The clear button is shown until the
		// first refresh replaces it.
		rightPanel = new JPanel(new GridLayout(1, 1));
		rightPanel.add(clearButton);
		rightPanel.setOpaque(false);
		add(rightPanel, "East");

		// ElementUI uses this background colour to fill the rounded shape while the component is
		// enabled.
		setBackground(new Color(200, 215, 240));

	}

	/**
	 * Paints a button as a filled oval inset from the insets, with a thicker outline on rollover.
	 * For the check and close types it also draws a small glyph. Here it is only created with
	 * TYPE_CLOSE.
	 */
	private class RoundedButtonUI extends BasicButtonUI {
		private Rectangle viewRect = new Rectangle();

		private int type = TYPE_OK;

		private static final int TYPE_OK = 0;

		private static final int TYPE_CHECK = 1;

		private static final int TYPE_CLOSE = 2;

		private Color baseColor = new Color(175, 175, 175);

		private Color backColor = ColorHelper.colorAddingBrightness(baseColor, -0.1f);

		private Color highColor = ColorHelper.colorAddingBrightness(baseColor, 0.2f);

		public RoundedButtonUI(int t) {
			type = t;
		}

		public void paint(Graphics g, JComponent c) {
			AbstractButton b = (AbstractButton) c;
			ButtonModel model = b.getModel();
			if (Boolean.getBoolean("ch.dunes.gui.antialiasing")) {
				((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			}
			Insets i = c.getInsets();
			viewRect.x = i.left + 2;
			viewRect.y = i.top + 2;
			// Example: an 18x18 button with zero insets gives x=2, y=2, width=18-(0+2)-3=13 and
			// height 13, so the oval is 13x13 at (2,2).
			viewRect.width = c.getWidth() - (i.right + viewRect.x) - 3;
			viewRect.height = c.getHeight() - (i.bottom + viewRect.y) - 3;

			if (model.isEnabled()) {
				if (model.isPressed()) {
					g.setColor(highColor);
					g.fillOval(viewRect.x, viewRect.y, viewRect.width, viewRect.height);
				} else {
					g.setColor(backColor);
					g.fillOval(viewRect.x, viewRect.y, viewRect.width, viewRect.height);
				}
				if (model.isRollover()) {
					((Graphics2D) g).setStroke(new BasicStroke(1.5f));
					g.setColor(highColor);
					g.drawOval(viewRect.x, viewRect.y, viewRect.width, viewRect.height);
					((Graphics2D) g).setStroke(new BasicStroke(1.0f));
				}
				if (type == TYPE_CHECK) {
					if (model.isPressed())
						g.setColor(baseColor);
					else
						g.setColor(highColor);
					int s = 3;
					int x = viewRect.x + (UIUtils.isMacOs() ? 7 : 6);
					int y = viewRect.y + (UIUtils.isMacOs() ? 2 : 2);
					((Graphics2D) g).setStroke(new BasicStroke(2.5f));
					((Graphics2D) g).drawLine(x, y, x, y + 1);
					((Graphics2D) g).setStroke(new BasicStroke(2));
					((Graphics2D) g).drawLine(x, y + 4, x, y + 4 + 3);
					((Graphics2D) g).setStroke(new BasicStroke(1));
					((Graphics2D) g).drawLine(x - 1, y + 4, x + 1, y + 4);
					((Graphics2D) g).drawLine(x - 1, y + 5 + 3, x + 1, y + 5 + 3);
				}
				if (type == TYPE_CLOSE) {
					if (model.isPressed())
						g.setColor(baseColor);
					else
						g.setColor(highColor);
					// Example on non-Mac: s=5, and with viewRect at (2,2) the two strokes run from
					// (6,5) to (11,10) and from (6,10) to (11,5), forming an X.
					int s = (UIUtils.isMacOs() ? 4 : 5);
					int x = viewRect.x + (UIUtils.isMacOs() ? 5 : 4);
					int y = viewRect.y + (UIUtils.isMacOs() ? 4 : 3);
					((Graphics2D) g).setStroke(new BasicStroke(2));
					((Graphics2D) g).drawLine(x, y, x + s, y + s);// \
					g.drawLine(x, y + s, x + s, y);// /
					((Graphics2D) g).setStroke(new BasicStroke(1));
				}
			}
			// The hint is reset to the default value, not to whatever it was before painting.
			if (Boolean.getBoolean("ch.dunes.gui.antialiasing")) {
				((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
						RenderingHints.VALUE_ANTIALIAS_DEFAULT);
			}
		}

		/**
		 * The fixed 18x18 size matches the fixed 18 px height that ElementUI reports for the whole
		 * component.
		 */
		public Dimension getPreferredSize(JComponent c) {
			return new Dimension(18, 18);
		}
	}

	private class ElementUI extends BasicPanelUI {
		private Rectangle viewRect = new Rectangle();

		public void paintBackground(Graphics g, JComponent c, Rectangle bounds) {
			if (Boolean.getBoolean("ch.dunes.gui.antialiasing")) {
				((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			}
			// An arc equal to the height makes both ends fully rounded. When disabled, only a grey
			// outline is drawn, with no fill.
			int arc = bounds.height;
			if (isEnabled()) {
				g.setColor(c.getBackground());
				g.fillRoundRect(bounds.x, bounds.y, bounds.width, bounds.height, arc, arc);
				g.setColor(ColorHelper.colorAddingBrightness(c.getBackground(), -0.2f));
			} else
				g.setColor(UIUtils.dunesGrayBorder);
			g.drawRoundRect(bounds.x, bounds.y, bounds.width, bounds.height, arc, arc);
			if (Boolean.getBoolean("ch.dunes.gui.antialiasing"))
				((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
						RenderingHints.VALUE_ANTIALIAS_DEFAULT);
		}

		public void paint(Graphics g, JComponent c) {
			Insets i = c.getInsets();
			viewRect.x = i.left;
			viewRect.y = i.top;
			// Subtracting 1 keeps the outline inside the component, because drawRoundRect covers
			// width+1 by height+1 pixels.
			viewRect.width = c.getWidth() - (i.right + viewRect.x) - 1;
			viewRect.height = c.getHeight() - (i.bottom + viewRect.y) - 1;
			paintBackground(g, c, viewRect);
			super.paint(g, c);
		}

		@Override
		public Dimension getPreferredSize(JComponent c) {
			// The wider and taller of the two cards is used, so switching cards does not change
			// the size. Example: label 40x20 and editor 100x16 give 100x20, plus 6 gives 106, plus
			// the clear button gives 126 (d.getHeight() is still 20 at that point), and the height
			// is then forced to 18.
			Dimension nullLabelSize = nullLabel.getPreferredSize();
			Dimension buttonPanelSize = elementComponent.getPreferredSize();
			Dimension d = new Dimension(Math.max(nullLabelSize.width, buttonPanelSize.width), Math.max(
					nullLabelSize.height, buttonPanelSize.height));
			// horizontal padding for the rounded ends
			d.width += 6;
			if (clearButton.isVisible()) {
				d.width += d.getHeight();
			}
			d.height = 18;
			return d;
		}
	}
}
