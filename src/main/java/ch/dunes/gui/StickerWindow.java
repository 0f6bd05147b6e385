/*
 * Shows an undecorated popup owned by a parent window, with an optional header (title label plus a
 * close button painted by CloseButtonIcon) above a read-only styled text pane. show fills the
 * title and text, places the window at a screen point, packs it, moves it back inside the screen
 * if it runs past the right or bottom edge, and then gives the text pane focus. setText splits
 * plain text into lines and "title:value" pairs, and setTextLines writes them into the document
 * with the title and normal styles. The window disposes itself when the close button is pressed or
 * the text pane loses focus.
 */
package ch.dunes.gui;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.StringTokenizer;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.JWindow;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

/**
 * This class is a popup window that allows to show texts in dockings
 */
public class StickerWindow extends JWindow {
	/** UI elements **/
	private JLabel title = null;
	/**
	 * Focus moves here in show; losing that focus is what dismisses the window.
	 */
	private JTextPane text = null;
	private DefaultStyledDocument document = null;
	private Style titleStyle = null;
	private Style normalStyle = null;

	/**
	 * Replaced on every getCommonSticker call, so it holds the most recently created sticker.
	 */
	private static StickerWindow _shared = null;

	/**
	 * Takes the owner window directly and always builds the header; only getCommonSticker calls
	 * it.
	 */
	private StickerWindow(Window w) {
		super(w);
		createUI(true);
	}

	public StickerWindow(Component c) {
		// The parent window is cast to Frame when it is one and to Dialog otherwise, so a parent
		// window of any other type throws ClassCastException.
		super(UIUtils.getParentWindow(c) instanceof Frame ? (Frame) UIUtils.getParentWindow(c) : (Dialog) UIUtils.getParentWindow(c));
		createUI(true);
	}

	/**
	 * With showTop false the header and close button are left out, so only losing focus closes the
	 * window.
	 */
	public StickerWindow(Component c, boolean showTop) {
		super(UIUtils.getParentWindow(c) instanceof Frame ? (Frame) UIUtils.getParentWindow(c) : (Dialog) UIUtils.getParentWindow(c));
		createUI(showTop);
	}

	/**
	 * Creates the main user interface
	 */
	public void createUI(boolean showTop) {
		// Used below as the selection highlight of the text pane.
		Color backColor = ColorHelper.colorAddingBrightness(UIUtils.dunesSelectionColor, 0.8f);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().setBackground(UIUtils.dunesControlBackground);

		/** TOP **/
		JPanel topPanel = new JPanel(new BorderLayout());
		topPanel.setOpaque(true);
		topPanel.setBackground(ColorHelper.colorAddingBrightness(UIUtils.dunesToolTipColor, 0.0f));
		title = new JLabel();
		title.setFont(UIUtils.getNormalTextFont());
		title.setOpaque(false);
		title.setForeground(UIUtils.dunesControlBorder);
		title.setBorder(new EmptyBorder(2, 4, 2, 4));
		topPanel.add(title, BorderLayout.CENTER);
		topPanel.setBorder(new LineBorder(UIUtils.dunesGrayBorder));
		// Close button
		JButton closeButton = new JButton("");
		closeButton.setOpaque(false);
		Border outBorder = new EmptyBorder(2, 2, 2, 2);
		closeButton.setBorder(outBorder);
		closeButton.setIcon(new CloseButtonIcon());
		// Rollover must be on for ButtonModel.isRollover to turn true, which CloseButtonIcon reads
		// to switch to the selection color.
		closeButton.setRolloverEnabled(true);
		// This foreground is the color the icon paints with when the pointer is not over it.
		closeButton.setForeground(ColorHelper.colorAddingBrightness(UIUtils.dunesSelectionColor, -0.2f));
		closeButton.setFocusPainted(false);
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		topPanel.add(closeButton, BorderLayout.EAST);
		// The header is always built, so setTitle still works when it is not shown.
		if (showTop) {
			getContentPane().add(topPanel, BorderLayout.NORTH);
		}

		/** TEXT **/
		Color textColor = UIUtils.dunesGrayText;
		// Each window gets its own StyleContext; the styles from setupSyles are registered in it
		// and then passed to insertString.
		StyleContext sc = new StyleContext();
		document = new DefaultStyledDocument(sc);
		text = new JTextPane(document);
		setupSyles(sc);

		Border in = new EmptyBorder(2, 4, 4, 4);
		Border out = new LineBorder(UIUtils.dunesGrayBorder);
		text.setBorder(new CompoundBorder(out, in));
		text.setFont(UIUtils.getNormalTextFont());
		text.setForeground(textColor);
		text.setSelectedTextColor(textColor);
		text.setSelectionColor(backColor);
		// Not editable, but left enabled so it can take focus and select text.
		text.setEditable(false);
		text.setEnabled(true);
		text.setOpaque(true);
		text.setBackground(UIUtils.dunesControlBackground);
		// Close the sticker when the text loses the focus
		text.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				dispose();
			}

