/*
 * Shows key/value pairs as a two-column list inside a scroll pane. setAttributes and addAttribute
 * store rows and then call reloadData. reloadData throws away the previous widgets and rebuilds
 * one line per row: a right-aligned key label sized to the widest key, and a word-wrapping
 * read-only text area for the value. The scroll pane's preferred height is capped at a third of
 * the enclosing window's preferred height.
 */
package ch.dunes.gui;

import ch.dunes.gui.graphics.VCOColors;
import ch.dunes.gui.graphics.VCOFonts;
import ch.dunes.gui.graphics.VCONimbusStyle;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.Scrollable;

/**
 * Panel d'affichage tabulaire 
 *
 */
public class SimpleAttributeView extends JPanel {

	private static final long serialVersionUID = 1L;
	/**
	 * Rows in display order. setAttributes and addAttribute change the list inside a lock on the
	 * list itself.
	 */
	private final List<Row> rows = new ArrayList<Row>();
	private JPanel inPanel;
	/**
	 * When null, the labels use VCOColors.INFOTEXT. A change only affects labels built by the next
	 * reloadData.
	 */
	private Color textForeground;

	public SimpleAttributeView() {
		super(new BorderLayout());
		initialize();
	}

	private void initialize() {
		setOpaque(true);
		setBackground(VCONimbusStyle.PANEL_BACKGROUND);
		// InnerPanel tracks the viewport width, so wrapped values follow the available width.
		inPanel = new InnerPanel(new BorderLayout());
		inPanel.setOpaque(false);
		add(inPanel, BorderLayout.CENTER);
	}

	public void reloadData() {
		inPanel.removeAll();
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints constraint = new GridBagConstraints();
		constraint.fill = GridBagConstraints.BOTH;
		constraint.weightx = 1;
		constraint.weighty = 0;
		constraint.anchor = GridBagConstraints.NORTHWEST;
		int labelWidth = 0;
		FontMetrics metrics = getFontMetrics(getFont());
		for (Row r : rows) {
			String txt = r.key;
			// Measures the key without the " : " suffix added later, then pads it by 20 pixels.
			// Keys measuring 30 and 55 pixels give a label width of 75.
			int strW = metrics.charsWidth(txt.toCharArray(), 0, txt.length());
			strW += 20;
			labelWidth = (strW > labelWidth) ? strW : labelWidth;
		}

		JPanel linePanel = new JPanel();
		linePanel.setOpaque(false);
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1;
		c.weighty = 0;
		c.anchor = GridBagConstraints.NORTHWEST;
		linePanel.setLayout(layout);
		int posY = 0;
		for (Row row : rows) {
			JPanel subPanel = new JPanel(new BorderLayout());
			subPanel.setOpaque(false);
			JLabel kl = getKeyLabel(row.key + " : ");
			// Only the width matters here. BorderLayout stretches the WEST label to the row
			// height, which the value area sets.
			kl.setMinimumSize(new Dimension(labelWidth, 0));
			kl.setPreferredSize(new Dimension(labelWidth, 0));
			subPanel.add(kl, BorderLayout.WEST);
			JComponent vl = getValueLabel(row.value);
			subPanel.add(vl);
			// Gives each row its own grid row, top to bottom in list order, and all rows share
			// weightx 1 so they fill the width.
			c.gridy = posY;
			layout.setConstraints(subPanel, c);
			linePanel.add(subPanel);
			posY += 1;
		}
		JScrollPane scrollPanel = new JScrollPane(linePanel);
		// With no horizontal scrollbar, long values must wrap instead, which getValueLabel turns
		// on.
		scrollPanel.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPanel.getVerticalScrollBar().setUnitIncrement(10);
		scrollPanel.setOpaque(false);
		scrollPanel.setBorder(null);
		scrollPanel.getViewport().setOpaque(false);
		scrollPanel.setViewportBorder(null);
		
		layout.setConstraints(scrollPanel, constraint);

		Dimension topWindowDimension = getTopMostWindowSize();
		int linePanelPreferredHeight = (int) linePanel.getPreferredSize().getHeight();
		int scrollHeight;
		// If the window's preferred height is 600, the cap is 200. A 350-pixel list then scrolls
		// at 200, while a 10-pixel list is raised to the 16-pixel minimum. Without a window
		// ancestor, the list's full height is used.
		if(topWindowDimension.getHeight() > 0) {
			scrollHeight = Math.min(linePanelPreferredHeight, (int) topWindowDimension.getHeight() / 3);
			scrollHeight = Math.max(scrollHeight, 16);
		}
		else {
			scrollHeight = linePanelPreferredHeight;
		}
		
		// The new scroll pane has not been laid out, so its width is 0 here. Only the height
		// counts, because CENTER in inPanel stretches the width.
		scrollPanel.setPreferredSize(new Dimension(scrollPanel.getWidth(), scrollHeight));
		
		inPanel.add(scrollPanel, BorderLayout.CENTER);
		revalidate();

	}

