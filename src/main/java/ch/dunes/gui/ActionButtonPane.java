package ch.dunes.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * Panel containing links (JButton as links), laid out horizontally on
 * the right side.
 */
public class ActionButtonPane extends JPanel {

	/**
	 * titles and commands pair up by index; a length mismatch is rejected before any UI is built.
	 */
	public ActionButtonPane(ActionListener target, String[] titles, String[] commands, boolean equalize) {
		// check the two array
		if (titles.length != commands.length)
			throw new IllegalArgumentException("titles and commands array must have the same size");
			
		this.setLayout(new BorderLayout());
		
		// create all buttons, and the associated GUI
		AbstractButton[] buttons = createUI(target, titles, commands);
		// Equalizing reads buttons[0], so it fails on empty arrays.
		if (equalize)	
			equalizeButtonSizes(buttons);
	}


	/**
	 * Makes all buttons the same size.
	 */
	private void equalizeButtonSizes(AbstractButton[] buttons) {
		
		String[] labels = new String[buttons.length];
		for (int t=0; t<buttons.length; t++)
			labels[t] = buttons[t].getText();
		
		Dimension maxSize = new Dimension(0, 0);
		Rectangle2D textBounds = null;
		Dimension textSize = null;
		// All labels are measured with the first button's font, so buttons with other fonts may be
		// sized wrongly.
		FontMetrics metrics = buttons[0].getFontMetrics(buttons[0].getFont());
		// getGraphics() returns null until the panel is displayable; the metrics then measure
		// without a graphics context.
		Graphics g = this.getGraphics();
		for (int i = 0; i < labels.length; ++i) {
			textBounds = metrics.getStringBounds(labels[i], g);
			maxSize.width = Math.max(maxSize.width, (int) textBounds.getWidth());
			maxSize.height = Math.max(maxSize.height, (int) textBounds.getHeight());
		}
		// The first button's border insets are reused for every button; the first button has a
		// different border from the others.
		Insets insets = buttons[0].getBorder().getBorderInsets(buttons[0]);
		// For example, text 40x12 with insets 0,5,0,5 gives a size of 56x18.
		maxSize.width += insets.left + insets.right + 6;
		maxSize.height += insets.top + insets.bottom + 6;
		for (int t = 0; t < buttons.length; ++t) {
			// Each button gets its own copy, because a shared Dimension would change every button
			// when one is edited.
			buttons[t].setPreferredSize((Dimension) maxSize.clone());
			buttons[t].setMaximumSize((Dimension) maxSize.clone());
		}
	}

	/**
	 * Generate a link button with an associated command. Allow to differentiate the button
	 * which will be pressed.
	 * 
	 * @param target the listener being notified when user click on one button.
	 * @param name the label of button
	 * @param cmd the command associated when the button is pressed
	 * @param pos position of the button; all but the first get a separator line
	 */
	private JButton getCommonButton(ActionListener target, String name, String cmd, int pos) {

		JButton result = UIUtils.createLinkButton(name, cmd, null, target);
		// The first character of the label becomes the mnemonic, so an empty label throws here.
		result.setMnemonic(name.charAt(0));
		result.setToolTipText("");
		result.setHorizontalAlignment(SwingConstants.LEFT);
		result.setBorderPainted(true);
		Border outB = null;
		// Buttons after the first get a separator line; the first gets only one pixel of padding
		// to line up.
		if (pos != 0)
			outB = new SoloLineBorder(SwingConstants.WEST, UIUtils.dunesGrayText, 1);
		else // first button
			outB = new EmptyBorder(0,1,0,0);
			
		Border intB = BorderFactory.createEmptyBorder(0, 4, 0, 4);
		Border fullBorder = BorderFactory.createCompoundBorder(outB, intB);

		result.setBorder(fullBorder);
		
		return result;
	}

	/**
	 * Make the UI of panel: a set of buttons acting like links.
	 * They are put into an horizontal box layout, placed on the
	 * right side of the panel.
	 * 
	 * @param target the listener being notified when user click on one button.
	 * @param labels the labels of buttons
	 * @param cmd the command associated when the button is pressed
	 */
	private AbstractButton[] createUI(ActionListener target, String[] labels, String[] cmd) {

		JPanel ipane = new JPanel();
		BoxLayout layout = new BoxLayout(ipane, BoxLayout.X_AXIS);
		ipane.setLayout(layout);
		ipane.setOpaque(false);

		AbstractButton[] buttons = new AbstractButton[labels.length];
		for (int t = 0; t < labels.length; t++) {
			buttons[t] = getCommonButton(target, labels[t], cmd[t], t);
			ipane.add(buttons[t]);
			// A 5 pixel gap only between buttons, never after the last one.
			if (t < buttons.length -1 )
				ipane.add(Box.createRigidArea(new Dimension(5, 0)));
		}

		this.add(ipane, BorderLayout.EAST);
		
		return buttons;
	}

}