			public void focusGained(FocusEvent e) {
			}
		});
		getContentPane().add(text, BorderLayout.CENTER);
	}

	/**
	 * Load textPane syles
	 * 
	 * @param context
	 *            StyleContext
	 */
	private void setupSyles(StyleContext context) {
		// Both styles are 11-point bold in the same family and differ only in foreground color.
		titleStyle = context.addStyle("title", null);
		titleStyle.addAttribute(StyleConstants.Foreground, UIUtils.dunesControlBorder);
		titleStyle.addAttribute(StyleConstants.FontSize, new Integer(11));
		titleStyle.addAttribute(StyleConstants.FontFamily, UIUtils.getFontFamilyName());
		titleStyle.addAttribute(StyleConstants.Bold, new Boolean(true));

		normalStyle = context.addStyle("normal", null);
		normalStyle.addAttribute(StyleConstants.Foreground, UIUtils.dunesGrayText);
		normalStyle.addAttribute(StyleConstants.FontSize, new Integer(11));
		normalStyle.addAttribute(StyleConstants.FontFamily, UIUtils.getFontFamilyName());
		normalStyle.addAttribute(StyleConstants.Bold, new Boolean(true));
	}

	/**
	 * Sets the titles and the values of the text lines
	 */
	public void setTextLines(String[] titles, String[] values) {
		// Clearing the pane first makes the document empty, so insertion starts at offset 0.
		text.setText("");
		String separation = ":";
		// pos always equals the current document length, so each insertString appends.
		int pos = 0;

		try {
			// values needs at least titles.length entries, or an ArrayIndexOutOfBoundsException is
			// thrown; a null entry throws NullPointerException.
			for (int t = 0; t < titles.length; t++) {
				String ti = titles[t];
				String val = values[t];
				// Set the title
				if (ti.length() > 0) {
					document.insertString(pos, ti, titleStyle);
					pos += ti.length();
					document.insertString(pos, separation, normalStyle);
					pos += separation.length();
				}
				// Set the value
				document.insertString(pos, val, normalStyle);
				pos += val.length();
				// Inserts a line break if apply
				if (t < titles.length - 1) {
					document.insertString(pos, "\n", normalStyle);
					pos++;
				}
			}
		} catch (BadLocationException ex) {
		}
	}

	/**
	 * Fill component with text
	 * 
	 * @param value
	 *            plain text to show, one "title:value" line per row
	 */
	public void setText(String value) {
		// StringTokenizer skips empty tokens, so blank lines vanish, and countTokens sizes both
		// arrays exactly.
		StringTokenizer tokenizer = new StringTokenizer(value, "\n");
		int size = tokenizer.countTokens();
		String[] titles = new String[size];
		String[] values = new String[size];
		int pos = 0;
		while (tokenizer.hasMoreElements()) {
			String line = tokenizer.nextToken();
			// Only the first colon splits the line, and surrounding spaces are kept: "TITLE : a:b"
			// becomes title "TITLE " and value " a:b".
			int index = line.indexOf(":");
			if (index != -1) {
				titles[pos] = line.substring(0, index);
				values[pos] = line.substring(index + 1, line.length());
			} else {
				// A line without a colon gets an empty title, so setTextLines writes it in the
				// normal style with no separator.
				titles[pos] = "";
				values[pos] = line;
			}
			pos++;
		}
		setTextLines(titles, values);
	}

	/**
	 * Sets the title for the sticker
	 * 
	 * @param value
	 *            String
	 */
	public void setTitle(String value) {
		// Sets the header label; the text is only visible when the header was added.
		title.setText(value);
	}

	/**
	 * Gets a common sticker tool tip
	 * 
	 * @param owner
	 *            Window of the parent
	 * @return StickerWindow
	 */
	public static StickerWindow getCommonSticker(Window owner) {
		// Each call builds a new window; any earlier sticker is not disposed here.
		_shared = new StickerWindow(owner);
		return _shared;
	}

	/**
	 * Show in the screen point the sticker
	 * 
	 * @param x
	 *            int
	 * @param y
	 *            int
	 */
	public void show(int x, int y, String titleValue, String textValue) {
		setTitle(titleValue);
		setText(textValue);
		setLocation(x, y);
		// pack sizes the window to its content while keeping the location set just before it, so
		// the bounds read next are final.
		pack();
		Rectangle stickerBounds = getBounds();
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		// Example: a screen 1280 wide, x 1200 and width 200 gives maxX 1400, so x becomes 1080.
		// Only the right and bottom edges are checked.
		if (stickerBounds.getMaxX() > screen.width) {
			stickerBounds.x = screen.width - stickerBounds.width;
		}
		if (stickerBounds.getMaxY() > screen.height) {
			stickerBounds.y = screen.height - stickerBounds.height;
		}
		setBounds(stickerBounds);
		show();
		toFront();
		// The text pane must own the focus for its focus-lost listener to fire later and close the
		// window.
		text.requestFocus();
	}

	/**
	 * Main method
	 */
	public static void main(String[] args) {
		// Demo: a frame with a nested menu, then a sticker at (150,150) whose last line has no
		// colon.
		JFrame mainF = new JFrame();
		mainF.setBounds(100, 100, 300, 300);
		mainF.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		mainF.show();
		JMenuBar menuBar = new JMenuBar();
		JMenu menu1 = new JMenu("Menu 1");
		menu1.setToolTipText("Menu 1 toolTipe");
		JMenu menu2 = new JMenu("Menu 2");
		menu2.setToolTipText("Menu 2 toolTipe");
		menu1.add(menu2);
		JMenuItem item1 = new JMenuItem("Menu item 1");
		item1.setToolTipText("Menu item tool tip");
		menu2.add(item1);
		menuBar.add(menu1);
		JButton button = new JButton("MENU >");
		mainF.setJMenuBar(menuBar);

		StickerWindow sticker = StickerWindow.getCommonSticker(mainF);
		sticker.show(150, 150, "Common title 2222", "TITLE : this is a value\nANOTHER : this is a sample text\nyo:To Ilustrate the wraping !\nA simple line now");
	}

	/**
	 * Paints a 12×12 square frame with an X inset 4 pixels on each side; the color follows the
	 * button's rollover state.
	 */
	private class CloseButtonIcon implements Icon {
		private int WIDTH = 12;
		private int HEIGHT = 12;

		public void paintIcon(Component c, Graphics g, int x, int y) {
			// Boolean.getBoolean is true only when this system property is set to "true"; the hint
			// is reset after painting.
			if (Boolean.getBoolean("ch.dunes.gui.antialiasing")) {
				((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			}
			// Assumes the icon sits on an AbstractButton, whose model supplies the rollover state.
			AbstractButton b = (AbstractButton) c;
			ButtonModel model = b.getModel();
			if (model.isRollover()) {
				g.setColor(UIUtils.dunesSelectionColor);
			} else {
				g.setColor(c.getForeground());
			}
			// Paint the X
			int lx = x + 4;
			int ly = y + 4;
			// 12 − 8 = 4, so the X runs from x+4 to x+8.
			int lw = WIDTH - 8;
			int lh = HEIGHT - 8;

			// One 1.2-pixel stroke is used for both X lines and the frame.
			Stroke stroke = new BasicStroke(1.2f);
			((Graphics2D) g).setStroke(stroke);
			g.drawLine(lx, ly, lx + lw, ly + lw);
			g.drawLine(lx, ly + lh, lx + lw, ly);
			// paint the rect
			g.drawRect(x, y, WIDTH, HEIGHT);
			if (Boolean.getBoolean("ch.dunes.gui.antialiasing")) {
				// Reset back
				((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_DEFAULT);
			}
		}

		/**
		 * Fixed size, matching the frame drawn by paintIcon.
		 */
		public int getIconHeight() {
			return HEIGHT;
		}

		public int getIconWidth() {
			return WIDTH;
		}
	}
}
