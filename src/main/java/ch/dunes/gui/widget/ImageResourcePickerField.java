package ch.dunes.gui.widget;

import ch.dunes.gui.ImageResouceHelper;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.plaf.ActionButtonUI;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.resource.ResourceElement;
import ch.dunes.util.Localizator;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EventListener;
import java.util.HashMap;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.EventListenerList;

/**
 * Widget for ResourceElements images.
 */
public class ImageResourcePickerField extends JPanel {

	// Image cache !
	private static HashMap<String, ImageIcon> cache = new HashMap<String, ImageIcon>();

	/**
	 * Message bundle for the picker, loaded through this class's own class loader.
	 */
	protected static Localizator _localizator = new Localizator(ImageResourcePickerField.class.getClassLoader(),
			"ch/dunes/gui/ImagePicker");

	private EventListenerList listenerList = new EventListenerList();

	/**
	 * Created during field initialization, before the constructor runs; WIDTH and HEIGHT are
	 * compile-time constants, so this is 20x20 and not 0x0.
	 */
	private Icon coloredIcon = new LocalIcon(WIDTH, HEIGHT);

	/** <code>serialVersionUID</code> */
	private static final long serialVersionUID = 1L;

	private ResourceElement imageResource;

	/** The width of the thumbnail */
	private static final int WIDTH = 20;

	/** The height of the thumbnail */
	private static final int HEIGHT = 20;

	private Window parentWindow;

	private JButton imageButton;

	private JButton clearButton;

	private IVSOFactoryClient factory;

