/*
 * Turns a MIME type and raw bytes into a Swing view. The constructor splits the type into a main
 * type and a subtype. createComponent then picks an image label, a syntax-colored text area, an
 * HTML pane or a "?" placeholder. The public methods wrap that view in a scroll pane, a thumbnail,
 * a modal inspection dialog or a panel with a download toolbar. Each of these methods calls
 * createComponent anew, so every call yields a fresh component over the same shared byte array.
 * Listeners are held in a Vector and notified through fireThumbnailCreated.
 */
package ch.dunes.gui.mime;

import ch.dunes.gui.DunesBevelBorder;
import ch.dunes.gui.SoloLineBorder;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.application.Application;
import ch.dunes.gui.editor.MimeAttachmentEditor;
import ch.dunes.gui.graphics.ImageHelper;
import ch.dunes.gui.jedit.HTMLTokenMarker;
import ch.dunes.gui.jedit.JEditTextArea;
import ch.dunes.gui.jedit.XMLTokenMarker;
import ch.dunes.io.ByteArrayHelper;
import ch.dunes.io.FileHelper;
import ch.dunes.model.fileattachment.MimeAttachment;
import ch.dunes.model.fileattachment.MimeTypeHelper;
import ch.dunes.util.Localizator;
import ch.dunes.util.SizeHelper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.text.html.HTMLEditorKit;

public class MimeElementViewCreator {
	/**
	 * The Localizator to localize text in this class
	 */
	protected static Localizator _local = new Localizator(MimeElementViewCreator.class.getClassLoader(), "ch/dunes/gui/mime/MimeElementView");
	
	/**
	 * The part of the MIME type before the first slash, or the whole type when there is no slash;
	 * it is always compared case-insensitively.
	 */
	private String mainType;
	/**
	 * The part after the first slash, or null when the type has no slash, so every check writes
	 * the literal first to tolerate null.
	 */
	private String subType;
	/**
	 * Raw content, kept by reference and read by every view, thumbnail and download attachment.
	 */
	private byte[] datas;
	
	/**
	 * A Vector, so registration is synchronized; fireThumbnailCreated iterates over a copy of it.
	 */
	private Vector<MimeElementViewCreatorListener> listeners = new Vector<MimeElementViewCreatorListener>();
	
	/**
	 * Creates a new MimeElementViewCreator that display the given datas with the correct
	 * viewer.
	 * @param mimeType the mime type of the given datas
	 * @param datas the datas to display
	 */
	public MimeElementViewCreator(String mimeType, byte[] datas) {
		// Splits at the first slash: "image/svg+xml" gives main type "image" and subtype
		// "svg+xml", while "text" leaves subType null.
		int index = mimeType.indexOf('/');
		if (index != -1) {
			mainType = mimeType.substring(0, index);
			subType =  mimeType.substring(index + 1);
		} else {
			mainType = mimeType;
		}
		this.datas = datas;
	}

	private Image createFullImageFromData() {
		// When the MIME type had no subtype, subType is null and the data is not treated as an
		// icon.
		if ("x-icon".equals(subType)) {
			// Icons are decoded by ImageHelper straight from the bytes; every other format goes to
			// the toolkit below.
			BufferedImage icon = ImageHelper.parseAsIcon(new ByteArrayInputStream(datas));
			if (icon != null) {
				return icon;
			}
			return new BufferedImage(0, 0, BufferedImage.TYPE_3BYTE_BGR);
		}
		
		// Toolkit images decode lazily, so their width and height may read -1 until loading
		// finishes, which createThumbnail waits for.
		return Toolkit.getDefaultToolkit().createImage(datas);
	}
	
	private String createTextFromData() {
		// Decodes with the platform default charset, so non-ASCII text shows correctly only when
		// that charset matches the data's encoding.
		return new String(datas);
	}
	
