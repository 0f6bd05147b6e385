/*
 * Shows resource elements in a sortable, searchable table with columns for name, category path,
 * MIME type, content size and a thumbnail. Thumbnails are made lazily. The first request for a
 * row's value or height creates a DisplayToken, which is scheduled at once on a timer thread
 * shared by every panel. The token writes out the element's content, builds a 64-pixel thumbnail
 * and an inspection panel, and then asks the table, on the event thread, to repaint that cell. Row
 * height follows the token, so rows that can have a thumbnail are taller.
 */
package ch.dunes.vso.list;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.graphics.VCOColors;
import ch.dunes.gui.graphics.VCOFonts;
import ch.dunes.gui.mime.MimeElementViewCreator;
import ch.dunes.gui.plaf.VMOLightPanelUI;
import ch.dunes.io.FileHelper;
import ch.dunes.model.dunes.VersionableHelper;
import ch.dunes.model.resource.ResourceElement;
import ch.dunes.util.SizeHelper;
import ch.dunes.vso.state.ResourceElementStateHelper;

import java.awt.BorderLayout;
import java.awt.Image;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.util.Timer;
import java.util.TimerTask;
import java.util.WeakHashMap;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.slf4j.LoggerFactory;

public class ResourceElementListPanel extends GenericListPanel {
	/**
	 * Holds one token per element and is only reached through getDisplayToken, which locks on the
	 * map; the weak keys let an entry go once its element is unreachable elsewhere.
	 */
	private transient WeakHashMap<ResourceElement, DisplayToken> displayTokens = new WeakHashMap<ResourceElement, DisplayToken>();

	// Icons
	private Icon icon_text = UIUtils.getIconImage(this,
			"/ch/dunes/gui/graphics/icons/textElement_16x16.png");
	private Icon icon_css = UIUtils
			.getIconImage(this, "/ch/dunes/gui/graphics/icons/cssElement_16x16.png");
	private Icon icon_image = UIUtils.getIconImage(this,
			"/ch/dunes/gui/graphics/icons/imageElement_16x16.png");
	private Icon icon_xml = UIUtils.getIconImage(this,
			"/ch/dunes/gui/graphics/icons/xmlElement_16x16.png");
	private Icon icon_html = UIUtils.getIconImage(this,
			"/ch/dunes/gui/graphics/icons/htmlElement_16x16.png");
	private Icon icon_binary = UIUtils.getIconImage(this,
			"/ch/dunes/gui/graphics/icons/binaryElement_16x16.png");

	public ResourceElementListPanel() {
		// The first panel created starts the shared thumbnail thread, and later panels reuse it.
		if (thumbnailCreatorQueue == null) {
			thumbnailCreatorQueue = new Timer("ResourceElement Thumbnail");
		}
	}

	@Override
	protected void initialize() {
		super.initialize();

		addListPanelListener(new ListPanelListener() {

			@Override
			public void listPanelSelectionChanged(ListPanelEvent e) {
				// Called when the list selection is changing
				final ResourceElement element = (ResourceElement) e.getElement();

				insepctElement(element);

			}

			@Override
			public void listPanelDidSelect(ListPanelEvent e) {
				// Called when the list selection changed
			}
		});

		// The inherited layout is replaced by the table in a scroll pane with the top panel above
		// it; removeAll clears what the base class added before the new centre panel goes in.
		JPanel newCenter = new JPanel(new BorderLayout());
		newCenter.setOpaque(false);

		JScrollPane scroll = new JScrollPane(mainTable);
		scroll.getViewport().setBackground(UIUtils.dunesControlBackground);

		// Fill the upper right corner with an empty panel
		scroll.setCorner(JScrollPane.UPPER_RIGHT_CORNER, new JPanel());

		newCenter.add(scroll, BorderLayout.CENTER);
		newCenter.add(topPanel, BorderLayout.NORTH);

		removeAll();
		add(newCenter, BorderLayout.CENTER);
	}

	@Override
	protected String[] getInformationKeys(Object value) {
		ResourceElement item = (ResourceElement) value;
		// No information keys or values are supplied for resource elements.
		return new String[0];
	}

	@Override
	protected String[] getInformationValues(Object value) {
		ResourceElement item = (ResourceElement) value;
		return new String[0];
	}

	@Override
	protected Comparable getComparisonValue(int column, Object object) {
		ResourceElement item = (ResourceElement) object;
		switch (column) {
		case 0:
			return FileHelper.getFileName(item.getName());
		case 1:
			return item.getCategoryPath();
		case 2:
			return item.getMimeType();
		case 3:
			// Size sorts by raw byte count, e.g. 2048 bytes of content gives 2048; content not yet
			// loaded gives -1, so it orders before loaded but empty content at 0.
			if (item.isContentLoaded()) {
				long size = 0;
				byte[] content = item.getResourceElementContent().getContent();
				if (content != null) {
					size = content.length;
				}
				return size;
			} else {
				return -1;
			}
		case 4:
			// Every row compares equal in the thumbnail column.
			return "";
		default:
			return null;
		}
	}

	/**
	 * Creating a token schedules its job immediately, so only the first call for an element starts
	 * thumbnail work and later calls reuse that token.
	 */
	private DisplayToken getDisplayToken(ResourceElement item) {
		synchronized (displayTokens) {
			DisplayToken dt = displayTokens.get(item);
			if (dt == null) {
				dt = new DisplayToken(item);
				displayTokens.put(item, dt);
			}
			return dt;
		}
	}

	@Override
	protected String[] getColumnsTitle() {
		return new String[] { _localizator.getResourceString("NAME"),
				_localizator.getResourceString("PATH"),
				_localizator.getResourceString("TYPE"),
				_localizator.getResourceString("SIZE"), "" };
	}