	/**
	 * Instantiates a new image picker field
	 */
	public ImageResourcePickerField(Window parent) {
		this.parentWindow = parent;
		FlowLayout layout = new FlowLayout(FlowLayout.LEFT, 0, 0);
		setLayout(layout);
		setOpaque(false);

		imageButton = new JButton();
		imageButton.setUI(new LocalUI());
		imageButton.setIcon(coloredIcon);
		imageButton.setRolloverEnabled(true);
		imageButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				chooseImage();
			}
		});
		imageButton.setBorderPainted(false);
		// One pixel of right padding keeps the thumbnail from touching the clear button.
		imageButton.setBorder(new EmptyBorder(0, 0, 0, 1));
		imageButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		imageButton.setHorizontalAlignment(SwingConstants.CENTER);
		imageButton.setVerticalAlignment(SwingConstants.CENTER);
		imageButton.setMargin(new Insets(0, 0, 0, 0));
		imageButton.setFocusPainted(false);
		imageButton.setOpaque(false);

		// The clear button is kept at 14x14 so it fits beside the 20x20 thumbnail without growing
		// the row.
		clearButton = new JButton(UIUtils.getIconImage(this, "/ch/dunes/gui/resources/images/Clean_12.gif"));
		clearButton.setFocusPainted(false);
		clearButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		clearButton.setPreferredSize(new Dimension(14, 14));
		clearButton.setMaximumSize(new Dimension(14, 14));
		clearButton.setFocusable(false);
		clearButton.setBorder(UIUtils.getBevelButtonBorder());
		clearButton.setFocusable(false);
		clearButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				clearImage();
				// The icon paints from imageResource, so after clearing it has to repaint to drop
				// the old thumbnail.
				imageButton.repaint();
			}
		});

		add(imageButton);
		add(clearButton);
	}

	// GETTER / SETTER

	/**
	 * @return Returns the imageResource.
	 */
	public ResourceElement getResourceElement() {
		return imageResource;
	}

	/**
	 * Sets a new image, it will be represented as thumbnail
	 * 
	 * @param image
	 */
	public void setResourceElement(ResourceElement image) {
		// Listeners are notified before the repaint, including when the new value is null.
		this.imageResource = image;
		fireImageResourceChanged();
		imageButton.repaint();
	}

	/**
	 * Gets the thumbnail icon
	 * 
	 * @return the thumbnail Icon
	 */
	public Icon getIcon() {
		return coloredIcon;
	}

	/**
	 * Gets the clicked icon
	 * 
	 * @return the Icon
	 */
	public Icon getSelectedIcon() {
		return coloredIcon;
	}

	/**
	 * Gets the disabled icon
	 * 
	 * @return the Icon
	 */
	public Icon getDisabledIcon() {
		return coloredIcon;
	}

	/**
	 * Gets the disabled selected icon
	 * 
	 * @return the Icon
	 */
	public Icon getDisabledSelectedIcon() {
		return coloredIcon;
	}

	/**
	 * Displays dialog for image selection
	 */
	private void chooseImage() {
		// A null result means the dialog was cancelled; the current image is then kept and no
		// event fires.
		ResourceElement newOne = ImageResourceChooser.showDialog(factory, parentWindow);
		if (newOne != null) {
			setResourceElement(newOne);
			imageButton.setBorder(null);
		}
	}

	/**
	 * Clears the image by setting the image to null
	 */
	private void clearImage() {
		setResourceElement(null);
	}

	// EVENTS

	/**
	 * Observer for the image selection
	 */
	public interface ImageResourcePickerListener extends EventListener {

		void imageResourceChanged(ResourceElement image);
	}

	/**
	 * Registers a listener
	 * 
	 * @param listener
	 *            The listener to register.
	 */
	public void addEventListener(ImageResourcePickerListener listener) {
		listenerList.add(ImageResourcePickerListener.class, listener);
	}

	/**
	 * Notifies the listeners that the image resource changed
	 */
	private void fireImageResourceChanged() {
		// getListeners returns an array snapshot, so a listener that registers another during the
		// callback does not disturb this loop.
		for (ImageResourcePickerListener listener : listenerList.getListeners(ImageResourcePickerListener.class)) {
			listener.imageResourceChanged(imageResource);
		}
	}

	// LOCAL

	private class LocalUI extends ActionButtonUI {
	}

	/**
	 * Icon for thumbnail visualization
	 */
	private class LocalIcon implements Icon {

		private int width = 0;

		private int height = 0;

		/**
		 * Instantiates a new Icon of the wanted height and width
		 * 
		 * @param w
		 *            The icon's width
		 * @param h
		 *            The icon's height
		 */
		public LocalIcon(int w, int h) {
			this.width = w;
			this.height = h;
		}

		/**
		 * @see javax.swing.Icon#paintIcon(java.awt.Component, java.awt.Graphics, int, int)
		 */
		public void paintIcon(Component c, Graphics g, int x, int y) {

			// On rollover an inner highlight rectangle is drawn; otherwise only the colour is set,
			// which the empty-state branch uses.
			if (imageButton.getModel().isRollover()) {
				g.setColor(UIUtils.dunesRolloverButtonColor);
				g.drawRect(x + 1, y + 1, width - 3, height - 3);
			} else {
				g.setColor(UIUtils.dunesGrayBorder);
			}

			// draw image if there is one
			if (imageResource != null) {
				// Antialiasing is on only when the system property is "true", and it is reset
				// afterwards because the Graphics is shared with the rest of the button paint.
				if (Boolean.getBoolean("ch.dunes.gui.antialiasing")) {
					((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
							RenderingHints.VALUE_ANTIALIAS_ON);
				}

				// Thumbnails are cached by resource id in a static map shared by all pickers;
				// entries are never removed, so a changed image under the same id keeps its old
				// thumbnail.
				ImageIcon icon = cache.get(imageResource.getId());
				if (icon == null) {
					icon = ImageResouceHelper.createThumbnail(imageResource, WIDTH, HEIGHT);
					cache.put(imageResource.getId(), icon);
				}

				g.drawImage(icon.getImage(), x, y, width, height, null, null);

				if (Boolean.getBoolean("ch.dunes.gui.antialiasing")) {
					((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
							RenderingHints.VALUE_ANTIALIAS_DEFAULT);
				}
			} else {

				// Empty state: outer frame plus an inner crossed box. With 20x20 this frame is
				// 19x19 and the inner box is 13x13, starting at offset 3.
				g.drawRect(x, y, width - 1, height - 1);
				g.setColor(UIUtils.dunesGrayBorder);
				g.drawLine(x + 3, y + 3, x + width - 4, y + height - 4);
				g.drawRect(x + 3, y + 3, width - 7, height - 7);

			}
		}

		/**
		 * @see javax.swing.Icon#getIconWidth()
		 */
		public int getIconWidth() {
			return width;
		}

		/**
		 * @see javax.swing.Icon#getIconHeight()
		 */
		public int getIconHeight() {
			return height;
		}

	}

	/**
	 * @see javax.swing.JPanel#setEnabled(boolean)
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		imageButton.setEnabled(enabled);
		// When disabled, the clear button is hidden as well as disabled, so the value cannot be
		// cleared.
		clearButton.setVisible(enabled);
		clearButton.setEnabled(enabled);
	}

	/**
	 * Sets the factory used by the image chooser dialog.
	 * 
	 * @param factory
	 */
	public void setFactory(IVSOFactoryClient factory) {
		this.factory = factory;
	}

}
