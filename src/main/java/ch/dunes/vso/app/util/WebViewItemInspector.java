/*
 * Shows one web view item in a read-only viewer chosen by its type. Images go to a draggable
 * picture label, and XML, HTML, text and CSS items go to a shared syntax-colouring text area.
 * Binary items get a "cannot display" panel, and anything else gets an empty panel. setWebViewItem
 * compares the new item's class with the previous one. The scroll pane's view is replaced only
 * when that class changes; otherwise the current component's content is updated in place.
 */
package ch.dunes.vso.app.util;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.graphics.VCOColors;
import ch.dunes.gui.graphics.VCOFonts;
import ch.dunes.gui.jedit.HTMLTokenMarker;
import ch.dunes.gui.jedit.JEditTextArea;
import ch.dunes.gui.jedit.XMLTokenMarker;
import ch.dunes.model.webview.WebViewItem;
import ch.dunes.model.webview.WebViewItemBinary;
import ch.dunes.model.webview.WebViewItemCss;
import ch.dunes.model.webview.WebViewItemHtmlContent;
import ch.dunes.model.webview.WebViewItemImage;
import ch.dunes.model.webview.WebViewItemTextContent;
import ch.dunes.model.webview.WebViewItemXmlContent;
import ch.dunes.util.ObjectCompare;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

public class WebViewItemInspector extends JPanel {

	/**
	 * Last item passed to setWebViewItem; its class decides whether the next item needs a
	 * different component.
	 */
	private WebViewItem inspectedItem;
	/**
	 * Built once and reused for every text-like item; only its token marker and content change.
	 */
	private JEditTextArea textArea;
	private ScrollablePicture scrollableLabel;
	private JScrollPane scrollPane;

	public WebViewItemInspector() {
		super(new BorderLayout());
		initialize();
	}

	private void initialize() {
		scrollPane = new JScrollPane();
		add(scrollPane);

		textArea = new JEditTextArea();
		textArea.setEditable(false);

		// Starts with no icon, so it shows the "No picture found." text until setImage supplies an
		// image; 10 is the pixel unit used for scroll steps.
		scrollableLabel = new ScrollablePicture(null, 10);
	}

	public void setWebViewItem(WebViewItem item) {
		// Passing the same reference again does nothing; a null item after a null item also
		// returns here.
		if (item == inspectedItem) {
			return;
		}

		Class oldItemClass = null;
		if (inspectedItem != null) {
			oldItemClass = inspectedItem.getClass();
		}
		Class newItemClass = null;
		if (item != null) {
			newItemClass = item.getClass();
		}

		// Two nulls count as equal, so the view is swapped only on a real class change, including
		// to or from null.
		boolean changeInspctor = !ObjectCompare.equals(oldItemClass, newItemClass);

		setupScrollableComponent(item, changeInspctor);
		// Updated after the component is filled, so the comparison above always used the previous
		// item.
		inspectedItem = item;

	}

	/*
	 * Fills the component matching the item's type and shows it in the
	 * scroll pane when the item class has changed.
	 */
	private void setupScrollableComponent(WebViewItem item, boolean changeit) {
		JComponent cmp = null;
		if (item instanceof WebViewItemImage) {
			cmp = scrollableLabel;
			scrollableLabel.setImage(((WebViewItemImage) item).getImage());
		} else if (item instanceof WebViewItemXmlContent) {
			cmp = textArea;

			textArea.setTokenMarker(new XMLTokenMarker());
			textArea.setText(((WebViewItemXmlContent) item).getStringValue(), false);
			// Caret and scroll are reset so a new document opens at its top instead of at the old
			// position.
			textArea.setCaretPosition(0);
			textArea.scrollTo(0, 0);
		} else if (item instanceof WebViewItemHtmlContent) {
			cmp = textArea;

			textArea.setTokenMarker(new HTMLTokenMarker());
			textArea.setText(((WebViewItemHtmlContent) item).getStringValue(), false);
			textArea.setCaretPosition(0);
			textArea.scrollTo(0, 0);
		} else if (item instanceof WebViewItemTextContent) {
			cmp = textArea;

			textArea.setTokenMarker(null);
			textArea.setText(((WebViewItemTextContent) item).getStringValue(), false);
			textArea.setCaretPosition(0);
			textArea.scrollTo(0, 0);
		} else if (item instanceof WebViewItemCss) {
			cmp = textArea;

			// CSS reuses the XML token marker; there is no separate CSS marker in this code.
			textArea.setTokenMarker(new XMLTokenMarker());
			textArea.setText(((WebViewItemCss) item).getStringValue(), false);
			textArea.setCaretPosition(0);
			textArea.scrollTo(0, 0);
		} else if (item instanceof WebViewItemBinary) {
			// A fresh panel is built on every call, but it is installed only on a class change;
			// two binary items in a row keep the first panel, which shows the same message.
			JLabel label = new JLabel("Cannot display this kind of element",
					UIUtils.getIconImage(this,
						"/ch/dunes/gui/graphics/images/emptyIcon_80x80.png"),
					SwingConstants.CENTER);
			label.setVerticalTextPosition(SwingConstants.BOTTOM);
			label.setHorizontalTextPosition(SwingConstants.CENTER);
			label.setFont(VCOFonts.EMPTYLABEL_SMALL);
			label.setForeground(VCOColors.EMPTYLABEL_SMALL);
			cmp = new JPanel(new BorderLayout());
			cmp.add(label, BorderLayout.CENTER);
		} else {
			cmp = new JPanel();
		}

		// now that the cmp is set, we can put this
		// into the scrollPane if the item-class has changed.
		// otherwise we only update the values.
		if (cmp != null && changeit) {
			scrollPane.setViewportView(cmp);
		}
	}