	@Override
	protected Object getObjectValue(final Object value, int column) {
		ResourceElement item = (ResourceElement) value;

		Icon icon = getIconForItem(item);

		switch (column) {
		case 0:
			String name = FileHelper.getFileName(item.getName());
			// Locally modified elements get a trailing " *", so a name X shows as "X *".
			if (VersionableHelper.isLocallyModified(item)) {
				name += " *";
			}
			return new Object[] { icon, name };
		case 1:
			return item.getCategoryPath();
		case 2:
			return item.getMimeType();
		case 3: {
			if (item.isContentLoaded()) {
				byte[] content = item.getResourceElementContent().getContent();
				long size = 0;
				if (content != null) {
					size = content.length;
				}
				// Loaded content shows as a formatted byte size, unloaded content as "Unknown".
				return SizeHelper.formatBytesSize(new BigDecimal(size));
			} else {
				return "Unknown";
			}
		}
		case 4:
			// Stays null until the token's job has made a thumbnail.
			return getDisplayToken(item).thumbnail;
		default:
			return null;
		}
	}

	private Icon getIconForItem(ResourceElement item) {
		return ResourceElementStateHelper.getIcon(item, true);
	}

	@Override
	protected boolean matchSearch(Object value, String string) {
		ResourceElement item = (ResourceElement) value;
		if (matchInputString(item.getName(), string)) {
			return true;
		}
		if (matchInputString(item.getMimeType(), string)) {
			return true;
		}
		return false;
	}

	@Override
	protected boolean isRowHeightManaged() {
		return true;
	}

	protected int getThumbnailHeight() {
		return 64;
	}

	@Override
	protected int getRowHeight(Object value) {
		ResourceElement item = (ResourceElement) value;
		// A row takes the 64-pixel thumbnail height while a thumbnail is possible or already made,
		// and the base height otherwise.
		if (getDisplayToken(item).hasThumbnail()) {
			return getThumbnailHeight();
		}
		return super.getRowHeight(value);
	}

	/**
	 * Empty hook run on every selection change.
	 */
	protected void insepctElement(ResourceElement item) {
	}

	/**
	 * Shared by all panels, so thumbnail jobs from every panel run one after another on one
	 * thread.
	 */
	protected static Timer thumbnailCreatorQueue = null;

	private class DisplayToken extends TimerTask {

		private transient ResourceElement workingItem;

		ImageIcon thumbnail;
		private JComponent inspection;

		public DisplayToken(ResourceElement item) {
			workingItem = item;
			thumbnailCreatorQueue.schedule(this, 0);
		}

		/**
		 * Before the job runs, the answer comes from whether the MIME type supports thumbnails;
		 * afterwards it is whether a thumbnail was really made, so a failed job shrinks the row.
		 */
		public boolean hasThumbnail() {
			if (workingItem != null) {
				return MimeElementViewCreator.canCreateThumbnail(workingItem.getMimeType());
			}
			return (thumbnail != null);
		}

		@Override
		public void run() {
			if (workingItem != null) {
				try {
					// When the heap is nearly full the work is skipped; the return still goes
					// through finally, which clears the item and sets the placeholder.
					if (Runtime.getRuntime().freeMemory() < 10000) {
						System.out.println("Memory too low, avoiding thumbnail creation...");
						return;
					}
					ByteArrayOutputStream out = new ByteArrayOutputStream(128);
					workingItem.store(out);
					final MimeElementViewCreator creator = new MimeElementViewCreator(
							workingItem.getMimeType(), out.toByteArray());
					if (creator.canCreateThumbnail()) {
						inspection = creator.createInspectorPanel(workingItem.getName());
						Image img = creator.createThumbnail(getThumbnailHeight(),
								getThumbnailHeight());
						thumbnail = new ImageIcon(img);
						// A repaint is only requested for a row still in the table, and it is
						// posted to the event thread because this code runs on the timer thread.
						final int row = getRowForElement(workingItem);
						if (row != -1) {
							SwingUtilities.invokeLater(new Runnable() {
								@Override
								public void run() {
									tableModel.fireTableCellUpdated(row, 4);
								}
							});
						}
					}
				} catch (Throwable ex) {
					// Every failure, errors included, is caught here, so the shared timer thread
					// keeps serving other elements.
					LoggerFactory.getLogger(ResourceElementListPanel.class).warn(
							"Unexcepted error when creating thumbnail", ex);
					ex.printStackTrace();
				} finally {
					// Clearing the item marks the job as done for hasThumbnail.
					workingItem = null;
					// Fall back to a placeholder inspection panel
					if (inspection == null) {
						// When no inspection panel was made, because of an unsupported type, low
						// memory or an error, an "Unavailable" panel with an empty icon takes its
						// place.
						inspection = new JPanel(new BorderLayout());
						JPanel content = new JPanel(new BorderLayout());
						inspection.add(content);
						content.setUI(new VMOLightPanelUI());
						content.setOpaque(true);
						JLabel label = new JLabel("Unavailable");
						label.setIcon(UIUtils.getIconImage(this,
								"/ch/dunes/gui/graphics/images/emptyIcon_80x80.png"));
						label.setHorizontalTextPosition(SwingConstants.CENTER);
						label.setVerticalTextPosition(SwingConstants.BOTTOM);
						label.setFont(VCOFonts.EMPTYLABEL_SMALL);
						label.setForeground(VCOColors.EMPTYLABEL_SMALL);
						label.setHorizontalAlignment(SwingConstants.CENTER);
						label.setVerticalAlignment(SwingConstants.CENTER);
						content.add(label, BorderLayout.CENTER);
					}
				}
			}
		}
	}

}