	/**
	 * Create the stored data view in a JComponent and return this new JComponent.
	 * @return the new JComponent, if data viewer was not found, a JLabel with the
	 * character '?' is created and returned.
	 */
	public JComponent createJComponent() {
		JComponent cmp = createComponent();
		
		// Scrollable views, such as ScrollablePicture and the JTextComponent-based JEditorPane, go
		// into a borderless scroll pane whose viewport paints the control background; other views,
		// like the "?" label, are returned bare.
		if (cmp instanceof Scrollable) {
			JScrollPane scrollPane = new JScrollPane();
			scrollPane.setBorder(new EmptyBorder(0, 0, 0, 0));
			scrollPane.getViewport().setBackground(UIUtils.dunesControlBackground);
			scrollPane.setViewportView(cmp);
			return scrollPane;
		} else {
			return cmp;
		}
	}
	
	/**
	 * Create a new JLabel of size w*h showing a thumbnail of this element
	 */
	public JLabel createThumbnailLabel(int w, int h) {
		// The label keeps the requested w by h size even when no thumbnail is produced, so a
		// timed-out thumbnail leaves an empty, centered cell.
		JLabel label = new JLabel((Icon)null);
		label.setPreferredSize(new Dimension(w, h));
		Image thumbnail = createThumbnail(w, h);
		if (thumbnail != null) {
			label.setIcon(new ImageIcon(thumbnail));
		}
		label.setHorizontalAlignment(JLabel.CENTER);
		label.setVerticalAlignment(JLabel.CENTER);
		return label;
	}
	