	// Label showing an image, scrollable by dragging the mouse.
	public class ScrollablePicture extends JLabel implements Scrollable,
			MouseMotionListener {
		/**
		 * Pixel step for unit scrolling; tick marks sit at multiples of this value.
		 */
		private int maxUnitIncrement = 1;
		/**
		 * When true, the label reports a fixed 320x480 preferred size so the placeholder text has
		 * room.
		 */
		private boolean missingPicture = false;

		public ScrollablePicture(ImageIcon icon, int maxUnitIncrement) {
			super(icon);
			if (icon == null) {
				missingPicture = true;
				setText("No picture found.");
				setHorizontalAlignment(SwingConstants.CENTER);
				setOpaque(true);
				setBackground(Color.white);
			}
			this.maxUnitIncrement = maxUnitIncrement;

			// Let the user scroll by dragging to outside the window.
			setAutoscrolls(true); // enable synthetic drag events
			// Together with autoscrolls, drags that leave the window keep producing events, so
			// scrolling continues.
			addMouseMotionListener(this); // handle mouse drags
		}

		public void setImage(Image image) {
			if (image == null) {
				missingPicture = true;
				setText("No picture found.");
				setHorizontalAlignment(SwingConstants.CENTER);
				setOpaque(true);
				setBackground(Color.white);
			} else {
				missingPicture = false;
				setIcon(new ImageIcon(image));
				// Clears the placeholder text; the white opaque background set for a missing
				// picture is left as is.
				setText(null);
			}
		}

		// Methods required by the MouseMotionListener interface:

		public void mouseMoved(MouseEvent e) {
		}

		public void mouseDragged(MouseEvent e) {
			// The user is dragging us, so scroll!
			Rectangle r = new Rectangle(e.getX(), e.getY(), 1, 1);
			// Asking for the 1x1 area under the pointer to be visible makes the enclosing viewport
			// scroll toward wherever the pointer is dragged.
			scrollRectToVisible(r);
		}

		public Dimension getPreferredSize() {
			if (missingPicture) {
				return new Dimension(320, 480);
			} else {
				return super.getPreferredSize();
			}
		}

		public Dimension getPreferredScrollableViewportSize() {
			return getPreferredSize();
		}

		public int getScrollableUnitIncrement(Rectangle visibleRect,
				int orientation, int direction) {
			// Uses the viewport's offset along the scroll axis: x for horizontal, y otherwise.
			int currentPosition = 0;
			if (orientation == SwingConstants.HORIZONTAL) {
				currentPosition = visibleRect.x;
			} else {
				currentPosition = visibleRect.y;
			}

			// Return the number of pixels between currentPosition
			// and the nearest tick mark in the direction of travel.
			if (direction < 0) {
				// Distance back to the previous tick: with unit 10 at position 23 this gives 3,
				// and exactly on a tick (position 20) it gives 0, so a full unit of 10 is returned
				// instead.
				int newPosition = currentPosition
						- (currentPosition / maxUnitIncrement)
						* maxUnitIncrement;
				return (newPosition == 0) ? maxUnitIncrement : newPosition;
			} else {
				// Distance forward to the next tick: with unit 10 at position 23 this gives
				// (2+1)*10-23 = 7, and at position 20 it gives 10.
				return ((currentPosition / maxUnitIncrement) + 1)
						* maxUnitIncrement - currentPosition;
			}
		}

		public int getScrollableBlockIncrement(Rectangle visibleRect,
				int orientation, int direction) {
			// A page scroll moves by the visible extent minus one unit, so a strip of one unit
			// stays on screen.
			if (orientation == SwingConstants.HORIZONTAL)
				return visibleRect.width - maxUnitIncrement;
			else
				return visibleRect.height - maxUnitIncrement;
		}

		/**
		 * Returning false keeps the image at its natural size, so scroll bars appear when it is
		 * larger than the viewport.
		 */
		public boolean getScrollableTracksViewportWidth() {
			return false;
		}

		public boolean getScrollableTracksViewportHeight() {
			return false;
		}

		/** Set the number of pixels to jump for unit scrolling. */
		public void setMaxUnitIncrement(int pixels) {
			maxUnitIncrement = pixels;
		}
	}

}
