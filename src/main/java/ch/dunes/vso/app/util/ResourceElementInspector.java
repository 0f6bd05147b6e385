/*
 * Shows one resource element by picking a viewer from its MIME type. Images go into a scroll pane
 * around a ScrollablePicture. Text types go into a shared read-only JEditTextArea, with a token
 * marker chosen by subtype. Zip-like types list the archive's entries in a ZipEntryListPanel, and
 * other application types get a placeholder label. The three reusable viewers are built once in
 * initialize, and each display call swaps the panel's single child.
 */
package ch.dunes.vso.app.util;

import ch.dunes.gui.ImageResouceHelper;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.graphics.VCOColors;
import ch.dunes.gui.graphics.VCOFonts;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.gui.jedit.HTMLTokenMarker;
import ch.dunes.gui.jedit.JEditTextArea;
import ch.dunes.gui.jedit.TokenMarker;
import ch.dunes.gui.jedit.XMLTokenMarker;
import ch.dunes.model.resource.ResourceElement;
import ch.dunes.model.resource.ResourceElementHelper;
import ch.dunes.vso.list.ZipEntryListPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A viewer for ResourceElement instances. It can show all kind
 * of ResourceElement type. Only some mime type are supported, others just
 * show lables or error messages.
 *
 */
public class ResourceElementInspector extends JPanel
{
	private static final long serialVersionUID = 1L;

	private static final String DEFAULT_ENCODING = "UTF-8";
	
	private static Logger log= LoggerFactory.getLogger(ResourceElementInspector.class);
	
	private ResourceElement	inspectedItem;
	private JEditTextArea textArea;
	private ScrollablePicture scrollableLabel;
	private ZipEntryListPanel zipListPanel;
	
	public ResourceElementInspector()
	{
		super(new BorderLayout());
		initialize();
	}

	private void initialize()
	{
		setBackground(VCONimbusStyle.PANEL_BACKGROUND);
		textArea= new JEditTextArea();
		textArea.setEditable(false);
		textArea.setOpaque(false);
		scrollableLabel= new ScrollablePicture(null, 10);
		zipListPanel= new ZipEntryListPanel();
	}

	public void setResourceElement(final ResourceElement item)
	{
		// Reference comparison: the same instance leaves the display untouched, and since the
		// field starts null, a null item also returns here before its MIME type is read.
		if (item == inspectedItem)
			return;
		boolean changeit= true;
		setupScrollableComponent(item, changeit);
	}

	private void setupScrollableComponent(final ResourceElement item,
			boolean changeit)
	{
		JComponent cmp= null;
		// Clears the previous viewer first so only one child is ever shown; the later add without
		// constraint puts it in the BorderLayout centre.
		this.removeAll();
		// Branch order matters: exact text subtypes are tested before the generic "text/" prefix,
		// and zip endings before the generic "application/" prefix, so "application/zip" gets the
		// entry list rather than the placeholder.
		if (item.getMimeType().startsWith("image/"))
		{
			// A null image is allowed: setImage then switches the label to its placeholder text.
			Image img= ImageResouceHelper.getImage(item);
			scrollableLabel.setImage(img);
			scrollableLabel.setOpaque(false);
			JScrollPane scrollPane= new JScrollPane(scrollableLabel);
			scrollPane.getViewport().setBackground(VCONimbusStyle.PANEL_BACKGROUND);
			cmp= scrollPane;
		}
		else if (item.getMimeType().equals("text/xml"))
		{
			cmp= textArea;
			initializeTextArea(item, new XMLTokenMarker());
		}
		else if (item.getMimeType().equals("text/html"))
		{
			cmp= textArea;
			initializeTextArea(item, new HTMLTokenMarker());
		}
		else if (item.getMimeType().equals("text/css"))
		{
			cmp= textArea;
			// CSS is coloured with the XML marker, as no separate CSS marker is used.
			initializeTextArea(item, new XMLTokenMarker());
		}
		else if (item.getMimeType().startsWith("text/"))
		{
			cmp= textArea;
			// Any other text subtype is shown with no token marker.
			initializeTextArea(item, null);
		}
		else if (item.getMimeType().endsWith("/zip")
				|| item.getMimeType().endsWith("/vso-webview-template"))
		{
			cmp= zipListPanel;
			// Null content is tolerated below and yields an empty entry list.
			byte[] datas= item.getResourceElementContent().getContent();
			Vector<ZipEntry> entries= new Vector<ZipEntry>();
			try
			{
				if (datas != null)
				{
					// Only entry headers are collected; each getNextEntry skips the previous
					// entry's data, so no entry content is kept.
					ZipInputStream zin = new ZipInputStream(new ByteArrayInputStream(datas));
					ZipEntry entry = zin.getNextEntry();
					while (entry != null)
					{
						entries.add(entry);
						entry = zin.getNextEntry();
					}
					zin.close();
				}
			}
			catch (Exception ex)
			{
				// A malformed archive stops the loop, but the entries read before the failure are
				// still shown below.
				ex.printStackTrace();
			}
			zipListPanel.setElements(entries);
		}
		else if (item.getMimeType().startsWith("application/"))
		{
			JLabel label= new JLabel("Cannot display this kind of element",
					UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/images/emptyIcon_80x80.png"),
					JLabel.CENTER);
			label.setVerticalTextPosition(JLabel.BOTTOM);
			label.setHorizontalTextPosition(JLabel.CENTER);
			label.setFont(VCOFonts.EMPTYLABEL_SMALL);
			label.setForeground(VCOColors.EMPTYLABEL_SMALL);
			cmp= new JPanel(new BorderLayout());
			cmp.setOpaque(false);
			cmp.add(label, BorderLayout.CENTER);
		}
		else
			cmp= new JPanel();

		// Every branch above assigns cmp, so this test always passes.
		if (cmp != null)
			this.add(cmp);
		// Children changed, so layout must be recomputed and the area redrawn for the new viewer
		// to appear.
		revalidate();
		repaint();
	}