	/**
	 * Return an image that represent a thumbnail of the original image in the MimeElementView
	 * The Image returned is fully loaded.
	 * @return an image or null if the thumbnail could not be loaded in a reasonable time
	 */
	public Image createThumbnail(int w, int h) {
		Image original = null;
		Component component = createComponent();
		// A text area is rendered through its painter component rather than the whole area; a
		// picture's own image is used directly, with no rendering.
		if (component instanceof JEditTextArea) {
			component = ((JEditTextArea)component).getPainter();
		} else if (component instanceof ScrollablePicture) {
			original = ((ImageIcon)((ScrollablePicture)component).getIcon()).getImage();
		}
		// Any other component, such as the HTML pane or the "?" label, is printed offscreen at its
		// preferred size, capped at 640 by 480.
		if (original == null && component != null) {
			int cmpW = ((JComponent)component).getPreferredSize().width;
			int cmpH = ((JComponent)component).getPreferredSize().height;
			// Limit the max preferred size used for the thumbnail creation
			if (cmpW > 640) {
				cmpW = 640;
			}
			if (cmpH > 480) {
				cmpH = 480;
			}
			((JComponent)component).setSize(cmpW, cmpH);
			
			// A zero-sized component yields a 1 by 1 blank image, so the ratios below do not
			// divide by zero.
			if (cmpW > 0 && cmpH > 0) {
				original = new BufferedImage(cmpW, cmpH, BufferedImage.TYPE_INT_ARGB);
	            Graphics2D g = ((BufferedImage)original).createGraphics();
	            // the text area painter draws the lines within the clip
	            g.setClip(0, 0, cmpW, cmpH);
	            ((JComponent)component).printAll(g);
	            original.flush();
			} else {
				original = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
			}
			
		}
		
		double cmpW = original.getWidth(null);
		double cmpH = original.getHeight(null);
		double ratioW = w / cmpW;
		double ratioH = h / cmpH;
		
		// The smaller ratio makes the whole image fit in w by h, and the cap at 1 keeps small
		// images from being enlarged. For example, a 640 by 300 render into 80 by 80 gives
		// min(0.125, 0.267) = 0.125, which makes an 80 by 37 thumbnail.
		double ratio = ratioW > ratioH ? ratioH : ratioW;
		
		if (ratio > 1.0) {
			ratio = 1.0;
		}
		
		Image i = null;
		// One 10 second budget, in milliseconds, covers both the wait for the original and the
		// wait for the scaled copy; exceeding it returns null.
		long start = System.currentTimeMillis();
		long timout = 1000 * 10;
		try {
			// getHeight returns -1 while an AWT image is still loading, so it is polled every 100
			// ms.
			while (original.getHeight(null) == -1) {
				if (System.currentTimeMillis() - start > timout) {
					return null;
				}
				Thread.sleep(100);
			}
			int wThumb = (int)(ratio * cmpW);
			int hThumb = (int)(ratio * cmpH);
			// A very thin image could round one side to 0 pixels, so each side is kept at least 1
			// pixel.
			if (wThumb == 0) wThumb = 1;
			if (hThumb == 0) hThumb = 1;
			i = original.getScaledInstance(wThumb, hThumb, Image.SCALE_SMOOTH);
			
			while (i.getHeight(null) == -1) {
				if (System.currentTimeMillis() - start > timout) {
					return null;
				}
				Thread.sleep(100);
			}
			return i;
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		return i;
	}
	
	/**
	 * Tells if this View is able to create thumbnail
	 */
	public boolean canCreateThumbnail() {
		// Main types are matched case-insensitively but subtypes exactly, so "image/PNG" reports
		// false while "TEXT/plain" reports true.
		if ("image".equalsIgnoreCase(mainType)) {
			if ("gif".equals(subType)) {
				return true;
			} else if ("gif".equals(subType)) {
				return true;
			} else if ("png".equals(subType)) {
				return true;
			} else if ("jpeg".equals(subType)) {
				return true;
			}  else if ("x-icon".equals(subType)) {
				return true;
			} else if (subType == null) {
				return true;
			}
		} else if ("text".equalsIgnoreCase(mainType)) {
			return true;
		} else if ("css".equalsIgnoreCase(mainType)) {
			return true;
		} else if ("application".equalsIgnoreCase(mainType) && 
				"".equalsIgnoreCase(subType)) {
			return true;
		}
		
		return false;
	}
	/**
	 * Tells if a thumbnail can be created for the given mime type
	 */
	public static boolean canCreateThumbnail(String mimeType) {
		// Unlike the instance method, only the main type is looked at, and only "image" in any
		// case yields true; "text/plain" yields false.
		int index = mimeType.indexOf('/');
		String mainType;
		if (index != -1) {
			mainType = mimeType.substring(0, index);
		} else {
			mainType = mimeType;
		}
		
		// Images
		if ("image".equalsIgnoreCase(mainType)) {
			return true;
		}
		
		// Text
		if ("text".equalsIgnoreCase(mainType)) {
			return false;
		}
	
		return false;
		
	}
	
	/**
	 * Return a component that display this element
	 */
	private JComponent createComponent() {
		JComponent cmp = null;
		// Image data becomes a ScrollablePicture that scrolls 10 pixels per unit. If loading
		// throws, the stack trace is printed and cmp stays null, which falls through to the "?"
		// label.
		if ("image".equalsIgnoreCase(mainType)) {
			// We create a ScrollableLabel to display this picture
			ScrollablePicture scrollableLabel =  new ScrollablePicture(null, 10);
			try {
				scrollableLabel.setImage(createFullImageFromData());
				cmp = scrollableLabel;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if ("css".equalsIgnoreCase(mainType)) {
			// When "css" is the main type, the data gets a read-only text area colored with the
			// XML token marker.
			JEditTextArea textArea = new JEditTextArea();
			textArea.setEditable(false);
			textArea.setText(createTextFromData(), false /*we do not refresh the area*/);
			textArea.setCaretPosition(0 /* Go to first line */);
			textArea.scrollTo(0, 0);
			cmp = textArea;
						
			textArea.setTokenMarker(new XMLTokenMarker());
		}  else if ("text".equalsIgnoreCase(mainType)) {
			// HTML is rendered only when the WEBVIEW_DISPLAY_HTML_CONTENT preference is on;
			// otherwise it is shown as source in the text area below, with HTML coloring.
			if ("html".equalsIgnoreCase(subType) && (Application.getDefaultApplication().getBooleanPreference("WEBVIEW_DISPLAY_HTML_CONTENT"))) {
				JEditorPane editorPane = new JEditorPane();
				editorPane.setEditorKit(new HTMLEditorKit());
				editorPane.setEditable(false);
				editorPane.setBackground(Color.white);
				editorPane.setBorder(new EmptyBorder(0, 0, 0, 0));
				editorPane.setText(createTextFromData());
				cmp = editorPane;
			} else {
				JEditTextArea textArea = new JEditTextArea();
				textArea.setEditable(false);
				textArea.setText(createTextFromData(), false /*we do not refresh the area*/);
				textArea.setCaretPosition(0 /* Go to first line */);
				textArea.scrollTo(0, 0);
				cmp = textArea;
				
				// Try to color the area content is xml or html
				if ("xml".equalsIgnoreCase(subType)) {
					textArea.setTokenMarker(new XMLTokenMarker());
				} else if ("html".equalsIgnoreCase(subType)) {
					textArea.setTokenMarker(new HTMLTokenMarker());
				} else if ("css".equalsIgnoreCase(subType)) {
					textArea.setTokenMarker(new XMLTokenMarker());
				}
			}
		} 
		 
		// Unknown main types and failed image loads end here, shown as a large centered "?" in the
		// title font.
		if (cmp == null) {
			JLabel label = new JLabel("?");
			label.setHorizontalAlignment(JLabel.CENTER);
			label.setVerticalAlignment(JLabel.CENTER);
			label.setFont(UIUtils.getTitleTextFont());
			cmp =  label;
		} else {
			if (cmp instanceof JEditTextArea) {
				// Only text areas get a 50 by 50 minimum size; every other component keeps its
				// default.
				cmp.setMinimumSize(new Dimension(50, 50));
			}
		}
		return cmp;
	}
	
	/**
	 * A scrollable label used to display big pictures
	 */
	public class ScrollablePicture extends JLabel implements Scrollable, MouseMotionListener {
		/**
		 * Scroll step in pixels; unit increments snap the viewport edge to multiples of it.
		 */
		private int maxUnitIncrement = 1;
		/**
		 * Set while there is no image; it switches the label to white placeholder text and a fixed
		 * preferred size.
		 */
		private boolean missingPicture = false;

		public ScrollablePicture(ImageIcon i, int m) {
			super(i);
			// A null icon, which createComponent passes, starts the label in placeholder mode
			// until setImage supplies an image.
			if (i == null) {
				missingPicture = true;
				setText("No picture found.");
				setHorizontalAlignment(CENTER);
				setOpaque(true);
				setBackground(Color.white);
			}
			maxUnitIncrement = m;
			// Autoscroll together with this listener lets a drag inside the picture pan the
			// enclosing viewport.
			setAutoscrolls(true);
			addMouseMotionListener(this);
		}
		
		public void setImage(Image i) {
			if (i == null) {
				missingPicture = true;
				setText("No picture found.");
				setHorizontalAlignment(CENTER);
				setOpaque(true);
				setBackground(Color.white);
			} else {
				missingPicture = false;
				// Clearing the text leaves only the icon; the opaque white background set in
				// placeholder mode stays.
				setIcon(new ImageIcon(i));
				setText(null);
			}
		}
		
		public void mouseMoved(MouseEvent e) {
		}

		public void mouseDragged(MouseEvent e) {
			// The user is dragging us, so scroll!
			Rectangle r = new Rectangle(e.getX(), e.getY(), 1, 1);
			// Asking for the 1 by 1 rectangle under the pointer to be visible makes the viewport
			// follow a drag past its edge.
			scrollRectToVisible(r);
		}

		public Dimension getPreferredSize() {
			// Placeholder mode reports a fixed 1320 by 480; otherwise the label's own icon-based
			// size applies.
			if (missingPicture)
				return new Dimension(1320, 480);
			else
				return super.getPreferredSize();
		}

		public Dimension getPreferredScrollableViewportSize() {
			return getPreferredSize();
		}

		public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation,
				int direction) {
			int currentPosition = 0;
			if (orientation == SwingConstants.HORIZONTAL)
				currentPosition = visibleRect.x;
			else
				currentPosition = visibleRect.y;
			// Example with an increment of 10: at position 37, scrolling back returns 7 to land on
			// 30; at 30 it returns a full 10; scrolling forward from 37 returns 3 to land on 40.
			if (direction < 0) {
				int newPosition = currentPosition -
				(currentPosition / maxUnitIncrement) * maxUnitIncrement;
				return (newPosition == 0) ? maxUnitIncrement : newPosition;
			} else {
				return ((currentPosition / maxUnitIncrement) + 1) * maxUnitIncrement - currentPosition;
			}
		}

		public int getScrollableBlockIncrement(Rectangle visibleRect,
				int orientation, int direction) {
			// A block scroll moves one visible extent less one unit, leaving that much overlap
			// with the previous view.
			if (orientation == SwingConstants.HORIZONTAL)
				return visibleRect.width - maxUnitIncrement;
			else
				return visibleRect.height - maxUnitIncrement;
		}

		/**
		 * Not tracking the viewport keeps the label at its own size, so scroll bars appear instead
		 * of the label being resized to fit.
		 */
		public boolean getScrollableTracksViewportWidth() {
			return false;
		}

		public boolean getScrollableTracksViewportHeight() {
			return false;
		}

		public void setMaxUnitIncrement(int pixels) {
			maxUnitIncrement = pixels;
		}
		
	}
	
	
	/**
	 * Inspect the data in a dialog
	 * @param origin the component that invoked this action
	 * @param mimeType
	 * @param datas
	 */
	public static void inspectElement(final JComponent origin, String mimeType, byte[] datas) {
		// We create the attachment viewer
		MimeElementViewCreator creator = new MimeElementViewCreator(mimeType, datas);
		JComponent cmp = creator.createJComponent();
		// The dialog's owner is the Dialog or Frame that UIUtils.getParentWindow returns for the
		// new component, and no owner otherwise; the dialog is modal either way.
		Window w = UIUtils.getParentWindow(cmp);
		JDialog dialog = null;
		if (w instanceof Dialog)
			dialog = new JDialog((Dialog)w, true);
		else if (w instanceof Frame)
			dialog = new JDialog((Frame)w, true);
		else 
			dialog = new JDialog((JFrame)null, true);
		
		dialog.setTitle(mimeType);
		dialog.getContentPane().setLayout(new BorderLayout());
		dialog.getContentPane().add(creator.createJComponent());
		// Size line for the South region: the byte count formatted by SizeHelper, set off by a
		// line along its north side.
		JLabel info = new JLabel("" +SizeHelper.formatBytesSize(new BigDecimal(datas.length)));
		Border in = new EmptyBorder(2, 2, 2, 2);
		Border out = new SoloLineBorder(SwingConstants.NORTH, UIUtils.dunesGrayBorder);
		info.setBorder(new CompoundBorder(out, in));
		dialog.getContentPane().add(info, "South");

		dialog.pack();
		dialog.pack();
		Dimension dim = dialog.getSize();
		
		// The packed size is clamped to the screen: 2000 by 900 on a 1920 by 1080 screen becomes
		// 1920 by 900.
		int width = dim.width;
		if (width > Toolkit.getDefaultToolkit().getScreenSize().width) {
			width = Toolkit.getDefaultToolkit().getScreenSize().width;
		}
		
		int height = dim.height;
		if (height > Toolkit.getDefaultToolkit().getScreenSize().height) {
			height = Toolkit.getDefaultToolkit().getScreenSize().height;
		}
		
		dialog.setSize(width, height);
		UIUtils.centerWindow(dialog);
		// The dialog is modal, so this call blocks until it is closed.
		dialog.setVisible(true);
	}
	
	public void addMimeElementViewCreatorListener(MimeElementViewCreatorListener l) {
		listeners.add(l);
	}
	
	public void removeMimeElementViewCreatorListener(MimeElementViewCreatorListener l) {
		listeners.remove(l);
	}
	
	protected void fireThumbnailCreated(Image img) {
		// Iterating over a copy lets listeners add or remove themselves during notification
		// without disturbing the loop.
		Vector<MimeElementViewCreatorListener> ls = 
			new Vector<MimeElementViewCreatorListener>(listeners);
		for (MimeElementViewCreatorListener listener : ls) {
			listener.thumbnailCreated(this, img);
		}
	}
	
	/**
	 * Create a default inspector panel for this mime inspector
	 * @param downloadName base name for the download file
	 */
	public JPanel createInspectorPanel(String downloadName) {
		final JPanel panel = new JPanel(new BorderLayout());
		panel.setOpaque(false);

		JComponent content = createJComponent();
		panel.add(content, BorderLayout.CENTER);

		MimeAttachment ma = new MimeAttachment();
		// Rebuilds the type string: "image" and "png" give "image/png", and a missing subtype
		// gives just the main type.
		String mimeType = mainType	+ (subType != null ? "/"	+ subType : "");
		ma.setMimeType(mimeType);
		ma.setContent(datas);
		String ext = MimeTypeHelper.getSharedHelper().getFirstPossibleExtensions(mimeType);
		
		// Use a default file name when none is given
		if (downloadName == null)
			downloadName = _local.getResourceString("DEFAULT_FILE_NAME");
		// The file name joins the base name and the first extension known for the type, so
		// "report" and "png" give "report.png".
		String name = downloadName + "." + ext;
		ma.setName(name);

		// The download action hands the panel and the attachment to
		// MimeAttachmentEditor.downloadFile; the attachment holds this creator's own byte array.
		Action action_download = new AbstractAction(_local.getResourceString("DOWNLOAD"), 
				UIUtils.getIconImage(MimeElementViewCreator.this, "/ch/dunes/gui/graphics/buttons/download_16x16.png")) {
			public void actionPerformed(ActionEvent e) {
				MimeAttachmentEditor.downloadFile(panel, ma);
			}
		};

		JToolBar toolbar = new JToolBar();
		// A fixed toolbar across the top holds the type label followed by the download button.
		toolbar.setFloatable(false);
		toolbar.setBorder(new DunesBevelBorder(0));

		JButton button = UIUtils.createButton(action_download);

		JLabel label = new JLabel(mimeType);
		label.setBorder(new EmptyBorder(2, 2, 2, 2));
		toolbar.add(label);
		toolbar.add(button);
		panel.add(toolbar, BorderLayout.NORTH);
		
		return panel;
	}
	
	/**
	 * Demo that reads a local file into a byte array and infers its MIME type from the extension.
	 * It shows the file's view with an 80 by 80 thumbnail below, then opens the inspection dialog
	 * for the same bytes.
	 */
	public static void main(String[] args) {
		JFrame f = new JFrame();
		f.setSize(640, 480);
		JPanel inside = new JPanel(new BorderLayout());
		f.getContentPane().setLayout(new BorderLayout());
		f.getContentPane().add(inside);

		String path = "C:/temp/zlicense.txt";
		String ext = FileHelper.getExtension(path);
		String mimeType = MimeTypeHelper.getSharedHelper().getMimeTypeForFileExtension(ext);
		try {
			FileInputStream in = new FileInputStream(path);
			ByteArrayOutputStream out = new ByteArrayOutputStream(128);
			ByteArrayHelper.fillOutputStream(in, out, 128);
			in.close();
			MimeElementViewCreator creator = new MimeElementViewCreator(mimeType, out.toByteArray());
			JComponent cmp = creator.createJComponent();
			inside.add(cmp);
			
			JLabel label = creator.createThumbnailLabel(80, 80);
			label.setBorder(new LineBorder(UIUtils.dunesGray50));
			
			inside.add(label, BorderLayout.SOUTH);
			
			f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			f.setVisible(true);
			
			inspectElement(label, mimeType, out.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