	/**
	 * Walks up the parents to the first Window and returns its preferred size, not its current
	 * size. Without a window ancestor it returns 0x0.
	 */
	private Dimension getTopMostWindowSize() {
		Component comp = this;
		while(comp != null && !(comp instanceof Window)) {
			comp = comp.getParent();
		}
		if(comp != null) {
			return comp.getPreferredSize();
		}
		else {
			return new Dimension(0, 0);
		}
	}

	public JLabel getKeyLabel(String value) {
		JLabel l = new JLabel(value);
		l.setHorizontalAlignment(JLabel.RIGHT);
		l.setFont(VCOFonts.INFOBARKEY);
		if (textForeground != null)
			l.setForeground(textForeground);
		else
			l.setForeground(VCOColors.INFOTEXT);
		return l;
	}

	public void setTextForeground(Color textForeground) {
		this.textForeground = textForeground;
	}

	/**
	 * The 80x16 minimum stops a value from collapsing to nothing when space is short.
	 */
	public JTextArea getValueLabel(String value) {
		JTextArea ta = new JTextArea(value);
		ta.setBorder(null);
		ta.setLineWrap(true);
		ta.setWrapStyleWord(true);
		
		ta.setFont(VCOFonts.INFOBARVALUE);
		if (textForeground != null)
			ta.setForeground(textForeground);
		else
			ta.setForeground(VCOColors.INFOTEXT);
		ta.setEditable(false);
		ta.setMinimumSize(new Dimension(80, 16));
		ta.setOpaque(false);
		// A fully transparent background, so the panel's own background shows through behind the
		// text.
		ta.setBackground(new Color(0,0,0,0));
		return ta;
	}

	@Deprecated
	public void addAttribute(String key, String value) {
		synchronized (rows) {
			Row r = new Row(key, value);
			rows.add(r);
		}
		reloadData();
	}

	public void setAttributes(String[] keys, String[] values) {
		synchronized (rows) {
			rows.clear();
			// A null key array gives an empty view. Keys without a matching value are dropped:
			// three keys and two values give two rows, and extra values are ignored.
			if (keys == null) {
				keys = new String[0];
			}

			for (int i = 0; i < keys.length; i++) {
				String k = keys[i];
				if (values.length > i) {
					String v = values[i];
					Row r = new Row(k, v);
					rows.add(r);
				}
			}
		}
		reloadData();
	}

	public void setAttributes(String[][] keyVals) {
		synchronized (rows) {
			rows.clear();
			// Each inner array supplies the key at index 0 and the value at index 1. Any further
			// entries are ignored.
			for (String[] keyVal : keyVals) {
				String k = keyVal[0];

				String v = keyVal[1];
				Row r = new Row(k, v);
				rows.add(r);
			}
		}
		reloadData();
	}

	public void clearAttributes() {
		rows.clear();
		reloadData();
	}

	private static class Row {
		final String key;
		final String value;

		Row(String k, String v) {
			key = k;
			value = v;
		}
	}

	/**
	 * Scrollable content that follows the viewport's width but not its height, so rows wrap
	 * horizontally and scroll vertically in 10-pixel steps.
	 */
	private static class InnerPanel extends JPanel implements Scrollable {
		private static final long serialVersionUID = 1L;

		public InnerPanel(BorderLayout layout) {
			super(layout);
			setOpaque(true);
			setBackground(UIUtils.dunesControlBackground);
		}

		@Override
		public Dimension getPreferredScrollableViewportSize() {
			return getPreferredSize();
		}

		@Override
		public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
			return 10;
		}

		@Override
		public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
			return 10;
		}

		@Override
		public boolean getScrollableTracksViewportWidth() {
			return true;
		}

		@Override
		public boolean getScrollableTracksViewportHeight() {
			return false;
		}

	}

	/**
	 * Small demo: shows two rows in a frame that pack() sizes to the view's preferred size.
	 */
	public static void main(String[] args) {
		JFrame mainFrame = new JFrame();
		mainFrame.setBounds(100, 100, 300, 50);
		mainFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		mainFrame.getContentPane().setLayout(new BorderLayout());

		SimpleAttributeView view = new SimpleAttributeView();
		mainFrame.getContentPane().add(view, BorderLayout.CENTER);

		String[] ks = { "First", "Second" };
		String[] vs = { "this is a simple value", "another one" };
		view.setAttributes(ks, vs);
		
		view.setBackground(UIUtils.dunesControlBackground);
		mainFrame.pack();
		mainFrame.setVisible(true);
	}
}