	/**
	 * Sets the marker, then loads the element decoded as UTF-8; if decoding fails, the error is
	 * logged and the previous text stays in the area.
	 */
	private void initializeTextArea(final ResourceElement item,
			TokenMarker tokenMarker)
	{
		textArea.setTokenMarker(tokenMarker);
		try
		{
			textArea.setText(ResourceElementHelper.getStringContent(item, DEFAULT_ENCODING), true);
		}
		catch (UnsupportedEncodingException e)
		{
			log.error("Unsupported encoding for resource: " + item.getName() + ". " + e.getMessage());
		}
		// Resets caret and scroll so a new element starts at its top rather than where the last
		// one was left.
		textArea.setCaretPosition(0);
		textArea.scrollTo(0,0);
		textArea.setOpaque(false);
	}
	
	/**
	 * Label that shows either an image or placeholder text; as a Scrollable it makes an enclosing
	 * scroll pane step in multiples of maxUnitIncrement, and dragging inside it scrolls.
	 */
	public class ScrollablePicture extends JLabel
	implements Scrollable, MouseMotionListener
	{
		/**
		 * Scroll step in pixels (10 as created by the outer class); it is used as a divisor, so it
		 * must not be zero.
		 */
		private int maxUnitIncrement= 1;
		/**
		 * When true, the preferred size becomes a fixed 320x480 instead of the label's natural
		 * size.
		 */
		private boolean missingPicture= false;

		public ScrollablePicture(ImageIcon i, int m)
		{
			super(i);
			if (i == null)
			{
				missingPicture= true;
				setText("No picture found.");
				setHorizontalAlignment(JLabel.CENTER);
				setOpaque(true);
				setBackground(Color.white);
			}
			maxUnitIncrement= m;
			//If we're scrollable, we might as well support autoscrolling
			setAutoscrolls(true);
			// Registers itself so drags reach mouseDragged; with autoscrolls on, dragging past the
			// visible edge keeps scrolling.
			addMouseMotionListener(this);
		}

		public void setImage(Image i)
		{
			if (i == null)
			{
				missingPicture= true;
				setText("No picture found.");
				setHorizontalAlignment(JLabel.CENTER);
				setOpaque(true);
				setBackground(Color.white);
			}
			else
			{
				missingPicture= false;
				// Wraps the image in an icon and clears the placeholder text so only the picture
				// shows.
				this.setIcon(new ImageIcon(i));
				setText(null);
			}
		}

		public void mouseMoved(MouseEvent e) {}
		public void mouseDragged(MouseEvent e)
		{
			//The user has moved the mouse while pressing a button.
			//Make a Rectangle out of the mouse location
			//and then ask that the Rectangle be made visible.
			Rectangle r= new Rectangle(e.getX(), e.getY(), 1, 1);
			// Asks the enclosing viewport to scroll until the 1x1 rectangle under the pointer is
			// visible.
			scrollRectToVisible(r);
		}

		public Dimension getPreferredSize() {
			if (missingPicture)
			{
				return new Dimension(320, 480);
			}
			else
			{
				return super.getPreferredSize();
			}
		}

		public Dimension getPreferredScrollableViewportSize() {
			return getPreferredSize();
		}

		/**
		 * Snaps to the grid of maxUnitIncrement. With step 10 at position 23, scrolling back
		 * returns 3 (to 20) and scrolling forward returns 7 (to 30); exactly at 20, scrolling back
		 * returns a full 10.
		 */
		public int getScrollableUnitIncrement(Rectangle visibleRect,
				int orientation,
				int direction)
		{
			int currentPosition= 0;
			if (orientation == SwingConstants.HORIZONTAL)
				currentPosition= visibleRect.x;
			else
				currentPosition= visibleRect.y;

			//Return the number of pixels between currentPosition
			//and the nearest tick mark in the indicated direction.
			if (direction < 0)
			{
				int newPosition=
					currentPosition - (currentPosition / maxUnitIncrement)
					* maxUnitIncrement;
				return (newPosition == 0) ? maxUnitIncrement : newPosition;
			}
			else
			{
				return ((currentPosition / maxUnitIncrement)
						+ 1) * maxUnitIncrement
						- currentPosition;
			}
		}

		/**
		 * Scrolls a page less one unit so a strip of the previous view stays visible; a 300 px
		 * high view with step 10 moves 290.
		 */
		public int getScrollableBlockIncrement(Rectangle visibleRect,
				int orientation, int direction) {
			if (orientation == SwingConstants.HORIZONTAL)
				return visibleRect.width - maxUnitIncrement;
			else
				return visibleRect.height - maxUnitIncrement;
		}

		/**
		 * Not tracking the viewport keeps the picture at its preferred size, so scroll bars appear
		 * when it is larger than the view.
		 */
		public boolean getScrollableTracksViewportWidth()
		{
			return false;
		}

		public boolean getScrollableTracksViewportHeight()
		{
			return false;
		}

		public void setMaxUnitIncrement(int pixels)
		{
			maxUnitIncrement= pixels;
		}
	}
}
